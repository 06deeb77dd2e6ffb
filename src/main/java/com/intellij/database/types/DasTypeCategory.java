/*
 * Coarse value categories that type checks and implicit conversions compare.
 */
package com.intellij.database.types;

public enum DasTypeCategory { UNKNOWN, BOOLEAN, NUMBER, STRING, DATETIME, BINARY, RECORD, REFERENCE, COLLECTION }
