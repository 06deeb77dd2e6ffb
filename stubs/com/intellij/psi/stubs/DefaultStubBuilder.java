// Stand-in for the IDE platform type DefaultStubBuilder.
package com.intellij.psi.stubs;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

/** Walks the file's tree; a node whose type has a registered factory that accepts it gets a stub under the nearest stub above it. */
public class DefaultStubBuilder implements StubBuilder {
  @Override
  public @NotNull StubElement<?> buildStubTree(@NotNull PsiFile file) {
    StubElement<?> root = createStubForFile(file);
    StubElementRegistryService registry = StubElementRegistryService.getInstance();
    StubBuildCachedValuesManager.runStubBuild(() -> buildChildren(registry, file.getNode(), root));
    return root;
  }

  protected @NotNull StubElement<?> createStubForFile(@NotNull PsiFile file) {
    return new PsiFileStubImpl<>(file);
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static void buildChildren(@NotNull StubElementRegistryService registry, @NotNull ASTNode parent, @NotNull StubElement<?> parentStub) {
    for (ASTNode child = parent.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      StubElementFactory factory = registry.getStubFactory(child.getElementType());
      StubElement<?> stub = parentStub;
      if (factory != null && factory.shouldCreateStub(child)) {
        PsiElement psi = child.getPsi();
        stub = factory.createStub(psi, parentStub);
        if (stub instanceof StubBase base) base.setPsi(psi);
      }
      buildChildren(registry, child, stub);
    }
  }
}
