package com.intellij.sql.database;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModModel;
import com.intellij.database.model.basic.BasicModRoot;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.util.ObjectPath;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The transaction of one model build. Objects are staged in the model as they are made and
 * remembered; {@link #apply()} commits them: everything staged since the start stays in the model
 * even where a sync pass had marked it pending.
 */
public class SqlTxModelWrapper {
  /**
   * Set only while modify runs and restored afterwards, so with nested modify calls on one thread
   * the innermost transaction is current.
   */
  private static final ThreadLocal<SqlTxModelWrapper> ourCurrent = new ThreadLocal<>();

  private final BasicModModel myModel;
  private final Map<DasObject, BasicElement> mySources;
  private final boolean mySaveSources;
  /**
   * Compared by identity in nullize, so only this very instance maps back to null.
   */
  private final BasicModElement myNoTarget;
  /**
   * Never cleared, so each apply commits everything staged since the transaction began. The linked
   * set keeps first-staged order and holds a parent shared by many children once.
   */
  private final Set<BasicModElement> myStaged = new LinkedHashSet<>();
  /**
   * Cleared by apply; unlike myStaged it holds only the changes since the last apply.
   */
  private final Set<BasicElement> myDirty = new LinkedHashSet<>();

  public SqlTxModelWrapper(@NotNull BasicModModel model, @NotNull Map<DasObject, BasicElement> sources, boolean saveSources) {
    myModel = model;
    mySources = sources;
    mySaveSources = saveSources;
    myNoTarget = model.getMetaModel().root.newDataObject();
  }

  /** The transaction whose {@link #modify} runs on this thread. */
  public static @Nullable SqlTxModelWrapper current() {
    return ourCurrent.get();
  }

  public boolean withSources() {
    return mySaveSources;
  }

  /**
   * The previous transaction is restored in finally, so an exception from the action never leaves
   * this one current on the thread.
   */
  public void modify(@NotNull Runnable action) {
    SqlTxModelWrapper outer = ourCurrent.get();
    ourCurrent.set(this);
    try {
      action.run();
    }
    finally {
      ourCurrent.set(outer);
    }
  }

  public @NotNull Dbms getDbms() {
    return myModel.getDbms();
  }

  public @NotNull BasicModRoot getRoot() {
    return myModel.getRoot();
  }

  public @NotNull BasicMetaModel<?> getMetaModel() {
    return myModel.getMetaModel();
  }

  /**
   * The object for the source: the one it made before, else the parent's child of that kind and
   * name, else a new one. Null when the parent holds no objects of the kind.
   */
  public @Nullable BasicModElement createOrGet(@NotNull DasObject source, @Nullable BasicModElement parent,
                                               @Nullable ObjectPath path, @NotNull ObjectKind kind) {
    // A null parent, or a parent with no family for the kind, yields null before any source
    // mapping is read or written.
    ModFamily<?> family = parent == null ? null : parent.getFamily(kind);
    if (family == null) return null;
    String name = source.getName();
    // The earlier result is reused only while it is still under this parent, of this kind and not
    // dropped; otherwise the object is looked up by name.
    BasicModElement target = mySources.get(source) instanceof BasicModElement e &&
                             e.getDasParent() == parent && e.getKind() == kind && !e.isDropped() ? e : null;
    if (target == null) target = family.find(name);
    if (target == null) {
      target = family.create(name);
    }
    else {
      // An empty source name keeps the name the object already has.
      if (!name.isEmpty()) target.setName(name);
      // A sync-pending object is moved to the end of its family.
      if (target.isSyncPending()) moveToEnd(family, target);
    }
    // The mapping is updated even for objects found by name, so the next call for this source
    // takes the first lookup.
    mySources.put(source, target);
    stage(target);
    return target;
  }

  private static <E extends BasicModElement> void moveToEnd(@NotNull ModFamily<E> family, @NotNull BasicModElement element) {
    //noinspection unchecked
    family.moveToEnd((E)element);
  }

  /** Records the object and its parents as changed in this transaction. */
  public void stage(@NotNull BasicModElement element) {
    // Walks up to the model root, so no ancestor of a staged object stays sync-pending.
    for (BasicModElement e = element; e != null; e = e.getDasParent()) {
      e.setSyncPending(false);
      myStaged.add(e);
      myDirty.add(e);
    }
  }

  /** Where an object of the kind goes when its definition names no parent. */
  public @Nullable BasicModElement getEmptyParent(@NotNull ObjectKind kind) {
    // The root is preferred when it holds the kind; only then is the current schema tried.
    BasicModRoot root = myModel.getRoot();
    if (root.getFamily(kind) != null) return root;
    BasicModElement schema = myModel.getCurrentSchema(true);
    return schema != null && schema.getFamily(kind) != null ? schema : null;
  }

  /**
   * Paired with notNullize: null becomes myNoTarget and returns as null, while any other element
   * passes through both unchanged.
   */
  @Contract("null -> null")
  public @Nullable BasicModElement nullize(@Nullable BasicModElement element) {
    return element == myNoTarget ? null : element;
  }

  public @NotNull BasicModElement notNullize(@Nullable BasicModElement element) {
    return element == null ? myNoTarget : element;
  }

  /** The objects changed since the last {@link #apply()}. */
  public @NotNull Iterable<BasicElement> getDirty() {
    // A live view rather than a copy; apply empties it.
    return myDirty;
  }

  public void apply() {
    // Iterates a copy of the staged set. Dropped objects keep their sync-pending flag.
    for (BasicModElement e : new ArrayList<>(myStaged)) {
      if (!e.isDropped()) e.setSyncPending(false);
    }
    myDirty.clear();
  }

  /** Walks two models in step: each object with the matching object of the other model. */
  public static class TwoModelVisitor {
    public void visit(@NotNull BasicElement guide, @NotNull BasicElement guided) {
      // Nothing is visited unless both elements are modifiable model elements.
      if (!(guide instanceof BasicModElement g) || !(guided instanceof BasicModElement d)) return;
      for (BasicModElement child : g.getDasChildren(null)) {
        ModFamily<?> family = d.getFamily(child.getKind());
        // When a model is walked against itself, each child is its own match. Otherwise a child is
        // matched by kind and name, and unmatched children are skipped together with their
        // subtrees.
        BasicModElement match = g == d ? child : family == null ? null : family.find(child.getName());
        if (match != null) visit(child, match);
      }
    }
  }
}
