/*
 * Definition pointing through a reference to its target, with a public flag.
 */
package com.intellij.sql.psi;

import org.jetbrains.annotations.Nullable;

public interface SqlSynonymDefinition extends SqlDefinition {
  @Nullable SqlReferenceExpression getTargetReference();

  boolean isPublic();
}
