/*
 * Table and view definitions on stub-backed PSI. Their children are their own definitions, and
 * keys declared inside a column definition are lifted to table level. The row type comes from the
 * declared columns or, when there are none, from the type of the AS query, renamed by column
 * aliases. When a stub is present it answers the query expression and the ancestor references
 * without the parsed tree. Table adds INHERITS ancestors; View adds column aliases and, when it
 * has no declared columns, builds column objects from its query's row type.
 */
package com.intellij.sql.psi.impl;

import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.types.DasType;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlClause;
import com.intellij.sql.psi.SqlColumnDefinition;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlCreateTableStatement;
import com.intellij.sql.psi.SqlCreateViewStatement;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlInheritedTableDefinition;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlTableDefinition;
import com.intellij.sql.psi.SqlTableType;
import com.intellij.sql.psi.stubs.SqlStubbedDefinitionImpl;
import com.intellij.sql.psi.stubs.elementStubs.SqlTableStub;
import com.intellij.util.containers.JBIterable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** CREATE TABLE / CREATE VIEW: its children are its columns, keys and constraints; a query gives the rest of its row. */
public abstract class SqlTableDefinitionImpl extends SqlStubbedDefinitionImpl<SqlTableStub> implements SqlTableDefinition {
  protected SqlTableDefinitionImpl(@NotNull ASTNode node) {
    super(node);
  }

  protected SqlTableDefinitionImpl(@NotNull SqlTableStub stub) {
    super(stub);
  }

  @Override
  public @Nullable SqlExpression getQueryExpression() {
    SqlTableStub stub = getStub();
    // The stub answers first, so no parsed tree is needed for this.
    if (stub != null) return stub.getQueryExpression();
    SqlClause asQuery = findChildByType(SqlCompositeElementTypes.SQL_AS_QUERY_CLAUSE);
    // With an AS query clause the search looks inside it; otherwise it looks among the
    // definition's own children.
    PsiElement holder = asQuery != null ? asQuery : this;
    for (PsiElement child = holder.getLastChild(); child != null; child = child.getPrevSibling()) {
      // Reference expressions are skipped, so a name reference is never taken for the query; the
      // first other expression found from the end wins.
      if (child instanceof SqlExpression && !(child instanceof SqlReferenceExpression)) return (SqlExpression)child;
    }
    return null;
  }

  /**
   * Each own definition is followed by the key objects nested in it when it is a column, and then
   * the whole sequence is filtered by kind; a null kind keeps everything.
   */
  @Override
  public @NotNull JBIterable<? extends DasObject> getDasChildren(@Nullable ObjectKind kind) {
    // the keys declared on a column belong to the table
    return JBIterable.from(getOwnDefinitions(DasObject.class))
      .flatten(o -> JBIterable.<DasObject>of(o).append(o instanceof SqlColumnDefinition c ? SqlImplUtil.childrenIt(c).filter(SqlKIFKImpl.class) : null))
      .filter(o -> kind == null || o.getKind() == kind);
  }

  /** The row: the declared columns, else the query's columns renamed by the column aliases. */
  public @NotNull DasType getRowType() {
    JBIterable<? extends DasObject> columns = getDasChildren(ObjectKind.COLUMN);
    // The query is consulted only when no columns are declared, so declared columns always take
    // precedence.
    SqlExpression query = columns.isEmpty() ? getQueryExpression() : null;
    // Only a query whose type is a table type is used; otherwise the result is a column-based
    // type, which may have no columns.
    if (query != null && query.getDasType() instanceof SqlTableType type) return type.alias(getName(), this, getQueryColumnAliases());
    return new TableBasedSqlTableTypeImpl<>(this, columns, getName());
  }

  /**
   * The base class supplies no aliases; View overrides this with its alias list.
   */
  protected @NotNull List<?> getQueryColumnAliases() {
    return Collections.emptyList();
  }

  public static class Table extends SqlTableDefinitionImpl implements SqlCreateTableStatement, SqlInheritedTableDefinition {
    /**
     * The single inheritance method; getAncestors compares its argument with this object by
     * identity.
     */
    private static final Object INHERITS = SqlCompositeElementTypes.SQL_INHERITS_CLAUSE;

    public Table(@NotNull ASTNode node) {
      super(node);
    }

    public Table(@NotNull SqlTableStub stub) {
      super(stub);
    }

    @Override
    public @NotNull List<SqlColumnDefinition> getDeclaredColumns() {
      return getOwnDefinitions(SqlColumnDefinition.class);
    }

    @Override
    public Object @NotNull [] getInheritanceMethods() {
      return new Object[]{INHERITS};
    }

    @Override
    public @NotNull List<SqlReferenceExpression> getAncestors(Object method) {
      SqlTableStub stub = getStub();
      // The stub path returns the references stored at index 0 without checking the method
      // argument.
      if (stub != null) return stub.getAncestorRefs(0);
      // Any method other than INHERITS, or a missing INHERITS clause, gives an empty list.
      SqlClause inherits = method == INHERITS ? findChildByType(SqlCompositeElementTypes.SQL_INHERITS_CLAUSE) : null;
      return inherits == null ? Collections.emptyList() : PsiTreeUtil.getChildrenOfTypeAsList(inherits, SqlReferenceExpression.class);
    }
  }

  public static class View extends SqlTableDefinitionImpl implements SqlCreateViewStatement {
    public View(@NotNull ASTNode node) {
      super(node);
    }

    public View(@NotNull SqlTableStub stub) {
      super(stub);
    }

    @Override
    public SqlDefinition @NotNull [] getColumnAliases() {
      SqlColumnAliasListImpl list = findChildByClass(SqlColumnAliasListImpl.class);
      // An empty array, not null, when no alias list is written.
      return list == null ? new SqlDefinition[0] : list.getColumnAliasList().toArray(new SqlDefinition[0]);
    }

    @Override
    protected @NotNull List<?> getQueryColumnAliases() {
      return List.of(getColumnAliases());
    }

    /** Without declared columns, the named columns of its query. */
    @Override
    public @NotNull JBIterable<? extends DasObject> getDasChildren(@Nullable ObjectKind kind) {
      JBIterable<? extends DasObject> own = super.getDasChildren(kind);
      // Query columns are offered only when there are no own children of the requested kind and
      // that kind is null or COLUMN.
      SqlExpression query = own.isEmpty() && (kind == null || kind == ObjectKind.COLUMN) ? getQueryExpression() : null;
      if (query == null || !(query.getDasType() instanceof SqlTableType type)) return own;
      List<DasObject> columns = new ArrayList<>();
      for (int i = 0; i < type.getColumnCount(); i++) {
        // Columns whose name is null or empty are dropped, so the indexes here can differ from the
        // indexes in the query type.
        if (StringUtil.isNotEmpty(type.getColumnName(i))) columns.add(new QueryColumn(this, type.getColumnName(i), type.getColumnDasType(i)));
      }
      return JBIterable.from(columns);
    }
  }

  /**
   * The record components are named like getters, so the record's accessors directly implement
   * getDasParent, getName and getDasType of DasColumn.
   */
  private record QueryColumn(@NotNull DasObject getDasParent, @NotNull String getName, @NotNull DasType getDasType) implements DasColumn {
    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.COLUMN;
    }
  }
}
