/*
 * Text and icons for showing database objects: name lists for refs, foreign key targets, kind
 * names and kind icons.
 */
package com.intellij.database.psi;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.MultiRef;
import com.intellij.database.model.ObjectKind;
import icons.DatabaseIcons;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public final class DbPresentationCore {
  private DbPresentationCore() {
  }

  /** The names of the ref as a list: {@code (a, b)}. */
  public static @NotNull String multiRef(@NotNull MultiRef<?> ref) {
    String names = String.join(", ", ref.names().toList());
    // No names gives an empty string, not "()".
    return names.isEmpty() ? "" : "(" + names + ")";
  }

  /** {@code  -> table(a, b)}, the target of a foreign key. */
  public static @NotNull String arrowToColumns(@Nullable String schema, @Nullable String table, @NotNull MultiRef<? extends DasObject> columns) {
    StringBuilder sb = new StringBuilder(" -> ");
    if (schema != null) sb.append(schema).append('.');
    if (table != null) sb.append(table);
    // With schema s, table t and columns a and b this gives " -> s.t(a, b)"; null parts are left
    // out, so with nothing known only " -> " remains.
    return sb.append(multiRef(columns)).toString();
  }

  /**
   * Returns the kind's name() whatever the DBMS.
   */
  public static @NotNull String getPresentableName(@NotNull ObjectKind kind, @NotNull Dbms dbms) {
    return kind.name();
  }

  public static @NotNull Icon getIcon(@NotNull ObjectKind kind) {
    // Columns get the column icon, routines, aggregates and operators the function icon, and every
    // other kind the script icon.
    if (kind == ObjectKind.COLUMN) return DatabaseIcons.Col;
    if (kind == ObjectKind.ROUTINE || kind == ObjectKind.AGGREGATE || kind == ObjectKind.OPERATOR) return DatabaseIcons.Function;
    return DatabaseIcons.SqlScript;
  }
}
