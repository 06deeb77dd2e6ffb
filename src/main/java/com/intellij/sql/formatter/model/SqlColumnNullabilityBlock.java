/*
 * Leaf block for not-null and nullable constraint nodes; adds no behavior.
 */
package com.intellij.sql.formatter.model;

public class SqlColumnNullabilityBlock extends SqlBlock {
}
