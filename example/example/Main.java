/*
 * Runs one named job over SQL sources and prints its result: parse trees with their errors, stub
 * dumps, a model built from DDL, resolved references, completion items, pre-formatted or formatted
 * text, or editor job output. `run` loads the plugins first, because `open` picks each file's
 * language from the registered `com.intellij.fileType` extensions. Each job gets a new project
 * named "example" and the arguments that follow the job name. `resolve` and `complete` go through
 * `openWithDataSource`, which can build a model from DDL files with `buildModel` and attach it to
 * the queried file as its data source.
 */
package example;

import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.codeInsight.lookup.impl.LookupImpl;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModModel;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.symbols.DasSymbol;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.TokenType;
import com.intellij.sql.completion.SqlCompletionContributorCore;
import com.intellij.sql.database.SqlDataSourceImpl;
import com.intellij.sql.database.SqlModelBuilder;
import com.intellij.sql.dialects.SqlDataSourceMappings;
import com.intellij.sql.dialects.SqlDialectImplUtilCore;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.editor.SqlEditorJobs;
import com.intellij.sql.formatter.SqlFormattingModelBuilder;
import com.intellij.sql.formatter.SqlPreFormatProcessor;
import com.intellij.sql.formatter.settings.SqlCodeStyleSettings;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlFile;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.impl.SqlPsiElementFactory;
import com.intellij.sql.psi.stubs.SqlStubDump;
import com.intellij.sql.symbols.DasSymbolUtil;

import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

/** The host's part: starts the stand-in host, opens the given files as a project and runs one job of the plug-in. */
public final class Main {
  /**
   * A handler for one job name; `args` excludes the job name itself and everything is written to
   * `out`.
   */
  private interface Job {
    void run(Project project, List<String> args, PrintStream out) throws Exception;
  }

  /**
   * Insertion order is kept, so the usage message lists the jobs in the order they are registered
   * below.
   */
  private static final Map<String, Job> JOBS = new LinkedHashMap<>();

  static {
    JOBS.put("parse", Main::parse);
    // Every given path is parsed, but only the stubs of the first file are dumped.
    JOBS.put("stubs", (project, args, out) -> SqlStubDump.dump(open(project, args).get(0), out));
    // All given files go into a single model, which is then printed as an indented tree.
    JOBS.put("model", (project, args, out) -> printModel(buildModel(project, open(project, args)), out));
    JOBS.put("resolve", Main::resolve);
    JOBS.put("complete", Main::complete);
    JOBS.put("preformat", Main::preformat);
    JOBS.put("format", Main::format);
    JOBS.put("datetime", (project, args, out) -> out.print(SqlEditorJobs.datetime(open(project, args).get(0))));
    JOBS.put("inspect", (project, args, out) -> out.print(SqlEditorJobs.inspect(open(project, args).get(0))));
  }

  public static void main(String[] args) throws Exception {
    // The exit status is the value `run` returns: 0 after a job, 2 for the usage message;
    // exceptions from a job propagate out of `main`.
    System.exit(run(args, System.out));
  }

  public static int run(String[] args, PrintStream out) throws Exception {
    // This must come before any job runs, since `open` reads the file-type extensions from the
    // loaded plugins.
    PluginManagerCore.loadPlugins();
    // A missing or unknown job name leaves `job` null, which leads to the usage message.
    Job job = args.length == 0 ? null : JOBS.get(args[0]);
    if (job == null) {
      out.println("usage: JOB ARGS...   jobs: " + String.join(", ", JOBS.keySet()));
      return 2;
    }
    // When only the job name is given, the job receives an empty list.
    job.run(new Project("example"), Arrays.asList(args).subList(1, args.length), out);
    return 0;
  }

  /** Opens files in the language their file type, registered in plugin.xml, gives them. */
  static List<PsiFile> open(Project project, List<String> paths) throws Exception {
    List<PsiFile> files = new ArrayList<>();
    for (String path : paths) {
      Path p = Path.of(path);
      String name = p.getFileName().toString();
      // This is the text after the last dot, e.g. "q.sql" gives "sql"; a name without a dot gives
      // `lastIndexOf` -1, so the whole name is used.
      String extension = name.substring(name.lastIndexOf('.') + 1);
      Language language = null;
      for (PluginManagerCore.ExtensionBean bean : PluginManagerCore.getExtensions("com.intellij.fileType")) {
        // The `extensions` attribute is a semicolon-separated list, and a missing attribute counts
        // as empty; the loop does not stop at a match, so the last matching file type decides the
        // language.
        if (Arrays.asList(Objects.requireNonNullElse(bean.getAttribute("extensions"), "").split(";")).contains(extension)) {
          language = ((LanguageFileType)bean.instance()).getLanguage();
        }
      }
      // A file whose extension no registered file type lists stops the job, and no further paths
      // are opened.
      if (language == null) throw new IllegalArgumentException("no file type for " + name);
      // The file is built in memory from the text on disk, keeping its name.
      files.add(PsiFileFactory.getInstance(project).createFileFromText(name, language, Files.readString(p)));
    }
    return files;
  }

  private static void parse(Project project, List<String> args, PrintStream out) throws Exception {
    PsiElement root;
    // `--as KIND TEXT` (exactly three arguments) parses TEXT as a fragment of that kind in the
    // default dialect; any other arguments are taken as paths, and only the first file is printed.
    if (args.size() == 3 && args.get(0).equals("--as")) {
      SqlLanguageDialect dialect = SqlDialectImplUtilCore.getDefaultSqlDialect();
      String text = args.get(2);
      root = switch (args.get(1)) {
        case "statement" -> SqlPsiElementFactory.createStatementFromText(text, dialect, project, null);
        case "expression" -> SqlPsiElementFactory.createExpressionFromText(text, dialect, project, null);
        case "query" -> SqlPsiElementFactory.createQueryExpressionFromText(text, dialect, project);
        case "type" -> SqlPsiElementFactory.createDataTypeFromText(text, dialect, project, null, false);
        case "reference" -> SqlPsiElementFactory.createReferenceFromText(text, dialect, SqlCompositeElementTypes.SQL_REFERENCE, project, null);
        case "column" -> SqlPsiElementFactory.createColumnFromText(text, dialect, project);
        default -> throw new IllegalArgumentException("unknown kind " + args.get(1));
      };
      // The factory may return null when the text is not of the requested kind; a message is
      // printed and no tree is shown.
      if (root == null) {
        out.println("not a " + args.get(1) + ": " + text);
        return;
      }
    }
    else {
      root = open(project, args).get(0);
    }
    printTree(root.getNode(), "", out);
    List<PsiErrorElement> errors = new ArrayList<>();
    // Errors are gathered from the root of the containing file, not from `root`, so for a fragment
    // every error element in its holder file is counted.
    collectErrors(root.getContainingFile().getNode(), errors);
    out.println(errors.size() + " error(s)");
    for (PsiErrorElement error : errors) {
      out.println("  at " + error.getTextRange().getStartOffset() + ": " + error.getErrorDescription());
    }
  }

  private static void printTree(ASTNode node, String indent, PrintStream out) {
    // A whitespace node is skipped together with everything under it, which keeps the printed tree
    // to meaningful nodes.
    if (node.getElementType() == TokenType.WHITE_SPACE) return;
    ASTNode child = node.getFirstChildNode();
    // Only leaves (no first child) have their text appended in quotes; inner nodes print just
    // their type and range.
    out.println(indent + node.getElementType() + " " + node.getTextRange() + (child == null ? " '" + node.getText() + "'" : ""));
    for (; child != null; child = child.getTreeNext()) printTree(child, indent + "  ", out);
  }

  private static void collectErrors(ASTNode node, List<PsiErrorElement> errors) {
    // This visits every node, whitespace included, in document order, so errors are listed by
    // position.
    if (node.getPsi() instanceof PsiErrorElement error) errors.add(error);
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) collectErrors(child, errors);
  }

  /** {@code [--ddl DDL...] FILE}: the DDL files become a data source of FILE. */
  private static PsiFile openWithDataSource(Project project, List<String> args) throws Exception {
    List<String> ddl = new ArrayList<>();
    int i = 0;
    if (!args.isEmpty() && args.get(0).equals("--ddl")) {
      // With `--ddl a.sql b.sql q.sql`, `i` takes 1 and 2, adding a.sql and b.sql, and stops at 3,
      // the last argument; without `--ddl`, `i` stays 0.
      for (i = 1; i < args.size() - 1; i++) ddl.add(args.get(i));
    }
    // Only the argument at `i` is opened as the queried file; without `--ddl`, any later arguments
    // are ignored here.
    PsiFile file = open(project, args.subList(i, i + 1)).get(0);
    if (!ddl.isEmpty()) {
      // `buildModel` maps the DDL files to their own data source; the finished model is then
      // wrapped in a `LocalDataSource` for the queried file.
      BasicModModel model = buildModel(project, open(project, ddl));
      DbDataSource dataSource = DbPsiFacade.getInstance(project).addDataSource(
        new LocalDataSource("ddl", "ddl", model.getDbms(), model, null));
      // The queried file is mapped to this one data source only.
      SqlDataSourceMappings.getInstance(project).setDataSources(file, List.of(dataSource));
    }
    return file;
  }

  private static void resolve(Project project, List<String> args, PrintStream out) throws Exception {
    PsiFile file = openWithDataSource(project, args);
    // Each reference expression in the file yields one output line: its start offset and text,
    // then an arrow and what it resolves to.
    for (SqlReferenceExpression ref : SyntaxTraverser.psiTraverser(file).filter(SqlReferenceExpression.class)) {
      out.print(ref.getTextRange().getStartOffset() + " " + ref.getText() + " ->");
      boolean resolved = false;
      for (ResolveResult result : ref.multiResolve(false)) {
        DasSymbol symbol = DasSymbolUtil.getSymbol(result);
        // Results without a symbol, or whose symbol counts as unresolved, are skipped; if all are
        // skipped, the line ends with "unresolved".
        if (symbol == null || DasSymbolUtil.isUnresolved(symbol)) continue;
        resolved = true;
        DasObject object = symbol.getDasObject();
        out.print(" " + symbol.getKind() + " " + symbol.getName());
        PsiElement source = DasSymbolUtil.getSinglePsiSource(symbol);
        PsiFile sourceFile = source == null ? null : source.getContainingFile();
        // A file location is printed only when the symbol has a single PSI source whose file has a
        // `VirtualFile`; otherwise the model path is used.
        if (sourceFile != null && sourceFile.getVirtualFile() != null) {
          out.print(" at " + sourceFile.getName() + ":" + source.getTextRange().getStartOffset());
        }
        else if (object != null) {
          StringBuilder path = new StringBuilder(object.getName());
          // The loop stops before the topmost ancestor, so a table `t` under schema `s` under a
          // root gives "s.t".
          for (DasObject p = object.getDasParent(); p != null && p.getDasParent() != null; p = p.getDasParent()) path.insert(0, p.getName() + ".");
          out.print(" in model " + path);
        }
      }
      if (!resolved) out.print(" unresolved");
      out.println();
    }
  }

  /** {@code [--ddl DDL...] FILE OFFSET [ITEM]}: the completion items at OFFSET, best first; with ITEM, the text after accepting it. */
  private static void complete(Project project, List<String> args, PrintStream out) throws Exception {
    // If the last argument is all digits it is OFFSET, otherwise it is ITEM and OFFSET is the one
    // before: both [q.sql, 12] and [q.sql, 12, foo] give `at` = 1.
    int at = args.get(args.size() - 1).matches("\\d+") ? args.size() - 1 : args.size() - 2;
    // Everything before OFFSET, including an optional `--ddl` list, is passed on to pick the file
    // and its data source.
    PsiFile file = openWithDataSource(project, args.subList(0, at));
    int offset = Integer.parseInt(args.get(at));
    List<LookupElement> items = SqlCompletionContributorCore.complete(file, offset);
    // Null means completion is refused at this offset; an empty list instead prints no items.
    if (items == null) {
      out.println("completion is not allowed here");
      return;
    }
    if (at < args.size() - 1) {
      String name = args.get(at + 1);
      // The first item whose lookup string equals ITEM exactly, with case counted, is accepted.
      LookupElement item = items.stream().filter(i -> i.getLookupString().equals(name)).findFirst().orElse(null);
      // The printed text is the document after the chosen item is inserted at the offset.
      out.print(item == null ? name + " is not offered at " + offset + "\n" : LookupImpl.finishLookup(file, offset, item).getCharsSequence());
      return;
    }
    for (LookupElement item : items) {
      LookupElementPresentation presentation = new LookupElementPresentation();
      item.renderElement(presentation);
      // Items that are not prioritized count as priority 0; the value is rounded to two decimals,
      // e.g. 1.234 gives round(123.4) = 123 and then 1.23.
      double priority = item instanceof PrioritizedLookupElement p ? p.getPriority() : 0;
      // Each line reads "lookup | type text | tail text | priority", with null texts shown as
      // empty.
      out.println(item.getLookupString() + " | " + Objects.toString(presentation.getTypeText(), "") + " | " +
                  Objects.toString(presentation.getTailText(), "") + " | " + Math.round(priority * 100) / 100.0);
    }
  }

  private static void preformat(Project project, List<String> args, PrintStream out) throws Exception {
    SqlCodeStyleSettings settings = new SqlCodeStyleSettings();
    // The options come in pairs before the final file argument: for [--as, add, q.sql], `i` = 0
    // reads "add", and `i` = 2 is not less than 2, so the loop ends.
    for (int i = 0; i < args.size() - 1; i += 2) {
      String value = args.get(i + 1);
      switch (args.get(i)) {
        // Only "add" selects 1; any other value selects 2. The same applies to "first" for
        // `--comma`.
        case "--as" -> settings.SELECT_USE_AS_WORD = value.equals("add") ? 1 : 2;
        case "--comma" -> settings.SELECT_EL_COMMA = value.equals("first") ? 1 : 2;
        // "lower" gives 1 and "upper" gives 2; any other word gives 5.
        case "--case" -> settings.KEYWORD_CASE = switch (value) { case "lower" -> 1; case "upper" -> 2; default -> 5; };
        default -> throw new IllegalArgumentException("unknown option " + args.get(i));
      }
    }
    // The last argument is always the file; only that file is opened.
    out.print(SqlPreFormatProcessor.process(open(project, args.subList(args.size() - 1, args.size())).get(0), settings));
  }

  private static void format(Project project, List<String> args, PrintStream out) throws Exception {
    SqlCodeStyleSettings settings = new SqlCodeStyleSettings();
    // Flags come one at a time, except `--wrap`, which also takes the next argument by advancing
    // `i`.
    for (int i = 0; i < args.size() - 1; i++) {
      switch (args.get(i)) {
        // "always" gives 1 and "never" gives 2; any other value gives 0.
        case "--wrap" -> settings.TABLE_ALTER_INSTRUCTION_WRAP = switch (args.get(++i)) { case "always" -> 1; case "never" -> 2; default -> 0; };
        case "--indent" -> settings.TABLE_ALTER_INSTRUCTION_INDENT = true;
        case "--align" -> settings.TABLE_ALTER_INSTRUCTION_ALIGN = true;
        case "--align-types" -> settings.TABLE_TYPES_ALIGN = true;
        case "--align-nullability" -> settings.TABLE_NULLABILITIES_ALIGN = true;
        case "--align-defaults" -> settings.TABLE_DEFAULTS_ALIGN = true;
        default -> throw new IllegalArgumentException("unknown option " + args.get(i));
      }
    }
    out.print(SqlFormattingModelBuilder.format(open(project, args.subList(args.size() - 1, args.size())).get(0), settings));
  }

  static BasicModModel buildModel(Project project, List<PsiFile> files) {
    // The model takes the DBMS of the default SQL dialect, whatever the files contain.
    BasicModModel model = new BasicModModel(SqlDialectImplUtilCore.getDefaultSqlDialect().getDbms());
    // Every file must be an `SqlFile`; any other PSI file fails the cast.
    List<SqlFile> sqlFiles = files.stream().map(f -> (SqlFile)f).toList();
    // the DDL files are one data source, so that a name in one resolves to its declaration in another
    DbDataSource dataSource = DbPsiFacade.getInstance(project).addDataSource(new SqlDataSourceImpl("ddl files", model.getDbms(), model, sqlFiles));
    for (PsiFile file : files) SqlDataSourceMappings.getInstance(project).setDataSources(file, List.of(dataSource));
    SqlModelBuilder builder = new SqlModelBuilder(project, model, new HashMap<>(), null);
    // Introspection runs between `begin` and `end` on one builder, and the model is filled in
    // place.
    builder.begin(false);
    builder.introspect(sqlFiles, 0, true, -1);
    builder.end();
    return model;
  }

  private static void printModel(BasicModModel model, PrintStream out) {
    printElement(model.getRoot(), "", out);
  }

  private static void printElement(BasicModElement element, String indent, PrintStream out) {
    StringBuilder props = new StringBuilder();
    // Each exported property is appended as " key=value" after the element's kind and name.
    element.exportProperties((k, v) -> props.append(' ').append(k).append('=').append(v));
    out.println(indent + element.getKind() + " " + element.getName() + props);
    // A null kind asks for all children; each level is indented by two more spaces.
    for (BasicModElement child : element.getDasChildren(null)) printElement(child, indent + "  ", out);
  }
}
