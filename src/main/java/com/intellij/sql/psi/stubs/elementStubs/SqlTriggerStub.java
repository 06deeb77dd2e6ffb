/*
 * Stub for a CREATE TRIGGER statement that keeps the target table name and the trigger procedure
 * text as strings. Both become PSI only on demand: getTableReference builds a table reference from
 * the name, and getTriggerProcedure parses the text as an expression in the dialect of the
 * statement's PSI. Each result is cached in a field after the first successful build.
 */
package com.intellij.sql.psi.stubs.elementStubs;

import com.intellij.psi.stubs.StubElement;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlCreateTriggerStatement;
import com.intellij.sql.psi.SqlElementType;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.impl.SqlImplUtil;
import com.intellij.sql.psi.impl.SqlPsiElementFactory;
import com.intellij.util.io.StringRef;

import org.jetbrains.annotations.NotNull;

public class SqlTriggerStub extends SqlDefinitionStub<SqlCreateTriggerStatement> {
  protected final StringRef myTableName;
  protected final StringRef myTriggerProcText;

  /**
   * Cached PSI. A field stays null, and is retried on every call, as long as its source string is
   * null.
   */
  private SqlReferenceExpression myTargetReference;
  private SqlExpression myTriggerProcedure;

  public SqlTriggerStub(StubElement parent,
                        @NotNull SqlElementType elementType,
                        StringRef name,
                        @NotNull ModelInfo info,
                        StringRef table, StringRef triggerProcText) {
    super(parent, elementType, name, info);
    myTableName = table;
    myTriggerProcText = triggerProcText;
  }

  public String getTableName() {
    return myTableName == null ? null : myTableName.getString();
  }

  public String getTriggerProcText() {
    return myTriggerProcText == null ? null : myTriggerProcText.getString();
  }

  
  public SqlReferenceExpression getTableReference() {
    if (myTargetReference == null) {
      String targetName = getTableName();
      // Without a table name nothing is built or cached, so later calls simply return null again.
      if (targetName == null) return null;

      myTargetReference = createReference(SqlCompositeElementTypes.SQL_TABLE_REFERENCE, targetName);
    }

    return myTargetReference;
  }

  
  public SqlExpression getTriggerProcedure() {
    if (myTriggerProcedure == null && myTriggerProcText != null) {
      String exprText = getTriggerProcText();
      if (exprText == null) return null;

      // The statement's PSI supplies both the SQL dialect and the context element the parsed
      // expression is created against.
      SqlCreateTriggerStatement psi = getPsi();
      myTriggerProcedure = SqlPsiElementFactory.createExpressionFromText(exprText, SqlImplUtil.getSqlDialectSafe(psi), psi);
    }
    return myTriggerProcedure;
  }
}
