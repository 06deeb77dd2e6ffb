package com.intellij.sql.psi;

/** Marks PSI that stands for an object outside the script. */
public interface IsExternal {
}
