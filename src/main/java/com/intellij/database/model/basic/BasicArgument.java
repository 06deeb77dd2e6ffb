/*
 * A routine argument that reads its type and default through the column property ids, and whose
 * position skips return arguments.
 */
package com.intellij.database.model.basic;

import com.intellij.database.model.DasArgument;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaPropertyId;
import com.intellij.database.types.DasType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BasicArgument extends BasicModElement implements DasArgument {
  public static final BasicMetaPropertyId RETURN = new BasicMetaPropertyId("return");

  public BasicArgument(@NotNull BasicMetaObject<?> meta) {
    super(meta);
  }

  @Override
  public @NotNull DasType getDasType() {
    // The type text is parsed by the type system of this argument's DBMS, which is UNKNOWN when
    // the argument is detached.
    return BasicTableOrViewColumn.typeOf(this, get(BasicTableOrViewColumn.DATA_TYPE));
  }

  @Override
  public @Nullable String getDefault() {
    return get(BasicTableOrViewColumn.DEFAULT);
  }

  @Override
  public boolean isDefaulted() {
    return getDefault() != null;
  }

  public boolean isReturn() {
    return is(RETURN);
  }

  public void setReturn(boolean value) {
    setFlag(RETURN, value);
  }

  @Override
  public short getPosition() {
    BasicModElement parent = getDasParent();
    // Return arguments and detached arguments report position 0; all others count from 1.
    if (parent == null || isReturn()) return 0;
    short position = 0;
    for (BasicModElement e : parent.getDasChildren(getKind())) {
      // Example: children [ret, a, b] give a=1 and b=2, because the return argument is skipped.
      if (e instanceof BasicArgument a && a.isReturn()) continue;
      position++;
      if (e == this) return position;
    }
    // Reached when this argument is not among its parent's children of its kind, for example after
    // drop(), which leaves the parent link set.
    return 0;
  }
}
