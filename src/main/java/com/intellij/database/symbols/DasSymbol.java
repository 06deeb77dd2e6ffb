package com.intellij.database.symbols;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasNamed;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.openapi.util.UserDataHolder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Something a name in SQL can resolve to: a database object, a script definition, an alias... */
public interface DasSymbol extends DasNamed, UserDataHolder {
  @NotNull ObjectKind getKind();

  /**
   * The DBMS whose naming and type rules apply to the symbol.
   */
  @NotNull Dbms getDbms();

  /** The object the symbol stands for; null when it stands for none. */
  @Nullable DasObject getDasObject();

  /**
   * Predefined symbols always answer true; other symbols decide for themselves.
   */
  boolean isValid();
}
