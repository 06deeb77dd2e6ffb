// Stand-in for the IDE platform type FilteredTraverserBase.
package com.intellij.util.containers;

import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.util.Function;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Iterator;

/**
 * A tree walk configured step by step; each step returns a configured copy. Iterating it walks
 * the tree in pre-order.
 * expand: only nodes passing it have their children visited (all by default);
 * filter: only nodes passing it are returned, the walk still goes through the others;
 * forceDisregard: such nodes are looked through, their children take their place.
 */
public abstract class FilteredTraverserBase<T, Self extends FilteredTraverserBase<T, Self>> extends JBIterable<T>
  implements Cloneable {
  private final Function<? super T, ? extends Iterable<? extends T>> myTree;
  private Iterable<? extends T> myRoots = JBIterable.empty();
  private Condition<? super T> myExpand = Conditions.alwaysTrue();
  private Condition<? super T> myFilter = Conditions.alwaysTrue();
  private Condition<? super T> myDisregard = Conditions.alwaysFalse();

  protected FilteredTraverserBase(@NotNull Function<? super T, ? extends Iterable<? extends T>> tree) {
    myTree = tree;
  }

  @SuppressWarnings("unchecked")
  private Self copy() {
    try {
      return (Self)clone();
    }
    catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }

  public @NotNull Self withRoot(@Nullable T root) {
    return withRoots(JBIterable.of(root));
  }

  public @NotNull Self withRoots(@NotNull Iterable<? extends T> roots) {
    Self copy = copy();
    ((FilteredTraverserBase<T, Self>)copy).myRoots = roots;
    return copy;
  }

  public @NotNull Self expand(@NotNull Condition<? super T> condition) {
    Self copy = copy();
    Condition<? super T> prev = myExpand;
    ((FilteredTraverserBase<T, Self>)copy).myExpand = (T t) -> prev.value(t) && condition.value(t);
    return copy;
  }

  /** Nodes passing the condition are expanded and not returned; the others are returned and not expanded. */
  public @NotNull Self expandAndSkip(@NotNull Condition<? super T> condition) {
    return expand(condition).filter(t -> !condition.value(t));
  }

  @Override
  public @NotNull Self filter(@NotNull Condition<? super T> condition) {
    Self copy = copy();
    Condition<? super T> prev = myFilter;
    ((FilteredTraverserBase<T, Self>)copy).myFilter = (T t) -> prev.value(t) && condition.value(t);
    return copy;
  }

  public @NotNull Self forceDisregard(@NotNull Condition<? super T> condition) {
    Self copy = copy();
    Condition<? super T> prev = myDisregard;
    ((FilteredTraverserBase<T, Self>)copy).myDisregard = (T t) -> prev.value(t) || condition.value(t);
    return copy;
  }

  /** The children as this walk sees them: disregarded ones replaced by theirs. */
  public @NotNull JBIterable<T> children(@NotNull T node) {
    return JBIterable.<T>from(myTree.fun(node))
      .flatten(c -> myDisregard.value(c) ? children(c) : JBIterable.of(c));
  }

  private @NotNull JBIterable<T> walk(boolean postOrder) {
    Function<T, Iterable<T>> expanded = n -> myExpand.value(n) ? children(n) : JBIterable.empty();
    Iterable<? extends T> roots = myRoots;
    Condition<? super T> filter = myFilter;
    return new JBIterable<>() {
      @Override
      public @NotNull Iterator<T> iterator() {
        return TreeTraversal.dfs(roots, expanded, postOrder, filter);
      }
    };
  }

  public @NotNull JBIterable<T> traverse() {
    return walk(false);
  }

  public @NotNull JBIterable<T> preOrderDfsTraversal() {
    return walk(false);
  }

  public @NotNull JBIterable<T> postOrderDfsTraversal() {
    return walk(true);
  }

  @Override
  public @NotNull Iterator<T> iterator() {
    return traverse().iterator();
  }
}
