// Stand-in for the IDE platform type LookupElementBuilder.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.Collection;
import java.util.Set;

/** A completion item made of plain data; every with... call gives a changed copy. */
public final class LookupElementBuilder extends LookupElement implements Cloneable {
  private final String myLookupString;
  private final Object myObject;
  private String myPresentableText;
  private String myTailText;
  private boolean myTailGrayed;
  private String myTypeText;
  private Icon myIcon;
  private boolean myBold;
  private boolean myStrikeout;
  private InsertHandler<LookupElement> myInsertHandler;
  private LookupElementRenderer<LookupElement> myRenderer;

  private LookupElementBuilder(@NotNull Object object, @NotNull String lookupString) {
    myObject = object;
    myLookupString = lookupString;
  }

  public static @NotNull LookupElementBuilder create(@NotNull String lookupString) {
    return new LookupElementBuilder(lookupString, lookupString);
  }

  public static @NotNull LookupElementBuilder create(@NotNull Object object, @NotNull String lookupString) {
    return new LookupElementBuilder(object, lookupString);
  }

  private LookupElementBuilder copy() {
    try {
      return (LookupElementBuilder)clone();
    }
    catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }

  public @NotNull LookupElementBuilder withLookupString(@NotNull String another) {
    return withLookupStrings(Set.of(another));
  }

  /**
   * This stub ignores the strings and returns an unchanged copy, whereas the platform's builder
   * adds them as further lookup strings the item can be matched by.
   */
  public @NotNull LookupElementBuilder withLookupStrings(@NotNull Collection<String> another) {
    return copy();
  }

  public @NotNull LookupElementBuilder withPresentableText(@NotNull String text) {
    LookupElementBuilder copy = copy();
    copy.myPresentableText = text;
    return copy;
  }

  public @NotNull LookupElementBuilder withTailText(@Nullable String text, boolean grayed) {
    LookupElementBuilder copy = copy();
    copy.myTailText = text;
    copy.myTailGrayed = grayed;
    return copy;
  }

  public @NotNull LookupElementBuilder withTypeText(@Nullable String text) {
    LookupElementBuilder copy = copy();
    copy.myTypeText = text;
    return copy;
  }

  public @NotNull LookupElementBuilder withIcon(@Nullable Icon icon) {
    LookupElementBuilder copy = copy();
    copy.myIcon = icon;
    return copy;
  }

  public @NotNull LookupElementBuilder bold() {
    return withBoldness(true);
  }

  public @NotNull LookupElementBuilder withBoldness(boolean bold) {
    LookupElementBuilder copy = copy();
    copy.myBold = bold;
    return copy;
  }

  public @NotNull LookupElementBuilder withStrikeoutness(boolean strikeout) {
    LookupElementBuilder copy = copy();
    copy.myStrikeout = strikeout;
    return copy;
  }

  /**
   * This stub ignores the flag, whereas the platform's builder stores it to decide whether prefix
   * matching respects case.
   */
  public @NotNull LookupElementBuilder withCaseSensitivity(boolean caseSensitive) {
    return copy();
  }

  public @NotNull LookupElementBuilder withInsertHandler(@Nullable InsertHandler<LookupElement> handler) {
    LookupElementBuilder copy = copy();
    copy.myInsertHandler = handler;
    return copy;
  }

  public @NotNull LookupElementBuilder withRenderer(@Nullable LookupElementRenderer<LookupElement> renderer) {
    LookupElementBuilder copy = copy();
    copy.myRenderer = renderer;
    return copy;
  }

  public @Nullable InsertHandler<LookupElement> getInsertHandler() {
    return myInsertHandler;
  }

  @Override
  public @NotNull String getLookupString() {
    return myLookupString;
  }

  @Override
  public @NotNull Object getObject() {
    return myObject;
  }

  @Override
  public void handleInsert(@NotNull InsertionContext context) {
    if (myInsertHandler != null) myInsertHandler.handleInsert(context, this);
  }

  @Override
  public void renderElement(@NotNull LookupElementPresentation presentation) {
    if (myRenderer != null) {
      myRenderer.renderElement(this, presentation);
      return;
    }
    presentation.setIcon(myIcon);
    presentation.setItemText(myPresentableText != null ? myPresentableText : myLookupString);
    presentation.setItemTextBold(myBold);
    presentation.setStrikeout(myStrikeout);
    presentation.appendTailText(myTailText, myTailGrayed);
    presentation.setTypeText(myTypeText);
  }
}
