/*
 * Leaf block for comma tokens; only its class sets it apart.
 */
package com.intellij.sql.formatter.model;

public class SqlComma extends SqlBlock {
}
