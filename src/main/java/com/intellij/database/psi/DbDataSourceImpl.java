/*
 * Presents a data source's model as PSI and acts as the root element of that tree. Its own
 * delegate is a synthetic ROOT object whose children are the model's root objects. Other elements
 * are made through wrap or wrapAnywhere, which keep one element per model object instance in an
 * identity map, so asking twice for the same object returns the same PSI.
 */
package com.intellij.database.psi;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasModel;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.Version;
import com.intellij.openapi.project.Project;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.IdentityHashMap;
import java.util.Map;

/** PSI for a data source; the top objects of its model are its children, and each model object gets one PSI. */
final class DbDataSourceImpl extends DbElementImpl<DasObject> implements DbDataSource {
  private final Project myProject;
  private final DasDataSource mySource;
  /**
   * Keyed by reference identity of model objects, not equals; guarded by this object's lock
   * through the synchronized methods.
   */
  private final Map<DasObject, DbElement> myElements = new IdentityHashMap<>();

  DbDataSourceImpl(@NotNull Project project, @NotNull DasDataSource source) {
    // An object cannot pass itself to its own super constructor, so the data source field is set
    // right after this call.
    super(null, null, new DasObject() {
      @Override
      public @NotNull ObjectKind getKind() { return ObjectKind.ROOT; }

      @Override
      public @NotNull String getName() { return source.getName(); }

      @Override
      public @NotNull JBIterable<? extends DasObject> getDasChildren(@Nullable ObjectKind kind) {
        // A null kind returns every model root.
        return source.getModel().getModelRoots().filter(o -> kind == null || o.getKind() == kind);
      }
    });
    myDataSource = this;
    myProject = project;
    mySource = source;
  }

  synchronized @NotNull DbElement wrap(@NotNull DbElement parent, @NotNull DasObject o) {
    // The parent is used only when the object is first wrapped; later calls return the stored
    // element whatever parent they pass.
    return myElements.computeIfAbsent(o, k -> create(this, parent, k));
  }

  /** The PSI of an object anywhere in the model, its parents made first. */
  synchronized @NotNull DbElement wrapAnywhere(@NotNull DasObject o) {
    DbElement e = myElements.get(o);
    if (e != null) return e;
    DasObject parent = o.getDasParent();
    // Recurses up until a parent is missing or ROOT, then builds downward: for a column in a table
    // in a schema, the schema is wrapped under this data source, then the table, then the column.
    // Java monitors are reentrant, so the nested synchronized calls do not block.
    return wrap(parent == null || parent.getKind() == ObjectKind.ROOT ? this : wrapAnywhere(parent), o);
  }

  @Override
  public @NotNull DasDataSource getDelegate() { return mySource; }

  @Override
  public @NotNull Project getProject() { return myProject; }

  @Override
  public @NotNull String getUniqueId() { return mySource.getUniqueId(); }

  @Override
  public @NotNull DasModel getModel() { return mySource.getModel(); }

  @Override
  public @NotNull Dbms getDbms() { return mySource.getDbms(); }

  @Override
  public @Nullable Version getVersion() { return mySource.getVersion(); }

  @Override
  public @NotNull DatabaseVersion getDatabaseVersion() {
    Version version = getVersion();
    return new DatabaseVersion(version == null ? null : version.toString());
  }

  /**
   * Equality and hash are by identity, unlike the delegate-based equality of other elements.
   */
  @Override
  public boolean equals(Object o) { return this == o; }

  @Override
  public int hashCode() { return System.identityHashCode(this); }
}
