// Stand-in for the IDE platform type StubBase.
package com.intellij.psi.stubs;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public abstract class StubBase<T extends PsiElement> implements StubElement<T> {
  private final StubElement<?> myParent;
  private final IElementType myElementType;
  private final List<StubElement<?>> myChildren = new ArrayList<>();
  private T myPsi;

  @SuppressWarnings("rawtypes")
  protected StubBase(@Nullable StubElement parent, IElementType elementType) {
    myParent = parent;
    myElementType = elementType;
    if (parent instanceof StubBase<?> base) base.myChildren.add(this);
  }

  @Override
  public IElementType getElementType() {
    return myElementType;
  }

  @Override
  public @Nullable StubElement<?> getParentStub() {
    return myParent;
  }

  @Override
  public @NotNull List<StubElement<?>> getChildrenStubs() {
    return myChildren;
  }

  /** The bound PSI or, for a stub read back without a tree, PSI made by the stub type's factory (a file stub's only by binding). */
  @Override
  @SuppressWarnings({"unchecked", "rawtypes"})
  public synchronized T getPsi() {
    if (myPsi == null && !(this instanceof PsiFileStub)) {
      StubElementFactory factory = StubElementRegistryService.getInstance().getStubFactory(getElementType());
      if (factory != null) myPsi = (T)factory.createPsi(this);
    }
    return myPsi;
  }

  public void setPsi(@NotNull T psi) {
    myPsi = psi;
  }

  @Override
  public <E extends PsiElement> @Nullable E getParentStubOfType(@NotNull Class<E> parentClass) {
    for (StubElement<?> p = myParent; p != null; p = p.getParentStub()) {
      PsiElement psi = p.getPsi();
      if (parentClass.isInstance(psi)) return parentClass.cast(psi);
    }
    return null;
  }

  public @NotNull Project getProject() {
    StubElement<?> root = this;
    while (root.getParentStub() != null) root = root.getParentStub();
    return root.getPsi().getProject();
  }
}
