/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no package registry serves. It holds only
 * the members that ImageUtil calls; DirectUtils gives the working implementation over MIDP
 * Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public interface DirectGraphics {
  int FLIP_HORIZONTAL = 8192;
  int FLIP_VERTICAL = 16384;
  int ROTATE_90 = 90;
  int ROTATE_180 = 180;
  int ROTATE_270 = 270;

  /** Draws img flipped and then turned counter-clockwise as manipulation says. */
  void drawImage(Image img, int x, int y, int anchor, int manipulation);

  /** Fills the polygon of n points (xs[i] + xOff, ys[i] + yOff) with an ARGB colour. */
  void fillPolygon(int[] xs, int xOff, int[] ys, int yOff, int n, int argb);
}
