package com.intellij.sql.util;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.stubs.SqlStubRegistryExtension;
import com.intellij.sql.psi.SqlCommonKeywords;
import com.intellij.sql.psi.SqlCommonTokens;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlElementType;
import com.intellij.sql.psi.SqlElementTypes;
import com.intellij.sql.psi.SqlKeywordTokenType;
import com.intellij.sql.psi.SqlTokens;
import com.intellij.util.NotNullFunction;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** One element type per debug name: composites and tokens apart, keywords also by their text. */
public final class SqlTokenRegistry {
  /**
   * Composites and tokens live in separate maps, so one debug name may exist in both. Keywords map
   * upper-case text to the same instance that ourTokens holds.
   */
  private static final Map<String, IElementType> ourComposites = new ConcurrentHashMap<>();
  private static final Map<String, IElementType> ourTokens = new ConcurrentHashMap<>();
  private static final Map<String, SqlKeywordTokenType> ourKeywords = new ConcurrentHashMap<>();

  private SqlTokenRegistry() {
  }

  public static @NotNull IElementType getCompositeType(@NotNull String name,
                                                       @NotNull NotNullFunction<String, ? extends IElementType> factory) {
    return get(ourComposites, name, factory);
  }

  public static @NotNull SqlElementType getCompositeType(@NotNull String name) {
    // The cast holds only when the name was first registered here, or by a factory that makes
    // SqlElementType.
    return (SqlElementType)get(ourComposites, name, SqlElementType::new);
  }

  public static @NotNull IElementType getTokenType(@NotNull String name) {
    return get(ourTokens, name, SqlElementType::new);
  }

  public static @NotNull IElementType getTokenType(@NotNull String name,
                                                   @NotNull NotNullFunction<String, ? extends IElementType> factory) {
    return get(ourTokens, name, factory);
  }

  /** The keyword spelled {@code text} (any case); its debug name is "SQL_" + the upper-case text. */
  public static synchronized @NotNull SqlKeywordTokenType getKeyword(@NotNull String text) {
    // Locale.ROOT keeps the folding independent of the default locale, so the Turkish dotless i
    // cannot change a keyword.
    String upper = text.toUpperCase(Locale.ROOT);
    // Synchronized on the class like get, so the check and the put cannot interleave with another
    // lookup.
    SqlKeywordTokenType keyword = ourKeywords.get(upper);
    if (keyword == null) {
      // For example, "select" becomes "SQL_SELECT". A token already registered under that name by
      // another factory must be a SqlKeywordTokenType, or the cast fails.
      keyword = (SqlKeywordTokenType)get(ourTokens, "SQL_" + upper, SqlKeywordTokenType::new);
      ourKeywords.put(upper, keyword);
    }
    return keyword;
  }

  public static @Nullable IElementType findCompositeType(@NotNull String name) {
    // Without this, only the types made so far would be found.
    ensureLoaded();
    return ourComposites.get(name);
  }

  /** The keyword token spelled {@code text} (any case), or null when it is no keyword. */
  public static @Nullable IElementType findTokenType(@Nullable String text) {
    ensureLoaded();
    // Finds keywords only, not other tokens.
    return text == null ? null : ourKeywords.get(text.toUpperCase(Locale.ROOT));
  }

  /** A token (e.g. the keyword of an ALTER instruction) or else a composite type. */
  public static @Nullable IElementType findType(@NotNull String name) {
    ensureLoaded();
    // A token wins over a composite of the same name.
    IElementType type = ourTokens.get(name);
    return type != null ? type : ourComposites.get(name);
  }

  // Not computeIfAbsent: a factory may make (and register) other types on the way.
  private static synchronized IElementType get(Map<String, IElementType> map, String name,
                                               NotNullFunction<String, ? extends IElementType> factory) {
    IElementType type = map.get(name);
    if (type == null) {
      // Runs under the class lock. The lock is reentrant, so the factory may call back into the
      // registry.
      type = factory.fun(name);
      // If the factory already registered this very name, the earlier type is kept and the new one
      // is neither returned nor announced.
      IElementType existing = map.putIfAbsent(name, type);
      if (existing != null) type = existing;
      else SqlStubRegistryExtension.typeCreated(type);
    }
    return type;
  }

  /** The constant holders register their types when first read. */
  private static void ensureLoaded() {
    // The hash is discarded. The call only reads one field of each holder, which initializes its
    // class.
    Objects.hash(SqlCommonKeywords.SQL_SELECT, SqlCommonTokens.SQL_COMMA, SqlTokens.SQL_IDENT,
                 SqlElementTypes.SQL_DUMMY_BLOCK, SqlCompositeElementTypes.SQL_STATEMENT);
  }
}
