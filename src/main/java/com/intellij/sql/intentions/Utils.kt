/*
 * PSI helpers for SQL intentions: find a query's GROUP BY clause and strip parentheses from an
 * expression.
 */
package com.intellij.sql.intentions

import com.intellij.psi.util.PsiTreeUtil
import com.intellij.sql.psi.SqlExpression
import com.intellij.sql.psi.SqlGroupByClause
import com.intellij.sql.psi.SqlParenthesizedExpression
import com.intellij.sql.psi.SqlQueryExpression

fun getGroupByClause(query: SqlQueryExpression?): SqlGroupByClause? = query?.tableExpression?.groupByClause

/** The expression inside any number of parentheses. */
fun deparenthesize(expression: SqlExpression?): SqlExpression? {
  var e = expression
  // For example, ((x)) takes two steps to reach x; a parenthesized expression with no expression
  // child yields null.
  while (e is SqlParenthesizedExpression) e = PsiTreeUtil.getChildOfType(e, SqlExpression::class.java)
  return e
}
