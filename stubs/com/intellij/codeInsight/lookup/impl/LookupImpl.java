// Stand-in for the IDE platform type LookupImpl.
package com.intellij.codeInsight.lookup.impl;

import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

/** The completion popup; here only what accepting one of its items does. */
public final class LookupImpl {
  private LookupImpl() {
  }

  /**
   * Accepts {@code item} with the caret at {@code caret}: in the file's document, the typed prefix (the identifier characters
   * before the caret) becomes the item's lookup string, then the item's insert handler finishes it. The file's PSI is left as
   * it was, uncommitted.
   */
  public static @NotNull Document finishLookup(@NotNull PsiFile file, int caret, @NotNull LookupElement item) {
    Document document = new DocumentImpl(file.getText());
    int start = caret;
    while (start > 0 && Character.isJavaIdentifierPart(document.getCharsSequence().charAt(start - 1))) start--;
    document.replaceString(start, caret, item.getLookupString());
    item.handleInsert(new InsertionContext(file, document, start, start + item.getLookupString().length()));
    return document;
  }
}
