// Stand-in for the IDE platform type DocumentWindow.
package com.intellij.injected.editor;

import com.intellij.openapi.editor.Document;

/** The document of an injected fragment, a window into its host's document. */
public interface DocumentWindow extends Document {
}
