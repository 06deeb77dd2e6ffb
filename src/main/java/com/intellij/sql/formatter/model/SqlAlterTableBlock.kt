/*
 * Lays out ALTER TABLE statements: each alter instruction child gets the ELEMENT role and is
 * counted, and configureFormattingAttributes then gives every instruction block the same wrap,
 * indent and alignment from the table settings. With at least two instructions, column types,
 * nullability clauses and defaults inside them share alignment columns across instructions.
 * Spacing keeps commas tight and, with wrap setting 0, leaves breaks between instructions to auto
 * spacing.
 */
package com.intellij.sql.formatter.model

import com.intellij.formatting.Block
import com.intellij.formatting.Indent
import com.intellij.formatting.Spacing
import com.intellij.formatting.WrapType
import com.intellij.lang.ASTNode
import com.intellij.sql.psi.SqlCompositeElementTypes
import com.intellij.util.containers.JBIterable

class SqlAlterTableBlock : SqlDdlStatementBlock() {
  private var countOfElements = 0

  override fun determineRole(node: ASTNode): BlockRole =
    if (node.elementType == SqlCompositeElementTypes.SQL_ALTER_INSTRUCTION) BlockRole.ELEMENT
    else super.determineRole(node)

  override fun countRole(role: BlockRole) {
    super.countRole(role)
    // configureFormattingAttributes reads this count for every alignment choice, so it only
    // reflects instructions counted before that call.
    if (role === BlockRole.ELEMENT) countOfElements++
  }

  override fun configureFormattingAttributes() {
    val s = context.sql

    val toWrap = s.TABLE_ALTER_INSTRUCTION_WRAP == 1
    val toIndent = s.TABLE_ALTER_INSTRUCTION_INDENT
    // With fewer than two instructions none of these four alignments is created.
    val toAlign = s.TABLE_ALTER_INSTRUCTION_ALIGN && countOfElements >= 2
    val toAlignTypes = s.TABLE_TYPES_ALIGN && countOfElements >= 2
    val toAlignNullabilities = s.TABLE_NULLABILITIES_ALIGN && countOfElements >= 2
    val toAlignDefaults = s.TABLE_DEFAULTS_ALIGN && countOfElements >= 2
    val indent: Indent = if (toIndent) NORMAL_INDENT else NONE_INDENT
    val wrap = if (toWrap) makeWrap(WrapType.ALWAYS) else null
    val align = if (toAlign) makeLeftAlignment() else null
    val alignType = if (toAlignTypes) makeLeftAlignmentBS() else null
    val alignNullability = if (toAlignNullabilities) makeLeftAlignmentBS() else null
    // Defaults get two alignment objects, one for defaults before any nullability clause in a
    // column and one for those after it, so `NOT NULL DEFAULT 0` and `DEFAULT 0` each line up only
    // with their own kind.
    val alignDefault1 = if (toAlignDefaults) makeLeftAlignmentBS() else null
    val alignDefault2 = if (toAlignDefaults) makeLeftAlignmentBS() else null

    for (alterInstructionBlock in JBIterable.from(nestedBlocks).filter(SqlAlterInstructionBlock::class.java)) {
      alterInstructionBlock.myWrap = wrap
      alterInstructionBlock.myIndent = indent
      alterInstructionBlock.myAlign = align

      // Wrap, indent and instruction alignment above still apply when no column alignment is
      // wanted.
      if (!(toAlignTypes || toAlignNullabilities || toAlignDefaults)) continue

      for (innerBlock in JBIterable.from(alterInstructionBlock.nestedBlocks).filter(
        SqlAlterInnerElementBlock::class.java)) {
        // Only the first column block of each inner element is aligned.
        val col = innerBlock.nestedBlocks.find<Block?>({ it: Block? -> it is SqlColumnBlock }) as SqlColumnBlock?
        if (col != null) {

          // defaults after a nullability clause get their own alignment column
          var nullabilityWas = false

          for (child in col.nestedBlocks) {
            if (child.role === BlockRole.TYPE) child.myAlign = alignType
            else if (child is SqlColumnNullabilityBlock) {
              nullabilityWas = true
              child.myAlign = alignNullability
            }
            else if (child is SqlColumnDefaultBlock) child.myAlign = (if (nullabilityWas) alignDefault2 else alignDefault1)
          }
        }
      }
    }

    // This pass gives the BODY-role children of every column one shared alignment whenever
    // TABLE_TYPES_ALIGN is set, without the two-instruction check used above.
    if (s.TABLE_TYPES_ALIGN) {
      val align = makeLeftAlignmentBS()

      val columns = JBIterable.from(nestedBlocks).filter(SqlAlterInstructionBlock::class.java)
        .flatten { it.nestedBlocks }
        .filter(SqlAlterInnerElementBlock::class.java)
        .flatten { it.nestedBlocks }
        .filter(SqlColumnBlock::class.java)
        .flatten { it.nestedBlocks }

      for (c in columns.filter(BlockRole.BODY)) {
        c.myAlign = align
      }
    }
  }

  /**
   * Wrap settings 1 and 0 ask for the statement to be expanded; any other value does not.
   */
  override fun userRequiresExpand(): Boolean =
    context.sql.TABLE_ALTER_INSTRUCTION_WRAP == 1 ||
    context.sql.TABLE_ALTER_INSTRUCTION_WRAP == 0

  override fun decideSpacing(block1: SqlBlock, block2: SqlBlock): Spacing? =
    when {
      block2 is SqlComma -> context.makeNoSpace(false)
      // With wrap setting 0 no wrap object is set, so the break before each instruction is left to
      // auto spacing.
      block2 is SqlAlterInstructionBlock && context.sql.TABLE_ALTER_INSTRUCTION_WRAP == 0 ->
        context.makeAutoSpacing(true)
      else -> super.decideSpacing(block1, block2)
    }
}
