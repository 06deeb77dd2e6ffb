/*
 * Implements a stub-backed constraint definition whose type, columns and check expression can be
 * read either from the stub or from the parse tree. The constraint type comes from the element
 * type. CHECK and DEFAULT map to their own object kinds, and every other type maps to the generic
 * constraint kind. Columns are found through an enclosing column definition, then through an
 * enclosing or child column details clause, and otherwise an empty reference is returned. For
 * CHECK constraints, table and column lookups are also run against the enclosing CREATE statement.
 */
package com.intellij.sql.psi.impl;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.DasTypedObject;
import com.intellij.database.model.MultiRef;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.DasUtil;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlColumnDetailsClause;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlConstraintDefinition;
import com.intellij.sql.psi.SqlCreateStatement;
import com.intellij.sql.psi.SqlDbElementType;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlNameElement;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlScopeProcessor;
import com.intellij.sql.psi.stubs.SqlStubbedDefinitionImpl;
import com.intellij.sql.psi.stubs.elementStubs.SqlConstraintStub;
import com.intellij.sql.psi.stubs.elementTypes.SqlConstraintStubElementType;
import com.intellij.util.ObjectUtils;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlConstraintStubbedDefinitionImpl extends SqlStubbedDefinitionImpl<SqlConstraintStub>
  implements SqlConstraintDefinition {

  public SqlConstraintStubbedDefinitionImpl(@NotNull ASTNode node) {
    super(node);
  }

  public SqlConstraintStubbedDefinitionImpl(SqlConstraintStub stub) {
    super(stub);
  }

  @Override
  public @NotNull ObjectKind getKind() {
    Type type = getConstraintType();
    return type == Type.CHECK ? ObjectKind.CHECK :
           type == Type.DEFAULT ? ObjectKind.DEFAULT :
           SqlDbElementType.CONSTRAINT;
  }

  @Override
  public @NotNull Type getConstraintType() {
    IElementType iElementType = getIElementType();
    // Any element type other than a constraint stub element type gives OTHER, which getKind turns
    // into the generic constraint kind.
    return iElementType instanceof SqlConstraintStubElementType ? ((SqlConstraintStubElementType)iElementType).getConstraintType() : Type.OTHER;
  }

  @Override
  public <T> @Nullable T getConstraintParameter(Key<T> key) {
    // Only the EXPRESSION key is answered. Every other key gives null.
    if (key == EXPRESSION) return (T)getExpression();
    return null;
  }

  private @Nullable SqlExpression getExpression() {
    SqlConstraintStub stub = getStub();
    if (stub != null) return stub.getExpression();

    SqlNameElement name = getNameElement();
    // Without a stub, scans the siblings after the name, or all children when there is no name,
    // and returns the first expression found. If there is none, the result is null.
    for (PsiElement e = name == null ? getFirstChild() : name.getNextSibling(); e != null; e = e.getNextSibling()) {
      if (e instanceof SqlExpression) return (SqlExpression)e;
    }
    return null;
  }

  @Override
  public DasTable getTable() {
    // Falls back to the shared NO_TABLE value when the parent is not a table, so the result is
    // never null.
    return ObjectUtils.notNull(ObjectUtils.tryCast(getDasParent(), DasTable.class), SqlImplUtil.NO_TABLE);
  }

  @Override
  public @Nullable DasObject getDasParentWithoutResolve() {
    // A constraint nested in a column definition takes that column's unresolved parent instead of
    // its own.
    SqlColumnDefinitionImpl column = getStubOrPsiParentOfType(SqlColumnDefinitionImpl.class);
    if (column != null) return column.getDasParentWithoutResolve();
    return super.getDasParentWithoutResolve();
  }

  @Override
  public SqlReferenceExpression getNameElement() {
    return (SqlReferenceExpression)super.getNameElement();
  }

  @Override
  public boolean processImplicitContextDeclarations(SqlScopeProcessor processor, ResolveState state, PsiElement lastParent, PsiElement place) {
    // For CHECK: if the processor looks for tables or columns, the enclosing CREATE statement is
    // offered first and then its declarations, and any false result stops processing. After that
    // the default handling still runs. If the processor looks for neither, true is returned at
    // once and the default handling is skipped.
    if (getConstraintType() == Type.CHECK) {
      if (SqlImplUtil.isProcessingOneOf(processor, ObjectKind.TABLE, ObjectKind.COLUMN)) {
        // The strict flag excludes this element itself, so only a real enclosing CREATE statement
        // is found.
        SqlCreateStatement createStatement = PsiTreeUtil.getParentOfType(this, SqlCreateStatement.class, true);
        if (createStatement != null) {
          if (!processor.execute(createStatement, state)) return false;
          if (!createStatement.processDeclarations(processor, state, createStatement, place)) return false;
        }
      }
      else return true;
    }
    return super.processImplicitContextDeclarations(processor, state, lastParent, place);
  }

  @Override
  public @NotNull MultiRef<? extends DasTypedObject> getColumnsRef() {
    // A constraint inside a column definition refers to exactly that one column.
    SqlColumnDefinitionImpl column = getStubOrPsiParentOfType(SqlColumnDefinitionImpl.class);
    if (column != null) {
      MultiRef<? extends DasTypedObject> ref = DasUtil.asRef(Collections.singletonList(column));
      assert ref != null;
      return ref;
    }

    SqlColumnDetailsClause columnDetails = getStubOrPsiParentOfType(SqlColumnDetailsClause.class);
    // Otherwise an enclosing column details clause is looked for first, then one that is a direct
    // child, and its single column reference is used.
    if (columnDetails == null)
      columnDetails = getStubOrPsiChild(SqlCompositeElementTypes.SQL_COLUMN_DETAILS_CLAUSE, SqlColumnDetailsClause.class);
    if (columnDetails != null) {
      SqlReferenceExpression columnReference = columnDetails.getColumnRef();
      MultiRef<? extends DasTypedObject> ref = SqlKIFKImpl.asColumnsRef(Collections.singletonList(columnReference));
      assert ref != null;
      return ref;
    }
    // With no column context, an empty reference is returned rather than null.
    MultiRef<? extends DasTypedObject> symbols = DasUtil.emptyMultiRef();
    assert symbols != null;
    return symbols;
  }
}
