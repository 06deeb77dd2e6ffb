/*
 * Helpers that peel user-defined alias types down to the type they stand for and classify types
 * into categories. unwrap follows ALIAS_TYPE definitions, unwrapCollections also strips array and
 * collection layers, and getCategory with the helpers built on it unwraps deeply first, so an
 * alias of a number type counts as NUMBER.
 */
package com.intellij.database.types;

import com.intellij.database.model.DasTypedObject;
import com.intellij.database.model.DasUserDefinedType;
import com.intellij.database.model.ObjectKind;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Type helpers; the Kotlin-facade name is what Java callers use. */
public final class DasTypeUtilsKt {
  private DasTypeUtilsKt() {
  }

  public static @NotNull DasType unwrap(@NotNull DasType type) {
    return unwrap(type, false);
  }

  /** Replaces an alias type by the type it stands for; {@code deep} follows aliases of aliases. */
  public static @NotNull DasType unwrap(@NotNull DasType type, boolean deep) {
    DasType cur = type;
    // The step cap stops an alias cycle (A alias of B, B alias of A) from looping forever; an
    // alias of itself is also stopped by the next == cur check.
    for (int i = 0; i < 100 && cur instanceof DasDefinedType defined; i++) {
      DasUserDefinedType definition = defined.getTypeClass().getDefinition();
      if (definition.getKind() != ObjectKind.ALIAS_TYPE) break;
      DasType next = definition.getDasType();
      if (next == DasTypeSystemBase.UNKNOWN || next == cur) break;
      cur = next;
      // Shallow mode takes one step: for alias A of alias B of int it returns B, while deep mode
      // returns int.
      if (!deep) break;
    }
    return cur;
  }

  /** Like {@link #unwrap(DasType, boolean)}, resolving an unresolved type name against the object's model first. */
  public static @NotNull DasType unwrap(@NotNull DasType type, boolean deep, @Nullable DasTypedObject context) {
    return unwrap(DasTypeFacade.resolve(type, context), deep);
  }

  /** The element type of (nested) arrays and collections, unwrapped. */
  public static @NotNull DasType unwrapCollections(@NotNull DasType type) {
    DasType cur = unwrap(type, true);
    // Each pass removes one array or collection layer and unwraps aliases, so an array of arrays
    // of an alias of int ends at int.
    while (true) {
      if (cur instanceof DasArrayType a) cur = unwrap(a.getComponentType(), true);
      else if (cur instanceof DasCollectionType c) cur = unwrap(c.getElementType(), true);
      else return cur;
    }
  }

  public static @Nullable DasTypeCategory getCategory(@NotNull DasType type) {
    DasType t = unwrap(type, true);
    if (t instanceof DasDataBuiltinType b) return b.getCategory();
    if (t instanceof DasArrayType || t instanceof DasCollectionType || t instanceof DasMapType) return DasTypeCategory.COLLECTION;
    if (t instanceof DasColumniationType) return DasTypeCategory.RECORD;
    // An object type counts as RECORD; other non-alias defined types fall through to null unless
    // an earlier check matched.
    if (t instanceof DasDefinedType d && d.getTypeClass().getDefinition().getKind() == ObjectKind.OBJECT_TYPE) return DasTypeCategory.RECORD;
    return null;
  }

  public static @NotNull DasTypeCategory getCategoryOrUnknown(@NotNull DasType type) {
    DasTypeCategory category = getCategory(type);
    return category == null ? DasTypeCategory.UNKNOWN : category;
  }

  public static boolean is(@NotNull DasType type, @NotNull DasTypeCategory category) {
    return getCategory(type) == category;
  }
}
