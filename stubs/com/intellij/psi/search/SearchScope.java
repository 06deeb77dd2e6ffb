// Stand-in for the IDE platform type SearchScope.
package com.intellij.psi.search;

public abstract class SearchScope {
}
