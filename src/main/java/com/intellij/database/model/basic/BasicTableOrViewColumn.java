/*
 * A column of a table or view whose type, nullability, default and computed flag are string
 * properties. The type text is parsed and turned into a DasType by the type system of the
 * element's DBMS. Its position is its 1-based index among the parent's children of the same kind.
 */
package com.intellij.database.model.basic;

import com.intellij.database.model.DasColumn;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaPropertyId;
import com.intellij.database.model.properties.DataTypeFactory;
import com.intellij.database.types.DasType;
import com.intellij.database.types.DasTypeSystems;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BasicTableOrViewColumn extends BasicModElement implements DasColumn {
  public static final BasicMetaPropertyId DATA_TYPE = new BasicMetaPropertyId("type");
  public static final BasicMetaPropertyId NOT_NULL = new BasicMetaPropertyId("notNull");
  public static final BasicMetaPropertyId DEFAULT = new BasicMetaPropertyId("default");
  public static final BasicMetaPropertyId COMPUTED = new BasicMetaPropertyId("computed");

  public BasicTableOrViewColumn(@NotNull BasicMetaObject<?> meta) {
    super(meta);
  }

  @Override
  public @NotNull DasType getDasType() {
    return typeOf(this, get(DATA_TYPE));
  }

  static @NotNull DasType typeOf(@NotNull BasicModElement element, @Nullable String spec) {
    // The DBMS comes from the element's model, or is UNKNOWN when the element is detached; a null
    // spec goes to the parser as it is.
    return DasTypeSystems.getTypeSystem(BasicHierarchicalObject.getDbms(element)).createDasType(DataTypeFactory.parse(spec));
  }

  @Override
  public boolean isNotNull() {
    return is(NOT_NULL);
  }

  @Override
  public @Nullable String getDefault() {
    return get(DEFAULT);
  }

  public boolean isComputed() {
    return is(COMPUTED);
  }

  @Override
  public short getPosition() {
    BasicModElement parent = getDasParent();
    // A detached column reports 0.
    if (parent == null) return 0;
    short position = 0;
    // Counts every sibling of the same kind, so the third column gives 3; returns 0 if this column
    // is no longer in the family.
    for (BasicModElement e : parent.getDasChildren(getKind())) {
      position++;
      if (e == this) return position;
    }
    return 0;
  }
}
