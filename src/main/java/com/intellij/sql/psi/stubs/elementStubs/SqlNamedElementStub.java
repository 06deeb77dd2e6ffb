/*
 * Base stub for SQL elements known by name, storing the name text and building reference
 * expressions from it lazily. Single and multi-part lookups share one cache field, and both end in
 * createReference, which parses text in the dialect of this stub's PSI element.
 */
package com.intellij.sql.psi.stubs.elementStubs;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.stubs.StubBase;
import com.intellij.psi.stubs.StubElement;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.psi.SqlElement;
import com.intellij.sql.psi.SqlElementType;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.impl.SqlImplUtil;
import com.intellij.sql.psi.impl.SqlPsiElementFactory;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.io.StringRef;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlNamedElementStub<T extends SqlElement> extends StubBase<T> {
  public static final String SEPARATOR = "||";
  protected final StringRef myName;
  // cached either a single reference or a list of references
  private Object myNameReference;
  
  public SqlNamedElementStub(StubElement<?> parent, @NotNull SqlElementType elementType, @Nullable StringRef name) {
    super(parent, elementType);
    myName = name;
  }

  @Nullable
  public String getName() {
    return myName == null ? null : myName.getString();
  }

  @Nullable
  public SqlReferenceExpression getNameReference(@Nullable SqlReferenceElementType type) {
    if (type == null) return null;
    Object cur = myNameReference;
    // The shared field holds either one reference or a list, so a call here after
    // getNameReferences replaces the list, and each switch between the two methods parses again; a
    // null result is stored too, so the next call parses again.
    if (!(cur instanceof SqlReferenceExpression)) {
      cur = myNameReference = createReference(type, getName());
    }
    return (SqlReferenceExpression)cur;
  }
  
  @Nullable
  public List<SqlReferenceExpression> getNameReferences(@Nullable SqlReferenceElementType type, @NotNull String separator) {
    if (type == null) return null;
    Object cur = myNameReference;
    if (!(cur instanceof List)) {
      cur = myNameReference = createReferences(type, getName(), separator);
    }
    return (List<SqlReferenceExpression>)cur;
  }
  
  private List<SqlReferenceExpression> createReferences(SqlReferenceElementType type, String text, String separator) {
    // A blank name gives an empty list, which is cached like any other list. Otherwise the text is
    // cut at each separator: with "||", the name "a||b" yields references for a and b, and blank
    // pieces are dropped because createReference returns null for them.
    if (StringUtil.isEmptyOrSpaces(text)) return Collections.emptyList();
    List<SqlReferenceExpression> list = new SmartList<SqlReferenceExpression>();
    for (String s : StringUtil.split(text, separator)) {
      ContainerUtil.addIfNotNull(list, createReference(type, s));
    }
    return list;
  }
  
  @Nullable
  protected SqlReferenceExpression createReference(@NotNull SqlReferenceElementType type, @Nullable String text) {
    if (StringUtil.isEmptyOrSpaces(text)) return null;
    // getPsi supplies both the dialect and the context element for the parsed reference.
    T psi = getPsi();
    SqlLanguageDialect language = SqlImplUtil.getSqlDialectSafe(psi);
    return SqlPsiElementFactory.createReferenceFromText(text, language, type, psi);
  }
}
