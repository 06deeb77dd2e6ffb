// Stand-in for the IDE platform type TokenSet.
package com.intellij.psi.tree;

import com.intellij.psi.TokenType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.BitSet;

/** An immutable set of element types, kept as a bit set over their indices. */
public final class TokenSet {
  public static final TokenSet EMPTY = new TokenSet(new BitSet());
  public static final TokenSet WHITE_SPACE = create(TokenType.WHITE_SPACE);

  private final BitSet myBits;

  private TokenSet(@NotNull BitSet bits) {
    myBits = bits;
  }

  public static @NotNull TokenSet create(IElementType @NotNull ... types) {
    BitSet bits = new BitSet();
    for (IElementType type : types) {
      if (type != null) bits.set(type.getIndex());
    }
    return new TokenSet(bits);
  }

  public boolean contains(@Nullable IElementType type) {
    return type != null && myBits.get(type.getIndex());
  }
}
