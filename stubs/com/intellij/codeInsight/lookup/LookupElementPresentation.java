// Stand-in for the IDE platform type LookupElementPresentation.
package com.intellij.codeInsight.lookup;

import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

/** How a completion item shows: icon, item text, tail text (after it) and type text (at the right). */
public class LookupElementPresentation {
  private String myTailText;
  private String myTypeText;

  /**
   * These setters keep nothing, unlike the platform class.
   */
  public void setIcon(@Nullable Icon icon) {
  }

  public void setItemText(@Nullable String text) {
  }

  public void setItemTextBold(boolean bold) {
  }

  public void setStrikeout(boolean strikeout) {
  }

  public @Nullable String getTailText() {
    return myTailText;
  }

  public void appendTailText(@Nullable String text, boolean grayed) {
    if (text == null || text.isEmpty()) return;
    myTailText = myTailText == null ? text : myTailText + text;
  }

  public @Nullable String getTypeText() {
    return myTypeText;
  }

  public void setTypeText(@Nullable String text) {
    myTypeText = text;
  }
}
