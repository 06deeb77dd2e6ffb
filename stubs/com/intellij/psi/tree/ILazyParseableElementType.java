// Stand-in for the IDE platform type ILazyParseableElementType.
package com.intellij.psi.tree;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The type of a chameleon: a node kept as text and parsed when its children are first needed. */
public class ILazyParseableElementType extends IElementType {
  public ILazyParseableElementType(@NonNls @NotNull String debugName, @Nullable Language language) {
    super(debugName, language);
  }

  /** The first of the nodes parsed from the chameleon's text; they become its children. */
  public @Nullable ASTNode parseContents(@NotNull ASTNode chameleon) {
    return doParseContents(chameleon, chameleon.getPsi());
  }

  protected @Nullable ASTNode doParseContents(@NotNull ASTNode chameleon, @NotNull PsiElement psi) {
    Project project = psi.getProject();
    Language language = getLanguageForParser(psi);
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(language);
    if (definition == null) throw new IllegalStateException("No parser definition for " + language);
    PsiBuilder builder = PsiBuilderFactory.getInstance().createBuilder(project, chameleon, definition.createLexer(project), language, chameleon.getChars());
    return definition.createParser(project).parse(this, builder).getFirstChildNode();
  }

  /** The language whose parser reads the chameleon: the language its PSI reports. */
  protected @NotNull Language getLanguageForParser(@NotNull PsiElement psi) {
    // Unlike the platform type, which parses with this element type's own language, this stub asks
    // the PSI.
    return psi.getLanguage();
  }

  /** A node of this type for the text, or null to let the factories make it. */
  public @Nullable ASTNode createNode(@NotNull CharSequence text) {
    return null;
  }
}
