// Stand-in for the IDE platform type PsiBuilderImpl.
package com.intellij.lang.impl;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.TokenType;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.PsiCommentImpl;
import com.intellij.psi.impl.source.tree.PsiErrorElementImpl;
import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The whole text is lexed up front. The parser's calls are recorded as a list of start and done
 * events; getTreeBuilt nests them and places the edges of each node, leaving the whitespace and
 * comments at a node's edges to its parent. The first marker is the root and covers all tokens.
 */
public class PsiBuilderImpl extends UserDataHolderBase implements PsiBuilder {
  private final CharSequence myText;
  private final TokenSet myWhitespaces;
  private final TokenSet myComments;
  private IElementType[] myTypes = new IElementType[64];
  private int[] myStarts = new int[65];
  private int myCount;
  private int myCurrent;
  private final List<Object> myProduction = new ArrayList<>();
  private ASTNode myTree;

  public PsiBuilderImpl(@Nullable Project project, @NotNull ParserDefinition definition, @NotNull Lexer lexer, @NotNull CharSequence text) {
    myText = text;
    myWhitespaces = definition.getWhitespaceTokens();
    myComments = definition.getCommentTokens();
    lexer.start(text);
    int end = 0;
    for (IElementType type; (type = lexer.getTokenType()) != null; lexer.advance()) {
      if (lexer.getTokenStart() != end) throw new IllegalStateException("Lexer left a gap at " + end + " before " + type);
      if (myCount == myTypes.length) {
        myTypes = Arrays.copyOf(myTypes, myCount * 2);
        myStarts = Arrays.copyOf(myStarts, myCount * 2 + 1);
      }
      myTypes[myCount] = type;
      myStarts[myCount++] = end;
      end = lexer.getTokenEnd();
    }
    if (end != text.length()) throw new IllegalStateException("Lexer stopped at " + end + " of " + text.length());
    myStarts[myCount] = end;
    skipWhitespace();
  }

  /**
   * The platform marker also has collapse, setCustomEdgeTokenBinders and doneBefore with an error
   * message; markers in this stub have none of these.
   */
  private final class StartMarker implements Marker {
    final int myStart;
    int myEnd = -1;
    IElementType myType;
    String myMessage;
    final List<StartMarker> myChildren = new ArrayList<>();

    StartMarker(int start) {
      myStart = start;
    }

    boolean isDone() {
      return myEnd >= 0;
    }

    @Override
    public @NotNull Marker precede() {
      StartMarker marker = new StartMarker(myStart);
      myProduction.add(indexOf(this), marker);
      return marker;
    }

    @Override
    public void drop() {
      myProduction.remove(indexOf(this));
    }

    @Override
    public void rollbackTo() {
      int index = indexOf(this);
      myProduction.subList(index, myProduction.size()).clear();
      myCurrent = myStart;
      skipWhitespace();
    }

    @Override
    public void done(@NotNull IElementType type) {
      close(type, myCurrent, myProduction.size());
    }

    @Override
    public void doneBefore(@NotNull IElementType type, @NotNull Marker before) {
      close(type, ((StartMarker)before).myStart, indexOf(before));
    }

    @Override
    public void error(@NotNull String message) {
      done(TokenType.ERROR_ELEMENT);
      myMessage = message;
    }

    @Override
    public void errorBefore(@NotNull String message, @NotNull Marker before) {
      doneBefore(TokenType.ERROR_ELEMENT, before);
      myMessage = message;
    }

    /** Records the done event at {@code doneIndex} of the production; every marker opened after this one must be closed. */
    private void close(IElementType type, int end, int doneIndex) {
      if (isDone()) throw new IllegalStateException("Marker already done: " + myType);
      int index = indexOf(this);
      for (int i = index + 1; i < doneIndex; i++) {
        if (myProduction.get(i) instanceof StartMarker m && !m.isDone()) {
          throw new IllegalStateException("Another not done marker added after this one: " + this + " must be done after it");
        }
      }
      if (end < myStart) throw new IllegalStateException("Marker done before its start");
      myType = type;
      myEnd = end;
      myProduction.add(doneIndex, new DoneMarker(this));
    }

    @Override
    public String toString() {
      return "Marker at " + myStart + (myType == null ? "" : " " + myType);
    }
  }

  private record DoneMarker(StartMarker start) {
  }

  private int indexOf(Marker marker) {
    int index = myProduction.lastIndexOf(marker);
    if (index < 0) throw new IllegalStateException("Marker was dropped or rolled back: " + marker);
    return index;
  }

  private boolean isWhitespaceOrComment(int index) {
    return myWhitespaces.contains(myTypes[index]) || myComments.contains(myTypes[index]);
  }

  private void skipWhitespace() {
    while (myCurrent < myCount && isWhitespaceOrComment(myCurrent)) myCurrent++;
  }

  @Override
  public void advanceLexer() {
    if (myCurrent >= myCount) return;
    myCurrent++;
    skipWhitespace();
  }

  @Override
  public @Nullable IElementType getTokenType() {
    return myCurrent < myCount ? myTypes[myCurrent] : null;
  }

  @Override
  public void remapCurrentToken(@NotNull IElementType type) {
    if (myCurrent < myCount) myTypes[myCurrent] = type;
  }

  @Override
  public @Nullable IElementType lookAhead(int steps) {
    int i = myCurrent;
    for (int n = 0; i < myCount; i++) {
      if (!isWhitespaceOrComment(i) && n++ == steps) return myTypes[i];
    }
    return null;
  }

  @Override
  public @Nullable String getTokenText() {
    return myCurrent < myCount ? myText.subSequence(myStarts[myCurrent], myStarts[myCurrent + 1]).toString() : null;
  }

  @Override
  public @NotNull Marker mark() {
    StartMarker marker = new StartMarker(myCurrent);
    myProduction.add(marker);
    return marker;
  }

  @Override
  public void error(@NotNull String messageText) {
    mark().error(messageText);
  }

  @Override
  public boolean eof() {
    return myCurrent >= myCount;
  }

  @Override
  public @NotNull ASTNode getTreeBuilt() {
    if (myTree == null) myTree = buildTree();
    return myTree;
  }

  private ASTNode buildTree() {
    StartMarker root = null;
    List<StartMarker> stack = new ArrayList<>();
    for (Object item : myProduction) {
      if (item instanceof StartMarker m) {
        if (!m.isDone()) throw new IllegalStateException("Marker not done: " + m);
        m.myChildren.clear();
        if (stack.isEmpty()) {
          if (root != null) throw new IllegalStateException("More than one root marker: " + root + ", " + m);
          root = m;
        }
        else {
          stack.get(stack.size() - 1).myChildren.add(m);
        }
        stack.add(m);
      }
      else {
        stack.remove(stack.size() - 1);
      }
    }
    if (root == null) throw new IllegalStateException("No root marker");
    return build(root, true, 0, myCount, new int[2]);
  }

  /** Builds the node of {@code m}, whose edges are placed within [lower, upper]; its edges are returned in {@code edges}. */
  private TreeElement build(StartMarker m, boolean isRoot, int lower, int upper, int[] edges) {
    int start, end;
    if (isRoot) {
      start = lower;
      end = upper;
    }
    else {
      // Edge whitespace and comments always end up outside the node, as with the platform's
      // default edge binders. Here no marker can bind them inside, as custom binders can in the
      // platform.
      int first = m.myStart;
      while (first < m.myEnd && isWhitespaceOrComment(first)) first++;
      int afterLast = m.myEnd;
      while (afterLast > first && isWhitespaceOrComment(afterLast - 1)) afterLast--;
      if (first == m.myEnd) {
        // an empty node goes right before the next token
        while (first < myCount && isWhitespaceOrComment(first)) first++;
        afterLast = first;
      }
      start = Math.min(Math.max(first, lower), upper);
      end = Math.min(Math.max(afterLast, start), upper);
    }
    edges[0] = start;
    edges[1] = end;
    IElementType type = m.myType;
    CompositeElement node = type == TokenType.ERROR_ELEMENT ? new PsiErrorElementImpl(m.myMessage) : ASTFactory.composite(type);
    int i = start;
    int[] childEdges = new int[2];
    for (StartMarker child : m.myChildren) {
      TreeElement childNode = build(child, false, i, end, childEdges);
      for (; i < childEdges[0]; i++) node.rawAddChild(leaf(i));
      node.rawAddChild(childNode);
      i = childEdges[1];
    }
    for (; i < end; i++) node.rawAddChild(leaf(i));
    return node;
  }

  private TreeElement leaf(int i) {
    IElementType type = myTypes[i];
    CharSequence text = myText.subSequence(myStarts[i], myStarts[i + 1]);
    if (myWhitespaces.contains(type)) return new PsiWhiteSpaceImpl(type, text);
    if (myComments.contains(type)) return new PsiCommentImpl(type, text);
    return ASTFactory.leaf(type, text);
  }
}
