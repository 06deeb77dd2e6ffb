/*
 * Declares an SQL refactoring helper interface with no members.
 */
package com.intellij.sql.refactoring;

public interface SqlExtractVariableHelper {
}
