/*
 * Builds stubs for column alias definitions, storing the alias name, properties, type element and
 * default value. shouldCreateStub keeps an alias only when it sits directly in one of three alias
 * list kinds whose own parent is a stubbed definition targeting a data table or a projection.
 */
package com.intellij.sql.psi.stubs.factories;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.sql.psi.SqlColumnAliasDefinition;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.stubs.elementStubs.SqlColumnAliasStub;
import com.intellij.sql.psi.stubs.elementTypes.SqlDefinitionStubElementType;
import com.intellij.sql.psi.stubs.elementTypes.SqlNamedStubElementType;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;

public class SqlColumnAliasDefinitionStubElementFactory
  extends SqlTypedDefinitionStubElementFactory<SqlColumnAliasStub, SqlColumnAliasDefinition> {
  public SqlColumnAliasDefinitionStubElementFactory(@NotNull SqlNamedStubElementType elementType) {
    super(elementType);
  }

  @Override
  @NotNull
  public SqlColumnAliasStub createStub(@NotNull SqlColumnAliasDefinition psi, StubElement<?> parentStub) {
    return new SqlColumnAliasStub(parentStub, asStringRef(psi.getNameElement()), buildProperties(psi), asStringRef(psi.getTypeElement()),
                                  psi.getDefault());
  }

  @Override
  public boolean shouldCreateStub(ASTNode node) {
    // Parent and grandparent are checked in this order because the alias list alone does not say
    // what the aliases name; the enclosing definition supplies that.
    ASTNode parent = node.getTreeParent();
    IElementType pType = PsiUtilCore.getElementType(parent);
    // Aliases outside a plain, lazy or typed column alias list are rejected at once.
    if (pType != SqlCompositeElementTypes.SQL_COLUMN_ALIAS_LIST &&
        pType != SqlCompositeElementTypes.SQL_COLUMN_ALIAS_LAZY_LIST &&
        pType != SqlCompositeElementTypes.SQL_TYPED_COLUMN_ALIAS_LIST) return false;

    // The grandparent must have a definition stub element type; any other node, such as a
    // non-stubbed statement, makes tryCast return null and the alias is dropped.
    SqlDefinitionStubElementType<?, ?> ppType = ObjectUtils.tryCast(PsiUtilCore.getElementType(parent.getTreeParent()), SqlDefinitionStubElementType.class);

    if (ppType == null) {
      return false;
    }

    SqlReferenceElementType refType = ppType.getTargetReferenceType();
    // A definition with no target reference type leaves kind null, which leaves the result to
    // DbImplUtilCore.isDataTable, since the PROJECTION test alone fails.
    ObjectKind kind = refType == null ? null : refType.getTargetKind();

    // For example, an alias list under a table-like definition passes through isDataTable, and one
    // under a projection passes through the second test; any other kind yields false.
    return DbImplUtilCore.isDataTable(kind) || kind == ObjectKind.PROJECTION;
  }
}
