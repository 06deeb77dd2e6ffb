// Stand-in for the IDE platform type LexerBase.
package com.intellij.lexer;

public abstract class LexerBase extends Lexer {
}
