/*
 * Presents a model object as a fake, renameable PSI element tied to a project, and also as a
 * symbol. Kind, name, quoting and DBMS are delegated to the wrapped object. Equality and the hash
 * code also delegate to the object, so wrappers around equal objects are interchangeable, for
 * example as map keys.
 */
package com.intellij.sql.symbols;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.symbols.DasSymbol;
import com.intellij.openapi.project.Project;
import com.intellij.psi.impl.RenameableFakePsiElement;
import com.intellij.sql.psi.impl.SqlImplUtil;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/** A model object (e.g. of a data source) presented as PSI and as a symbol. */
public class DasPsiWrappingSymbol extends RenameableFakePsiElement implements DasSymbol {
  private final DasObject myObject;
  private final Project myProject;

  public DasPsiWrappingSymbol(@NotNull DasObject object, @NotNull Project project) {
    // The fake element is given a null parent.
    super(null);
    myObject = object;
    myProject = project;
  }

  @Override
  public @NotNull Project getProject() {
    return myProject;
  }

  public @NotNull DasObject getDasObject() {
    return myObject;
  }

  public @NotNull ObjectKind getKind() {
    return myObject.getKind();
  }

  @Override
  public @NotNull String getName() {
    return myObject.getName();
  }

  public boolean isQuoted() {
    return myObject.isQuoted();
  }

  public @NotNull Dbms getDbms() {
    return SqlImplUtil.getDbms(myObject);
  }

  @Override
  public boolean isValid() {
    // Always true, whatever the state of the wrapped object.
    return true;
  }

  @Override
  public String getTypeName() {
    // Uses the kind's toString(), while DasSymbolUtil.getTypeName uses the kind's name().
    return getKind().toString();
  }

  @Override
  public Icon getIcon() {
    // No icon is provided here; DasSymbolUtil.getIcon looks icons up by kind instead.
    return null;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof DasPsiWrappingSymbol && ((DasPsiWrappingSymbol)o).myObject.equals(myObject);
  }

  @Override
  public int hashCode() {
    return myObject.hashCode();
  }

  @Override
  public String toString() {
    return myObject.toString();
  }
}
