// Stand-in for the IDE platform type StubTree.
package com.intellij.psi.stubs;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A file's stub tree: built from its tree, written to bytes and read back through the registered serializers
 * (each stub as the serializer's external id, its data, its child count, its children), and indexed.
 */
public final class StubTree {
  private final StubElement<?> myRoot;

  public StubTree(@NotNull StubElement<?> root) {
    myRoot = root;
  }

  public @NotNull StubElement<?> getRoot() {
    return myRoot;
  }

  /** Built by the builder of the language's {@code languageStubDefinition}, or the default one. */
  public static @NotNull StubTree build(@NotNull PsiFile file) {
    Object definition = PluginManagerCore.forLanguage("com.intellij.languageStubDefinition", file.getLanguage());
    StubBuilder builder = definition == null ? new DefaultStubBuilder() : ((LanguageStubDefinition)definition).getBuilder();
    return new StubTree(builder.buildStubTree(file));
  }

  /** Every stub, parents before their children. */
  public @NotNull List<StubElement<?>> getPlainList() {
    List<StubElement<?>> list = new ArrayList<>();
    collect(myRoot, list);
    return list;
  }

  private static void collect(@NotNull StubElement<?> stub, @NotNull List<StubElement<?>> list) {
    list.add(stub);
    for (StubElement<?> child : stub.getChildrenStubs()) collect(child, list);
  }

  public byte @NotNull [] serialize() throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (StubOutputStream out = new StubOutputStream(bytes)) {
      write(myRoot, out);
    }
    return bytes.toByteArray();
  }

  private static void write(@NotNull StubElement<?> stub, @NotNull StubOutputStream out) throws IOException {
    StubSerializer<StubElement<?>> serializer = serializer(stub);
    out.writeName(serializer.getExternalId());
    serializer.serialize(stub, out);
    out.writeVarInt(stub.getChildrenStubs().size());
    for (StubElement<?> child : stub.getChildrenStubs()) write(child, out);
  }

  /** Reads a tree written by {@link #serialize()}; its root is bound to {@code file} when given. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static @NotNull StubTree read(byte @NotNull [] bytes, @Nullable PsiFile file) throws IOException {
    StubElement<?> root;
    try (StubInputStream in = new StubInputStream(new ByteArrayInputStream(bytes))) {
      root = read(in, null);
    }
    if (file != null && root instanceof StubBase base) base.setPsi(file);
    return new StubTree(root);
  }

  @SuppressWarnings("unchecked")
  private static @NotNull StubElement<?> read(@NotNull StubInputStream in, @Nullable StubElement<?> parent) throws IOException {
    String id = in.readNameString();
    StubSerializer<?> serializer = id == null ? null : StubElementRegistryService.getInstance().getStubSerializer(id);
    if (serializer == null) throw new IOException("No stub serializer with id " + id);
    // The stub joins its parent's children in its constructor.
    StubElement<?> stub = serializer.deserialize(in, parent);
    for (int i = in.readVarInt(); i > 0; i--) read(in, stub);
    return stub;
  }

  /**
   * The occurrences each stub's serializer reports, by index key, then value, in tree order.
   * Every index registered as a {@code stubIndex} is present; an occurrence in an unregistered one is an error.
   */
  public @NotNull Map<StubIndexKey<?, ?>, Map<Object, List<StubElement<?>>>> index() {
    Map<StubIndexKey<?, ?>, Map<Object, List<StubElement<?>>>> indexes = new LinkedHashMap<>();
    for (PluginManagerCore.ExtensionBean bean : PluginManagerCore.getExtensions("com.intellij.stubIndex")) {
      indexes.put(((StubIndexExtension<?, ?>)bean.instance()).getKey(), new LinkedHashMap<>());
    }
    for (StubElement<?> stub : getPlainList()) {
      serializer(stub).indexStub(stub, new IndexSink() {
        @Override
        public <Psi extends PsiElement, K> void occurrence(@NotNull StubIndexKey<K, Psi> indexKey, @NotNull K value) {
          Map<Object, List<StubElement<?>>> index = indexes.get(indexKey);
          if (index == null) throw new IllegalStateException("Stub index " + indexKey + " is not registered");
          index.computeIfAbsent(value, v -> new ArrayList<>()).add(stub);
        }
      });
    }
    return indexes;
  }

  @SuppressWarnings("unchecked")
  private static @NotNull StubSerializer<StubElement<?>> serializer(@NotNull StubElement<?> stub) {
    StubSerializer<?> serializer = StubElementRegistryService.getInstance().getStubSerializer(stub.getElementType());
    if (serializer == null) throw new IllegalStateException("No stub serializer for " + stub.getElementType());
    return (StubSerializer<StubElement<?>>)serializer;
  }
}
