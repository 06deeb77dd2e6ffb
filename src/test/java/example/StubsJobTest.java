/*
 * Runs the stubs job on one create table statement and checks its report. The stub tree read back
 * must equal the built one, and the column stub must carry its type and a not-null flag set by
 * primary key. The quoted table name must show unquoted, as Dept.
 */
package example;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class StubsJobTest {
  @Test
  void writesReadsAndIndexesStubTree() throws Exception {
    String out = Jobs.run("stubs", Jobs.file("s.sql", "create table \"Dept\" (id int primary key, name varchar(10));"));
    assertTrue(out.contains("read back (equal to the built tree)"), out);
    assertTrue(out.contains("SQL_COLUMN_DEFINITION name=id model=root/schema/table/column { type=int notNull=true }"), out);
    assertTrue(out.contains("SQL_CREATE_TABLE_STATEMENT -> Table type=SQL_CREATE_TABLE_STATEMENT name=Dept"), out);
    assertTrue(out.contains("  Dept -> [SQL_CREATE_TABLE_STATEMENT \"Dept\"]"), out);
  }
}
