// Stand-in for the IDE platform type TreeUtil.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.lang.FileASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TreeUtil {
  private TreeUtil() {
  }

  /** The root of the node's tree if it is a file's root, else null. */
  public static @Nullable FileASTNode getFileElement(@NotNull ASTNode node) {
    ASTNode root = node;
    while (root.getTreeParent() != null) root = root.getTreeParent();
    return root instanceof FileASTNode ? (FileASTNode)root : null;
  }

  /** The last leaf under the node (the node itself if it is a leaf); null if it has no leaves. */
  public static @Nullable ASTNode findLastLeaf(@NotNull ASTNode node) {
    if (node.getFirstChildNode() == null) return node instanceof LeafElement ? node : null;
    for (ASTNode child = node.getLastChildNode(); child != null; child = child.getTreePrev()) {
      ASTNode leaf = findLastLeaf(child);
      if (leaf != null) return leaf;
    }
    return null;
  }
}
