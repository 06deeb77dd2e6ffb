// Stand-in for the IDE platform type LazyParseableElement.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.ILazyParseableElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A chameleon: holds its text until its children are first read, then parses it through its type. */
public class LazyParseableElement extends CompositeElement {
  private CharSequence myText;
  private boolean myParsing;

  public LazyParseableElement(@NotNull IElementType type, @Nullable CharSequence text) {
    super(type);
    myText = text == null ? null : text.toString();
  }

  @Override
  protected void ensureParsed() {
    // Parsing here takes no lock, so two threads reading the children at once can both parse;
    // IntelliJ's class guards this with a lock.
    if (myText == null || myParsing) return;
    myParsing = true;
    try {
      CharSequence text = myText;
      ASTNode first = getElementType() instanceof ILazyParseableElementType type ? type.parseContents(this) : null;
      if (first == null && text.length() > 0) throw new IllegalStateException("Nothing parsed from the text of " + this);
      for (TreeElement node = (TreeElement)first, next; node != null; node = next) {
        next = node.getTreeNext();
        rawAddChild(node);
      }
      myText = null;
      if (getTextLength() != text.length()) {
        throw new IllegalStateException("Parsed " + getTextLength() + " characters of " + text.length() + " in " + this);
      }
    }
    finally {
      myParsing = false;
    }
  }

  @Override
  public int getTextLength() {
    CharSequence text = myText;
    return text != null ? text.length() : super.getTextLength();
  }

  @Override
  public @NotNull CharSequence getChars() {
    CharSequence text = myText;
    return text != null ? text : getText();
  }

  @Override
  void appendText(@NotNull StringBuilder builder) {
    CharSequence text = myText;
    if (text != null) builder.append(text);
    else super.appendText(builder);
  }

  @Override
  public @NotNull TreeElement copyElement() {
    return ASTFactory.lazy((ILazyParseableElementType)getElementType(), getChars());
  }
}
