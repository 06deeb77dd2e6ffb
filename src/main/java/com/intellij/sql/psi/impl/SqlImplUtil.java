/*
 * Static helpers for the SQL PSI layer: name resolution through scope processors, building and
 * rebuilding table types, tree walks that look through dummy blocks, and display text. The resolve
 * helpers push declarations into a SqlScopeProcessor along with a ResolveState, and stop with
 * false as soon as the processor refuses an item. The state carries a qualifier, an immediate
 * qualifier, an immediate target and the last query expression under private keys, and each of
 * these is written at most once. Type helpers build anonymous SqlTableType instances from Column
 * lists and rebuild unresolved types through a cache held per holder. Other helpers cover GROUP BY
 * analysis, identifier quoting, trigger events, data source traversal and the VALUES table types.
 */
package com.intellij.sql.psi.impl;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasScopeAware;
import com.intellij.database.model.DasSynonym;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbNamespace;
import com.intellij.database.symbols.DasPredefinedSymbol;
import com.intellij.database.symbols.DasSymbol;
import com.intellij.database.types.DasType;
import com.intellij.database.types.DasTypeUtilsKt;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.NameChecker;
import com.intellij.openapi.diagnostic.Attachment;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;
import com.intellij.psi.stubs.StubBase;
import com.intellij.psi.stubs.StubBuildCachedValuesManager;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.sql.psi.SqlAlterInstruction;
import com.intellij.sql.psi.SqlAlterStatement;
import com.intellij.sql.psi.SqlDbElementType;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlElement;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlFile;
import com.intellij.sql.psi.SqlNameElement;
import com.intellij.sql.psi.SqlQueryExpression;
import com.intellij.sql.psi.SqlReference;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlReferenceList;
import com.intellij.sql.psi.SqlScopeProcessor;
import com.intellij.sql.psi.SqlTableColumnsList;
import com.intellij.sql.psi.SqlTableType;
import com.intellij.sql.psi.SqlTargetContextProvider;
import com.intellij.sql.symbols.DasSymbolUtil;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import com.google.common.collect.Iterables;
import com.intellij.database.model.CasingProvider;
import com.intellij.database.model.DasModel;
import com.intellij.database.model.DasTypedObject;
import com.intellij.database.model.DasUserDefinedType;
import com.intellij.database.model.DataType;
import com.intellij.database.model.PsiObject;
import com.intellij.database.model.properties.DataTypeFactory;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.types.DasArrayType;
import com.intellij.database.types.DasDataBuiltinType;
import com.intellij.database.types.DasTypeCategory;
import com.intellij.database.types.DasTypeFacade;
import com.intellij.database.types.DasTypeSystemBase;
import com.intellij.database.types.DasUnresolvedTypeReference;
import com.intellij.database.util.DbUtil;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.sql.completion.SqlCompletionScopeProcessor;
import com.intellij.sql.dialects.SqlDataSourceMappings;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.intentions.UtilsKt;
import com.intellij.sql.psi.SqlElementTypes;
import com.intellij.sql.psi.SqlParenthesizedExpression;
import com.intellij.sql.psi.SqlTypeElement;
import com.intellij.sql.psi.SqlTypedDefinition;
import com.intellij.sql.symbols.virtual.DasVirtualColumnSymbol;
import com.intellij.util.containers.ConcurrentFactoryMap;
import com.intellij.util.containers.JBIterable;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentMap;
import com.intellij.database.symbols.PsiColumnWithSymbol;
import com.intellij.database.types.DasColumniationType;
import com.intellij.database.types.DasDefinedType;
import com.intellij.database.util.common.StringFun;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.dialects.BuiltinFunction;
import com.intellij.sql.psi.SqlAsExpression;
import com.intellij.sql.psi.SqlCompositeElement;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlExpressionList;
import com.intellij.sql.psi.SqlFunctionCallExpression;
import com.intellij.sql.psi.SqlKeywordTokenType;
import com.intellij.sql.psi.SqlLateralAwareExpression;
import com.intellij.sql.psi.SqlMatchPartitionClause;
import com.intellij.sql.psi.SqlResolveResult;
import com.intellij.sql.psi.SqlTableDefinition;
import com.intellij.sql.psi.SqlTypeCastExpression;
import com.intellij.sql.symbols.DasInlineSymbol;
import com.intellij.util.ArrayUtil;
import java.util.ArrayList;
import org.jetbrains.annotations.Contract;
import com.intellij.database.dialects.DatabaseDialectEx;
import com.intellij.database.model.DasConstraint;
import com.intellij.database.model.DasForeignKey;
import com.intellij.database.model.DasIndex;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbPresentationCore;
import com.intellij.database.psi.DbTable;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.DbSqlUtilCore;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.util.Version;
import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.openapi.util.Trinity;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.sql.dialects.SqlDialectImplUtilCore;
import com.intellij.sql.psi.SqlCommonTokens;
import com.intellij.sql.psi.SqlDefinitionHolder;
import com.intellij.sql.psi.SqlExtraDeclarationsProvider;
import com.intellij.sql.psi.SqlFromClause;
import com.intellij.sql.psi.SqlImplicitDeclarationsProvider;
import com.intellij.sql.psi.SqlLocalDefinition;
import com.intellij.sql.psi.SqlSelectClause;
import com.intellij.sql.psi.SqlSelectStatement;
import com.intellij.sql.psi.SqlStatement;
import com.intellij.sql.psi.SqlTableExpression;
import com.intellij.sql.psi.SqlVisitor;
import com.intellij.sql.psi.SqlWithClause;
import com.intellij.util.ArrayFactory;
import com.intellij.database.model.DasNamespace;
import com.intellij.database.model.DasScopeProcessor;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.database.psi.DbColumn;
import com.intellij.database.types.DasCollectionType;
import com.intellij.database.types.DasMapType;
import com.intellij.database.types.DasTypeSystem;
import com.intellij.database.types.DasTypeSystems;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.sql.psi.SqlColumnDefinition;
import com.intellij.sql.psi.SqlCreateTableStatement;
import com.intellij.sql.psi.SqlExplicitTableExpression;
import com.intellij.sql.psi.SqlIdentifier;
import com.intellij.sql.psi.SqlJoinExpression;
import com.intellij.sql.psi.SqlScopingExpression;
import com.intellij.sql.psi.stubs.SqlStubbedDefinitionImpl;
import com.intellij.sql.symbols.DasPsiWrappingSymbol;
import java.util.function.Supplier;
import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasHideableObject;
import com.intellij.database.model.PsiColumn;
import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.basic.BasicTableOrViewColumn;
import com.intellij.database.script.generator.NamingService;
import com.intellij.database.script.generator.NamingServices;
import com.intellij.openapi.util.Comparing;
import com.intellij.psi.impl.source.tree.LazyParseablePsiElement;
import com.intellij.sql.psi.SqlClause;
import com.intellij.sql.psi.SqlCodeBlockElement;
import com.intellij.sql.psi.SqlCommonKeywords;
import com.intellij.sql.psi.SqlCreateViewStatement;
import com.intellij.sql.psi.SqlImplicitTarget;
import com.intellij.sql.psi.SqlInsertDmlInstruction;
import com.intellij.sql.psi.SqlQueryClause;
import com.intellij.sql.psi.SqlResultSetExpression;
import com.intellij.sql.psi.SqlValuesExpression;
import com.intellij.sql.psi.stubs.SqlLazyParseablePsiElement;
import com.intellij.sql.psi.stubs.elementStubs.SqlColumnStub;
import com.intellij.util.PairFunction;
import java.util.Map;
import kotlin.ranges.IntRange;
import com.intellij.database.model.DasNamed;
import com.intellij.database.util.Case;
import com.intellij.database.util.Casing;
import com.intellij.injected.editor.DocumentWindow;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.sql.database.SqlDataSource;
import com.intellij.sql.dialects.ReservedEntity;
import com.intellij.sql.dialects.SqlImportState;
import com.intellij.sql.psi.SqlDmlInstruction;
import com.intellij.util.SmartList;
import com.intellij.util.text.TextRangeUtil;
import java.util.Comparator;
import java.util.HashSet;
import java.util.function.Predicate;
import com.intellij.psi.PsiRecursiveElementVisitor;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.sql.psi.SqlGroupByClause;
import com.intellij.sql.psi.SqlImplicitSymbol;
import com.intellij.sql.psi.SqlUsingClause;
import com.intellij.sql.slicer.SqlPsiUtilCoreKt;
import com.intellij.util.containers.SmartHashSet;
import com.intellij.lang.BracePair;
import com.intellij.psi.impl.RenameableFakePsiElement;
import com.intellij.sql.psi.SqlTokens;
import icons.DatabaseIcons;
import java.util.EnumSet;
import java.util.Objects;
import javax.swing.Icon;
import com.intellij.sql.psi.SqlStringLiteralExpression;

public final class SqlImplUtil {
  /**
   * Maps a name element to its normalized text. The identifier is not null-checked, so callers
   * must pass a real element.
   */
  public static final Function<SqlNameElement, String> IDENT_TO_NAME = identifier -> {
    return identifier.getNormalizedText();
  };

  /**
   * Shared placeholder table of kind TABLE named DasUtil.NO_NAME, for callers that need a DasTable
   * value when no real table is known.
   */
  public static final DasTable NO_TABLE = new EmptyTable();

  public static final String NULL_STRING = DasUtil.NO_NAME;

  /**
   * Predefined symbol of kind ANY with an unknown dbms and an empty name, usable wherever a symbol
   * that stands for any object is needed.
   */
  public static final DasSymbol ANY_SYMBOL = new DasPredefinedSymbol() {
    @Override
    public @NotNull Dbms getDbms() {
      return Dbms.UNKNOWN;
    }

    @Override
    public @NotNull ObjectKind getKind() {
      return SqlDbElementType.ANY;
    }

    @Override
    public @NotNull String getName() {
      return "";
    }

    @Override
    public boolean isQuoted() { return true; }
  };

  /**
   * Keys under which a resolve carries its context through ResolveState. getModifiedState writes a
   * key only while it is unset, so the value stored first along one resolve is the one the getters
   * below return.
   */
  private static final Key<PsiElement> CURRENT_QUALIFIER = Key.create("CURRENT_QUALIFIER");
  private static final Key<PsiElement> IMMEDIATE_QUALIFIER = Key.create("IMMEDIATE_QUALIFIER");
  private static final Key<PsiElement> IMMEDIATE_TARGET = Key.create("IMMEDIATE_TARGET");
  private static final Key<SqlQueryExpression> LAST_QUERY_EXPRESSION = Key.create("LAST_QUERY_EXPRESSION");
  /**
   * Upper bound on the length of display text built by fromText; trimLong shortens anything
   * longer.
   */
  private static final int ITEM_TEXT_LENGTH = 50;
  /**
   * Matches each run of whitespace, so removeDuplicateSpaces can collapse line breaks and
   * indentation into single spaces.
   */
  private static final Pattern SPACES = Pattern.compile("\\s+");
  /**
   * Key for the stub-build aware cache used by getCacheableDasType. Every caller shares this one
   * key, so an element holds at most one cached type under it.
   */
  private static final Key<StubBuildCachedValuesManager.StubBuildCachedValue<DasType>> GET_CACHEABLE_DAS_TYPE_STUB_BUILDING_KEY = Key.create("sql.cacheableDasType.stub.building");

  private SqlImplUtil() {
  }

  /**
   * A null list element gives an immutable empty list, so callers can iterate without a null
   * check.
   */
  public static @NotNull List<SqlReferenceExpression> getReferenceList(@Nullable SqlReferenceList element) {
    return element == null ? Collections.emptyList() : element.getReferenceList();
  }

  /**
   * Reaches the references through the columns list's own reference list, and treats a null
   * element as empty.
   */
  public static @NotNull List<SqlReferenceExpression> getReferenceList(@Nullable SqlTableColumnsList element) {
    return element == null ? Collections.emptyList() : getReferenceList(element.getColumnsReferenceList());
  }

  /**
   * Gathers, in insertion order and without duplicates, the elements a definition refers to. First
   * come the delegates of its mirror group: the second half of the couple when present, otherwise
   * the first half but only for BODY definitions. Then come the targets of the reference at the
   * last character of the name. That reference is the innermost one covering that character, which
   * is the rightmost part of a qualified name such as the "b" in a.b.
   */
  public static Collection<PsiElement> getReferencedElements(@NotNull SqlDefinition context) {
    Set<PsiElement> result = new LinkedHashSet<>();

    Couple<SqlFileImpl.GroupImpl> mirrorCouple = getMirror(context);
    SqlFileImpl.GroupImpl mirror = mirrorCouple.second != null ? mirrorCouple.second :
                               context.getKind() == SqlDbElementType.BODY ? mirrorCouple.first : null;
    if (mirror != null) {
      mirror.delegates().addAllTo(result);
    }

    SqlElement nameElement = context.getNameElement();
    // An empty name element is skipped, because looking up at length minus one would ask for
    // offset -1.
    PsiReference lastReference = nameElement != null && nameElement.getTextLength() > 0? nameElement.findReferenceAt(nameElement.getTextLength() - 1) : null;
    if (lastReference != null) {
      // A poly-variant reference contributes every candidate from multiResolve. A plain reference
      // contributes only the single target that resolve() returns.
      if (lastReference instanceof PsiPolyVariantReference) {
        ResolveResult[] results = ((PsiPolyVariantReference)lastReference).multiResolve(false);
        for (ResolveResult resolveResult : results) {
          result.add(resolveResult.getElement());
        }
      } else {
        result.add(lastReference.resolve());
      }
    }

    return result;
  }

  /**
   * Only SqlFileImpl keeps mirror groups. For any other containing file the result is an empty
   * couple, so both halves are null.
   */
  public static @NotNull Couple<SqlFileImpl.GroupImpl> getMirror(@NotNull SqlDefinition context) {
    PsiFile file = context.getContainingFile();
    if (file instanceof SqlFileImpl) {
      return ((SqlFileImpl)file).getMirror(context);
    }
    else {
      return Couple.getEmpty();
    }
  }

  // Stores the value only if the state has none for this key yet.
  private static @NotNull <T> ResolveState getModifiedState(@NotNull ResolveState state, Key<T> key, T value) {
    // A null value is ignored as well, so callers can pass optional elements directly.
    // ResolveState.put returns a new state and leaves the given one unchanged, which is why
    // callers must keep the returned value.
    T current = state.get(key);
    if (current == null && value != null) {
      return state.put(key, value);
    }
    return state;
  }

  /**
   * Each of these setters wraps getModifiedState for one key. The matching getters further down
   * read the same keys back out of a state.
   */
  public static @NotNull ResolveState setQualifier(@NotNull ResolveState state, @Nullable PsiElement qualifier) {
    return getModifiedState(state, CURRENT_QUALIFIER, qualifier);
  }

  public static @NotNull ResolveState setImmediateQualifier(@NotNull ResolveState state, @Nullable PsiElement qualifier) {
    return getModifiedState(state, IMMEDIATE_QUALIFIER, qualifier);
  }

  public static @NotNull ResolveState setImmediateTarget(@NotNull ResolveState state, @Nullable PsiElement immediateTarget) {
    return getModifiedState(state, IMMEDIATE_TARGET, immediateTarget);
  }

  /**
   * Feeds the processor the declarations reachable through an already written qualifier, as in
   * t.c. Returning true means "not stopped", so every early return here lets the surrounding
   * scopes carry on with the lookup.
   */
  public static boolean processQualifier(SqlReferenceExpression qualifier, SqlScopeProcessor processor, ResolveState state, PsiElement place) {
    if (qualifier == null) return true;

    // With a concrete target kind, the qualifier matters only if the processor accepts children of
    // that kind. For example, a qualifier expected to be a TABLE is skipped when nothing under a
    // table is wanted.
    ObjectKind expectedTarget = qualifier.getReferenceElementType().getTargetKind();
    if (expectedTarget != SqlDbElementType.ANY) {
      if (!isProcessingChildOf(processor, expectedTarget)) {
        return true;
      }
    }
    else {
      // When the target kind is ANY, every kind the reference might resolve to is tried. The
      // qualifier is skipped only if the processor accepts children of none of them. The cast
      // assumes that every qualifier reference is a SqlReferenceImpl.
      Set<ObjectKind> expectedKinds = ((SqlReferenceImpl)qualifier.getReference()).getExpectedTypes(true);
      boolean any = expectedKinds.stream().anyMatch(kind -> isProcessingChildOf(processor, kind));

      if (!any) return true;
    }

    // If the place lies inside the qualifier, or is the qualifier itself, it is not resolved
    // through that qualifier. Other scopes are left to handle it.
    if (PsiTreeUtil.isContextAncestor(qualifier, place, false)) return true;

    // A StackOverflowError from deeply nested mutual resolution is caught here. It is logged with
    // the text and element type of two ancestor levels of both the place and the qualifier, and
    // true is returned so the resolve continues without this qualifier's members.
    try {
      return processQualifierImpl(qualifier, processor, state, place);
    }
    catch (StackOverflowError s) {
      PsiElement placeParent = place.getParent();
      PsiElement parent = qualifier.getParent();
      //noinspection ConstantConditions
      Logger.getInstance(SqlImplUtil.class).error(
        "SOE while processing qualifier",
        s,
        new Attachment("place parent", getInfo(placeParent) + "\n" + getInfo(placeParent == null ? null : placeParent.getParent())),
        new Attachment("reference parent", getInfo(parent) + "\n" + getInfo(parent == null ? null : parent.getParent()))
      );
      return true;
    }
  }

  /**
   * Text plus element type on separate lines, used only for the diagnostic attachments. A null
   * element gives an empty string.
   */
  private static @NotNull String getInfo(PsiElement element) {
    return element == null ? "" : element.getText()+"\n"+PsiUtilCore.getElementType(element);
  }

  /**
   * Does the qualifier lookup. The qualifier is resolved once. Its immediate target is stored as
   * the immediate qualifier, and the members of its type are offered first. Only when that yields
   * nothing is each resolved symbol walked in turn, whether a plain DAS object, a synonym, a
   * scope-aware symbol, a table or a schema.
   */
  static boolean processQualifierImpl(@NotNull SqlReferenceExpression qualifier,
                                      SqlScopeProcessor processor,
                                      ResolveState state, PsiElement place) {
    ResolveResult[] rs = qualifier.multiResolve(false);
    PsiElement immediate = qualifier.getReference().resolveImmediate();
    ResolveState immediateState = setImmediateQualifier(state, immediate);

    // Table-typed qualifiers, such as a subquery alias or a record variable, expose their columns
    // through their type before the resolved objects are consulted.
    if (!processDeclarationsInType(qualifier, processor, immediateState, place)) return false;

    // Results found through the type take precedence, so the resolved objects are not walked.
    // Returning true still reports that processing was not stopped.
    if (!processor.isResultEmpty()) return true;
    boolean isMajorChildExpected = isMajorChildExpected(processor);

    Project project = qualifier.getProject();
    for (ResolveResult result : rs) {
      DasSymbol s = DasSymbolUtil.getSymbol(result);
      PsiElement e = DasSymbolUtil.getSinglePsiSource(s);
      DasObject o = s != null? s.getDasObject() : null;
      // A symbol with no single PSI source is served straight from the DAS model. Its children are
      // wrapped as symbols and fed with the incoming state, which has no qualifier set for them.
      if (e == null) {
        if (o != null) {
          for (DasObject da : o.getDasChildren(null)) {
            if (!processor.execute(DasSymbolUtil.wrapObjectToSymbol(da, project), state)) return false;
          }
        }
        continue;
      }
      // From here on the resolved element is the qualifier for everything fed, and the processor's
      // resolve context is set to it.
      ResolveState newState = setQualifier(state, e);
      processor.setResolveContext(e);
      if (s.isValid()) {
        // A synonym is replaced by its final target before any members are read. A target that
        // cannot be wrapped, or that is invalid, is skipped, and the PSI source is taken from the
        // target, which may be null.
        if (o instanceof DasSynonym) {
          DasSynonym synonym = (DasSynonym)o;
          o = DasUtil.resolveFinalTarget(synonym);
          s = DasSymbolUtil.wrapObjectToSymbol(o, project);
          if (s == null || !s.isValid()) continue;
          e = DasSymbolUtil.getSinglePsiSource(s);
        }
        if (s instanceof DasScopeAware) {
          if (!((DasScopeAware)s).processDeclarations(processor, newState, null, place)) return false;
        }
        // A table also gains declarations from ALTER statements in the place's file, and from DDL
        // whose target context is this table. That DDL is searched first in the table's own file
        // and then in the place's file when the two differ, so a table defined elsewhere still
        // sees statements written next to the place.
        if (o instanceof DasTable) {
          if (!processAlterStatements(processor, newState, place, o)) return false;
          PsiFile containingFile = e != null ? e.getContainingFile() : null;
          PsiFile placeFile = place.getContainingFile();

          if (!processOnTableCreateStatements(processor, newState, e, containingFile)) return false;
          if (containingFile != null && containingFile != placeFile &&
              !processOnTableCreateStatements(processor, newState, e, placeFile)) {
            return false;
          }
        }
        DbNamespace schema = ObjectUtils.tryCast(o, DbNamespace.class);
        // Schemas expose the major children of their tables, for example indexes listed under a
        // schema, but only when the processor expects a major child kind.
        if (schema != null && schema.getKind() == SqlDbElementType.SCHEMA) {
          if (isMajorChildExpected) {
            if(!processSchemaMajorChildren(processor, schema.createDeclarationProcessor(processor, newState, null, place), schema)) return false;
          }
        }
      }
    }
    return true;
  }

  /**
   * True when the processor expects ANY, or when at least one expected kind is a major child in
   * its dialect. A null processor expects nothing.
   */
  public static boolean isMajorChildExpected(@Nullable SqlScopeProcessor processor) {
    if (processor == null) return false;
    Set<ObjectKind> expectedTypes = processor.getExpectedTypes();
    if (expectedTypes.contains(SqlDbElementType.ANY)) return true;
    for (ObjectKind kind : expectedTypes) {
      if (processor.getDialect().isMajorChild(kind)) return true;
    }
    return false;
  }

  /**
   * Scans the DDL of the file returned by getOriginalFile, so a completion copy of a file sees the
   * real file's statements. Each element that is both a target context provider and a definition
   * is fed to the processor if its target context reference points at the qualifier. A null or
   * non-SQL file contributes nothing.
   */
  private static boolean processOnTableCreateStatements(SqlScopeProcessor processor,
                                                        ResolveState newState,
                                                        PsiElement qualifier,
                                                        PsiFile file) {
    file = file == null ? null : file.getOriginalFile();
    if (file instanceof SqlFile) {
      for (SqlElement sqlElement : ((SqlFile)file).getDdl()) {

        if (sqlElement instanceof SqlTargetContextProvider && sqlElement instanceof SqlDefinition) {
          SqlReferenceExpression e = ((SqlTargetContextProvider)sqlElement).getTargetContextExpression();
          if (e != null && e.getReference().isReferenceTo(qualifier)) {
            if (!processor.execute((SqlDefinition)sqlElement, newState)) return false;
          }
        }
      }
    }
    return true;
  }

  /**
   * Adapts the public overload to scope processing: each matching ALTER instruction offers its own
   * declarations with the given state and place.
   */
  private static boolean processAlterStatements(SqlScopeProcessor processor, ResolveState state, PsiElement place, DasObject qualifier) {
    return processAlterStatements(place.getContainingFile(), place, qualifier, instr -> {
      return instr.processDeclarations(processor, state, null, place);
    });
  }

  /**
   * Hands each instruction of every ALTER statement that targets the qualifier to the processor,
   * and stops when the processor returns false. Non-SQL files, and files whose getOriginalFile is
   * not a SqlFile, contribute nothing.
   */
  public static boolean processAlterStatements(PsiFile file, PsiElement place, DasObject qualifier, Processor<? super SqlAlterInstruction> processor) {
    if (!(file instanceof SqlFile)) return true;
    SqlFile original = ObjectUtils.tryCast(file.getOriginalFile(), SqlFile.class);
    if (original == null) return true;
    NameChecker checker = new NameChecker(qualifier, original.getSqlLanguage());

    for (SqlElement element : original.getDdl()) {
      SqlAlterStatement alterStatement = ObjectUtils.tryCast(element, SqlAlterStatement.class);
      // The ALTER statement that contains the place is skipped, so a statement does not contribute
      // to the resolve of its own references.
      if (alterStatement == null || place != null && PsiTreeUtil.isContextAncestor(alterStatement, place, false)) {
        continue;
      }

      SqlReferenceExpression alterTarget = alterStatement.getAlterTargetReference();
      // Statements whose target name does not match the qualifier, according to NameChecker, are
      // dropped before their reference is resolved.
      if (alterTarget == null || !checker.checkName(alterTarget, null)) {
        continue;
      }

      // Only a qualifier that is itself PSI can be tested with isReferenceTo. A DAS object that is
      // not PSI never matches here.
      if (qualifier instanceof PsiElement && alterTarget.getReference().isReferenceTo((PsiElement)qualifier)) {
        if (!ContainerUtil.process(alterStatement.getAlterInstructions(), processor)) return false;
      }
    }
    return true;
  }

  /**
   * Positions are 1-based, as in ORDER BY 2, which maps to column index 1. When a symbol exists
   * for that column's immediate source it is fed once. The method returns false whether or not a
   * column matched, so the caller stops processing after this lookup. For example, position 3
   * against a two-column type feeds nothing and still returns false.
   */
  public static boolean processPositionalDeclarationInType(SqlTableType table, SqlScopeProcessor processor, ResolveState state, SqlPositionalReference reference) {
    int position = reference.getPosition();

    if (position >= 1 && position <= table.getColumnCount()) {
      PsiElement immediate = table.getImmediateSourceColumnElement(position - 1);
      DasSymbol s = DasSymbolUtil.getSymbolByPsi(immediate);
      if (s != null) {
        processor.execute(s, setImmediateTarget(state, immediate));
      }

      return false;
    }
    return false;
  }

  /**
   * Only lookups for columns, tables, routines or methods can be satisfied by a type. The
   * qualifier's type is unwrapped, and anything that is not a table type ends the lookup with
   * true.
   */
  public static boolean processDeclarationsInType(SqlExpression qualifier, SqlScopeProcessor processor, ResolveState state, PsiElement place) {
    if (!isProcessingOneOf(processor, SqlDbElementType.COLUMN, SqlDbElementType.TABLE, SqlDbElementType.ROUTINE, SqlDbElementType.METHOD)) return true;

    DasType type = DasTypeUtilsKt.unwrap(qualifier.getDasType());
    SqlTableType tableType = ObjectUtils.tryCast(type, SqlTableType.class);
    if (tableType == null) return true;

    return processDeclarationsInType(tableType, processor, state, place);
  }

  /**
   * The place must be a SqlReferenceExpression. The processor receives an inline symbol built from
   * that reference, so the reference still gets a result even though its qualifier's type is
   * unresolved.
   */
  private static void processUnresolvedSymbol(SqlScopeProcessor processor, ResolveState state, PsiElement place) {
    SqlReference reference = ((SqlReferenceExpression)place).getReference();
    DasSymbol symbol = DasSymbolUtil.getInlineSymbol(reference, true);
    processor.execute(symbol, state);
  }

  /**
   * Value holder for one column passed to createType. The name may be null, the element is what
   * the column shows as, and the source element, if any, is what the column comes from.
   */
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

  public static boolean processDeclarationsInType(SqlTableType tableType,
                                                  final SqlScopeProcessor processor,
                                                  ResolveState state,
                                                  final PsiElement place) {
    // When a column or attribute is looked up through an unresolved type reference, a single
    // inline symbol is fed, qualified by the type element, and the lookup ends there.
    if (tableType instanceof SqlTableTypeBase.UnresolvedRefType &&
        place instanceof SqlReferenceExpression &&
        isProcessingOneOf(processor, SqlDbElementType.COLUMN, SqlDbElementType.OBJECT_ATTRIBUTE)) {
      state = setQualifier(state, tableType.getTypeElement());
      processUnresolvedSymbol(processor, state, place);
      return true;
    }

    Project project = place.getProject();

    // Methods of the type are offered, qualified by its type element, whenever routines or methods
    // are wanted. This happens before the column checks below, which may return early.
    if (isProcessingOneOf(processor, SqlDbElementType.ROUTINE, SqlDbElementType.METHOD)) {
      ResolveState qualifiedState = setQualifier(state, tableType.getTypeElement());
      for (DasObject m : tableType.getMethods()) {
        if (!processor.execute(DasSymbolUtil.wrapObjectToSymbol(m, project), qualifiedState)) return false;
      }
    }
    // The rest deals only with column-like members. A lookup for routines alone ends here.
    if (!isProcessingOneOf(processor, SqlDbElementType.COLUMN, SqlDbElementType.TABLE, SqlDbElementType.OBJECT_ATTRIBUTE)) {
      return true;
    }

    // An asterisk reference gets one synthetic SqlAsteriskSymbol standing for every column, given
    // as the immediate target. The symbol's context is the type's immediate type element when it
    // has one, and the place otherwise.
    if (isAsteriskRef(place)) {
      SqlReferenceExpression asteriskRef = (SqlReferenceExpression)place;
      PsiElement immediateTypeElement = tableType.getImmediateTypeElement();
      PsiElement context = immediateTypeElement != null ? immediateTypeElement : place;
      PsiElement target = new SqlAsteriskSymbol(context, tableType);
      return processor.execute(DasSymbolUtil.getInlineSymbol(asteriskRef.getReference()), setImmediateTarget(state, target));
    }

    if (place instanceof SqlPositionalReference) {
      return processPositionalDeclarationInType(tableType, processor, state, (SqlPositionalReference)place);
    }

    // Holds the last qualifier handled, so each qualifier symbol and its ALTER statements are
    // processed once per run of adjacent columns. Qualifiers t1, t1, t2 handle t1 and then t2.
    // Qualifiers t1, t2, t1 handle t1 twice.
    PsiElement prevQualifier = null;
    for (int i = 0, count = tableType.getColumnCount(); i < count; ++i) {
      if (!tableType.isResolvableColumn(i)) continue;

      PsiElement columnQualifier = tableType.getColumnQualifier(i);
      PsiElement immediateSource = tableType.getImmediateSourceColumnElement(i);

      // Each column is fed with its own qualifier and its immediate source as the immediate
      // target, and the processor's resolve context follows the column's qualifier.
      ResolveState target = setImmediateTarget(setQualifier(state, columnQualifier), immediateSource);
      processor.setResolveContext(columnQualifier);

      PsiElement element = tableType.getColumnElement(i);
      PsiElement sourceElement = tableType.getSourceColumnElement(i);

      // A column that is a definition stands for itself. Otherwise its source element is preferred
      // when it has one. For a select item t.a over table t, the reference t.a becomes the source,
      // and its resolve results are what get fed.
      PsiElement source = !(element instanceof SqlDefinition) && sourceElement != null ? sourceElement : element;

      // Parentheses are removed, so a select item (t.a) resolves the same way as t.a.
      if (source instanceof SqlParenthesizedExpression pe) {
        source = UtilsKt.deparenthesize(pe);
      }

      ResolveResult[] resolveResults = source instanceof SqlReferenceExpression
                                       ? ((SqlReferenceExpression)source).multiResolve(false)
                                       : ResolveResult.EMPTY_ARRAY;

      if (resolveResults.length > 0) {
        for (ResolveResult r : resolveResults) {
          DasSymbol s = DasSymbolUtil.getSymbol(r);
          if (s != null && !processor.execute(s, target)) return false;
        }
      }
      else {
        // A source without resolve results is fed by its own symbol. If it has none, a virtual
        // column symbol is made from the column's name and quoting. A column with an empty name is
        // skipped entirely.
        DasSymbol symbol = DasSymbolUtil.getSymbolByPsi(source);
        if (symbol == null) {
          String name = tableType.getColumnName(i);

          if (StringUtil.isEmpty(name)) {
            continue;
          }

          symbol = new DasVirtualColumnSymbol(name, tableType.isColumnQuoted(i), source);
        }

        if (!processor.execute(symbol, target)) return false;
      }

      if (columnQualifier != null && columnQualifier != prevQualifier) {
        prevQualifier = columnQualifier;

        // The qualifier's own symbol is offered during a completion that has not yet accepted any
        // variant, or when the place is unqualified. The processor's answer for it is ignored.
        if (processor instanceof SqlCompletionScopeProcessor && !hasAcceptedCompletionSuggestions(processor) ||
            !isQualifiedContext(place)) {
          DasSymbol qualifierSymbol = DasSymbolUtil.getSymbolByPsi(columnQualifier);
          if (qualifierSymbol != null) {
            processor.execute(qualifierSymbol, state);
          }
        }

        // Alter statements are only walked while no completion variant has been accepted
        if (!hasAcceptedCompletionSuggestions(processor)) {
          // Only a qualifier that is itself a DasTable can be matched against ALTER statements.
          if (columnQualifier instanceof DasTable) {
            if (!processAlterStatements(processor, state, place, (DasObject)columnQualifier)) return false;
          }
        }
      }
    }

    // Dialect-specific extra members of the type are offered last, after all regular columns.
    if (!getSqlDialectSafe(place).processTypeExtra(tableType, processor, state, place)) return false;
    return true;
  }


  private static boolean isQualifiedContext(@Nullable PsiElement place) {
    return place instanceof SqlReferenceExpression && ((SqlReferenceExpression)place).getQualifierExpression() != null;
  }

  private static boolean hasAcceptedCompletionSuggestions(@Nullable SqlScopeProcessor processor) {
    return processor instanceof SqlCompletionScopeProcessor && ((SqlCompletionScopeProcessor)processor).hasAcceptedCompletionVariants();
  }

  /**
   * Returns the nearest parent that is not an SQL_DUMMY_BLOCK. It moves up through the stub tree
   * when the element has a stub, and through the AST otherwise. A null element gives null.
   */
  @Nullable
  public static PsiElement sqlParent(@Nullable PsiElement e) {
    PsiElement parent = e == null ? null : getStubOrPsiParent(e);
    while (parent != null) {
      if (PsiUtilCore.getElementType(parent) == SqlElementTypes.SQL_DUMMY_BLOCK) {
        parent = getStubOrPsiParent(parent);
        continue;
      }
      return parent;
    }
    return null;
  }

  @NotNull
  public static CasingProvider getCasingProvider(@NotNull SqlLanguageDialectEx dialect,
                                                 @NotNull Iterable<? extends DbDataSource> dataSources) {
    // Only the first data source is consulted. With no data sources, or when the first one's model
    // is the empty model, the dialect itself supplies the casing.
    DbDataSource dataSource = Iterables.getFirst(dataSources, null);
    DasModel model = dataSource == null ? DasUtil.emptyModel() : dataSource.getModel();
    return model == DasUtil.emptyModel() ? dialect : model;
  }

  @NotNull
  public static List<DbDataSource> getDataSources(@NotNull PsiElement element) {
    PsiFile file = element.getContainingFile();
    // Data sources mapped to the element's containing file, copied into a list.
    return SqlDataSourceMappings.getInstance(file.getProject()).getDataSources(file).stream().toList();
  }

  /**
   *
   * @param minLevel level 0 is the type itself, its parents are at level 1
   * @param maxLevel level 0 is the type itself, its parents are at level 1
   * @return current level
   */
  public static int getParentTypes(@NotNull SqlLanguageDialect dialect,
                                   ObjectKind type,
                                   int minLevel,
                                   int maxLevel,
                                   @NotNull Set<ObjectKind> ignored,
                                   Set<? super ObjectKind> result) {
    // A negative maxLevel means unbounded. A bounded range with minLevel above maxLevel is
    // rejected.
    if (maxLevel > 0 && minLevel > maxLevel) {
      throw new IllegalArgumentException();
    }

    // Level 0 is the type itself. It is added when minLevel allows it, and maxLevel 0 returns
    // straight after that.
    if (minLevel <= 0) result.add(type);
    if (maxLevel == 0) return 0;

    // Breadth-first walk over the parent kinds. The ignored kinds are removed from the direct
    // parents only.
    LinkedList<ObjectKind> queue = new LinkedList<>();

    dialect.getParentDbTypes(queue, type);
    queue.removeAll(ignored);

    int curLevel = 0;
    // curSize counts the entries of the current level still waiting in the queue. When it reaches
    // zero, that level is complete. For example, COLUMN with parent TABLE and grandparent SCHEMA,
    // minLevel 1 and maxLevel -1, adds TABLE as level 1 and then SCHEMA as level 2.
    int curSize = queue.size();
    Set<ObjectKind> levelSet = new LinkedHashSet<>();
    while (!queue.isEmpty()) {
      ObjectKind cur = queue.removeFirst();
      curSize--;
      // isAdded is false for a kind already seen in this level, so its parents are not queued
      // twice.
      boolean isAdded = levelSet.add(cur);

      if (curSize == 0) {
        curLevel++;
        if (minLevel <= curLevel && (maxLevel < 0 || curLevel <= maxLevel)) {
          // When a level adds nothing new to the result, for instance because those kinds were
          // already present, the walk stops and returns that level.
          if (!result.addAll(levelSet)) return curLevel;
        }
        levelSet.clear();
      }
      // The loop stops once maxLevel is reached, before queuing the next level's parents.
      if (maxLevel > -1 && curLevel == maxLevel) break;

      if (isAdded) {
        //noinspection unchecked
        dialect.getParentDbTypes(queue, cur);
      }

      // The next level's size is taken only after the last entry of the current level has queued
      // its parents.
      if (curSize == 0) curSize = queue.size();
    }
    return curLevel;
  }
  @NotNull
  public static SqlTableType createType(String name, @NotNull final List<? extends Column> result, @Nullable final PsiElement qualifier, String vagueArg){
    // Every column is described by one shared DataType named "table", with vagueArg as its
    // argument text. An empty list gives the shared EMPTY_TABLE instead of a new instance.
    final DataType dataType = DataTypeFactory.ofArgs(null, "table", vagueArg, false);
    return result.isEmpty() ? SqlTableTypeBase.EMPTY_TABLE : new SqlTableTypeBase() {

      @Override
      @NotNull
      public DataType toDataType() {
        return dataType;
      }

      @Override
      @NotNull
      public List<DasObject> getMethods() {
        return Collections.emptyList();
      }

      @Override
      public @Nullable String getTypeName() {
        return name;
      }

      @Override
      public int getColumnCount() {
        return result.size();
      }

      @Override
      public String getColumnName(int i) {
        return result.get(i).name;
      }

      @Override
      public boolean isColumnQuoted(int i) {
        Column column = result.get(i);
        // A column's quoting comes from its element when that element states it. Otherwise it
        // comes from the source element, and is false when neither states it; a null from isQuoted
        // means "not stated".
        Boolean explicitlyQuoted = isQuoted(column.element);
        return explicitlyQuoted == null ? Boolean.TRUE.equals(isQuoted(column.sourceElement)) : explicitlyQuoted;
      }

      @Override
      public DasType getColumnDasType(int i) {
        return result.get(i).dasType;
      }

      @Override
      @Nullable
      public PsiElement getColumnQualifier(int i) {
        // All columns of the built type share the one qualifier given to createType, whatever the
        // index.
        return qualifier;
      }

      @NotNull
      @Override
      public PsiElement getColumnElement(int i) {
        return result.get(i).element;
      }

      @Override
      public PsiElement getSourceColumnElement(int i) {
        return result.get(i).sourceElement;
      }
    };
  }

  @NotNull
  public static SqlTableType createType(@NotNull final List<? extends Column> result, @Nullable final PsiElement qualifier) {
    // Unnamed type whose argument text uses a space between each column's name and type.
    return createType(null, result, qualifier);
  }

  @NotNull
  public static SqlTableType createType(String name, @NotNull final List<? extends Column> result, @Nullable final PsiElement qualifier) {
    return createType(name, " ", result, qualifier);
  }

  @NotNull
  public static SqlTableType createType(String name, String typeSeparator, @NotNull List<? extends Column> result, @Nullable PsiElement qualifier) {
    // Builds the argument text as comma-separated entries of the column name, the separator and
    // the type specification. A column with a null name contributes only its specification. For
    // example, columns (a, int) and (null, text) with a space separator give "a int,text".
    StringBuilder args = new StringBuilder();
    for (Column column : result) {
      if (!args.isEmpty()) {
        args.append(",");
      }
      if (column.name != null) {
        args.append(column.name).append(typeSeparator);
      }
      args.append(column.dasType.getSpecification());
    }
    return createType(name, result, qualifier, args.toString());
  }


  @NotNull
  public static DasType getDasType(@NotNull SqlTypedDefinition definition,
                                   @NotNull SqlLanguageDialectEx dialect,
                                   @Nullable PsiElement place) {
    // The declared type wins unless it is unknown or of RECORD category. In those two cases the
    // dialect's type system derives one from the definition and the place, and the declared type
    // is kept only if that attempt is also unknown.
    DasType declaredType = definition.getDasType();
    if (declaredType != DasTypeSystemBase.UNKNOWN && DasTypeUtilsKt.getCategory(declaredType) != DasTypeCategory.RECORD) {
      return declaredType;
    }

    DasType type = dialect.getTypeSystem().getDefinitionType(definition, place);
    return type == DasTypeSystemBase.UNKNOWN ? declaredType : type;
  }

  @NotNull
  public static DasType getDasType(@NotNull DasTypedObject object,
                                   @NotNull SqlLanguageDialectEx dialect,
                                   @NotNull PsiElement context) {
    return getDasType(object, dialect, context, context, context.getProject());
  }

  @NotNull
  public static DasType getDasType(@NotNull DasTypedObject object,
                                   @NotNull SqlLanguageDialectEx dialect,
                                   @NotNull UserDataHolder holder,
                                   @Nullable PsiElement context,
                                   @NotNull Project project) {
    // Typed SQL definitions already know their type. Any other object is unwrapped and passed
    // through rebuildDasType. A user-defined type contributes its own type rather than its
    // declared one.
    if (object instanceof SqlTypedDefinition typedDef) {
      return typedDef.getDasType();
    }
    else {
      DasType dasType = object instanceof DasUserDefinedType typeDef ? typeDef.getSelfDasType() : object.getDasType();
      return rebuildDasType(DasTypeUtilsKt.unwrap(dasType, true, object), dialect, holder, context, project);
    }
  }

  @NotNull
  public static DasType getArrayElement(@NotNull DasType type) {
    // Strips a single array level only, so an array of arrays yields the inner array type.
    // Non-array types are returned unchanged.
    return type instanceof DasArrayType ? ((DasArrayType)type).getComponentType() : type;
  }

  @NotNull
  public static DasType getDasType(@NotNull DasUserDefinedType type, @NotNull PsiElement element, @NotNull SqlLanguageDialectEx dialect) {
    // Each typed PSI child of the user-defined type becomes one column, typed recursively through
    // getDasType. The qualifier is the given element.
    JBIterable<DasTypedObject> children = type.getDasChildren(null).filter(DasTypedObject.class);
    List<Column> columns = children.filter(PsiObject.class).transform(child -> new Column(child.getName(), getDasType(child, dialect, child, child, child.getProject()), child, child)).toList();
    if (!columns.isEmpty()) {
      return createType(columns, element);
    }
    else {
      // A type with no typed PSI children is rebuilt from its name alone and resolved against its
      // DAS object.
      DataType dataType = DataTypeFactory.ofArgs(null, type.getName(), null, true);
      DasType rebuildType = dialect.getTypeSystem().createDasType(dataType);
      return DasTypeFacade.resolve(rebuildType, DbUtil.getDasObject(type));
    }
  }

  @NotNull
  public static DasType rebuildDasType(@NotNull DasType dasType, @NotNull SqlLanguageDialectEx dialect, @NotNull PsiElement context) {
    return rebuildDasType(dasType, dialect, context, context, context.getProject());
  }

  @NotNull
  public static DasType rebuildDasType(@NotNull DasType dasType,
                                       @NotNull SqlLanguageDialectEx dialect,
                                       @NotNull UserDataHolder holder,
                                       @Nullable PsiElement context,
                                       @NotNull Project project) {
    // Only unresolved type references, and builtin types of unknown category, are rebuilt.
    // Everything else is returned as given.
    if (dasType instanceof DasUnresolvedTypeReference || dasType instanceof DasDataBuiltinType && DasTypeUtilsKt.getCategoryOrUnknown(dasType) == DasTypeCategory.UNKNOWN) {
      // The cache lives on the holder and maps a (type, dialect) pair to the rebuilt type, with
      // soft values. It is dropped on any PSI modification. The map is created on first use for a
      // holder, so the context and project captured at that point serve every later key.
      ConcurrentMap<Pair<DasType, SqlLanguageDialectEx>, DasType> cachedMap = CachedValuesManager.getManager(project).getCachedValue(holder, () -> CachedValueProvider.Result.create(
        ConcurrentFactoryMap.create(
          key -> computeRebuiltDasType(key.first, key.second, context, project), ContainerUtil::createConcurrentSoftValueMap
        ),
        PsiModificationTracker.MODIFICATION_COUNT
      ));
      return cachedMap.get(Pair.create(dasType, dialect));
    }
    return dasType;
  }

  @NotNull
  private static DasType computeRebuiltDasType(DasType dasType,
                                               SqlLanguageDialect language,
                                               @Nullable PsiElement context,
                                               @NotNull Project project) {
    // Rebuilding reparses the type's specification text as a type element in the given context.
    // The type of that fresh element is the result, and unknown is returned when the text does not
    // parse.
    SqlTypeElement type = SqlPsiElementFactory.createDataTypeFromText(dasType.getSpecification(), language, project, context, true);
    if (type != null) {
      // the generated type element is resolved without data sources
      SqlReferenceImpl.IGNORE_DATA_SOURCES.set(type.getContainingFile(), true);
    }
    return type == null ? DasTypeSystemBase.UNKNOWN : type.getDasType();
  }

  /**
   * These getters read back what the set methods stored. Each one returns null when that part of
   * the context was never set.
   */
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


  /**
   * These read the same context from a resolve result. Results that are not SqlResolveResult carry
   * none, so null is returned.
   */
  public static @Nullable PsiElement getQualifier(@Nullable ResolveResult resolve) {
    return resolve instanceof SqlResolveResult ? ((SqlResolveResult)resolve).getQualifier() : null;
  }

  public static @Nullable PsiElement getImmediateQualifier(@Nullable ResolveResult resolve) {
    return resolve instanceof SqlResolveResult ? ((SqlResolveResult)resolve).getImmediateQualifier() : null;
  }

  public static @Nullable PsiElement getImmediateTarget(@Nullable ResolveResult resolve) {
    return resolve instanceof SqlResolveResult ? ((SqlResolveResult)resolve).getImmediateTarget() : null;
  }


  /**
   * Elements before e, nearest first, with dummy blocks kept as single elements.
   */
  public static @NotNull JBIterable<PsiElement> revSiblings(@NotNull PsiElement e) {
    return getSiblingElements(e, SyntaxTraverser.psiApiReversed(), false);
  }

  private static @NotNull JBIterable<PsiElement> getSiblingElements(@NotNull PsiElement e,
                                                                   SyntaxTraverser.ApiEx<PsiElement> api,
                                                                   boolean noDummy) {
    // the element itself and the dummy blocks wrapping it
    JBIterable<PsiElement> parents = api.parents(e).takeWhile(o -> o == e || api.typeOf(o) == SqlElementTypes.SQL_DUMMY_BLOCK);
    // For e and each dummy block wrapping it, the siblings on the walking side are taken. An
    // element inside dummy block D therefore yields its own neighbours within D first, then D's
    // neighbours.
    JBIterable<? extends PsiElement> roots = parents.flatten(p -> api.siblings(p).skip(1));
    SyntaxTraverser<PsiElement> elements = sqlTraverser().withRoots(roots);
    // With noDummy, sibling dummy blocks are replaced by their contents. Otherwise every sibling
    // is returned without descending into it.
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
    // Reverse traverser in which dummy blocks are transparent, so their children appear where the
    // block would be.
    return SyntaxTraverser.revPsiTraverser().forceDisregardTypes(Conditions.equalTo(SqlElementTypes.SQL_DUMMY_BLOCK)).withRoot(element);
  }

  public static @NotNull JBIterable<PsiElement> sqlRevChildren(@Nullable PsiElement element) {
    // Direct children in reverse order, with the children of dummy blocks in place of the blocks
    // themselves.
    return sqlRevTraverser(element).expandAndSkip(Conditions.is(element)).traverse();
  }

  public static @NotNull JBIterable<PsiElement> sqlChildrenNoWS(@Nullable PsiElement element) {
    return sqlChildren(element).filter(e -> !(e instanceof PsiWhiteSpace));
  }

  /**
   * Matches elements whose element type is one of the given types. A null element has a null type
   * and matches only if null is among the types.
   */
  public static @NotNull Condition<PsiElement> byElementType(IElementType @NotNull ... types) {
    return element -> ArrayUtil.contains(getElementType(element), types);
  }

  public static @NotNull JBIterable<PsiElement> sqlParents(@Nullable PsiElement e) {
    SyntaxTraverser.ApiEx<PsiElement> api = SyntaxTraverser.psiApi();
    // Ancestors without dummy blocks, so callers see the SQL structure only.
    return api.parents(e).filter(Conditions.compose(api.TO_TYPE, Conditions.notEqualTo(SqlElementTypes.SQL_DUMMY_BLOCK)));
  }

  public static @NotNull JBIterable<SqlCompositeElement> sqlCompositeElements(@Nullable PsiElement root) {
    // Keyword tokens are ignored. Only the root and SQL batch blocks are expanded, so composite
    // elements nested inside batch blocks are listed as if they were top level.
    SyntaxTraverser<PsiElement> s = sqlTraverser(root).filterTypes(Conditions.notInstanceOf(SqlKeywordTokenType.class));
    return s.expand(Conditions.or(Conditions.is(root), Conditions.compose(s.api.TO_TYPE, Conditions.equalTo(SqlCompositeElementTypes.SQL_BATCH_BLOCK)))).filter(SqlCompositeElement.class);
  }

  /**
   * Peels any depth of parentheses, so ((x)) gives x. A parenthesized expression with no inner
   * expression gives null.
   */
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
   * Column name for a select item. Name elements and DAS objects give their name. Any other
   * expression gives its text, which some dialects upper-case, and one dialect also strips of
   * spaces, so a + b becomes "A+B". One dialect gives an empty name inside a match partition
   * clause.
   */
  private static @Nullable String getNameOrText(@Nullable PsiElement e, @NotNull SqlLanguageDialectEx dialect) {
    if (e instanceof SqlNameElement) return ((SqlNameElement)e).getName();
    if (e instanceof DasObject) return ((DasObject)e).getName();
    if (e != null) {
      Dbms dbms = dialect.getDbms();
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
   * Named items can always be resolved as column names. For arbitrary expressions, the listed
   * dialects do not allow resolution by the expression text.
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
   * Name elements and definitions report their own quoting. Any other expression is treated as
   * quoted, so its text is matched exactly.
   */
  private static boolean shouldQuote(@Nullable PsiElement e) {
    if (e instanceof SqlNameElement) return ((SqlNameElement)e).isQuotedIdentifier();
    if (e instanceof SqlDefinition) return ((SqlDefinition)e).isNameQuoted();
    return true;
  }

  public static @Nullable SqlTableType convertToTableType(@NotNull DasType type, @NotNull PsiElement context) {
    // Collection wrappers are removed first, so an array of rows is treated as its row type.
    // Columnized types and defined object types are converted, and anything else gives null.
    DasType unwrapped = DasTypeUtilsKt.unwrapCollections(type);
    if (unwrapped instanceof SqlTableType) return (SqlTableType)unwrapped;
    if (unwrapped instanceof DasColumniationType) return new TableBasedSqlTableTypeImpl<>(context, ((DasColumniationType)unwrapped).getColumnScope().getAllElements(), null);
    if (unwrapped instanceof DasDefinedType) {
      return SqlTableTypeBase.createObjectTypeType(((DasDefinedType)unwrapped).getTypeClass().getDefinition(), unwrapped instanceof PsiElement ? (PsiElement) unwrapped : context, context);
    }
    return null;
  }


  /**
   * Builds the row type of a select list, one column per item, adding them to EMPTY_TABLE one at a
   * time.
   */
  public static @NotNull SqlTableType getSelectType(@NotNull List<? extends SqlExpression> list,
                                                    @Nullable PsiElement qualifier) {
    SqlTableType result = SqlTableTypeBase.EMPTY_TABLE;
    for (SqlExpression e : list) {
      if (e instanceof SqlAsExpression) {
        // An alias list, as in expr AS (a, b), contributes one column per alias, and the item
        // itself is not added again.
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
      // In the dialects listed, casts are unwrapped until none remains, so the column is named
      // after the casted expression. Both x::int and cast(x as int) give the name of x. A cast
      // function with no arguments stops the unwrapping.
      if (dbms.isPostgres() || dbms.isVertica() || dbms.isHive()) {
        while (true) {
          if (e instanceof SqlTypeCastExpression) e = ((SqlTypeCastExpression)e).getExpression();
          else if (e instanceof SqlFunctionCallExpression) {
            BuiltinFunction builtin = ((SqlFunctionCallExpression)e).getFunctionDefinition();
            if (builtin != null && builtin.getName().equalsIgnoreCase("cast")) {
              SqlExpressionList params = ((SqlFunctionCallExpression)e).getParameterList();
              List<SqlExpression> args = params == null ? null : params.getExpressionList();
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
      // For a plain column reference, the alias name is taken from the qualifier of its single
      // resolve result.
      if (e instanceof SqlReferenceExpression) {
        PsiElement columnQualifier = getQualifier(((SqlReferenceExpression)e).resolveSingle());
        aliasName = SqlImplUtil.getNameOrText(columnQualifier, dialect);
      }

      // A star item, or in one dialect a list with only one item, contributes the columns of its
      // table type rather than one column. When that item's type is unknown, nothing is added.
      boolean flatten = "*".equals(name) || list.size() == 1 && dbms == Dbms.EXASOL;
      if (flatten && dasType instanceof SqlTableType) {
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
    // A non-empty result is aliased once more with the given qualifier, so the columns report it.
    if (result != SqlTableTypeBase.EMPTY_TABLE) {
      result = result.alias(null, qualifier, Collections.emptyList());
    }
    return result;
  }

  /**
   * Scans left, skipping whitespace, comments and error elements. In strict mode, the first
   * significant sibling must be one of the classes or the result is null. Otherwise the first
   * sibling of any of the classes is returned.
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

  public static boolean processFromReferences(SqlScopeProcessor processor,
                                              ResolveState state,
                                              SqlExpression fromExpression,
                                              PsiElement place,
                                              PsiElement lastParent) {
    // Only column or table lookups can be satisfied by a FROM expression.
    if (!isProcessingOneOf(processor, SqlDbElementType.COLUMN, SqlDbElementType.TABLE)) return true;

    DasType type = fromExpression == null ? null : getTypeLateralAware(fromExpression, place);

    // A missing FROM expression, or one whose type is not a table, feeds the unresolved inline
    // symbol for the place. The place must therefore be a reference.
    if (!(type instanceof SqlTableType)) {
      processUnresolvedSymbol(processor, state, place);
      return true;
    }

    ResolveState newState = state;
    // Column lookups record the FROM expression as the immediate qualifier, and table lookups
    // record it as the immediate target.
    if (isProcessingOneOf(processor, SqlDbElementType.COLUMN)) newState = setImmediateQualifier(newState, fromExpression);
    if (isProcessingOneOf(processor, SqlDbElementType.TABLE)) newState = setImmediateTarget(newState, fromExpression);

    return processDeclarationsInType((SqlTableType)type, processor, newState, place);
  }

  public static @NotNull DasType getTypeLateralAware(@NotNull SqlExpression expression, @Nullable PsiElement end) {
    // Lateral-aware expressions compute the type visible at end themselves. For others, an end
    // inside the expression sees an empty table, so an expression cannot see its own columns.
    return expression instanceof SqlLateralAwareExpression ? ((SqlLateralAwareExpression)expression).getDasType(end) :
           end != null && PsiTreeUtil.isContextAncestor(expression, end, false) ? SqlTableTypeBase.EMPTY_TABLE : DasTypeUtilsKt.unwrap(expression.getDasType());
  }

  public static List<PsiColumnWithSymbol> createColumnInfos(SqlTableDefinition tableInfo, SqlTableType tableType) {
    // One fake column element per column of the type, all owned by the given table definition.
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
   * Same scan as the left-hand version, going right, and also passing over any sibling the skip
   * condition accepts.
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
   * Pairs each resolve target with its immediate qualifier. A qualifier that is a reference is
   * replaced by its target when it resolves. Results whose symbol is an unresolved inline symbol
   * are dropped, and no results give an empty list.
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

  /**
   * Feeds the start object and then each DAS parent up to the root, stopping when the processor
   * refuses. The project comes from the processor's place, so a processor must have one even when
   * startSymbol is null.
   */
  public static boolean processObjectParents(@Nullable DasSymbol startSymbol, SqlScopeProcessor processor, ResolveState resolveState) {
    DasObject object = startSymbol != null ? startSymbol.getDasObject() : null;
    Project project = processor.getPlace().getProject();
    while (object != null) {
      DasSymbol symbol = DasSymbolUtil.wrapObjectToSymbol(object, project);
      if (!processor.execute(symbol, resolveState)) return false;
      object = object.getDasParent();
    }
    return true;
  }

  public static PsiElement getBlockContentElement(@NotNull PsiElement block) {
    SyntaxTraverser.ApiEx<PsiElement> api = SyntaxTraverser.psiApi();
    // First dummy-block child of the block, or null when there is none.
    return api.children(block)
      .filter(Conditions.compose(api.TO_TYPE, Conditions.equalTo(SqlElementTypes.SQL_DUMMY_BLOCK))).first();
  }

  public static <T> T @NotNull [] toArray(@Nullable Collection<? extends T> c, @NotNull ArrayFactory<? extends T> factory) {
    // The array is sized from the factory. A null collection gives an empty array of the factory's
    // type.
    Object[] os = c != null ? c.toArray(factory.create(c.size())) : factory.create(0);
    return (T[])os;
  }

  @Nullable
  public static Version getMinDbmsVersion(@NotNull PsiElement element) {
    Version minVersion = null;
    // Keeps the lowest version among the data sources, skipping versions that do not parse. Null
    // means none parsed.
    for (DbDataSource dataSource : getDataSources(element)) {
      Version version = Version.parse(dataSource.getDatabaseVersion().version);
      if (version == null) continue;
      if (minVersion == null || version.compareTo(minVersion) < 0)
        minVersion = version;
    }
    return minVersion;
  }

  @NotNull
  public static SqlLanguageDialectEx getSqlDialectSafe(@Nullable PsiElement element) {
    // Falls back to the default SQL dialect when the element has none. The cast assumes both are
    // extended dialects.
    return (SqlLanguageDialectEx)ObjectUtils.notNull(DbSqlUtilCore.getSqlDialect(element), SqlDialectImplUtilCore.getDefaultSqlDialect());
  }

  public static void acceptChildren(SqlElement parent, SqlVisitor visitor) {
    // Visits SQL children in order, with dummy blocks looked through. Non-SQL children such as
    // whitespace are skipped.
    for (PsiElement element : sqlChildren(parent)) {
      if (element instanceof SqlElement) {
        ((SqlElement)element).accept(visitor);
      }
    }
  }

  @NotNull
  public static SyntaxTraverser<PsiElement> sqlTraverser() {
    // Traverser for which dummy blocks are transparent, so their children stand in for them.
    return SyntaxTraverser.psiTraverser().forceDisregardTypes(Conditions.equalTo(SqlElementTypes.SQL_DUMMY_BLOCK));
  }

  @NotNull
  public static SyntaxTraverser<PsiElement> sqlTraverser(PsiElement element) {
    return sqlTraverser().withRoot(element);
  }

  @NotNull
  public static JBIterable<PsiElement> sqlChildren(@Nullable PsiElement element) {
    // Direct children of element, with the contents of dummy blocks in place of the blocks.
    return sqlTraverser(element).
      expandAndSkip(Conditions.is(element)).traverse();
  }

  public static final Function<StubElement, PsiElement> STUB_TO_PSI = element -> element.getPsi();

  public static JBIterable<? extends PsiElement> childrenTreeIt(PsiElement element) {
    return sqlChildren(element).filter(SqlCompositeElement.class);
  }

  public static JBIterable<? extends PsiElement> childrenStubIt(StubElement<?> element) {
    return JBIterable.from(element.getChildrenStubs()).transform(STUB_TO_PSI);
  }

  /**
   * Stubbed elements and files list children from their stub, which avoids loading the tree. Other
   * elements use the composite children of the tree.
   */
  public static JBIterable<? extends PsiElement> childrenIt(PsiElement element) {
    StubElement<?> stub = element instanceof StubBasedPsiElementBase ? ((StubBasedPsiElementBase)element).getStub()
                                                                     : element instanceof PsiFileImpl ? ((PsiFileImpl)element).getStub() : null;
    return stub != null ? childrenStubIt(stub) : childrenTreeIt(element);
  }

  public static boolean processDeclarationsDefault(SqlElement element,
                                                   boolean processChildrenDeclarations,
                                                   SqlScopeProcessor processor,
                                                   ResolveState state,
                                                   PsiElement lastParent,
                                                   PsiElement place) {
    // Forward references are allowed except under expressions and FROM clauses, where only the
    // children before lastParent are visible.
    return processDeclarationsDefault(element, childrenTreeIt(element), processChildrenDeclarations, processor, state, lastParent, place,
                                      !(element instanceof SqlExpression) && !(element instanceof SqlFromClause));
  }

  public static boolean processDeclarationsDefault(SqlElement element,
                                                   JBIterable<? extends PsiElement> childrenIt,
                                                   boolean processChildrenDeclarations,
                                                   SqlScopeProcessor processor,
                                                   ResolveState state, PsiElement lastParent, PsiElement place,
                                                   boolean allowForwardReferences) {
    // Resolving from inside a WITH clause or an on-target clause contributes nothing at this
    // level.
    if (lastParent instanceof SqlWithClause || lastParent instanceof SqlOnTargetClauseImpl) return true;
    ObjectKind kind = element instanceof DasObject ? ((DasObject)element).getKind() : SqlDbElementType.NONE;
    // Packages, object types, bodies, ALTER instructions and, for one dialect, procedure
    // definitions see all their children no matter where the place is, so lastParent gets no
    // special handling there.
    boolean checkLastParent = kind != SqlDbElementType.PACKAGE && kind != SqlDbElementType.OBJECT_TYPE && kind != SqlDbElementType.BODY &&
                              !(element instanceof SqlAlterInstruction) &&
                              !(element instanceof SqlProcedureDefinitionImpl && processor.getDialect().getDbms().isOracle());
    for (PsiElement psiElement : childrenIt) {
      // For children s1, s2 and s3 where s2 contains the place, forward references give s1 and s3.
      // Without forward references, the walk stops at s2 and only s1 is processed.
      if (checkLastParent && psiElement == lastParent) {
        if (!allowForwardReferences) {
          break;
        }
        continue;
      }
      // A local definition is visible only from strictly inside its definition scope.
      PsiElement scope = psiElement instanceof SqlLocalDefinition ? ((SqlLocalDefinition)psiElement).getDefinitionScope() : null;
      if (scope != null && !PsiTreeUtil.isContextAncestor(scope, place, true)) {
        continue;
      }
      // Query expressions among the children are not walked, so their declarations are not offered
      // to siblings.
      if (psiElement instanceof SqlQueryExpression) continue;

      // DAS symbols are fed directly. Scope-aware children are asked for their declarations when
      // they are declare statements, or when child declarations are enabled and the child is not a
      // statement (definition holders excepted).
      if (psiElement instanceof DasSymbol) {
        if (!processor.execute((DasSymbol)psiElement, state)) return false;
      }
      else if ((psiElement instanceof SqlDeclareStatementImpl ||
                processChildrenDeclarations &&
                (!(psiElement instanceof SqlStatement) || psiElement instanceof SqlDefinitionHolder)) &&
               psiElement instanceof DasScopeAware) {
        if (!((DasScopeAware)psiElement).processDeclarations(processor, state, lastParent, place)) return false;
      }
      // Extra declarations are offered, but their result cannot stop the walk.
      if (psiElement instanceof SqlExtraDeclarationsProvider) {
        ((SqlExtraDeclarationsProvider)psiElement).processExtraDeclarations(processor, state, lastParent, place);
      }
    }

    if (element instanceof SqlImplicitDeclarationsProvider) {
      SqlImplicitDeclarationsProvider provider = (SqlImplicitDeclarationsProvider)element;
      // Implicit declarations apply only when the lookup started strictly inside this element.
      if (lastParent != null && PsiTreeUtil.isContextAncestor(element, lastParent, true)) {
        processor.setResolveContext(element);

        String referenceName = processor.getReferenceName();
        // If a named reference was still unresolved before this step and the provider requires it,
        // finding something in the implicit context makes the method return false, so outer scopes
        // are not searched. An already non-empty result leaves the return value as processed.
        boolean earlyReturnRequired = referenceName != null && processor.isResultEmpty() && provider.stopProcessingIfFoundInImplicitContext();
        boolean result = provider.processImplicitContextDeclarations(processor, state, lastParent, place);
        result &= !earlyReturnRequired || processor.isResultEmpty();

        return result;
      }
    }

    return true;
  }

  public static ObjectKind getBodyParentKind(@Nullable SqlDefinition o) {
    SqlNameElement nameElement = o != null ? o.getNameElement(): null;
    PsiElement lastChild = nameElement == null ? null : nameElement.getLastChild();
    // Target kind of the last reference in the name, for example the table part of the name of a
    // body definition. ANY otherwise.
    return lastChild instanceof SqlReferenceExpression ? ((SqlReferenceExpression)lastChild).getReferenceElementType().getTargetKind()
                                                       : SqlDbElementType.ANY;
  }

  @NotNull
  public static String getCasedPart(@Nullable SqlReferenceExpression tableRef, @NotNull ObjectKind kind) {
    if (tableRef == null) return DasUtil.NO_NAME;
    List<Trinity<ObjectKind, Boolean, String>> parts = new ArrayList<>();
    // The file acts as casing provider when it is a SqlFile. Otherwise the dialect's database
    // dialect supplies the casing.
    CasingProvider provider = (CasingProvider)ObjectUtils.tryCast(tableRef.getContainingFile(), SqlFile.class);
    if (provider == null) {
      provider = getSqlDialectSafe(tableRef).getDatabaseDialect();
    }
    // The reference is split into (kind, quoted, text) parts. The first part of the wanted kind is
    // returned with its casing applied, where unquoted parts take the unquoted case. NO_NAME is
    // returned when no part has that kind.
    SqlFileImpl.splitRef(getSqlDialectSafe(tableRef), tableRef, parts);
    for (Trinity<ObjectKind, Boolean, String> part : parts) {
      if (part.first == kind) {
        return provider.getCasing(kind, null).choose(!part.second).apply(part.third);
      }
    }
    return DasUtil.NO_NAME;
  }

  public static Dbms getSqlDialectDbms(@Nullable PsiElement element) {
    return getSqlDialectSafe(element).getDbms();
  }

  static boolean processSchemaMajorChildren(SqlScopeProcessor processor, Processor<? super DbElement> wrapper, DbElement schemaElement) {
    // Only for schemas that are expandable in their data source's introspection scope. Each
    // table's major children, for example its indexes, are handed to the wrapper until it refuses
    // one.
    if (DbImplUtilCore.isExpandable(schemaElement, DbImplUtilCore.getIntrospectionScope(schemaElement.getDataSource()))) {
      Condition<DbElement> majorChildCondition = o -> DdlNameMangler.isMajorObject(o, processor.getDialect());
      for (DbTable child : schemaElement.getDasChildren(SqlDbElementType.TABLE).filter(DbTable.class)) {
        if (!ContainerUtil.process(child.getDasChildren(null).filter(majorChildCondition), wrapper)) {
          return false;
        }
      }
    }
    return true;
  }

  public static boolean isProcessingOneOf(@NotNull SqlScopeProcessor processor, ObjectKind @NotNull ... kinds) {
    for (ObjectKind kind : kinds) {
      // ANY among the requested kinds always counts as processed, whatever the processor accepts.
      if (kind == SqlDbElementType.ANY || processor.mayAccept(kind)) return true;
    }
    return false;
  }

  public static boolean isProcessingChildOf(@NotNull SqlScopeProcessor processor, @NotNull ObjectKind parent) {
    return parent == SqlDbElementType.ANY || processor.mayAcceptParent(parent);
  }

  public static boolean isAsteriskRef(@NotNull PsiElement element) {
    return getAsterisk(element) != null;
  }

  @Nullable
  public static PsiElement getAsterisk(@NotNull PsiElement element) {
    if (!(element instanceof SqlReferenceExpression)) return null;
    // The asterisk token must be a direct child of the reference, as in t.*. Nested star tokens
    // are not found.
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (PsiUtilCore.getElementType(child) == SqlCommonTokens.SQL_ASTERISK) return child;
    }
    return null;
  }

  @Contract("null,null->null")
  public static String getPresentableName(@Nullable PsiElement element, @Nullable String emptyName) {
    String name = getPresentableName(element);
    // An empty name is replaced by emptyName.
    return StringUtil.isEmpty(name) ? emptyName : name;
  }

  @Nullable
  private static String getPresentableName(@Nullable PsiElement element) {
    if (element == null) return null;
    if (element instanceof SqlSelectStatement) {
      SqlQueryExpression qe = ((SqlSelectStatement)element).getQueryExpression();
      SqlSelectClause selectClause = qe != null ? qe.getSelectClause() : null;
      SqlTableExpression tableExpression = qe != null ? qe.getTableExpression() : null;
      // A select gets the first 25 or so characters of its select clause and of its table
      // expression. If either is missing, its whole text is trimmed instead.
      if (selectClause != null && tableExpression != null) {
        return trimLong(selectClause.getText(), 25) + " " + trimLong(tableExpression.getText(), 25);
      }
      return fromText(element);
    }
    else if (element instanceof SqlWithClause) {
      // The first leaf, which is the clause's leading keyword.
      return PsiTreeUtil.firstChild(element).getText();
    }
    else if (element instanceof DasRoutine) {
      // A routine is shown as its prototype, written by the dialect's DDL builder under the
      // project's code style.
      SqlLanguageDialectEx sqlDialect = getSqlDialectSafe(element);
      DatabaseDialectEx dialect = sqlDialect.getDatabaseDialect();
      DdlBuilder builder = new DdlBuilder().applyCodeStyle(element.getProject(), sqlDialect).withDialect(dialect);
      if (element instanceof PsiNamedElement) {
        builder.plain(StringUtil.notNullize(((PsiNamedElement)element).getName()));
      }
      return dialect.sqlDefinePrototype(builder, (DasRoutine)element, false, true).getStatement();
    }
    else if (element instanceof SqlDefinition) {
      SqlDefinition definition = (SqlDefinition) element;
      SqlNameElement namedElement = definition.getNameElement();
      if (namedElement == null) {
        // An unnamed constraint is shown by its column list, with an arrow to the referenced
        // columns for a foreign key. If it has no columns, the first definition inside it is shown
        // instead.
        if (element instanceof DasConstraint) {
          String info = DbPresentationCore.multiRef(((DasConstraint)element).getColumnsRef());
          if (info.isEmpty()) {
            SqlDefinition declaration = PsiTreeUtil.findChildOfType(element, SqlDefinition.class);
            return getPresentableName(declaration);
          }
          if (element instanceof DasForeignKey) {
            DasForeignKey fk = (DasForeignKey)element;
            info += DbPresentationCore.arrowToColumns(null, fk.getRefTableName(), fk.getRefColumns());
          }
          return info;
        }
        else if (element instanceof DasIndex) {
          return DbPresentationCore.multiRef(((DasIndex)element).getColumnsRef());
        }
      }
      String name = getPresentableName(namedElement);
      if (StringUtil.isEmptyOrSpaces(name))
        return fromText(element);
      return name;
    }
    else if (element instanceof SqlNameElement) {
      String s = ((SqlNameElement)element).getName();
      return StringUtil.isEmptyOrSpaces(s) ? fromText(element) : s;
    }
    else if (element instanceof DasObject) {
      return ((DasObject)element).getName();
    }
    else if (element instanceof SqlBlockStatementImpl) {
      return "begin ... end";
    }
    else {
      return fromText(element);
    }
  }

  @NotNull
  private static String fromText(@NotNull PsiElement element) {
    // Display text limited to ITEM_TEXT_LENGTH characters.
    return trimLong(element.getText(), ITEM_TEXT_LENGTH);
  }

  @NotNull
  private static String trimLong(String text, int limit) {
    if (limit == 0) {
      return "";
    }
    String trim = removeDuplicateSpaces(text).trim();
    // Long text keeps 90% of the limit from the start and 10% from the end around "...". With
    // limit 25 and 80 characters, 22 characters plus "..." plus the last 3 remain, because
    // (int)(80 - 2.5) is 77. A zero limit gives "".
    return trim.length() > limit ? trim.subSequence(0, (int)(limit * 0.9)) + "..." + trim.subSequence((int)(trim.length() - limit * 0.1), trim.length()) : trim;
  }

  @NotNull
  private static String removeDuplicateSpaces(@Nullable String text) {
    // Null or blank text gives an empty string. Otherwise each whitespace run becomes a single
    // space.
    return StringUtil.isEmptyOrSpaces(text) ? "" : SPACES.matcher(text).replaceAll(" ");
  }

  @NotNull
  static List<SqlLabelDefinitionImpl> getLabels(@NotNull PsiElement element) {
    // Labels are cached on the element and recomputed when it changes. Dummy blocks are looked
    // through when collecting them.
    return CachedValuesManager.getCachedValue(element, () -> CachedValueProvider.Result.create(calcLabels(element), element));
  }

  @NotNull
  private static List<SqlLabelDefinitionImpl> calcLabels(@NotNull PsiElement element) {
    return sqlTraverser(element).filter(SqlLabelDefinitionImpl.class).toList();
  }

  @Nullable
  public static PsiElement getChildOfType(@Nullable PsiElement e, @Nullable IElementType type) {
    if (e == null || type == null) return null;
    PsiElement child = e.getFirstChild();
    if (child == null) return null;
    // The first child itself is also checked, so the result may be that first child.
    return PsiTreeUtil.findSiblingForward(child, type, false, null);
  }

  public static short calcPosition(@NotNull SqlDefinition definition) {
    // 1-based position among the children of the SQL parent, taken from stubs when present. Zero
    // means the definition was not found there.
    short count = 1;
    for (PsiElement element : SqlImplUtil.childrenIt(SqlImplUtil.sqlParent(definition))) {
      if (element == definition) {
        return count;
      }
      count ++;
    }
    return 0;
  }

  @Nullable
  public static PsiElement getStubOrPsiParent(@Nullable PsiElement e) {
    if (e == null) {
      return null;
    }
    StubElement<?> stub = e instanceof StubBasedPsiElement ? ((StubBasedPsiElement)e).getStub() : null;
    StubElement<?> parent = stub == null ? null : stub.getParentStub();
    // Uses the stub parent's PSI when a stub exists, so no tree load is needed. The AST parent is
    // used otherwise.
    return parent == null ? e.getParent() : parent.getPsi();
  }

  @Nullable
  public static PsiReference getReference(@NotNull PsiElement element, @Nullable SqlIdentifier nameElement) {
    if (nameElement == null) return null;
    // Self reference whose range covers the name element, so resolving it gives the element
    // itself. The name element must be a direct child, because its offset in the parent is used.
    PsiReferenceBase<PsiElement> ref = PsiReferenceBase.createSelfReference(element, element);
    ref.setRangeInElement(TextRange.from(nameElement.getStartOffsetInParent(), nameElement.getTextLength()));
    return ref;
  }

  @NotNull
  public static PsiReference getImmediateReference(@NotNull final SqlIdentifier element) {
    // Self reference covering the identifier's name range, for example without surrounding quotes
    // if the name range excludes them.
    final PsiReferenceBase<PsiElement> result = PsiReferenceBase.createSelfReference(element, element);
    result.setRangeInElement(element.getNameRange());
    return result;
  }

  /**
   * Decides whether global table lookup is barred. It is when the dialect does not allow it and
   * the place is a column reference, or the qualifier of one. For t.c, the t is such a qualifier.
   * Simple references and qualifiers of type references are not barred.
   */
  public static boolean forbidGlobalTablesResolve(PsiElement place) {
    SqlReferenceExpression ref = ObjectUtils.tryCast(place, SqlReferenceExpression.class);
    if (ref == null) return false;
    
    if (getSqlDialectSafe(place).allowGlobalTableResolve(place)) return false;
    if (ref.getReferenceElementType().getTargetKind() == SqlDbElementType.COLUMN) return true;
    
    SqlReferenceExpression parentRef = ObjectUtils.tryCast(ref.getParent(), SqlReferenceExpression.class);
    if (parentRef == null) return false;  // it's a simple ref
    if (parentRef.getParent() instanceof SqlTypeElement) return false;  // qualifier of a type reference
    // a qualifier of a column reference (obj.subObj)
    return parentRef.getReferenceElementType().getTargetKind() == SqlDbElementType.COLUMN;
  }

  public static boolean ignoreKinds(@NotNull SqlScopeProcessor processor, @NotNull Set<ObjectKind> kinds) {
    // The kinds are added to the ignored set, and the result tells whether anything is still
    // expected afterwards.
    processor.addIgnoredKinds(kinds);
    return !processor.getExpectedTypes().isEmpty();
  }

  @Nullable
  public static VirtualFile getAnyRoot(@NotNull VirtualFile virtualFile, @NotNull Project project) {
    ProjectFileIndex fi = ProjectFileIndex.getInstance(project);
    // Content root first, then class root, then source root. Null when the file is under none of
    // them.
    VirtualFile root = fi.getContentRootForFile(virtualFile);
    if (root == null) root = fi.getClassRootForFile(virtualFile);
    if (root == null) root = fi.getSourceRootForFile(virtualFile);
    return root;
  }

  public static Dbms getDbms(@Nullable PsiElement element) {
    // DB elements know their dbms. Otherwise the forced data source of the file from
    // getOriginalFile decides, then the SQL dialect, then the first data source provided for the
    // file. A null element gets the default dialect's dbms.
    if (element instanceof DbElement) return DbImplUtilCore.getDbms((DbElement)element);

    DbDataSource dataSource = element == null ? null : DbImplUtilCore.getForcedDataSource(element.getContainingFile().getOriginalFile());

    Dbms dataSourceDbms = dataSource == null ? Dbms.UNKNOWN : dataSource.getDbms();
    Dbms dbms = dataSourceDbms != Dbms.UNKNOWN ? dataSourceDbms : getSqlDialectDbms(element);
    if (dbms == Dbms.UNKNOWN && element != null) {
      List<DbDataSource> dataSources = SqlDataSourceMappings.getInstance(element.getContainingFile().getProject())
        .getProvidedDataSources(element.getContainingFile());
      if (!dataSources.isEmpty()) return dataSources.get(0).getDbms();
    }

    return dbms;
  }

  public static Dbms getDbms(@Nullable DasObject dasObject) {
    return dasObject instanceof PsiElement ? getDbms((PsiElement)dasObject) : DbImplUtilCore.getDbms(dasObject);
  }

  @Contract("null, _ -> null; !null, _ -> !null")
  @Nullable
  public static PsiElement wrapObjectToPsi(@Nullable DasObject object, @NotNull Project project) {
    if (object == null) return null;
    // PSI objects are returned as they are. Any other object is wrapped so it can be used where
    // PSI is needed.
    if (object instanceof PsiElement) return (PsiElement)object;
    return new DasPsiWrappingSymbol(object, project);
  }

  /** If you really need an actual Das object, see {@link DasUtil#resolveFinalTarget}, {@link #getMetaObject(DasObject)} */
  @NotNull
  public static ObjectKind getKindSynonymAware(@Nullable final DasObject obj) {
    if (obj instanceof SqlAsExpression) {
      SqlAsExpression alias = (SqlAsExpression)obj;
      final DasType type = DasTypeUtilsKt.unwrap(alias.getDasType());
      // An alias of a collection or map type counts as a COLLECTION, and one of a table type as a
      // TABLE.
      if (type instanceof DasCollectionType || type instanceof DasMapType) return SqlDbElementType.COLLECTION;
      boolean isTable = type instanceof SqlTableType;
      if (type == DasTypeSystemBase.UNKNOWN) {
        // unknown type: decide by the alias position
        PsiElement parent = alias.getParent();
        isTable = parent instanceof SqlJoinExpression || parent instanceof SqlFromClause;
      }

      return isTable ? SqlDbElementType.TABLE : SqlDbElementType.COLUMN;
    }

    if (obj instanceof DasSynonym) {
      // A synonym reports its declared target kind unless that is ANY or NONE. In that case the
      // final target is resolved, and a dangling synonym is ANY.
      ObjectKind kind = ((DasSynonym)obj).getTargetObjectKind();
      if (kind != SqlDbElementType.ANY && kind != SqlDbElementType.NONE) return kind;
      final DasObject target = DasUtil.resolveFinalTarget((DasSynonym)obj);
      return target != null ? target.getKind() : SqlDbElementType.ANY;
    }

    return obj != null ? obj.getKind() : SqlDbElementType.ANY;
  }

  public static PsiFile getTopLevelSqlFile(@NotNull PsiFile tmpFile) {
    // For files flagged by isROFile, the file that holds their context element is used, or the
    // file itself when there is none.
    if (SqlPsiElementFactory.isROFile(tmpFile)) {
      PsiElement context = tmpFile.getContext();
      PsiFile contextFile = context == null ? null : context.getContainingFile();
      return contextFile == null ? tmpFile : contextFile;
    }

    // A context file in the same SQL dialect replaces the file before climbing injection hosts.
    // The top-level host file is then used only if it is in the same dialect too.
    if (tmpFile.getContext() != null) {
      PsiFile contextFile = tmpFile.getContext().getContainingFile();
      if (isSameSqlFileDialect(tmpFile, contextFile)) {
        tmpFile = contextFile;
      }
    }

    PsiFile topLevelFile = InjectedLanguageManager.getInstance(tmpFile.getProject()).getTopLevelFile(tmpFile);
    boolean sql = isSameSqlFileDialect(tmpFile, topLevelFile);
    if (sql) return topLevelFile;
    else return tmpFile;
  }

  private static boolean isSameSqlFileDialect(@NotNull PsiFile child, @Nullable PsiFile parent) {
    SqlLanguageDialect fileDialect = parent instanceof SqlFile ? ((SqlFile)parent).getSqlLanguage() : null;
    // True when the parent is a SqlFile whose dialect class is the child's dialect class or a
    // supertype of it.
    return fileDialect != null && fileDialect.getClass().isInstance(getSqlDialectSafe(child));
  }

  @NotNull
  public static DasTypeSystem getTypeSystem(@NotNull PsiElement element) {
    return DasTypeSystems.getTypeSystem(getDbms(element));
  }

  @Nullable
  public static BasicMetaObject<?> getMetaObject(@Nullable DasObject object) {
    // The general lookup is tried first. Stubbed definitions carry their own meta object, and
    // explicit table expressions have none.
    BasicMetaObject<?> res = DbImplUtilCore.getMetaObject(object);
    if (res != null) return res;
    DasObject unw = ObjectUtils.tryCast(DbImplUtilCore.unwrap(object), DasObject.class);
    if (unw == null) return null;
    if (unw instanceof SqlStubbedDefinitionImpl) return ((SqlStubbedDefinitionImpl)unw).getMetaObject();
    if (unw instanceof SqlExplicitTableExpression) return null;
    if (unw instanceof PsiElement) {
      Dbms dbms = getSqlDialectSafe((PsiElement)unw).getDbms();
      BasicMetaModel<?> metaModel = DbImplUtilCore.getMetaModel(dbms);
      ObjectKind kind = unw.getKind();
      // look the meta object up by kind in the dialect's meta model
      List<BasicMetaObject<?>> objects = ContainerUtil.newArrayList(metaModel.findMetaObjects(kind));
      if (objects.size() <= 1) return (BasicMetaObject<?>)ContainerUtil.getFirstItem(objects);
      else {  // several meta objects of this kind: pick the child of the parent's meta object
        BasicMetaObject<?> pMeta = getMetaObject(unw.getDasParent());
        return BasicMetaUtils.findChild(pMeta, kind);
      }
    }
    return null;
  }

  /** Type of the type element of the enclosing scoping expression, if any */
  @Nullable
  public static DasType getScopingType(@NotNull PsiElement element) {
    SqlScopingExpression scopingExpression = getScopingExpression(element);
    if (scopingExpression == null) {
      return null;
    }
    else {
      SqlTypeElement typeElement = scopingExpression.getTypeElement();
      return typeElement == null ? null : typeElement.getDasType();
    }
  }

  @Nullable
  public static SqlScopingExpression getScopingExpression(@NotNull PsiElement element) {
    // Looks through one function call, so both the direct parent and the parent of an enclosing
    // call can be the scoping expression.
    PsiElement parent = element.getParent();
    if (parent instanceof SqlFunctionCallExpression) {
      parent = parent.getParent();
    }
    return parent instanceof SqlScopingExpression ? (SqlScopingExpression)parent : null;
  }

  /**
   * @return cached computed dasType, or {@code UNKNOWN} if none was computed
   */
  @NotNull
  public static DasType getCacheableDasType(@NotNull PsiElement context, @NotNull Supplier<? extends DasType> computeType) {
    // The supplier runs only when nothing is cached. The result depends on
    // SqlFileImpl.getMaximalDependencies for the context, and a null value reads as UNKNOWN.
    // Because the key is fixed, callers with different suppliers on the same element share one
    // cached value.
    DasType dasType = StubBuildCachedValuesManager
      .getCachedValueStubBuildOptimized(context, GET_CACHEABLE_DAS_TYPE_STUB_BUILDING_KEY, () -> {
        return CachedValueProvider.Result.create((DasType)computeType.get(), SqlFileImpl.getMaximalDependencies(context));
      });
    return dasType != null ? dasType : DasTypeSystemBase.UNKNOWN;
  }

  public static boolean hasLocationOf(@NotNull BuiltinFunction definition, @NotNull Set<BuiltinFunction.Location> locations) {
    // True when any prototype of the function is allowed at one of the given locations.
    for (BuiltinFunction.Prototype prototype : definition.getPrototypes()) {
      if (locations.contains(prototype.getLocation())) return true;
    }
    return false;
  }

  @Nullable
  public static PsiElement getResolveScope(@Nullable PsiFile tmpFile) {
    if (tmpFile == null) return null;
    // Resolution is scoped to the top-level SQL file. If that file's context is a DB element, the
    // scope is that element's data source instead.
    PsiFile file = getTopLevelSqlFile(tmpFile);
    PsiElement context = file.getContext();
    return context instanceof DbElement ? ((DbElement)context).getDataSource() : file;
  }

  /** Walks up the context tree from the entrance, letting each scope process its declarations */
  public static boolean treeWalkUp(@NotNull final DasScopeProcessor processor,
                                   @NotNull final PsiElement entrance,
                                   @Nullable final PsiElement maxScope,
                                   @NotNull final ResolveState initialState) {
    PsiElement prevParent = entrance;
    ResolveState state = initialState;
    // Each step moves to the context of the scope just handled, which is passed as lastParent. On
    // the first step, scope and lastParent are both the entrance.
    for (PsiElement scope = entrance; scope != null; scope = prevParent.getContext()) {
      // The nearest query expression passed on the way up is recorded. Later ones cannot overwrite
      // it because the key is written only once.
      if (prevParent instanceof SqlQueryExpression) state = setLastQueryExpression(state, (SqlQueryExpression)prevParent);
      if (scope instanceof DasScopeAware) {
        if (!((DasScopeAware)scope).processDeclarations(processor, state, prevParent, entrance)) return false;
      }
      if (scope == maxScope) break;
      prevParent = scope;
    }
    return true;
  }

  @Nullable
  public static DasObject unwrapPsiToObject(@Nullable PsiElement element) {
    // DAS objects are returned as they are, and symbols give their underlying object. Anything
    // else gives null.
    if (element instanceof DasObject) return (DasObject)element;
    if (element instanceof DasSymbol) return ((DasSymbol)element).getDasObject();
    return null;
  }

  /** A qualified reference inside a select clause, not a function call and not qualified by a namespace */
  public static boolean canResolveToPgFunctionColumn(@Nullable PsiElement expr) {
    if (expr instanceof SqlReferenceExpression) {
      SqlReferenceExpression refExpr = (SqlReferenceExpression)expr;
      SqlExpression qualifier = refExpr.getQualifierExpression();
      if (qualifier == null) return false;
      if (qualifier instanceof SqlReferenceExpression) {
        SqlReferenceExpression qualifierRef = (SqlReferenceExpression)qualifier;
        DasSymbol qualifierSymbol = qualifierRef.resolveSymbol();
        // A qualifier reference that does not resolve, or resolves to a namespace, is not a column
        // access.
        if (qualifierSymbol == null || qualifierSymbol.getDasObject() instanceof DasNamespace) return false;
      }
      if (expr.getParent() instanceof SqlFunctionCallExpression) return false;
      return PsiTreeUtil.getParentOfType(expr, SqlSelectClause.class) != null;
    }
    return false;
  }

  public static boolean isHidden(@NotNull ResolveResult resolveResult) {
    return resolveResult instanceof SqlResolveResult && ((SqlResolveResult)resolveResult).isHidden();
  }

  public static JBIterable<ResolveResult> resolveVisible(SqlReferenceExpression expression) {
    return resolveVisible(expression.getReference());
  }

  public static JBIterable<ResolveResult> resolveVisible(PsiPolyVariantReference reference) {
    JBIterable<ResolveResult> targets = JBIterable.of(reference.multiResolve(false));
    // A single result is kept even if hidden. With several, the hidden ones are dropped: [A
    // hidden, B] gives [B], and [A hidden] gives [A].
    if (targets.single() != null) return targets;
    // not a single result: drop the hidden ones
    return targets.filter(r -> !SqlImplUtil.isHidden(r));
  }

  public static boolean isMarkedUnresolved(@NotNull SqlReferenceExpression expression) {
    // True when any candidate's symbol is marked unresolved, even if others resolve.
    for (ResolveResult result : expression.multiResolve(false)) {
      if (isMarkedUnresolved(result)) return true;
    }
    return false;
  }

  /** Whether the symbol of the {@link ResolveResult} is marked as unresolved */
  public static boolean isMarkedUnresolved(@NotNull ResolveResult resolveResult) {
    return DasSymbolUtil.isUnresolved(DasSymbolUtil.getSymbol(resolveResult));
  }

  @Nullable
  public static VirtualFile getTopLevelFile(@NotNull PsiFile file) {
    PsiFile tmpFile = file;
    // Climbs to the host file as getTopLevelSqlFile does, but without the dialect checks. The
    // virtual file may be null for files that exist only in memory.
    if (SqlPsiElementFactory.isROFile(tmpFile)) {
      PsiElement context = tmpFile.getContext();
      tmpFile = ObjectUtils.notNull(context == null ? null : context.getContainingFile(), tmpFile);
    }
    else {
      PsiFile topLevelFile = InjectedLanguageManager.getInstance(tmpFile.getProject()).getTopLevelFile(tmpFile);
      tmpFile = ObjectUtils.notNull(topLevelFile, tmpFile);
    }
    return tmpFile.getOriginalFile().getVirtualFile();
  }

  public static SqlTableType getTableTypeOfColumnList(@NotNull List<? extends SqlReferenceExpression> colList,
                                                      @Nullable SqlExpression tableExpression) {
    // With no explicit columns, the table expression's type is used with hidden columns removed. A
    // non-table or missing type gives EMPTY_TABLE.
    if (colList.isEmpty()) {
      DasType type = tableExpression == null ? null : filterHiddenColumns(tableExpression.getDasType());
      return type instanceof SqlTableType ? (SqlTableType)type : SqlTableTypeBase.EMPTY_TABLE;
    }

    List<Column> columns = new ArrayList<>();
    for (SqlReferenceExpression col : colList) {
      // Each listed column resolves to an SQL column definition, a database column with its type
      // rebuilt for the dialect, or nothing, in which case an unknown type is used. The element
      // shown is always the reference in the list.
      PsiElement element = col.resolve();
      if (element instanceof SqlColumnDefinition) {
        SqlColumnDefinition column = (SqlColumnDefinition)element;
        columns.add(new Column(column.getName(), column.getDasType(), col, element));
      }
      else if (element instanceof DbColumn) {
        DbColumn dbColumn = (DbColumn)element;
        DasType dasType = rebuildDasType(dbColumn.getDasType(), getSqlDialectSafe(element), tableExpression);
        columns.add(new Column(dbColumn.getName(), dasType, col, element));
      }
      else {
        columns.add(new Column(col.getName(), DasTypeSystemBase.UNKNOWN, col, null));
      }
    }

    PsiElement qualifier = null;
    // The columns are qualified only when the table reference resolves to a CREATE TABLE
    // statement.
    if (tableExpression instanceof SqlReferenceExpression) {
      PsiElement table = ((SqlReferenceExpression)tableExpression).resolve();
      if (table instanceof SqlCreateTableStatement) qualifier = table;
    }
    return createType(columns, qualifier);
  }

  @Nullable
  public static ObjectKind getIdentifierKind(@NotNull SqlIdentifier identifier) {
    // The specific parents are tested before the general SqlDefinition case. A resolved reference
    // reports the target's kind, and an unresolved one reports the kind it expects.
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

  @NotNull
  public static <T extends DasTypedObject> List<T> processColumnList(@NotNull List<? extends T> tgt,
                                                                     @NotNull List<T> src,
                                                                     boolean caseSensitive,
                                                                     @Nullable PairFunction<? super T, ? super T, Boolean> check,
                                                                     boolean skip) {
    // Walks tgt in order against the src columns indexed by name, case-aware as requested. Each
    // src column can match only once because it is removed when used, and with duplicate src names
    // the last one listed wins. For src [A, B] and tgt [b, C], case-insensitive with no check, the
    // result is [B, C]. With skip it is [C].
    List<T> result = new ArrayList<>(tgt.size());
    Map<String, T> srcByName = DasUtil.newCaseAwareMap(caseSensitive);
    for (T column : src) {
      srcByName.put(column.getName(), column);
    }
    for (T column : tgt) {
      T srcColumn = srcByName.remove(column.getName());
      boolean matched = srcColumn != null && (check == null || check.fun(srcColumn, column));
      if (!matched || !skip) {
        result.add(matched ? srcColumn : column);
      }
    }
    return result;
  }

  @Nullable
  private static TrigEvent getEvent(IElementType e) {
    // Maps the SELECT, INSERT, UPDATE and DELETE keyword types to trigger events, and anything
    // else to null.
    if (e == SqlCommonKeywords.SQL_SELECT) return TrigEvent.SELECT;
    if (e == SqlCommonKeywords.SQL_INSERT) return TrigEvent.INSERT;
    if (e == SqlCommonKeywords.SQL_UPDATE) return TrigEvent.UPDATE;
    if (e == SqlCommonKeywords.SQL_DELETE) return TrigEvent.DELETE;
    return null;
  }

  @Nullable
  private static TrigEvent getEvent(PsiElement element) {
    SyntaxTraverser.ApiEx<PsiElement> api = SyntaxTraverser.psiApi();
    // Event of the first child keyword of the element that names one.
    return api.children(element).transform(api.TO_TYPE).transform(e -> getEvent(e)).filter(Conditions.notNull()).first();
  }

  @NotNull
  public static Set<TrigEvent> getTriggerEvents(@NotNull SqlElement element) {
    SyntaxTraverser.ApiEx<PsiElement> api = SyntaxTraverser.psiApi();
    // Collects events from children that themselves contain an event keyword. No such child gives
    // an immutable empty set.
    JBIterable<? extends PsiElement> events = api.children(element).filter(child -> getEvent(child) != null);
    if (events.isEmpty()) {
      return Collections.emptySet();
    }
    return events.transform(e -> getEvent(e)).filter(Conditions.notNull()).toSet();
  }

  @NotNull
  public static DasType getTupleType(@NotNull SqlExpressionList expressionList, boolean forceTable) {
    return getTupleType(expressionList.getExpressionList(), expressionList, getSqlDialectSafe(expressionList).getDbms(), forceTable);
  }

  @NotNull
  public static DasType getTupleType(@NotNull List<SqlExpression> expressions, @Nullable PsiElement expressionList, @NotNull Dbms dbms, boolean forceTable) {
    // A table type is expected when forced, under VALUES, after ROW, or after STRUCT in one
    // dialect.
    boolean tableTypeExpected = forceTable;
    if (!tableTypeExpected && expressionList != null) {
      IElementType startType = PsiUtilCore.getElementType(expressionList.getFirstChild());
      tableTypeExpected = expressionList.getParent() instanceof SqlValuesExpression ||
                          startType == SqlCommonKeywords.SQL_ROW ||
                          dbms.isBigQuery() && startType == SqlCommonKeywords.SQL_STRUCT;
    }

    // No expressions give an empty table when one is expected, and UNKNOWN otherwise.
    if (expressions.isEmpty()) {
      return tableTypeExpected ? SqlTableTypeBase.EMPTY_TABLE : DasTypeSystemBase.UNKNOWN;
    }

    // A single bare expression is just that value, so (1) keeps the type of 1, while ROW(1) gives
    // a one-column table.
    if (expressions.size() == 1 && !tableTypeExpected) {
      return expressions.get(0).getDasType();
    }

    return new ValuesTableType(expressionList, expressions, dbms);
  }

  @NotNull
  public static DasType filterHiddenColumns(@NotNull DasType type) {
    // Non-table types pass through unchanged.
    return type instanceof SqlTableType ? filterHiddenColumns((SqlTableType)type) : type;
  }

  @NotNull
  public static SqlTableType filterHiddenColumns(@NotNull SqlTableType type) {
    SqlTableType result = type;
    // Hidden columns are removed from the last to the first, so earlier indices still point at the
    // same columns. With hidden columns at 1 and 3, removing 3 first leaves 1 where it was.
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
    // A forced data source decides alone. Otherwise every mapped data source contributes its
    // version, and null versions are skipped.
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
    // An identifier that names a definition gives that definition. Inside a reference it gives the
    // resolved target, or the reference itself when it does not resolve and forceResolved is
    // false. Synonyms are then followed.
    if (parent instanceof SqlDefinition && ((SqlDefinition)parent).getNameElement() == o) {
      candidate = parent;
    }
    else if (parent instanceof SqlReferenceExpression) {
      PsiElement target = ((SqlReferenceExpression)parent).resolve();
      candidate = !forceResolved && target == null ? parent : target;
    }
    return getTargetElement(candidate);
  }

  public static PsiElement getTargetElement(PsiElement candidate) {
    // Only SYNONYM kind objects are followed to their final target. A target that is not PSI
    // leaves the synonym itself, while a missing target gives null.
    if (candidate instanceof DasSynonym && ((DasSynonym)candidate).getKind() == SqlDbElementType.SYNONYM) {
      DasObject result = DasUtil.resolveFinalTarget((DasSynonym)candidate);
      if (result == null || result instanceof PsiElement) {
        return (PsiElement)result;
      }
    }
    return candidate;
  }

  public static void quoteIdentifier(Project project, SqlIdentifier identifier, SqlLanguageDialect dialect) {
    String newName;
    // A database object supplies its stored name. Otherwise the identifier's name is used, with
    // plain casing applied for DAS targets under an extended dialect, before the naming service
    // quotes it for the identifier's kind.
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
    // The unquoted name is reparsed as an identifier and replaces the old one. If it does not
    // parse, nothing changes.
    SqlIdentifier newId = SqlPsiElementFactory.createIdentifierFromText(identifier.getName(), dialect, project);
    if (newId != null) {
      identifier.replace(newId);
    }
  }

  public static boolean canUnquote(@NotNull String newText, @Nullable ObjectKind kind, @NotNull NamingService namingService) {
    // A name may go unquoted when writing it to script form leaves it unchanged.
    return StringUtil.equals(namingService.catToScript(newText, kind), newText);
  }

  @NotNull
  public static ObjectKind getQualifierKind(@NotNull PsiElement element) {
    SqlExpression qualifier = element instanceof SqlReferenceExpression ? ((SqlReferenceExpression)element).getQualifierExpression() : null;
    PsiElement refElement = qualifier instanceof SqlReferenceExpression ? ((SqlReferenceExpression)qualifier).resolve() : null;

    // An unqualified reference inside a query clause is qualified by a table. Otherwise the
    // qualifier's resolved DAS object decides, with synonyms followed, and NONE is returned when
    // it does not resolve.
    if (qualifier == null && PsiTreeUtil.getParentOfType(element, SqlQueryClause.class) != null) {
      return SqlDbElementType.TABLE;
    }

    return refElement instanceof DasObject ? getKindSynonymAware((DasObject)refElement) : SqlDbElementType.NONE;
  }

  @NotNull
  public static DasType getQualifierDasType(@NotNull PsiElement element) {
    SqlExpression qualifier = element instanceof SqlReferenceExpression ? ((SqlReferenceExpression)element).getQualifierExpression() : null;
    // Unwrapped type of the reference's qualifier. Unqualified elements give UNKNOWN.
    return DasTypeUtilsKt.unwrap(qualifier != null ? qualifier.getDasType() : DasTypeSystemBase.UNKNOWN, true);
  }

  public static boolean isAutoVal(@NotNull SqlColumnDefinition col) {
    return getSqlDialectSafe(col).isAutoIncrementColumn(col);
  }

  public static boolean isAutoVal(@NotNull DasColumn col) {
    return col instanceof SqlColumnDefinition ? isAutoVal((SqlColumnDefinition)col) : DasUtil.isAutoGenerated(col);
  }

  public static boolean isComputedVal(@NotNull SqlColumnDefinition col) {
    // When a green stub exists, its model element decides without loading the tree. Otherwise the
    // AST is checked for a generated-column clause.
    SqlColumnStub stub = col instanceof SqlColumnDefinitionImpl ? ((SqlColumnDefinitionImpl)col).getGreenStub() : null;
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
    // Only nodes starting before offset are expanded, and the reversed post-order yields the
    // statements starting before offset from nearest to farthest, with nested statements before
    // the statements that enclose them.
    return SyntaxTraverser.revPsiTraverser()
      .withRoot(file)
      .expand(e -> e.getTextRange().getStartOffset() < offset)
      .postOrderDfsTraversal()
      .filter(SqlStatement.class)
      .filter(stmt -> stmt.getTextRange().getStartOffset() < offset);
  }

  public static <T extends DasTypedObject> void mergeColumnListInto(@NotNull List<T> a,
                                                                    @NotNull List<T> b,
                                                                    boolean caseSensitive,
                                                                    @Nullable PairFunction<? super T, ? super T, Boolean> mergeCheck) {
    // Appends to a the columns of b that match no column already in a. For a [A, B] and b [b, C],
    // case-insensitive, a becomes [A, B, C].
    a.addAll(processColumnList(b, a, caseSensitive, mergeCheck, true));
  }

  public static boolean hasSameTypes(@Nullable PsiColumn a, @Nullable PsiColumn b) {
    // Two columns match when their data types are equal. Two nulls also match, but one null does
    // not.
    return a != null && b != null ? a.getDasType().toDataType().equals(b.getDasType().toDataType()) : a == b;
  }

  public static boolean equalsInsensitiveOrTrue(@Nullable String a, @Nullable String b, boolean compare) {
    // With compare false, any names pass. Otherwise they must be equal ignoring case.
    return !compare || Comparing.strEqual(a, b, false);
  }

  public static PsiElement @NotNull [] getRelatedElements(@NotNull SqlDefinition definition) {
    // Cached until any PSI change. The related elements are found by resolving a fresh copy of the
    // name reference, created with the definition as context.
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
    // Lazily parsed elements count as body blocks unless they are SQL lazy elements. SQL code
    // blocks always count.
    return e instanceof LazyParseablePsiElement && !(e instanceof SqlLazyParseablePsiElement) ||
           e instanceof SqlCodeBlockElement;
  }

  /**
   * Range of the first run of adjacent columns whose immediate source is the given element, or its
   * resolve target when it is a reference. Implicit targets are replaced by their context element
   * first. Sources [x, s, s, y] give 1..2. When nothing matches the start is -1, and a run
   * reaching the end stops at the last column.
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

  private static boolean inColumnProvidingContext(@NotNull SqlQueryExpression query) {
    // The first ancestor that is neither a result-set expression nor a clause of a view decides.
    // An INSERT, or a view with column aliases, gives columns to the query, and anything else does
    // not.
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

  private static @Nullable SqlExpression getSelectExpression(@NotNull SqlSelectClause selectClause, @NotNull PsiElement element) {
    for (SqlExpression expression : selectClause.getExpressions()) {
      // Select item whose range contains the element's start offset, or null.
      if (expression.getTextRange().contains(element.getTextRange().getStartOffset())) return expression;
    }
    return null;
  }

  private static @Nullable SqlElement getResultSetExpressionList(@Nullable PsiElement element) {
    if (element == null) return null;
    // An enclosing VALUES-style expression list is preferred. Otherwise the select clause counts
    // only when its query provides columns to an INSERT or an aliased view.
    SqlExpressionList list = SqlValuesParameterInfoUtils.findExpressions(element);
    if (list != null) return list;

    SqlSelectClause selectClause = PsiTreeUtil.getParentOfType(element, SqlSelectClause.class);
    if (selectClause != null) {
      SqlQueryExpression query = PsiTreeUtil.getParentOfType(selectClause, SqlQueryExpression.class);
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
    // Strict mode needs the element to be a direct child of the list.
    if (strict && element.getParent() != expressionList) return null;
    if (expressionList instanceof SqlExpressionList) {
      // Inside an expression list, the element maps to the one parameter index at its start
      // offset.
      int index = SqlValuesParameterInfoUtils.getCurrentParameterIndex((SqlExpressionList)expressionList, element.getTextRange().getStartOffset());
      return index >= 0 ? new IntRange(index, index) : null;
    }
    else if (expressionList instanceof SqlSelectClause) {
      // Inside a select clause, the element's select item is located in the query's row type, and
      // null is returned when no column comes from it.
      SqlQueryExpression query = PsiTreeUtil.getParentOfType(expressionList, SqlQueryExpression.class);
      if (query == null) return null;

      DasType type = query.getDasType();
      if (type instanceof SqlTableType) {
        SqlExpression expression = getSelectExpression((SqlSelectClause)expressionList, element);
        if (expression == null) return null;

        IntRange indices = indicesOfImmediateSource((SqlTableType)type, expression);
        return (indices.getStart() >= 0) ? indices : null;
      }
    }

    return null;
  }

  public static @NotNull JBIterable<? extends DasObject> unwrapFake(@Nullable DasObject obj) {
    // A mirror group yields its delegates. Any other object yields itself.
    return obj instanceof SqlFileImpl.GroupImpl ? ((SqlFileImpl.GroupImpl)obj).delegates() : JBIterable.of(obj);
  }

  public static boolean isColumnQualifier(@NotNull PsiElement place) {
    return isQualifier(place, SqlDbElementType.COLUMN);
  }

  public static boolean isQualifier(@NotNull PsiElement place, @NotNull ObjectKind qualifiedKind) {
    if (!(place instanceof SqlReferenceExpression)) return false;

    PsiElement parent = place.getParent();
    // True only when place is the qualifier of its parent reference, and that parent targets the
    // given kind. For t.c, t is a column qualifier.
    if (parent instanceof SqlReferenceExpression parentRef) {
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
    // Siblings of the given class under the same SQL parent whose name matches the anchor under
    // its casing rules.
    return sqlChildren(sqlParent(anchor))
      .filter(targetClass)
      .filter(DbSqlUtilCore.byName(anchor, null, DbImplUtilCore.getCasingProvider(anchor)));
  }

  public static @NotNull DasType getObjectColumnDasType(@NotNull SqlLanguageDialectEx dialect, @NotNull DasColumn column, JBIterable<DasColumn> children) {
    // A column with nested child columns becomes a table type of them. Otherwise it keeps its own
    // type. Cancellation is checked because these calls recurse.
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
    // A column symbol's own name plus a dot is stripped from child names, so "a.x" becomes "x".
    String prefix = symbol.getKind() == SqlDbElementType.COLUMN ? symbol.getName() + "." : "";

    List<Column> columns = new ArrayList<>();

    // Sorting by name places nested names right after their parent. Each column gathers the
    // following names that start with its name and a dot as its children, and those are typed
    // recursively. For a, a.x, a.y and b, column a gets x and y, and b gets none.
    List<DasColumn> sortedColumns = dasColumns.sort(Comparator.comparing(DasNamed::getName)).toList();
    for (int i = 0; i < sortedColumns.size(); i++) {
      DasColumn current = sortedColumns.get(i);
      List<DasColumn> children = new ArrayList<>();
      String currentName = current.getName();
      while (i + 1 < sortedColumns.size()) {
        if (!sortedColumns.get(i + 1).getName().startsWith(currentName + ".")) break;
        children.add(sortedColumns.get(i + 1));
        i++;
      }
      DasType dasType = getObjectColumnDasType(dialect, current, JBIterable.from(children));
      // Each column must also be a DbColumn, because it serves as both element and source.
      columns.add(new Column(currentName.substring(prefix.length()), dasType, (DbColumn)current, (DbColumn)current));
    }

    // Arguments are written with a colon between name and type, for example "x:int,y:text".
    return createType(null, ":", columns, resolved);
  }

  private static @Nullable PsiElement getPossiblyInjectedElement(@NotNull PsiFile file, int offset) {
    // The leaf of an injected fragment at the offset is preferred, and the host file's leaf is
    // used otherwise.
    PsiElement result = InjectedLanguageManager.getInstance(file.getProject()).findInjectedElementAt(file, offset);
    if (result == null) result = file.findElementAt(offset);
    return result;
  }

  public static @Nullable <T extends PsiElement> T getElementBySelection(@NotNull PsiFile file, int start, int end, @NotNull Class<T> elementClass) {
    PsiElement element1 = getPossiblyInjectedElement(file, start);
    PsiElement element2 = getPossiblyInjectedElement(file, end - 1);

    // Whitespace at the start moves to the next element, and whitespace at the end moves to the
    // previous one, so surrounding blanks do not widen the common parent.
    if (element1 instanceof PsiWhiteSpace) {
      element1 = file.findElementAt(element1.getTextRange().getEndOffset());
    }
    if (element2 instanceof PsiWhiteSpace) {
      element2 = file.findElementAt(element2.getTextRange().getStartOffset() - 1);
    }
    if (element1 == null || element2 == null) return null;

    PsiElement parent = PsiTreeUtil.findCommonParent(element1, element2);
    // Nearest element of the class at or above the common parent of both ends.
    return PsiTreeUtil.getParentOfType(parent, elementClass, false);
  }

  public static @NotNull String getEffectiveName(@NotNull String name, boolean isQuoted, @NotNull Casing casing) {
    // Unquoted names take the unquoted case and quoted names the quoted case. MIXED lowers the
    // name.
    Case aCase = casing.choose(!isQuoted);
    if (aCase == Case.MIXED) aCase = Case.LOWER;
    return aCase.apply(name);
  }

  public static @NotNull DataType getNormalizedDataType(@NotNull SqlReferenceExpression expression) {
    Casing casing = NamingServices.getNamingService(getDbms(expression)).getDefaultCasing();

    String typeName = getEffectiveName(expression.getName(), expression.isQuoted(), casing);
    // Unqualified names are plain type names, cased by the dbms's default casing.
    if (expression.getQualifierExpression() == null) {
      return DataTypeFactory.ofArgs(null, typeName, null, true);
    }

    List<SqlReferenceExpression> refs = new SmartList<>();
    SqlReferenceExpression ref = expression;

    // The qualifier chain is collected from right to left. A qualifier that is not a reference
    // makes the type unknown.
    while (true) {
      refs.add(ref);
      SqlExpression qualifier = ref.getQualifierExpression();
      if (qualifier == null) break;
      if (!(qualifier instanceof SqlReferenceExpression)) return DataType.UNKNOWN;
      ref = (SqlReferenceExpression)qualifier;
    }

    // At most three parts are understood: s.p.t gives schema s and package p, and s.t gives schema
    // s. Longer names are unknown.
    if (refs.size() > 3) {
      return DataType.UNKNOWN;
    }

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
    // Breadth-first over the roots and then their parent data sources, each visited once by unique
    // id. A source that is not imported is skipped along with its parents.
    Set<String> visited = new HashSet<>();
    List<DbDataSource> queue = new ArrayList<>(roots);
    while (!queue.isEmpty()) {
      DbDataSource dataSource = queue.remove(0);
      if (!visited.add(dataSource.getUniqueId())) continue;
      if (importChecker != null && !importChecker.isImported(dataSource.getDelegate(), null)) continue;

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
    // Offers declarations from every file of the data source, and stops when one of them refuses.
    for (SqlFile file : dataSource.getSqlFiles()) {
      if (!file.processDeclarations(processor, state, contextFile, place)) return false;
    }
    return true;
  }

  public static boolean isRefWithDblink(@NotNull PsiElement e) {
    PsiElement last = e.getLastChild();
    // True for references whose last part targets a database link.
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
    // When resolving, only a name equal to the reserved entity's, ignoring case, is handled. When
    // not resolving, any name passes.
    if (equalsInsensitiveOrTrue(name, targetEntity.name, resolve)) {
      SyntaxTraverser.ApiEx<PsiElement> api = SyntaxTraverser.psiApi();

      PsiElement conflictAction = api.parents(place).filter(isType(SqlCompositeElementTypes.SQL_CONFLICT_ACTION_CLAUSE)).first();
      // Applies only inside a conflict action clause that contains UPDATE.
      if (conflictAction == null || api.children(conflictAction).filter(isType(SqlCommonKeywords.SQL_UPDATE)).isEmpty()) return true;

      SqlDmlInstruction insert = api.parents(place).filter(SqlDmlInstruction.class).first();
      // The reserved entity takes the type of the DML target, or an empty table when that is
      // unknown. It is fed with a fresh initial state.
      DasType type = insert == null ? DasTypeSystemBase.UNKNOWN : insert.getTargetExpression().getDasType();
      DasType entityType = type == DasTypeSystemBase.UNKNOWN ? SqlTableTypeBase.EMPTY_TABLE : type;

      if (!processor.executeTarget(targetEntity, entityType, null, ResolveState.initial())) return false;
    }
    return true;
  }

  public static boolean isRecursive(@NotNull SqlTableDefinition table) {
    // Cached until any PSI change.
    return CachedValuesManager.getCachedValue(
      table, () -> CachedValueProvider.Result.create(calcIsRecursive(table), PsiModificationTracker.MODIFICATION_COUNT)
    );
  }

  /**
   * A definition is recursive when a reference in the FROM of its own query points back at it, as
   * in a WITH entry t that selects FROM t. A definition whose query is not a plain query
   * expression, or has no FROM, is not recursive.
   */
  private static boolean calcIsRecursive(@NotNull SqlTableDefinition table) {
    SqlExpression expression = table.getQueryExpression();
    if (!(expression instanceof SqlQueryExpression)) return false;

    SqlTableExpression tableExpression = ((SqlQueryExpression)expression).getTableExpression();
    if (tableExpression == null) return false;

    SqlFromClause fromClause = tableExpression.getFromClause();
    if (fromClause == null) return false;

    SqlExpression fromExpression = fromClause.getFromExpression();
    if (fromExpression == null) return false;

    for (SqlReferenceExpression ref : sqlTraverser(fromExpression).filter(SqlReferenceExpression.class)) {
      if (ref.getReference().isReferenceTo(table)) {
        return true;
      }
    }

    return false;
  }

  public static int findColumnByElement(@NotNull SqlTableType type, @Nullable PsiElement element) {
    // First column whose element or source element is equivalent to the given one. -1 when none
    // is, or when element is null.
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
    // In an injected document, all non-editable fragments are merged into one enclosing range, so
    // the gaps between them count as non-editable too. In a host document, any range guard over
    // the element counts.
    if (document instanceof DocumentWindow) {
      TextRange nonEditableRange =
        TextRangeUtil.getEnclosingTextRange(InjectedLanguageManager.getInstance(element.getProject()).getNonEditableFragments((DocumentWindow)document));
      return nonEditableRange.intersects(range);
    }
    else {
      return document.getRangeGuard(range.getStartOffset(), range.getEndOffset()) != null;
    }
  }

  public static boolean canBeQualifier(@NotNull ResolveResult resolveResult) {
    PsiElement element = resolveResult.getElement();
    // Only DAS objects can qualify, and the dialect decides which ones.
    return element instanceof DasObject && getSqlDialectSafe(element).canBeQualifier((DasObject)element);
  }

  public static @NotNull List<SqlReferenceExpression> getNonAggregateColumnRefs(@NotNull SqlQueryExpression query){
    SqlSelectClause select = query.getSelectClause();
    if (select == null) return Collections.emptyList();

    SqlTableExpression from = query.getTableExpression();
    if (from == null) return Collections.emptyList();

    // The single table in FROM supplies the columns for the correlation check: an alias's column
    // list, or the table's PSI columns.
    PsiElement table = resolveTable(from);
    List<? extends PsiElement> columns =
      (table instanceof SqlAsExpression) ? ((SqlAsExpression)table).getColumnAliasList() :
      (table instanceof DasObject) ? DasUtil.getColumns((DasObject)table).filter(PsiElement.class).toList() :
      ContainerUtil.emptyList();

    // Without GROUP BY, and always in one dialect, plain column references matter only next to an
    // aggregate. So SELECT a, count(*) FROM t reports a, and SELECT a FROM t reports nothing.
    boolean checkAggregatesPresent = getSqlDialectSafe(query).getDbms().isH2() || from.getGroupByClause() == null;
    boolean[] hasAggregates = {false};
    SmartList<SqlReferenceExpression> nonAggregatedRefs = new SmartList<>();

    select.accept(new PsiRecursiveElementVisitor() {
      @Override
      public void visitElement(@NotNull PsiElement element) {
        // Nested queries are not entered, so their references and aggregates do not count here.
        if (element instanceof SqlQueryExpression) return;
        super.visitElement(element);

        // Calls with an OVER clause do not count as aggregates at this step.
        if (checkAggregatesPresent && !hasAggregates[0] && element instanceof SqlFunctionCallExpression) {
          hasAggregates[0] = isAggregate((SqlFunctionCallExpression)element, false);
        }

        // A reported reference is a column reference outside every aggregate call, including
        // analytic ones, that passes the select-list checks below.
        if (element instanceof SqlReferenceExpression ref &&
            ref.getNode().getElementType() == SqlCompositeElementTypes.SQL_COLUMN_REFERENCE &&
            !inAggregateFunctionCall(ref) && isHighlightableForGroupBy(table, columns, ref)) {
          nonAggregatedRefs.add(ref);
        }

      }
    });

    return checkAggregatesPresent && !hasAggregates[0]? Collections.emptyList() : nonAggregatedRefs;
  }

  private static boolean isHighlightableForGroupBy(PsiElement tableSrc, List<? extends PsiElement> columns, SqlReferenceExpression e) {
    // References in any clause other than the select list of their statement are not reported.
    SqlClause clause = PsiTreeUtil.getContextOfType(e, SqlClause.class, true, SqlStatement.class);
    if (clause != null && !(clause instanceof SqlSelectClause)) return false;

    DasSymbol targetSym = e.resolveSymbol();
    ObjectKind targetSymKind = targetSym != null? targetSym.getKind() : null;
    if (targetSymKind != SqlDbElementType.COLUMN) return false;

    SqlResultSetExpression expression = findResultSetExpression(e);
    if (expression == null) return true;
    // Inside a parenthesized subquery over another table, only the outer table's columns are
    // reported. A subquery whose FROM is an aliased expression reports nothing.
    if (isCorrelatedQuery(expression, tableSrc)) return columns.contains(e.resolve());

    if (expression instanceof SqlQueryExpression queryExpression) {
      SqlTableExpression table = queryExpression.getTableExpression();
      SqlFromClause fromClause = table == null? null : table.getFromClause();
      if (fromClause != null && fromClause.getFromExpression() instanceof SqlAsExpression) return false;
    }

    return true;
  }

  private static @Nullable SqlResultSetExpression findResultSetExpression(SqlReferenceExpression e) {
    // The result-set expression in the nearest parenthesized context that strictly contains the
    // reference.
    SqlParenthesizedExpression p = PsiTreeUtil.getContextOfType(e, SqlParenthesizedExpression.class);
    if (p == null) return null;

    for (SqlExpression expression : p.getExpressionList()) {
      if (expression instanceof SqlResultSetExpression && PsiTreeUtil.isAncestor(expression, e, true)) return (SqlResultSetExpression)expression;
    }
    return null;
  }

  private static boolean inAggregateFunctionCall(SqlReferenceExpression ref) {
    // Climbs through enclosing function calls up to the query boundary. Any aggregate, with or
    // without an analytic clause, counts.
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

  private static boolean isAggregate(@Nullable SqlFunctionCallExpression call, boolean allowAnalyticClause) {
    if (call == null) return false;

    // 'over' clause specific aggregate - it's computed per row or per window
    if (!allowAnalyticClause && PsiTreeUtil.findSiblingForward(call.getFirstChild(), SqlCompositeElementTypes.SQL_ANALYTIC_CLAUSE, true, null) != null) return false;

    return SqlPsiUtilCoreKt.isAggregateCall(call);
  }

  public static boolean isCorrelatedQuery(@NotNull SqlResultSetExpression expression, @Nullable PsiElement table) {
    // A query is correlated when its FROM table does not resolve or differs from the given table.
    // Other result-set expressions are not.
    if (expression instanceof SqlQueryExpression query) {
      PsiElement queryTable = resolveTable(query.getTableExpression());
      return queryTable == null || !queryTable.equals(table);
    }
    return false;
  }

  public static @Nullable PsiElement resolveTable(@Nullable SqlTableExpression expression) {
    if (expression == null) return null;
    SqlFromClause fromClause = expression.getFromClause();
    if (fromClause == null) return null;
    SqlExpression table = fromClause.getFromExpression();
    if (table == null) return null;

    // An alias is unwrapped and a reference is resolved. Any other FROM expression gives null.
    if (table instanceof SqlAsExpression) table = ((SqlAsExpression)table).getExpression();
    if (table instanceof SqlReferenceExpression) return ((SqlReferenceExpression)table).resolve();
    return null;
  }

  private static @NotNull JBIterable<PsiElement> getResolvesNotInGroupBy(@NotNull SqlReferenceExpression ref,
                                                                         @Nullable SqlGroupByClause groupByClause) {
    // Candidate columns the reference stands for. An alias candidate, or the reference itself,
    // means there is nothing to report.
    JBIterable<PsiElement> allColumns = JBIterable.from(DbSqlUtilCore.resolveToColumnList(ref));

    for (PsiElement column : allColumns) {
      if (column instanceof SqlAsExpression || column == ref) return JBIterable.empty();
    }

    if (groupByClause == null) return allColumns;
    LocalSearchScope groupByScope = new LocalSearchScope(groupByClause);

    Set<PsiElement> posRefTargets = new SmartHashSet<>();
    // Positional GROUP BY items count as usages of their targets, with implicit symbols replaced
    // by the definitions they stand for.
    for (SqlPositionalReference pos : sqlChildren(groupByClause).filter(SqlPositionalReference.class)) {
      PsiElement target = pos.resolve();
      if (target instanceof SqlImplicitSymbol) target = ((SqlImplicitSymbol)target).getTargetDefinition();
      if (target != null) posRefTargets.add(target);
    }

    SqlExpression top = getTopExpression(ref);
    // do not report when `GROUP BY 1` or ` group by wrap(a)` and ref is placed inside select-list
    if (top != null && hasUsages(top, groupByScope, posRefTargets)) return JBIterable.empty();

    // Columns already used in GROUP BY are dropped. If the outermost expression is an alias, that
    // alias is reported instead of its columns.
    allColumns = allColumns.filter(column -> !hasUsages(column, groupByScope, posRefTargets));
    if (allColumns.isEmpty()) return JBIterable.empty(); // all columns are fine

    return top instanceof SqlAsExpression ? JBIterable.of(top) : allColumns;
  }

  public static @NotNull JBIterable<PsiElement> getResolvesNotInGroupBy(@NotNull SqlReferenceExpression ref,
                                                                        @Nullable SqlQueryExpression query) {
    return getResolvesNotInGroupBy(ref, query != null && query.getTableExpression() != null ?
                                        query.getTableExpression().getGroupByClause() : null);
  }

  private static boolean hasUsages(@NotNull PsiElement element, @NotNull SearchScope groupByScope, @NotNull Set<PsiElement> posRefTargets) {
    // An element counts as used when a positional item targets it, or when any reference inside
    // the GROUP BY clause points at it.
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
    // The outermost expression below the select clause, query or file is kept, so for colA + 1 AS
    // x the AS expression is returned.
    while (!(e instanceof SqlSelectClause || e instanceof SqlQueryExpression || e instanceof PsiFile)) {
      e = e.getParent();
      if (e instanceof SqlExpression) top = (SqlExpression)e;
    }
    return top;
  }

  public static @NotNull String getResolvedColumnName(@NotNull DatabaseDialectEx dialect, @NotNull SqlReferenceExpression ref, @NotNull PsiElement resolved) {
    SqlTableType type = ObjectUtils.tryCast(ref.getDasType(), SqlTableType.class);
    SqlLanguageDialectEx sqlDialect = getSqlDialectSafe(ref);
    // When the reference's type is not a table, or the reference already points at resolved, its
    // canonical text is used.
    if (type == null || ref.getReference().isReferenceTo(resolved)) return ref.getReference().getCanonicalText();

    for (int i = 0; i < type.getColumnCount(); i++) {
      // Otherwise the column whose element is resolved is written as alias.name with the dialect's
      // quoting, so column x with type alias t gives t.x. A column without a type alias keeps the
      // canonical text.
      if (type.getColumnElement(i) == resolved) {
        DdlBuilder builder = new DdlBuilder(new StringBuilder()).configureBuilder(ref.getProject(), sqlDialect).withDialect(dialect);
        String name = StringUtil.notNullize(type.getColumnName(i));
        String typeAlias = type.getColumnTypeAlias(i);
        if (typeAlias == null) return ref.getReference().getCanonicalText();
        builder.columnRef(typeAlias).symbol(".").columnRef(name);
        return builder.getStatement();
      }
    }
    return ref.getReference().getCanonicalText();
  }

  public static @NotNull Collection<DasObject> getAllUsingTargets(@NotNull SqlUsingClause usingClause) {
    // DAS objects behind every candidate of every reference in the USING list. A missing list
    // gives an empty set.
    SqlReferenceList refList = usingClause.getReferenceList();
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

  public static final class TokenSets {
    /**
     * Only parentheses are marked structural. The other pairs are matched as braces but are not
     * structural.
     */
    public static final BracePair[] BRACE_PAIRS = {
      new BracePair(SqlCommonTokens.SQL_LEFT_PAREN, SqlCommonTokens.SQL_RIGHT_PAREN, true),
      new BracePair(SqlCommonTokens.SQL_LEFT_BRACE, SqlCommonTokens.SQL_RIGHT_BRACE, false),
      new BracePair(SqlCommonTokens.SQL_LEFT_BRACKET, SqlCommonTokens.SQL_RIGHT_BRACKET, false),
      new BracePair(SqlCommonTokens.SQL_LEFT_ANGLES, SqlCommonTokens.SQL_RIGHT_ANGLES, false),
      new BracePair(SqlTokens.SQL_CUSTOM_LQUOTE, SqlTokens.SQL_CUSTOM_RQUOTE, false),
      new BracePair(SqlTokens.SQL_CUSTOM_PARAM_LQUOTE, SqlTokens.SQL_CUSTOM_PARAM_RQUOTE, false)
    };
  }

  private static class EmptyTable implements DasTable {
    @Override
    public @NotNull ObjectKind getKind() {
      return SqlDbElementType.TABLE;
    }

    @Override
    public @NotNull String getName() {
      return DasUtil.NO_NAME;
    }

    @Override
    public boolean isQuoted() {
      return true;
    }

    public boolean isSystem() {
      return false;
    }

    public boolean isTemporary() {
      return false;
    }

    public @NotNull Set<DasColumn.Attribute> getColumnAttrs(@Nullable DasColumn c) {
      if (c instanceof PsiElement && getSqlDialectSafe((PsiElement)c).isAutoIncrementColumn(c)) {
        return EnumSet.of(DasColumn.Attribute.AUTO_GENERATED);
      }

      return DasUtil.NO_ATTRS;
    }

    @Override
    public @Nullable String getComment() {
      return null;
    }
  }

  /**
   * Fake column element for one column of a table definition's row type, found by index. Name,
   * type and quoting come from the row type. Comment, NOT NULL and default come from the column's
   * source object when that is a DAS object.
   */
  private static class MyColumnInfo extends RenameableFakePsiElement implements PsiColumn, SqlTypedDefinition, PsiColumnWithSymbol {
    final SqlTableDefinition myTableInfo;
    final int myIndex;
    final SqlTableType myTableType;
    final DasObject myInfo;

    MyColumnInfo(@NotNull SqlTableDefinition parent, int index, @NotNull SqlTableType tableType) {
      super(parent.getContainingFile());

      myTableInfo = parent;
      myIndex = index;
      myTableType = tableType;
      PsiElement columnElement = tableType.getSourceColumnElement(index);
      // The source column element is kept only when it is a DAS object, and is null otherwise.
      myInfo = ObjectUtils.tryCast(columnElement, DasObject.class);
    }

    @Override
    public @NotNull Dbms getDbms() {
      return getSqlDialectDbms(myTableInfo);
    }

    @Override
    public @NotNull PsiColumn getDasObject() {
      return this;
    }

    @Override
    public boolean isNameQuoted() {
      return myTableType.isColumnQuoted(myIndex);
    }

    @Override
    public DasTable getTable() {
      return myTableInfo;
    }

    @Override
    public @NotNull ObjectKind getKind() {
      return SqlDbElementType.COLUMN;
    }

    @Override
    public @NotNull String getName() {
      return StringUtil.notNullize(myTableType.getColumnName(myIndex), DasUtil.NO_NAME);
    }

    @Override
    public String getComment() {
      return myInfo == null ? null : myInfo.getComment();
    }

    @Override
    public DasObject getDasParent() {
      return getTable();
    }

    public @Nullable SqlTypeElement getTypeElement() {
      return null;
    }

    @Override
    public @NotNull DasType getDasType() {
      return myTableType.getColumnDasType(myIndex);
    }

    @Override
    public boolean isNotNull() {
      return myInfo instanceof DasTypedObject && ((DasTypedObject)myInfo).isNotNull();
    }

    @Override
    public String getDefault() {
      return myInfo instanceof DasTypedObject ? ((DasTypedObject)myInfo).getDefault() : null;
    }

    @Override
    public PsiElement getParent() {
      // The owning table definition acts as both PSI parent and DAS parent.
      return myTableInfo;
    }

    public String getTypeName() {
      return DbPresentationCore.getPresentableName(getKind(), DbImplUtilCore.getDbms((DasObject)myTableInfo));
    }

    public Icon getIcon() {
      return DatabaseIcons.Col;
    }

    @Override
    public @NotNull PsiElement getNavigationElement() {
      // Navigation leads to the column's element in the row type, not to this fake element.
      return myTableType.getColumnElement(myIndex);
    }

    public short getPosition() {
      // Positions are 1-based, so index 0 is position 1.
      return (short)(myIndex + 1);
    }

    public @Nullable SqlNameElement getNameElement() {
      return null;
    }

    public @Nullable PsiElement getNameIdentifier() {
      return null;
    }

    @Override
    public void accept(SqlVisitor visitor) {
      visitor.visitSqlElement(this);
    }

    public void acceptChildren(SqlVisitor visitor) {
      SqlImplUtil.acceptChildren(this, visitor);
    }

    @Override
    public boolean isEquivalentTo(PsiElement another) {
      if (another instanceof MyColumnInfo) {
        MyColumnInfo info = (MyColumnInfo)another;
        // Equivalent only to another fake column with the same index, table definition and source
        // object.
        return myIndex == info.myIndex && Objects.equals(myTableInfo, info.myTableInfo) && Objects.equals(myInfo, info.myInfo);
      }
      return false;
    }
  }

  /**
   * Row type for a list of value expressions, one column per expression. Column symbols are
   * created in the constructor after initCustom, so a subclass sees only what it set in
   * initCustom.
   */
  public abstract static class ValuesTableTypeBase extends SqlTableTypeBase {
    protected final PsiElement myExpressionList;
    private final List<SqlExpression> myExpressions;
    private final List<SqlColumnSymbol> myColumns = new ArrayList<>();

    /**
     * myExpressions is assigned before any column is created, because createColumn may read column
     * elements.
     */
    protected ValuesTableTypeBase(@Nullable PsiElement expressionList, @NotNull List<SqlExpression> expressions, @NotNull Dbms dbms) {
      myExpressionList = expressionList;
      myExpressions = expressions;
      initCustom(dbms);
      for (int i = 0, expressionsSize = expressions.size(); i < expressionsSize; i++) {
        SqlExpression expression = expressions.get(i);
        myColumns.add(createColumn(i, expression, dbms));
      }
    }

    protected void initCustom(@NotNull Dbms dbms) {
    }

    protected abstract SqlColumnSymbol createColumn(int i, @NotNull SqlExpression expression, @NotNull Dbms dbms);

    @Override
    public @NotNull DataType toDataType() {
      return DataType.UNKNOWN;
    }

    @Override
    public @NotNull List<DasObject> getMethods() {
      return Collections.emptyList();
    }

    @Override
    public int getColumnCount() {
      return myExpressions.size();
    }

    @Override
    public String getColumnName(int i) {
      return myColumns.get(i).getName();
    }

    @Override
    public boolean isColumnQuoted(int i) {
      return myColumns.get(i).isQuoted();
    }

    @Override
    public DasType getColumnDasType(int i) {
      return myExpressions.get(i).getDasType();
    }

    @Override
    public @Nullable PsiElement getColumnQualifier(int i) {
      // Every column is qualified by the expression list, which may be null.
      return myExpressionList;
    }

    @Override
    public @NotNull PsiElement getColumnElement(int i) {
      return myExpressions.get(i);
    }

    @Override
    public @Nullable PsiElement getSourceColumnElement(int i) {
      // The source of each column is the symbol built for it in the constructor.
      return myColumns.get(i);
    }
  }

  public static class ValueTypeColumnSymbol extends SqlColumnSymbol {
    public ValueTypeColumnSymbol(@NotNull String name,
                                 boolean quoted,
                                 @NotNull SqlExpression expression,
                                 int index,
                                 @Nullable PsiElement targetDefinition,
                                 @Nullable PsiElement qualifier) {
      super(name, quoted, expression, index, targetDefinition, qualifier);
    }

    @Override
    public @NotNull DasType getType() {
      // The type is read from the expression each time it is asked for, not stored.
      return ((SqlExpression)getContextElement()).getDasType();
    }
  }

  // Builds named column symbols for a VALUES table, choosing column names and quoting per dialect.
  public static class ValuesTableType extends ValuesTableTypeBase {
    /**
     * Set by initCustom during the superclass constructor. It must have no field initializer,
     * because one would run after that constructor and overwrite the value.
     */
    private String myColumnNamePrefix;

    public ValuesTableType(@Nullable PsiElement expressionList,
                           @NotNull List<SqlExpression> expressions,
                           @NotNull Dbms dbms) {
      super(expressionList, expressions, dbms);
    }

    @Override
    protected void initCustom(@NotNull Dbms dbms) {
      myColumnNamePrefix = getColumnNamePrefix(dbms);
    }

    @Override
    protected SqlColumnSymbol createColumn(int index, @NotNull SqlExpression expression, @NotNull Dbms dbms) {
      String name = calcColumnName(index, myColumnNamePrefix, dbms);
      boolean needQuotes = needQuotes(index, myColumnNamePrefix, dbms);
      return new ValueTypeColumnSymbol(name, needQuotes, expression, index, null, null);
    }

    @NotNull
    private static String getColumnNamePrefix(@NotNull Dbms dbms) {
      // Prefix for generated column names, chosen per dialect. An empty prefix means names come
      // from the expressions or from bare numbers.
      if (dbms.isH2() || dbms.isHsqldb()) return "C";
      if (dbms.isSqlite() || dbms == Dbms.POSTGRES || dbms == Dbms.GREENPLUM || dbms == Dbms.COCKROACH) return "column";
      if (dbms.isSnowflake()) return "COLUMN";
      if (dbms.isHive()) return "col";
      return "";
    }

    @NotNull
    private String calcColumnName(int index,
                                  @NotNull String prefix,
                                  @NotNull Dbms dbms) {
      PsiElement columnElement = getColumnElement(index);
      // In one dialect, named elements keep their own names.
      if (dbms.isHive() && columnElement instanceof DasNamed) {
        return ((DasNamed)columnElement).getName();
      }
      if (dbms.isBigQuery()) {
        // In another dialect, only named fields of a STRUCT keep their names, and other columns
        // stay unnamed.
        IElementType startType = PsiUtilCore.getElementType(myExpressionList.getFirstChild());
        return startType == SqlCommonKeywords.SQL_STRUCT && columnElement instanceof DasNamed ? ((DasNamed)columnElement).getName() : "";
      }
      index += 1; // from 0-based to 1-based
      // A prefix gives a 1-based name, so the second column with prefix "C" is "C2".
      if (!prefix.isEmpty()) return prefix + index;
      // Without a prefix, one dialect names a column after a string literal's value or the
      // expression's text. Otherwise definitions keep their names and other columns get their
      // 1-based number.
      if (dbms == Dbms.MARIA) {
        return columnElement instanceof SqlStringLiteralExpression ?
               StringUtil.notNullize(((SqlStringLiteralExpression)columnElement).getValue()) : columnElement.getText();
      }
      return columnElement instanceof SqlDefinition ? ((SqlDefinition)columnElement).getName() : String.valueOf(index);
    }

    private boolean needQuotes(int index,
                               @NotNull String prefix,
                               @NotNull Dbms dbms) {
      PsiElement columnElement = getColumnElement(index);
      // Named elements in the first dialect keep their quoting. Generated prefixed names need no
      // quotes, while names taken from text or numbers do.
      if (dbms.isHive() && columnElement instanceof DasNamed) {
        return ((DasNamed)columnElement).isQuoted();
      }
      return prefix.isEmpty();
    }
  }
}
