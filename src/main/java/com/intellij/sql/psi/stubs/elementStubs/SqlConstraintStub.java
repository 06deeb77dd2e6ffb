/*
 * Stub for a named constraint that stores an optional expression as text and parses it into a
 * SqlExpression only when asked. The parsed expression is cached after the first request, while
 * getExpressionText returns the stored text without parsing.
 */
package com.intellij.sql.psi.stubs.elementStubs;

import com.intellij.psi.stubs.StubElement;
import com.intellij.sql.psi.SqlConstraintDefinition;
import com.intellij.sql.psi.SqlElementType;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.impl.SqlImplUtil;
import com.intellij.sql.psi.impl.SqlPsiElementFactory;
import com.intellij.util.io.StringRef;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlConstraintStub extends SqlNamedElementStub<SqlConstraintDefinition> {
  private final StringRef myExpressionText;
  /**
   * Cache of the parsed expression; it stays null until getExpression parses the text.
   */
  private SqlExpression myExpression;

  public SqlConstraintStub(final StubElement parent, @NotNull final SqlElementType elementType,
                           @Nullable StringRef name, @Nullable StringRef expression) {
    super(parent, elementType, name);
    myExpressionText = expression;
  }

  @Nullable
  public SqlExpression getExpression() {
    // Parses at most once; without stored text the result stays null on every call, and the parse
    // uses the constraint's PSI element for both the dialect and the context.
    if (myExpression == null && myExpressionText != null) {
      SqlConstraintDefinition psi = getPsi();
      myExpression = SqlPsiElementFactory.createExpressionFromText(myExpressionText.getString(), SqlImplUtil.getSqlDialectSafe(psi), psi);
    }
    return myExpression;
  }

  @Nullable
  public String getExpressionText() {
    // Null when the constraint has no expression.
    return myExpressionText == null ? null : myExpressionText.getString();
  }
}
