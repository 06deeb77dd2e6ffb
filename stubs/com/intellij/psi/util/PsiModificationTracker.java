// Stand-in for the IDE platform type PsiModificationTracker.
package com.intellij.psi.util;

import com.intellij.openapi.util.Key;

public interface PsiModificationTracker {
  /** A dependency meaning "any change of PSI anywhere". */
  Key<?> MODIFICATION_COUNT = Key.create("MODIFICATION_COUNT");
}
