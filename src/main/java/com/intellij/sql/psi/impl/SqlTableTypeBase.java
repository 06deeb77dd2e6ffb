/*
 * A base for row types. Subclasses supply columns by index; the table operations here copy those
 * columns into Col records, combine or rename them, and wrap the result in the private Cols list
 * type. EMPTY_TABLE is a shared zero-column instance that add checks by identity and that subtract
 * returns when no column is left. Static factories build one-column types for select items or
 * scalar types, and attribute tables for object types.
 */
package com.intellij.sql.psi.impl;

import com.intellij.database.model.DasNamed;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DataType;
import com.intellij.database.model.properties.DataTypeFactory;
import com.intellij.database.types.DasType;
import com.intellij.psi.PsiElement;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlNameElement;
import com.intellij.sql.psi.SqlTableType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Row type of a query or table: the column protocol is abstract; the table algebra works on any {@link SqlTableType}. */
public abstract class SqlTableTypeBase implements SqlTableType {
  /**
   * A shared zero-column table that add compares by identity and that subtract returns when the
   * last column is removed.
   */
  public static final SqlTableType EMPTY_TABLE = new Cols(Collections.emptyList(), null, null);

  /** The type of a reference whose table could not be resolved. */
  public abstract static class UnresolvedRefType extends SqlTableTypeBase {
  }

  public @Nullable String getTypeName() {
    return null;
  }

  @Override
  public @NotNull String getSpecification() {
    StringBuilder sb = new StringBuilder("table(");
    // Example: columns a and b give table(a, b); zero columns give table().
    for (int i = 0; i < getColumnCount(); i++) sb.append(i > 0 ? ", " : "").append(getColumnName(i));
    return sb.append(")").toString();
  }

  @Override
  public boolean isResolvableColumn(int i) {
    return true;
  }

  @Override
  public @Nullable PsiElement getImmediateSourceColumnElement(int i) {
    PsiElement source = getSourceColumnElement(i);
    // Prefers the source column element and falls back to the column's own element when there is
    // no source.
    return source != null ? source : getColumnElement(i);
  }

  @Override
  public @Nullable PsiElement getTypeElement() {
    return null;
  }

  @Override
  public @Nullable PsiElement getImmediateTypeElement() {
    return getTypeElement();
  }

  @Override
  public @Nullable String getColumnTypeAlias(int i) {
    return null;
  }

  @Override
  public @NotNull SqlTableType add(@NotNull SqlTableType other) {
    // Either operand may be returned as is, keeping its own name and type element; only a real
    // concatenation builds a new, unnamed list.
    if (other == EMPTY_TABLE || other.getColumnCount() == 0) return this;
    if (this == EMPTY_TABLE) return other;
    List<Col> cols = cols(this);
    // Order is kept, this type's columns then the other's, and duplicate names are kept.
    cols.addAll(cols(other));
    return new Cols(cols, null, null);
  }

  @Override
  public @NotNull SqlTableType addDistinct(@NotNull SqlTableType other, @NotNull SqlLanguageDialect dialect) {
    List<Col> cols = cols(this);
    for (Col c : cols(other)) {
      // A column of the other type is added only if no column so far has the same name ignoring
      // case, so a repeat within the other type is also dropped; for example (a, B) with (b, c)
      // gives (a, B, c).
      if (cols.stream().noneMatch(o -> o.name.equalsIgnoreCase(c.name))) cols.add(c);
    }
    return new Cols(cols, null, null);
  }

  /** The same columns under a new name and qualifier; names from {@code aliases} (definitions or strings) replace the first ones. */
  @Override
  public @NotNull SqlTableType alias(@Nullable String name, @Nullable PsiElement qualifier, @NotNull List<?> aliases) {
    List<Col> cols = cols(this);
    for (int i = 0; i < cols.size(); i++) {
      Col c = cols.get(i);
      // Columns past the end of aliases keep their names, and aliases past the last column are
      // ignored.
      Object alias = i < aliases.size() ? aliases.get(i) : null;
      PsiElement element = alias instanceof PsiElement ? (PsiElement)alias : c.element;
      // A named definition gives its name, a String is used as is, and anything else keeps the
      // column's old name.
      String aliasName = alias instanceof DasNamed ? ((DasNamed)alias).getName() : alias instanceof String ? (String)alias : c.name;
      // Without an alias the old quoting stays; with an alias, quoting is read from the element,
      // which for a String alias is the column's old element, and it is false when the element
      // does not say.
      boolean quoted = alias == null ? c.quoted : Boolean.TRUE.equals(isQuoted(element));
      // A non-null qualifier replaces the qualifier of every column; a null one keeps each
      // column's own.
      cols.set(i, new Col(aliasName, quoted, c.type, qualifier != null ? qualifier : c.qualifier, element, c.source, c.immediate, c.resolvable, c.typeAlias));
    }
    return new Cols(cols, name, qualifier);
  }

  @Override
  public @NotNull DasType flattenedAlias(@NotNull String name, @Nullable PsiElement qualifier, @NotNull SqlExpression expression) {
    // The base implementation returns the type itself unchanged.
    return this;
  }

  @Override
  public @NotNull SqlTableType subtract(int index) {
    List<Col> cols = cols(this);
    // The index must be in range, or List.remove throws IndexOutOfBoundsException.
    cols.remove(index);
    // Removing the last column gives the shared EMPTY_TABLE; otherwise the name and type element
    // are kept.
    return cols.isEmpty() ? EMPTY_TABLE : new Cols(cols, getTypeName(), getTypeElement());
  }

  public static @NotNull SqlTableType ensureTableType(@NotNull DasType type, @NotNull PsiElement element, @Nullable PsiElement qualifier) {
    // A table type passes through unchanged; any other type becomes a single column.
    if (type instanceof SqlTableType) return (SqlTableType)type;
    // The column name is the model name, the name element's name, or else the element's text.
    String name = element instanceof DasNamed ? ((DasNamed)element).getName() : element instanceof SqlNameElement ? ((SqlNameElement)element).getName() : element.getText();
    // The element serves as the column element, the source and the immediate source; the column is
    // resolvable and has no type alias.
    return new Cols(List.of(new Col(name, Boolean.TRUE.equals(isQuoted(element)), type, qualifier, element, element, element, true, null)), null, null);
  }

  /** A one-column table for a select item: {@code hidden} items take part in {@code *} but are not offered by name. */
  public static @NotNull DasType createType(@NotNull SqlExpression expression, @NotNull DasType type, @Nullable String name, boolean quoted,
                                            boolean hidden, boolean resolvable, @Nullable PsiElement qualifier, @Nullable String typeAlias) {
    // A null name becomes the empty string, and a hidden item is never resolvable, whatever the
    // resolvable flag says.
    Col col = new Col(name == null ? "" : name, quoted, type, qualifier, expression, expression, expression, resolvable && !hidden, typeAlias);
    return new Cols(List.of(col), null, null);
  }

  /** The attributes of an object type, as columns qualified by {@code context}. */
  public static @NotNull SqlTableType createObjectTypeType(@Nullable DasObject definition, @NotNull PsiElement element, @NotNull PsiElement context) {
    // A null definition gives EMPTY_TABLE; otherwise every child of the definition (null kind)
    // becomes a column, qualified by context.
    return definition == null ? EMPTY_TABLE : new TableBasedSqlTableTypeImpl<>(context, definition.getDasChildren(null), definition.getName());
  }

  /** Whether the name of a column element is quoted; null when the element does not say. */
  protected static @Nullable Boolean isQuoted(@Nullable PsiElement element) {
    // Checked in order: name element, then definition, then model object.
    if (element instanceof SqlNameElement) return ((SqlNameElement)element).isQuotedIdentifier();
    if (element instanceof SqlDefinition) return ((SqlDefinition)element).isNameQuoted();
    if (element instanceof DasNamed) return ((DasNamed)element).isQuoted();
    return null;
  }

  private static List<Col> cols(SqlTableType t) {
    // A Cols type gives a new list holding its columns, so the caller can change it; any other
    // type is read column by column through the interface.
    if (t instanceof Cols) return new ArrayList<>(((Cols)t).myCols);
    List<Col> result = new ArrayList<>();
    for (int i = 0; i < t.getColumnCount(); i++) {
      result.add(new Col(t.getColumnName(i), t.isColumnQuoted(i), t.getColumnDasType(i), t.getColumnQualifier(i), t.getColumnElement(i),
                         t.getSourceColumnElement(i), t.getImmediateSourceColumnElement(i), t.isResolvableColumn(i), t.getColumnTypeAlias(i)));
    }
    return result;
  }

  /**
   * One column, holding every per-index property that the table type interface asks for.
   */
  private record Col(String name, boolean quoted, DasType type, PsiElement qualifier, PsiElement element, PsiElement source,
                     PsiElement immediate, boolean resolvable, String typeAlias) {
  }

  /**
   * A table type backed by a list; the constructor stores the list it is given, so every caller
   * here passes a list that it builds itself.
   */
  private static final class Cols extends SqlTableTypeBase {
    private final List<Col> myCols;
    private final String myName;
    private final PsiElement myTypeElement;

    Cols(List<Col> cols, String name, PsiElement typeElement) {
      myCols = cols;
      myName = name;
      myTypeElement = typeElement;
    }

    @Override
    public @NotNull DataType toDataType() {
      // Every Cols reports the generic table data type, whatever its name.
      return DataTypeFactory.ofArgs(null, "table", null, false);
    }

    @Override
    public @NotNull List<DasObject> getMethods() {
      return Collections.emptyList();
    }

    @Override
    public @Nullable String getTypeName() {
      return myName;
    }

    @Override
    public @Nullable PsiElement getTypeElement() {
      return myTypeElement;
    }

    @Override
    public int getColumnCount() {
      return myCols.size();
    }

    @Override
    public String getColumnName(int i) {
      return myCols.get(i).name;
    }

    @Override
    public boolean isColumnQuoted(int i) {
      return myCols.get(i).quoted;
    }

    @Override
    public DasType getColumnDasType(int i) {
      return myCols.get(i).type;
    }

    @Override
    public @Nullable PsiElement getColumnQualifier(int i) {
      return myCols.get(i).qualifier;
    }

    @Override
    public @NotNull PsiElement getColumnElement(int i) {
      return myCols.get(i).element;
    }

    @Override
    public @Nullable PsiElement getSourceColumnElement(int i) {
      return myCols.get(i).source;
    }

    @Override
    public @Nullable PsiElement getImmediateSourceColumnElement(int i) {
      return myCols.get(i).immediate;
    }

    @Override
    public boolean isResolvableColumn(int i) {
      return myCols.get(i).resolvable;
    }

    @Override
    public @Nullable String getColumnTypeAlias(int i) {
      return myCols.get(i).typeAlias;
    }
  }
}
