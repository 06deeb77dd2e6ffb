/*
 * Registers a factory and a serializer with the platform's StubRegistry for every SQL stub element
 * type it learns about. Types are reported to typeCreated as they are made. Types made before
 * register runs wait in a static list, and register processes them once the registry is known.
 * Types made afterwards are registered immediately. The list and the registry field are shared
 * static state, guarded by the class monitor. The private register overload chooses the
 * factory/serializer pair for each type by testing its class.
 */
package com.intellij.sql.psi.stubs;

import com.intellij.psi.stubs.StubElementFactory;
import com.intellij.psi.stubs.StubRegistry;
import com.intellij.psi.stubs.StubRegistryExtension;
import com.intellij.psi.stubs.StubSerializer;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.stubs.elementTypes.*;
import com.intellij.sql.psi.stubs.factories.*;
import com.intellij.sql.psi.stubs.serializers.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Registers a factory and a serializer for each SQL stub element type. The types are made through SqlTokenRegistry,
 * which reports each one here ({@link #typeCreated}); those made after {@link #register} are registered at once.
 */
public class SqlStubRegistryExtension implements StubRegistryExtension {
  /**
   * Every reported SqlStubElementType, in creation order; the list keeps growing after register
   * has run. Access is guarded by the class monitor.
   */
  private static final List<IElementType> ourTypes = new ArrayList<>();
  /**
   * Null until register runs; after that, typeCreated sees it set and registers new types
   * directly.
   */
  private static StubRegistry ourRegistry;

  /**
   * Synchronized on the class, the same monitor as the block in register, so each new type either
   * enters the list before register's loop or finds ourRegistry already set, and is never missed.
   */
  public static synchronized void typeCreated(@NotNull IElementType type) {
    // Types that are not stub element types are ignored and never enter the list.
    if (!(type instanceof SqlStubElementType)) return;
    ourTypes.add(type);
    if (ourRegistry != null) register(ourRegistry, type);
  }

  @Override
  public void register(@NotNull StubRegistry registry) {
    // The constants are made, and reported, when the holder is first read.
    Objects.hash(SqlCompositeElementTypes.SQL_STATEMENT);
    synchronized (SqlStubRegistryExtension.class) {
      ourRegistry = registry;
      for (IElementType type : ourTypes) register(registry, type);
    }
  }

  /** Subclasses before their bases: the first matching class picks the pair. */
  @SuppressWarnings({"rawtypes", "unchecked"})
  private static void register(@NotNull StubRegistry registry, @NotNull IElementType type) {
    StubElementFactory<?, ?> factory;
    StubSerializer<?> serializer;
    // The alter-instruction and comment types are tested before the SqlNamedStubElementType check;
    // their factories take no arguments.
    if (type instanceof SqlAlterInstructionStubElementType t) {
      factory = new SqlAlterInstructionStubElementFactory();
      serializer = new SqlAlterInstructionStubSerializer(t);
    }
    else if (type instanceof SqlCommentStubElementType t) {
      factory = new SqlCommentStubElementFactory();
      serializer = new SqlCommentStubSerializer(t);
    }
    else if (!(type instanceof SqlNamedStubElementType t)) {
      return;
    }
    else if (t instanceof SqlAlterStatementStubElementType) {
      factory = new SqlAlterStatementStubElementFactory(t);
      serializer = new SqlAlterStatementStubSerializer(t);
    }
    else if (t instanceof SqlCallStatementStubElementType) {
      factory = new SqlCallStatementStubElementFactory(t);
      serializer = new SqlCallStatementStubSerializer(t);
    }
    else if (t instanceof SqlColumnDetailsStubElementType) {
      factory = new SqlColumnDetailsStubElementFactory(t);
      serializer = new SqlColumnDetailsStubSerializer(t);
    }
    else if (t instanceof SqlRefClauseStubElementType) {
      factory = new SqlRefClauseStubElementFactory(t);
      serializer = new SqlRefClauseStubSerializer(t);
    }
    else if (t instanceof SqlUseDatabaseStatementElementType) {
      factory = new SqlUseDatabaseStatementStubElementFactory(t);
      serializer = new SqlUseDatabaseStatementStubSerializer(t);
    }
    else if (t instanceof SqlColumnAliasDefinitionElementType) {
      factory = new SqlColumnAliasDefinitionStubElementFactory(t);
      serializer = new SqlColumnAliasDefinitionStubSerializer(t);
    }
    else if (t instanceof SqlTypedDefinitionElementType) {
      factory = new SqlTypedDefinitionStubElementFactory(t);
      serializer = new SqlTypedDefinitionStubSerializer(t);
    }
    else if (t instanceof SqlColumnDefinitionElementType) {
      factory = new SqlColumnDefinitionStubElementFactory(t);
      serializer = new SqlColumnDefinitionStubSerializer(t);
    }
    else if (t instanceof SqlForeignKeyElementType) {
      factory = new SqlForeignKeyStubElementFactory(t);
      serializer = new SqlForeignKeyStubSerializer(t);
    }
    else if (t instanceof SqlTableKeyElementType) {
      factory = new SqlTableKeyStubElementFactory(t);
      serializer = new SqlTableKeyStubSerializer(t);
    }
    else if (t instanceof SqlTableElementType) {
      factory = new SqlTableStubElementFactory(t);
      serializer = new SqlTableStubSerializer(t);
    }
    else if (t instanceof SqlTriggerDefinitionElementType) {
      factory = new SqlTriggerDefinitionStubElementFactory(t);
      serializer = new SqlTriggerDefinitionStubSerializer(t);
    }
    else if (t instanceof SqlDefinitionExStubElementType) {
      factory = new SqlDefinitionExStubElementFactory(t);
      serializer = new SqlDefinitionExStubSerializer(t);
    }
    else if (t instanceof SqlConstraintStubElementType) {
      factory = new SqlConstraintStubElementFactory(t);
      serializer = new SqlConstraintStubSerializer(t);
    }
    else if (t instanceof SqlSynonymDefinitionElementType) {
      factory = new SqlSynonymDefinitionStubElementFactory(t);
      serializer = new SqlSynonymDefinitionStubSerializer(t);
    }
    else if (t instanceof SqlSpecificChildStubElementType) {
      factory = new SqlSpecificChildStubElementFactory(t);
      serializer = new SqlSpecificChildStubSerializer(t);
    }
    else if (t instanceof SqlDefinitionStubElementType) {
      // As the last named-type test, this generic pair only catches named types that matched no
      // earlier class; moving it up would give more specific subclasses the generic pair.
      factory = new SqlDefinitionStubElementFactory(t);
      serializer = new SqlDefinitionStubSerializer(t);
    }
    else {
      // Named types that match none of the listed classes are left unregistered.
      return;
    }
    // The factory and serializer are always registered together under the same type.
    registry.registerStubFactory(type, factory);
    registry.registerStubSerializer(type, serializer);
  }
}
