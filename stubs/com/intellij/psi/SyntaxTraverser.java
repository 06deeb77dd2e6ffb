// Stand-in for the IDE platform type SyntaxTraverser.
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.Function;
import com.intellij.util.containers.FilteredTraverserBase;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A tree walk over PSI elements or tree nodes, described by an {@link ApiEx}. */
public class SyntaxTraverser<T> extends FilteredTraverserBase<T, SyntaxTraverser<T>> {
  public final ApiEx<T> api;

  protected SyntaxTraverser(@NotNull ApiEx<T> api) {
    super(api::children);
    this.api = api;
  }

  public static @NotNull ApiEx<PsiElement> psiApi() {
    return PsiApi.INSTANCE;
  }

  public static @NotNull ApiEx<PsiElement> psiApiReversed() {
    return PsiApi.REVERSED;
  }

  public static @NotNull ApiEx<ASTNode> astApi() {
    return AstApi.INSTANCE;
  }

  public static @NotNull SyntaxTraverser<PsiElement> psiTraverser() {
    return new SyntaxTraverser<>(psiApi());
  }

  public static @NotNull SyntaxTraverser<PsiElement> psiTraverser(@Nullable PsiElement root) {
    return psiTraverser().withRoot(root);
  }

  public static @NotNull SyntaxTraverser<PsiElement> revPsiTraverser() {
    return new SyntaxTraverser<>(psiApiReversed());
  }

  public static @NotNull SyntaxTraverser<ASTNode> astTraverser() {
    return new SyntaxTraverser<>(astApi());
  }

  public @NotNull SyntaxTraverser<T> filterTypes(@NotNull Condition<? super IElementType> condition) {
    return filter(t -> condition.value(api.typeOf(t)));
  }

  public @NotNull SyntaxTraverser<T> forceDisregardTypes(@NotNull Condition<? super IElementType> condition) {
    return forceDisregard(t -> condition.value(api.typeOf(t)));
  }

  /** How to move around a tree of T: first/last child, next/previous sibling, parent, type. */
  public abstract static class ApiEx<T> {
    public final Function<T, IElementType> TO_TYPE = this::typeOf;

    public abstract @Nullable T first(@NotNull T node);

    public abstract @Nullable T next(@NotNull T node);

    public abstract @Nullable T parent(@NotNull T node);

    public abstract @NotNull IElementType typeOf(@NotNull T node);

    public @NotNull JBIterable<T> children(@Nullable T node) {
      return node == null ? JBIterable.empty() : JBIterable.generate(first(node), this::next);
    }

    /** The node and the siblings after it (in this api's direction). */
    public @NotNull JBIterable<T> siblings(@Nullable T node) {
      return JBIterable.generate(node, this::next);
    }

    /** The node itself, its parent, ..., the root. */
    public @NotNull JBIterable<T> parents(@Nullable T node) {
      return JBIterable.generate(node, this::parent);
    }
  }

  private static final class PsiApi extends ApiEx<PsiElement> {
    static final PsiApi INSTANCE = new PsiApi(false);
    static final PsiApi REVERSED = new PsiApi(true);
    private final boolean myReversed;

    private PsiApi(boolean reversed) {
      myReversed = reversed;
    }

    @Override
    public @Nullable PsiElement first(@NotNull PsiElement node) {
      return myReversed ? node.getLastChild() : node.getFirstChild();
    }

    @Override
    public @Nullable PsiElement next(@NotNull PsiElement node) {
      return myReversed ? node.getPrevSibling() : node.getNextSibling();
    }

    @Override
    public @Nullable PsiElement parent(@NotNull PsiElement node) {
      return node instanceof PsiFile ? null : node.getParent();
    }

    @Override
    public @NotNull IElementType typeOf(@NotNull PsiElement node) {
      ASTNode astNode = node.getNode();
      return astNode == null ? TokenType.DUMMY_HOLDER : astNode.getElementType();
    }
  }

  private static final class AstApi extends ApiEx<ASTNode> {
    static final AstApi INSTANCE = new AstApi();

    @Override
    public @Nullable ASTNode first(@NotNull ASTNode node) {
      return node.getFirstChildNode();
    }

    @Override
    public @Nullable ASTNode next(@NotNull ASTNode node) {
      return node.getTreeNext();
    }

    @Override
    public @Nullable ASTNode parent(@NotNull ASTNode node) {
      return node.getTreeParent();
    }

    @Override
    public @NotNull IElementType typeOf(@NotNull ASTNode node) {
      return node.getElementType();
    }
  }
}
