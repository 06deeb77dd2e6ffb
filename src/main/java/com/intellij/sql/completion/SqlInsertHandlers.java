/*
 * Builds the handlers that run after an SQL completion item is accepted, each reading the item's
 * current range [start, tail) from the InsertionContext and editing the document around it. The
 * edits add a dot, a parenthesis, an alias, quotes, a qualifier or a prefix. chainHandlers runs
 * two handlers one after the other. It gives the second one a fresh context whose tail is moved by
 * however much the first changed the document's length. The private helpers share three jobs:
 * reading the item's text, checking for a dot just before the start, and appending a suffix only
 * when the next character is not already that suffix's first character.
 */
package com.intellij.sql.completion;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.database.Dbms;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.script.generator.NamingService;
import com.intellij.database.symbols.DasSymbol;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.sql.SqlNamesGenerator;
import com.intellij.sql.dialects.BuiltinFunction;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.psi.impl.SqlImplUtil;
import com.intellij.sql.psi.impl.SqlPsiMiscUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** What accepting a completion item adds to the text around it; each works on [start, tail) of the inserted item. */
public final class SqlInsertHandlers {
  public static final InsertHandler<LookupElement> DUMMY_HANDLER = (context, item) -> {};
  /**
   * Appends a dot after the item unless the character right after the tail is already a dot, so
   * accepting an item just before an existing dot gives no doubled dot.
   */
  public static final InsertHandler<LookupElement> DOT_INSERT_HANDLER = (context, item) -> appendUnlessNext(context, ".");
  /**
   * Same rule as the dot handler, applied to a closing parenthesis.
   */
  public static final InsertHandler<LookupElement> ADD_RPAREN_LOOKUP_HANDLER = (context, item) -> appendUnlessNext(context, ")");
  /**
   * Appends an alias after a table name: a space, then AS in the user's keyword case when the
   * dialect requires it at that place, then a name suggested from the inserted text and the place.
   * For example, with AS required and lower keyword case, "orders" is followed by " as " and the
   * suggested alias.
   */
  public static final InsertHandler<LookupElement> ADD_TABLE_ALIAS_HANDLER = (context, item) -> {
    PsiElement place = context.getFile().findElementAt(context.getStartOffset());
    // Without a PSI element at the start there is no place to take the dialect from, so nothing is
    // added.
    if (place == null) return;
    SqlLanguageDialectEx dialect = SqlImplUtil.getSqlDialectSafe(place);
    String as = dialect.requiresAsForAliasAt(place) ? SqlPsiMiscUtil.settings(context.getFile()).getKeywordCase().apply("as") + " " : "";
    context.getDocument().insertString(context.getTailOffset(), " " + as + SqlNamesGenerator.suggestAliasName(text(context), place));
  };

  private SqlInsertHandlers() {
  }

  /** Runs {@code first}, then {@code second} on the item's range as {@code first} left it. */
  public static @Nullable InsertHandler<LookupElement> chainHandlers(@Nullable InsertHandler<LookupElement> first,
                                                                     @Nullable InsertHandler<LookupElement> second) {
    // When only one handler is given it is returned as is, and two nulls give null, so no wrapper
    // is built.
    if (first == null || second == null) return first == null ? second : first;
    return (context, item) -> {
      // The length is taken before the first handler runs so that its change can be measured
      // afterwards.
      int length = context.getDocument().getCharsSequence().length();
      first.handleInsert(context, item);
      // The tail moves by the change in document length while the start stays the same. For
      // example, with tail 10, if the first handler appends ")" and the document grows from 100 to
      // 101 characters, the tail becomes 11.
      int tail = context.getTailOffset() + context.getDocument().getCharsSequence().length() - length;
      // The second handler gets a new context with the shifted tail; the original context's tail
      // is left as it was.
      second.handleInsert(new InsertionContext(context.getFile(), context.getDocument(), context.getStartOffset(), tail), item);
    };
  }

  /** Quotes the inserted name where the DBMS needs it (not inside quotes already typed), then adds a dot when asked. */
  public static @NotNull InsertHandler<LookupElement> getQuoteAndDotHandler(@NotNull DasSymbol symbol, @NotNull Project project,
                                                                            @NotNull NamingService namingService, boolean addDot,
                                                                            boolean quotedPlace) {
    return (context, item) -> {
      // The tail is tracked locally because the replacement below can change the item's length.
      int tail = context.getTailOffset();
      String name = text(context);
      // Names typed inside quotes already, and names that are already quoted, are left as typed.
      if (!quotedPlace && !namingService.isQuoted(name)) {
        // The name is rendered for the script using the symbol's kind and the quoting priority
        // from the symbol's SQL settings in the project.
        String scripted = namingService.catToScript(name, symbol.getKind(), false, SqlPsiMiscUtil.settings(symbol, project).getQuotesPriority(), false);
        context.getDocument().replaceString(context.getStartOffset(), tail, scripted);
        // For example, orders (6 characters) rendered with quotes as "orders" (8 characters) moves
        // the tail from 20 to 22.
        tail += scripted.length() - name.length();
      }
      // The dot is checked against and placed after the possibly quoted name, using the shifted
      // tail.
      if (addDot) appendUnlessNext(new InsertionContext(context.getFile(), context.getDocument(), context.getStartOffset(), tail), ".");
    };
  }

  /** Writes the qualifier the item was found through ({@link SqlQualifiedResolveResult}) before it, unless one is typed. */
  public static @NotNull InsertHandler<LookupElement> createQualifierHandler(@NotNull NamingService namingService) {
    return (context, item) -> {
      // Only items whose object is a SqlQualifiedResolveResult carry a qualifier; other items, and
      // qualifiers that give no text, add nothing.
      String qualifier = item.getObject() instanceof SqlQualifiedResolveResult r ? qualifierText(r.getQualifier(), namingService) : null;
      // A dot right before the start means a qualifier is already written.
      if (qualifier == null || isQualified(context)) return;
      // For example, orders found through schema public becomes public.orders.
      context.getDocument().insertString(context.getStartOffset(), qualifier + ".");
    };
  }

  /** Qualifies the comma-separated names of the item: every name ({@code eachName}) or the first, with the qualifier of the same index. */
  public static @NotNull InsertHandler<LookupElement> createQualifierHandler(@NotNull NamingService namingService, boolean eachName,
                                                                             @NotNull List<PsiElement> qualifiers) {
    return (context, item) -> {
      // With no qualifiers, or with a dot before the start, the text stays as is.
      if (qualifiers.isEmpty() || isQualified(context)) return;
      String[] names = text(context).split(",");
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < names.length; i++) {
        // Math.min reuses the last qualifier when there are more names than qualifiers. For
        // example, "a, b" with qualifiers [t] and eachName becomes "t.a, t.b"; without eachName it
        // becomes "t.a, b".
        String qualifier = i == 0 || eachName ? qualifierText(qualifiers.get(Math.min(i, qualifiers.size() - 1)), namingService) : null;
        String name = names[i].strip();
        // Names are rejoined with ", " whatever spacing they had before.
        sb.append(i == 0 ? "" : ", ").append(qualifier == null ? name : qualifier + "." + name);
      }
      // The whole item range is replaced by the rebuilt list.
      context.getDocument().replaceString(context.getStartOffset(), context.getTailOffset(), sb);
    };
  }

  /** For a name written with a prefix (e.g. {@code @var}): the prefix and the name, quoted where needed. */
  public static @NotNull InsertHandler<LookupElement> createPrefixHandler(@NotNull String name, @Nullable ObjectKind kind, @NotNull String prefix,
                                                                          @NotNull NamingService namingService) {
    // The item's own text is discarded and replaced by the prefix plus the name rendered for its
    // kind. For example, prefix @ and name var gives @var when no quoting is needed.
    return (context, item) -> context.getDocument().replaceString(context.getStartOffset(), context.getTailOffset(),
                                                                  prefix + namingService.catToScript(name, kind));
  }

  /**
   * A DasObject qualifier uses its own name and kind; another named PSI element uses its name with
   * no kind; anything else, including null, gives null.
   */
  private static @Nullable String qualifierText(@Nullable PsiElement qualifier, @NotNull NamingService namingService) {
    if (qualifier instanceof DasObject o) return namingService.catToScript(o.getName(), o.getKind());
    String name = qualifier instanceof PsiNamedElement n ? n.getName() : null;
    return name == null ? null : namingService.catToScript(name, null);
  }

  private static boolean isQualified(@NotNull InsertionContext context) {
    // The start > 0 check keeps charAt in range when the item begins the document.
    return context.getStartOffset() > 0 && context.getDocument().getCharsSequence().charAt(context.getStartOffset() - 1) == '.';
  }

  private static @NotNull String text(@NotNull InsertionContext context) {
    // Reads the item's text as it currently stands, so it reflects any earlier edits to the range.
    return context.getDocument().getCharsSequence().subSequence(context.getStartOffset(), context.getTailOffset()).toString();
  }

  private static void appendUnlessNext(@NotNull InsertionContext context, @NotNull String s) {
    Document document = context.getDocument();
    CharSequence chars = document.getCharsSequence();
    int tail = context.getTailOffset();
    // Only the suffix's first character is compared, and at the end of the document the suffix is
    // always appended.
    if (tail < chars.length() && chars.charAt(tail) == s.charAt(0)) return;
    document.insertString(tail, s);
  }

  /** Adds the call's parentheses (or the chosen overload's parameter list) after a function name. */
  public static class FunctionElementInsertHandler implements InsertHandler<LookupElement> {
    private final boolean myNoParens;
    private final boolean myNoParams;
    private final String myOverloadText;
    private final BuiltinFunction.Prototype myPrototype;

    public FunctionElementInsertHandler(@NotNull Dbms dbms, boolean noParens, boolean noParams, @Nullable String overloadText,
                                        @Nullable BuiltinFunction function, @Nullable BuiltinFunction.Prototype prototype) {
      myNoParens = noParens;
      myNoParams = noParams;
      myOverloadText = overloadText;
      myPrototype = prototype;
    }

    @Override
    public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
      // An overload text takes precedence and is inserted at the tail without the next-character
      // check. Without parentheses, a space is added only when the function takes parameters.
      // Otherwise the prototype's block type, or "()", is appended unless the next character
      // already starts it.
      if (myOverloadText != null) context.getDocument().insertString(context.getTailOffset(), myOverloadText);
      else if (myNoParens) {
        // called without parentheses: arguments, if any, follow after a space
        if (!myNoParams) appendUnlessNext(context, " ");
      }
      else appendUnlessNext(context, myPrototype != null ? myPrototype.getBlockType() : "()");
    }
  }
}
