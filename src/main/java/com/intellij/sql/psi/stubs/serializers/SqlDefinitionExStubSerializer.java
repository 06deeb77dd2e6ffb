/*
 * Serializes definition stubs together with a database-model element and its leftover properties.
 * The stream holds the name, then the meta-object kind codes from the element up to the root, then
 * a count, then name/value pairs. On load, the enclosing file stub's SQL dialect supplies the
 * Dbms, which selects the meta model used to rebuild the meta-object path. A fresh model element
 * is then created from that meta object. The properties the element accepts go into it, and the
 * rest stay in the stub's map.
 */
package com.intellij.sql.psi.stubs.serializers;

import com.intellij.database.Dbms;
import com.intellij.database.model.NameValue;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.database.model.serialization.PropertiesTracker;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.PsiFileStub;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlElementType;
import com.intellij.sql.psi.stubs.elementStubs.SqlDefinitionStub;
import com.intellij.util.ObjectUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlDefinitionExStubSerializer<S extends SqlDefinitionStub<T>, T extends SqlDefinition> extends SqlDefinitionStubSerializer<S, T> {
  @Contract("_ -> new")
  @NotNull
  public static SqlDefinitionStubSerializer<?, ?> getDefinitionStubSerializer(@NotNull SqlElementType elementType) {
    return new SqlDefinitionExStubSerializer<>(elementType);
  }

  public SqlDefinitionExStubSerializer(@NotNull SqlElementType elementType) {
    super(elementType);
  }

  @Override
  public void indexStub(@NotNull S stub, @NotNull IndexSink sink) {
    super.indexStub(stub, sink);
  }

  @Override
  public void serialize(@NotNull S stub, @NotNull StubOutputStream dataStream) throws IOException {
    super.serialize(stub, dataStream);
    // Written after the name, so deserialize must read the name before calling loadProperties, as
    // it does.
    saveProperties(dataStream, stub.getElement(), stub.getProperties());
  }

  /**
   * The name argument is evaluated before loadProperties, matching the write order. The unchecked
   * cast only holds where S is SqlDefinitionStub itself, which is why SqlForeignKeyStubSerializer
   * overrides this method.
   */
  @NotNull
  @Override
  public S deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    //noinspection unchecked
    return (S)new SqlDefinitionStub<>(parentStub, elementType, dataStream.readName(), loadProperties(parentStub, dataStream));
  }

  /**
   * The meta-object chain goes first because loadProperties needs it to create the element before
   * it can import any pairs.
   */
  public static void saveProperties(@NotNull StubOutputStream dataStream,
                                    @NotNull BasicElement element,
                                    @NotNull Map<String, String> properties) throws IOException {
    saveMetaObject(dataStream, element.getMetaObject());

    List<NameValue> objProps = new ArrayList<>();
    element.exportProperties((name, value) -> objProps.add(new NameValue(name, value)));

    // One count covers both lists, so the loader reads all pairs in a single loop. If a name
    // appears in both lists, the loader's HashMap keeps the later value, which comes from the
    // stub's own properties.
    dataStream.writeVarInt(properties.size() + objProps.size());

    for (NameValue e : objProps) {
      dataStream.writeName(e.getName());
      dataStream.writeUTFFast(e.getValue());
    }

    for (Map.Entry<String, String> e : properties.entrySet()) {
      dataStream.writeName(e.getKey());
      dataStream.writeUTFFast(e.getValue());
    }
  }

  // Writes the kind codes from the given object up to the root.
  protected static void saveMetaObject(@NotNull StubOutputStream dataStream, BasicMetaObject<?> meta) throws IOException {
    BasicMetaObject<?> cur = meta;
    while (cur != null) {
      // For an object whose parent's parent is the root, this writes three codes: the object's,
      // the parent's and the root's. The loader stops only at the ROOT code, so the chain written
      // must end with it.
      dataStream.writeName(cur.kind.code());
      cur = cur.getParent();
    }
  }

  @NotNull
  public static SqlDefinitionStub.ModelInfo loadProperties(@Nullable StubElement<?> parent, @NotNull StubInputStream dataStream) throws IOException {
    // The Dbms comes from the parent chain and not from the stream, so the same bytes load only
    // under a stub tree rooted in an SQL-dialect file.
    BasicMetaModel<?> metaModel = DbImplUtilCore.getMetaModel(getDbms(parent));

    BasicMetaObject<?> meta = loadMetaObject(metaModel, dataStream);
    BasicModElement element = (BasicModElement)meta.newDataObject();

    int cnt = dataStream.readVarInt();
    // With no pairs there is nothing to import, so an empty map is returned and no tracker is
    // built.
    if (cnt == 0) {
      return new SqlDefinitionStub.ModelInfo(element, Collections.emptyMap());
    }

    Map<String, String> objectProps = new HashMap<>();
    for (int i = 0; i < cnt; i++) {
      String prop = dataStream.readNameString();
      // A missing property name would corrupt the map key, so the read fails with an IOException.
      if (prop == null) throw new IOException("Prop name is null");
      String value = dataStream.readUTFFast();
      objectProps.put(prop, value);
    }

    // The tracker records which names importProperties took. Those names are removed, and only the
    // unconsumed pairs become stub properties in an unmodifiable copy.
    PropertiesTracker<String> tracker = new PropertiesTracker<>(objectProps);
    element.importProperties(tracker);
    for (String prop : tracker.getConsumed()) objectProps.remove(prop);

    return new SqlDefinitionStub.ModelInfo(element, Map.copyOf(objectProps));
  }

  @NotNull
  protected static Dbms getDbms(@Nullable StubElement<?> parent) throws IOException {
    // Walks up to the nearest PsiFileStub. If there is none, or its language is not a
    // SqlLanguageDialect, an IOException is thrown instead of a default Dbms being used.
    while (parent != null && !(parent instanceof PsiFileStub<?>)) {
      parent = parent.getParentStub();
    }
    PsiFileStub<?> fileStub = ObjectUtils.tryCast(parent, PsiFileStub.class);
    SqlLanguageDialect dialect =
      fileStub == null ? null : ObjectUtils.tryCast(fileStub.getFileElementType().getLanguage(), SqlLanguageDialect.class);
    if (dialect == null) {
      throw new IOException("No sql language");
    }

    return dialect.getDbms();
  }

  // Reads kind codes up to ROOT, then resolves the path from the root downwards.
  private static BasicMetaObject<?> loadMetaObject(BasicMetaModel<?> metaModel, StubInputStream dataStream) throws IOException {
    // Example: codes A, B, ROOT give a path of [A, B]. The loop below then finds B under the root,
    // then A under B. An unknown code or a missing child ends the load with an IOException.
    List<ObjectKind> path = new ArrayList<>(6);

    while (true) {
      String code = dataStream.readNameString();
      ObjectKind kind = ObjectKind.getKind(code);
      if (kind == null) throw new IOException("No kind " + code);
      if (kind == ObjectKind.ROOT) break;
      path.add(kind);
    }

    BasicMetaObject<?> meta = metaModel.root;
    for (int i = path.size() - 1; i >= 0; i--) {
      ObjectKind kind = path.get(i);
      BasicMetaObject<?> next = BasicMetaUtils.findChild(meta, kind);
      if (next == null) {
        throw new IOException("No " + kind.code() + " in " + meta.toString());
      }
      meta = next;
    }

    return meta;
  }
}
