// Stand-in for the IDE platform type StubSerializer.
package com.intellij.psi.stubs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;

public interface StubSerializer<T extends StubElement<?>> {
  /** Names the serializer in written stub trees. */
  @NotNull String getExternalId();

  void serialize(@NotNull T stub, @NotNull StubOutputStream dataStream) throws IOException;

  @NotNull T deserialize(@NotNull StubInputStream dataStream, @Nullable StubElement<?> parentStub) throws IOException;

  void indexStub(@NotNull T stub, @NotNull IndexSink sink);
}
