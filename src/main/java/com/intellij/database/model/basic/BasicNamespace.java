/*
 * A schema object whose flag marks it as the namespace used for unqualified names.
 */
package com.intellij.database.model.basic;

import com.intellij.database.model.DasNamespace;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaPropertyId;
import org.jetbrains.annotations.NotNull;

public class BasicNamespace extends BasicModElement implements DasNamespace {
  public static final BasicMetaPropertyId CURRENT = new BasicMetaPropertyId("current");

  public BasicNamespace(@NotNull BasicMetaObject<?> meta) {
    super(meta);
  }

  /** The namespace unqualified names are looked up in. */
  public boolean isCurrent() {
    return is(CURRENT);
  }

  public void setCurrent(boolean current) {
    // Passing false removes the flag. Other namespaces are not cleared here, so several can be
    // flagged, and BasicModModel then takes the first.
    setFlag(CURRENT, current);
  }
}
