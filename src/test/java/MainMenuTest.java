/*
 * Checks that the main menu cursor wraps both ways between 0 and 4. Items 0 to 3 must open states
 * 7, 9, 11 and 10, and -7 from each must return to 6.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MainMenuTest extends GameTest {
   @Test
   public void cursorWrapsAndConfirmOpensEachItem() throws Exception {
      startToMainMenu();
      press(-1);
      assertEquals(4, canvas.menuCursor);
      press(-2);
      assertEquals(0, canvas.menuCursor);
      int[] screens = {7, 9, 11, 10};
      for (int item = 0; item < screens.length; item++) {
         openMainMenuItem(item);
         waitFor(screens[item]);
         press(-7);
         waitFor(6);
         // Reset to 0 each time, so that openMainMenuItem's count of downs lands on the intended
         // item.
         canvas.menuCursor = 0;
      }
   }
}
