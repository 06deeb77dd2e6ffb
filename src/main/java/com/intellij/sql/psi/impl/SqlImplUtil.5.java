package com.intellij.sql.psi.impl;
import com.intellij.database.Dbms;
import com.intellij.database.model.DasNamespace;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasScopeAware;
import com.intellij.database.model.DasScopeProcessor;
import com.intellij.database.model.DasSynonym;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.database.psi.DbColumn;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.symbols.DasSymbol;
import com.intellij.database.types.DasCollectionType;
import com.intellij.database.types.DasMapType;
import com.intellij.database.types.DasType;
import com.intellij.database.types.DasTypeSystem;
import com.intellij.database.types.DasTypeSystemBase;
import com.intellij.database.types.DasTypeSystems;
import com.intellij.database.types.DasTypeUtilsKt;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;
import com.intellij.psi.stubs.StubBuildCachedValuesManager;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.dialects.BuiltinFunction;
import com.intellij.sql.dialects.SqlDataSourceMappings;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.psi.SqlAsExpression;
import com.intellij.sql.psi.SqlColumnDefinition;
import com.intellij.sql.psi.SqlCreateTableStatement;
import com.intellij.sql.psi.SqlDbElementType;
import com.intellij.sql.psi.SqlExplicitTableExpression;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlFile;
import com.intellij.sql.psi.SqlFromClause;
import com.intellij.sql.psi.SqlFunctionCallExpression;
import com.intellij.sql.psi.SqlIdentifier;
import com.intellij.sql.psi.SqlJoinExpression;
import com.intellij.sql.psi.SqlQueryExpression;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlResolveResult;
import com.intellij.sql.psi.SqlScopeProcessor;
import com.intellij.sql.psi.SqlScopingExpression;
import com.intellij.sql.psi.SqlSelectClause;
import com.intellij.sql.psi.SqlTableType;
import com.intellij.sql.psi.SqlTypeElement;
import com.intellij.sql.psi.stubs.SqlStubbedDefinitionImpl;
import com.intellij.sql.symbols.DasPsiWrappingSymbol;
import com.intellij.sql.symbols.DasSymbolUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SqlImplUtil {
  private static final Key<StubBuildCachedValuesManager.StubBuildCachedValue<DasType>> GET_CACHEABLE_DAS_TYPE_STUB_BUILDING_KEY =
    Key.create("sql.cacheableDasType.stub.building");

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

  @Nullable
  public static PsiReference getReference(@NotNull PsiElement element, @Nullable SqlIdentifier nameElement) {
    if (nameElement == null) return null;
    PsiReferenceBase<PsiElement> ref = PsiReferenceBase.createSelfReference(element, element);
    // The range is relative to element, so the identifier's offset in its parent is used; this
    // holds only when nameElement is a direct child.
    ref.setRangeInElement(TextRange.from(nameElement.getStartOffsetInParent(), nameElement.getTextLength()));
    return ref;
  }

  @NotNull
  public static PsiReference getImmediateReference(@NotNull final SqlIdentifier element) {
    final PsiReferenceBase<PsiElement> result = PsiReferenceBase.createSelfReference(element, element);
    result.setRangeInElement(element.getNameRange());
    return result;
  }

  public static boolean forbidGlobalTablesResolve(PsiElement place) {
    SqlReferenceExpression ref = ObjectUtils.tryCast(place, SqlReferenceExpression.class);
    if (ref == null) return false;
    
    // A dialect that allows global table resolution switches the restriction off before any
    // reference kind is considered.
    if (getSqlDialectSafe(place).allowGlobalTableResolve(place)) return false;
    if (ref.getReferenceElementType().getTargetKind() == SqlDbElementType.COLUMN) return true;
    
    SqlReferenceExpression parentRef = ObjectUtils.tryCast(ref.getParent(), SqlReferenceExpression.class);
    if (parentRef == null) return false;  // it's a simple ref
    // A qualifier of a type reference may still name global objects, unlike a qualifier of a
    // column reference.
    if (parentRef.getParent() instanceof SqlTypeElement) return false;  // qualifier of a type reference
    // a qualifier of a column reference (obj.subObj)
    return parentRef.getReferenceElementType().getTargetKind() == SqlDbElementType.COLUMN;
  }

  public static boolean ignoreKinds(@NotNull SqlScopeProcessor processor, @NotNull Set<ObjectKind> kinds) {
    processor.addIgnoredKinds(kinds);
    // Kinds are added to the processor in any case; the result only reports whether the processor
    // still expects some types.
    return !processor.getExpectedTypes().isEmpty();
  }

  @Nullable
  public static VirtualFile getAnyRoot(@NotNull VirtualFile virtualFile, @NotNull Project project) {
    ProjectFileIndex fi = ProjectFileIndex.getInstance(project);
    VirtualFile root = fi.getContentRootForFile(virtualFile);
    // Roots are tried in the order content, class, source; null when the file is under none of
    // them.
    if (root == null) root = fi.getClassRootForFile(virtualFile);
    if (root == null) root = fi.getSourceRootForFile(virtualFile);
    return root;
  }

  public static Dbms getDbms(@Nullable PsiElement element) {
    if (element instanceof DbElement) return DbImplUtilCore.getDbms((DbElement)element);

    // getOriginalFile is used so completion and other copies map to the data source forced on the
    // real file.
    DbDataSource dataSource = element == null ? null : DbImplUtilCore.getForcedDataSource(element.getContainingFile().getOriginalFile());

    Dbms dataSourceDbms = dataSource == null ? Dbms.UNKNOWN : dataSource.getDbms();
    // Priority order is a forced data source, then the SQL dialect, then the first data source
    // mapped to the file; UNKNOWN is returned only when all three give nothing.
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
    if (object instanceof PsiElement) return (PsiElement)object;
    return new DasPsiWrappingSymbol(object, project);
  }

  /** If you really need an actual Das object, see {@link DasUtil#resolveFinalTarget}, {@link #getMetaObject(DasObject)} */
  @NotNull
  public static ObjectKind getKindSynonymAware(@Nullable final DasObject obj) {
    if (obj instanceof SqlAsExpression) {
      SqlAsExpression alias = (SqlAsExpression)obj;
      // The alias type is unwrapped first so that a wrapping type does not hide a collection, map
      // or table type underneath.
      final DasType type = DasTypeUtilsKt.unwrap(alias.getDasType());
      if (type instanceof DasCollectionType || type instanceof DasMapType) return SqlDbElementType.COLLECTION;
      boolean isTable = type instanceof SqlTableType;
      // An UNKNOWN type gives no hint, so an alias directly under a join or FROM clause is taken
      // as a table and any other as a column.
      if (type == DasTypeSystemBase.UNKNOWN) {
        // unknown type: decide by the alias position
        PsiElement parent = alias.getParent();
        isTable = parent instanceof SqlJoinExpression || parent instanceof SqlFromClause;
      }

      return isTable ? SqlDbElementType.TABLE : SqlDbElementType.COLUMN;
    }

    if (obj instanceof DasSynonym) {
      ObjectKind kind = ((DasSynonym)obj).getTargetObjectKind();
      // ANY and NONE say nothing about the target, so only then is the synonym chain resolved; an
      // unresolvable chain yields ANY.
      if (kind != SqlDbElementType.ANY && kind != SqlDbElementType.NONE) return kind;
      final DasObject target = DasUtil.resolveFinalTarget((DasSynonym)obj);
      return target != null ? target.getKind() : SqlDbElementType.ANY;
    }

    return obj != null ? obj.getKind() : SqlDbElementType.ANY;
  }

  public static PsiFile getTopLevelSqlFile(@NotNull PsiFile tmpFile) {
    // For these files the context's containing file is the answer, without the dialect check or
    // injection lookup used below; if there is no context the file itself is returned.
    if (SqlPsiElementFactory.isROFile(tmpFile)) {
      PsiElement context = tmpFile.getContext();
      PsiFile contextFile = context == null ? null : context.getContainingFile();
      return contextFile == null ? tmpFile : contextFile;
    }

    if (tmpFile.getContext() != null) {
      PsiFile contextFile = tmpFile.getContext().getContainingFile();
      // The hop to the context file happens only when that file is an SqlFile whose dialect class
      // accepts this file's dialect, so a foreign host never becomes the resolve file.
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
    // isInstance lets a child whose dialect is a subclass of the parent's dialect count as the
    // same dialect; a null or non-SQL parent is never the same.
    return fileDialect != null && fileDialect.getClass().isInstance(getSqlDialectSafe(child));
  }

  @NotNull
  public static DasTypeSystem getTypeSystem(@NotNull PsiElement element) {
    DasTypeSystemBase typeSystem = DasTypeSystems.getTypeSystem(getDbms(element));
    return typeSystem;
  }

  @Nullable
  public static BasicMetaObject<?> getMetaObject(@Nullable DasObject object) {
    // The core lookup is tried first; unwrapping and PSI-based lookup only run when it gives
    // nothing.
    BasicMetaObject<?> res = DbImplUtilCore.getMetaObject(object);
    if (res != null) return res;
    DasObject unw = ObjectUtils.tryCast(DbImplUtilCore.unwrap(object), DasObject.class);
    if (unw == null) return null;
    // Stubbed definitions carry their own meta object, so the dialect meta model is not consulted
    // for them.
    if (unw instanceof SqlStubbedDefinitionImpl) return ((SqlStubbedDefinitionImpl)unw).getMetaObject();
    if (unw instanceof SqlExplicitTableExpression) return null;
    if (unw instanceof PsiElement) {
      // The dbms comes from the element's SQL dialect, not from its data source, so the meta model
      // matches the language the element was parsed in.
      Dbms dbms = getSqlDialectSafe((PsiElement)unw).getDbms();
      BasicMetaModel<?> metaModel = DbImplUtilCore.getMetaModel(dbms);
      ObjectKind kind = unw.getKind();
      // look the meta object up by kind in the dialect's meta model
      List<BasicMetaObject<?>> objects = ContainerUtil.newArrayList(metaModel.findMetaObjects(kind));
      // Zero or one meta object of this kind needs no disambiguation; getFirstItem yields null for
      // an empty list.
      if (objects.size() <= 1) return (BasicMetaObject<?>)ContainerUtil.getFirstItem(objects);
      else {  // several meta objects of this kind: pick the child of the parent's meta object
        // With several candidates the parent's meta object decides which child is meant; this
        // recurses up the Das parent chain, and findChild receives the parent's meta object even
        // when that is null.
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
    PsiElement parent = element.getParent();
    // One function-call level is skipped, so an element that is a call's direct child still finds
    // the scoping expression around that call.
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
    // The value is cached per context with the maximal file dependencies, so it is recomputed on
    // any change those cover; during stub building the stub-build key keeps a separate cache.
    DasType dasType = StubBuildCachedValuesManager
      .getCachedValueStubBuildOptimized(context, GET_CACHEABLE_DAS_TYPE_STUB_BUILDING_KEY, () -> {
        return CachedValueProvider.Result.create((DasType)computeType.get(), SqlFileImpl.getMaximalDependencies(context));
      });
    // A null computed type is mapped to UNKNOWN so callers never see null.
    DasType type = dasType != null ? dasType : DasTypeSystemBase.UNKNOWN;
    return type;
  }

  public static boolean hasLocationOf(@NotNull BuiltinFunction definition, @NotNull Set<BuiltinFunction.Location> locations) {
    for (BuiltinFunction.Prototype prototype : definition.getPrototypes()) {
      if (locations.contains(prototype.getLocation())) return true;
    }
    return false;
  }

  @Nullable
  public static PsiElement getResolveScope(@Nullable PsiFile tmpFile) {
    if (tmpFile == null) return null;
    PsiFile file = getTopLevelSqlFile(tmpFile);
    PsiElement context = file.getContext();
    // Inside a database element context the resolve scope is its data source rather than the file.
    return context instanceof DbElement ? ((DbElement)context).getDataSource() : file;
  }

  /** Walks up the context tree from the entrance, letting each scope process its declarations */
  public static boolean treeWalkUp(@NotNull final DasScopeProcessor processor,
                                   @NotNull final PsiElement entrance,
                                   @Nullable final PsiElement maxScope,
                                   @NotNull final ResolveState initialState) {
    PsiElement prevParent = entrance;
    ResolveState state = initialState;
    // The loop advances through getContext() rather than getParent(), so injected fragments and
    // temporary files climb into their host context; prevParent lags one step behind scope so each
    // scope knows which child the walk came from.
    for (PsiElement scope = entrance; scope != null; scope = prevParent.getContext()) {
      // The state is updated before the scope is asked, so the nearest enclosing query expression
      // passed on the way up is visible to every outer scope's processDeclarations.
      if (prevParent instanceof SqlQueryExpression) state = setLastQueryExpression(state, (SqlQueryExpression)prevParent);
      if (scope instanceof DasScopeAware) {
        // A false result from any scope stops the whole walk and is returned unchanged, so
        // processors that found enough can end resolution early.
        if (!((DasScopeAware)scope).processDeclarations(processor, state, prevParent, entrance)) return false;
      }
      // maxScope is processed before the loop breaks, so it is inclusive; a null maxScope walks
      // until the context chain runs out.
      if (scope == maxScope) break;
      prevParent = scope;
    }
    return true;
  }

  @Nullable
  public static DasObject unwrapPsiToObject(@Nullable PsiElement element) {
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
        // An unresolved qualifier or one resolving to a namespace rules out a function column,
        // since the qualifier must be a row-valued object.
        if (qualifierSymbol == null || qualifierSymbol.getDasObject() instanceof DasNamespace) return false;
      }
      // A reference used as a function name is a call, not a column access.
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
    // A single result is returned as is, even when hidden, so a reference never loses its only
    // target; hidden results are dropped only among several candidates, which may leave none.
    if (targets.single() != null) return targets;
    // not a single result: drop the hidden ones
    return targets.filter(r -> !SqlImplUtil.isHidden(r));
  }

  public static boolean isMarkedUnresolved(@NotNull SqlReferenceExpression expression) {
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
    if (SqlPsiElementFactory.isROFile(tmpFile)) {
      PsiElement context = tmpFile.getContext();
      // For these files the context's file is used when present; otherwise the top-level injection
      // host, falling back to the file itself.
      tmpFile = ObjectUtils.notNull(context == null ? null : context.getContainingFile(), tmpFile);
    }
    else {
      PsiFile topLevelFile = InjectedLanguageManager.getInstance(tmpFile.getProject()).getTopLevelFile(tmpFile);
      tmpFile = ObjectUtils.notNull(topLevelFile, tmpFile);
    }
    // The original file's virtual file is returned, which is null for files existing only in
    // memory.
    return tmpFile.getOriginalFile().getVirtualFile();
  }

  public static SqlTableType getTableTypeOfColumnList(@NotNull List<? extends SqlReferenceExpression> colList,
                                                      @Nullable SqlExpression tableExpression) {
    // With no explicit column list the table expression's own type is used with hidden columns
    // removed; anything other than a table type becomes the empty table.
    if (colList.isEmpty()) {
      DasType type = tableExpression == null ? null : filterHiddenColumns((DasType)tableExpression.getDasType());
      return type instanceof SqlTableType ? (SqlTableType)type : SqlTableTypeBase.EMPTY_TABLE;
    }

    List<Column> columns = new ArrayList<>();
    for (SqlReferenceExpression col : colList) {
      PsiElement element = col.resolve();
      if (element instanceof SqlColumnDefinition) {
        SqlColumnDefinition column = (SqlColumnDefinition)element;
        columns.add(new Column(column.getName(), column.getDasType(), col, element));
      }
      else if (element instanceof DbColumn) {
        DbColumn dbColumn = (DbColumn)element;
        // Database columns get their type rebuilt for the element's dialect and the table
        // expression, unlike definitions from the script, which keep their declared type.
        DasType dasType = rebuildDasType(dbColumn.getDasType(), getSqlDialectSafe(element), tableExpression);
        columns.add(new Column(dbColumn.getName(), dasType, col, element));
      }
      else {
        // Unresolved columns are kept by name with an UNKNOWN type so the column count and order
        // still match the list.
        columns.add(new Column(col.getName(), DasTypeSystemBase.UNKNOWN, col, null));
      }
    }

    PsiElement qualifier = null;
    if (tableExpression instanceof SqlReferenceExpression) {
      PsiElement table = ((SqlReferenceExpression)tableExpression).resolve();
      // Only a CREATE TABLE statement in the script serves as qualifier of the built type; other
      // resolved tables leave it null.
      if (table instanceof SqlCreateTableStatement) qualifier = table;
    }
    return createType(columns, qualifier);
  }
}
