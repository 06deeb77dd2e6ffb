/*
 * A key constraint that says whether it is the primary key.
 */
package com.intellij.database.model;

public interface DasTableKey extends DasConstraint {
  boolean isPrimary();
}
