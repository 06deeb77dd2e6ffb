/*
 * Describes a builtin routine as a name, a map of dialect attributes and an array of call
 * prototypes, each built from parameters, a return type and a location. Parameters are either
 * simple name/type pairs or nested blocks, and their toString forms combine into a readable
 * signature. A Prototype needs its function at construction, so a function is created first with
 * no prototypes and given them afterwards through setPrototypes.
 */
package com.intellij.sql.dialects;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.types.DasType;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A function the dialect knows without a database: its name, dialect attributes and call prototypes.
 * As a model object (a routine) it can be offered like one, e.g. by completion.
 */
public class BuiltinFunction implements DasObject {
  private final String myName;
  private final Map<String, String> myAttributes;
  /**
   * Starts as an empty array so getPrototypes never yields null before setPrototypes runs.
   */
  private Prototype[] myPrototypes = new Prototype[0];

  public BuiltinFunction(@NotNull String name, @NotNull Map<String, String> attributes) {
    myName = name;
    // The map is kept as passed in; getDialectAttribute looks keys up in it directly and returns
    // null for a key it lacks.
    myAttributes = attributes;
  }

  @Override
  public @NotNull String getName() {
    return myName;
  }

  @Override
  public @NotNull ObjectKind getKind() {
    // Every builtin reports ROUTINE, whether its attributes mark it as aggregate, analytic or
    // plain.
    return ObjectKind.ROUTINE;
  }

  public @Nullable String getDialectAttribute(@NotNull String name) {
    return myAttributes.get(name);
  }

  /**
   * Hands out the stored array itself, so writing to its elements changes this function's
   * prototypes.
   */
  public Prototype @NotNull [] getPrototypes() {
    return myPrototypes;
  }

  public void setPrototypes(Prototype @NotNull [] prototypes) {
    myPrototypes = prototypes;
  }

  @Override
  public String toString() {
    return myName;
  }

  public enum Location {NORMAL, TABLE_FUNCTION}

  public static final class Type {
    private final String myName;

    public Type(@NotNull String name) {
      myName = name;
    }

    public @NotNull String getDisplayName() {
      return myName;
    }

    /** The catalogue types are names only; no model type is attached. */
    public @Nullable DasType getDasType() {
      return null;
    }

    @Override
    public String toString() {
      return myName;
    }
  }

  public interface Parameter {
  }

  public static final class SimpleParameter implements Parameter {
    private final String myName;
    private final Type myType;

    public SimpleParameter(@NotNull String name, @NotNull Type type) {
      myName = name;
      myType = type;
    }

    public @NotNull Type getType() {
      return myType;
    }

    @Override
    public String toString() {
      // Prints as "name type", e.g. "value any", since a Type prints as its name.
      return myName + " " + myType;
    }
  }

  /** A group of parameters; {@code repeat} &lt; 0 means once, {@code blockType} holds the opening and closing brackets. */
  public static final class ParameterBlock implements Parameter {
    private final int myRepeat;
    private final String myBlockType;
    private final Parameter[] myParams;
    private final boolean myOptional;

    public ParameterBlock(int repeat, @NotNull String blockType, Parameter @NotNull [] params, boolean optional) {
      myRepeat = repeat;
      myBlockType = blockType;
      myParams = params;
      myOptional = optional;
    }

    @Override
    public String toString() {
      StringBuilder sb = new StringBuilder();
      for (Parameter p : myParams) {
        // The separator goes only between entries, because the builder is empty before the first
        // one is appended.
        if (!sb.isEmpty()) sb.append(", ");
        sb.append(p);
      }
      if (myRepeat >= 0) sb.append(", ...");
      // blockType needs at least two characters: index 0 opens and index 1 closes. For params "a
      // int", "b int", repeat 0, blockType "()" and optional true, the builder holds "a int, b
      // int, ...", text becomes "(a int, b int, ...)" and the result is "[(a int, b int, ...)]".
      String text = myBlockType.charAt(0) + sb.toString() + myBlockType.charAt(1);
      return myOptional ? "[" + text + "]" : text;
    }
  }

  public static final class Prototype {
    private final BuiltinFunction myFunction;
    private final Parameter[] myParams;
    private final Type myReturnType;
    private final Location myLocation;

    public Prototype(@NotNull BuiltinFunction function, Parameter @NotNull [] params, @NotNull Type returnType, @NotNull Location location) {
      myFunction = function;
      myParams = params;
      myReturnType = returnType;
      myLocation = location;
    }

    public @NotNull BuiltinFunction getFunction() {
      return myFunction;
    }

    public Parameter @NotNull [] getParams() {
      return myParams;
    }

    public @NotNull Type getReturnType() {
      return myReturnType;
    }

    public @NotNull Location getLocation() {
      return myLocation;
    }

    public @NotNull String getBlockType() {
      // Fixed to "()", the same two-character opening/closing form that ParameterBlock reads its
      // brackets from.
      return "()";
    }
  }
}
