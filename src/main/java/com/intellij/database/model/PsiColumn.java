/*
 * A column that is both a PSI element and a database column.
 */
package com.intellij.database.model;

public interface PsiColumn extends PsiObject, DasColumn {
}
