/*
 * The base of every editable model object. It keeps its properties as strings in an
 * insertion-ordered map, owns one child family for each child kind its meta object declares, and
 * links to its parent. Booleans and lists are encoded as strings in that map. The parent chain
 * leads to the root and decides the dropped state: drop() removes the object from its parent's
 * family, which marks it dropped, and every object below it then reports dropped too.
 */
package com.intellij.database.model.basic;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaPropertyId;
import com.intellij.database.model.serialization.PropertiesTracker;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

/** A model object: a kind and a name, text-valued properties and families of children. */
public abstract class BasicModElement implements BasicModNamedElement, DasObject {
  public static final BasicMetaPropertyId COMMENT = new BasicMetaPropertyId("comment");
  public static final BasicMetaPropertyId SOURCE = new BasicMetaPropertyId("source");

  private final BasicMetaObject<?> myMeta;
  private final Map<BasicMetaPropertyId, String> myProperties = new LinkedHashMap<>();
  /**
   * Filled once by the constructor and keyed by kind; getFamily returns null for kinds the meta
   * object does not declare.
   */
  private final Map<ObjectKind, ModFamily<?>> myFamilies = new LinkedHashMap<>();
  private @Nullable BasicModElement myParent;
  private boolean mySyncPending;
  private boolean myDropped;

  protected BasicModElement(@NotNull BasicMetaObject<?> meta) {
    myMeta = meta;
    for (BasicMetaObject<?> child : meta.getChildren()) {
      myFamilies.put(child.kind, new ModFamily<>(this, child));
    }
  }

  @Override
  public @NotNull BasicMetaObject<?> getMetaObject() {
    return myMeta;
  }

  @Override
  public @NotNull ObjectKind getKind() {
    return myMeta.kind;
  }

  @Override
  public @NotNull String getName() {
    // An unset name reads as the empty string, never as null.
    String name = get(NAME);
    return name == null ? "" : name;
  }

  /**
   * An empty name removes the property, so an unnamed object has no NAME entry and ModFamily.find
   * never matches it.
   */
  public void setName(@NotNull String name) {
    set(NAME, name.isEmpty() ? null : name);
  }

  @Override
  public @Nullable String getComment() {
    return get(COMMENT);
  }

  @Override
  public @Nullable BasicModElement getDasParent() {
    return myParent;
  }

  public void attach(@NotNull BasicModElement parent) {
    // Only sets the link; it does not add this object to a family of the parent. ModFamily.create
    // does both.
    myParent = parent;
  }

  @Override
  public @NotNull JBIterable<BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
    // a copy: callers change families while walking them
    List<BasicModElement> children = new ArrayList<>();
    // Families are visited in the meta object's declaration order, and children in family order.
    // Kinds are compared by identity, and a null kind takes all families.
    for (ModFamily<?> family : myFamilies.values()) {
      if (kind == null || family.getMetaObject().kind == kind) family.forEach(children::add);
    }
    return JBIterable.from(children);
  }

  public @NotNull Iterable<ModFamily<?>> getFamilies() {
    return myFamilies.values();
  }

  public @Nullable ModFamily<?> getFamily(@NotNull ObjectKind kind) {
    return myFamilies.get(kind);
  }

  public @Nullable BasicModRoot getRoot() {
    BasicModElement e = this;
    while (e.myParent != null) e = e.myParent;
    // Null when the topmost ancestor is not a root, as for a detached object.
    return e instanceof BasicModRoot ? (BasicModRoot)e : null;
  }

  /** Dropped itself or under a dropped parent. */
  public boolean isDropped() {
    // Walks the parent chain, so dropping a table makes its columns report dropped without
    // changing them.
    return myDropped || myParent != null && myParent.isDropped();
  }

  public void markDropped() {
    myDropped = true;
  }

  /** Removes this object from its parent's family. */
  public void drop() {
    // Does nothing for a detached object, or when the parent has no family of this kind. The
    // parent link stays set afterwards.
    ModFamily<?> family = myParent == null ? null : myParent.getFamily(getKind());
    if (family != null) family.remove(this);
  }

  public boolean isSyncPending() {
    return mySyncPending;
  }

  public void setSyncPending(boolean pending) {
    mySyncPending = pending;
  }

  public @Nullable String get(@NotNull BasicMetaPropertyId id) {
    return myProperties.get(id);
  }

  public void set(@NotNull BasicMetaPropertyId id, @Nullable String value) {
    // A null value removes the key, so the map never holds nulls and exportProperties skips
    // properties that are not set.
    if (value == null) myProperties.remove(id);
    else myProperties.put(id, value);
  }

  /** Forgets every property but the name, before the object is built again. */
  public void clearProperties() {
    // Compares against the shared NAME id by identity.
    myProperties.keySet().removeIf(id -> id != NAME);
  }

  protected boolean is(@NotNull BasicMetaPropertyId id) {
    // Only "true", in any letter case, reads as true; an absent value or any other text reads as
    // false.
    return Boolean.parseBoolean(get(id));
  }

  public void setFlag(@NotNull BasicMetaPropertyId id, boolean value) {
    set(id, value ? "true" : null);
  }

  protected @NotNull List<String> getList(@NotNull BasicMetaPropertyId id) {
    String value = get(id);
    // Empty or absent values give an empty list. Example: "a,b" gives [a, b]. The result is
    // immutable.
    return value == null || value.isEmpty() ? List.of() : List.of(value.split(","));
  }

  /**
   * An empty iterable stores "", which getList reads back as an empty list.
   */
  protected void setList(@NotNull BasicMetaPropertyId id, @NotNull Iterable<String> values) {
    set(id, String.join(",", values));
  }

  @Override
  public void exportProperties(@NotNull BiConsumer<String, String> consumer) {
    // Properties come out in the order they were first set.
    myProperties.forEach((id, value) -> consumer.accept(id.name, value));
  }

  public void importProperties(@NotNull PropertiesTracker<String> tracker) {
    // Asks the tracker only for the ids this meta object declares. When the tracker has no value
    // for an id, the existing property is left as it is, not cleared.
    for (BasicMetaPropertyId id : myMeta.getProperties()) {
      String value = tracker.consume(id.name);
      if (value != null) set(id, value);
    }
  }

  @Override
  public String toString() {
    return getKind() + " " + getName();
  }
}
