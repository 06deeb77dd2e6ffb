// Stand-in for the IDE platform type SmartList.
package com.intellij.util;

import java.util.ArrayList;
import java.util.Arrays;

public class SmartList<E> extends ArrayList<E> {
  public SmartList() {
    super(1);
  }

  @SafeVarargs
  public SmartList(E... elements) {
    super(Arrays.asList(elements));
  }
}
