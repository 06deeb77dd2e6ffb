/*
 * Describes a code fragment that is parsed starting from a chosen construct. Each instance pairs a
 * dialect with the root node type that SqlParser.parse passes to fragment(), and get hands out one
 * shared instance per pair.
 */
package com.intellij.sql.psi.impl.parser;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.psi.stubs.elementTypes.SqlFileElementType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/** The content type of a code fragment: the parser starts from its root type instead of a statement list. */
public final class SqlFragmentElementType extends SqlFileElementType {
  private static final Map<String, SqlFragmentElementType> ourTypes = new ConcurrentHashMap<>();
  private final IElementType myRootType;

  private SqlFragmentElementType(@NotNull SqlLanguageDialect dialect, @NotNull IElementType rootType) {
    super("SQL_FRAGMENT_" + rootType, dialect);
    myRootType = rootType;
  }

  public static @NotNull SqlFragmentElementType get(@NotNull SqlLanguageDialect dialect, @NotNull IElementType rootType) {
    // Keyed by the dialect ID plus the root type, so each dialect and expression type gets its own
    // entry; computeIfAbsent creates the type once per key, even when calls run concurrently.
    return ourTypes.computeIfAbsent(dialect.getID() + ":" + rootType, k -> new SqlFragmentElementType(dialect, rootType));
  }

  public @NotNull IElementType getRootType() {
    return myRootType;
  }
}
