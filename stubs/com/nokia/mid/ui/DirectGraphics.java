// Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry here serves: only the
// members the game calls, on top of MIDP 2.0.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws through the MIDP 2.0 Graphics it wraps.
 */
public class DirectGraphics {
   public static final int FLIP_HORIZONTAL = 8192;

   private final Graphics graphics;

   DirectGraphics(Graphics graphics) {
      this.graphics = graphics;
   }

   /**
    * Draws the whole image; manipulation 0 draws it as it is, FLIP_HORIZONTAL mirrored.
    */
   public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
      int transform = Sprite.TRANS_NONE;
      if (manipulation == FLIP_HORIZONTAL) {
         transform = Sprite.TRANS_MIRROR;
      }
      graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
   }
}
