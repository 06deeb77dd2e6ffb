// Stand-in for the IDE platform type StubBasedPsiElementBase.
package com.intellij.extapi.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubTree;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * PSI made either from a tree node or from a stub. A stub-made element answers from its stub (parent, children,
 * file) and loads its node from the file's tree only when asked for text or tree children.
 */
public class StubBasedPsiElementBase<T extends StubElement<?>> extends UserDataHolderBase implements StubBasedPsiElement<T> {
  private final T myStub;
  private final IElementType myElementType;
  private volatile ASTNode myNode;

  public StubBasedPsiElementBase(@NotNull T stub, @NotNull IElementType nodeType) {
    myStub = stub;
    myElementType = nodeType;
  }

  public StubBasedPsiElementBase(@NotNull ASTNode node) {
    myStub = null;
    myElementType = null;
    myNode = node;
  }

  @Override
  public @Nullable T getStub() {
    // In the platform, getStub gives null once the element's tree node is loaded. This stub keeps
    // returning the stub even after getNode has bound a node, so stub-based answers continue past
    // that point.
    return myStub;
  }

  public @Nullable T getGreenStub() {
    return myStub;
  }

  @Override
  public @NotNull ASTNode getNode() {
    ASTNode node = myNode;
    if (node == null) myNode = node = bindNode();
    return node;
  }

  /**
   * The node of the same stub in a stub tree built again from the file's tree (stubs come in the same order);
   * the node then answers with this element as its PSI.
   */
  private @NotNull ASTNode bindNode() {
    PsiFile file = getContainingFile();
    List<StubElement<?>> stubs = new StubTree(rootStub()).getPlainList();
    List<StubElement<?>> built = file == null ? List.of() : StubTree.build(file).getPlainList();
    int index = stubs.indexOf(myStub);
    if (stubs.size() != built.size() || index < 0) throw new IllegalStateException("No tree matches the stub tree of " + file);
    ASTNode node = built.get(index).getPsi().getNode();
    if (node instanceof CompositeElement composite) composite.setPsi(this);
    return node;
  }

  private @NotNull StubElement<?> rootStub() {
    StubElement<?> root = myStub;
    while (root.getParentStub() != null) root = root.getParentStub();
    return root;
  }

  public @NotNull IElementType getElementTypeImpl() {
    return myStub != null ? myElementType : getNode().getElementType();
  }

  public @Nullable PsiElement getParentByStub() {
    StubElement<?> parent = myStub == null ? null : myStub.getParentStub();
    return parent != null ? parent.getPsi() : StubBasedPsiElement.super.getParent();
  }

  public <E extends PsiElement> @Nullable E getStubOrPsiChild(@NotNull IElementType type, @NotNull Class<E> aClass) {
    List<E> children = getStubOrPsiChildren(type, aClass);
    return children.isEmpty() ? null : children.get(0);
  }

  public <E extends PsiElement> @NotNull List<E> getStubOrPsiChildren(@NotNull IElementType type, @NotNull Class<E> aClass) {
    List<E> result = new ArrayList<>();
    if (myStub != null) {
      for (StubElement<?> child : myStub.getChildrenStubs()) {
        if (child.getElementType() == type && aClass.isInstance(child.getPsi())) result.add(aClass.cast(child.getPsi()));
      }
      return result;
    }
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getElementType() == type && aClass.isInstance(child.getPsi())) result.add(aClass.cast(child.getPsi()));
    }
    return result;
  }

  public <E extends PsiElement> @Nullable E getStubOrPsiParentOfType(@NotNull Class<E> parentClass) {
    if (myStub != null) return myStub.getParentStubOfType(parentClass);
    for (PsiElement parent = getParent(); parent != null; parent = parent.getParent()) {
      if (parentClass.isInstance(parent)) return parentClass.cast(parent);
    }
    return null;
  }

  protected <E> @Nullable E findChildByClass(@NotNull Class<E> aClass) {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) return aClass.cast(child);
    }
    return null;
  }

  @SuppressWarnings("unchecked")
  protected <E extends PsiElement> @Nullable E findChildByType(@NotNull IElementType type) {
    ASTNode child = getNode().findChildByType(type);
    return child == null ? null : (E)child.getPsi();
  }

  @Override
  public @NotNull IElementType getIElementType() {
    return getElementTypeImpl();
  }

  @Override
  public @Nullable PsiElement getParent() {
    // This stub answers getParent from the stub when there is one. The platform's base class walks
    // the tree here, loading it, and leaves stub-based parents to subclasses that override
    // getParent with getParentByStub.
    return getParentByStub();
  }

  @Override
  public @Nullable PsiFile getContainingFile() {
    if (myStub == null) return StubBasedPsiElement.super.getContainingFile();
    return rootStub().getPsi() instanceof PsiFile file ? file : null;
  }

  @Override
  public @NotNull Language getLanguage() {
    return getElementTypeImpl().getLanguage();
  }

  @Override
  public boolean isValid() {
    PsiFile file = getContainingFile();
    return file != null && file.isValid();
  }
}
