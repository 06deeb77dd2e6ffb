package com.intellij.sql.psi.stubs;

import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlNameElement;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.impl.SqlImplUtil;
import com.intellij.sql.psi.stubs.elementStubs.SqlNamedElementStub;
import com.intellij.sql.psi.stubs.elementTypes.SqlNamedStubElementType;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Stub-backed definition: name and kind come from the stub and its element type while the AST is not loaded. */
public class SqlStubbedDefinitionImpl<T extends SqlNamedElementStub<?>> extends SqlStubbedElement<T> implements SqlDefinition {
  public SqlStubbedDefinitionImpl(@NotNull ASTNode node) {
    super(node);
  }

  public SqlStubbedDefinitionImpl(@NotNull T stub) {
    super(stub, stub.getElementType());
  }

  protected @Nullable SqlReferenceElementType getTargetReferenceType() {
    // Null when the element type is not a named stub type. getKind() then reports NONE.
    return getIElementType() instanceof SqlNamedStubElementType<?, ?> type ? type.getTargetReferenceType() : null;
  }

  @Override
  public @Nullable SqlNameElement getNameElement() {
    T stub = getStub();
    SqlReferenceElementType type = getTargetReferenceType();
    // With a stub, the name comes from it without loading the AST.
    if (stub != null) return stub.getNameReference(type);
    // When there is no target type, any reference child counts as the name. The first name element
    // that is not skipped wins.
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      // another reference (e.g. the table of CREATE INDEX ON t) is not the name
      // (the name after CONSTRAINT is parsed as a constraint reference whatever the constraint is)
      if (child instanceof SqlReferenceExpression ref && type != null && ref.getReferenceElementType() != type &&
          ref.getReferenceElementType() != SqlCompositeElementTypes.SQL_CONSTRAINT_REFERENCE) continue;
      if (child instanceof SqlNameElement name) return name;
    }
    // No name element yields null, which getName() turns into "".
    return null;
  }

  /** The definitions of the class that belong to this one: its child stubs, or its children looking through non-definitions. */
  protected <E> @NotNull List<E> getOwnDefinitions(@NotNull Class<E> aClass) {
    List<E> result = new ArrayList<>();
    T stub = getStub();
    if (stub == null) {
      collect(this, aClass, result);
      return result;
    }
    // Only direct child stubs are taken; deeper stubs are not searched.
    for (StubElement<?> child : stub.getChildrenStubs()) {
      if (aClass.isInstance(child.getPsi())) result.add(aClass.cast(child.getPsi()));
    }
    return result;
  }

  /**
   * A matching child is not searched further. Other definitions and expressions are not entered,
   * so their contents are never collected.
   */
  private static <E> void collect(@NotNull PsiElement element, @NotNull Class<E> aClass, @NotNull List<E> result) {
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) result.add(aClass.cast(child));
      else if (!(child instanceof SqlDefinition) && !(child instanceof SqlExpression)) collect(child, aClass, result);
    }
  }

  @Override
  public @NotNull String getName() {
    SqlNameElement name = getNameElement();
    String text = name == null ? null : name.getName();
    // Never null: a missing name element or name gives "".
    return text == null ? "" : text;
  }

  @Override
  public @NotNull ObjectKind getKind() {
    SqlReferenceElementType type = getTargetReferenceType();
    return type == null ? ObjectKind.NONE : type.getTargetKind();
  }

  @Override
  public @Nullable PsiElement getParentRef() {
    // Always null for these definitions.
    return null;
  }

  public @NotNull DasObject getDasObject() {
    return this;
  }

  public boolean isValid() {
    return super.isValid();
  }

  /** The enclosing definition (e.g. the table of a column), found without resolving anything. */
  public @Nullable DasObject getDasParentWithoutResolve() {
    PsiElement parent = SqlImplUtil.getStubOrPsiParent(this);
    while (parent != null && !(parent instanceof SqlDefinition)) parent = SqlImplUtil.getStubOrPsiParent(parent);
    return (DasObject)parent;
  }

  /** The enclosing definition, or the object a qualified name (e.g. the schema of {@code s.t}) resolves to. */
  @Override
  public @Nullable DasObject getDasParent() {
    // The enclosing definition wins; resolution runs only when there is none.
    DasObject parent = getDasParentWithoutResolve();
    if (parent != null) return parent;
    SqlNameElement name = getNameElement();
    // Only a qualifier that is itself a reference is resolved. An unqualified name yields null.
    if (name instanceof SqlReferenceExpression && ((SqlReferenceExpression)name).getQualifierExpression() instanceof SqlReferenceExpression qualifier) {
      return SqlImplUtil.unwrapPsiToObject(qualifier.resolve());
    }
    return null;
  }

  public @Nullable BasicMetaObject<?> getMetaObject() {
    // The first meta object of this kind in the dialect's DBMS model, or null when the model has
    // none.
    return ContainerUtil.getFirstItem(ContainerUtil.newArrayList(
      DbImplUtilCore.getMetaModel(SqlImplUtil.getSqlDialectSafe(this).getDbms()).findMetaObjects(getKind())));
  }
}
