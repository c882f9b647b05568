/*
 * Plays a survival run as role 2. A win carries player one's health plus a time bonus into the
 * next fight, and saves the role, wins and health in saveData 14 to 16. A loss after 6 wins enters
 * the rankings at row 3, pushing the old row 3 down to row 4.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SurvivalTest extends GameTest {
   @Test
   public void winsCarryHealthAndAreSavedAndALossIsRanked() throws Exception {
      startToMainMenu();
      openSurvivalMode();
      waitFor(19);
      press(-4);
      press(-4);
      press(-6);
      waitFor(27);
      press(-6);
      waitFor(15);
      // Set to 30 so the carried health shows the bonus: 30 plus 20 to 30 gives 50 to 60.
      canvas.health[canvas.playerOne] = 30;
      knockOutOpponent();
      waitFor(27);
      assertEquals(1, canvas.wins);
      assertEquals("role saved", 2, canvas.saveData[14]);
      assertEquals("wins saved", 1, canvas.saveData[15]);
      int carried = canvas.survivalHealth[0];
      assertTrue("30 and a time bonus of 20 to 30: " + carried, carried >= 50 && carried <= 60);
      assertEquals("health saved with the bonus", carried, canvas.saveData[16]);
      press(-6);
      waitFor(15);
      assertEquals(carried, canvas.health[canvas.playerOne]);
      assertEquals(2, canvas.role[canvas.playerOne]);
      // a longer run ends here: the computer knocks player one out
      canvas.wins = 6;
      canvas.health[canvas.playerOne] = 0;
      long end = System.currentTimeMillis() + 40000;
      while (canvas.gameState != 25) {
         assertTrue("the computer never knocked player one out", System.currentTimeMillis() < end);
         Thread.sleep(5);
      }
      press(-6);
      waitFor(28);
      press(-6);
      waitFor(10);
      assertEquals(3, canvas.newRank);
      // The new entry holds 6 wins in the low bits and role 2 shifted left by 24; the former row
      // 3, with 5 wins, now sits at row 4.
      assertEquals(6 | 2 << 24, canvas.saveData[3]);
      assertEquals(5, canvas.saveData[4] & 0xffff);
      press(-7);
      waitFor(6);
      // newRank returns to -1 once the rankings screen is left.
      assertEquals(-1, canvas.newRank);
   }
}
