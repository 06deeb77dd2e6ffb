package com.intellij.sql.psi.impl;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.DasTypedObject;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.PsiColumn;
import com.intellij.database.psi.DbPresentationCore;
import com.intellij.database.symbols.PsiColumnWithSymbol;
import com.intellij.database.types.DasType;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.lang.BracePair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.RenameableFakePsiElement;
import com.intellij.sql.psi.SqlCommonTokens;
import com.intellij.sql.psi.SqlDbElementType;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlNameElement;
import com.intellij.sql.psi.SqlTableDefinition;
import com.intellij.sql.psi.SqlTableType;
import com.intellij.sql.psi.SqlTokens;
import com.intellij.sql.psi.SqlTypeElement;
import com.intellij.sql.psi.SqlTypedDefinition;
import com.intellij.sql.psi.SqlVisitor;
import com.intellij.util.ObjectUtils;

import icons.DatabaseIcons;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.swing.Icon;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SqlImplUtil {
  public static final class TokenSets {
    /**
     * The third argument marks a pair as structural. Only parentheses are structural; the other
     * pairs are matched as plain brackets.
     */
    public static final BracePair[] BRACE_PAIRS = {
      new BracePair(SqlCommonTokens.SQL_LEFT_PAREN, SqlCommonTokens.SQL_RIGHT_PAREN, true),
      new BracePair(SqlCommonTokens.SQL_LEFT_BRACE, SqlCommonTokens.SQL_RIGHT_BRACE, false),
      new BracePair(SqlCommonTokens.SQL_LEFT_BRACKET, SqlCommonTokens.SQL_RIGHT_BRACKET, false),
      new BracePair(SqlCommonTokens.SQL_LEFT_ANGLES, SqlCommonTokens.SQL_RIGHT_ANGLES, false),
      new BracePair(SqlTokens.SQL_CUSTOM_LQUOTE, SqlTokens.SQL_CUSTOM_RQUOTE, false),
      new BracePair(SqlTokens.SQL_CUSTOM_PARAM_LQUOTE, SqlTokens.SQL_CUSTOM_PARAM_RQUOTE, false)
    };
  }

  /**
   * Placeholder table with no name and no columns of its own. It is reported as quoted and as
   * neither system nor temporary.
   */
  private static class EmptyTable implements DasTable {
    @Override
    public @NotNull ObjectKind getKind() {
      return SqlDbElementType.TABLE;
    }

    @Override
    public @NotNull String getName() {
      return DasUtil.NO_NAME;
    }

    @Override
    public boolean isQuoted() {
      return true;
    }

    public boolean isSystem() {
      return false;
    }

    public boolean isTemporary() {
      return false;
    }

    public @NotNull Set<DasColumn.Attribute> getColumnAttrs(@Nullable DasColumn c) {
      if (c instanceof PsiElement && getSqlDialectSafe((PsiElement)c).isAutoIncrementColumn(c)) {
        return EnumSet.of(DasColumn.Attribute.AUTO_GENERATED);
      }

      return DasUtil.NO_ATTRS;
    }

    @Override
    public @Nullable String getComment() {
      return null;
    }
  }

  public static class Column {
    public final String name;
    public final DasType dasType;
    public final PsiElement element;
    public final PsiElement sourceElement;

    public Column(String name, DasType dasType, @NotNull PsiElement element, PsiElement sourceElement) {
      this.name = name;
      this.dasType = dasType;
      this.element = element;
      this.sourceElement = sourceElement;
    }
  }

  private static class MyColumnInfo extends RenameableFakePsiElement implements PsiColumn, SqlTypedDefinition, PsiColumnWithSymbol {
    final SqlTableDefinition myTableInfo;
    final int myIndex;
    final SqlTableType myTableType;
    final DasObject myInfo;

    MyColumnInfo(@NotNull SqlTableDefinition parent, int index, @NotNull SqlTableType tableType) {
      // The fake element is anchored to the table definition's file. Parent and navigation are
      // given by the overrides below.
      super(parent.getContainingFile());

      myTableInfo = parent;
      myIndex = index;
      myTableType = tableType;
      PsiElement columnElement = tableType.getSourceColumnElement(index);
      // Null when the source element is not a DasObject. getComment, isNotNull and getDefault then
      // fall back to null, false and null.
      myInfo = ObjectUtils.tryCast(columnElement, DasObject.class);
    }

    @Override
    public @NotNull Dbms getDbms() {
      Dbms sqlDialectDbms = getSqlDialectDbms(myTableInfo);
      return sqlDialectDbms;
    }

    @Override
    public @NotNull PsiColumn getDasObject() {
      return this;
    }

    @Override
    public boolean isNameQuoted() {
      return myTableType.isColumnQuoted(myIndex);
    }

    @Override
    public DasTable getTable() {
      return myTableInfo;
    }

    @Override
    public @NotNull ObjectKind getKind() {
      return SqlDbElementType.COLUMN;
    }

    @Override
    public @NotNull String getName() {
      // A column without a name reports DasUtil.NO_NAME instead of null, keeping the @NotNull
      // contract.
      return StringUtil.notNullize(myTableType.getColumnName(myIndex), DasUtil.NO_NAME);
    }

    @Override
    public String getComment() {
      return myInfo == null ? null : myInfo.getComment();
    }

    @Override
    public DasObject getDasParent() {
      return getTable();
    }

    public @Nullable SqlTypeElement getTypeElement() {
      return null;
    }

    @Override
    public @NotNull DasType getDasType() {
      return myTableType.getColumnDasType(myIndex);
    }

    @Override
    public boolean isNotNull() {
      return myInfo instanceof DasTypedObject && ((DasTypedObject)myInfo).isNotNull();
    }

    @Override
    public String getDefault() {
      return myInfo instanceof DasTypedObject ? ((DasTypedObject)myInfo).getDefault() : null;
    }

    @Override
    public PsiElement getParent() {
      return myTableInfo;
    }

    public String getTypeName() {
      // The type name depends on the kind and the table's DBMS, not on the column's data type.
      return DbPresentationCore.getPresentableName(getKind(), DbImplUtilCore.getDbms((DasObject)myTableInfo));
    }

    public Icon getIcon() {
      return DatabaseIcons.Col;
    }

    @Override
    public @NotNull PsiElement getNavigationElement() {
      // Navigation goes to the column's element in the table type, such as the VALUES expression,
      // not to this fake element.
      return myTableType.getColumnElement(myIndex);
    }

    public short getPosition() {
      // Position is 1-based while myIndex is 0-based, so index 0 gives position 1. The cast to
      // short wraps for indexes of 32767 and above.
      return (short)(myIndex + 1);
    }

    public @Nullable SqlNameElement getNameElement() {
      return null;
    }

    public @Nullable PsiElement getNameIdentifier() {
      return null;
    }

    @Override
    public void accept(SqlVisitor visitor) {
      visitor.visitSqlElement(this);
    }

    public void acceptChildren(SqlVisitor visitor) {
      SqlImplUtil.acceptChildren(this, visitor);
    }

    @Override
    public boolean isEquivalentTo(PsiElement another) {
      if (another instanceof MyColumnInfo) {
        MyColumnInfo info = (MyColumnInfo)another;
        // Two instances are equivalent when they share the index, the table and the source info.
        // Two null source infos count as equal.
        return myIndex == info.myIndex && Objects.equals(myTableInfo, info.myTableInfo) && Objects.equals(myInfo, info.myInfo);
      }
      return false;
    }
  }

  public abstract static class ValuesTableTypeBase extends SqlTableTypeBase {
    protected final PsiElement myExpressionList;
    private final List<SqlExpression> myExpressions;
    private final List<SqlColumnSymbol> myColumns = new ArrayList<>();

    protected ValuesTableTypeBase(@Nullable PsiElement expressionList, @NotNull List<SqlExpression> expressions, @NotNull Dbms dbms) {
      myExpressionList = expressionList;
      myExpressions = expressions;
      // Runs inside the base constructor, before any subclass field initializers and before any
      // column is created. Overrides must not read subclass fields, which are still at their
      // defaults here.
      initCustom(dbms);
      // Builds columns in expression order, so myColumns.get(i) always belongs to
      // myExpressions.get(i). The getters below index both lists with the same i and depend on
      // this.
      for (int i = 0, expressionsSize = expressions.size(); i < expressionsSize; i++) {
        SqlExpression expression = expressions.get(i);
        SqlColumnSymbol symbol = createColumn(i, expression, dbms);
        myColumns.add(symbol);
      }
    }

    protected void initCustom(@NotNull Dbms dbms) {
    }

    /**
     * Called once per expression during construction, with i running from 0 upward. Subclass
     * fields are not yet initialized when this runs.
     */
    protected abstract SqlColumnSymbol createColumn(int i, @NotNull SqlExpression expression, @NotNull Dbms dbms);

    @Override
    public @NotNull DataType toDataType() {
      return DataType.UNKNOWN;
    }

    @Override
    public @NotNull List<DasObject> getMethods() {
      return Collections.emptyList();
    }

    @Override
    public int getColumnCount() {
      // Equals myColumns.size(), since the constructor adds exactly one column per expression.
      return myExpressions.size();
    }

    @Override
    public String getColumnName(int i) {
      return myColumns.get(i).getName();
    }

    @Override
    public boolean isColumnQuoted(int i) {
      return myColumns.get(i).isQuoted();
    }

    @Override
    public DasType getColumnDasType(int i) {
      // The type comes from the expression rather than the column symbol, so it reflects the
      // expression's current type.
      return myExpressions.get(i).getDasType();
    }

    @Override
    public @Nullable PsiElement getColumnQualifier(int i) {
      // Every column shares the same qualifier, which is null when no expression list was given.
      return myExpressionList;
    }

    @Override
    public @NotNull PsiElement getColumnElement(int i) {
      return myExpressions.get(i);
    }

    @Override
    public @Nullable PsiElement getSourceColumnElement(int i) {
      // The source element is the column symbol itself. MyColumnInfo casts it to DasObject to read
      // its comment, nullability and default.
      return myColumns.get(i);
    }
  }

  public static class ValueTypeColumnSymbol extends SqlColumnSymbol {
    public ValueTypeColumnSymbol(@NotNull String name,
                                 boolean quoted,
                                 @NotNull SqlExpression expression,
                                 int index,
                                 @Nullable PsiElement targetDefinition,
                                 @Nullable PsiElement qualifier) {
      super(name, quoted, expression, index, targetDefinition, qualifier);
    }

    @Override
    public @NotNull DasType getType() {
      // Casts the context element to SqlExpression. The constructor always passes the expression
      // as that element, and the type is re-read from it on every call.
      return ((SqlExpression)getContextElement()).getDasType();
    }
  }
}
