package com.intellij.sql.psi;

import com.intellij.database.types.DasType;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An expression whose visible type depends on the point it is seen from.
 */
public interface SqlLateralAwareExpression extends SqlExpression {
  /** The type as seen from {@code end}: only what precedes it is visible (LATERAL). */
  @NotNull DasType getDasType(@Nullable PsiElement end);
}
