/*
 * A SQL file whose root is a single element type of a dialect, obtained from
 * SqlFragmentElementType. Its context can be set after construction and otherwise comes from the
 * file's default. Its physical flag is fixed when the object is made.
 */
package com.intellij.sql.psi;

import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.psi.impl.SqlFileImpl;
import com.intellij.sql.psi.impl.parser.SqlFragmentElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A file parsed from one root element type (an expression, a type, a reference...); its context stands for its place. */
public class SqlCodeFragmentImpl extends SqlFileImpl implements SqlCodeFragment {
  private final boolean myPhysical;
  private PsiElement myContext;

  public SqlCodeFragmentImpl(@NotNull FileViewProvider viewProvider, @NotNull SqlLanguageDialect dialect, @NotNull IElementType rootType,
                             boolean physical) {
    super(viewProvider, SqlFragmentElementType.get(dialect, rootType));
    myPhysical = physical;
  }

  /**
   * Passing null clears an earlier setting, so getContext falls back to the default again.
   */
  public void setContext(@Nullable PsiElement context) {
    myContext = context;
  }

  @Override
  public @Nullable PsiElement getContext() {
    return myContext != null ? myContext : super.getContext();
  }

  @Override
  public boolean isPhysical() {
    // Answers from the constructor flag only.
    return myPhysical;
  }
}
