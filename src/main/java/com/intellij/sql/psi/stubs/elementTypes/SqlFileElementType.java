/*
 * Parses the contents of a lazily parsed SQL chameleon node. doParseContents picks the parser
 * language and logs an error with ancestry diagnostics when that language is dialect-less SQL. It
 * then finds the host element, builds a lexer and parser from the language's ParserDefinition, and
 * returns the first child of the parsed tree. A PL sub-dialect flag kept as user data is read from
 * the node or its host and written back on the node, and isInPl later reads it from the nearest
 * code block or file.
 */
package com.intellij.sql.psi.stubs.elementTypes;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.diagnostic.Attachment;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.ParsingDiagnostics;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.impl.source.tree.injected.InjectedLanguageUtilBase;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlCodeBlockElement;
import com.intellij.sql.psi.SqlFile;
import com.intellij.sql.psi.SqlLazyElementTypeImpl;
import com.intellij.sql.psi.impl.lexer.SqlPreprocessingLexer;
import com.intellij.util.Function;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.containers.JBTreeTraverser;
import com.intellij.util.containers.TreeTraversal;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlFileElementType extends IFileElementType {
  /**
   * createLexer reads this from the parsed element only when no host element exists, and uses it
   * to choose preprocessing for the lexer.
   */
  public static final Key<Language> HOST_LANGUAGE = Key.create("FORCED_HOST_LANGUAGE");

  /**
   * Only Boolean.TRUE means PL sub-dialect; an absent value means not PL.
   */
  private static final Key<Boolean> PL_SUB_DIALECT = Key.create("PL_SUB_DIALECT");

  public SqlFileElementType(@NonNls String debugName, Language language) {
    super(debugName, language);
  }

  @Override
  protected ASTNode doParseContents(@NotNull ASTNode chameleon, @NotNull PsiElement psi) {
    PsiElement parsedNode = chameleon.getPsi();
    Language language = getLanguageForParser(parsedNode);
    // Only logs; parsing goes on even for dialect-less SQL.
    assertPlainSql(chameleon, psi, language);

    ParserDefinition parserDefinition = LanguageParserDefinitions.INSTANCE.forLanguage(language);

    // The host is the injection host of the context element or, failing that, its parent; it is
    // null when the context is a file with no injection host.
    PsiElement context = getHostElement(SqlLazyElementTypeImpl.getContextElement(parsedNode));
    Lexer lexer = createLexer(parserDefinition, parsedNode, context);

    boolean plDialect = isPlSubDialect(parsedNode, context);
    // Stores the result on the parsed element, which is where isInPl looks when that element is
    // the nearest code block or file.
    setPlSubDialect(parsedNode, plDialect);
    PsiBuilder builder = PsiBuilderFactory.getInstance().createBuilder(parsedNode.getProject(), chameleon, lexer, language, chameleon.getChars());
    // The timing covers parser creation and parsing, not lexer or builder setup; the elapsed
    // nanoseconds go to ParsingDiagnostics.
    long started = System.nanoTime();
    PsiParser parser = createParser(parserDefinition, parsedNode, context, plDialect);
    // Returns the first child of the parser's root node, not the root itself.
    ASTNode result = parser.parse(this, builder).getFirstChildNode();
    ParsingDiagnostics.registerParse(builder, language, System.nanoTime() - started);
    return result;
  }

  private static void assertPlainSql(@NotNull ASTNode chameleon, @NotNull PsiElement psi, Language language) {
    if (!language.getID().equals("SQL"))
      return;

    Logger logger = Logger.getInstance(SqlFileElementType.class);
    StringBuilder diagnostic = new StringBuilder();
    // Both paths go into one attachment, so the log shows the PSI ancestry, including hosts, and
    // the AST ancestry that led to a dialect-less parse.
    dumpPath("outer psi", psi, diagnostic, SyntaxTraverser.psiApi(), e -> getHostElement(SqlLazyElementTypeImpl.getContextElement(e)));
    diagnostic.append("\n\n");
    dumpPath("chameleon", chameleon, diagnostic, SyntaxTraverser.astApi(), null);
    logger.error("Parsing of SQL without dialect should not be invoked", new Attachment("paths.txt", diagnostic.toString()));
  }

  private static <T> void dumpPath(String header,
                                   @NotNull T start,
                                   StringBuilder diagnostic,
                                   SyntaxTraverser.ApiEx<T> api, @Nullable Function<T, T> context) {
    // A node's neighbours are its parent plus its context when a context function is given; nulls
    // are dropped, and a context equal to the parent is listed once.
    Function<T, Iterable<T>> parentNContext = n -> JBIterable.of(api.parent(n), context == null? null : context.fun(n)).filterNotNull().unique();
    TreeTraversal.TracingIt<T> it = JBTreeTraverser.from(parentNContext).withRoot(start).traverse().typedIterator();
    diagnostic.append(header).append(":\n");
    while (it.advance()) {
      // Indentation grows with the traversal's backtrace size, so nodes reached further from start
      // print further right.
      int depth = it.backtrace().size();
      StringUtil.repeatSymbol(diagnostic, '\t', depth);
      diagnostic.append(api.typeOf(it.current())).append("\n");
    }
  }

  public static void setPlSubDialect(PsiElement element, boolean plDialect) {
    // Stores null rather than FALSE, which removes the key, so only TRUE is ever kept.
    PL_SUB_DIALECT.set(element, plDialect ? Boolean.TRUE : null);
  }

  public static boolean isInPl(PsiElement at) {
    // Checks the element itself first, then its ancestors, and stops at the first code block or
    // SQL file.
    PsiElement codeBlock = PsiTreeUtil.getNonStrictParentOfType(at, SqlCodeBlockElement.class, SqlFile.class);
    return Boolean.TRUE.equals(PL_SUB_DIALECT.get(codeBlock));
  }

  /**
   * A code block, or an element with no host, keeps its own flag; any other element takes the flag
   * from its host, meaning the injection host or the parent.
   */
  private static boolean isPlSubDialect(PsiElement psi, PsiElement host) {
    return Boolean.TRUE.equals(PL_SUB_DIALECT.get(psi instanceof SqlCodeBlockElement || host == null
                                                  ? psi
                                                  : host));
  }

  /**
   * The default ignores host and plDialect; overrides can use them to choose a dialect-specific
   * parser.
   */
  protected PsiParser createParser(@NotNull ParserDefinition parserDefinition, @NotNull PsiElement psi, @Nullable PsiElement host, boolean plDialect) {
    return parserDefinition.createParser(psi.getProject());
  }

  @NotNull
  protected Lexer createLexer(@NotNull ParserDefinition parserDefinition, @NotNull PsiElement psi, @Nullable PsiElement host) {
    Project project = psi.getProject();
    // The host language comes from the host element when there is one, else from HOST_LANGUAGE on
    // the parsed element, which may be unset.
    Language hostLanguage = host != null ? SqlPreprocessingLexer.getHostLanguage(host): psi.getUserData(HOST_LANGUAGE);
    return SqlPreprocessingLexer.withPreprocessingIfNeeded(project, parserDefinition, hostLanguage);
  }

  @Nullable
  private static PsiElement getHostElement(PsiElement context) {
    PsiElement injectedHost = InjectedLanguageUtilBase.findInjectionHost(context);
    if (injectedHost == null && !(context instanceof PsiFile)) {
      injectedHost = context.getParent();
    }
    return injectedHost;
  }
}
