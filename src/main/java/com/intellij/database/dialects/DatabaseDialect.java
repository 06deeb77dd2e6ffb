/*
 * A dialect exposes only the DBMS it belongs to.
 */
package com.intellij.database.dialects;

import com.intellij.database.Dbms;
import org.jetbrains.annotations.NotNull;

public interface DatabaseDialect {
  @NotNull Dbms getDbms();
}
