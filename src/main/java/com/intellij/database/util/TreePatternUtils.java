package com.intellij.database.util;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.TreePatternNode.BaseNaming;
import com.intellij.database.util.TreePatternNode.Group;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.*;

public final class TreePatternUtils {
  private TreePatternUtils() {
  }

  /** All that any of the patterns selects. */
  public static @NotNull TreePattern union(@NotNull Iterable<TreePattern> patterns) {
    List<TreePattern> list = new ArrayList<>();
    patterns.forEach(list::add);
    // The base factory's checks all pass, so every group and node of every pattern survives.
    return new GroupedGroupFactory() {}.merge(list);
  }

  /**
   * Drops the levels of the given kinds where {@code mask} is set: their nodes go, and with {@code keepChildren}
   * the groups below them move up in their place.
   */
  public static @NotNull TreePattern mask(@NotNull TreePattern pattern, ObjectKind @NotNull [] kinds, boolean @NotNull [] mask,
                                          boolean keepChildren) {
    Set<ObjectKind> masked = new HashSet<>();
    for (int i = 0; i < kinds.length; i++) {
      // kinds and mask are read pairwise, so mask must be at least as long as kinds.
      if (mask[i]) masked.add(kinds[i]);
    }
    return new TreePattern(mask(pattern.roots, masked, keepChildren));
  }

  private static Group @NotNull [] mask(Group @NotNull [] groups, @NotNull Set<ObjectKind> masked, boolean keepChildren) {
    List<Group> result = new ArrayList<>();
    for (Group g : groups) {
      if (!masked.contains(g.kind)) {
        List<TreePatternNode> nodes = new ArrayList<>();
        // Nodes are rebuilt because levels below them may be masked too.
        for (TreePatternNode n : g.children) nodes.add(new TreePatternNode(n.naming, mask(n.groups, masked, keepChildren)));
        result.add(new Group(g.kind, nodes.toArray(TreePatternNode.EMPTY_ARRAY)));
      }
      else if (keepChildren) {
        // A masked level adds no group itself. Its nodes' groups, masked in turn, are appended to
        // this level; without keepChildren they are dropped.
        for (TreePatternNode n : g.children) result.addAll(Arrays.asList(mask(n.groups, masked, true)));
      }
    }
    return result.toArray(new Group[0]);
  }

  /** Whether the pattern selects the object at the path (a node with no groups selects all below it). */
  public static boolean contains(@NotNull TreePattern pattern, @Nullable ObjectPath path) {
    // A null path is the model top, which every pattern contains.
    if (path == null) return true;
    List<ObjectPath> parts = new ArrayList<>();
    for (ObjectPath p = path; p != null; p = p.parent) parts.add(0, p);
    Group[] groups = pattern.roots;
    for (ObjectPath part : parts) {
      TreePatternNode match = null;
      for (Group g : groups) {
        if (g.kind != part.kind) continue;
        for (TreePatternNode n : g.children) {
          // The part's quoting decides case sensitivity. If several nodes accept the part, the
          // last one wins.
          if (n.naming.accepts(part.name, part.quoted)) match = n;
        }
      }
      if (match == null) return false;
      // A node without groups selects everything below it, so the rest of the path is not checked.
      if (match.groups.length == 0) return true;
      groups = match.groups;
    }
    // Every part matched down to the object.
    return true;
  }

  /**
   * Merges patterns level by level. At each level the groups of one kind, and the nodes of one naming, are taken
   * together, one entry per pattern in order (null where a pattern has none); the checks decide what stays.
   */
  public abstract static class GroupedGroupFactory {
    protected boolean checkGroup(BaseNaming naming, ObjectKind kind, @NotNull Iterable<Group> value) {
      return true;
    }

    protected boolean checkNode(BaseNaming naming, ObjectKind kind, @NotNull Iterable<TreePatternNode> value) {
      return true;
    }

    /** Whether a node whose groups were all dropped by the merge goes too. */
    protected boolean willDestroyEmpty(BaseNaming naming, ObjectKind kind, Iterable<TreePatternNode> groups) {
      return true;
    }

    /** Whether the children of a node that only one pattern has are merged (checked) too, or kept as they are. */
    public boolean mergeChildren() {
      return true;
    }

    public @NotNull TreePattern merge(@NotNull List<TreePattern> patterns) {
      List<Group[]> slots = new ArrayList<>();
      // A null pattern keeps its slot, so the entries stay aligned with the patterns' order.
      for (TreePattern p : patterns) slots.add(p == null ? null : p.roots);
      return new TreePattern(mergeGroups(null, slots));
    }

    private Group @NotNull [] mergeGroups(@Nullable BaseNaming naming, @NotNull List<Group[]> slots) {
      // The kinds keep the order in which they are first seen across the patterns.
      Set<ObjectKind> kinds = new LinkedHashSet<>();
      for (Group[] slot : slots) {
        if (slot != null) for (Group g : slot) kinds.add(g.kind);
      }
      List<Group> result = new ArrayList<>();
      for (ObjectKind kind : kinds) {
        List<Group> value = new ArrayList<>();
        // Each entry lines up with one pattern and is null where that pattern has no group of this
        // kind.
        for (Group[] slot : slots) value.add(slot == null ? null : find(slot, kind));
        if (!checkGroup(naming, kind, value)) continue;
        List<TreePatternNode[]> nodeSlots = new ArrayList<>();
        for (Group g : value) nodeSlots.add(g == null ? null : g.children);
        TreePatternNode[] nodes = mergeNodes(kind, nodeSlots);
        // A group whose nodes were all dropped is left out.
        if (nodes.length > 0) result.add(new Group(kind, nodes));
      }
      return result.toArray(new Group[0]);
    }

    private TreePatternNode @NotNull [] mergeNodes(@NotNull ObjectKind kind, @NotNull List<TreePatternNode[]> slots) {
      Set<BaseNaming> namings = new LinkedHashSet<>();
      for (TreePatternNode[] slot : slots) {
        if (slot != null) for (TreePatternNode n : slot) namings.add(n.naming);
      }
      List<TreePatternNode> result = new ArrayList<>();
      for (BaseNaming naming : namings) {
        List<TreePatternNode> value = new ArrayList<>();
        // Nodes are matched by equal namings, so equal namings in different patterns merge into
        // one node.
        for (TreePatternNode[] slot : slots) value.add(slot == null ? null : find(slot, naming));
        if (!checkNode(naming, kind, value)) continue;
        List<TreePatternNode> present = new ArrayList<>(value);
        present.removeIf(Objects::isNull);
        Group[] groups;
        // A node that only one pattern has keeps its groups untouched when children are not
        // merged.
        if (present.size() == 1 && !mergeChildren()) {
          groups = present.get(0).groups;
        }
        else {
          List<Group[]> groupSlots = new ArrayList<>();
          boolean hadGroups = false;
          for (TreePatternNode n : value) {
            groupSlots.add(n == null ? null : n.groups);
            hadGroups |= n != null && n.groups.length > 0;
          }
          // a node without groups selects everything below it
          boolean selectsAll = present.stream().anyMatch(n -> n.groups.length == 0);
          // If any pattern selects all below this node, so does the union, and its groups are
          // emptied.
          groups = selectsAll && mergeChildren() ? new Group[0] : mergeGroups(naming, groupSlots);
          // A node whose groups were all merged away is dropped, unless some pattern gave it no
          // groups to begin with or willDestroyEmpty says to keep it.
          if (groups.length == 0 && hadGroups && !selectsAll && willDestroyEmpty(naming, kind, value)) continue;
        }
        result.add(new TreePatternNode(naming, groups));
      }
      return result.toArray(TreePatternNode.EMPTY_ARRAY);
    }

    private static @Nullable Group find(Group @NotNull [] groups, @NotNull ObjectKind kind) {
      for (Group g : groups) {
        if (g.kind == kind) return g;
      }
      return null;
    }

    private static @Nullable TreePatternNode find(TreePatternNode @NotNull [] nodes, @NotNull BaseNaming naming) {
      for (TreePatternNode n : nodes) {
        if (n.naming.equals(naming)) return n;
      }
      return null;
    }
  }
}
