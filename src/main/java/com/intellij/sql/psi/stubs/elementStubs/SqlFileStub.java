/*
 * Root stub of a SQL file that carries the SqlFileElementType given at construction and hands it
 * out in place of the generic stub type.
 */
package com.intellij.sql.psi.stubs.elementStubs;

import com.intellij.psi.stubs.PsiFileStubImpl;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IStubFileElementType;
import com.intellij.sql.psi.SqlFile;
import com.intellij.sql.psi.stubs.elementTypes.SqlFileElementType;

import org.jetbrains.annotations.NotNull;

public class SqlFileStub extends PsiFileStubImpl<SqlFile> {
  private final SqlFileElementType myType;

  public SqlFileStub(SqlFile file, @NotNull SqlFileElementType type) {
    super(file);
    myType = type;
  }
  
  @Override
  @NotNull
  public IStubFileElementType<?> getType() {
    // Always throws, so any code that reads the type must go through getFileElementType or
    // getElementType, which both return myType.
    throw new UnsupportedOperationException("Use getFileElementType() instead");
  }

  @NotNull
  @Override
  public SqlFileElementType getFileElementType() {
    return myType;
  }

  public IElementType getElementType() {
    return getFileElementType();
  }
}
