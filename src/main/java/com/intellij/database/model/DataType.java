package com.intellij.database.model;

import com.intellij.openapi.util.text.StringUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Objects;

/** A data type as written: optional schema and package, the name, size and scale or a free argument text. */
public final class DataType {
  /**
   * Size -1 means no size, so UNKNOWN prints as plain "unknown".
   */
  public static final DataType UNKNOWN = new DataType(null, null, "unknown", -1, 0, null, null, null, false, false);

  public final @Nullable String schemaName;
  public final @Nullable String packageName;
  public final @NotNull String typeName;
  public final int size;
  public final int scale;
  public final @Nullable String sizeUnit;
  /** The argument text when it is not a plain size and scale, e.g. {@code 'a','b'} of an enum. */
  public final @Nullable String vagueArg;
  /**
   * Compared in equals but not used in the hash or the specification text.
   */
  public final @Nullable List<String> enumValues;
  public final boolean array;
  /** A name not known as built-in, referring to a user-defined type. */
  public final boolean custom;

  public DataType(@Nullable String schemaName, @Nullable String packageName, @NotNull String typeName, int size, int scale,
                  @Nullable String sizeUnit, @Nullable String vagueArg, @Nullable List<String> enumValues, boolean array, boolean custom) {
    this.schemaName = schemaName;
    this.packageName = packageName;
    this.typeName = typeName;
    this.size = size;
    this.scale = scale;
    this.sizeUnit = sizeUnit;
    this.vagueArg = vagueArg;
    this.enumValues = enumValues;
    this.array = array;
    this.custom = custom;
  }

  /** The type as SQL text, e.g. {@code s.numeric(10,2)} or {@code varchar(20 char)}. */
  public @NotNull String getSpecification() {
    StringBuilder sb = new StringBuilder();
    if (schemaName != null) sb.append(schemaName).append('.');
    if (packageName != null) sb.append(packageName).append('.');
    sb.append(typeName);
    // A free argument text takes precedence over size and scale. Size is printed only when it is 0
    // or more, and scale only when it is non-zero: size 10 with scale 2 gives (10,2), and size 20
    // with unit char gives (20 char).
    if (vagueArg != null) {
      sb.append('(').append(vagueArg).append(')');
    }
    else if (size >= 0) {
      sb.append('(').append(size);
      if (scale != 0) sb.append(',').append(scale);
      if (StringUtil.isNotEmpty(sizeUnit)) sb.append(' ').append(sizeUnit);
      sb.append(')');
    }
    // [] always goes last, after any arguments, as in numeric(10,2)[].
    if (array) sb.append("[]");
    return sb.toString();
  }

  @Override
  public boolean equals(Object o) {
    // Every field is compared, including enumValues, array and custom.
    return this == o || o instanceof DataType t && size == t.size && scale == t.scale && array == t.array && custom == t.custom &&
                        typeName.equals(t.typeName) && Objects.equals(schemaName, t.schemaName) &&
                        Objects.equals(packageName, t.packageName) && Objects.equals(sizeUnit, t.sizeUnit) &&
                        Objects.equals(vagueArg, t.vagueArg) && Objects.equals(enumValues, t.enumValues);
  }

  @Override
  public int hashCode() {
    // The hash uses only some of the fields that equals compares, so equal types still hash alike,
    // while types that differ only in the other fields collide.
    return Objects.hash(schemaName, packageName, typeName, size, scale, vagueArg);
  }

  @Override
  public String toString() { return getSpecification(); }
}
