/*
 * A HAVING clause element that only adds the clause's interface to the generic behaviour of
 * SqlClauseImpl.
 */
package com.intellij.sql.psi.impl;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.*;

import org.jetbrains.annotations.NotNull;

public class SqlHavingClauseImpl extends SqlClauseImpl implements SqlHavingClause {
  public SqlHavingClauseImpl(@NotNull IElementType elementType) {
    super(elementType);
  }
}
