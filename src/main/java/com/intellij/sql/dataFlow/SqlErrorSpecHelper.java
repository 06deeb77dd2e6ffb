/*
 * A helper with one shared default instance and no members.
 */
package com.intellij.sql.dataFlow;

public class SqlErrorSpecHelper {
  public static final SqlErrorSpecHelper DEFAULT_INSTANCE = new SqlErrorSpecHelper();
}
