/*
 * A function call element that finds its callee and argument list among its children and looks up
 * an unqualified callee in the dialect's table of built-in functions.
 */
package com.intellij.sql.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.dialects.BuiltinFunction;
import com.intellij.sql.psi.SqlExpressionList;
import com.intellij.sql.psi.SqlFunctionCallExpression;
import com.intellij.sql.psi.SqlReferenceExpression;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** {@code f(args)}: the callee reference and the argument list. */
public class SqlFunctionCallExpressionImpl extends SqlExpressionImpl implements SqlFunctionCallExpression {
  public SqlFunctionCallExpressionImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Override
  public @Nullable PsiElement getCallableExpression() {
    return findChildByClass(SqlReferenceExpression.class);
  }

  @Override
  public @Nullable SqlExpressionList getParameterList() {
    return findChildByClass(SqlExpressionList.class);
  }

  /** The dialect's built-in function of the callee's name, unless the name is qualified. */
  @Override
  public @Nullable BuiltinFunction getFunctionDefinition() {
    PsiElement callee = getCallableExpression();
    // A qualified callee such as s.f, or a callee that is not a reference, is never matched
    // against the built-ins.
    if (!(callee instanceof SqlReferenceExpression ref) || ref.getQualifierExpression() != null) return null;
    // The callee's name is the map key; a name the dialect does not list gives null, meaning no
    // built-in definition.
    return SqlImplUtil.getSqlDialectSafe(this).getSupportedFunctions().get(ref.getName());
  }
}
