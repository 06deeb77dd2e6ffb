/*
 * A model object that also reports whether it is hidden.
 */
package com.intellij.database.model;

public interface DasHideableObject extends DasObject {
  boolean isHidden();
}
