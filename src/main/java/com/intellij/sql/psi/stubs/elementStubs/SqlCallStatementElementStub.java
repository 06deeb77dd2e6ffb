/*
 * Stub for a named call statement that stores its argument texts and turns them into SQL
 * expressions only on first request. getArgumentExpressions caches the parsed list. Each text is
 * parsed with the dialect of the statement's PSI element, and that element serves as the parsing
 * context.
 */
package com.intellij.sql.psi.stubs.elementStubs;

import com.intellij.psi.stubs.StubElement;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.psi.SqlCallStatement;
import com.intellij.sql.psi.SqlElementType;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.impl.SqlImplUtil;
import com.intellij.sql.psi.impl.SqlPsiElementFactory;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.io.StringRef;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlCallStatementElementStub extends SqlNamedElementStub<SqlCallStatement> {
  /**
   * Argument source texts in call order; the constructor keeps the given list reference as is.
   */
  protected final List<String> myArguments;
  /**
   * Lazy cache that stays null until getArgumentExpressions first runs.
   */
  protected List<SqlExpression> myArgumentExpressions;

  public SqlCallStatementElementStub(final StubElement<?> parent, @NotNull final SqlElementType elementType,
                                     @Nullable StringRef name, @NotNull List<String> arguments) {
    super(parent, elementType, name);
    myArguments = arguments;
  }

  @NotNull
  public List<String> getArguments() {
    return myArguments;
  }

  @NotNull
  public List<SqlExpression> getArgumentExpressions() {
    if (myArgumentExpressions == null) {
      myArgumentExpressions = parseArguments();
    }

    return myArgumentExpressions;
  }

  @NotNull
  private List<SqlExpression> parseArguments() {
    // With no arguments the PSI is never touched: an empty list is returned directly and cached by
    // the caller.
    if (myArguments.isEmpty()) {
      return Collections.emptyList();
    }
    // Parsing needs the PSI element, which supplies both the dialect and the context for each
    // expression; two argument texts yield two expressions in the same order.
    SqlCallStatement psi = getPsi();
    SqlLanguageDialect language = SqlImplUtil.getSqlDialectSafe(psi);
    return ContainerUtil.map(myArguments, argument -> SqlPsiElementFactory.createExpressionFromText(argument, language, psi));
  }
}
