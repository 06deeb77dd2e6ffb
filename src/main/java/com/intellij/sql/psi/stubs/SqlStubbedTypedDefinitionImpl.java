/*
 * SQL definition element with a declared type, which is read from its stub when one exists and
 * otherwise from the parsed tree. getDasType turns the type element into a data type, falls back
 * to unknown when no type is present, and re-aliases table types to this definition. Subclasses
 * report nullability and default values; here they are always absent.
 */
package com.intellij.sql.psi.stubs;

import com.intellij.database.types.DasType;
import com.intellij.database.types.DasTypeSystemBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlNameElement;
import com.intellij.sql.psi.SqlTableType;
import com.intellij.sql.psi.SqlTypeElement;
import com.intellij.sql.psi.SqlTypedDefinition;
import com.intellij.sql.psi.stubs.elementStubs.SqlTypedDefinitionStub;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlStubbedTypedDefinitionImpl<T extends SqlTypedDefinitionStub<?>> extends SqlStubbedDefinitionImpl<T> implements SqlTypedDefinition {
  public SqlStubbedTypedDefinitionImpl(@NotNull ASTNode node) {
    super(node);
  }

  public SqlStubbedTypedDefinitionImpl(T stub) {
    super(stub);
  }

  @Nullable
  public SqlTypeElement getTypeElement() {
    return getTypeElementSimple();
  }

  @Nullable
  protected SqlTypeElement getTypeElementSimple() {
    SqlTypedDefinitionStub<?> stub = (SqlTypedDefinitionStub<?>)getStub();
    if (stub != null) {
      return stub.getTypeElement();
    }

    // Without a stub, the type is expected after the name, so the search scans the name element's
    // following siblings; only when there is no name does it take the first child of type
    // SqlTypeElement.
    SqlNameElement hint = getNameElement();
    return hint != null ? PsiTreeUtil.getNextSiblingOfType(hint, SqlTypeElement.class) : findChildByClass(SqlTypeElement.class);
  }

  @Override
  @NotNull
  public DasType getDasType() {
    SqlTypeElement type = getTypeElement();
    DasType dasType = type == null ? DasTypeSystemBase.UNKNOWN : type.getDasType();
    // A table type is re-aliased with this definition as owner, a null name and an empty list,
    // which ties it to the declaring definition; any other type is returned unchanged.
    return dasType instanceof SqlTableType tableType? tableType.alias(null, this, Collections.emptyList()) : dasType;
  }

  public boolean isNotNull() {
    return false;
  }

  @Nullable
  public String getDefault() {
    return null;
  }
}
