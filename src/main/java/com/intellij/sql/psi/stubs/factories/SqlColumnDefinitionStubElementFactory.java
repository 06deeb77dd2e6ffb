/*
 * Builds stubs for SQL column definitions and decides which column nodes get one. createStub
 * stores the column name, the model properties from buildProperties, the type element's text and
 * the default value. shouldCreateStub first looks for an enclosing SQL type element one or two
 * levels up. If it finds one, the decision rests on the definition that owns that type; otherwise
 * the inherited rule decides.
 */
package com.intellij.sql.psi.stubs.factories;

import com.intellij.database.util.DbImplUtilCore;
import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.sql.psi.SqlColumnDefinition;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.stubs.elementStubs.SqlColumnStub;
import com.intellij.sql.psi.stubs.elementTypes.SqlDefinitionStubElementType;
import com.intellij.sql.psi.stubs.elementTypes.SqlNamedStubElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlColumnDefinitionStubElementFactory extends SqlDefinitionExStubElementFactory<SqlColumnStub, SqlColumnDefinition> {
  public SqlColumnDefinitionStubElementFactory(@NotNull SqlNamedStubElementType elementType) {
    super(elementType);
  }

  @Override
  public @NotNull SqlColumnStub createStub(@NotNull SqlColumnDefinition psi, StubElement parentStub) {
    return new SqlColumnStub(parentStub, asStringRef(psi.getNameElement()), buildProperties(psi), asStringRef(psi.getTypeElement()), psi.getDefault(), elementType);
  }

  @Override
  public boolean shouldCreateStub(ASTNode node) {
    // A column nested inside a type element, such as a field of a composite type, is judged by the
    // type's owner rather than by the base rule.
    ASTNode type = getParentTypeElement(node);
    if (type != null) {
      ASTNode parent = type.getTreeParent();
      if (PsiUtilCore.getElementType(parent) instanceof SqlDefinitionStubElementType) {
        SqlReferenceElementType ref = ((SqlDefinitionStubElementType<?, ?>)PsiUtilCore.getElementType(parent)).getTargetReferenceType();
        // A stub is made only when the owning definition has a target reference type and that
        // type's target kind is a type kind; a missing reference type means no stub.
        return ref != null && DbImplUtilCore.isTypeKind(ref.getTargetKind());
      }
      // A type element that is not directly under a definition element never gets stubbed columns.
      return false;
    }

    return super.shouldCreateStub(node);
  }

  /**
   * Only the parent and the grandparent are checked, and a null parent yields null at each step
   * instead of throwing.
   */
  private static @Nullable ASTNode getParentTypeElement(@NotNull ASTNode e) {
    ASTNode p = e.getTreeParent();
    if (SqlCompositeElementTypes.SQL_TYPE_ELEMENT.contains(PsiUtilCore.getElementType(p))) return p;

    ASTNode gp = p == null ? null : p.getTreeParent();
    if (SqlCompositeElementTypes.SQL_TYPE_ELEMENT.contains(gp == null ? null : gp.getElementType())) return gp;
    return null;
  }
}
