// Stand-in for the IDE platform type LayeredIcon.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

/** Icons painted over each other, each layer shifted by its own offset. */
public class LayeredIcon implements Icon {
  private final Icon[] myIcons;
  private final int[] myHShifts;
  private final int[] myVShifts;

  public LayeredIcon(int layerCount) {
    myIcons = new Icon[layerCount];
    myHShifts = new int[layerCount];
    myVShifts = new int[layerCount];
  }

  public void setIcon(@Nullable Icon icon, int layer) {
    setIcon(icon, layer, 0, 0);
  }

  public void setIcon(@Nullable Icon icon, int layer, int hShift, int vShift) {
    myIcons[layer] = icon;
    myHShifts[layer] = hShift;
    myVShifts[layer] = vShift;
  }

  @Override
  public void paintIcon(@NotNull Component c, @NotNull Graphics g, int x, int y) {
    for (int i = 0; i < myIcons.length; i++) {
      if (myIcons[i] != null) myIcons[i].paintIcon(c, g, x + myHShifts[i], y + myVShifts[i]);
    }
  }

  @Override
  public int getIconWidth() {
    int w = 0;
    for (int i = 0; i < myIcons.length; i++) {
      // Negative shifts are not offset here, unlike the platform LayeredIcon, which widens and
      // shifts layers for them.
      if (myIcons[i] != null) w = Math.max(w, myHShifts[i] + myIcons[i].getIconWidth());
    }
    return w;
  }

  @Override
  public int getIconHeight() {
    int h = 0;
    for (int i = 0; i < myIcons.length; i++) {
      if (myIcons[i] != null) h = Math.max(h, myVShifts[i] + myIcons[i].getIconHeight());
    }
    return h;
  }
}
