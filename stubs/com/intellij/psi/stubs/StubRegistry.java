// Stand-in for the IDE platform type StubRegistry.
package com.intellij.psi.stubs;

import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public interface StubRegistry {
  void registerStubFactory(@NotNull IElementType type, @NotNull StubElementFactory<?, ?> factory);

  void registerStubSerializer(@NotNull IElementType type, @NotNull StubSerializer<?> serializer);
}
