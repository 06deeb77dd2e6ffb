/*
 * Builds the PSI tree for generic SQL by recursive descent over the PsiBuilder b, using the
 * inherited helpers mark, at, atKw, consume, consumeKw, expect and expected. parse stores the
 * builder, opens a root marker, and reads either a statement list or, for a
 * SqlFragmentElementType, only the construct that the fragment's root type names. Methods open
 * markers and finish them with done, drop, precede or rollbackTo; inner markers are closed before
 * outer ones. Errors are reported where they occur and parsing goes on, so most statement methods
 * return true once their leading keyword is consumed.
 */
package com.intellij.sql.psi.impl.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.SqlBundle;
import com.intellij.sql.psi.SqlReferenceElementType;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

import static com.intellij.sql.psi.SqlCompositeElementTypes.*;
import static com.intellij.sql.psi.impl.lexer.SqlLexerTokens.*;

/** Recursive-descent parser of the generic SQL dialect. */
public class SqlParser extends SqlParserBase implements PsiParser {
  /**
   * Lower-case type words that are read as plain tokens instead of type references. typeElement
   * lower-cases the token text before the lookup, so VARCHAR and varchar both match.
   */
  private static final Set<String> BUILTIN_TYPES = Set.of(
    "int", "integer", "smallint", "bigint", "tinyint", "decimal", "numeric", "number", "real", "float", "double", "varchar", "char",
    "character", "nchar", "nvarchar", "varchar2", "text", "clob", "blob", "boolean", "bool", "bit", "date", "time", "timestamp",
    "interval", "binary", "varbinary", "json", "jsonb", "uuid", "serial", "bigserial", "money", "xml", "bytea", "datetime");

  @Override
  public @NotNull ASTNode parse(@NotNull IElementType root, @NotNull PsiBuilder builder) {
    // The builder goes into the shared field b before anything else runs, because every helper
    // called below reads tokens through it.
    b = builder;
    PsiBuilder.Marker m = mark();
    // Only fragment element types carry a start type. Any other root, such as a file element type,
    // gets a full statement list.
    IElementType start = root instanceof SqlFragmentElementType ? ((SqlFragmentElementType)root).getRootType() : null;
    if (start == null) {
      statements(false);
    }
    else {
      fragment(start);
      // Text that the fragment parse did not consume is wrapped in one error node, so the tree
      // still covers all of the input. For example, the expression fragment 'a + b c' leaves 'c'
      // under the error.
      if (!b.eof()) {
        PsiBuilder.Marker err = mark();
        while (!b.eof()) advance();
        err.error(SqlBundle.message("sql.parse.unexpected.text"));
      }
    }
    // The root marker is completed with the root type it was given, so the top node of the built
    // tree has exactly that type.
    m.done(root);
    return b.getTreeBuilt();
  }

  /**
   * Chooses the construct from the requested start type. A type that matches no branch falls back
   * to a statement list, just as a file does.
   */
  private void fragment(IElementType start) {
    if (start == SQL_STATEMENT) {
      if (!statement()) expected(SqlBundle.message("sql.parse.statement"));
      // Allows a single trailing semicolon after a statement fragment.
      consume(SEMICOLON);
    }
    else if (start == SQL_EXPRESSION) {
      if (!expression()) expected(SqlBundle.message("sql.parse.expression"));
    }
    else if (start == SQL_QUERY_EXPRESSION) {
      if (!query()) expected(SqlBundle.message("sql.parse.query"));
    }
    else if (start == SQL_TYPE_ELEMENT || start == SQL_TYPE_ELEMENT_EXT) {
      PsiBuilder.Marker m = mark();
      if (!typeElement()) expected(SqlBundle.message("sql.parse.type"));
      // A clean type parse needs no extra node, because typeElement already built one. When text
      // is left over, the type and its error node are wrapped in a node of the start type, and the
      // remaining text is consumed, so parse then finds end of input.
      if (b.eof()) {
        m.drop();
      }
      else {
        PsiBuilder.Marker err = mark();
        while (!b.eof()) advance();
        err.error(SqlBundle.message("sql.parse.unexpected.text"));
        m.done(start);
      }
    }
    else if (start == SQL_TABLE_COLUMNS_LIST) {
      // key texts of stubs: "t(a,b)", "t" or "(a,b)"
      PsiBuilder.Marker m = mark();
      // For the key 't(a,b)', the reference reads t and the tail reads the list. For '(a,b)', the
      // reference fails but the parenthesis still leads to the tail. Only when neither is present
      // is a missing parenthesis reported.
      boolean table = reference(SQL_TABLE_REFERENCE, SQL_REFERENCE);
      if (at(LEFT_PAREN)) columnsListTail();
      else if (!table) expected("(");
      m.done(SQL_TABLE_COLUMNS_LIST);
    }
    else if (start instanceof SqlReferenceElementType) {
      // Any other reference element type is parsed as one reference of that type.
      if (!reference(start, SQL_REFERENCE)) expected(SqlBundle.message("sql.parse.name"));
    }
    else {
      statements(false);
    }
  }

  // ---- statements

  /** Statements separated by {@code ;}; inside a block it stops at END, ELSE, ELSEIF, ELSIF and WHEN. */
  private void statements(boolean inBlock) {
    while (!b.eof()) {
      // Empty statements are skipped: ';;' consumes both separators and creates no nodes.
      if (consume(SEMICOLON)) continue;
      // The terminators count only inside a block. A top-level END or ELSE therefore fails as a
      // statement and is reported, instead of silently ending the loop.
      if (inBlock && atAnyKw("end", "else", "elseif", "elsif", "when")) return;
      if (!statement()) {
        PsiBuilder.Marker err = mark();
        // At least one token is consumed before skipping, so a token that cannot start a statement
        // never stalls the loop.
        advance();
        skipToStatementEnd();
        err.error(SqlBundle.message("sql.parse.unexpected.statement"));
      }
      else if (!b.eof() && !at(SEMICOLON) && !(inBlock && atAnyKw("end", "else", "elseif", "elsif", "when"))) {
        PsiBuilder.Marker err = mark();
        skipToStatementEnd();
        err.error(SqlBundle.message("sql.parse.expected.end.of.statement"));
      }
    }
  }

  private boolean statement() {
    // A query becomes a statement only if query() accepts it; done drops the marker otherwise. A
    // parenthesis holding no query therefore yields false, and the caller reports it.
    if (atAnyKw("select", "with", "values") || at(LEFT_PAREN)) return done(mark(), query(), SQL_SELECT_STATEMENT);
    if (atKw("insert")) return insert();
    if (atKw("update")) return update();
    if (atKw("delete")) return delete();
    if (atKw("create")) return create();
    if (atKw("alter")) return alterTable();
    if (atKw("drop")) return drop();
    if (atKw("comment")) return commentOn();
    if (atKw("use")) return simple(SQL_USE_DATABASE_STATEMENT, () -> expectReference(SQL_SCHEMA_REFERENCE));
    if (atKw("call")) return simple(SQL_CALL_STATEMENT, () -> functionCall(SQL_ANY_CALLABLE_REFERENCE));
    if (atKw("begin")) return begin();
    if (atKw("declare")) return declare();
    if (atKw("if")) return ifStatement();
    // SET has no statement type of its own; its clause is wrapped in a generic SQL_STATEMENT node.
    if (atKw("set")) {
      PsiBuilder.Marker m = mark();
      setClause();
      m.done(SQL_STATEMENT);
      return true;
    }
    // The '|| true' makes a RETURN without a value acceptable, although simple ignores the body's
    // result in any case.
    if (atKw("return")) return simple(SQL_RETURN_STATEMENT, () -> expression() || true);
    if (atAnyKw("commit", "rollback")) return simple(SqlParserTypes.SQL_TRANSACTION_STATEMENT, () -> consumeKw("work", "transaction") || true);
    return false;
  }

  /**
   * Consumes the leading keyword, runs the body for whatever follows, and completes the node
   * whatever the body reports. Once started, these statements return true.
   */
  private boolean simple(IElementType type, java.util.function.BooleanSupplier body) {
    PsiBuilder.Marker m = mark();
    advance();
    body.getAsBoolean();
    m.done(type);
    return true;
  }

  /**
   * Completes or discards a marker depending on whether its contents parsed, and passes that
   * result back. Used where a failed sub-parse must leave no empty node.
   */
  private static boolean done(PsiBuilder.Marker m, boolean ok, IElementType type) {
    if (ok) m.done(type);
    else m.drop();
    return ok;
  }

  private boolean expectReference(IElementType type) {
    if (reference(type, SQL_REFERENCE)) return true;
    expected(SqlBundle.message("sql.parse.name"));
    return false;
  }

  private boolean begin() {
    PsiBuilder.Marker m = mark();
    advance();
    consumeKw("atomic");
    // BEGIN becomes a transaction statement when ';', end of input, TRANSACTION or WORK follows,
    // as in 'BEGIN;' or 'BEGIN WORK'. Otherwise, as in 'BEGIN ATOMIC select 1; END', it is a block
    // whose statements run up to END.
    if (at(SEMICOLON) || b.eof() || consumeKw("transaction", "work")) {
      m.done(SqlParserTypes.SQL_TRANSACTION_STATEMENT);
      return true;
    }
    statements(true);
    expectKw("end");
    m.done(SQL_BLOCK_STATEMENT);
    return true;
  }

  private boolean declare() {
    PsiBuilder.Marker m = mark();
    advance();
    // The variable definition node spans the name and everything after it. That covers both a
    // cursor (CURSOR FOR a query) and a typed variable with an optional NOT NULL and an initial
    // value introduced by ASSIGN or DEFAULT.
    PsiBuilder.Marker v = mark();
    expectIdentifier();
    if (consumeKw("cursor")) {
      expectKw("for");
      if (!query()) expected(SqlBundle.message("sql.parse.query"));
    }
    else {
      consumeKw("constant");
      if (!typeElement()) expected(SqlBundle.message("sql.parse.type"));
      if (atKw("not")) notNull(SQL_NOT_NULL_CONSTRAINT_DEFINITION);
      if (consume(ASSIGN) || consumeKw("default")) {
        if (!expression()) expected(SqlBundle.message("sql.parse.expression"));
      }
    }
    v.done(SQL_VARIABLE_DEFINITION);
    m.done(SQL_DECLARE_STATEMENT);
    return true;
  }

  private boolean ifStatement() {
    PsiBuilder.Marker m = mark();
    advance();
    if (!expression()) expected(SqlBundle.message("sql.parse.expression"));
    thenClause();
    // Each ELSEIF or ELSIF branch reads its own condition and THEN clause; statements(true) stops
    // each branch's body at the next ELSEIF, ELSE or END.
    while (atAnyKw("elseif", "elsif")) {
      advance();
      if (!expression()) expected(SqlBundle.message("sql.parse.expression"));
      thenClause();
    }
    if (atKw("else")) {
      PsiBuilder.Marker e = mark();
      advance();
      statements(true);
      e.done(SQL_ELSE_CLAUSE);
    }
    expectKw("end");
    // The statement is closed by the two keywords END IF.
    expectKw("if");
    m.done(SQL_IF_STATEMENT);
    return true;
  }

  private void thenClause() {
    // The THEN clause node starts before the keyword, so an error for a missing THEN falls inside
    // it.
    PsiBuilder.Marker t = mark();
    expectKw("then");
    statements(true);
    t.done(SQL_THEN_CLAUSE);
  }

  // ---- DML

  private boolean insert() {
    PsiBuilder.Marker m = mark();
    // Two nested markers: the outer one becomes the statement and the inner one the DML
    // instruction, so the statement node has that instruction as its single child. UPDATE and
    // DELETE below follow the same pattern.
    PsiBuilder.Marker i = mark();
    advance();
    expectKw("into");
    // The column list is tried only after a table reference was found; with no table, a
    // parenthesis is left to the query branch below.
    if (tableWithAlias() && at(LEFT_PAREN)) columnsList();
    // DEFAULT VALUES takes the place of the source query.
    if (atKw("default")) {
      advance();
      expectKw("values");
    }
    else if (!query()) {
      expected(SqlBundle.message("sql.parse.query"));
    }
    if (atKw("on")) {
      PsiBuilder.Marker c = mark();
      advance();
      expectKw("conflict");
      if (at(LEFT_PAREN)) columnsList();
      expectKw("do");
      // DO NOTHING ends the action. Otherwise UPDATE must follow, and setClause, which checks for
      // SET itself, reads the assignments.
      if (!consumeKw("nothing") && expectKw("update")) setClause();
      if (atKw("where")) where();
      c.done(SQL_CONFLICT_ACTION_CLAUSE);
    }
    returning();
    i.done(SQL_INSERT_DML_INSTRUCTION);
    m.done(SQL_INSERT_STATEMENT);
    return true;
  }

  private boolean update() {
    PsiBuilder.Marker m = mark();
    PsiBuilder.Marker i = mark();
    advance();
    if (!tableWithAlias()) expected(SqlBundle.message("sql.parse.table"));
    // setClause is entered only at SET. Otherwise expectKw reports the missing SET, and the FROM,
    // WHERE and RETURNING checks still run.
    if (atKw("set")) setClause();
    else expectKw("set");
    if (atKw("from")) from();
    if (atKw("where")) where();
    returning();
    i.done(SQL_UPDATE_DML_INSTRUCTION);
    m.done(SQL_UPDATE_STATEMENT);
    return true;
  }

  private boolean delete() {
    PsiBuilder.Marker m = mark();
    PsiBuilder.Marker i = mark();
    advance();
    // FROM is optional after DELETE. A USING list is read by from(), whose advance consumes the
    // USING keyword just as it would FROM.
    consumeKw("from");
    if (!tableWithAlias()) expected(SqlBundle.message("sql.parse.table"));
    if (atKw("using")) from();
    if (atKw("where")) where();
    returning();
    i.done(SQL_DELETE_DML_INSTRUCTION);
    m.done(SQL_DELETE_STATEMENT);
    return true;
  }

  /**
   * Reads SET followed by comma-separated assignments, each of the form '(a, b) = expr' or 'col =
   * expr'. A missing target drops the assignment marker and ends the loop with an error.
   */
  private void setClause() {
    PsiBuilder.Marker m = mark();
    expectKw("set");
    do {
      PsiBuilder.Marker a = mark();
      // columnsList is tried first because it starts only at '(', so a single column falls through
      // to the reference.
      if (!columnsList() && !reference(SQL_COLUMN_REFERENCE, SQL_REFERENCE)) {
        a.drop();
        expected(SqlBundle.message("sql.parse.column"));
        break;
      }
      expect(EQ, "=");
      if (!expression()) expected(SqlBundle.message("sql.parse.expression"));
      a.done(SQL_SET_ASSIGNMENT);
    }
    while (consume(COMMA));
    m.done(SQL_SET_CLAUSE);
  }

  private void returning() {
    if (!atKw("returning")) return;
    PsiBuilder.Marker m = mark();
    advance();
    selectItems();
    m.done(SQL_RETURNING_CLAUSE);
  }

  /**
   * When an alias follows, the table reference and its alias are wrapped in one node; alias()
   * drops the marker otherwise, leaving the bare reference.
   */
  private boolean tableWithAlias() {
    PsiBuilder.Marker m = mark();
    if (!reference(SQL_TABLE_REFERENCE, SQL_REFERENCE)) {
      m.drop();
      return false;
    }
    alias(m, false);
    return true;
  }

  // ---- DDL

  private boolean create() {
    PsiBuilder.Marker m = mark();
    advance();
    // Modifiers are consumed in a fixed order before the object kind: OR REPLACE; one of
    // TEMPORARY, TEMP, GLOBAL or LOCAL; a second TEMPORARY or TEMP for forms such as GLOBAL
    // TEMPORARY; then PUBLIC and UNIQUE.
    if (consumeKw("or")) expectKw("replace");
    consumeKw("temporary", "temp", "global", "local");
    consumeKw("temporary", "temp");
    consumeKw("public");
    // UNIQUE on its own selects the index branch, where a missing INDEX keyword is then reported.
    boolean unique = consumeKw("unique");
    if (atKw("table")) createTable(m);
    else if (atKw("view")) createView(m);
    else if (atKw("index") || unique) createIndex(m);
    else if (atKw("trigger")) createTrigger(m);
    else if (atKw("synonym")) createSynonym(m);
    else if (atKw("schema")) createNamed(m, SQL_CREATE_SCHEMA_STATEMENT, SQL_SCHEMA_REFERENCE);
    else if (atKw("sequence")) createNamed(m, SQL_CREATE_SEQUENCE_STATEMENT, SQL_SEQUENCE_REFERENCE);
    else if (atKw("type")) createType(m);
    else if (atKw("function")) createRoutine(m, SQL_CREATE_FUNCTION_STATEMENT, SQL_FUNCTION_REFERENCE);
    else if (atKw("procedure")) createRoutine(m, SQL_CREATE_PROCEDURE_STATEMENT, SQL_PROCEDURE_REFERENCE);
    else {
      // An unknown object kind drops the statement marker after the error but still returns true.
      // statements() then treats the words as a statement and marks any text left before the
      // separator as unexpected.
      expected(SqlBundle.message("sql.parse.object.kind"));
      m.drop();
      return true;
    }
    return true;
  }

  private void ifNotExists() {
    if (atKw("if")) {
      advance();
      expectKw("not");
      expectKw("exists");
    }
  }

  private void ifExists() {
    if (atKw("if")) {
      advance();
      expectKw("exists");
    }
  }

  /**
   * Each create method receives the open statement marker from create() and completes it; advance
   * consumes the object keyword. Here the element list, INHERITS and AS query are all optional, so
   * 'CREATE TABLE t AS select 1' has no element list.
   */
  private void createTable(PsiBuilder.Marker m) {
    advance();
    ifNotExists();
    expectReference(SQL_TABLE_REFERENCE);
    if (at(LEFT_PAREN)) tableElements();
    if (atKw("inherits")) {
      PsiBuilder.Marker i = mark();
      advance();
      expect(LEFT_PAREN, "(");
      do expectReference(SQL_TABLE_REFERENCE); while (consume(COMMA));
      expect(RIGHT_PAREN, ")");
      i.done(SQL_INHERITS_CLAUSE);
    }
    if (atKw("as")) {
      PsiBuilder.Marker q = mark();
      advance();
      if (!query()) expected(SqlBundle.message("sql.parse.query"));
      q.done(SQL_AS_QUERY_CLAUSE);
    }
    m.done(SQL_CREATE_TABLE_STATEMENT);
  }

  private void tableElements() {
    PsiBuilder.Marker m = mark();
    // advance consumes the opening parenthesis. Constraints are tried before columns, since
    // columnDefinition starts at any identifier. An element that is neither is reported, and
    // skipToClosingParen moves past it.
    advance();
    do {
      if (!tableConstraint() && !columnDefinition()) {
        expected(SqlBundle.message("sql.parse.column.definition"));
        skipToClosingParen();
      }
    }
    while (consume(COMMA));
    expect(RIGHT_PAREN, ")");
    m.done(SQL_TABLE_ELEMENT_LIST);
  }

  private boolean columnDefinition() {
    if (!atIdentifier()) return false;
    PsiBuilder.Marker m = mark();
    identifier();
    // CREATE TABLE t (a, b) AS query: names only
    if (!at(COMMA) && !at(RIGHT_PAREN) && !typeElement()) expected(SqlBundle.message("sql.parse.type"));
    // Constraints repeat until columnConstraint finds none. For example, 'id int NOT NULL PRIMARY
    // KEY' yields two constraint nodes inside the column definition.
    while (columnConstraint()) {
    }
    m.done(SQL_COLUMN_DEFINITION);
    return true;
  }

  /**
   * Returns false with the builder rewound when no constraint starts here, even after a CONSTRAINT
   * name has been consumed, so the caller's loop ends and the tokens stay in place.
   */
  private boolean columnConstraint() {
    PsiBuilder.Marker m = mark();
    if (consumeKw("constraint")) expectReference(SQL_CONSTRAINT_REFERENCE);
    IElementType type = null;
    if (atKw("not")) {
      advance();
      expectKw("null");
      type = SQL_NOT_NULL_CONSTRAINT_DEFINITION;
    }
    else if (consumeKw("null")) type = SQL_NULLABLE_CONSTRAINT_DEFINITION;
    else if (consumeKw("default")) {
      if (!expression()) expected(SqlBundle.message("sql.parse.expression"));
      type = SQL_DEFAULT_CONSTRAINT_DEFINITION;
    }
    else if (consumeKw("collate")) {
      if (!consume(STRING)) expectReference(SQL_COLLATION_REFERENCE);
      type = SQL_COLLATE_CONSTRAINT_DEFINITION;
    }
    else if (atKw("check")) type = check();
    else if (consumeKw("unique")) type = SQL_UNIQUE_CONSTRAINT_DEFINITION;
    else if (consumeKw("primary")) {
      expectKw("key");
      consumeKw("asc", "desc");
      type = SQL_PRIMARY_KEY_DEFINITION;
    }
    else if (atKw("references")) {
      referencesClause();
      type = SQL_FOREIGN_KEY_DEFINITION;
    }
    else if (atKw("generated") || atKw("as") || atKw("identity") || atKw("auto_increment")) {
      // Generated and comment clauses build their own nodes, so the generic marker is dropped
      // before handing over to them.
      m.drop();
      return generated();
    }
    else if (atKw("comment")) {
      m.drop();
      PsiBuilder.Marker c = mark();
      advance();
      stringLiteral();
      c.done(SQL_COMMENT_CLAUSE);
      return true;
    }
    if (type == null) {
      m.rollbackTo();
      return false;
    }
    m.done(type);
    return true;
  }

  private IElementType check() {
    advance();
    expect(LEFT_PAREN, "(");
    if (!expression()) expected(SqlBundle.message("sql.parse.expression"));
    expect(RIGHT_PAREN, ")");
    return SQL_CHECK_CONSTRAINT_DEFINITION;
  }

  private boolean generated() {
    PsiBuilder.Marker m = mark();
    // A leading IDENTITY, or a leading identifier word, with an optional parenthesized option list
    // that is skipped unparsed, forms an identity clause.
    if (consumeKw("identity") || at(IDENT) && consume(IDENT)) {
      if (at(LEFT_PAREN)) parenthesizedTokens();
      m.done(SQL_COLUMN_GENERATED_AS_IDENTITY_CLAUSE);
      return true;
    }
    // Otherwise the form is GENERATED ALWAYS or GENERATED BY DEFAULT, either optional, followed by
    // AS and then IDENTITY, or by a parenthesized expression with an optional STORED or VIRTUAL.
    if (consumeKw("generated")) {
      if (consumeKw("by")) expectKw("default");
      else consumeKw("always");
    }
    expectKw("as");
    if (consumeKw("identity")) {
      if (at(LEFT_PAREN)) parenthesizedTokens();
      m.done(SQL_COLUMN_GENERATED_AS_IDENTITY_CLAUSE);
      return true;
    }
    expect(LEFT_PAREN, "(");
    if (!expression()) expected(SqlBundle.message("sql.parse.expression"));
    expect(RIGHT_PAREN, ")");
    consumeKw("stored", "virtual");
    m.done(SQL_COLUMN_GENERATED_CLAUSE);
    return true;
  }

  /**
   * Skips a parenthesized group without building nodes for its contents. It is called at '(', and
   * it reports an error if the closing parenthesis is missing.
   */
  private void parenthesizedTokens() {
    advance();
    skipToClosingParen();
    expect(RIGHT_PAREN, ")");
  }

  private boolean tableConstraint() {
    // The keyword test happens before any marker is opened, so tableElements can try this method
    // first at no cost when a column follows.
    if (!atAnyKw("constraint", "primary", "unique", "foreign", "check")) return false;
    PsiBuilder.Marker m = mark();
    if (consumeKw("constraint")) expectReference(SQL_CONSTRAINT_REFERENCE);
    IElementType type;
    if (consumeKw("primary")) {
      expectKw("key");
      columnsList();
      type = SQL_PRIMARY_KEY_DEFINITION;
    }
    else if (consumeKw("unique")) {
      consumeKw("key");
      columnsList();
      type = SQL_UNIQUE_CONSTRAINT_DEFINITION;
    }
    else if (consumeKw("foreign")) {
      expectKw("key");
      columnsList();
      referencesClause();
      type = SQL_FOREIGN_KEY_DEFINITION;
    }
    else if (atKw("check")) {
      type = check();
    }
    else {
      // Reached when CONSTRAINT and its name are followed by no known kind. The error is reported
      // and the node still closes, typed as a check constraint, so the marker is completed.
      expected(SqlBundle.message("sql.parse.constraint"));
      type = SQL_CHECK_CONSTRAINT_DEFINITION;
    }
    m.done(type);
    return true;
  }

  private void referencesClause() {
    PsiBuilder.Marker m = mark();
    // Called after a foreign key's column list and at a column's REFERENCES keyword. Without that
    // keyword it reports an error and builds no node.
    if (!expectKw("references")) {
      m.drop();
      return;
    }
    expectReference(SQL_TABLE_REFERENCE);
    if (at(LEFT_PAREN)) columnsList();
    if (consumeKw("match")) consumeKw("full", "simple", "partial");
    // ON DELETE and ON UPDATE actions may repeat in either order. Each takes SET NULL, SET
    // DEFAULT, NO ACTION, CASCADE or RESTRICT.
    while (atKw("on")) {
      advance();
      if (!consumeKw("delete")) expectKw("update");
      if (consumeKw("set")) {
        if (!consumeKw("null")) expectKw("default");
      }
      else if (consumeKw("no")) expectKw("action");
      else if (!consumeKw("cascade", "restrict")) expected(SqlBundle.message("sql.parse.action"));
    }
    m.done(SQL_REFERENCES_CLAUSE);
  }

  /** {@code (a, b)} of column names, each optionally followed by ASC or DESC. */
  private boolean columnsList() {
    if (!at(LEFT_PAREN)) return false;
    PsiBuilder.Marker m = mark();
    // The tail is split off so that fragment() can reuse it inside a marker it opened before the
    // table reference.
    columnsListTail();
    m.done(SQL_TABLE_COLUMNS_LIST);
    return true;
  }

  private void columnsListTail() {
    // advance consumes the '('. Each column is a short reference with an optional ASC or DESC, and
    // the closing parenthesis is required.
    advance();
    do {
      if (!shortReference(SQL_COLUMN_SHORT_REFERENCE)) expected(SqlBundle.message("sql.parse.column"));
      consumeKw("asc", "desc");
    }
    while (consume(COMMA));
    expect(RIGHT_PAREN, ")");
  }

  private void columnAliasList() {
    PsiBuilder.Marker m = mark();
    advance();
    do {
      // Each name in the list gets its own alias definition node.
      PsiBuilder.Marker d = mark();
      expectIdentifier();
      d.done(SQL_COLUMN_ALIAS_DEFINITION);
    }
    while (consume(COMMA));
    expect(RIGHT_PAREN, ")");
    m.done(SQL_COLUMN_ALIAS_LIST);
  }

  private void createView(PsiBuilder.Marker m) {
    advance();
    ifNotExists();
    expectReference(SQL_VIEW_REFERENCE);
    if (at(LEFT_PAREN)) columnAliasList();
    expectKw("as");
    if (!query()) expected(SqlBundle.message("sql.parse.query"));
    // Reads the trailing WITH [CASCADED | LOCAL] CHECK [OPTION].
    if (consumeKw("with")) {
      consumeKw("cascaded", "local");
      expectKw("check");
      consumeKw("option");
    }
    m.done(SQL_CREATE_VIEW_STATEMENT);
  }

  private void createIndex(PsiBuilder.Marker m) {
    expectKw("index");
    ifNotExists();
    // The index name is optional: when ON directly follows INDEX, as in 'CREATE INDEX ON t (a)',
    // no name is read.
    if (!atKw("on")) expectReference(SQL_INDEX_REFERENCE);
    expectKw("on");
    expectReference(SQL_TABLE_REFERENCE);
    // A USING access method is taken as a single identifier before the column list.
    if (consumeKw("using")) consume(IDENT);
    if (!columnsList()) expected("(");
    if (atKw("where")) where();
    m.done(SQL_CREATE_INDEX_STATEMENT);
  }

  private void createTrigger(PsiBuilder.Marker m) {
    advance();
    expectReference(SQL_TRIGGER_REFERENCE);
    // Timing is INSTEAD OF, BEFORE or AFTER; anything else is reported but parsing continues with
    // the events.
    if (consumeKw("instead")) expectKw("of");
    else if (!consumeKw("before", "after")) expected("BEFORE, AFTER or INSTEAD OF");
    do {
      // each event its own node: the model reads the events from the statement's children
      PsiBuilder.Marker e = mark();
      if (consumeKw("update")) {
        if (consumeKw("of")) {
          do shortReference(SQL_COLUMN_SHORT_REFERENCE); while (consume(COMMA));
        }
      }
      else if (!consumeKw("insert", "delete") && !(at(IDENT) && consume(IDENT))) expected("INSERT, UPDATE or DELETE");
      e.done(SqlParserTypes.SQL_TRIGGER_EVENT);
    }
    while (consumeKw("or"));
    PsiBuilder.Marker on = mark();
    expectKw("on");
    expectReference(SQL_TABLE_REFERENCE);
    on.done(SQL_ON_TARGET_CLAUSE);
    if (consumeKw("for")) {
      consumeKw("each");
      if (!consumeKw("row", "statement")) expected("ROW or STATEMENT");
    }
    // WHEN must be followed by a parenthesized condition. The error fires when the parenthesis is
    // missing or parenthesized() fails.
    if (consumeKw("when") && (!at(LEFT_PAREN) || !parenthesized())) expected("(");
    // EXECUTE [FUNCTION | PROCEDURE] names a call. Without EXECUTE, the trigger body must be a
    // statement.
    if (consumeKw("execute")) {
      consumeKw("function", "procedure");
      if (!functionCall(SQL_FUNCTION_REFERENCE)) expected(SqlBundle.message("sql.parse.name"));
    }
    else if (!statement()) {
      expected(SqlBundle.message("sql.parse.statement"));
    }
    m.done(SQL_CREATE_TRIGGER_STATEMENT);
  }

  private void createSynonym(PsiBuilder.Marker m) {
    advance();
    expectReference(SQL_SYNONYM_REFERENCE);
    expectKw("for");
    expectReference(SQL_REFERENCE);
    m.done(SQL_CREATE_SYNONYM_STATEMENT);
  }

  /** Schemas and sequences: a name, then options up to the end of the statement. */
  private void createNamed(PsiBuilder.Marker m, IElementType type, IElementType refType) {
    advance();
    ifNotExists();
    expectReference(refType);
    skipToStatementEnd();
    m.done(type);
  }

  private void createType(PsiBuilder.Marker m) {
    advance();
    expectReference(SQL_TYPE_REFERENCE);
    expectKw("as");
    // The forms are a composite 'AS (elements)', 'AS ENUM (values)', or a single type after AS.
    if (at(LEFT_PAREN)) {
      tableElements();
    }
    else if (atKw("enum")) {
      advance();
      expressionList();
    }
    else if (!typeElement()) {
      expected(SqlBundle.message("sql.parse.type"));
    }
    m.done(SQL_CREATE_TYPE_STATEMENT);
  }

  private void createRoutine(PsiBuilder.Marker m, IElementType type, IElementType refType) {
    advance();
    expectReference(refType);
    // The parameter list node is completed even when '(' is missing, so each routine node contains
    // one. An empty '()' reads no parameters.
    PsiBuilder.Marker params = mark();
    if (expect(LEFT_PAREN, "(")) {
      if (!at(RIGHT_PAREN)) {
        do parameterDefinition(); while (consume(COMMA));
      }
      expect(RIGHT_PAREN, ")");
    }
    params.done(SQL_PARAMETER_LIST);
    // Clauses after the parameters are read in any order up to the end of the statement. Tokens no
    // branch recognizes are passed over one at a time and stay as plain tokens.
    while (!b.eof() && !at(SEMICOLON)) {
      if (atKw("returns")) {
        PsiBuilder.Marker r = mark();
        advance();
        if (consumeKw("table")) {
          if (at(LEFT_PAREN)) tableElements();
        }
        else if (!typeElement()) {
          expected(SqlBundle.message("sql.parse.type"));
        }
        r.done(SQL_RETURNS_CLAUSE);
      }
      else if (consumeKw("language")) {
        if (!consume(IDENT)) consume(STRING);
      }
      else if (atAnyKw("as", "begin", "return")) {
        PsiBuilder.Marker body = mark();
        consumeKw("as");
        if (!stringLiteral() && !statement()) expected(SqlBundle.message("sql.parse.statement"));
        body.done(SQL_ROUTINE_BODY);
      }
      else {
        advance();
      }
    }
    m.done(type);
  }

  private void parameterDefinition() {
    PsiBuilder.Marker m = mark();
    consumeKw("in", "out", "inout");
    PsiBuilder.Marker name = mark();
    // An identifier is kept as the parameter name only if something other than ',', ')', DEFAULT
    // or '=' follows. For '(x int)', x is the name and int the type. For '(int)', the ')' after
    // int rewinds the builder, so int is read again as the type.
    if (identifier() && !at(COMMA) && !at(RIGHT_PAREN) && !atKw("default") && !at(EQ)) {
      name.drop();
    }
    else {
      name.rollbackTo();
    }
    if (!typeElement()) expected(SqlBundle.message("sql.parse.type"));
    if (consumeKw("default") || consume(EQ)) {
      if (!expression()) expected(SqlBundle.message("sql.parse.expression"));
    }
    m.done(SQL_PARAMETER_DEFINITION);
  }

  private boolean alterTable() {
    PsiBuilder.Marker m = mark();
    advance();
    // Any ALTER other than ALTER TABLE is consumed up to the end of the statement and still closed
    // as an alter-table node.
    if (!expectKw("table")) {
      skipToStatementEnd();
      m.done(SQL_ALTER_TABLE_STATEMENT);
      return true;
    }
    ifExists();
    expectReference(SQL_TABLE_REFERENCE);
    // Instructions are comma-separated, as in 'ALTER TABLE t ADD c int, DROP d'.
    do alterInstruction(); while (consume(COMMA));
    m.done(SQL_ALTER_TABLE_STATEMENT);
    return true;
  }

  private void alterInstruction() {
    PsiBuilder.Marker m = mark();
    if (consumeKw("add")) {
      // ADD takes a table constraint, or else [COLUMN] [IF NOT EXISTS] followed by a column
      // definition.
      if (!tableConstraint()) {
        consumeKw("column");
        ifNotExists();
        if (!columnDefinition()) expected(SqlBundle.message("sql.parse.column.definition"));
      }
    }
    else if (consumeKw("drop")) {
      // DROP takes CONSTRAINT name, PRIMARY KEY, or [COLUMN] [IF EXISTS] name, each optionally
      // followed by CASCADE or RESTRICT.
      if (consumeKw("constraint")) {
        ifExists();
        expectReference(SQL_CONSTRAINT_REFERENCE);
      }
      else if (consumeKw("primary")) {
        expectKw("key");
      }
      else {
        consumeKw("column");
        ifExists();
        if (!shortReference(SQL_COLUMN_SHORT_REFERENCE)) expected(SqlBundle.message("sql.parse.column"));
      }
      consumeKw("cascade", "restrict");
    }
    else if (consumeKw("alter")) {
      consumeKw("column");
      // The details node spans the column name and the change made to it: SET NOT NULL, SET
      // DEFAULT expr, SET DATA TYPE, DROP NOT NULL, DROP DEFAULT, or TYPE.
      PsiBuilder.Marker d = mark();
      if (!shortReference(SQL_COLUMN_SHORT_REFERENCE)) expected(SqlBundle.message("sql.parse.column"));
      if (consumeKw("set")) {
        if (atKw("not")) notNull(SQL_NOT_NULL_CONSTRAINT_DEFINITION);
        else if (atKw("default")) {
          PsiBuilder.Marker c = mark();
          advance();
          if (!expression()) expected(SqlBundle.message("sql.parse.expression"));
          c.done(SQL_DEFAULT_CONSTRAINT_DEFINITION);
        }
        else if (atKw("data")) {
          advance();
          expectKw("type");
          typeElement();
        }
        else expected("NOT NULL or DEFAULT");
      }
      else if (consumeKw("drop")) {
        if (consumeKw("not")) expectKw("null");
        else expectKw("default");
      }
      else if (consumeKw("type")) {
        if (!typeElement()) expected(SqlBundle.message("sql.parse.type"));
      }
      else expected("SET, DROP or TYPE");
      d.done(SQL_COLUMN_DETAILS_CLAUSE);
    }
    else if (consumeKw("rename")) {
      // 'RENAME TO x' renames the table. Otherwise a column or constraint is named first, then TO
      // and the new name go into the rename node.
      if (atKw("to")) {
        PsiBuilder.Marker r = mark();
        advance();
        expectIdentifier();
        r.done(SQL_RENAME_TO_CLAUSE);
      }
      else {
        if (consumeKw("constraint")) expectReference(SQL_CONSTRAINT_REFERENCE);
        else {
          consumeKw("column");
          if (!shortReference(SQL_COLUMN_SHORT_REFERENCE)) expected(SqlBundle.message("sql.parse.column"));
        }
        PsiBuilder.Marker r = mark();
        expectKw("to");
        expectIdentifier();
        r.done(SQL_RENAME_TO_CLAUSE);
      }
    }
    else {
      expected("ADD, DROP, ALTER or RENAME");
      // An unrecognized instruction is reported, and its marker is dropped so that no empty
      // instruction node remains.
      m.drop();
      return;
    }
    m.done(SQL_ALTER_INSTRUCTION);
  }

  /**
   * Called at NOT; it consumes NOT, requires NULL, and wraps both in a node of the given type.
   */
  private void notNull(IElementType type) {
    PsiBuilder.Marker c = mark();
    advance();
    expectKw("null");
    c.done(type);
  }

  private boolean drop() {
    PsiBuilder.Marker m = mark();
    advance();
    IElementType refType = atKw("table") ? SQL_TABLE_REFERENCE : atKw("view") ? SQL_VIEW_REFERENCE : atKw("index") ? SQL_INDEX_REFERENCE :
                           atKw("trigger") ? SQL_TRIGGER_REFERENCE : atKw("sequence") ? SQL_SEQUENCE_REFERENCE :
                           atKw("schema") ? SQL_SCHEMA_REFERENCE : atKw("database") ? SQL_DATABASE_REFERENCE :
                           atKw("function") ? SQL_FUNCTION_REFERENCE : atKw("procedure") ? SQL_PROCEDURE_REFERENCE :
                           atKw("type") ? SQL_TYPE_REFERENCE : atKw("synonym") ? SQL_SYNONYM_REFERENCE : null;
    // An unknown object kind gives an error, but the marker still closes as a DROP statement node.
    if (refType == null) {
      expected(SqlBundle.message("sql.parse.object.kind"));
    }
    else {
      advance();
      ifExists();
      do {
        expectReference(refType);
        // A parenthesized group after a name, such as an argument type list in 'DROP FUNCTION
        // f(int)', is skipped unparsed.
        if (at(LEFT_PAREN)) parenthesizedTokens();
      }
      while (consume(COMMA));
      // ON table serves forms that name a table after the object, such as dropping a trigger.
      if (atKw("on")) {
        advance();
        expectReference(SQL_TABLE_REFERENCE);
      }
      consumeKw("cascade", "restrict");
    }
    m.done(SQL_DROP_STATEMENT);
    return true;
  }

  private boolean commentOn() {
    PsiBuilder.Marker m = mark();
    advance();
    expectKw("on");
    IElementType refType = atKw("table") ? SQL_TABLE_REFERENCE : atKw("column") ? SQL_COLUMN_REFERENCE : atKw("view") ? SQL_VIEW_REFERENCE :
                           atKw("index") ? SQL_INDEX_REFERENCE : atKw("schema") ? SQL_SCHEMA_REFERENCE :
                           atKw("sequence") ? SQL_SEQUENCE_REFERENCE : atKw("function") ? SQL_FUNCTION_REFERENCE :
                           atKw("procedure") ? SQL_PROCEDURE_REFERENCE : atKw("trigger") ? SQL_TRIGGER_REFERENCE :
                           atKw("constraint") ? SQL_CONSTRAINT_REFERENCE : atKw("database") ? SQL_DATABASE_REFERENCE :
                           atKw("type") ? SQL_TYPE_REFERENCE : null;
    if (refType == null) {
      expected(SqlBundle.message("sql.parse.object.kind"));
    }
    else {
      advance();
      expectReference(refType);
      if (at(LEFT_PAREN)) parenthesizedTokens();
      // ON table serves objects named relative to a table, such as a trigger.
      if (consumeKw("on")) expectReference(SQL_TABLE_REFERENCE);
    }
    // The IS clause is built even when the object kind was unknown, so the comment text still gets
    // its own node. It accepts NULL or a string.
    PsiBuilder.Marker c = mark();
    expectKw("is");
    if (!consumeKw("null") && !stringLiteral()) expected(SqlBundle.message("sql.parse.string"));
    c.done(SQL_COMMENT_CLAUSE);
    m.done(SQL_COMMENT_STATEMENT);
    return true;
  }

  // ---- queries

  private boolean atQueryStart() {
    return atAnyKw("select", "with", "values");
  }

  /** A query: WITH, terms joined by UNION/INTERSECT/EXCEPT, then ORDER BY and LIMIT as direct children. */
  boolean query() {
    // The start test lets callers probe for a query cheaply. A parenthesis that turns out to hold
    // no query is rewound further down.
    if (!atQueryStart() && !at(LEFT_PAREN)) return false;
    PsiBuilder.Marker m = mark();
    // withClause returns true once it starts, so with only records whether a WITH clause was
    // present.
    boolean with = atKw("with") && withClause();
    PsiBuilder.Marker term = mark();
    boolean select = atKw("select");
    // When no term follows, the query marker is rewound unless a WITH clause was read. In that
    // case the missing query is reported, and the node is kept so the WITH clause is not lost.
    if (!queryTerm()) {
      term.drop();
      if (!with) {
        m.rollbackTo();
        return false;
      }
      expected(SqlBundle.message("sql.parse.query"));
      m.done(SQL_QUERY_EXPRESSION);
      return true;
    }
    // For 'select 1 union all (select 2)', the clauses of the first SELECT get their own query
    // node, the parenthesized term stays a parenthesized expression, and the whole becomes a union
    // node. Without a set operator, the term marker is dropped and the SELECT clauses sit directly
    // under the query node.
    boolean union = atAnyKw("union", "intersect", "except");
    if (union) {
      term.done(SQL_QUERY_EXPRESSION);
      while (consumeKw("union", "intersect", "except")) {
        consumeKw("all", "distinct");
        PsiBuilder.Marker next = mark();
        boolean nextSelect = atKw("select");
        if (!queryTerm()) expected(SqlBundle.message("sql.parse.query"));
        if (nextSelect) next.done(SQL_QUERY_EXPRESSION);
        else next.drop();
      }
    }
    else {
      term.drop();
    }
    // '|' rather than '||', so that limit() still runs after an ORDER BY has been read.
    boolean tail = orderBy() | limit();
    // FOR counts only when UPDATE is the next token; the two keywords are then consumed together,
    // followed by an optional OF list and NOWAIT or SKIP LOCKED.
    if (atKw("for") && b.lookAhead(1) == keyword("update")) {
      tail = true;
      advance();
      advance();
      if (consumeKw("of")) {
        do expectReference(SQL_TABLE_REFERENCE); while (consume(COMMA));
      }
      if (!consumeKw("nowait") && consumeKw("skip")) expectKw("locked");
    }
    // A bare VALUES or a parenthesized query with no tail gets no wrapper, so '(select 1)' stays a
    // parenthesized expression and is not nested in an extra query node.
    if (union) m.done(SQL_UNION_EXPRESSION);
    else if (select || with || tail) m.done(SQL_QUERY_EXPRESSION);
    else m.drop();
    return true;
  }

  /** A SELECT (its clauses become children of the enclosing query node), VALUES, or a parenthesized query. */
  private boolean queryTerm() {
    if (atKw("select")) {
      selectClause();
      // SELECT INTO takes a comma-separated list of variable references before the table
      // expression.
      if (consumeKw("into")) {
        do expectReference(SQL_VARIABLE_REFERENCE); while (consume(COMMA));
      }
      tableExpression();
      return true;
    }
    if (atKw("values")) {
      PsiBuilder.Marker m = mark();
      advance();
      do {
        // Each VALUES row is a parenthesized list or a single expression, so 'VALUES (1, 2), (3,
        // 4)' yields two expression lists inside the values node.
        if (!expressionList() && !expression()) expected(SqlBundle.message("sql.parse.expression"));
      }
      while (consume(COMMA));
      m.done(SQL_VALUES_EXPRESSION);
      return true;
    }
    if (at(LEFT_PAREN)) {
      PsiBuilder.Marker m = mark();
      advance();
      // A parenthesis that holds no query is rewound, so query() can in turn rewind and return
      // false, letting callers parse the parenthesis another way.
      if (!query()) {
        m.rollbackTo();
        return false;
      }
      expect(RIGHT_PAREN, ")");
      m.done(SQL_PARENTHESIZED_EXPRESSION);
      return true;
    }
    return false;
  }

  private boolean withClause() {
    PsiBuilder.Marker m = mark();
    advance();
    consumeKw("recursive");
    do {
      PsiBuilder.Marker d = mark();
      expectIdentifier();
      if (at(LEFT_PAREN)) columnAliasList();
      expectKw("as");
      if (expect(LEFT_PAREN, "(")) {
        // A named query's body may be a query or, failing that, a statement.
        if (!query() && !statement()) expected(SqlBundle.message("sql.parse.query"));
        expect(RIGHT_PAREN, ")");
      }
      d.done(SQL_NAMED_QUERY_DEFINITION);
    }
    while (consume(COMMA));
    m.done(SQL_WITH_CLAUSE);
    return true;
  }

  private void selectClause() {
    PsiBuilder.Marker m = mark();
    advance();
    consumeKw("distinct", "all");
    selectItems();
    m.done(SQL_SELECT_CLAUSE);
  }

  private void selectItems() {
    do {
      PsiBuilder.Marker item = mark();
      // An item that is not an expression ends the list with an error and leaves the token for the
      // caller. Each item gets its own marker so that alias() can wrap it together with its alias.
      if (!expression()) {
        item.drop();
        expected(SqlBundle.message("sql.parse.expression"));
        return;
      }
      alias(item, true);
    }
    while (consume(COMMA));
  }

  /** {@code [AS] name}; without AS the name must pass atImplicitAlias. Outside a select list a column alias list may follow. */
  private void alias(PsiBuilder.Marker item, boolean selectList) {
    // 'x AS y', and 'x y' when atImplicitAlias accepts y, both become an AS expression over x.
    // Otherwise the item marker is dropped and x stays as it is.
    if (atKw("as")) {
      advance();
      expectIdentifier();
    }
    else if (atImplicitAlias()) {
      identifier();
    }
    else {
      item.drop();
      return;
    }
    // Only table items take a column alias list, as in 'FROM f() t(a, b)'.
    if (!selectList && at(LEFT_PAREN)) columnAliasList();
    item.done(SQL_AS_EXPRESSION);
  }

  private void tableExpression() {
    // A table expression node is made only when at least one of its clause keywords is present, so
    // 'select 1' has none.
    if (!atAnyKw("from", "where", "group", "having", "qualify", "window")) return;
    PsiBuilder.Marker m = mark();
    if (atKw("from")) from();
    if (atKw("where")) where();
    if (atKw("group")) {
      PsiBuilder.Marker g = mark();
      advance();
      expectKw("by");
      expressions();
      g.done(SQL_GROUP_BY_CLAUSE);
    }
    if (atKw("having")) clause(SQL_HAVING_CLAUSE);
    if (atKw("qualify")) clause(SQL_QUALIFY_CLAUSE);
    // Window definitions are read as name AS followed by a parenthesized body, which is skipped
    // without building nodes.
    if (atKw("window")) {
      advance();
      do {
        expectIdentifier();
        expectKw("as");
        if (expect(LEFT_PAREN, "(")) {
          skipToClosingParen();
          expect(RIGHT_PAREN, ")");
        }
      }
      while (consume(COMMA));
    }
    m.done(SQL_TABLE_EXPRESSION);
  }

  private void clause(IElementType type) {
    PsiBuilder.Marker m = mark();
    advance();
    if (!expression()) expected(SqlBundle.message("sql.parse.expression"));
    m.done(type);
  }

  private void where() {
    clause(SQL_WHERE_CLAUSE);
  }

  private void expressions() {
    do {
      if (!expression()) {
        expected(SqlBundle.message("sql.parse.expression"));
        return;
      }
    }
    while (consume(COMMA));
  }

  private void from() {
    PsiBuilder.Marker m = mark();
    advance();
    // Comma lists nest to the left through precede: 'FROM a, b, c' becomes join(join(a, b), c).
    // The marker opened here is dropped when only one item is present, and the spare marker from
    // the last precede is dropped as well.
    PsiBuilder.Marker join = mark();
    if (!fromItem()) expected(SqlBundle.message("sql.parse.table"));
    while (consume(COMMA)) {
      if (!fromItem()) expected(SqlBundle.message("sql.parse.table"));
      join.done(SQL_JOIN_EXPRESSION);
      join = join.precede();
    }
    join.drop();
    m.done(SQL_FROM_CLAUSE);
  }

  private boolean fromItem() {
    PsiBuilder.Marker m = mark();
    if (!tablePrimary()) {
      m.drop();
      return false;
    }
    // Explicit joins nest to the left the same way: 'a JOIN b ON x LEFT JOIN c USING (y)' becomes
    // join(join(a, b), c), with each condition inside its own join node.
    while (true) {
      boolean natural = consumeKw("natural");
      // CROSS is noted before its keyword is consumed. NATURAL and CROSS joins read no ON or USING
      // clause.
      boolean cross = atKw("cross");
      if (!natural && !atAnyKw("join", "inner", "left", "right", "full", "cross")) break;
      if (consumeKw("left", "right", "full")) consumeKw("outer");
      else consumeKw("inner", "cross");
      expectKw("join");
      if (!tablePrimary()) expected(SqlBundle.message("sql.parse.table"));
      if (!natural && !cross) {
        if (atKw("on")) {
          PsiBuilder.Marker c = mark();
          advance();
          if (!expression()) expected(SqlBundle.message("sql.parse.expression"));
          c.done(SQL_JOIN_CONDITION_CLAUSE);
        }
        else if (atKw("using")) {
          PsiBuilder.Marker u = mark();
          advance();
          columnsList();
          u.done(SQL_USING_CLAUSE);
        }
      }
      m.done(SQL_JOIN_EXPRESSION);
      m = m.precede();
    }
    m.drop();
    return true;
  }

  private boolean tablePrimary() {
    PsiBuilder.Marker m = mark();
    consumeKw("lateral");
    if (at(LEFT_PAREN)) {
      PsiBuilder.Marker p = mark();
      advance();
      // Parentheses hold either a subquery or a nested join such as '(a JOIN b)'.
      if (!query() && !fromItem()) expected(SqlBundle.message("sql.parse.query"));
      expect(RIGHT_PAREN, ")");
      p.done(SQL_PARENTHESIZED_EXPRESSION);
    }
    else {
      PsiBuilder.Marker name = qualifiedName(SQL_REFERENCE);
      if (name == null) {
        m.drop();
        return false;
      }
      // A name followed by '(' is a table function. precede places the call marker before the name
      // and the table marker before the call, and the markers close innermost first: the name,
      // then the call after its arguments, then the table expression.
      if (at(LEFT_PAREN)) {
        PsiBuilder.Marker call = name.precede();
        name.done(SQL_FUNCTION_REFERENCE);
        PsiBuilder.Marker table = call.precede();
        argumentList();
        call.done(SQL_FUNCTION_CALL);
        table.done(SqlParserTypes.SQL_FUNCTION_CALL_TABLE_EXPRESSION);
      }
      else {
        name.done(SQL_TABLE_REFERENCE);
      }
    }
    if (atKw("match_recognize")) {
      // The open primary marker is exchanged for one placed before it. After MATCH_RECOGNIZE is
      // closed, m becomes a fresh marker in front of it, so the alias that follows wraps the whole
      // MATCH_RECOGNIZE expression.
      PsiBuilder.Marker mr = m.precede();
      m.drop();
      matchRecognize();
      mr.done(SQL_MATCH_RECOGNIZE_EXPRESSION);
      m = mr.precede();
    }
    alias(m, false);
    return true;
  }

  private void matchRecognize() {
    // The subclauses are each optional, but they are read only in this order: PARTITION BY, ORDER
    // BY, MEASURES, ROW(S) PER MATCH, AFTER MATCH SKIP, PATTERN, SUBSET, DEFINE.
    advance();
    expect(LEFT_PAREN, "(");
    if (atKw("partition")) {
      PsiBuilder.Marker c = mark();
      advance();
      expectKw("by");
      expressions();
      c.done(SQL_MATCH_PARTITION_CLAUSE);
    }
    orderBy();
    if (atKw("measures")) {
      PsiBuilder.Marker c = mark();
      advance();
      selectItems();
      c.done(SQL_MATCH_MEASURES_CLAUSE);
    }
    if (atAnyKw("one", "all")) {
      PsiBuilder.Marker c = mark();
      advance();
      if (!consumeKw("row")) expectKw("rows");
      expectKw("per");
      expectKw("match");
      while (at(IDENT) || atAnyKw("with", "without", "show", "omit", "empty", "unmatched", "rows")) advance();
      c.done(SQL_MATCH_ROW_CLAUSE);
    }
    if (consumeKw("after")) {
      expectKw("match");
      expectKw("skip");
      if (consumeKw("past")) expectKw("last");
      else if (expectKw("to")) {
        consumeKw("next", "first", "last");
        if (!consumeKw("row")) expectIdentifier();
      }
      // Takes the ROW that ends 'PAST LAST ROW', or an identifier, when one is present.
      if (!consumeKw("row")) consume(IDENT);
    }
    if (atKw("pattern")) {
      PsiBuilder.Marker c = mark();
      advance();
      if (expect(LEFT_PAREN, "(")) {
        pattern();
        expect(RIGHT_PAREN, ")");
      }
      c.done(SQL_MATCH_PATTERN_CLAUSE);
    }
    if (consumeKw("subset")) {
      do {
        PsiBuilder.Marker d = mark();
        expectIdentifier();
        expect(EQ, "=");
        // SUBSET names a union of pattern variables, as in 'u = (a, b)', read as an expression
        // list.
        if (!expressionList()) expected("(");
        d.done(SQL_PATTERN_SYMBOL_DEFINITION);
      }
      while (consume(COMMA));
    }
    if (atKw("define")) {
      PsiBuilder.Marker c = mark();
      advance();
      do {
        PsiBuilder.Marker d = mark();
        expectIdentifier();
        expectKw("as");
        if (!expression()) expected(SqlBundle.message("sql.parse.expression"));
        d.done(SQL_PATTERN_SYMBOL_DEFINITION);
      }
      while (consume(COMMA));
      c.done(SQL_MATCH_DEFINE_CLAUSE);
    }
    expect(RIGHT_PAREN, ")");
  }

  /** Pattern variables with quantifiers, groups and alternatives. */
  private void pattern() {
    // Stops at ')' so that the caller's expect closes the group; nested groups recurse. Symbols
    // become pattern symbol references, other tokens such as quantifiers and '|' are passed over,
    // and a ';' returns with an error instead of running past the statement.
    while (!b.eof() && !at(RIGHT_PAREN)) {
      if (at(LEFT_PAREN)) {
        advance();
        pattern();
        expect(RIGHT_PAREN, ")");
      }
      else if (at(SEMICOLON)) {
        expected(SqlBundle.message("sql.parse.pattern"));
        return;
      }
      else if (!shortReference(SQL_PATTERN_SYMBOL_REFERENCE)) {
        advance();
      }
    }
  }

  private boolean orderBy() {
    if (!atKw("order")) return false;
    PsiBuilder.Marker m = mark();
    advance();
    expectKw("by");
    do {
      IElementType next = b.lookAhead(1);
      // A bare integer is a column position: 'ORDER BY 2' yields a positional reference. 'ORDER BY
      // 2 * x' or '2::text' has an operator after the integer, so it is parsed as an expression.
      if (at(INTEGER) && next != PLUS && next != MINUS && next != ASTERISK && next != DIV && next != PERCENT && next != CONCAT &&
          next != DOUBLE_COLON) {
        PsiBuilder.Marker p = mark();
        advance();
        p.done(SqlParserTypes.SQL_POSITIONAL_REFERENCE);
      }
      else if (!expression()) {
        expected(SqlBundle.message("sql.parse.expression"));
        break;
      }
      consumeKw("asc", "desc");
      // Each key takes an optional ASC or DESC and an optional NULLS FIRST or NULLS LAST.
      if (consumeKw("nulls")) consumeKw("first", "last");
    }
    while (consume(COMMA));
    m.done(SQL_ORDER_BY_CLAUSE);
    return true;
  }

  private boolean limit() {
    if (!atAnyKw("limit", "offset", "fetch")) return false;
    PsiBuilder.Marker m = mark();
    // LIMIT, OFFSET and FETCH may appear in any order and share one node, as in 'OFFSET 5 ROWS
    // FETCH FIRST 10 ROWS ONLY'.
    while (atAnyKw("limit", "offset", "fetch")) {
      if (consumeKw("fetch")) {
        consumeKw("first", "next");
        expression();
        consumeKw("row", "rows");
        expectKw("only");
      }
      else {
        advance();
        if (!expression()) expected(SqlBundle.message("sql.parse.expression"));
        consumeKw("row", "rows");
      }
    }
    m.done(SQL_LIMIT_CLAUSE);
    return true;
  }

  // ---- expressions

  boolean expression() {
    return binary(0);
  }

  /** Levels: 0 OR, 1 AND, 2 NOT, 3 comparison, 4 additive, 5 multiplicative, 6 unary sign, 7 casts and primaries. */
  private boolean binary(int level) {
    // Levels 2 and 6 hold prefix operators, level 3 is comparison, and level 7 is primaries with
    // casts and subscripts. Every other level is a loop over its binary operators.
    if (level == 2 || level == 6) return unary(level);
    if (level == 3) return comparison();
    if (level == 7) return postfix();
    PsiBuilder.Marker m = mark();
    if (!binary(level + 1)) {
      m.drop();
      return false;
    }
    // The operators are OR at level 0, AND at 1, '+', '-' and CONCAT at 4, and '*', DIV and
    // PERCENT at 5.
    while (level == 0 ? atKw("or") : level == 1 ? atKw("and") :
                        level == 4 ? at(PLUS) || at(MINUS) || at(CONCAT) : at(ASTERISK) || at(DIV) || at(PERCENT)) {
      advance();
      if (!binary(level + 1)) expected(SqlBundle.message("sql.parse.expression"));
      m.done(SQL_BINARY_EXPRESSION);
      // The finished node is wrapped by a marker placed before it, so operators nest to the left:
      // 'a - b - c' becomes ((a - b) - c).
      m = m.precede();
    }
    m.drop();
    return true;
  }

  private boolean unary(int level) {
    // Prefixes repeat through recursion, as in 'NOT NOT x' or '- -1'. The operand of NOT is parsed
    // from the comparison level, so 'NOT a = b' negates the whole comparison. A sign binds only to
    // a primary together with its casts and subscripts.
    if (level == 2 ? atKw("not") : at(PLUS) || at(MINUS)) {
      PsiBuilder.Marker m = mark();
      advance();
      if (!unary(level)) expected(SqlBundle.message("sql.parse.expression"));
      m.done(SQL_UNARY_EXPRESSION);
      return true;
    }
    return binary(level + 1);
  }

  private boolean comparison() {
    PsiBuilder.Marker m = mark();
    if (!binary(4)) {
      m.drop();
      return false;
    }
    while (true) {
      // Comparisons chain to the left. An optional ANY, SOME or ALL is consumed before the right
      // operand, as in 'x = ANY (select ...)'.
      if (at(EQ) || at(NE) || at(LT) || at(LE) || at(GT) || at(GE)) {
        advance();
        consumeKw("any", "some", "all");
        if (!binary(4)) expected(SqlBundle.message("sql.parse.expression"));
        m.done(SQL_BINARY_EXPRESSION);
      }
      else if (atKw("is")) {
        advance();
        consumeKw("not");
        if (consumeKw("distinct")) {
          expectKw("from");
          if (!binary(4)) expected(SqlBundle.message("sql.parse.expression"));
        }
        else if (!literal()) {
          expected("NULL");
        }
        m.done(SQL_BINARY_EXPRESSION);
      }
      else if (atAnyKw("not", "in", "between", "like")) {
        // NOT is consumed under a marker that is rewound when no IN, BETWEEN or LIKE follows,
        // which leaves the NOT for the caller.
        PsiBuilder.Marker not = mark();
        consumeKw("not");
        // IN counts only when '(' follows it. Otherwise the comparison ends, and argumentList can
        // use IN as a separator, as in 'POSITION(a IN s)'.
        if (atKw("in") && b.lookAhead(1) == LEFT_PAREN) {
          advance();
          not.drop();
          if (!inList()) expected("(");
          m.done(SQL_IN_EXPRESSION);
        }
        else if (consumeKw("between")) {
          not.drop();
          if (!binary(4)) expected(SqlBundle.message("sql.parse.expression"));
          expectKw("and");
          if (!binary(4)) expected(SqlBundle.message("sql.parse.expression"));
          m.done(SQL_BETWEEN_EXPRESSION);
        }
        else if (consumeKw("like")) {
          not.drop();
          if (!binary(4)) expected(SqlBundle.message("sql.parse.expression"));
          if (consumeKw("escape") && !binary(4)) expected(SqlBundle.message("sql.parse.expression"));
          m.done(SQL_BINARY_EXPRESSION);
        }
        else {
          not.rollbackTo();
          break;
        }
      }
      else {
        break;
      }
      // Each completed comparison is wrapped by a marker placed before it, so the next operator
      // applies to the whole expression read so far.
      m = m.precede();
    }
    m.drop();
    return true;
  }

  private boolean inList() {
    if (!at(LEFT_PAREN)) return false;
    PsiBuilder.Marker m = mark();
    advance();
    // A subquery gives a parenthesized expression; anything else gives an expression list, which
    // may be empty.
    if (query()) {
      expect(RIGHT_PAREN, ")");
      m.done(SQL_PARENTHESIZED_EXPRESSION);
      return true;
    }
    if (!at(RIGHT_PAREN)) expressions();
    expect(RIGHT_PAREN, ")");
    m.done(SQL_EXPRESSION_LIST);
    return true;
  }

  private boolean postfix() {
    PsiBuilder.Marker m = mark();
    if (!primary()) {
      m.drop();
      return false;
    }
    // Casts and subscripts chain to the left: 'a[1]::int' puts the cast over the subscript node.
    // ':' separates slice bounds, as in 'a[1:2]'.
    while (at(DOUBLE_COLON) || at(LEFT_BRACKET)) {
      if (consume(DOUBLE_COLON)) {
        if (!typeElement()) expected(SqlBundle.message("sql.parse.type"));
        m.done(SQL_TYPE_CAST_EXPRESSION);
      }
      else {
        advance();
        do if (!expression()) expected(SqlBundle.message("sql.parse.expression")); while (consume(COMMA) || consume(COLON));
        expect(RIGHT_BRACKET, "]");
        m.done(SQL_BINARY_EXPRESSION);
      }
      m = m.precede();
    }
    m.drop();
    return true;
  }

  private boolean literal() {
    // Numbers and the words NULL, TRUE, FALSE and DEFAULT are single-token literals. Any other
    // literal must be a string.
    if (at(INTEGER) || at(FLOAT) || atAnyKw("null", "true", "false", "default")) {
      PsiBuilder.Marker m = mark();
      advance();
      m.done(SQL_LITERAL_EXPRESSION);
      return true;
    }
    return stringLiteral();
  }

  private boolean stringLiteral() {
    if (!at(STRING)) return false;
    PsiBuilder.Marker m = mark();
    while (at(STRING)) advance();
    m.done(SQL_STRING_LITERAL);
    return true;
  }

  private boolean primary() {
    if (literal()) return true;
    // FINAL or RUNNING is passed over as a prefix, with no node of its own, unless '(' or '.'
    // follows, in which case the word is left to be read as a name.
    if (atAnyKw("final", "running") && b.lookAhead(1) != LEFT_PAREN && b.lookAhead(1) != DOT) advance();
    if (at(PARAMETER) || at(QUESTION)) {
      PsiBuilder.Marker m = mark();
      advance();
      m.done(SQL_PARAMETER_EXPRESSION);
      return true;
    }
    if (atAnyKw("date", "time", "timestamp", "interval")) {
      PsiBuilder.Marker m = mark();
      advance();
      // A type word followed by a string is a typed literal, and one identifier after the string
      // joins it. Without a string, the builder is rewound so the word can be read as a name or a
      // call.
      if (at(STRING)) {
        stringLiteral();
        if (at(IDENT)) advance();
        m.done(SQL_LITERAL_EXPRESSION);
        return true;
      }
      m.rollbackTo();
    }
    if (at(ASTERISK)) {
      PsiBuilder.Marker m = mark();
      advance();
      // A lone '*' is treated as a column reference.
      m.done(SQL_COLUMN_REFERENCE);
      return true;
    }
    if (at(LEFT_PAREN)) return parenthesized();
    if (atKw("case")) return caseExpression();
    if (atKw("cast")) {
      PsiBuilder.Marker m = mark();
      advance();
      expect(LEFT_PAREN, "(");
      if (!expression()) expected(SqlBundle.message("sql.parse.expression"));
      expectKw("as");
      if (!typeElement()) expected(SqlBundle.message("sql.parse.type"));
      expect(RIGHT_PAREN, ")");
      m.done(SQL_TYPE_CAST_EXPRESSION);
      return true;
    }
    if (atKw("exists")) {
      PsiBuilder.Marker m = mark();
      advance();
      if (!inList()) expected("(");
      m.done(SQL_EXISTS_EXPRESSION);
      return true;
    }
    if (atAnyKw("left", "right", "replace") && b.lookAhead(1) == LEFT_PAREN) {
      // a function name here, not a keyword
      PsiBuilder.Marker m = mark();
      PsiBuilder.Marker name = mark();
      PsiBuilder.Marker id = mark();
      // The keyword token is remapped to IDENT so that the identifier node holds an identifier
      // token. The call then parses like any other.
      b.remapCurrentToken(IDENT);
      advance();
      id.done(SQL_IDENTIFIER);
      name.done(SQL_FUNCTION_REFERENCE);
      functionTail(m);
      return true;
    }
    // Everything else is a name or a call; functionCall returns false when no qualified name
    // starts here.
    return functionCall(null);
  }

  /** A name, or a call when a parenthesis follows; {@code calleeType} forces a call. */
  private boolean functionCall(IElementType calleeType) {
    // 'CALL p' with a callee type gives a call node without arguments. 'x' in an expression
    // becomes a column reference with no call node. 'f(1)' becomes a function reference inside a
    // call.
    PsiBuilder.Marker m = mark();
    PsiBuilder.Marker name = qualifiedName(SQL_REFERENCE);
    if (name == null) {
      m.drop();
      return false;
    }
    if (!at(LEFT_PAREN)) {
      name.done(calleeType != null ? calleeType : SQL_COLUMN_REFERENCE);
      if (calleeType != null) m.done(SQL_FUNCTION_CALL);
      else m.drop();
      return true;
    }
    name.done(calleeType != null ? calleeType : SQL_FUNCTION_REFERENCE);
    functionTail(m);
    return true;
  }

  private void functionTail(PsiBuilder.Marker m) {
    argumentList();
    // FILTER takes a parenthesized WHERE clause.
    if (atKw("filter")) {
      advance();
      expect(LEFT_PAREN, "(");
      if (atKw("where")) where();
      expect(RIGHT_PAREN, ")");
    }
    if (atKw("over")) {
      PsiBuilder.Marker a = mark();
      advance();
      // OVER takes either a named window or a parenthesized specification with optional PARTITION
      // BY and ORDER BY. The rest of the specification, such as a frame clause, is skipped without
      // building nodes.
      if (consume(LEFT_PAREN)) {
        if (atKw("partition")) {
          PsiBuilder.Marker p = mark();
          advance();
          expectKw("by");
          expressions();
          p.done(SQL_PARTITION_BY_CLAUSE);
        }
        orderBy();
        skipToClosingParen();
        expect(RIGHT_PAREN, ")");
      }
      else {
        expectIdentifier();
      }
      a.done(SQL_ANALYTIC_CLAUSE);
    }
    m.done(SQL_FUNCTION_CALL);
  }

  private void argumentList() {
    PsiBuilder.Marker m = mark();
    advance();
    // An optional DISTINCT or ALL, and then an optional BOTH, LEADING or TRAILING, may open the
    // arguments.
    consumeKw("distinct", "all");
    consumeKw("both", "leading", "trailing");
    if (!at(RIGHT_PAREN)) {
      do {
        if (!query() && !expression()) {
          // When the argument list opens with FROM, as in 'TRIM(LEADING FROM s)', the expression
          // fails. continue then jumps to the loop condition, whose consumeKw takes the FROM, and
          // s is parsed as the next argument.
          if (atKw("from")) continue;
          expected(SqlBundle.message("sql.parse.expression"));
          break;
        }
        // 'name => value' named arguments keep the name expression and the value in the same list.
        if (consume(ARROW) && !expression()) expected(SqlBundle.message("sql.parse.expression"));
      }
      while (consume(COMMA) || consumeKw("from", "for", "in"));
    }
    expect(RIGHT_PAREN, ")");
    m.done(SQL_EXPRESSION_LIST);
  }

  private boolean expressionList() {
    if (!at(LEFT_PAREN)) return false;
    PsiBuilder.Marker m = mark();
    advance();
    if (!at(RIGHT_PAREN)) expressions();
    expect(RIGHT_PAREN, ")");
    m.done(SQL_EXPRESSION_LIST);
    return true;
  }

  /**
   * There are three outcomes: '(select ...)' gives a parenthesized expression, '(a, b)' gives an
   * expression list, and '(a)' gives a parenthesized expression.
   */
  private boolean parenthesized() {
    PsiBuilder.Marker m = mark();
    advance();
    if (query()) {
      expect(RIGHT_PAREN, ")");
      m.done(SQL_PARENTHESIZED_EXPRESSION);
      return true;
    }
    if (!expression()) expected(SqlBundle.message("sql.parse.expression"));
    if (at(COMMA)) {
      while (consume(COMMA)) {
        if (!expression()) expected(SqlBundle.message("sql.parse.expression"));
      }
      expect(RIGHT_PAREN, ")");
      m.done(SQL_EXPRESSION_LIST);
      return true;
    }
    expect(RIGHT_PAREN, ")");
    m.done(SQL_PARENTHESIZED_EXPRESSION);
    return true;
  }

  private boolean caseExpression() {
    PsiBuilder.Marker m = mark();
    advance();
    // An operand before the first WHEN makes a simple CASE; without one, each WHEN holds its own
    // condition.
    if (!atKw("when")) expression();
    while (atKw("when")) {
      PsiBuilder.Marker w = mark();
      advance();
      if (!expression()) expected(SqlBundle.message("sql.parse.expression"));
      expectKw("then");
      if (!expression()) expected(SqlBundle.message("sql.parse.expression"));
      w.done(SQL_WHEN_THEN_CLAUSE);
    }
    if (atKw("else")) {
      PsiBuilder.Marker e = mark();
      advance();
      if (!expression()) expected(SqlBundle.message("sql.parse.expression"));
      e.done(SQL_ELSE_CLAUSE);
    }
    expectKw("end");
    m.done(SQL_CASE_EXPRESSION);
    return true;
  }

  // ---- types

  /** A built-in type (words kept as tokens) or a user type reference, with size, time zone and array suffixes. */
  boolean typeElement() {
    // A user type must start at an identifier; DATE, TIME, TIMESTAMP and INTERVAL are also
    // accepted.
    if (!atIdentifier() && !atAnyKw("date", "time", "timestamp", "interval")) return false;
    PsiBuilder.Marker m = mark();
    String text = b.getTokenText();
    if (text != null && BUILTIN_TYPES.contains(text.toLowerCase())) {
      advance();
      if (at(IDENT) || atAnyKw("precision", "varying")) {
        // A second word is taken only for 'double precision' and 'character varying' forms. Any
        // other identifier, such as a name after 'int', stays for the caller.
        if (atAnyKw("precision", "varying") || "varying".equalsIgnoreCase(b.getTokenText())) advance();
      }
    }
    else {
      reference(SQL_TYPE_REFERENCE, SQL_REFERENCE);
    }
    if (at(LEFT_PAREN)) {
      advance();
      do {
        // Size arguments are integers, '*' or expressions, as in 'numeric(10, 2)'.
        if (!consume(INTEGER) && !consume(ASTERISK) && !expression()) expected(SqlBundle.message("sql.parse.size"));
      }
      while (consume(COMMA));
      expect(RIGHT_PAREN, ")");
    }
    if (atAnyKw("with", "without")) {
      PsiBuilder.Marker tz = mark();
      advance();
      // WITH or WITHOUT counts only when TIME ZONE follows. Otherwise the builder is rewound,
      // leaving WITH for the caller, such as the CHECK OPTION of a view.
      if (consumeKw("time")) {
        expectKw("zone");
        tz.drop();
      }
      else {
        tz.rollbackTo();
      }
    }
    // Array suffixes repeat: 'int[3][]' and 'int ARRAY' both stay inside the type node.
    while (at(LEFT_BRACKET) || atKw("array")) {
      if (consume(LEFT_BRACKET)) {
        consume(INTEGER);
        expect(RIGHT_BRACKET, "]");
      }
      else {
        advance();
      }
    }
    m.done(SQL_TYPE_ELEMENT);
    return true;
  }
}
