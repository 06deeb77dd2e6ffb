/*
 * Turns a DataType into a DasType: arrays become ArrayType over a component built the same way,
 * names in the category table become BuiltinType, custom or qualified names outside it become
 * UnresolvedType, and the rest become BuiltinType of category UNKNOWN. One static name table
 * drives both the categories and the implicit-conversion check. DefinedType wraps a user-defined
 * type object from a model and converts back into a DataType that names it.
 */
package com.intellij.database.types;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasTypedObject;
import com.intellij.database.model.DasUserDefinedType;
import com.intellij.database.model.DataType;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Locale;
import java.util.Map;

/** The type system of a DBMS: built-in types by name and their categories. */
public class DasTypeSystemBase implements DasTypeSystem {
  /**
   * Shared sentinel compared by identity: it is getDefinitionType's default result and one of
   * unwrap's stop conditions.
   */
  public static final DasType UNKNOWN = new DasType() {
    @Override
    public @NotNull DataType toDataType() { return DataType.UNKNOWN; }

    @Override
    public String toString() { return "UNKNOWN"; }
  };

  /**
   * Keys are lower case and matched after lower-casing the name, so VARCHAR and varchar both give
   * STRING; multi-word names must match exactly, single spaces included. Map.ofEntries throws on a
   * duplicate key, so repeating a name fails class initialization.
   */
  private static final Map<String, DasTypeCategory> CATEGORIES = Map.ofEntries(
    Map.entry("boolean", DasTypeCategory.BOOLEAN), Map.entry("bool", DasTypeCategory.BOOLEAN), Map.entry("bit", DasTypeCategory.BOOLEAN),
    Map.entry("int", DasTypeCategory.NUMBER), Map.entry("integer", DasTypeCategory.NUMBER), Map.entry("smallint", DasTypeCategory.NUMBER),
    Map.entry("bigint", DasTypeCategory.NUMBER), Map.entry("tinyint", DasTypeCategory.NUMBER), Map.entry("numeric", DasTypeCategory.NUMBER),
    Map.entry("decimal", DasTypeCategory.NUMBER), Map.entry("number", DasTypeCategory.NUMBER), Map.entry("real", DasTypeCategory.NUMBER),
    Map.entry("float", DasTypeCategory.NUMBER), Map.entry("double", DasTypeCategory.NUMBER), Map.entry("double precision", DasTypeCategory.NUMBER),
    Map.entry("serial", DasTypeCategory.NUMBER), Map.entry("bigserial", DasTypeCategory.NUMBER),
    Map.entry("char", DasTypeCategory.STRING), Map.entry("character", DasTypeCategory.STRING), Map.entry("varchar", DasTypeCategory.STRING),
    Map.entry("character varying", DasTypeCategory.STRING), Map.entry("nchar", DasTypeCategory.STRING), Map.entry("nvarchar", DasTypeCategory.STRING),
    Map.entry("varchar2", DasTypeCategory.STRING), Map.entry("text", DasTypeCategory.STRING), Map.entry("clob", DasTypeCategory.STRING),
    Map.entry("string", DasTypeCategory.STRING),
    Map.entry("date", DasTypeCategory.DATETIME), Map.entry("time", DasTypeCategory.DATETIME), Map.entry("timestamp", DasTypeCategory.DATETIME),
    Map.entry("datetime", DasTypeCategory.DATETIME), Map.entry("interval", DasTypeCategory.DATETIME),
    Map.entry("timestamp with time zone", DasTypeCategory.DATETIME), Map.entry("time with time zone", DasTypeCategory.DATETIME),
    Map.entry("binary", DasTypeCategory.BINARY), Map.entry("varbinary", DasTypeCategory.BINARY), Map.entry("blob", DasTypeCategory.BINARY),
    Map.entry("bytea", DasTypeCategory.BINARY), Map.entry("raw", DasTypeCategory.BINARY),
    Map.entry("record", DasTypeCategory.RECORD), Map.entry("row", DasTypeCategory.RECORD),
    Map.entry("cursor", DasTypeCategory.REFERENCE), Map.entry("refcursor", DasTypeCategory.REFERENCE), Map.entry("ref", DasTypeCategory.REFERENCE));

  public DasTypeSystemBase(@NotNull Dbms dbms) {
  }

  /**
   * Null when the name is not in the table, e.g. a user type my_type; createDasType and
   * supportsImplicitConversion each treat null in their own way.
   */
  public @Nullable DasTypeCategory getCategory(@NotNull DataType dataType) {
    return CATEGORIES.get(dataType.typeName.toLowerCase(Locale.ROOT));
  }

  public @NotNull DasType createDasType(@NotNull DataType dataType) {
    if (dataType == DataType.UNKNOWN) return UNKNOWN;
    // The component is the same DataType with the array flag cleared, so an integer array becomes
    // ArrayType over BuiltinType(integer, NUMBER); the recursive call cannot take this branch
    // again.
    if (dataType.array) {
      DataType component = new DataType(dataType.schemaName, dataType.packageName, dataType.typeName, dataType.size, dataType.scale,
                                        dataType.sizeUnit, dataType.vagueArg, dataType.enumValues, false, dataType.custom);
      return new ArrayType(dataType, createDasType(component));
    }
    DasTypeCategory category = getCategory(dataType);
    // A name outside the table stays unresolved only when something marks it as user-defined: the
    // custom flag, a schema or a package; schema app with name money becomes UnresolvedType for
    // DasTypeFacade.resolve, while bare money becomes BuiltinType with UNKNOWN.
    if (category == null && (dataType.custom || dataType.schemaName != null || dataType.packageName != null)) {
      return new UnresolvedType(dataType);
    }
    return new BuiltinType(dataType, category == null ? DasTypeCategory.UNKNOWN : category);
  }

  /** The type the DBMS gives a definition whose declared type is unknown or a record; UNKNOWN when it adds nothing. */
  public @NotNull DasType getDefinitionType(@NotNull DasTypedObject definition, @Nullable PsiElement place) {
    return UNKNOWN;
  }

  @Override
  public @NotNull DasType getIntType() {
    // integer is in the category table, so this always yields a BuiltinType of category NUMBER.
    return createDasType(new DataType(null, null, "integer", -1, 0, null, null, null, false, false));
  }

  public boolean supportsImplicitConversion(@NotNull DataType from, @NotNull DataType to) {
    if (from.equals(to)) return true;
    DasTypeCategory a = getCategory(from);
    DasTypeCategory b = getCategory(to);
    // If either side is missing from the table the result is true, as it is within one category,
    // e.g. int to decimal; across known categories only STRING to DATETIME passes, so varchar to
    // date is allowed but date to varchar is not.
    if (a == null || b == null || a == b) return true;
    // string literals are read as dates and times
    return a == DasTypeCategory.STRING && b == DasTypeCategory.DATETIME;
  }

  record BuiltinType(@NotNull DataType dataType, @NotNull DasTypeCategory category) implements DasDataBuiltinType {
    @Override
    public @NotNull DataType toDataType() { return dataType; }

    @Override
    public @NotNull DasTypeCategory getCategory() { return category; }
  }

  /**
   * DasTypeFacade.resolve replaces this with a DefinedType when a matching user-defined type is
   * visible, and returns it unchanged otherwise.
   */
  record UnresolvedType(@NotNull DataType dataType) implements DasUnresolvedTypeReference {
    @Override
    public @NotNull DataType toDataType() { return dataType; }
  }

  record ArrayType(@NotNull DataType dataType, @NotNull DasType component) implements DasArrayType {
    @Override
    public @NotNull DataType toDataType() { return dataType; }

    @Override
    public @NotNull DasType getComponentType() { return component; }
  }

  /**
   * Acts as its own TypeClass, so getTypeClass().getDefinition() returns the wrapped object
   * directly.
   */
  record DefinedType(@NotNull DasUserDefinedType definition) implements DasDefinedType, DasDefinedType.TypeClass {
    @Override
    public @NotNull DataType toDataType() {
      DasUserDefinedType d = definition;
      // The parent's name serves as schema, as DasTypeFacade.matches compares a qualified name
      // against the parent; a parentless definition gives an unqualified name.
      String schema = d.getDasParent() == null ? null : d.getDasParent().getName();
      // Custom flag is set, so passing this DataType to createDasType gives UnresolvedType unless
      // the name happens to be in the category table.
      return new DataType(schema, null, d.getName(), -1, 0, null, null, null, false, true);
    }

    @Override
    public @NotNull TypeClass getTypeClass() { return this; }

    @Override
    public @NotNull DasUserDefinedType getDefinition() { return definition; }
  }
}
