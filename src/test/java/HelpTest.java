/*
 * Walks through the sub-screens of main menu item 2 by key. On the story screen, -4 and -3 move
 * the selection. On the about screen, -2 and -1 flip creditsPage. The controls demo pages through
 * the roles with -4, -3 and -6. Each -7 goes back one screen, ending at the main menu in state 6.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class HelpTest extends GameTest {
   @Test
   public void storyAndAboutPagesTurnAndBackStepsOut() throws Exception {
      startToMainMenu();
      openMainMenuItem(2);
      waitFor(11);
      press(-2);
      press(-6);
      waitFor(12);
      press(-4);
      press(-4);
      assertEquals(2, canvas.selection);
      press(-3);
      assertEquals(1, canvas.selection);
      press(-7);
      waitFor(11);
      press(-2);
      press(-6);
      waitFor(13);
      // The starting page is read rather than assumed, so only the flipping is checked.
      boolean page = canvas.creditsPage;
      press(-2);
      assertEquals(!page, canvas.creditsPage);
      press(-1);
      assertEquals(page, canvas.creditsPage);
      press(-7);
      waitFor(11);
      press(-7);
      waitFor(6);
   }

   @Test
   public void controlsDemoPagesThroughTheRoles() throws Exception {
      startToMainMenu();
      openMainMenuItem(2);
      waitFor(11);
      press(-6);
      waitFor(8);
      // The sleep gives the demo time to set player one's role and power before they are read; 42
      // is the full gauge the super needs.
      Thread.sleep(200);
      assertEquals(0, canvas.role[canvas.playerOne]);
      assertEquals(42, canvas.power[canvas.playerOne]);
      // Three pages right reach the next role: selection 1, subSelection 0, role 1. One page left
      // then returns to role 0 at subSelection 2.
      for (int page = 0; page < 3; page++) {
         press(-4);
      }
      waitFor(8);
      assertEquals(1, canvas.selection);
      assertEquals(0, canvas.subSelection);
      assertEquals(1, canvas.role[canvas.playerOne]);
      press(-3);
      waitFor(8);
      assertEquals(0, canvas.role[canvas.playerOne]);
      assertEquals(2, canvas.subSelection);
      press(-6);
      waitFor(8);
      assertEquals(1, canvas.role[canvas.playerOne]);
      press(-7);
      waitFor(6);
   }
}
