// Stand-in for the IDE platform type LookupElementPresentation.
package com.intellij.codeInsight.lookup;

import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

/** How a completion item shows: icon, item text, tail text (after it) and type text (at the right). */
public class LookupElementPresentation {
  private Icon myIcon;
  private String myItemText;
  private boolean myItemTextBold;
  private boolean myStrikeout;
  private String myTailText;
  private boolean myTailGrayed;
  private String myTypeText;

  public @Nullable Icon getIcon() {
    return myIcon;
  }

  public void setIcon(@Nullable Icon icon) {
    myIcon = icon;
  }

  public @Nullable String getItemText() {
    return myItemText;
  }

  public void setItemText(@Nullable String text) {
    myItemText = text;
  }

  public boolean isItemTextBold() {
    return myItemTextBold;
  }

  public void setItemTextBold(boolean bold) {
    myItemTextBold = bold;
  }

  public boolean isStrikeout() {
    return myStrikeout;
  }

  public void setStrikeout(boolean strikeout) {
    myStrikeout = strikeout;
  }

  public @Nullable String getTailText() {
    return myTailText;
  }

  public boolean isTailGrayed() {
    return myTailGrayed;
  }

  public void appendTailText(@Nullable String text, boolean grayed) {
    if (text == null || text.isEmpty()) return;
    myTailText = myTailText == null ? text : myTailText + text;
    myTailGrayed = grayed;
  }

  public @Nullable String getTypeText() {
    return myTypeText;
  }

  public void setTypeText(@Nullable String text) {
    myTypeText = text;
  }
}
