/*
 * Parses short scripts and fragments, checking error recovery, the use of soft keywords as names,
 * and the node made for a QUALIFY clause.
 */
package com.intellij.sql.psi.impl.parser;

import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.TestSql;
import com.intellij.sql.dialects.SqlDialectImplUtilCore;
import com.intellij.sql.psi.*;
import com.intellij.sql.psi.impl.SqlPsiElementFactory;
import org.junit.jupiter.api.Test;

import java.util.List;

import static com.intellij.sql.psi.SqlCompositeElementTypes.SQL_EXPRESSION;
import static org.junit.jupiter.api.Assertions.*;

class SqlParserTest {
  @Test
  void unknownStatementIsSkippedPastSemicolonsInParentheses() {
    // Recovery does not stop at the semicolon inside the parentheses, so the only error is at
    // offset 0 and the select starts at offset 15, just after c and its semicolon.
    SqlFile file = TestSql.file("frob (a; b) c; select 1;");
    assertEquals(List.of("0: Unknown statement"), TestSql.errors(file));
    assertEquals(15, PsiTreeUtil.findChildOfType(file, SqlSelectStatement.class).getTextRange().getStartOffset());
  }

  @Test
  void missingStatementEndAndTrailingFragmentText() {
    // Offset 9 is the first extra 2 after select 1; the last statement lacks a semicolon and
    // raises no error at end of file.
    assertEquals(List.of("9: ';' or end of statement expected"), TestSql.errors(TestSql.file("select 1 2 3; select 4")));
    // Parsed as one expression, a + b ends before c at offset 6, which is reported as leftover
    // text.
    SqlCodeFragment fragment = SqlPsiElementFactory.createFragmentFromText(
      "a + b c", SqlDialectImplUtilCore.getDefaultSqlDialect(), SQL_EXPRESSION, TestSql.PROJECT, null);
    assertEquals(List.of("6: Unexpected text"), TestSql.errors(fragment));
  }

  @Test
  void softKeywordsServeAsNamesHardOnesDoNot() {
    // comment, to and name parse as table and column names with no error, while select as a table
    // name gives one.
    SqlFile file = TestSql.file("create table comment (to int, name int);");
    assertEquals(List.of(), TestSql.errors(file));
    SqlCreateTableStatement table = PsiTreeUtil.findChildOfType(file, SqlCreateTableStatement.class);
    assertEquals("comment", table.getName());
    assertEquals(List.of("to", "name"), table.getDeclaredColumns().stream().map(SqlColumnDefinition::getName).toList());
    assertFalse(TestSql.errors(TestSql.file("create table select (a int);")).isEmpty());
  }

  @Test
  void qualifyClauseIsAQualifyClause() {
    SqlFile file = TestSql.file("select a from t qualify row_number() over (order by a) = 1");
    assertNotNull(PsiTreeUtil.findChildOfType(file, SqlQualifyClause.class));
  }
}
