// Stand-in for the IDE platform type StringUtil.
package com.intellij.openapi.util.text;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public final class StringUtil {
  private StringUtil() {
  }

  @Contract("null -> true")
  public static boolean isEmpty(@Nullable String s) {
    return s == null || s.isEmpty();
  }

  @Contract("null -> false")
  public static boolean isNotEmpty(@Nullable String s) {
    return !isEmpty(s);
  }

  @Contract("null -> true")
  public static boolean isEmptyOrSpaces(@Nullable String s) {
    return s == null || s.trim().isEmpty();
  }

  public static @NotNull String notNullize(@Nullable String s) {
    return notNullize(s, "");
  }

  public static @NotNull String notNullize(@Nullable String s, @NotNull String defaultValue) {
    return s == null ? defaultValue : s;
  }

  public static @Nullable String nullize(@Nullable String s) {
    return isEmpty(s) ? null : s;
  }

  public static boolean equals(@Nullable String s1, @Nullable String s2) {
    return Objects.equals(s1, s2);
  }

  public static @NotNull String toUpperCase(@NotNull String s) {
    return s.toUpperCase(Locale.ROOT);
  }

  public static @NotNull String toLowerCase(@NotNull String s) {
    return s.toLowerCase(Locale.ROOT);
  }

  public static boolean isQuotedString(@NotNull String s) {
    return s.length() > 1 && (s.charAt(0) == '\'' || s.charAt(0) == '"') && s.charAt(0) == s.charAt(s.length() - 1);
  }

  public static @NotNull String unquoteString(@NotNull String s) {
    return isQuotedString(s) ? s.substring(1, s.length() - 1) : s;
  }

  public static @NotNull String unquoteString(@NotNull String s, char quote) {
    return s.length() > 1 && s.charAt(0) == quote && s.charAt(s.length() - 1) == quote ? s.substring(1, s.length() - 1) : s;
  }

  /** The part after the last dot. */
  public static @NotNull String getShortName(@NotNull String fqName) {
    return fqName.substring(fqName.lastIndexOf('.') + 1);
  }

  /** The non-empty pieces between separators. */
  public static @NotNull List<String> split(@NotNull String s, @NotNull String separator) {
    List<String> result = new ArrayList<>();
    int pos = 0;
    while (pos <= s.length()) {
      int next = separator.isEmpty() ? -1 : s.indexOf(separator, pos);
      if (next < 0) next = s.length();
      if (next > pos) result.add(s.substring(pos, next));
      pos = next + Math.max(1, separator.length());
    }
    return result;
  }

  public static @NotNull String join(@NotNull Iterable<String> strings, @NotNull String separator) {
    return String.join(separator, strings);
  }

  public static void repeatSymbol(@NotNull Appendable buffer, char symbol, int times) {
    try {
      for (int i = 0; i < times; i++) buffer.append(symbol);
    }
    catch (java.io.IOException e) {
      throw new RuntimeException(e);
    }
  }

  /** Milliseconds as "1 m 2 s 30 ms"; zero parts are left out. */
  public static @NotNull String formatDuration(long millis) {
    long[] units = {60 * 60 * 1000, 60 * 1000, 1000, 1};
    String[] names = {"h", "m", "s", "ms"};
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < units.length; i++) {
      long n = millis / units[i];
      millis %= units[i];
      if (n > 0) sb.append(sb.length() > 0 ? " " : "").append(n).append(' ').append(names[i]);
    }
    return sb.length() == 0 ? "0 ms" : sb.toString();
  }
}
