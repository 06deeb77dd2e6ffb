package com.intellij.sql.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.stubs.StubBase;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.stubs.SqlStubbedDefinitionImpl;
import com.intellij.sql.psi.stubs.SqlStubbedTypedDefinitionImpl;
import com.intellij.sql.psi.stubs.elementStubs.SqlColumnStub;
import com.intellij.sql.psi.stubs.elementStubs.SqlCommentStub;
import com.intellij.sql.psi.stubs.elementStubs.SqlConstraintStub;
import com.intellij.sql.psi.stubs.elementStubs.SqlNamedElementStub;
import com.intellij.sql.psi.stubs.elementStubs.SqlTypedDefinitionStub;
import com.intellij.sql.psi.stubs.elementTypes.SqlConstraintStubElementType;
import com.intellij.sql.psi.stubs.elementTypes.SqlStubElementType;
import com.intellij.sql.psi.stubs.elementTypes.SqlTypedDefinitionElementType;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.sql.psi.SqlCompositeElementTypes.*;

/** The one place that picks the PSI class of each SQL element type. */
public final class SqlCompositeElementFactory {
  private static final Map<IElementType, Function<IElementType, CompositePsiElement>> COMPOSITES = new HashMap<>();

  static {
    composite(SqlClauseImpl::new, SQL_WHERE_CLAUSE, SQL_LIMIT_CLAUSE, SQL_JOIN_CONDITION_CLAUSE, SQL_USING_CLAUSE,
              SQL_ANALYTIC_CLAUSE, SQL_PARTITION_BY_CLAUSE, SQL_SET_CLAUSE, SQL_RETURNING_CLAUSE, SQL_CONFLICT_ACTION_CLAUSE,
              SQL_WHEN_THEN_CLAUSE, SQL_ELSE_CLAUSE, SQL_THEN_CLAUSE, SQL_TABLE_ELEMENT_LIST, SQL_TABLE_COLUMNS_LIST, SQL_PARAMETER_LIST,
              SQL_ON_TARGET_CLAUSE, SQL_COLUMN_GENERATED_CLAUSE, SQL_COLUMN_GENERATED_AS_IDENTITY_CLAUSE, SQL_REFERENCES_CLAUSE,
              SQL_RENAME_TO_CLAUSE, SQL_INHERITS_CLAUSE, SQL_AS_QUERY_CLAUSE, SQL_ROUTINE_BODY);
    composite(SqlExpressionImpl::new, SQL_EXPRESSION, SQL_BINARY_EXPRESSION, SQL_UNARY_EXPRESSION,
              SQL_FUNCTION_CALL, SQL_EXPRESSION_LIST, SQL_CASE_EXPRESSION, SQL_TYPE_CAST_EXPRESSION, SQL_LITERAL_EXPRESSION,
              SQL_PARAMETER_EXPRESSION, SQL_IN_EXPRESSION, SQL_BETWEEN_EXPRESSION, SQL_EXISTS_EXPRESSION,
              SQL_VALUES_EXPRESSION, SQL_UNION_EXPRESSION);
    composite(SqlCompositeElementImpl::new, SQL_STATEMENT, SQL_INSERT_STATEMENT, SQL_UPDATE_STATEMENT, SQL_DELETE_STATEMENT,
              SQL_DROP_STATEMENT, SQL_BLOCK_STATEMENT, SQL_BATCH_BLOCK, SQL_DECLARE_STATEMENT, SQL_IF_STATEMENT, SQL_RETURN_STATEMENT,
              SQL_INSERT_DML_INSTRUCTION, SQL_UPDATE_DML_INSTRUCTION, SQL_DELETE_DML_INSTRUCTION, SQL_SET_ASSIGNMENT,
              SQL_NAMED_QUERY_DEFINITION);
    composite(SqlLabelDefinitionImpl::new, SQL_LABEL_DEFINITION);
    composite(SqlOrderByClauseImpl::new, SQL_ORDER_BY_CLAUSE);
    composite(SqlGroupByClauseImpl::new, SQL_GROUP_BY_CLAUSE);
    composite(SqlHavingClauseImpl::new, SQL_HAVING_CLAUSE);
    composite(SqlWithClauseImpl::new, SQL_WITH_CLAUSE);
    composite(SqlJoinExpressionImpl::new, SQL_JOIN_EXPRESSION);
    composite(SqlParenthesizedExpressionImpl::new, SQL_PARENTHESIZED_EXPRESSION);
    composite(SqlStringLiteralExpressionImpl::new, SQL_STRING_LITERAL);
    composite(SqlSelectStatementImpl::new, SQL_SELECT_STATEMENT);
    composite(SqlQueryExpressionImpl::new, SQL_QUERY_EXPRESSION);
    composite(SqlSelectClauseImpl::new, SQL_SELECT_CLAUSE);
    composite(SqlTableExpressionImpl::new, SQL_TABLE_EXPRESSION);
    composite(SqlFromClauseImpl::new, SQL_FROM_CLAUSE);
    composite(SqlQualifyClauseImpl::new, SQL_QUALIFY_CLAUSE);
    composite(SqlAsExpressionImpl::new, SQL_AS_EXPRESSION);
    composite(SqlColumnAliasListImpl::new, SQL_COLUMN_ALIAS_LIST, SQL_COLUMN_ALIAS_LAZY_LIST, SQL_TYPED_COLUMN_ALIAS_LIST);
    composite(SqlIdentifierImpl::new, SQL_IDENTIFIER);
    composite(SqlMatchRecognizeExpressionImpl::new, SQL_MATCH_RECOGNIZE_EXPRESSION);
    composite(SqlMatchPartitionClauseImpl::new, SQL_MATCH_PARTITION_CLAUSE);
    composite(SqlMatchMeasuresClauseImpl::new, SQL_MATCH_MEASURES_CLAUSE);
    composite(SqlMatchRowClauseImpl::new, SQL_MATCH_ROW_CLAUSE);
    composite(SqlMatchPatternClauseImpl::new, SQL_MATCH_PATTERN_CLAUSE);
    composite(SqlMatchDefineClauseImpl::new, SQL_MATCH_DEFINE_CLAUSE);
    composite(SqlPatternSymbolDefinitionImpl::new, SQL_PATTERN_SYMBOL_DEFINITION);
  }

  private SqlCompositeElementFactory() {
  }

  @SafeVarargs
  private static void composite(Function<IElementType, CompositePsiElement> constructor, IElementType... types) {
    for (IElementType type : types) COMPOSITES.put(type, constructor);
  }

  /**
   * The node (node and PSI in one) for a composite type; null for stub-based types ({@link SqlStubElementType}), whose
   * PSI wraps a plain composite node through {@link #createElement(ASTNode)}.
   */
  public static @Nullable CompositePsiElement createComposite(@NotNull IElementType type) {
    if (type instanceof SqlStubElementType) return null;
    if (type instanceof SqlReferenceElementType) return new SqlReferenceExpressionImpl(type);
    Function<IElementType, CompositePsiElement> constructor = COMPOSITES.get(type);
    return constructor != null ? constructor.apply(type) : new SqlCompositeElementImpl(type);
  }

  /** The PSI of a stub-based node. */
  public static @NotNull PsiElement createElement(@NotNull ASTNode node) {
    IElementType type = node.getElementType();
    if (type == SQL_COMMENT_STATEMENT) return new SqlCommentStatementImpl(node);
    if (type == SQL_ALTER_TABLE_STATEMENT) return new SqlAlterStatementImpl(node);
    if (type == SQL_COMMENT_CLAUSE) return new SqlCommentClauseImpl(node);
    if (type == SQL_COLUMN_DEFINITION) return new SqlColumnDefinitionImpl(node);
    if (type instanceof SqlConstraintStubElementType) return new SqlConstraintStubbedDefinitionImpl(node);
    if (type instanceof SqlTypedDefinitionElementType<?, ?>) return new SqlStubbedTypedDefinitionImpl<>(node);
    return new SqlStubbedDefinitionImpl<>(node);
  }

  /** The PSI of a stub (what {@code createPsi(stub)} of the stub factories returns). */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static @NotNull PsiElement createElement(@NotNull StubElement<?> stub) {
    IElementType type = ((StubBase<?>)stub).getElementType();
    if (type == SQL_COMMENT_STATEMENT || type == SQL_ALTER_TABLE_STATEMENT) {
      SqlAlterStatementImpl psi = type == SQL_COMMENT_STATEMENT ? new SqlCommentStatementImpl((SqlNamedElementStub<?>)stub)
                                                                : new SqlAlterStatementImpl((SqlNamedElementStub<?>)stub, type);
      return psi;
    }
    if (stub instanceof SqlCommentStub) return new SqlCommentClauseImpl((SqlCommentStub)stub);
    if (stub instanceof SqlColumnStub) return new SqlColumnDefinitionImpl((SqlColumnStub)stub);
    if (stub instanceof SqlConstraintStub) return new SqlConstraintStubbedDefinitionImpl((SqlConstraintStub)stub);
    if (stub instanceof SqlTypedDefinitionStub) return new SqlStubbedTypedDefinitionImpl((SqlTypedDefinitionStub)stub);
    return new SqlStubbedDefinitionImpl((SqlNamedElementStub)stub);
  }
}
