package com.intellij.sql.dialects;

import com.intellij.database.psi.DbDataSource;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Which data sources the SQL files of a project run against; copies of a file (completion) share its mapping. */
public final class SqlDataSourceMappings {
  /**
   * Weak keys let a closed project's mappings be collected. The WeakHashMap is not thread-safe, so
   * every access holds its lock.
   */
  private static final Map<Project, SqlDataSourceMappings> ourInstances = new WeakHashMap<>();

  /**
   * Keys are a virtual file, or a PSI file that has none; see key.
   */
  private final Map<Object, List<DbDataSource>> myMappings = new HashMap<>();

  public static @NotNull SqlDataSourceMappings getInstance(@NotNull Project project) {
    synchronized (ourInstances) {
      return ourInstances.computeIfAbsent(project, p -> new SqlDataSourceMappings());
    }
  }

  public synchronized void setDataSources(@NotNull PsiFile file, @NotNull List<DbDataSource> dataSources) {
    // Stores an immutable copy, so later changes to the caller's list do not show. List.copyOf
    // throws on null elements.
    myMappings.put(key(file), List.copyOf(dataSources));
  }

  public synchronized @NotNull List<DbDataSource> getDataSources(@Nullable PsiFile file) {
    // A null file maps to an empty list.
    return file == null ? List.of() : myMappings.getOrDefault(key(file), List.of());
  }

  /** The data sources that define the file's context (its DBMS); here the mapped ones. */
  public @NotNull List<DbDataSource> getProvidedDataSources(@Nullable PsiFile file) {
    return getDataSources(file);
  }

  private static @NotNull Object key(@NotNull PsiFile file) {
    PsiFile original = file.getOriginalFile();
    // Keyed by the original file, so copies share its mapping. A file with no virtual file is
    // keyed by the PSI file itself.
    return original.getVirtualFile() != null ? original.getVirtualFile() : original;
  }
}
