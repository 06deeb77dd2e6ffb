// Stand-in for the IDE platform type FlexAdapter.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;

/** A Lexer over a FlexLexer; each token is read from the flex lexer when it is first asked for. */
public class FlexAdapter extends LexerBase {
  private final FlexLexer myFlex;
  private CharSequence myText = "";
  private int myBufferEnd;
  private IElementType myTokenType;
  private int myTokenStart;
  private int myTokenEnd;
  private int myState;
  private boolean myLocated;

  public FlexAdapter(@NotNull FlexLexer flex) {
    myFlex = flex;
  }

  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myText = buffer;
    myBufferEnd = endOffset;
    myTokenStart = myTokenEnd = startOffset;
    myFlex.reset(buffer, startOffset, endOffset, initialState);
    myLocated = false;
  }

  private void locateToken() {
    if (myLocated) return;
    myLocated = true;
    myState = myFlex.yystate();
    myTokenStart = myTokenEnd;
    try {
      myTokenType = myFlex.advance();
    }
    catch (IOException e) {
      throw new RuntimeException(e);
    }
    if (myTokenType != null) {
      myTokenStart = myFlex.getTokenStart();
      myTokenEnd = myFlex.getTokenEnd();
    }
  }

  @Override
  public int getState() {
    locateToken();
    return myState;
  }

  @Override
  public @Nullable IElementType getTokenType() {
    locateToken();
    return myTokenType;
  }

  @Override
  public int getTokenStart() {
    locateToken();
    return myTokenStart;
  }

  @Override
  public int getTokenEnd() {
    locateToken();
    return myTokenEnd;
  }

  @Override
  public void advance() {
    locateToken();
    myLocated = false;
  }

  @Override
  public @NotNull CharSequence getBufferSequence() {
    return myText;
  }

  @Override
  public int getBufferEnd() {
    return myBufferEnd;
  }
}
