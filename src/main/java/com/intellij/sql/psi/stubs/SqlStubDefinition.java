package com.intellij.sql.psi.stubs;

import com.intellij.psi.PsiFile;
import com.intellij.psi.stubs.DefaultStubBuilder;
import com.intellij.psi.stubs.LanguageStubDefinition;
import com.intellij.psi.stubs.StubBuilder;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubElementRegistryService;
import com.intellij.sql.psi.SqlFile;
import com.intellij.sql.psi.stubs.elementStubs.SqlFileStub;
import com.intellij.sql.psi.stubs.elementTypes.SqlFileElementType;
import com.intellij.sql.psi.stubs.serializers.SqlFileStubSerializer;

import org.jetbrains.annotations.NotNull;

/** Stub trees of SQL files: the root is a {@link SqlFileStub} of the dialect's file element type. */
public class SqlStubDefinition implements LanguageStubDefinition {
  @Override
  public @NotNull StubBuilder getBuilder() {
    return new DefaultStubBuilder() {
      @Override
      protected @NotNull StubElement<?> createStubForFile(@NotNull PsiFile file) {
        // The cast holds for SQL files, whose file node type is always a SqlFileElementType.
        SqlFileElementType type = (SqlFileElementType)file.getNode().getElementType();
        // Each dialect has its own file element type, made when first asked for.
        StubElementRegistryService registry = StubElementRegistryService.getInstance();
        // This is check-then-register, so a later build for the same dialect reuses the serializer
        // already registered.
        if (registry.getStubSerializer(type) == null) registry.registerStubSerializer(type, new SqlFileStubSerializer(type));
        return new SqlFileStub((SqlFile)file, type);
      }
    };
  }
}
