/*
 * PSI contract for ALTER statements: a nullable target reference and a non-null list of
 * instructions.
 */
package com.intellij.sql.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SqlAlterStatement extends SqlStatement {
  @Nullable SqlReferenceExpression getAlterTargetReference();

  @NotNull List<SqlAlterInstruction> getAlterInstructions();
}
