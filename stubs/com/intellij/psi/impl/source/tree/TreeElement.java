// Stand-in for the IDE platform type TreeElement.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.Key;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.Map;

/** A node of the tree, linked to its parent and siblings; offsets are summed from the text lengths. */
public abstract class TreeElement implements ASTNode {
  private final IElementType myType;
  CompositeElement myParent;
  TreeElement myNext;
  TreeElement myPrev;
  private Map<Key<?>, Object> myUserData;

  protected TreeElement(@NotNull IElementType type) {
    myType = type;
  }

  @Override
  public @NotNull IElementType getElementType() {
    return myType;
  }

  @Override
  public @Nullable CompositeElement getTreeParent() {
    return myParent;
  }

  @Override
  public @Nullable TreeElement getTreeNext() {
    return myNext;
  }

  @Override
  public @Nullable TreeElement getTreePrev() {
    return myPrev;
  }

  @Override
  @SuppressWarnings("unchecked")
  public synchronized <T> @Nullable T getUserData(@NotNull Key<T> key) {
    return myUserData == null ? null : (T)myUserData.get(key);
  }

  /** The map is made on the first put: most nodes never hold user data. */
  @Override
  public synchronized <T> void putUserData(@NotNull Key<T> key, @Nullable T value) {
    if (value != null) {
      if (myUserData == null) myUserData = new HashMap<>();
      myUserData.put(key, value);
    }
    else if (myUserData != null) {
      myUserData.remove(key);
    }
  }

  /** Attached to a file's tree. */
  public boolean isValid() {
    TreeElement root = this;
    while (root.myParent != null) root = root.myParent;
    return root instanceof FileElement;
  }

  @Override
  public int getStartOffsetInParent() {
    int offset = 0;
    for (TreeElement e = myPrev; e != null; e = e.myPrev) offset += e.getTextLength();
    return offset;
  }

  @Override
  public int getStartOffset() {
    int offset = 0;
    for (TreeElement e = this; e.myParent != null; e = e.myParent) offset += e.getStartOffsetInParent();
    return offset;
  }

  @Override
  public @NotNull TextRange getTextRange() {
    int start = getStartOffset();
    return new TextRange(start, start + getTextLength());
  }

  @Override
  public @NotNull String getText() {
    StringBuilder builder = new StringBuilder(getTextLength());
    appendText(builder);
    return builder.toString();
  }

  @Override
  public @NotNull CharSequence getChars() {
    return getText();
  }

  abstract void appendText(@NotNull StringBuilder builder);

  /** A new detached node of the same type and text, made by the same factories as when parsing. */
  @Override
  public abstract @NotNull TreeElement copyElement();

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + myType + ")";
  }
}
