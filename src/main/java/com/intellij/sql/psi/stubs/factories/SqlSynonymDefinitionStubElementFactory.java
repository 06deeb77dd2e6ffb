/*
 * Creates stubs for synonym definitions. Each stub holds the synonym's name, the text of its
 * target reference and whether the synonym is public.
 */
package com.intellij.sql.psi.stubs.factories;

import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlNameElement;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlSynonymDefinition;
import com.intellij.sql.psi.stubs.elementStubs.SqlSynonymStub;
import com.intellij.sql.psi.stubs.elementTypes.SqlNamedStubElementType;
import com.intellij.sql.psi.stubs.elementTypes.SqlStubElementType;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;

public class SqlSynonymDefinitionStubElementFactory extends SqlDefinitionStubElementFactory<SqlSynonymStub, SqlSynonymDefinition> {
  public SqlSynonymDefinitionStubElementFactory(@NotNull SqlNamedStubElementType elementType) {
    super(elementType);
  }

  @Override
  @NotNull
  public SqlSynonymStub createStub(@NotNull SqlSynonymDefinition psi, StubElement parentStub) {
    SqlNameElement nameElement = psi.getNameElement();
    SqlReferenceExpression targetReference = psi.getTargetReference();
    // The target is kept only when its PSI parent is the definition itself. A reference nested
    // deeper, or placed elsewhere, is stored as null.
    if (targetReference != null && targetReference.getParent() != psi) {
      targetReference = null;
    }
    return new SqlSynonymStub(parentStub,
                              elementType,
                              asStringRef(nameElement), asStringRef(targetReference),
                              psi.isPublic());
  }

  @Override
  public boolean shouldCreateStub(ASTNode node) {
    // tryCast gives null when the node's PSI is not a synonym definition, which leaves only the
    // parent-type check below.
    final SqlSynonymDefinition definition = ObjectUtils.tryCast(node.getPsi(), SqlSynonymDefinition.class);
    final SqlReferenceExpression targetRef = definition == null ? null : definition.getTargetReference();
    // A target reference that the definition strictly contains as a context ancestor forces a
    // stub. Otherwise the synonym is stubbed only when its tree parent's type is a stub type.
    if (targetRef != null &&
        PsiTreeUtil.isContextAncestor(definition, targetRef, true)) return true;

    return node.getTreeParent().getElementType() instanceof SqlStubElementType;
  }
}
