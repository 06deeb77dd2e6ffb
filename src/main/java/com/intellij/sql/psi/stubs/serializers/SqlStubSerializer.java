/*
 * Base for the SQL stub serializers. It keeps the element type each serializer handles, derives an
 * external id from that type, and adds no index entries by default. It also offers a helper that
 * records a named stub's short name in a given stub index.
 */
package com.intellij.sql.psi.stubs.serializers;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubIndexKey;
import com.intellij.psi.stubs.StubSerializer;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlElement;
import com.intellij.sql.psi.SqlElementType;
import com.intellij.sql.psi.stubs.elementStubs.SqlNamedElementStub;

import org.jetbrains.annotations.NotNull;

public abstract class SqlStubSerializer<S extends StubElement<T>, T extends SqlElement> implements StubSerializer<S> {
  @NotNull
  protected final SqlElementType elementType;

  public SqlStubSerializer(@NotNull SqlElementType elementType) {
    this.elementType = elementType;
  }

  /**
   * Empty by default, so a stub type adds no index entries unless its serializer overrides this.
   */
  @Override
  public void indexStub(@NotNull S stub,
                        @NotNull IndexSink sink) {
  }

  @NotNull
  public String getExternalId() {
    // The id is built from the element type's string form, so serializers created for the same
    // element type share one id.
    return "sql." + elementType;
  }

  /**
   * Indexes only the part of the name after its last dot, so "schema.orders" is recorded as
   * "orders". A null name, or an empty short name, adds no entry at all.
   */
  protected static <T extends SqlNamedElementStub<? extends SqlDefinition>> void indexNamedStub(T stub,
                                                                                                StubIndexKey<String, SqlDefinition> key,
                                                                                                IndexSink sink) {
    String name = stub.getName();
    String shortName = name == null? null:StringUtil.getShortName(name);
    if (shortName == null || shortName.isEmpty()) return;
    char c = shortName.charAt(0);
    String nameToIndex;
    // Quoted names longer than two characters are indexed without their delimiters. The end index
    // drops the closing delimiter, so "'abc'" becomes "abc".
    if (shortName.length() > 2 && (c == '\'' || c == '"' || c == '`' || c == '[')) {
      nameToIndex = shortName.substring(1, shortName.length() - 1);
    } else {
      // Unquoted names are indexed as they are, and so are names of two characters or fewer, so
      // "''" stays "''".
      nameToIndex = shortName;
    }
    sink.occurrence(key, nameToIndex);
  }
}
