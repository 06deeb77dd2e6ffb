/*
 * Base for schema-level model objects: it finds the namespace an object sits in and the DBMS of
 * the model an element belongs to.
 */
package com.intellij.database.model.basic;

import com.intellij.database.Dbms;
import com.intellij.database.model.meta.BasicMetaObject;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A schema object: a table, view, routine, sequence or synonym, with the objects under it. */
public abstract class BasicHierarchicalObject extends BasicModElement {
  protected BasicHierarchicalObject(@NotNull BasicMetaObject<?> meta) {
    super(meta);
  }

  public @Nullable BasicNamespace getSchema() {
    // Null when there is no parent or the parent is not a namespace.
    return getDasParent() instanceof BasicNamespace ns ? ns : null;
  }

  public static @NotNull Dbms getDbms(@NotNull BasicModElement element) {
    BasicModRoot root = element.getRoot();
    BasicModModel model = root == null ? null : root.getModel();
    // Falls back to UNKNOWN when the element is not under a root that is linked to a model.
    return model == null ? Dbms.UNKNOWN : model.getDbms();
  }
}
