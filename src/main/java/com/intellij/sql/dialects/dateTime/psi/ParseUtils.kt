/*
 * Adapts a ParseContext grammar into a PsiParser that always builds a root node.
 */
package com.intellij.sql.dialects.dateTime.psi

import com.intellij.lang.PsiParser
import com.intellij.psi.tree.IElementType
import com.intellij.sql.SqlBundle

fun parser(body: ParseContext.(IElementType) -> Boolean): PsiParser {
  return PsiParser { root, builder ->
    val rootMarker = builder.mark()
    val isParsed = body(ParseContext(builder), root)
    // Leftover tokens after the body are wrapped in a single unexpected-characters error.
    if (!builder.eof()) {
      val unparsedMarker = builder.mark()
      do {
        builder.advanceLexer()
      }
      while (!builder.eof())
      unparsedMarker.error(SqlBundle.message("sql.dt.parse.unexpected.characters"))
    }
    else if (!isParsed) {
      builder.error(SqlBundle.message("sql.dt.parse.unexpected.end.of.string"))
    }
    rootMarker.done(root)
    return@PsiParser builder.treeBuilt
  }
}
