/*
 * Stub element type for ALTER instructions, with SqlAlterInstructionElementStub as its stub.
 * FACTORY creates an instance from a debug name through the constructor reference.
 */
package com.intellij.sql.psi.stubs.elementTypes;

import com.intellij.sql.psi.SqlAlterInstruction;
import com.intellij.sql.psi.stubs.elementStubs.SqlAlterInstructionElementStub;
import com.intellij.util.NotNullFunction;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class SqlAlterInstructionStubElementType extends SqlStubElementType<SqlAlterInstructionElementStub, SqlAlterInstruction> {
  public static final NotNullFunction<String, SqlAlterInstructionStubElementType> FACTORY = SqlAlterInstructionStubElementType::new;

  public SqlAlterInstructionStubElementType(@NonNls @NotNull String debugName) {
    super(debugName);
  }
}
