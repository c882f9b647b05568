/*
 * Checks the start sequence. The splash, state 2, loads image 17 and moves on to the title, state
 * 4, by itself. The title loads image 13 and waits until a key opens the main menu with the cursor
 * at 0. A key during the splash skips straight to the title.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest extends GameTest {
   @Test
   public void splashTimesOutIntoTheTitleAndAKeyOpensTheMainMenu() throws Exception {
      start();
      waitFor(2);
      Thread.sleep(200);
      assertNotNull(canvas.images[17]);
      waitFor(4);
      assertNotNull(canvas.images[13]);
      Thread.sleep(400);
      assertEquals("the title waits for a key", 4, canvas.gameState);
      press(56);
      waitFor(6);
      assertEquals(0, canvas.menuCursor);
   }

   @Test
   public void aKeySkipsTheSplash() throws Exception {
      start();
      waitFor(2);
      canvas.keyPressed(50);
      // Checked right after keyPressed returns, so the skip must happen inside the key handler,
      // not on a later tick.
      assertEquals(4, canvas.gameState);
      canvas.keyReleased(50);
   }
}
