package com.intellij.database.types;

import org.jetbrains.annotations.NotNull;

public interface DasMapType extends DasType {
  @NotNull DasType getKeyType();

  @NotNull DasType getValueType();
}
