/*
 * A GROUP BY clause element that only adds the clause's interface to the generic behaviour of
 * SqlClauseImpl.
 */
package com.intellij.sql.psi.impl;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.*;

import org.jetbrains.annotations.NotNull;

public class SqlGroupByClauseImpl extends SqlClauseImpl implements SqlGroupByClause {
  public SqlGroupByClauseImpl(@NotNull IElementType elementType) {
    super(elementType);
  }
}
