/*
 * Supplies definition stub element types looked up by debug name: getDefinitionType hands
 * SqlTokenRegistry the name and a factory, and the factory builds a new
 * SqlDefinitionExStubElementType that carries the given reference type.
 */
package com.intellij.sql.psi.stubs.elementTypes;

import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.stubs.elementStubs.SqlDefinitionStub;
import com.intellij.sql.util.SqlTokenRegistry;
import com.intellij.util.NotNullFunction;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlDefinitionExStubElementType<S extends SqlDefinitionStub<T>, T extends SqlDefinition> extends SqlDefinitionStubElementType<S, T> {

  /**
   * Captures refType, which may be null, so every type this factory creates gets the same target
   * reference type.
   */
  private static NotNullFunction<String, SqlDefinitionStubElementType<?, ?>> factory(final @Nullable SqlReferenceElementType refType) {
    return debugName -> new SqlDefinitionExStubElementType<>(debugName, refType);
  }

  /**
   * refType reaches only the factory, so it takes effect only when the registry calls that factory
   * for this debug name; the unchecked cast relies on the registry result being a definition type.
   */
  public static SqlDefinitionStubElementType<?, ?> getDefinitionType(@NotNull String debugName, final @Nullable SqlReferenceElementType refType) {
    //noinspection unchecked
    return (SqlDefinitionStubElementType<?, ?>)SqlTokenRegistry.getCompositeType(debugName, factory(refType));
  }

  public SqlDefinitionExStubElementType(@NonNls @NotNull String debugName, @Nullable SqlReferenceElementType type) {
    super(debugName, type);
  }
}
