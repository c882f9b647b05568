/*
 * Opens main menu item 4, then checks that the game thread ends within two seconds and that the
 * emulator's current MIDlet is no longer a MainMidlet.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends GameTest {
   @Test
   public void exitDestroysTheMidletAndStopsTheGameThread() throws Exception {
      startToMainMenu();
      Thread gameThread = canvas.gameThread;
      openMainMenuItem(4);
      gameThread.join(2000);
      assertFalse(gameThread.isAlive());
      assertFalse(MIDletBridge.getCurrentMIDlet() instanceof MainMidlet);
   }
}
