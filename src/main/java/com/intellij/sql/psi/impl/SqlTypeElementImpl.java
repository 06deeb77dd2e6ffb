package com.intellij.sql.psi.impl;

import com.intellij.database.model.properties.DataTypeFactory;
import com.intellij.database.types.DasType;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlTypeElement;

import org.jetbrains.annotations.NotNull;

/** A data type as written, e.g. {@code varchar(10)}, {@code numeric(5, 2)}, {@code my_type}. */
public class SqlTypeElementImpl extends SqlCompositeElementImpl implements SqlTypeElement {
  public SqlTypeElementImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Override
  public @NotNull DasType getDasType() {
    // The dialect's type system builds the type from the written text, and the result is stored
    // per element instead of being parsed on each call.
    return SqlImplUtil.getCacheableDasType(this, () -> SqlImplUtil.getSqlDialectSafe(this).getTypeSystem().createDasType(DataTypeFactory.parse(getText())));
  }
}
