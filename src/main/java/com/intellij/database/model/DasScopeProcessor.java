/*
 * An empty interface whose instances are handed to `DasScopeAware.processDeclarations`.
 */
package com.intellij.database.model;

public interface DasScopeProcessor {
}
