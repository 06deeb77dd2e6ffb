/*
 * Provides named icon constants that all behave the same way: each is a separate 16-by-16
 * placeholder that paints nothing.
 */
package icons;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public final class DatabaseIcons {
  public static final Icon SqlScript = new Blank();
  public static final Icon Col = new Blank();
  public static final Icon Function = new Blank();

  private DatabaseIcons() {
  }

  /**
   * Painting does nothing, so these icons only take up layout space.
   */
  private static final class Blank implements Icon {
    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
    }

    @Override
    public int getIconWidth() {
      return 16;
    }

    @Override
    public int getIconHeight() {
      return 16;
    }
  }
}
