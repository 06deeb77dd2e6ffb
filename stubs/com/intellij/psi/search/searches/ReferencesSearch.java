// Stand-in for the IDE platform type ReferencesSearch.
package com.intellij.psi.search.searches;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.SearchScope;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/** Finds the references to an element by asking every reference in the scope's subtrees. */
public final class ReferencesSearch {
  private ReferencesSearch() {
  }

  /**
   * ignoreAccessScope is ignored in this stub, and only local scopes are searched, whereas
   * IntelliJ's ReferencesSearch also searches wider scopes through its indices.
   */
  public static @NotNull Query search(@NotNull PsiElement element, @NotNull SearchScope scope, boolean ignoreAccessScope) {
    return new Query(element, scope);
  }

  public static final class Query {
    private final PsiElement myTarget;
    private final SearchScope myScope;

    private Query(@NotNull PsiElement target, @NotNull SearchScope scope) {
      myTarget = target;
      myScope = scope;
    }

    public @Nullable PsiReference findFirst() {
      List<PsiReference> result = new ArrayList<>();
      collect(result, true);
      return result.isEmpty() ? null : result.get(0);
    }

    private void collect(List<PsiReference> result, boolean firstOnly) {
      if (!(myScope instanceof LocalSearchScope local)) throw new UnsupportedOperationException("Only local scopes are searched: " + myScope);
      for (PsiElement root : local.getScope()) {
        if (collect(root, result, firstOnly)) return;
      }
    }

    private boolean collect(PsiElement element, List<PsiReference> result, boolean firstOnly) {
      for (PsiReference ref : element.getReferences()) {
        if (ref.isReferenceTo(myTarget)) {
          result.add(ref);
          if (firstOnly) return true;
        }
      }
      for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
        if (collect(child, result, firstOnly)) return true;
      }
      return false;
    }
  }
}
