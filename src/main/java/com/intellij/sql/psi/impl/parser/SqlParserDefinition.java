/*
 * Supplies the platform with a new SqlLexer and SqlParser for each request, the comment and string
 * token sets, SqlFileImpl as the file PSI and a file node type for the definition's dialect. As an
 * AST factory it builds composite nodes and their PSI for SQL node types through
 * SqlCompositeElementFactory. Each instance is bound to one dialect, the default dialect when made
 * without an argument. File element types live in a static map keyed by dialect, so every
 * definition for the same dialect returns the same type object.
 */
package com.intellij.sql.psi.impl.parser;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.sql.dialects.SqlDialectImplUtilCore;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.psi.impl.SqlCompositeElementFactory;
import com.intellij.sql.psi.impl.SqlFileImpl;
import com.intellij.sql.psi.impl.lexer.SqlLexer;
import com.intellij.sql.psi.impl.lexer.SqlLexerTokens;
import com.intellij.sql.psi.stubs.elementTypes.SqlFileElementType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Lexer, parser, file and node factory of a dialect; also the AST factory of the SQL node types. Registered for
 * the generic dialect (parser definition) and for the base language SQL (AST factory).
 */
public class SqlParserDefinition extends ASTFactory implements ParserDefinition {
  /**
   * Holds one file element type per dialect for as long as the class is loaded; computeIfAbsent on
   * a concurrent map creates at most one type per dialect, even under concurrent calls.
   */
  private static final Map<SqlLanguageDialect, SqlFileElementType> ourFileTypes = new ConcurrentHashMap<>();
  /**
   * Line and block comments are both reported as comments, so the platform treats them alike.
   */
  private static final TokenSet COMMENTS = TokenSet.create(SqlLexerTokens.LINE_COMMENT, SqlLexerTokens.BLOCK_COMMENT);
  private static final TokenSet STRINGS = TokenSet.create(SqlLexerTokens.STRING);
  private final SqlLanguageDialect myDialect;

  public SqlParserDefinition() {
    // A definition made without an argument uses whatever dialect SqlDialectImplUtilCore reports
    // as the default.
    this(SqlDialectImplUtilCore.getDefaultSqlDialect());
  }

  public SqlParserDefinition(@NotNull SqlLanguageDialect dialect) {
    myDialect = dialect;
  }

  @Override
  public @NotNull Lexer createLexer(Project project) {
    return new SqlLexer();
  }

  @Override
  public @NotNull PsiParser createParser(Project project) {
    return new SqlParser();
  }

  @Override
  public @NotNull IFileElementType getFileNodeType() {
    // The debug name is "SQL_FILE_" followed by the dialect ID, so a dialect with ID Foo gives
    // SQL_FILE_Foo; the dialect itself is passed to the type as well.
    return ourFileTypes.computeIfAbsent(myDialect, d -> new SqlFileElementType("SQL_FILE_" + d.getID(), d));
  }

  @Override
  public @NotNull TokenSet getCommentTokens() {
    return COMMENTS;
  }

  @Override
  public @NotNull TokenSet getStringLiteralElements() {
    return STRINGS;
  }

  @Override
  public @NotNull PsiFile createFile(@NotNull FileViewProvider viewProvider) {
    return new SqlFileImpl(viewProvider);
  }

  /** Stub types get a plain node whose PSI comes from {@link #createElement(ASTNode)}; the others are their own PSI. */
  @Override
  public CompositeElement createComposite(@NotNull IElementType type) {
    // The factory returns null for types it has no composite class for.
    CompositeElement composite = SqlCompositeElementFactory.createComposite(type);
    // When the factory returns null, the node falls back to a plain CompositeElement, and its PSI
    // is made later by createElement.
    return composite != null ? composite : new CompositeElement(type);
  }

  @Override
  public @NotNull PsiElement createElement(ASTNode node) {
    // Builds PSI for an existing AST node; the overload below builds it from a stub, when no AST
    // is loaded.
    return SqlCompositeElementFactory.createElement(node);
  }

  public @NotNull PsiElement createElement(@NotNull StubElement<?> stub) {
    return SqlCompositeElementFactory.createElement(stub);
  }
}
