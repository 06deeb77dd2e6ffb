package com.intellij.sql.psi.impl;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasNamed;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.sql.psi.SqlCommonKeywords;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlStringLiteralExpression;
import java.util.List;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SqlImplUtil {

  // Builds named column symbols for a VALUES table, choosing column names and quoting per dialect.
  public static class ValuesTableType extends ValuesTableTypeBase {
    private String myColumnNamePrefix;

    public ValuesTableType(@Nullable PsiElement expressionList,
                           @NotNull List<SqlExpression> expressions,
                           @NotNull Dbms dbms) {
      super(expressionList, expressions, dbms);
    }

    @Override
    protected void initCustom(@NotNull Dbms dbms) {
      // initCustom is expected to run before any createColumn call. If it did not,
      // myColumnNamePrefix would still be null when calcColumnName and needQuotes use it as a
      // @NotNull prefix.
      myColumnNamePrefix = getColumnNamePrefix(dbms);
    }

    @Override
    protected SqlColumnSymbol createColumn(int index, @NotNull SqlExpression expression, @NotNull Dbms dbms) {
      String name = calcColumnName(index, myColumnNamePrefix, dbms);
      boolean needQuotes = needQuotes(index, myColumnNamePrefix, dbms);
      return new ValueTypeColumnSymbol(name, needQuotes, expression, index, null, null);
    }

    @NotNull
    private static String getColumnNamePrefix(@NotNull Dbms dbms) {
      // An empty prefix means names come from the column elements themselves and not from prefix
      // plus number.
      if (dbms.isH2() || dbms.isHsqldb()) return "C";
      if (dbms.isSqlite() || dbms == Dbms.POSTGRES || dbms == Dbms.GREENPLUM || dbms == Dbms.COCKROACH) return "column";
      if (dbms.isSnowflake()) return "COLUMN";
      if (dbms.isHive()) return "col";
      return "";
    }

    @NotNull
    private String calcColumnName(int index,
                                  @NotNull String prefix,
                                  @NotNull Dbms dbms) {
      PsiElement columnElement = getColumnElement(index);
      if (dbms.isHive() && columnElement instanceof DasNamed) {
        String name = ((DasNamed)columnElement).getName();
        return name;
      }
      if (dbms.isBigQuery()) {
        IElementType startType = PsiUtilCore.getElementType(myExpressionList.getFirstChild());
        // BigQuery takes element names only when the expression list starts with STRUCT. Otherwise
        // every column is unnamed (""), whatever the dbms prefix is.
        return startType == SqlCommonKeywords.SQL_STRUCT && columnElement instanceof DasNamed ? ((DasNamed)columnElement).getName() : "";
      }
      // Hive and BigQuery have already returned, so only the remaining dialects see the 1-based
      // index. Without the shift, the first H2 column would come out as "C0" instead of "C1".
      index += 1; // from 0-based to 1-based
      if (!prefix.isEmpty()) return prefix + index;
      if (dbms == Dbms.MARIA) {
        String mariaName = columnElement instanceof SqlStringLiteralExpression ?
                           StringUtil.notNullize(((SqlStringLiteralExpression)columnElement).getValue()) : columnElement.getText();
        return mariaName;
      }
      // With no prefix and no definition, the name is the 1-based index, so the third column
      // becomes "3".
      String columnName = columnElement instanceof SqlDefinition ? ((SqlDefinition)columnElement).getName() : String.valueOf(index);
      return columnName;
    }

    private boolean needQuotes(int index,
                               @NotNull String prefix,
                               @NotNull Dbms dbms) {
      PsiElement columnElement = getColumnElement(index);
      if (dbms.isHive() && columnElement instanceof DasNamed) {
        return ((DasNamed)columnElement).isQuoted();
      }
      // Generated names such as "C1" or "column2" are left unquoted. Names taken from the
      // elements, which are used when there is no prefix, are marked as quoted.
      return prefix.isEmpty();
    }
  }
}
