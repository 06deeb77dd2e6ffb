// Stand-in for the IDE platform type TreeTraversal.
package com.intellij.util.containers;

import com.intellij.openapi.util.Condition;
import com.intellij.util.Function;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/** Depth-first walks over a tree given by a children function. */
public final class TreeTraversal {
  private TreeTraversal() {
  }

  /** An iterator that also knows the path from the current node up to its root. */
  public abstract static class TracingIt<T> implements Iterator<T> {
    private Boolean myPeeked;

    protected abstract boolean step();

    public abstract T current();

    /** The current node, its parent, ..., its root. */
    public abstract @NotNull JBIterable<T> backtrace();

    public final boolean advance() {
      if (myPeeked == null) return step();
      boolean result = myPeeked;
      myPeeked = null;
      return result;
    }

    @Override
    public final boolean hasNext() {
      if (myPeeked == null) myPeeked = step();
      return myPeeked;
    }

    @Override
    public final T next() {
      if (!hasNext()) throw new NoSuchElementException();
      myPeeked = null;
      return current();
    }
  }

  static <T> @NotNull TracingIt<T> dfs(@NotNull Iterable<? extends T> roots,
                                       @NotNull Function<? super T, ? extends Iterable<? extends T>> children,
                                       boolean postOrder,
                                       @NotNull Condition<? super T> filter) {
    return new TracingIt<>() {
      final class Frame {
        final T node;
        final Iterator<? extends T> children;

        Frame(T node, Iterable<? extends T> children) {
          this.node = node;
          this.children = children.iterator();
        }
      }

      // the bottom frame is a virtual parent of the roots
      final Deque<Frame> stack = new ArrayDeque<>(List.of(new Frame(null, roots)));
      T current;
      boolean toExpand;

      @Override
      protected boolean step() {
        while (postOrder ? stepPostOrder() : stepPreOrder()) {
          if (filter.value(current)) return true;
        }
        return false;
      }

      private boolean stepPreOrder() {
        if (toExpand) stack.push(new Frame(current, children.fun(current)));
        while (!stack.isEmpty()) {
          Frame top = stack.peek();
          if (top.children.hasNext()) {
            current = top.children.next();
            toExpand = true;
            return true;
          }
          stack.pop();
        }
        toExpand = false;
        return false;
      }

      private boolean stepPostOrder() {
        while (stack.size() > 1 || !stack.isEmpty() && stack.peek().children.hasNext()) {
          Frame top = stack.peek();
          if (top.children.hasNext()) {
            T next = top.children.next();
            stack.push(new Frame(next, children.fun(next)));
            continue;
          }
          stack.pop();
          current = top.node;
          return true;
        }
        return false;
      }

      @Override
      public T current() {
        return current;
      }

      @Override
      public @NotNull JBIterable<T> backtrace() {
        List<T> path = new ArrayList<>();
        path.add(current);
        for (Frame frame : stack) {
          if (frame != stack.peekLast()) path.add(frame.node);
        }
        return JBIterable.from(path);
      }
    };
  }
}
