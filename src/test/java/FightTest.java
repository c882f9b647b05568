/*
 * Steps single-player fights tick by tick from the test thread to check hits, guarding, special
 * inputs, projectiles, reflection and knockouts. steppedFight stops the game thread and leaves the
 * computer's fighter without AI. tick hands a pressed key and a held key to canvas.tick, so
 * walkUp, superKeys and idle build key sequences that reach the game in order. one and two are
 * only valid after steppedFight has run.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class FightTest extends GameTest {
   int one;
   int two;

   /** A single-player fight with the computer's fighter left standing, stepped by the test. */
   void steppedFight(int role) throws InterruptedException {
      startToMainMenu();
      startSinglePlayerIntro(role);
      one = canvas.playerOne;
      two = canvas.playerTwo;
      // Cleared so the opponent stands still and only the test's keys move the fight.
      canvas.aiControlled[two] = 0;
      waitFor(15);
      stopGameThread();
   }

   /** Walks player one (5 held) until the fighters stand close. */
   void walkUp() {
      // The first tick presses 5 and every later tick only holds it; walking stops once player two
      // is within 20 of player one's posX.
      tick(53, 53);
      while (canvas.posX[two] - canvas.posX[one] > 20) {
         tick(0, 53);
      }
      // Ends with both keys released, before the caller's own input.
      tick(0, 0);
   }

   /** 9 0 9, the super's key sequence. */
   void superKeys() {
      tick(57, 57);
      tick(48, 0);
      tick(57, 57);
   }

   void idle(int ticks) {
      for (int tick = 0; tick < ticks; tick++) {
         tick(0, 0);
      }
   }

   @Test
   public void playerOnePunchesTheOpponentWithTheKeys() throws Exception {
      startToMainMenu();
      startSinglePlayerIntro(0);
      two = canvas.playerTwo;
      canvas.aiControlled[two] = 0;
      waitFor(15);
      long end = System.currentTimeMillis() + 20000;
      canvas.keyPressed(53);
      while (canvas.posX[two] - canvas.posX[canvas.playerOne] > 20) {
         assertTrue(System.currentTimeMillis() < end);
         Thread.sleep(5);
      }
      canvas.keyReleased(53);
      press(51);
      while (canvas.health[two] == 75) {
         assertTrue("the punch never landed", System.currentTimeMillis() < end);
         Thread.sleep(5);
      }
      assertEquals(75 - MainMidlet.damageTable[3][0], canvas.health[two]);
   }

   @Test
   public void cleanHitCostsColumnZeroAndGivesFourPowerAndCombosCount() throws Exception {
      steppedFight(0);
      walkUp();
      // 6 pressed alone; the expected damage comes from damageTable at the attacker's damageIndex,
      // column 0 for an unguarded blow.
      tick(54, 0);
      idle(3);
      int damage = MainMidlet.damageTable[canvas.damageIndex[one]][0];
      assertEquals(75 - damage, canvas.health[two]);
      // One clean hit raises player one's power from 0 to 4 and starts player one's combo count at
      // 1.
      assertEquals(4, canvas.power[one]);
      assertEquals(1, canvas.comboCounts[0]);
      // Column 1 of hitTable's row for the attacker's hitType gives the state the struck fighter
      // is put in.
      assertEquals(BattleCanvas.hitTable[canvas.hitType[one]][1], canvas.state[two]);
      idle(8);
      walkUp();
      // 9 9 and then 3: the chain's second blow lands before the opponent is free again
      tick(57, 0);
      tick(57, 0);
      tick(0, 0);
      tick(51, 0);
      idle(3);
      // State 28 is the chain's second blow, and a combo count of 2 shows it was added to the
      // first.
      assertEquals(28, canvas.state[one]);
      assertEquals(2, canvas.comboCounts[0]);
   }

   @Test
   public void guardedHitCostsColumnOne() throws Exception {
      steppedFight(0);
      walkUp();
      // the opponent punches while player one holds 4, away from it
      canvas.state[two] = 10;
      canvas.actionId[two] = 2;
      // Four ticks with 4 held and nothing pressed let the punch reach player one. Player one then
      // ends in state 8 and loses column 1 of the opponent's damage row.
      for (int tick = 0; tick < 4; tick++) {
         tick(0, 52);
      }
      assertEquals(8, canvas.state[one]);
      assertEquals(75 - MainMidlet.damageTable[canvas.damageIndex[two]][1], canvas.health[one]);
      // A guarded hit adds nothing to the opponent's combo count.
      assertEquals(0, canvas.comboCounts[1]);
   }

   @Test
   public void specialsNeedTheirKeySequenceAndTheSuperAFullGauge() throws Exception {
      steppedFight(0);
      tick(51, 0);
      assertEquals("3 alone punches", 10, canvas.state[one]);
      idle(6);
      tick(57, 0);
      tick(51, 0);
      assertEquals("9 3", 25, canvas.state[one]);
      idle(12);
      tick(57, 0);
      tick(48, 0);
      tick(57, 0);
      // With an empty gauge the sequence starts no special, and player one stays in state 0.
      assertEquals("9 0 9 with an empty gauge", 0, canvas.state[one]);
      idle(6);
      // 42 is a full gauge; the super spends all of it, back to 0.
      canvas.power[one] = 42;
      superKeys();
      assertEquals("9 0 9 with a full gauge", 31, canvas.state[one]);
      assertEquals(0, canvas.power[one]);
   }

   @Test
   public void projectileFliesOffScreenAndIsRemoved() throws Exception {
      steppedFight(1);
      tick(57, 0);
      tick(51, 0);
      assertEquals(26, canvas.state[one]);
      // the opponent stands high above the fireball's path
      canvas.fixedY[two] = 40 << 16;
      canvas.posY[two] = 40;
      idle(2);
      assertEquals(3, canvas.actorCount);
      // listHead[1] is where the test finds the new fireball; state 33 confirms that it is the
      // fireball.
      int fireball = canvas.listHead[1];
      assertEquals(33, canvas.state[fireball]);
      // Capped at 30 ticks; the loop stops early once the actor count drops back to 2.
      for (int tick = 0; tick < 30 && canvas.actorCount == 3; tick++) {
         tick(0, 0);
      }
      assertEquals(2, canvas.actorCount);
      assertTrue(canvas.posX[fireball] > 128 + 20);
      // Bit 0x10 of the thrower's actorBits must be cleared once its fireball is removed.
      assertEquals("the thrower may throw again", 0, canvas.actorBits[one] & 0x10);
   }

   @Test
   public void forcePushReflectsAFireballAtItsThrower() throws Exception {
      steppedFight(2);
      // the opponent, made role 1, throws its fireball from the far side
      canvas.role[two] = 1;
      // Role 1's sprite table is loaded because the opponent's role was changed by hand.
      canvas.loadSpriteTable(1);
      canvas.state[two] = 26;
      canvas.actionId[two] = 40;
      idle(3);
      int fireball = canvas.listHead[1];
      // side 1 marks the fireball as the opponent's. After 9 then 6 it must be side 0, player
      // one's, and moving towards larger x.
      assertEquals(1, canvas.side[fireball]);
      tick(57, 0);
      tick(54, 0);
      idle(2);
      assertEquals(0, canvas.side[fireball]);
      assertTrue(canvas.velocityX[fireball] > 0);
      for (int tick = 0; tick < 12 && canvas.health[two] == 75; tick++) {
         tick(0, 0);
      }
      // Column 0 of damageTable row 16 is what the reflected fireball costs its thrower, while
      // player one keeps all 75.
      assertEquals(75 - MainMidlet.damageTable[16][0], canvas.health[two]);
      assertEquals(75, canvas.health[one]);
   }

   @Test
   public void knockoutEndsTheRound() throws Exception {
      steppedFight(2);
      walkUp();
      // With 1 health, one punch takes the opponent below 0, so gameState becomes 17 and player
      // one's kill count becomes 1.
      canvas.health[two] = 1;
      tick(54, 0);
      idle(3);
      assertTrue(canvas.health[two] < 0);
      assertEquals(17, canvas.gameState);
      assertEquals(1, canvas.kills[0]);
      assertNotNull(canvas.images[5]);
      assertTrue(canvas.inputLock);
   }

   @Test
   public void superFinishKnocksOutOnceAndTheAttackerRunsOnceThatTick() throws Exception {
      // player two comes before player one in the fighter list
      steppedFight(1);
      walkUp();
      canvas.power[one] = 42;
      superKeys();
      // Up to 60 ticks for the super to reach action 46; health is then set to 0 so that the
      // super's next hit is the one that knocks out.
      for (int tick = 0; tick < 60 && canvas.actionId[one] != 46; tick++) {
         tick(0, 0);
      }
      canvas.health[two] = 0;
      for (int tick = 0; tick < 10 && canvas.health[two] == 0; tick++) {
         tick(0, 0);
      }
      // Health exactly one hit below 0 and a single kill show the knockout counted once; flag 0x10
      // still being set shows the attacker advanced only one frame.
      assertEquals(-MainMidlet.damageTable[canvas.damageIndex[one]][0], canvas.health[two]);
      assertEquals(1, canvas.kills[0]);
      assertEquals("still on the throw frame", 0x10, canvas.actorFlags[one] & 0x10);
   }
}
