/*
 * Forms the abstract base of SQL dialects: each one is a Language whose parent is either SQL
 * itself or another dialect. Subclasses must supply the DBMS, the database dialect, statement
 * separators, parent and major child kinds, qualification skipping and reserved-entity resolution.
 * All other hooks have neutral defaults: nothing is reserved, kinds map to themselves, global
 * table resolve is off and no extra resolve filtering or expansion takes place. A dialect
 * overrides only the hooks where it differs.
 */
package com.intellij.sql.dialects;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.DatabaseDialectEx;
import com.intellij.database.model.CasingProvider;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.symbols.DasSymbol;
import com.intellij.lang.Language;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.sql.SqlLanguage;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlReference;
import com.intellij.sql.psi.SqlScopeProcessor;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A dialect of SQL: a language under the base language {@code SQL}, tied to one DBMS. */
public abstract class SqlLanguageDialect extends Language implements CasingProvider {
  protected SqlLanguageDialect(@NonNls @NotNull String id) {
    // Without a base dialect, the parent language is SqlLanguage.INSTANCE, so the dialect sits
    // directly under SQL.
    super(SqlLanguage.INSTANCE, id);
  }

  protected SqlLanguageDialect(@NotNull SqlLanguageDialect base, @NonNls @NotNull String id) {
    // With a base, the parent language is that dialect, so derived dialects form a chain below
    // SQL.
    super(base, id);
  }

  /** Called from field initialisers of subclasses, so it must not read instance fields. */
  public abstract @NotNull Dbms getDbms();

  public abstract @NotNull DatabaseDialectEx getDatabaseDialect();

  public abstract @NotNull TokenSet getStatementSeparators();

  public abstract <T extends Collection<ObjectKind>> T getParentDbTypes(T result, ObjectKind type);

  public abstract @NotNull Collection<ObjectKind> getMajorChildKinds();

  public abstract boolean shouldSkipFromQualification(@NotNull ObjectKind kind);

  public abstract boolean processReservedEntitiesWithType(@Nullable String name, @NotNull PsiElement place, boolean resolve,
                                                          @NotNull SqlScopeProcessor processor);

  public boolean isReservedKeyword(@Nullable IElementType token) {
    return false;
  }

  public boolean isReservedKeywordPL(@Nullable IElementType token) {
    // By default PL code uses the same rule as plain SQL, so overriding isReservedKeyword alone
    // changes both answers.
    return isReservedKeyword(token);
  }

  public boolean isMajorChild(@NotNull ObjectKind kind) {
    // Calls getMajorChildKinds on every check and relies on that collection's contains.
    return getMajorChildKinds().contains(kind);
  }

  /** Maps a kind the dialect names differently back to the model kind. */
  public @NotNull ObjectKind unaliased(@NotNull ObjectKind kind) {
    // By default no kind is aliased, so every kind comes back unchanged.
    return kind;
  }

  public @NotNull ObjectKind getSuperKind(@NotNull ObjectKind kind) {
    // By default a kind is its own super kind.
    return kind;
  }

  public boolean allowGlobalTableResolve(@NotNull PsiElement place) {
    // Off by default for every place.
    return false;
  }

  public boolean canBeQualifier(@NotNull DasObject object) {
    // Columns, indexes, keys, foreign keys, checks and triggers cannot qualify another name; a
    // table or schema, for example, can.
    ObjectKind kind = object.getKind();
    return kind != ObjectKind.COLUMN && kind != ObjectKind.INDEX && kind != ObjectKind.KEY &&
           kind != ObjectKind.FOREIGN_KEY && kind != ObjectKind.CHECK && kind != ObjectKind.TRIGGER;
  }

  public boolean shouldStubCall(@NotNull String routineName) {
    return false;
  }

  public boolean isResolveTargetAccepted(@Nullable DasSymbol symbol, @NotNull ObjectKind type, @NotNull Set<ObjectKind> expectedTypes,
                                         @Nullable PsiElement place, boolean strict, boolean isCompletion) {
    // Returns false by default for every symbol, so nothing is accepted here.
    return false;
  }

  public boolean isResolveTargetNotAccepted(@Nullable DasSymbol symbol, @NotNull ObjectKind type, @NotNull Set<ObjectKind> expectedTypes,
                                            @Nullable PsiElement place, boolean strict, boolean isCompletion) {
    // Returns false by default, so no target is rejected here either; together with the method
    // above, the base class decides nothing.
    return false;
  }

  public boolean processQualifiedResolve(@NotNull SqlScopeProcessor processor, @NotNull ResolveState state, @NotNull SqlReference ref,
                                         @NotNull SqlExpression qualifier) {
    // The default resolves nothing through the qualifier and just returns true.
    return true;
  }

  public @Nullable Condition<DasObject> getAdditionalExpandCondition(@NotNull SqlScopeProcessor processor, @NotNull PsiElement place) {
    // Null means the dialect adds no expand condition.
    return null;
  }
}
