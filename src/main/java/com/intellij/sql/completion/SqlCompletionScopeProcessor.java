/*
 * Serves as the scope processor the resolve walk calls for each visible symbol; instead of
 * stopping at a match, it turns acceptable symbols into completion items. Symbols that pass the
 * type check go out directly. When the FROM clause is missing, tables become qualifier items with
 * a dot and, on request, their columns follow. offer applies the prefix matcher and a seen set,
 * can push items down in priority, and records acceptance that callers read afterwards through
 * hasAcceptedCompletionVariants.
 */
package com.intellij.sql.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.symbols.DasSymbol;
import com.intellij.database.types.DasType;
import com.intellij.database.types.DasTypeSystemBase;
import com.intellij.database.util.DasUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.dialects.functions.SqlFunctionsUtil;
import com.intellij.sql.psi.impl.SqlScopeProcessorBase;
import com.intellij.sql.symbols.DasSymbolUtil;
import com.intellij.util.Consumer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns every symbol the scope walk offers into completion items: those of an expected kind whose name the prefix
 * matches, each object once. It never reports a result, so the walk goes through all scopes and data sources.
 */
public class SqlCompletionScopeProcessor extends SqlScopeProcessorBase {
  /**
   * Subtracted from an item's priority when weighting down is on; priority 5 becomes -95, which
   * moves the item below unweighted ones in the sort.
   */
  private static final double WEIGHT_DOWN = 100;

  private final boolean myAddColumns;
  private final PrefixMatcher myMatcher;
  private final Consumer<LookupElement> myResultSet;
  private final boolean myMissingFrom;
  private final boolean myFilterPgRoutines;
  private final boolean myWeightDown;
  private final DasType myQualifierType;
  private final BiConsumer<? super DasObject, PsiElement> myAcceptedConsumer;
  /**
   * Database objects, or symbols that lack one, already offered, so an object reached through
   * several scopes is listed once.
   */
  private final Set<Object> mySeen = new HashSet<>();
  /**
   * Set once any item has actually been added.
   */
  private boolean myAccepted;

  public SqlCompletionScopeProcessor(@NotNull SqlLanguageDialectEx dialect, @NotNull List<DbDataSource> dataSources, @NotNull PsiElement place,
                                     boolean addColumns, @NotNull PrefixMatcher matcher, @NotNull Consumer<LookupElement> resultSet,
                                     boolean missingFrom, boolean filterPgRoutines, boolean weightDown, @NotNull DasType qualifierType,
                                     @NotNull Set<ObjectKind> expectedTypesStrict, @NotNull CompletionParameters parameters,
                                     @Nullable BiConsumer<? super DasObject, PsiElement> acceptedConsumer) {
    super(null, dialect, dataSources, place);
    myAddColumns = addColumns;
    myMatcher = matcher;
    myResultSet = resultSet;
    myMissingFrom = missingFrom;
    myFilterPgRoutines = filterPgRoutines;
    myWeightDown = weightDown;
    myQualifierType = qualifierType;
    myAcceptedConsumer = acceptedConsumer;
  }

  @Override
  public boolean executeTarget(@Nullable DasSymbol symbol, @Nullable DasType type, @Nullable Boolean forceAliased, @NotNull ResolveState state) {
    // Returning true keeps the walk going; a symbol without a name can't be matched against a
    // prefix.
    if (symbol == null || symbol.getName() == null) return true;
    DasObject object = symbol.getDasObject();
    if (checkType(symbol, type)) {
      // With the routine filter on, a routine is offered only if its first parameter accepts the
      // qualifier's type.
      if (!myFilterPgRoutines || fitsQualifier(object)) offer(symbol, null, false);
    }
    // without FROM, tables are offered as qualifiers of the columns, and with addColumns their columns too
    else if (myMissingFrom && object instanceof DasTable && isExpected(ObjectKind.COLUMN)) {
      offer(symbol, null, true);
      if (myAddColumns) {
        for (DasObject column : object.getDasChildren(ObjectKind.COLUMN)) {
          offer(DasSymbolUtil.wrapObjectToSymbol(column, this), symbol instanceof PsiElement ? (PsiElement)symbol : null, false);
        }
      }
    }
    return true;
  }

  private void offer(@NotNull DasSymbol symbol, @Nullable PsiElement forcedContext, boolean addDot) {
    DasObject object = symbol.getDasObject();
    // The seen set is updated only after the prefix matches, so a symbol that fails the prefix
    // doesn't block a later one for the same object.
    if (!myMatcher.prefixMatches(symbol.getName()) || !mySeen.add(object != null ? object : symbol)) return;
    PsiElement place = getPlace();
    // Weighting down wraps each item before it reaches the result set, so the result set never
    // receives the unweighted item.
    Consumer<LookupElement> consumer = myWeightDown ? e -> myResultSet.consume(weightDown(e)) : myResultSet;
    // Acceptance and the accepted consumer follow addLookupElement's result, not just the prefix
    // match, so a symbol it declines doesn't count.
    if (SqlCompletionUtil.addLookupElement(getDialect(), getDialect().getDbms(), symbol, place, forcedContext, place.getProject(), consumer,
                                           addDot, 0, place)) {
      myAccepted = true;
      // The consumer hears only about symbols backed by a database object, together with the PSI
      // source DasSymbolUtil reports for the symbol.
      if (myAcceptedConsumer != null && object != null) myAcceptedConsumer.accept(object, DasSymbolUtil.getSinglePsiSource(symbol));
    }
  }

  private static @NotNull LookupElement weightDown(@NotNull LookupElement e) {
    // Items without a priority count as 0, so they end up at -100.
    double priority = e instanceof PrioritizedLookupElement p ? p.getPriority() : 0;
    return PrioritizedLookupElement.withPriority(e, priority - WEIGHT_DOWN);
  }

  /** A routine called as a column of the qualifier (Postgres {@code t.f} for {@code f(t)}) must take the qualifier's type first. */
  private boolean fitsQualifier(@Nullable DasObject object) {
    // Anything that isn't a routine passes the filter.
    if (!(object instanceof DasRoutine routine)) return true;
    DasArgument first = DasUtil.getParameters(routine).first();
    // A routine with no parameters, or a qualifier of unknown type, is rejected; otherwise the
    // first parameter's type must accept the qualifier's, as f(t) must for t.f.
    return first != null && myQualifierType != DasTypeSystemBase.UNKNOWN && SqlFunctionsUtil.isAssignable(first.getDasType(), myQualifierType);
  }

  @Override
  public boolean isResultEmpty() {
    // Reported regardless of what was offered; hasAcceptedCompletionVariants tells whether
    // anything was actually added.
    return true;
  }

  public boolean hasAcceptedCompletionVariants() {
    return myAccepted;
  }

  /** The qualifier a declaration was reached through travels in the {@link ResolveState}; nothing to keep here. */
  @Override
  public void setResolveContext(@Nullable PsiElement context) {
  }
}
