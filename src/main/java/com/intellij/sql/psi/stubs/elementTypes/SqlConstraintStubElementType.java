/*
 * Stub element type for constraint definitions, with SqlConstraintStub as its stub. factory
 * captures a required reference type and creates one element type per debug name.
 * getConstraintType maps this instance to a SqlConstraintDefinition.Type by identity.
 */
package com.intellij.sql.psi.stubs.elementTypes;

import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlConstraintDefinition;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.stubs.elementStubs.SqlConstraintStub;
import com.intellij.util.NotNullFunction;

import org.jetbrains.annotations.NotNull;

public class SqlConstraintStubElementType extends SqlDefinitionStubElementType<SqlConstraintStub, SqlConstraintDefinition> {
  public static NotNullFunction<String, SqlConstraintStubElementType> factory(@NotNull SqlReferenceElementType refType) {
    return name -> new SqlConstraintStubElementType(name, refType);
  }

  public SqlConstraintStubElementType(@NotNull String debugName,
                                      @NotNull SqlReferenceElementType refType) {
    super(debugName, refType);
  }

  public SqlConstraintDefinition.Type getConstraintType() {
    // The checks compare identity, so only the exact constants in SqlCompositeElementTypes match.
    // A separate instance, even one made by factory with the same debug name, falls through to
    // OTHER. For example, SQL_CHECK_CONSTRAINT_DEFINITION gives CHECK, while any element type
    // other than these five gives OTHER.
    if (this == SqlCompositeElementTypes.SQL_NOT_NULL_CONSTRAINT_DEFINITION) {
      return SqlConstraintDefinition.Type.NOT_NULL;
    }
    if (this == SqlCompositeElementTypes.SQL_NULLABLE_CONSTRAINT_DEFINITION) {
      return SqlConstraintDefinition.Type.NULLABLE;
    }
    if (this == SqlCompositeElementTypes.SQL_COLLATE_CONSTRAINT_DEFINITION) {
      return SqlConstraintDefinition.Type.COLLATE;
    }
    if (this == SqlCompositeElementTypes.SQL_CHECK_CONSTRAINT_DEFINITION) {
      return SqlConstraintDefinition.Type.CHECK;
    }
    if (this == SqlCompositeElementTypes.SQL_DEFAULT_CONSTRAINT_DEFINITION) {
      return SqlConstraintDefinition.Type.DEFAULT;
    }
    return SqlConstraintDefinition.Type.OTHER;
  }
}
