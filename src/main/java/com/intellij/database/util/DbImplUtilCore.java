/*
 * Core lookups for the database layer: a cached generic dialect per DBMS, unwrapping PSI wrappers
 * to model objects, and finding the DBMS or name casing of an object or element. DBMS lookup uses
 * a database element's data source, then the containing file's SQL dialect, then a model element's
 * hierarchy, and falls back to Dbms.UNKNOWN. The generic dialect picks casing and the search-path
 * object kind from the DBMS alone, and NamingServices builds its quoting rules from that casing.
 */
package com.intellij.database.util;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dialects.DatabaseDialectEx;
import com.intellij.database.model.CasingProvider;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicHierarchicalObject;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.util.ObjectUtils;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class DbImplUtilCore {
  /**
   * Filled lazily by getDatabaseDialect, one GenericDialect per DBMS, shared across threads.
   */
  private static final Map<Dbms, DatabaseDialectEx> ourDialects = new ConcurrentHashMap<>();
  /**
   * Object kinds that define types; isTypeKind tests membership and treats null as no type kind.
   */
  private static final Set<ObjectKind> TYPE_KINDS =
    Set.of(ObjectKind.OBJECT_TYPE, ObjectKind.ALIAS_TYPE, ObjectKind.COLLECTION_TYPE, ObjectKind.TABLE_TYPE);

  private DbImplUtilCore() {
  }

  public static @NotNull DatabaseDialectEx getDatabaseDialect(@NotNull Dbms dbms) {
    return ourDialects.computeIfAbsent(dbms, GenericDialect::new);
  }

  public static @NotNull BasicMetaModel<?> getMetaModel(@NotNull Dbms dbms) {
    return BasicMetaModel.of(dbms);
  }

  public static @Nullable BasicMetaObject<?> getMetaObject(@Nullable DasObject object) {
    // Unwraps first, so a PSI wrapper reports its model element's meta object; anything that is
    // not a BasicModElement after unwrapping yields null.
    return unwrap(object) instanceof BasicModElement e ? e.getMetaObject() : null;
  }

  /** The model object behind a PSI wrapper of a data source; other objects as they are. */
  @Contract("null -> null; !null -> !null")
  public static @Nullable Object unwrap(@Nullable DasObject object) {
    // A DbDataSource is returned as it is; every other DbElement is replaced by its delegate.
    return object instanceof DbElement e && !(e instanceof DbDataSource) ? e.getDelegate() : object;
  }

  public static boolean isDataTable(@Nullable ObjectKind kind) {
    return kind != null && ModelConsts.TABLE_OR_VIEW_KINDS.contains(kind);
  }

  public static boolean isTypeKind(@Nullable ObjectKind kind) {
    return kind != null && TYPE_KINDS.contains(kind);
  }

  public static @NotNull Dbms getDbms(@NotNull DbElement element) {
    return element.getDataSource().getDbms();
  }

  public static @NotNull Dbms getDbms(@Nullable DasObject object) {
    // A DbElement answers from its data source, a PSI element from its file's dialect, a model
    // element from its hierarchy; anything else, null included, is Dbms.UNKNOWN.
    if (object instanceof DbElement e) return getDbms(e);
    if (object instanceof PsiElement e) return getDbms(e);
    if (object instanceof BasicModElement e) return BasicHierarchicalObject.getDbms(e);
    return Dbms.UNKNOWN;
  }

  public static @NotNull Dbms getDbms(@Nullable PsiElement element) {
    if (element instanceof DbElement e) return getDbms(e);
    // Null or an element outside an SQL file has no dialect and yields UNKNOWN.
    SqlLanguageDialect dialect = DbSqlUtilCore.getSqlDialect(element);
    return dialect == null ? Dbms.UNKNOWN : dialect.getDbms();
  }

  /** The casing of names around the element: its data source's model for a database object, its SQL dialect otherwise. */
  public static @NotNull CasingProvider getCasingProvider(@Nullable PsiElement element) {
    if (element instanceof DbElement e) return e.getDataSource().getModel();
    SqlLanguageDialect dialect = DbSqlUtilCore.getSqlDialect(element);
    // With no SQL dialect, the generic dialect of UNKNOWN supplies casing, which is MIXED for
    // every kind.
    return dialect != null ? dialect : getDatabaseDialect(Dbms.UNKNOWN);
  }

  /** The data source a file is bound to regardless of the mappings, as a database console is; plain files have none. */
  public static @Nullable DbDataSource getForcedDataSource(@Nullable PsiFile file) {
    return null;
  }

  public static @Nullable LocalDataSource getMaybeLocalDataSource(@Nullable DbDataSource dataSource) {
    return dataSource == null ? null : ObjectUtils.tryCast(dataSource.getDelegate(), LocalDataSource.class);
  }

  /** Which part of the data source's model is loaded; null when all of it is. */
  public static @Nullable TreePattern getIntrospectionScope(@Nullable DbDataSource dataSource) {
    return null;
  }

  public static boolean isExpandable(@NotNull DbElement element, @Nullable TreePattern scope) {
    // No scope means the whole model is loaded, so every element is expandable; otherwise the
    // element's object path must lie within the pattern.
    return scope == null || TreePatternUtils.contains(scope, ObjectPaths.of(element));
  }

  /** Accepts the objects of the data source and objects of no data source (script definitions). */
  public static @Nullable Condition<DasObject> buildFilter(@NotNull DbDataSource dataSource) {
    // Objects that are not DbElements pass; database elements pass only when their data source is
    // this very instance, compared by identity.
    return o -> !(o instanceof DbElement e) || e.getDataSource() == dataSource;
  }

  private record GenericDialect(@NotNull Dbms dbms) implements DatabaseDialectEx {
    @Override
    public @NotNull Dbms getDbms() { return dbms; }

    @Override
    public @NotNull ObjectKind getSearchPathObjectKind() {
      // MySQL-like DBMSs put databases on the search path, all others schemas.
      return dbms.in(Dbms.MYSQL_LIKE) ? ObjectKind.DATABASE : ObjectKind.SCHEMA;
    }

    @Override
    public @NotNull Casing getCasing(@NotNull ObjectKind kind, @Nullable DasObject context) {
      // Answered from the DBMS alone, the same for every kind: UPPER for these, LOWER for the
      // Postgres family and Vertica, MIXED for the rest.
      if (dbms.isOracle() || dbms.isDb2() || dbms.isH2() || dbms.isHsqldb() || dbms.isDerby() || dbms.isSnowflake() || dbms == Dbms.EXASOL) {
        return Casing.UPPER;
      }
      if (dbms.isPostgres() || dbms == Dbms.GREENPLUM || dbms == Dbms.COCKROACH || dbms.isVertica()) return Casing.LOWER;
      return Casing.MIXED;
    }
  }
}
