/*
 * Leaf block for default constraint nodes; inherits all of SqlBlock's behavior.
 */
package com.intellij.sql.formatter.model;

public class SqlColumnDefaultBlock extends SqlBlock {
}
