/*
 * Saves by praying at home and loads from both the title menu and the pause menu. With the record
 * store deleted, loading shows 没有进度. After a save, values changed later come back from the store,
 * an event's triggerCount and an owned hair among them.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveLoadTest {
   @Test
   public void prayingSavesAndLoadingRestoresFromTitleAndPauseMenu() throws Exception {
      GameCanvas g = GameDriver.toTitle();
      try {
         // Deleting a store that does not exist throws, which here only means there is no save
         // yet.
         RecordStore.deleteRecordStore("sunx_sg");
      } catch (Exception noSaveYet) {
      }
      GameDriver.press(GameCanvas.KEY_DOWN, GameCanvas.KEY_NUM5);
      GameDriver.waitFor(() -> g.dialogActive, 3000);
      assertEquals("\n  \u6ca1\u6709\u8fdb\u5ea6", g.pendingMessage);
      assertEquals(1, g.gameState);
      assertEquals(0, g.subState);
      GameDriver.closeMessage();

      GameDriver.newGame("\u5b58\u6863");
      GameDriver.onEventThread(() -> {
         g.stats[9] = 777;
         g.hairOwned[5] = 1;
         g.events[1].triggerCount = 0;
      });
      GameDriver.openList(2);
      GameDriver.play();
      GameDriver.closeMessage();
      int charm = g.stats[10];
      GameDriver.onEventThread(() -> {
         g.statNames[0] = "x";
         g.stats[9] = 1;
         g.stats[10] = 0;
         g.hairOwned[5] = 0;
         g.events[1].triggerCount = 1;
      });

      GameDriver.toTitle();
      GameDriver.press(GameCanvas.KEY_DOWN, GameCanvas.KEY_NUM5);
      GameDriver.waitFor(() -> g.gameState == 2, 3000);
      assertEquals(7, g.subState);
      assertEquals("\u5b58\u6863", g.statNames[0]);
      assertEquals(777, g.stats[9]);
      assertEquals(charm, g.stats[10]);
      assertEquals(1, g.hairOwned[5]);
      assertEquals(0, g.events[1].triggerCount);
      GameDriver.closeMessage();

      GameDriver.onEventThread(() -> g.stats[9] = 1);
      // The first right soft key leaves the status screen for the city and the second opens the
      // pause menu, where entry 1 is load.
      GameDriver.press(GameCanvas.KEY_SOFT_RIGHT, GameCanvas.KEY_SOFT_RIGHT);
      assertEquals(6, g.subState);
      while (g.menuIndex != 1) GameDriver.press(GameCanvas.KEY_DOWN);
      GameDriver.press(GameCanvas.KEY_NUM5);
      GameDriver.waitFor(() -> g.subState == 7, 3000);
      assertEquals(777, g.stats[9]);
      assertTrue(g.dialogActive);
   }
}
