package com.intellij.sql.psi.impl;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.*;

import org.jetbrains.annotations.NotNull;

public class SqlStringLiteralExpressionImpl extends SqlExpressionImpl implements SqlStringLiteralExpression {
  public SqlStringLiteralExpressionImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Override
  public @NotNull String getValue() {
    String text = getText();
    int start = text.indexOf('\''), end = text.lastIndexOf('\'');
    return start < 0 || end <= start ? "" : text.substring(start + 1, end).replace("''", "'");
  }
}
