/*
 * Base PSI element for SQL constructs that can be built either from a stub or from an AST node,
 * and that plugs them into the SQL visitor, name presentation and declaration-resolution
 * machinery. Callers get the element type through getIElementType, because getElementType always
 * throws. Icons default to none, but subclasses can still reach the platform icon through
 * getIconSuper. Declaration processing walks the element's children through the shared SQL helper.
 * Implicit-context processing adds nothing and tells callers to stop once a match is found there.
 */
package com.intellij.sql.psi.stubs;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlCompositeElement;
import com.intellij.sql.psi.SqlImplicitDeclarationsProvider;
import com.intellij.sql.psi.SqlScopeProcessor;
import com.intellij.sql.psi.SqlVisitor;
import com.intellij.sql.psi.impl.SqlImplUtil;
import com.intellij.sql.psi.stubs.elementTypes.SqlStubElementType;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlStubbedElement<T extends StubElement<?>> extends StubBasedPsiElementBase<T> implements SqlCompositeElement, SqlImplicitDeclarationsProvider, StubBasedPsiElement<T> {
  public SqlStubbedElement(T stub, @NotNull IElementType nodeType) {
    super(stub, nodeType);
  }

  public SqlStubbedElement(ASTNode node) {
    super(node);
    // The AST constructor accepts only nodes whose type is a SqlStubElementType; any other node
    // fails at once with an AssertionError that carries the offending type.
    if (!(node.getElementType() instanceof SqlStubElementType)) {
      throw new AssertionError(node.getElementType());
    }
  }

  @Override
  public IElementType getIElementType() {
    return getElementTypeImpl();
  }

  @NotNull
  public IStubElementType getElementType() {
    // Throws so that no caller relies on the IStubElementType signature; the real type, taken from
    // the stub or the node, comes from getIElementType.
    throw new UnsupportedOperationException("Use getIElementType() instead");
  }

  public Icon getIcon() {
    return null;
  }

  @Override
  @Nullable
  public Icon getIcon(int flags) {
    // Routes the platform's flag-based icon request to the no-argument getIcon, so subclasses
    // override only that one method.
    return getIcon();
  }

  @Override
  public String getName() {
    return SqlImplUtil.getPresentableName(this, null);
  }

  /**
   * Lets a subclass that overrides getIcon() still use the platform's own icon computation, which
   * getIcon(int) skips here.
   */
  protected final Icon getIconSuper(int flags) {
    return super.getIcon(flags);
  }

  @Override
  public String toString() {
    return getIElementType().toString();
  }

  @Override
  public void accept(SqlVisitor visitor) {
    visitor.visitSqlElement(this);
  }

  public void acceptChildren(SqlVisitor visitor) {
    SqlImplUtil.acceptChildren(this, visitor);
  }

  @Override
  public boolean processDeclarations(@NotNull SqlScopeProcessor processor,
                                     @NotNull ResolveState state,
                                     @Nullable PsiElement lastParent,
                                     @NotNull PsiElement place) {
    // Default resolution passes every child of this element, plus the processor and the resolve
    // context, to the shared helper.
    return SqlImplUtil.processDeclarationsDefault(this, SqlImplUtil.childrenIt(this), true, processor, state, lastParent, place, true);
  }

  @Override
  public boolean stopProcessingIfFoundInImplicitContext() {
    return true;
  }

  @Override
  public boolean processImplicitContextDeclarations(SqlScopeProcessor processor, ResolveState state, PsiElement lastParent, PsiElement place) {
    return true;
  }

  @Override
  @NotNull
  public Language getLanguage() {
    // Passes null instead of this once the element is invalid, so the dialect lookup never reads
    // an invalid element.
    return SqlImplUtil.getSqlDialectSafe(isValid() ? this : null);
  }
}
