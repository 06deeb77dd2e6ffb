/*
 * Defines a fixed set of DBMS constants, each with an internal name, which `toString` returns, and
 * a display name. The constructor is private, so no other instances exist, and every `is…` check
 * compares identity with `==`.
 */
package com.intellij.database;

import icons.DatabaseIcons;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;
import java.util.Set;

public final class Dbms {
  public static final Dbms UNKNOWN = new Dbms("UNKNOWN", "Generic SQL");
  public static final Dbms ORACLE = new Dbms("ORACLE", "Oracle");
  public static final Dbms POSTGRES = new Dbms("POSTGRES", "PostgreSQL");
  public static final Dbms GREENPLUM = new Dbms("GREENPLUM", "Greenplum");
  public static final Dbms COCKROACH = new Dbms("COCKROACH", "CockroachDB");
  public static final Dbms VERTICA = new Dbms("VERTICA", "Vertica");
  public static final Dbms MYSQL = new Dbms("MYSQL", "MySQL");
  public static final Dbms MARIA = new Dbms("MARIA", "MariaDB");
  public static final Dbms MSSQL = new Dbms("MSSQL", "Microsoft SQL Server");
  public static final Dbms SYBASE = new Dbms("SYBASE", "Sybase ASE");
  public static final Dbms DB2 = new Dbms("DB2", "Db2");
  public static final Dbms DERBY = new Dbms("DERBY", "Apache Derby");
  public static final Dbms H2 = new Dbms("H2", "H2");
  public static final Dbms HSQL = new Dbms("HSQL", "HSQLDB");
  public static final Dbms SQLITE = new Dbms("SQLITE", "SQLite");
  public static final Dbms HIVE = new Dbms("HIVE", "Apache Hive");
  public static final Dbms SNOWFLAKE = new Dbms("SNOWFLAKE", "Snowflake");
  public static final Dbms BIGQUERY = new Dbms("BIGQUERY", "BigQuery");
  public static final Dbms CLICKHOUSE = new Dbms("CLICKHOUSE", "ClickHouse");
  public static final Dbms EXASOL = new Dbms("EXASOL", "Exasol");

  /**
   * Test membership with `in`, e.g. `MARIA.in(MYSQL_LIKE)` is true while `MARIA.isOracle()` is
   * false.
   */
  public static final Set<Dbms> MYSQL_LIKE = Set.of(MYSQL, MARIA);

  private final String myName;
  private final String myDisplayName;

  private Dbms(@NotNull String name, @NotNull String displayName) {
    myName = name;
    myDisplayName = displayName;
  }

  public @NotNull String getName() { return myName; }

  public @NotNull String getDisplayName() { return myDisplayName; }

  /**
   * All DBMSs return the same script icon.
   */
  public @NotNull Icon getIcon() { return DatabaseIcons.SqlScript; }

  public boolean in(@NotNull Set<Dbms> set) { return set.contains(this); }

  public boolean isOracle() { return this == ORACLE; }
  public boolean isPostgres() { return this == POSTGRES; }
  public boolean isVertica() { return this == VERTICA; }
  public boolean isMicrosoft() { return this == MSSQL; }
  /**
   * Unlike `isMicrosoft`, this is also true for SYBASE, so it covers both Transact-SQL systems.
   */
  public boolean isTransactSql() { return this == MSSQL || this == SYBASE; }
  public boolean isDb2() { return this == DB2; }
  public boolean isDerby() { return this == DERBY; }
  public boolean isH2() { return this == H2; }
  public boolean isHsqldb() { return this == HSQL; }
  public boolean isSqlite() { return this == SQLITE; }
  public boolean isHive() { return this == HIVE; }
  public boolean isSnowflake() { return this == SNOWFLAKE; }
  public boolean isBigQuery() { return this == BIGQUERY; }
  public boolean isClickHouse() { return this == CLICKHOUSE; }

  @Override
  public String toString() { return myName; }
}
