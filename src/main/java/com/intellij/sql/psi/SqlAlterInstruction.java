package com.intellij.sql.psi;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.Nullable;

/**
 * One instruction inside an ALTER statement, e.g. ADD COLUMN.
 */
public interface SqlAlterInstruction extends SqlCompositeElement {
  /** The first keyword of the instruction: ADD, DROP, ALTER, RENAME, ENABLE, ... */
  @Nullable IElementType getInstructionType();
}
