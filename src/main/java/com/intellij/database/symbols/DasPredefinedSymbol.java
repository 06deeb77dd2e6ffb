package com.intellij.database.symbols;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A symbol the language defines, with no declaration anywhere; it is its own object and keeps no user data. */
public interface DasPredefinedSymbol extends DasSymbol, DasObject {
  @Override
  @NotNull ObjectKind getKind();

  @Override
  default @NotNull DasObject getDasObject() { return this; }

  /**
   * Always valid, since there is no declaration that could go away.
   */
  @Override
  default boolean isValid() { return true; }

  /**
   * Reads always give null and writes are dropped, so nothing can be cached on such a symbol.
   */
  @Override
  default <T> @Nullable T getUserData(@NotNull Key<T> key) { return null; }

  @Override
  default <T> void putUserData(@NotNull Key<T> key, @Nullable T value) {
  }
}
