/*
 * Creates stubs for table keys, storing the key's name, its definition properties and a key text.
 * The key text is built from the referenced table name and the texts of the listed columns.
 */
package com.intellij.sql.psi.stubs.factories;

import com.google.common.collect.Iterables;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.stubs.StubElement;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlNameElement;
import com.intellij.sql.psi.impl.SqlImplUtil;
import com.intellij.sql.psi.impl.SqlKIFKImpl;
import com.intellij.sql.psi.stubs.elementStubs.SqlTableKeyStub;
import com.intellij.sql.psi.stubs.elementTypes.SqlNamedStubElementType;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.io.StringRef;

import org.jetbrains.annotations.NotNull;

public final class SqlTableKeyStubElementFactory <T extends SqlDefinition> extends SqlDefinitionExStubElementFactory<SqlTableKeyStub<T>, T> {
  public SqlTableKeyStubElementFactory(@NotNull SqlNamedStubElementType elementType) {
    super(elementType);
  }

  @Override
  @NotNull
  public SqlTableKeyStub<T> createStub(@NotNull T psi,
                                       StubElement<?> parentStub) {
    // Precondition: every PSI handed to this factory must be a SqlKIFKImpl, or the cast throws
    // ClassCastException.
    final SqlKIFKImpl<?> impl = (SqlKIFKImpl<?>)psi;
    final String tableName = impl.getTableName();
    final Iterable<String> columnNames = ContainerUtil.map(SqlImplUtil.getReferenceList(impl.getColumnsList()), element -> element.getText());

    // Without a table name no key text is stored at all, even when columns are listed.
    final String keyText = tableName == null ? null : tableColumnList(tableName, columnNames);
    SqlNameElement nameElement = impl.getNameElement();
    return new SqlTableKeyStub<>(parentStub, elementType, asStringRef(nameElement), buildProperties(psi),
                                 keyText == null ? null : StringRef.fromString(keyText));
  }

  /**
   * Table "t" with columns "a" and "b" gives "t(a,b)", joined with commas and no spaces. With no
   * columns the result is just "t", without parentheses.
   */
  static String tableColumnList(String tableName, Iterable<String> columnNames) {
    if (Iterables.isEmpty(columnNames)) return tableName;
    return tableName + "(" + StringUtil.join(columnNames, ",") + ")";
  }
}
