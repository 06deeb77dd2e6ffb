package com.intellij.sql.psi.impl

import com.intellij.psi.tree.IElementType
import com.intellij.sql.psi.SqlPatternSymbolDefinition

/**
 * Definition node for a pattern symbol; behavior comes from SqlDefinitionImpl.
 */
class SqlPatternSymbolDefinitionImpl(elementType: IElementType) : SqlDefinitionImpl(elementType), SqlPatternSymbolDefinition {
}
