/*
 * Fills model elements from parsed SQL definitions and replays ALTER and COMMENT statements onto
 * the model for the generic dialect. The element build copies properties by pairing the kind of
 * the model element with the kind of the source definition. The statement build runs only while a
 * SqlTxModelWrapper is current; it matches each ALTER instruction's text against the patterns
 * below and stages changed elements in that transaction. Qualified names are split into unquoted
 * parts and looked up through find. finalize generates names for unnamed keys and indexes, and
 * materializeInlineReferences turns stored foreign-key and synonym target names into links to
 * model objects.
 */
package com.intellij.sql.database;

import com.intellij.database.model.*;
import com.intellij.database.model.basic.*;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.types.DasType;
import com.intellij.database.types.DasTypeSystemBase;
import com.intellij.psi.PsiElement;
import com.intellij.sql.psi.*;
import com.intellij.sql.psi.impl.SqlCommentClauseImpl;
import com.intellij.sql.psi.impl.SqlCommentStatementImpl;
import com.intellij.sql.psi.impl.SqlImplUtil;
import com.intellij.sql.psi.impl.SqlProcedureDefinitionImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.*;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The model builder of the generic SQL dialect. */
public class SqlGenericObjectBuilder extends SqlObjectBuilder {
  /**
   * A name token: a double-quoted, backquoted or bracketed name, or a run without whitespace,
   * comma, semicolon or parentheses. The quotes stay in the captured group and are stripped later
   * by unquote.
   */
  private static final String NAME = "(\"[^\"]*\"|`[^`]*`|\\[[^]]*]|[^\\s,;()]+)";
  /**
   * (?is) makes keywords case-insensitive and lets the trailing .* match across lines.
   */
  private static final String PREFIX = "(?is)\\s*";
  /**
   * For example, "drop constraint if exists "fk_a" cascade" captures "fk_a" with its quotes, and
   * the trailing CASCADE is ignored.
   */
  private static final Pattern DROP_CONSTRAINT = Pattern.compile(PREFIX + "DROP\\s+(?:CONSTRAINT|FOREIGN\\s+KEY|INDEX|KEY)\\s+(?:IF\\s+EXISTS\\s+)?" + NAME + ".*");
  private static final Pattern DROP_PRIMARY = Pattern.compile(PREFIX + "DROP\\s+PRIMARY\\s+KEY\\b.*");
  /**
   * Because COLUMN is optional, this pattern matches any word after DROP, including CONSTRAINT or
   * PRIMARY, so it has to be tried after the more specific DROP patterns.
   */
  private static final Pattern DROP_COLUMN = Pattern.compile(PREFIX + "DROP\\s+(?:COLUMN\\s+)?(?:IF\\s+EXISTS\\s+)?" + NAME + ".*");
  private static final Pattern RENAME_TABLE = Pattern.compile(PREFIX + "RENAME\\s+TO\\s+" + NAME + "\\s*");
  private static final Pattern RENAME_CONSTRAINT = Pattern.compile(PREFIX + "RENAME\\s+CONSTRAINT\\s+" + NAME + "\\s+TO\\s+" + NAME + "\\s*");
  private static final Pattern RENAME_COLUMN = Pattern.compile(PREFIX + "RENAME\\s+(?:COLUMN\\s+)?" + NAME + "\\s+TO\\s+" + NAME + "\\s*");
  /**
   * The change after the column name goes to alterColumn; the lazy group leaves out trailing
   * whitespace. For example, "ALTER COLUMN price SET DEFAULT 0" gives the name price and the
   * change "SET DEFAULT 0".
   */
  private static final Pattern ALTER_COLUMN = Pattern.compile(PREFIX + "(?:ALTER|MODIFY)\\s+(?:COLUMN\\s+)?" + NAME + "\\s+(.*?)\\s*");
  private static final Pattern SET_DEFAULT = Pattern.compile(PREFIX + "SET\\s+DEFAULT\\s+(.*)");
  /**
   * Accepts both "SET DATA TYPE x" and "TYPE x".
   */
  private static final Pattern SET_TYPE = Pattern.compile(PREFIX + "(?:SET\\s+DATA\\s+)?TYPE\\s+(.*)");
  /**
   * Group 1 picks whether the altered object is looked up as a table or as a view.
   */
  private static final Pattern ALTER = Pattern.compile(PREFIX + "ALTER\\s+(TABLE|VIEW)\\b.*");
  /**
   * Group 1 is the word that names the kind of the commented object.
   */
  private static final Pattern COMMENT = Pattern.compile(PREFIX + "COMMENT\\s+ON\\s+(\\w+)\\b.*");
  /**
   * The kinds a synonym target may resolve to.
   */
  private static final Set<ObjectKind> SCHEMA_OBJECTS =
    Set.of(ObjectKind.TABLE, ObjectKind.VIEW, ObjectKind.ROUTINE, ObjectKind.SEQUENCE, ObjectKind.SYNONYM);

  @Override
  public void build(@NotNull BasicModElement target, @NotNull DasObject source, @NotNull Context context) {
    // Source text is recorded only when the context is a ContextWithSource that asks for it.
    boolean withSource = context instanceof ContextWithSource c && c.withSource();
    // Every element except a namespace is cleared first, so values from an earlier build do not
    // remain.
    if (!(target instanceof BasicNamespace)) target.clearProperties();
    target.set(BasicModElement.COMMENT, source.getComment());
    if (target instanceof BasicTable table) {
      table.setTemporary(source instanceof DasTable t && t.isTemporary());
      SqlExpression query = source instanceof SqlTableDefinition t ? t.getQueryExpression() : null;
      // A table defined by a query keeps the query text as its source.
      if (withSource && query != null) table.set(BasicModElement.SOURCE, query.getText());
    }
    else if (target instanceof BasicTableOrViewColumn column && source instanceof DasColumn c) {
      column.set(BasicTableOrViewColumn.DATA_TYPE, typeText(c));
      column.setFlag(BasicTableOrViewColumn.NOT_NULL, c.isNotNull());
      column.set(BasicTableOrViewColumn.DEFAULT, c.getDefault());
      column.setFlag(BasicTableOrViewColumn.COMPUTED, SqlImplUtil.isComputedVal(c));
      if (column instanceof BasicTableColumn) column.setFlag(BasicTableColumn.AUTO_INC, SqlImplUtil.isAutoVal(c));
    }
    else if (target instanceof BasicKey key && source instanceof DasConstraint c) {
      key.setColNames(c.getColumnsRef().names());
      // A key is primary when the DAS key says so or, for a PSI source, when its node is a primary
      // key definition.
      key.setPrimary(source instanceof DasTableKey k ? k.isPrimary() : source instanceof PsiElement e &&
                     e.getNode().getElementType() == SqlCompositeElementTypes.SQL_PRIMARY_KEY_DEFINITION);
    }
    else if (target instanceof BasicForeignKey fk && source instanceof DasForeignKey f) {
      fk.setColNames(f.getColumnsRef().names());
      fk.set(BasicForeignKey.REF_TABLE, f.getRefTableName());
      fk.setRefColNames(f.getRefColumns().names());
      // Only the referenced table's name is stored; the link is reset here and resolved by
      // materializeInlineReferences.
      fk.setRefTable(null);
    }
    else if (target instanceof BasicIndex index && source instanceof DasIndex i) {
      index.setColNames(i.getColumnsRef().names());
      index.setUnique(i.isUnique());
    }
    else if (target instanceof BasicTrigger trigger && source instanceof SqlElement e) {
      trigger.setEvents(SqlImplUtil.getTriggerEvents(e));
    }
    else if (target instanceof BasicArgument argument && source instanceof DasArgument a) {
      argument.set(BasicTableOrViewColumn.DATA_TYPE, typeText(a));
      argument.set(BasicTableOrViewColumn.DEFAULT, a.getDefault());
      // An argument is marked as the return argument only when it is the same object its routine
      // reports as return argument.
      argument.setReturn(a.getDasParent() instanceof DasRoutine r && r.getReturnArgument() == a);
    }
    else if (target instanceof BasicModRoutine routine) {
      // Procedure definitions supply their return definition; other routines supply their return
      // argument.
      buildReturnArgument(routine, source instanceof SqlProcedureDefinitionImpl p ? p.getReturnDefinition() :
                                   source instanceof DasRoutine r ? r.getReturnArgument() : null);
    }
    else if (target instanceof BasicSynonym synonym && source instanceof SqlSynonymDefinition s) {
      SqlReferenceExpression ref = s.getTargetReference();
      synonym.set(BasicSynonym.TARGET, ref == null ? null : ref.getText());
      // As with foreign keys, only the target's text is kept and the link is resolved later.
      synonym.setTarget(null);
    }
    // This runs after whichever branch above applied, so routines and triggers keep their full
    // definition text as source.
    if (withSource && (target instanceof BasicModRoutine || target instanceof BasicTrigger) && source instanceof PsiElement e) {
      target.set(BasicModElement.SOURCE, e.getText());
    }
  }

  /** A return argument the routine's arguments lack becomes an unnamed argument. */
  private static void buildReturnArgument(@NotNull BasicModRoutine routine, @Nullable DasTypedObject ret) {
    BasicArgument old = (BasicArgument)routine.getReturnArgument();
    // Nothing is done without a return type, or when a return argument exists and is not pending
    // sync; a pending one is reused and refilled.
    if (ret == null || old != null && !old.isSyncPending()) return;
    ModFamily<?> family = Objects.requireNonNull(routine.getFamily(ObjectKind.ARGUMENT));
    BasicArgument argument = old != null ? old : (BasicArgument)family.create("");
    argument.setReturn(true);
    argument.set(BasicTableOrViewColumn.DATA_TYPE, typeText(ret));
    stage(argument);
  }

  /**
   * The type text as written in the definition wins; otherwise the DAS type's specification is
   * used, or null for the unknown type.
   */
  private static @Nullable String typeText(@NotNull DasTypedObject object) {
    SqlTypeElement typeElement = object instanceof SqlTypedDefinition d ? d.getTypeElement() : null;
    if (typeElement != null) return typeElement.getText();
    DasType type = object.getDasType();
    return type == DasTypeSystemBase.UNKNOWN ? null : type.getSpecification();
  }

  private static void stage(@NotNull BasicModElement element) {
    // Inside a transaction the element is staged; outside one it is marked as synced at once.
    SqlTxModelWrapper tx = SqlTxModelWrapper.current();
    if (tx != null) tx.stage(element);
    else element.setSyncPending(false);
  }

  @Override
  public void build(@NotNull SqlStatement statement, @NotNull Context context) {
    // Statements change the model only inside a transaction.
    SqlTxModelWrapper tx = SqlTxModelWrapper.current();
    if (tx == null) return;
    if (statement instanceof SqlCommentStatementImpl comment) {
      applyComment(tx, comment);
    }
    else if (statement instanceof SqlAlterStatement alter) {
      // The pattern only decides table or view; the target reference and the instructions come
      // from the PSI.
      Matcher m = ALTER.matcher(statement.getText());
      SqlReferenceExpression ref = alter.getAlterTargetReference();
      if (!m.matches() || ref == null) return;
      ObjectKind kind = m.group(1).equalsIgnoreCase("VIEW") ? ObjectKind.VIEW : ObjectKind.TABLE;
      BasicModElement table = find(tx.getRoot(), split(ref.getText()), Set.of(kind), null);
      if (table == null) return;
      // Instructions are applied in order, so a later instruction sees the renames and drops of
      // earlier ones.
      for (SqlAlterInstruction instruction : alter.getAlterInstructions()) {
        applyInstruction(tx, table, instruction, context);
      }
    }
  }

  private void applyInstruction(@NotNull SqlTxModelWrapper tx, @NotNull BasicModElement table,
                                @NotNull SqlAlterInstruction instruction, @NotNull Context context) {
    String text = instruction.getText();
    Matcher m;
    // Order matters: DROP PRIMARY KEY and DROP CONSTRAINT are tested before DROP_COLUMN, which
    // would otherwise read PRIMARY or CONSTRAINT as a column name.
    if ((m = DROP_PRIMARY.matcher(text)).matches()) {
      // All primary keys of the table are dropped, whatever their names.
      table.getDasChildren(ObjectKind.KEY).filter(BasicKey.class).filter(BasicKey::isPrimary).toList().forEach(BasicModElement::drop);
    }
    else if ((m = DROP_CONSTRAINT.matcher(text)).matches()) {
      // Keys are searched first, then foreign keys, then indexes; only the first match is dropped,
      // and an unknown name changes nothing.
      withChild(table, unquote(m.group(1)), BasicModElement::drop, ObjectKind.KEY, ObjectKind.FOREIGN_KEY, ObjectKind.INDEX);
    }
    else if ((m = DROP_COLUMN.matcher(text)).matches()) {
      withChild(table, unquote(m.group(1)), BasicModElement::drop, ObjectKind.COLUMN);
    }
    else if ((m = RENAME_TABLE.matcher(text)).matches()) {
      table.setName(unquote(m.group(1)));
    }
    else if ((m = RENAME_CONSTRAINT.matcher(text)).matches()) {
      // Group 1 is the old name and group 2 the new one.
      String name = unquote(m.group(2));
      withChild(table, unquote(m.group(1)), e -> e.setName(name), ObjectKind.KEY, ObjectKind.FOREIGN_KEY, ObjectKind.INDEX);
    }
    else if ((m = RENAME_COLUMN.matcher(text)).matches()) {
      String name = unquote(m.group(2));
      withChild(table, unquote(m.group(1)), e -> e.setName(name), ObjectKind.COLUMN);
    }
    else if ((m = ALTER_COLUMN.matcher(text)).matches()) {
      String change = m.group(2);
      withChild(table, unquote(m.group(1)), column -> alterColumn(column, change), ObjectKind.COLUMN);
    }
    else {
      // ADD and the like: the definitions in the instruction go to the table unless they were placed already
      definitions(instruction, def -> {
        // A definition is skipped when the table has no family for its kind or already has a child
        // of that name.
        ModFamily<?> family = table.getFamily(def.getKind());
        BasicModElement target = family == null ? null : family.find(def.getName());
        if (family != null && target == null) {
          // createOrGet may give null, in which case nothing is built.
          target = tx.createOrGet(def, table, null, def.getKind());
          if (target != null) build(target, def, context);
        }
      });
    }
    // The table is staged even when no pattern matched or no child was found.
    tx.stage(table);
  }

  private static void alterColumn(@NotNull BasicModElement column, @NotNull String change) {
    Matcher m;
    // Upper-casing and collapsing whitespace makes "set  not null" equal "SET NOT NULL". The
    // default and type patterns run on the original text so their values keep their case: "set
    // default 'Abc'" stores 'Abc'. Changes of any other form are ignored.
    String c = change.toUpperCase(Locale.ROOT).replaceAll("\\s+", " ");
    if (c.equals("SET NOT NULL") || c.equals("NOT NULL")) column.setFlag(BasicTableOrViewColumn.NOT_NULL, true);
    else if (c.equals("DROP NOT NULL") || c.equals("NULL")) column.setFlag(BasicTableOrViewColumn.NOT_NULL, false);
    else if (c.equals("DROP DEFAULT")) column.set(BasicTableOrViewColumn.DEFAULT, null);
    else if ((m = SET_DEFAULT.matcher(change)).matches()) column.set(BasicTableOrViewColumn.DEFAULT, m.group(1).trim());
    else if ((m = SET_TYPE.matcher(change)).matches()) column.set(BasicTableOrViewColumn.DATA_TYPE, m.group(1).trim());
  }

  /**
   * Walks the subtree depth-first and hands each definition to the consumer without descending
   * into it, so definitions nested inside another definition are not reported separately.
   */
  private static void definitions(@NotNull PsiElement element, @NotNull Consumer<SqlDefinition> consumer) {
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof SqlDefinition def) consumer.accept(def);
      else definitions(child, consumer);
    }
  }

  private static void withChild(@NotNull BasicModElement parent, @NotNull String name, @NotNull Consumer<BasicModElement> action,
                                ObjectKind @NotNull ... kinds) {
    // Kinds are tried in the given order and the action runs only on the first child found; a name
    // found under no kind does nothing.
    for (ObjectKind kind : kinds) {
      ModFamily<?> family = parent.getFamily(kind);
      BasicModElement child = family == null ? null : family.find(name);
      if (child != null) {
        action.accept(child);
        return;
      }
    }
  }

  private static void applyComment(@NotNull SqlTxModelWrapper tx, @NotNull SqlCommentStatementImpl statement) {
    Matcher m = COMMENT.matcher(statement.getText());
    SqlReferenceExpression ref = statement.getAlterTargetReference();
    if (!m.matches() || ref == null) return;
    List<String> path = split(ref.getText());
    String word = m.group(1).toUpperCase(Locale.ROOT);
    BasicModElement target;
    if (word.equals("COLUMN")) {
      // For COLUMN, the last part is the column and the parts before it name the table or view; a
      // one-part path finds no table.
      BasicModElement table = path.size() < 2 ? null : find(tx.getRoot(), path.subList(0, path.size() - 1), Set.of(ObjectKind.TABLE, ObjectKind.VIEW), null);
      ModFamily<?> columns = table == null ? null : table.getFamily(ObjectKind.COLUMN);
      target = columns == null ? null : columns.find(path.get(path.size() - 1));
    }
    else if (word.equals("SCHEMA")) {
      // A schema is looked up by the last part of the path only.
      target = Objects.requireNonNull(tx.getRoot().getFamily(ObjectKind.SCHEMA)).find(path.get(path.size() - 1));
    }
    else {
      // ROUTINE covers the three routine words, and MATERIALIZED (as in MATERIALIZED VIEW) maps to
      // VIEW; any other word is looked up by its lower-case name, and an unknown word gives no
      // target.
      ObjectKind kind = switch (word) {
        case "FUNCTION", "PROCEDURE", "ROUTINE" -> ObjectKind.ROUTINE;
        case "MATERIALIZED" -> ObjectKind.VIEW;
        default -> ObjectKind.getKind(word.toLowerCase(Locale.ROOT));
      };
      target = kind == null ? null : find(tx.getRoot(), path, Set.of(kind), null);
    }
    if (target == null) return;
    SqlCommentClauseImpl clause = null;
    // Of the statement's direct children, the last comment clause wins; without one, the comment
    // is set to null.
    for (PsiElement child = statement.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof SqlCommentClauseImpl c) clause = c;
    }
    target.set(BasicModElement.COMMENT, clause == null ? null : clause.getComment());
    tx.stage(target);
  }

  /**
   * The object of one of the kinds named by the path: in the named schema, else in the given one,
   * the current one or any schema. Tables also hold indexes, which are found by name.
   */
  private static @Nullable BasicModElement find(@NotNull BasicModRoot root, @NotNull List<String> path,
                                                @NotNull Set<ObjectKind> kinds, @Nullable BasicNamespace near) {
    if (path.isEmpty()) return null;
    ModFamily<?> schemas = Objects.requireNonNull(root.getFamily(ObjectKind.SCHEMA));
    List<BasicModElement> candidates = new ArrayList<>();
    // A qualified path searches only the schema named by its second-to-last part, and a missing
    // schema ends the search. For example, db.public.orders searches only public.
    if (path.size() > 1) {
      BasicModElement schema = schemas.find(path.get(path.size() - 2));
      if (schema == null) return null;
      candidates.add(schema);
    }
    else {
      // An unqualified name tries the near schema first, then current schemas, then all schemas; a
      // schema listed twice only repeats a lookup.
      if (near != null) candidates.add(near);
      root.getDasChildren(ObjectKind.SCHEMA).filter(BasicNamespace.class).filter(BasicNamespace::isCurrent).addAllTo(candidates);
      root.getDasChildren(ObjectKind.SCHEMA).addAllTo(candidates);
    }
    String name = path.get(path.size() - 1);
    for (BasicModElement schema : candidates) {
      for (ObjectKind kind : kinds) {
        // Indexes sit under tables, so every table of the schema is searched, matching the name
        // ignoring case.
        if (kind == ObjectKind.INDEX) {
          BasicModElement index = schema.getDasChildren(ObjectKind.TABLE).flatten(t -> t.getDasChildren(ObjectKind.INDEX))
            .filter(i -> i.getName().equalsIgnoreCase(name)).first();
          if (index != null) return index;
        }
        ModFamily<?> family = schema.getFamily(kind);
        BasicModElement found = family == null ? null : family.find(name);
        if (found != null) return found;
      }
    }
    return null;
  }

  /** The parts of a qualified name, unquoted. */
  private static @NotNull List<String> split(@NotNull String text) {
    List<String> parts = new ArrayList<>();
    // Each match is one part: a quoted or bracketed name, or the shortest run without dots or
    // quotes, followed by a dot or the end. For example, "my schema".t gives [my schema, t].
    Matcher m = Pattern.compile("\\s*(\"[^\"]*\"|`[^`]*`|\\[[^]]*]|[^.\"`\\[]+?)\\s*(?:\\.|$)").matcher(text);
    while (m.find() && !m.group(1).isEmpty()) parts.add(unquote(m.group(1)));
    return parts;
  }

  private static @NotNull String unquote(@NotNull String name) {
    // Only a name of at least two characters wrapped in a matching pair is stripped, and just one
    // pair comes off.
    if (name.length() >= 2) {
      char first = name.charAt(0), last = name.charAt(name.length() - 1);
      if (first == '"' && last == '"' || first == '`' && last == '`' || first == '[' && last == ']') {
        return name.substring(1, name.length() - 1);
      }
    }
    return name;
  }

  @Override
  public void finalize(@NotNull BasicModElement element) {
    // Hierarchical objects get their foreign-key and synonym links resolved first.
    if (element instanceof BasicHierarchicalObject object) materializeInlineReferences(object);
    // Only unnamed elements whose parent is a table get a generated name.
    if (!element.getName().isEmpty() || !(element.getDasParent() instanceof BasicTable table)) return;
    List<String> columns = element instanceof BasicKey k ? k.getColNames() :
                           element instanceof BasicForeignKey f ? f.getColNames() :
                           element instanceof BasicIndex i ? i.getColNames() : null;
    if (columns == null) return;
    String suffix = element instanceof BasicKey k && k.isPrimary() ? "pk" :
                    element instanceof BasicKey ? "key" : element instanceof BasicForeignKey ? "fk" : "idx";
    // A primary key of orders gives orders_pk; a key on a and b gives orders_a_b_key; a foreign
    // key on customer_id gives orders_customer_id_fk; an index on a gives orders_a_idx.
    String base = table.getName() + (suffix.equals("pk") ? "" : columns.stream().map(c -> "_" + c).reduce("", String::concat)) + "_" + suffix;
    ModFamily<?> family = Objects.requireNonNull(table.getFamily(element.getKind()));
    String name = base;
    // A taken name gets a counter appended starting at 1: orders_pk, then orders_pk1, then
    // orders_pk2.
    for (int i = 1; family.find(name) != null; i++) name = base + i;
    element.setName(name);
  }

  @Override
  public void materializeInlineReferences(@NotNull BasicHierarchicalObject object) {
    BasicModRoot root = object.getRoot();
    // An object not attached to a root has nothing to resolve against.
    if (root == null) return;
    if (object instanceof BasicTable table) {
      for (BasicForeignKey fk : table.getDasChildren(ObjectKind.FOREIGN_KEY).filter(BasicForeignKey.class)) {
        String ref = fk.get(BasicForeignKey.REF_TABLE);
        // Targets are looked up among tables, starting with the table's own schema; an unresolved
        // or missing name sets the link to null.
        BasicModElement target = ref == null ? null : find(root, split(ref), Set.of(ObjectKind.TABLE), table.getSchema());
        fk.setRefTable((BasicTable)target);
      }
    }
    else if (object instanceof BasicSynonym synonym) {
      String ref = synonym.get(BasicSynonym.TARGET);
      BasicModElement target = ref == null ? null : find(root, split(ref), SCHEMA_OBJECTS, synonym.getSchema());
      // A synonym that resolves to itself gets no target.
      synonym.setTarget(target == synonym ? null : target);
    }
  }
}
