package example;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class ModelJobTest {
  @Test
  void buildsModelFromTwoScripts() throws Exception {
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
  void survivesSyntaxErrors() throws Exception {
    String out = Jobs.run("model", Jobs.file("b.sql", "create table broken (id int,, );\nselect from where;\ncreate table ok (a int);"));
    assertTrue(out.contains("    table ok name=ok\n      column a name=a type=int"), out);
  }
}
