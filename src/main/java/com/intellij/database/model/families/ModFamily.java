package com.intellij.database.model.families;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/** The children of one kind under one model object, in order. */
public class ModFamily<E extends BasicModElement> implements Iterable<E> {
  private final BasicModElement myOwner;
  private final BasicMetaObject<E> myMeta;
  private final List<E> myElements = new ArrayList<>();

  public ModFamily(@NotNull BasicModElement owner, @NotNull BasicMetaObject<E> meta) {
    myOwner = owner;
    myMeta = meta;
  }

  public @NotNull BasicMetaObject<E> getMetaObject() {
    return myMeta;
  }

  @Override
  public @NotNull Iterator<E> iterator() {
    return myElements.iterator();
  }

  /**
   * Attaches, names and appends the element; an element of the same name is not checked for.
   */
  public @NotNull E create(@NotNull String name) {
    E element = myMeta.newDataObject();
    element.attach(myOwner);
    element.setName(name);
    myElements.add(element);
    return element;
  }

  /** Moves the element to the end, so re-created children follow their latest order. */
  public void moveToEnd(@NotNull E element) {
    // Does nothing for an element that is not in this family.
    if (myElements.remove(element)) myElements.add(element);
  }

  /** An exact match first, else a match ignoring case; unnamed elements are never found by name. */
  public @Nullable E find(@NotNull String name) {
    // Empty names never match, since unnamed elements read as "".
    if (name.isEmpty()) return null;
    E res = JBIterable.from(myElements).filter(e -> name.equals(e.getName())).first();
    return res != null ? res : JBIterable.from(myElements).filter(e -> name.equalsIgnoreCase(e.getName())).first();
  }

  public void remove(@NotNull BasicModElement element) {
    // Only a member is marked dropped; other elements are left as they are.
    if (myElements.remove(element)) element.markDropped();
  }

  /**
   * Children still flagged when removeSyncPendingChildren runs are dropped.
   */
  public void markChildrenAsSyncPending() {
    for (E e : myElements) e.setSyncPending(true);
  }

  public void removeSyncPendingChildren() {
    // Iterates a copy, because remove changes the list.
    for (E e : new ArrayList<>(myElements)) {
      if (e.isSyncPending()) remove(e);
    }
  }

  /** Columns and arguments keep their order; other children are sorted by name. */
  public void sort() {
    ObjectKind kind = myMeta.kind;
    if (kind == ObjectKind.COLUMN || kind == ObjectKind.ARGUMENT) return;
    // Sorts ignoring case, then by exact name: "a", "B", "A" become "A", "a", "B".
    myElements.sort(Comparator.comparing((E e) -> e.getName().toLowerCase()).thenComparing(BasicModElement::getName));
  }
}
