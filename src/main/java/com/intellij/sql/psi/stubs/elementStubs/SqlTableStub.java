/*
 * Stub for a table definition that keeps the text of its defining query and groups of ancestor
 * table names, turning them into PSI only when asked. The query text becomes one cached
 * expression; each ancestor group is parsed separately into table references and cached in a slot
 * of myAncestorRefs, which has the same length as the text array.
 */
package com.intellij.sql.psi.stubs.elementStubs;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.stubs.StubElement;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlElementType;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlTableDefinition;
import com.intellij.sql.psi.impl.SqlImplUtil;
import com.intellij.sql.psi.impl.SqlPsiElementFactory;
import com.intellij.util.io.StringRef;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SqlTableStub extends SqlDefinitionStub<SqlTableDefinition> {
  private final StringRef myExpressionText;
  private final StringRef[][] myAncestorTextRefs;
  private SqlExpression myExpression;
  // lazily parsed ancestor references, one list per ancestor text group
  private final List<SqlReferenceExpression>[] myAncestorRefs;

  public SqlTableStub(final StubElement parent,
                      @NotNull final SqlElementType elementType,
                      final StringRef name,
                      @NotNull SqlDefinitionStub.ModelInfo modelInfo,
                      final StringRef expressionText,
                      final StringRef[][] ancestorRefs) {
    super(parent, elementType, name, modelInfo);

    myExpressionText = expressionText;
    myAncestorTextRefs = ancestorRefs;
    // No ancestor text means no cache array, and getAncestorRefs then returns empty lists for
    // every index.
    myAncestorRefs = ancestorRefs == null ? null : new List[ancestorRefs.length];
  }

  public String getExpressionText() {
    return myExpressionText == null ? null : myExpressionText.getString();
  }

  public StringRef[][] getAncestorTextRefs() {
    return myAncestorTextRefs;
  }

  public SqlExpression getQueryExpression() {
    if (myExpression == null) {
      String text = getExpressionText();
      // Empty or null text leaves the expression null, so later calls check again.
      if (StringUtil.isNotEmpty(text)) {
        SqlTableDefinition psi = getPsi();
        myExpression = SqlPsiElementFactory.createQueryExpressionFromText(text, SqlImplUtil.getSqlDialectSafe(psi), psi);
      }
    }
    return myExpression;
  }

  @NotNull
  public List<SqlReferenceExpression> getAncestorRefs(int idx) {
    // Out-of-range indexes return an empty list without touching the cache. For groups {{a, b},
    // {c}}, index 0 parses a and b as two table references and stores them, index 1 gives one, and
    // index 2 gives an empty list.
    if (myAncestorRefs != null && idx >= 0 && idx < myAncestorRefs.length) {
      if (myAncestorRefs[idx] == null) {
        StringRef[] refs = myAncestorTextRefs[idx];
        SqlTableDefinition psi = getPsi();
        SqlReferenceExpression[] parsed = new SqlReferenceExpression[refs.length];
        for (int i = 0; i < refs.length; i++) {
          parsed[i] = SqlPsiElementFactory.createReferenceFromText(refs[i].getString(), 
                                                                   SqlImplUtil.getSqlDialectSafe(psi), 
                                                                   SqlCompositeElementTypes.SQL_TABLE_REFERENCE,
                                                                   psi);
        }
        // Arrays.asList wraps the parsed array in a fixed-size list, so callers cannot add or
        // remove entries.
        myAncestorRefs[idx] = Arrays.asList(parsed);
      }
      return myAncestorRefs[idx];
    }
    return Collections.emptyList();
  }
}
