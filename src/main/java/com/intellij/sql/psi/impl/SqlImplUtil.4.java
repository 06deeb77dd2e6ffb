package com.intellij.sql.psi.impl;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.DatabaseDialectEx;
import com.intellij.database.model.CasingProvider;
import com.intellij.database.model.DasConstraint;
import com.intellij.database.model.DasForeignKey;
import com.intellij.database.model.DasIndex;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.DasScopeAware;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbPresentationCore;
import com.intellij.database.psi.DbTable;
import com.intellij.database.symbols.DasSymbol;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.DbSqlUtilCore;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.util.Version;
import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.Trinity;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.sql.dialects.SqlDialectImplUtilCore;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.psi.SqlAlterInstruction;
import com.intellij.sql.psi.SqlCommonTokens;
import com.intellij.sql.psi.SqlCompositeElement;
import com.intellij.sql.psi.SqlDbElementType;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlDefinitionHolder;
import com.intellij.sql.psi.SqlElement;
import com.intellij.sql.psi.SqlElementTypes;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlExtraDeclarationsProvider;
import com.intellij.sql.psi.SqlFile;
import com.intellij.sql.psi.SqlFromClause;
import com.intellij.sql.psi.SqlImplicitDeclarationsProvider;
import com.intellij.sql.psi.SqlLocalDefinition;
import com.intellij.sql.psi.SqlNameElement;
import com.intellij.sql.psi.SqlQueryExpression;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlScopeProcessor;
import com.intellij.sql.psi.SqlSelectClause;
import com.intellij.sql.psi.SqlSelectStatement;
import com.intellij.sql.psi.SqlStatement;
import com.intellij.sql.psi.SqlTableExpression;
import com.intellij.sql.psi.SqlVisitor;
import com.intellij.sql.psi.SqlWithClause;
import com.intellij.sql.symbols.DasSymbolUtil;
import com.intellij.util.ArrayFactory;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SqlImplUtil {
  private static final Pattern SPACES = Pattern.compile("\\s+");

  /**
   * Feeds the symbol's object and then each ancestor up to the root to the processor, nearest
   * first; false means the processor stopped the walk. A null symbol, or one without an object,
   * yields true with nothing processed.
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
    PsiElement content = api.children(block)
      .filter(Conditions.compose(api.TO_TYPE, Conditions.equalTo(SqlElementTypes.SQL_DUMMY_BLOCK))).first();
    return content;
  }

  /**
   * A null collection gives an empty array from the factory; the unchecked cast relies on the
   * factory creating a T array.
   */
  public static <T> T @NotNull [] toArray(@Nullable Collection<? extends T> c, @NotNull ArrayFactory<? extends T> factory) {
    Object[] os = c != null ? c.toArray(factory.create(c.size())) : factory.create(0);
    return (T[])os;
  }

  /**
   * Returns the lowest parseable version among the element's data sources; unparseable versions
   * are ignored, and null means none could be parsed.
   */
  @Nullable
  public static Version getMinDbmsVersion(@NotNull PsiElement element) {
    Version minVersion = null;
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
    return (SqlLanguageDialectEx)ObjectUtils.notNull(DbSqlUtilCore.getSqlDialect(element), SqlDialectImplUtilCore.getDefaultSqlDialect());
  }

  public static void acceptChildren(SqlElement parent, SqlVisitor visitor) {
    for (PsiElement element : sqlChildren(parent)) {
      if (element instanceof SqlElement) {
        ((SqlElement)element).accept(visitor);
      }
    }
  }

  @NotNull
  public static SyntaxTraverser<PsiElement> sqlTraverser() {
    // Dummy blocks are looked through, so their children appear as if they were direct children of
    // the block's parent.
    return SyntaxTraverser.psiTraverser().forceDisregardTypes(Conditions.equalTo(SqlElementTypes.SQL_DUMMY_BLOCK));
  }

  @NotNull
  public static SyntaxTraverser<PsiElement> sqlTraverser(PsiElement element) {
    return sqlTraverser().withRoot(element);
  }

  @NotNull
  public static JBIterable<PsiElement> sqlChildren(@Nullable PsiElement element) {
    // The root itself is expanded but not returned, leaving only its children with dummy blocks
    // flattened.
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
   * Uses the stub tree when one is present so that children can be listed without loading the AST;
   * otherwise walks the PSI.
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
    // Forward references are allowed except inside expressions and FROM clauses, where only
    // earlier siblings are visible.
    return processDeclarationsDefault(element, childrenTreeIt(element), processChildrenDeclarations, processor, state, lastParent, place,
                                      !(element instanceof SqlExpression) && !(element instanceof SqlFromClause));
  }

  public static boolean processDeclarationsDefault(SqlElement element,
                                                   JBIterable<? extends PsiElement> childrenIt,
                                                   boolean processChildrenDeclarations,
                                                   SqlScopeProcessor processor,
                                                   ResolveState state, PsiElement lastParent, PsiElement place,
                                                   boolean allowForwardReferences) {
    // A reference from inside a WITH clause or an ON-target clause never sees this element's
    // declarations, so the walk stops here and reports "keep going" to outer scopes.
    if (lastParent instanceof SqlWithClause || lastParent instanceof SqlOnTargetClauseImpl) return true;
    ObjectKind kind = element instanceof DasObject ? ((DasObject)element).getKind() : SqlDbElementType.NONE;
    // Packages, object types, bodies, ALTER instructions and Oracle procedures expose all their
    // members even to the child being resolved from, so for them the lastParent child is not
    // skipped.
    boolean checkLastParent = kind != SqlDbElementType.PACKAGE && kind != SqlDbElementType.OBJECT_TYPE && kind != SqlDbElementType.BODY &&
                              !(element instanceof SqlAlterInstruction) &&
                              !(element instanceof SqlProcedureDefinitionImpl && processor.getDialect().getDbms().isOracle());
    for (PsiElement psiElement : childrenIt) {
      // Reaching the child the reference came from: without forward references nothing declared
      // after it is visible, so stop; otherwise skip only that child and keep looking at later
      // siblings.
      if (checkLastParent && psiElement == lastParent) {
        if (!allowForwardReferences) {
          break;
        }
        continue;
      }
      // A local definition with its own scope counts only when the reference place lies inside
      // that scope.
      PsiElement scope = psiElement instanceof SqlLocalDefinition ? ((SqlLocalDefinition)psiElement).getDefinitionScope() : null;
      if (scope != null && !PsiTreeUtil.isContextAncestor(scope, place, true)) {
        continue;
      }
      // Query expressions are not scanned for declarations here; their names are resolved through
      // their own scope handling.
      if (psiElement instanceof SqlQueryExpression) continue;

      if (psiElement instanceof DasSymbol) {
        if (!processor.execute((DasSymbol)psiElement, state)) return false;
      }
      else if ((psiElement instanceof SqlDeclareStatementImpl ||
                processChildrenDeclarations &&
                (!(psiElement instanceof SqlStatement) || psiElement instanceof SqlDefinitionHolder)) &&
               psiElement instanceof DasScopeAware) {
        if (!((DasScopeAware)psiElement).processDeclarations(processor, state, lastParent, place)) return false;
      }
      // Extra declarations are offered regardless of the branch above, and their result does not
      // stop the walk.
      if (psiElement instanceof SqlExtraDeclarationsProvider) {
        ((SqlExtraDeclarationsProvider)psiElement).processExtraDeclarations(processor, state, lastParent, place);
      }
    }

    if (element instanceof SqlImplicitDeclarationsProvider) {
      SqlImplicitDeclarationsProvider provider = (SqlImplicitDeclarationsProvider)element;
      // Implicit context declarations apply only when the reference comes from inside this
      // element.
      if (lastParent != null && PsiTreeUtil.isContextAncestor(element, lastParent, true)) {
        processor.setResolveContext(element);

        String referenceName = processor.getReferenceName();
        // Captured before processing: if nothing was found yet and the provider asks to stop on a
        // hit, a hit made by the implicit declarations turns the result into false so outer scopes
        // are not searched.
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
    return lastChild instanceof SqlReferenceExpression ? ((SqlReferenceExpression)lastChild).getReferenceElementType().getTargetKind()
                                                       : SqlDbElementType.ANY;
  }

  @NotNull
  public static String getCasedPart(@Nullable SqlReferenceExpression tableRef, @NotNull ObjectKind kind) {
    if (tableRef == null) return DasUtil.NO_NAME;
    List<Trinity<ObjectKind, Boolean, String>> parts = new ArrayList<>();
    CasingProvider provider = (CasingProvider)ObjectUtils.tryCast(tableRef.getContainingFile(), SqlFile.class);
    if (provider == null) {
      provider = getSqlDialectSafe(tableRef).getDatabaseDialect();
    }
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

  /**
   * Only expandable schemas are searched; the major children of every table are passed to the
   * wrapper, and false from the wrapper stops the search.
   */
  static boolean processSchemaMajorChildren(SqlScopeProcessor processor, Processor<? super DbElement> wrapper, DbElement schemaElement) {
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
      // ANY matches every processor.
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
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (PsiUtilCore.getElementType(child) == SqlCommonTokens.SQL_ASTERISK) return child;
    }
    return null;
  }

  /**
   * Empty names, including null, are replaced by emptyName.
   */
  @Contract("null,null->null")
  public static String getPresentableName(@Nullable PsiElement element, @Nullable String emptyName) {
    String name = getPresentableName(element);
    return StringUtil.isEmpty(name) ? emptyName : name;
  }

  @Nullable
  private static String getPresentableName(@Nullable PsiElement element) {
    if (element == null) return null;
    if (element instanceof SqlSelectStatement) {
      SqlQueryExpression qe = ((SqlSelectStatement)element).getQueryExpression();
      SqlSelectClause selectClause = qe != null ? qe.getSelectClause() : null;
      SqlTableExpression fromClause = qe != null ? qe.getTableExpression() : null;
      if (selectClause != null && fromClause != null) {
        return trimLong(selectClause.getText(), 25) + " " + trimLong(fromClause.getText(), 25);
      }
      return fromText(element);
    }
    else if (element instanceof SqlWithClause) {
      // A WITH clause is shown by its first leaf, the WITH keyword.
      return PsiTreeUtil.firstChild(element).getText();
    }
    else if (element instanceof DasRoutine) {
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
        if (element instanceof DasConstraint) {
          String info = DbPresentationCore.multiRef(((DasConstraint)element).getColumnsRef());
          // A constraint with no column list falls back to the name of the first nested
          // definition.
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
    return trimLong(element.getText(), 50);
  }

  /**
   * Collapses whitespace runs and trims; longer text keeps 90% of the limit from the start and 10%
   * from the end. For example, limit 50 on 80 characters gives the first 45, "...", and the last
   * 5.
   */
  @NotNull
  private static String trimLong(String text, int limit) {
    if (limit == 0) {
      return "";
    }
    String trim = removeDuplicateSpaces(text).trim();
    return trim.length() > limit ? trim.subSequence(0, (int)(limit * 0.9)) + "..." + trim.subSequence((int)(trim.length() - limit * 0.1), trim.length()) : trim;
  }

  @NotNull
  private static String removeDuplicateSpaces(@Nullable String text) {
    return StringUtil.isEmptyOrSpaces(text) ? "" : SPACES.matcher(text).replaceAll(" ");
  }

  @NotNull
  static List<SqlLabelDefinitionImpl> getLabels(@NotNull PsiElement element) {
    // Cached on the element and dropped when it changes.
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
    return PsiTreeUtil.findSiblingForward(child, type, false, null);
  }

  /**
   * One-based position among the parent's children, stub or tree, counting every child; 0 if not
   * found. The count is a short and wraps past 32767 children.
   */
  public static short calcPosition(@NotNull SqlDefinition definition) {
    short count = 1;
    for (PsiElement element : SqlImplUtil.childrenIt(SqlImplUtil.sqlParent(definition))) {
      if (element == definition) {
        return count;
      }
      count ++;
    }
    return 0;
  }

  /**
   * Prefers the parent stub so the AST is not loaded; falls back to the PSI parent when there is
   * no stub or parent stub.
   */
  @Nullable
  public static PsiElement getStubOrPsiParent(@Nullable PsiElement e) {
    if (e == null) {
      return null;
    }
    StubElement<?> stub = e instanceof StubBasedPsiElement ? ((StubBasedPsiElement)e).getStub() : null;
    StubElement<?> parent = stub == null ? null : stub.getParentStub();
    return parent == null ? e.getParent() : parent.getPsi();
  }
}
