package com.intellij.database.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.basic.BasicHierarchicalObject;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.sql.psi.SqlStatement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.Map;

/** Turns SQL definitions and statements of one DBMS into model objects. */
public abstract class SqlObjectBuilder {
  /**
   * Builders are registered under this name and chosen by their "dbms" attribute.
   */
  public static final Extension EP = new Extension("com.intellij.database.sqlObjectBuilder");

  /** Fills the target from the definition. */
  public abstract void build(@NotNull BasicModElement target, @NotNull DasObject source, @NotNull Context context);

  /** Applies a statement that is no definition (ALTER, COMMENT ON...) to the objects built so far. */
  public abstract void build(@NotNull SqlStatement statement, @NotNull Context context);

  /** Completes an object once its children are in place. */
  public abstract void finalize(@NotNull BasicModElement element);

  /** Resolves the references the object and its children hold by name to the model's objects. */
  public abstract void materializeInlineReferences(@NotNull BasicHierarchicalObject object);

  public static final class Extension {
    private final String myName;

    Extension(@NotNull String name) {
      myName = name;
    }

    /** The builder registered for the DBMS, else the one registered without a DBMS or for UNKNOWN. */
    public @NotNull SqlObjectBuilder forDbms(@NotNull Dbms dbms) {
      // A builder for the exact DBMS wins wherever it is listed. Otherwise the first builder with
      // no DBMS, an empty one, or UNKNOWN is used.
      SqlObjectBuilder fallback = null;
      for (PluginManagerCore.ExtensionBean bean : PluginManagerCore.getExtensions(myName)) {
        String attr = bean.getAttribute("dbms");
        if (dbms.getName().equals(attr)) return (SqlObjectBuilder)bean.instance();
        if (fallback == null && (attr == null || attr.isEmpty() || Dbms.UNKNOWN.getName().equals(attr))) {
          fallback = (SqlObjectBuilder)bean.instance();
        }
      }
      // With neither an exact match nor a fallback this throws, so the method never returns null.
      if (fallback == null) throw new IllegalStateException("No " + myName + " for " + dbms.getName());
      return fallback;
    }
  }

  public static class Context {
  }

  public interface ContextWithSource {
    /** Whether source texts (view queries, routine bodies) are kept in the model. */
    boolean withSource();
  }

  public interface ResolvingContext {
    @Nullable BasicModElement resolve(@NotNull DasObject object);
  }

  /** Building for a stub: extra properties go to the map. */
  public static class StubContext extends Context {
    /**
     * Collects the extra properties produced while building for a stub, keyed by name.
     */
    public final Map<String, String> properties = new HashMap<>();
  }
}
