package com.intellij.database.types;

/** A named type not yet looked up in a model. */
public interface DasUnresolvedTypeReference extends DasType {
}
