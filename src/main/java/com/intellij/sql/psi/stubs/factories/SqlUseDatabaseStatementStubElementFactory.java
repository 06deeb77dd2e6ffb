/*
 * Builds a named stub for a USE-database statement. Its name joins the text of every use reference
 * with SqlNamedElementStub.SEPARATOR. Single-quoted reference text is rewritten with double quotes
 * before it is joined, and a statement with no references gets a null name.
 */
package com.intellij.sql.psi.stubs.factories;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.stubs.StubElement;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlUseDatabaseStatement;
import com.intellij.sql.psi.stubs.elementStubs.SqlNamedElementStub;
import com.intellij.sql.psi.stubs.elementTypes.SqlNamedStubElementType;
import com.intellij.util.io.StringRef;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SqlUseDatabaseStatementStubElementFactory extends SqlNamedStubElementFactory<SqlNamedElementStub<SqlUseDatabaseStatement>, SqlUseDatabaseStatement> {
  public SqlUseDatabaseStatementStubElementFactory(@NotNull SqlNamedStubElementType elementType) {
    super(elementType);
  }

  @NotNull
  @Override
  public SqlNamedElementStub<SqlUseDatabaseStatement> createStub(@NotNull SqlUseDatabaseStatement psi, StubElement parentStub) {
    List<SqlReferenceExpression> refs = psi.getUseReferences();
    StringRef name;
    // An empty reference list gives a null name, not an empty string.
    if (refs.isEmpty()) {
      name = null;
    } else {
      StringBuilder sb = new StringBuilder();
      for (SqlReferenceExpression ref : refs) {
        // The separator is added before the null check, and only once the builder holds text. A
        // leading null reference adds nothing, while a later one leaves an empty slot: references
        // a, null, b give a, separator, separator, b.
        if (!sb.isEmpty()) sb.append(SqlNamedElementStub.SEPARATOR);
        if (ref == null) continue;
        String text = ref.getText();
        // Only quoted text that starts with a single quote is changed, so 'db' becomes "db".
        // Double-quoted or bare names pass through as they are.
        if (StringUtil.isQuotedString(text) && text.charAt(0) == '\'') {
          text = "\"" + StringUtil.unquoteString(text) + "\"";
        }
        sb.append(text);
      }
      name = StringRef.fromString(sb.toString());
    }
    return new SqlNamedElementStub<SqlUseDatabaseStatement>(parentStub, elementType, name);
  }
}
