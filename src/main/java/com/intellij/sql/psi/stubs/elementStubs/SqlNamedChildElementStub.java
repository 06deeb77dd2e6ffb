/*
 * Named stub that also records the name of its parent object and turns that name into a reference
 * expression when first asked.
 */
package com.intellij.sql.psi.stubs.elementStubs;

import com.intellij.psi.stubs.StubElement;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlElementType;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.util.io.StringRef;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlNamedChildElementStub<T extends SqlDefinition> extends SqlNamedElementStub<T> {
  protected final StringRef myParent;
  private SqlReferenceExpression myParentReference;

  public SqlNamedChildElementStub(final StubElement parent, @NotNull final SqlElementType elementType, @Nullable StringRef name, @Nullable final StringRef parentName) {
    super(parent, elementType, name);
    myParent = parentName;
  }

  @Nullable
  public String getParentName() {
    return myParent == null ? null : myParent.getString();
  }

  @Nullable
  public SqlReferenceExpression getParentReference(@NotNull SqlReferenceElementType type) {
    // The cache ignores the type argument: once a reference exists, later calls get the one built
    // with the first type. A blank or null parent name gives null, which is not cached.
    if (myParentReference == null) {
      myParentReference = createReference(type, getParentName());
    }
    return myParentReference;
  }
}
