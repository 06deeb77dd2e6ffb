// Stand-in for the IDE platform type HighlightInfoHolder.
package com.intellij.codeInsight.daemon.impl.analysis;

/** Collects highlighting found in a file; here only handed on to the validation delegates. */
public class HighlightInfoHolder {
}
