/*
 * Stub for a named SQL element that also keeps, as a StringRef, the name of the reference element
 * type used to resolve its name. getTargetType turns that string into a SqlReferenceElementType
 * once, through SqlTokenRegistry, and caches it. getNameReference and getNameReferences use that
 * type when the caller passes null, then hand off to the parent stub.
 */
package com.intellij.sql.psi.stubs.elementStubs;

import com.intellij.psi.stubs.StubElement;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlElement;
import com.intellij.sql.psi.SqlElementType;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.util.SqlTokenRegistry;
import com.intellij.util.ObjectUtils;
import com.intellij.util.io.StringRef;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlTargetNamedElementStub<T extends SqlElement> extends SqlNamedElementStub<T> {
  protected final StringRef myTarget;
  /**
   * Filled lazily by getTargetType and stays null until its first call.
   */
  protected SqlReferenceElementType myTargetType;

  public SqlTargetNamedElementStub(StubElement<?> parent,
                                   @NotNull SqlElementType elementType,
                                   @Nullable StringRef name,
                                   @Nullable StringRef target) {
    super(parent, elementType, name);
    myTarget = target;
  }

  @Override
  @Nullable
  public SqlReferenceExpression getNameReference(@Nullable SqlReferenceElementType type) {
    return super.getNameReference(type != null ? type : getTargetType());
  }

  @NotNull
  public SqlReferenceElementType getTargetType() {
    if (myTargetType == null) {
      // Three cases fall back to SQL_REFERENCE: a null target, a name the registry does not find,
      // or a composite type that is not a reference type. The result is therefore never null.
      myTargetType = ObjectUtils.notNull(ObjectUtils.tryCast(myTarget == null ? null : SqlTokenRegistry.findCompositeType(myTarget.getString()),
                                                             SqlReferenceElementType.class),
                                         SqlCompositeElementTypes.SQL_REFERENCE);
    }
    return myTargetType;
  }

  @Nullable
  public String getTarget() {
    return myTarget == null ? null : myTarget.getString();
  }

  @Override
  public List<SqlReferenceExpression> getNameReferences(@Nullable SqlReferenceElementType type, @NotNull String separator) {
    // A caller-supplied type wins; only null falls back to the target type.
    return super.getNameReferences(type != null ? type : getTargetType(), separator);
  }
}
