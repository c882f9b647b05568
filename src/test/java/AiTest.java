/*
 * Checks the computer opponent in two ways. In a live fight it must eventually damage player one.
 * With the game thread stopped, decisions calls runAi directly and counts which input bits it
 * picks for a given distance and difficulty. canvas.random is replaced with seed 7 each time, so
 * every count run starts from the same draws.
 */
import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Test;

public class AiTest extends GameTest {
   @Test
   public void computerOpponentFightsBack() throws Exception {
      startToMainMenu();
      startSinglePlayerFight(0);
      long end = System.currentTimeMillis() + 40000;
      // Both fighters start at 75 health, so the loop ends at the first hit on player one and
      // fails after 40 seconds.
      while (canvas.health[canvas.playerOne] == 75) {
         assertTrue("the computer never hit player one", System.currentTimeMillis() < end);
         Thread.sleep(5);
      }
   }

   /** The bits runAi chooses over many decisions for the computer at a distance. */
   int[] decisions(int distance, int difficulty) throws Exception {
      int two = canvas.playerTwo;
      // saveData[12] holds the difficulty, the same slot SettingsTest changes; only 0 and 1 are
      // used here.
      canvas.saveData[12] = difficulty;
      canvas.random = new Random(7);
      canvas.posX[canvas.playerOne] = canvas.posX[two] - distance;
      // Slots 0 to 15 count each input bit; slot 16 counts the decisions that set any bit at all.
      int[] counts = new int[17];
      for (int decision = 0; decision < 4000; decision++) {
         // Cleared before every call, so the bits read afterwards belong to this decision only.
         canvas.inputBits[1] = 0;
         canvas.runAi(two);
         for (int bit = 0; bit < 16; bit++) {
            if ((canvas.inputBits[1] & 1 << bit) != 0) {
               counts[bit]++;
            }
         }
         if (canvas.inputBits[1] != 0) {
            counts[16]++;
         }
      }
      return counts;
   }

   @Test
   public void choosesByDistanceAndSkipsHalfOnTheEasyDifficulty() throws Exception {
      startToMainMenu();
      startSinglePlayerFight(0);
      stopGameThread();
      // Player two is put in state 0 so that every counted decision starts from the same state.
      canvas.state[canvas.playerTwo] = 0;
      int[] near = decisions(20, 1);
      assertTrue("punch", near[2] > 0);
      assertTrue("kick", near[3] > 0);
      assertTrue("specials", near[10] > 0 && near[11] > 0 && near[12] > 0);
      assertTrue("dodges", near[4] > 0 && near[5] > 0);
      int[] far = decisions(100, 1);
      assertEquals("no attacks from afar", 0, far[2] + far[3]);
      assertTrue("walks forward", far[0] > 0);
      int[] easy = decisions(100, 0);
      // Same seed and distance, difficulty 0 against 1: for example, 1000 acting decisions against
      // 2000 gives a share of 0.5, inside the 0.4 to 0.6 band.
      double share = easy[16] / (double) far[16];
      assertTrue("easy acts half as often: " + share, share > 0.4 && share < 0.6);
   }

   @Test
   public void keepsGuardingWhileThreatened() throws Exception {
      startToMainMenu();
      startSinglePlayerFight(0);
      stopGameThread();
      int two = canvas.playerTwo;
      // State 8 is the state a guarded hit leaves a fighter in (see FightTest); with bit 0x40 set
      // and facing 1, runAi must set input bit value 2 and nothing else.
      canvas.state[two] = 8;
      canvas.actorBits[two] |= 0x40;
      canvas.facing[two] = 1;
      canvas.inputBits[1] = 0;
      canvas.runAi(two);
      assertEquals("holds away from player one", 2, canvas.inputBits[1]);
   }
}
