/*
 * A routine argument with a type; by default it is not variadic, not defaulted and at position
 * zero.
 */
package com.intellij.database.model;

public interface DasArgument extends DasTypedObject {
  default boolean isVariadic() { return false; }

  default boolean isDefaulted() { return false; }

  default short getPosition() { return 0; }
}
