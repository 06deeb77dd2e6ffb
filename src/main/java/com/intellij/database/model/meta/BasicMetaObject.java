/*
 * One node of a meta model tree: an object kind, the properties that objects of that kind carry at
 * this place, and a factory that makes data objects for it. A node links to its parent and joins
 * that parent's children when constructed, so a tree is built by creating parents before children.
 */
package com.intellij.database.model.meta;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicModElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** Describes one kind of model object at one place of the model tree: its properties and child kinds. */
public class BasicMetaObject<E extends BasicModElement> {
  public final ObjectKind kind;
  private final BasicMetaObject<?> myParent;
  private final Function<BasicMetaObject<E>, E> myFactory;
  private final List<BasicMetaPropertyId> myProperties;
  private final List<BasicMetaObject<?>> myChildren = new ArrayList<>();

  public BasicMetaObject(@NotNull ObjectKind kind, @Nullable BasicMetaObject<?> parent,
                         @NotNull Function<BasicMetaObject<E>, E> factory, @NotNull List<BasicMetaPropertyId> properties) {
    this.kind = kind;
    myParent = parent;
    myFactory = factory;
    myProperties = properties;
    // This is the only place children are added, so child order equals construction order; the
    // list is returned as is by getChildren.
    if (parent != null) parent.myChildren.add(this);
  }

  public @Nullable BasicMetaObject<?> getParent() {
    return myParent;
  }

  public @NotNull List<BasicMetaObject<?>> getChildren() {
    return myChildren;
  }

  public @NotNull List<BasicMetaPropertyId> getProperties() {
    return myProperties;
  }

  public @NotNull E newDataObject() {
    return myFactory.apply(this);
  }

  @Override
  public String toString() {
    // Builds a path of kind codes from the root: the parent's string, a slash, then this node's
    // code, so a column under table, schema and root prints four codes.
    return myParent == null ? kind.code() : myParent + "/" + kind.code();
  }
}
