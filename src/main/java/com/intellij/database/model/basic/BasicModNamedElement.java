/*
 * Supplies the shared property id under which names are stored.
 */
package com.intellij.database.model.basic;

import com.intellij.database.model.meta.BasicMetaPropertyId;

public interface BasicModNamedElement extends BasicElement {
  BasicMetaPropertyId NAME = new BasicMetaPropertyId("name");
}
