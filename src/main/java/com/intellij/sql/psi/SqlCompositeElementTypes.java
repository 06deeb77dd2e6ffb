/*
 * Declares the SQL composite element types as interface constants. They fall into groups:
 * reference types tagged with an object kind, factory-built definition and statement types, the
 * two type-element types, and plain types for statements, queries, MATCH_RECOGNIZE, data changes,
 * expressions and definition parts. Three private helpers do the construction: ref for references,
 * type for factory-made types and t for plain ones. Constants initialize in textual order, so a
 * factory can only be handed a reference type declared above it; naming a later one in an
 * initializer does not compile. TypeElementType is a nested class whose contains test accepts any
 * of its instances.
 */
package com.intellij.sql.psi;

import com.intellij.database.model.ObjectKind;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.stubs.elementTypes.*;
import com.intellij.sql.util.SqlTokenRegistry;
import com.intellij.util.NotNullFunction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The composite element types, each made once through SqlTokenRegistry (so a lookup by name finds
 * the very constant). References come first: the stub types below read them while being made.
 */
public interface SqlCompositeElementTypes {
  // references; the kind tells what they name
  SqlReferenceElementType SQL_REFERENCE = ref("SQL_REFERENCE", SqlDbElementType.ANY);
  /**
   * Shares the ANY kind with SQL_REFERENCE; the two ref calls differ only in the name.
   */
  SqlReferenceElementType SQL_SHORT_REFERENCE = ref("SQL_SHORT_REFERENCE", SqlDbElementType.ANY);
  /**
   * From here on, each reference gets the kind of object it names as an ObjectKind, such as TABLE.
   */
  SqlReferenceElementType SQL_TABLE_REFERENCE = ref("SQL_TABLE_REFERENCE", ObjectKind.TABLE);
  SqlReferenceElementType SQL_COLUMN_REFERENCE = ref("SQL_COLUMN_REFERENCE", ObjectKind.COLUMN);
  /**
   * Shares the COLUMN kind with SQL_COLUMN_REFERENCE under a different name.
   */
  SqlReferenceElementType SQL_COLUMN_SHORT_REFERENCE = ref("SQL_COLUMN_SHORT_REFERENCE", ObjectKind.COLUMN);
  /**
   * Views get their own VIEW kind, which create view uses below.
   */
  SqlReferenceElementType SQL_VIEW_REFERENCE = ref("SQL_VIEW_REFERENCE", ObjectKind.VIEW);
  SqlReferenceElementType SQL_INDEX_REFERENCE = ref("SQL_INDEX_REFERENCE", ObjectKind.INDEX);
  /**
   * Keys and foreign keys use separate kinds, KEY and FOREIGN_KEY.
   */
  SqlReferenceElementType SQL_KEY_REFERENCE = ref("SQL_KEY_REFERENCE", ObjectKind.KEY);
  SqlReferenceElementType SQL_FOREIGN_KEY_REFERENCE = ref("SQL_FOREIGN_KEY_REFERENCE", ObjectKind.FOREIGN_KEY);
  /**
   * The CONSTRAINT kind comes from SqlDbElementType, and ref accepts it as an ObjectKind.
   */
  SqlReferenceElementType SQL_CONSTRAINT_REFERENCE = ref("SQL_CONSTRAINT_REFERENCE", SqlDbElementType.CONSTRAINT);
  SqlReferenceElementType SQL_TRIGGER_REFERENCE = ref("SQL_TRIGGER_REFERENCE", ObjectKind.TRIGGER);
  SqlReferenceElementType SQL_SYNONYM_REFERENCE = ref("SQL_SYNONYM_REFERENCE", ObjectKind.SYNONYM);
  SqlReferenceElementType SQL_SCHEMA_REFERENCE = ref("SQL_SCHEMA_REFERENCE", ObjectKind.SCHEMA);
  SqlReferenceElementType SQL_DATABASE_REFERENCE = ref("SQL_DATABASE_REFERENCE", ObjectKind.DATABASE);
  SqlReferenceElementType SQL_SEQUENCE_REFERENCE = ref("SQL_SEQUENCE_REFERENCE", ObjectKind.SEQUENCE);
  /**
   * Object types carry the OBJECT_TYPE kind; the type definitions below take this reference.
   */
  SqlReferenceElementType SQL_TYPE_REFERENCE = ref("SQL_TYPE_REFERENCE", ObjectKind.OBJECT_TYPE);
  SqlReferenceElementType SQL_COLLATION_REFERENCE = ref("SQL_COLLATION_REFERENCE", ObjectKind.COLLATION);
  /**
   * Function, procedure and any-callable references all carry ROUTINE; only their names differ.
   */
  SqlReferenceElementType SQL_FUNCTION_REFERENCE = ref("SQL_FUNCTION_REFERENCE", ObjectKind.ROUTINE);
  SqlReferenceElementType SQL_PROCEDURE_REFERENCE = ref("SQL_PROCEDURE_REFERENCE", ObjectKind.ROUTINE);
  SqlReferenceElementType SQL_ANY_CALLABLE_REFERENCE = ref("SQL_ANY_CALLABLE_REFERENCE", ObjectKind.ROUTINE);
  /**
   * Parameters carry the ARGUMENT kind.
   */
  SqlReferenceElementType SQL_PARAMETER_REFERENCE = ref("SQL_PARAMETER_REFERENCE", ObjectKind.ARGUMENT);
  /**
   * Variables carry VARIABLE; the variable definition below takes this reference.
   */
  SqlReferenceElementType SQL_VARIABLE_REFERENCE = ref("SQL_VARIABLE_REFERENCE", ObjectKind.VARIABLE);
  /**
   * Cursors, like constraints, take their kind from SqlDbElementType.
   */
  SqlReferenceElementType SQL_CURSOR_REFERENCE = ref("SQL_CURSOR_REFERENCE", SqlDbElementType.CURSOR);
  SqlReferenceElementType SQL_PATTERN_SYMBOL_REFERENCE = ref("SQL_PATTERN_SYMBOL_REFERENCE", SqlDbElementType.PATTERN_SYMBOL);

  // types whose nodes may get stubs
  SqlTableElementType<?> SQL_CREATE_TABLE_STATEMENT = type("SQL_CREATE_TABLE_STATEMENT", SqlTableElementType.factory(SQL_TABLE_REFERENCE));
  SqlTableElementType<?> SQL_CREATE_VIEW_STATEMENT = type("SQL_CREATE_VIEW_STATEMENT", SqlTableElementType.factory(SQL_VIEW_REFERENCE));
  /**
   * SqlBlockFactory lays out nodes of this type with SqlColumnBlock, whose determineRole marks
   * type-element children as TYPE.
   */
  SqlColumnDefinitionElementType SQL_COLUMN_DEFINITION = type("SQL_COLUMN_DEFINITION", SqlColumnDefinitionElementType.factory(SQL_COLUMN_REFERENCE));
  /**
   * This class's helper is named f rather than factory; like column definitions, it gets the
   * column reference.
   */
  SqlColumnAliasDefinitionElementType SQL_COLUMN_ALIAS_DEFINITION = type("SQL_COLUMN_ALIAS_DEFINITION", SqlColumnAliasDefinitionElementType.f(SQL_COLUMN_REFERENCE));
  /**
   * Index creation, primary keys and unique constraints share SqlTableKeyElementType; the index
   * statement takes the index reference and the other two take the key reference.
   */
  SqlTableKeyElementType<?> SQL_CREATE_INDEX_STATEMENT = type("SQL_CREATE_INDEX_STATEMENT", SqlTableKeyElementType.factory(SQL_INDEX_REFERENCE));
  SqlTableKeyElementType<?> SQL_PRIMARY_KEY_DEFINITION = type("SQL_PRIMARY_KEY_DEFINITION", SqlTableKeyElementType.factory(SQL_KEY_REFERENCE));
  SqlTableKeyElementType<?> SQL_UNIQUE_CONSTRAINT_DEFINITION = type("SQL_UNIQUE_CONSTRAINT_DEFINITION", SqlTableKeyElementType.factory(SQL_KEY_REFERENCE));
  /**
   * Foreign keys get a class of their own, with the foreign-key reference.
   */
  SqlForeignKeyElementType SQL_FOREIGN_KEY_DEFINITION = type("SQL_FOREIGN_KEY_DEFINITION", SqlForeignKeyElementType.factory(SQL_FOREIGN_KEY_REFERENCE));
  /**
   * The check, default, not-null, nullable and collate definitions share
   * SqlConstraintStubElementType and the constraint reference.
   */
  SqlConstraintStubElementType SQL_CHECK_CONSTRAINT_DEFINITION = type("SQL_CHECK_CONSTRAINT_DEFINITION", SqlConstraintStubElementType.factory(SQL_CONSTRAINT_REFERENCE));
  /**
   * SqlBlockFactory turns nodes of this type into SqlColumnDefaultBlock.
   */
  SqlConstraintStubElementType SQL_DEFAULT_CONSTRAINT_DEFINITION = type("SQL_DEFAULT_CONSTRAINT_DEFINITION", SqlConstraintStubElementType.factory(SQL_CONSTRAINT_REFERENCE));
  /**
   * This type and the nullable type below both become SqlColumnNullabilityBlock in
   * SqlBlockFactory.
   */
  SqlConstraintStubElementType SQL_NOT_NULL_CONSTRAINT_DEFINITION = type("SQL_NOT_NULL_CONSTRAINT_DEFINITION", SqlConstraintStubElementType.factory(SQL_CONSTRAINT_REFERENCE));
  SqlConstraintStubElementType SQL_NULLABLE_CONSTRAINT_DEFINITION = type("SQL_NULLABLE_CONSTRAINT_DEFINITION", SqlConstraintStubElementType.factory(SQL_CONSTRAINT_REFERENCE));
  SqlConstraintStubElementType SQL_COLLATE_CONSTRAINT_DEFINITION = type("SQL_COLLATE_CONSTRAINT_DEFINITION", SqlConstraintStubElementType.factory(SQL_CONSTRAINT_REFERENCE));
  /**
   * Triggers and synonyms each have a definition class of their own.
   */
  SqlTriggerDefinitionElementType SQL_CREATE_TRIGGER_STATEMENT = type("SQL_CREATE_TRIGGER_STATEMENT", SqlTriggerDefinitionElementType.factory(SQL_TRIGGER_REFERENCE));
  SqlSynonymDefinitionElementType SQL_CREATE_SYNONYM_STATEMENT = type("SQL_CREATE_SYNONYM_STATEMENT", SqlSynonymDefinitionElementType.factory(SQL_SYNONYM_REFERENCE));
  /**
   * Schema, sequence, function and procedure creation come from
   * SqlDefinitionExStubElementType.getDefinitionType, called directly with a name and a reference
   * instead of through type.
   */
  SqlDefinitionStubElementType<?, ?> SQL_CREATE_SCHEMA_STATEMENT = SqlDefinitionExStubElementType.getDefinitionType("SQL_CREATE_SCHEMA_STATEMENT", SQL_SCHEMA_REFERENCE);
  SqlDefinitionStubElementType<?, ?> SQL_CREATE_SEQUENCE_STATEMENT = SqlDefinitionExStubElementType.getDefinitionType("SQL_CREATE_SEQUENCE_STATEMENT", SQL_SEQUENCE_REFERENCE);
  SqlDefinitionStubElementType<?, ?> SQL_CREATE_FUNCTION_STATEMENT = SqlDefinitionExStubElementType.getDefinitionType("SQL_CREATE_FUNCTION_STATEMENT", SQL_FUNCTION_REFERENCE);
  SqlDefinitionStubElementType<?, ?> SQL_CREATE_PROCEDURE_STATEMENT = SqlDefinitionExStubElementType.getDefinitionType("SQL_CREATE_PROCEDURE_STATEMENT", SQL_PROCEDURE_REFERENCE);
  /**
   * Type creation and the type, alias-type and collection-type definitions share one class and the
   * type reference.
   */
  SqlTypedDefinitionElementType<?, ?> SQL_CREATE_TYPE_STATEMENT = type("SQL_CREATE_TYPE_STATEMENT", SqlTypedDefinitionElementType.factory(SQL_TYPE_REFERENCE));
  SqlTypedDefinitionElementType<?, ?> SQL_TYPE_DEFINITION = type("SQL_TYPE_DEFINITION", SqlTypedDefinitionElementType.factory(SQL_TYPE_REFERENCE));
  SqlTypedDefinitionElementType<?, ?> SQL_ALIAS_TYPE_DEFINITION = type("SQL_ALIAS_TYPE_DEFINITION", SqlTypedDefinitionElementType.factory(SQL_TYPE_REFERENCE));
  SqlTypedDefinitionElementType<?, ?> SQL_COLLECTION_TYPE_DEFINITION = type("SQL_COLLECTION_TYPE_DEFINITION", SqlTypedDefinitionElementType.factory(SQL_TYPE_REFERENCE));
  /**
   * Parameter and variable definitions use the same class, each with its own reference.
   */
  SqlTypedDefinitionElementType<?, ?> SQL_PARAMETER_DEFINITION = type("SQL_PARAMETER_DEFINITION", SqlTypedDefinitionElementType.factory(SQL_PARAMETER_REFERENCE));
  SqlTypedDefinitionElementType<?, ?> SQL_VARIABLE_DEFINITION = type("SQL_VARIABLE_DEFINITION", SqlTypedDefinitionElementType.factory(SQL_VARIABLE_REFERENCE));
  /**
   * Passes null as the reference, so this factory has no reference type to work with.
   */
  SqlTypedDefinitionElementType<?, ?> SQL_RETURNS_CLAUSE = type("SQL_RETURNS_CLAUSE", SqlTypedDefinitionElementType.factory(null));
  /**
   * SqlBlockFactory gives nodes of this type SqlAlterTableBlock.
   */
  SqlAlterStatementStubElementType<?> SQL_ALTER_TABLE_STATEMENT = type("SQL_ALTER_TABLE_STATEMENT", SqlAlterStatementStubElementType.factory(SQL_TABLE_REFERENCE));
  /**
   * Shares the alter-statement factory class with ALTER TABLE but passes a null reference.
   */
  SqlAlterStatementStubElementType<?> SQL_COMMENT_STATEMENT = type("SQL_COMMENT_STATEMENT", SqlAlterStatementStubElementType.factory(null));
  /**
   * Uses a prebuilt FACTORY constant; SqlBlockFactory lays these nodes out with
   * SqlAlterInstructionBlock.
   */
  SqlAlterInstructionStubElementType SQL_ALTER_INSTRUCTION = type("SQL_ALTER_INSTRUCTION", SqlAlterInstructionStubElementType.FACTORY);
  /**
   * The constructor itself serves as the factory from a String name to the type.
   */
  SqlCommentStubElementType SQL_COMMENT_CLAUSE = type("SQL_COMMENT_CLAUSE", SqlCommentStubElementType::new);
  /**
   * factory() takes no reference here. For a clause with fewer than two children, SqlColumnBlock
   * gives each child its own block instead of splitting it into a name and a BODY.
   */
  SqlColumnDetailsStubElementType SQL_COLUMN_DETAILS_CLAUSE = type("SQL_COLUMN_DETAILS_CLAUSE", SqlColumnDetailsStubElementType.factory());
  /**
   * Also built from a prebuilt FACTORY constant.
   */
  SqlCallStatementStubElementType SQL_CALL_STATEMENT = type("SQL_CALL_STATEMENT", SqlCallStatementStubElementType.FACTORY);
  /**
   * Database use statements get the schema reference type, not SQL_DATABASE_REFERENCE.
   */
  SqlUseDatabaseStatementElementType SQL_USE_DATABASE_STATEMENT = type("SQL_USE_DATABASE_STATEMENT", SqlUseDatabaseStatementElementType.factory(SQL_SCHEMA_REFERENCE));

  /** Type elements; {@code contains} tells whether a node type is one of them. */
  TypeElementType SQL_TYPE_ELEMENT = type("SQL_TYPE_ELEMENT", TypeElementType::new);
  /** A type element parsed with the dialect's extended type syntax. */
  TypeElementType SQL_TYPE_ELEMENT_EXT = type("SQL_TYPE_ELEMENT_EXT", TypeElementType::new);

  // statements and fragment roots
  SqlElementType SQL_STATEMENT = t("SQL_STATEMENT");
  /**
   * Plain types made by t are fetched by name alone and are typed only as SqlElementType.
   */
  SqlElementType SQL_EXPRESSION = t("SQL_EXPRESSION");
  SqlElementType SQL_SELECT_STATEMENT = t("SQL_SELECT_STATEMENT");
  SqlElementType SQL_INSERT_STATEMENT = t("SQL_INSERT_STATEMENT");
  SqlElementType SQL_UPDATE_STATEMENT = t("SQL_UPDATE_STATEMENT");
  SqlElementType SQL_DELETE_STATEMENT = t("SQL_DELETE_STATEMENT");
  SqlElementType SQL_DROP_STATEMENT = t("SQL_DROP_STATEMENT");
  SqlElementType SQL_BLOCK_STATEMENT = t("SQL_BLOCK_STATEMENT");
  SqlElementType SQL_BATCH_BLOCK = t("SQL_BATCH_BLOCK");
  SqlElementType SQL_DECLARE_STATEMENT = t("SQL_DECLARE_STATEMENT");
  SqlElementType SQL_IF_STATEMENT = t("SQL_IF_STATEMENT");
  SqlElementType SQL_THEN_CLAUSE = t("SQL_THEN_CLAUSE");
  SqlElementType SQL_RETURN_STATEMENT = t("SQL_RETURN_STATEMENT");
  SqlElementType SQL_LABEL_DEFINITION = t("SQL_LABEL_DEFINITION");

  // queries
  SqlElementType SQL_QUERY_EXPRESSION = t("SQL_QUERY_EXPRESSION");
  /**
   * SqlPreFormatProcessor hands every element of this type in a file to the query pre-formatter.
   */
  SqlElementType SQL_SELECT_CLAUSE = t("SQL_SELECT_CLAUSE");
  SqlElementType SQL_TABLE_EXPRESSION = t("SQL_TABLE_EXPRESSION");
  SqlElementType SQL_FROM_CLAUSE = t("SQL_FROM_CLAUSE");
  SqlElementType SQL_WHERE_CLAUSE = t("SQL_WHERE_CLAUSE");
  SqlElementType SQL_GROUP_BY_CLAUSE = t("SQL_GROUP_BY_CLAUSE");
  SqlElementType SQL_HAVING_CLAUSE = t("SQL_HAVING_CLAUSE");
  SqlElementType SQL_QUALIFY_CLAUSE = t("SQL_QUALIFY_CLAUSE");
  SqlElementType SQL_ORDER_BY_CLAUSE = t("SQL_ORDER_BY_CLAUSE");
  SqlElementType SQL_LIMIT_CLAUSE = t("SQL_LIMIT_CLAUSE");
  SqlElementType SQL_WITH_CLAUSE = t("SQL_WITH_CLAUSE");
  SqlElementType SQL_NAMED_QUERY_DEFINITION = t("SQL_NAMED_QUERY_DEFINITION");
  SqlElementType SQL_UNION_EXPRESSION = t("SQL_UNION_EXPRESSION");
  SqlElementType SQL_JOIN_EXPRESSION = t("SQL_JOIN_EXPRESSION");
  SqlElementType SQL_JOIN_CONDITION_CLAUSE = t("SQL_JOIN_CONDITION_CLAUSE");
  SqlElementType SQL_USING_CLAUSE = t("SQL_USING_CLAUSE");
  SqlElementType SQL_AS_EXPRESSION = t("SQL_AS_EXPRESSION");
  SqlElementType SQL_COLUMN_ALIAS_LIST = t("SQL_COLUMN_ALIAS_LIST");
  SqlElementType SQL_COLUMN_ALIAS_LAZY_LIST = t("SQL_COLUMN_ALIAS_LAZY_LIST");
  SqlElementType SQL_TYPED_COLUMN_ALIAS_LIST = t("SQL_TYPED_COLUMN_ALIAS_LIST");
  SqlElementType SQL_VALUES_EXPRESSION = t("SQL_VALUES_EXPRESSION");
  SqlElementType SQL_ANALYTIC_CLAUSE = t("SQL_ANALYTIC_CLAUSE");
  SqlElementType SQL_PARTITION_BY_CLAUSE = t("SQL_PARTITION_BY_CLAUSE");

  // MATCH_RECOGNIZE
  SqlElementType SQL_MATCH_RECOGNIZE_EXPRESSION = t("SQL_MATCH_RECOGNIZE_EXPRESSION");
  SqlElementType SQL_MATCH_PARTITION_CLAUSE = t("SQL_MATCH_PARTITION_CLAUSE");
  SqlElementType SQL_MATCH_MEASURES_CLAUSE = t("SQL_MATCH_MEASURES_CLAUSE");
  SqlElementType SQL_MATCH_ROW_CLAUSE = t("SQL_MATCH_ROW_CLAUSE");
  SqlElementType SQL_MATCH_PATTERN_CLAUSE = t("SQL_MATCH_PATTERN_CLAUSE");
  SqlElementType SQL_MATCH_DEFINE_CLAUSE = t("SQL_MATCH_DEFINE_CLAUSE");
  SqlElementType SQL_PATTERN_SYMBOL_DEFINITION = t("SQL_PATTERN_SYMBOL_DEFINITION");

  // data changes
  SqlElementType SQL_INSERT_DML_INSTRUCTION = t("SQL_INSERT_DML_INSTRUCTION");
  SqlElementType SQL_UPDATE_DML_INSTRUCTION = t("SQL_UPDATE_DML_INSTRUCTION");
  SqlElementType SQL_DELETE_DML_INSTRUCTION = t("SQL_DELETE_DML_INSTRUCTION");
  SqlElementType SQL_SET_CLAUSE = t("SQL_SET_CLAUSE");
  SqlElementType SQL_SET_ASSIGNMENT = t("SQL_SET_ASSIGNMENT");
  SqlElementType SQL_RETURNING_CLAUSE = t("SQL_RETURNING_CLAUSE");
  SqlElementType SQL_CONFLICT_ACTION_CLAUSE = t("SQL_CONFLICT_ACTION_CLAUSE");

  // expressions
  SqlElementType SQL_BINARY_EXPRESSION = t("SQL_BINARY_EXPRESSION");
  SqlElementType SQL_UNARY_EXPRESSION = t("SQL_UNARY_EXPRESSION");
  SqlElementType SQL_PARENTHESIZED_EXPRESSION = t("SQL_PARENTHESIZED_EXPRESSION");
  SqlElementType SQL_FUNCTION_CALL = t("SQL_FUNCTION_CALL");
  SqlElementType SQL_EXPRESSION_LIST = t("SQL_EXPRESSION_LIST");
  SqlElementType SQL_CASE_EXPRESSION = t("SQL_CASE_EXPRESSION");
  SqlElementType SQL_WHEN_THEN_CLAUSE = t("SQL_WHEN_THEN_CLAUSE");
  SqlElementType SQL_ELSE_CLAUSE = t("SQL_ELSE_CLAUSE");
  SqlElementType SQL_TYPE_CAST_EXPRESSION = t("SQL_TYPE_CAST_EXPRESSION");
  SqlElementType SQL_LITERAL_EXPRESSION = t("SQL_LITERAL_EXPRESSION");
  SqlElementType SQL_STRING_LITERAL = t("SQL_STRING_LITERAL");
  SqlElementType SQL_PARAMETER_EXPRESSION = t("SQL_PARAMETER_EXPRESSION");
  SqlElementType SQL_IN_EXPRESSION = t("SQL_IN_EXPRESSION");
  SqlElementType SQL_BETWEEN_EXPRESSION = t("SQL_BETWEEN_EXPRESSION");
  SqlElementType SQL_EXISTS_EXPRESSION = t("SQL_EXISTS_EXPRESSION");
  SqlElementType SQL_IDENTIFIER = t("SQL_IDENTIFIER");

  // definition parts
  SqlElementType SQL_TABLE_ELEMENT_LIST = t("SQL_TABLE_ELEMENT_LIST");
  SqlElementType SQL_TABLE_COLUMNS_LIST = t("SQL_TABLE_COLUMNS_LIST");
  SqlElementType SQL_PARAMETER_LIST = t("SQL_PARAMETER_LIST");
  SqlElementType SQL_ON_TARGET_CLAUSE = t("SQL_ON_TARGET_CLAUSE");
  SqlElementType SQL_COLUMN_GENERATED_CLAUSE = t("SQL_COLUMN_GENERATED_CLAUSE");
  SqlElementType SQL_COLUMN_GENERATED_AS_IDENTITY_CLAUSE = t("SQL_COLUMN_GENERATED_AS_IDENTITY_CLAUSE");
  SqlElementType SQL_REFERENCES_CLAUSE = t("SQL_REFERENCES_CLAUSE");
  /**
   * The only factory-built type in this group; it is given the table reference.
   */
  SqlRefClauseStubElementType<?> SQL_RENAME_TO_CLAUSE = type("SQL_RENAME_TO_CLAUSE", SqlRefClauseStubElementType.factory(SQL_TABLE_REFERENCE));
  SqlElementType SQL_INHERITS_CLAUSE = t("SQL_INHERITS_CLAUSE");
  SqlElementType SQL_AS_QUERY_CLAUSE = t("SQL_AS_QUERY_CLAUSE");
  SqlElementType SQL_ROUTINE_BODY = t("SQL_ROUTINE_BODY");

  /**
   * Passes only the name to SqlTokenRegistry.getCompositeType.
   */
  private static SqlElementType t(@NotNull String name) {
    return SqlTokenRegistry.getCompositeType(name);
  }

  /**
   * Reference types come from SqlReferenceElementType.get with a name and a kind, not from the
   * registry directly.
   */
  private static SqlReferenceElementType ref(@NotNull String name, @NotNull ObjectKind kind) {
    return SqlReferenceElementType.get(name, kind);
  }

  /**
   * Because of erasure, the cast checks nothing inside this method; if the registry returned
   * another class, the ClassCastException would surface at the assigning field while this
   * interface initializes.
   */
  @SuppressWarnings("unchecked")
  private static <T extends IElementType> T type(@NotNull String name, @NotNull NotNullFunction<String, T> factory) {
    return (T)SqlTokenRegistry.getCompositeType(name, factory);
  }

  /**
   * A nested class in an interface is implicitly public and static; the private constructor is
   * still reachable from the TypeElementType::new references above, since they share a nest.
   */
  final class TypeElementType extends SqlElementType {
    private TypeElementType(@NotNull String debugName) {
      super(debugName);
    }

    /**
     * Checks the class, not identity, and ignores the receiver: SQL_TYPE_ELEMENT,
     * SQL_TYPE_ELEMENT_EXT or any other instance passes, while null and other types give false.
     * SqlColumnBlock, by contrast, compares against the two constants by equality.
     */
    public boolean contains(@Nullable IElementType type) {
      return type instanceof TypeElementType;
    }
  }
}
