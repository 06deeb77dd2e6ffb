/*
 * Table key stub for a foreign key that also stores the text of the referenced key and parses it
 * on demand into a column list through the inherited createTableColumnsList.
 */
package com.intellij.sql.psi.stubs.elementStubs;

import com.intellij.psi.stubs.StubElement;
import com.intellij.sql.psi.SqlElementType;
import com.intellij.sql.psi.SqlForeignKeyDefinition;
import com.intellij.sql.psi.SqlTableColumnsList;
import com.intellij.util.io.StringRef;

import org.jetbrains.annotations.NotNull;

public class SqlForeignKeyStub extends SqlTableKeyStub<SqlForeignKeyDefinition> {
  private final StringRef myRefKeyText;
  private SqlTableColumnsList myRefColumnList;

  public SqlForeignKeyStub(StubElement<?> parent, @NotNull SqlElementType type, StringRef name, ModelInfo modelInfo, StringRef keyText, StringRef refKeyText) {
    super(parent, type, name, modelInfo, keyText);
    myRefKeyText = refKeyText;
  }
  
  public String getRefKeyText() {
    return myRefKeyText == null ? null : myRefKeyText.getString();
  }
  
  public SqlTableColumnsList getRefColumnList() {
    // Parsed once and cached; when the referenced text is null or empty the helper returns null,
    // so nothing is cached and each call tries again.
    if (myRefColumnList == null) {
      myRefColumnList = createTableColumnsList(getRefKeyText());
    }
    return myRefColumnList;
  }
}
