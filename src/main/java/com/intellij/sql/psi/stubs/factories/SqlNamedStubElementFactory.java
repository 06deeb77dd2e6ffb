/*
 * Decides whether the AST node of a named SQL element gets a stub, by walking up the tree and
 * checking parent element types and the object kind their target reference types point at.
 * Building stubs from PSI is left to subclasses. The factory holds one named stub element type,
 * and that type's target reference type picks most branches. getSqlParent skips dummy block
 * wrappers, while getSqlStubParent climbs to the nearest stub-typed ancestor. Several branches
 * defer to the container type's own shouldCreateStubForNode, so a child gets a stub only when its
 * container would.
 */
package com.intellij.sql.psi.stubs.factories;

import com.intellij.database.model.ObjectKind;
import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlDbElementType;
import com.intellij.sql.psi.SqlElement;
import com.intellij.sql.psi.SqlElementTypes;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.stubs.elementStubs.SqlNamedElementStub;
import com.intellij.sql.psi.stubs.elementTypes.SqlDefinitionStubElementType;
import com.intellij.sql.psi.stubs.elementTypes.SqlNamedStubElementType;
import com.intellij.sql.psi.stubs.elementTypes.SqlStubElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SqlNamedStubElementFactory<S extends SqlNamedElementStub<T>, T extends SqlElement> extends SqlStubElementFactory<S, T> {
  /**
   * Stub element type handed to the stubs that subclasses build, and queried for the target
   * reference type that steers shouldCreateStub.
   */
  @NotNull
  protected final SqlNamedStubElementType elementType;

  public SqlNamedStubElementFactory(@NotNull SqlNamedStubElementType elementType) {
    this.elementType = elementType;
  }

  /**
   * Overridable hook that delegates to the element type by default. Once the RETURNS clause and
   * type definition checks are passed, a null result makes shouldCreateStub return false.
   */
  @Nullable
  protected SqlReferenceElementType getTargetReferenceType() {
    return elementType.getTargetReferenceType();
  }

  @Override
  public boolean shouldCreateStub(ASTNode node) {
    IElementType nodeElementType = PsiUtilCore.getElementType(node);
    final SqlReferenceElementType referenceElementType = getTargetReferenceType();

    // A RETURNS clause follows the decision of its direct tree parent, without skipping dummy
    // blocks. It gets no stub when that parent's type is not a stub type.
    if (nodeElementType == SqlCompositeElementTypes.SQL_RETURNS_CLAUSE) {
      final ASTNode parent = node.getTreeParent();
      final IElementType pType = PsiUtilCore.getElementType(parent);

      return pType instanceof SqlStubElementType && ((SqlStubElementType)pType).shouldCreateStubForNode(parent);
    }

    // For type definitions, a parent whose definition kind is, say, PACKAGE passes. Kind ROUTINE
    // or BODY, an unknown kind (a parent that is not a definition stub type), or a block statement
    // parent rejects the node.
    if (nodeElementType == SqlCompositeElementTypes.SQL_TYPE_DEFINITION || nodeElementType == SqlCompositeElementTypes.SQL_ALIAS_TYPE_DEFINITION || nodeElementType == SqlCompositeElementTypes.SQL_COLLECTION_TYPE_DEFINITION) {
      final ASTNode parent = getSqlParent(node);
      final IElementType parentType = PsiUtilCore.getElementType(parent);
      final ObjectKind pKind = getDefKind(parent);

      // dummy definitions - do not make stubs
      return pKind != ObjectKind.BODY && pKind != ObjectKind.ROUTINE && pKind != null && parentType!=SqlCompositeElementTypes.SQL_BLOCK_STATEMENT;
    }

    if (referenceElementType == null) return false;

    // Exceptions get a stub only when their SQL parent, ignoring dummy blocks, is a definition of
    // kind PACKAGE.
    if (referenceElementType.getTargetKind() == ObjectKind.EXCEPTION) {
      return getDefKind(getSqlParent(node)) == ObjectKind.PACKAGE;
    }
    else if (referenceElementType.getTargetKind() == ObjectKind.ARGUMENT) {
      // Arguments need a parameter list parent and a grandparent whose stub type would itself stub
      // that grandparent, so parameters of unstubbed routines get no stub.
      final ASTNode parent = getSqlParent(node);
      final ASTNode gParent = getSqlParent(parent);
      final  IElementType gpType = PsiUtilCore.getElementType(gParent);

      return PsiUtilCore.getElementType(parent) == SqlCompositeElementTypes.SQL_PARAMETER_LIST
             && gpType instanceof SqlStubElementType
             && ((SqlStubElementType)gpType).shouldCreateStubForNode(gParent);
    }
    else if (referenceElementType.getTargetKind() == SqlDbElementType.CURSOR) {
      return false;
    }
    else if (referenceElementType.getTargetKind() == ObjectKind.VARIABLE) {
      // Unlike the other branches, this climbs past any non-stub nodes to the nearest stub-typed
      // ancestor. That ancestor must be a PACKAGE-kind definition that gets a stub itself.
      final ASTNode stubParent = getSqlStubParent(node);
      final ObjectKind pKind = getDefKind(stubParent);
      if (pKind != null) return pKind == ObjectKind.PACKAGE && shouldCreateStubFor(stubParent);
      return false;
    }

    // Any other target kind is skipped when the element sits inside a type element, directly or
    // through its table element list.
    if (isInType(node)) return false;

    // If the parent is not a definition stub type, the answer is true. Otherwise the element is
    // stubbed only when its parent definition is, so children of skipped definitions are dropped
    // too.
    final ASTNode parent = getSqlParent(node);
    return !(PsiUtilCore.getElementType(parent) instanceof SqlDefinitionStubElementType) ||
           ((SqlDefinitionStubElementType)PsiUtilCore.getElementType(parent)).shouldCreateStubForNode(parent);
  }

  /**
   * Checks the SQL parent against the type element set. For a table element list parent, the
   * grandparent is checked instead: a list under a type element yields true.
   */
  protected boolean isInType(ASTNode node) {
    final ASTNode p = getSqlParent(node);
    final IElementType pType = PsiUtilCore.getElementType(p);
    if (SqlCompositeElementTypes.SQL_TYPE_ELEMENT.contains(pType)) {
      return true;
    }
    else if (pType == SqlCompositeElementTypes.SQL_TABLE_ELEMENT_LIST) {
      final ASTNode gp = getSqlParent(p);
      return SqlCompositeElementTypes.SQL_TYPE_ELEMENT.contains(PsiUtilCore.getElementType(gp));
    }
    return false;
  }

  @Nullable
  private static ObjectKind getDefKind(ASTNode node) {return getDefKind(PsiUtilCore.getElementType(node));}

  /**
   * Returns the kind of object a definition stub type defines, read from its target reference
   * type. Any other type, including a null type, gives null, and the callers above treat null as a
   * reason to skip the node.
   */
  @Nullable
  private static ObjectKind getDefKind(final IElementType elementType) {
    if (elementType instanceof SqlDefinitionStubElementType<?, ?>) {
      final SqlReferenceElementType refType = ((SqlDefinitionStubElementType<?, ?>)elementType).getTargetReferenceType();
      return refType == null? null : refType.getTargetKind();
    }
    return null;
  }

  /**
   * True only when the node's type is a stub type and that type agrees to stub this very node.
   */
  private static boolean shouldCreateStubFor(ASTNode node) {
    final IElementType type = PsiUtilCore.getElementType(node);
    return type instanceof SqlStubElementType && ((SqlStubElementType)type).shouldCreateStubForNode(node);
  }

  /**
   * Returns the tree parent with any chain of SQL_DUMMY_BLOCK wrappers skipped, so dummy blocks
   * are invisible to the parent checks. A null input, or running past the root, gives null.
   */
  @Nullable
  protected static ASTNode getSqlParent(@Nullable ASTNode node) {
    node = node == null ? null : node.getTreeParent();
    while (node != null && node.getElementType() == SqlElementTypes.SQL_DUMMY_BLOCK) node = node.getTreeParent();
    return node;
  }

  /**
   * Returns the nearest proper ancestor whose type is a stub element type, or null if there is
   * none. The search starts at the parent, so the node itself is never returned.
   */
  @Nullable
  protected static ASTNode getSqlStubParent(@Nullable ASTNode node) {
    node = node == null ? null : node.getTreeParent();
    while (node != null) {
      if (PsiUtilCore.getElementType(node) instanceof SqlStubElementType) return node;
      node = node.getTreeParent();
    }
    return null;
  }
}
