// Stand-in for the IDE platform type PsiReferenceBase.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PsiReferenceBase<T extends PsiElement> implements PsiReference {
  protected final T myElement;
  private TextRange myRangeInElement;

  protected PsiReferenceBase(@NotNull T element) {
    myElement = element;
  }

  /** A reference over the element's text that resolves to {@code resolveTo}. */
  public static <T extends PsiElement> @NotNull PsiReferenceBase<T> createSelfReference(@NotNull T element, @Nullable PsiElement resolveTo) {
    return new PsiReferenceBase<>(element) {
      @Override
      public @Nullable PsiElement resolve() {
        return resolveTo;
      }
    };
  }

  @Override
  public @NotNull T getElement() {
    return myElement;
  }

  /** The whole element unless set. */
  @Override
  public @NotNull TextRange getRangeInElement() {
    // When no range is set, this stub uses the element's whole text. The platform first asks the
    // element's registered manipulator for the value range and uses the whole text only when no
    // manipulator exists.
    return myRangeInElement != null ? myRangeInElement : new TextRange(0, myElement.getTextLength());
  }

  public void setRangeInElement(@NotNull TextRange rangeInElement) {
    myRangeInElement = rangeInElement;
  }

  public @NotNull String getValue() {
    TextRange range = getRangeInElement();
    return myElement.getText().substring(range.getStartOffset(), range.getEndOffset());
  }

  @Override
  public @NotNull String getCanonicalText() {
    return getValue();
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + myElement + ", " + getRangeInElement() + ")";
  }
}
