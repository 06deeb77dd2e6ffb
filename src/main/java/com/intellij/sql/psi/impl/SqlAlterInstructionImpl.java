/*
 * PSI for one ALTER instruction that reports its instruction kind. The kind is read from the stub
 * when one exists, and otherwise from the first keyword token among the children. One constructor
 * serves the parse tree and the other serves the stub tree.
 */
package com.intellij.sql.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.sql.psi.SqlAlterInstruction;
import com.intellij.sql.psi.SqlKeywordTokenType;
import com.intellij.sql.psi.stubs.SqlStubbedElement;
import com.intellij.sql.psi.stubs.elementStubs.SqlAlterInstructionElementStub;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** One instruction of ALTER TABLE: ADD, DROP, ALTER, RENAME... */
public class SqlAlterInstructionImpl extends SqlStubbedElement<SqlAlterInstructionElementStub> implements SqlAlterInstruction {
  public SqlAlterInstructionImpl(@NotNull ASTNode node) {
    super(node);
  }

  public SqlAlterInstructionImpl(@NotNull SqlAlterInstructionElementStub stub) {
    super(stub, stub.getElementType());
  }

  @Override
  public @Nullable IElementType getInstructionType() {
    SqlAlterInstructionElementStub stub = getStub();
    if (stub != null) return stub.getInstructionType();
    // Only direct children are scanned, in source order, so the first child typed as a keyword
    // token is returned and later keywords are never reached.
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      IElementType type = PsiUtilCore.getElementType(child);
      if (type instanceof SqlKeywordTokenType) return type;
    }
    // No keyword child, for example in an error node, yields null.
    return null;
  }
}
