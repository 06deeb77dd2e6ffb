package com.intellij.sql.dialects;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.ObjectName;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.TreePattern;
import com.intellij.database.util.TreePatternNode;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlReferenceExpression;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Builds the tree patterns that imports (USE statements, default schemas, search paths) select. */
public final class SqlImportUtil {
  private SqlImportUtil() {
  }

  /** The kinds from the model root down to {@code kind}, when the DBMS holds that kind in one place only. */
  public static @Nullable List<ObjectKind> getSingleRootPath(@NotNull ObjectKind kind, @NotNull Dbms dbms) {
    // Zero or several meta objects for the kind give null.
    List<BasicMetaObject<?>> metas = DbImplUtilCore.getMetaModel(dbms).findMetaObjects(kind).toList();
    if (metas.size() != 1) return null;
    List<ObjectKind> path = new ArrayList<>();
    // Inserted at the front while walking up, so the list runs root first and ends with kind.
    for (BasicMetaObject<?> m = metas.get(0); m != null; m = m.getParent()) path.add(0, m.kind);
    return path;
  }

  /** The object a (qualified) reference names, as a pattern; null when the names do not fit the kinds above {@code kind}. */
  public static @Nullable TreePattern createRefPattern(@NotNull SqlReferenceExpression ref, @NotNull ObjectKind kind, @NotNull Dbms dbms) {
    List<SqlReferenceExpression> chain = new ArrayList<>();
    // Collected with the outermost qualifier first. The cast in the loop update runs only on an
    // element the check below accepted.
    for (SqlExpression e = ref; e != null; e = ((SqlReferenceExpression)e).getQualifierExpression()) {
      if (!(e instanceof SqlReferenceExpression r) || r.getName() == null) return null;
      chain.add(0, r);
    }
    List<ObjectKind> kinds = getSingleRootPath(kind, dbms);
    // The first, topmost kind is never named by the reference, hence size - 1. Example: with 4
    // kinds, a reference may have at most 3 parts.
    if (kinds == null || chain.size() > kinds.size() - 1) return null;
    // Names are matched to the innermost kinds. Example: "s.t" against kinds k0..k3 gives s as k2
    // and t as k3.
    List<ObjectKind> named = kinds.subList(kinds.size() - chain.size(), kinds.size());
    ObjectPath path = null;
    for (int i = 0; i < chain.size(); i++) {
      path = new ObjectPath(path, named.get(i), chain.get(i).getName(), chain.get(i).isQuoted());
    }
    // No data source names, so the pattern applies under any data source.
    return SqlDialectImplUtilCore.createObjectPattern(null, dbms, path, (TreePatternNode.Group[])null);
  }

  public static ObjectName @Nullable [] getRealDsNames(@Nullable DbDataSource dataSource) {
    // A single plain (unquoted) name.
    return dataSource == null ? null : new ObjectName[]{ObjectName.plain(dataSource.getName())};
  }

  /** What the data source connects with; only data sources held here (built from scripts) have one. */
  public static @Nullable LocalDataSource getConnectionConfig(@Nullable DbDataSource dataSource) {
    return DbImplUtilCore.getMaybeLocalDataSource(dataSource);
  }

  public static @Nullable TreePatternNode.Group createNodeIfNotNull(@Nullable ObjectName name, @NotNull ObjectKind kind) {
    return name == null ? null : new TreePatternNode.Group(kind, new TreePatternNode(new TreePatternNode.PositiveNaming(name)));
  }

  /** The top level of a pattern: {@code group} under the named data sources (a ROOT group), or as is with no names. */
  public static TreePatternNode.Group @NotNull [] createDataSources(ObjectName @Nullable [] dsNames, @Nullable TreePatternNode.Group group) {
    // With no names the group is returned unwrapped; a null group gives an empty array.
    TreePatternNode.Group[] groups = group == null ? new TreePatternNode.Group[0] : new TreePatternNode.Group[]{group};
    if (dsNames == null) return groups;
    return new TreePatternNode.Group[]{
      new TreePatternNode.Group(ObjectKind.ROOT, new TreePatternNode(new TreePatternNode.PositiveNaming(dsNames), groups))};
  }
}
