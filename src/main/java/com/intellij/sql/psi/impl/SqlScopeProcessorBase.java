/*
 * Decides whether a resolve or completion candidate fits the object kinds that a SQL reference
 * expects, then passes accepted candidates on to executeTarget. Symbols come in through execute,
 * which first applies the data-source filter, while plain model objects come in through
 * executeObject, which wraps them as symbols. The expected kinds from setExpectedKinds and the
 * ignored kinds from addIgnoredKinds produce a cached effective kind set and a cached parent kind
 * set, and both caches are cleared whenever either input changes. The static acceptsElement holds
 * the kind rules: a dialect veto first, then ANY, synonym unwrapping, exact and super-kind
 * matches, alias cases, and finally either the dialect's strict answer or a list of lenient
 * cross-kind mappings.
 */
package com.intellij.sql.psi.impl;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbTableKey;
import com.intellij.database.symbols.DasSymbol;
import com.intellij.database.types.DasType;
import com.intellij.database.types.DasTypeCategory;
import com.intellij.database.types.DasTypeUtilsKt;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.psi.SqlClause;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlDbElementType;
import com.intellij.sql.psi.SqlMatchMeasuresClause;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlReturningClause;
import com.intellij.sql.psi.SqlScopeProcessor;
import com.intellij.sql.psi.SqlSelectClause;
import com.intellij.sql.psi.SqlTableType;
import com.intellij.sql.symbols.DasSymbolUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.JBIterable;

import it.unimi.dsi.fastutil.objects.ObjectLinkedOpenHashSet;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SqlScopeProcessorBase implements SqlScopeProcessor {
  private final SqlLanguageDialectEx myDialect;
  private final List<DbDataSource> myDataSources;
  private final String myReferenceName;
  private final PsiElement myPlace;
  /**
   * Defaults to ANY, so every kind that the dialect does not veto is accepted until
   * setExpectedKinds narrows it.
   */
  private Set<ObjectKind> myExpectedTypes = Collections.singleton(SqlDbElementType.ANY);
  /**
   * Starts as the immutable empty set; addIgnoredKinds swaps it for a mutable copy before adding
   * anything.
   */
  private Set<ObjectKind> myIgnoredTypes = Collections.emptySet();

  /**
   * Cache of expected kinds minus ignored kinds; null means getExpectedTypes must rebuild it.
   */
  private Set<ObjectKind> myEffectiveTypes = null;
  /**
   * Cache for getExpectedParentTypes; null means it is stale.
   */
  private Set<ObjectKind> myExpectedParentTypes = null;
  /**
   * When true, acceptsElement skips the lenient cross-kind mappings and lets the dialect make the
   * final call.
   */
  private boolean myStrict = false;
  private final Condition<DasObject> myObjectFilter;

  public SqlScopeProcessorBase(@Nullable String referenceName, @NotNull SqlLanguageDialectEx dialect, @NotNull List<DbDataSource> dataSources,
                               @Nullable PsiElement place) {
    myDialect = dialect;
    myDataSources = dataSources;
    myReferenceName = referenceName;
    myPlace = place;

    // With no data sources every object passes. Otherwise the filters are ORed together starting
    // from alwaysFalse, so an object passes if any source accepts it, and a source whose
    // buildFilter gives null adds alwaysTrue, which lets everything through.
    myObjectFilter = dataSources.isEmpty() ? Conditions.alwaysTrue() : JBIterable.from(dataSources).reduce(Conditions.alwaysFalse(), (Condition<DasObject> c, DbDataSource s) -> Conditions.or(c, ObjectUtils.notNull(DbImplUtilCore.buildFilter(s), Conditions.alwaysTrue())));
  }

  @Override
  public SqlLanguageDialectEx getDialect() {
    return myDialect;
  }

  @Override
  public List<DbDataSource> getDataSources() {
    return myDataSources;
  }

  @Override
  public String getReferenceName() {
    return myReferenceName;
  }

  @Override
  public PsiElement getPlace() {
    return myPlace;
  }

  @Override
  public boolean execute(@NotNull DasSymbol symbol, @NotNull ResolveState state) {
    // Objects that no data source accepts never reach executeTarget, yet the method still returns
    // true for them.
    if (!myObjectFilter.value(symbol.getDasObject())) return true;
    return executeTarget(symbol, null, null, state);
  }

  /**
   * Objects passed here skip the data source filter that execute applies.
   */
  public boolean executeObject(@NotNull DasObject object, @Nullable DasType sqlType, @Nullable Boolean forceAliased, @NotNull ResolveState state) {
    // Wrapping lets executeTarget handle raw model objects the same way it handles symbols.
    final DasSymbol wrapped = DasSymbolUtil.wrapObjectToSymbol(object, this);
    return executeTarget(wrapped, sqlType, forceAliased, state);
  }

  protected boolean checkType(@NotNull DasSymbol symbol, @Nullable DasType sqlType) {
    return checkType(symbol, sqlType, getExpectedTypes(), myIgnoredTypes);
  }

  protected boolean checkType(@NotNull DasSymbol symbol, @Nullable DasType sqlType, @NotNull Set<ObjectKind> expectedTypes, @NotNull Set<ObjectKind> ignoredTypes) {
    // Table-typed and reference-category values are accepted whatever kinds are expected.
    if (sqlType instanceof SqlTableType) return true;
    if (sqlType != null && DasTypeUtilsKt.is(sqlType, DasTypeCategory.REFERENCE)) return true;

    // Any other known SQL type passes only when columns, variables or ANY are expected, and the
    // symbol's own kind is not consulted; for example, expected {TABLE} with a scalar type gives
    // false.
    if (sqlType != null) {
      return expectedTypes.contains(SqlDbElementType.COLUMN) || expectedTypes.contains(SqlDbElementType.VARIABLE) || expectedTypes.contains(SqlDbElementType.ANY);
    }
    // With no SQL type the decision rests on the symbol's kind, including the ignored-kind check.
    return acceptsElement(symbol, myDialect, expectedTypes, ignoredTypes, myStrict, myPlace);
  }

  @Override
  public void setExpectedKinds(@NotNull Set<ObjectKind> elementTypes) {
    // Both caches are derived from the expected set, so they must be rebuilt.
    myExpectedTypes = elementTypes;
    myExpectedParentTypes = null;
    myEffectiveTypes = null;
  }

  @Override
  public void addIgnoredKinds(@NotNull Set<ObjectKind> ignoredTypes) {
    // The first call converts the immutable starting set into a mutable insertion-ordered set;
    // later calls add to that same set.
    if (!(myIgnoredTypes instanceof ObjectLinkedOpenHashSet)) {
      myIgnoredTypes = new ObjectLinkedOpenHashSet<>(myIgnoredTypes);
    }

    myIgnoredTypes.addAll(ignoredTypes);
    // Ignored kinds change both derived sets, so both caches are cleared.
    myExpectedParentTypes = null;
    myEffectiveTypes = null;
  }

  @Override
  public void setStrict(boolean strict) {
    myStrict = strict;
  }

  @Override
  public boolean isExpected(@NotNull ObjectKind type) {
    // Ignored kinds take priority even over ANY, which getExpectedTypes leaves in place. For
    // example, with expected {ANY} and ignored {COLUMN}, COLUMN gives false.
    if (myIgnoredTypes.contains(type)) return false;
    final Set<ObjectKind> expectedTypes = getExpectedTypes();
    return expectedTypes.contains(type) || expectedTypes.contains(SqlDbElementType.ANY);
  }

  @NotNull
  public Set<ObjectKind> getInitialExpectedTypes() {
    return myExpectedTypes;
  }

  @NotNull
  protected Set<ObjectKind> getIgnoredTypes() {
    return myIgnoredTypes;
  }

  @NotNull
  @Override
  public Set<ObjectKind> getExpectedTypes() {
    if (this.myEffectiveTypes == null) {
      if (this.myIgnoredTypes.isEmpty()) {
        // With nothing ignored the cache shares the expected set itself rather than a copy.
        this.myEffectiveTypes = this.myExpectedTypes;
      } else {
        // For example, expected {TABLE, VIEW} with ignored {VIEW} gives {TABLE}, keeping the
        // original order.
        this.myEffectiveTypes = new LinkedHashSet<>(this.myExpectedTypes);
        this.myEffectiveTypes.removeAll(this.myIgnoredTypes);
      }
    }
    return this.myEffectiveTypes;
  }

  @NotNull
  public Set<ObjectKind> getExpectedParentTypes() {
    // Parent kinds are gathered from each expected kind and also from every registered kind that
    // mayAccept admits, so kinds reached only through the mapping rules in acceptsElement still
    // have their parents counted.
    if (myExpectedParentTypes == null) {
      myExpectedParentTypes = new HashSet<>();
      Set<ObjectKind> expectedTypes = getExpectedTypes();
      for (ObjectKind type : expectedTypes) {
        SqlImplUtil.getParentTypes(myDialect, type, 1, 1, Collections.emptySet(), myExpectedParentTypes);
      }

      for (ObjectKind type : ObjectKind.getRegisteredKinds()) {
        if (mayAccept(type)) {
          SqlImplUtil.getParentTypes(myDialect, type, 1, 1, Collections.emptySet(), myExpectedParentTypes);
        }
      }
    }

    return myExpectedParentTypes;
  }

  public static boolean acceptsElement(@NotNull DasSymbol symbol, @NotNull SqlLanguageDialect dialect, @NotNull ObjectKind expectedType, boolean strict, @Nullable PsiElement place) {
    // Static shortcut for a single expected kind; it has no ignored set and always passes false
    // for completion mode.
    return acceptsElement(symbol, symbol.getKind(), dialect, Collections.singleton(expectedType), strict, place, false);
  }

  private boolean isCompletionMode() {
    // Completion mode applies when no name is being resolved, or when the place carries the
    // COMPLETION_MODE flag set to true.
    return myReferenceName == null || myPlace != null && Boolean.TRUE.equals(myPlace.getUserData(SqlReferenceImpl.COMPLETION_MODE));
  }

  private boolean acceptsElement(@NotNull DasSymbol symbol, @NotNull SqlLanguageDialect dialect, @NotNull Set<ObjectKind> expectedTypes,
                                 @NotNull Set<ObjectKind> ignoredTypes, boolean strict, @Nullable PsiElement place) {
    final ObjectKind t = symbol.getKind();
    // Only this instance path checks ignored kinds; the static overloads never look at them.
    if (ignoredTypes.contains(t)) {
      return false;
    }
    return acceptsElement(symbol, t, dialect, expectedTypes, strict, place, isCompletionMode());
  }

  @Override
  public boolean mayAccept(@NotNull ObjectKind t) {
    // The symbol is null here, so every rule that needs a symbol returns true, and the answer
    // means "could accept some element of this kind".
    return acceptsElement(null, t, myDialect, getExpectedTypes(), myStrict, myPlace, isCompletionMode());
  }

  @Override
  public boolean mayAcceptParent(@NotNull ObjectKind t) {
    // Parent matching is always lenient and has no place, whatever the strict setting is.
    return acceptsElement(null, t, myDialect, getExpectedParentTypes(), false, null, isCompletionMode());
  }

  private static boolean acceptsSuper(@NotNull ObjectKind t, @NotNull SqlLanguageDialect dialect, @NotNull Set<ObjectKind> expectedTypes) {
    // Accepts t when its super kind is expected, or when t shares a super kind with some expected
    // kind.
    final ObjectKind tSuper = dialect.getSuperKind(t);
    if (expectedTypes.contains(tSuper)) return true;
    for (ObjectKind expectedType : expectedTypes) {
      if (dialect.getSuperKind(expectedType) == tSuper) return true;
    }
    return false;
  }

  @NotNull
  private static ObjectKind getElementType(@Nullable SqlReferenceExpression o) {
    return o == null? SqlDbElementType.ANY : o.getReferenceElementType().getTargetKind();
  }

  public static boolean acceptsElement(@Nullable DasSymbol symbol, @NotNull ObjectKind t, @NotNull SqlLanguageDialect dialect, @NotNull Set<ObjectKind> expectedTypes, boolean strict, @Nullable PsiElement place, boolean isCompletion) {
    // The dialect veto runs before anything else, so even ANY cannot override it.
    if (dialect.isResolveTargetNotAccepted(symbol, t, expectedTypes, place, false, isCompletion)) {
      return false;
    }
    if (expectedTypes.contains(SqlDbElementType.ANY)) return true;

    // A synonym that is not expected by itself is judged by its target kind. It is accepted
    // outright when there is no symbol, or when the target resolves only to ANY or to another
    // synonym.
    if (t == SqlDbElementType.SYNONYM && !expectedTypes.contains(t)) {
      if (symbol == null) return true;
      if ((t = SqlImplUtil.getKindSynonymAware(symbol.getDasObject())) == SqlDbElementType.ANY || t == SqlDbElementType.SYNONYM) return true;
    }

    if (expectedTypes.contains(t)) return true;
    if (acceptsSuper(t, dialect, expectedTypes)) return true;

    // Aliases count as tables or variables. They count as columns only when defined in select,
    // rename, replace, measures, pivot or returning clauses, or as a fake definition, or when
    // there is no symbol.
    if (t == SqlDbElementType.LOCAL_ALIAS) {
      if (expectedTypes.contains(SqlDbElementType.TABLE) ||
          expectedTypes.contains(SqlDbElementType.VARIABLE)) return true;
      if (expectedTypes.contains(SqlDbElementType.COLUMN)) {
        if (symbol == null) return true;
        final PsiElement parent = symbol instanceof PsiElement? ((PsiElement)symbol).getParent() : null;
        if (parent instanceof SqlSelectRenameClause ||
            parent instanceof SqlSelectReplaceClause ||
            parent instanceof SqlMatchMeasuresClause) return true;
        final PsiElement grandParent = parent == null ? null : parent.getParent();
        if (parent instanceof SqlClause && grandParent instanceof SqlPivotedQueryExpressionImpl) return true;
        if (parent instanceof SqlSelectClause ||
            parent instanceof SqlReturningClause ||
            symbol instanceof SqlFileImpl.FakeDefinition) return true;
      }
    }

    // In strict mode, once the exact, super-kind and alias checks fail, the dialect decides, and
    // none of the lenient mappings below are used.
    if (strict) {
      return dialect.isResolveTargetAccepted(symbol, t, expectedTypes, place, true, isCompletion);
    }

    // Keys, foreign keys and checks all satisfy a constraint reference.
    if ((t == SqlDbElementType.KEY || t == SqlDbElementType.FOREIGN_KEY || t == SqlDbElementType.CHECK) && expectedTypes.contains(SqlDbElementType.CONSTRAINT)) {
      return true;
    }

    // A key can stand for an index only when it is a unique or primary-key definition, whether as
    // stub PSI or as a primary model key.
    if (t == SqlDbElementType.KEY && expectedTypes.contains(SqlDbElementType.INDEX)) {
      if (symbol == null) return true;
      if (symbol instanceof StubBasedPsiElement) {
        final StubBasedPsiElement stubbedPsi = (StubBasedPsiElement)symbol;
        final IElementType elementType = stubbedPsi.getIElementType();
        if (elementType == SqlCompositeElementTypes.SQL_UNIQUE_CONSTRAINT_DEFINITION || elementType == SqlCompositeElementTypes.SQL_PRIMARY_KEY_DEFINITION) return true;
      }
      else if (symbol instanceof DbTableKey && ((DbTableKey)symbol).isPrimary()) return true;
    }

    // Variables, arguments and object attributes may appear wherever a column or variable is
    // expected.
    if ((t == SqlDbElementType.VARIABLE || t == SqlDbElementType.ARGUMENT || t == SqlDbElementType.OBJECT_ATTRIBUTE) &&
        (expectedTypes.contains(SqlDbElementType.COLUMN) || expectedTypes.contains(SqlDbElementType.VARIABLE))) {
      return true;
    }

    if (t == SqlDbElementType.VARIABLE && expectedTypes.contains(SqlDbElementType.ARGUMENT)) {
      return true;
    }

    if (t == SqlDbElementType.ARGUMENT &&
        (expectedTypes.contains(SqlDbElementType.VARIABLE) || expectedTypes.contains(SqlDbElementType.TABLE) || expectedTypes.contains(SqlDbElementType.CURSOR))) {
      return true;
    }

    if (t == SqlDbElementType.VARIABLE && (expectedTypes.contains(SqlDbElementType.COLUMN) || expectedTypes.contains(SqlDbElementType.TABLE) ||
                                           expectedTypes.contains(SqlDbElementType.CURSOR))) {
      return true;
    }

    if (t == SqlDbElementType.SEQUENCE && expectedTypes.contains(SqlDbElementType.TABLE)) {
      return true;
    }

    // Any kind in TABLE_OR_VIEW_KINDS satisfies a table reference.
    if (ModelConsts.TABLE_OR_VIEW_KINDS.contains(t) && expectedTypes.contains(SqlDbElementType.TABLE)) {
      return true;
    }

    if (t == SqlDbElementType.PACKAGE && expectedTypes.contains(SqlDbElementType.SCHEMA)) {
      return true;
    }

    if (t == SqlDbElementType.USER && expectedTypes.contains(SqlDbElementType.ROLE)) {
      return true;
    }

    if (t == SqlDbElementType.AGGREGATE && expectedTypes.contains(SqlDbElementType.ROUTINE)) {
      return true;
    }

    if (t == SqlDbElementType.PATTERN_SYMBOL && (expectedTypes.contains(SqlDbElementType.COLUMN) || expectedTypes.contains(SqlDbElementType.VARIABLE))) {
      return true;
    }

    // This is the last, non-strict dialect hook before the cursor-as-variable fallback.
    if (dialect.isResolveTargetAccepted(symbol, t, expectedTypes, place, false, isCompletion)) {
      return true;
    }

    return (t == SqlDbElementType.CURSOR && expectedTypes.contains(SqlDbElementType.VARIABLE));
  }
}
