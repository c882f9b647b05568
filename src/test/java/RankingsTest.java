/*
 * Checks the default rankings shown from main menu item 3. saveData entries 0 to 4 keep wins in
 * the low 16 bits and difficulty in bit 16. Each row's portrait is drawn 22 pixels below the one
 * before.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class RankingsTest extends GameTest {
   @Test
   public void showsFiveEntriesWithPortraitDifficultyAndWins() throws Exception {
      startToMainMenu();
      openMainMenuItem(3);
      waitFor(10);
      int[] roles = {0, 1, 2, 0, 1};
      int[] difficulties = {0, 0, 0, 1, 1};
      int[] wins = {10, 9, 7, 5, 2};
      for (int row = 0; row < 5; row++) {
         int entry = canvas.saveData[row];
         assertEquals(wins[row], entry & 0xffff);
         assertEquals(difficulties[row], entry >> 16 & 1);
         // Role r's portrait is image 7 + 2r, so its top-left colour must appear at x 14, y 13 +
         // 22 * row; row 2 with role 2 checks image 11 at y 57.
         assertEquals("portrait of row " + row, colourOf(7 + roles[row] * 2), pixel(14, 13 + row * 22));
      }
      press(-7);
      waitFor(6);
   }

   /**
    * Returns an image's top-left pixel as RGB, with the alpha byte masked off.
    */
   int colourOf(int image) {
      int[] rgb = new int[1];
      canvas.images[image].getRGB(rgb, 0, 1, 0, 0, 1, 1);
      return rgb[0] & 0xffffff;
   }
}
