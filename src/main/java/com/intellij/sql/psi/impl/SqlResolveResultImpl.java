/*
 * Holds one resolution outcome as immutable fields set in the constructor. These are the PSI
 * target, the matched symbol, the qualifier and immediate qualifier taken from the resolve state,
 * the immediate target, and a hidden flag. The PSI target may be null when a symbol has no PSI of
 * its own.
 */
package com.intellij.sql.psi.impl;

import com.intellij.database.symbols.DasSymbol;
import com.intellij.psi.PsiElement;
import com.intellij.sql.psi.SqlResolveResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A resolve target with the qualifier, immediate qualifier and immediate target recorded on the way. */
public class SqlResolveResultImpl implements SqlResolveResult {
  private final PsiElement myElement;
  private final DasSymbol mySymbol;
  private final PsiElement myQualifier;
  private final PsiElement myImmediateQualifier;
  private final PsiElement myImmediateTarget;
  private final boolean myHidden;

  public SqlResolveResultImpl(@Nullable PsiElement element, @NotNull DasSymbol symbol, @Nullable PsiElement qualifier,
                              @Nullable PsiElement immediateQualifier, @Nullable PsiElement immediateTarget, boolean hidden) {
    myElement = element;
    mySymbol = symbol;
    myQualifier = qualifier;
    myImmediateQualifier = immediateQualifier;
    myImmediateTarget = immediateTarget;
    myHidden = hidden;
  }

  @Override
  public @Nullable PsiElement getElement() {
    return myElement;
  }

  @Override
  public boolean isValidResult() {
    // No check is made here: every result reports itself valid.
    return true;
  }

  public @NotNull DasSymbol getSymbol() {
    return mySymbol;
  }

  @Override
  public @Nullable PsiElement getQualifier() {
    return myQualifier;
  }

  @Override
  public @Nullable PsiElement getImmediateQualifier() {
    return myImmediateQualifier;
  }

  @Override
  public @Nullable PsiElement getImmediateTarget() {
    return myImmediateTarget;
  }

  @Override
  public boolean isHidden() {
    // Both constructions, in SqlReferenceImpl and SqlResolveProcessor, pass false.
    return myHidden;
  }
}
