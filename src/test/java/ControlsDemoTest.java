import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ControlsDemoTest extends GameTest {
   void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
      long end = System.currentTimeMillis() + 5000;
      while (!condition.getAsBoolean()) {
         assertTrue(what, System.currentTimeMillis() < end);
         Thread.sleep(5);
      }
   }

   @Test
   public void theDemoFighterMovesWithPlayerOnesKeys() throws Exception {
      startToMainMenu();
      openMainMenuItem(2);
      waitFor(11);
      press(-6);
      waitFor(8);
      int one = canvas.playerOne;
      int x = canvas.posX[one];
      hold(53, 3);
      assertTrue("walks", canvas.posX[one] > x);
      press(51);
      waitUntil("punches", () -> canvas.state[one] == 10);
      waitUntil("idle again", () -> canvas.state[one] == 0);
      press(57);
      press(48);
      press(57);
      waitUntil("the super, with the gauge kept full", () -> canvas.state[one] == 31 || canvas.state[one] == 32);
      waitUntil("idle again", () -> canvas.state[one] == 0);
      press(-6);
      waitFor(8);
      assertEquals(1, canvas.role[one]);
      press(57);
      press(51);
      waitUntil("role 1 throws its fireball", () -> canvas.actorCount == 3);
      waitUntil("which flies off the screen", () -> canvas.actorCount == 2);
      press(-6);
      waitFor(8);
      assertEquals(2, canvas.role[one]);
      press(49);
      Thread.sleep(300);
      press(57);
      waitUntil("role 2's 9 in the air", () -> canvas.state[one] == 28 || canvas.state[one] == 29);
      waitUntil("idle again", () -> canvas.state[one] == 0);
      // Stepped from here, the changes away from role 2 just after its idle frame (4 ticks) has
      // begun: the next role's fighter must be drawn from its own sprite table. The sleep lets
      // the host paint the game thread's last repaint first.
      stopGameThread();
      Thread.sleep(300);
      Graphics graphics = Image.createImage(128, 128).getGraphics();
      while (canvas.frameTicks[one] != 3) {
         step(graphics, 0);
      }
      step(graphics, -6);
      step(graphics, 0);
      step(graphics, 0);
      assertEquals("cycled from role 2 to role 0", 0, canvas.role[one]);
      step(graphics, -6);
      step(graphics, 0);
      step(graphics, -6);
      step(graphics, 0);
      step(graphics, -3);
      step(graphics, 0);
      step(graphics, 0);
      assertEquals("paged back from role 2 to role 1", 1, canvas.role[one]);
      step(graphics, -7);
      step(graphics, 0);
      assertEquals("main menu", 6, canvas.gameState);
   }

   /** One tick with key, then the frame that the host paints after it. */
   void step(Graphics graphics, int key) {
      tick(key, 0);
      canvas.paint(graphics);
   }
}
