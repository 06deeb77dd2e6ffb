// Stand-in for the IDE platform type TextRangeUtil.
package com.intellij.util.text;

import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public final class TextRangeUtil {
  private TextRangeUtil() {
  }

  /** The smallest range holding all the given ones; the empty range at 0 when there are none. */
  public static @NotNull TextRange getEnclosingTextRange(@NotNull List<? extends TextRange> ranges) {
    if (ranges.isEmpty()) return TextRange.EMPTY_RANGE;
    int start = Integer.MAX_VALUE;
    int end = 0;
    for (TextRange r : ranges) {
      start = Math.min(start, r.getStartOffset());
      end = Math.max(end, r.getEndOffset());
    }
    return new TextRange(start, end);
  }
}
