package com.intellij.sql.psi.impl;
import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasNamed;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.properties.DataTypeFactory;
import com.intellij.database.psi.DbColumn;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.script.generator.NamingServices;
import com.intellij.database.symbols.DasSymbol;
import com.intellij.database.types.DasType;
import com.intellij.database.types.DasTypeSystemBase;
import com.intellij.database.util.Case;
import com.intellij.database.util.Casing;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.DbSqlUtilCore;
import com.intellij.injected.editor.DocumentWindow;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.database.SqlDataSource;
import com.intellij.sql.dialects.ReservedEntity;
import com.intellij.sql.dialects.SqlImportState;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.psi.SqlCommonKeywords;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlDbElementType;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlDmlInstruction;
import com.intellij.sql.psi.SqlElement;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlExpressionList;
import com.intellij.sql.psi.SqlFile;
import com.intellij.sql.psi.SqlFromClause;
import com.intellij.sql.psi.SqlQueryExpression;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlScopeProcessor;
import com.intellij.sql.psi.SqlSelectClause;
import com.intellij.sql.psi.SqlTableDefinition;
import com.intellij.sql.psi.SqlTableExpression;
import com.intellij.sql.psi.SqlTableType;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.text.TextRangeUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import kotlin.ranges.IntRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SqlImplUtil {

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

  private static @Nullable SqlExpression getSelectExpression(@NotNull SqlSelectClause selectClause, @NotNull PsiElement element) {
    for (SqlExpression expression : selectClause.getExpressions()) {
      // The first select expression whose range contains the element's start offset is chosen.
      if (expression.getTextRange().contains(element.getTextRange().getStartOffset())) return expression;
    }
    return null;
  }

  private static @Nullable SqlElement getResultSetExpressionList(@Nullable PsiElement element) {
    if (element == null) return null;
    SqlExpressionList list = SqlValuesParameterInfoUtils.findExpressions(element);
    if (list != null) return list;

    SqlSelectClause selectClause = PsiTreeUtil.getParentOfType(element, SqlSelectClause.class);
    if (selectClause != null) {
      SqlQueryExpression query = PsiTreeUtil.getParentOfType(selectClause, SqlQueryExpression.class);
      // A select clause counts only when its query provides columns to an outer context. Otherwise
      // null is returned.
      return (query != null && inColumnProvidingContext(query)) ? selectClause : null;
    }
    return null;
  }

  /**
   * Returns a range of indices if either an element directly targets a column
   * or its immediate parent provides column context.
   *
   * @param anExpressionList - an expression list to locate element in, (if strict is true, the element must have exactly this list as its
   *                         parent)
   */
  public static @Nullable IntRange getImmediateColumnSourceIndices(@Nullable PsiElement element,
                                                                   @Nullable SqlElement anExpressionList,
                                                                   boolean strict) {
    if (element == null) return null;
    SqlElement expressionList = anExpressionList != null ? anExpressionList : getResultSetExpressionList(element);
    // In strict mode the element must be a direct child of the list. Otherwise it can be nested
    // anywhere inside it.
    if (strict && element.getParent() != expressionList) return null;
    if (expressionList instanceof SqlExpressionList) {
      // The index is taken from the element's start offset. A negative index means no matching
      // position and yields null.
      int index = SqlValuesParameterInfoUtils.getCurrentParameterIndex((SqlExpressionList)expressionList, element.getTextRange().getStartOffset());
      return index >= 0 ? new IntRange(index, index) : null;
    }
    else if (expressionList instanceof SqlSelectClause) {
      SqlQueryExpression query = PsiTreeUtil.getParentOfType(expressionList, SqlQueryExpression.class);
      if (query == null) return null;

      DasType type = query.getDasType();
      if (type instanceof SqlTableType) {
        SqlExpression expression = getSelectExpression((SqlSelectClause)expressionList, element);
        if (expression == null) return null;

        IntRange indices = indicesOfImmediateSource((SqlTableType)type, expression);
        // A negative start means the select expression does not map to any column of the result
        // type.
        return (indices.getStart() >= 0) ? indices : null;
      }
    }

    return null;
  }

  public static @NotNull JBIterable<? extends DasObject> unwrapFake(@Nullable DasObject obj) {
    // A group object is expanded into its delegates. Any other object, including null, is wrapped
    // as a single-element iterable.
    return obj instanceof SqlFileImpl.GroupImpl ? ((SqlFileImpl.GroupImpl)obj).delegates() : JBIterable.of(obj);
  }

  public static boolean isColumnQualifier(@NotNull PsiElement place) {
    return isQualifier(place, SqlDbElementType.COLUMN);
  }

  public static boolean isQualifier(@NotNull PsiElement place, @NotNull ObjectKind qualifiedKind) {
    if (!(place instanceof SqlReferenceExpression)) return false;

    PsiElement parent = place.getParent();
    if (parent instanceof SqlReferenceExpression parentRef) {
      // The place is a qualifier only if it is the qualifier of its parent reference and that
      // parent targets the given kind.
      return parentRef.getQualifierExpression() == place &&
             parentRef.getReferenceElementType().getTargetKind() == qualifiedKind;
    }

    return false;
  }

  public static @Nullable SqlExpression getQualifier(@NotNull PsiElement element) {
    return element instanceof SqlReferenceExpression ? ((SqlReferenceExpression)element).getQualifierExpression() : null;
  }

  public static boolean isColumnReference(@NotNull PsiElement place) {
    return place instanceof SqlReferenceExpression && ((SqlReferenceExpression)place).getReferenceElementType().getTargetKind() == SqlDbElementType.COLUMN;
  }

  public static @NotNull JBIterable<? extends DasObject> getSiblingObjects(@NotNull SqlDefinition anchor, @NotNull Class<? extends SqlDefinition> targetClass) {
    return sqlChildren(sqlParent(anchor))
      .filter(targetClass)
      .filter(DbSqlUtilCore.byName(anchor, null, DbImplUtilCore.getCasingProvider(anchor)));
  }

  public static @NotNull DasType getObjectColumnDasType(@NotNull SqlLanguageDialectEx dialect, @NotNull DasColumn column, JBIterable<DasColumn> children) {
    ProgressManager.checkCanceled();
    if (!children.isEmpty()) {
      PsiElement resolved = DbSqlUtilCore.getPsiDelegate(column);
      return createTableTypeWithColumns(dialect, children, resolved, (DasSymbol)column);
    }
    else {
      return column.getDasType();
    }
  }

  public static @NotNull SqlTableType createTableTypeWithColumns(@NotNull SqlLanguageDialectEx dialect,
                                                                 @NotNull JBIterable<DasColumn> dasColumns,
                                                                 @Nullable PsiElement resolved,
                                                                 @NotNull DasSymbol symbol) {
    ProgressManager.checkCanceled();
    // For a column symbol, children carry the parent name as a prefix, for example "addr.city"
    // under "addr". The prefix is cut off so the nested column is named "city".
    String prefix = symbol.getKind() == SqlDbElementType.COLUMN ? symbol.getName() + "." : "";

    List<Column> columns = new ArrayList<>();

    // Sorting by name puts every dotted child name directly after its parent, so one forward scan
    // can collect each parent's nested columns. Example: "a", "a.x", "a.y", "b" sorts so "a.x" and
    // "a.y" follow "a".
    List<DasColumn> sortedColumns = dasColumns.sort(Comparator.comparing(DasNamed::getName)).toList();
    for (int i = 0; i < sortedColumns.size(); i++) {
      DasColumn current = sortedColumns.get(i);
      List<DasColumn> children = new ArrayList<>();
      String currentName = current.getName();
      // This loop takes every following name that starts with the current name plus a dot, and
      // advances i past it. Those children are folded into the parent's nested type and are never
      // emitted as separate columns.
      while (i + 1 < sortedColumns.size()) {
        if (!sortedColumns.get(i + 1).getName().startsWith(currentName + ".")) break;
        children.add(sortedColumns.get(i + 1));
        i++;
      }
      // Recursion builds nested table types for object columns. A column with no children keeps
      // its own type.
      DasType dasType = getObjectColumnDasType(dialect, current, JBIterable.from(children));
      // This cast to DbColumn assumes every column passed in is also a DbColumn. Any other
      // DasColumn implementation throws ClassCastException here.
      columns.add(new Column(currentName.substring(prefix.length()), dasType, (DbColumn)current, (DbColumn)current));
    }

    return createType(null, ":", columns, resolved);
  }

  private static @Nullable PsiElement getPossiblyInjectedElement(@NotNull PsiFile file, int offset) {
    PsiElement result = InjectedLanguageManager.getInstance(file.getProject()).findInjectedElementAt(file, offset);
    if (result == null) result = file.findElementAt(offset);
    return result;
  }

  public static @Nullable <T extends PsiElement> T getElementBySelection(@NotNull PsiFile file, int start, int end, @NotNull Class<T> elementClass) {
    PsiElement element1 = getPossiblyInjectedElement(file, start);
    // The end offset is exclusive, so the last selected character sits at end - 1. An empty
    // selection where start equals end therefore looks one character before start.
    PsiElement element2 = getPossiblyInjectedElement(file, end - 1);

    // Whitespace at either edge is skipped: the start moves to the first token after it and the
    // end to the last token before it. These lookups use the host file even when the first lookup
    // found an injected element.
    if (element1 instanceof PsiWhiteSpace) {
      element1 = file.findElementAt(element1.getTextRange().getEndOffset());
    }
    if (element2 instanceof PsiWhiteSpace) {
      element2 = file.findElementAt(element2.getTextRange().getStartOffset() - 1);
    }
    if (element1 == null || element2 == null) return null;

    // If no enclosing element of the requested class exists, the result is null. The search starts
    // at the common parent itself because the strict flag is false.
    PsiElement parent = PsiTreeUtil.findCommonParent(element1, element2);
    return PsiTreeUtil.getParentOfType(parent, elementClass, false);
  }

  public static @NotNull String getEffectiveName(@NotNull String name, boolean isQuoted, @NotNull Casing casing) {
    Case aCase = casing.choose(!isQuoted);
    // Mixed casing keeps no single case, so it is normalized to lower case to give a stable
    // comparable name.
    if (aCase == Case.MIXED) aCase = Case.LOWER;
    return aCase.apply(name);
  }

  public static @NotNull DataType getNormalizedDataType(@NotNull SqlReferenceExpression expression) {
    Casing casing = NamingServices.getNamingService(getDbms(expression)).getDefaultCasing();

    String typeName = getEffectiveName(expression.getName(), expression.isQuoted(), casing);
    if (expression.getQualifierExpression() == null) {
      return DataTypeFactory.ofArgs(null, typeName, null, true);
    }

    List<SqlReferenceExpression> refs = new SmartList<>();
    SqlReferenceExpression ref = expression;

    // This walks qualifiers from right to left, so refs holds the type name first and the leftmost
    // qualifier last. Any qualifier that is not a plain reference makes the type UNKNOWN.
    while (true) {
      refs.add(ref);
      SqlExpression qualifier = ref.getQualifierExpression();
      if (qualifier == null) break;
      if (!(qualifier instanceof SqlReferenceExpression)) return DataType.UNKNOWN;
      ref = (SqlReferenceExpression)qualifier;
    }

    // At most schema.package.type is accepted. Longer chains such as a.b.c.d give UNKNOWN.
    if (refs.size() > 3) {
      return DataType.UNKNOWN;
    }

    // With two parts, such as s.t, the leftmost part is the schema and there is no package. With
    // three parts, such as s.p.t, the middle part is the package.
    SqlReferenceExpression leftmostRef = refs.get(refs.size() - 1);
    String schemaName = refs.size() > 1 ? getEffectiveName(leftmostRef.getName(), leftmostRef.isQuoted(), casing) : null;
    String packageName = refs.size() == 3 ? getEffectiveName(refs.get(1).getName(), refs.get(1).isQuoted(), casing) : null;

    return DataTypeFactory.of(schemaName, packageName, typeName, -1, 0, null, null, false, true);
  }

  /**
   * @return {@code false} if the processor refused to process more items.
   */
  public static boolean traverseDataSources(@NotNull List<DbDataSource> roots,
                                            @Nullable SqlImportState importChecker,
                                            @NotNull Predicate<DbDataSource> consumer) {
    // Data sources are deduplicated by unique id, so shared or cyclic parent chains are visited
    // only once.
    Set<String> visited = new HashSet<>();
    List<DbDataSource> queue = new ArrayList<>(roots);
    while (!queue.isEmpty()) {
      // The queue is processed in FIFO order, so roots are visited before their parent data
      // sources.
      DbDataSource dataSource = queue.remove(0);
      if (!visited.add(dataSource.getUniqueId())) continue;
      // A data source that is not imported is skipped along with its parents, because its parent
      // is only enqueued after this check.
      if (importChecker != null && !importChecker.isImported(dataSource.getDelegate(), null)) continue;

      // Once the consumer returns false, the traversal stops immediately and reports false to the
      // caller.
      if (!consumer.test(dataSource)) return false;

      DasDataSource d = dataSource.getDelegate();
      if (d instanceof SqlDataSource) {
        ContainerUtil.addIfNotNull(queue, ((SqlDataSource)d).getParentDataSource());
      }
    }
    return true;
  }

  public static boolean processSqlDataSourceFiles(@NotNull SqlDataSource dataSource,
                                                  @NotNull SqlScopeProcessor processor,
                                                  @NotNull ResolveState state,
                                                  @NotNull PsiFile contextFile,
                                                  @NotNull PsiElement place) {
    // Stops at the first file whose processing asks to stop, and propagates false.
    for (SqlFile file : dataSource.getSqlFiles()) {
      if (!file.processDeclarations(processor, state, contextFile, place)) return false;
    }
    return true;
  }

  public static boolean isRefWithDblink(@NotNull PsiElement e) {
    // A database link reference is recognized by its last child being a reference that targets a
    // DB_LINK.
    PsiElement last = e.getLastChild();
    return e instanceof SqlReferenceExpression &&
           last instanceof SqlReferenceExpression &&
           ((SqlReferenceExpression)last).getReferenceElementType().getTargetKind() == ObjectKind.DB_LINK;
  }

  /**
   * In case we're in the "SET ..." clause, we should check if the target table is colliding with the "EXCLUDED." meta-namespace,
   * e.g. "INSERT ... ON CONFLICT (...) DO UPDATE SET ...".
   */
  public static boolean processExcludedRefInInsertConflict(@Nullable String name,
                                                           @NotNull PsiElement place,
                                                           boolean resolve,
                                                           @NotNull SqlScopeProcessor processor,
                                                           @NotNull ReservedEntity targetEntity) {
    if (equalsInsensitiveOrTrue(name, targetEntity.name, resolve)) {
      SyntaxTraverser.ApiEx<PsiElement> api = SyntaxTraverser.psiApi();

      PsiElement conflictAction = api.parents(place).filter(isType(SqlCompositeElementTypes.SQL_CONFLICT_ACTION_CLAUSE)).first();
      // Outside a DO UPDATE conflict action, no extra target is offered and processing continues.
      if (conflictAction == null || api.children(conflictAction).filter(isType(SqlCommonKeywords.SQL_UPDATE)).isEmpty()) return true;

      SqlDmlInstruction insert = api.parents(place).filter(SqlDmlInstruction.class).first();
      DasType type = insert == null ? DasTypeSystemBase.UNKNOWN : insert.getTargetExpression().getDasType();
      // An unknown target type is replaced by an empty table, so the reserved entity still
      // resolves, just with no columns.
      DasType entityType = type == DasTypeSystemBase.UNKNOWN ? SqlTableTypeBase.EMPTY_TABLE : type;

      // The reserved entity is offered with the insert target's row type, so its columns resolve
      // like those of the target table.
      if (!processor.executeTarget(targetEntity, entityType, null, ResolveState.initial())) return false;
    }
    return true;
  }

  public static boolean isRecursive(@NotNull SqlTableDefinition table) {
    // The result is cached against the global PSI modification count, because resolving references
    // can depend on other files.
    return CachedValuesManager.getCachedValue(
      table, () -> CachedValueProvider.Result.create(calcIsRecursive(table), PsiModificationTracker.MODIFICATION_COUNT)
    );
  }

  private static boolean calcIsRecursive(@NotNull SqlTableDefinition table) {
    SqlExpression expression = table.getQueryExpression();
    if (!(expression instanceof SqlQueryExpression)) return false;

    SqlTableExpression tableExpression = ((SqlQueryExpression)expression).getTableExpression();
    if (tableExpression == null) return false;

    SqlFromClause fromClause = tableExpression.getFromClause();
    if (fromClause == null) return false;

    SqlExpression fromExpression = fromClause.getFromExpression();
    if (fromExpression == null) return false;

    // A table counts as recursive when any reference inside its FROM expression resolves back to
    // the table definition itself.
    for (SqlReferenceExpression ref : sqlTraverser(fromExpression).filter(SqlReferenceExpression.class)) {
      if (ref.getReference().isReferenceTo(table)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Returns the index of the column whose own element or source element is equivalent to the given
   * element. Returns -1 for null or when nothing matches.
   */
  public static int findColumnByElement(@NotNull SqlTableType type, @Nullable PsiElement element) {
    if (element == null) return -1;
    int count = type.getColumnCount();
    for (int i = 0; i < count; i++) {
      PsiElement columnElement = type.getColumnElement(i);
      PsiElement sourceElement = type.getSourceColumnElement(i);
      if (columnElement.isEquivalentTo(element)) return i;
      if (sourceElement != null && sourceElement.isEquivalentTo(element)) return i;
    }
    return -1;
  }

  /**
   * @return {@code true} if there are non-editable fragments intersecting with the given {@code element}
   */
  public static boolean hasNonEditableFragment(@NotNull Document document, @NotNull PsiElement element) {
    TextRange range = element.getTextRange();
    // For an injected document, all non-editable host fragments are merged into one enclosing
    // range, so anything between two fragments also counts as intersecting.
    if (document instanceof DocumentWindow) {
      TextRange nonEditableRange =
        TextRangeUtil.getEnclosingTextRange(InjectedLanguageManager.getInstance(element.getProject()).getNonEditableFragments((DocumentWindow)document));
      return nonEditableRange.intersects(range);
    }
    else {
      // For an ordinary document, any range guard overlapping the element's range makes it
      // non-editable.
      return document.getRangeGuard(range.getStartOffset(), range.getEndOffset()) != null;
    }
  }

  public static boolean canBeQualifier(@NotNull ResolveResult resolveResult) {
    PsiElement element = resolveResult.getElement();
    return element instanceof DasObject && getSqlDialectSafe(element).canBeQualifier((DasObject)element);
  }
}
