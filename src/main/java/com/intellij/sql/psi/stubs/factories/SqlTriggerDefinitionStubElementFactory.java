/*
 * Creates trigger stubs holding the trigger name, definition properties, the text of its target
 * context expression and the text of its trigger procedure. Each text is null when its element is
 * missing.
 */
package com.intellij.sql.psi.stubs.factories;

import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.StubElement;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlCreateTriggerStatement;
import com.intellij.sql.psi.stubs.elementStubs.SqlTriggerStub;
import com.intellij.sql.psi.stubs.elementTypes.SqlNamedStubElementType;

import org.jetbrains.annotations.NotNull;

public class SqlTriggerDefinitionStubElementFactory extends SqlDefinitionExStubElementFactory<SqlTriggerStub, SqlCreateTriggerStatement> {
  public SqlTriggerDefinitionStubElementFactory(@NotNull SqlNamedStubElementType elementType) {
    super(elementType);
  }

  @Override
  @NotNull
  public SqlTriggerStub createStub(@NotNull SqlCreateTriggerStatement psi, StubElement parentStub) {
    return new SqlTriggerStub(parentStub, elementType, asStringRef(psi.getNameElement()), buildProperties(psi),
                              asStringRef(psi.getTargetContextExpression()),
                              asStringRef(psi.getTriggerProcedure()));
  }

  @Override
  public boolean shouldCreateStub(ASTNode node) {
    // A trigger with no ON target clause gets a stub. One with an ON clause gets a stub only when
    // that clause directly contains a table reference, so ON clauses naming anything else are
    // skipped.
    final ASTNode tgt = node.findChildByType(SqlCompositeElementTypes.SQL_ON_TARGET_CLAUSE);
    final ASTNode tableRef = tgt == null ? null : tgt.findChildByType(SqlCompositeElementTypes.SQL_TABLE_REFERENCE);
    return tgt == null || tableRef != null;
  }
}
