/*
 * Defines database object kinds as shared constants, and each one registers itself in one map when
 * it is constructed, keyed by its code. A kind's code is its display name with spaces turned into
 * hyphens, so "foreign key" is looked up as "foreign-key". getKind turns a code back into the
 * registered instance, and getRegisteredKinds lists the kinds in registration order. The
 * constructor and both lookups lock the same map, so registration and lookup from different
 * threads never overlap.
 */
package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** A kind of database object. Kinds are single objects, compared by identity; subclasses add kinds of their own. */
public class ObjectKind {
  /**
   * Must be declared before the constants below: static initializers run in text order, and each
   * constructor writes into this map. LinkedHashMap keeps kinds in the order they were first
   * registered.
   */
  private static final Map<String, ObjectKind> ourKinds = new LinkedHashMap<>();

  public static final ObjectKind NONE = new ObjectKind("none");
  public static final ObjectKind ROOT = new ObjectKind("root");
  public static final ObjectKind DATABASE = new ObjectKind("database");
  public static final ObjectKind SCHEMA = new ObjectKind("schema");
  public static final ObjectKind USER = new ObjectKind("user");
  public static final ObjectKind ROLE = new ObjectKind("role");
  public static final ObjectKind TABLESPACE = new ObjectKind("tablespace");
  public static final ObjectKind DB_LINK = new ObjectKind("db link");
  public static final ObjectKind COLLATION = new ObjectKind("collation");
  public static final ObjectKind TABLE = new ObjectKind("table");
  public static final ObjectKind VIEW = new ObjectKind("view");
  public static final ObjectKind MAT_VIEW = new ObjectKind("materialized view");
  public static final ObjectKind COLUMN = new ObjectKind("column");
  public static final ObjectKind PROJECTION = new ObjectKind("projection");
  public static final ObjectKind PARTITION = new ObjectKind("partition");
  public static final ObjectKind KEY = new ObjectKind("key");
  public static final ObjectKind FOREIGN_KEY = new ObjectKind("foreign key");
  public static final ObjectKind CHECK = new ObjectKind("check");
  public static final ObjectKind DEFAULT = new ObjectKind("default");
  public static final ObjectKind INDEX = new ObjectKind("index");
  public static final ObjectKind TRIGGER = new ObjectKind("trigger");
  public static final ObjectKind SEQUENCE = new ObjectKind("sequence");
  public static final ObjectKind SYNONYM = new ObjectKind("synonym");
  public static final ObjectKind ROUTINE = new ObjectKind("routine");
  public static final ObjectKind AGGREGATE = new ObjectKind("aggregate");
  public static final ObjectKind OPERATOR = new ObjectKind("operator");
  public static final ObjectKind ARGUMENT = new ObjectKind("argument");
  public static final ObjectKind PACKAGE = new ObjectKind("package");
  public static final ObjectKind BODY = new ObjectKind("body");
  public static final ObjectKind OBJECT_TYPE = new ObjectKind("object type");
  public static final ObjectKind OBJECT_ATTRIBUTE = new ObjectKind("object attribute");
  public static final ObjectKind ALIAS_TYPE = new ObjectKind("alias type");
  public static final ObjectKind COLLECTION_TYPE = new ObjectKind("collection type");
  public static final ObjectKind TABLE_TYPE = new ObjectKind("table type");
  public static final ObjectKind VARIABLE = new ObjectKind("variable");
  public static final ObjectKind EXCEPTION = new ObjectKind("exception");

  private final String myName;
  private final String myCode;

  protected ObjectKind(@NotNull String name) {
    myName = name;
    // Only spaces are replaced: "materialized view" gets the code "materialized-view".
    myCode = name.replace(' ', '-');
    synchronized (ourKinds) {
      // putIfAbsent keeps the first kind registered under a code. A later kind with the same code
      // is still built, but getKind never returns it.
      ourKinds.putIfAbsent(myCode, this);
    }
  }

  public @NotNull String name() { return myName; }

  public @NotNull String code() { return myCode; }

  public static @Nullable ObjectKind getKind(@Nullable String code) {
    synchronized (ourKinds) {
      // A null code gives null without reading the map; an unknown code also gives null.
      return code == null ? null : ourKinds.get(code);
    }
  }

  public static @NotNull Iterable<ObjectKind> getRegisteredKinds() {
    synchronized (ourKinds) {
      // Copies the values while holding the lock, so callers walk a snapshot that later
      // registrations do not change.
      return Collections.unmodifiableCollection(ourKinds.values().stream().toList());
    }
  }

  @Override
  public String toString() { return myName; }
}
