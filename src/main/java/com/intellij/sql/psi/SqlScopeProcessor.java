package com.intellij.sql.psi;

import com.intellij.database.model.DasScopeProcessor;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.symbols.DasSymbol;
import com.intellij.database.types.DasType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.sql.dialects.SqlLanguageDialectEx;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Collects the declarations a resolve or completion walk offers it. */
public interface SqlScopeProcessor extends DasScopeProcessor {
  /**
   * The dialect that decides how names are matched and resolved.
   */
  SqlLanguageDialectEx getDialect();

  List<DbDataSource> getDataSources();

  /** The name looked for; null while completing. */
  @Nullable String getReferenceName();

  /**
   * The element being resolved or completed.
   */
  PsiElement getPlace();

  /** Offers a symbol; false stops the walk. */
  boolean execute(@NotNull DasSymbol symbol, @NotNull ResolveState state);

  /** Offers a symbol seen with the given type and alias flag; false stops the walk. */
  boolean executeTarget(DasSymbol symbol, @Nullable DasType type, @Nullable Boolean forceAliased, @NotNull ResolveState state);

  /**
   * Replaces the kinds looked for; addIgnoredKinds only adds kinds to skip.
   */
  void setExpectedKinds(@NotNull Set<ObjectKind> kinds);

  void addIgnoredKinds(@NotNull Set<ObjectKind> kinds);

  void setStrict(boolean strict);

  boolean isExpected(@NotNull ObjectKind kind);

  Set<ObjectKind> getExpectedTypes();

  /**
   * Whether declarations of this kind may be offered at all.
   */
  boolean mayAccept(@NotNull ObjectKind kind);

  /**
   * Whether objects of this kind may hold accepted objects and so are worth descending into.
   */
  boolean mayAcceptParent(@NotNull ObjectKind kind);

  /**
   * True while nothing has been accepted.
   */
  boolean isResultEmpty();

  /** The element through which the declarations offered next were reached. */
  void setResolveContext(@Nullable PsiElement context);
}
