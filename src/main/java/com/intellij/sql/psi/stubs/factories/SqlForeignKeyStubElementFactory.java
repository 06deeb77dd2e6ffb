/*
 * Builds foreign key stubs that store the name, the model properties, a key text built from the
 * referencing table and column names, and the raw text of the referenced table column list.
 */
package com.intellij.sql.psi.stubs.factories;

import com.intellij.psi.stubs.StubElement;
import com.intellij.sql.psi.SqlForeignKeyDefinition;
import com.intellij.sql.psi.SqlTableColumnsList;
import com.intellij.sql.psi.impl.SqlForeignKeyDefinitionImpl;
import com.intellij.sql.psi.stubs.elementStubs.SqlForeignKeyStub;
import com.intellij.sql.psi.stubs.elementTypes.SqlNamedStubElementType;
import com.intellij.util.io.StringRef;

import org.jetbrains.annotations.NotNull;

public class SqlForeignKeyStubElementFactory extends SqlDefinitionExStubElementFactory<SqlForeignKeyStub, SqlForeignKeyDefinition> {
  public SqlForeignKeyStubElementFactory(@NotNull SqlNamedStubElementType elementType) {
    super(elementType);
  }

  @Override
  public @NotNull SqlForeignKeyStub createStub(@NotNull SqlForeignKeyDefinition psi, StubElement parentStub) {
    // The definition must be SqlForeignKeyDefinitionImpl, or this cast fails.
    SqlForeignKeyDefinitionImpl impl = (SqlForeignKeyDefinitionImpl)psi;
    String tableName = impl.getTableName();
    Iterable<String> columnNames = impl.getColumnsRef().names();
    // Without a table name there is no key text; otherwise tableColumnList combines the table name
    // and the column names into one string.
    String keyText = tableName == null ? null : SqlTableKeyStubElementFactory.tableColumnList(tableName, columnNames);
    SqlTableColumnsList tableColumnsList = impl.getRefTableColumnList();
    // A missing key text or a missing referenced column list is stored as a null reference instead
    // of an empty string.
    return new SqlForeignKeyStub(parentStub, elementType, asStringRef(psi.getNameElement()), buildProperties(psi),
                                 keyText == null ? null : StringRef.fromString(keyText), tableColumnsList == null ? null : StringRef.fromString(tableColumnsList.getText()));
  }
}
