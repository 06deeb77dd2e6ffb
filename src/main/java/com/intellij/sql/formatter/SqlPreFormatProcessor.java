/*
 * Collects text changes for every select clause in a file through one shared query pre-formatter,
 * then returns the text that Change.apply builds from the file's text and that list.
 */
package com.intellij.sql.formatter;

import com.intellij.psi.PsiFile;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.sql.formatter.settings.SqlCodeStyleSettings;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/** Runs the query pre-formatter over every select list of a file and applies what it collected. */
public final class SqlPreFormatProcessor {
  public static @NotNull String process(@NotNull PsiFile file, @NotNull SqlCodeStyleSettings settings) {
    List<Change> changes = new ArrayList<>();
    SqlQueryPreFormatter preFormatter = new SqlQueryPreFormatter(settings, changes);
    // The traverser walks the whole tree, so select clauses nested inside subqueries are handed
    // over too.
    SyntaxTraverser.psiTraverser(file)
      .filter(e -> PsiUtilCore.getElementType(e) == SqlCompositeElementTypes.SQL_SELECT_CLAUSE)
      .forEach(preFormatter::processQuery);
    return Change.apply(file.getText(), changes);
  }
}
