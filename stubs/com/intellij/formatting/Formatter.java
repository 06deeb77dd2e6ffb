// Stand-in for the IDE platform type Formatter.
package com.intellij.formatting;

import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lays a block tree out as text. Leaf blocks keep their text; only the whitespace between two
 * adjacent leaves changes, as decided by the spacing their nearest common parent gives, the wraps
 * of the blocks starting at the second leaf, and the indents of its enclosing blocks (each relative
 * to its parent). Then blocks sharing an alignment are shifted right to a common column.
 * Text between leaves that is not whitespace is kept as it is.
 */
public final class Formatter {
  private final CharSequence myText;
  private final int myIndentSize;
  private final List<List<Block>> myLeafPaths = new ArrayList<>();

  private Formatter(CharSequence text, int indentSize) {
    myText = text;
    myIndentSize = indentSize;
  }

  /** The whole text with the range of root laid out. */
  public static @NotNull String format(@NotNull Block root, @NotNull CharSequence text, int indentSize) {
    return new Formatter(text, indentSize).run(root);
  }

  private void collectLeaves(Block block, List<Block> path) {
    path.add(block);
    List<Block> children = block.isLeaf() ? List.of() : block.getSubBlocks();
    if (children.isEmpty()) myLeafPaths.add(new ArrayList<>(path));
    for (Block child : children) collectLeaves(child, path);
    path.remove(path.size() - 1);
  }

  private static int columnAfter(CharSequence s, int column) {
    for (int i = 0; i < s.length(); i++) column = s.charAt(i) == '\n' ? 0 : column + 1;
    return column;
  }

  private String run(Block root) {
    collectLeaves(root, new ArrayList<>());
    TextRange rootRange = root.getTextRange();
    int lineStart = rootRange.getStartOffset();
    while (lineStart > 0 && myText.charAt(lineStart - 1) != '\n') lineStart--;
    // Only spaces count toward the base indent, and every indent is written as spaces; the
    // platform formatter also reads and writes tabs as its indent options say.
    int baseIndent = 0;
    while (lineStart + baseIndent < myText.length() && myText.charAt(lineStart + baseIndent) == ' ') baseIndent++;

    int n = myLeafPaths.size();
    String[] leafText = new String[n];
    String[] verbatimGap = new String[n];  // gaps kept as they are
    int[] lineFeeds = new int[n];
    int[] width = new int[n];              // spaces, or the indent after the line feeds
    Map<Alignment, List<Integer>> aligned = new LinkedHashMap<>();
    Set<Wrap> usedWraps = new HashSet<>();

    for (int k = 0; k < n; k++) {
      List<Block> path = myLeafPaths.get(k);
      TextRange range = path.get(path.size() - 1).getTextRange();
      leafText[k] = range.subSequence(myText).toString();
      int d = 0;  // index in path of the nearest common parent with the previous leaf
      List<Block> prevPath = k > 0 ? myLeafPaths.get(k - 1) : null;
      if (prevPath != null) {
        while (d + 1 < path.size() && d + 1 < prevPath.size() && path.get(d + 1) == prevPath.get(d + 1)) d++;
      }
      List<Block> starting = path.subList(d + 1, path.size());
      for (Block b : starting) {
        if (b.getAlignment() != null) aligned.computeIfAbsent(b.getAlignment(), a -> new ArrayList<>()).add(k);
      }
      if (prevPath == null) {
        verbatimGap[k] = myText.subSequence(rootRange.getStartOffset(), range.getStartOffset()).toString();
        continue;
      }

      String gap = myText.subSequence(prevPath.get(prevPath.size() - 1).getTextRange().getEndOffset(), range.getStartOffset()).toString();
      Spacing spacing = path.get(d).getSpacing(prevPath.get(d + 1), path.get(d + 1));
      if (!gap.isBlank()) {
        verbatimGap[k] = gap;
        continue;
      }
      int gapLineFeeds = (int)gap.chars().filter(c -> c == '\n').count();

      boolean wrapped = false;
      for (Block b : starting) {
        Wrap wrap = b.getWrap();
        if (wrap == null || wrap.myType == WrapType.NONE) continue;
        boolean first = usedWraps.add(wrap);
        if (first && !wrap.myWrapFirstElement) continue;
        wrapped = true;
      }

      int feeds;
      int spaces;
      if (spacing == null) {
        feeds = Math.max(gapLineFeeds, wrapped ? 1 : 0);
        spaces = gap.length();
      }
      else {
        feeds = spacing.myKeepLineBreaks ? Math.min(gapLineFeeds, spacing.myKeepBlankLines + 1) : 0;
        feeds = Math.max(Math.max(feeds, spacing.myMinLineFeeds), wrapped ? 1 : 0);
        spaces = gapLineFeeds > 0 ? spacing.myMinSpaces : Math.max(spacing.myMinSpaces, Math.min(gap.length(), spacing.myMaxSpaces));
      }
      lineFeeds[k] = feeds;
      if (feeds > 0) {
        int indent = baseIndent;
        for (Block b : path.subList(1, path.size())) {
          if (b.getIndent() != null && b.getIndent().myNormal) indent += myIndentSize;
        }
        width[k] = indent;
      }
      else {
        width[k] = spaces;
      }
    }

    // Shift aligned blocks right until every group lines up (shifts in a line move what follows;
    // groups crossing each other may never settle, hence the bound).
    int startColumn = columnAfter(myText.subSequence(lineStart, rootRange.getStartOffset()), 0);
    boolean changed = true;
    for (int round = 0; changed && round < 100; round++) {
      changed = false;
      for (Map.Entry<Alignment, List<Integer>> e : aligned.entrySet()) {
        int[] columns = new int[n];
        int[] lines = new int[n];
        int col = startColumn;
        int line = 0;
        for (int k = 0; k < n; k++) {
          String gap = verbatimGap[k];
          if (gap != null) {
            col = columnAfter(gap, col);
            line += (int)gap.chars().filter(c -> c == '\n').count();
          }
          else {
            col = lineFeeds[k] > 0 ? width[k] : col + width[k];
            line += lineFeeds[k];
          }
          columns[k] = col;
          lines[k] = line;
          col = columnAfter(leafText[k], col);
          line += (int)leafText[k].chars().filter(c -> c == '\n').count();
        }
        // only the first member in a line takes part: shifting a later one would move it away again
        List<Integer> members = new ArrayList<>();
        for (int k : e.getValue()) {
          if (members.isEmpty() || lines[members.get(members.size() - 1)] != lines[k]) members.add(k);
        }
        int target = columns[members.get(0)];
        if (e.getKey().myAllowBackwardShift) {
          for (int k : members) target = Math.max(target, columns[k]);
        }
        for (int k : members) {
          if (columns[k] < target && verbatimGap[k] == null) {
            width[k] += target - columns[k];
            changed = true;
          }
        }
      }
    }

    StringBuilder sb = new StringBuilder(myText.subSequence(0, rootRange.getStartOffset()));
    for (int k = 0; k < n; k++) {
      if (verbatimGap[k] != null) sb.append(verbatimGap[k]);
      else sb.append("\n".repeat(lineFeeds[k])).append(" ".repeat(width[k]));
      sb.append(leafText[k]);
    }
    int end = n == 0 ? rootRange.getStartOffset() : myLeafPaths.get(n - 1).get(myLeafPaths.get(n - 1).size() - 1).getTextRange().getEndOffset();
    return sb.append(myText.subSequence(end, myText.length())).toString();
  }
}
