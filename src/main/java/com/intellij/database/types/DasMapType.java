/*
 * Marks map types; the category helpers count them as collections.
 */
package com.intellij.database.types;

public interface DasMapType extends DasType {
}
