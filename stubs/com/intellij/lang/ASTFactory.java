// Stand-in for the IDE platform type ASTFactory.
package com.intellij.lang;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.LazyParseableElement;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.ICompositeElementType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.ILazyParseableElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Makes the tree nodes of a language. A language may register its own factory
 * (extension point com.intellij.lang.ast.factory); null from it means "the default node".
 */
public class ASTFactory {
  private static final Map<Language, Optional<ASTFactory>> ourFactories = new ConcurrentHashMap<>();

  public @Nullable CompositeElement createComposite(@NotNull IElementType type) {
    return null;
  }

  public @Nullable LazyParseableElement createLazy(@NotNull ILazyParseableElementType type, @Nullable CharSequence text) {
    return null;
  }

  public @Nullable LeafElement createLeaf(@NotNull IElementType type, @NotNull CharSequence text) {
    return null;
  }

  private static @Nullable ASTFactory factory(@NotNull IElementType type) {
    return ourFactories.computeIfAbsent(type.getLanguage(), l -> Optional.ofNullable(
      l == Language.ANY ? null : (ASTFactory)PluginManagerCore.forLanguage("com.intellij.lang.ast.factory", l))).orElse(null);
  }

  public static @NotNull CompositeElement composite(@NotNull IElementType type) {
    if (type instanceof ICompositeElementType) {
      return (CompositeElement)((ICompositeElementType)type).createCompositeNode();
    }
    // The platform also builds code fragment and dummy holder types directly at this point; this
    // stub sends them to the factory.
    ASTFactory factory = factory(type);
    CompositeElement result = factory == null ? null : factory.createComposite(type);
    return result != null ? result : new CompositeElement(type);
  }

  public static @NotNull LazyParseableElement lazy(@NotNull ILazyParseableElementType type, @NotNull CharSequence text) {
    ASTNode node = type.createNode(text);
    if (node != null) return (LazyParseableElement)node;
    ASTFactory factory = factory(type);
    LazyParseableElement result = factory == null ? null : factory.createLazy(type, text);
    return result != null ? result : new LazyParseableElement(type, text);
  }

  /** A token of a lazily parseable type becomes a chameleon; other tokens become leaves. */
  public static @NotNull TreeElement leaf(@NotNull IElementType type, @NotNull CharSequence text) {
    if (type instanceof ILazyParseableElementType) return lazy((ILazyParseableElementType)type, text);
    // Unlike the platform, an ILeafElementType is not asked to make its own leaf here; the
    // language factory or LeafPsiElement decides.
    ASTFactory factory = factory(type);
    LeafElement result = factory == null ? null : factory.createLeaf(type, text);
    return result != null ? result : new LeafPsiElement(type, text);
  }
}
