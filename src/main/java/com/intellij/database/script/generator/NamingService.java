package com.intellij.database.script.generator;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.Case;
import com.intellij.database.util.Casing;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.regex.Pattern;

/** Writes names of a DBMS into scripts: quoting them when they would not read back as written. */
public final class NamingService {
  /**
   * Letter or underscore first, then letters, digits, _, $ or #: "order_1" is plain; "1st" and "my
   * col" are not.
   */
  private static final Pattern PLAIN = Pattern.compile("[A-Za-z_][A-Za-z0-9_$#]*");

  private final Casing myCasing;
  /** Opening quote characters the DBMS accepts, the preferred one first. */
  private final String myQuotes;

  /**
   * quotes needs at least one character, since enquote takes its first as the default.
   */
  NamingService(@NotNull Casing casing, @NotNull String quotes) {
    myCasing = casing;
    myQuotes = quotes;
  }

  public @NotNull Casing getDefaultCasing() { return myCasing; }

  public boolean isQuoted(@Nullable String name) {
    // Needs two or more characters, an accepted opener first and its closer last, as in [x]; the
    // inside is not checked.
    if (name == null || name.length() < 2) return false;
    char open = name.charAt(0);
    return myQuotes.indexOf(open) >= 0 && name.charAt(name.length() - 1) == closing(open);
  }

  public @NotNull String enquote(@NotNull String name, @Nullable ObjectKind kind) {
    return enquote(name, kind, null);
  }

  /** Quotes the name with the first of {@code quotesPriority} the DBMS accepts, else with its own preferred quote. */
  public @NotNull String enquote(@NotNull String name, @Nullable ObjectKind kind, @Nullable String quotesPriority) {
    char open = myQuotes.charAt(0);
    if (quotesPriority != null) {
      for (char c : quotesPriority.toCharArray()) {
        if (myQuotes.indexOf(c) >= 0) {
          open = c;
          break;
        }
      }
    }
    char close = closing(open);
    // The closer is doubled inside: with '"', a"b becomes "a""b"; with '[', a]b becomes [a]]b].
    String escaped = name.replace(String.valueOf(close), String.valueOf(close) + close);
    return open + escaped + close;
  }

  public @NotNull String catToScript(@NotNull String name, @Nullable ObjectKind kind) {
    return catToScript(name, kind, true, null, false);
  }

  public @NotNull String catToScript(@NotNull String name, @Nullable ObjectKind kind, @Nullable String quotesPriority) {
    return catToScript(name, kind, true, quotesPriority, false);
  }

  /**
   * The name as a script would write it: plain when it reads back as the same name, quoted otherwise.
   * {@code checkCase}: a plain name the DBMS would fold to another case is quoted too.
   */
  public @NotNull String catToScript(@NotNull String name, @Nullable ObjectKind kind, boolean checkCase,
                                     @Nullable String quotesPriority, boolean force) {
    // force always quotes. With checkCase, a name stays plain only when the plain casing is MIXED
    // or applying it leaves the name unchanged.
    boolean plain = !force && PLAIN.matcher(name).matches() &&
                    (!checkCase || myCasing.plain == Case.MIXED || myCasing.plain.apply(name).equals(name));
    return plain ? name : enquote(name, kind, quotesPriority);
  }

  private static char closing(char open) {
    // '[' closes with ']'; every other quote character closes with itself.
    return open == '[' ? ']' : open;
  }
}
