/*
 * Stub for an ALTER instruction whose own element type is always SQL_ALTER_INSTRUCTION and which
 * records the specific instruction kind separately, so the stub itself can tell which instruction
 * it holds.
 */
package com.intellij.sql.psi.stubs.elementStubs;

import com.intellij.psi.stubs.StubBase;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlAlterInstruction;
import com.intellij.sql.psi.SqlCompositeElementTypes;

public class SqlAlterInstructionElementStub extends StubBase<SqlAlterInstruction> {
  /**
   * The concrete instruction's element type, which is separate from the stub's fixed element type.
   */
  private final IElementType myInstructionType;

  public SqlAlterInstructionElementStub(StubElement element, IElementType instructionType) {
    super(element, SqlCompositeElementTypes.SQL_ALTER_INSTRUCTION);
    myInstructionType = instructionType;
  }

  public IElementType getInstructionType() {
    return myInstructionType;
  }
}
