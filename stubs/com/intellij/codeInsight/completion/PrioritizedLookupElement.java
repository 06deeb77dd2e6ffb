// Stand-in for the IDE platform type PrioritizedLookupElement.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import org.jetbrains.annotations.NotNull;

/** An item with a priority (higher comes first) and a group (higher groups come first). */
public final class PrioritizedLookupElement extends LookupElement {
  private final LookupElement myDelegate;
  private final double myPriority;
  private final int myGrouping;

  private PrioritizedLookupElement(@NotNull LookupElement delegate, double priority, int grouping) {
    myDelegate = delegate;
    myPriority = priority;
    myGrouping = grouping;
  }

  public static @NotNull LookupElement withPriority(@NotNull LookupElement element, double priority) {
    return element instanceof PrioritizedLookupElement p
           ? new PrioritizedLookupElement(p.myDelegate, priority, p.myGrouping)
           : new PrioritizedLookupElement(element, priority, 0);
  }

  public static @NotNull LookupElement withGrouping(@NotNull LookupElement element, int grouping) {
    return element instanceof PrioritizedLookupElement p
           ? new PrioritizedLookupElement(p.myDelegate, p.myPriority, grouping)
           : new PrioritizedLookupElement(element, 0, grouping);
  }

  public double getPriority() {
    return myPriority;
  }

  public int getGrouping() {
    return myGrouping;
  }

  @Override
  public @NotNull String getLookupString() {
    return myDelegate.getLookupString();
  }

  @Override
  public @NotNull Object getObject() {
    return myDelegate.getObject();
  }

  @Override
  public void handleInsert(@NotNull InsertionContext context) {
    myDelegate.handleInsert(context);
  }

  @Override
  public void renderElement(@NotNull LookupElementPresentation presentation) {
    myDelegate.renderElement(presentation);
  }
}
