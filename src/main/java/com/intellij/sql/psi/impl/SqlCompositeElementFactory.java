/*
 * Maps SQL element types to the PSI classes that represent them, using three static tables filled
 * once by the class initializer. Plain composite types map to constructors that take the element
 * type and build objects that are both node and PSI. Each stub-based type registers two
 * constructors, one for a parsed node and one for a stub, so both trees produce the same class.
 * createComposite and the two createElement methods read these tables and apply instanceof
 * fallbacks for unregistered types. Registering a type twice keeps the later constructor, because
 * each put overwrites.
 */
package com.intellij.sql.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.stubs.StubBase;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlColumnDetailsClause;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.SqlRenameToClause;
import com.intellij.sql.psi.SqlUseDatabaseStatement;
import com.intellij.sql.psi.impl.parser.SqlParserTypes;
import com.intellij.sql.psi.stubs.SqlStubbedDefinitionImpl;
import com.intellij.sql.psi.stubs.SqlStubbedTypedDefinitionImpl;
import com.intellij.sql.psi.stubs.elementStubs.*;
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
@SuppressWarnings({"unchecked", "rawtypes"})
public final class SqlCompositeElementFactory {
  // Maps element types to composite constructors; read only by createComposite.
  private static final Map<IElementType, Function<IElementType, CompositePsiElement>> COMPOSITES = new HashMap<>();
  // Maps stub-based element types to constructors from a parsed AST node; read by
  // createElement(ASTNode).
  private static final Map<IElementType, Function<ASTNode, PsiElement>> BY_NODE = new HashMap<>();
  // Holds the same stub-based types, mapped to constructors from a stub; the raw StubElement
  // parameter lets one map hold constructors for many stub classes.
  private static final Map<IElementType, Function<StubElement, PsiElement>> BY_STUB = new HashMap<>();

  static {
    // These types get the generic clause class, so visitors reach visitSqlClause for them.
    composite(SqlClauseImpl::new, SQL_WHERE_CLAUSE, SQL_LIMIT_CLAUSE, SQL_JOIN_CONDITION_CLAUSE, SQL_USING_CLAUSE,
              SQL_ANALYTIC_CLAUSE, SQL_PARTITION_BY_CLAUSE, SQL_SET_CLAUSE, SQL_RETURNING_CLAUSE, SQL_CONFLICT_ACTION_CLAUSE,
              SQL_WHEN_THEN_CLAUSE, SQL_ELSE_CLAUSE, SQL_THEN_CLAUSE, SQL_TABLE_ELEMENT_LIST, SQL_PARAMETER_LIST,
              SQL_COLUMN_GENERATED_CLAUSE, SQL_COLUMN_GENERATED_AS_IDENTITY_CLAUSE, SQL_REFERENCES_CLAUSE,
              SQL_INHERITS_CLAUSE, SQL_AS_QUERY_CLAUSE, SQL_ROUTINE_BODY);
    // Expression kinds without a class of their own share the generic expression class.
    composite(SqlExpressionImpl::new, SQL_EXPRESSION, SQL_BINARY_EXPRESSION, SQL_UNARY_EXPRESSION,
              SQL_CASE_EXPRESSION, SQL_TYPE_CAST_EXPRESSION, SQL_LITERAL_EXPRESSION,
              SQL_PARAMETER_EXPRESSION, SQL_IN_EXPRESSION, SQL_BETWEEN_EXPRESSION, SQL_EXISTS_EXPRESSION,
              SQL_VALUES_EXPRESSION, SQL_UNION_EXPRESSION);
    // Statement kinds without special behaviour share the generic statement class.
    composite(SqlStatementImpl::new, SQL_STATEMENT, SQL_INSERT_STATEMENT, SQL_UPDATE_STATEMENT, SQL_DELETE_STATEMENT,
              SQL_DROP_STATEMENT, SQL_IF_STATEMENT, SQL_RETURN_STATEMENT, SqlParserTypes.SQL_TRANSACTION_STATEMENT);
    // These map to the plain composite class, which is also what createComposite returns for any
    // unregistered type.
    composite(SqlCompositeElementImpl::new, SQL_BATCH_BLOCK, SQL_SET_ASSIGNMENT);
    composite(SqlBlockStatementImpl::new, SQL_BLOCK_STATEMENT);
    composite(SqlDeclareStatementImpl::new, SQL_DECLARE_STATEMENT);
    // Insert gets its own subclass, while update and delete share the base instruction class.
    composite(SqlDmlInstructionImpl.Insert::new, SQL_INSERT_DML_INSTRUCTION);
    composite(SqlDmlInstructionImpl::new, SQL_UPDATE_DML_INSTRUCTION, SQL_DELETE_DML_INSTRUCTION);
    composite(SqlNamedQueryDefinitionImpl::new, SQL_NAMED_QUERY_DEFINITION);
    composite(SqlLabelDefinitionImpl::new, SQL_LABEL_DEFINITION);
    composite(SqlOnTargetClauseImpl::new, SQL_ON_TARGET_CLAUSE);
    composite(SqlTableColumnsListImpl::new, SQL_TABLE_COLUMNS_LIST);
    composite(SqlTypeElementImpl::new, SQL_TYPE_ELEMENT, SQL_TYPE_ELEMENT_EXT);
    composite(SqlFunctionCallExpressionImpl::new, SQL_FUNCTION_CALL);
    composite(SqlFunctionCallTableExpressionImpl::new, SqlParserTypes.SQL_FUNCTION_CALL_TABLE_EXPRESSION);
    composite(SqlExpressionListImpl::new, SQL_EXPRESSION_LIST);
    composite(SqlPositionalReference::new, SqlParserTypes.SQL_POSITIONAL_REFERENCE);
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
    // All three alias-list forms share one class, so SqlAsExpressionImpl finds any of them through
    // findChildByClass(SqlColumnAliasListImpl.class).
    composite(SqlColumnAliasListImpl::new, SQL_COLUMN_ALIAS_LIST, SQL_COLUMN_ALIAS_LAZY_LIST, SQL_TYPED_COLUMN_ALIAS_LIST);
    composite(SqlIdentifierImpl::new, SQL_IDENTIFIER);
    composite(SqlMatchRecognizeExpressionImpl::new, SQL_MATCH_RECOGNIZE_EXPRESSION);
    composite(SqlMatchPartitionClauseImpl::new, SQL_MATCH_PARTITION_CLAUSE);
    composite(SqlMatchMeasuresClauseImpl::new, SQL_MATCH_MEASURES_CLAUSE);
    composite(SqlMatchRowClauseImpl::new, SQL_MATCH_ROW_CLAUSE);
    composite(SqlMatchPatternClauseImpl::new, SQL_MATCH_PATTERN_CLAUSE);
    composite(SqlMatchDefineClauseImpl::new, SQL_MATCH_DEFINE_CLAUSE);
    composite(SqlPatternSymbolDefinitionImpl::new, SQL_PATTERN_SYMBOL_DEFINITION);

    // Each stubbed entry pairs a node constructor with a stub constructor of the same class; the
    // lambda's parameter type fixes the stub class that the raw map entry expects.
    stubbed(SqlTableDefinitionImpl.Table::new, (SqlTableStub s) -> new SqlTableDefinitionImpl.Table(s), SQL_CREATE_TABLE_STATEMENT);
    stubbed(SqlTableDefinitionImpl.View::new, (SqlTableStub s) -> new SqlTableDefinitionImpl.View(s), SQL_CREATE_VIEW_STATEMENT);
    stubbed(SqlColumnDefinitionImpl::new, (SqlColumnStub s) -> new SqlColumnDefinitionImpl(s), SQL_COLUMN_DEFINITION);
    stubbed(SqlColumnAliasDefinitionImpl::new, (SqlColumnAliasStub s) -> new SqlColumnAliasDefinitionImpl(s), SQL_COLUMN_ALIAS_DEFINITION);
    // CREATE INDEX and the key constraints below share SqlKIFKImpl; its isPrimary is what
    // SqlColumnDefinitionImpl.isNotNull checks.
    stubbed(SqlKIFKImpl.Index::new, (SqlTableKeyStub<?> s) -> new SqlKIFKImpl.Index(s), SQL_CREATE_INDEX_STATEMENT);
    stubbed(SqlKIFKImpl::new, (SqlTableKeyStub<?> s) -> new SqlKIFKImpl<>(s), SQL_PRIMARY_KEY_DEFINITION, SQL_UNIQUE_CONSTRAINT_DEFINITION);
    stubbed(SqlForeignKeyDefinitionImpl::new, (SqlForeignKeyStub s) -> new SqlForeignKeyDefinitionImpl(s), SQL_FOREIGN_KEY_DEFINITION);
    stubbed(SqlCreateTriggerStatementImpl::new, (SqlTriggerStub s) -> new SqlCreateTriggerStatementImpl(s), SQL_CREATE_TRIGGER_STATEMENT);
    stubbed(SqlSynonymDefinitionImpl::new, (SqlSynonymStub s) -> new SqlSynonymDefinitionImpl(s), SQL_CREATE_SYNONYM_STATEMENT);
    // Schema and sequence share SqlCreateStatementImpl, whose extra schema scope depends on
    // getKind.
    stubbed(SqlCreateStatementImpl::new, (SqlDefinitionStub<?> s) -> new SqlCreateStatementImpl(s), SQL_CREATE_SCHEMA_STATEMENT, SQL_CREATE_SEQUENCE_STATEMENT);
    stubbed(SqlProcedureDefinitionImpl::new, (SqlDefinitionStub<?> s) -> new SqlProcedureDefinitionImpl(s), SQL_CREATE_FUNCTION_STATEMENT, SQL_CREATE_PROCEDURE_STATEMENT);
    stubbed(SqlCreateTypeStatementImpl::new, (SqlTypedDefinitionStub<?> s) -> new SqlCreateTypeStatementImpl(s), SQL_CREATE_TYPE_STATEMENT);
    stubbed(SqlVariableDefinitionImpl.Parameter::new, (SqlTypedDefinitionStub<?> s) -> new SqlVariableDefinitionImpl.Parameter(s), SQL_PARAMETER_DEFINITION);
    stubbed(SqlVariableDefinitionImpl::new, (SqlTypedDefinitionStub<?> s) -> new SqlVariableDefinitionImpl(s), SQL_VARIABLE_DEFINITION);
    // The stub constructor here passes the element type explicitly, because
    // SqlAlterStatementImpl's stub constructor takes it as an argument.
    stubbed(SqlAlterStatementImpl::new, (SqlNamedElementStub<?> s) -> new SqlAlterStatementImpl(s, SQL_ALTER_TABLE_STATEMENT), SQL_ALTER_TABLE_STATEMENT);
    stubbed(SqlCommentStatementImpl::new, (SqlNamedElementStub<?> s) -> new SqlCommentStatementImpl(s), SQL_COMMENT_STATEMENT);
    stubbed(SqlAlterInstructionImpl::new, (SqlAlterInstructionElementStub s) -> new SqlAlterInstructionImpl(s), SQL_ALTER_INSTRUCTION);
    stubbed(SqlCommentClauseImpl::new, (SqlCommentStub s) -> new SqlCommentClauseImpl(s), SQL_COMMENT_CLAUSE);
    stubbed(SqlRenameToClauseImpl::new, (SqlNamedElementStub<SqlRenameToClause> s) -> new SqlRenameToClauseImpl(s), SQL_RENAME_TO_CLAUSE);
    stubbed(SqlColumnDetailsClauseImpl::new, (SqlTargetNamedElementStub<SqlColumnDetailsClause> s) -> new SqlColumnDetailsClauseImpl(s), SQL_COLUMN_DETAILS_CLAUSE);
    stubbed(SqlCallStatementImpl::new, (SqlCallStatementElementStub s) -> new SqlCallStatementImpl(s), SQL_CALL_STATEMENT);
    stubbed(SqlUseDatabaseStatementImpl::new, (SqlNamedElementStub<SqlUseDatabaseStatement> s) -> new SqlUseDatabaseStatementImpl(s), SQL_USE_DATABASE_STATEMENT);
  }

  // Static-only holder; never instantiated.
  private SqlCompositeElementFactory() {
  }

  // Binds each given type to the constructor and overwrites any earlier binding.
  private static void composite(Function<IElementType, CompositePsiElement> constructor, IElementType... types) {
    for (IElementType type : types) COMPOSITES.put(type, constructor);
  }

  // Both constructors are registered for each type; byStub is stored raw, so a stub of the wrong
  // class reaching it fails with a ClassCastException when applied.
  private static <S> void stubbed(Function<ASTNode, PsiElement> byNode, Function<S, PsiElement> byStub, IElementType... types) {
    for (IElementType type : types) {
      BY_NODE.put(type, byNode);
      BY_STUB.put(type, (Function)byStub);
    }
  }

  /**
   * The node (node and PSI in one) for a composite type; null for stub-based types ({@link SqlStubElementType}), whose
   * PSI wraps a plain composite node through {@link #createElement(ASTNode)}.
   */
  public static @Nullable CompositePsiElement createComposite(@NotNull IElementType type) {
    // Checked first, so a stub-based type never reaches the table or the fallback below.
    if (type instanceof SqlStubElementType) return null;
    // Every reference element type gets the reference expression class, whatever the table holds.
    if (type instanceof SqlReferenceElementType) return new SqlReferenceExpressionImpl(type);
    Function<IElementType, CompositePsiElement> constructor = COMPOSITES.get(type);
    // Unregistered types fall back to the plain composite element, so only stub-based types
    // produce null.
    return constructor != null ? constructor.apply(type) : new SqlCompositeElementImpl(type);
  }

  /** The PSI of a stub-based node. */
  public static @NotNull PsiElement createElement(@NotNull ASTNode node) {
    IElementType type = node.getElementType();
    // Registered types are handled first; the instanceof checks below only cover types absent from
    // BY_NODE.
    Function<ASTNode, PsiElement> constructor = BY_NODE.get(type);
    if (constructor != null) return constructor.apply(node);
    // The constraint check comes before the typed-definition check, so a type matching both gets
    // the constraint class.
    if (type instanceof SqlConstraintStubElementType) return new SqlConstraintStubbedDefinitionImpl(node);
    if (type instanceof SqlTypedDefinitionElementType<?, ?>) return new SqlStubbedTypedDefinitionImpl<>(node);
    // Any other stub-based type becomes a generic named definition.
    return new SqlStubbedDefinitionImpl<>(node);
  }

  /** The PSI of a stub (what {@code createPsi(stub)} of the stub factories returns). */
  public static @NotNull PsiElement createElement(@NotNull StubElement<?> stub) {
    // The cast requires the stub to extend StubBase, which carries the element type.
    IElementType type = ((StubBase<?>)stub).getElementType();
    Function<StubElement, PsiElement> constructor = BY_STUB.get(type);
    if (constructor != null) return constructor.apply(stub);
    // These fallbacks mirror createElement(ASTNode) in the same order, so a node and its stub
    // yield the same class; the raw casts require the stub to match its element type's stub class.
    if (type instanceof SqlConstraintStubElementType) return new SqlConstraintStubbedDefinitionImpl((SqlConstraintStub)stub);
    if (type instanceof SqlTypedDefinitionElementType<?, ?>) return new SqlStubbedTypedDefinitionImpl((SqlTypedDefinitionStub)stub);
    return new SqlStubbedDefinitionImpl((SqlNamedElementStub)stub);
  }
}
