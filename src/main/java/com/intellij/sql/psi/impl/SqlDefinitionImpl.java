/*
 * A PSI definition whose name comes from its first SqlNameElement child and whose object kind
 * comes from that child's reference type, with pattern-symbol definitions as the one fixed
 * exception. It serves as its own DasObject. Its DAS parent is found by walking up the PSI tree to
 * the nearest enclosing SqlDefinition, skipping any other elements in between.
 */
package com.intellij.sql.psi.impl;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlDbElementType;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlNameElement;
import com.intellij.sql.psi.SqlPatternSymbolDefinition;
import com.intellij.sql.psi.SqlReferenceExpression;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A definition that is not stubbed; its kind is the target kind of its name reference. */
public class SqlDefinitionImpl extends SqlCompositeElementImpl implements SqlDefinition {
  public SqlDefinitionImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Override
  public @Nullable SqlNameElement getNameElement() {
    return findChildByClass(SqlNameElement.class);
  }

  @Override
  public @NotNull String getName() {
    SqlNameElement name = getNameElement();
    String text = name == null ? null : name.getName();
    // An element without a name child, or whose name child yields null, gets the empty string, so
    // callers never receive null.
    return text == null ? "" : text;
  }

  @Override
  public @NotNull ObjectKind getKind() {
    // This is checked first, so a pattern-symbol definition keeps its kind even when its name
    // element is a reference with another target kind.
    if (this instanceof SqlPatternSymbolDefinition) return SqlDbElementType.PATTERN_SYMBOL;
    return getNameElement() instanceof SqlReferenceExpression ref ? ref.getReferenceElementType().getTargetKind() : ObjectKind.NONE;
  }

  @Override
  public @Nullable PsiElement getParentRef() {
    return null;
  }

  public @NotNull DasObject getDasObject() {
    return this;
  }

  @Override
  public @Nullable DasObject getDasParent() {
    // The walk starts at the parent, so the element is never its own DAS parent; null comes back
    // when no ancestor up to the root is a SqlDefinition.
    for (PsiElement p = getParent(); p != null; p = p.getParent()) {
      if (p instanceof SqlDefinition) return (DasObject)p;
    }
    return null;
  }
}
