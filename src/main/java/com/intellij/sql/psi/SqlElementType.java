/*
 * Base for SQL node and token types; the constructor ties every instance to SqlLanguage.INSTANCE.
 */
package com.intellij.sql.psi;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.SqlLanguage;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class SqlElementType extends IElementType {
  public SqlElementType(@NonNls @NotNull String debugName) {
    super(debugName, SqlLanguage.INSTANCE);
  }
}
