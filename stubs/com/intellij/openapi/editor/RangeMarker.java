// Stand-in for the IDE platform type RangeMarker.
package com.intellij.openapi.editor;

public interface RangeMarker {

}
