/*
 * Named-definition stub that also carries a database model element and a map of string properties,
 * both supplied through the nested ModelInfo holder. The constructor unpacks ModelInfo into two
 * fields, and the getters return those fields directly.
 */
package com.intellij.sql.psi.stubs.elementStubs;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlElementType;
import com.intellij.util.io.StringRef;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlDefinitionStub<T extends SqlDefinition> extends SqlNamedElementStub<T> {
  protected final BasicElement myElement;
  protected final Map<String, String> myProperties;

  public SqlDefinitionStub(StubElement<?> parent, @NotNull SqlElementType elementType, @Nullable StringRef name, @NotNull ModelInfo info) {
    super(parent, elementType, name);
    myElement = info.element;
    myProperties = info.properties;
  }

  @Nullable
  public String getProperty(@NotNull String name) {
    // Looks the name up in the stored map; a property that is absent yields null.
    return myProperties.get(name);
  }

  @Nullable
  public Map<String, String> getProperties() {
    return myProperties;
  }

  @NotNull
  public BasicElement getElement() {
    return myElement;
  }

  /**
   * Bundles the model element and the property map so that stub constructors, such as the column
   * stubs, take one argument for both; its fields are package-private and are read by
   * SqlDefinitionStub's constructor.
   */
  public static final class ModelInfo {
    @NotNull
    final BasicElement element;
    @NotNull
    final Map<String, String> properties;

    public ModelInfo(@NotNull BasicElement element, @NotNull Map<String, String> properties) {
      this.element = element;
      this.properties = properties;
    }
  }
}
