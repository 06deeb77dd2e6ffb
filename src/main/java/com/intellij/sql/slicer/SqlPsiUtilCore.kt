/*
 * A call counts as aggregate only when its resolved definition's "aggregate" dialect attribute
 * equals "true"; a null definition gives false.
 */
package com.intellij.sql.slicer

import com.intellij.sql.psi.SqlFunctionCallExpression

fun isAggregateCall(call: SqlFunctionCallExpression): Boolean =
  call.functionDefinition?.getDialectAttribute("aggregate") == "true"
