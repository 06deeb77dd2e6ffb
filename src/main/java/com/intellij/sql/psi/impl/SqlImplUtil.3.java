package com.intellij.sql.psi.impl;
import com.intellij.database.Dbms;
import com.intellij.database.model.DasObject;
import com.intellij.database.symbols.DasSymbol;
import com.intellij.database.symbols.PsiColumnWithSymbol;
import com.intellij.database.types.DasColumniationType;
import com.intellij.database.types.DasDefinedType;
import com.intellij.database.types.DasType;
import com.intellij.database.types.DasTypeSystemBase;
import com.intellij.database.types.DasTypeUtilsKt;
import com.intellij.database.util.common.StringFun;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.dialects.BuiltinFunction;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.intentions.UtilsKt;
import com.intellij.sql.psi.SqlAsExpression;
import com.intellij.sql.psi.SqlCompositeElement;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlDbElementType;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlElementTypes;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlExpressionList;
import com.intellij.sql.psi.SqlFunctionCallExpression;
import com.intellij.sql.psi.SqlKeywordTokenType;
import com.intellij.sql.psi.SqlLateralAwareExpression;
import com.intellij.sql.psi.SqlMatchPartitionClause;
import com.intellij.sql.psi.SqlNameElement;
import com.intellij.sql.psi.SqlParenthesizedExpression;
import com.intellij.sql.psi.SqlQueryExpression;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlResolveResult;
import com.intellij.sql.psi.SqlScopeProcessor;
import com.intellij.sql.psi.SqlTableDefinition;
import com.intellij.sql.psi.SqlTableType;
import com.intellij.sql.psi.SqlTypeCastExpression;
import com.intellij.sql.symbols.DasInlineSymbol;
import com.intellij.sql.symbols.DasSymbolUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SqlImplUtil {

  private static final Key<PsiElement> CURRENT_QUALIFIER = Key.create("CURRENT_QUALIFIER");
  private static final Key<PsiElement> IMMEDIATE_QUALIFIER = Key.create("IMMEDIATE_QUALIFIER");
  private static final Key<PsiElement> IMMEDIATE_TARGET = Key.create("IMMEDIATE_TARGET");
  private static final Key<SqlQueryExpression> LAST_QUERY_EXPRESSION = Key.create("LAST_QUERY_EXPRESSION");


  public static @Nullable PsiElement getQualifier(@NotNull ResolveState state) {
    return state.get(CURRENT_QUALIFIER);
  }

  public static @Nullable PsiElement getImmediateQualifier(@NotNull ResolveState state) {
    return state.get(IMMEDIATE_QUALIFIER);
  }

  public static @Nullable PsiElement getImmediateTarget(@NotNull ResolveState state) {
    return state.get(IMMEDIATE_TARGET);
  }

  public static @Nullable SqlQueryExpression getLastQueryExpression(@NotNull ResolveState state) {
    return state.get(LAST_QUERY_EXPRESSION);
  }

  public static @NotNull ResolveState setLastQueryExpression(@NotNull ResolveState state, @NotNull SqlQueryExpression queryExpression) {
    return getModifiedState(state, LAST_QUERY_EXPRESSION, queryExpression);
  }


  public static @Nullable PsiElement getQualifier(@Nullable ResolveResult resolve) {
    return resolve instanceof SqlResolveResult ? ((SqlResolveResult)resolve).getQualifier() : null;
  }

  public static @Nullable PsiElement getImmediateQualifier(@Nullable ResolveResult resolve) {
    return resolve instanceof SqlResolveResult ? ((SqlResolveResult)resolve).getImmediateQualifier() : null;
  }

  public static @Nullable PsiElement getImmediateTarget(@Nullable ResolveResult resolve) {
    return resolve instanceof SqlResolveResult ? ((SqlResolveResult)resolve).getImmediateTarget() : null;
  }


  public static @NotNull JBIterable<PsiElement> revSiblings(@NotNull PsiElement e) {
    return getSiblingElements(e, SyntaxTraverser.psiApiReversed(), false);
  }

  /**
   * Lists the siblings of e and of every SQL_DUMMY_BLOCK that wraps it, in api order, so that
   * elements outside a dummy block still count as siblings. With noDummy the dummy blocks met
   * among those siblings are opened and their children returned in their place; otherwise no
   * sibling is expanded.
   */
  private static @NotNull JBIterable<PsiElement> getSiblingElements(@NotNull PsiElement e,
                                                                   SyntaxTraverser.ApiEx<PsiElement> api,
                                                                   boolean noDummy) {
    // the element itself and the dummy blocks wrapping it
    JBIterable<PsiElement> parents = api.parents(e).takeWhile(o -> o == e || api.typeOf(o) == SqlElementTypes.SQL_DUMMY_BLOCK);
    // skip(1) drops p itself, so each root is a sibling that follows p in the direction of api,
    // and e itself is never returned.
    JBIterable<? extends PsiElement> roots = parents.flatten(p -> api.siblings(p).skip(1));
    SyntaxTraverser<PsiElement> elements = sqlTraverser().withRoots(roots);
    elements = noDummy
               ? elements.expandAndSkip(o -> api.typeOf(o) == SqlElementTypes.SQL_DUMMY_BLOCK)
               : elements.expand(Conditions.alwaysFalse());
    return elements.traverse();
  }

  public static @NotNull JBIterable<PsiElement> siblings(@NotNull PsiElement e) {
    return getSiblingElements(e, SyntaxTraverser.psiApi(), false);
  }

  public static @NotNull JBIterable<PsiElement> revSiblingsNoDummy(@NotNull PsiElement e) {
    return getSiblingElements(e, SyntaxTraverser.psiApiReversed(), true);
  }

  public static @NotNull SyntaxTraverser<PsiElement> sqlRevTraverser(PsiElement element) {
    return SyntaxTraverser.revPsiTraverser().forceDisregardTypes(Conditions.equalTo(SqlElementTypes.SQL_DUMMY_BLOCK)).withRoot(element);
  }

  public static @NotNull JBIterable<PsiElement> sqlRevChildren(@Nullable PsiElement element) {
    // Excludes the root itself, so only its descendants are returned, in reverse order.
    return sqlRevTraverser(element).expandAndSkip(Conditions.is(element)).traverse();
  }

  public static @NotNull JBIterable<PsiElement> sqlChildrenNoWS(@Nullable PsiElement element) {
    return sqlChildren(element).filter(e -> !(e instanceof PsiWhiteSpace));
  }

  public static @NotNull Condition<PsiElement> byElementType(IElementType @NotNull ... types) {
    return element -> ArrayUtil.contains(getElementType(element), types);
  }

  public static @NotNull JBIterable<PsiElement> sqlParents(@Nullable PsiElement e) {
    SyntaxTraverser.ApiEx<PsiElement> api = SyntaxTraverser.psiApi();
    return api.parents(e).filter(Conditions.compose(api.TO_TYPE, Conditions.notEqualTo(SqlElementTypes.SQL_DUMMY_BLOCK)));
  }

  public static @NotNull JBIterable<SqlCompositeElement> sqlCompositeElements(@Nullable PsiElement root) {
    SyntaxTraverser<PsiElement> s = sqlTraverser(root).filterTypes(Conditions.notInstanceOf(SqlKeywordTokenType.class));
    // Expands only the root and batch blocks, so nested composites are returned without descending
    // into them.
    return s.expand(Conditions.or(Conditions.is(root), Conditions.compose(s.api.TO_TYPE, Conditions.equalTo(SqlCompositeElementTypes.SQL_BATCH_BLOCK)))).filter(SqlCompositeElement.class);
  }

  @Contract("null -> null")
  public static @Nullable SqlExpression skipParenthesizedExprDown(SqlExpression expression) {
    while (expression instanceof SqlParenthesizedExpression) expression = ((SqlParenthesizedExpression)expression).getExpression();
    return expression;
  }

  public static @Nullable IElementType getElementType(@Nullable PsiElement element) {
    ASTNode node = element == null ? null : element.getNode();
    return node == null ? null : node.getElementType();
  }

  /**
   * Returns the column name implied by a select item. Named elements give their own name; for
   * other expressions the text is normalized per dialect, for example "a + b" on Oracle becomes
   * "A+B". Returns null only for a null element.
   */
  private static @Nullable String getNameOrText(@Nullable PsiElement e, @NotNull SqlLanguageDialectEx dialect) {
    if (e instanceof SqlNameElement) return ((SqlNameElement)e).getName();
    if (e instanceof DasObject) return ((DasObject)e).getName();
    if (e != null) {
      Dbms dbms = dialect.getDbms();
      // A BigQuery expression directly inside a match partition clause gets an empty name instead
      // of its text.
      if (dbms.isBigQuery() && e.getParent() instanceof SqlMatchPartitionClause) {
        return "";
      }
      String text = e.getText();
      if (dbms.isSnowflake() || dbms.isH2()) text = StringUtil.toUpperCase(text);
      else if (dbms.isOracle()) text = StringFun.removeSpaces(StringUtil.toUpperCase(text));
      return text;
    }
    return null;
  }

  /**
   * Expressions that are neither names nor database objects count as resolvable column names only
   * in dialects outside this list.
   */
  private static boolean hasResolvableColumnName(@Nullable PsiElement e, @NotNull SqlLanguageDialectEx dialect) {
    if (e == null) return false;
    if (e instanceof SqlNameElement || e instanceof DasObject) {
      return true;
    }
    Dbms dbms = dialect.getDbms();
    return !(dbms.isDerby() || dbms.isDb2() || dbms.isBigQuery() || dbms.isHsqldb() || dbms.isTransactSql());
  }

  /**
   * Elements that are neither a name element nor a definition are treated as quoted, which keeps
   * their text as written.
   */
  private static boolean shouldQuote(@Nullable PsiElement e) {
    if (e instanceof SqlNameElement) return ((SqlNameElement)e).isQuotedIdentifier();
    if (e instanceof SqlDefinition) return ((SqlDefinition)e).isNameQuoted();
    return true;
  }

  /**
   * Collections are unwrapped first, so an array of rows yields the row's table type. Returns null
   * for scalar types.
   */
  public static @Nullable SqlTableType convertToTableType(@NotNull DasType type, @NotNull PsiElement context) {
    DasType unwrapped = DasTypeUtilsKt.unwrapCollections(type);
    if (unwrapped instanceof SqlTableType) return (SqlTableType)unwrapped;
    if (unwrapped instanceof DasColumniationType) return new TableBasedSqlTableTypeImpl<>(context, ((DasColumniationType)unwrapped).getColumnScope().getAllElements(), null);
    if (unwrapped instanceof DasDefinedType) {
      return SqlTableTypeBase.createObjectTypeType(((DasDefinedType)unwrapped).getTypeClass().getDefinition(), unwrapped instanceof PsiElement ? (PsiElement) unwrapped : context, context);
    }
    return null;
  }


  /**
   * Builds the row type of a select list with one column per item, in list order. An empty list
   * returns EMPTY_TABLE.
   */
  public static @NotNull SqlTableType getSelectType(@NotNull List<? extends SqlExpression> list,
                                                    @Nullable PsiElement qualifier) {
    SqlTableType result = SqlTableTypeBase.EMPTY_TABLE;
    for (SqlExpression e : list) {
      // An AS with a column alias list adds one column per alias instead of one for the whole
      // expression.
      if (e instanceof SqlAsExpression) {
        SqlColumnAliasListImpl aliasList = PsiTreeUtil.getChildOfType(e, SqlColumnAliasListImpl.class);
        if (aliasList != null) {
          for (SqlDefinition alias : aliasList.getColumnAliasList()) {
            result = result.add(SqlTableTypeBase.ensureTableType(aliasList.getAliasedDasType(alias), alias, qualifier));
          }
          continue;
        }
      }
      DasType dasType = e.getDasType();
      String aliasName = null;
      SqlLanguageDialectEx dialect = getSqlDialectSafe(e);
      Dbms dbms = dialect.getDbms();
      // For these dialects the column name comes from beneath casts, so "x::int" or "cast(x as
      // int)" keeps the name of x. The type is read from the outer expression beforehand, so it
      // still reflects the cast.
      if (dbms.isPostgres() || dbms.isVertica() || dbms.isHive()) {
        while (true) {
          if (e instanceof SqlTypeCastExpression) e = ((SqlTypeCastExpression)e).getExpression();
          else if (e instanceof SqlFunctionCallExpression) {
            BuiltinFunction builtin = ((SqlFunctionCallExpression)e).getFunctionDefinition();
            if (builtin != null && builtin.getName().equalsIgnoreCase("cast")) {
              SqlExpressionList params = ((SqlFunctionCallExpression)e).getParameterList();
              List<SqlExpression> args = params == null ? null : params.getExpressionList();
              // A cast call with no arguments stops the unwrapping and keeps the call itself as
              // the named expression.
              if (ContainerUtil.isEmpty(args)) break;
              e = args.get(0);
            }
            else break;
          }
          else break;
        }
      }
      SqlExpression deparenthesized = UtilsKt.deparenthesize(e);
      String name = SqlImplUtil.getNameOrText(deparenthesized, dialect);
      boolean quoted = shouldQuote(deparenthesized);
      if (e instanceof SqlReferenceExpression) {
        PsiElement columnQualifier = getQualifier(((SqlReferenceExpression)e).resolveSingle());
        aliasName = SqlImplUtil.getNameOrText(columnQualifier, dialect);
      }

      // A "*" item, or the only item of an EXASOL select list, contributes its columns flattened
      // into the result instead of as one column. Such an item of unknown type contributes nothing
      // at all.
      boolean flatten = "*".equals(name) || list.size() == 1 && dbms == Dbms.EXASOL;
      if (flatten && dasType instanceof SqlTableType) {
        // A null name keeps the table type as it is, because flattenedAlias needs a name to
        // qualify the columns.
        dasType = name == null ? dasType : ((SqlTableType)dasType).flattenedAlias(name, qualifier, e);
      }
      else if (flatten && dasType == DasTypeSystemBase.UNKNOWN) {
        continue;
      }
      else {
        boolean isResolvable = SqlImplUtil.hasResolvableColumnName(deparenthesized, dialect);
        dasType = SqlTableTypeBase.createType(e, dasType, name, quoted, false, isResolvable, qualifier, aliasName);
      }
      result = result.add(SqlTableTypeBase.ensureTableType(dasType, e, qualifier));
    }
    // Only a non-empty result is re-aliased with a null name, which leaves EMPTY_TABLE as the
    // shared instance that callers can compare against.
    if (result != SqlTableTypeBase.EMPTY_TABLE) {
      result = result.alias(null, qualifier, Collections.emptyList());
    }
    return result;
  }

  /**
   * Walks the previous siblings, skipping whitespace, comments and error elements. With strict,
   * the first other sibling must match one of the classes, otherwise the result is null.
   */
  public static @Nullable <T extends PsiElement> T getSiblingToTheLeftOfType(@Nullable PsiElement element, boolean strict, Class<? extends T> @NotNull ... classes) {
    if (element == null) return null;
    PsiElement psiElement = element.getPrevSibling();
    while (psiElement != null) {
      if (!(psiElement instanceof PsiWhiteSpace ||
            psiElement instanceof PsiComment ||
            psiElement instanceof PsiErrorElement)) {
        for (Class<? extends T> clazz : classes) {
          if (clazz.isInstance(psiElement)) return (T)psiElement;
        }
        if (strict) return null;
      }
      psiElement = psiElement.getPrevSibling();
    }

    return null;
  }

  /**
   * Returns true to continue processing. When the FROM expression has no table type, only the
   * unresolved-symbol handler runs.
   */
  public static boolean processFromReferences(SqlScopeProcessor processor,
                                              ResolveState state,
                                              SqlExpression fromExpression,
                                              PsiElement place,
                                              PsiElement lastParent) {
    // Processors looking for neither columns nor tables have nothing to find in a FROM item.
    if (!isProcessingOneOf(processor, SqlDbElementType.COLUMN, SqlDbElementType.TABLE)) return true;

    DasType type = fromExpression == null ? null : getTypeLateralAware(fromExpression, place);

    if (!(type instanceof SqlTableType)) {
      processUnresolvedSymbol(processor, state, place);
      return true;
    }

    ResolveState newState = state;
    // A column found through this item records the item as its immediate qualifier, and a table
    // found through it records the item as its target.
    if (isProcessingOneOf(processor, SqlDbElementType.COLUMN)) newState = setImmediateQualifier(newState, fromExpression);
    if (isProcessingOneOf(processor, SqlDbElementType.TABLE)) newState = setImmediateTarget(newState, fromExpression);

    return processDeclarationsInType((SqlTableType)type, processor, newState, place);
  }

  /**
   * When end lies inside a non-lateral expression, the expression cannot see its own columns, so
   * it is given an empty table instead of its type.
   */
  public static @NotNull DasType getTypeLateralAware(@NotNull SqlExpression expression, @Nullable PsiElement end) {
    DasType type = expression instanceof SqlLateralAwareExpression ? ((SqlLateralAwareExpression)expression).getDasType(end) :
                   end != null && PsiTreeUtil.isContextAncestor(expression, end, false) ? SqlTableTypeBase.EMPTY_TABLE : DasTypeUtilsKt.unwrap(expression.getDasType());
    return type;
  }

  /**
   * Returns one entry per column index, from 0 up to the column count.
   */
  public static List<PsiColumnWithSymbol> createColumnInfos(SqlTableDefinition tableInfo, SqlTableType tableType) {
    int count = tableType.getColumnCount();
    List<PsiColumnWithSymbol> result = new ArrayList<>(count);
    for (int i = 0; i < count; i++) {
      result.add(new MyColumnInfo(tableInfo, i, tableType));
    }
    return result;
  }

  public static @Nullable <T extends PsiElement> T getSiblingToTheRightOfType(@Nullable PsiElement element, boolean strict, Class<? extends T> @NotNull ... classes) {
    return getSiblingToTheRightOfType(element, strict, null, classes);
  }

  /**
   * Mirrors getSiblingToTheLeftOfType but walks to the right. Elements accepted by skip are passed
   * over like whitespace, so they never break a strict search.
   */
  public static @Nullable <T extends PsiElement> T getSiblingToTheRightOfType(@Nullable PsiElement element, boolean strict, @Nullable Condition<? super PsiElement> skip, Class<? extends T> @NotNull ... classes) {
    if (element == null) return null;
    PsiElement psiElement = element.getNextSibling();
    while (psiElement != null) {
      if (!(psiElement instanceof PsiWhiteSpace ||
            psiElement instanceof PsiComment ||
            psiElement instanceof PsiErrorElement) &&
          (skip == null || !skip.value(psiElement))) {
        for (Class<? extends T> clazz : classes) {
          if (clazz.isInstance(psiElement)) return (T)psiElement;
        }
        if (strict) return null;
      }
      psiElement = psiElement.getNextSibling();
    }

    return null;
  }

  /**
   * Pairs each resolve target with its immediate qualifier, skipping unresolved inline symbols. A
   * qualifier that is a reference is replaced by what it resolves to, or kept as is when it does
   * not resolve.
   */
  public static @NotNull List<Pair<PsiElement, PsiElement>> resolveQualified(@Nullable SqlReferenceExpression ref) {
    ResolveResult[] results = ref == null ? null : ref.multiResolve(false);
    if (results == null || results.length == 0) return Collections.emptyList();

    List<Pair<PsiElement, PsiElement>> res;
    res = new ArrayList<>();

    for (ResolveResult result : results) {
      DasSymbol symbol = DasSymbolUtil.getSymbol(result);
      if (symbol instanceof DasInlineSymbol && ((DasInlineSymbol)symbol).isUnresolved()) continue;

      PsiElement qualifier = getImmediateQualifier(result);

      if (qualifier instanceof SqlReferenceExpression) {
        qualifier = ObjectUtils.notNull(((SqlReferenceExpression)qualifier).resolve(), qualifier);
      }

      res.add(Pair.create(qualifier, result.getElement()));
    }
    return res;
  }
}
