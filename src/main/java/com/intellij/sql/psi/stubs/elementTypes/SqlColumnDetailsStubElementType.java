/*
 * Stub element type for column details clauses, whose stubs are SqlTargetNamedElementStub. factory
 * always uses SQL_COLUMN_SHORT_REFERENCE as the reference type. getRefName returns that same
 * type's toString wrapped in a StringRef.
 */
package com.intellij.sql.psi.stubs.elementTypes;

import com.intellij.sql.psi.SqlColumnDetailsClause;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.stubs.elementStubs.SqlTargetNamedElementStub;
import com.intellij.util.NotNullFunction;
import com.intellij.util.io.StringRef;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SqlColumnDetailsStubElementType
  extends SqlNamedStubElementType<SqlTargetNamedElementStub<SqlColumnDetailsClause>, SqlColumnDetailsClause> {

  public static NotNullFunction<String, SqlColumnDetailsStubElementType> factory() {
    return name -> new SqlColumnDetailsStubElementType(name, SqlCompositeElementTypes.SQL_COLUMN_SHORT_REFERENCE);
  }

  @Nullable
  public static StringRef getRefName() {
    return StringRef.fromString(SqlCompositeElementTypes.SQL_COLUMN_SHORT_REFERENCE.toString());
  }

  /**
   * This constructor accepts any reference type, including null; only factory pins it to the short
   * column reference.
   */
  public SqlColumnDetailsStubElementType(@NonNls @NotNull String debugName, @Nullable SqlReferenceElementType refType) {
    super(debugName, refType);
  }
}
