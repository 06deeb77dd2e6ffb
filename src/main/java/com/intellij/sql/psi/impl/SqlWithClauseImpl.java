package com.intellij.sql.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlCommonKeywords;
import com.intellij.sql.psi.SqlScopeProcessor;
import com.intellij.sql.psi.SqlWithClause;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** {@code WITH [RECURSIVE] q1 AS (...), q2 AS (...)}. */
public class SqlWithClauseImpl extends SqlClauseImpl implements SqlWithClause {
  public SqlWithClauseImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  /**
   * Offers the CTEs: all of them to the query after WITH ({@code lastParent} null), and to a CTE's own query those
   * before it, itself too when RECURSIVE.
   */
  @Override
  public boolean processDeclarations(@NotNull SqlScopeProcessor processor, @NotNull ResolveState state,
                                     @Nullable PsiElement lastParent, @NotNull PsiElement place) {
    // RECURSIVE decides whether a CTE sees itself.
    boolean recursive = findPsiChildByType(SqlCommonKeywords.SQL_RECURSIVE) != null;
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      // Without RECURSIVE a CTE stops before itself, so its query sees only earlier CTEs.
      if (child == lastParent && !recursive) break;
      // A false from the processor ends the search at once.
      if (child instanceof SqlNamedQueryDefinitionImpl && !processor.execute((SqlNamedQueryDefinitionImpl)child, state)) return false;
      // With RECURSIVE the CTE offers itself and then stops; later CTEs are hidden either way.
      if (child == lastParent) break;
    }
    return true;
  }
}
