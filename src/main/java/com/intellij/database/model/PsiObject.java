package com.intellij.database.model;

import com.intellij.psi.PsiElement;

/** A typed database object that is also PSI. */
public interface PsiObject extends PsiElement, DasTypedObject {
}
