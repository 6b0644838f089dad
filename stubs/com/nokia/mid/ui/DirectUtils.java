/*
 * Stand-in for the Nokia UI API's DirectUtils, which no package registry serves: the two calls
 * ImageUtil makes, done with MIDP Graphics (drawRegion transforms, drawRGB with alpha).
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {
  /** MIDP transforms by [mirrored ? 1 : 0][clockwise quarter turns], mirroring first. */
  private static final int[][] TRANSFORMS = {
      {Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270},
      {Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270}};

  public static DirectGraphics getDirectGraphics(final Graphics g) {
    return new DirectGraphics() {
      public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        boolean flipH = (manipulation & FLIP_HORIZONTAL) != 0;
        boolean flipV = (manipulation & FLIP_VERTICAL) != 0;
        // A vertical flip is a mirror turned half way; Nokia turns counter-clockwise, MIDP clockwise.
        int turns = ((flipV ? 2 : 0) + (360 - (manipulation & 0x1FF) % 360) / 90) % 4;
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), TRANSFORMS[flipH != flipV ? 1 : 0][turns],
            x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
      }

      public void fillPolygon(int[] xs, int xOff, int[] ys, int yOff, int n, int argb) {
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
        for (int i = 0; i < n; i++) {
          left = Math.min(left, xs[i] + xOff);
          right = Math.max(right, xs[i] + xOff);
          top = Math.min(top, ys[i] + yOff);
          bottom = Math.max(bottom, ys[i] + yOff);
        }
        int w = right - left, h = bottom - top;
        if (w <= 0 || h <= 0) {
          return;
        }
        int[] pixels = new int[w * h];
        for (int py = 0; py < h; py++) {
          for (int px = 0; px < w; px++) {
            // Even-odd rule at the pixel's centre.
            double cx = left + px + 0.5, cy = top + py + 0.5;
            boolean inside = false;
            for (int i = 0, j = n - 1; i < n; j = i++) {
              double xi = xs[i] + xOff, yi = ys[i] + yOff, xj = xs[j] + xOff, yj = ys[j] + yOff;
              if ((yi > cy) != (yj > cy) && cx < (xj - xi) * (cy - yi) / (yj - yi) + xi) {
                inside = !inside;
              }
            }
            pixels[py * w + px] = inside ? argb : 0;
          }
        }
        g.drawRGB(pixels, 0, w, left, top, w, h, true);
      }
    };
  }

  /** A w by h image filled with one ARGB colour. */
  public static Image createImage(int w, int h, int argb) {
    int[] pixels = new int[w * h];
    for (int i = 0; i < pixels.length; i++) {
      pixels[i] = argb;
    }
    return Image.createRGBImage(pixels, w, h, true);
  }
}
