// Stand-in for the IDE platform type SmartPointerManager.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SmartPointerManager {
  private SmartPointerManager() {
  }

  /** A pointer that gives the element back while it is valid (trees are not re-parsed here, so no re-finding is needed). */
  public static <E extends PsiElement> @NotNull SmartPsiElementPointer<E> createPointer(@NotNull E element) {
    return new SmartPsiElementPointer<>() {
      @Override
      public @Nullable E getElement() {
        return element.isValid() ? element : null;
      }

      @Override
      public String toString() {
        return "Pointer to " + element;
      }
    };
  }
}
