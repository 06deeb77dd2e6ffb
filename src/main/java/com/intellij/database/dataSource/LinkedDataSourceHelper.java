package com.intellij.database.dataSource;

import com.intellij.database.Dbms;
import com.intellij.database.model.ObjectKind;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** For DBMSs whose models hold links to other data sources: the kind of those links. */
public final class LinkedDataSourceHelper {
  /**
   * A single shared helper whose links are of kind DB_LINK.
   */
  private static final LinkedDataSourceHelper DB_LINKS = new LinkedDataSourceHelper(ObjectKind.DB_LINK);

  private final ObjectKind myKind;

  private LinkedDataSourceHelper(@NotNull ObjectKind kind) {
    myKind = kind;
  }

  /**
   * Only Oracle has a helper; every other DBMS gives null, so callers must check for it.
   */
  public static @Nullable LinkedDataSourceHelper of(@NotNull Dbms dbms) {
    return dbms.isOracle() ? DB_LINKS : null;
  }

  public @NotNull ObjectKind getLinkedDataSourceKind() { return myKind; }
}
