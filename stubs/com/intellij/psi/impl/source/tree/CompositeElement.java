// Stand-in for the IDE platform type CompositeElement.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.lang.FileASTNode;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node with children. Its PSI is the node itself when the class is a PsiElement, else the
 * element made by the parser definition's createElement (of the type's language, or failing that
 * of the file's language).
 */
public class CompositeElement extends TreeElement {
  private TreeElement myFirstChild;
  private TreeElement myLastChild;
  private int myCachedLength = -1;
  private volatile PsiElement myPsi;

  public CompositeElement(@NotNull IElementType type) {
    super(type);
  }

  /** Called before the children are read; a chameleon parses its text here. */
  protected void ensureParsed() {
  }

  @Override
  public PsiElement getPsi() {
    if (this instanceof PsiElement) return (PsiElement)this;
    PsiElement psi = myPsi;
    if (psi == null) {
      synchronized (this) {
        if (myPsi == null) myPsi = createPsi();
        psi = myPsi;
      }
    }
    return psi;
  }

  /** Binds an already made PSI element (e.g. one built from a stub) to this node. */
  public void setPsi(@Nullable PsiElement psi) {
    myPsi = psi;
  }

  private PsiElement createPsi() {
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(getElementType().getLanguage());
    // The platform asks only the type's language and gives null without a parser definition; this
    // stub falls back to the file's language and throws.
    if (definition == null) {
      FileASTNode root = TreeUtil.getFileElement(this);
      if (root != null) definition = LanguageParserDefinitions.INSTANCE.forLanguage(root.getElementType().getLanguage());
    }
    if (definition == null) throw new IllegalStateException("No parser definition to make the PSI of " + getElementType());
    return definition.createElement(this);
  }

  @Override
  public @Nullable TreeElement getFirstChildNode() {
    ensureParsed();
    return myFirstChild;
  }

  @Override
  public @Nullable TreeElement getLastChildNode() {
    ensureParsed();
    return myLastChild;
  }

  @Override
  public int getTextLength() {
    int length = myCachedLength;
    if (length < 0) {
      length = 0;
      for (TreeElement child = getFirstChildNode(); child != null; child = child.myNext) length += child.getTextLength();
      myCachedLength = length;
    }
    return length;
  }

  @Override
  void appendText(@NotNull StringBuilder builder) {
    for (TreeElement child = getFirstChildNode(); child != null; child = child.myNext) child.appendText(builder);
  }

  @Override
  public @Nullable ASTNode findChildByType(@NotNull IElementType type) {
    for (ASTNode child = getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getElementType() == type) return child;
    }
    return null;
  }

  public @Nullable PsiElement findPsiChildByType(@NotNull IElementType type) {
    ASTNode node = findChildByType(type);
    return node == null ? null : node.getPsi();
  }

  @Override
  public @Nullable ASTNode findLeafElementAt(int offset) {
    if (offset < 0 || offset >= getTextLength()) return null;
    for (TreeElement child = getFirstChildNode(); child != null; child = child.myNext) {
      int length = child.getTextLength();
      if (offset < length) return child.findLeafElementAt(offset);
      offset -= length;
    }
    return null;
  }

  @Override
  public @NotNull TreeElement copyElement() {
    CompositeElement copy = ASTFactory.composite(getElementType());
    for (TreeElement child = getFirstChildNode(); child != null; child = child.myNext) copy.rawAddChild(child.copyElement());
    return copy;
  }

  /** Appends a detached node as the last child, without change notifications (tree building). */
  public void rawAddChild(@NotNull TreeElement child) {
    child.myParent = this;
    child.myPrev = myLastChild;
    if (myLastChild == null) myFirstChild = child;
    else myLastChild.myNext = child;
    myLastChild = child;
    myCachedLength = -1;
  }

  private static void unlink(@NotNull TreeElement child) {
    CompositeElement parent = child.myParent;
    if (parent == null) return;
    if (child.myPrev == null) parent.myFirstChild = child.myNext;
    else child.myPrev.myNext = child.myNext;
    if (child.myNext == null) parent.myLastChild = child.myPrev;
    else child.myNext.myPrev = child.myPrev;
    child.myParent = null;
    child.myNext = child.myPrev = null;
    parent.changed();
  }

  @Override
  public void addChild(@NotNull ASTNode child) {
    addChild(child, null);
  }

  /** Moves {@code child} (detaching it from its parent, if any) before {@code anchorBefore}, or to the end. */
  @Override
  public void addChild(@NotNull ASTNode child, @Nullable ASTNode anchorBefore) {
    ensureParsed();
    TreeElement node = (TreeElement)child;
    if (anchorBefore != null && ((TreeElement)anchorBefore).myParent != this) {
      throw new IllegalArgumentException("Anchor is not a child of " + this);
    }
    unlink(node);
    if (anchorBefore == null) {
      rawAddChild(node);
    }
    else {
      TreeElement anchor = (TreeElement)anchorBefore;
      node.myParent = this;
      node.myNext = anchor;
      node.myPrev = anchor.myPrev;
      if (anchor.myPrev == null) myFirstChild = node;
      else anchor.myPrev.myNext = node;
      anchor.myPrev = node;
    }
    // Only subtreeChanged runs on the way up; the platform also sends PSI tree change events for
    // the move.
    changed();
  }

  @Override
  public void removeChild(@NotNull ASTNode child) {
    if (((TreeElement)child).myParent != this) throw new IllegalArgumentException(child + " is not a child of " + this);
    unlink((TreeElement)child);
  }

  @Override
  public void replaceChild(@NotNull ASTNode oldChild, @NotNull ASTNode newChild) {
    if (oldChild == newChild) return;
    addChild(newChild, oldChild);
    removeChild(oldChild);
  }

  /** Forgets the cached lengths and tells every composite up to the root that its subtree changed. */
  private void changed() {
    for (CompositeElement e = this; e != null; e = e.getTreeParent()) {
      e.myCachedLength = -1;
      e.subtreeChanged();
    }
  }

  public void subtreeChanged() {
  }
}
