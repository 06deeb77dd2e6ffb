package com.intellij.sql.psi;

import org.jetbrains.annotations.Nullable;

/**
 * Mixed into elements whose name may carry a prefix; not a PSI type itself.
 */
public interface SqlPrefixedElement {
  /** The prefix written before the name (e.g. {@code @} or {@code :}), or null. */
  @Nullable String getNamePrefix();
}
