/*
 * Prints a diagnostic report of a file's stubs to a stream in a fixed order. It builds the stub
 * tree and prints one indented description per stub, serializes the tree to bytes, reads those
 * bytes back into a second tree, and reports whether the two trees print the same. It then makes
 * PSI from each read-back stub below the root and prints the index entries the read tree produces.
 * All text comes from describe, which appends a key=value pair for each stub interface the stub
 * implements.
 */
package com.intellij.sql.psi.stubs;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubIndexKey;
import com.intellij.psi.stubs.StubTree;
import com.intellij.sql.psi.stubs.elementStubs.*;

import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;

/** The "stubs" job: a file's stub tree, written to bytes and read back, PSI made from the read stubs, and the name indexes. */
public final class SqlStubDump {
  private SqlStubDump() {
  }

  /**
   * IOExceptions from serializing or reading the tree pass straight to the caller, and nothing
   * after the failing step is printed.
   */
  public static void dump(@NotNull PsiFile file, @NotNull PrintStream out) throws IOException {
    StubTree built = StubTree.build(file);
    // The list that lines returns is the same list passed in, filled depth-first, parents before
    // children.
    List<String> builtLines = lines(built.getRoot(), "", new ArrayList<>());
    out.println("stub tree:");
    builtLines.forEach(out::println);

    byte[] bytes = built.serialize();
    out.println("serialized: " + bytes.length + " bytes");

    StubTree read = StubTree.read(bytes, file);
    List<String> readLines = lines(read.getRoot(), "", new ArrayList<>());
    // The equality check compares only the printed descriptions, so a field that describe does not
    // print can change during the round trip without being reported.
    out.println("read back (" + (readLines.equals(builtLines) ? "equal to" : "DIFFERENT from") + " the built tree):");
    readLines.forEach(out::println);

    out.println("PSI from the read-back stubs:");
    List<StubElement<?>> readStubs = read.getPlainList();
    // The first stub in the plain list, the file root, is skipped, so only the stubs below it get
    // PSI printed.
    for (StubElement<?> stub : readStubs.subList(1, readStubs.size())) {
      PsiElement psi = stub.getPsi();
      // The type is null for PSI that is not stub-based, and the name is null for PSI that is not
      // a SqlStubbedElement; both are printed as "null".
      Object type = psi instanceof StubBasedPsiElement<?> s ? s.getIElementType() : null;
      String name = psi instanceof SqlStubbedElement<?> e ? e.getName() : null;
      out.println("  " + stub.getElementType() + " -> " + psi.getClass().getSimpleName() + " type=" + type + " name=" + name);
    }

    for (Map.Entry<StubIndexKey<?, ?>, Map<Object, List<StubElement<?>>>> index : read.index().entrySet()) {
      out.println("index " + index.getKey() + ":");
      // The cast expects every stub in every index to be a SqlNamedElementStub; any other stub
      // kind would throw a ClassCastException here.
      index.getValue().forEach((key, stubs) -> out.println("  " + key + " -> " + stubs.stream().map(s -> s.getElementType() + " " + ((SqlNamedElementStub<?>)s).getName()).toList()));
    }
  }

  private static List<String> lines(@NotNull StubElement<?> stub, @NotNull String indent, @NotNull List<String> lines) {
    lines.add(indent + describe(stub));
    // Each level adds two spaces of indent, so the root prints flush, a child under "  " and a
    // grandchild under "    ".
    for (StubElement<?> child : stub.getChildrenStubs()) lines(child, indent + "  ", lines);
    return lines;
  }

  private static @NotNull String describe(@NotNull StubElement<?> stub) {
    // The stub checks below are independent ifs, not else-ifs, so a stub that implements several
    // interfaces gets the fields of all of them, in this order.
    StringBuilder sb = new StringBuilder(String.valueOf(stub.getElementType()));
    if (stub instanceof SqlNamedElementStub<?> s) add(sb, "name", s.getName());
    if (stub instanceof SqlTargetNamedElementStub<?> s) add(sb, "target", s.getTarget());
    if (stub instanceof SqlNamedChildElementStub<?> s) add(sb, "parent", s.getParentName());
    if (stub instanceof SqlDefinitionStub<?> s) {
      // The model text is the meta object followed by its exported properties in braces, for
      // example "M { a=1 b=2 }".
      StringBuilder model = new StringBuilder().append(s.getElement().getMetaObject()).append(" {");
      s.getElement().exportProperties((k, v) -> add(model, k, v));
      add(sb, "model", model.append(" }"));
      // Copying the properties into a TreeMap prints them sorted by key, so the text does not
      // depend on the map's iteration order and the built and read trees compare reliably.
      if (s.getProperties() != null && !s.getProperties().isEmpty()) add(sb, "properties", new TreeMap<>(s.getProperties()));
    }
    if (stub instanceof SqlTypedDefinitionStub<?> s) {
      add(sb, "type", s.getType());
      add(sb, "default", s.getDefault());
    }
    if (stub instanceof SqlTableStub s) {
      add(sb, "query", s.getExpressionText());
      // deepToString also prints the nested arrays, not just their identity hashes.
      if (s.getAncestorTextRefs() != null) add(sb, "ancestors", Arrays.deepToString(s.getAncestorTextRefs()));
    }
    if (stub instanceof SqlTableKeyStub<?> s) add(sb, "key", s.getKeyText());
    if (stub instanceof SqlForeignKeyStub s) add(sb, "refKey", s.getRefKeyText());
    if (stub instanceof SqlTriggerStub s) {
      add(sb, "table", s.getTableName());
      add(sb, "proc", s.getTriggerProcText());
    }
    if (stub instanceof SqlConstraintStub s) add(sb, "expression", s.getExpressionText());
    if (stub instanceof SqlSynonymStub s) {
      add(sb, "target", s.getTargetName());
      add(sb, "public", s.isPublic());
    }
    if (stub instanceof SqlCallStatementElementStub s) add(sb, "arguments", s.getArguments());
    if (stub instanceof SqlAlterInstructionElementStub s) add(sb, "instruction", s.getInstructionType());
    if (stub instanceof SqlCommentStub s) add(sb, "comment", s.getComment());
    return sb.toString();
  }

  private static void add(@NotNull StringBuilder sb, @NotNull String key, Object value) {
    // Null values are dropped, so a missing field adds nothing rather than "key=null".
    if (value != null) sb.append(' ').append(key).append('=').append(value);
  }
}
