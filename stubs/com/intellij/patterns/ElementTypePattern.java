// Stand-in for the IDE platform type ElementTypePattern.
package com.intellij.patterns;

import com.intellij.psi.tree.IElementType;
import com.intellij.util.ArrayUtil;
import org.jetbrains.annotations.NotNull;

public final class ElementTypePattern {
  public @NotNull ElementPattern<IElementType> oneOf(IElementType @NotNull ... types) {
    return o -> o instanceof IElementType && ArrayUtil.contains(o, (Object[])types);
  }
}
