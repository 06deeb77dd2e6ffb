/*
 * Decides which ALTER sub-instructions get stubs and builds those stubs, keeping only the
 * instruction type from the PSI.
 */
package com.intellij.sql.psi.stubs.factories;

import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlAlterInstruction;
import com.intellij.sql.psi.SqlCommonKeywords;
import com.intellij.sql.psi.stubs.elementStubs.SqlAlterInstructionElementStub;
import com.intellij.sql.psi.stubs.elementTypes.SqlSynonymDefinitionElementType;

import org.jetbrains.annotations.NotNull;

public class SqlAlterInstructionStubElementFactory
  extends SqlStubElementFactory<SqlAlterInstructionElementStub, SqlAlterInstruction> {
  @Override
  @NotNull
  public SqlAlterInstructionElementStub createStub(@NotNull SqlAlterInstruction psi, StubElement parentStub) {
    return new SqlAlterInstructionElementStub(parentStub, psi.getInstructionType());
  }

  @Override
  public boolean shouldCreateStub(ASTNode node) {
    // The superclass check runs first and can veto any node before the child tests below.
    if (!super.shouldCreateStub(node)) return false;

    // An instruction with no children gives a null first child, so type is null, no keyword
    // matches, and the last-child test below returns false as well.
    ASTNode first = node.getFirstChildNode();
    IElementType type = first != null ? first.getElementType() : null;
    // Instructions that begin with ADD, ENABLE or DISABLE always get a stub once the superclass
    // check has passed.
    if (type == SqlCommonKeywords.SQL_ADD ||
        type == SqlCommonKeywords.SQL_ENABLE ||
        type == SqlCommonKeywords.SQL_DISABLE
      ) {
      return true;
    }

    // Other instructions get a stub only when their final child is a synonym definition, for
    // example when the instruction ends with a synonym clause.
    ASTNode last = node.getLastChildNode();
    return last != null && last.getElementType() instanceof SqlSynonymDefinitionElementType;
  }
}
