package com.intellij.database.util;

import com.intellij.database.model.CasingProvider;
import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasNamed;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.script.generator.NamingService;
import com.intellij.database.script.generator.NamingServices;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.util.Function;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DbSqlUtilCore {
  private DbSqlUtilCore() {
  }

  public static @Nullable SqlLanguageDialect getSqlDialect(@Nullable PsiElement element) {
    if (element == null) return null;
    // A file counts only when its language is itself an SQL dialect; other elements use their
    // containing file.
    if (element instanceof PsiFile) return element.getLanguage() instanceof SqlLanguageDialect dialect ? dialect : null;
    PsiFile file = element.getContainingFile();
    return file != null ? getSqlDialect(file) : null;
  }

  /** Whether the object is a definition in an SQL script rather than an object of a database model. */
  public static boolean isSqlObject(@Nullable DasObject object) {
    return object instanceof PsiElement e && getSqlDialect(e) != null;
  }

  /** A model object's name counts as quoted when its DBMS would script it in quotes. */
  public static boolean isQuoted(@NotNull DasObject object) {
    // Quoted names and script definitions report their own flag. Only unquoted model names are
    // scripted through the DBMS's naming service, and the scripted form is then tested for quotes.
    if (object.isQuoted() || isSqlObject(object)) return object.isQuoted();
    NamingService naming = NamingServices.getNamingService(DbImplUtilCore.getDbms(object));
    return naming.isQuoted(naming.catToScript(object.getName(), object.getKind()));
  }

  /** Objects named as {@code name}, compared as the casing of the kind (the object's own kind for null) says. */
  public static @NotNull Condition<DasNamed> byName(@NotNull String name, boolean quoted, @Nullable ObjectKind kind,
                                                    @NotNull CasingProvider provider) {
    return o -> {
      DasObject context = o instanceof DasObject d ? d : null;
      // The kind falls back to the candidate's own kind, or to NONE for a named thing that is not
      // an object. Casing is looked up per candidate.
      ObjectKind k = kind != null ? kind : context != null ? context.getKind() : ObjectKind.NONE;
      return namesEqual(name, quoted, o.getName(), o.isQuoted(), provider.getCasing(k, context));
    };
  }

  public static @NotNull Condition<DasNamed> byName(@NotNull DasObject anchor, @Nullable ObjectKind kind, @NotNull CasingProvider provider) {
    // An explicit kind wins over the anchor's own kind.
    return byName(anchor.getName(), anchor.isQuoted(), kind != null ? kind : anchor.getKind(), provider);
  }

  /** Each side is folded by the case of its kind of name (plain or quoted); a MIXED side compares ignoring case. */
  public static boolean namesEqual(@NotNull String a, boolean aQuoted, @NotNull String b, boolean bQuoted, @NotNull Casing casing) {
    // With UPPER casing, plain "emp" equals quoted "EMP", but quoted "emp" does not. With MIXED,
    // plain "Emp" equals quoted "EMP" because one side compares ignoring case.
    Case ca = casing.choose(!aQuoted);
    Case cb = casing.choose(!bQuoted);
    String na = ca.apply(a);
    String nb = cb.apply(b);
    return ca == Case.MIXED || cb == Case.MIXED ? na.equalsIgnoreCase(nb) : na.equals(nb);
  }

  /** The PSI of a database column, when it has one. */
  public static @Nullable PsiElement getPsiDelegate(@NotNull DasColumn column) {
    return column instanceof PsiElement e ? e : null;
  }

  /** What the reference resolves to, each target once. */
  public static @NotNull Iterable<PsiElement> resolveToColumnList(@NotNull SqlReferenceExpression ref) {
    // Null targets are dropped and repeated targets kept once.
    return JBIterable.of(ref.multiResolve(false)).map(r -> r.getElement()).filterNotNull().unique();
  }

  /** A pass-through function that checks for cancellation every {@code step} items. */
  public static <T> @NotNull Function<T, T> checkCancelled(int step) {
    // Each call gets its own counter. With step 100, the check runs on items 100, 200 and so on; a
    // step of zero throws ArithmeticException on the first item.
    int[] count = {0};
    return t -> {
      if (++count[0] % step == 0) ProgressManager.checkCanceled();
      return t;
    };
  }
}
