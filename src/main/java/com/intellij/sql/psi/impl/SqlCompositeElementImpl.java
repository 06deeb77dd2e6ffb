/*
 * Gives SQL composite tree elements shared behaviour: typed child lookups, dialect lookup,
 * navigation, default declaration processing and visitor dispatch. The nested External variant
 * only adds a marker interface. Navigation and the text offset work together. A definition that
 * has a name element navigates to that name, and its text offset then follows the name rather than
 * the start of the whole element. Implicit-context processing does nothing here and lets
 * processing continue.
 */
package com.intellij.sql.psi.impl;

import com.intellij.database.model.ObjectKind;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.psi.IsExternal;
import com.intellij.sql.psi.SqlCompositeElement;
import com.intellij.sql.psi.SqlDbElementType;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlElement;
import com.intellij.sql.psi.SqlImplicitDeclarationsProvider;
import com.intellij.sql.psi.SqlScopeProcessor;
import com.intellij.sql.psi.SqlVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlCompositeElementImpl extends CompositePsiElement implements SqlCompositeElement, SqlImplicitDeclarationsProvider {
  public static class External extends SqlCompositeElementImpl implements IsExternal {
    public External(@NotNull IElementType elementType) {
      super(elementType);
    }
  }

  public SqlCompositeElementImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  protected @Nullable <T extends PsiElement> T findChildByClass(Class<T> aClass) {
    return PsiTreeUtil.getChildOfType(this, aClass);
  }

  /**
   * Precondition: a child of that class exists. No check is made, so the caller must be sure of
   * it.
   */
  protected @NotNull <T extends PsiElement> T findNotNullChildByClass(Class<T> aClass) {
    //noinspection ConstantConditions
    return PsiTreeUtil.getChildOfType(this, aClass);
  }

  /**
   * Same precondition as above, for a child found by element type.
   */
  protected @NotNull PsiElement findNotNullChildByType(IElementType elementType) {
    //noinspection ConstantConditions
    return findPsiChildByType(elementType);
  }

  /**
   * Final, so subclasses cannot hook change notification here. It only passes the call on to the
   * superclass.
   */
  @Override
  public final void subtreeChanged() {
    super.subtreeChanged();
  }

  @Override
  public String toString() {
    return getNode().getElementType().toString();
  }

  public String toDebugString() {
    String name = getName();
    // Adds the presentable name after a colon when there is one, so an element named t prints its
    // type followed by ": t".
    return getNode().getElementType().toString() + (name == null ? "" : ": " + name);
  }

  @Override
  public String getName() {
    return SqlImplUtil.getPresentableName(this, null);
  }

  @Override
  public @NotNull SqlLanguageDialect getLanguage() {
    // A valid element passes itself to the dialect lookup. An invalid one passes null instead.
    return SqlImplUtil.getSqlDialectSafe(isValid() ? this : null);
  }

  @Override
  public int getTextOffset() {
    PsiElement navigationElement = getNavigationElement();
    // Uses the navigation element's offset when it differs from this element, so a named
    // definition reports where its name starts.
    return navigationElement != this ? navigationElement.getTextOffset() : super.getTextOffset();
  }

  @Override
  public @NotNull PsiElement getNavigationElement() {
    if (this instanceof SqlDefinition) {
      SqlElement nameElement = ((SqlDefinition)this).getNameElement();
      if (nameElement != null) return nameElement;
    }
    return super.getNavigationElement();
  }

  public boolean processDeclarations(@NotNull SqlScopeProcessor processor,
                                     @NotNull ResolveState state,
                                     @Nullable PsiElement lastParent,
                                     @NotNull PsiElement place) {
    // Delegates to the shared default helper, passing true for its flag. A false result means
    // processing should stop.
    return SqlImplUtil.processDeclarationsDefault(this, true, processor, state, lastParent, place);
  }

  @Override
  public boolean stopProcessingIfFoundInImplicitContext() {return true;}

  @Override
  public boolean processImplicitContextDeclarations(SqlScopeProcessor processor,
                                                    ResolveState state,
                                                    PsiElement lastParent,
                                                    PsiElement place) {
    // Returning true lets the search go on, since no implicit declarations are offered by default.
    return true;
  }

  @Override
  public void accept(SqlVisitor visitor) {
    visitor.visitSqlElement(this);
  }

  public void acceptChildren(SqlVisitor visitor) {
    SqlImplUtil.acceptChildren(this, visitor);
  }

  public ObjectKind getExpectedReferenceTargetType(SqlElement referenceElement) {
    // By default a reference inside this element may point to an object of any kind.
    return SqlDbElementType.ANY;
  }
}
