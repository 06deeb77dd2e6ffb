/*
 * SQL element whose instruction may name a target expression, or none.
 */
package com.intellij.sql.psi;

import org.jetbrains.annotations.Nullable;

public interface SqlDmlInstruction extends SqlElement {
  @Nullable SqlExpression getTargetExpression();
}
