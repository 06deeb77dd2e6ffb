/*
 * Node type that carries the object kind its references target; SqlReferenceExpression.getKind
 * reads that kind from here.
 */
package com.intellij.sql.psi;

import com.intellij.database.model.ObjectKind;
import com.intellij.sql.util.SqlTokenRegistry;

import org.jetbrains.annotations.NotNull;

/** A reference node type; the kind tells what objects the reference may name. */
public class SqlReferenceElementType extends SqlElementType {
  private final ObjectKind myTargetKind;

  /**
   * Direct construction skips the registry lookup that get performs.
   */
  public SqlReferenceElementType(@NotNull String debugName, @NotNull ObjectKind targetKind) {
    super(debugName);
    myTargetKind = targetKind;
  }

  public static @NotNull SqlReferenceElementType get(@NotNull String debugName, @NotNull ObjectKind targetKind) {
    // Asks the registry for the composite type with this debug name, passing a lambda that builds
    // one carrying targetKind.
    return (SqlReferenceElementType)SqlTokenRegistry.getCompositeType(debugName, n -> new SqlReferenceElementType(n, targetKind));
  }

  public @NotNull ObjectKind getTargetKind() {
    return myTargetKind;
  }
}
