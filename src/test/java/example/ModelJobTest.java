/*
 * Runs the model job on SQL scripts and checks the printed model tree, where each object is a line
 * of kind, name and properties, indented under its parent. Objects from all given scripts end up
 * in one model. Schema-qualified names land under their schema, and a script with syntax errors
 * still contributes its valid statements.
 */
package example;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class ModelJobTest {
  @Test
  void buildsModelFromTwoScripts() throws Exception {
    // Lines are checked only for presence, so their order and any other output lines do not
    // matter.
    String out = Jobs.run("model", "example/sql/schema.sql", "example/sql/changes.sql");
    for (String line : new String[]{
      "    table orders name=orders comment=Orders placed by customers",
      "      column name name=name type=varchar(100) notNull=true comment=Full name",
      "      column state name=state type=varchar(10)",
      "      column shipped name=shipped type=date",
      "      key customers_pk columns=id primary=true name=customers_pk",
      "      key customers_email_uq name=customers_email_uq columns=email",
      "      foreign key orders_customer_id_fk columns=customer_id refTable=customers refColumns=id",
      "      index orders_customer_idx name=orders_customer_idx columns=customer_id",
      "      trigger orders_audit name=orders_audit events=INSERT,UPDATE",
      "      argument cid name=cid type=int",
      "    synonym clients name=clients target=customers"}) {
      assertTrue(out.contains(line), line + "\n" + out);
    }
    assertTrue(!out.contains("missing_table") && !out.contains("column status"), out);
  }

  @Test
  void resolvesSchemaQualifiedNamesAcrossScripts() throws Exception {
    String out = Jobs.run("model", Jobs.file("a.sql", "create schema shop; create table shop.orders (id int); create index oi on shop.orders (id);"),
                          Jobs.file("b.sql", "create function shop.order_count(p integer) returns integer as 'select 1';\n" +
                                             "create sequence shop.order_seq;\n" +
                                             "create trigger trg after insert on shop.orders for each row execute procedure shop.audit();"));
    // The index from the first script prints after the trigger from the second, so this block also
    // fixes the child order within a table.
    assertTrue(out.contains("""
        schema shop name=shop
          table orders name=orders
            column id name=id type=int
            trigger trg name=trg events=INSERT
            index oi name=oi columns=id
          routine order_count name=order_count
      """), out);
    // The sequence sits directly under the schema, and no public schema appears because every
    // object names shop.
    assertTrue(out.contains("\n    sequence order_seq name=order_seq\n") && !out.contains("public"), out);
  }

  @Test
  void survivesSyntaxErrors() throws Exception {
    String out = Jobs.run("model", Jobs.file("b.sql", "create table broken (id int,, );\nselect from where;\ncreate table ok (a int);"));
    // The malformed table and the bare select are skipped, yet the table after them is still
    // built.
    assertTrue(out.contains("    table ok name=ok\n      column a name=a type=int"), out);
  }
}
