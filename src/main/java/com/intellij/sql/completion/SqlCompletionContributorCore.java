/*
 * Runs SQL completion for a file and offset without an editor. A dummy identifier is inserted at
 * the offset in a copy of the file, the reference around it is found, and items are collected from
 * reference variants, built-in functions, values of a compared column and the all-columns item.
 * The copy borrows the original's data sources so that names resolve against the same databases.
 * The matcher is handed to the reference and function helpers, while column values and the
 * all-columns item are checked against it here; all items are then sorted together.
 */
package com.intellij.sql.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.completion.impl.CamelHumpMatcher;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.symbols.DasSymbol;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.sql.dialects.BuiltinFunction;
import com.intellij.sql.dialects.SqlDataSourceMappings;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.psi.SqlCommonTokens;
import com.intellij.sql.psi.SqlDbElementType;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlInsertDmlInstruction;
import com.intellij.sql.psi.SqlQueryExpression;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlSelectClause;
import com.intellij.sql.psi.SqlTableColumnsList;
import com.intellij.sql.psi.SqlTableType;
import com.intellij.sql.psi.impl.SqlImplUtil;
import com.intellij.sql.psi.impl.SqlReferenceImpl;
import com.intellij.sql.symbols.DasSymbolUtil;
import com.intellij.util.Consumer;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Completion of the reference at a caret offset, as the popup that opens while typing would show it. */
public final class SqlCompletionContributorCore {
  /** Typed at the caret in a copy of the file, so that the caret is inside a reference even with nothing typed yet. */
  public static final String DUMMY_IDENTIFIER = "IntellijIdeaRulezzz";
  /**
   * Reference kinds where a built-in function name can appear: a column, a routine, or a reference
   * of any kind.
   */
  private static final Set<ObjectKind> FUNCTION_TARGETS = Set.of(ObjectKind.COLUMN, ObjectKind.ROUTINE, SqlDbElementType.ANY);
  /**
   * Operators that make the reference's parent a comparison, where values of the other operand's
   * column are suggested.
   */
  private static final TokenSet COMPARISONS = TokenSet.create(SqlCommonTokens.SQL_EQ, SqlCommonTokens.SQL_NE, SqlCommonTokens.SQL_LT,
                                                              SqlCommonTokens.SQL_LE, SqlCommonTokens.SQL_GT, SqlCommonTokens.SQL_GE);
  /**
   * Higher grouping first, then higher priority, then name ignoring case; items that aren't
   * PrioritizedLookupElement count as 0 for both, so grouping 1 sorts above a plain item.
   */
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
    // Text before the offset is unchanged in the copy, so the copy's element at offset is the
    // start of the dummy identifier even where nothing was typed.
    PsiFile copy = PsiFileFactory.getInstance(file.getProject())
      .createFileFromText(file.getName(), file.getLanguage(), text.substring(0, offset) + DUMMY_IDENTIFIER + text.substring(offset));
    PsiElement position = copy == null ? null : copy.findElementAt(offset);
    if (position == null) return List.of();
    CompletionParameters parameters = new CompletionParameters(position, file, offset, true);
    // null rather than an empty list tells the caller that completion is suppressed here, not that
    // nothing matched.
    if (!SqlCompletionUtil.isCompletionAllowed(parameters)) return null;
    SqlReferenceExpression ref = PsiTreeUtil.getParentOfType(position, SqlReferenceExpression.class, false);
    if (ref == null) return List.of();
    SqlDataSourceMappings mappings = SqlDataSourceMappings.getInstance(file.getProject());
    // The copy is a new file, so it is given the original's data sources; resolution in it then
    // sees the same databases.
    mappings.setDataSources(copy, mappings.getDataSources(file));

    // The prefix is the original text from the start of the caret's token up to the offset, e.g.
    // ord in "select ord|"; the dummy identifier is not part of it, and matching ignores case.
    PrefixMatcher matcher = new CamelHumpMatcher(text.substring(position.getTextRange().getStartOffset(), offset), false);
    List<LookupElement> items = new ArrayList<>();
    SqlCompletionUtil.addReferenceCompletionVariants((SqlReferenceImpl)ref.getReference(), matcher, false, items::add, parameters, null);
    addFunctions(ref, matcher, items::add);
    // Column values and the all-columns item arrive unfiltered, so they pass the matcher here;
    // null items are dropped.
    Consumer<LookupElement> matching = e -> {
      if (e != null && matcher.prefixMatches(e.getLookupString())) items.add(e);
    };
    addColumnValues(ref, matching);
    addAllColumns(ref, matching);
    items.sort(BEST_FIRST);
    return items;
  }

  /** Where the reference is compared with a column: the values of the column's type (true and false, enum values). */
  private static void addColumnValues(@NotNull SqlReferenceExpression ref, @NotNull Consumer<LookupElement> consumer) {
    List<PsiElement> operands = List.of(ref.getParent().getChildren());
    if (!ContainerUtil.exists(operands, e -> COMPARISONS.contains(PsiUtilCore.getElementType(e)))) return;
    for (PsiElement operand : operands) {
      // Only other operands that resolve to a database column contribute; e.g. in status = |, the
      // column status supplies its type's values.
      DasSymbol symbol = operand != ref && operand instanceof SqlReferenceExpression other ? other.resolveSymbol() : null;
      if (symbol != null && symbol.getDasObject() instanceof DasColumn column) SqlCompletionUtil.addItemsFromExpectedColumnType(consumer, column, ref);
    }
  }

  /** The item of all columns: in a select list those of the FROM tables, in {@code INSERT INTO t (} those of t, parenthesized. */
  private static void addAllColumns(@NotNull SqlReferenceExpression ref, @NotNull Consumer<LookupElement> consumer) {
    PsiElement parent = ref.getParent();
    // True when the reference sits in the column list of an INSERT, as in INSERT INTO t (|.
    boolean insert = parent instanceof SqlTableColumnsList && parent.getParent() instanceof SqlInsertDmlInstruction;
    // In a select list only an unqualified reference gets the item, taking its columns from the
    // query's table expression; elsewhere source is null and nothing is added.
    SqlExpression source = insert ? ((SqlInsertDmlInstruction)parent.getParent()).getTargetExpression() :
                           ref.getQualifierExpression() == null && parent instanceof SqlSelectClause &&
                           parent.getParent() instanceof SqlQueryExpression query ? query.getTableExpression() : null;
    // Only a source whose type is a table type has columns to list.
    if (source == null || !(source.getDasType() instanceof SqlTableType type)) return;
    List<DasObject> columns = new ArrayList<>();
    List<PsiElement> qualifiers = new ArrayList<>();
    for (int i = 0; i < type.getColumnCount(); i++) {
      // Column elements that aren't symbols backed by a database object are skipped, which keeps
      // columns and qualifiers aligned by index.
      if (!(type.getColumnElement(i) instanceof DasSymbol column) || column.getDasObject() == null) continue;
      columns.add(column.getDasObject());
      qualifiers.add(type.getColumnQualifier(i));
    }
    // qualified only when the columns come from several tables
    if (new HashSet<>(qualifiers).size() < 2) qualifiers.clear();
    SqlLanguageDialectEx dialect = SqlImplUtil.getSqlDialectSafe(ref);
    consumer.consume(SqlCompletionUtil.createAllColumnsLookupElement(columns, ref.getProject(), dialect, 5, insert,
                                                                     SqlCompletionUtil.canQualify(ref), qualifiers, dialect.getDbms()));
  }

  /** The dialect's built-in functions, where an unqualified reference may name one. */
  private static void addFunctions(@NotNull SqlReferenceExpression ref, @NotNull PrefixMatcher matcher, @NotNull Consumer<LookupElement> consumer) {
    // A qualified reference such as t.| names a member of t, not a built-in function, so nothing
    // is added.
    if (ref.getQualifierExpression() != null || !FUNCTION_TARGETS.contains(ref.getKind())) return;
    SqlLanguageDialectEx dialect = SqlImplUtil.getSqlDialectSafe(ref);
    // A function is offered only if one of its locations is among those the dialect expects at the
    // reference.
    Set<BuiltinFunction.Location> locations = dialect.getExpectedFunctionLocations(ref);
    for (BuiltinFunction function : dialect.getSupportedFunctions().byMatcher(matcher)) {
      if (!SqlImplUtil.hasLocationOf(function, locations)) continue;
      SqlCompletionUtil.addLookupElement(dialect, DasSymbolUtil.wrapObjectToSymbol(function, ref.getProject()), ref, ref.getProject(),
                                         consumer, false, 0, dialect.getDbms());
    }
  }
}
