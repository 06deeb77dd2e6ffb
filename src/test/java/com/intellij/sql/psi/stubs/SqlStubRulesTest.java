/*
 * Checks stub data for SQL elements. A column alias survives serialization with its name and no
 * default. A reference clause stub takes its name from the reference text.
 */
package com.intellij.sql.psi.stubs;

import com.intellij.psi.stubs.StubTree;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.TestSql;
import com.intellij.sql.psi.SqlClause;
import com.intellij.sql.psi.SqlFile;
import com.intellij.sql.psi.SqlFromClause;
import com.intellij.sql.psi.stubs.elementStubs.SqlColumnAliasStub;
import com.intellij.sql.psi.stubs.elementStubs.SqlNamedElementStub;
import com.intellij.sql.psi.stubs.elementTypes.SqlRefClauseStubElementType;
import com.intellij.sql.psi.stubs.factories.SqlRefClauseStubElementFactory;
import org.junit.jupiter.api.Test;

import static com.intellij.sql.psi.SqlCompositeElementTypes.SQL_TABLE_REFERENCE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class SqlStubRulesTest {
  @Test
  void missingColumnAliasDefaultReadsBackAsNull() throws Exception {
    SqlFile file = TestSql.file("create view v (a) as select 1;");
    // Builds the stub tree, serializes it and reads it back against the same file, so the check
    // covers the stored form rather than the live tree.
    SqlColumnAliasStub alias = StubTree.read(StubTree.build(file).serialize(), file).getPlainList().stream()
      .filter(SqlColumnAliasStub.class::isInstance).map(SqlColumnAliasStub.class::cast).findFirst().orElseThrow();
    assertEquals("a", alias.getName());
    assertNull(alias.getDefault());
  }

  @Test
  void refClauseStubKeepsTheReferenceText() {
    SqlFromClause from = PsiTreeUtil.findChildOfType(TestSql.file("select * from s.t"), SqlFromClause.class);
    // The stub is made directly from the FROM clause with no parent stub, and its name keeps the
    // qualified text s.t whole.
    SqlNamedElementStub<SqlClause> stub = new SqlRefClauseStubElementFactory<SqlClause>(
      new SqlRefClauseStubElementType<>("TEST_REF_CLAUSE", SQL_TABLE_REFERENCE)).createStub(from, null);
    assertEquals("s.t", stub.getName());
  }
}
