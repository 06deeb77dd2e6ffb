/*
 * Builds SQL code-completion lookup items and the checks around them. The addLookupElement
 * overloads pass each resolved symbol to a builder chosen by its kind: inline reference, alias,
 * built-in function, routine, or generic database object. Each builder works out the shown name
 * and its casing, tail text, icon, chained insert handlers and priority, then hands the item to
 * the caller's consumer. Priority rises when the item's type matches an expected type, with the
 * object's depth, and with its position in the console search path. Other static helpers build
 * keyword, text, boolean and enum value, and all-columns items, decide whether auto-popup may run,
 * and walk PSI to find qualifiers, neighbouring leaves and missing FROM clauses.
 */
package com.intellij.sql.completion;

import com.google.common.collect.Iterables;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionUtil;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.completion.impl.CamelHumpMatcher;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.codeInsight.lookup.LookupElementRenderer;
import com.intellij.database.Dbms;
import com.intellij.database.SqlUiService;
import com.intellij.database.console.JdbcConsoleCore;
import com.intellij.database.console.JdbcConsoleProviderCore;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.dialects.DatabaseDialectEx;
import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.DasTypedObject;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbPresentationCore;
import com.intellij.database.script.generator.NamingService;
import com.intellij.database.script.generator.NamingServices;
import com.intellij.database.symbols.DasPsiSymbol;
import com.intellij.database.symbols.DasSymbol;
import com.intellij.database.types.DasType;
import com.intellij.database.types.DasTypeCategory;
import com.intellij.database.types.DasTypeSystemBase;
import com.intellij.database.types.DasTypeUtilsKt;
import com.intellij.database.util.Case;
import com.intellij.database.util.Casing;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbSqlUtilCore;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.util.JdbcUtil;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.ObjectPaths;
import com.intellij.database.util.QNameUtil;
import com.intellij.database.util.SearchPath;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.sql.SqlNamesGenerator;
import com.intellij.sql.completion.options.SqlCodeCompletionSettings;
import com.intellij.sql.dialects.BuiltinFunction;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.dialects.functions.SqlFunctionsUtil;
import com.intellij.sql.formatter.SqlPreFormatHelper;
import com.intellij.sql.formatter.settings.SqlCodeStyleSettings;
import com.intellij.sql.formatter.settings.SqlCodeStyles;
import com.intellij.sql.psi.SqlAlterStatement;
import com.intellij.sql.psi.SqlAsExpression;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlCreateTriggerStatement;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlElement;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlFromClause;
import com.intellij.sql.psi.SqlFunctionCallExpression;
import com.intellij.sql.psi.SqlIdentifier;
import com.intellij.sql.psi.SqlPrefixedElement;
import com.intellij.sql.psi.SqlQueryExpression;
import com.intellij.sql.psi.SqlReference;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlSelectClause;
import com.intellij.sql.psi.SqlStringLiteralExpression;
import com.intellij.sql.psi.SqlTableExpression;
import com.intellij.sql.psi.SqlTableType;
import com.intellij.sql.psi.SqlTokens;
import com.intellij.sql.psi.impl.SqlColumnSymbol;
import com.intellij.sql.psi.impl.SqlFileImpl;
import com.intellij.sql.psi.impl.SqlImplUtil;
import com.intellij.sql.psi.impl.SqlPsiMiscUtil;
import com.intellij.sql.psi.impl.SqlReferenceExpressionImpl;
import com.intellij.sql.psi.impl.SqlReferenceImpl;
import com.intellij.sql.psi.impl.SqlScopeProcessorBase;
import com.intellij.sql.symbols.DasInlineSymbol;
import com.intellij.sql.symbols.DasSymbolUtil;
import com.intellij.sql.symbols.virtual.DasVirtualSymbol;
import com.intellij.ui.LayeredIcon;
import com.intellij.util.Consumer;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import icons.DatabaseIcons;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SqlCompletionUtil {
  /**
   * Matches leaves whose element type is an integer or float token. isCompletionAllowed uses it to
   * suppress auto-popup completion when the character before the caret belongs to a number.
   */
  private static final ElementPattern<PsiElement> NUMERIC_LITERAL = PlatformPatterns.psiElement().withElementType(
    PlatformPatterns.elementType().oneOf(SqlTokens.SQL_INTEGER_TOKEN, SqlTokens.SQL_FLOAT_TOKEN));
  /**
   * Compared case-insensitively with the first argument's name in getSignatureArguments, which
   * drops that argument from the shown signature when it matches.
   */
  private static final String SELF = "SELF";

  /**
   * Convenience overload with no forced context, no context element and no expected types. Note
   * that dbms moves to the second position when this delegates to the wider overloads.
   */
  public static boolean addLookupElement(@NotNull SqlLanguageDialectEx dialect,
                                         @NotNull DasSymbol symbol,
                                         @Nullable PsiElement place,
                                         @NotNull Project project,
                                         @NotNull Consumer<? super LookupElement> resultSet,
                                         boolean addDot,
                                         double forcePriority,
                                         @NotNull Dbms dbms) {
    return addLookupElement(dialect, dbms, symbol, place, null, project, resultSet, addDot, forcePriority, null);
  }

  /**
   * Delegates with an empty expected-type collection, so isTypeMatch never returns true and no
   * item built through here gets the 250 type-match priority.
   */
  public static boolean addLookupElement(@NotNull SqlLanguageDialectEx dialect,
                                         @NotNull Dbms dbms,
                                         @NotNull DasSymbol symbol,
                                         @Nullable PsiElement place,
                                         @Nullable PsiElement forcedContext,
                                         @NotNull Project project,
                                         @NotNull Consumer<? super LookupElement> resultSet,
                                         boolean addDot,
                                         double forcePriority,
                                         @Nullable PsiElement context) {
    return addLookupElement(dialect, dbms, symbol, place, forcedContext, project, resultSet, addDot, forcePriority, context,
                            ContainerUtil.emptyList());
  }

  /**
   * Main dispatcher. The result is whatever the chosen builder returns: usually whether an item
   * was consumed. forProcedureInfo returns true even when createRoutineLookupItem yields null.
   */
  public static boolean addLookupElement(@NotNull SqlLanguageDialectEx dialect,
                                         @NotNull Dbms dbms,
                                         @NotNull DasSymbol symbol,
                                         @Nullable PsiElement place,
                                         @Nullable PsiElement forcedContext,
                                         @NotNull Project project,
                                         @NotNull Consumer<? super LookupElement> resultSet,
                                         boolean addDot,
                                         double forcePriority, @Nullable PsiElement context, @NotNull Collection<DasType> expectedTypes) {
    // The naming service is chosen from the dbms argument, not from the dialect. It decides how
    // names are rendered and quoted in presentable text and insert handlers.
    NamingService namingService = NamingServices.getNamingService(dbms);
    if (symbol instanceof DasInlineSymbol) {
      // Inline symbols only produce an item when their declaring element is a reference
      // expression. Any other declaring element, including null, gives false with nothing
      // consumed.
      PsiElement psi = ((DasInlineSymbol)symbol).getDeclaringElement();
      return (psi instanceof SqlReferenceExpression && forSqlReference((SqlReferenceExpression)psi, resultSet, namingService, context));
    }
    else {
      DasObject dasObject = symbol.getDasObject();
      // The order of these instanceof checks decides the builder. An object that is both a
      // BuiltinFunction and a DasRoutine would take the built-in function path, because that check
      // runs first.
      if (dasObject instanceof SqlAsExpression) {
        return forAlias((SqlAsExpression)dasObject, forcedContext, resultSet, namingService, context, forcePriority);
      }
      else if (dasObject instanceof BuiltinFunction) {
        return forSqlFunction(dialect, ((BuiltinFunction)dasObject), place, project, resultSet);
      }
      else if (dasObject instanceof DasRoutine) {
        return forProcedureInfo(symbol, forcedContext, resultSet, dialect, namingService, context, project);
      }
      // The same context element is passed as both the element argument and the context argument
      // of forSymbol. It drives casing, quoting, type matching and the dialect-specific lookups.
      return forSymbol(symbol, project, forcedContext, resultSet, addDot, forcePriority, namingService, context, expectedTypes, context, dialect);
    }
  }

  /**
   * Builds one item from a reference expression's own name. When its identifier has a name prefix
   * p and the name is n, the lookup string is p+n, the shown text is p plus the script form of n,
   * and a prefix insert handler is installed. Always returns true.
   */
  private static boolean forSqlReference(@NotNull SqlReferenceExpression r, @NotNull Consumer<? super LookupElement> resultSet,
                                         NamingService namingService, PsiElement context) {
    SqlIdentifier identifier = r.getIdentifier();
    String prefix = identifier == null ? null : identifier.getNamePrefix();

    // Only the quotes priority from these settings is used, in the catToScript call below.
    SqlCodeStyleSettings settings = SqlPsiMiscUtil.settings(r);

    String name = r.getName();
    LookupElementBuilder builder;
    if (prefix != null) {
      ObjectKind kind = r.getKind();
      builder = LookupElementBuilder
        .create(prefix + name)
        .withPresentableText(prefix + namingService.catToScript(name, kind, settings.getQuotesPriority()))
        .withInsertHandler(SqlInsertHandlers.createPrefixHandler(name, kind, prefix, namingService));
    }
    else {
      // Without a prefix the builder has no insert handler. chainHandlers below then receives null
      // as its first handler.
      builder = LookupElementBuilder.create(name);
    }

    // The qualifier handler is chained after any prefix handler so it runs after the prefix is
    // handled.
    if (canQualify(context)) {
      builder = builder.withInsertHandler(SqlInsertHandlers.chainHandlers(builder.getInsertHandler(), SqlInsertHandlers.createQualifierHandler(namingService)));
    }

    resultSet.consume(builder);
    return true;
  }

  /**
   * Only the two short-reference element types refuse qualification; null and every other type
   * return true.
   */
  public static boolean canQualify(@Nullable IElementType elementType) {
    return elementType != SqlCompositeElementTypes.SQL_COLUMN_SHORT_REFERENCE &&
           elementType != SqlCompositeElementTypes.SQL_SHORT_REFERENCE;
  }

  /**
   * Elements that are not reference expressions, null included, count as qualifiable. For
   * reference expressions the result depends on their reference element type.
   */
  public static boolean canQualify(@Nullable PsiElement element) {
    return !(element instanceof SqlReferenceExpression) || canQualify(((SqlReferenceExpression)element).getReferenceElementType());
  }

  /**
   * Adds one item per prototype of the built-in function, each with priority 1. Returns false only
   * when the function has no prototypes, so the caller can tell that nothing was added.
   */
  private static boolean forSqlFunction(@NotNull SqlLanguageDialectEx dialect,
                                        @NotNull BuiltinFunction f,
                                        @Nullable PsiElement place,
                                        @NotNull Project project,
                                        @NotNull Consumer<? super LookupElement> resultSet) {
    BuiltinFunction.Prototype[] prototypes = f.getPrototypes();

    if (prototypes.length == 0) return false;

    for (BuiltinFunction.Prototype prototype : prototypes) {
      resultSet.consume(PrioritizedLookupElement.withPriority(createLookupItem(prototype, dialect, place, project), 1));
    }

    return true;
  }

  /**
   * Builds an item for an alias. An empty computed name rejects it with false. The priority is at
   * least 30, and the item is put in grouping 1.
   */
  private static boolean forAlias(@NotNull SqlAsExpression t, @Nullable PsiElement forcedContext, @NotNull Consumer<? super LookupElement> resultSet,
                                  @NotNull NamingService namingService, @Nullable PsiElement context, double forcePriority) {
    // Aliases are cased with the file's alias case, not the identifier case used for other
    // symbols.
    String name = calcName(t, null, SqlPsiMiscUtil::getAliasCase);
    if (StringUtil.isEmpty(name)) return false;

    // The lookup object wraps the forced context together with the alias. getTargetSymbol unwraps
    // this through getTargetSymbol() when the item is later inspected.
    LookupElementBuilder item = LookupElementBuilder
      .create(new SqlQualifiedResolveResult(forcedContext, t), name)
      .withInsertHandler(SqlInsertHandlers.getQuoteAndDotHandler(t, t.getProject(), namingService, false, isQuotedPlace(context)));

    if (forcedContext != null) {
      // The qualified name goes in the tail only for DasObject contexts that are not data sources.
      // Any other forced context leaves qname null and adds no tail.
      String qname = !(forcedContext instanceof DbDataSource) && forcedContext instanceof DasObject
                     ? QNameUtil.getQualifiedName((DasObject)forcedContext)
                     : null;
      if (StringUtil.isNotEmpty(qname)) {
        item = item.withTailText(" (" + qname + ")", true);
      }
      // Unlike forSymbol, the qualifier handler is chained here only when a forced context is
      // present.
      if (canQualify(context)) {
        item = item.withInsertHandler(SqlInsertHandlers.chainHandlers(item.getInsertHandler(), SqlInsertHandlers.createQualifierHandler(namingService)));
      }
    }

    // Examples: forcePriority 0 gives priority 30; forcePriority 120 gives 120.
    resultSet.consume(PrioritizedLookupElement.withPriority(PrioritizedLookupElement.withGrouping(item, 1), Math.max(30, forcePriority)));
    return true;
  }

  /**
   * Collects completion variants for a reference. It builds a SqlCompletionScopeProcessor that
   * filters candidates and pushes items to resultSet, then feeds it the reference's resolve
   * variants and the dialect's reserved entities.
   */
  public static void addReferenceCompletionVariants(@NotNull SqlReferenceImpl reference,
                                                    @NotNull PrefixMatcher prefixMatcher,
                                                    boolean weightDown,
                                                    @NotNull Consumer<LookupElement> resultSet, @NotNull CompletionParameters completionParameters, @Nullable BiConsumer<? super DasObject,PsiElement> acceptedElementConsumer) {
    SqlElement refElement = (SqlElement)reference.getElement();
    SqlLanguageDialectEx dialect = SqlImplUtil.getSqlDialectSafe(refElement);
    List<DbDataSource> dataSources = SqlImplUtil.getDataSources(refElement);
    // Same prefix as the caller's matcher, but case-insensitive, because the false argument is the
    // case-sensitivity flag.
    CamelHumpMatcher adjustedMatcher = new CamelHumpMatcher(prefixMatcher.getPrefix(), false);

    boolean missingFrom = hasMissingFrom(refElement);

    // todo: better encapsule this logic in resolver
    SqlExpression qualifier = reference.getQualifier();
    // Routine filtering needs three things: a qualifier, a dialect whose Dbms reports
    // isPostgres(), and a reference that can resolve to a function column. Only then is the
    // qualifier's type passed on; otherwise UNKNOWN is passed.
    boolean filterPgRoutines = qualifier != null &&
                               dialect.getDbms().isPostgres() &&
                               SqlImplUtil.canResolveToPgFunctionColumn(refElement);
    DasType qualifierType = filterPgRoutines ? qualifier.getDasType() : DasTypeSystemBase.UNKNOWN;
    Set<ObjectKind> expectedTypesStrict = reference.getExpectedTargetTypesStrict(dialect);
    // True only for column references inside the select list of a query that has no usable FROM.
    // The processor then also offers columns that are not in scope.
    boolean addColumns = shouldAddMissingColumns(reference);
    SqlScopeProcessorBase processor =
      new SqlCompletionScopeProcessor(dialect, dataSources, refElement, addColumns, adjustedMatcher, resultSet, missingFrom, filterPgRoutines, weightDown,
                                      qualifierType, expectedTypesStrict, completionParameters, acceptedElementConsumer);
    // Resolve variants are skipped when initExpectedTargetTypes returns false, but reserved
    // entities are still offered through the same processor.
    if (reference.initExpectedTargetTypes(processor)) {
      reference.processResolveVariants(processor);
    }
    dialect.processReservedEntitiesWithType(null, refElement, false, processor);
  }

  /**
   * Finds the nearest enclosing query expression that has a select clause. Returns true when that
   * query has no table expression, or a table expression without a FROM clause. Returns false when
   * there is no such query.
   */
  public static boolean hasMissingFrom(SqlElement refElement) {
    boolean missingFrom = false;
    SqlQueryExpression closestSelect = SyntaxTraverser.psiApi().parents(refElement)
      .filter(SqlQueryExpression.class)
      .filter(q -> q.getSelectClause() != null)
      .first();
    if (closestSelect != null) {
      SqlTableExpression tableExpression = closestSelect.getTableExpression();
      missingFrom = tableExpression == null || tableExpression.getFromClause() == null;
    }
    return missingFrom;
  }

  /**
   * Requires a column-targeted reference. It must lie strictly inside the select clause of its
   * nearest query, and that query must have no FROM clause or a FROM clause with no
   * from-expression.
   */
  private static boolean shouldAddMissingColumns(@NotNull SqlReferenceImpl reference) {
    if (reference.getReferenceElementType().getTargetKind() != ObjectKind.COLUMN) return false;
    SqlQueryExpression query = PsiTreeUtil.getParentOfType(reference.getElement(), SqlQueryExpression.class);
    if (query == null) return false;
    if (!PsiTreeUtil.isContextAncestor(query.getSelectClause(), reference.getElement(), true)) return false;
    SqlTableExpression tableExpression = query.getTableExpression();
    SqlFromClause fromClause = tableExpression != null ? tableExpression.getFromClause() : null;
    return fromClause == null || fromClause.getFromExpression() == null;
  }

  public static boolean isCompletionAllowed(@NotNull CompletionParameters parameters) {
    if (!parameters.isAutoPopup()) return true; // for non auto-popups and generic case completion

    // Looks at the character just before the caret. The bounds check covers a caret at offset 0,
    // which gives -1, and an offset past the file text.
    int offset = parameters.getOffset() - 1;

    PsiFile file = parameters.getOriginalFile();
    PsiElement element = offset >= 0 && offset < file.getTextLength() ? file.findElementAt(offset) : null;

    // Example: typing "12" triggers auto-popup with the caret after "2". The leaf at offset-1 is
    // an integer token, so completion is refused; explicit invocation returned true earlier.
    return element == null || !NUMERIC_LITERAL.accepts(element);
  }

  /**
   * Builds items for a generic symbol. It computes a cased name, optionally lets the dialect
   * supply several base lookups, and sends each one through adjustSymbolLookup for decoration and
   * priority.
   */
  private static boolean forSymbol(@NotNull DasSymbol symbol,
                                   @NotNull Project project,
                                   @Nullable PsiElement forcedContext,
                                   @NotNull Consumer<? super LookupElement> resultSet,
                                   boolean addDot,
                                   double forcePriority,
                                   @NotNull NamingService namingService,
                                   @Nullable PsiElement element,
                                   @NotNull Collection<DasType> expectedTypes, @Nullable PsiElement context, @NotNull SqlLanguageDialectEx dialect) {
    // The element doubles as the casing context. When it is null, calcName falls back to the
    // symbol's source file or to default settings.
    String name = calcName(symbol, element, SqlPsiMiscUtil::getIdentifierCase);
    if (StringUtil.isEmpty(name)) return false;

    if (symbol instanceof DasColumn && SqlImplUtil.getSqlDialectSafe(element).supportsNestedColumns()) {
      // With nested columns only the last segment is shown: "a.b.c" becomes "c". A name without a
      // dot is kept.
      name = name.contains(".") ? name.substring(name.lastIndexOf(".") + 1) : name;
    }

    SqlQualifiedResolveResult resolveResult = new SqlQualifiedResolveResult(forcedContext, symbol);
    List<LookupElementBuilder> lookups = null;

    // Only reference-expression contexts ask the dialect for custom lookups. A null result falls
    // through to the single default builder below.
    if (context instanceof SqlReferenceExpressionImpl sqlRef) {
      lookups = dialect.createCompletionLookups(resolveResult, name, symbol.getKind(),
                                                sqlRef.getReference().getExpectedTargetTypesStrict(dialect));
    }

    // Returns true if at least one dialect lookup was consumed. An empty list from the dialect
    // gives false with nothing added.
    if (lookups != null) {
      boolean added = false;
      for (LookupElementBuilder rawLookup : lookups) {
        if (adjustSymbolLookup(rawLookup, symbol, name, project, forcedContext, resultSet, addDot, forcePriority, namingService, element, expectedTypes)) {
          added = true;
        }
      }
      return added;
    }

    return adjustSymbolLookup(LookupElementBuilder.create(resolveResult, name), symbol, name, project, forcedContext, resultSet, addDot, forcePriority, namingService, element, expectedTypes);
  }

  /**
   * Decorates a base lookup with type text, icon, handlers, tail, extra lookup strings and an
   * optional table alias. It also computes the priority. Returns false, without consuming, when
   * the search-path-only setting rejects the object.
   */
  private static boolean adjustSymbolLookup(LookupElementBuilder baseLookup,
                                         @NotNull DasSymbol symbol,
                                         @NotNull String name,
                                         @NotNull Project project,
                                         @Nullable PsiElement forcedContext,
                                         @NotNull Consumer<? super LookupElement> resultSet,
                                         boolean addDot,
                                         double forcePriority,
                                         @NotNull NamingService namingService,
                                         @Nullable PsiElement element,
                                         @NotNull Collection<DasType> expectedTypes
  ) {
    Icon icon = DasSymbolUtil.getIcon(symbol);

    // The base lookup's own handler, such as one supplied by the dialect, runs before the
    // quote-and-dot handler.
    LookupElementBuilder lookup =
      baseLookup
        .withTypeText(typeText(symbol))
        .withInsertHandler(
          SqlInsertHandlers.chainHandlers(
            baseLookup.getInsertHandler(),
            SqlInsertHandlers.getQuoteAndDotHandler(symbol, project, namingService, addDot, isQuotedPlace(element))
          )
        )
        .withIcon(icon);

    String prefix = getPrefix(symbol);
    // Prefixed symbols show the prefix plus the script form of the bare name. The lookup string
    // stays the cased name computed earlier.
    if (prefix != null) {
      lookup = lookup.withPresentableText(prefix + namingService.catToScript(symbol.getName(), symbol.getKind(),
                                                                             SqlPsiMiscUtil.settings(symbol, project).getQuotesPriority()));
    }
    if (name.contains(" ")) {
      // Names with spaces get two extra lookup strings, so typing underscores still matches.
      // Example: "Order Items" adds "order_items" and "Order_Items".
      lookup = lookup.withLookupString(StringUtil.toLowerCase(name).replaceAll(" ", "_")).withLookupString(name.replaceAll(" ", "_"));
    }

    DasObject dasObject = symbol.getDasObject();
    DasObject dasObjectUnwrapped = DasUtil.resolveFinalTargetOrSelf(dasObject);
    // A forced context wins. If it is not a DasObject, tryCast gives null and no tail is added.
    // Without a forced context, the object's own parent is used.
    DasObject context = forcedContext == null && dasObject != null ? dasObject.getDasParent() : ObjectUtils.tryCast(forcedContext, DasObject.class);
    if (context != null) {
      String qname = context instanceof DbDataSource ? null : QNameUtil.getQualifiedName(context);
      if (StringUtil.isNotEmpty(qname)) {
        lookup = lookup.withTailText(" (" + qname + ")", true);
      }
    }

    // Base priority is 250 for a type match, 5 for DbElement or BasicElement objects, and 10 for
    // anything else. For PSI symbols the symbol itself is the type-resolution context; otherwise
    // the element is.
    double priority = isTypeMatch(symbol, project, symbol instanceof DasPsiSymbol ? (DasPsiSymbol)symbol : element, expectedTypes) ?
                      250.0 :
                      dasObject instanceof DbElement || dasObject instanceof BasicElement ? 5.0 : 10.0;

    // forcePriority acts as a floor. The loop then adds 0.1 for the object and for each ancestor.
    // Example: a column under a table under a schema with no further parent gives +0.3.
    if (forcePriority > priority) priority = forcePriority;
    for (DasObject cur = dasObject; cur != null; cur = cur.getDasParent()) {
      priority += 0.1;
    }

    // The search path comes from a valid JDBC console bound to the original virtual file of the
    // element's file. Without an element or console, the path list is empty.
    JdbcConsoleCore console = element != null ? JdbcConsoleProviderCore.getValidConsole(project, element.getContainingFile().getOriginalFile().getVirtualFile()) : null;
    SearchPath searchPath = console != null ? console.getSearchPath() : null;

    List<ObjectPath> chosenObjectPaths = searchPath != null ? searchPath.elements : Collections.emptyList();

    boolean foundInSearchPath = false;
    // Each search-path entry i is worth step*(size-i). With 4 entries the step is 1.25, so a match
    // on entry 0 adds 5.0 and a match on entry 3 adds 1.25. The candidate path and all its parents
    // are compared, and the labelled break keeps only the first matching entry.
    if (!chosenObjectPaths.isEmpty()) {
      ObjectPath candidatePath = ObjectPaths.of(dasObject);
      int searchPathSize = chosenObjectPaths.size();

      // earlier search path entries give a bigger boost
      double step = 5.0 / searchPathSize;
      SEARCH_PATH_LOOP:for (int i = 0; i < searchPathSize; i++) {
        ObjectPath chosenObjectPath = chosenObjectPaths.get(i);

        for (ObjectPath currentPath = candidatePath; currentPath != null; currentPath = currentPath.parent) {
          if (currentPath.equals(chosenObjectPath)) {
            priority += step * (searchPathSize - i);
            foundInSearchPath = true;
            break SEARCH_PATH_LOOP;
          }
        }
      }
    } else {
      // With no search path every object counts as found, so the search-path-only setting cannot
      // hide anything.
      foundInSearchPath = true;
    }

    if (SqlCodeCompletionSettings.getInstance().isSuggestObjectsFromSearchPathOnly() && !foundInSearchPath) {
      return false;
    }

    // The qualifier handler is chained last, after quoting and any base handler, so qualification
    // runs after the name is inserted.
    if (canQualify(element)) {
      lookup = lookup.withInsertHandler(SqlInsertHandlers.chainHandlers(lookup.getInsertHandler(), SqlInsertHandlers.createQualifierHandler(namingService)));
    }

    SqlLanguageDialectEx dialect = SqlImplUtil.getSqlDialectSafe(element);
    // Auto-aliasing needs five things: the unwrapped object is a table, the element is a table
    // reference, the setting is on, and the dialect allows an alias there.
    if (dasObjectUnwrapped instanceof DasTable &&
        element instanceof SqlReferenceExpression &&
        ((SqlReferenceExpression)element).getReferenceElementType() == SqlCompositeElementTypes.SQL_TABLE_REFERENCE &&
        SqlCodeCompletionSettings.getInstance().isAutoAliasTable() &&
        dialect.isTableAliasAllowedAt(element)) {
      Case keywordCase = SqlPsiMiscUtil.settings(element.getContainingFile()).getKeywordCase();
      // The delimiter is the AS keyword in the file's keyword case when the dialect requires it,
      // else one space. Example: lowercase keyword case gives " as ".
      String delimiter = dialect.requiresAsForAliasAt(element) ? " " + keywordCase.apply("as") + " " : " ";

      // Only the shown text includes the suggested alias; the lookup string keeps the table name.
      // ADD_TABLE_ALIAS_HANDLER inserts the alias after the other handlers run.
      lookup = lookup.withPresentableText(lookup.getLookupString() + delimiter + SqlNamesGenerator.suggestAliasName(dasObject.getName(), element))
                     .withInsertHandler(SqlInsertHandlers.chainHandlers(lookup.getInsertHandler(), SqlInsertHandlers.ADD_TABLE_ALIAS_HANDLER));
    }
    resultSet.consume(PrioritizedLookupElement.withPriority(lookup, Math.max(forcePriority, priority)));
    return true;
  }


  /**
   * True only when the completion place is a reference expression whose identifier is already
   * quoted. The quote handlers then know not to add quotes again.
   */
  private static boolean isQuotedPlace(@Nullable PsiElement element) {
    return element instanceof SqlReferenceExpression && ((SqlReferenceExpression)element).isQuotedIdentifier();
  }

  /**
   * Primary and foreign key columns never count as a match. Otherwise the object's type is
   * resolved in the symbol's dialect, and it matches if any expected type accepts it according to
   * isAssignable(expected, own). An empty expected collection never matches.
   */
  private static boolean isTypeMatch(@NotNull DasSymbol symbol,
                                     @NotNull Project project,
                                     @Nullable PsiElement context,
                                     @NotNull Collection<DasType> expectedTypes) {
    DasObject object = symbol.getDasObject();

    if (object instanceof DasColumn && (DasUtil.isPrimary((DasColumn)object) || DasUtil.isForeign((DasColumn)object))) {
      return false;
    }

    DasType ownType = object instanceof DasTypedObject
                      ? SqlImplUtil.getDasType((DasTypedObject)object, DasSymbolUtil.getSqlDialect(symbol), symbol, context, project)
                      : null;

    return ownType != null && !expectedTypes.isEmpty() && ContainerUtil.exists(expectedTypes, t -> SqlFunctionsUtil.isAssignable(t, ownType));
  }

  /**
   * Picks the shown name in this order: quote-some-names style, original-case style, exact dialect
   * casing, then the plain or quoted case mode of the relevant file. An empty rough name gives
   * null, and callers treat that as rejection.
   */
  @Nullable
  private static String calcName(@NotNull DasSymbol symbol, @Nullable PsiElement e,
                                 @NotNull Function<? super PsiFile, Case> plainCaseGetter) {
    String roughName = roughName(symbol);
    if (StringUtil.isEmpty(roughName)) return null;

    SqlCodeStyleSettings settings = SqlPsiMiscUtil.settings(e != null ? e.getContainingFile() : null);

    // When QUOTE_IDENTIFIER equals 2, quoted definitions keep their exact name. Unquoted
    // definitions are cased by the dialect's plain casing for their kind. Every other symbol keeps
    // the rough name.
    if (settings != null && settings.QUOTE_IDENTIFIER == 2) { // code style says to quote some names
      if (symbol instanceof SqlDefinition) {
        SqlDefinition definition = (SqlDefinition)symbol;
        if (definition.isNameQuoted()) {
          return roughName;
        }
        else {
          Casing casing = DasSymbolUtil.getSqlDialect(symbol).getCasing(definition.getKind(), definition);
          return casing.plain.apply(roughName);
        }
      }
      else {
        return roughName;
      }
    }
    else if (settings != null && settings.ORIGINAL_CASE) {
      // Falls back to the rough name when the pre-format helper has no original case for the
      // symbol.
      return ObjectUtils.notNull(SqlPreFormatHelper.obtainOriginalCase(null, symbol), roughName);
    }

    // Dialects with exact casing for this kind keep names as stored; no case mode is applied.
    if (SqlImplUtil.getSqlDialectSafe(e).getCasing(symbol.getKind(), null).equals(Casing.EXACT)) {
      return roughName;
    }

    // The case mode comes from the symbol's own source file when it has a single PSI source.
    // Otherwise it comes from the completion element's file, which may be null.
    PsiElement source = DasSymbolUtil.getSinglePsiSource(symbol);
    PsiFile contextFile = source != null ? source.getContainingFile() : null;
    if (contextFile == null) {
      contextFile = e != null ? e.getContainingFile() : null;
    }

    return getMode(contextFile, symbol, plainCaseGetter).apply(roughName);
  }

  /**
   * Plain identifiers use the caller-supplied case getter, either identifier or alias case. Quoted
   * ones use the file's quoted-identifier case.
   */
  @NotNull
  private static Case getMode(@Nullable PsiFile file, @NotNull DasSymbol symbol,
                              @NotNull Function<? super PsiFile, Case> plainCaseGetter) {
    return hasPlainIdentifier(symbol) ? plainCaseGetter.fun(file) :
           SqlPsiMiscUtil.getQuotedIdentifierCase(file);
  }

  /**
   * For SQL-defined objects, the quoted flag is read directly. Other objects are rendered to
   * script form by their dbms's naming service, and the result counts as plain unless that
   * rendering is quoted. Symbols without an object use their own quoted flag.
   */
  public static boolean hasPlainIdentifier(@NotNull DasSymbol symbol) {
    DasObject obj = symbol.getDasObject();
    if (obj != null) {
      boolean isSql = DbSqlUtilCore.isSqlObject(obj);
      if (isSql) {
        return !DbSqlUtilCore.isQuoted(obj);
      }
      NamingService namingService = NamingServices.getNamingService(SqlImplUtil.getDbms(obj));
      String id = namingService.catToScript(obj.getName(), obj.getKind());
      return !namingService.isQuoted(id);
    }
    else {
      return !symbol.isQuoted();
    }
  }

  /**
   * Groups with an original name return it unchanged and skip the prefix. Every other symbol gets
   * its optional prefix prepended.
   */
  @NotNull
  private static String roughName(@NotNull DasSymbol symbol) {
    if (symbol instanceof SqlFileImpl.GroupImpl) {
      String origin = ((SqlFileImpl.GroupImpl)symbol).getOriginalName();
      if (origin != null) return origin;
    }
    String prefix = getPrefix(symbol);
    return prefix == null ? symbol.getName() : prefix + symbol.getName();
  }

  /**
   * Chooses the right-hand type text in this order: JDBC type name for typed objects, type name
   * for virtual symbols, data source name for DB elements, and for anything else the presentable
   * name of the source file.
   */
  @NotNull
  private static String typeText(@NotNull DasSymbol symbol) {
    if (symbol instanceof DasTypedObject) {
      return JdbcUtil.getJdbcTypeName(((DasTypedObject)symbol).getDasType().toDataType());
    }

    if (symbol instanceof DasVirtualSymbol) {
      return DasSymbolUtil.getTypeName(symbol);
    }

    if (symbol instanceof DbElement) {
      return ((DbElement)symbol).getDataSource().getName();
    }

    PsiElement psi = DasSymbolUtil.getSinglePsiSource(symbol);
    VirtualFile file = PsiUtilCore.getVirtualFile(psi);
    // Falls back to the symbol name when the symbol has no single PSI source or that source has no
    // virtual file.
    return file == null ? symbol.getName() : SqlUiService.getInstance().getPresentableNameForUi(psi.getProject(), file);
  }

  @Nullable
  static SqlPrefixedElement getPrefixed(@NotNull PsiNamedElement o) {
    // For name-identifier owners the name identifier is checked; otherwise the element itself is.
    // Null when neither is a prefixed element.
    return ObjectUtils.tryCast(o instanceof PsiNameIdentifierOwner ? ((PsiNameIdentifierOwner)o).getNameIdentifier() : o, SqlPrefixedElement.class);
  }

  @Nullable
  private static String getPrefix(@NotNull DasSymbol symbol) {
    SqlPrefixedElement prefixed = symbol instanceof PsiNamedElement ? getPrefixed((PsiNamedElement)symbol) : null;
    return prefixed == null ? null : prefixed.getNamePrefix();
  }

  /**
   * Routine items get priority 0, below most other items. The result is true even when no item
   * could be built.
   */
  private static boolean forProcedureInfo(@NotNull DasSymbol symbol,
                                          @Nullable PsiElement forcedContext,
                                          @NotNull Consumer<? super LookupElement> resultSet,
                                          @NotNull SqlLanguageDialectEx dialect,
                                          @NotNull NamingService namingService,
                                          @Nullable PsiElement context,
                                          @NotNull Project project) {
    LookupElement routineItem = createRoutineLookupItem(symbol, forcedContext, dialect, namingService, context, project);
    if (routineItem != null) {
      resultSet.consume(PrioritizedLookupElement.withPriority(routineItem, 0));
    }
    return true;
  }

  /**
   * Bold item for a named entity. Unless forcedCaseSens is set, the name gets the file's
   * identifier case. The type text comes from getTypeText.
   */
  @NotNull
  public static LookupElement createEntityLookupItem(@NotNull PsiFile psiFile,
                                                     @NotNull String entityName,
                                                     @Nullable DasType type,
                                                     @NotNull ObjectKind kind,
                                                     boolean forcedCaseSens) {
    return LookupElementBuilder
      .create(forcedCaseSens ? entityName : SqlPsiMiscUtil.getIdentifierCase(psiFile).apply(entityName))
      .bold()
      .withTypeText(getTypeText(type, kind))
      .withIcon(DbPresentationCore.getIcon(kind));
  }

  @Nullable
  private static String getTypeText(@Nullable DasType type, @NotNull ObjectKind kind) {
    // Table types show no type text. Without a type, the kind's name is shown lowercased.
    if (type instanceof SqlTableType) return null;
    return type != null ? type.getDescription() : StringUtil.toLowerCase(kind.name());
  }

  /**
   * Aliases become extra lookup strings only when the collection is non-empty. A null handler
   * leaves the item without one.
   */
  @NotNull
  public static LookupElementBuilder createLookupItem(@NotNull String str, boolean boldness, boolean strikeout, boolean caseSensitivity,
                                                      @Nullable InsertHandler<LookupElement> handler, @NotNull Collection<String> aliases) {
    LookupElementBuilder element = LookupElementBuilder.create(str)
      .withBoldness(boldness)
      .withStrikeoutness(strikeout)
      .withCaseSensitivity(caseSensitivity)
      .withInsertHandler(handler);
    return aliases.isEmpty() ? element : element.withLookupStrings(aliases);
  }

  /**
   * True when the element lies inside the target reference of its enclosing ALTER statement, the
   * reference itself included since the strict flag is false.
   */
  private static boolean isAlterTarget(@Nullable PsiElement element) {
    SqlAlterStatement alter = PsiTreeUtil.getParentOfType(element, SqlAlterStatement.class);
    return alter != null && PsiTreeUtil.isContextAncestor(alter.getAlterTargetReference(), element, false);
  }

  public static boolean isModificationTarget(@Nullable PsiElement element) {
    return SqlPsiMiscUtil.isDropTarget(element) || isAlterTarget(element);
  }

  /**
   * Builds one item for a routine. The name is rendered unquoted through the dialect's builder.
   * The shown text is the name plus its parameter list, and the type text is the return type. The
   * insert handler depends on whether the place is a DROP or ALTER target and on dialect rules for
   * overloads and calls without parentheses. Returns null when the symbol's object is not a
   * routine.
   */
  @Nullable
  public static LookupElement createRoutineLookupItem(
    @NotNull DasSymbol symbol,
    @Nullable PsiElement forcedContext,
    @NotNull SqlLanguageDialectEx sqlDialect,
    @NotNull NamingService namingService,
    @Nullable PsiElement context,
    @NotNull Project project
  ) {
    DasRoutine def = ObjectUtils.tryCast(symbol.getDasObject(), DasRoutine.class);
    if (def == null) return null;
    @NotNull DatabaseDialectEx dialect = sqlDialect.getDatabaseDialect();
    Iterable<? extends DasArgument> parameters = getSignatureArguments(def, dialect);

    // Overriding identifier to emit plain text keeps the routine name and parameter names unquoted
    // in both the lookup string and the shown signature.
    DdlBuilder builder = new DdlBuilder() {
      @Override
      @NotNull
      public DdlBuilder identifier(@NotNull String name) {
        return plain(name);
      }
    }.withDialect(dialect).applyCodeStyle(project, sqlDialect);

    builder.identifier(def.getName());
    // The name is read before builder.clear() below reuses the builder for the parameter and
    // return-type text.
    String name = builder.getStatement();
    boolean isModificationTarget = isModificationTarget(context);
    // Overloads are supported only when the Dbms reports isPostgres(). Calls without parentheses
    // apply when it reports isMicrosoft() and the place is outside a select clause.
    boolean supportsOverloads = dialect.getDbms().isPostgres();
    boolean noParensCall = dialect.getDbms().isMicrosoft() &&
                           PsiTreeUtil.getParentOfType(context, SqlSelectClause.class) == null;
    boolean modificationNoOverloads = isModificationTarget && !supportsOverloads;
    // useSpaces makes the parameter text start with a space and have no parentheses, e.g. " a int"
    // instead of "(a int)".
    boolean useSpaces = noParensCall || modificationNoOverloads;

    // A modification target without overload support inserts no parameters, even if the routine
    // has some.
    boolean noParams = Iterables.isEmpty(parameters) || modificationNoOverloads;

    String parametersText = addParametersText(builder.clear(), parameters, useSpaces).getStatement();
    String returnTypeText = SqlPsiMiscUtil.addReturnTypeText(builder.clear(), def.getReturnArgument()).getStatement();
    // The built name is looked up among the dialect's built-in functions. A hit lets the handler
    // use the matching built-in prototype.
    BuiltinFunction definition = sqlDialect.getSupportedFunctions().get(name);
    InsertHandler<LookupElement> insertHandler =
      new SqlInsertHandlers.FunctionElementInsertHandler(
        dialect.getDbms(),
        useSpaces,
        noParams,
        isModificationTarget && supportsOverloads ? parametersText : null,
        definition,
        findMatchingPrototype(def, definition)
      );

    if (canQualify(context)) {
      insertHandler = SqlInsertHandlers.chainHandlers(insertHandler, SqlInsertHandlers.createQualifierHandler(namingService));
    }

    return LookupElementBuilder
      .create(new SqlQualifiedResolveResult(forcedContext, symbol), name)
      .withIcon(DatabaseIcons.Function)
      .withPresentableText(name + parametersText)
      .withTypeText(returnTypeText)
      .withInsertHandler(insertHandler);
  }

  @Nullable
  private static BuiltinFunction.Prototype findMatchingPrototype(@NotNull DasRoutine def, @Nullable BuiltinFunction definition) {
    if (definition == null) {
      return null;
    }
    Iterable<? extends DasArgument> arguments = def.getArguments();
    for (BuiltinFunction.Prototype prototype : definition.getPrototypes()) {
      // A fresh iterator per prototype, so each comparison starts from the first argument.
      Iterator<? extends DasArgument> iterator = arguments.iterator();
      boolean match = true;
      for (BuiltinFunction.Parameter param : prototype.getParams()) {
        if (!(param instanceof BuiltinFunction.SimpleParameter) || !iterator.hasNext()) {
          match = false;
          break;
        }
        DasArgument argument = iterator.next();
        DataType type = argument.getDasType().toDataType();
        DasType dasType2 = ((BuiltinFunction.SimpleParameter)param).getType().getDasType();
        DataType type2 = dasType2 != null ? dasType2.toDataType() : null;
        if (type2 == null || !type.equals(type2)) {
          match = false;
          break;
        }
      }
      if (match && !iterator.hasNext()) {
        return prototype;
      }
    }
    return null;
  }

  @NotNull
  public static Iterable<? extends DasArgument> getSignatureArguments(@NotNull DasRoutine def, @NotNull DatabaseDialect dialect) {
    JBIterable<? extends DasArgument> parameters = DasUtil.getParameters(def);
    if (dialect.getDbms().isOracle()) {
      // Each type method has SELF as a first parameter
      Iterator<? extends DasArgument> iterator = def.getArguments().iterator();
      if (iterator.hasNext()) {
        DasArgument argument = iterator.next();
        if (SELF.equalsIgnoreCase(argument.getName())) {
          parameters = parameters.skip(1);
        }
      }
    }
    return parameters;
  }

  @NotNull
  public static DdlBuilder addParametersText(@NotNull DdlBuilder builder, @NotNull Iterable<? extends DasArgument> parameters, boolean useSpaces) {
    builder.symbol(useSpaces ? " " : "(");
    boolean first = true;
    for (DasArgument p : parameters) {
      if (first) first = false;
      else builder.symbol(",").space();

      String name = p.getName();
      if (!DasUtil.isNoName(name)) {
        builder.identifier(name).symbol(" ");
      }
      builder.type(p);
    }
    builder.symbol(useSpaces ? "" : ")");

    return builder;
  }

  /**
   * Item for one built-in prototype. The name is cased from the code style when that casing still
   * maps to the same function. Parameters and return type are drawn by a renderer, and the insert
   * handler knows whether parentheses may be omitted.
   */
  static public LookupElement createLookupItem(@NotNull final BuiltinFunction.Prototype prototype, @NotNull final SqlLanguageDialect dialect,
                                               @Nullable PsiElement place, @NotNull Project project) {
    Case intrinsicCase = dialect.getCasing(ObjectKind.ROUTINE, null).plain;
    // Settings come from the place's file, or from project-level settings for the dialect when
    // there is no place.
    SqlCodeStyleSettings settings = place != null ? SqlPsiMiscUtil.settings(place) : SqlCodeStyles.getSqlSettings(project, dialect);
    Case settingsCase = settings.getBuiltInCase();

    final boolean canBeCalledWithoutParens = ((SqlLanguageDialectEx) dialect).canBeCalledWithoutParens(prototype);
    final boolean noParams = prototype.getParams().length == 0;

    final BuiltinFunction function = prototype.getFunction();
    String name = function.getName();
    // Example: with upper built-in case, "count" becomes "COUNT" only if the dialect's function
    // map returns this same function for "COUNT". Otherwise the stored name is kept.
    if (settingsCase != Case.MIXED) {
      String casedName = settingsCase.apply(name);
      if (((SqlLanguageDialectEx) dialect).getSupportedFunctions().get(casedName) == function) name = casedName;
    }

    return LookupElementBuilder.create(prototype, name)
      .withCaseSensitivity(settingsCase != Case.MIXED || intrinsicCase.sensitive)
      .withRenderer(new LookupElementRenderer<LookupElement>() {
        @Override
        public void renderElement(@NotNull LookupElement element, @NotNull LookupElementPresentation presentation) {
          presentation.setIcon(DatabaseIcons.Function);
          presentation.setItemText(element.getLookupString());
          // Functions with no parameters that can be called without parentheses show no parameter
          // block. Every other prototype shows its full block.
          String params = noParams && canBeCalledWithoutParens ? "" : new BuiltinFunction.ParameterBlock(-1, prototype.getBlockType(), prototype.getParams(), false).toString();
          presentation.appendTailText(params, true);
          presentation.setTypeText(prototype.getReturnType().getDisplayName());
        }
      })
      .withInsertHandler(new SqlInsertHandlers.FunctionElementInsertHandler(dialect.getDbms(), canBeCalledWithoutParens, noParams, null, function, prototype));
  }

  /**
   * The lookup string is what gets matched and inserted. presentationString is only what the
   * renderer shows.
   */
  public static LookupElement createTextLookup(final String lookupString, final String presentationString, double priority) {
    return PrioritizedLookupElement.withPriority(LookupElementBuilder
                          .create(lookupString)
                          .withRenderer(new LookupElementRenderer<LookupElement>() {
                            @Override
                            public void renderElement(@NotNull LookupElement element, @NotNull LookupElementPresentation presentation) {
                              presentation.setItemText(presentationString);
                            }
                          }), priority);
  }
  @NotNull
  public static LookupElement createKeywordLookupElement(@NotNull Case keywordCase, @NotNull String str,
                                                         @Nullable String tail,
                                                         @Nullable InsertHandler<LookupElement> handler, double correction, boolean strikeout) {
    return createKeywordLookupElement(keywordCase, str, tail, handler, correction, ContainerUtil.emptyList(), strikeout);
  }

  /**
   * Keyword items are bold. They are case-sensitive only for UPPER or LOWER keyword case, and tail
   * text follows the keyword after one space. Priority is 7 plus the correction; e.g. a correction
   * of -2 gives 5.
   */
  @NotNull
  public static LookupElement createKeywordLookupElement(@NotNull Case keywordCase, @NotNull String str,
                                                         @Nullable String tail,
                                                         @Nullable InsertHandler<LookupElement> handler, double correction,
                                                         @NotNull Collection<String> aliases, boolean strikeout) {

    boolean caseSensitive = keywordCase == Case.UPPER || keywordCase == Case.LOWER;
    String itemText = keywordCase.apply(str);
    if (tail != null) {
      itemText = itemText + " " + tail;
    }
    return PrioritizedLookupElement.withPriority(createLookupItem(itemText, true, strikeout, caseSensitive, handler, aliases), 7 + correction);
  }
  /**
   * Tries value items from the column's stored type first. Only when that adds nothing does it
   * rebuild the type for the place's dialect and try again, where BOOLEAN-category types give
   * true/false.
   */
  public static void addItemsFromExpectedColumnType(@NotNull Consumer<? super LookupElement> consumer,
                                                    @NotNull DasColumn column,
                                                    @NotNull PsiElement place) {
    SqlLanguageDialectEx dialect = SqlImplUtil.getSqlDialectSafe(place);
    if (addValuesFromDataType(consumer, column.getDasType(), place instanceof SqlStringLiteralExpression, dialect)) return;

    DasType type = getColumnDasType(column, place);
    addItemsFromExpectedColumnType(consumer, place, type, dialect);
  }

  public static void addItemsFromExpectedColumnType(@NotNull Consumer<? super LookupElement> consumer, @NotNull PsiElement place,
                                                    @NotNull DasType type, SqlLanguageDialectEx dialect) {
    boolean quoted = place instanceof SqlStringLiteralExpression;
    // Inside a string literal, boolean suggestions are skipped and only enum values are offered,
    // with their quotes stripped.
    if (!quoted && DasTypeUtilsKt.getCategory(type) == DasTypeCategory.BOOLEAN) {
      addTrueFalse(consumer);
    } else {
      addValuesFromDataType(consumer, type, quoted, dialect);
    }
  }

  /**
   * Both items use priority 250, the same as a type-matched symbol, so they rank alongside such
   * symbols.
   */
  private static void addTrueFalse(@NotNull Consumer<? super LookupElement> consumer) {
    consumer.consume(PrioritizedLookupElement.withPriority(LookupElementBuilder.create("true").withBoldness(true), 250));
    consumer.consume(PrioritizedLookupElement.withPriority(LookupElementBuilder.create("false").withBoldness(true), 250));
  }

  private static boolean addValuesFromDataType(@NotNull Consumer<? super LookupElement> consumer,
                                               DasType dasType,
                                               boolean quoted,
                                               SqlLanguageDialectEx dialect) {
    // Matching is on the exact type names "boolean" and "bool" after unwrapping, and only outside
    // string literals.
    DataType dataType = DasTypeUtilsKt.unwrap(dasType, true).toDataType();
    if (!quoted && ("boolean".equals(dataType.typeName) || "bool".equals(dataType.typeName))) {
      addTrueFalse(consumer);
      return true;
    }

    List<String> enumValues = dataType.enumValues;
    // Returns false when the type has no enum list or an empty one, so the caller can try the
    // rebuilt type.
    if (enumValues != null) {
      boolean added = false;
      for (String enumValue : enumValues) {
        enumValue = fixEnumValue(enumValue, quoted, dialect);
        consumer.consume(PrioritizedLookupElement.withPriority(LookupElementBuilder.create(enumValue), 250));
        added = true;
      }
      return added;
    }
    return false;
  }

  @NotNull
  private static DasType getColumnDasType(@NotNull DasColumn column, @NotNull PsiElement place) {
    return SqlImplUtil.rebuildDasType(column.getDasType(), SqlImplUtil.getSqlDialectSafe(place), place);
  }

  @NotNull
  private static String fixEnumValue(@NotNull String enumValue, boolean insideLiteral, SqlLanguageDialectEx dialect) {
    // When the Dbms reports isClickHouse(), an enum value such as "'a' = 1" is cut before "=" and
    // trimmed to "'a'".
    if (dialect.getDbms().isClickHouse()) {
      // drop the "= number" part after the quoted name
      int quote = enumValue.indexOf('\'');
      quote = quote == -1 ? -1 : enumValue.indexOf('\'', quote + 1);
      // The search for "=" starts at the closing quote, so an "=" inside the quoted name is
      // skipped. Without a closing quote it starts at index 0.
      int eq = enumValue.indexOf('=', quote == -1 ? 0 : quote);
      if (eq != -1) {
        enumValue = enumValue.substring(0, eq).trim();
      }
    }
    if (!insideLiteral && !StringUtil.isQuotedString(enumValue)) {
      return "'" + enumValue + "'";
    }
    else if (insideLiteral && StringUtil.isQuotedString(enumValue)) {
      return StringUtil.unquoteString(enumValue, '\'');
    }
    return enumValue;
  }

  /**
   * Holder class, so the layered icon is created on first use of IconHolder rather than when
   * SqlCompletionUtil loads.
   */
  private static class IconHolder {
    private static final Icon ourColumnColumnIcon = createColumnColumnIcon();

    @NotNull
    private static Icon createColumnColumnIcon() {
      int w = DatabaseIcons.Col.getIconWidth();
      LayeredIcon icon = new LayeredIcon(2);
      // The second column icon is shifted right by 2/5 of its width; for a width of 16 that is
      // 32/5 = 6 pixels with integer division.
      icon.setIcon(DatabaseIcons.Col, 0, 2 * w / 5, 0);
      icon.setIcon(DatabaseIcons.Col, 1);

      return icon;
    }
  }

  /**
   * Builds one item that inserts a comma-separated list of all given columns. Every column name is
   * a lookup string and matching is case-insensitive. The tail shows the distinct parent names.
   * Returns null for no columns, a single distinct name, or an empty statement.
   */
  @Nullable
  public static LookupElement createAllColumnsLookupElement(@NotNull Iterable<? extends DasObject> columns,
                                                            @NotNull Project project,
                                                            @NotNull SqlLanguageDialectEx dialect,
                                                            int priority,
                                                            boolean parenthesized, boolean canQualify, List<PsiElement> qualifiers, @NotNull Dbms dbms) {
    DdlBuilder builder = new DdlBuilder().configureBuilder(project, dialect).withDialect(dialect.getDatabaseDialect());
    DasObject last = null;
    Set<String> names = new HashSet<>();
    Set<String> parentNames = new HashSet<>();
    for (DasObject column : columns) {
      DasSymbol columnSymbol = DasSymbolUtil.wrapObjectToSymbol(column, project);

      // A separator is written before every column except the first, since the names set is empty
      // only before the first column.
      if (!names.isEmpty()) {
        builder.symbol(",").space();
      }
      // Identifier quoting is suppressed for columns that are not quoted in their source, so only
      // quoted columns are rendered quoted.
      builder.suppressQuoteIdentifiers(!DbSqlUtilCore.isQuoted(column));

      String name = calcName(columnSymbol, null, SqlPsiMiscUtil::getIdentifierCase);
      if (name == null) name = column.getName();
      names.add(name);
      builder.columnRef(name);
      parentNames.add(QNameUtil.getQualifiedName(column.getDasParent()));

      last = column;
    }

    // Example: columns "id" and "id" from two tables collapse to one name, so null is returned;
    // "id" and "name" produce an item.
    if (last != null && names.size() != 1) {
      String statement = builder.getStatement();
      if (statement.isEmpty()) {
        return null;
      }
      InsertHandler<LookupElement>
        qualifierHandler = canQualify ? SqlInsertHandlers.createQualifierHandler(NamingServices.getNamingService(dbms), true, qualifiers) : SqlInsertHandlers.DUMMY_HANDLER;
      String parentName = String.join(", ", parentNames);
      return PrioritizedLookupElement.withPriority(LookupElementBuilder.create(last, statement)
                            .withIcon(IconHolder.ourColumnColumnIcon)
                            .withLookupStrings(names)
                            .withCaseSensitivity(false)
                            .withTailText(StringUtil.isEmpty(parentName) ? "" : " (" + parentName + ")", true)
                            .withInsertHandler(parenthesized
                                               ? SqlInsertHandlers.chainHandlers(SqlInsertHandlers.ADD_RPAREN_LOOKUP_HANDLER, qualifierHandler)
                                               : qualifierHandler), priority);
    }

    return null;
  }

  /**
   * True when the expression is a direct child of the function call that is the trigger procedure
   * of its enclosing CREATE TRIGGER statement.
   */
  public static boolean isTriggerFunctionExpected(@NotNull SqlExpression expression) {
    PsiElement parent = expression.getParent();
    if (!(parent instanceof SqlFunctionCallExpression)) return false;
    SqlCreateTriggerStatement trigger = PsiTreeUtil.getParentOfType(parent, SqlCreateTriggerStatement.class);
    return trigger != null && trigger.getTriggerProcedure() == parent;
  }

  @Nullable
  private static DasSymbol getOriginalSymbol(@NotNull DasSymbol symbol) {
    if (symbol instanceof DasPsiSymbol) {
      return (DasSymbol)CompletionUtil.getOriginalElement((DasPsiSymbol)symbol);
    }
    else if (symbol instanceof DasInlineSymbol) {
      PsiElement element = CompletionUtil.getOriginalElement(((DasInlineSymbol)symbol).getDeclaringElement());
      PsiReference reference = element != null ? element.getReference() : null;
      return reference instanceof SqlReference ? DasSymbolUtil.getInlineSymbol((SqlReference)reference) : null;
    }
    return symbol;
  }

  @Nullable
  public static DasSymbol getTargetSymbol(@NotNull LookupElement lookup) {
    Object object = lookup.getObject();
    if (object instanceof SqlQualifiedResolveResult) {
      object = ((SqlQualifiedResolveResult)object).getTargetSymbol();
    }
    if (object instanceof DasSymbol) {
      return getOriginalSymbol((DasSymbol)object);
    }
    else if (object instanceof PsiElement) {
      return DasSymbolUtil.getSymbolByPsi(CompletionUtil.getOriginalElement((PsiElement)object));
    }
    return null;
  }

  @Nullable
  public static PsiElement getQualifier(@Nullable ResolveResult resolveResult) {
    return adjustQualifier(SqlImplUtil.getQualifier(resolveResult), SqlImplUtil.getImmediateTarget(resolveResult));
  }

  @Nullable
  public static PsiElement getQualifier(@NotNull ResolveState state) {
    return adjustQualifier(SqlImplUtil.getQualifier(state), SqlImplUtil.getImmediateTarget(state));
  }

  @Nullable
  private static PsiElement adjustQualifier(@Nullable PsiElement qualifier, @Nullable PsiElement immediateTarget) {
    if (qualifier instanceof SqlQueryExpression) {
      if (!(immediateTarget instanceof SqlColumnSymbol)) return null;
      PsiElement contextElement = ((SqlColumnSymbol)immediateTarget).getContextElement();
      if (!(contextElement instanceof SqlReferenceExpression)) return null;
      return SqlImplUtil.getQualifier(((SqlReferenceExpression)contextElement).resolveSingle());
    }
    return qualifier;
  }

  @NotNull
  public static String getNameQuotationSettingAware(@NotNull String name, @Nullable ObjectKind kind, @NotNull PsiFile contextFile) {
    Dbms dbms = SqlImplUtil.getDbms(contextFile);
    NamingService namingService = NamingServices.getNamingService(dbms);
    SqlCodeStyleSettings settings = SqlPsiMiscUtil.settings(contextFile);
    String openQuotes = settings.getQuotesPriority();
    return settings.QUOTE_IDENTIFIER == 2 ? namingService.enquote(name, kind, openQuotes) :
           dbms != Dbms.UNKNOWN ? namingService.catToScript(name, kind, openQuotes)
                                : name;
  }

  @Nullable
  public static PsiElement getNonWSPrecedingLeaf(@NotNull PsiElement element) {
    PsiElement result = element;
    do {
      result = PsiTreeUtil.prevLeaf(result);
    }
    while (result instanceof PsiWhiteSpace || result instanceof PsiComment);
    return result;
  }

  @Nullable
  public static PsiElement getNonWSucceedingLeaf(@NotNull PsiElement element) {
    PsiElement result = element;
    do {
      result = PsiTreeUtil.nextLeaf(result);
    }
    while (result instanceof PsiWhiteSpace || result instanceof PsiComment);
    return result;
  }
}
