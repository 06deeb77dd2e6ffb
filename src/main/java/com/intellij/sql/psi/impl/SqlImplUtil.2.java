package com.intellij.sql.psi.impl;

import com.google.common.collect.Iterables;
import com.intellij.database.model.CasingProvider;
import com.intellij.database.model.DasModel;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.DasTypedObject;
import com.intellij.database.model.DasUserDefinedType;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.PsiObject;
import com.intellij.database.model.properties.DataTypeFactory;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.symbols.DasSymbol;
import com.intellij.database.types.DasArrayType;
import com.intellij.database.types.DasDataBuiltinType;
import com.intellij.database.types.DasType;
import com.intellij.database.types.DasTypeCategory;
import com.intellij.database.types.DasTypeFacade;
import com.intellij.database.types.DasTypeSystemBase;
import com.intellij.database.types.DasTypeUtilsKt;
import com.intellij.database.types.DasUnresolvedTypeReference;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.sql.completion.SqlCompletionScopeProcessor;
import com.intellij.sql.dialects.SqlDataSourceMappings;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.intentions.UtilsKt;
import com.intellij.sql.psi.SqlDbElementType;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlElementTypes;
import com.intellij.sql.psi.SqlParenthesizedExpression;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlScopeProcessor;
import com.intellij.sql.psi.SqlTableType;
import com.intellij.sql.psi.SqlTypeElement;
import com.intellij.sql.psi.SqlTypedDefinition;
import com.intellij.sql.symbols.DasSymbolUtil;
import com.intellij.sql.symbols.virtual.DasVirtualColumnSymbol;
import com.intellij.util.containers.ConcurrentFactoryMap;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;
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

  public static boolean processDeclarationsInType(SqlTableType tableType,
                                                  final SqlScopeProcessor processor,
                                                  ResolveState state,
                                                  final PsiElement place) {
    // An unresolved table type has no columns to offer, so column and attribute lookups on a
    // reference receive a single unresolved symbol qualified by the type element, and the walk
    // continues.
    if (tableType instanceof SqlTableTypeBase.UnresolvedRefType &&
        place instanceof SqlReferenceExpression &&
        isProcessingOneOf(processor, SqlDbElementType.COLUMN, SqlDbElementType.OBJECT_ATTRIBUTE)) {
      state = setQualifier(state, tableType.getTypeElement());
      processUnresolvedSymbol(processor, state, place);
      return true;
    }

    Project project = place.getProject();

    if (isProcessingOneOf(processor, SqlDbElementType.ROUTINE, SqlDbElementType.METHOD)) {
      ResolveState qualifiedState = setQualifier(state, tableType.getTypeElement());
      for (DasObject m : tableType.getMethods()) {
        if (!processor.execute(DasSymbolUtil.wrapObjectToSymbol(m, project), qualifiedState)) return false;
      }
    }
    // Everything below yields columns, tables or attributes only; a processor asking for none of
    // them is done after the methods.
    if (!isProcessingOneOf(processor, SqlDbElementType.COLUMN, SqlDbElementType.TABLE, SqlDbElementType.OBJECT_ATTRIBUTE)) {
      return true;
    }

    // An asterisk reference resolves to one symbol standing for all columns, rooted at the
    // immediate type element when there is one, otherwise at the reference itself.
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

    PsiElement prevQualifier = null;
    for (int i = 0, count = tableType.getColumnCount(); i < count; ++i) {
      if (!tableType.isResolvableColumn(i)) continue;

      PsiElement columnQualifier = tableType.getColumnQualifier(i);
      PsiElement immediateSource = tableType.getImmediateSourceColumnElement(i);

      ResolveState target = setImmediateTarget(setQualifier(state, columnQualifier), immediateSource);
      processor.setResolveContext(columnQualifier);

      PsiElement element = tableType.getColumnElement(i);
      PsiElement sourceElement = tableType.getSourceColumnElement(i);

      // Definitions resolve through their own element; other columns prefer the source column
      // element so aliases and expressions reach the underlying object.
      PsiElement source = !(element instanceof SqlDefinition) && sourceElement != null ? sourceElement : element;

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
        DasSymbol symbol = DasSymbolUtil.getSymbolByPsi(source);
        if (symbol == null) {
          String name = tableType.getColumnName(i);

          // A column with no symbol and an empty name cannot be referenced, so no virtual column
          // is made for it.
          if (name.isEmpty()) {
            continue;
          }

          symbol = new DasVirtualColumnSymbol(name, tableType.isColumnQuoted(i), source);
        }

        if (!processor.execute(symbol, target)) return false;
      }

      // Consecutive columns usually share a qualifier, so the qualifier symbol and its alter
      // statements are offered once per run of the same qualifier, not per column.
      if (columnQualifier != null && columnQualifier != prevQualifier) {
        prevQualifier = columnQualifier;

        // The qualifier itself is offered only in an unqualified reference, or during completion
        // while no variant has been accepted yet; its result does not stop the walk.
        if (processor instanceof SqlCompletionScopeProcessor && !hasAcceptedCompletionSuggestions(processor) ||
            !isQualifiedContext(place)) {
          DasSymbol qualifierSymbol = DasSymbolUtil.getSymbolByPsi(columnQualifier);
          if (qualifierSymbol != null) {
            processor.execute(qualifierSymbol, state);
          }
        }

        // Alter statements are only walked while no completion variant has been accepted
        if (!hasAcceptedCompletionSuggestions(processor)) {
          if (columnQualifier instanceof DasTable) {
            if (!processAlterStatements(processor, state, place, (DasObject)columnQualifier)) return false;
          }
        }
      }
    }

    // The dialect gets a last chance to add its own declarations for the type.
    if (!getSqlDialectSafe(place).processTypeExtra(tableType, processor, state, place)) return false;
    return true;
  }


  private static boolean isQualifiedContext(@Nullable PsiElement place) {
    return place instanceof SqlReferenceExpression && ((SqlReferenceExpression)place).getQualifierExpression() != null;
  }

  private static boolean hasAcceptedCompletionSuggestions(@Nullable SqlScopeProcessor processor) {
    return processor instanceof SqlCompletionScopeProcessor && ((SqlCompletionScopeProcessor)processor).hasAcceptedCompletionVariants();
  }

  @Nullable
  public static PsiElement sqlParent(@Nullable PsiElement e) {
    // Dummy blocks are transparent: the nearest ancestor that is not one is returned, or null at
    // the top.
    PsiElement tmp = e == null ? null : getStubOrPsiParent(e);
    while (tmp != null) {
      if (PsiUtilCore.getElementType(tmp) == SqlElementTypes.SQL_DUMMY_BLOCK) {
        tmp = getStubOrPsiParent(tmp);
        continue;
      }
      return tmp;
    }
    return null;
  }

  @NotNull
  public static CasingProvider getCasingProvider(@NotNull SqlLanguageDialectEx dialect,
                                                 @NotNull Iterable<? extends DbDataSource> dataSources) {
    DbDataSource dataSource = Iterables.getFirst(dataSources, null);
    DasModel model = dataSource == null ? DasUtil.emptyModel() : dataSource.getModel();
    // A data source with an empty model carries no casing rules, so the dialect's casing applies;
    // only the first data source is looked at.
    CasingProvider provider = model == DasUtil.emptyModel() ? dialect : model;
    return provider;
  }

  @NotNull
  public static List<DbDataSource> getDataSources(@NotNull PsiElement element) {
    PsiFile file = element.getContainingFile();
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
    // Negative maxLevel means no upper bound; only a positive maxLevel can be exceeded by
    // minLevel, so e.g. (2, 1) is rejected while (2, -1) is allowed.
    if (maxLevel > 0 && minLevel > maxLevel) {
      throw new IllegalArgumentException();
    }

    if (minLevel <= 0) result.add(type);
    // maxLevel 0 asks for the type alone, so no parents are looked up.
    if (maxLevel == 0) return 0;

    LinkedList<ObjectKind> queue = new LinkedList<>();

    dialect.getParentDbTypes(queue, type);
    queue.removeAll(ignored);

    int curLevel = 0;
    int curSize = queue.size();
    Set<ObjectKind> levelSet = new LinkedHashSet<>();
    // Breadth-first walk: curSize counts the entries left in the current level, so when it reaches
    // zero the whole level has been taken and levelSet holds its distinct kinds.
    while (!queue.isEmpty()) {
      ObjectKind cur = queue.removeFirst();
      curSize--;
      boolean isAdded = levelSet.add(cur);

      if (curSize == 0) {
        curLevel++;
        if (minLevel <= curLevel && (maxLevel < 0 || curLevel <= maxLevel)) {
          // When a whole level adds nothing new to result, every kind in it was already seen, so
          // the walk stops and reports that level.
          if (!result.addAll(levelSet)) return curLevel;
        }
        levelSet.clear();
      }
      // With a bound, the walk ends as soon as the level counter reaches maxLevel, after that
      // level's kinds were added to result.
      if (maxLevel > -1 && curLevel == maxLevel) break;

      // Only a kind seen for the first time in this level has its parents queued; duplicates
      // within a level would otherwise enqueue the same parents again.
      if (isAdded) {
        //noinspection unchecked
        dialect.getParentDbTypes(queue, cur);
      }

      // The next level's size is taken only after the last node of the previous level queued its
      // parents, so it covers exactly those parents.
      if (curSize == 0) curSize = queue.size();
    }
    return curLevel;
  }
  @NotNull
  public static SqlTableType createType(String name, @NotNull final List<? extends Column> result, @Nullable final PsiElement qualifier, String vagueArg){
    final DataType dataType = DataTypeFactory.ofArgs(null, "table", vagueArg, false);
    // An empty column list always maps to the shared EMPTY_TABLE, so its name and arguments are
    // dropped.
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
        Boolean explicitlyQuoted = isQuoted(column.element);
        // The column's own quoting wins when known; otherwise the source element decides, and an
        // unknown there counts as unquoted.
        return explicitlyQuoted == null ? Boolean.TRUE.equals(isQuoted(column.sourceElement)) : explicitlyQuoted;
      }

      @Override
      public DasType getColumnDasType(int i) {
        return result.get(i).dasType;
      }

      @Override
      @Nullable
      public PsiElement getColumnQualifier(int i) {
        // All columns share the one qualifier passed in.
        return qualifier;
      }

      @NotNull
      @Override
      public PsiElement getColumnElement(int i) {
        PsiElement element = result.get(i).element;
        return element;
      }

      @Override
      public PsiElement getSourceColumnElement(int i) {
        return result.get(i).sourceElement;
      }
    };
  }

  @NotNull
  public static SqlTableType createType(@NotNull final List<? extends Column> result, @Nullable final PsiElement qualifier) {
    return createType(null, result, qualifier);
  }

  @NotNull
  public static SqlTableType createType(String name, @NotNull final List<? extends Column> result, @Nullable final PsiElement qualifier) {
    // With a space separator, columns (a INT) and (b TEXT) give the table arguments "a INT,b
    // TEXT"; unnamed columns contribute only their type.
    return createType(name, " ", result, qualifier);
  }

  @NotNull
  public static SqlTableType createType(String name, String typeSeparator, @NotNull List<? extends Column> result, @Nullable PsiElement qualifier) {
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
    DasType declaredType = definition.getDasType();
    // A declared type is kept unless it is unknown or a record, which the type system may refine
    // for the given place.
    if (declaredType != DasTypeSystemBase.UNKNOWN && DasTypeUtilsKt.getCategory(declaredType) != DasTypeCategory.RECORD) {
      return declaredType;
    }

    DasType type = dialect.getTypeSystem().getDefinitionType(definition, place);
    // If the type system cannot do better, the declared type is still returned, even if unknown or
    // a record.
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
    // SQL definitions already carry their own type, so only model objects are unwrapped and
    // rebuilt.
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
    // Non-array types are returned as they are.
    return type instanceof DasArrayType ? ((DasArrayType)type).getComponentType() : type;
  }

  @NotNull
  public static DasType getDasType(@NotNull DasUserDefinedType type, @NotNull PsiElement element, @NotNull SqlLanguageDialectEx dialect) {
    JBIterable<DasTypedObject> children = type.getDasChildren(null).filter(DasTypedObject.class);
    List<Column> columns = children.filter(PsiObject.class).transform(child -> _lambda$getDasType$4(dialect, child)).toList();
    // A user-defined type with typed children becomes a table type over those children; otherwise
    // it is re-created from its name and resolved against the model object.
    if (!columns.isEmpty()) {
      return createType(columns, element);
    }
    else {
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
    // Only unresolved references and builtin types of unknown category are rebuilt; every other
    // type is returned unchanged.
    if (dasType instanceof DasUnresolvedTypeReference || dasType instanceof DasDataBuiltinType && DasTypeUtilsKt.getCategoryOrUnknown(dasType) == DasTypeCategory.UNKNOWN) {
      // Rebuilt types are cached per holder and per (type, dialect) pair, and the cache is dropped
      // on any PSI modification; soft values let unused entries be reclaimed.
      ConcurrentMap<Pair<DasType, SqlLanguageDialectEx>, DasType> cachedMap = CachedValuesManager.getManager(project).getCachedValue(holder, () -> CachedValueProvider.Result.create(
        ConcurrentFactoryMap.create(
          key -> _lambda$rebuildDasType$5(context, project, key), ContainerUtil::createConcurrentSoftValueMap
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
    // The type is rebuilt by parsing its specification text as a type element in the given dialect
    // and context.
    SqlTypeElement type = SqlPsiElementFactory.createDataTypeFromText(dasType.getSpecification(), language, project, context, true);
    if (type != null) {
      // the generated type element is resolved without data sources
      SqlReferenceImpl.IGNORE_DATA_SOURCES.set(type.getContainingFile(), true);
    }
    // A specification that does not parse yields UNKNOWN rather than null.
    return type == null ? DasTypeSystemBase.UNKNOWN : type.getDasType();
  }
}
