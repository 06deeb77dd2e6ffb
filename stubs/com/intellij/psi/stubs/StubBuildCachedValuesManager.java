// Stand-in for the IDE platform type StubBuildCachedValuesManager.
package com.intellij.psi.stubs;

import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** While a stub tree is built the values are cached per build (the tree does not change meanwhile); otherwise as cached values. */
public final class StubBuildCachedValuesManager {
  private static final ThreadLocal<Object> ourBuild = new ThreadLocal<>();

  private StubBuildCachedValuesManager() {
  }

  public static final class StubBuildCachedValue<T> {
    private final Object myBuild;
    private final T myValue;

    private StubBuildCachedValue(@NotNull Object build, T value) {
      myBuild = build;
      myValue = value;
    }
  }

  public static <T> @Nullable T getCachedValueStubBuildOptimized(@NotNull PsiElement context,
                                                                 @NotNull Key<StubBuildCachedValue<T>> key,
                                                                 @NotNull CachedValueProvider<T> provider) {
    Object build = ourBuild.get();
    if (build == null) return CachedValuesManager.getCachedValue(context, provider);
    StubBuildCachedValue<T> cached = context.getUserData(key);
    if (cached == null || cached.myBuild != build) {
      CachedValueProvider.Result<T> result = provider.compute();
      cached = new StubBuildCachedValue<>(build, result == null ? null : result.getValue());
      context.putUserData(key, cached);
    }
    return cached.myValue;
  }

  static void runStubBuild(@NotNull Runnable build) {
    Object outer = ourBuild.get();
    ourBuild.set(new Object());
    try {
      build.run();
    }
    finally {
      ourBuild.set(outer);
    }
  }
}
