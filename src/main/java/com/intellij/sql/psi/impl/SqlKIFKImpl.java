/*
 * A stubbed definition for keys, indexes and foreign keys that works out its table and its
 * columns. The table comes from the enclosing table definition or ALTER statement, or else from a
 * table-reference child as in CREATE INDEX ... ON t. The columns come from the stub or the column
 * list child, or, for a column-level key, from the enclosing column definition. The same ON
 * reference limits resolution inside the column list to that table's columns, and getDasParent
 * falls back to resolving the table reference when the tree gives no parent.
 */
package com.intellij.sql.psi.impl;

import com.intellij.database.model.DasIndex;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasTableKey;
import com.intellij.database.model.DasTypedObject;
import com.intellij.database.model.MultiRef;
import com.intellij.database.util.DasUtil;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlAlterStatement;
import com.intellij.sql.psi.SqlColumnDefinition;
import com.intellij.sql.psi.SqlCommonKeywords;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlCreateStatement;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlScopeProcessor;
import com.intellij.sql.psi.SqlTableColumnsList;
import com.intellij.sql.psi.SqlTableDefinition;
import com.intellij.sql.psi.stubs.SqlStubbedDefinitionImpl;
import com.intellij.sql.psi.stubs.elementStubs.SqlTableKeyStub;
import com.intellij.util.containers.JBIterable;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Key, Index or Foreign Key: a named list of columns of a table. */
public class SqlKIFKImpl<T extends SqlTableKeyStub<?>> extends SqlStubbedDefinitionImpl<T> implements DasTableKey, DasIndex {
  public SqlKIFKImpl(@NotNull ASTNode node) {
    super(node);
  }

  public SqlKIFKImpl(@NotNull T stub) {
    super(stub);
  }

  public static @NotNull MultiRef<? extends DasTypedObject> asColumnsRef(@NotNull List<? extends SqlReferenceExpression> refs) {
    // Yields only column names, read lazily from the references each time the result is iterated.
    return () -> JBIterable.from(refs).transform(SqlReferenceExpression::getName);
  }

  /** The name of the table the columns belong to: the enclosing CREATE TABLE or ALTER TABLE, or the ON table of an index. */
  public @Nullable String getTableName() {
    SqlReferenceExpression ref = getTableReference();
    return ref == null ? null : ref.getText();
  }

  protected @Nullable SqlReferenceExpression getTableReference() {
    // The nearest enclosing table definition or ALTER statement wins, however far up it is. A
    // table definition whose name is not a reference expression gives null instead of continuing
    // the walk.
    for (PsiElement p = getParent(); p != null; p = p.getParent()) {
      if (p instanceof SqlTableDefinition def) return def.getNameElement() instanceof SqlReferenceExpression ref ? ref : null;
      if (p instanceof SqlAlterStatement alter) return alter.getAlterTargetReference();
    }
    // With no such ancestor, as for a standalone CREATE INDEX, the table is the ON reference found
    // among the children.
    return getParentRef() instanceof SqlReferenceExpression ref ? ref : null;
  }

  /** The ON table of CREATE INDEX. */
  @Override
  public @Nullable PsiElement getParentRef() {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      // Only direct children whose reference type is a table reference count, so column references
      // nested in the list never match; the first match is returned.
      if (child instanceof SqlReferenceExpression ref && ref.getReferenceElementType() == SqlCompositeElementTypes.SQL_TABLE_REFERENCE) return ref;
    }
    return null;
  }

  public @Nullable SqlTableColumnsList getColumnsList() {
    T stub = getStub();
    // The stub's column list is used when there is one, so the AST is not loaded.
    return stub != null ? stub.getKeyColumnList() : findChildByClass(SqlTableColumnsList.class);
  }

  /** The listed columns, or the enclosing column of a column-level key. */
  @Override
  public @NotNull MultiRef<? extends DasTypedObject> getColumnsRef() {
    List<SqlReferenceExpression> refs = SqlImplUtil.getReferenceList(getColumnsList());
    // A non-empty column list wins. Otherwise, for a key written on a column such as id INT
    // PRIMARY KEY, the enclosing column definition is the only column.
    if (!refs.isEmpty()) return asColumnsRef(refs);
    PsiElement parent = SqlImplUtil.getStubOrPsiParent(this);
    // The parent is read through the stub when possible, and any parent that is not a column
    // definition gives an empty reference rather than null.
    MultiRef<? extends DasTypedObject> column = parent instanceof SqlColumnDefinition c ? DasUtil.asRef(Collections.singletonList(c)) : null;
    return column != null ? column : DasUtil.emptyMultiRef();
  }

  /** The columns of CREATE INDEX are those of its ON table, and nothing else. */
  @Override
  public boolean processDeclarations(@NotNull SqlScopeProcessor processor, @NotNull ResolveState state,
                                     @Nullable PsiElement lastParent, @NotNull PsiElement place) {
    SqlTableColumnsList columns = findChildByClass(SqlTableColumnsList.class);
    // Applies only when there is an ON table and the place lies in the column list found among the
    // children.
    if (getParentRef() instanceof SqlReferenceExpression table && PsiTreeUtil.isAncestor(columns, place, false)) {
      SqlImplUtil.processDeclarationsInType(table, processor, state, place);
      // Returning false ends the search here, so these column names never resolve against
      // enclosing scopes.
      return false;
    }
    return super.processDeclarations(processor, state, lastParent, place);
  }

  @Override
  public boolean isPrimary() {
    return getIElementType() == SqlCompositeElementTypes.SQL_PRIMARY_KEY_DEFINITION;
  }

  @Override
  public boolean isUnique() {
    // The UNIQUE keyword is checked only when there is no stub, so that reading children does not
    // load the AST of a stubbed element.
    return isPrimary() || getIElementType() == SqlCompositeElementTypes.SQL_UNIQUE_CONSTRAINT_DEFINITION ||
           getStub() == null && findChildByType(SqlCommonKeywords.SQL_UNIQUE) != null;
  }

  /** The enclosing table, through its column for a column-level key, or the ON table of an index. */
  @Override
  public @Nullable DasObject getDasParentWithoutResolve() {
    DasObject parent = super.getDasParentWithoutResolve();
    // For a column-level key the base parent is the column, so one more step up reaches the table;
    // other parents are returned as they are.
    return parent instanceof SqlColumnDefinition ? ((SqlColumnDefinition)parent).getDasParent() : parent;
  }

  @Override
  public @Nullable DasObject getDasParent() {
    DasObject parent = getDasParentWithoutResolve();
    // A parent found without resolving is used first; only otherwise is the table reference
    // resolved and unwrapped to a DAS object.
    if (parent != null) return parent;
    SqlReferenceExpression table = getTableReference();
    return table == null ? null : SqlImplUtil.unwrapPsiToObject(table.resolve());
  }
  /** CREATE INDEX, a statement of its own. */
  public static class Index extends SqlKIFKImpl<SqlTableKeyStub<?>> implements SqlCreateStatement {
    public Index(@NotNull ASTNode node) {
      super(node);
    }

    public Index(@NotNull SqlTableKeyStub<?> stub) {
      super(stub);
    }
  }
}
