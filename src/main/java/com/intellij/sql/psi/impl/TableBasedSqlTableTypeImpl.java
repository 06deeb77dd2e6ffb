/*
 * A row type built from a collection of column objects: PSI columns are kept as they are, model
 * objects are wrapped as PSI symbols, and any other value is dropped. Names, quoting and types are
 * read back through the model object when there is one. All columns share the single qualifier,
 * which is also the type element.
 */
package com.intellij.sql.psi.impl;

import com.intellij.database.model.DasNamed;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasTypedObject;
import com.intellij.database.model.DataType;
import com.intellij.database.model.properties.DataTypeFactory;
import com.intellij.database.types.DasType;
import com.intellij.database.types.DasTypeSystemBase;
import com.intellij.psi.PsiElement;
import com.intellij.sql.symbols.DasPsiWrappingSymbol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Row type of a table: one column per column object, qualified by the table; model columns are wrapped as PSI. */
public class TableBasedSqlTableTypeImpl<T> extends SqlTableTypeBase {
  private final PsiElement myQualifier;
  /**
   * Filled once in the constructor; its positions are the column indexes.
   */
  private final List<PsiElement> myColumns = new ArrayList<>();
  private final String myName;

  public TableBasedSqlTableTypeImpl(@NotNull PsiElement qualifier, @NotNull Iterable<? extends T> columns, @Nullable String name) {
    myQualifier = qualifier;
    myName = name;
    for (T column : columns) {
      // A value that is both a PsiElement and a DasObject is kept without wrapping.
      if (column instanceof PsiElement) myColumns.add((PsiElement)column);
      else if (column instanceof DasObject) myColumns.add(new DasPsiWrappingSymbol((DasObject)column, qualifier.getProject()));
    }
  }

  /**
   * The model object behind column i: the wrapped object for a wrapping symbol, the element itself
   * when it is a model object, and otherwise null.
   */
  private DasObject object(int i) {
    PsiElement e = myColumns.get(i);
    return e instanceof DasPsiWrappingSymbol ? ((DasPsiWrappingSymbol)e).getDasObject() : e instanceof DasObject ? (DasObject)e : null;
  }

  @Override
  public @NotNull DataType toDataType() {
    // Uses the table name as the type name, or table when there is no name.
    return DataTypeFactory.ofArgs(null, myName != null ? myName : "table", null, false);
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
    return myQualifier;
  }

  @Override
  public int getColumnCount() {
    return myColumns.size();
  }

  @Override
  public String getColumnName(int i) {
    DasObject o = object(i);
    // A PSI column with no model object is named by its source text.
    return o != null ? o.getName() : myColumns.get(i).getText();
  }

  @Override
  public boolean isColumnQuoted(int i) {
    DasNamed o = object(i);
    // A column with no model object counts as unquoted.
    return o != null && o.isQuoted();
  }

  @Override
  public DasType getColumnDasType(int i) {
    // A column that is untyped or has no model object gets the unknown type.
    return object(i) instanceof DasTypedObject typed ? typed.getDasType() : DasTypeSystemBase.UNKNOWN;
  }

  @Override
  public @Nullable PsiElement getColumnQualifier(int i) {
    // Every column has the same qualifier, the one given to the constructor.
    return myQualifier;
  }

  @Override
  public @NotNull PsiElement getColumnElement(int i) {
    return myColumns.get(i);
  }

  @Override
  public @Nullable PsiElement getSourceColumnElement(int i) {
    // Each column element is also its own source.
    return myColumns.get(i);
  }
}
