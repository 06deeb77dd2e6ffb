// Stand-in for the IDE platform type InjectedLanguageManager.
package com.intellij.lang.injection;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.injected.editor.DocumentWindow;
import com.intellij.injected.editor.VirtualFileWindow;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.psi.impl.source.tree.injected.InjectedLanguageUtilBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class InjectedLanguageManager {
  private static final InjectedLanguageManager INSTANCE = new InjectedLanguageManager();
  private static final Key<List<Pair<PsiElement, TextRange>>> INJECTED = Key.create("injected.psi.files");

  /**
   * Every project gets this one shared instance; the platform keeps a separate manager per
   * project.
   */
  public static @NotNull InjectedLanguageManager getInstance(@NotNull Project project) {
    return INSTANCE;
  }

  /** The file of the outermost host, or the element's own file when it is not injected. */
  public @NotNull PsiFile getTopLevelFile(@NotNull PsiElement element) {
    PsiFile file = element.getContainingFile();
    for (PsiLanguageInjectionHost host; (host = InjectedLanguageUtilBase.findInjectionHost(file)) != null; ) {
      file = host.getContainingFile();
    }
    return file;
  }

  /** The element of an injected fragment at the host file's offset; the stand-in looks up no fragment by offset. */
  public @Nullable PsiElement findInjectedElementAt(@NotNull PsiFile hostFile, int hostDocumentOffset) {
    return null;
  }

  /** The host text around the fragment that is not part of it (prefix and suffix); fragments here have none. */
  public @NotNull List<TextRange> getNonEditableFragments(@NotNull DocumentWindow window) {
    return List.of();
  }

  /**
   * The fragments the registered injectors (extension point com.intellij.multiHostInjector) put into the host,
   * each with its range in the host; made once per host. Null when there are none.
   */
  public @Nullable List<Pair<PsiElement, TextRange>> getInjectedPsiFiles(@NotNull PsiElement host) {
    if (!(host instanceof PsiLanguageInjectionHost injectionHost) || !injectionHost.isValidHost()) return null;
    List<Pair<PsiElement, TextRange>> files = host.getUserData(INJECTED);
    if (files == null) {
      List<Pair<PsiElement, TextRange>> result = new ArrayList<>();
      for (PluginManagerCore.ExtensionBean bean : PluginManagerCore.getExtensions("com.intellij.multiHostInjector")) {
        ((MultiHostInjector)bean.instance()).getLanguagesToInject(new Registrar(result), host);
      }
      // Nothing in this class clears this list, so later edits to the host are not seen; the
      // platform redoes injection after a change.
      host.putUserData(INJECTED, files = result);
    }
    return files.isEmpty() ? null : files;
  }

  /** Fragments here come from one host; several places of it are joined into one text. */
  private static final class Registrar implements MultiHostRegistrar {
    private final List<Pair<PsiElement, TextRange>> myResult;
    private Language myLanguage;
    private PsiLanguageInjectionHost myHost;
    private TextRange myRange;
    private final StringBuilder myText = new StringBuilder();

    Registrar(@NotNull List<Pair<PsiElement, TextRange>> result) {
      myResult = result;
    }

    @Override
    public @NotNull MultiHostRegistrar startInjecting(@NotNull Language language) {
      myLanguage = language;
      myHost = null;
      myText.setLength(0);
      return this;
    }

    @Override
    public @NotNull MultiHostRegistrar addPlace(@Nullable String prefix, @Nullable String suffix, @NotNull PsiLanguageInjectionHost host,
                                                @NotNull TextRange rangeInsideHost) {
      if (myHost == null) {
        myHost = host;
        myRange = rangeInsideHost;
      }
      myText.append(prefix == null ? "" : prefix).append(rangeInsideHost.subSequence(host.getText())).append(suffix == null ? "" : suffix);
      return this;
    }

    @Override
    public void doneInjecting() {
      if (myHost == null) return;
      VirtualFileWindow file = new VirtualFileWindow(myLanguage.getID() + " fragment", myLanguage, myText.toString(), myHost);
      PsiFile psi = new SingleRootFileViewProvider(myHost.getManager(), file, false).getPsi(myLanguage);
      if (psi != null) myResult.add(Pair.create(psi, myRange));
    }
  }
}
