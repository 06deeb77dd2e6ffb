/*
 * Handles scope for a DML statement. When resolution climbs into it from one of its clauses, it
 * offers the target as a symbol, then the references reachable from the target, then the FROM
 * clause's own declarations. The target is the first SqlExpression child. The Insert subclass only
 * adds the insert marker interface.
 */
package com.intellij.sql.psi.impl;

import com.intellij.database.symbols.DasSymbol;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlDmlInstruction;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlInsertDmlInstruction;
import com.intellij.sql.psi.SqlScopeProcessor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** INSERT/UPDATE/DELETE: its clauses see the target table (and the FROM/USING items), its query does not. */
public class SqlDmlInstructionImpl extends SqlCompositeElementImpl implements SqlDmlInstruction {
  public SqlDmlInstructionImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Override
  public @Nullable SqlExpression getTargetExpression() {
    return findChildByClass(SqlExpression.class);
  }

  @Override
  public boolean processDeclarations(@NotNull SqlScopeProcessor processor, @NotNull ResolveState state,
                                     @Nullable PsiElement lastParent, @NotNull PsiElement place) {
    SqlExpression target = getTargetExpression();
    // Nothing is offered in three cases: resolution starts at the statement itself, it comes from
    // inside an expression child such as the target or a query, or there is no target. Returning
    // true lets the search continue outward.
    if (lastParent == null || lastParent instanceof SqlExpression || target == null) return true;
    // A false from the processor means it wants no more candidates, so it is passed straight up.
    if (target instanceof DasSymbol && !processor.execute((DasSymbol)target, state)) return false;
    if (!SqlImplUtil.processFromReferences(processor, state, target, place, lastParent)) return false;
    SqlFromClauseImpl from = findChildByClass(SqlFromClauseImpl.class);
    // The FROM clause is skipped when the search climbed out of it. Otherwise null is passed as
    // lastParent so it offers its declarations as seen from outside.
    return from == null || from == lastParent || from.processDeclarations(processor, state, null, place);
  }

  public static class Insert extends SqlDmlInstructionImpl implements SqlInsertDmlInstruction {
    public Insert(@NotNull IElementType elementType) {
      super(elementType);
    }
  }
}
