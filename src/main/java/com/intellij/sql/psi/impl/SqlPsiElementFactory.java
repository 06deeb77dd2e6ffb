/*
 * Builds SQL PSI elements for a given dialect by parsing text in memory and taking the wanted node
 * out of the resulting tree. Most creators pass the text to createElementFromText with a parse
 * root type, such as expression, statement, query expression, type element, column list or
 * reference type. That method parses it as a SqlCodeFragmentImpl and returns the fragment's first
 * child. Other creators wrap the text in a fixed SQL template such as "select * from " or "create
 * table foo(...)" and walk down to the part they need. The createROFileFromText overloads build
 * whole read-only files, optionally tagged with a host language, and isROFile recognizes such
 * files.
 */
package com.intellij.sql.psi.impl;

import com.intellij.database.util.DdlBuilder;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.FileViewProviderFactory;
import com.intellij.psi.LanguageFileViewProviders;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiParserFacade;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.psi.impl.source.DummyHolder;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.psi.SqlCodeFragment;
import com.intellij.sql.psi.SqlCodeFragmentImpl;
import com.intellij.sql.psi.SqlColumnDefinition;
import com.intellij.sql.psi.SqlCreateTableStatement;
import com.intellij.sql.psi.SqlElement;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlFile;
import com.intellij.sql.psi.SqlFromClause;
import com.intellij.sql.psi.SqlGroupByClause;
import com.intellij.sql.psi.SqlIdentifier;
import com.intellij.sql.psi.SqlOrderByClause;
import com.intellij.sql.psi.SqlQueryExpression;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlSelectClause;
import com.intellij.sql.psi.SqlSelectStatement;
import com.intellij.sql.psi.SqlStatement;
import com.intellij.sql.psi.SqlTableColumnsList;
import com.intellij.sql.psi.SqlTableExpression;
import com.intellij.sql.psi.SqlTypeElement;
import com.intellij.sql.psi.stubs.elementTypes.SqlFileElementType;
import com.intellij.testFramework.ReadOnlyLightVirtualFile;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.psi.util.PsiTreeUtil.skipWhitespacesAndCommentsForward;
import static com.intellij.sql.dialects.SqlDialectImplUtilCore.LOG;
import static com.intellij.sql.intentions.UtilsKt.getGroupByClause;
import static com.intellij.sql.psi.SqlCompositeElementTypes.SQL_EXPRESSION;
import static com.intellij.sql.psi.SqlCompositeElementTypes.SQL_QUERY_EXPRESSION;
import static com.intellij.sql.psi.SqlCompositeElementTypes.SQL_STATEMENT;
import static com.intellij.sql.psi.SqlCompositeElementTypes.SQL_TABLE_COLUMNS_LIST;
import static com.intellij.sql.psi.SqlCompositeElementTypes.SQL_TYPE_ELEMENT;
import static com.intellij.sql.psi.SqlCompositeElementTypes.SQL_TYPE_ELEMENT_EXT;
import static com.intellij.util.containers.ContainerUtil.getFirstItem;

public final class SqlPsiElementFactory {

  /**
   * Takes the project from the context and always parses with the plain type root, never the
   * extended one.
   */
  public static @Nullable SqlTypeElement createDataTypeFromText(String text, @NotNull SqlLanguageDialect language, @NotNull PsiElement context) {
    return createDataTypeFromText(text, language, context.getProject(), context, false);
  }

  /**
   * The isExt flag chooses the parse root: SQL_TYPE_ELEMENT_EXT when true, SQL_TYPE_ELEMENT
   * otherwise. Null is returned only when createElementFromText fails.
   */
  public static @Nullable SqlTypeElement createDataTypeFromText(String text, final @NotNull SqlLanguageDialect language, @NotNull final Project project,
                                                                final @Nullable PsiElement context, boolean isExt) {
    final SqlElement element =
      createElementFromText(text, language, isExt ? SQL_TYPE_ELEMENT_EXT : SQL_TYPE_ELEMENT, project, context);
    if (element == null) return null;
    final PsiElement firstChild = element.getFirstChild();
    // When the root wraps an inner type element, that inner node is the result if it stands alone
    // or if the next non-whitespace, non-comment sibling is a parse error, so unparsable trailing
    // text is dropped.
    if (firstChild instanceof SqlTypeElement) {
      if (firstChild == element.getLastChild()) return (SqlTypeElement)firstChild;
      final PsiElement next = skipWhitespacesAndCommentsForward(firstChild);
      if (next instanceof PsiErrorElement) return (SqlTypeElement)firstChild;
    }
    // In every other case the parsed root itself is returned as the type element.
    return (SqlTypeElement)element;
  }

  public static @Nullable SqlExpression createExpressionFromText(String text, @NotNull SqlLanguageDialect language, @NotNull PsiElement context) {
    // Same as the project-based overload below, with the project taken from the context.
    return (SqlExpression)createElementFromText(text, language, SQL_EXPRESSION, context.getProject(), context);
  }

  public static @Nullable SqlColumnDefinition createColumnFromText(String text, @NotNull SqlLanguageDialect language, @NotNull Project project) {
    // The text becomes the column list of a throwaway table, so "id int" is parsed as "create
    // table foo(id int);". The first declared column is returned, or null when the statement
    // didn't parse or declares no columns.
    SqlCreateTableStatement statement = (SqlCreateTableStatement)createStatementFromText("create table foo(" + text + ");", language, project, null);
    return getFirstItem(statement != null ? statement.getDeclaredColumns() : Collections.emptyList());
  }

  public static @Nullable SqlExpression createTableAliasFromText(String text, @NotNull SqlLanguageDialect language, @NotNull PsiElement context) {
    // "t1 a" is parsed as "select * from t1 a" and the FROM clause's expression is returned. Each
    // null check below stops at the first missing part of the query.
    SqlQueryExpression select = (SqlQueryExpression)createQueryExpressionFromText("select * from " + text, language, context);
    if (select == null) return null;
    SqlTableExpression expression = select.getTableExpression();
    if (expression == null) return null;
    SqlFromClause from = expression.getFromClause();
    if (from == null) return null;
    return from.getFromExpression();
  }

  public static @Nullable SqlExpression createColumnAliasFromText(String text, @NotNull SqlLanguageDialect language, @NotNull PsiElement context) {
    // "x as y" is parsed as "select x as y" and the first select-list expression is returned, or
    // null if the list is empty.
    SqlQueryExpression select = (SqlQueryExpression)createQueryExpressionFromText("select " + text, language, context);
    if (select == null) return null;
    SqlSelectClause clause = select.getSelectClause();
    if (clause == null) return null;
    return getFirstItem(clause.getExpressions());
  }

  public static @Nullable SqlExpression createExpressionFromText(String text, @NotNull SqlLanguageDialect language, @NotNull Project project, @Nullable PsiElement context) {
    return (SqlExpression)createElementFromText(text, language, SQL_EXPRESSION, project, context);
  }

  public static @Nullable SqlReferenceExpression createReferenceFromText(String text, @NotNull SqlLanguageDialect language, @NotNull SqlReferenceElementType type, @NotNull PsiElement context) {
    return createReferenceFromText(text, language, type, context.getProject(), context);
  }

  public static @Nullable SqlReferenceExpression createReferenceFromText(String text, @NotNull SqlLanguageDialect language,
                                                                         @NotNull SqlReferenceElementType type, @NotNull Project project,
                                                                         @Nullable PsiElement context) {
    return (SqlReferenceExpression)createElementFromText(text, language, type, project, context);
  }

  public static @Nullable SqlPositionalReference createPositionalReferenceFromText(int value, @NotNull SqlLanguageDialect language, @NotNull PsiElement context) {
    // For value 3 this parses "select 1 from dual order by 3" as a statement and takes the
    // positional reference from the ORDER BY clause. getChildOfType yields null for a null parent,
    // so a failed parse falls through to null without explicit checks.
    SqlSelectStatement query = (SqlSelectStatement)createElementFromText("select 1 from dual order by " + value, language, SQL_STATEMENT, context.getProject(), context);
    SqlQueryExpression expression = query != null ? query.getQueryExpression() : null;

    SqlOrderByClause orderBy = PsiTreeUtil.getChildOfType(expression, SqlOrderByClause.class);
    return PsiTreeUtil.getChildOfType(orderBy, SqlPositionalReference.class);
  }

  public static @Nullable SqlTableColumnsList createTableColumnListFromText(String text, @NotNull SqlLanguageDialect language, @NotNull PsiElement context) {
    return (SqlTableColumnsList)createElementFromText(text, language, SQL_TABLE_COLUMNS_LIST, context.getProject(), context);
  }

  public static @Nullable SqlExpression createQueryExpressionFromText(String text, @NotNull SqlLanguageDialect language, @NotNull PsiElement context) {
    // Unlike the project overload below, this one keeps the caller's context and is typed as a
    // general SqlExpression.
    return (SqlExpression)createElementFromText(text, language, SQL_QUERY_EXPRESSION, context.getProject(), context);
  }

  public static @Nullable SqlQueryExpression createQueryExpressionFromText(String text, @NotNull SqlLanguageDialect language, @NotNull Project project) {
    return (SqlQueryExpression)createElementFromText(text, language, SQL_QUERY_EXPRESSION, project, null);
  }

  public static @Nullable SqlGroupByClause createGroupByClause(String what, @NotNull SqlLanguageDialect language, @NotNull Project project) {
    // The builder is configured for this project and dialect before the keyword is added, and the
    // caller's text is appended unchanged as plain text.
    String text = new DdlBuilder()
      .configureBuilder(project, language)
      .keyword("group by ")
      .plain(what)
      .getStatement();

    // The clause is parsed inside the template "select id from foo " and then pulled out of the
    // query expression.
    return getGroupByClause(createQueryExpressionFromText("select id from foo " + text, language, project));
  }

  public static @Nullable SqlStatement createStatementFromText(final String text, @NotNull final SqlLanguageDialect language, @NotNull final Project project, @Nullable final PsiElement context) {
    return (SqlStatement)createElementFromText(text, language, SQL_STATEMENT, project, context);
  }

  public static @Nullable SqlIdentifier createIdentifierFromText(@NotNull String text, @NotNull SqlLanguageDialect language, @NotNull Project project) {
    // Parses a full file named a.sql through PsiFileFactory instead of a fragment. findChildOfType
    // searches all descendants, so the first identifier anywhere in "select " plus text is
    // returned.
    final SqlFile fileFromText = (SqlFile)PsiFileFactory.getInstance(project).createFileFromText("a.sql", language, "select " + text);
    return PsiTreeUtil.findChildOfType(fileFromText, SqlIdentifier.class);
  }

  public static @NotNull SqlCodeFragment createFragmentFromText(@NotNull final String text,
                                                                @NotNull final SqlLanguageDialect language,
                                                                @NotNull final IElementType type,
                                                                @NotNull Project project,
                                                                @Nullable final PsiElement context) {
    // The virtual file holds the raw text, the view provider is created non-physical, and the
    // fragment parses it with the given root type; the caller's context element, possibly null, is
    // then attached to the fragment.
    final ReadOnlyLightVirtualFile vFile = new ReadOnlyLightVirtualFile("a.sql", language, text);
    final FileViewProvider viewProvider = new SingleRootFileViewProvider(PsiManager.getInstance(project), vFile, false);
    final SqlCodeFragmentImpl fragment = new SqlCodeFragmentImpl(viewProvider, language, type, false);
    fragment.setContext(context);

    return fragment;
  }

  @Nullable
  static SqlElement createElementFromText(@NotNull String text,
                                          @NotNull SqlLanguageDialect language,
                                          @NotNull IElementType type,
                                          @NotNull Project project,
                                          @Nullable PsiElement context) {
    final SqlCodeFragment fragment = createFragmentFromText(text, language, type, project, context);
    // The fragment's first child is the node parsed for the requested root type.
    final PsiElement result = fragment.getFirstChild();
    // Anything other than a SqlElement, including null, is logged as an error with the dialect and
    // the text, and the caller gets null.
    if (!(result instanceof SqlElement)) {
      LOG.error(language + " [" + text + "]: " + result);
      return null;
    }
    return (SqlElement)result;
  }

  public static @Nullable PsiComment createCommentFromText(@NotNull String text, @NotNull SqlLanguageDialect language, @NotNull Project project) {
    // Parses the text as a whole read-only file with no host language. The first comment that is a
    // direct child of the file is returned, or null if there is none.
    SqlFile fragment = createROFileFromText(text, language, project, null);
    return PsiTreeUtil.getChildOfType(fragment, PsiComment.class);
  }

  public static @NotNull PsiFile createROFileFromText(final @NotNull CharSequence text, final @NotNull Language language, final @NotNull Project project,
                                                      final @Nullable Language hostLanguage) {
    // Uses the fixed name a.sql and a non-physical view provider.
    return createROFileFromText("a.sql", text, language, project, hostLanguage, false);
  }

  public static @NotNull SqlFile createROFileFromText(final @NotNull CharSequence text,
                                                      final @NotNull SqlLanguageDialect language,
                                                      final @NotNull Project project,
                                                      final @Nullable Language hostLanguage) {
    // The dialect-typed overload casts the generic result to SqlFile.
    return (SqlFile)createROFileFromText(text, (Language)language, project, hostLanguage);
  }

  public static @NotNull SqlFile createROFileFromText(final @NotNull String name,
                                                      final @NotNull CharSequence text,
                                                      final @NotNull SqlLanguageDialect language,
                                                      final @NotNull Project project,
                                                      final @Nullable Language hostLanguage) {
    return (SqlFile)createROFileFromText(name, text, language, project, hostLanguage, false);
  }

  public static @NotNull PsiFile createROFileFromText(final @NotNull String name,
                                                      final @NotNull CharSequence text,
                                                      final @NotNull Language language,
                                                      final @NotNull Project project,
                                                      final @Nullable Language hostLanguage,
                                                      final boolean isPhysical) {
    ReadOnlyLightVirtualFile vFile = new ReadOnlyLightVirtualFile(name, language, text);
    // Lifts the file size limit so that long text still gets a PSI tree.
    SingleRootFileViewProvider.doNotCheckFileSizeLimit(vFile);
    // A view provider factory registered for the language takes precedence. Without one, a plain
    // single-root provider is used with the same physical flag.
    final FileViewProviderFactory factory = LanguageFileViewProviders.INSTANCE.forLanguage(language);
    final FileViewProvider viewProvider = factory != null
                                          ? factory.createFileViewProvider(vFile, language, PsiManager.getInstance(project), isPhysical)
                                          : new SingleRootFileViewProvider(PsiManager.getInstance(project), vFile, isPhysical);
    PsiFile psi = viewProvider.getPsi(language);
    // A missing PSI tree is an assertion failure. The message carries the dialect id and the text
    // length, but not the text itself.
    if (psi == null) {
      throw new AssertionError("dialect: " + language.getID() + "; text length: " + text.length());
    }
    // The host language is stored as user data under HOST_LANGUAGE only when one is given;
    // otherwise no such entry is written.
    if (hostLanguage != null) {
      psi.putUserData(SqlFileElementType.HOST_LANGUAGE, hostLanguage);
    }
    return psi;
  }

  public static boolean isROFile(PsiElement element) {
    // True for a DummyHolder, or for an SQL file backed by a ReadOnlyLightVirtualFile like those
    // built by createROFileFromText. Null and every other element give false.
    return element instanceof DummyHolder || (element instanceof SqlFile && ((SqlFile)element).getViewProvider().getVirtualFile() instanceof ReadOnlyLightVirtualFile);
  }

  public static @NotNull PsiElement createLeafFromText(Project project, @NotNull SqlLanguageDialect language, @NotNull String text) {
    // Parses the text as a whole file and returns its first, deepest leaf, so text that starts
    // with a keyword yields that keyword's token.
    final SqlFile fileFromText = (SqlFile)PsiFileFactory.getInstance(project).createFileFromText("a.sql", language, text);
    return PsiTreeUtil.getDeepestFirst(fileFromText);
  }

  public static @NotNull PsiElement newLine(Project project) {
    // Newline whitespace comes from the platform parser facade, so it is not tied to any SQL
    // dialect.
    return PsiParserFacade.getInstance(project).createWhiteSpaceFromText("\n");
  }
}
