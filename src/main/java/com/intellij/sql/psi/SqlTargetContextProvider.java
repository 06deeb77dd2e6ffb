/*
 * Supplies a reference expression naming the target context, or null.
 */
package com.intellij.sql.psi;

import org.jetbrains.annotations.Nullable;

public interface SqlTargetContextProvider {
  @Nullable SqlReferenceExpression getTargetContextExpression();
}
