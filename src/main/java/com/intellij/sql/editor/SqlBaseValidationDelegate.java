package com.intellij.sql.editor;

import com.intellij.codeInsight.daemon.impl.analysis.HighlightInfoHolder;
import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.psi.PsiElement;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.psi.SqlIdentifier;
import com.intellij.util.containers.ContainerUtil;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/** The checks every dialect runs: identifiers whose text the dialect rejects unquoted. */
public class SqlBaseValidationDelegate implements SqlValidatingHighlightVisitor.Delegate {
  /**
   * Protected so that dialect delegates extending this class can reach it.
   */
  protected final SqlLanguageDialectEx myDialect;

  // The holder receives nothing here: the problems go to the list the visitor passes.
  public SqlBaseValidationDelegate(@NotNull SqlLanguageDialectEx dialect, @NotNull HighlightInfoHolder holder) {
    myDialect = dialect;
  }

  @Override
  public void validate(@NotNull PsiElement element, @NotNull List<ProblemDescriptor> problems) {
    // Only identifiers are checked; every other element passes.
    if (element instanceof SqlIdentifier identifier) {
      InspectionManager manager = InspectionManager.getInstance(element.getProject());
      // A null result means the text is accepted, and addIfNotNull skips it.
      ContainerUtil.addIfNotNull(problems, myDialect.checkIdentifierText(identifier, manager, true));
    }
  }
}
