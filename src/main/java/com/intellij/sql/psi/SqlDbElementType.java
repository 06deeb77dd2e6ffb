package com.intellij.sql.psi;

import com.intellij.database.model.ObjectKind;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Object kinds only SQL code knows. The model kinds (TABLE, COLUMN, ...) are inherited from
 * ObjectKind, so SqlDbElementType.TABLE is ObjectKind.TABLE itself.
 */
public final class SqlDbElementType extends ObjectKind {
  /**
   * A null parent kind means objects of this kind have no fixed holder.
   */
  public static final SqlDbElementType ANY = new SqlDbElementType("any", null);
  public static final SqlDbElementType LOCAL_ALIAS = new SqlDbElementType("alias", null);
  /**
   * Column aliases are held by a local alias.
   */
  public static final SqlDbElementType COLUMN_ALIAS = new SqlDbElementType("column alias", LOCAL_ALIAS);
  public static final SqlDbElementType METHOD = new SqlDbElementType("method", OBJECT_TYPE);
  public static final SqlDbElementType COLLECTION = new SqlDbElementType("collection", null);
  /**
   * Constraints are held by a table.
   */
  public static final SqlDbElementType CONSTRAINT = new SqlDbElementType("constraint", TABLE);
  public static final SqlDbElementType CURSOR = new SqlDbElementType("cursor", null);
  public static final SqlDbElementType PATTERN_SYMBOL = new SqlDbElementType("pattern symbol", null);
  public static final SqlDbElementType SYSTEM_VARIABLE = new SqlDbElementType("system variable", null);
  public static final SqlDbElementType CHARSET = new SqlDbElementType("charset", null);
  public static final SqlDbElementType GENERIC_AT_LINK = new SqlDbElementType("generic at link", null);

  /** The kind of the object that holds objects of this kind, e.g. OBJECT_TYPE for METHOD. */
  public final @Nullable ObjectKind parentType;

  /**
   * Private, so the kinds SQL code adds are fixed to the constants above; model kinds come from
   * ObjectKind.
   */
  private SqlDbElementType(@NotNull String name, @Nullable ObjectKind parentType) {
    super(name);
    this.parentType = parentType;
  }
}
