/*
 * Quick fix that replaces an SQL identifier with a quoted copy of its name. It first asks the
 * dialect to quote the name. If the result carries no quotes, the naming service of the dialect's
 * DBMS quotes it instead, using the identifier's kind and the quote priority from the project's
 * SQL code style. The quoted text is then parsed back into an identifier, which takes the old
 * one's place in the tree.
 */
package com.intellij.sql.editor;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.database.script.generator.NamingService;
import com.intellij.database.script.generator.NamingServices;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.sql.SqlBundle;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.formatter.settings.SqlCodeStyles;
import com.intellij.sql.psi.SqlIdentifier;
import com.intellij.sql.psi.impl.SqlImplUtil;
import com.intellij.sql.psi.impl.SqlPsiElementFactory;
import org.jetbrains.annotations.NotNull;

/** Puts the identifier in quotes, as the dialect quotes names. */
public class QuoteIdentifierQuickFix implements LocalQuickFix {
  /**
   * The dialect whose quoting, DBMS and code style settings the fix uses, fixed at construction.
   */
  private final SqlLanguageDialectEx myDialect;

  public QuoteIdentifierQuickFix(@NotNull SqlLanguageDialectEx dialect) {
    myDialect = dialect;
  }

  @Override
  public @NotNull String getFamilyName() {
    return SqlBundle.message("quote.identifier.fix.name");
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    // The fix does nothing when the problem's element is not an identifier.
    if (!(descriptor.getPsiElement() instanceof SqlIdentifier identifier)) return;
    String name = identifier.getName();
    String quoted = myDialect.quoteIdentifier(identifier, name);
    // The dialect leaves a name it reads back unchanged unquoted; the fix quotes it all the same.
    NamingService naming = NamingServices.getNamingService(myDialect.getDbms());
    if (!naming.isQuoted(quoted)) {
      quoted = naming.enquote(name, SqlImplUtil.getIdentifierKind(identifier), SqlCodeStyles.getSqlSettings(project, myDialect).getQuotesPriority());
    }
    SqlIdentifier replacement = SqlPsiElementFactory.createIdentifierFromText(quoted, myDialect, project);
    // When the factory gives no identifier for the quoted text, the element is left as it was.
    if (replacement != null) identifier.replace(replacement);
  }
}
