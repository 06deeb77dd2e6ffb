// Stand-in for the IDE platform type SmartHashSet.
package com.intellij.util.containers;

import java.util.HashSet;

public class SmartHashSet<T> extends HashSet<T> {
}
