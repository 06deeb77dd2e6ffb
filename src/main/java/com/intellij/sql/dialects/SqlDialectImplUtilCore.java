package com.intellij.sql.dialects;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.model.DasNamespace;
import com.intellij.database.model.ObjectName;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.ObjectPaths;
import com.intellij.database.util.TreePattern;
import com.intellij.database.util.TreePatternNode;
import com.intellij.openapi.diagnostic.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SqlDialectImplUtilCore {
  public static final Logger LOG = Logger.getInstance(SqlDialectImplUtilCore.class);

  private SqlDialectImplUtilCore() {
  }

  public static @NotNull SqlLanguageDialectEx getDefaultSqlDialect() {
    return GenericDialect.INSTANCE;
  }

  /** A data source built from scripts connects as no user. */
  public static @Nullable String getUserName(@Nullable LocalDataSource config) {
    // Always null, whatever the config.
    return null;
  }

  /** The namespace the data source's model is in by default. */
  public static @Nullable String getDatabaseName(@Nullable LocalDataSource config) {
    // Null when there is no config or no current root namespace.
    DasNamespace current = config == null ? null : config.getModel().getCurrentRootNamespace();
    return current == null ? null : current.getName();
  }

  /** Selects the namespace (under the named data sources) and, when given, the group below it. */
  public static @NotNull TreePattern createObjectPattern(ObjectName @Nullable [] dsNames, @NotNull DasNamespace namespace,
                                                         @Nullable TreePatternNode.Group child) {
    return createObjectPattern(dsNames, DbImplUtilCore.getDbms(namespace), ObjectPaths.of(namespace),
                               child == null ? null : new TreePatternNode.Group[]{child});
  }

  /** Selects the object at {@code path} (under the named data sources), with {@code children} as its groups. */
  public static @NotNull TreePattern createObjectPattern(ObjectName @Nullable [] dsNames, @NotNull Dbms dbms, @Nullable ObjectPath path,
                                                         TreePatternNode.Group @Nullable ... children) {
    // Built from the innermost name outwards: each step wraps the groups made so far. Example:
    // path s (schema) / t (table) first gives TABLE t with the children, then SCHEMA s around it.
    // A null path leaves group null.
    TreePatternNode.Group[] groups = children == null ? new TreePatternNode.Group[0] : children;
    TreePatternNode.Group group = null;
    for (ObjectPath p = path; p != null; p = p.parent) {
      // A quoted path name stays quoted in the pattern.
      ObjectName name = p.quoted ? ObjectName.quoted(p.name) : ObjectName.plain(p.name);
      group = new TreePatternNode.Group(p.kind, new TreePatternNode(new TreePatternNode.PositiveNaming(name), groups));
      groups = new TreePatternNode.Group[]{group};
    }
    return new TreePattern(SqlImportUtil.createDataSources(dsNames, group));
  }
}
