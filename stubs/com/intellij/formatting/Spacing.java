// Stand-in for the IDE platform type Spacing.
package com.intellij.formatting;

import org.jetbrains.annotations.NotNull;

/** The whitespace wanted between two blocks. */
public final class Spacing {
  final int myMinSpaces;
  final int myMaxSpaces;
  final int myMinLineFeeds;
  final boolean myKeepLineBreaks;
  final int myKeepBlankLines;

  private Spacing(int minSpaces, int maxSpaces, int minLineFeeds, boolean keepLineBreaks, int keepBlankLines) {
    myMinSpaces = minSpaces;
    myMaxSpaces = Math.max(minSpaces, maxSpaces);
    myMinLineFeeds = minLineFeeds;
    myKeepLineBreaks = keepLineBreaks;
    myKeepBlankLines = keepBlankLines;
  }

  /**
   * Spaces between min and max on one line, or at least minLineFeeds line breaks; with keepLineBreaks
   * the line breaks already there stay, up to keepBlankLines blank lines.
   */
  public static @NotNull Spacing createSpacing(int minSpaces, int maxSpaces, int minLineFeeds, boolean keepLineBreaks,
                                               int keepBlankLines) {
    return new Spacing(minSpaces, maxSpaces, minLineFeeds, keepLineBreaks, keepBlankLines);
  }
}
