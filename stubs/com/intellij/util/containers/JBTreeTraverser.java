// Stand-in for the IDE platform type JBTreeTraverser.
package com.intellij.util.containers;

import com.intellij.util.Function;
import org.jetbrains.annotations.NotNull;

public class JBTreeTraverser<T> extends FilteredTraverserBase<T, JBTreeTraverser<T>> {
  public JBTreeTraverser(@NotNull Function<? super T, ? extends Iterable<? extends T>> tree) {
    super(tree);
  }

  public static <T> @NotNull JBTreeTraverser<T> from(@NotNull Function<? super T, ? extends Iterable<? extends T>> tree) {
    return new JBTreeTraverser<>(tree);
  }
}
