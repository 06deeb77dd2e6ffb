// Stand-in for the IDE platform type StubElementRegistryService.
package com.intellij.psi.stubs;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Factories and serializers by element type, and serializers by external id, from the stub registry extensions. */
public final class StubElementRegistryService implements StubRegistry {
  private static StubElementRegistryService ourInstance;
  private final Map<IElementType, StubElementFactory<?, ?>> myFactories = new ConcurrentHashMap<>();
  private final Map<IElementType, StubSerializer<?>> mySerializers = new ConcurrentHashMap<>();
  private final Map<String, StubSerializer<?>> mySerializersById = new ConcurrentHashMap<>();

  public static synchronized @NotNull StubElementRegistryService getInstance() {
    if (ourInstance == null) {
      // Set first: extensions may create element types that register themselves through getInstance().
      ourInstance = new StubElementRegistryService();
      for (PluginManagerCore.ExtensionBean bean : PluginManagerCore.getExtensions("com.intellij.stubElementRegistryExtension")) {
        ((StubRegistryExtension)bean.instance()).register(ourInstance);
      }
    }
    return ourInstance;
  }

  @Override
  public void registerStubFactory(@NotNull IElementType type, @NotNull StubElementFactory<?, ?> factory) {
    myFactories.put(type, factory);
  }

  @Override
  public void registerStubSerializer(@NotNull IElementType type, @NotNull StubSerializer<?> serializer) {
    mySerializers.put(type, serializer);
    mySerializersById.put(serializer.getExternalId(), serializer);
  }

  public @Nullable StubElementFactory<?, ?> getStubFactory(@NotNull IElementType type) {
    return myFactories.get(type);
  }

  public @Nullable StubSerializer<?> getStubSerializer(@NotNull IElementType type) {
    return mySerializers.get(type);
  }

  public @Nullable StubSerializer<?> getStubSerializer(@NotNull String externalId) {
    return mySerializersById.get(externalId);
  }
}
