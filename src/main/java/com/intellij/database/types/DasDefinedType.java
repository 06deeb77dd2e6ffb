package com.intellij.database.types;

import com.intellij.database.model.DasUserDefinedType;
import org.jetbrains.annotations.NotNull;

/** A type defined in the database by a user-defined type object. */
public interface DasDefinedType extends DasType {
  interface TypeClass {
    @NotNull DasUserDefinedType getDefinition();
  }

  /**
   * unwrap follows the definition only while its kind is ALIAS_TYPE.
   */
  @NotNull TypeClass getTypeClass();
}
