// Stand-in for the IDE platform type PluginManagerCore: the host's start-up, reading every plugin.xml once.
package com.intellij.ide.plugins;

import com.intellij.lang.Language;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;
import java.net.URL;
import java.util.*;

public final class PluginManagerCore {
  private static final String[] CLASS_ATTRIBUTES = {"implementationClass", "implementation", "instance", "factoryClass"};
  private static Map<String, List<ExtensionBean>> ourExtensions;

  private PluginManagerCore() {
  }

  /**
   * The platform reads plugin directories and descriptor parts named by depends config-file or
   * xi:include. This stub reads only META-INF/plugin.xml resources its class loader sees, and only
   * their top-level extensions sections, with no check that a matching extension point is
   * declared.
   */
  public static synchronized void loadPlugins() {
    if (ourExtensions != null) return;
    Map<String, List<ExtensionBean>> extensions = new LinkedHashMap<>();
    try {
      Enumeration<URL> urls = PluginManagerCore.class.getClassLoader().getResources("META-INF/plugin.xml");
      while (urls.hasMoreElements()) {
        try (InputStream in = urls.nextElement().openStream()) {
          Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
          for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element section) || !"extensions".equals(section.getTagName())) continue;
            String ns = section.getAttribute("defaultExtensionNs");
            for (Node e = section.getFirstChild(); e != null; e = e.getNextSibling()) {
              if (!(e instanceof Element ext)) continue;
              String name = ns.isEmpty() ? ext.getTagName() : ns + "." + ext.getTagName();
              extensions.computeIfAbsent(name, k -> new ArrayList<>()).add(new ExtensionBean(ext));
            }
          }
        }
      }
    }
    catch (Exception e) {
      // Here one unreadable descriptor fails the whole load, whereas the platform records the
      // broken plugin and goes on.
      throw new IllegalStateException("cannot read plugin.xml", e);
    }
    ourExtensions = extensions;
  }

  public static @NotNull List<ExtensionBean> getExtensions(@NotNull String epName) {
    loadPlugins();
    return ourExtensions.getOrDefault(epName, List.of());
  }

  /** The first extension registered for the language or, failing that, for its base languages. */
  public static @Nullable Object forLanguage(@NotNull String epName, @Nullable Language language) {
    for (Language l = language; l != null; l = l.getBaseLanguage()) {
      for (ExtensionBean bean : getExtensions(epName)) {
        if (l.getID().equals(bean.getAttribute("language"))) return bean.instance();
      }
    }
    return null;
  }

  public static final class ExtensionBean {
    private final String myTag;
    private final Map<String, String> myAttributes = new HashMap<>();
    private Object myInstance;

    ExtensionBean(@NotNull Element element) {
      myTag = element.getTagName();
      NamedNodeMap attributes = element.getAttributes();
      for (int i = 0; i < attributes.getLength(); i++) {
        myAttributes.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
      }
    }

    public @Nullable String getAttribute(@NotNull String name) {
      return myAttributes.get(name);
    }

    public synchronized @NotNull Object instance() {
      if (myInstance == null) {
        String className = null;
        for (String attribute : CLASS_ATTRIBUTES) {
          if (className == null) className = myAttributes.get(attribute);
        }
        if (className == null) throw new IllegalStateException("no class for extension " + myTag);
        try {
          Class<?> aClass = Class.forName(className, true, PluginManagerCore.class.getClassLoader());
          try {
            myInstance = aClass.getField("INSTANCE").get(null);
          }
          catch (NoSuchFieldException e) {
            var constructor = aClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            myInstance = constructor.newInstance();
          }
        }
        catch (ReflectiveOperationException e) {
          throw new IllegalStateException("cannot create " + className, e);
        }
      }
      return myInstance;
    }
  }
}
