import static org.junit.Assert.*;

import java.io.File;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts MainMidlet the way MicroEmulator does, on a 128×128 screen with the record stores in
 * files under user.home (target/home), and drives its canvas with keys.
 */
public abstract class GameTest {
   MainMidlet midlet;
   BattleCanvas canvas;

   /** Each test begins with no record store, as on a new phone. */
   @Before
   public void clearRecordStores() {
      delete(new File(System.getProperty("user.home"), ".microemulator"));
   }

   static void delete(File file) {
      File[] children = file.listFiles();
      for (int index = 0; children != null && index < children.length; index++) {
         delete(children[index]);
      }
      file.delete();
   }

   void start() throws InterruptedException {
      Headless.main(new String[] {"--rms", "file", "--resizableDevice", "128", "128", "--appclassloader", "system",
              "MainMidlet"});
      midlet = (MainMidlet) MIDletBridge.getCurrentMIDlet();
      canvas = null;
      long end = System.currentTimeMillis() + 20000;
      while (canvas == null) {
         assertTrue("no canvas shown", System.currentTimeMillis() < end);
         Thread.sleep(10);
         canvas = (BattleCanvas) Display.getDisplay(midlet).getCurrent();
      }
   }

   /** Starts the game and skips the splash and the title. */
   void startToMainMenu() throws InterruptedException {
      start();
      waitFor(2);
      press(53);
      waitFor(4);
      press(53);
      waitFor(6);
   }

   /** From the main menu: 开始, then 生存模式. */
   void openSurvivalMode() throws InterruptedException {
      openMainMenuItem(0);
      waitFor(7);
      press(-2);
      press(-6);
   }

   /** From the main menu into a single-player fight with the role at the select screen's cursor. */
   void startSinglePlayerFight(int selectedRole) throws InterruptedException {
      startSinglePlayerIntro(selectedRole);
      waitFor(15);
   }

   /** From the main menu to the first round's intro, while nobody can act yet. */
   void startSinglePlayerIntro(int selectedRole) throws InterruptedException {
      openMainMenuItem(0);
      waitFor(7);
      press(-6);
      waitFor(19);
      for (int step = 0; step < selectedRole; step++) {
         press(-4);
      }
      press(-6);
      waitFor(27);
      press(-6);
      waitFor(16);
   }

   /**
    * In a live fight, player one walks up to the opponent, who is left standing with 1 health,
    * and knocks it out with a punch.
    */
   void knockOutOpponent() throws InterruptedException {
      waitFor(15);
      int two = canvas.playerTwo;
      canvas.aiControlled[two] = 0;
      canvas.health[two] = 1;
      long end = System.currentTimeMillis() + 20000;
      canvas.keyPressed(53);
      while (canvas.posX[two] - canvas.posX[canvas.playerOne] > 20) {
         assertTrue("player one never reached the opponent", System.currentTimeMillis() < end);
         Thread.sleep(5);
      }
      canvas.keyReleased(53);
      while (canvas.gameState == 15) {
         press(51);
         assertTrue("no knockout", System.currentTimeMillis() < end);
      }
      assertEquals(17, canvas.gameState);
   }

   /** Stops the game thread, so that the test steps the game itself. */
   void stopGameThread() throws InterruptedException {
      Thread gameThread = canvas.gameThread;
      canvas.stopThread();
      gameThread.join();
   }

   /** One game tick with key pressed (0 for none) and held, as the game thread runs it. */
   void tick(int key, int held) {
      canvas.currentKey = key;
      canvas.heldKey = held;
      canvas.tick();
   }

   /** Waits, at most 20 seconds, until the game is in gameState. */
   void waitFor(int gameState) throws InterruptedException {
      long end = System.currentTimeMillis() + 20000;
      while (canvas.gameState != gameState) {
         assertTrue("gameState " + canvas.gameState + ", waited for " + gameState, System.currentTimeMillis() < end);
         Thread.sleep(5);
      }
   }

   /** Presses a key for one tick. */
   void press(int key) throws InterruptedException {
      hold(key, 1);
   }

   /** Holds a key down for a number of ticks. */
   void hold(int key, int ticks) throws InterruptedException {
      canvas.keyPressed(key);
      Thread.sleep(150 * ticks + 60);
      canvas.keyReleased(key);
   }

   /** Moves the main menu's cursor down to item and opens it. */
   void openMainMenuItem(int item) throws InterruptedException {
      for (int step = 0; step < item; step++) {
         press(-2);
      }
      press(-6);
   }

   /** The colour at (x, y) of one frame painted off screen, once the last key is spent. */
   int pixel(int x, int y) throws InterruptedException {
      Thread.sleep(200);
      Image frame = Image.createImage(128, 128);
      canvas.paint(frame.getGraphics());
      int[] rgb = new int[1];
      frame.getRGB(rgb, 0, 1, x, y, 1, 1);
      return rgb[0] & 0xffffff;
   }
}
