/*
 * Builds two text reports over an SQL file. datetime visits every injection host, and for each
 * injected fragment it prints the host's parent text with the fragment's range in file offsets. It
 * then prints the tokens of the fragment's highlighting lexer with their attribute keys, the
 * indented AST from tree, and each error element. inspect prints the problems that
 * SqlValidatingHighlightVisitor finds, in the order they come back. It then applies every fix of
 * every problem and appends the resulting file text, so inspect changes the file it reports on.
 */
package com.intellij.sql.editor;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.ASTNode;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.impl.source.tree.LeafElement;
import org.jetbrains.annotations.NotNull;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** The "datetime" and "inspect" jobs over an SQL file, as text. */
public final class SqlEditorJobs {
  private SqlEditorJobs() {
  }

  /** For each injected date/time fragment: its tokens with their highlight keys, its tree and its errors. */
  public static @NotNull String datetime(@NotNull PsiFile file) {
    StringBuilder out = new StringBuilder();
    InjectedLanguageManager manager = InjectedLanguageManager.getInstance(file.getProject());
    for (PsiLanguageInjectionHost host : SyntaxTraverser.psiTraverser(file).filter(PsiLanguageInjectionHost.class)) {
      List<Pair<PsiElement, TextRange>> fragments = manager.getInjectedPsiFiles(host);
      // A host with no injected files gives null here and is skipped.
      if (fragments == null) continue;
      for (Pair<PsiElement, TextRange> fragment : fragments) {
        PsiFile injected = (PsiFile)fragment.first;
        out.append(host.getParent().getText()).append(" at ")
          .append(fragment.second.shiftRight(host.getTextRange().getStartOffset())).append('\n');
        out.append("  tokens:\n");
        SyntaxHighlighter highlighter = SyntaxHighlighterFactory.getSyntaxHighlighter(injected.getLanguage(), file.getProject(), injected.getVirtualFile());
        // With no highlighter for the fragment's language, the tokens section is left empty.
        if (highlighter != null) {
          Lexer lexer = highlighter.getHighlightingLexer();
          for (lexer.start(injected.getText()); lexer.getTokenType() != null; lexer.advance()) {
            TextAttributesKey[] keys = highlighter.getTokenHighlights(lexer.getTokenType());
            // Keys are printed by external name and joined by commas; a token with no keys gets
            // nothing after its quoted text.
            out.append("    ").append(lexer.getTokenType()).append(" '").append(lexer.getTokenText()).append("'")
              .append(keys.length == 0 ? "" : " " + Arrays.stream(keys).map(TextAttributesKey::getExternalName).collect(Collectors.joining(", ")))
              .append('\n');
          }
        }
        out.append("  tree:\n");
        // Depth 2 indents the root one level below the tree header.
        tree(injected.getNode(), 2, out);
        out.append("  errors:\n");
        for (PsiErrorElement error : SyntaxTraverser.psiTraverser(injected).filter(PsiErrorElement.class)) {
          out.append("    ").append(error.getTextRange()).append(' ').append(error.getErrorDescription()).append('\n');
        }
      }
    }
    return out.toString();
  }

  /**
   * Prints one line per node, indented two spaces per level of depth, then recurses into the
   * children in order.
   */
  private static void tree(@NotNull ASTNode node, int depth, @NotNull StringBuilder out) {
    out.append("  ".repeat(depth)).append(node.getElementType()).append(' ').append(node.getTextRange());
    if (node instanceof LeafElement) out.append(" '").append(node.getText()).append("'");
    // Error nodes also print their description, so a failed parse shows the message next to its
    // range.
    if (node.getPsi() instanceof PsiErrorElement error) out.append(" '").append(error.getErrorDescription()).append("'");
    out.append('\n');
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) tree(child, depth + 1, out);
  }

  /** Each problem of the dialect's validation (offset, message, highlight type, fixes), then the text with the fixes applied. */
  public static @NotNull String inspect(@NotNull PsiFile file) {
    StringBuilder out = new StringBuilder();
    List<ProblemDescriptor> problems = SqlValidatingHighlightVisitor.validate(file);
    for (ProblemDescriptor problem : problems) {
      // The offset is the start of the problem element's range in the file.
      out.append(problem.getPsiElement().getTextRange().getStartOffset()).append(": ").append(problem.getDescriptionTemplate())
        .append(" [").append(problem.getHighlightType()).append(']');
      for (LocalQuickFix fix : problem.getFixes()) out.append(" fix: ").append(fix.getName());
      out.append('\n');
    }
    // Fixes run only after all problems are printed, so the list describes the text before any
    // change; each fix gets the descriptor it came with.
    for (ProblemDescriptor problem : problems) {
      for (LocalQuickFix fix : problem.getFixes()) fix.applyFix(file.getProject(), problem);
    }
    out.append("after fixes:\n").append(file.getText());
    return out.toString();
  }
}
