// Stand-in for the IDE platform type JBIterable.
package com.intellij.util.containers;

import com.intellij.openapi.util.Condition;
import com.intellij.util.Function;
import com.intellij.util.PairFunction;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.*;
import java.util.function.Supplier;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/** A lazy, re-iterable sequence; every operation returns a new view. */
public abstract class JBIterable<E> implements Iterable<E> {
  private static final JBIterable<?> EMPTY = from(Collections.emptyList());

  private static <E> @NotNull JBIterable<E> lazy(@NotNull Supplier<? extends Iterator<E>> iterator) {
    return new JBIterable<>() {
      @Override
      public @NotNull Iterator<E> iterator() {
        return iterator.get();
      }
    };
  }

  @SuppressWarnings("unchecked")
  public static <E> @NotNull JBIterable<E> empty() {
    return (JBIterable<E>)EMPTY;
  }

  @SuppressWarnings("unchecked")
  public static <E> @NotNull JBIterable<E> from(@Nullable Iterable<? extends E> iterable) {
    if (iterable == null) return empty();
    if (iterable instanceof JBIterable<?>) return (JBIterable<E>)iterable;
    return lazy(() -> (Iterator<E>)iterable.iterator());
  }

  public static <E> @NotNull JBIterable<E> of(@Nullable E element) {
    return element == null ? empty() : from(Collections.singletonList(element));
  }

  @SafeVarargs
  public static <E> @NotNull JBIterable<E> of(E @Nullable ... elements) {
    return elements == null ? empty() : from(Arrays.asList(elements));
  }

  /** first, next(first), next(next(first)), ... up to the first null. */
  public static <E> @NotNull JBIterable<E> generate(@Nullable E first, @NotNull Function<? super E, ? extends E> next) {
    return lazy(() -> new Iterator<>() {
      E cur = first;

      @Override
      public boolean hasNext() {
        return cur != null;
      }

      @Override
      public E next() {
        if (cur == null) throw new NoSuchElementException();
        E result = cur;
        cur = next.fun(cur);
        return result;
      }
    });
  }

  private Stream<E> stream() {
    return StreamSupport.stream(spliterator(), false);
  }

  private <T> @NotNull JBIterable<T> view(@NotNull java.util.function.Function<Stream<E>, Stream<T>> op) {
    return lazy(() -> op.apply(stream()).iterator());
  }

  public @NotNull JBIterable<E> filter(@NotNull Condition<? super E> condition) {
    return view(s -> s.filter(condition::value));
  }

  public <T> @NotNull JBIterable<T> filter(@NotNull Class<T> type) {
    return view(s -> s.filter(type::isInstance).map(type::cast));
  }

  public @NotNull JBIterable<E> filterNotNull() {
    return view(s -> s.filter(Objects::nonNull));
  }

  public <T> @NotNull JBIterable<T> transform(@NotNull Function<? super E, ? extends T> fun) {
    return view(s -> s.map(fun::fun));
  }

  public <T> @NotNull JBIterable<T> map(@NotNull Function<? super E, ? extends T> fun) {
    return transform(fun);
  }

  /** The non-null results of fun. */
  public <T> @NotNull JBIterable<T> filterMap(@NotNull Function<? super E, ? extends T> fun) {
    return this.<T>transform(fun).filterNotNull();
  }

  /**
   * Each inner iterable is drained whole into the stream's buffer once its first element is asked
   * for, unlike the platform's element-by-element laziness.
   */
  public <T> @NotNull JBIterable<T> flatten(@NotNull Function<? super E, ? extends Iterable<? extends T>> fun) {
    return view(s -> s.flatMap(e -> {
      Iterable<? extends T> it = fun.fun(e);
      return it == null ? Stream.empty() : StreamSupport.stream(it.spliterator(), false);
    }));
  }

  public @NotNull JBIterable<E> append(@Nullable Iterable<? extends E> other) {
    if (other == null) return this;
    return view(s -> Stream.concat(s, from(other).stream()));
  }

  public @NotNull JBIterable<E> takeWhile(@NotNull Condition<? super E> condition) {
    return view(s -> s.takeWhile(condition::value));
  }

  public @NotNull JBIterable<E> skip(int count) {
    return view(s -> s.skip(count));
  }

  public @NotNull JBIterable<E> unique() {
    return view(Stream::distinct);
  }

  public @NotNull JBIterable<E> sort(@NotNull Comparator<? super E> comparator) {
    return view(s -> s.sorted(comparator));
  }

  public <T> T reduce(T first, @NotNull PairFunction<? super T, ? super E, ? extends T> fun) {
    T result = first;
    for (E e : this) result = fun.fun(result, e);
    return result;
  }

  public @Nullable E first() {
    Iterator<E> it = iterator();
    return it.hasNext() ? it.next() : null;
  }

  /** The only element, or null when there are none or several. */
  public @Nullable E single() {
    Iterator<E> it = iterator();
    if (!it.hasNext()) return null;
    E result = it.next();
    return it.hasNext() ? null : result;
  }

  public boolean isEmpty() {
    return !iterator().hasNext();
  }

  public int size() {
    int n = 0;
    for (Iterator<E> it = iterator(); it.hasNext(); it.next()) n++;
    return n;
  }

  public boolean contains(@Nullable Object element) {
    for (E e : this) {
      if (Objects.equals(e, element)) return true;
    }
    return false;
  }

  public <C extends Collection<? super E>> @NotNull C addAllTo(@NotNull C collection) {
    for (E e : this) collection.add(e);
    return collection;
  }

  public @NotNull List<E> toList() {
    return Collections.unmodifiableList(addAllTo(new ArrayList<>()));
  }

  public @NotNull Set<E> toSet() {
    return Collections.unmodifiableSet(addAllTo(new LinkedHashSet<>()));
  }

  /** The iterator cast to the type the caller expects (e.g. a traversal's TreeTraversal.TracingIt). */
  @SuppressWarnings("unchecked")
  public <I extends Iterator<E>> @NotNull I typedIterator() {
    return (I)iterator();
  }

  @Override
  public String toString() {
    return toList().toString();
  }
}
