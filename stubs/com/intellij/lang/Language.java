// Stand-in for the IDE platform type Language.
package com.intellij.lang;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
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
    myBaseLanguage = baseLanguage;
    myID = id;
    if (ourRegistry.putIfAbsent(id, this) != null) {
      throw new IllegalStateException("Language with ID '" + id + "' is already registered");
    }
  }

  public static @Nullable Language findLanguageByID(@Nullable String id) {
    return id == null ? null : ourRegistry.get(id);
  }

  public static @NotNull Collection<Language> getRegisteredLanguages() {
    return ourRegistry.values();
  }

  public @NotNull String getID() {
    return myID;
  }

  public @Nullable Language getBaseLanguage() {
    return myBaseLanguage;
  }

  public @NotNull String getDisplayName() {
    return myID;
  }

  public final boolean isKindOf(@NotNull Language another) {
    for (Language l = this; l != null; l = l.getBaseLanguage()) {
      if (l.equals(another)) return true;
    }
    return false;
  }

  public final boolean is(@Nullable Language another) {
    return this == another;
  }

  /** The registered languages whose base language is this one. */
  public @NotNull List<Language> getDialects() {
    List<Language> result = new ArrayList<>();
    for (Language l : ourRegistry.values()) {
      if (l.getBaseLanguage() == this) result.add(l);
    }
    return result;
  }

  @Override
  public String toString() {
    return "Language: " + myID;
  }
}
