/*
 * The root PSI element of an SQL file. It answers casing questions through its dialect and
 * collects the file's DDL: every statement child that is itself a definition or an ALTER, plus
 * whatever the dialect extracts from each statement. That DDL list feeds both the DAS object
 * traverser and file-level declaration processing, so the symbols visible at file scope are
 * exactly those getDdl returns. Static helpers split a dotted reference into its parts and name
 * the dependencies for cached values.
 */
package com.intellij.sql.psi.impl;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.symbols.DasSymbol;
import com.intellij.database.util.Casing;
import com.intellij.database.util.ObjectPath;
import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.Trinity;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.database.model.CasingProvider;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.psi.SqlAlterStatement;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlElement;
import com.intellij.sql.psi.SqlFile;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlScopeProcessor;
import com.intellij.sql.psi.SqlStatement;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.containers.JBTreeTraverser;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * As a CasingProvider it delegates to the dialect, so names in the file follow the case rules of
 * its language.
 */
public class SqlFileImpl extends PsiFileImpl implements SqlFile, CasingProvider {
  public SqlFileImpl(@NotNull FileViewProvider viewProvider) {
    // The node type comes from the parser definition registered for the view provider's base
    // language. The same type is then passed as both the element type and the content element
    // type.
    this(viewProvider, LanguageParserDefinitions.INSTANCE.forLanguage(viewProvider.getBaseLanguage()).getFileNodeType());
  }

  protected SqlFileImpl(@NotNull FileViewProvider viewProvider, @NotNull IElementType fileType) {
    super(fileType, fileType, viewProvider);
  }

  @Override
  public @NotNull SqlLanguageDialect getSqlLanguage() {
    // Assumes the file's language is an SqlLanguageDialect; any other language makes this cast
    // throw ClassCastException.
    return (SqlLanguageDialect)getLanguage();
  }

  @Override
  public @NotNull Casing getCasing(@NotNull ObjectKind kind, @Nullable DasObject context) {
    return getSqlLanguage().getCasing(kind, context);
  }

  /** Statements that define or change objects, including definitions the dialect finds inside them (blocks, SELECT INTO). */
  @Override
  public @NotNull List<SqlElement> getDdl() {
    SqlLanguageDialectEx dialect = (SqlLanguageDialectEx)getSqlLanguage();
    JBIterable<SqlStatement> statements = SqlImplUtil.childrenIt(this).filter(SqlStatement.class);
    // For each statement, the flatten step yields the statement itself if it is a definition or an
    // ALTER (otherwise null), followed by the dialect's extracted definitions. The final
    // filter(SqlElement.class) drops the null. So a CREATE TABLE contributes itself plus any
    // extracted items, while a plain SELECT contributes only what the dialect extracts.
    return statements.flatten(s -> JBIterable.<SqlElement>of(s instanceof SqlDefinition || s instanceof SqlAlterStatement ? s : null)
        .append(dialect.extractDefinitions(s)))
      .filter(SqlElement.class).toList();
  }

  @Override
  public @NotNull JBTreeTraverser<DasObject> traverser() {
    // The roots are the DDL elements that are DasObjects, and each node's children come from
    // getDasChildren(null), so the traversal also reaches nested objects.
    return JBTreeTraverser.<DasObject>from(o -> o.getDasChildren(null)).withRoots(JBIterable.from(getDdl()).filter(DasObject.class));
  }

  @Override
  public boolean processDeclarations(@NotNull SqlScopeProcessor processor, @NotNull ResolveState state,
                                     @Nullable PsiElement lastParent, @NotNull PsiElement place) {
    // Each DDL element that is a DasSymbol is offered in getDdl order. A false from the processor
    // stops the walk and is returned so the caller stops too.
    for (SqlElement element : getDdl()) {
      if (element instanceof DasSymbol && !processor.execute((DasSymbol)element, state)) return false;
    }
    return true;
  }

  /** The search path the file starts with; a plain file starts with none. */
  public @Nullable ObjectPath getInitialPath() {
    return null;
  }

  /** The other definitions of the same object (e.g. a package and its body) in this file; none are grouped here. */
  public @NotNull Couple<GroupImpl> getMirror(@NotNull SqlDefinition definition) {
    return Couple.getEmpty();
  }

  public static Object @NotNull [] getMaximalDependencies(@NotNull PsiElement context) {
    // The context is ignored and the only dependency is the project-wide PSI modification count,
    // so a value cached with these is invalidated after any PSI change.
    return new Object[]{PsiModificationTracker.MODIFICATION_COUNT};
  }

  /** Splits a reference {@code a.b.c} into (kind, quoted, name) parts, the qualifiers first. */
  public static void splitRef(@NotNull SqlLanguageDialect dialect, @Nullable SqlReferenceExpression ref,
                              @NotNull List<Trinity<ObjectKind, Boolean, String>> parts) {
    // A null reference adds nothing.
    if (ref == null) return;
    PsiElement qualifier = ref.getQualifierExpression();
    // Recursing before adding puts the qualifiers first: for s.t.c the list becomes s, t, c, each
    // with its target kind, quoted flag and name. A qualifier that is not a SqlReferenceExpression
    // is left out and ends the recursion.
    if (qualifier instanceof SqlReferenceExpression) splitRef(dialect, (SqlReferenceExpression)qualifier, parts);
    parts.add(Trinity.create(ref.getReferenceElementType().getTargetKind(), ref.isQuoted(), ref.getName()));
  }

  /** Several definitions of one object seen as one symbol. */
  public abstract static class GroupImpl implements DasSymbol {
    public abstract @NotNull JBIterable<SqlDefinition> delegates();

    public abstract @Nullable String getOriginalName();
  }

  /** A symbol that stands in for a definition the file implies. */
  public abstract static class FakeDefinition implements DasSymbol {
  }
}
