package com.intellij.sql.psi;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasScopeAware;
import com.intellij.database.model.DasScopeProcessor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveState;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.util.containers.JBTreeTraverser;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A SQL file that also serves as a scope of database objects.
 */
public interface SqlFile extends PsiFile, DasScopeAware {
  @NotNull SqlLanguageDialect getSqlLanguage();

  /** The statements of the file that define or change database objects, in file order. */
  @NotNull List<SqlElement> getDdl();

  /** The database objects the file defines, each followed by its children (tables, then columns...). */
  @NotNull JBTreeTraverser<DasObject> traverser();

  /**
   * Offers the file's declarations to the SQL processor; false means the walk was stopped.
   */
  boolean processDeclarations(@NotNull SqlScopeProcessor processor, @NotNull ResolveState state,
                              @Nullable PsiElement lastParent, @NotNull PsiElement place);

  @Override
  default boolean processDeclarations(@NotNull DasScopeProcessor processor, @NotNull ResolveState state,
                                      @Nullable PsiElement lastParent, @NotNull PsiElement place) {
    // A processor that is not a SqlScopeProcessor gets no declarations, and true lets the walk go
    // on.
    return !(processor instanceof SqlScopeProcessor) || processDeclarations((SqlScopeProcessor)processor, state, lastParent, place);
  }
}
