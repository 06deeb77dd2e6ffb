package com.intellij.sql.psi.impl;
import com.intellij.database.dialects.DatabaseDialectEx;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.symbols.DasSymbol;
import com.intellij.database.types.DasType;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbSqlUtilCore;
import com.intellij.database.util.DdlBuilder;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiRecursiveElementVisitor;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.psi.SqlAsExpression;
import com.intellij.sql.psi.SqlClause;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlDbElementType;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlFromClause;
import com.intellij.sql.psi.SqlFunctionCallExpression;
import com.intellij.sql.psi.SqlGroupByClause;
import com.intellij.sql.psi.SqlImplicitSymbol;
import com.intellij.sql.psi.SqlParenthesizedExpression;
import com.intellij.sql.psi.SqlQueryExpression;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlReferenceList;
import com.intellij.sql.psi.SqlResultSetExpression;
import com.intellij.sql.psi.SqlSelectClause;
import com.intellij.sql.psi.SqlStatement;
import com.intellij.sql.psi.SqlTableExpression;
import com.intellij.sql.psi.SqlTableType;
import com.intellij.sql.psi.SqlUsingClause;
import com.intellij.sql.slicer.SqlPsiUtilCoreKt;
import com.intellij.sql.symbols.DasSymbolUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.containers.SmartHashSet;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SqlImplUtil {

  public static @NotNull List<SqlReferenceExpression> getNonAggregateColumnRefs(@NotNull SqlQueryExpression query){
    SqlSelectClause select = query.getSelectClause();
    if (select == null) return Collections.emptyList();

    SqlTableExpression from = query.getTableExpression();
    if (from == null) return Collections.emptyList();

    PsiElement table = resolveTable(from);
    List<? extends PsiElement> columns =
      (table instanceof SqlAsExpression) ? ((SqlAsExpression)table).getColumnAliasList() :
      (table instanceof DasObject) ? DasUtil.getColumns((DasObject)table).filter(PsiElement.class).toList() :
      ContainerUtil.emptyList();

    // Aggregate presence is only checked when there is no GROUP BY, or always for H2; in that case
    // a select list without any aggregate call reports nothing.
    boolean checkAggregatesPresent = getSqlDialectSafe(query).getDbms().isH2() || from.getGroupByClause() == null;
    boolean[] hasAggregates = {false};
    SmartList<SqlReferenceExpression> nonAggregatedRefs = new SmartList<>();

    select.accept(new PsiRecursiveElementVisitor() {
      @Override
      public void visitElement(@NotNull PsiElement element) {
        // Nested subqueries are not descended into, so their column references and aggregates do
        // not count for this select list.
        if (element instanceof SqlQueryExpression) return;
        super.visitElement(element);

        if (checkAggregatesPresent && !hasAggregates[0] && element instanceof SqlFunctionCallExpression) {
          // Once one aggregate is found the flag stays set; windowed calls with an OVER clause are
          // not counted here.
          hasAggregates[0] = isAggregate((SqlFunctionCallExpression)element, false);
        }

        if (element instanceof SqlReferenceExpression ref &&
            ref.getNode().getElementType() == SqlCompositeElementTypes.SQL_COLUMN_REFERENCE &&
            !inAggregateFunctionCall(ref) && isHighlightableForGroupBy(table, columns, ref)) {
          nonAggregatedRefs.add(ref);
        }

      }
    });

    // Without GROUP BY (or on H2) and no aggregate in the select list, plain column references are
    // valid, so the result is empty.
    return checkAggregatesPresent && !hasAggregates[0]? Collections.emptyList() : nonAggregatedRefs;
  }

  /**
   * A reference counts only when it sits in the select list, resolves to a column symbol, and,
   * inside a correlated subquery, resolves to a column of the outer table.
   */
  private static boolean isHighlightableForGroupBy(PsiElement tableSrc, List<? extends PsiElement> columns, SqlReferenceExpression e) {
    SqlClause clause = PsiTreeUtil.getContextOfType(e, SqlClause.class, true, SqlStatement.class);
    if (clause != null && !(clause instanceof SqlSelectClause)) return false;

    DasSymbol targetSym = e.resolveSymbol();
    ObjectKind targetSymKind = targetSym != null? targetSym.getKind() : null;
    if (targetSymKind != SqlDbElementType.COLUMN) return false;

    SqlResultSetExpression expression = findResultSetExpression(e);
    if (expression == null) return true;
    // In a correlated subquery only references to the outer query's columns are reported;
    // inner-table columns belong to the subquery's own grouping.
    if (isCorrelatedQuery(expression, tableSrc)) return columns.contains(e.resolve());

    if (expression instanceof SqlQueryExpression queryExpression) {
      SqlTableExpression table = queryExpression.getTableExpression();
      SqlFromClause fromClause = table == null? null : table.getFromClause();
      // An aliased FROM source in a nested query is skipped here.
      if (fromClause != null && fromClause.getFromExpression() instanceof SqlAsExpression) return false;
    }

    return true;
  }

  /**
   * Returns the result-set expression inside the nearest enclosing parentheses that strictly
   * contains the reference, or null when there is none.
   */
  private static @Nullable SqlResultSetExpression findResultSetExpression(SqlReferenceExpression e) {
    SqlParenthesizedExpression p = PsiTreeUtil.getContextOfType(e, SqlParenthesizedExpression.class);
    if (p == null) return null;

    for (SqlExpression expression : p.getExpressionList()) {
      if (expression instanceof SqlResultSetExpression && PsiTreeUtil.isAncestor(expression, e, true)) return (SqlResultSetExpression)expression;
    }
    return null;
  }

  /**
   * Walks outward through enclosing function calls, stopping at the query boundary, so a reference
   * nested deeper inside an aggregate, e.g. SUM(ABS(a)), still counts as aggregated.
   */
  private static boolean inAggregateFunctionCall(SqlReferenceExpression ref) {
    SqlFunctionCallExpression call = getFunctionCallParent(ref);
    while (call != null) {
      if (isAggregate(call, true)) return true;
      call = getFunctionCallParent(call);
    }
    return false;
  }

  private static @Nullable SqlFunctionCallExpression getFunctionCallParent(@Nullable PsiElement element) {
    return PsiTreeUtil.getParentOfType(element, SqlFunctionCallExpression.class, true, SqlQueryExpression.class);
  }

  /**
   * With allowAnalyticClause false, a call followed by an OVER clause is not an aggregate, because
   * it yields a value per row or per window.
   */
  private static boolean isAggregate(@Nullable SqlFunctionCallExpression call, boolean allowAnalyticClause) {
    if (call == null) return false;

    // 'over' clause specific aggregate - it's computed per row or per window
    if (!allowAnalyticClause && PsiTreeUtil.findSiblingForward(call.getFirstChild(), SqlCompositeElementTypes.SQL_ANALYTIC_CLAUSE, true, null) != null) return false;

    return SqlPsiUtilCoreKt.isAggregateCall(call);
  }

  /**
   * True when the subquery reads from a different table than the outer one, or its table cannot be
   * resolved; any other result-set expression is never correlated.
   */
  public static boolean isCorrelatedQuery(@NotNull SqlResultSetExpression expression, @Nullable PsiElement table) {
    if (expression instanceof SqlQueryExpression query) {
      PsiElement queryTable = resolveTable(query.getTableExpression());
      return queryTable == null || !queryTable.equals(table);
    }
    return false;
  }

  /**
   * Only a plain or aliased table reference in FROM resolves; joins, subqueries and other FROM
   * expressions give null.
   */
  public static @Nullable PsiElement resolveTable(@Nullable SqlTableExpression expression) {
    if (expression == null) return null;
    SqlFromClause fromClause = expression.getFromClause();
    if (fromClause == null) return null;
    SqlExpression table = fromClause.getFromExpression();
    if (table == null) return null;

    if (table instanceof SqlAsExpression) table = ((SqlAsExpression)table).getExpression();
    if (table instanceof SqlReferenceExpression) return ((SqlReferenceExpression)table).resolve();
    return null;
  }

  /**
   * Returns the column definitions the reference resolves to that GROUP BY neither names directly
   * nor covers through a positional reference; empty means nothing to report.
   */
  private static @NotNull JBIterable<PsiElement> getResolvesNotInGroupBy(@NotNull SqlReferenceExpression ref,
                                                                         @Nullable SqlGroupByClause groupByClause) {
    JBIterable<PsiElement> allColumns = JBIterable.from(DbSqlUtilCore.resolveToColumnList(ref));

    for (PsiElement column : allColumns) {
      // A reference to a select-list alias, or one resolving to itself, is never reported.
      if (column instanceof SqlAsExpression || column == ref) return JBIterable.empty();
    }

    if (groupByClause == null) return allColumns;
    LocalSearchScope groupByScope = new LocalSearchScope(groupByClause);

    Set<PsiElement> posRefTargets = new SmartHashSet<>();
    // Positional entries such as GROUP BY 1 point at select-list items; implicit symbols are
    // replaced by their definitions so they compare equal to the expressions searched below.
    for (SqlPositionalReference pos : sqlChildren(groupByClause).filter(SqlPositionalReference.class)) {
      PsiElement target = pos.resolve();
      if (target instanceof SqlImplicitSymbol) target = ((SqlImplicitSymbol)target).getTargetDefinition();
      if (target != null) posRefTargets.add(target);
    }

    SqlExpression top = getTopExpression(ref);
    // do not report when `GROUP BY 1` or ` group by wrap(a)` and ref is placed inside select-list
    if (top != null && hasUsages(top, groupByScope, posRefTargets)) return JBIterable.empty();

    allColumns = allColumns.filter(column -> !hasUsages(column, groupByScope, posRefTargets));
    if (allColumns.isEmpty()) return JBIterable.empty(); // all columns are fine

    // When the whole select item is aliased, the alias is reported rather than the underlying
    // columns.
    return top instanceof SqlAsExpression ? JBIterable.of(top) : allColumns;
  }

  /**
   * A null query or a query without a table expression behaves as if there were no GROUP BY, so
   * every resolved column is returned.
   */
  public static @NotNull JBIterable<PsiElement> getResolvesNotInGroupBy(@NotNull SqlReferenceExpression ref,
                                                                        @Nullable SqlQueryExpression query) {
    return getResolvesNotInGroupBy(ref, query != null && query.getTableExpression() != null ?
                                        query.getTableExpression().getGroupByClause() : null);
  }

  /**
   * Either a positional GROUP BY entry targets the element or a reference to it exists inside the
   * GROUP BY clause.
   */
  private static boolean hasUsages(@NotNull PsiElement element, @NotNull SearchScope groupByScope, @NotNull Set<PsiElement> posRefTargets) {
    return posRefTargets.contains(element) ||
           ReferencesSearch.search(element, groupByScope, true).findFirst() != null;
  }

  /**
   * there could be two SqlReferenceExpression with same definition: e.g.
   * colA < colA + "1"
   * we cannot distinguish these references if we operate with definitions
   * we need to get top expression and the usage of this expression like:
   * colA < colA + "1"
   * ^          ^
   * here we could ensure that we uses colA in group by clause
   */
  private static SqlExpression getTopExpression(@NotNull SqlReferenceExpression ref) {
    PsiElement e = ref;
    SqlExpression top = ref;
    // Climbs to the outermost expression below the select clause, enclosing query or file; for a
    // bare column the reference itself is returned.
    while (!(e instanceof SqlSelectClause || e instanceof SqlQueryExpression || e instanceof PsiFile)) {
      e = e.getParent();
      if (e instanceof SqlExpression) top = (SqlExpression)e;
    }
    return top;
  }

  /**
   * If the reference resolves to a table-typed value whose column is the resolved element, builds
   * "alias.column" with the dialect's quoting; otherwise the reference's own canonical text is
   * returned.
   */
  public static @NotNull String getResolvedColumnName(@NotNull DatabaseDialectEx dialect, @NotNull SqlReferenceExpression ref, @NotNull PsiElement resolved) {
    SqlTableType type = ObjectUtils.tryCast(ref.getDasType(), SqlTableType.class);
    SqlLanguageDialectEx sqlDialect = getSqlDialectSafe(ref);
    if (type == null || ref.getReference().isReferenceTo(resolved)) return ref.getReference().getCanonicalText();

    for (int i = 0; i < type.getColumnCount(); i++) {
      if (type.getColumnElement(i) == resolved) {
        DdlBuilder builder = new DdlBuilder(new StringBuilder()).configureBuilder(ref.getProject(), sqlDialect).withDialect(dialect);
        String name = StringUtil.notNullize(type.getColumnName(i));
        String typeAlias = type.getColumnTypeAlias(i);
        // Without a type alias no qualified name can be built, so the plain text is used.
        if (typeAlias == null) return ref.getReference().getCanonicalText();
        builder.columnRef(typeAlias).symbol(".").columnRef(name);
        return builder.getStatement();
      }
    }
    return ref.getReference().getCanonicalText();
  }

  public static @NotNull Collection<DasObject> getAllUsingTargets(@NotNull SqlUsingClause usingClause) {
    SqlReferenceList refList = usingClause.getReferenceList();
    // A USING clause with no reference list has no targets.
    if (refList == null) return Collections.emptySet();
    List<SqlReferenceExpression> refs = refList.getReferenceList();

    return ContainerUtil.flatMap(refs, ref ->
      ContainerUtil.mapNotNull(ref.multiResolve(false), r -> {
        DasSymbol s = DasSymbolUtil.getSymbol(r);
        return s != null ? s.getDasObject() : null;
      }));
  }

  private static @NotNull Condition<PsiElement> isType(IElementType type) {
    return Conditions.compose(SyntaxTraverser.psiApi().TO_TYPE, Conditions.is(type));
  }

  public static class Column {
    public final String name;
    public final DasType dasType;
    public final PsiElement element;
    public final PsiElement sourceElement;

    public Column(String name, DasType dasType, @NotNull PsiElement element, PsiElement sourceElement) {
      this.name = name;
      this.dasType = dasType;
      this.element = element;
      this.sourceElement = sourceElement;
    }
  }
}
