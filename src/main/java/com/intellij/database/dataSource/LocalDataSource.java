package com.intellij.database.dataSource;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasModel;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.Version;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

/** A data source whose model is held here, e.g. built from DDL scripts. */
public final class LocalDataSource implements DasDataSource {
  private final String myName;
  private final String myUniqueId;
  private final Dbms myDbms;
  private final DasModel myModel;
  private final @Nullable String myVersion;
  /**
   * Insertion-ordered. It starts empty and is filled only through the live map that
   * getLinkedDataSourceIds returns.
   */
  private final Map<ObjectPath, String> myLinkedDataSourceIds = new LinkedHashMap<>();

  public LocalDataSource(@NotNull String name, @NotNull String uniqueId, @NotNull Dbms dbms, @NotNull DasModel model, @Nullable String version) {
    myName = name;
    myUniqueId = uniqueId;
    myDbms = dbms;
    myModel = model;
    myVersion = version;
  }

  @Override
  public @NotNull String getName() { return myName; }

  @Override
  public @NotNull String getUniqueId() { return myUniqueId; }

  @Override
  public @NotNull Dbms getDbms() { return myDbms; }

  @Override
  public @NotNull DasModel getModel() { return myModel; }

  /**
   * The stored version string is parsed again on every call.
   */
  @Override
  public @Nullable Version getVersion() { return Version.parse(myVersion); }

  /** The data sources that links of the model (such as database links) lead to, by the link's path. */
  public @NotNull Map<ObjectPath, String> getLinkedDataSourceIds() { return myLinkedDataSourceIds; }
}
