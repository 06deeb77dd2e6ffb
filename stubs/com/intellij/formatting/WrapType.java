// Stand-in for the IDE platform type WrapType.
package com.intellij.formatting;

public enum WrapType {
  /** always on a new line */
  ALWAYS,
  NONE
}
