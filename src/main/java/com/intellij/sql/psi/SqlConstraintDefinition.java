/*
 * A constraint definition: a kind taken from a closed enum, plus optional parameters looked up by
 * typed key.
 */
package com.intellij.sql.psi;

import com.intellij.database.model.DasConstraint;
import com.intellij.openapi.util.Key;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SqlConstraintDefinition extends SqlDefinition, DasConstraint {
  /**
   * Parameter key for the constraint's expression, passed to getConstraintParameter.
   */
  Key<SqlExpression> EXPRESSION = Key.create("SqlConstraintDefinition.EXPRESSION");

  enum Type { NOT_NULL, NULLABLE, COLLATE, CHECK, DEFAULT, OTHER }

  @NotNull Type getConstraintType();

  <T> @Nullable T getConstraintParameter(@NotNull Key<T> key);
}
