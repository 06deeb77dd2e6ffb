/*
 * Supplies the tests with parsed SQL files in the default dialect, lists of syntax errors, and
 * database models built from DDL text. Plugin loading and creation of the shared project run once
 * in the static initializer, before any helper can be called, so every file and model here belongs
 * to that one project. A model is built by parsing the DDL as a file and feeding it to a model
 * builder, and find then searches that model by name.
 */
package com.intellij.sql;

import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModModel;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.sql.database.SqlModelBuilder;
import com.intellij.sql.dialects.SqlDialectImplUtilCore;
import com.intellij.sql.psi.SqlFile;

import java.util.HashMap;
import java.util.List;

/** Real SQL files and models for the tests, made as the host makes them. */
public final class TestSql {
  public static final Project PROJECT;

  static {
    // Runs ahead of creating the project that every helper below uses.
    PluginManagerCore.loadPlugins();
    PROJECT = new Project("t");
  }

  private TestSql() {
  }

  public static SqlFile file(String text) {
    return (SqlFile)PsiFileFactory.getInstance(PROJECT).createFileFromText("a.sql", SqlDialectImplUtilCore.getDefaultSqlDialect(), text);
  }

  /** "offset: message" of each syntax error. */
  public static List<String> errors(com.intellij.psi.PsiElement root) {
    return SyntaxTraverser.psiTraverser(root).traverse().filter(PsiErrorElement.class)
      .map(e -> e.getTextRange().getStartOffset() + ": " + e.getErrorDescription()).toList();
  }

  public static BasicModModel model(String ddl) {
    BasicModModel model = new BasicModModel(SqlDialectImplUtilCore.getDefaultSqlDialect().getDbms());
    SqlModelBuilder builder = new SqlModelBuilder(PROJECT, model, new HashMap<>(), null);
    // The builder is driven through begin, introspect and end in that order, and the model is
    // returned only after end.
    builder.begin(false);
    builder.introspect(List.of(file(ddl)), 0, true, -1);
    builder.end();
    return model;
  }

  public static BasicModElement find(BasicModModel model, String name) {
    // Matches the exact name anywhere in the tree, so when names repeat, the first element in
    // traversal order wins.
    return model.traverser().withRoot(model.getRoot()).traverse().filter(e -> e.getName().equals(name)).first();
  }
}
