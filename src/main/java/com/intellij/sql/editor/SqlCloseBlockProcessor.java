package com.intellij.sql.editor;

/**
 * Declares no members, so implementing it requires no methods.
 */
public interface SqlCloseBlockProcessor {
}
