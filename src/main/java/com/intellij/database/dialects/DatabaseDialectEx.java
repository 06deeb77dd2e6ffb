package com.intellij.database.dialects;

import com.intellij.database.model.CasingProvider;
import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DdlBuilder;
import org.jetbrains.annotations.NotNull;

public interface DatabaseDialectEx extends DatabaseDialect, CasingProvider {
  /** The kind of the namespaces a session's search path lists. */
  @NotNull ObjectKind getSearchPathObjectKind();

  /**
   * Adds the parameter list of the routine ({@code (a int, b text)}) to the builder, the parameter names with
   * {@code withNames}, and {@code RETURNS type} with {@code withReturn}.
   */
  default @NotNull DdlBuilder sqlDefinePrototype(@NotNull DdlBuilder builder, @NotNull DasRoutine routine, boolean withReturn, boolean withNames) {
    // For f(a int, b text) returning int, with both flags set, this gives (a int, b text) returns
    // int.
    builder.symbol("(");
    boolean first = true;
    for (DasArgument p : DasUtil.getParameters(routine)) {
      if (!first) builder.symbol(",").space();
      first = false;
      // A parameter without a name is written as its type alone, even with withNames.
      if (withNames && !DasUtil.isNoName(p.getName())) builder.identifier(p.getName()).space();
      builder.type(p);
    }
    builder.symbol(")");
    DasArgument ret = routine.getReturnArgument();
    // With no return argument, nothing follows the closing parenthesis, whatever withReturn is.
    if (withReturn && ret != null) builder.space().keyword("returns").space().type(ret);
    return builder;
  }
}
