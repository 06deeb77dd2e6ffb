/*
 * Declares four extra composite node types, each fetched by its own name from SqlTokenRegistry
 * when the interface is first initialised.
 */
package com.intellij.sql.psi.impl.parser;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.util.SqlTokenRegistry;

/** Node types the parser makes that {@code SqlCompositeElementTypes} does not name. */
public interface SqlParserTypes {
  IElementType SQL_TRANSACTION_STATEMENT = SqlTokenRegistry.getCompositeType("SQL_TRANSACTION_STATEMENT");
  IElementType SQL_POSITIONAL_REFERENCE = SqlTokenRegistry.getCompositeType("SQL_POSITIONAL_REFERENCE");
  IElementType SQL_TRIGGER_EVENT = SqlTokenRegistry.getCompositeType("SQL_TRIGGER_EVENT");
  IElementType SQL_FUNCTION_CALL_TABLE_EXPRESSION = SqlTokenRegistry.getCompositeType("SQL_FUNCTION_CALL_TABLE_EXPRESSION");
}
