/*
 * Definition subtype that adds nothing to SqlDefinition.
 */
package com.intellij.sql.psi;

public interface SqlPatternSymbolDefinition extends SqlDefinition {
}
