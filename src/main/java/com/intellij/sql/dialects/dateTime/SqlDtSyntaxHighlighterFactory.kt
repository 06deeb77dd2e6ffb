/*
 * Gives the editor the highlighter for date/time text, building a new SqlDtSyntaxHighlighter for
 * the given project and file on each call.
 */
package com.intellij.sql.dialects.dateTime

import com.intellij.openapi.fileTypes.SyntaxHighlighter
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class SqlDtSyntaxHighlighterFactory : SyntaxHighlighterFactory() {
  override fun getSyntaxHighlighter(project: Project?, virtualFile: VirtualFile?): SyntaxHighlighter =
    SqlDtSyntaxHighlighter(project, virtualFile)
}
