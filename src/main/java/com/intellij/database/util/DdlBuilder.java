/*
 * Appends SQL fragments to one StringBuilder, which the caller may supply, returning itself so
 * calls chain. Settings are read each time a piece is appended, so configure first; text already
 * written keeps the settings that were in force then. Identifiers use the NamingService of the
 * configured DBMS, which is UNKNOWN until withDialect runs.
 */
package com.intellij.database.util;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.model.DasArgument;
import com.intellij.database.script.generator.NamingService;
import com.intellij.database.script.generator.NamingServices;
import com.intellij.openapi.project.Project;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.formatter.settings.SqlCodeStyleSettings;
import com.intellij.sql.formatter.settings.SqlCodeStyles;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Locale;

/** Writes SQL text piece by piece: keywords in the code style's case, identifiers quoted where the DBMS needs it. */
public class DdlBuilder {
  private final StringBuilder myText;
  private Dbms myDbms = Dbms.UNKNOWN;
  private int myKeywordCase;
  private boolean myQuoteAll;
  private @Nullable String myQuotes;
  private boolean mySuppressQuotes;

  public DdlBuilder() {
    this(new StringBuilder());
  }

  public DdlBuilder(@NotNull StringBuilder text) {
    myText = text;
  }

  public @NotNull DdlBuilder withDialect(@NotNull DatabaseDialect dialect) {
    myDbms = dialect.getDbms();
    return this;
  }

  public @NotNull DdlBuilder applyCodeStyle(@NotNull Project project, @NotNull SqlLanguageDialect dialect) {
    SqlCodeStyleSettings settings = SqlCodeStyles.getSqlSettings(project, dialect);
    myKeywordCase = settings.KEYWORD_CASE;
    // Only code-style value 2 turns on quoting every identifier; any other value leaves quoting to
    // the naming service.
    myQuoteAll = settings.QUOTE_IDENTIFIER == 2;
    myQuotes = settings.getQuotesPriority();
    return this;
  }

  public @NotNull DdlBuilder configureBuilder(@NotNull Project project, @NotNull SqlLanguageDialect dialect) {
    // Code style first, then the DBMS from the dialect's database dialect; each step only sets
    // fields, so neither changes what the other sets.
    return applyCodeStyle(project, dialect).withDialect(dialect.getDatabaseDialect());
  }

  public @NotNull DdlBuilder suppressQuoteIdentifiers(boolean suppress) {
    mySuppressQuotes = suppress;
    return this;
  }

  public @NotNull DdlBuilder plain(@NotNull String text) {
    myText.append(text);
    return this;
  }

  public @NotNull DdlBuilder symbol(@NotNull String text) {
    return plain(text);
  }

  public @NotNull DdlBuilder space() {
    return plain(" ");
  }

  /** Keyword case codes of the code style: 1 lower, 2 upper, 5 title case; others keep the text. */
  public @NotNull DdlBuilder keyword(@NotNull String keyword) {
    String text = switch (myKeywordCase) {
      case 1 -> keyword.toLowerCase(Locale.ROOT);
      case 2 -> keyword.toUpperCase(Locale.ROOT);
      // Title case, e.g. CREATE becomes Create; the empty check keeps substring(0, 1) from
      // throwing on an empty keyword.
      case 5 -> keyword.isEmpty() ? keyword : keyword.substring(0, 1).toUpperCase(Locale.ROOT) + keyword.substring(1).toLowerCase(Locale.ROOT);
      default -> keyword;
    };
    return plain(text);
  }

  public @NotNull DdlBuilder identifier(@NotNull String name) {
    NamingService naming = NamingServices.getNamingService(myDbms);
    // A name the naming service already sees as quoted, or any name while suppression is on, is
    // written as given, so an already quoted name is not quoted again.
    if (mySuppressQuotes || naming.isQuoted(name)) return plain(name);
    // Quote-all forces quotes using the code style's preferred quote characters; otherwise
    // catToScript decides.
    return plain(myQuoteAll ? naming.enquote(name, null, myQuotes) : naming.catToScript(name, null, myQuotes));
  }

  public @NotNull DdlBuilder columnRef(@NotNull String name) {
    return identifier(name);
  }

  public @NotNull DdlBuilder type(@NotNull DasArgument argument) {
    return plain(argument.getDasType().getSpecification());
  }

  public @NotNull DdlBuilder clear() {
    // Empties the buffer, which also clears the caller's StringBuilder when one was passed in.
    myText.setLength(0);
    return this;
  }

  public @NotNull String getStatement() {
    return myText.toString();
  }
}
