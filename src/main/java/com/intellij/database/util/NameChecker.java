/*
 * Tests by name alone whether a SQL reference could denote one fixed database object. It compares
 * the reference's name and quoting with the object's under the dialect's casing for the given
 * kind, or for the object's own kind when none is given.
 */
package com.intellij.database.util;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.psi.SqlReferenceExpression;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A cheap test whether a reference may name the object, by name alone and without resolving. */
public final class NameChecker {
  private final DasObject myObject;
  private final SqlLanguageDialect myDialect;

  public NameChecker(@NotNull DasObject object, @NotNull SqlLanguageDialect dialect) {
    myObject = object;
    myDialect = dialect;
  }

  public boolean checkName(@NotNull SqlReferenceExpression ref, @Nullable ObjectKind kind) {
    String name = ref.getName();
    // A reference without a name never matches.
    if (name == null) return false;
    Casing casing = myDialect.getCasing(kind != null ? kind : myObject.getKind(), myObject);
    return DbSqlUtilCore.namesEqual(name, ref.isQuoted(), myObject.getName(), myObject.isQuoted(), casing);
  }
}
