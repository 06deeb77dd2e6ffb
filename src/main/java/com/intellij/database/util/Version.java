/*
 * Parses dotted version numbers of up to three parts from text and compares versions part by part,
 * treating missing trailing parts as zero. Equality and hashing follow the same rule, so 15 equals
 * 15.0 and both sort before 15.0.1.
 */
package com.intellij.database.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A DBMS version such as 15.4.1, compared part by part. */
public final class Version implements Comparable<Version> {
  private static final Pattern VERSION = Pattern.compile("(\\d+)(?:\\.(\\d+))?(?:\\.(\\d+))?");

  private final int[] myParts;

  public Version(int... parts) {
    myParts = parts.clone();
  }

  /** The first {@code N[.N[.N]]} found in the text, e.g. in {@code "PostgreSQL 15.4 on x86_64"}. */
  public static @Nullable Version parse(@Nullable String text) {
    if (text == null) return null;
    Matcher m = VERSION.matcher(text);
    if (!m.find()) return null;
    // The count follows the last group matched; the pattern lets group 3 match only after group 2,
    // so no part is ever skipped.
    int count = m.group(3) != null ? 3 : m.group(2) != null ? 2 : 1;
    int[] parts = new int[count];
    try {
      for (int i = 0; i < count; i++) parts[i] = Integer.parseInt(m.group(i + 1));
    }
    catch (NumberFormatException e) {
      // A run of digits too large for an int, such as 99999999999, makes the whole text
      // unparseable rather than partly parsed.
      return null;
    }
    return new Version(parts);
  }

  @Override
  public int compareTo(@NotNull Version o) {
    for (int i = 0; i < Math.max(myParts.length, o.myParts.length); i++) {
      int a = i < myParts.length ? myParts[i] : 0;
      int b = i < o.myParts.length ? o.myParts[i] : 0;
      if (a != b) return Integer.compare(a, b);
    }
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Version v && compareTo(v) == 0;
  }

  @Override
  public int hashCode() {
    int[] parts = myParts;
    // Trailing zeros are dropped before hashing, so 15.0 and 15, which compare equal, also hash
    // equal.
    int n = parts.length;
    while (n > 0 && parts[n - 1] == 0) n--;
    return Arrays.hashCode(Arrays.copyOf(parts, n));
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (int p : myParts) sb.append(sb.length() == 0 ? "" : ".").append(p);
    return sb.toString();
  }
}
