// Stand-in for the IDE platform type Language.
package com.intellij.lang;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Language {
  private static final Map<String, Language> ourRegistry = new ConcurrentHashMap<>();
  public static final Language ANY = new Language("") {};

  private final Language myBaseLanguage;
  private final String myID;

  protected Language(@NotNull String id) {
    this(null, id);
  }

  protected Language(@Nullable Language baseLanguage, @NotNull String id) {
    // Unlike the platform, base languages here keep no dialect list and have no getDialects.
    myBaseLanguage = baseLanguage;
    myID = id;
    if (ourRegistry.putIfAbsent(id, this) != null) {
      throw new IllegalStateException("Language with ID '" + id + "' is already registered");
    }
  }

  public @NotNull String getID() {
    return myID;
  }

  public @Nullable Language getBaseLanguage() {
    return myBaseLanguage;
  }

  @Override
  public String toString() {
    return "Language: " + myID;
  }
}
