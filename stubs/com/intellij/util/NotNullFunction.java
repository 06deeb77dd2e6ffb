// Stand-in for the IDE platform type NotNullFunction.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface NotNullFunction<Param, Result> extends Function<Param, Result> {
  @Override
  @NotNull Result fun(Param param);
}
