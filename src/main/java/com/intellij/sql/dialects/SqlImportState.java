package com.intellij.sql.dialects;

import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.TreePattern;
import com.intellij.database.util.TreePatternNode;
import com.intellij.database.util.TreePatternUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The imports in effect at a point of a script, as a pattern shaped by {@link SqlImportUtil#createDataSources}. */
public final class SqlImportState {
  private final TreePattern myPattern;

  public SqlImportState(@NotNull TreePattern pattern) {
    myPattern = pattern;
  }

  /** Whether the data source (and, with a path, the object at it) is imported; a pattern naming no data sources imports all. */
  public boolean isImported(@NotNull DasDataSource dataSource, @Nullable ObjectPath path) {
    boolean perDataSource = false;
    // Once a ROOT group is present, only ROOT groups decide. A data source node with no groups
    // imports everything in that data source.
    for (TreePatternNode.Group group : myPattern.roots) {
      if (group.kind != ObjectKind.ROOT) continue;
      perDataSource = true;
      for (TreePatternNode node : group.children) {
        if (node.naming.accepts(dataSource.getName(), false) &&
            (path == null || node.groups.length == 0 || TreePatternUtils.contains(new TreePattern(node.groups), path))) return true;
      }
    }
    // With no ROOT groups, the whole pattern applies to every data source.
    return !perDataSource && (path == null || TreePatternUtils.contains(myPattern, path));
  }
}
