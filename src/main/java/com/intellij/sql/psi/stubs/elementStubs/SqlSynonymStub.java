/*
 * Stub for a synonym definition that keeps the synonym name, an optional target name and a public
 * flag. Reference types depend on the nearest enclosing alter statement stub, found by walking up
 * the parents, so both the synonym's own name reference and its target reference are parsed
 * against what that statement alters.
 */
package com.intellij.sql.psi.stubs.elementStubs;

import com.intellij.psi.stubs.StubElement;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlElementType;
import com.intellij.sql.psi.SqlNameElement;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlSynonymDefinition;
import com.intellij.sql.psi.stubs.elementTypes.SqlAlterStatementStubElementType;
import com.intellij.util.ObjectUtils;
import com.intellij.util.io.StringRef;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlSynonymStub extends SqlNamedElementStub<SqlSynonymDefinition> {
  private final StringRef myTargetName;
  private SqlReferenceExpression myTargetReference;
  private final boolean myPublic;

  public SqlSynonymStub(StubElement parent, @NotNull SqlElementType type, StringRef name, StringRef targetName, final boolean aPublic) {
    super(parent, type, name);
    myTargetName = targetName;
    myPublic = aPublic;
  }

  public String getTargetName() {
    return myTargetName == null ? null : myTargetName.getString();
  }

  public SqlReferenceExpression getTargetReference() {
    if (myTargetReference == null) {
      SqlNamedElementStub<?> stub = getAlterStatementStub();
      // With no stored target name inside an alter statement, the statement's own name reference
      // serves as the target; otherwise the stored target name is parsed, which gives null and
      // stays uncached when that name is missing.
      if (myTargetName == null && stub != null) {
        myTargetReference = stub.getNameReference(getReferenceTypeInner(stub));
      }
      else {
        myTargetReference = createReference(getReferenceTypeInner(stub), getTargetName());
      }
    }
    return myTargetReference;
  }

  public SqlNameElement getNameReference() {
    return super.getNameReference(getReferenceType());
  }

  public SqlReferenceElementType getReferenceType() {
    return getReferenceTypeInner(getAlterStatementStub());
  }

  @NotNull
  protected SqlReferenceElementType getReferenceTypeInner(@Nullable SqlNamedElementStub<?> stub) {
    // The cast relies on the stub coming from getAlterStatementStub, which only returns stubs
    // whose element type is an alter statement type.
    final SqlAlterStatementStubElementType<?> type = stub == null ? null : (SqlAlterStatementStubElementType<?>)stub.getElementType();
    String statementTarget = stub == null ? null : stub.getName();
    if (type == null) return SqlCompositeElementTypes.SQL_REFERENCE;
    // Without both names, the alter type's target reference type is used, falling back to
    // SQL_REFERENCE when it has none; with both, a table-targeting statement gives a short column
    // reference and anything else a plain reference.
    if (myTargetName == null || statementTarget == null) {
      return ObjectUtils.notNull(type.getTargetReferenceType(), SqlCompositeElementTypes.SQL_REFERENCE);
    }
    else {
      return type.getTargetReferenceType() == SqlCompositeElementTypes.SQL_TABLE_REFERENCE
             ? SqlCompositeElementTypes.SQL_COLUMN_SHORT_REFERENCE
             : SqlCompositeElementTypes.SQL_REFERENCE;
    }
  }

  @Nullable
  public SqlNamedElementStub<?> getAlterStatementStub() {
    StubElement<?> stub = getParentStub();
    // Nearest match wins; null when no ancestor is an alter statement.
    while (stub != null) {
      if (stub instanceof SqlNamedElementStub && stub.getElementType() instanceof SqlAlterStatementStubElementType) {
        return (SqlNamedElementStub<?>)stub;
      }
      stub = stub.getParentStub();
    }
    return null;
  }

  public boolean isPublic() {
    return myPublic;
  }
}
