/*
 * Checks that the difficulty in saveData[12] starts at 0, that pressing 1 on the settings screen
 * makes it 1, and that the value survives leaving with -7 and a new start.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SettingsTest extends GameTest {
   @Test
   public void difficultyIsSavedOnBackAndReadAtTheNextStart() throws Exception {
      startToMainMenu();
      assertEquals(0, canvas.saveData[12]);
      openMainMenuItem(1);
      waitFor(9);
      press(49);
      assertEquals(1, canvas.saveData[12]);
      press(-7);
      waitFor(6);
      start();
      assertEquals(MainMidlet.difficultyNames[1], MainMidlet.difficultyNames[canvas.saveData[12]]);
   }
}
