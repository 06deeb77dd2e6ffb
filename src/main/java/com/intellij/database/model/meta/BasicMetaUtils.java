/*
 * Helpers over meta objects: finding a child node by kind, and copying property values between
 * model elements according to what their meta objects declare.
 */
package com.intellij.database.model.meta;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicModElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.Predicate;

public final class BasicMetaUtils {
  private BasicMetaUtils() {
  }

  /**
   * Returns the first child of that kind, or null when meta is null or has no such child.
   */
  public static @Nullable BasicMetaObject<?> findChild(@Nullable BasicMetaObject<?> meta, @NotNull ObjectKind kind) {
    if (meta == null) return null;
    for (BasicMetaObject<?> child : meta.getChildren()) {
      if (child.kind == kind) return child;
    }
    return null;
  }

  /**
   * Copies the properties both objects' meta objects declare and the filter accepts; with
   * {@code setUnset} a property the source lacks is cleared in the target as well.
   */
  public static void copyMatchedPropertiesImpl(@NotNull BasicModElement source, @NotNull BasicModElement target,
                                               boolean setUnset, boolean sameKind, boolean quiet,
                                               @NotNull Predicate<BasicMetaPropertyId> filter) {
    // With quiet set, a kind mismatch copies nothing and returns silently; otherwise it throws
    // with both kinds in the message.
    if (sameKind && source.getKind() != target.getKind()) {
      if (quiet) return;
      throw new IllegalArgumentException(source.getKind() + " vs " + target.getKind());
    }
    // Walks the target's properties in its own order; ids match by identity, as
    // BasicMetaPropertyId does not override equals. E.g. SEQUENCE to SYNONYM copies NAME and
    // COMMENT and skips TARGET, which the sequence node lacks.
    for (BasicMetaPropertyId id : target.getMetaObject().getProperties()) {
      if (!filter.test(id) || !source.getMetaObject().getProperties().contains(id)) continue;
      String value = source.get(id);
      // Without setUnset, a null source value leaves the target's value as it was.
      if (value != null || setUnset) target.set(id, value);
    }
  }
}
