package com.intellij.sql.dialects.functions;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.symbols.DasSymbol;
import com.intellij.database.types.DasType;
import com.intellij.database.types.DasTypeCategory;
import com.intellij.database.types.DasTypeSystemBase;
import com.intellij.database.types.DasTypeUtilsKt;
import com.intellij.sql.dialects.BuiltinFunction;
import com.intellij.sql.dialects.SqlLanguageDialectEx;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SqlFunctionsUtil {
  /**
   * Names are lower-case; double precision contains a space.
   */
  private static final String[] SIMPLE_TYPES = {
    "any", "boolean", "smallint", "int", "integer", "bigint", "numeric", "decimal", "real", "float", "double precision", "char",
    "varchar", "text", "date", "time", "timestamp", "interval", "binary", "varbinary", "blob", "clob", "table"};

  private SqlFunctionsUtil() {
  }

  /** The type names every dialect knows, keyed by their lower-case name. */
  public static void addSimpleTypes(@NotNull Map<String, BuiltinFunction.Type> types, @NotNull SqlLanguageDialectEx dialect) {
    // The dialect is not consulted. putIfAbsent keeps any entry already in the map, so a dialect's
    // own type of the same name wins.
    for (String name : SIMPLE_TYPES) {
      types.putIfAbsent(name, new BuiltinFunction.Type(name));
    }
  }

  /** The routine a call of the symbol runs: the routine itself, or the constructor of an object type. */
  public static @Nullable DasRoutine getRoutineOrConstructor(@Nullable DasSymbol symbol) {
    // A null symbol, or one with no object, yields null.
    DasObject object = symbol == null ? null : symbol.getDasObject();
    if (object instanceof DasRoutine routine) return routine;
    if (object == null || object.getKind() != ObjectKind.OBJECT_TYPE) return null;
    for (DasObject child : object.getDasChildren(ObjectKind.ROUTINE)) {
      // The constructor is the child routine named like the type, ignoring case. The first match
      // wins.
      if (child instanceof DasRoutine routine && object.getName().equalsIgnoreCase(child.getName())) return routine;
    }
    return null;
  }

  /** Whether a value of type {@code actual} fits where {@code expected} is: the same type, or one of the same known category. */
  public static boolean isAssignable(@NotNull DasType expected, @NotNull DasType actual) {
    // An unknown type on either side is never assignable, not even to itself.
    if (expected == DasTypeSystemBase.UNKNOWN || actual == DasTypeSystemBase.UNKNOWN) return false;
    DasType e = DasTypeUtilsKt.unwrap(expected, true);
    DasType a = DasTypeUtilsKt.unwrap(actual, true);
    if (e.toDataType().equals(a.toDataType())) return true;
    DasTypeCategory category = DasTypeUtilsKt.getCategory(e);
    // A shared category counts only when it is known. A null or UNKNOWN category never matches.
    return category != null && category != DasTypeCategory.UNKNOWN && category == DasTypeUtilsKt.getCategory(a);
  }
}
