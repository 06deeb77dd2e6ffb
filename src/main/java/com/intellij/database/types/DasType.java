/*
 * A DBMS-level type reduces to a DataType; its specification and description default to that
 * DataType's specification text.
 */
package com.intellij.database.types;

import com.intellij.database.model.DataType;
import org.jetbrains.annotations.NotNull;

public interface DasType {
  @NotNull DataType toDataType();

  default @NotNull String getSpecification() { return toDataType().getSpecification(); }

  default @NotNull String getDescription() { return getSpecification(); }
}
