/*
 * Pauses a live fight with -6 and checks that tickCount stops. Then -7, or confirming the first
 * entry, must resume into state 15. Showing another Displayable must pause the fight, which stays
 * paused after the canvas returns. Moving down and confirming must leave for the main menu.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class PauseTest extends GameTest {
   @Test
   public void pauseResumesOrEndsTheRunAndHidingPauses() throws Exception {
      startToMainMenu();
      startSinglePlayerFight(0);
      press(-6);
      assertTrue(canvas.paused);
      int ticks = canvas.tickCount;
      // A tick during this sleep would change tickCount, so an equal count means the fight stood
      // still.
      Thread.sleep(400);
      assertEquals("the fight stands still", ticks, canvas.tickCount);
      press(-7);
      assertFalse(canvas.paused);
      press(-6);
      assertTrue(canvas.paused);
      press(-6);
      assertFalse(canvas.paused);
      assertEquals("继续游戏 resumes", 15, canvas.gameState);
      Display display = Display.getDisplay(midlet);
      // Replacing the canvas with a Form hides it; the loop waits up to 5 seconds for the pause to
      // follow.
      display.setCurrent(new Form("call"));
      long end = System.currentTimeMillis() + 5000;
      while (!canvas.paused) {
         assertTrue("hiding the canvas did not pause", System.currentTimeMillis() < end);
         Thread.sleep(5);
      }
      display.setCurrent(canvas);
      Thread.sleep(300);
      assertTrue(canvas.paused);
      press(-2);
      press(-6);
      waitFor(6);
   }
}
