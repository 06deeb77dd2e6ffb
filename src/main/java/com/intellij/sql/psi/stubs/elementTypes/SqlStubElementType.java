/*
 * Base for SQL element types that have stubs. It decides whether a node gets a stub by looking up
 * the stub factory registered for this element type and asking that factory. The one-argument
 * overload uses the application-wide StubElementRegistryService.
 */
package com.intellij.sql.psi.stubs.elementTypes;

import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubElementFactory;
import com.intellij.psi.stubs.StubElementRegistryService;
import com.intellij.sql.psi.SqlElement;
import com.intellij.sql.psi.SqlElementType;

import java.util.Objects;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@ApiStatus.Obsolete
public abstract class SqlStubElementType<S extends StubElement<T>, T extends SqlElement> extends SqlElementType {
  public SqlStubElementType(@NonNls @NotNull String debugName) {
    super(debugName);
  }

  public boolean shouldCreateStubForNode(@NotNull ASTNode node) {
    return shouldCreateStubForNode(StubElementRegistryService.getInstance(), node);
  }

  public boolean shouldCreateStubForNode(@NotNull StubElementRegistryService registryService, @NotNull ASTNode node) {
    // requireNonNull throws NullPointerException when no stub factory is registered for this
    // element type.
    StubElementFactory<?, ?> stubFactory = Objects.requireNonNull(registryService.getStubFactory(this));
    return stubFactory.shouldCreateStub(node);
  }
}
