/*
 * Definition that is also a DasTypedObject, with an optional type element.
 */
package com.intellij.sql.psi;

import com.intellij.database.model.DasTypedObject;

import org.jetbrains.annotations.Nullable;

public interface SqlTypedDefinition extends SqlDefinition, DasTypedObject {
  @Nullable SqlTypeElement getTypeElement();
}
