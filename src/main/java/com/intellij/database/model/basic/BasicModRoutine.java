/*
 * A routine that finds its return value among its argument children.
 */
package com.intellij.database.model.basic;

import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.meta.BasicMetaObject;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A function or procedure; a function has a return argument among its arguments. */
public class BasicModRoutine extends BasicHierarchicalObject implements DasRoutine {
  public BasicModRoutine(@NotNull BasicMetaObject<?> meta) {
    super(meta);
  }

  @Override
  public @Nullable DasArgument getReturnArgument() {
    // The first argument flagged as return, or null when there is none, as for a procedure.
    return getDasChildren(ObjectKind.ARGUMENT).filter(BasicArgument.class).filter(BasicArgument::isReturn).first();
  }
}
