/*
 * A synonym that holds its target as the text written in the definition and, once resolved, as an
 * object reference.
 */
package com.intellij.database.model.basic;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasSynonym;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaPropertyId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BasicSynonym extends BasicHierarchicalObject implements DasSynonym {
  /** The target as written: {@code x} or {@code s.x}. */
  public static final BasicMetaPropertyId TARGET = new BasicMetaPropertyId("target");

  private @Nullable BasicModElement myTarget;

  public BasicSynonym(@NotNull BasicMetaObject<?> meta) {
    super(meta);
  }

  @Override
  public @Nullable DasObject resolveTarget() {
    // A target that has been dropped from the model reads as unresolved, but the reference is
    // kept.
    return myTarget == null || myTarget.isDropped() ? null : myTarget;
  }

  public void setTarget(@Nullable BasicModElement target) {
    // Independent of the TARGET text: setting one does not update the other.
    myTarget = target;
  }
}
