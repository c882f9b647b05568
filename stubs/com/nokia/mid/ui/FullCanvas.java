// Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry here serves: only the
// members the game calls, on top of MIDP 2.0.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * A canvas that takes the whole screen, so the soft keys reach keyPressed as -6 and -7.
 */
public abstract class FullCanvas extends Canvas {

   protected FullCanvas() {
      setFullScreenMode(true);
   }
}
