/*
 * Builds typed-definition stubs from PSI elements. createStub takes the type element and the
 * default text from the element, with separate handling for a SqlCreateTypeStatementImpl, and
 * passes them into a new SqlTypedDefinitionStub along with the name and the properties built by
 * the parent factory. The static helper and the constructor only bind the factory to a named stub
 * element type, which createStub reuses.
 */
package com.intellij.sql.psi.stubs.factories;

import com.intellij.psi.stubs.StubElement;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlTypeElement;
import com.intellij.sql.psi.impl.SqlCreateTypeStatementImpl;
import com.intellij.sql.psi.stubs.SqlStubbedTypedDefinitionImpl;
import com.intellij.sql.psi.stubs.elementStubs.SqlTypedDefinitionStub;
import com.intellij.sql.psi.stubs.elementTypes.SqlNamedStubElementType;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

public class SqlTypedDefinitionStubElementFactory<S extends SqlTypedDefinitionStub<T>, T extends SqlDefinition> extends SqlDefinitionExStubElementFactory<S, T> {
  /**
   * Each call returns a new factory, as the contract states, even for the same element type.
   */
  @Contract("_ -> new")
  @NotNull
  public static SqlTypedDefinitionStubElementFactory<?, ?> getTypedDefinitionStubElementFactory(@NotNull SqlNamedStubElementType elementType) {
    return new SqlTypedDefinitionStubElementFactory<>(elementType);
  }

  public SqlTypedDefinitionStubElementFactory(@NotNull SqlNamedStubElementType elementType) {
    super(elementType);
  }

  @NotNull
  @Override
  public S createStub(@NotNull T psi, StubElement<?> parentStub) {
    // A SqlCreateTypeStatementImpl supplies its aliased type element. Any other psi is cast to
    // SqlStubbedTypedDefinitionImpl without a check, so it must be of that class.
    SqlTypeElement typeElement = psi instanceof SqlCreateTypeStatementImpl
                                 ? ((SqlCreateTypeStatementImpl)psi).getAliasedTypeElement()
                                 : ((SqlStubbedTypedDefinitionImpl)psi).getTypeElement();
    // A SqlCreateTypeStatementImpl always gets a null default. Other definitions pass on whatever
    // getDefault returns.
    String def = psi instanceof SqlCreateTypeStatementImpl ? null : ((SqlStubbedTypedDefinitionImpl)psi).getDefault();
    //noinspection unchecked
    return (S)new SqlTypedDefinitionStub<T>(parentStub, elementType, asStringRef(psi.getNameElement()), buildProperties(psi), asStringRef(typeElement), def);
  }
}
