/*
 * Builds DataType values, either from their parts or by parsing type text. parse splits the text
 * into a name, parenthesized arguments and an array suffix. ofArgs reads the arguments as a size
 * with optional scale and unit, and of makes the final object.
 */
package com.intellij.database.model.properties;

import com.intellij.database.model.DataType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DataTypeFactory {
  /**
   * Matches a size, an optional comma and possibly negative scale, and an optional unit word after
   * whitespace: "255 CHAR" gives size 255 and unit CHAR, while "10,2" gives size 10 and scale 2.
   */
  private static final Pattern SIZE = Pattern.compile("\\s*(\\d+)\\s*(?:,\\s*(-?\\d+)\\s*)?(?:\\s([A-Za-z]+)\\s*)?");
  /**
   * The greedy inner group takes text up to the last closing parenthesis, and a trailing [] marks
   * an array; "numeric(10,2)" splits into "numeric" and "10,2".
   */
  private static final Pattern SPEC = Pattern.compile("(?s)\\s*(.*?)\\s*(?:\\((.*)\\))?\\s*(\\[])?\\s*");

  private DataTypeFactory() {
  }

  public static @NotNull DataType of(@Nullable String schemaName, @Nullable String packageName, @NotNull String typeName,
                                     int size, int scale, @Nullable String sizeUnit, @Nullable String vagueArg,
                                     boolean array, boolean custom) {
    return new DataType(schemaName, packageName, typeName, size, scale, sizeUnit, vagueArg, null, array, custom);
  }

  /** A type from its name and the text in its parentheses: a size, a size and scale, or anything else. */
  public static @NotNull DataType ofArgs(@Nullable String schemaName, @NotNull String typeName, @Nullable String args, boolean custom) {
    Matcher m = args == null ? null : SIZE.matcher(args);
    // Absent text, or text not shaped like a size, keeps size -1 and passes the text through as
    // the vague argument; a size beyond int range makes parseInt throw NumberFormatException.
    if (m == null || !m.matches()) return of(schemaName, null, typeName, -1, 0, null, args, false, custom);
    return of(schemaName, null, typeName, Integer.parseInt(m.group(1)), m.group(2) == null ? 0 : Integer.parseInt(m.group(2)),
              m.group(3), null, false, custom);
  }

  /** A type from its text, e.g. {@code numeric(10,2)} or {@code int[]}; null or blank text gives UNKNOWN. */
  public static @NotNull DataType parse(@Nullable String spec) {
    if (spec == null || spec.isBlank()) return DataType.UNKNOWN;
    Matcher m = SPEC.matcher(spec);
    // An empty name, as for "(10)", falls back to the whole trimmed text as the type name with no
    // size.
    if (!m.matches() || m.group(1).isEmpty()) return of(null, null, spec.trim(), -1, 0, null, null, false, false);
    DataType type = ofArgs(null, m.group(1), m.group(2), false);
    // For "int[]" the type from ofArgs is rebuilt with the same parts and the array flag set to
    // true.
    return m.group(3) == null ? type : of(null, null, type.typeName, type.size, type.scale, type.sizeUnit, type.vagueArg, true, false);
  }
}
