/*
 * Implements the PSI for a possibly qualified name. It splits its children into a qualifier and a
 * final identifier, takes the name and quoting from that identifier, and hands resolution to a
 * lazily created SqlReferenceImpl. Its type comes from the single resolved symbol. The symbol is
 * checked in a fixed order, from script-level expressions and definitions down to model tables and
 * typed objects.
 */
package com.intellij.sql.psi.impl;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasSynonym;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.DasTypedObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.symbols.DasSymbol;
import com.intellij.database.types.DasType;
import com.intellij.database.util.DasUtil;
import com.intellij.database.types.DasTypeSystemBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlDbElementType;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlIdentifier;
import com.intellij.sql.psi.SqlMatchRecognizeExpression;
import com.intellij.sql.psi.SqlReference;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.symbols.DasSymbolUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** {@code [qualifier .] name}; the qualifier is a leading reference child, the name the last identifier. */
public class SqlReferenceExpressionImpl extends SqlExpressionImpl implements SqlReferenceExpression {
  /**
   * Created on the first getReference call and reused after that.
   */
  private SqlReferenceImpl myReference;

  public SqlReferenceExpressionImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Override
  public @NotNull SqlReferenceElementType getReferenceElementType() {
    // The cast holds only while this element is built with a SqlReferenceElementType node type.
    return (SqlReferenceElementType)getNode().getElementType();
  }

  @Override
  public @NotNull SqlReferenceImpl getReference() {
    if (myReference == null) myReference = new SqlReferenceImpl(this);
    return myReference;
  }

  @Override
  public @Nullable SqlExpression getQualifierExpression() {
    PsiElement first = getFirstChild();
    // A lone child is the name, not a qualifier. For s.t the children are the reference s, the dot
    // and the identifier t, so s is returned.
    return first instanceof SqlExpression && first != getLastChild() ? (SqlExpression)first : null;
  }

  @Override
  public @Nullable SqlIdentifier getIdentifier() {
    // Scanning backward from the last child finds the trailing identifier. Meeting an expression
    // first yields null, so an identifier before or inside the qualifier is never taken.
    for (PsiElement e = getLastChild(); e != null; e = e.getPrevSibling()) {
      if (e instanceof SqlIdentifier) return (SqlIdentifier)e;
      if (e instanceof SqlExpression) return null;
    }
    return null;
  }

  @Override
  public @NotNull String getName() {
    SqlIdentifier identifier = getIdentifier();
    // Without an identifier, an asterisk reference reports "*" and anything else reports the empty
    // string.
    return identifier != null ? identifier.getName() : SqlImplUtil.isAsteriskRef(this) ? "*" : "";
  }

  @Override
  public boolean isQuoted() {
    SqlIdentifier identifier = getIdentifier();
    return identifier != null && identifier.isQuotedIdentifier();
  }

  @Override
  public boolean isQuotedIdentifier() {
    return isQuoted();
  }

  @Override
  public @NotNull String getNormalizedText() {
    SqlExpression qualifier = getQualifierExpression();
    String name = getName();
    // Qualifiers are joined recursively with dots, so a.b.c gives "a.b" plus ".c". A qualifier
    // that is not a reference expression is dropped, and only the name remains.
    return qualifier instanceof SqlReferenceExpression ? ((SqlReferenceExpression)qualifier).getNormalizedText() + "." + name : name;
  }

  @Override
  public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
    return getReference().multiResolve(incompleteCode);
  }

  @Override
  public @Nullable PsiElement resolve() {
    return getReference().resolve();
  }

  @Override
  public @Nullable ResolveResult resolveSingle() {
    ResolveResult[] results = multiResolve(false);
    // Unresolved and ambiguous references both give null.
    return results.length == 1 ? results[0] : null;
  }

  @Override
  public @Nullable DasSymbol resolveSymbol() {
    return DasSymbolUtil.getSymbol(resolveSingle());
  }

  /** The type of what it names: a table's row type, a column's or variable's type, an alias's type. */
  @Override
  protected @NotNull DasType computeDasType() {
    DasSymbol symbol = resolveSymbol();
    // Unresolved references, like symbols that match none of the checks below, get UNKNOWN.
    if (symbol == null) return DasTypeSystemBase.UNKNOWN;
    // Symbols that are themselves expressions report their own type before any other check.
    if (symbol instanceof SqlExpression) return ((SqlExpression)symbol).getDasType();
    if (symbol.getKind() == SqlDbElementType.PATTERN_SYMBOL) {
      // a pattern variable (the A of A.price) stands for rows of the MATCH_RECOGNIZE source
      SqlMatchRecognizeExpression match = PsiTreeUtil.getParentOfType(this, SqlMatchRecognizeExpression.class);
      return match == null ? DasTypeSystemBase.UNKNOWN : match.getSourceExpression().getDasType();
    }
    // Named queries and table definitions in the script give their own row types before any model
    // object is consulted.
    if (symbol instanceof SqlNamedQueryDefinitionImpl) return ((SqlNamedQueryDefinitionImpl)symbol).getRowType();
    if (symbol instanceof SqlTableDefinitionImpl) return ((SqlTableDefinitionImpl)symbol).getRowType();
    DasObject object = symbol.getDasObject();
    // A synonym is followed to its final target, so that target's table or typed object decides
    // the type.
    if (object instanceof DasSynonym synonym) object = DasUtil.resolveFinalTarget(synonym);
    // The type is anchored to the symbol's PSI when it has some, and to this reference otherwise.
    PsiElement psi = symbol instanceof PsiElement ? (PsiElement)symbol : this;
    if (object instanceof DasTable) {
      // A table yields a row type built from its model columns and its name.
      return new TableBasedSqlTableTypeImpl<>(psi, object.getDasChildren(ObjectKind.COLUMN), object.getName());
    }
    if (object instanceof DasTypedObject) {
      return SqlImplUtil.getDasType((DasTypedObject)object, SqlImplUtil.getSqlDialectSafe(this), this, this, getProject());
    }
    return DasTypeSystemBase.UNKNOWN;
  }
}
