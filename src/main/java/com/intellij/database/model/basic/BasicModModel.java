/*
 * Holds the editable model of one DBMS. The constructor looks up the meta model for the DBMS,
 * creates the root from it and links the root back to this model, so any element can reach the
 * model and its DBMS through getRoot. The class also offers a traverser over children, a modify
 * entry point that casts the root, and the current schema. The current schema is found by its
 * CURRENT flag and can be created on demand under DEFAULT_SCHEMA.
 */
package com.intellij.database.model.basic;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasModel;
import com.intellij.database.model.DasNamespace;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.util.Casing;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.containers.JBTreeTraverser;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.Consumer;

/** An editable database model of one DBMS. */
public class BasicModModel implements DasModel {
  /** Unqualified objects of a script go to this schema. */
  public static final String DEFAULT_SCHEMA = "public";

  private final Dbms myDbms;
  private final BasicMetaModel<?> myMetaModel;
  private final BasicModRoot myRoot;

  public BasicModModel(@NotNull Dbms dbms) {
    myDbms = dbms;
    myMetaModel = BasicMetaModel.of(dbms);
    myRoot = myMetaModel.root.newDataObject();
    // BasicHierarchicalObject.getDbms reads the model through this back link.
    myRoot.myModel = this;
  }

  public @NotNull Dbms getDbms() {
    return myDbms;
  }

  public @NotNull BasicMetaModel<?> getMetaModel() {
    return myMetaModel;
  }

  public @NotNull BasicModRoot getRoot() {
    return myRoot;
  }

  /** Runs a change of the model, given the model object of the class asked for. */
  public <T> void modify(@NotNull Class<T> rootClass, @NotNull Consumer<? super T> action) {
    // Throws ClassCastException if the root is not an instance of rootClass.
    action.accept(rootClass.cast(myRoot));
  }

  public @NotNull JBTreeTraverser<BasicModElement> traverser() {
    // Only the child function is given here; callers add the elements to start from.
    return JBTreeTraverser.from(e -> e.getDasChildren(null));
  }

  /** The current schema; made when first asked for with {@code create}. */
  public @Nullable BasicNamespace getCurrentSchema(boolean create) {
    // The first schema child flagged current, in family order.
    BasicNamespace current = myRoot.getDasChildren(ObjectKind.SCHEMA).filter(BasicNamespace.class).filter(BasicNamespace::isCurrent).first();
    ModFamily<?> schemas = myRoot.getFamily(ObjectKind.SCHEMA);
    // Without create, or when the root has no schema family, returns the schema found or null.
    if (current != null || !create || schemas == null) return current;
    // Reuses a schema named DEFAULT_SCHEMA, matched exactly or else ignoring case, before creating
    // one. Flagging it current lets the next call find it directly.
    BasicNamespace ns = (BasicNamespace)schemas.find(DEFAULT_SCHEMA);
    if (ns == null) ns = (BasicNamespace)schemas.create(DEFAULT_SCHEMA);
    ns.setCurrent(true);
    return ns;
  }

  @Override
  public @NotNull JBIterable<? extends DasObject> getModelRoots() {
    return myRoot.getDasChildren(null);
  }

  @Override
  public @Nullable DasNamespace getCurrentRootNamespace() {
    return getCurrentSchema(false);
  }

  @Override
  public @NotNull Casing getCasing(@NotNull ObjectKind kind, @Nullable DasObject context) {
    // Every kind is reported as mixed case, whatever the context.
    return Casing.MIXED;
  }
}
