/*
 * The statement kinds a trigger fires on; their declaration order is the sort order.
 */
package com.intellij.database.model;

public enum TrigEvent { SELECT, INSERT, UPDATE, DELETE }
