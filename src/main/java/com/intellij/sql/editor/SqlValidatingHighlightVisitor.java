package com.intellij.sql.editor;

import com.intellij.codeInsight.daemon.impl.analysis.HighlightInfoHolder;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiRecursiveElementVisitor;
import com.intellij.sql.psi.impl.SqlImplUtil;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/** Runs the validation of the file's dialect over every element of an SQL file. */
public final class SqlValidatingHighlightVisitor {
  public interface Delegate {
    /** Checks one element; the problems found are added to {@code problems}. */
    void validate(@NotNull PsiElement element, @NotNull List<ProblemDescriptor> problems);
  }

  private SqlValidatingHighlightVisitor() {
  }

  /** The problems in text order. */
  public static @NotNull List<ProblemDescriptor> validate(@NotNull PsiFile file) {
    // The base delegate ignores the fresh holder; problems come back only through the list.
    Delegate delegate = SqlImplUtil.getSqlDialectSafe(file).createValidationDelegate(new HighlightInfoHolder());
    List<ProblemDescriptor> problems = new ArrayList<>();
    file.accept(new PsiRecursiveElementVisitor() {
      @Override
      public void visitElement(@NotNull PsiElement element) {
        // Each element is checked before its children, so problems come in text order.
        delegate.validate(element, problems);
        super.visitElement(element);
      }
    });
    return problems;
  }
}
