// Stand-in for the IDE platform type LookupElement.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertionContext;
import org.jetbrains.annotations.NotNull;

/** A completion item. */
public abstract class LookupElement {
  public abstract @NotNull String getLookupString();

  /** What the item stands for. */
  public @NotNull Object getObject() {
    return this;
  }

  public void renderElement(@NotNull LookupElementPresentation presentation) {
    presentation.setItemText(getLookupString());
  }

  /** Finishes the text once the lookup string is in the document at the context's range. */
  public void handleInsert(@NotNull InsertionContext context) {
  }

  @Override
  public String toString() {
    return getLookupString();
  }
}
