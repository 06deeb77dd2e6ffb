/*
 * Supplies the fallback dialect with Dbms.UNKNOWN, reached through the single INSTANCE that the
 * private constructor allows. Reserved words are a fixed uppercase set checked against keyword
 * token text. Builtin functions come from compact pipe-separated specs, parsed once into
 * BuiltinFunction objects with one prototype each and kept in a case-insensitive sorted map.
 * Lookup, prefix completion and keyword-named functions are all served from that map.
 */
package com.intellij.sql.dialects;

import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.database.Dbms;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.dialects.dateTime.SqlDateTimeLanguageHelper;
import com.intellij.sql.psi.SqlIdentifier;
import com.intellij.sql.psi.SqlKeywordTokenType;
import com.intellij.sql.util.SqlTokenRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Plain SQL on no particular DBMS. */
public final class GenericDialect extends SqlLanguageDialectEx {
  /**
   * Set.contains is case-sensitive, so a keyword token counts as reserved only when its text
   * matches one of these uppercase spellings exactly.
   */
  private static final Set<String> RESERVED = Set.of(
    "ALL", "ALTER", "AND", "ANY", "AS", "BETWEEN", "BY", "CASE", "CAST", "CHECK", "COLUMN", "CONSTRAINT", "CREATE", "CROSS", "DEFAULT",
    "DELETE", "DISTINCT", "DROP", "ELSE", "END", "EXCEPT", "EXISTS", "FALSE", "FETCH", "FOR", "FOREIGN", "FROM", "FULL", "GROUP",
    "HAVING", "IN", "INNER", "INSERT", "INTERSECT", "INTO", "IS", "JOIN", "LATERAL", "LEFT", "LIKE", "NATURAL", "NOT", "NULL", "OF",
    "ON", "OR", "ORDER", "OUTER", "PRIMARY", "REFERENCES", "RIGHT", "SELECT", "SET", "SOME", "TABLE", "THEN", "TO", "TRUE", "UNION",
    "UNIQUE", "UPDATE", "USER", "USING", "VALUES", "WHEN", "WHERE", "WITH", "QUALIFY", "MATCH_RECOGNIZE", "WINDOW",
    "COLLATE", "LIMIT", "OFFSET", "RETURNING");

  /** name | return type | parameters | dialect attributes | location. */
  private static final String[] FUNCTIONS = {
    "count|bigint|value any|aggregate=true|", "sum|numeric|value numeric|aggregate=true|", "avg|numeric|value numeric|aggregate=true|", "min|any|value any|aggregate=true|",
    "max|any|value any|aggregate=true|", "coalesce|any|value any, fallback any||", "nullif|any|value any, other any||",
    "cast|any|value any||", "upper|varchar|text varchar||", "lower|varchar|text varchar||",
    "substring|varchar|text varchar, start int, length int||", "trim|varchar|text varchar||", "length|int|text varchar||",
    "char_length|int|text varchar||", "position|int|part varchar, text varchar||", "concat|varchar|first varchar, second varchar||",
    "replace|varchar|text varchar, from varchar, to varchar||", "abs|numeric|value numeric||", "round|numeric|value numeric, digits int||",
    "floor|numeric|value numeric||", "ceil|numeric|value numeric||", "mod|int|dividend int, divisor int||",
    "power|numeric|base numeric, exponent numeric||", "sqrt|numeric|value numeric||", "current_date|date|||",
    "current_time|time|||", "current_timestamp|timestamp|||", "localtimestamp|timestamp|||", "current_user|varchar|||",
    "now|timestamp||parens=required|", "row_number|bigint||analytic=true|", "rank|bigint||analytic=true|",
    "dense_rank|bigint||analytic=true|", "lag|any|value any, offset int||", "lead|any|value any, offset int||",
    "first_value|any|value any||", "last_value|any|value any||", "extract|numeric|field any||",
    "unnest|table|array any||TABLE_FUNCTION", "prev|any|value any||", "next|any|value any||", "first|any|value any||",
    "last|any|value any||", "classifier|varchar|||", "match_number|bigint|||"
  };

  // After the tables above: the constructor reads them.
  public static final GenericDialect INSTANCE = new GenericDialect();

  /**
   * Filled from FUNCTIONS when the instance is built; because INSTANCE is the only instance, the
   * specs are parsed once.
   */
  private final BuiltinFunctions myFunctions = new Functions(FUNCTIONS);
  private final SqlDateTimeLanguageHelper myDateTimeHelper = new SqlDateTimeLanguageHelper();

  private GenericDialect() {
    // "GenericSQL" is the language id this dialect registers under.
    super("GenericSQL");
  }

  @Override
  public @NotNull Dbms getDbms() {
    return Dbms.UNKNOWN;
  }

  @Override
  public @NotNull BuiltinFunctions getSupportedFunctions() {
    return myFunctions;
  }

  @Override
  public boolean isReservedKeyword(@Nullable IElementType token) {
    // Anything that is not a keyword token, null included, is never reserved, because instanceof
    // fails first.
    return token instanceof SqlKeywordTokenType && RESERVED.contains(((SqlKeywordTokenType)token).getText());
  }

  /** Besides reserved keywords, a plain name must start with a letter (quoted and prefixed names may not). */
  @Override
  public @Nullable ProblemDescriptor checkIdentifierText(SqlIdentifier o, InspectionManager manager, boolean onTheFly) {
    // The inherited check runs first; when it reports a problem, that problem is returned and the
    // letter check is skipped, so at most one problem comes back per identifier.
    ProblemDescriptor problem = super.checkIdentifierText(o, manager, onTheFly);
    if (problem != null || o.isQuotedIdentifier() || o.getNamePrefix() != null) return problem;
    return checkIdentifierStartsWithLetter(o, manager, onTheFly);
  }

  @Override
  public @NotNull SqlDateTimeLanguageHelper getDateTimeHelper() {
    return myDateTimeHelper;
  }

  private static final class Functions implements BuiltinFunctions {
    /**
     * Keys compare ignoring case, so get("COUNT") finds "count", and values iterate in
     * case-insensitive alphabetical order. A later spec whose name matches an earlier one replaces
     * it.
     */
    private final Map<String, BuiltinFunction> myByName = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    Functions(String[] specs) {
      for (String spec : specs) {
        // The -1 limit keeps trailing empty fields. "count|bigint|value any|aggregate=true|" gives
        // five parts with parts[4] = ""; without it the trailing empty field would be dropped and
        // parts[4] would be out of range.
        String[] parts = spec.split("\\|", -1);
        Map<String, String> attributes = new HashMap<>();
        // Only one key=value pair is read per spec: "aggregate=true" maps "aggregate" to "true",
        // and "parens=required" maps "parens" to "required".
        if (!parts[3].isEmpty()) attributes.put(parts[3].split("=")[0], parts[3].split("=")[1]);
        BuiltinFunction function = new BuiltinFunction(parts[0], attributes);
        ArrayList<BuiltinFunction.Parameter> params = new ArrayList<>();
        if (!parts[2].isEmpty()) {
          // Parameters are split on ", " and then on a space into name and type. "text varchar,
          // start int" gives (text, varchar) and (start, int); an empty field, as for
          // current_date, gives no parameters.
          for (String param : parts[2].split(", ")) {
            String[] p = param.split(" ");
            params.add(new BuiltinFunction.SimpleParameter(p[0], new BuiltinFunction.Type(p[1])));
          }
        }
        // An empty location field means NORMAL; otherwise the text must be an enum constant name
        // such as TABLE_FUNCTION for unnest, since valueOf throws on any other name.
        BuiltinFunction.Location location = parts[4].isEmpty() ? BuiltinFunction.Location.NORMAL : BuiltinFunction.Location.valueOf(parts[4]);
        // Each function gets exactly one prototype, and that prototype points back to the function
        // created just above.
        function.setPrototypes(new BuiltinFunction.Prototype[]{new BuiltinFunction.Prototype(
          function, params.toArray(new BuiltinFunction.Parameter[0]), new BuiltinFunction.Type(parts[1]), location)});
        myByName.put(parts[0], function);
      }
    }

    @Override
    public @Nullable BuiltinFunction get(@Nullable String name) {
      // Null is answered here rather than passed to the map, whose case-insensitive comparator
      // cannot compare null.
      return name == null ? null : myByName.get(name);
    }

    @Override
    public boolean contains(@Nullable String name) {
      return get(name) != null;
    }

    @Override
    public @NotNull Iterable<BuiltinFunction> byMatcher(@NotNull PrefixMatcher matcher) {
      // Builds a new list on every call, in the map's name order, holding only the names the
      // matcher accepts as prefix matches.
      return myByName.values().stream().filter(f -> matcher.prefixMatches(f.getName())).toList();
    }

    /** Functions whose name is also a keyword, so the lexer gives a keyword token for them. */
    @Override
    public @NotNull Collection<BuiltinFunction> forTokens() {
      // Filtered afresh on each call; nothing is cached between calls.
      return myByName.values().stream().filter(f -> SqlTokenRegistry.findTokenType(f.getName()) != null).toList();
    }

    @Override
    public @Nullable BuiltinFunctions typeMethods(@NotNull String typeName, boolean exact) {
      // No type has methods in this dialect, so every type name yields null whether or not the
      // match is exact.
      return null;
    }
  }
}
