package com.intellij.database.util;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public final class ObjectPaths {
  private ObjectPaths() {
  }

  /** The path of the object from the top of its model, the model root itself not included. */
  public static @NotNull ObjectPath of(@NotNull DasObject object) {
    List<DasObject> chain = new ArrayList<>();
    // The walk stops below a ROOT ancestor, but the object itself is kept even when it is a root.
    for (DasObject o = object; o != null && (o == object || o.getKind() != ObjectKind.ROOT); o = o.getDasParent()) {
      chain.add(0, o);
    }
    ObjectPath path = null;
    for (DasObject o : chain) {
      path = new ObjectPath(path, o.getKind(), o.getName(), DasUtil.isQuoted(o));
    }
    // The chain always holds the object, so path is never null here.
    return path;
  }
}
