package com.intellij.sql.psi.impl;
import com.intellij.database.Dbms;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasScopeAware;
import com.intellij.database.model.DasSynonym;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbNamespace;
import com.intellij.database.symbols.DasPredefinedSymbol;
import com.intellij.database.symbols.DasSymbol;
import com.intellij.database.types.DasType;
import com.intellij.database.types.DasTypeUtilsKt;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.NameChecker;
import com.intellij.openapi.diagnostic.Attachment;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;
import com.intellij.psi.stubs.StubBase;
import com.intellij.psi.stubs.StubBuildCachedValuesManager;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.sql.psi.SqlAlterInstruction;
import com.intellij.sql.psi.SqlAlterStatement;
import com.intellij.sql.psi.SqlDbElementType;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlElement;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlFile;
import com.intellij.sql.psi.SqlNameElement;
import com.intellij.sql.psi.SqlQueryExpression;
import com.intellij.sql.psi.SqlReference;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlReferenceList;
import com.intellij.sql.psi.SqlScopeProcessor;
import com.intellij.sql.psi.SqlTableColumnsList;
import com.intellij.sql.psi.SqlTableType;
import com.intellij.sql.psi.SqlTargetContextProvider;
import com.intellij.sql.symbols.DasSymbolUtil;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SqlImplUtil {
  public static final Function<StubElement, PsiElement> STUB_TO_PSI = stub -> ((StubBase<?>)stub).getPsi();

  public static final Function<SqlNameElement, String> IDENT_TO_NAME = identifier -> {
    return identifier.getNormalizedText();
  };

  public static final DasTable NO_TABLE = new EmptyTable();

  public static final String NULL_STRING = DasUtil.NO_NAME;

  public static final DasSymbol ANY_SYMBOL = new DasPredefinedSymbol() {
    @Override
    public @NotNull Dbms getDbms() {
      return Dbms.UNKNOWN;
    }

    @Override
    public @NotNull ObjectKind getKind() {
      return SqlDbElementType.ANY;
    }

    @Override
    public @NotNull String getName() {
      return "";
    }

    @Override
    public boolean isQuoted() { return true; }
  };

  private static final Key<PsiElement> CURRENT_QUALIFIER = Key.create("CURRENT_QUALIFIER");
  private static final Key<PsiElement> IMMEDIATE_QUALIFIER = Key.create("IMMEDIATE_QUALIFIER");
  private static final Key<PsiElement> IMMEDIATE_TARGET = Key.create("IMMEDIATE_TARGET");
  private static final Key<SqlQueryExpression> LAST_QUERY_EXPRESSION = Key.create("LAST_QUERY_EXPRESSION");
  private static final int ITEM_TEXT_LENGTH = 50;
  private static final Pattern SPACES = Pattern.compile("\\s+");
  private static final Key<StubBuildCachedValuesManager.StubBuildCachedValue<DasType>> GET_CACHEABLE_DAS_TYPE_STUB_BUILDING_KEY = Key.create("sql.cacheableDasType.stub.building");

  private SqlImplUtil() {
  }

  public static @NotNull List<SqlReferenceExpression> getReferenceList(@Nullable SqlReferenceList element) {
    return element == null ? Collections.emptyList() : element.getReferenceList();
  }

  public static @NotNull List<SqlReferenceExpression> getReferenceList(@Nullable SqlTableColumnsList element) {
    return element == null ? Collections.emptyList() : getReferenceList(element.getColumnsReferenceList());
  }

  public static Collection<PsiElement> getReferencedElements(@NotNull SqlDefinition context) {
    // Insertion order is kept: mirror delegates come first, then the targets of the name
    // reference, with duplicates dropped.
    Set<PsiElement> result = new LinkedHashSet<>();

    Couple<SqlFileImpl.GroupImpl> mirrorCouple = getMirror(context);
    // The second mirror is preferred; the first is used only for a BODY definition, such as a
    // package body paired with its specification.
    SqlFileImpl.GroupImpl firstMirror = mirrorCouple.second != null ? mirrorCouple.second :
                                        context.getKind() == SqlDbElementType.BODY ? mirrorCouple.first : null;
    if (firstMirror != null) {
      firstMirror.delegates().addAllTo(result);
    }

    SqlElement nameElement = context.getNameElement();
    // The reference at the last character of the name is taken, which for a qualified name is the
    // final segment, not a qualifier.
    PsiReference lastReference = nameElement != null && nameElement.getTextLength() > 0? nameElement.findReferenceAt(nameElement.getTextLength() - 1) : null;
    if (lastReference != null) {
      if (lastReference instanceof PsiPolyVariantReference) {
        ResolveResult[] results = ((PsiPolyVariantReference)lastReference).multiResolve(false);
        for (ResolveResult result_ : results) {
          PsiElement element = result_.getElement();
          result.add(element);
        }
      } else {
        PsiElement element = lastReference.resolve();
        result.add(element);
      }
    }

    return result;
  }

  public static @NotNull Couple<SqlFileImpl.GroupImpl> getMirror(@NotNull SqlDefinition context) {
    PsiFile file = context.getContainingFile();
    if (file instanceof SqlFileImpl) {
      return ((SqlFileImpl)file).getMirror(context);
    }
    else {
      return Couple.getEmpty();
    }
  }

  // Stores the value only if the state has none for this key yet.
  private static @NotNull <T> ResolveState getModifiedState(@NotNull ResolveState state, Key<T> key, T immediateTarget) {
    T current = state.get(key);
    if (current == null && immediateTarget != null) {
      return state.put(key, immediateTarget);
    }
    return state;
  }

  public static @NotNull ResolveState setQualifier(@NotNull ResolveState state, @Nullable PsiElement qualifier) {
    return getModifiedState(state, CURRENT_QUALIFIER, qualifier);
  }

  public static @NotNull ResolveState setImmediateQualifier(@NotNull ResolveState state, @Nullable PsiElement qualifier) {
    return getModifiedState(state, IMMEDIATE_QUALIFIER, qualifier);
  }

  public static @NotNull ResolveState setImmediateTarget(@NotNull ResolveState state, @Nullable PsiElement immediateTarget) {
    return getModifiedState(state, IMMEDIATE_TARGET, immediateTarget);
  }

  public static boolean processQualifier(SqlReferenceExpression qualifier, SqlScopeProcessor processor, ResolveState state, PsiElement place) {
    if (qualifier == null) return true;

    ObjectKind expectedTarget = qualifier.getReferenceElementType().getTargetKind();
    // A qualifier whose target kind is fixed is only walked when the processor accepts children of
    // that kind; for ANY, the reference's own expected kinds are tried and one match is enough.
    if (expectedTarget != SqlDbElementType.ANY) {
      if (!isProcessingChildOf(processor, expectedTarget)) {
        return true;
      }
    }
    else {
      Set<ObjectKind> expectedKinds = ((SqlReferenceImpl)qualifier.getReference()).getExpectedTypes(true);
      boolean any = expectedKinds.stream().anyMatch(kind -> isProcessingChildOf(processor, kind));

      if (!any) return true;
    }

    // A qualifier that is a context ancestor of the place being resolved is skipped, so a
    // reference is never resolved through itself.
    if (PsiTreeUtil.isContextAncestor(qualifier, place, false)) return true;

    // Recursive qualifier chains can overflow the stack; the error is logged with the text and
    // element types of both parents, and true lets the caller keep resolving as if the qualifier
    // contributed nothing.
    try {
      return processQualifierImpl(qualifier, processor, state, place);
    }
    catch (StackOverflowError s) {
      PsiElement placeParent = place.getParent();
      PsiElement parent = qualifier.getParent();
      //noinspection ConstantConditions
      Logger.getInstance(SqlImplUtil.class).error(
        "SOE while processing qualifier",
        s,
        new Attachment("place parent", getInfo(placeParent) + "\n" + getInfo(placeParent == null ? null : placeParent.getParent())),
        new Attachment("reference parent", getInfo(parent) + "\n" + getInfo(parent == null ? null : parent.getParent()))
      );
      return true;
    }
  }

  /**
   * Empty for null; otherwise the element text and element type, one per line.
   */
  private static @NotNull String getInfo(PsiElement placeParent) {
    return placeParent == null ? "" : placeParent.getText()+"\n"+PsiUtilCore.getElementType(placeParent);
  }

  static boolean processQualifierImpl(@NotNull SqlReferenceExpression qualifier,
                                      SqlScopeProcessor processor,
                                      ResolveState state, PsiElement place) {
    ResolveResult[] rs = qualifier.multiResolve(false);
    PsiElement immediate = qualifier.getReference().resolveImmediate();
    ResolveState immediateState = setImmediateQualifier(state, immediate);

    if (!processDeclarationsInType(qualifier, processor, immediateState, place)) return false;

    // Type-derived declarations take precedence: once the qualifier's table type has produced any
    // result, the resolved symbols are not walked as well.
    if (!processor.isResultEmpty()) return true;
    boolean isMajorChildExpected = isMajorChildExpected(processor);

    Project project = qualifier.getProject();
    for (ResolveResult result : rs) {
      DasSymbol s = DasSymbolUtil.getSymbol(result);
      PsiElement e = DasSymbolUtil.getSinglePsiSource(s);
      DasObject o = s != null? s.getDasObject() : null;
      // Symbols without a single PSI source only expose their model children; scope-aware
      // processing, ALTER and DDL lookups all need a PSI element.
      if (e == null) {
        if (o != null) {
          for (DasObject da : o.getDasChildren(null)) {
            if (!processor.execute(DasSymbolUtil.wrapObjectToSymbol(da, project), state)) return false;
          }
        }
        continue;
      }
      // The qualifier is recorded in the state before the processor context is set, so
      // declarations found below carry the element they were reached through.
      ResolveState newState = setQualifier(state, e);
      processor.setResolveContext(e);
      if (s.isValid()) {
        // A synonym is followed to its final target and rewrapped; if that target has no valid
        // symbol, this result is dropped.
        if (o instanceof DasSynonym) {
          DasSynonym synonym = (DasSynonym)o;
          o = DasUtil.resolveFinalTarget(synonym);
          s = DasSymbolUtil.wrapObjectToSymbol(o, project);
          if (s == null || !s.isValid()) continue;
          e = DasSymbolUtil.getSinglePsiSource(s);
        }
        if (s instanceof DasScopeAware) {
          if (!((DasScopeAware)s).processDeclarations(processor, newState, null, place)) return false;
        }
        if (o instanceof DasTable) {
          if (!processAlterStatements(processor, newState, place, o)) return false;
          // CREATE statements aimed at the table are looked up in the table's own file and then in
          // the place's file; the second lookup is skipped when both are the same file, so nothing
          // is reported twice.
          PsiFile containingFile = e != null ? e.getContainingFile() : null;
          PsiFile placeFile = place.getContainingFile();

          if (!processOnTableCreateStatements(processor, newState, e, containingFile)) return false;
          if (containingFile != null && containingFile != placeFile &&
              !processOnTableCreateStatements(processor, newState, e, placeFile)) {
            return false;
          }
        }
        DbNamespace schema = ObjectUtils.tryCast(o, DbNamespace.class);
        if (schema != null && schema.getKind() == SqlDbElementType.SCHEMA) {
          // Major schema children are walked only when the processor expects ANY or a kind the
          // dialect treats as a major child.
          if (isMajorChildExpected) {
            if(!processSchemaMajorChildren(processor, schema.createDeclarationProcessor(processor, newState, null, place), schema)) return false;
          }
        }
      }
    }
    return true;
  }

  /**
   * Null processor means no expectation, so false.
   */
  public static boolean isMajorChildExpected(@Nullable SqlScopeProcessor processor) {
    if (processor == null) return false;
    Set<ObjectKind> expectedTypes = processor.getExpectedTypes();
    if (expectedTypes.contains(SqlDbElementType.ANY)) return true;
    for (ObjectKind kind : expectedTypes) {
      if (processor.getDialect().isMajorChild(kind)) return true;
    }
    return false;
  }

  private static boolean processOnTableCreateStatements(SqlScopeProcessor processor,
                                                        ResolveState newState,
                                                        PsiElement qualifier,
                                                        PsiFile file) {
    // Completion and injection work on copies; the original file holds the DDL that the index
    // knows about.
    file = file == null ? null : file.getOriginalFile();
    if (file instanceof SqlFile) {
      for (SqlElement sqlElement : ((SqlFile)file).getDdl()) {

        if (sqlElement instanceof SqlTargetContextProvider && sqlElement instanceof SqlDefinition) {
          SqlReferenceExpression e = ((SqlTargetContextProvider)sqlElement).getTargetContextExpression();
          // A CREATE definition counts only when its target context expression resolves to the
          // same element as the qualifier.
          if (e != null && e.getReference().isReferenceTo(qualifier)) {
            if (!processor.execute((SqlDefinition)sqlElement, newState)) return false;
          }
        }
      }
    }
    return true;
  }

  private static boolean processAlterStatements(SqlScopeProcessor processor, ResolveState state, PsiElement place, DasObject qualifier) {
    return processAlterStatements(place.getContainingFile(), place, qualifier, instr -> {
      return instr.processDeclarations(processor, state, null, place);
    });
  }

  public static boolean processAlterStatements(PsiFile file, PsiElement place, DasObject qualifier, Processor<? super SqlAlterInstruction> processor) {
    if (!(file instanceof SqlFile)) return true;
    SqlFile original = ObjectUtils.tryCast(file.getOriginalFile(), SqlFile.class);
    if (original == null) return true;
    NameChecker checker = new NameChecker(qualifier, original.getSqlLanguage());

    for (SqlElement element : original.getDdl()) {
      SqlAlterStatement alterStatement = ObjectUtils.tryCast(element, SqlAlterStatement.class);
      // An ALTER statement enclosing the place is skipped, so a reference inside it does not
      // resolve against its own instructions.
      if (alterStatement == null || place != null && PsiTreeUtil.isContextAncestor(alterStatement, place, false)) {
        continue;
      }

      SqlReferenceExpression alterTarget = alterStatement.getAlterTargetReference();
      // The cheap name check runs before the costly isReferenceTo resolve.
      if (alterTarget == null || !checker.checkName(alterTarget, null)) {
        continue;
      }

      // Only model objects that are also PSI elements can be matched by reference.
      if (qualifier instanceof PsiElement && alterTarget.getReference().isReferenceTo((PsiElement)qualifier)) {
        if (!ContainerUtil.process(alterStatement.getAlterInstructions(), processor)) return false;
      }
    }
    return true;
  }

  public static boolean processPositionalDeclarationInType(SqlTableType table, SqlScopeProcessor processor, ResolveState state, SqlPositionalReference reference) {
    int position = reference.getPosition();

    // Positions are 1-based: position 3 reads source column index 2, and anything outside
    // 1..column count yields nothing.
    if (position >= 1 && position <= table.getColumnCount()) {
      PsiElement immediate = table.getImmediateSourceColumnElement(position - 1);
      DasSymbol s = DasSymbolUtil.getSymbolByPsi(immediate);
      if (s != null) {
        processor.execute(s, setImmediateTarget(state, immediate));
      }

      // False is returned even on a match, which stops further processing after the positional
      // lookup.
      return false;
    }
    return false;
  }

  public static boolean processDeclarationsInType(SqlExpression qualifier, SqlScopeProcessor processor, ResolveState state, PsiElement place) {
    // Table types can only provide columns, tables, routines or methods; for any other expected
    // kind the type is not computed.
    if (!isProcessingOneOf(processor, SqlDbElementType.COLUMN, SqlDbElementType.TABLE, SqlDbElementType.ROUTINE, SqlDbElementType.METHOD)) return true;

    // Wrapper types are unwrapped first, so a wrapped table type is still walked.
    DasType type = DasTypeUtilsKt.unwrap(qualifier.getDasType());
    SqlTableType tableType = ObjectUtils.tryCast(type, SqlTableType.class);
    if (tableType == null) return true;

    return processDeclarationsInType(tableType, processor, state, place);
  }

  private static void processUnresolvedSymbol(SqlScopeProcessor processor, ResolveState state, PsiElement place) {
    SqlReference reference = ((SqlReferenceExpression)place).getReference();
    DasSymbol symbol = DasSymbolUtil.getInlineSymbol(reference, true);
    processor.execute(symbol, state);
  }
}
