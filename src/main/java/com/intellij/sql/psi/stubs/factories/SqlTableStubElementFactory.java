/*
 * Creates table stubs holding the name, the definition properties and the text of the table's
 * query expression, if any. Inherited tables also get their ancestor reference texts, grouped by
 * inheritance method.
 */
package com.intellij.sql.psi.stubs.factories;

import com.intellij.psi.stubs.StubElement;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlInheritedTableDefinition;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlTableDefinition;
import com.intellij.sql.psi.stubs.elementStubs.SqlTableStub;
import com.intellij.sql.psi.stubs.elementTypes.SqlNamedStubElementType;
import com.intellij.util.io.StringRef;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SqlTableStubElementFactory<S extends SqlTableStub> extends SqlDefinitionExStubElementFactory<S, SqlTableDefinition> {
  public SqlTableStubElementFactory(@NotNull SqlNamedStubElementType elementType) {
    super(elementType);
  }

  /**
   * Non-inherited tables give null. Otherwise there is one row per inheritance method, in the
   * order getInheritanceMethods returns them, each row holding ancestor texts in order. One method
   * with ancestors p and q gives [[p, q]].
   */
  protected StringRef[][] getAncestorRefs(@NotNull SqlTableDefinition psi) {
    StringRef[][] ancestorRefs = null;
    if (psi instanceof SqlInheritedTableDefinition) {
      SqlInheritedTableDefinition inherited = (SqlInheritedTableDefinition)psi;
      Object[] methods = inherited.getInheritanceMethods();
      ancestorRefs = new StringRef[methods.length][];
      for (int i = 0; i < methods.length; i++) {
        final List<SqlReferenceExpression> ancestors = inherited.getAncestors(methods[i]);
        // A method with no ancestors gets the shared EMPTY_ARRAY instead of a fresh zero-length
        // array.
        ancestorRefs[i] = ancestors.isEmpty() ? StringRef.EMPTY_ARRAY : new StringRef[ancestors.size()];
        for (int j = 0; j < ancestors.size(); j++) {
          ancestorRefs[i][j] = StringRef.fromString(ancestors.get(j).getText());
        }
      }
    }
    return ancestorRefs;
  }

  /**
   * The stub built here is always a plain SqlTableStub cast to S. A subclass whose S is a narrower
   * stub class must override this method, or callers will hit a ClassCastException.
   */
  @SuppressWarnings("unchecked")
  @Override
  @NotNull
  public S createStub(@NotNull SqlTableDefinition psi, StubElement parentStub) {
    SqlExpression expression = psi.getQueryExpression();
    return (S)new SqlTableStub(parentStub,
                               elementType, asStringRef(psi.getNameElement()), buildProperties(psi),
                               expression == null ? null : StringRef.fromString(expression.getText()), getAncestorRefs(psi));
  }
}
