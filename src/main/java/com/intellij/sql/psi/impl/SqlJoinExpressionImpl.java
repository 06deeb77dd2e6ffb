/*
 * A join expression element that only adds the join interface to the base expression behaviour,
 * including its cached type.
 */
package com.intellij.sql.psi.impl;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.*;

import org.jetbrains.annotations.NotNull;

public class SqlJoinExpressionImpl extends SqlExpressionImpl implements SqlJoinExpression {
  public SqlJoinExpressionImpl(@NotNull IElementType elementType) {
    super(elementType);
  }
}
