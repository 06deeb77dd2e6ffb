/*
 * Holds a fixed name, DBMS, model and file list for a data source built from SQL files. The name
 * also serves as the unique id, so two sources with the same name have the same id. There is never
 * a parent data source or a version.
 */
package com.intellij.sql.database;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasModel;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.util.Version;
import com.intellij.sql.psi.SqlFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** A data source defined by SQL files, with no parent; its model is the one built from those files. */
public final class SqlDataSourceImpl implements SqlDataSource {
  private final String myName;
  private final Dbms myDbms;
  private final DasModel myModel;
  private final List<SqlFile> myFiles;

  public SqlDataSourceImpl(@NotNull String name, @NotNull Dbms dbms, @NotNull DasModel model, @NotNull List<SqlFile> files) {
    myName = name;
    myDbms = dbms;
    myModel = model;
    // List.copyOf takes an unmodifiable snapshot, so later changes to the caller's list are not
    // seen here; a null element makes it throw.
    myFiles = List.copyOf(files);
  }

  @Override
  public @Nullable DbDataSource getParentDataSource() { return null; }

  @Override
  public @NotNull List<SqlFile> getSqlFiles() { return myFiles; }

  @Override
  public @NotNull String getName() { return myName; }

  @Override
  public @NotNull String getUniqueId() { return myName; }

  @Override
  public @NotNull DasModel getModel() { return myModel; }

  @Override
  public @NotNull Dbms getDbms() { return myDbms; }

  @Override
  public @Nullable Version getVersion() { return null; }
}
