/*
 * A marker type for model objects that are namespaces; it adds no members.
 */
package com.intellij.database.model;

public interface DasNamespace extends DasObject {
}
