/*
 * A synonym definition that answers its target reference and PUBLIC flag from the stub when one is
 * present, and otherwise by scanning its parsed children. resolveTarget follows the target
 * reference to the element it resolves to and converts that to a database model object.
 */
package com.intellij.sql.psi.impl;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasSynonym;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.sql.psi.SqlCommonKeywords;
import com.intellij.sql.psi.SqlCreateStatement;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlSynonymDefinition;
import com.intellij.sql.psi.stubs.SqlStubbedDefinitionImpl;
import com.intellij.sql.psi.stubs.elementStubs.SqlSynonymStub;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** {@code CREATE [PUBLIC] SYNONYM name FOR target}. */
public class SqlSynonymDefinitionImpl extends SqlStubbedDefinitionImpl<SqlSynonymStub> implements SqlSynonymDefinition, SqlCreateStatement, DasSynonym {
  public SqlSynonymDefinitionImpl(@NotNull ASTNode node) {
    super(node);
  }

  public SqlSynonymDefinitionImpl(@NotNull SqlSynonymStub stub) {
    super(stub);
  }

  @Override
  public @Nullable SqlReferenceExpression getTargetReference() {
    SqlSynonymStub stub = getStub();
    if (stub != null) return stub.getTargetReference();
    PsiElement name = getNameElement();
    // Walks backward from the last child and stops at the name element, so the synonym's own name
    // is never taken as the target; the reference nearest the end wins.
    for (PsiElement child = getLastChild(); child != null && child != name; child = child.getPrevSibling()) {
      if (child instanceof SqlReferenceExpression ref) return ref;
    }
    return null;
  }

  @Override
  public boolean isPublic() {
    SqlSynonymStub stub = getStub();
    return stub != null ? stub.isPublic() : findChildByType(SqlCommonKeywords.SQL_PUBLIC) != null;
  }

  @Override
  public @Nullable DasObject resolveTarget() {
    SqlReferenceExpression target = getTargetReference();
    // Null when no target reference is written; otherwise the resolved element goes through
    // SqlImplUtil.unwrapPsiToObject and its result is returned as is.
    return target == null ? null : SqlImplUtil.unwrapPsiToObject(target.resolve());
  }
}
