package com.intellij.sql.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.completion.impl.CamelHumpMatcher;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.database.model.ObjectKind;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.dialects.BuiltinFunction;
import com.intellij.sql.dialects.SqlDataSourceMappings;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.psi.SqlDbElementType;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.impl.SqlImplUtil;
import com.intellij.sql.psi.impl.SqlReferenceImpl;
import com.intellij.sql.symbols.DasSymbolUtil;
import com.intellij.util.Consumer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Completion of the reference at a caret offset, as the popup that opens while typing would show it. */
public final class SqlCompletionContributorCore {
  /** Typed at the caret in a copy of the file, so that the caret is inside a reference even with nothing typed yet. */
  public static final String DUMMY_IDENTIFIER = "IntellijIdeaRulezzz";
  private static final Set<ObjectKind> FUNCTION_TARGETS = Set.of(ObjectKind.COLUMN, ObjectKind.ROUTINE, SqlDbElementType.ANY);
  private static final Comparator<LookupElement> BEST_FIRST =
    Comparator.comparingInt((LookupElement e) -> e instanceof PrioritizedLookupElement p ? -p.getGrouping() : 0)
      .thenComparingDouble(e -> e instanceof PrioritizedLookupElement p ? -p.getPriority() : 0)
      .thenComparing(LookupElement::getLookupString, String.CASE_INSENSITIVE_ORDER);

  private SqlCompletionContributorCore() {
  }

  /** The items for the reference at {@code offset}, best first; null when completion must not pop up there (e.g. after a number). */
  public static @Nullable List<LookupElement> complete(@NotNull PsiFile file, int offset) {
    String text = file.getText();
    if (offset < 0 || offset > text.length()) throw new IllegalArgumentException("offset " + offset + " is outside " + file.getName());
    PsiFile copy = PsiFileFactory.getInstance(file.getProject())
      .createFileFromText(file.getName(), file.getLanguage(), text.substring(0, offset) + DUMMY_IDENTIFIER + text.substring(offset));
    PsiElement position = copy == null ? null : copy.findElementAt(offset);
    if (position == null) return List.of();
    CompletionParameters parameters = new CompletionParameters(position, file, offset, true);
    if (!SqlCompletionUtil.isCompletionAllowed(parameters)) return null;
    SqlReferenceExpression ref = PsiTreeUtil.getParentOfType(position, SqlReferenceExpression.class, false);
    if (ref == null) return List.of();
    SqlDataSourceMappings mappings = SqlDataSourceMappings.getInstance(file.getProject());
    mappings.setDataSources(copy, mappings.getDataSources(file));

    PrefixMatcher matcher = new CamelHumpMatcher(text.substring(position.getTextRange().getStartOffset(), offset), false);
    List<LookupElement> items = new ArrayList<>();
    SqlCompletionUtil.addReferenceCompletionVariants((SqlReferenceImpl)ref.getReference(), matcher, false, items::add, parameters, null);
    addFunctions(ref, matcher, items::add);
    items.sort(BEST_FIRST);
    return items;
  }

  /** The dialect's built-in functions, where an unqualified reference may name one. */
  private static void addFunctions(@NotNull SqlReferenceExpression ref, @NotNull PrefixMatcher matcher, @NotNull Consumer<LookupElement> consumer) {
    if (ref.getQualifierExpression() != null || !FUNCTION_TARGETS.contains(ref.getKind())) return;
    SqlLanguageDialectEx dialect = SqlImplUtil.getSqlDialectSafe(ref);
    Set<BuiltinFunction.Location> locations = dialect.getExpectedFunctionLocations(ref);
    for (BuiltinFunction function : dialect.getSupportedFunctions().byMatcher(matcher)) {
      if (!SqlImplUtil.hasLocationOf(function, locations)) continue;
      SqlCompletionUtil.addLookupElement(dialect, DasSymbolUtil.wrapObjectToSymbol(function, ref.getProject()), ref, ref.getProject(),
                                         consumer, false, 0, dialect.getDbms());
    }
  }
}
