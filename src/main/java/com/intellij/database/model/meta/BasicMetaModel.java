/*
 * Describes which object kinds a database model may hold and under which parent, as a tree of
 * BasicMetaObject nodes reached from root. One generic tree is built at class load, and of hands
 * it out for every DBMS. Every query walks the tree afresh in pre-order from the root. A kind that
 * sits in several places, like COLUMN under both TABLE and VIEW, is found once per place, and
 * getChildKinds and getParentKinds merge those places.
 */
package com.intellij.database.model.meta;

import com.intellij.database.Dbms;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.*;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.containers.JBTreeTraverser;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** The tree of meta objects: which kinds a model holds and where. */
public class BasicMetaModel<R extends BasicModRoot> {
  /**
   * Built during class initialization, before any call to of; as a static final field the same
   * instance is shared by every caller.
   */
  private static final BasicMetaModel<BasicModRoot> GENERIC = createGeneric();

  public final BasicMetaObject<R> root;

  public BasicMetaModel(@NotNull BasicMetaObject<R> root) {
    this.root = root;
  }

  /** The meta model of a DBMS; every DBMS uses the generic one. */
  public static @NotNull BasicMetaModel<?> of(@NotNull Dbms dbms) {
    return GENERIC;
  }

  /**
   * Each call makes a new lazy pre-order depth-first walk. A node comes before its children, and
   * children come in the order they registered with their parent, which is the order createGeneric
   * constructs them.
   */
  public @NotNull JBIterable<BasicMetaObject<?>> traverse() {
    return JBTreeTraverser.<BasicMetaObject<?>>from(BasicMetaObject::getChildren).withRoot(root).preOrderDfsTraversal();
  }

  /**
   * Kinds are compared by identity; in the generic tree TABLE gives one match while COLUMN gives
   * two, one under TABLE and one under VIEW.
   */
  public @NotNull JBIterable<BasicMetaObject<?>> findMetaObjects(@NotNull ObjectKind kind) {
    return traverse().filter(m -> m.kind == kind);
  }

  /**
   * Returns the kind of the first node in pre-order whose code equals the given text, or null when
   * none does; the walk stops at the first hit.
   */
  public @Nullable ObjectKind findKind(@NotNull String code) {
    return traverse().map(m -> m.kind).filter(k -> k.code().equals(code)).first();
  }

  /**
   * Collects the kinds of the children of every node of that kind, without duplicates and in
   * first-seen order. For TABLE this gives COLUMN, TRIGGER, KEY, FOREIGN_KEY and INDEX, while a
   * leaf kind such as COLUMN gives an empty set.
   */
  public @NotNull Set<ObjectKind> getChildKinds(@NotNull ObjectKind kind) {
    return findMetaObjects(kind).flatten(BasicMetaObject::getChildren).map(m -> m.kind).addAllTo(new LinkedHashSet<>());
  }

  /**
   * The root's parent is null and is dropped, so ROOT gives nothing; COLUMN gives TABLE then VIEW,
   * and unique removes repeats when several nodes share a parent kind.
   */
  public @NotNull JBIterable<ObjectKind> getParentKinds(@NotNull ObjectKind kind) {
    return findMetaObjects(kind).map(BasicMetaObject::getParent).filterNotNull().map(m -> m.kind).unique();
  }

  public @NotNull JBIterable<ObjectKind> getRootNamespaceKinds() {
    // every child of the generic root is a namespace
    return JBIterable.from(root.getChildren()).map(m -> m.kind);
  }

  /**
   * Each BasicMetaObject adds itself to its parent's children in its constructor, which is why
   * most nodes below are created without keeping a reference.
   */
  private static BasicMetaModel<BasicModRoot> createGeneric() {
    List<BasicMetaPropertyId> named = List.of(BasicModNamedElement.NAME, BasicModElement.COMMENT);
    BasicMetaObject<BasicModRoot> root = new BasicMetaObject<>(ObjectKind.ROOT, null, BasicModRoot::new, List.of());
    BasicMetaObject<BasicNamespace> schema = new BasicMetaObject<>(ObjectKind.SCHEMA, root, BasicNamespace::new, named);
    // TABLE and VIEW each get their own node with COLUMN and TRIGGER children; only TABLE gets
    // KEY, FOREIGN_KEY and INDEX, because VIEW leaves the iteration at the continue.
    for (ObjectKind tableKind : List.of(ObjectKind.TABLE, ObjectKind.VIEW)) {
      boolean view = tableKind == ObjectKind.VIEW;
      BasicMetaObject<BasicTable> table = new BasicMetaObject<>(
        tableKind, schema, view ? BasicView::new : BasicTable::new,
        List.of(BasicModNamedElement.NAME, BasicModElement.COMMENT, BasicTable.TEMPORARY, BasicModElement.SOURCE));
      // View columns and table columns get the same property list but are made by different
      // factories.
      new BasicMetaObject<>(ObjectKind.COLUMN, table, view ? BasicTableOrViewColumn::new : BasicTableColumn::new,
                            List.of(BasicModNamedElement.NAME, BasicModElement.COMMENT, BasicTableOrViewColumn.DATA_TYPE,
                                    BasicTableOrViewColumn.NOT_NULL, BasicTableOrViewColumn.DEFAULT, BasicTableOrViewColumn.COMPUTED,
                                    BasicTableColumn.AUTO_INC));
      new BasicMetaObject<>(ObjectKind.TRIGGER, table, BasicTrigger::new,
                            List.of(BasicModNamedElement.NAME, BasicModElement.COMMENT, BasicTrigger.EVENTS, BasicModElement.SOURCE));
      if (view) continue;
      new BasicMetaObject<>(ObjectKind.KEY, table, BasicKey::new,
                            List.of(BasicModNamedElement.NAME, BasicModElement.COMMENT, BasicKey.COLUMNS, BasicKey.PRIMARY));
      new BasicMetaObject<>(ObjectKind.FOREIGN_KEY, table, BasicForeignKey::new,
                            List.of(BasicModNamedElement.NAME, BasicModElement.COMMENT, BasicKey.COLUMNS, BasicForeignKey.REF_TABLE,
                                    BasicForeignKey.REF_COLUMNS));
      new BasicMetaObject<>(ObjectKind.INDEX, table, BasicIndex::new,
                            List.of(BasicModNamedElement.NAME, BasicModElement.COMMENT, BasicKey.COLUMNS, BasicIndex.UNIQUE));
    }
    // Routines, sequences and synonyms hang directly off the schema and are created after both
    // table kinds, so they follow TABLE and VIEW in traversal order.
    BasicMetaObject<BasicModRoutine> routine = new BasicMetaObject<>(
      ObjectKind.ROUTINE, schema, BasicModRoutine::new,
      List.of(BasicModNamedElement.NAME, BasicModElement.COMMENT, BasicModElement.SOURCE));
    new BasicMetaObject<>(ObjectKind.ARGUMENT, routine, BasicArgument::new,
                          List.of(BasicModNamedElement.NAME, BasicTableOrViewColumn.DATA_TYPE, BasicTableOrViewColumn.DEFAULT, BasicArgument.RETURN));
    new BasicMetaObject<>(ObjectKind.SEQUENCE, schema, BasicSequence::new, named);
    new BasicMetaObject<>(ObjectKind.SYNONYM, schema, BasicSynonym::new,
                          List.of(BasicModNamedElement.NAME, BasicModElement.COMMENT, BasicSynonym.TARGET));
    return new BasicMetaModel<>(root);
  }
}
