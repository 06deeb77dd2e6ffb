package com.intellij.sql.psi.stubs;

import com.intellij.psi.impl.source.tree.LazyParseablePsiElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A lazily parsed SQL element of a stubbed file. */
public class SqlLazyParseablePsiElement extends LazyParseablePsiElement {
  /**
   * Type and buffer go straight to the lazy element, whose contents are parsed only when first
   * needed.
   */
  public SqlLazyParseablePsiElement(@NotNull IElementType type, @Nullable CharSequence buffer) {
    super(type, buffer);
  }
}
