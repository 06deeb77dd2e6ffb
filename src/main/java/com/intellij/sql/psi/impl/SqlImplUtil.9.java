package com.intellij.sql.psi.impl;

public final class SqlImplUtil {
}
