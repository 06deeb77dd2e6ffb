/*
 * Base for definition stub factories whose stubs also carry model data. createStub pairs the name
 * with buildProperties, which turns a definition into a model data object plus a property map.
 * getDefinitionStubElementFactory returns a new factory of this class for the given named element
 * type.
 */
package com.intellij.sql.psi.stubs.factories;

import com.intellij.database.Dbms;
import com.intellij.database.model.SqlObjectBuilder;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.impl.SqlImplUtil;
import com.intellij.sql.psi.stubs.elementStubs.SqlDefinitionStub;
import com.intellij.sql.psi.stubs.elementTypes.SqlNamedStubElementType;

import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

public class SqlDefinitionExStubElementFactory<S extends SqlDefinitionStub<T>, T extends SqlDefinition> extends SqlDefinitionStubElementFactory<S, T> {
  @Contract("_ -> new")
  public static @NotNull SqlDefinitionStubElementFactory<?, ?> getDefinitionStubElementFactory(@NotNull SqlNamedStubElementType elementType) {
    return new SqlDefinitionExStubElementFactory<>(elementType);
  }

  public SqlDefinitionExStubElementFactory(@NotNull SqlNamedStubElementType elementType) {
    super(elementType);
  }

  @Override
  @SuppressWarnings("unchecked")
  public @NotNull S createStub(@NotNull T psi, StubElement<?> parentStub) {
    // The unchecked cast holds only when S is SqlDefinitionStub itself; factories with richer
    // stubs, such as the column and foreign key ones, override this method.
    return (S)new SqlDefinitionStub<>(parentStub, elementType, asStringRef(psi.getNameElement()), buildProperties(psi));
  }

  public static SqlDefinitionStub.@NotNull ModelInfo buildProperties(@NotNull SqlDefinition def) {
    BasicMetaObject<?> meta = SqlImplUtil.getMetaObject(def);
    // When the definition has no meta object, an empty data object from the UNKNOWN dbms meta
    // model root is stored with no properties, so the stub still gets a ModelInfo.
    if (meta == null) {
      BasicModElement emptyElement = (BasicModElement)DbImplUtilCore.getMetaModel(Dbms.UNKNOWN).root.newDataObject();
      return new SqlDefinitionStub.ModelInfo(emptyElement, Collections.emptyMap());
    }
    else {
      // The builder registered for the definition's dbms fills the new data object and collects
      // extra properties into the stub context.
      Dbms dbms = DbImplUtilCore.getDbms((PsiElement)def);
      BasicModElement element = (BasicModElement)meta.newDataObject();
      SqlObjectBuilder.StubContext context = new SqlObjectBuilder.StubContext();
      SqlObjectBuilder.EP.forDbms(dbms).build(element, def, context);
      // Map.copyOf takes an immutable snapshot of the collected properties and throws if any key
      // or value is null.
      return new SqlDefinitionStub.ModelInfo(element, Map.copyOf(context.properties));
    }
  }
}
