/*
 * Definition stub for a table key that keeps the key's column text and parses it on first use into
 * a SqlTableColumnsList, with subclasses reusing the same parsing helper for other key texts.
 */
package com.intellij.sql.psi.stubs.elementStubs;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.stubs.StubElement;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlElementType;
import com.intellij.sql.psi.SqlTableColumnsList;
import com.intellij.sql.psi.impl.SqlImplUtil;
import com.intellij.sql.psi.impl.SqlKIFKImpl;
import com.intellij.sql.psi.impl.SqlPsiElementFactory;
import com.intellij.util.io.StringRef;

import org.jetbrains.annotations.NotNull;

public class SqlTableKeyStub<T extends SqlDefinition> extends SqlDefinitionStub<T> {
  private final StringRef myKeyText;
  private SqlTableColumnsList myColumnList;

  public SqlTableKeyStub(StubElement<?> parent, @NotNull SqlElementType type, StringRef name, ModelInfo modelInfo, StringRef keyText) {
    super(parent, type, name, modelInfo);
    myKeyText = keyText;
  }
  
  public String getKeyText() {
    return myKeyText == null ? null : myKeyText.getString();
  }
  
  public SqlTableColumnsList getKeyColumnList() {
    if (myColumnList == null) {
      myColumnList = createTableColumnsList(getKeyText());
    }
    return myColumnList;
  }

  protected SqlTableColumnsList createTableColumnsList(String text) {
    // Only empty or null text is rejected, so whitespace-only text is still parsed; a null result
    // is not cached by the callers.
    if (StringUtil.isNotEmpty(text)) {
      // getPsi must be a SqlKIFKImpl here, as the cast requires, and it supplies both the dialect
      // and the context element.
      SqlKIFKImpl<?> psi = (SqlKIFKImpl<?>)getPsi();
      return SqlPsiElementFactory.createTableColumnListFromText(text, SqlImplUtil.getSqlDialectSafe(psi), psi);
    }
    return null;
  }
}
