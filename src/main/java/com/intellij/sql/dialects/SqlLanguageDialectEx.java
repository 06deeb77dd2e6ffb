/*
 * Extends the base SQL dialect with behaviour that concrete dialects share or override. That
 * behaviour covers built-in function and type tables, import patterns that steer name resolution,
 * identifier quoting and keyword checks, resolve filtering, and call signature matching. Default
 * imports flow from getDefaultImports or forcedContextPattern through getBaseImports into
 * applyImplicitImports, while processImports folds each USE-style statement into the pattern built
 * so far. Resolution hooks feed candidates to a SqlScopeProcessor and return false as soon as the
 * processor asks to stop. Many methods return conservative defaults (false, null, empty), so a
 * subclass overrides only what its database supports.
 */
package com.intellij.sql.dialects;

import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.codeInsight.daemon.impl.analysis.HighlightInfoHolder;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.database.Dbms;
import com.intellij.database.dataSource.LinkedDataSourceHelper;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dialects.DatabaseDialectEx;
import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasModel;
import com.intellij.database.model.DasNamed;
import com.intellij.database.model.DasNamespace;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasOperator;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.ObjectName;
import com.intellij.database.model.basic.BasicNamespace;
import com.intellij.database.model.basic.BasicTableColumn;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.script.generator.NamingService;
import com.intellij.database.script.generator.NamingServices;
import com.intellij.database.symbols.DasSymbol;
import com.intellij.database.types.DasColumniationType;
import com.intellij.database.types.DasType;
import com.intellij.database.types.DasTypeSystem;
import com.intellij.database.types.DasTypeSystemBase;
import com.intellij.database.types.DasTypeSystems;
import com.intellij.database.types.DasTypeUtilsKt;
import com.intellij.database.util.Casing;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.DbSqlUtilCore;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.ObjectPaths;
import com.intellij.database.util.SearchPath;
import com.intellij.database.util.TreePattern;
import com.intellij.database.util.TreePatternNode;
import com.intellij.database.util.TreePatternUtils;
import com.intellij.database.util.Version;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.Trinity;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.sql.SqlBundle;
import com.intellij.sql.completion.SqlCompletionScopeProcessor;
import com.intellij.sql.completion.SqlInsertHandlers;
import com.intellij.sql.completion.SqlQualifiedResolveResult;
import com.intellij.sql.dataFlow.DFABuildingVisitor;
import com.intellij.sql.dataFlow.SqlErrorSpecHelper;
import com.intellij.sql.dialects.dateTime.SqlDateTimeLanguageHelper;
import com.intellij.sql.dialects.functions.SqlFunctionsUtil;
import com.intellij.sql.editor.QuoteIdentifierQuickFix;
import com.intellij.sql.editor.SqlBaseValidationDelegate;
import com.intellij.sql.editor.SqlCloseBlockProcessor;
import com.intellij.sql.editor.SqlValidatingHighlightVisitor;
import com.intellij.sql.formatter.settings.SqlCodeStyleSettings;
import com.intellij.sql.formatter.settings.SqlCodeStyles;
import com.intellij.sql.psi.SqlBatchBlock;
import com.intellij.sql.psi.SqlCommonTokens;
import com.intellij.sql.psi.SqlCompositeElement;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlDbElementType;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlDefinitionHolder;
import com.intellij.sql.psi.SqlElement;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlExpressionList;
import com.intellij.sql.psi.SqlFile;
import com.intellij.sql.psi.SqlFromClause;
import com.intellij.sql.psi.SqlFunctionCallExpression;
import com.intellij.sql.psi.SqlHavingClause;
import com.intellij.sql.psi.SqlIdentifier;
import com.intellij.sql.psi.SqlIdentifierKeywordTokenType;
import com.intellij.sql.psi.SqlIfStatement;
import com.intellij.sql.psi.SqlKeywordTokenType;
import com.intellij.sql.psi.SqlMatchDefineClause;
import com.intellij.sql.psi.SqlOrderByClause;
import com.intellij.sql.psi.SqlParameterDefinition;
import com.intellij.sql.psi.SqlPivotColumnsClause;
import com.intellij.sql.psi.SqlQualifyClause;
import com.intellij.sql.psi.SqlQueryExpression;
import com.intellij.sql.psi.SqlReference;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlScopeProcessor;
import com.intellij.sql.psi.SqlSelectClause;
import com.intellij.sql.psi.SqlSelectStatement;
import com.intellij.sql.psi.SqlStatement;
import com.intellij.sql.psi.SqlTableType;
import com.intellij.sql.psi.SqlThenClause;
import com.intellij.sql.psi.SqlUseDatabaseStatement;
import com.intellij.sql.psi.SqlVariableDefinition;
import com.intellij.sql.psi.impl.SqlBlockStatementImpl;
import com.intellij.sql.psi.impl.SqlColumnDefinitionImpl;
import com.intellij.sql.psi.impl.SqlFunctionCallTableExpressionImpl;
import com.intellij.sql.psi.impl.SqlImplUtil;
import com.intellij.sql.psi.impl.SqlMatchMeasuresClauseImpl;
import com.intellij.sql.psi.impl.SqlNamedParameterValueExpression;
import com.intellij.sql.psi.impl.SqlPositionalReference;
import com.intellij.sql.psi.impl.SqlProcedureDefinitionImpl;
import com.intellij.sql.psi.impl.SqlReferenceImpl;
import com.intellij.sql.psi.impl.SqlReferenceTypeElementImpl;
import com.intellij.sql.psi.impl.SqlSelectIntoNewTableClauseImpl;
import com.intellij.sql.psi.impl.SqlTableTypeBase;
import com.intellij.sql.psi.stubs.elementStubs.SqlColumnStub;
import com.intellij.sql.refactoring.SqlExtractVariableHelper;
import com.intellij.sql.refactoring.extractFunction.SqlExtractFunctionHelper;
import com.intellij.sql.symbols.DasSymbolUtil;
import com.intellij.sql.util.SqlTokenRegistry;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import icons.DatabaseIcons;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract because each dialect must supply getSupportedFunctions. The reserved-entity fields call
 * getDbms() while this class is being constructed, before any subclass constructor body has run,
 * so getDbms must not rely on subclass fields.
 */
public abstract class SqlLanguageDialectEx extends SqlLanguageDialect {
  /**
   * Reserved entities we add to completion lists and that we resolve to proper expression types.
   * Dialects can add there more entities as well
   */
  protected final ReservedEntity myDualEntity   = new ReservedEntity(getDbms(), "dual", ObjectKind.TABLE);

  /**
   * Guards the one-time construction of myTypes in getBuiltInTypes; it is private, so subclasses
   * cannot synchronise on it.
   */
  private final Object myLock = new Object();
  /**
   * Pseudo-columns offered only after a sequence-qualified reference; see
   * processReservedEntitiesWithType.
   */
  private final ReservedEntity myNextValEntity  = new ReservedEntity(getDbms(), "nextval", ObjectKind.COLUMN);
  private final ReservedEntity myCurrValEntity  = new ReservedEntity(getDbms(), "currval", ObjectKind.COLUMN);

  /**
   * Stays null until the first getBuiltInTypes call and afterwards always holds the same map;
   * volatile so other threads see the published reference.
   */
  private volatile Map<String, BuiltinFunction.Type> myTypes;

  protected SqlLanguageDialectEx(@NonNls @NotNull String id) {
    super(id);
  }

  /**
   * Variant that hands a base dialect to the parent constructor along with the id; the reserved
   * entities are created the same way as in the other constructor.
   */
  protected SqlLanguageDialectEx(@NotNull SqlLanguageDialect base, @NonNls @NotNull String id) {
    super(base, id);
  }

  /**
   * Maps a function name to a composite element type registered under "SQL_" plus that name, so
   * "FOO" looks up "SQL_FOO". The result may be null when nothing is registered under that key.
   */
  public @Nullable IElementType getFunctionParserExtension(@NotNull String name) {
    @SuppressWarnings("unused")
    IElementType unused = SqlCompositeElementTypes.SQL_PARAMETER_REFERENCE;
    // force loading of SqlCompositeElementTypes which will init all SqlElementTypes
    return SqlTokenRegistry.findCompositeType("SQL_" + name);
  }

  /**
   * Lazy, once-per-instance initialisation: the first caller inside myLock creates a fresh
   * HashMap, lets addTypes fill it and only then assigns it. No caller can therefore see a
   * half-filled map. Every later call returns that same instance, so all users share it and a
   * change made by one caller is seen by the others.
   */
  public @NotNull Map<String, BuiltinFunction.Type> getBuiltInTypes() {
    synchronized (myLock) {
      if (myTypes == null) {
        Map<String, BuiltinFunction.Type> res = new HashMap<>();
        // Filling happens before the assignment below; if addTypes throws, myTypes stays null and
        // the next call retries from an empty map.
        addTypes(res);
        myTypes = res;
      }
      return myTypes;
    }
  }

  /**
   * Runs once per dialect instance, inside myLock. An override that still wants the simple types
   * must call super before adding its own entries; entries put later replace earlier ones with the
   * same key.
   */
  protected void addTypes(Map<String, BuiltinFunction.Type> types) {
    SqlFunctionsUtil.addSimpleTypes(types, this);
  }

  /**
   * Final, so every dialect of the same DBMS resolves types through the one shared type system.
   */
  public final @NotNull DasTypeSystemBase getTypeSystem() {
    return DasTypeSystems.getTypeSystem(getDbms());
  }

  /**
   * Adds TABLE_FUNCTION only when the expression is the callee of a call inside a table-function
   * expression, or sits directly under a query expression (see isTableFunctionCallRef). A null
   * expression gets NORMAL alone. A fresh EnumSet is built on each call.
   */
  public @NotNull Set<BuiltinFunction.Location> getExpectedFunctionLocations(@Nullable SqlExpression expression) {
    if (expression != null && isTableFunctionCallRef(expression)) {
      return EnumSet.of(BuiltinFunction.Location.NORMAL, BuiltinFunction.Location.TABLE_FUNCTION);
    }
    return EnumSet.of(BuiltinFunction.Location.NORMAL);
  }

  public abstract @NotNull BuiltinFunctions getSupportedFunctions();

  /**
   * Default: every quoted type reference is checked; dialects return false for names they accept
   * unchecked.
   */
  public boolean shouldQuotedTypeReferenceBeChecked(@NotNull String ref) {
    return true;
  }

  /**
   * A reference whose target is an object type may also match collection, alias and table types;
   * all other target kinds get no extra kinds.
   */
  public @NotNull JBIterable<ObjectKind> getExtraKindsStrict(@NotNull SqlReferenceImpl reference) {
    if (reference.getReferenceElementType().getTargetKind() == ObjectKind.OBJECT_TYPE) {
      return JBIterable.of(ObjectKind.COLLECTION_TYPE, ObjectKind.ALIAS_TYPE, ObjectKind.TABLE_TYPE);
    }
    return JBIterable.empty();
  }

  /**
   * Default ignores no parent kinds for any target.
   */
  public @NotNull Set<ObjectKind> getIgnoredParentKinds(@Nullable PsiElement context, @NotNull ObjectKind target) {
    return Collections.emptySet();
  }

  /**
   * Extension point for extra members of a table type; true means processing should continue, and
   * the default contributes nothing.
   */
  public boolean processTypeExtra(SqlTableType type, SqlScopeProcessor processor, ResolveState state, PsiElement place) {
    return true;
  }

  @Override
  public @NotNull DatabaseDialectEx getDatabaseDialect() {
    return DbImplUtilCore.getDatabaseDialect(getDbms());
  }

  /**
   * Default is the identity; dsNames may be null, as both processImports and forcedContextPattern
   * can pass it.
   */
  public @NotNull TreePattern applyImplicitImports(@Nullable ObjectName[] dsNames, @NotNull TreePattern pattern) {
    return pattern;
  }

  /**
   * Only package and object-type definitions are wrapped by default; the definition itself is not
   * inspected.
   */
  public boolean shouldWrap(SqlDefinition o, ObjectKind kind) {
    return kind == ObjectKind.PACKAGE || kind == ObjectKind.OBJECT_TYPE;
  }

  /**
   * Walks the PSI context chain, so any element whose context includes a FROM clause may carry a
   * table alias.
   */
  public boolean isTableAliasAllowedAt(@NotNull PsiElement element) {
    return PsiTreeUtil.getContextOfType(element, SqlFromClause.class) != null;
  }

  public boolean requiresAsForAliasAt(@NotNull PsiElement element) {
    return false;
  }

  /**
   * A zero-parameter prototype can be written without parentheses unless its function marks parens
   * as "required" or analytic as "true". Example: a no-argument analytic function still needs
   * "()", and so does a one-parameter function.
   */
  public boolean canBeCalledWithoutParens(@NotNull BuiltinFunction.Prototype prototype) {
    BuiltinFunction def = prototype.getFunction();
    return prototype.getParams().length == 0 &&
           !"required".equals(def.getDialectAttribute("parens")) &&
           !"true".equals(def.getDialectAttribute("analytic"));
  }

  /**
   * Folds the references of one USE-style statement into the previous pattern prev and returns the
   * new pattern.
   */
  public @NotNull TreePattern processImports(@NotNull List<SqlReferenceExpression> references,
                                             boolean isInclusive,
                                             @NotNull SqlFile sqlFile,
                                             @NotNull TreePattern prev) {
    List<SqlReferenceExpression> refs = new SmartList<>();
    ObjectKind kind = null;
    boolean reset = false;
    // Walks the references from last to first and stops at the first null. A null entry discards
    // prev and returns the file's default initial pattern. All collected references must share one
    // target kind; the assert checks each against the previous one.
    for (SqlReferenceExpression ref : ContainerUtil.iterateBackward(references)) {
      if (ref == null) {
        reset = true;
        break;
      }
      refs.add(ref);
      ObjectKind k = ref.getReferenceElementType().getTargetKind();
      assert kind == null || kind == k;
      kind = k;
    }
    if (reset) return SqlImportBuilder.getDefaultInitialPattern(sqlFile);
    // With no references, prev is returned unchanged unless the dialect allows working without a
    // current schema. In that case the root-to-schema path minus its first kind is reversed, every
    // remaining kind is masked (all flags true) in prev, and implicit imports are then applied.
    // Example: a three-kind path masks its last two kinds in reverse order. With no such path,
    // only implicit imports on an empty pattern remain.
    if (refs.isEmpty()) {
      if (!canBeWithoutCurrentSchema()) return prev;
      List<ObjectKind> path = SqlImportUtil.getSingleRootPath(ObjectKind.SCHEMA, getDbms());
      if (path == null) return applyImplicitImports(null, TreePattern.EMPTY);
      ObjectKind[] kinds = ContainerUtil.reverse(path.subList(1, path.size())).toArray(new ObjectKind[path.size() - 1]);
      boolean[] mask = new boolean[kinds.length];
      Arrays.fill(mask, true);
      return applyImplicitImports(null, TreePatternUtils.mask(prev, kinds, mask, false));
    }

    // One pattern per reference, united; references for which createRefPattern gives null add
    // nothing.
    TreePattern state = TreePatternUtils.union(
      JBIterable.from(refs)
        .transform(ref -> createRefPattern(prev, ref))
        .filter(pattern -> pattern != null)
    );
    // Merges prev with the new pattern through a factory that keeps groups and nodes according to
    // hasSecond, and never merges children.
    state = new TreePatternUtils.GroupedGroupFactory() {
      @Override
      protected boolean checkGroup(TreePatternNode.BaseNaming naming, ObjectKind kind, @NotNull Iterable<TreePatternNode.Group> value) {
        return hasSecond(value);
      }

      @Override
      protected boolean checkNode(TreePatternNode.BaseNaming naming, ObjectKind kind, @NotNull Iterable<TreePatternNode> value) {
        return hasSecond(value);
      }

      @Override
      protected boolean willDestroyEmpty(TreePatternNode.BaseNaming naming, ObjectKind kind, Iterable<TreePatternNode> groups) {
        // Exact negation of hasSecond on the same group list.
        return !hasSecond(groups);
      }

      // Looks at no more than the first two elements. Empty gives false, and a single element
      // gives isInclusive when it is non-null. With two elements the result is true, except when
      // the first is a null element and the second is a node without positive naming. Example: one
      // node with isInclusive false gives false.
      private boolean hasSecond(@NotNull Iterable<?> value) {
        Iterator<?> it = value.iterator();
        Object first = it.hasNext() ? it.next() : null;
        Object second = it.hasNext() ? it.next() : null;
        if (second == null) return first != null && isInclusive;
        if (!(second instanceof TreePatternNode)) return true;
        if (((TreePatternNode)second).naming instanceof TreePatternNode.PositiveNaming) return true;
        if (first == null) return false;
        return true;
      }

      @Override
      public boolean mergeChildren() {
        return false;
      }
    }.merge(Arrays.asList(prev, state));
    return applyImplicitImports(null, state);
  }

  /**
   * Casts the containing file, so the statement must live in a SqlFile.
   */
  public @NotNull TreePattern processImports(@NotNull SqlUseDatabaseStatement stmt, @NotNull TreePattern prev) {
    return processImports(stmt.getUseReferences(), stmt.isInclusive(), (SqlFile)stmt.getContainingFile(), prev);
  }

  /**
   * Default ignores prev and builds the pattern from the reference and its target kind alone;
   * subclasses may use prev.
   */
  protected @Nullable TreePattern createRefPattern(@NotNull TreePattern prev, @NotNull SqlReferenceExpression ref) {
    return SqlImportUtil.createRefPattern(ref, ref.getReferenceElementType().getTargetKind(), getDbms());
  }

  /**
   * Batch blocks, IF/THEN parts, SELECT statements, expressions and definition holders are the
   * containers in which DDL is accepted by default.
   */
  public boolean canContainDdl(@NotNull PsiElement e) {
    return e instanceof SqlBatchBlock ||
           e instanceof SqlIfStatement ||
           e instanceof SqlThenClause ||
           e instanceof SqlSelectStatement ||
           e instanceof SqlExpression ||
           e instanceof SqlDefinitionHolder;
  }

  public @NotNull SqlImportBuilder getImportBuilder() {
    return SqlImportBuilder.INSTANCE;
  }

  /**
   * False by default, so processImports with no references keeps the previous pattern unchanged.
   */
  protected boolean canBeWithoutCurrentSchema() {
    return false;
  }

  /**
   * Resolves the data source's real names once and threads them through the base imports and
   * implicit imports.
   */
  public @NotNull TreePattern getDefaultImports(@Nullable DbDataSource dataSource) {
    ObjectName[] dsNames = SqlImportUtil.getRealDsNames(dataSource);
    TreePattern imports = getBaseImports(dataSource, dsNames);
    return applyImplicitImports(dsNames, imports);
  }

  /**
   * Prefers DATABASE over SCHEMA as the root kind and throws AssertionError if neither is a root.
   * It first looks for a default namespace in the model. When one is found, the pattern is built
   * from it, with a user-named SCHEMA node added only when that namespace is not itself a schema.
   * Without a model, the connection user name becomes a node of the root kind; user "app" thus
   * yields a node app of kind DATABASE or SCHEMA.
   */
  protected @NotNull TreePattern getBaseImports(@Nullable DbDataSource dataSource, @Nullable ObjectName[] dsNames) {
    JBIterable<ObjectKind> kinds = DbImplUtilCore.getMetaModel(getDbms()).getRootNamespaceKinds();
    ObjectKind kind;
    if (kinds.contains(ObjectKind.DATABASE)) kind = ObjectKind.DATABASE;
    else if (kinds.contains(ObjectKind.SCHEMA)) kind = ObjectKind.SCHEMA;
    else throw new AssertionError("Unexpected root kind");
    ObjectName userName = ObjectName.plain(SqlDialectImplUtilCore.getUserName(SqlImportUtil.getConnectionConfig(dataSource)));
    DasNamespace namespace = getDefaultNamespace(dataSource, userName);
    if (namespace != null) {
      return SqlDialectImplUtilCore.createObjectPattern(dsNames, namespace, namespace.getKind() == ObjectKind.SCHEMA ? null : SqlImportUtil.createNodeIfNotNull(userName, ObjectKind.SCHEMA));
    }
    return new TreePattern(SqlImportUtil.createDataSources(dsNames, SqlImportUtil.createNodeIfNotNull(userName, kind)));
  }

  /**
   * A non-empty search path wins: each of its paths becomes an object pattern and the patterns are
   * united. Without a search path, having no data source names gives an empty pattern and having
   * them gives the base imports. Implicit imports are applied in every case.
   */
  public @NotNull TreePattern forcedContextPattern(@Nullable DbDataSource dataSource, @Nullable SearchPath searchPath) {
    ObjectName[] dsNames = SqlImportUtil.getRealDsNames(dataSource);
    TreePattern imports;
    List<ObjectPath> elements = SearchPath.getElements(searchPath);
    if (!elements.isEmpty()) {
      imports = TreePatternUtils.union(JBIterable
                                         .from(elements)
                                         .transform(path -> SqlDialectImplUtilCore.createObjectPattern(dsNames, getDbms(), path, (TreePatternNode.Group[])null))
      );
    }
    else if (dsNames == null) {
      imports = TreePattern.EMPTY;
    }
    else {
      imports = getBaseImports(dataSource, dsNames);
    }
    return applyImplicitImports(dsNames, imports);
  }

  /**
   * Source files use exactly the forced context of the given path.
   */
  public @NotNull TreePattern srcFilePattern(@Nullable DbDataSource dataSource, @NotNull SearchPath object) {
    return forcedContextPattern(dataSource, object);
  }

  /**
   * @return whether reference for the given element type should be considered reference to special function in this dialect
   */
  public boolean isSpecialFunctionReference(@NotNull IElementType elementType) {
    return false;
  }

  public boolean isVariablePrefix(@Nullable String prefix) {
    return false;
  }

  public boolean isMultiIdReference(@NotNull SqlReferenceExpression expression) {
    return false;
  }

  /**
   * Derives the identifier's kind so quoting can depend on it.
   */
  public String quoteIdentifier(@NotNull SqlIdentifier identifier, @NotNull String newElementName) {
    return quoteIdentifier(identifier, newElementName, SqlImplUtil.getIdentifierKind(identifier));
  }

  protected String quoteIdentifier(@NotNull SqlIdentifier identifier, @NotNull String newElementName, @Nullable ObjectKind kind) {
    return quoteIdentifier(identifier.getProject(), newElementName, kind);
  }

  public String quoteIdentifier(@NotNull Project project, @NotNull String newElementName) {
    return quoteIdentifier(project, newElementName, null);
  }

  /**
   * A name the naming service already sees as quoted is returned as is. Quoting is forced when the
   * code style says so or when the name matches a reserved keyword token. Otherwise catToScript
   * decides, using the same quote priority. Example: "select" is enquoted even when the style
   * setting does not force quoting.
   */
  public String quoteIdentifier(@NotNull Project project, @NotNull String newElementName, @Nullable ObjectKind kind) {
    SqlCodeStyleSettings settings = SqlCodeStyles.getSqlSettings(project, this);
    // 2: always quote identifiers
    boolean force = settings.QUOTE_IDENTIFIER == 2 ||
                    isReservedKeyword(SqlTokenRegistry.findTokenType(newElementName));

    NamingService namingService = NamingServices.getNamingService(getDbms());
    if (namingService.isQuoted(newElementName)) {
      return newElementName;
    }
    else {
      return force
             ? namingService.enquote(newElementName, kind, settings.getQuotesPriority())
             : namingService.catToScript(newElementName, kind, true, settings.getQuotesPriority(), false);
    }
  }

  /**
   * Default exposes all parameters; checkArgumentMatch matches calls against this list, so an
   * override here changes which calls match.
   */
  public @NotNull JBIterable<? extends DasArgument> getSignatureParameters(@NotNull DasRoutine routine) {
    return DasUtil.getParameters(routine);
  }

  public boolean supportsSql92CharSetSpecFor(@NotNull IElementType element) {
    return false;
  }

  /**
   * An unknown DBMS falls back to the generic SQL script icon.
   */
  public @NotNull Icon getIcon() {
    Dbms dbms = getDbms();
    return dbms == Dbms.UNKNOWN ? DatabaseIcons.SqlScript : dbms.getIcon();
  }

  /**
   * Positional references skip the name check; all other places keep it.
   */
  public boolean shouldSkipResolveNameCheck(@Nullable DasSymbol symbol, ObjectKind type, @NotNull Set<ObjectKind> expectedTypes, @Nullable PsiElement place) {
    return place instanceof SqlPositionalReference;
  }

  /**
   * In completion for dialects with row-type syntax, places inside a variable's type reference get
   * their own filter. Directly in the type element, tables or views pass when an object type is
   * expected, and so do columns. One reference level deeper, that is after a qualifier, only
   * tables and views pass. All other cases defer to the parent class.
   */
  @Override
  public boolean isResolveTargetAccepted(@Nullable DasSymbol symbol,
                                         ObjectKind type,
                                         @NotNull Set<ObjectKind> expectedTypes,
                                         @Nullable PsiElement place,
                                         boolean strict,
                                         boolean isCompletion) {

    if (isCompletion && supportsRowTypeSyntax()) {
      PsiElement parent = place != null ? place.getParent() : null;
      if (parent instanceof SqlReferenceTypeElementImpl && parent.getParent() instanceof SqlVariableDefinition) {
        return isTableTypeLookupCandidate(type, expectedTypes) || isColumnTypeLookupCandidate(type, expectedTypes);
      }
      PsiElement grandParent = parent != null ? parent.getParent() : null;
      if (parent instanceof SqlReferenceExpression &&
          grandParent instanceof SqlReferenceTypeElementImpl &&
          grandParent.getParent() instanceof SqlVariableDefinition) {
        return ModelConsts.TABLE_OR_VIEW_KINDS.contains(type);
      }
    }

    return super.isResolveTargetAccepted(symbol, type, expectedTypes, place, strict, isCompletion);
  }

  public @NotNull String getDisplayName() {
    return getDbms().getDisplayName();
  }

  /**
   * When the name matches either pseudo-column and the place is qualified by a sequence, both
   * nextval and currval are offered with the integer type, even if only one name matched. A false
   * from the processor stops the whole call.
   */
  @Override
  public boolean processReservedEntitiesWithType(@Nullable String name, @NotNull PsiElement place, boolean resolve, @NotNull SqlScopeProcessor processor) {
    DasTypeSystem typeSystem = getTypeSystem();

    if (SqlImplUtil.equalsInsensitiveOrTrue(name, myNextValEntity.name, resolve) ||
        SqlImplUtil.equalsInsensitiveOrTrue(name, myCurrValEntity.name, resolve)) {
      if (SqlImplUtil.getQualifierKind(place) == ObjectKind.SEQUENCE) {
        if (!processor.executeTarget(myNextValEntity, typeSystem.getIntType(), false, ResolveState.initial())) return false;
        if (!processor.executeTarget(myCurrValEntity, typeSystem.getIntType(), false, ResolveState.initial())) return false;
      }
    }
    return true;
  }

  /**
   * False when the DBMS has no linked-data-source helper. True when the reference explicitly
   * targets the linked kind. For references of kind ANY or NONE, the reference is resolved, and
   * any result whose symbol has the linked kind makes it true.
   */
  private boolean isLinkedDSReference(@NotNull SqlReferenceExpression ref) {
    LinkedDataSourceHelper helper = LinkedDataSourceHelper.of(getDbms());
    if (helper == null) {
      return false;
    }

    ObjectKind linkedKind = helper.getLinkedDataSourceKind();

    ObjectKind kind = ref.getReferenceElementType().getTargetKind();
    if (kind == linkedKind) {
      return true;
    }
    else if (kind == SqlDbElementType.ANY || kind == ObjectKind.NONE) {
      for (ResolveResult result : ref.multiResolve(false)) {
        DasSymbol symbol = DasSymbolUtil.getSymbol(result);
        if (symbol != null && symbol.getKind() == linkedKind) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * No-op hook for dialects that resolve a symbol to further targets.
   */
  public void addExtraResolveTargets(@NotNull SqlScopeProcessor processor, @NotNull ResolveState state, @NotNull SqlReference ref, @NotNull DasSymbol symbol) {
  }

  /**
   * A column lookup on a table-typed qualifier walks that table type's declarations; any other
   * combination leaves the processor untouched.
   */
  public boolean processQualifiedResolve(@NotNull SqlScopeProcessor processor, @NotNull ResolveState state, @NotNull SqlReference ref, @NotNull DasType qualifierType) {
    if (SqlImplUtil.isProcessingOneOf(processor, ObjectKind.COLUMN) && qualifierType instanceof SqlTableType) {
      if (!SqlImplUtil.processDeclarationsInType((SqlTableType)qualifierType, processor, state, ref.getElement())) return false;
    }
    return true;
  }

  /**
   * Order matters: table-type columns come first, then the column scope of a columnated type, then
   * linked data sources, and only then the parent class. Already having results when the column
   * scope is reached returns false, so that scope is searched only while nothing has been found.
   */
  @Override
  public boolean processQualifiedResolve(@NotNull SqlScopeProcessor processor, @NotNull ResolveState state, @NotNull SqlReference ref, @NotNull SqlExpression qualifier) {
    if (!processQualifiedResolve(processor, state, ref, qualifier.getDasType())) return false;

    DasType dasType = DasTypeUtilsKt.unwrap(qualifier.getDasType());
    ResolveState qualifiedState = SqlImplUtil.setQualifier(state, qualifier);
    if (processor.mayAccept(ObjectKind.COLUMN) && dasType instanceof DasColumniationType) {
      if (!processor.isResultEmpty()) return false;
      if (!DasSymbolUtil.processScope(processor, qualifiedState, ((DasColumniationType)dasType).getColumnScope())) return false;
    }

    // For each object the linked qualifier resolves to, the processor's data sources are scanned.
    // Each one is looked up by the object's path among a local data source's linked ids, and the
    // reference is resolved unqualified in the linked source from a fresh state. Non-local sources
    // and paths without a linked source are skipped.
    if (qualifier instanceof SqlReferenceExpression && isLinkedDSReference((SqlReferenceExpression)qualifier)) {
      for (ResolveResult qualifierResult : ((SqlReferenceExpression)qualifier).multiResolve(false)) {
        DasSymbol qualifierSymbol = DasSymbolUtil.getSymbol(qualifierResult);
        DasObject qualifierObject = qualifierSymbol != null ? qualifierSymbol.getDasObject() : null;

        if (ref instanceof SqlReferenceImpl && qualifierObject != null) {
          Project project = qualifier.getProject();
          ObjectPath path = ObjectPaths.of(qualifierObject);
          for (DbDataSource dataSource : processor.getDataSources()) {
            LocalDataSource localDataSource = DbImplUtilCore.getMaybeLocalDataSource(dataSource);
            if (localDataSource == null) continue;
            String linkedDataSourceId = localDataSource.getLinkedDataSourceIds().get(path);
            DbDataSource linkedDataSource = DbPsiFacade.getInstance(project).findDataSource(linkedDataSourceId);
            if (linkedDataSource == null) continue;
            boolean result = ((SqlReferenceImpl)ref).processUnqualifiedResolveInDataSource(processor, ResolveState.initial(),
                                                                                           ((SqlReferenceImpl)ref).getTopLevelSqlFile().getOriginalFile(),
                                                                                           null, false, linkedDataSource);
            if (!result) return false;
          }
        }
      }
      // allow linked ds to be symbol too
      return !processor.isResultEmpty() || processor.executeTarget(DasSymbolUtil.getInlineSymbol(ref, true), null, false, state);
    }

    return super.processQualifiedResolve(processor, state, ref, qualifier);
  }

  /**
   * Completion in a DBMS whose search path lists databases expands only schema children; other
   * cases keep the parent's condition.
   */
  @Override
  public @Nullable Condition<DasObject> getAdditionalExpandCondition(@NotNull SqlScopeProcessor processor, @NotNull PsiElement place) {
    if (processor instanceof SqlCompletionScopeProcessor && getDatabaseDialect().getSearchPathObjectKind() == ObjectKind.DATABASE) {
      return o -> o.getKind() == ObjectKind.SCHEMA;
    }
    return super.getAdditionalExpandCondition(processor, place);
  }

  /**
   * No length limit by default; dialects return their own maximum, possibly per version.
   */
  public int getMaxIdentifierLength(@NotNull SqlIdentifier identifier, @Nullable Version version) {
    return Integer.MAX_VALUE;
  }

  /**
   * Offers the dual table only when columns are not expected. The element must sit in a FROM
   * clause of the same statement, since the search stops at the statement, and must not be
   * qualified. The entity gets an empty table type with a kind check and case-insensitive
   * matching.
   */
  protected boolean processReservedEntitiesWithTypeDual(@Nullable String name, @NotNull PsiElement element, boolean resolve, @NotNull SqlScopeProcessor processor) {
    if (processor.isExpected(ObjectKind.COLUMN)) return true;
    PsiElement parentOfType = PsiTreeUtil.getParentOfType(element, SqlFromClause.class, true, SqlStatement.class);
    if (parentOfType == null) return true;

    if (element instanceof SqlReferenceExpression && ((SqlReferenceExpression)element).getQualifierExpression() != null) return true;

    return processReservedEntitiesWithTypeSimple(myDualEntity, SqlTableTypeBase.EMPTY_TABLE, name, element, resolve, processor, true, false);
  }

  /**
   * Returns true without calling the processor when no routine or constructor is found. Procedures
   * defined in source give their PSI parameters; model routines get their parameters wrapped as
   * symbols. The first false from the processor ends the walk with false.
   */
  public boolean processNamedArgumentCandidates(@Nullable DasSymbol callableSymbol, Processor<? super DasSymbol> processor, @NotNull Project project) {
    DasRoutine routine = SqlFunctionsUtil.getRoutineOrConstructor(callableSymbol);
    if (routine == null) return true;

    Object object = callableSymbol != null ? callableSymbol.getDasObject() : null;
    if (object instanceof SqlProcedureDefinitionImpl) {
      Iterable<SqlParameterDefinition> parameters = ((SqlProcedureDefinitionImpl)object).getArguments();
      for (SqlParameterDefinition parameter : parameters) {
        if (!processor.process(parameter)) {
          return false;
        }
      }
    }
    else {
      for (DasArgument parameter : DasUtil.getParameters(routine)) {
        if (!processor.process(DasSymbolUtil.wrapObjectToSymbol(parameter, project))) {
          return false;
        }
      }
    }

    return true;
  }

  /**
   * Uses the common separator tokens; dialects with other delimiters override.
   */
  @Override
  public TokenSet getStatementSeparators() {
    return SqlCommonTokens.STATEMENT_SEPARATORS;
  }

  /**
   * When a stub exists, its model column decides, and a stub element that is not a table column
   * means false. Without a stub, only an identity clause directly under the column's AST node
   * counts.
   */
  public boolean isAutoIncrementColumn(@NotNull DasColumn column) {
    SqlColumnStub stub = column instanceof SqlColumnDefinitionImpl ? ((SqlColumnDefinitionImpl)column).getGreenStub() : null;
    if (stub != null) {
      BasicTableColumn tc = ObjectUtils.tryCast(stub.getElement(), BasicTableColumn.class);
      return tc != null && tc.isAutoInc();
    }

    // no stub: look for an identity clause in the AST
    ASTNode node = column instanceof PsiElement ? ((PsiElement)column).getNode() : null;
    if (node != null && node.findChildByType(SqlCompositeElementTypes.SQL_COLUMN_GENERATED_AS_IDENTITY_CLAUSE) != null) {
      return true;
    }
    return false;
  }

  /**
   * Adds possible parent kinds to result and returns the same collection. Sources are, in order:
   * the SQL element type's parent, fixed cases, and the metamodel parents of the unaliased kind.
   * Users and system variables can also be their own parents. Example: INDEX adds SCHEMA plus the
   * metamodel parents; whether duplicates collapse depends on the collection passed in.
   */
  @Override
  public <T extends Collection<ObjectKind>> T getParentDbTypes(T result, ObjectKind type) {
    if (type instanceof SqlDbElementType) {
      ContainerUtil.addIfNotNull(result, ((SqlDbElementType)type).parentType);
    }
    if (type == ObjectKind.VARIABLE) {
      result.add(ObjectKind.VARIABLE);
    }

    if (type == ObjectKind.INDEX) {
      result.add(ObjectKind.SCHEMA);
    }
    if (type == ObjectKind.TRIGGER) {
      result.add(ObjectKind.SCHEMA);
    }
    if (type == ObjectKind.OBJECT_TYPE) {
      result.add(ObjectKind.SCHEMA);
    }
    if (type == ObjectKind.PARTITION) {
      result.add(ObjectKind.TABLE);
    }

    if (type == ObjectKind.COLUMN) {
      result.add(SqlDbElementType.PATTERN_SYMBOL);
    }

    DbImplUtilCore.getMetaModel(getDbms()).getParentKinds(unaliased(type)).addAllTo(result);

    if (type == ObjectKind.USER) {
      result.add(ObjectKind.USER);
    }

    if (type == SqlDbElementType.SYSTEM_VARIABLE) {
      result.add(SqlDbElementType.SYSTEM_VARIABLE);
    }

    return result;
  }

  /**
   * Default: every definition follows the current tracer context.
   */
  public boolean respectsCurrentTracerContext(@Nullable SqlDefinition definition) {
    return true;
  }

  /**
   * Default treats the requested parent kind as the implicit parent, with true and an empty
   * string.
   */
  public @NotNull Trinity<ObjectKind, Boolean, String> getImplicitParentInfo(@Nullable SqlDefinition definition, @NotNull ObjectKind parentKind) {
    return Trinity.create(parentKind, true, "");
  }

  /**
   * SELECT statements yield their SELECT INTO new-table clauses without descending into them.
   * Block statements yield their direct child definitions first, then the definitions found
   * recursively in every composite child, which covers nested blocks. Other statements yield
   * nothing.
   */
  public JBIterable<? extends SqlDefinition> extractDefinitions(@NotNull SqlElement statement) {
    if (statement instanceof SqlSelectStatement) {
      return SqlImplUtil.sqlTraverser(statement)
        .expand(Conditions.notInstanceOf(SqlSelectIntoNewTableClauseImpl.class))
        .filter(SqlSelectIntoNewTableClauseImpl.class);
    }
    if (statement instanceof SqlBlockStatementImpl) {
      JBIterable<SqlCompositeElement> children = SqlImplUtil.childrenIt(statement).filter(SqlCompositeElement.class);
      return children
        .filter(SqlDefinition.class)
        .append(children
                  .flatten(child -> extractDefinitions(child)));
    }
    return JBIterable.empty();
  }

  /**
   * References to charsets, collations, tablespaces, generic links, users, system variables, roles
   * and operators are not resolved; all other kinds are.
   */
  public boolean shallResolve(@Nullable SqlReferenceExpression o, ObjectKind type) {
    return
      type != SqlDbElementType.CHARSET &&
      type != ObjectKind.COLLATION &&
      type != ObjectKind.TABLESPACE &&
      type != SqlDbElementType.GENERIC_AT_LINK &&
      type != ObjectKind.USER &&
      type != SqlDbElementType.SYSTEM_VARIABLE &&
      type != ObjectKind.ROLE &&
      type != ObjectKind.OPERATOR;
  }

  /**
   * Final: casing always comes from the database dialect of the same DBMS.
   */
  @Override
  public final @NotNull Casing getCasing(@NotNull ObjectKind kind, @Nullable DasObject context) {
    return getDatabaseDialect().getCasing(kind, context);
  }

  public boolean mayContainExternalPsi() {
    return false;
  }

  /**
   * Triggers and indexes; held in a nested class so the list is created only when that class is
   * first used.
   */
  @Override
  public @NotNull Collection<ObjectKind> getMajorChildKinds() {
    return LazyData.MAJOR_CHILD_KINDS;
  }

  /**
   * Data-table kinds are left out of qualification.
   */
  @Override
  public boolean shouldSkipFromQualification(@NotNull ObjectKind kind) {
    return DbImplUtilCore.isDataTable(kind);
  }

  public boolean canBeQualified(@NotNull SqlIdentifier identifier) {
    return true;
  }

  /**
   * Uses the connection's database name as a quoted schema name, or "default" when it is absent
   * and useSchemaDefault is set.
   */
  protected @NotNull TreePattern getSchemaBaseImports(@Nullable DbDataSource dataSource, @Nullable ObjectName[] dsNames, boolean useSchemaDefault) {
    String schemaName = SqlDialectImplUtilCore.getDatabaseName(SqlImportUtil.getConnectionConfig(dataSource));
    if (schemaName == null && useSchemaDefault) schemaName = "default";
    return new TreePattern(SqlImportUtil.createDataSources(dsNames, SqlImportUtil.createNodeIfNotNull(ObjectName.quoted(schemaName), ObjectKind.SCHEMA)));
  }

  public boolean supportsJoinUsing() {
    return false;
  }

  public boolean supportsNaturalJoin() {
    return false;
  }

  public boolean supportsNestedColumns() {
    return false;
  }

  /**
   * Returns the call only when the element is exactly the callee of its SQL parent call; arguments
   * inside the call and elements outside any call give null.
   */
  public @Nullable SqlFunctionCallExpression getCallByCalleeExpression(@NotNull PsiElement element) {
    return SqlImplUtil.sqlParent(element) instanceof SqlFunctionCallExpression &&
           ((SqlFunctionCallExpression)SqlImplUtil.sqlParent(element)).getCallableExpression() == element
           ? (SqlFunctionCallExpression)SqlImplUtil.sqlParent(element)
           : null;
  }

  /**
   * Hides a symbol only at a call site whose callee is the place, when the symbol's object fails
   * checkArgumentMatch. A null place, a symbol without an object, or a place that is not a callee
   * is never hidden.
   */
  public boolean shouldHide(@Nullable DasSymbol symbol, @Nullable PsiElement place) {
    if (place == null) return false;
    SqlFunctionCallExpression call = getCallByCalleeExpression(place);
    if (call != null) {
      DasObject dasObject = symbol != null ? symbol.getDasObject() : null;
      if (dasObject != null && !checkArgumentMatch(dasObject, call)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Objects that are not routines never match, so at a call site shouldHide hides them.
   */
  protected boolean checkArgumentMatch(@NotNull DasObject dasObject, @NotNull SqlFunctionCallExpression call) {
    if (!(dasObject instanceof DasRoutine)) return false;
    return checkArgumentMatch((DasRoutine)dasObject, call);
  }

  /**
   * Operators always match. Positional arguments fill parameters in order until the first named
   * argument, and a variadic parameter takes all remaining arguments. Named arguments must come
   * last, found by name under this dialect's casing, at or after the first named position. Every
   * unfilled parameter must be defaulted, and every argument type must convert implicitly to its
   * parameter. Example: for f(a, b), f(1, a => 3) fails because a sits at index 0, below the named
   * start 1.
   */
  protected boolean checkArgumentMatch(@NotNull DasRoutine routine, @NotNull SqlFunctionCallExpression call) {
    if (routine instanceof DasOperator) return true;
    SqlExpressionList parameterList = call.getParameterList();
    List<SqlExpression> arguments = parameterList != null ? parameterList.getExpressionList() : Collections.emptyList();
    List<? extends DasArgument> parameters = getSignatureParameters(routine).toList();

    Map<DasArgument, JBIterable<SqlExpression>> argumentMap = new HashMap<>();
    int paramCount = parameters.size();
    int argCount = arguments.size();

    int argIndex = 0;
    while (argIndex < argCount) {
      SqlExpression arg = arguments.get(argIndex);
      if (arg instanceof SqlNamedParameterValueExpression) break;

      // More positional arguments than parameters means no match.
      if (argIndex >= paramCount) return false;
      DasArgument parameter = parameters.get(argIndex);
      if (parameter.isVariadic()) {
        argumentMap.put(parameter, JBIterable.from(arguments.subList(argIndex, argCount)));
        argIndex = argCount;
      }
      else {
        argumentMap.put(parameter, JBIterable.of(arg));
        ++argIndex;
      }
    }

    int namedArgStart = argIndex;
    while (argIndex < argCount) {
      SqlExpression arg = arguments.get(argIndex);
      if (!(arg instanceof SqlNamedParameterValueExpression)) return false;

      SqlReferenceExpression paramRef = (SqlReferenceExpression)((SqlNamedParameterValueExpression)arg).getLOperand();

      final Condition<DasNamed> condition = DbSqlUtilCore.byName(paramRef.getName(), paramRef.isQuoted(), null, this);
      int paramIndex = ContainerUtil.indexOf(parameters, condition);
      // An unknown name gives index -1, which is also below namedArgStart and fails here.
      if (paramIndex < namedArgStart) {
        return false;
      }
      argumentMap.put(parameters.get(paramIndex), JBIterable.of(arg));

      ++argIndex;
    }

    for (DasArgument parameter : parameters) {
      JBIterable<SqlExpression> args = argumentMap.get(parameter);
      if (args == null && !parameter.isDefaulted()) return false;
      if (args == null) continue;
      for (SqlExpression arg : args) {
        if (!getTypeSystem().supportsImplicitConversion(arg.getDasType().toDataType(), parameter.getDasType().toDataType())) {
          return false;
        }
      }
    }

    return true;
  }

  public @Nullable SqlExtractVariableHelper getExtractVariableHelper() {
    return null;
  }

  public @Nullable SqlExtractFunctionHelper getExtractFunctionHelper() {
    return null;
  }

  /**
   * Default only flags identifiers that are reserved keywords in plain SQL, not in the procedural
   * set.
   */
  public @Nullable ProblemDescriptor checkIdentifierText(SqlIdentifier o,
                                                         InspectionManager manager,
                                                         boolean onTheFly) {
    return checkIdentifierIsKeyword(o, manager, onTheFly, false);
  }

  /**
   * An identifier token that wraps a keyword is unwrapped first. pl picks the procedural keyword
   * set instead of the plain one. A match gets a quote quick fix.
   */
  protected @Nullable ProblemDescriptor checkIdentifierIsKeyword(SqlIdentifier o,
                                                                 InspectionManager manager,
                                                                 boolean onTheFly,
                                                                 boolean pl) {
    Object elementType = PsiUtilCore.getElementType(o.getFirstChild());
    if (elementType instanceof SqlIdentifierKeywordTokenType) {
      elementType = ((SqlIdentifierKeywordTokenType)elementType).getKeyword();
    }
    if (elementType instanceof SqlKeywordTokenType && (pl ? isReservedKeywordPL((IElementType)elementType) : isReservedKeyword((IElementType)elementType))) {
      return manager.createProblemDescriptor(o, SqlBundle.message("identifier.1.should.be.quoted", o.getName()),
                                             new QuoteIdentifierQuickFix(this),
                                             ProblemHighlightType.GENERIC_ERROR_OR_WARNING, onTheFly);
    }
    return null;
  }

  /**
   * Flags text whose first character is not a letter, for example "1abc", as an error with a quote
   * fix; empty text passes.
   */
  protected @Nullable ProblemDescriptor checkIdentifierStartsWithLetter(SqlIdentifier o,
                                                                        InspectionManager manager,
                                                                        boolean onTheFly) {
    String text = o.getText();
    if (text.length() > 0 && !Character.isLetter(text.charAt(0))) {
      return manager.createProblemDescriptor(o, SqlBundle.message("identifier.should.start.with.letter"),
                                             new QuoteIdentifierQuickFix(this),
                                             ProblemHighlightType.GENERIC_ERROR, onTheFly);
    }
    return null;
  }

  public @Nullable TextAttributesKey getHighlightingByCustomKind(@NotNull ObjectKind kind) {
    return null;
  }

  /**
   * Each call creates a new validation delegate bound to the given holder.
   */
  public @NotNull SqlValidatingHighlightVisitor.Delegate createValidationDelegate(@NotNull HighlightInfoHolder holder) {
    return new SqlBaseValidationDelegate(this, holder);
  }

  /**
   * Each call builds a new data-flow visitor for this dialect.
   */
  public @NotNull DFABuildingVisitor createDFAVisitor() {
    return new DFABuildingVisitor(this);
  }

  public @NotNull SqlErrorSpecHelper getErrorSpecHelper() {
    return SqlErrorSpecHelper.DEFAULT_INSTANCE;
  }

  public @Nullable SqlDateTimeLanguageHelper getDateTimeHelper() {
    return null;
  }

  // override to get simple case, with only one close block type
  public SqlCloseBlockProcessor @Nullable [] getEnterHandlerBlockProcessors() {
    // Wraps the single processor in a one-element array; null when the dialect has none.
    SqlCloseBlockProcessor processor = getEnterHandlerBlockProcessor();
    return processor != null ? new SqlCloseBlockProcessor[]{processor} : null;
  }

  protected @Nullable SqlCloseBlockProcessor getEnterHandlerBlockProcessor() {
    return null;
  }

  /**
   * Default false turns off the row-type branch in isResolveTargetAccepted.
   */
  protected boolean supportsRowTypeSyntax() {
    return false;
  }

  private static boolean isTableTypeLookupCandidate(ObjectKind type, @NotNull Set<ObjectKind> expectedTypes) {
    return ModelConsts.TABLE_OR_VIEW_KINDS.contains(type) && expectedTypes.contains(ObjectKind.OBJECT_TYPE);
  }

  private static boolean isColumnTypeLookupCandidate(ObjectKind type, @NotNull Set<ObjectKind> expectedTypes) {
    return type == ObjectKind.COLUMN && expectedTypes.contains(ObjectKind.OBJECT_TYPE);
  }

  /**
   * A table or view where an object type is expected gets two lookups: "emp%rowtype", and "emp"
   * with a dot insert handler for picking a column. A column gets "col%type". Any other kind gives
   * null.
   */
  public @Nullable List<LookupElementBuilder> createCompletionLookups(@NotNull SqlQualifiedResolveResult resolveResult,
                                                                      @NotNull String lookupString,
                                                                      @NotNull ObjectKind kind,
                                                                      @NotNull Set<ObjectKind> expectedTypes) {
    if (isTableTypeLookupCandidate(kind, expectedTypes)) {
      return new SmartList<>(LookupElementBuilder.create(resolveResult, lookupString + "%rowtype"),
                             LookupElementBuilder.create(resolveResult, lookupString)
                               .withInsertHandler(SqlInsertHandlers.DOT_INSERT_HANDLER));
    }
    if (isColumnTypeLookupCandidate(kind, expectedTypes)) {
      return Collections.singletonList(LookupElementBuilder.create(resolveResult, lookupString + "%type"));
    }
    return null;
  }

  /**
   * A function call allows aggregates only when it is a built-in named "unnest", in any case; an
   * unresolved function gives false. Select, having, order-by, pivot, match clauses and whole
   * statements allow them; QUALIFY clauses allow them only for one specific DBMS.
   */
  public boolean allowsAggregateCalls(@NotNull PsiElement e) {
    if (e instanceof SqlFunctionCallExpression) {
      BuiltinFunction function = ((SqlFunctionCallExpression)e).getFunctionDefinition();
      if (function == null) return false;
      return function.getName().equalsIgnoreCase("unnest");
    }
    return e instanceof SqlSelectClause ||
           e instanceof SqlHavingClause ||
           (e instanceof SqlQualifyClause && getDbms().isSnowflake()) ||
           e instanceof SqlOrderByClause ||
           e instanceof SqlPivotColumnsClause ||
           e instanceof SqlMatchMeasuresClauseImpl ||
           e instanceof SqlMatchDefineClause ||
           e instanceof SqlStatement;
  }

  /**
   * True for the callee of a function call that sits in a table-function expression, or for any
   * expression directly under a query expression.
   */
  private static boolean isTableFunctionCallRef(@NotNull PsiElement expr) {
    PsiElement parent = expr.getParent();
    return (parent instanceof SqlFunctionCallExpression && parent.getParent() instanceof SqlFunctionCallTableExpressionImpl) ||
           (parent instanceof SqlQueryExpression);
  }

  /**
   * Only a local data source with a loaded model gives a result. The model's current root
   * namespace wins. Without one, the first root namespace whose name equals the fallback is used,
   * compared with the fallback's quoting flag.
   */
  protected static @Nullable DasNamespace getDefaultTopNamespace(@Nullable DbDataSource dataSource, @Nullable ObjectName fallback) {
    LocalDataSource ds = dataSource == null ? null : ObjectUtils.tryCast(dataSource.getDelegate(), LocalDataSource.class);
    DasModel model = ds == null ? null : ds.getModel();
    if (model == null) return null;
    DasNamespace cur = model.getCurrentRootNamespace();
    if (cur == null && fallback != null) {
      cur = model.getModelRoots()
        .filter(DasNamespace.class)
        .filter(n -> Comparing.strEqual(fallback.name, n.getName(), fallback.quoted))
        .first();
    }
    return cur;
  }

  /**
   * A top namespace that is not a schema is narrowed to its current schema when it has one,
   * otherwise kept as is.
   */
  protected static @Nullable DasNamespace getDefaultNamespace(@Nullable DbDataSource dataSource, @Nullable ObjectName fallback) {
    DasNamespace cur = getDefaultTopNamespace(dataSource, fallback);
    if (cur != null && cur.getKind() != ObjectKind.SCHEMA) {
      DasNamespace sc = getCurrentSchema(cur);
      return ObjectUtils.chooseNotNull(sc, cur);
    }
    return cur;
  }

  /**
   * First schema child that is a BasicNamespace flagged current, or null.
   */
  protected static @Nullable DasNamespace getCurrentSchema(@Nullable DasNamespace cur) {
    return cur == null
           ? null
           //noinspection unchecked
           : (DasNamespace)cur
             .getDasChildren(ObjectKind.SCHEMA)
             .filter(BasicNamespace.class)
             .filter(ns -> ns.isCurrent())
             .first();
  }

  /**
   * The entity is sent to the processor when the name matches and either checkType is off or the
   * entity's kind is expected; a false from the processor is passed back at once.
   */
  protected static boolean processReservedEntitiesWithTypeSimple(@NotNull ReservedEntity entity,
                                                                 @Nullable DasType result,
                                                                 @Nullable String name,
                                                                 @NotNull PsiElement place,
                                                                 boolean resolve,
                                                                 @NotNull SqlScopeProcessor processor,
                                                                 boolean checkType,
                                                                 Boolean forcedCaseSense) {
    if (SqlImplUtil.equalsInsensitiveOrTrue(name, entity.getName(), resolve)) {
      if (!checkType || processor.isExpected(entity.getKind())) {
        if (!processor.executeTarget(entity, result, forcedCaseSense, ResolveState.initial())) return false;
      }
    }
    return true;
  }

  /**
   * Prefers the current schema; without one, the first child namespace of any kind named like the
   * fallback.
   */
  protected static @Nullable DasNamespace getDefaultSubNamespace(@Nullable DasNamespace cur, @Nullable ObjectName fallback) {
    if (cur == null) return null;
    DasNamespace schema = getCurrentSchema(cur);
    if (schema == null && fallback != null) {
      return cur
        .getDasChildren(null)
        .filter(DasNamespace.class)
        .filter(n -> Comparing.strEqual(fallback.name, n.getName(), fallback.quoted))
        .first();
    }
    return schema;
  }

  static class LazyData {
    private final static Collection<ObjectKind> MAJOR_CHILD_KINDS = Arrays.asList(ObjectKind.TRIGGER, ObjectKind.INDEX);
  }

  /**
   * Lookup of a dialect's built-in functions by name, by completion prefix and for token-based
   * use; typeMethods gives a nested table of a named type's methods, or null.
   */
  public interface BuiltinFunctions {
    @Nullable BuiltinFunction get(@Nullable String name);

    boolean contains(@Nullable String name);

    @NotNull Iterable<BuiltinFunction> byMatcher(@NotNull PrefixMatcher matcher);

    @NotNull Collection<BuiltinFunction> forTokens();

    @Nullable BuiltinFunctions typeMethods(@NotNull String typeName, boolean exact);
  }
}
