// Stand-in for the IDE platform type IFileElementType.
package com.intellij.psi.tree;

import com.intellij.lang.Language;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The type of a file's root node; the file's text is its chameleon text. */
public class IFileElementType extends ILazyParseableElementType {
  public IFileElementType(@NonNls @NotNull String debugName, @Nullable Language language) {
    super(debugName, language);
  }
}
