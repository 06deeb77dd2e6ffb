// Stand-in for the IDE platform type StubIndexExtension.
package com.intellij.psi.stubs;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

/** Declared in plugin.xml as {@code <stubIndex implementation="..."/>}. */
public interface StubIndexExtension<K, Psi extends PsiElement> {
  @NotNull StubIndexKey<K, Psi> getKey();
}
