/*
 * Builds stubs for ALTER-style statements and decides which of them need one. createStub records
 * the altered target's reference and, only when it differs from the factory's own target reference
 * type, that reference type's string form. shouldCreateStub always keeps comment statements; for
 * any other statement it keeps the node only if a stubbed descendant is found.
 */
package com.intellij.sql.psi.stubs.factories;

import com.intellij.database.util.DbSqlUtilCore;
import com.intellij.lang.ASTNode;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubElementRegistryService;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlAlterStatement;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.stubs.elementStubs.SqlTargetNamedElementStub;
import com.intellij.sql.psi.stubs.elementTypes.SqlAlterStatementStubElementType;
import com.intellij.sql.psi.stubs.elementTypes.SqlNamedStubElementType;
import com.intellij.sql.psi.stubs.elementTypes.SqlStubElementType;
import com.intellij.util.io.StringRef;

import org.jetbrains.annotations.NotNull;

public final class SqlAlterStatementStubElementFactory<T extends SqlAlterStatement>
  extends SqlNamedStubElementFactory<SqlTargetNamedElementStub<T>, T> {
  public SqlAlterStatementStubElementFactory(@NotNull SqlNamedStubElementType elementType) {
    super(elementType);
  }

  @Override
  @NotNull
  public SqlTargetNamedElementStub<T> createStub(@NotNull T psi, final StubElement<?> parentStub) {
    SqlReferenceExpression target = psi.getAlterTargetReference();
    // A missing target leaves ref null, and then no reference type string is stored.
    SqlReferenceElementType ref = target == null ? null : target.getReferenceElementType();
    // The last argument is null whenever the target's reference type matches the factory's
    // default, so only unusual target kinds cost stub data.
    return new SqlTargetNamedElementStub<>(
      parentStub, elementType,
      asStringRef(target),
      ref == null || ref == getTargetReferenceType() ? null : StringRef.fromString(ref.toString())
    );
  }

  @Override
  public boolean shouldCreateStub(ASTNode node) {
    // Comment statements bypass the descendant search and always get a stub.
    if (elementType == SqlCompositeElementTypes.SQL_COMMENT_STATEMENT) {
      return true;
    }

    StubElementRegistryService registry = StubElementRegistryService.getInstance();
    // The walk starts at the direct children and descends only through nodes whose type is a stub
    // element type; nested ALTER statement types are visited but not opened, so their contents
    // never decide for the outer statement.
    SyntaxTraverser<ASTNode> traverser = SyntaxTraverser.<ASTNode>astTraverser()
      .withRoots(SyntaxTraverser.<ASTNode>astApi().children(node))
      .expand(it -> {
        IElementType type = it.getElementType();
        return type instanceof SqlStubElementType && !(type instanceof SqlAlterStatementStubElementType);
      });
    // The result is true when at least one visited node has a stub element type whose
    // shouldCreateStubForNode accepts it; every match is passed through
    // DbSqlUtilCore.checkCancelled(1000) before the emptiness test.
    return !traverser.traverse()
      .filter(it -> {
        IElementType type = it.getElementType();
        return type instanceof SqlStubElementType && ((SqlStubElementType<?, ?>)type).shouldCreateStubForNode(registry, it);
      })
      .map(DbSqlUtilCore.checkCancelled(1000))
      .isEmpty();
  }
}
