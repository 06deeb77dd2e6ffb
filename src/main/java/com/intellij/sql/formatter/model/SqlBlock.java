package com.intellij.sql.formatter.model;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.formatting.Wrap;
import com.intellij.formatting.WrapType;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiWhiteSpace;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A block over a run of sibling nodes; a leaf unless a subclass builds nested blocks. Blocks are made without
 * arguments and set up by {@link SqlBlockFactory}; nested blocks are built on first use, then
 * {@link #configureFormattingAttributes()} sets their attributes.
 */
public class SqlBlock implements Block {
  public static final Indent NORMAL_INDENT = Indent.getNormalIndent();
  public static final Indent NONE_INDENT = Indent.getNoneIndent();

  public @Nullable Wrap myWrap;
  /**
   * Until a parent's configureFormattingAttributes sets them, a block has no indent, wrap or
   * alignment, and its role is NONE.
   */
  public @NotNull Indent myIndent = NONE_INDENT;
  public @Nullable Alignment myAlign;
  public @NotNull BlockRole role = BlockRole.NONE;
  protected SqlFormattingContext context;
  /**
   * Holds at least one node, and the nodes are siblings in order. The text range depends on both.
   */
  protected List<ASTNode> myNodes;
  private List<SqlBlock> myNestedBlocks;

  /**
   * Must run before any other method, since all of them read myNodes or context.
   */
  final @NotNull SqlBlock init(@NotNull List<ASTNode> nodes, @NotNull SqlFormattingContext context) {
    myNodes = nodes;
    this.context = context;
    return this;
  }

  public @NotNull List<SqlBlock> getNestedBlocks() {
    // Built once, on the first call. configureFormattingAttributes runs after the list exists, so
    // it can read the children's roles and counts.
    if (myNestedBlocks == null) {
      myNestedBlocks = buildNestedBlocks();
      configureFormattingAttributes();
    }
    return myNestedBlocks;
  }

  protected @NotNull List<SqlBlock> buildNestedBlocks() {
    return List.of();
  }

  /** The children of the block's (first) node but whitespace, comments and empty nodes: the formatter keeps those. */
  protected @NotNull List<ASTNode> childNodes() {
    List<ASTNode> result = new ArrayList<>();
    for (ASTNode c = myNodes.get(0).getFirstChildNode(); c != null; c = c.getTreeNext()) {
      if (c.getTextLength() > 0 && !(c.getPsi() instanceof PsiWhiteSpace) && !(c.getPsi() instanceof PsiComment)) result.add(c);
    }
    return result;
  }

  protected @NotNull List<SqlBlock> blocksOf(@NotNull List<ASTNode> nodes) {
    List<SqlBlock> result = new ArrayList<>();
    for (ASTNode node : nodes) {
      SqlBlock block = SqlBlockFactory.createBlock(node, context);
      // The role is set before countRole, so a subclass can tally roles while the blocks are made.
      block.role = determineRole(node);
      countRole(block.role);
      result.add(block);
    }
    return result;
  }

  /**
   * Hook for subclasses. Here every child gets NONE.
   */
  public @NotNull BlockRole determineRole(@NotNull ASTNode node) {
    return BlockRole.NONE;
  }

  /**
   * Hook called once per child made through blocksOf. Here it counts nothing.
   */
  public void countRole(@NotNull BlockRole role) {
  }

  public void configureFormattingAttributes() {
  }

  /** Whether the block may spread over several lines: its line breaks are kept, else its children join one line. */
  public boolean userRequiresExpand() {
    return false;
  }

  public @Nullable Spacing decideSpacing(@NotNull SqlBlock block1, @NotNull SqlBlock block2) {
    // Gives the same spacing between every pair of children.
    return context.makeAutoSpacing(userRequiresExpand());
  }

  public @NotNull Wrap makeWrap(@NotNull WrapType type) {
    return Wrap.createWrap(type, true);
  }

  public @NotNull Alignment makeLeftAlignment() {
    // Returns a new alignment on each call. Blocks align together only when they share the same
    // object.
    return Alignment.createAlignment();
  }

  /** An alignment that may also move the earlier blocks right, to the column of the farthest one. */
  public @NotNull Alignment makeLeftAlignmentBS() {
    return Alignment.createAlignment(true);
  }

  @Override
  public @NotNull TextRange getTextRange() {
    // Runs from the first node's start to the last node's end, so any whitespace between the nodes
    // is covered.
    return new TextRange(myNodes.get(0).getStartOffset(),
                         myNodes.get(myNodes.size() - 1).getTextRange().getEndOffset());
  }

  @Override
  public @NotNull List<Block> getSubBlocks() {
    return Collections.unmodifiableList(getNestedBlocks());
  }

  @Override
  public @Nullable Wrap getWrap() {
    return myWrap;
  }

  @Override
  public @NotNull Indent getIndent() {
    return myIndent;
  }

  @Override
  public @Nullable Alignment getAlignment() {
    return myAlign;
  }

  @Override
  public @Nullable Spacing getSpacing(@Nullable Block child1, @NotNull Block child2) {
    // No spacing is given before the first child. The casts hold because every nested block is
    // built as an SqlBlock.
    return child1 == null ? null : decideSpacing((SqlBlock)child1, (SqlBlock)child2);
  }

  @Override
  public boolean isLeaf() {
    // Asking whether the block is a leaf builds its nested blocks.
    return getNestedBlocks().isEmpty();
  }
}
