/*
 * Declares an extract-function refactoring helper interface with no members.
 */
package com.intellij.sql.refactoring.extractFunction;

public interface SqlExtractFunctionHelper {
}
