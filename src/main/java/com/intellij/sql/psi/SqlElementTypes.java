package com.intellij.sql.psi;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.util.SqlTokenRegistry;

/**
 * Composite node types registered by name in SqlTokenRegistry.
 */
public interface SqlElementTypes {
  /** A grouping node with no meaning of its own; code looking for a parent skips it. */
  IElementType SQL_DUMMY_BLOCK = SqlTokenRegistry.getCompositeType("SQL_DUMMY_BLOCK");
}
