/*
 * A foreign key element that reads the referenced table and its columns either from its stub or
 * from the REFERENCES clause of the parsed tree. The referenced column names feed getRefColumns,
 * and the table reference's text feeds getRefTableName. During resolution, a name inside the
 * referenced column list is looked up only in the referenced table's type. Key and index behaviour
 * comes from SqlKIFKImpl, but this class always reports itself as neither primary nor unique.
 */
package com.intellij.sql.psi.impl;

import com.intellij.database.model.DasForeignKey;
import com.intellij.database.model.DasTypedObject;
import com.intellij.database.model.MultiRef;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlClause;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlForeignKeyDefinition;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlScopeProcessor;
import com.intellij.sql.psi.SqlTableColumnsList;
import com.intellij.sql.psi.stubs.elementStubs.SqlForeignKeyStub;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** {@code [FOREIGN KEY (cols)] REFERENCES t [(ref cols)]}. */
public class SqlForeignKeyDefinitionImpl extends SqlKIFKImpl<SqlForeignKeyStub> implements SqlForeignKeyDefinition, DasForeignKey {
  public SqlForeignKeyDefinitionImpl(@NotNull ASTNode node) {
    super(node);
  }

  public SqlForeignKeyDefinitionImpl(@NotNull SqlForeignKeyStub stub) {
    super(stub);
  }

  private @Nullable SqlClause getReferencesClause() {
    return findChildByType(SqlCompositeElementTypes.SQL_REFERENCES_CLAUSE);
  }

  /** The referenced table with its columns: the references clause's column list. */
  public @Nullable SqlTableColumnsList getRefTableColumnList() {
    SqlForeignKeyStub stub = getStub();
    // With a stub, the column list is taken from it and the AST is not loaded; the REFERENCES
    // clause is read only when there is no stub.
    if (stub != null) return stub.getRefColumnList();
    SqlClause clause = getReferencesClause();
    return clause == null ? null : PsiTreeUtil.getChildOfType(clause, SqlTableColumnsList.class);
  }

  public @Nullable SqlReferenceExpression getRefTableReference() {
    SqlTableColumnsList list = getRefTableColumnList();
    // Prefers the table reference held by the column list itself, and otherwise falls back to the
    // first reference expression directly inside the REFERENCES clause.
    if (list instanceof SqlTableColumnsListImpl impl && impl.getTableReference() != null) return impl.getTableReference();
    SqlClause clause = getReferencesClause();
    return clause == null ? null : PsiTreeUtil.getChildOfType(clause, SqlReferenceExpression.class);
  }

  /** The referenced columns are those of the referenced table, and nothing else. */
  @Override
  public boolean processDeclarations(@NotNull SqlScopeProcessor processor, @NotNull ResolveState state,
                                     @Nullable PsiElement lastParent, @NotNull PsiElement place) {
    SqlClause clause = getReferencesClause();
    SqlTableColumnsList columns = clause == null ? null : PsiTreeUtil.getChildOfType(clause, SqlTableColumnsList.class);
    SqlReferenceExpression table = clause == null ? null : PsiTreeUtil.getChildOfType(clause, SqlReferenceExpression.class);
    // Applies only when the clause names a table and the place is the referenced column list or
    // lies inside it. isAncestor gives false for a null column list, so then the normal scope is
    // used.
    if (table != null && PsiTreeUtil.isAncestor(columns, place, false)) {
      SqlImplUtil.processDeclarationsInType(table, processor, state, place);
      // Returning false stops resolution here, so names in the referenced column list never reach
      // enclosing scopes such as the table being created.
      return false;
    }
    return super.processDeclarations(processor, state, lastParent, place);
  }

  @Override
  public @Nullable String getRefTableName() {
    SqlReferenceExpression ref = getRefTableReference();
    return ref == null ? null : ref.getText();
  }

  @Override
  public @NotNull MultiRef<? extends DasTypedObject> getRefColumns() {
    // The references of the referenced column list become a lazily read list of names. A missing
    // list is handed to getReferenceList as null.
    return asColumnsRef(SqlImplUtil.getReferenceList(getRefTableColumnList()));
  }

  @Override
  public boolean isPrimary() {
    // Both flags are fixed to false here, overriding the element-type and UNIQUE-keyword checks of
    // SqlKIFKImpl.
    return false;
  }

  @Override
  public boolean isUnique() {
    return false;
  }
}
