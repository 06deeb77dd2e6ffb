// Stand-in for the IDE platform type InsertionContext.
package com.intellij.codeInsight.completion;

import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

/** Where an accepted completion item was inserted: the file, its document and the item's text range. */
public final class InsertionContext {
  private final PsiFile myFile;
  private final Document myDocument;
  private final int myStartOffset;
  private final int myTailOffset;

  public InsertionContext(@NotNull PsiFile file, @NotNull Document document, int startOffset, int tailOffset) {
    myFile = file;
    myDocument = document;
    myStartOffset = startOffset;
    myTailOffset = tailOffset;
  }

  public @NotNull PsiFile getFile() {
    return myFile;
  }

  public @NotNull Document getDocument() {
    return myDocument;
  }

  public int getStartOffset() {
    return myStartOffset;
  }

  public int getTailOffset() {
    return myTailOffset;
  }
}
