/*
 * Builds stubs for constraint definitions that store the constraint name and the text of its
 * expression parameter. shouldCreateStub reads the constraint kind from the element type given at
 * construction, which must be a SqlConstraintStubElementType for the cast to succeed. It filters
 * by kind before the inherited rule runs.
 */
package com.intellij.sql.psi.stubs.factories;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlConstraintDefinition;
import com.intellij.sql.psi.stubs.elementStubs.SqlConstraintStub;
import com.intellij.sql.psi.stubs.elementTypes.SqlConstraintStubElementType;
import com.intellij.sql.psi.stubs.elementTypes.SqlNamedStubElementType;

import org.jetbrains.annotations.NotNull;

public class SqlConstraintStubElementFactory extends SqlDefinitionStubElementFactory<SqlConstraintStub, SqlConstraintDefinition> {
  public SqlConstraintStubElementFactory(@NotNull SqlNamedStubElementType elementType) {
    super(elementType);
  }

  @Override
  public boolean shouldCreateStub(ASTNode node) {
    SqlConstraintStubElementType constraintElementType = (SqlConstraintStubElementType)elementType;

    SqlConstraintDefinition.Type type = constraintElementType.getConstraintType();
    if (ignoreStub(type, node)) return false;

    return super.shouldCreateStub(node);
  }

  /**
   * Returns true when the constraint must not be stubbed. CHECK and DEFAULT are always kept.
   * NOT_NULL and NULLABLE are kept only when their parent is a column details clause. Every other
   * kind, and NOT_NULL or NULLABLE under any other parent, is dropped.
   */
  private static boolean ignoreStub(SqlConstraintDefinition.Type type, ASTNode node) {
    if (type == SqlConstraintDefinition.Type.CHECK || type == SqlConstraintDefinition.Type.DEFAULT) return false;
    if (type == SqlConstraintDefinition.Type.NOT_NULL || type == SqlConstraintDefinition.Type.NULLABLE) { // most often column constraints
      ASTNode parent = node.getTreeParent();
      // A node without a parent gives a null type, so it falls through to being ignored.
      IElementType pType = parent == null ? null : parent.getElementType();
      if (pType == SqlCompositeElementTypes.SQL_COLUMN_DETAILS_CLAUSE) return false;  // column details clause
    }

    return true;
  }

  @Override
  public @NotNull SqlConstraintStub createStub(@NotNull SqlConstraintDefinition psi, StubElement parentStub) {
    // The expression parameter is cast to PsiElement so that it can be passed to asStringRef.
    return new SqlConstraintStub(parentStub, elementType, asStringRef(psi.getNameElement()), asStringRef((PsiElement)psi.getConstraintParameter(SqlConstraintDefinition.EXPRESSION)));
  }
}
