// Stand-in for the IDE platform type StubRegistryExtension.
package com.intellij.psi.stubs;

import org.jetbrains.annotations.NotNull;

/** Declared in plugin.xml as {@code <stubElementRegistryExtension implementation="..."/>}. */
public interface StubRegistryExtension {
  void register(@NotNull StubRegistry registry);
}
