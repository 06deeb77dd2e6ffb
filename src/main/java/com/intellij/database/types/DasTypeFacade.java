package com.intellij.database.types;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasUserDefinedType;
import com.intellij.database.model.DataType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DasTypeFacade {
  private DasTypeFacade() {
  }

  /**
   * Looks an unresolved type name up among the user-defined types seen from {@code context}: the context itself,
   * then the children of it and of each of its parents.
   */
  public static @NotNull DasType resolve(@NotNull DasType type, @Nullable DasObject context) {
    // Only unresolved names are looked up; every other type is returned as it is.
    if (!(type instanceof DasUnresolvedTypeReference)) return type;
    DataType dataType = type.toDataType();
    // Scopes go outward from the context, and each is tried itself before its children. The first
    // match wins, so inner definitions shadow outer ones.
    for (DasObject scope = context; scope != null; scope = scope.getDasParent()) {
      if (matches(scope, dataType)) return new DasTypeSystemBase.DefinedType((DasUserDefinedType)scope);
      for (DasObject child : scope.getDasChildren(null)) {
        if (matches(child, dataType)) return new DasTypeSystemBase.DefinedType((DasUserDefinedType)child);
      }
    }
    // Unchanged when nothing matches, which includes a null context.
    return type;
  }

  private static boolean matches(@NotNull DasObject o, @NotNull DataType dataType) {
    // Names compare ignoring case. With no schema in the type name any parent matches; otherwise
    // the parent's name must equal that schema.
    if (!(o instanceof DasUserDefinedType) || !o.getName().equalsIgnoreCase(dataType.typeName)) return false;
    DasObject parent = o.getDasParent();
    return dataType.schemaName == null || parent != null && parent.getName().equalsIgnoreCase(dataType.schemaName);
  }
}
