// Stand-in for the IDE platform type ParsingDiagnostics.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.lang.PsiBuilder;
import org.jetbrains.annotations.NotNull;

/** Parse timings; the stand-in keeps no statistics. */
public final class ParsingDiagnostics {
  private ParsingDiagnostics() {
  }

  public static void registerParse(@NotNull PsiBuilder builder, @NotNull Language language, long parsingTimeNs) {
  }
}
