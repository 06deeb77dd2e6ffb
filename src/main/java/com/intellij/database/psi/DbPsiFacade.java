package com.intellij.database.psi;

import com.intellij.database.model.DasDataSource;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** The data sources of a project, as PSI. */
public final class DbPsiFacade {
  private static final Map<Project, DbPsiFacade> ourInstances = new WeakHashMap<>();

  private final Project myProject;
  private final List<DbDataSource> myDataSources = new ArrayList<>();

  private DbPsiFacade(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull DbPsiFacade getInstance(@NotNull Project project) {
    // One facade per project, made on first request; the lock guards WeakHashMap, which is not
    // synchronized.
    synchronized (ourInstances) {
      return ourInstances.computeIfAbsent(project, DbPsiFacade::new);
    }
  }

  public synchronized @Nullable DbDataSource findDataSource(@Nullable String uniqueId) {
    for (DbDataSource ds : myDataSources) {
      // The first match in the order added; a null id matches nothing.
      if (ds.getUniqueId().equals(uniqueId)) return ds;
    }
    return null;
  }

  /** Adds a data source to the project (the host does, e.g. for a model built from DDL files). */
  public synchronized @NotNull DbDataSource addDataSource(@NotNull DasDataSource source) {
    // Always a new PSI: adding the same source twice gives two entries, and lookups return the
    // first.
    DbDataSource ds = new DbDataSourceImpl(myProject, source);
    myDataSources.add(ds);
    return ds;
  }
}
