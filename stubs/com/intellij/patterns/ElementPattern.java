// Stand-in for the IDE platform type ElementPattern.
package com.intellij.patterns;

import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface ElementPattern<T> {
  boolean accepts(@Nullable Object o);
}
