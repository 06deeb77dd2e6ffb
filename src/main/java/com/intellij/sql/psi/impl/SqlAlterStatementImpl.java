/*
 * PSI for an ALTER statement that finds its target reference and lets names inside its
 * instructions resolve against that target's type. The target comes from the stub when there is
 * one, otherwise from the first reference child. processDeclarations offers the target's
 * declarations before the inherited ones. getAlterInstructions lists the instruction children.
 */
package com.intellij.sql.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlAlterInstruction;
import com.intellij.sql.psi.SqlAlterStatement;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlScopeProcessor;
import com.intellij.sql.psi.stubs.SqlStubbedElement;
import com.intellij.sql.psi.stubs.elementStubs.SqlNamedElementStub;
import com.intellij.sql.psi.stubs.elementTypes.SqlNamedStubElementType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlAlterStatementImpl extends SqlStubbedElement<SqlNamedElementStub<?>> implements SqlAlterStatement {
  public SqlAlterStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  public SqlAlterStatementImpl(@NotNull SqlNamedElementStub<?> stub, @NotNull IElementType type) {
    super(stub, type);
  }

  @Override
  public @Nullable SqlReferenceExpression getAlterTargetReference() {
    SqlNamedElementStub<?> stub = getStub();
    if (stub != null) {
      // The reference type for the stub lookup comes from the element type when it is a
      // SqlNamedStubElementType; otherwise null is passed.
      return stub.getNameReference(getIElementType() instanceof SqlNamedStubElementType<?, ?> t ? t.getTargetReferenceType() : null);
    }
    // Without a stub, the first direct reference child is taken as the target.
    return PsiTreeUtil.getChildOfType(this, SqlReferenceExpression.class);
  }

  /** The instructions see the columns of the target table. */
  @Override
  public boolean processDeclarations(@NotNull SqlScopeProcessor processor, @NotNull ResolveState state,
                                     @Nullable PsiElement lastParent, @NotNull PsiElement place) {
    SqlReferenceExpression target = getAlterTargetReference();
    // Applies only when walking up from a child (lastParent non-null) and when the place is not
    // inside the target reference, so the target name itself is not looked up in the type it
    // names; a false from the processor stops the walk.
    if (lastParent != null && target != null && !PsiTreeUtil.isAncestor(target, place, false) &&
        !SqlImplUtil.processDeclarationsInType(target, processor, state, place)) return false;
    return super.processDeclarations(processor, state, lastParent, place);
  }

  @Override
  public @NotNull List<SqlAlterInstruction> getAlterInstructions() {
    // Direct children only, in source order.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SqlAlterInstruction.class);
  }
}
