package com.intellij.sql.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

/**
 * A CREATE TRIGGER statement that also exposes a target context reference.
 */
public interface SqlCreateTriggerStatement extends SqlCreateStatement, SqlTargetContextProvider {
  /** The routine or block the trigger runs. */
  @Nullable PsiElement getTriggerProcedure();
}
