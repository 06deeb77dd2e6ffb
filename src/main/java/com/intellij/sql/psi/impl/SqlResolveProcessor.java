/*
 * Collects the resolve targets of one reference. Each candidate fed to it is checked for a
 * matching name and an acceptable type. The first candidate per target is recorded, together with
 * the qualifier and immediate target read from the resolve state. Results stay in discovery order
 * and are read back with getResults once processing ends.
 */
package com.intellij.sql.psi.impl;

import com.intellij.database.psi.DbDataSource;
import com.intellij.database.symbols.DasSymbol;
import com.intellij.database.types.DasType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.symbols.DasSymbolUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Collects the symbols named like the reference and of an expected kind; the first scope that has one wins. */
public class SqlResolveProcessor extends SqlScopeProcessorBase {
  /**
   * Keyed by the target's PSI when there is one, and by the symbol otherwise, so a target reached
   * twice keeps its first result. LinkedHashMap keeps the order of discovery.
   */
  private final Map<Object, ResolveResult> myResults = new LinkedHashMap<>();

  public SqlResolveProcessor(@Nullable String referenceName, @NotNull SqlLanguageDialectEx dialect,
                             @NotNull List<DbDataSource> dataSources, @NotNull PsiElement place) {
    super(referenceName, dialect, dataSources, place);
  }

  @Override
  public boolean executeTarget(@NotNull DasSymbol symbol, @Nullable DasType type, @Nullable Boolean forceAliased, @NotNull ResolveState state) {
    // Candidates with another name or an unsuitable type are ignored, and processing continues.
    if (!nameMatches(symbol) || !checkType(symbol, type)) return true;
    // The PSI target is the symbol's single PSI source, or else the symbol itself if it is PSI, or
    // else the immediate target from the state.
    PsiElement element = DasSymbolUtil.getSinglePsiSource(symbol);
    if (element == null && symbol instanceof PsiElement) element = (PsiElement)symbol;
    PsiElement immediateTarget = SqlImplUtil.getImmediateTarget(state);
    if (element == null) element = immediateTarget;
    // a target with no PSI (a reserved entity such as nextval) is a result too, kept by its symbol
    myResults.putIfAbsent(element == null ? symbol : element,
                          new SqlResolveResultImpl(element, symbol, SqlImplUtil.getQualifier(state),
                                                   SqlImplUtil.getImmediateQualifier(state), immediateTarget, false));
    // A match returns false, which processResolveVariants and the data source search treat as a
    // request to stop.
    return false;
  }

  private boolean nameMatches(@NotNull DasSymbol symbol) {
    String name = getReferenceName();
    // With no reference name to compare, every symbol matches.
    if (name == null) return true;
    if (getDialect().shouldSkipResolveNameCheck(symbol, symbol.getKind(), getExpectedTypes(), getPlace())) return true;
    String symbolName = symbol.getName();
    // A symbol without a name never matches a named reference.
    if (symbolName == null) return false;
    boolean quoted = symbol.isQuoted() || getPlace() instanceof SqlReferenceExpressionImpl && ((SqlReferenceExpressionImpl)getPlace()).isQuoted();
    // Quoting on either side makes the comparison case-sensitive. A symbol Emp matches a reference
    // emp only when neither is quoted.
    return quoted ? symbolName.equals(name) : symbolName.equalsIgnoreCase(name);
  }

  @Override
  public boolean isResultEmpty() {
    return myResults.isEmpty();
  }

  @Override
  public void setResolveContext(@Nullable PsiElement context) {
  }

  public ResolveResult @NotNull [] getResults() {
    // Results come back in discovery order, as an empty array when nothing matched.
    return myResults.values().toArray(ResolveResult.EMPTY_ARRAY);
  }
}
