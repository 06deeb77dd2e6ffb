/*
 * Base for the SQL stub factories. It turns a stored stub back into PSI through the parser
 * definition of the file's SQL dialect. By default it declines stubs for nodes whose direct tree
 * parent is a type element.
 */
package com.intellij.sql.psi.stubs.factories;

import com.intellij.lang.ASTNode;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubElementFactory;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlElement;
import com.intellij.sql.psi.impl.SqlFileImpl;
import com.intellij.sql.psi.impl.parser.SqlParserDefinition;
import com.intellij.util.io.StringRef;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SqlStubElementFactory<S extends StubElement<T>, T extends SqlElement> implements StubElementFactory<S, T> {
  @Override
  public T createPsi(@NotNull S stub) {
    // Finds the enclosing file stub to learn the dialect. The assert requires every stub to sit
    // under a SqlFileImpl stub.
    SqlFileImpl file = (SqlFileImpl)stub.getParentStubOfType(SqlFileImpl.class);
    assert file != null;
    SqlLanguageDialect dialect = file.getSqlLanguage();
    SqlParserDefinition definition = (SqlParserDefinition)LanguageParserDefinitions.INSTANCE.forLanguage(dialect);
    // This cast is unchecked: the dialect's parser definition must produce the PSI class T for
    // this stub.
    return (T)definition.createElement(stub);
  }

  @Nullable
  protected static StringRef asStringRef(PsiElement nameElement) {
    String text = nameElement == null ? null : nameElement.getText();
    return text == null ? null : StringRef.fromString(text);
  }

  @Override
  public boolean shouldCreateStub(ASTNode node) {
    // Precondition: the node must have a tree parent, since the parent's element type is read
    // directly.
    return !SqlCompositeElementTypes.SQL_TYPE_ELEMENT.contains(node.getTreeParent().getElementType());
  }
}
