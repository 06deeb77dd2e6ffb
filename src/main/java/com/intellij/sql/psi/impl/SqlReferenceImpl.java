/*
 * Resolves a reference expression's name to targets, caching the result per element until the next
 * PSI change. A definition's own name resolves straight to that definition. Otherwise a
 * SqlResolveProcessor is set up with the expected kinds and fed candidates in order: through the
 * qualifier or by walking up the tree, then reserved entities, then either the dialect's qualified
 * resolve or the objects of each data source, searched namespace by namespace. A per-thread set of
 * elements in progress stops a resolve from re-entering itself.
 */
package com.intellij.sql.psi.impl;

import com.intellij.database.model.DasNamespace;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.sql.database.SqlDataSource;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.psi.SqlDbElementType;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlIdentifier;
import com.intellij.sql.psi.SqlReference;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlScopeProcessor;
import com.intellij.sql.symbols.DasSymbolUtil;
import com.intellij.util.containers.JBIterable;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The reference of a {@link SqlReferenceExpression}: resolves its name in the script, then in the data sources. */
public class SqlReferenceImpl implements SqlReference {
  public static final Key<Boolean> COMPLETION_MODE = Key.create("SQL_COMPLETION_MODE");
  /**
   * Set on a file to keep unqualified references from searching data sources.
   */
  public static final Key<Boolean> IGNORE_DATA_SOURCES = Key.create("SQL_IGNORE_DATA_SOURCES");
  /**
   * Per-thread set of the elements being resolved. doResolve adds and removes its element, so a
   * nested resolve of the same element returns no results instead of recursing.
   */
  private static final ThreadLocal<Set<PsiElement>> RESOLVING = ThreadLocal.withInitial(HashSet::new);

  private final SqlReferenceExpression myElement;

  public SqlReferenceImpl(@NotNull SqlReferenceExpression element) {
    myElement = element;
  }

  @Override
  public @NotNull SqlReferenceExpression getElement() {
    return myElement;
  }

  @Override
  public @NotNull TextRange getRangeInElement() {
    SqlIdentifier identifier = myElement.getIdentifier();
    // The range is relative to the element. For s.tbl starting at offset 100 with tbl at 102, it
    // is (2, 5); without an identifier it covers the whole element.
    return identifier == null ? TextRange.from(0, myElement.getTextLength())
                              : TextRange.from(identifier.getTextRange().getStartOffset() - myElement.getTextRange().getStartOffset(), identifier.getTextLength());
  }

  @Override
  public @NotNull String getCanonicalText() {
    // With the example above, this is tbl.
    return getRangeInElement().subSequence(myElement.getText()).toString();
  }

  public @NotNull SqlReferenceElementType getReferenceElementType() {
    return myElement.getReferenceElementType();
  }

  public @Nullable SqlExpression getQualifier() {
    return myElement.getQualifierExpression();
  }

  public @NotNull PsiFile getTopLevelSqlFile() {
    return SqlImplUtil.getTopLevelSqlFile(myElement.getContainingFile());
  }

  @Override
  public @Nullable PsiElement resolve() {
    ResolveResult[] results = multiResolve(false);
    // Only a single result counts, so ambiguous references resolve to null.
    return results.length == 1 ? results[0].getElement() : null;
  }

  @Override
  public @Nullable PsiElement resolveImmediate() {
    ResolveResult[] results = multiResolve(false);
    if (results.length != 1) return null;
    PsiElement immediate = SqlImplUtil.getImmediateTarget(results[0]);
    // The immediate target, when one was recorded, is preferred over the final element.
    return immediate != null ? immediate : results[0].getElement();
  }

  @Override
  public boolean isReferenceTo(@Nullable PsiElement element) {
    if (element == null) return false;
    for (ResolveResult result : multiResolve(false)) {
      PsiElement target = result.getElement();
      // A match on either the final element or the immediate target counts, so a reference is
      // considered to point at both.
      if (target == element || target != null && target.equals(element) ||
          element.equals(SqlImplUtil.getImmediateTarget(result))) return true;
    }
    return false;
  }

  @Override
  public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
    // Both values of incompleteCode share one cached result, which is dropped on any change of the
    // PSI modification count.
    return CachedValuesManager.getCachedValue(myElement, () -> CachedValueProvider.Result.create(doResolve(), PsiModificationTracker.MODIFICATION_COUNT));
  }

  private ResolveResult @NotNull [] doResolve() {
    PsiElement parent = myElement.getParent();
    // A reference that is its parent definition's name element resolves to that definition with no
    // lookup and no recursion guard.
    if (parent instanceof SqlDefinition && ((SqlDefinition)parent).getNameElement() == myElement) {
      return new ResolveResult[]{new SqlResolveResultImpl(parent, (SqlDefinition)parent, null, null, null, false)};
    }
    Set<PsiElement> resolving = RESOLVING.get();
    // Re-entry for the same element on this thread gives an empty result.
    if (!resolving.add(myElement)) return ResolveResult.EMPTY_ARRAY;
    try {
      SqlResolveProcessor processor = new SqlResolveProcessor(myElement.getName(), SqlImplUtil.getSqlDialectSafe(myElement),
                                                              SqlImplUtil.getDataSources(myElement), myElement);
      if (initExpectedTargetTypes(processor)) processResolveVariants(processor);
      return processor.getResults();
    }
    finally {
      // Removed in finally, so an exception does not leave the element marked and block later
      // resolves.
      resolving.remove(myElement);
    }
  }

  /** The kinds a target may have: the reference type's kind, or for a qualifier the parent kinds of what it qualifies. */
  public @NotNull Set<ObjectKind> getExpectedTypes(boolean strict) {
    SqlLanguageDialectEx dialect = SqlImplUtil.getSqlDialectSafe(myElement);
    ObjectKind kind = getReferenceElementType().getTargetKind();
    Set<ObjectKind> result = new LinkedHashSet<>();
    PsiElement parent = myElement.getParent();
    // When this kind is ANY and this element qualifies its parent, the kinds come from the parent
    // reference. For example, in s.t where t expects a table, s expects the parent kinds of a
    // table.
    if (kind == SqlDbElementType.ANY && parent instanceof SqlReferenceExpression && ((SqlReferenceExpression)parent).getQualifierExpression() == myElement) {
      for (ObjectKind child : ((SqlReferenceImpl)((SqlReferenceExpression)parent).getReference()).getExpectedTypes(strict)) {
        // If the parent accepts ANY, so does this qualifier, and nothing else is added.
        if (child == SqlDbElementType.ANY) return Collections.singleton(child);
        SqlImplUtil.getParentTypes(dialect, child, 1, 1, dialect.getIgnoredParentKinds(myElement, child), result);
      }
    }
    // Without a qualifier relation, or when no parent kinds were found, the reference's own target
    // kind is used.
    if (result.isEmpty()) result.add(kind);
    // Strict mode adds the dialect's extra kinds on top.
    if (strict) dialect.getExtraKindsStrict(this).addAllTo(result);
    return result;
  }

  public @NotNull Set<ObjectKind> getExpectedTargetTypesStrict(@NotNull SqlLanguageDialectEx dialect) {
    return getExpectedTypes(true);
  }

  /** Configures the processor's expected kinds; false when nothing can be expected. */
  public boolean initExpectedTargetTypes(@NotNull SqlScopeProcessor processor) {
    Set<ObjectKind> kinds = getExpectedTypes(false);
    processor.setExpectedKinds(kinds);
    return !kinds.isEmpty();
  }

  /** Feeds every candidate in scope to the processor: through the qualifier, else up the tree, then the data sources. */
  public boolean processResolveVariants(@NotNull SqlScopeProcessor processor) {
    ResolveState state = ResolveState.initial();
    SqlLanguageDialectEx dialect = processor.getDialect();
    SqlExpression qualifier = getQualifier();
    // A qualified reference searches only what its qualifier offers, and an unqualified one walks
    // up the tree from itself. A qualifier that is not a reference expression adds no candidates
    // at this step.
    if (qualifier != null) {
      if (qualifier instanceof SqlReferenceExpression &&
          !SqlImplUtil.processQualifier((SqlReferenceExpression)qualifier, processor, state, myElement)) return false;
    }
    else if (!SqlImplUtil.treeWalkUp(processor, myElement, null, state)) return false;
    // Any result found so far ends the search here, so script declarations shadow reserved
    // entities and data source objects.
    if (!processor.isResultEmpty()) return true;
    String name = processor.getReferenceName();
    // Reserved entities come next; the flag tells the dialect whether there is a name.
    if (!dialect.processReservedEntitiesWithType(name, myElement, name != null, processor)) return false;
    // Qualified references finish with the dialect's qualified resolve and do not search data
    // sources here.
    if (qualifier != null) return dialect.processQualifiedResolve(processor, state, this, qualifier);
    PsiFile file = myElement.getContainingFile();
    // Data sources are skipped when the file opts out through IGNORE_DATA_SOURCES or when global
    // table resolve is forbidden for this element.
    if (Boolean.TRUE.equals(file.getUserData(IGNORE_DATA_SOURCES)) || SqlImplUtil.forbidGlobalTablesResolve(myElement)) return true;
    for (DbDataSource dataSource : processor.getDataSources()) {
      // The original of the top-level SQL file is passed, so a non-physical copy is searched as
      // the real file. Each data source is searched with allNamespaces set.
      if (!processUnqualifiedResolveInDataSource(processor, state, getTopLevelSqlFile().getOriginalFile(), null, true, dataSource)) return false;
    }
    return true;
  }

  /**
   * Offers the data source's root objects, then the objects of its namespaces: {@code namespace} if given, else the
   * current root namespace first and, with {@code allNamespaces}, every other namespace after it.
   */
  public boolean processUnqualifiedResolveInDataSource(@NotNull SqlScopeProcessor processor, @NotNull ResolveState state,
                                                       @NotNull PsiFile file, @Nullable DasNamespace namespace,
                                                       boolean allNamespaces, @NotNull DbDataSource dataSource) {
    // A data source backed by SQL files first offers declarations from those files.
    if (dataSource.getDelegate() instanceof SqlDataSource sqlDataSource &&
        !SqlImplUtil.processSqlDataSourceFiles(sqlDataSource, processor, state, file, myElement)) return false;
    // the data source's PSI (DbElement) stands for its model objects
    JBIterable<? extends DbElement> roots = dataSource.getDasChildren(null);
    for (DbElement root : roots) {
      // Root objects are always offered, before any namespace content.
      if (!processor.execute(root, state)) return false;
    }
    ArrayDeque<DasObject> queue = new ArrayDeque<>();
    DasNamespace current = dataSource.getModel().getCurrentRootNamespace();
    // The search starts at the given namespace, or else at the root whose delegate equals the
    // model's current root namespace.
    DasObject first = namespace != null ? namespace : roots.filter(r -> r.getDelegate().equals(current)).first();
    if (first != null) queue.add(first);
    // Example with roots db1 and db2, current db2 and no namespace given. With allNamespaces the
    // queue is db2, db1, db2, and the visited set skips the repeated db2. Without it only db2 is
    // searched, unless no current root was found, in which case all root namespaces are queued.
    if (namespace == null && (allNamespaces || first == null)) roots.filter(DasNamespace.class).addAllTo(queue);
    Set<DasObject> visited = new HashSet<>();
    // The search stops after the first namespace that yields a result, so nearer namespaces win.
    while (!queue.isEmpty() && processor.isResultEmpty()) {
      DasObject ns = queue.poll();
      // A namespace is skipped if it was already seen. It is also skipped if its kind cannot be a
      // parent of an expected kind and ANY is not accepted either.
      if (!visited.add(ns) || !processor.mayAcceptParent(ns.getKind()) && !processor.mayAccept(SqlDbElementType.ANY)) continue;
      for (DasObject child : ns.getDasChildren(null)) {
        // Model objects are wrapped as symbols before they reach the processor.
        if (!processor.execute(DasSymbolUtil.wrapObjectToSymbol(child, processor), state)) return false;
        // Nested namespaces join the queue, which makes the search breadth-first. With a given
        // namespace and allNamespaces off, only its direct children are searched.
        if (child instanceof DasNamespace && (allNamespaces || namespace == null)) queue.add(child);
      }
    }
    return true;
  }

  @Override
  public String toString() {
    return myElement.getText();
  }
}
