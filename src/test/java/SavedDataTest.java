/*
 * Checks that the first start writes one 84-byte record of defaults to the "kf" store (21
 * four-byte ints), and that a later start reads an edited record back into saveData.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SavedDataTest extends GameTest {
   @Test
   public void firstStartWritesTheDefaultsAndEveryStartReadsTheRecord() throws Exception {
      start();
      RecordStore store = RecordStore.openRecordStore("kf", false);
      assertEquals(1, store.getNumRecords());
      byte[] record = store.getRecord(1);
      assertEquals(84, record.length);
      assertEquals(16777225, canvas.saveData[1]);
      assertEquals(75, canvas.saveData[16]);
      // wins 300 of entry 0 take two 7-bit bytes: 300 = 44 + 2 * 128
      record[0] = 44;
      record[1] = 2;
      store.setRecord(1, record, 0, record.length);
      store.closeRecordStore();
      // A fresh start rereads the record; entry 1, left untouched, must keep its default.
      start();
      assertEquals(300, canvas.saveData[0]);
      assertEquals(16777225, canvas.saveData[1]);
   }
}
