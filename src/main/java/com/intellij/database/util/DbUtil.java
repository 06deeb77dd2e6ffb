package com.intellij.database.util;

import com.intellij.database.model.DasObject;
import org.jetbrains.annotations.NotNull;

public final class DbUtil {
  private DbUtil() {
  }

  /** The model object behind an object that may be a PSI wrapper of it. */
  public static @NotNull DasObject getDasObject(@NotNull DasObject object) {
    // Returns the argument itself when the delegate is not a DasObject.
    return DbImplUtilCore.unwrap(object) instanceof DasObject o ? o : object;
  }
}
