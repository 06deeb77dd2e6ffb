package com.intellij.sql.psi

interface SqlMatchRecognizeExpression : SqlExpression {
  /** The table the rows are matched in: the first expression of the node. */
  val sourceExpression: SqlExpression
}

interface SqlMatchPartitionClause : SqlClause {
  /**
   * Never null; empty when the clause lists nothing.
   */
  val expressions: List<SqlExpression>
}

interface SqlMatchMeasuresClause : SqlClause {
  /**
   * Never null; empty when the clause lists nothing.
   */
  val expressions: List<SqlExpression>
}

interface SqlMatchRowClause : SqlClause {
  /** ALL ROWS PER MATCH rather than ONE ROW PER MATCH. */
  val isAll: Boolean
}
