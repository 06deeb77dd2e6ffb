/*
 * Gives a match-recognize expression its table type and its name resolution. computeDasType builds
 * the result columns from the partition and measures clauses, and adds the source expression's
 * columns when the row clause has ALL. processDeclarations acts only for places inside the
 * expression: it offers the source's columns, then the DEFINE clause's declarations, and as a last
 * resort the PATTERN clause's symbol references. Both pieces of logic live in companion functions
 * that accept any SqlMatchRecognizeExpression, and the instance overrides delegate to them.
 */
package com.intellij.sql.psi.impl

import com.intellij.database.Dbms
import com.intellij.database.model.ObjectKind
import com.intellij.psi.PsiElement
import com.intellij.psi.ResolveState
import com.intellij.psi.tree.IElementType
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.descendants
import com.intellij.sql.psi.SqlDbElementType
import com.intellij.sql.psi.SqlExpression
import com.intellij.sql.psi.SqlMatchDefineClause
import com.intellij.sql.psi.SqlMatchMeasuresClause
import com.intellij.sql.psi.SqlMatchPartitionClause
import com.intellij.sql.psi.SqlMatchPatternClause
import com.intellij.sql.psi.SqlMatchRecognizeExpression
import com.intellij.sql.psi.SqlMatchRowClause
import com.intellij.sql.psi.SqlReferenceExpression
import com.intellij.sql.psi.SqlScopeProcessor
import com.intellij.sql.psi.SqlTableType
import com.intellij.sql.symbols.DasSymbolUtil

open class SqlMatchRecognizeExpressionImpl(elementType: IElementType) : SqlExpressionImpl(elementType), SqlMatchRecognizeExpression {
    /**
     * The first direct SqlExpression child is taken as the input being matched; this getter
     * assumes such a child exists.
     */
    override val sourceExpression: SqlExpression
        get() = findNotNullChildByClass(SqlExpression::class.java) as SqlExpression

    override fun processDeclarations(processor: SqlScopeProcessor, state: ResolveState, lastParent: PsiElement?, place: PsiElement): Boolean {
        // Own declarations are tried before the superclass's, so they take precedence; a false
        // result means the processor wants to stop, and it is passed up at once.
        if (!processDeclarations(this, processor, state, lastParent, place)) {
            return false
        }

        return super.processDeclarations(processor, state, lastParent, place)
    }

    override fun computeDasType(): SqlTableType = computeDasType(this)

    companion object {
        fun computeDasType(expression: SqlMatchRecognizeExpression): SqlTableType {
            val parent = expression.parent
            // A missing clause becomes an empty expression list, so getSelectType is still called
            // and both types always exist.
            val partitionType: SqlTableType = SqlImplUtil.getSelectType(PsiTreeUtil.getChildOfType(expression, SqlMatchPartitionClause::class.java)?.expressions ?: emptyList(), parent)
            val measuresType: SqlTableType = SqlImplUtil.getSelectType(PsiTreeUtil.getChildOfType(expression, SqlMatchMeasuresClause::class.java)?.expressions ?: emptyList(), parent)
            val rowClause = PsiTreeUtil.getChildOfType(expression, SqlMatchRowClause::class.java)

            // Only with ALL, as in ALL ROWS PER MATCH, do the source's columns enter the type; if
            // the source type is not a table type, the code falls through to partition plus
            // measures.
            if (rowClause != null && rowClause.isAll) {
                val sourceType = expression.sourceExpression.dasType
                // Source columns come first, then the partition columns via addDistinct, then the
                // measures.
                if (sourceType is SqlTableType) return sourceType.addDistinct(partitionType, expression.sqlDialect).add(measuresType)
            }

            return partitionType.add(measuresType)
        }

        fun processDeclarations(expression: SqlMatchRecognizeExpression, processor: SqlScopeProcessor, state: ResolveState, lastParent: PsiElement?, place: PsiElement): Boolean {
            // The non-strict check counts the expression itself as inside; places outside get
            // nothing here, and true lets resolution continue elsewhere.
            if (PsiTreeUtil.isAncestor(expression, place, false)) {
                // Source columns are offered before any DEFINE entry, so a column name resolves to
                // the input first.
                if (processor.mayAccept(ObjectKind.COLUMN) && !SqlImplUtil.processFromReferences(processor, state, expression.sourceExpression, place, lastParent)) return false

                // The DEFINE clause is consulted when either columns or pattern symbols are
                // wanted.
                if (processor.mayAccept(ObjectKind.COLUMN) || processor.mayAccept(SqlDbElementType.PATTERN_SYMBOL)) {
                    val defineClause = PsiTreeUtil.getChildOfType(expression, SqlMatchDefineClause::class.java)
                    if (defineClause != null && !defineClause.processDeclarations(processor, state, lastParent, place)) {
                        return false
                    }

                    // This fallback runs only when nothing has resolved yet and the place is a
                    // reference targeting a pattern symbol or nested in another reference, such as
                    // the qualifier X in X.price.
                    if (processor.isResultEmpty && place is SqlReferenceExpression && (place.referenceElementType.targetKind == SqlDbElementType.PATTERN_SYMBOL || place.parent is SqlReferenceExpression)) {
                        if (!processPatternReferencesAsDefinitions(expression, processor, state)) return false
                    }
                }
            }

            return true
        }

        // Offers the pattern symbol references of the PATTERN clause as their own declarations
        private fun processPatternReferencesAsDefinitions(expression: SqlMatchRecognizeExpression, processor: SqlScopeProcessor, state: ResolveState): Boolean {
            val dbms = expression.sqlDialect.dbms

            // Only Snowflake, Oracle and an unknown dialect get this fallback; any other dialect
            // returns true without offering anything.
            if (dbms.isSnowflake || dbms.isOracle || dbms == Dbms.UNKNOWN) {
                // With no PATTERN clause there is nothing to offer, so resolution continues.
                val patternClause = PsiTreeUtil.getChildOfType(expression, SqlMatchPatternClause::class.java) ?: return true

                // Descendants are walked at any depth, so nested pattern symbol references are
                // found too.
                patternClause
                    .descendants()
                    .filterIsInstance<SqlReferenceExpression>()
                    .filter { it.referenceElementType.targetKind == SqlDbElementType.PATTERN_SYMBOL }
                    .forEach {
                        // Each reference's inline symbol is offered as the target; false from the
                        // processor stops the whole resolution.
                        if (!processor.executeTarget(DasSymbolUtil.getInlineSymbol(it.reference), null, null, state)) return false
                        // The first accepted symbol ends the walk with true, so at most one match
                        // is offered.
                        if (!processor.isResultEmpty) return true
                    }
            }

            return true
        }
    }
}
