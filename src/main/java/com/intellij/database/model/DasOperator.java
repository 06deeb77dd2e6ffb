/*
 * An operator is a routine and adds no members of its own.
 */
package com.intellij.database.model;

public interface DasOperator extends DasRoutine {
}
