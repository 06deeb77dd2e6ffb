// Stand-in for the IDE platform type LanguageStubDefinition.
package com.intellij.psi.stubs;

import org.jetbrains.annotations.NotNull;

/** Declared in plugin.xml as {@code <languageStubDefinition language="..." implementationClass="..."/>}. */
public interface LanguageStubDefinition {
  @NotNull StubBuilder getBuilder();
}
