/*
 * Represents a name that resolves to no model object as a symbol holding a DBMS, a name and a
 * kind. The same three values are exposed both as public final fields and through the DasSymbol
 * getters. It is always valid and returns no model object; UserDataHolderBase lets callers attach
 * user data to it.
 */
package com.intellij.sql.dialects;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.symbols.DasSymbol;
import com.intellij.openapi.util.UserDataHolderBase;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A name the dialect resolves without a declaration, e.g. {@code dual} or {@code nextval}. */
public class ReservedEntity extends UserDataHolderBase implements DasSymbol {
  /**
   * These public final fields hold the same values the getters return; they are set once in the
   * constructor.
   */
  public final Dbms dbms;
  public final String name;
  public final ObjectKind kind;

  public ReservedEntity(@NotNull Dbms dbms, @NotNull String name, @NotNull ObjectKind kind) {
    this.dbms = dbms;
    this.name = name;
    this.kind = kind;
  }

  @Override
  public @NotNull String getName() {
    return name;
  }

  @Override
  public @NotNull ObjectKind getKind() {
    return kind;
  }

  @Override
  public @NotNull Dbms getDbms() {
    return dbms;
  }

  /** Reserved names stand for no model object. */
  @Override
  public @Nullable DasObject getDasObject() {
    return null;
  }

  @Override
  public boolean isValid() {
    // Reports valid in every case, since its answer depends on no model or file state.
    return true;
  }

  @Override
  public String toString() {
    return name;
  }
}
