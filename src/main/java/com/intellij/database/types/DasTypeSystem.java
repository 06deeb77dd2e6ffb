package com.intellij.database.types;

import com.intellij.database.model.DataType;
import org.jetbrains.annotations.NotNull;

public interface DasTypeSystem {
  @NotNull DasType getIntType();

  /** Whether a value of type {@code from} is accepted where {@code to} is expected without a cast. */
  boolean supportsImplicitConversion(@NotNull DataType from, @NotNull DataType to);
}
