/*
 * Stub for a definition that carries a data type name and a default value as text. getTypeElement
 * and getDefaultElement parse these strings on first use, with this stub's dialect, project and
 * PSI as context, and cache the result. Null or empty text yields null and nothing is cached.
 */
package com.intellij.sql.psi.stubs.elementStubs;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.stubs.StubElement;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlElement;
import com.intellij.sql.psi.SqlElementType;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlTypeElement;
import com.intellij.sql.psi.impl.SqlImplUtil;
import com.intellij.sql.psi.impl.SqlPsiElementFactory;
import com.intellij.util.io.StringRef;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlTypedDefinitionStub<T extends SqlDefinition> extends SqlDefinitionStub<T> {
  private final StringRef myType;
  /**
   * Kept as a plain String, unlike the type name, which is a StringRef.
   */
  private final String myDefault;

  private SqlTypeElement myTypeElement;
  private SqlExpression myDefaultElement;

  public SqlTypedDefinitionStub(StubElement<?> parent,
                                SqlElementType elementType,
                                StringRef name,
                                @NotNull ModelInfo info,
                                StringRef type, String def) {
    super(parent, elementType, name, info);
    myType = type;
    myDefault = def;
  }

  public String getType() {
    return myType == null ? null : myType.getString();
  }

  public String getDefault() {
    return myDefault;
  }

  @Nullable
  public SqlTypeElement getTypeElement() {
    if (myTypeElement == null) {
      String text = getType();
      // isNotEmpty is false for both null and "", so either one ends here without parsing.
      if (!StringUtil.isNotEmpty(text)) return null;
      // The PSI gives the dialect and the context element that the type is created against.
      SqlElement psi = (SqlElement)getPsi();
      myTypeElement = SqlPsiElementFactory.createDataTypeFromText(text, SqlImplUtil.getSqlDialectSafe(psi), getProject(), psi, true);
    }

    return myTypeElement;
  }

  @Nullable
  public SqlExpression getDefaultElement() {
    if (myDefaultElement == null) {
      String text = getDefault();
      if (!StringUtil.isNotEmpty(text)) return null;
      SqlElement psi = (SqlElement)getPsi();
      myDefaultElement = SqlPsiElementFactory.createExpressionFromText(text, SqlImplUtil.getSqlDialectSafe(psi), getProject(), psi);
    }

    return myDefaultElement;
  }
}
