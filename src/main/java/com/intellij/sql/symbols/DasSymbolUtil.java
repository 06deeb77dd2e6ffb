/*
 * Static helpers that convert between model objects, resolve results, PSI and symbols.
 * wrapObjectToSymbol returns objects that are already symbols unchanged and wraps all others in
 * DasPsiWrappingSymbol. getInlineSymbol creates DasInlineSymbol. getSinglePsiSource maps a symbol
 * back to its declaring PSI, and getSqlDialect relies on it. processScope offers every element of
 * a column scope, wrapped as a symbol, to a scope processor.
 */
package com.intellij.sql.symbols;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasTypedObject;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbPresentationCore;
import com.intellij.database.symbols.DasSymbol;
import com.intellij.database.types.DasColumniationType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.psi.SqlReference;
import com.intellij.sql.psi.SqlScopeProcessor;
import com.intellij.sql.psi.impl.SqlImplUtil;
import com.intellij.sql.psi.impl.SqlResolveResultImpl;
import com.intellij.sql.symbols.virtual.DasVirtualSymbol;

import javax.swing.Icon;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DasSymbolUtil {
  private DasSymbolUtil() {
  }

  @Contract("null, _ -> null; !null, _ -> !null")
  public static DasSymbol wrapObjectToSymbol(@Nullable DasObject object, @NotNull Project project) {
    // A null object gives null, as the contract states; an object that is already a DasSymbol is
    // returned as it is, without a new wrapper.
    if (object == null) return null;
    return object instanceof DasSymbol ? (DasSymbol)object : new DasPsiWrappingSymbol(object, project);
  }

  public static @NotNull DasSymbol wrapObjectToSymbol(@NotNull DasObject object, @NotNull SqlScopeProcessor processor) {
    // The project comes from the processor's place element.
    return wrapObjectToSymbol(object, processor.getPlace().getProject());
  }

  public static @NotNull DasSymbol getInlineSymbol(@NotNull SqlReference reference) {
    // Defaults to a resolved inline symbol (unresolved = false).
    return getInlineSymbol(reference, false);
  }

  public static @NotNull DasSymbol getInlineSymbol(@NotNull SqlReference reference, boolean unresolved) {
    return new DasInlineSymbol(reference, unresolved);
  }

  public static @Nullable DasSymbol getSymbol(@Nullable ResolveResult result) {
    // A SqlResolveResultImpl carries its own symbol. Any other result yields a symbol only when
    // its element is itself a DasSymbol, and a null result yields null.
    if (result instanceof SqlResolveResultImpl) return ((SqlResolveResultImpl)result).getSymbol();
    return result == null ? null : getSymbolByPsi(result.getElement());
  }

  public static @Nullable DasSymbol getSymbolByPsi(@Nullable PsiElement element) {
    return element instanceof DasSymbol ? (DasSymbol)element : null;
  }

  /** The PSI that declares the symbol; null for model objects, which expose their children instead. */
  public static @Nullable PsiElement getSinglePsiSource(@Nullable DasSymbol symbol) {
    // Inline and virtual symbols are checked first, because they point to a separate source
    // element.
    if (symbol instanceof DasInlineSymbol) return ((DasInlineSymbol)symbol).getDeclaringElement();
    if (symbol instanceof DasVirtualSymbol) return ((DasVirtualSymbol)symbol).getSource();
    // DasPsiWrappingSymbol is itself a PsiElement, as a fake element, so without this line the
    // next line would return the wrapper itself.
    if (symbol instanceof DasPsiWrappingSymbol || symbol instanceof DbElement) return null;
    return symbol instanceof PsiElement ? (PsiElement)symbol : null;
  }

  public static boolean isUnresolved(@Nullable DasSymbol symbol) {
    // Only inline symbols can be unresolved; every other symbol, and null, gives false.
    return symbol instanceof DasInlineSymbol && ((DasInlineSymbol)symbol).isUnresolved();
  }

  public static @Nullable Icon getIcon(@NotNull DasSymbol symbol) {
    return DbPresentationCore.getIcon(symbol.getKind());
  }

  public static @NotNull SqlLanguageDialectEx getSqlDialect(@NotNull DasSymbol symbol) {
    PsiElement psi = getSinglePsiSource(symbol);
    // Uses the source PSI when there is one, otherwise the symbol itself when it is PSI (for
    // example a DasPsiWrappingSymbol), and otherwise passes null to getSqlDialectSafe.
    return SqlImplUtil.getSqlDialectSafe(psi != null ? psi : symbol instanceof PsiElement ? (PsiElement)symbol : null);
  }

  public static @NotNull String getTypeName(@NotNull DasSymbol symbol) {
    // Uses the kind's name(), unlike DasPsiWrappingSymbol.getTypeName, which uses toString().
    return symbol.getKind().name();
  }

  /** Offers each element of the scope (e.g. the attributes of an object type) as a symbol; false when the processor stops. */
  public static boolean processScope(@NotNull SqlScopeProcessor processor, @NotNull ResolveState state, @NotNull DasColumniationType.ColumnScope scope) {
    for (DasTypedObject element : scope.getAllElements()) {
      // Stops at the first element the processor rejects. With three elements and a rejected
      // second one, the third is never offered and the method returns false.
      if (!processor.executeTarget(wrapObjectToSymbol(element, processor), null, null, state)) return false;
    }
    return true;
  }
}
