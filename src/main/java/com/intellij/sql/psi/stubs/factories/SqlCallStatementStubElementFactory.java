/*
 * Builds stubs for CALL statements, storing the callable reference name and the text of each
 * argument. shouldCreateStub finds the callee's name in the statement's function call and leaves
 * it to the file's SQL dialect whether that call is worth a stub, so only dialect-approved calls
 * enter the index.
 */
package com.intellij.sql.psi.stubs.factories;

import com.intellij.lang.ASTNode;
import com.intellij.lang.FileASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.TreeUtil;
import com.intellij.psi.stubs.StubElement;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.psi.SqlCallStatement;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.impl.SqlStringTokenElement;
import com.intellij.sql.psi.stubs.elementStubs.SqlCallStatementElementStub;
import com.intellij.sql.psi.stubs.elementTypes.SqlNamedStubElementType;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import org.jetbrains.annotations.NotNull;

public class SqlCallStatementStubElementFactory
  extends SqlNamedStubElementFactory<SqlCallStatementElementStub, SqlCallStatement> {
  public SqlCallStatementStubElementFactory(@NotNull SqlNamedStubElementType elementType) {
    super(elementType);
  }

  @NotNull
  @Override
  public SqlCallStatementElementStub createStub(@NotNull SqlCallStatement psi, StubElement parentStub) {
    // Arguments are kept as raw source text, one string per argument in call order.
    return new SqlCallStatementElementStub(parentStub, elementType, asStringRef(psi.getCallableReference()),
                                           ContainerUtil.map(psi.getArguments(), PsiElement::getText));
  }

  @Override
  public boolean shouldCreateStub(ASTNode node) {
    FileASTNode file = TreeUtil.getFileElement(node);
    // Only a direct function call child is examined; a statement without one gets no stub.
    ASTNode call = node.findChildByType(SqlCompositeElementTypes.SQL_FUNCTION_CALL);
    ASTNode callable = null;
    // The first reference-typed direct child of the call is taken as the callee; any later
    // references, such as those inside the arguments, are skipped.
    for (ASTNode it = call == null ? null : call.getFirstChildNode(); it != null; it = it.getTreeNext()) {
      if (it.getElementType() instanceof SqlReferenceElementType) {
        callable = it;
        break;
      }
    }
    if (callable == null) return false;
    // The name comes from the reference's last leaf, so for a qualified reference it is the final
    // name part rather than the whole path.
    ASTNode identifier = TreeUtil.findLastLeaf(callable);
    if (identifier == null) return false;
    String name = SqlStringTokenElement.getTokenText(identifier);

    // When the file node is missing or its language is not an SQL dialect, dialect stays null and
    // the method returns false.
    SqlLanguageDialect dialect =
      file == null ? null : ObjectUtils.tryCast(file.getElementType().getLanguage(), SqlLanguageDialect.class);

    return dialect != null && dialect.shouldStubCall(name);
  }
}
