/*
 * Declares a clause whose reference list is optional and null when absent.
 */
package com.intellij.sql.psi;

import org.jetbrains.annotations.Nullable;

public interface SqlUsingClause extends SqlClause {
  @Nullable SqlReferenceList getReferenceList();
}
