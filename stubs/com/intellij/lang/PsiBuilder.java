// Stand-in for the IDE platform type PsiBuilder.
package com.intellij.lang;

import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The parser's view of the tokens: whitespace and comments are skipped, markers delimit the nodes
 * of the tree that getTreeBuilt makes.
 */
public interface PsiBuilder extends UserDataHolder {

  void advanceLexer();

  @Nullable IElementType getTokenType();

  void remapCurrentToken(@NotNull IElementType type);

  @Nullable IElementType lookAhead(int steps);

  @Nullable String getTokenText();

  @NotNull Marker mark();

  void error(@NotNull String messageText);

  boolean eof();

  @NotNull ASTNode getTreeBuilt();

  interface Marker {
    @NotNull Marker precede();

    void drop();

    void rollbackTo();

    void done(@NotNull IElementType type);

    void doneBefore(@NotNull IElementType type, @NotNull Marker before);

    void error(@NotNull String message);

    void errorBefore(@NotNull String message, @NotNull Marker before);

  }
}
