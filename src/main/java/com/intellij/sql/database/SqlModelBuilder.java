/*
 * Builds a database model from SQL files by walking each file's definitions, matching them to
 * model elements by object path inside a staging wrapper, and then applying the staged changes to
 * the real model. Callers run begin, then introspect (again from the returned index if a time
 * limit stopped it early), then read getMapping, then end. The mapping from model elements to
 * pointers back to their source objects is carried across these calls and rebuilt after every
 * apply. When clearing, prepare marks existing children as sync-pending, and finish later removes
 * whatever is still pending, sorts each family and finalizes every element.
 */
package com.intellij.sql.database;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasConstraint;
import com.intellij.database.model.DasIndex;
import com.intellij.database.model.DasNamespace;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.PsiObject;
import com.intellij.database.model.SqlObjectBuilder;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicHierarchicalObject;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModModel;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModRoot;
import com.intellij.database.model.basic.BasicModRoutine;
import com.intellij.database.model.basic.BasicTable;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.database.psi.DbElement;
import com.intellij.database.script.SqlModelBuilderUtils;
import com.intellij.database.util.DbSqlUtilCore;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.ObjectPaths;
import com.intellij.lang.ASTNode;
import com.intellij.model.Pointer;
import com.intellij.model.Symbol;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressIndicatorProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.impl.FakePsiElement;
import com.intellij.psi.stubs.StubElementRegistryService;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.psi.SqlDbElementType;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlFile;
import com.intellij.sql.psi.SqlRenameToClause;
import com.intellij.sql.psi.SqlStatement;
import com.intellij.sql.psi.impl.SqlFileImpl;
import com.intellij.sql.psi.impl.SqlImplUtil;
import com.intellij.sql.psi.stubs.SqlStubbedElement;
import com.intellij.sql.psi.stubs.elementTypes.SqlStubElementType;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlModelBuilder {
  private final Project myProject;
  private final BasicModModel myModel;
  private final SqlObjectBuilder myObjectBuilder;
  private final Logger myLogger;
  /**
   * Source object to model element; the same map instance is handed to each staging wrapper
   * created by begin, seeded from myMapping in introspect and emptied by end.
   */
  private final Map<DasObject, BasicElement> mySources = new HashMap<>();
  /**
   * Model element to a pointer at the object it was built from; replaced by the result of apply
   * after each introspect.
   */
  private @NotNull Map<BasicElement, Pointer<DasObject>> myMapping;
  private @Nullable SqlTxModelWrapper myStagingModel;
  private @Nullable SqlFileProcessor myProcessor;
  /**
   * Set once introspect has applied staged changes, so that end runs finish only when something
   * reached the real model.
   */
  private boolean myApplied = false;
  private SqlObjectBuilder.Context myBuilderContext;

  /**
   * Uses the object builder registered for the model's Dbms.
   */
  public SqlModelBuilder(@NotNull Project project, @NotNull BasicModModel model, @NotNull Map<BasicElement, Pointer<DasObject>> mapping, @Nullable Logger logger) {
    this(project, SqlObjectBuilder.EP.forDbms(model.getDbms()), model, mapping, logger);
  }

  public SqlModelBuilder(@NotNull Project project,
                         @NotNull SqlObjectBuilder objectBuilder,
                         @NotNull BasicModModel model,
                         @NotNull Map<BasicElement, Pointer<DasObject>> mapping,
                         @Nullable Logger logger) {
    myProject = project;
    myModel = model;
    myMapping = mapping;
    myObjectBuilder = objectBuilder;
    myLogger = logger;
  }

  public @NotNull BasicModModel getModel() {
    return myModel;
  }

  /**
   * Must run before introspect: it creates the staging wrapper and the file processor that
   * introspect and apply use. The local context reads myStagingModel and myProcessor at call time,
   * so it always follows the objects created by the latest begin.
   */
  public void begin(boolean saveSources) {
    trace("begin");
    myStagingModel = new SqlTxModelWrapper(myModel, mySources, saveSources);
    class Ctx extends SqlObjectBuilder.Context implements SqlObjectBuilder.ContextWithSource, SqlObjectBuilder.ResolvingContext {
      @Override
      public boolean withSource() {
        return myStagingModel.withSources();
      }

      @Override
      public @Nullable BasicModElement resolve(@NotNull DasObject object) {
        // Lets the object builder pull in a referenced object on demand; the processor returns its
        // cached element or creates it along with its parents.
        return myProcessor.process(object);
      }
    }
    myBuilderContext = new Ctx();
    myProcessor = new SqlFileProcessor(myProject, myStagingModel, myObjectBuilder);
    myApplied = false;
  }

  /**
   * Processes files from start onward and returns the index of the next file to process. Example:
   * with 10 files, start 0 and syncTimeout 500, if more than 500 ms have passed once file 3 is
   * done, the staged work is applied and 4 is returned, so the caller resumes with start 4. A
   * syncTimeout of -1 processes every file before applying.
   */
  public int introspect(@NotNull List<SqlFile> files, int start, boolean clear, long syncTimeout) {
    // Seeds the shared source map from the previous mapping once per session, skipping pointers
    // whose object no longer dereferences.
    if (mySources.isEmpty() && !myMapping.isEmpty()) {
      for (Map.Entry<BasicElement, Pointer<DasObject>> entry : myMapping.entrySet()) {
        DasObject object = entry.getValue().dereference();
        if (object != null) {
          mySources.put(object, entry.getKey());
        }
      }
    }

    ProgressIndicator indicator = ProgressIndicatorProvider.getGlobalProgressIndicator();
    long time = System.currentTimeMillis();
    for (int i = start; i < files.size(); i++) {
      final SqlFile file = files.get(i);

      if (indicator != null) {
        // Progress is the share of files already finished: file index 2 of 4 shows 0.5.
        indicator.setFraction((i + 0.0) / files.size());
        indicator.setText2(file.getName());
      }

      myStagingModel.modify(() -> myProcessor.process(file));

      long cur = System.currentTimeMillis();
      // Elapsed time is measured from the start of this call and checked only after a whole file,
      // so one slow file can run past the limit.
      if (syncTimeout != -1 && cur - time > syncTimeout) {
        myMapping = apply(myProcessor, clear);
        myApplied = true;
        return i + 1;
      }
    }
    myMapping = apply(myProcessor, clear);
    myApplied = true;
    return files.size();
  }

  /**
   * @return never null
   */
  public @NotNull Map<BasicElement, Pointer<DasObject>> getMapping() {
    return myMapping;
  }

  /**
   * Commits the session: if anything was applied, finish removes still-pending children inside a
   * real model transaction. It then drops all per-session state, so begin must run again before
   * the next introspect.
   */
  public void end() {
    trace("end");
    if (myApplied) {
      myModel.modify(BasicModRoot.class, r -> finish());
    }
    myStagingModel = null;
    myProcessor = null;
    myApplied = false;
    mySources.clear();
  }

  /**
   * Pushes the processor's staged changes into the real model and returns the new mapping. The
   * staged element-to-source map is read first. The new mapping starts as a copy of the old one
   * without dropped elements. It then walks the real model (guide) and the staging root (guided)
   * side by side, and each real element takes the pointer recorded for its staged twin. Where the
   * staged element has no pointer, putIfNotNull keeps the old entry.
   */
  public @NotNull Map<BasicElement, Pointer<DasObject>> apply(SqlFileProcessor processor, boolean clear) {
    trace("apply");
    Map<BasicElement, Pointer<DasObject>> stagingSources = processor.reverseMap();
    myModel.modify(BasicModRoot.class, r -> {
      // When clearing, every existing child is marked sync-pending before the staged changes land;
      // finish later removes the ones still pending.
      if (clear) prepare();
      processor.apply();
    });
    Map<BasicElement, Pointer<DasObject>> result = new HashMap<>(myMapping);
    result.keySet().removeIf(e -> e instanceof BasicModElement && ((BasicModElement)e).isDropped());

    new SqlTxModelWrapper.TwoModelVisitor() {
      @Override
      public void visit(@NotNull BasicElement guide, @NotNull BasicElement guided) {
        ContainerUtil.putIfNotNull(guide, stagingSources.get(guided), result);
        super.visit(guide, guided);
      }
    }.visit(myModel.getRoot(), processor.getRoot());
    return result;
  }

  /**
   * Pre-order walk over every modifiable element of the model, marking the children of each of its
   * families as sync-pending.
   */
  public void prepare() {
    for (BasicModElement element : myModel.traverser().withRoot(myModel.getRoot()).preOrderDfsTraversal().filter(BasicModElement.class)) {
      for (ModFamily<?> family : element.getFamilies()) {
        family.markChildrenAsSyncPending();
      }
    }
  }

  /**
   * Removes the children still marked sync-pending and sorts each family, then lets the object
   * builder finalize every element.
   */
  public void finish () {
    for (BasicModElement element : myModel.traverser().withRoot(myModel.getRoot()).preOrderDfsTraversal().filter(BasicModElement.class)) {
      for (ModFamily<?> family : element.getFamilies()) {
        family.removeSyncPendingChildren();
        family.sort();
      }
    }

    finalizeObjects();
  }

  public void finalizeObjects() {
    for (BasicModElement element : myModel.traverser().withRoot(myModel.getRoot()).preOrderDfsTraversal().filter(BasicModElement.class)) {
      myObjectBuilder.finalize(element);
    }
  }

  /**
   * Tells whether a child kind that has no family under a parent kind is expected, so
   * processSingle issues no warning for it. Examples: any Dbms with parent OBJECT_TYPE and child
   * CONSTRAINT gives true; Oracle with parent SCHEMA and child OPERATOR gives true; a non-Oracle
   * BODY parent with an ordinary child gives false.
   */
  public static boolean isIgnored(Dbms dbms, ObjectKind p, ObjectKind c) {
    if (c == SqlDbElementType.ANY) return true;

    if (p == ObjectKind.SCHEMA && c == ObjectKind.ROLE) return true;

    if (dbms.isOracle()) {
      if (p == ObjectKind.BODY) return true;
      if (p == ObjectKind.SCHEMA) return c == ObjectKind.OPERATOR ||
                                         c == ObjectKind.EXCEPTION ||
                                         "library".equals(c.name()) ||
                                         "index type".equals(c.name());
    }

    if (p == ObjectKind.OBJECT_TYPE) return c == SqlDbElementType.CONSTRAINT;

    return false;
  }

  public void trace(String msg) {
    if (myLogger != null) myLogger.finest(msg);
  }

  /**
   * Does nothing unless FINEST is loggable; txt1 picks the indicator's main text rather than its
   * secondary line.
   */
  private void traceWithProgress(String msg, boolean txt1) {
    if (isTraceable()) {
      trace(msg);
      ProgressIndicator indicator = ProgressIndicatorProvider.getGlobalProgressIndicator();
      if (indicator != null) {
        if (txt1) indicator.setText(msg);
        else indicator.setText2(msg);
      }
    }
  }

  private boolean isTraceable() {
    return myLogger != null && myLogger.isLoggable(Level.FINEST);
  }

  /**
   * Fills the properties of a target that createOrGet has already placed in the staging model.
   */
  protected void buildObject(@NotNull BasicModElement target, @NotNull DasObject obj) {
    if (obj instanceof BasicModElement) {
      // copy matching properties directly, keeping the target's name
      BasicMetaUtils.copyMatchedPropertiesImpl(
        (BasicModElement) obj, target, false, true, true,
        id -> id != BasicModNamedElement.NAME);
    } else {
      myObjectBuilder.build(target, obj, myBuilderContext);
    }
  }

  /**
   * Maps a wrapper to the definition it stands for. A group becomes its first delegate, and a
   * DbElement becomes its delegate. A null input falls through both checks and comes back as null,
   * which getParent relies on for objects with no parent.
   */
  private static DasObject unwrapFake(DasObject obj) {
    if (obj instanceof SqlFileImpl.GroupImpl) {
      SqlDefinition delegate = ((SqlFileImpl.GroupImpl)obj).delegates().first();
      if (delegate != null) {
        return delegate;
      }
    }
    if (obj instanceof DbElement) {
      obj = (DasObject) ((DbElement) obj).getDelegate();
    }
    // do not return DbNamespace
    return obj;
  }

  /**
   * Children of namespaces and packages are not reset when the element is processed again, so
   * definitions from separate statements add up under them.
   */
  private static boolean isAppendable(BasicModElement target) {
    return target instanceof DasNamespace || target.getKind() == ObjectKind.PACKAGE;
  }

  /**
   * Pointer that dereferences to null when the wrapped pointer's target is not of the requested
   * class.
   */
  public static class CastedPointer<T> implements Pointer<T> {
    private final Pointer<?> myPointer;
    private final Class<T> myClazz;

    public CastedPointer(@NotNull Pointer<?> pointer, @NotNull Class<T> clazz) {
      myPointer = pointer;
      myClazz = clazz;
    }

    @Override
    public @Nullable T dereference() {
      return ObjectUtils.tryCast(myPointer.dereference(), myClazz);
    }

    @Override
    public int hashCode() {
      return myPointer.hashCode();
    }

    /**
     * Both hashing and equality use the wrapped pointer.
     */
    @Override
    public boolean equals(Object obj) {
      return obj instanceof CastedPointer<?> other && myPointer.equals(other.myPointer);
    }
  }

  /**
   * Processes SQL files into one staging model for a single begin/end session. It caches results
   * both by source object and by object path, so repeated or forward references reuse one element.
   */
  private class SqlFileProcessor {
    private final Project myProject;

    /**
     * Path to element; a missing target is stored as the model's non-null placeholder.
     */
    private final Map<ObjectPath, BasicModElement> myObjects = new HashMap<>();
    /**
     * Insertion order is kept so that reverseMap follows processing order; for one element, the
     * last source object processed wins.
     */
    private final Map<DasObject, BasicModElement> myProcessed = new LinkedHashMap<>();
    /**
     * Parents that are neither model elements nor namespaces; their children are processed after
     * the file has been walked.
     */
    private final Set<DasObject> myDelayed = new LinkedHashSet<>();
    private final SqlTxModelWrapper myModel;
    /**
     * Set per file in process(SqlFile) and read by getKind and extractPath, so both must be set
     * before any object of that file is processed.
     */
    private SqlLanguageDialectEx myLanguage;
    private ObjectPath myInitialPath;
    private final SqlObjectBuilder myObjectBuilder;
    private final Dbms myDbms;
    /**
     * For each Oracle package element, the PSI package that most recently supplied its children. A
     * change means a new declaration of the package begins.
     */
    private final Map<DasObject, PsiElement> myOraPackageRestarter = new HashMap<>();

    SqlFileProcessor(@NotNull Project project, @NotNull SqlTxModelWrapper model, @NotNull SqlObjectBuilder objectBuilder) {
      this.myProject = project;
      this.myModel = model;
      this.myObjectBuilder = objectBuilder;
      myDbms = myModel.getDbms();
    }

    /**
     * Takes one entry at a time through a fresh iterator because processing children can add more
     * parents to myDelayed; it loops until the set is empty.
     */
    public void processDelayed() {
      while (!myDelayed.isEmpty()) {
        Iterator<DasObject> it = myDelayed.iterator();
        DasObject d = it.next();
        it.remove();
        d.getDasChildren(null).forEach(o -> process(o));
      }
    }

    /**
     * Walks every object of the file in pre-order. It then builds statements that are stubbed but
     * are not model objects, and finally drains the delayed parents.
     */
    public void process(@NotNull SqlFile file) {
      final long start = traceStart(file);

      myLanguage = (SqlLanguageDialectEx)file.getSqlLanguage();
      myInitialPath = ((SqlFileImpl)file).getInitialPath();

      ProgressIndicator indicator = ProgressIndicatorProvider.getGlobalProgressIndicator();
      for (DasObject obj : file.traverser().preOrderDfsTraversal()) {
        if (indicator != null) indicator.checkCanceled();
        process(obj);
      }

      for (SqlStatement stmt: getStubbedStatements(file)) {
        // Statements that are themselves model objects were already handled by the traversal
        // above.
        if (stmt instanceof DasObject) continue;

        myObjectBuilder.build(stmt, myBuilderContext);
      }

      processDelayed();

      traceFinish(file, start);
    }

    private long traceStart(@NotNull SqlFile file) {
      if (!isTraceable()) return 0;
      traceWithProgress("Processing " + file.getViewProvider().getVirtualFile().getUrl() + "...", true);
      return System.currentTimeMillis();
    }

    private void traceFinish(@NotNull SqlFile file, long start) {
      if (isTraceable()) {
        long took = System.currentTimeMillis() - start;
        trace("Processed in " + StringUtil.formatDuration(took) + " " + file.getViewProvider().getVirtualFile().getUrl());
      }
    }

    /**
     * With a stub, the file's direct statement children are used. Without one, every composite
     * statement whose element type would create a stub is selected from the AST.
     */
    protected @NotNull JBIterable<SqlStatement> getStubbedStatements(@NotNull SqlFile file) {
      SqlFileImpl sqlFileImpl = (SqlFileImpl)file;
      if (sqlFileImpl.getStub() != null) {
        return SqlImplUtil.childrenIt(file).filter(SqlStatement.class);
      }
      else {
        StubElementRegistryService registry = StubElementRegistryService.getInstance();
        return SqlImplUtil.sqlCompositeElements(file).filter(SqlStatement.class)
          .filter(stmt -> shouldCreateStubFor(registry, stmt));
      }
    }

    private static boolean shouldCreateStubFor(@NotNull StubElementRegistryService registry, @NotNull SqlStatement statement) {
      ASTNode node = statement.getNode();
      return node.getElementType() instanceof SqlStubElementType<?, ?> stubType && stubType.shouldCreateStubForNode(registry, node);
    }

    @Nullable
    private BasicModElement process(@NotNull DasObject obj) {
      // Rename clauses, and plain PSI that is neither fake nor stubbed, produce no model element.
      if ((obj instanceof SqlRenameToClause) || ((obj instanceof PsiElement) && !(obj instanceof FakePsiElement) && !(obj instanceof SqlStubbedElement))) return null;

      obj = unwrapFake(obj);

      final ObjectPath path = extractPath(obj);
      if (myProcessed.containsKey(obj)) {
        // Already seen as this object; another object on the same path, such as a repeated
        // declaration, is processed again. The stored value may be the model's placeholder for
        // "no target", which nullize turns back into null.
        return myModel.nullize(getProcessed(obj, path));
      }

      // Resolves or creates the parent first, so the child can be created inside it.
      final BasicModElement parent = getParent(obj);
      return processSingle(obj, path, parent);
    }

    /**
     * Looks up by object first, then by path. A path hit is cached under the object, so the next
     * lookup is direct.
     */
    private @Nullable BasicModElement getProcessed(@NotNull DasObject obj, @NotNull ObjectPath path) {
      BasicModElement target = myProcessed.get(obj);
      if (target != null) return target;

      // unnamed constraints are not looked up by path
      if (obj instanceof DasConstraint && obj.getName().isEmpty()) return null;

      target = myObjects.get(path);
      ContainerUtil.putIfNotNull(obj, target, myProcessed);

      return target;
    }

    /**
     * Used for required children, whose path is computed from the unwrapped object.
     */
    private void processSingle(@NotNull DasObject obj, @Nullable BasicModElement parent) {
      final ObjectPath path = extractPath(unwrapFake(obj));
      processSingle(obj, path, parent);
    }

    @Nullable
    private BasicModElement processSingle(@NotNull DasObject obj, @NotNull ObjectPath path, @Nullable BasicModElement parent) {
      final long start = traceProcessing(obj, path);
      final ObjectKind kind = getKind(obj);
      if (myModel.getMetaModel().findKind(kind.code()) == null) {
        markObjectReady(path, obj, null);
        return null;
      }

      processOddities(obj, parent, kind);

      BasicModElement target = myModel.createOrGet(obj, parent, path, kind);

      markObjectReady(path, obj, target);

      // No family for this kind: a warning is raised only when no parent/child kind pair along the
      // path is ignored, the immediate parent pair is not ignored, the object's dialect has the
      // model's Dbms, and it is not a top-level rename target. Example: a path schema then role
      // matches isIgnored(SCHEMA, ROLE), so no warning.
      if (target == null) {
        boolean ignored = false;
        for (ObjectPath p = path; p.parent != null && !ignored; p = p.parent) {
          if (isIgnored(myDbms, p.parent.kind, p.kind)) {
            ignored = true;
          }
        }

        final ObjectKind parentKind = parent == null ? ObjectKind.NONE : parent.getKind();
        if (!(ignored || isIgnored(myDbms, parentKind, obj.getKind()))) {
          SqlLanguageDialect lang = DbSqlUtilCore.getSqlDialect(ObjectUtils.tryCast(obj, PsiElement.class));
          boolean ignore = (lang != null && lang.getDbms() != myModel.getDbms()) ||
                           (parent == null && obj.getDasParent() instanceof SqlRenameToClause);
          if (!ignore) {
            SqlModelBuilderUtils.hardWarning("No family " + kind.code() + " in " + parentKind.code());
          }
        }
      }
      else {
        // Marking children pending means that a redefinition replaces the element's children
        // instead of merging into them.
        if (!isAppendable(target)) {
          target.getFamilies().forEach(ModFamily::markChildrenAsSyncPending);
        }

        // Columns and arguments are created before buildObject runs, so they already exist in the
        // model when the table or routine is built.
        processRequiredChildren(obj, target);

        buildObject(target, obj);
      }

      traceProcessed(path, start);
      return target;
    }

    private void traceProcessed(@NotNull ObjectPath path, long start) {
      if (isTraceable()) {
        long duration = System.currentTimeMillis() - start;
        trace("->\ttook " + StringUtil.formatDuration(duration) + " for " + path.getDisplayName());
      }
    }

    private long traceProcessing(@NotNull DasObject obj, @NotNull ObjectPath path) {
      if (!isTraceable()) return 0;
      int offset = obj instanceof PsiElement ? ((PsiElement)obj).getTextOffset() : -1;
      traceWithProgress("->\t" + path.getDisplayName() + (offset == -1 ? "" : " at offset " + offset), false);
      return System.currentTimeMillis();
    }

    /**
     * Depends on myLanguage from the current file. An Oracle object type inside a package becomes
     * ALIAS_TYPE, and a unique MySQL-like index becomes KEY. Every other kind goes through the
     * dialect's unaliasing.
     */
    private @NotNull ObjectKind getKind(@NotNull DasObject obj) {
      if (myLanguage.getDbms().isOracle() && obj.getKind() == ObjectKind.OBJECT_TYPE) {
        final DasObject p = obj.getDasParent();
        if (p != null && p.getKind() == ObjectKind.PACKAGE) return ObjectKind.ALIAS_TYPE;
      }
      else if (myLanguage.getDbms().in(Dbms.MYSQL_LIKE) && obj.getKind() == ObjectKind.INDEX && obj instanceof DasIndex && ((DasIndex)obj).isUnique()) {
        return ObjectKind.KEY;
      }

      return myLanguage.unaliased(obj.getKind());
    }

    private void processRequiredChildren(@NotNull DasObject obj, @NotNull BasicModElement target) {
      if (target instanceof BasicTable) {
        for (DasObject column : obj.getDasChildren(ObjectKind.COLUMN)) {
          processSingle(column, target);
        }
      }
      if (target instanceof BasicModRoutine) {
        for (DasObject argument : obj.getDasChildren(ObjectKind.ARGUMENT)) {
          processSingle(argument, target);
        }
      }
    }

    /**
     * A null target is stored as the placeholder, so that containsKey can tell "processed, no
     * target" apart from "not seen".
     */
    private void markObjectReady(ObjectPath path, @NotNull DasObject obj, @Nullable BasicModElement target) {
      target = myModel.notNullize(target);
      myObjects.put(path, target);
      myProcessed.put(obj, target);
    }

    /**
     * For an Oracle object under a package (other than a body), finds the enclosing PSI package
     * along the context chain. skip(1) drops the first PsiObject, which is the object itself when
     * it is one. When that package differs from the one last recorded for the element, all
     * non-body families are marked pending, so a second declaration of the same package replaces
     * the children of the first.
     */
    private void processOddities(@NotNull DasObject obj, @Nullable BasicModElement parent, @NotNull ObjectKind kind) {
      if (myDbms.isOracle() && parent != null && parent.getKind() == ObjectKind.PACKAGE && kind != ObjectKind.BODY) {
        PsiObject pkg = JBIterable.generate(ObjectUtils.tryCast(obj, PsiElement.class), x -> x.getContext()).filter(PsiObject.class).skip(1).first();
        if (pkg != null && pkg.getKind() == ObjectKind.PACKAGE) {
          PsiElement element = myOraPackageRestarter.get(parent);
          if (element == null || element != pkg) {
            myOraPackageRestarter.put(parent, pkg);
            JBIterable.from(parent.getFamilies())
              .filter(family -> (family.getMetaObject()).kind != ObjectKind.BODY)
              .forEach(ModFamily::markChildrenAsSyncPending);
          }
        }
      }
    }

    /**
     * Returns the staged parent for an object. A DAS parent whose meta model does not allow this
     * child kind is dropped. A real parent is taken from the cache or processed now, and the
     * wrapper parents are queued in myDelayed. With no usable parent, the model's default parent
     * for the kind is used.
     */
    private @Nullable BasicModElement getParent(@NotNull DasObject obj) {
      DasObject parent = unwrapFake(obj.getDasParent());
      if (parent != null && !isValidParent(parent, obj)) {
        parent = null;
      }
      final ObjectKind parentKind = parent == null ? ObjectKind.NONE : parent.getKind();
      if (parentKind != ObjectKind.NONE && parentKind != ObjectKind.ROOT) {
        BasicModElement target;
        ObjectPath parentPath = extractPath(parent);
        if ((target = getProcessed(parent, parentPath)) != null) {
          return myModel.nullize(target);
        }

        if (!(parent instanceof BasicElement || parent instanceof DasNamespace)) {
          myDelayed.add(parent);
        }
        return process(parent);
      }

      final ObjectKind kind = getKind(obj);
      return myModel.getEmptyParent(kind);
    }

    /**
     * A missing parent kind counts as ROOT; a BODY parent accepts every child kind.
     */
    private boolean isValidParent(DasObject parent, @NotNull DasObject obj) {
      ObjectKind pk = getKind(parent);
      if (pk == ObjectKind.NONE) {
        pk = ObjectKind.ROOT;
      }

      ObjectKind ck = getKind(obj);
      if (pk == ObjectKind.BODY) return true;
      return myModel.getMetaModel().getChildKinds(pk).contains(ck);
    }

    /**
     * Skips placeholder entries, and objects for which no pointer can be made: invalid PSI, or
     * objects that are neither PSI nor Symbol.
     */
    public @NotNull Map<BasicElement, Pointer<DasObject>> reverseMap() {
      Map<BasicElement, Pointer<DasObject>> res = new LinkedHashMap<>();
      for (Map.Entry<DasObject, BasicModElement> pair : myProcessed.entrySet()) {
        BasicModElement target = pair.getValue();
        if (myModel.nullize(target) == null) continue;

        Pointer<DasObject> pointer = createPointer(pair.getKey());
        if (pointer != null) {
          res.put(target, pointer);
        }
      }
      return res;
    }

    private static @Nullable Pointer<DasObject> createPointer(@Nullable DasObject obj) {
      Pointer<?> pointer = obj instanceof PsiElement
                           ? (((PsiElement)obj).isValid() ? SmartPointerManager.createPointer(((PsiElement)obj)) : null)
                           : (obj instanceof Symbol ? ((Symbol)obj).createPointer() : null);
      return pointer == null ? null : new CastedPointer<>(pointer, DasObject.class);
    }

    /**
     * Materializes inline references and finalizes every dirty element before the staged changes
     * are copied into the real model. Callers run this inside a real model modify.
     */
    public void apply() {
      materialize();

      for (BasicElement element : myModel.getDirty()) {
        myObjectBuilder.finalize((BasicModElement)element);
      }

      myModel.apply();
    }

    void materialize() {
      // Iterates over a snapshot, so elements made dirty during materialization are not visited by
      // this loop.
      List<BasicElement> dirty = JBIterable.from(myModel.getDirty()).toList();
      for (BasicElement element : dirty) {
        if (element instanceof BasicHierarchicalObject obj) {
          myObjectBuilder.materializeInlineReferences(obj);
        }
      }
    }

    public @NotNull BasicElement getRoot() {
      return myModel.getRoot();
    }

    /**
     * Going from the leaf upward, the first part with an empty name is replaced by the part of the
     * file's initial path that has the same kind. The rebuild skips the parts above that part,
     * swaps in the initial-path part, and appends the parts below it. Example: root, schema "",
     * table t with an initial path db, schema s gives db, s, t. If no part is empty, or the
     * initial path has no matching kind, the path is returned unchanged.
     */
    private @NotNull ObjectPath extractPath(@NotNull DasObject obj) {
      final ObjectPath path = ObjectPaths.of(obj);
      if (myInitialPath != null) {
        // replace the first unnamed part with the matching part of the initial path
        for (ObjectPath part = path; part != null; part = part.parent) {
          if (part.name.isEmpty()) {
            final ObjectPath replacement = myInitialPath.findParent(part.kind, false);
            if (replacement != null) {
              final ObjectPath stopAt = part;
              return Objects.requireNonNull(path.reduce(null, (r, o) -> {
                if (r != null) return r.appendPart(o);
                if (o == stopAt) return replacement;
                return null;
              }));
            }
          }
        }
      }
      return path;
    }
  }
}
