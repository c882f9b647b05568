import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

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
   }
}
