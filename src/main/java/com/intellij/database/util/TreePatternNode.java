/*
 * Builds the nodes of a selection tree: each node pairs a naming, which decides by list membership
 * whether an object name is accepted, with groups that select the node's children kind by kind.
 * Positive and negative namings share the name list and the matching rule, and differ only in
 * whether a listed name is accepted or rejected. Equality of namings looks at the concrete class
 * and the list; TreePatternUtils relies on it to line up nodes of different patterns when merging.
 */
package com.intellij.database.util;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.ObjectName;
import org.jetbrains.annotations.NotNull;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/** A level of a {@link TreePattern}: the objects its naming accepts, and for their children one group per kind. */
public final class TreePatternNode {
  public static final TreePatternNode[] EMPTY_ARRAY = new TreePatternNode[0];

  public final @NotNull BaseNaming naming;
  public final @NotNull Group @NotNull [] groups;

  public TreePatternNode(@NotNull BaseNaming naming, @NotNull Group @NotNull ... groups) {
    this.naming = naming;
    this.groups = groups;
  }

  /** Which names a node accepts. */
  public abstract static class BaseNaming {
    public final @NotNull List<ObjectName> names;

    BaseNaming(@NotNull ObjectName... names) {
      this.names = List.of(names);
    }

    public abstract boolean accepts(@NotNull String name, boolean caseSensitive);

    boolean listed(@NotNull String name, boolean caseSensitive) {
      for (ObjectName n : names) {
        // A quoted listed name, or any name when the caller asks for case sensitivity, must match
        // exactly; otherwise case is ignored, so a listed unquoted ORDERS accepts orders.
        if (n.quoted || caseSensitive ? n.name.equals(name) : n.name.equalsIgnoreCase(name)) return true;
      }
      return false;
    }

    @Override
    public boolean equals(Object o) {
      // Comparing classes keeps a positive and a negative naming with the same names apart, e.g.
      // +[a] and -[a].
      return o != null && o.getClass() == getClass() && names.equals(((BaseNaming)o).names);
    }

    @Override
    public int hashCode() { return Objects.hash(getClass(), names); }
  }

  /** Exactly the names listed. */
  public static final class PositiveNaming extends BaseNaming {
    public PositiveNaming(@NotNull ObjectName... names) { super(names); }

    @Override
    public boolean accepts(@NotNull String name, boolean caseSensitive) { return listed(name, caseSensitive); }
  }

  /** Every name but the ones listed; with none listed, every name. */
  public static final class NegativeNaming extends BaseNaming {
    public NegativeNaming(@NotNull ObjectName... names) { super(names); }

    @Override
    public boolean accepts(@NotNull String name, boolean caseSensitive) { return !listed(name, caseSensitive); }
  }

  /** The children of one kind a node selects. */
  public static final class Group {
    public final @NotNull ObjectKind kind;
    public final @NotNull TreePatternNode @NotNull [] children;

    public Group(@NotNull ObjectKind kind, @NotNull TreePatternNode @NotNull ... children) {
      this.kind = kind;
      this.children = children;
    }

    @Override
    public String toString() { return kind + Arrays.toString(children); }
  }

  @Override
  public String toString() {
    // A minus sign for a negative naming or a plus for a positive one, then the names, then the
    // groups only when there are any.
    return (naming instanceof NegativeNaming ? "-" : "+") + naming.names + (groups.length == 0 ? "" : Arrays.toString(groups));
  }
}
