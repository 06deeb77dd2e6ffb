package com.intellij.database.model;

import com.intellij.database.types.DasType;
import org.jetbrains.annotations.NotNull;

/**
 * Carries two types: the one it is defined as and the one it defines.
 */
public interface DasUserDefinedType extends DasTypedObject {
  /** The type this object defines (its {@code getDasType()} is the type it is defined as). */
  @NotNull DasType getSelfDasType();
}
