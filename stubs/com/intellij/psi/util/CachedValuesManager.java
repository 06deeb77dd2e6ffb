// Stand-in for the IDE platform type CachedValuesManager.
package com.intellij.psi.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives the value a provider computes for a holder. The host never tracks modifications, so a
 * value may never be reused safely: it is computed on every request.
 */
public final class CachedValuesManager {
  private static final CachedValuesManager INSTANCE = new CachedValuesManager();

  /**
   * Ignores the project; the platform keeps one manager per project.
   */
  public static @NotNull CachedValuesManager getManager(@NotNull Project project) {
    return INSTANCE;
  }

  public <T> @Nullable T getCachedValue(@NotNull UserDataHolder holder, @NotNull CachedValueProvider<T> provider) {
    return compute(provider);
  }

  public static <T> @Nullable T getCachedValue(@NotNull PsiElement element, @NotNull CachedValueProvider<T> provider) {
    return compute(provider);
  }

  private static <T> @Nullable T compute(@NotNull CachedValueProvider<T> provider) {
    CachedValueProvider.Result<T> result = provider.compute();
    return result == null ? null : result.getValue();
  }
}
