// Stand-in for the IDE platform type TextAttributesKey.
package com.intellij.openapi.editor.colors;

import org.jetbrains.annotations.NotNull;

/** Names a highlighting style. */
public final class TextAttributesKey {
  private final String myExternalName;

  private TextAttributesKey(@NotNull String externalName) {
    myExternalName = externalName;
  }

  public static @NotNull TextAttributesKey createTextAttributesKey(@NotNull String externalName) {
    // This makes a new key on each call; the platform reuses one key per name.
    return new TextAttributesKey(externalName);
  }

  public @NotNull String getExternalName() {
    return myExternalName;
  }

  @Override
  public String toString() {
    return myExternalName;
  }
}
