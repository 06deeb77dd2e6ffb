package com.intellij.database.util;

import com.intellij.database.Dbms;
import com.intellij.database.model.DataType;
import com.intellij.database.types.DasTypeCategory;
import com.intellij.database.types.DasTypeSystems;
import org.jetbrains.annotations.NotNull;

import java.util.Locale;
import java.util.Map;

public final class JdbcUtil {
  private static final Map<String, String> SYNONYMS = Map.of(
    "int", "INTEGER", "number", "NUMERIC", "double precision", "DOUBLE", "character", "CHAR", "character varying", "VARCHAR",
    "text", "VARCHAR", "bool", "BOOLEAN", "datetime", "TIMESTAMP", "bytea", "BINARY");

  private JdbcUtil() {
  }

  /** The JDBC type name of a built-in data type: ARRAY for arrays, a synonym's {@code java.sql.Types} name or the upper-cased type name, OTHER for records, references and unknown types. */
  public static @NotNull String getJdbcTypeName(@NotNull DataType type) {
    // Arrays are ARRAY whatever their element type, so this check comes before the name or the
    // category is looked at.
    if (type.array) return "ARRAY";
    String name = type.typeName.toLowerCase(Locale.ROOT);
    DasTypeCategory category = DasTypeSystems.getTypeSystem(Dbms.UNKNOWN).getCategory(type);
    if (category == null || category == DasTypeCategory.RECORD || category == DasTypeCategory.REFERENCE) return "OTHER";
    // Synonyms are keyed in lower case, hence the lowered name. For example, "bytea" gives BINARY,
    // and an unlisted name with a known category is just upper-cased.
    return SYNONYMS.getOrDefault(name, name.toUpperCase(Locale.ROOT));
  }
}
