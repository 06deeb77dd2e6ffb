// Stand-in for the IDE platform type ICompositeElementType.
package com.intellij.psi.tree;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;

/** An element type that makes its own composite nodes (used when the tree is built). */
public interface ICompositeElementType {
  @NotNull ASTNode createCompositeNode();
}
