/*
 * A visitor type built from an SQL dialect; the constructor keeps no state.
 */
package com.intellij.sql.dataFlow;

import com.intellij.sql.dialects.SqlLanguageDialectEx;
import org.jetbrains.annotations.NotNull;

public class DFABuildingVisitor {
  public DFABuildingVisitor(@NotNull SqlLanguageDialectEx dialect) {
  }
}
