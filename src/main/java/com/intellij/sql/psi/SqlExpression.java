/*
 * SQL element that has a value type, given as a non-null DasType.
 */
package com.intellij.sql.psi;

import com.intellij.database.types.DasType;

import org.jetbrains.annotations.NotNull;

public interface SqlExpression extends SqlElement {
  @NotNull DasType getDasType();
}
