package com.intellij.database.psi;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.symbols.DasPsiSymbol;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** An object of a data source's model as PSI; it is its own symbol. */
public interface DbElement extends DasObject, DasPsiSymbol {
  @NotNull DbDataSource getDataSource();

  /** The model object this element shows. */
  @NotNull Object getDelegate();

  @Override
  @Nullable DbElement getDasParent();

  @Override
  @NotNull JBIterable<? extends DbElement> getDasChildren(@Nullable ObjectKind kind);

  /**
   * The element is its own symbol, so the symbol's object is the element, not its delegate.
   */
  @Override
  default @NotNull DasObject getDasObject() { return this; }
}
