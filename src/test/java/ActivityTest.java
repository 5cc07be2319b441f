import static org.junit.Assert.*;

import org.junit.Test;

public class ActivityTest {
   /** 睡个懒觉 at home: the row's deltas, the 100 cap, the floor at 0 and weight costing stamina. */
   @Test
   public void activityAppliesItsRowAndAdvancesTheDays() {
      GameCanvas g = GameDriver.newGame("\u5c0f\u831c");
      GameDriver.onEventThread(() -> {
         // Mood starts at 98 so the row's gain runs into the 100 cap; stat 11 starts at 0 so its
         // loss has to stop at the floor.
         g.stats[6] = 98;
         g.stats[7] = 80;
         g.stats[11] = 0;
         // A weight of 12000 is what the stamina assertion below treats as 1000 over the limit.
         g.stats[15] = 12000;
      });
      GameDriver.openList(0);
      GameDriver.play();
      // Once the activity is over the game is on the status screen, state 7.
      assertEquals(7, g.subState);
      assertEquals(100, g.stats[6]);
      assertEquals("12 stamina less 5 for 1000 over the weight limit", 87, g.stats[7]);
      assertEquals(87, g.stats[8]);
      assertEquals(300, g.stats[9]);
      assertEquals(9, g.stats[10]);
      assertEquals(0, g.stats[11]);
      assertEquals(29, g.stats[13]);
      assertEquals(12120, g.stats[15]);
      // stats[5] counts the days used; this activity costs one.
      assertEquals(1, g.stats[5]);
      assertTrue(g.dialogActive);
      assertTrue(g.pendingMessage.startsWith("\u65b0\u7684\u4e00\u5929"));
      // The message ends with the days left: 365 less the 1 used.
      assertTrue(g.pendingMessage.endsWith("364\u5929"));
      GameDriver.closeMessage();
   }

   @Test
   public void activityTheMoneyCannotCoverIsRefused() {
      GameCanvas g = GameDriver.newGame("\u5c0f\u831c");
      GameDriver.onEventThread(() -> {
         g.stats[0] = 2;
         g.stats[9] = 100;
      });
      GameDriver.openList(1);
      // The first press tries the highlighted activity, which money 100 cannot cover.
      GameDriver.press(GameCanvas.KEY_NUM5);
      assertEquals(1, g.notEnoughFlag);
      assertEquals(5, g.subState);
      assertEquals(0, g.shopState);
      // A second press changes nothing: the list stays open, no money is spent and no day passes.
      GameDriver.press(GameCanvas.KEY_NUM5);
      assertEquals(5, g.subState);
      assertEquals(100, g.stats[9]);
      assertEquals(0, g.stats[5]);
   }

   /** 做兼职 pays 20 plus a quarter of 力量, and at neutral mood the pay is not scaled down. */
   @Test
   public void partTimePayFollowsStrength() {
      GameCanvas g = GameDriver.newGame("\u5c0f\u831c");
      GameDriver.onEventThread(() -> {
         g.stats[0] = 1;
         g.stats[6] = 63;
         g.stats[13] = 80;
      });
      GameDriver.openList(0);
      GameDriver.play();
      // A new game starts with 300 money. With 力量 at 80 the pay is 20 + 80 / 4 = 40, and the range
      // allows up to 4 more.
      int pay = g.stats[9] - 300;
      assertTrue("pay " + pay, pay >= 40 && pay <= 44);
      assertEquals(85, g.stats[13]);
      assertEquals(2, g.stats[5]);
   }

   /** At low mood each +1 of 祈祷 may be cut by chance, but never below 1. */
   @Test
   public void lowMoodNeverCutsAGainBelowOne() {
      GameCanvas g = GameDriver.newGame("\u5c0f\u831c");
      GameDriver.onEventThread(() -> g.stats[6] = 0);
      GameDriver.openList(2);
      GameDriver.play();
      // New-game values for stats 10 to 14 are 10, 20, 10, 30 and 15, so each one gained exactly
      // 1.
      assertArrayEquals(new int[] {11, 21, 11, 31, 16}, java.util.Arrays.copyOfRange(g.stats, 10, 15));
   }

   /** Each list item shows the day cost of its own activity row; 离开 falls back to row 0. */
   @Test
   public void eachListItemFindsItsActivityRow() {
      // One row for each of places 1 to 5, with one day cost for each list item in order.
      int[][] days = {{2, 3, 3, 2, 2}, {1, 2, 1, 1, 1, 2}, {5, 2, 2}, {3, 2, 2, 2, 1, 2}, {1, 2, 1, 2}};
      GameCanvas g = GameDriver.newGame("\u5c0f\u831c");
      for (int place = 1; place <= 5; place++) {
         int at = place;
         GameDriver.onEventThread(() -> g.stats[0] = at);
         GameDriver.openList(0);
         // Item 0 is read without any key press, so one frame is let through first.
         GameDriver.frames(1);
         for (int item = 0; item < days[place - 1].length; item++) {
            if (item > 0) GameDriver.press(GameCanvas.KEY_DOWN);
            assertEquals(place + "/" + item, days[place - 1][item], g.tempValue);
         }
         // The right soft key closes the list before the next place is set.
         GameDriver.press(GameCanvas.KEY_SOFT_RIGHT);
      }
   }
}
