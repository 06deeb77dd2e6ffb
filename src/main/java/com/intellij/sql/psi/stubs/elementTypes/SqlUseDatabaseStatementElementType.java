/*
 * Stub element type for use database statements, built on the plain named stub type rather than a
 * definition type; factory returns a function that builds one element type per debug name with the
 * given reference type.
 */
package com.intellij.sql.psi.stubs.elementTypes;

import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.SqlUseDatabaseStatement;
import com.intellij.sql.psi.stubs.elementStubs.SqlNamedElementStub;
import com.intellij.util.NotNullFunction;

public class SqlUseDatabaseStatementElementType
  extends SqlNamedStubElementType<SqlNamedElementStub<SqlUseDatabaseStatement>, SqlUseDatabaseStatement> {
  public static NotNullFunction<String, SqlUseDatabaseStatementElementType> factory(SqlReferenceElementType referenceType) {
    return name -> new SqlUseDatabaseStatementElementType(name, referenceType);
  }

  /**
   * Neither argument carries a nullness annotation, so the superclass constructor alone decides
   * what null inputs do.
   */
  public SqlUseDatabaseStatementElementType(String debugName, SqlReferenceElementType refType) {
    super(debugName, refType);
  }
}
