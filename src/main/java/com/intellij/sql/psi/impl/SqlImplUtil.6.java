package com.intellij.sql.psi.impl;
import com.intellij.database.Dbms;
import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasHideableObject;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasSynonym;
import com.intellij.database.model.DasTypedObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.PsiColumn;
import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.basic.BasicTableOrViewColumn;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.script.generator.NamingService;
import com.intellij.database.script.generator.NamingServices;
import com.intellij.database.types.DasType;
import com.intellij.database.types.DasTypeSystemBase;
import com.intellij.database.types.DasTypeUtilsKt;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.Version;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.impl.source.tree.LazyParseablePsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.psi.SqlAsExpression;
import com.intellij.sql.psi.SqlClause;
import com.intellij.sql.psi.SqlCodeBlockElement;
import com.intellij.sql.psi.SqlColumnDefinition;
import com.intellij.sql.psi.SqlCommonKeywords;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlCreateViewStatement;
import com.intellij.sql.psi.SqlDbElementType;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlElement;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlExpressionList;
import com.intellij.sql.psi.SqlFile;
import com.intellij.sql.psi.SqlIdentifier;
import com.intellij.sql.psi.SqlImplicitTarget;
import com.intellij.sql.psi.SqlInsertDmlInstruction;
import com.intellij.sql.psi.SqlQueryClause;
import com.intellij.sql.psi.SqlQueryExpression;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlResultSetExpression;
import com.intellij.sql.psi.SqlStatement;
import com.intellij.sql.psi.SqlTableType;
import com.intellij.sql.psi.SqlValuesExpression;
import com.intellij.sql.psi.stubs.SqlLazyParseablePsiElement;
import com.intellij.sql.psi.stubs.elementStubs.SqlColumnStub;
import com.intellij.util.ObjectUtils;
import com.intellij.util.PairFunction;
import com.intellij.util.containers.JBIterable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.ranges.IntRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SqlImplUtil {
  @Nullable
  public static ObjectKind getIdentifierKind(@NotNull SqlIdentifier identifier) {
    PsiElement parent = identifier.getParent();
    if (parent instanceof SqlReferenceExpression) {
      PsiElement result = ((SqlReferenceExpression)parent).resolve();
      if (result instanceof DasObject) return ((DasObject)result).getKind();
      return ((SqlReferenceExpression)parent).getReferenceElementType().getTargetKind();
    }
    else if (parent instanceof SqlColumnDefinition) {
      return SqlDbElementType.COLUMN;
    }
    else if (parent instanceof SqlColumnAliasDefinitionImpl) {
      return SqlDbElementType.COLUMN_ALIAS;
    }
    else if (parent instanceof SqlAsExpression) {
      return SqlDbElementType.LOCAL_ALIAS;
    }
    else if (parent instanceof SqlDefinition) {
      return ((SqlDefinition)parent).getKind();
    }
    return null;
  }

  /**
   * Walks tgt in order, preferring the same-named column from src when one exists and check (if
   * given) accepts the pair; otherwise the tgt column itself is used. With skip set, matched
   * columns are dropped, so only unmatched tgt columns are returned. For example, with src [a, b],
   * tgt [b, c] and skip set, the result is [c].
   */
  @NotNull
  public static <T extends DasTypedObject> List<T> processColumnList(@NotNull List<? extends T> tgt,
                                                                     @NotNull List<T> src,
                                                                     boolean caseSensitive,
                                                                     @Nullable PairFunction<? super T, ? super T, Boolean> check,
                                                                     boolean skip) {
    List<T> result = new ArrayList<>(tgt.size());
    // Name lookup honours caseSensitive. If src holds duplicate names, the later one overwrites
    // the earlier.
    Map<String, T> tgtMap = DasUtil.newCaseAwareMap(caseSensitive);
    for (T column : src) {
      tgtMap.put(column.getName(), column);
    }
    for (T column : tgt) {
      // Removing rather than reading means that a duplicate name in tgt matches an src column at
      // most once. Later duplicates fall through as unmatched.
      T old = tgtMap.remove(column.getName());
      boolean matched = old != null && (check == null || check.fun(old, column));
      if (!matched || !skip) {
        result.add(matched ? old : column);
      }
    }
    return result;
  }

  @Nullable
  private static TrigEvent getEvent(IElementType e) {
    if (e == SqlCommonKeywords.SQL_SELECT) return TrigEvent.SELECT;
    if (e == SqlCommonKeywords.SQL_INSERT) return TrigEvent.INSERT;
    if (e == SqlCommonKeywords.SQL_UPDATE) return TrigEvent.UPDATE;
    if (e == SqlCommonKeywords.SQL_DELETE) return TrigEvent.DELETE;
    return null;
  }

  @Nullable
  private static TrigEvent getEvent(PsiElement element) {
    SyntaxTraverser.ApiEx<PsiElement> api = SyntaxTraverser.psiApi();
    //noinspection unchecked
    return api.children(element).transform(api.TO_TYPE).transform(e -> _lambda$getEvent$16((IElementType)e)).filter(Conditions.notNull()).first();
  }

  @NotNull
  public static Set<TrigEvent> getTriggerEvents(@NotNull SqlElement element) {
    SyntaxTraverser.ApiEx<PsiElement> api = SyntaxTraverser.psiApi();
    JBIterable<? extends PsiElement> events = api.children(element).filter(child -> _lambda$getTriggerEvents$17(api, child));
    // The empty check returns a shared immutable set instead of building one.
    if (events.isEmpty()) {
      return Collections.emptySet();
    }
    return events.transform(e -> _lambda$getTriggerEvents$18(e)).filter(Conditions.notNull()).toSet();
  }

  @NotNull
  public static DasType getTupleType(@NotNull SqlExpressionList expressionList, boolean forceTable) {
    return getTupleType(expressionList.getExpressionList(), expressionList, getSqlDialectSafe(expressionList).getDbms(), forceTable);
  }

  @NotNull
  public static DasType getTupleType(@NotNull List<SqlExpression> expressions, @Nullable PsiElement expressionList, @NotNull Dbms dbms, boolean forceTable) {
    boolean tableTypeExpected = forceTable;
    if (!tableTypeExpected && expressionList != null) {
      IElementType startType = PsiUtilCore.getElementType(expressionList.getFirstChild());
      tableTypeExpected = expressionList.getParent() instanceof SqlValuesExpression ||
                          startType == SqlCommonKeywords.SQL_ROW ||
                          dbms.isBigQuery() && startType == SqlCommonKeywords.SQL_STRUCT;
    }

    if (expressions.isEmpty()) {
      return tableTypeExpected ? SqlTableTypeBase.EMPTY_TABLE : DasTypeSystemBase.UNKNOWN;
    }

    if (expressions.size() == 1 && !tableTypeExpected) {
      return expressions.get(0).getDasType();
    }

    return new ValuesTableType(expressionList, expressions, dbms);
  }

  @NotNull
  public static DasType filterHiddenColumns(@NotNull DasType type) {
    return type instanceof SqlTableType ? filterHiddenColumns((SqlTableType)type) : type;
  }

  @NotNull
  public static SqlTableType filterHiddenColumns(@NotNull SqlTableType type) {
    SqlTableType result = type;
    for (int i = type.getColumnCount() - 1; i >= 0; i--) {
      PsiElement source = type.getSourceColumnElement(i);
      if (source instanceof DasHideableObject && ((DasHideableObject)source).isHidden()) {
        result = result.subtract(i);
      }
    }
    return result;
  }

  @NotNull
  public static JBIterable<Version> getDbVersions(@NotNull SqlFile file) {
    DbDataSource ds = DbImplUtilCore.getForcedDataSource(file);
    if (ds != null) {
      return JBIterable.of(ds.getVersion());
    }
    return JBIterable.from(getDataSources(file)).filterMap((DasDataSource dataSource) -> dataSource.getVersion());
  }

  @Nullable
  public static PsiElement getTargetByIdElement(PsiElement o, boolean forceResolved) {
    PsiElement parent = o.getParent();
    PsiElement candidate = null;
    if (parent instanceof SqlDefinition && ((SqlDefinition)parent).getNameElement() == o) {
      candidate = parent;
    }
    else if (parent instanceof SqlReferenceExpression) {
      PsiElement target = ((SqlReferenceExpression)parent).resolve();
      candidate = !forceResolved && target == null ? parent : target;
    }
    return getTargetElement(candidate);
  }

  /**
   * Only synonyms of kind SYNONYM are chased to their final target. If that target is a model
   * object that is not a PSI element, the synonym itself is returned instead.
   */
  public static PsiElement getTargetElement(PsiElement candidate) {
    if (candidate instanceof DasSynonym && ((DasSynonym)candidate).getKind() == SqlDbElementType.SYNONYM) {
      DasObject result = DasUtil.resolveFinalTarget((DasSynonym)candidate);
      if (result == null || result instanceof PsiElement) {
        return (PsiElement)result;
      }
    }
    return candidate;
  }

  public static void quoteIdentifier(Project project, SqlIdentifier identifier, SqlLanguageDialect dialect) {
    // Database elements keep their stored name verbatim. For other model objects, extended
    // dialects normalise the written name to the dialect's plain casing for that object kind
    // before it is quoted.
    String newName;
    PsiElement target = getTargetByIdElement(identifier, true);
    if (target instanceof DbElement) {
      newName = ((DbElement)target).getName();
    } else {
      newName = identifier.getName();
      if (target instanceof DasObject && dialect instanceof SqlLanguageDialectEx)
        newName = dialect.getCasing(((DasObject)target).getKind(), (DasObject)target).plain.apply(newName);
    }
    NamingService namingService = NamingServices.getNamingService(getDbms(identifier));
    String quotedName = namingService.enquote(newName, getIdentifierKind(identifier));
    identifier.setName(quotedName);
  }

  public static void unquoteIdentifier(Project project, SqlIdentifier identifier, SqlLanguageDialect dialect) {
    SqlIdentifier newId = SqlPsiElementFactory.createIdentifierFromText(identifier.getName(), dialect, project);
    if (newId != null) {
      identifier.replace(newId);
    }
  }

  /**
   * Quotes can be dropped only when scripting the bare text for this kind reproduces it exactly.
   */
  public static boolean canUnquote(@NotNull String newText, @Nullable ObjectKind kind, @NotNull NamingService namingService) {
    return StringUtil.equals(namingService.catToScript(newText, kind), newText);
  }

  @NotNull
  public static ObjectKind getQualifierKind(@NotNull PsiElement element) {
    SqlExpression qualifier = element instanceof SqlReferenceExpression ? ((SqlReferenceExpression)element).getQualifierExpression() : null;
    PsiElement refElement = qualifier instanceof SqlReferenceExpression ? ((SqlReferenceExpression)qualifier).resolve() : null;

    if (qualifier == null && PsiTreeUtil.getParentOfType(element, SqlQueryClause.class) != null) {
      return SqlDbElementType.TABLE;
    }

    ObjectKind kind = refElement instanceof DasObject ? getKindSynonymAware((DasObject)refElement) : SqlDbElementType.NONE;
    return kind;
  }

  @NotNull
  public static DasType getQualifierDasType(@NotNull PsiElement element) {
    SqlExpression qualifier = element instanceof SqlReferenceExpression ? ((SqlReferenceExpression)element).getQualifierExpression() : null;
    DasType type = DasTypeUtilsKt.unwrap(qualifier != null ? qualifier.getDasType() : DasTypeSystemBase.UNKNOWN, true);
    return type;
  }

  public static boolean isAutoVal(@NotNull SqlColumnDefinition col) {
    return getSqlDialectSafe(col).isAutoIncrementColumn(col);
  }

  public static boolean isAutoVal(@NotNull DasColumn col) {
    return col instanceof SqlColumnDefinition ? isAutoVal((SqlColumnDefinition)col) : DasUtil.isAutoGenerated(col);
  }

  public static boolean isComputedVal(@NotNull SqlColumnDefinition col) {
    // Prefers the stub's column model when the stub is available, which avoids loading the AST.
    // Without a stub, a column counts as computed when it has a generated clause.
    SqlColumnStub stub = col instanceof SqlColumnDefinitionImpl ? (SqlColumnStub)(((SqlColumnDefinitionImpl)col).getGreenStub()) : null;
    if (stub != null) {
      BasicTableOrViewColumn tc = ObjectUtils.tryCast(stub.getElement(), BasicTableOrViewColumn.class);
      return tc != null && tc.isComputed();
    }
    ASTNode node = col.getNode();
    return node != null && node.findChildByType(SqlCompositeElementTypes.SQL_COLUMN_GENERATED_CLAUSE) != null;
  }

  public static boolean isComputedVal(@NotNull DasColumn col) {
    return col instanceof SqlColumnDefinition ? isComputedVal((SqlColumnDefinition)col) : DasUtil.isComputed(col);
  }

  @NotNull
  public static JBIterable<SqlStatement> iterateStatementsBackward(@NotNull PsiFile file, int offset) {
    return SyntaxTraverser.revPsiTraverser()
      .withRoot(file)
      .expand(e -> _lambda$iterateStatementsBackward$19(offset, e))
      .postOrderDfsTraversal()
      .filter(SqlStatement.class)
      .filter((stmt) -> _lambda$iterateStatementsBackward$20(offset, stmt));
  }

  /**
   * Appends to a only those columns of b whose names are not already in a, or whose pair is
   * rejected by mergeCheck. Accepted matches are left out because a already holds them.
   */
  public static <T extends DasTypedObject> void mergeColumnListInto(@NotNull List<T> a,
                                                                    @NotNull List<T> b,
                                                                    boolean caseSensitive,
                                                                    @Nullable PairFunction<? super T, ? super T, Boolean> mergeCheck) {
    a.addAll(processColumnList(b, a, caseSensitive, mergeCheck, true));
  }

  /**
   * Columns compare by data type. Two nulls count as equal, but one null and one non-null do not.
   */
  public static boolean hasSameTypes(@Nullable PsiColumn a, @Nullable PsiColumn b) {
    return a != null && b != null ? a.getDasType().toDataType().equals(b.getDasType().toDataType()) : a == b;
  }

  public static boolean equalsInsensitiveOrTrue(@Nullable String a, @Nullable String b, boolean compare) {
    return !compare || Comparing.strEqual(a, b, false);
  }

  /**
   * Cached per definition and recomputed on any PSI modification. Related elements are found by
   * re-parsing the definition's name as a fresh reference in the definition's context and
   * collecting every resolve result.
   */
  public static PsiElement @NotNull [] getRelatedElements(@NotNull SqlDefinition definition) {
    return CachedValuesManager.getCachedValue(definition, () -> CachedValueProvider.Result.create(calcRelatedElements(definition),PsiModificationTracker.MODIFICATION_COUNT));
  }

  private static PsiElement @NotNull [] calcRelatedElements(@NotNull SqlDefinition definition) {
    SqlReferenceExpression ref = ObjectUtils.tryCast(definition.getNameElement(), SqlReferenceExpression.class);
    if (ref == null) return PsiElement.EMPTY_ARRAY;
    SqlReferenceExpression newRef = SqlPsiElementFactory.createReferenceFromText(ref.getText(),
                                                                                 getSqlDialectSafe(definition),
                                                                                 ref.getReferenceElementType(),
                                                                                 definition);
    if (newRef == null) return PsiElement.EMPTY_ARRAY;
    ResolveResult[] results = newRef.multiResolve(false);
    if (results.length == 0) return PsiElement.EMPTY_ARRAY;
    PsiElement[] related = new PsiElement[results.length];
    for (int i = 0; i < results.length; i++) {
      related[i] = results[i].getElement();
    }
    return related;
  }

  public static boolean isBodyLazyBlock(@Nullable PsiElement e) {
    // Generic lazy-parseable elements count as body blocks, but the SQL stub-backed lazy elements
    // do not, unless they are also code blocks.
    return e instanceof LazyParseablePsiElement && !(e instanceof SqlLazyParseablePsiElement) ||
           e instanceof SqlCodeBlockElement;
  }

  /**
   * Returns the first contiguous run of columns whose immediate source is the given element, as an
   * inclusive range. Implicit targets are unwrapped to their context element before comparing, and
   * a reference source also matches the element it resolves to. When no column matches, the result
   * is the range from -1 to columnCount - 1, so callers should check the lower bound before using
   * it.
   */
  @NotNull
  private static IntRange indicesOfImmediateSource(@NotNull SqlTableType type, @NotNull PsiElement source) {
    int columnCount = type.getColumnCount();
    int from = -1;
    int to = columnCount;
    for (int i = 0; i < columnCount; i++) {
      PsiElement actualSource = type.getImmediateSourceColumnElement(i);
      while (actualSource instanceof SqlImplicitTarget) {
        actualSource = ((SqlImplicitTarget) actualSource).getContextElement();
      }
      boolean isMatched = actualSource == source ||
                          source instanceof SqlReferenceExpression && actualSource == ((SqlReferenceExpression)source).resolve();
      // Only the first run counts: the loop stops at the first non-matching column after a match.
      // Later matches are ignored, and a run that reaches the last column keeps to at columnCount.
      if (isMatched && from < 0) {
        from = i;
      }
      else if (!isMatched && from >= 0) {
        to = i;
        break;
      }
    }
    return new IntRange(from, to - 1);
  }

  /**
   * Walks outward from the query, skipping result-set wrappers and clauses of a CREATE VIEW. The
   * first other ancestor decides the result: an INSERT, or a CREATE VIEW with explicit column
   * aliases, makes the answer true, and anything else makes it false.
   */
  private static boolean inColumnProvidingContext(@NotNull SqlQueryExpression query) {
    for (PsiElement parent : sqlParents(query)) {
      if (parent instanceof SqlResultSetExpression || 
          (parent instanceof SqlClause && parent.getParent() instanceof SqlCreateViewStatement)) continue;
      if (parent instanceof SqlInsertDmlInstruction) {
        return true;
      }
      if (parent instanceof SqlCreateViewStatement && ((SqlCreateViewStatement) parent).getColumnAliases().length > 0) {
        return true;
      }
      return false;
    }
    return false;
  }
}
