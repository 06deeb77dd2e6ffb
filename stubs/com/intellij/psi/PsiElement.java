// Stand-in for the IDE platform type PsiElement.
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.FileASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.impl.source.tree.TreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.List;

/**
 * A node of the program structure. The defaults answer from the tree node ({@link #getNode()});
 * elements without a node (fake elements) override them.
 */
public interface PsiElement extends UserDataHolder {
  PsiElement[] EMPTY_ARRAY = new PsiElement[0];

  ASTNode getNode();

  private static PsiElement psi(@Nullable ASTNode node) {
    return node == null ? null : node.getPsi();
  }

  default @NotNull Project getProject() {
    PsiFile file = getContainingFile();
    if (file == null) throw new IllegalStateException("Element is not in a file: " + this);
    return file.getProject();
  }

  default @NotNull Language getLanguage() {
    return getNode().getElementType().getLanguage();
  }

  default PsiManager getManager() {
    return PsiManager.getInstance(getProject());
  }

  default PsiElement @NotNull [] getChildren() {
    List<PsiElement> result = new ArrayList<>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) result.add(child);
    return result.toArray(EMPTY_ARRAY);
  }

  default PsiElement getParent() {
    return psi(getNode().getTreeParent());
  }

  default PsiElement getFirstChild() {
    return psi(getNode().getFirstChildNode());
  }

  default PsiElement getLastChild() {
    return psi(getNode().getLastChildNode());
  }

  default PsiElement getNextSibling() {
    return psi(getNode().getTreeNext());
  }

  default PsiElement getPrevSibling() {
    return psi(getNode().getTreePrev());
  }

  default PsiFile getContainingFile() {
    FileASTNode root = TreeUtil.getFileElement(getNode());
    return root != null ? (PsiFile)root.getPsi() : null;
  }

  boolean isValid();

  default boolean isPhysical() {
    PsiFile file = getContainingFile();
    return file != null && file.isPhysical();
  }

  default TextRange getTextRange() {
    return getNode().getTextRange();
  }

  default int getStartOffsetInParent() {
    return getNode().getStartOffsetInParent();
  }

  default int getTextLength() {
    return getNode().getTextLength();
  }

  default int getTextOffset() {
    return getTextRange().getStartOffset();
  }

  default String getText() {
    return getNode().getText();
  }

  /** The leaf at the offset, relative to this element's start. */
  default @Nullable PsiElement findElementAt(int offset) {
    return psi(getNode().findLeafElementAt(offset));
  }

  /** The reference covering the offset (relative to this element) of the leaf there or of one of its parents up to this element. */
  default @Nullable PsiReference findReferenceAt(int offset) {
    int base = getTextRange().getStartOffset();
    for (PsiElement e = findElementAt(offset); e != null; e = e.getParent()) {
      for (PsiReference ref : e.getReferences()) {
        TextRange range = ref.getRangeInElement().shiftRight(e.getTextRange().getStartOffset() - base);
        if (range.getStartOffset() <= offset && offset <= range.getEndOffset()) return ref;
      }
      if (e == this) break;
    }
    return null;
  }

  default @Nullable PsiReference getReference() {
    return null;
  }

  default PsiReference @NotNull [] getReferences() {
    PsiReference ref = getReference();
    return ref == null ? PsiReference.EMPTY_ARRAY : new PsiReference[]{ref};
  }

  default @NotNull PsiElement getNavigationElement() {
    return this;
  }

  default @Nullable PsiElement getContext() {
    return getParent();
  }

  default boolean isEquivalentTo(PsiElement another) {
    return this == another;
  }

  default @Nullable Icon getIcon(int flags) {
    return null;
  }

  default void accept(@NotNull PsiElementVisitor visitor) {
    visitor.visitElement(this);
  }

  default void acceptChildren(@NotNull PsiElementVisitor visitor) {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) child.accept(visitor);
  }

  /** Puts a copy of {@code newElement} in this element's place and returns it. */
  default PsiElement replace(@NotNull PsiElement newElement) {
    ASTNode parent = getNode().getTreeParent();
    if (parent == null) throw new IllegalStateException("Cannot replace a root: " + this);
    ASTNode copy = newElement.getNode().copyElement();
    parent.replaceChild(getNode(), copy);
    return copy.getPsi();
  }
}
