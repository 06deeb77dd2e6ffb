/*
 * A text edit against one unchanged source text, plus apply, which merges a batch of edits into a
 * new string. apply sorts the edits by start and copies the untouched text up to each start. It
 * then appends the edit's text and moves past its end.
 */
package com.intellij.sql.formatter;

import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/** A text edit against the original text: the range [start, end) is replaced by text. */
public final class Change {
  public final int start;
  public final int end;
  public final @NotNull String text;

  private Change(int start, int end, @NotNull String text) {
    this.start = start;
    this.end = end;
    this.text = text;
  }

  public static @NotNull Change insert(int offset, @NotNull String text) {
    return new Change(offset, offset, text);
  }

  public static @NotNull Change insertBefore(@NotNull TextRange range, @NotNull String text) {
    return insert(range.getStartOffset(), text);
  }

  public static @NotNull Change insertAfter(@NotNull TextRange range, @NotNull String text) {
    return insert(range.getEndOffset(), text);
  }

  public static @NotNull Change delete(@NotNull TextRange range) {
    return new Change(range.getStartOffset(), range.getEndOffset(), "");
  }

  /** The text with all changes applied; changes at one offset keep their order, overlapping deletions merge. */
  public static @NotNull String apply(@NotNull CharSequence text, @NotNull Collection<Change> changes) {
    List<Change> sorted = new ArrayList<>(changes);
    // List.sort is stable, so inserts at one offset stay in input order: insert(3, "x") then
    // insert(3, "y") gives xy.
    sorted.sort(Comparator.comparingInt(c -> c.start));
    StringBuilder sb = new StringBuilder(text.length());
    int pos = 0;
    for (Change c : sorted) {
      if (c.start > pos) sb.append(text, pos, c.start);
      sb.append(c.text);
      // pos only grows, so old text is never copied twice. On abcdefgh, deleting [2,5) and then
      // [3,7) copies ab and moves pos to 5. The second delete starts before pos, so nothing is
      // copied and pos becomes 7, and the tail h gives abh.
      pos = Math.max(pos, c.end);
    }
    return sb.append(text, pos, text.length()).toString();
  }
}
