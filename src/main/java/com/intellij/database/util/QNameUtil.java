package com.intellij.database.util;

import com.intellij.database.model.DasObject;
import com.intellij.database.script.generator.NamingServices;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class QNameUtil {
  private QNameUtil() {
  }

  /** The dot-separated names from the top of the model down to the object, quoted where a script would quote them. */
  public static @NotNull String getQualifiedName(@Nullable DasObject object) {
    // A null object gives an empty name, not an exception.
    if (object == null) return "";
    var naming = NamingServices.getNamingService(DbImplUtilCore.getDbms(object));
    ObjectPath path = ObjectPaths.of(object);
    return path.reduce(new StringBuilder(), (sb, p) -> {
      // Quoted parts go through enquote; all the others go through catToScript.
      String name = p.quoted ? naming.enquote(p.name, p.kind) : naming.catToScript(p.name, p.kind);
      // There is no dot before the first part, e.g. schema.table.
      return sb.append(sb.length() == 0 ? "" : ".").append(name);
    }).toString();
  }
}
