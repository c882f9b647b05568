/*
 * Plays single-player runs on the game thread. Three knockouts win a match, raising wins to 1 and
 * bringing in role 1 as the next opponent. A second win leads to game over and the main menu, with
 * the five ranking entries unchanged. In the other run, player one is left at 0 health with the
 * computer on two kills, and the run ends with no wins.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SinglePlayerTest extends GameTest {
   @Test
   public void twoMatchWinsEndInGameOverAndTheMainMenuUnranked() throws Exception {
      startToMainMenu();
      int[] ranks = new int[5];
      System.arraycopy(canvas.saveData, 0, ranks, 0, 5);
      startSinglePlayerFight(0);
      assertEquals(2, canvas.opponentRole);
      // After each of the first two knockouts the round banner appears and the opponent is back at
      // 75 health.
      for (int round = 1; round <= 3; round++) {
         knockOutOpponent();
         assertEquals(round, canvas.kills[0]);
         if (round < 3) {
            waitFor(16);
            assertNotNull("round banner", canvas.images[6]);
            assertEquals(75, canvas.health[canvas.playerTwo]);
         }
      }
      waitFor(25);
      assertEquals(1, canvas.wins);
      press(-6);
      waitFor(27);
      assertEquals("the next opponent in the fixed order", 1, canvas.opponentRole);
      press(-6);
      waitFor(15);
      // With kills[0] at 2, the next knockout is the third and wins the match.
      canvas.kills[0] = 2;
      knockOutOpponent();
      waitFor(25);
      press(-6);
      waitFor(28);
      press(-6);
      waitFor(6);
      for (int rank = 0; rank < 5; rank++) {
         assertEquals(ranks[rank], canvas.saveData[rank]);
      }
   }

   @Test
   public void aLostMatchEndsTheRun() throws Exception {
      startToMainMenu();
      startSinglePlayerFight(1);
      canvas.kills[1] = 2;
      canvas.health[canvas.playerOne] = 0;
      long end = System.currentTimeMillis() + 40000;
      while (canvas.gameState != 25) {
         assertTrue("the computer never knocked player one out", System.currentTimeMillis() < end);
         Thread.sleep(5);
      }
      assertEquals(0, canvas.wins);
      press(-6);
      waitFor(28);
      press(-6);
      waitFor(6);
   }
}
