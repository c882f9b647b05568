/*
 * Writes a saved survival run into record 1 of the "kf" store, then tries both choices offered on
 * entering survival mode. One clears wins and gives 75 health. The other restores the saved role,
 * wins and health, and draws that health on the bar.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ContinueTest extends GameTest {
   @Test
   public void aSavedSurvivalRunCanBeStartedAfreshOrContinued() throws Exception {
      start();
      // a survival run saved after 3 wins with role 1 and 40 health
      RecordStore store = RecordStore.openRecordStore("kf", false);
      byte[] record = store.getRecord(1);
      // Each saved int takes four bytes, so int n starts at byte n*4; values below 128 fit in that
      // first byte. Ints 14, 15 and 16 are the role, wins and health that SurvivalTest reads from
      // saveData.
      record[14 * 4] = 1;
      record[15 * 4] = 3;
      record[16 * 4] = 40;
      store.setRecord(1, record, 0, record.length);
      store.closeRecordStore();
      startToMainMenu();
      openSurvivalMode();
      waitFor(29);
      press(-2);
      press(-6);
      waitFor(30);
      press(-7);
      waitFor(29);
      press(-1);
      press(-6);
      waitFor(19);
      assertEquals("新的战斗 starts afresh", 0, canvas.wins);
      assertEquals(75, canvas.survivalHealth[0]);
      press(-7);
      waitFor(7);
      press(-7);
      waitFor(6);
      openSurvivalMode();
      waitFor(29);
      press(-2);
      press(-6);
      waitFor(30);
      // The bar starts at x 4 + 21, so 40 health fills offsets 0 to 39 in yellow, while offset 41
      // stays at 0.
      assertEquals("the saved health's bar", 0xffff00, pixel(4 + 21 + 39, 82));
      assertEquals(0, pixel(4 + 21 + 41, 82));
      press(-6);
      waitFor(27);
      press(-6);
      waitFor(15);
      assertEquals(3, canvas.wins);
      assertEquals(1, canvas.role[canvas.playerOne]);
      assertEquals(40, canvas.health[canvas.playerOne]);
   }
}
