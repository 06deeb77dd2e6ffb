package com.intellij.database.model.basic;

import com.intellij.database.model.meta.BasicMetaObject;
import org.jetbrains.annotations.NotNull;

import java.util.function.BiConsumer;

/**
 * A model element described by its meta object.
 */
public interface BasicElement {
  @NotNull BasicMetaObject<?> getMetaObject();

  /** Gives each set property as a (name, text) pair. */
  void exportProperties(@NotNull BiConsumer<String, String> consumer);
}
