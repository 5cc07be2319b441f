/*
 * Buys from the mall's hair, clothes and shoe shops and pays for advertising at place 3. A
 * purchase changes the owned arrays and the stat bonuses at once. The money is checked only after
 * the activity that follows has been played out.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ShopTest {
   /**
    * Puts her at place 2 with the given money.
    */
   static GameCanvas atMall(int money) {
      GameCanvas g = GameDriver.newGame("\u5c0f\u831c");
      GameDriver.onEventThread(() -> {
         g.stats[0] = 2;
         g.stats[9] = money;
      });
      return g;
   }

   /** Buys the fifth style of a scrolled list: the highlighted one is paid for and worn. */
   @Test
   public void hairShopSwapsTheStyleBonusAndChargesTheHighlightedStyle() {
      GameCanvas g = atMall(2000);
      GameDriver.onEventThread(() -> {
         // wearing 运动短发 (魅力 +300, 智力 +150); the event has put hair 5-7 on sale
         g.stats[2] = 0;
         g.hairOwned[0] = -1;
         g.hairOwned[1] = 1;
         g.hairOwned[5] = g.hairOwned[6] = g.hairOwned[7] = 1;
         g.stats[10] += 300;
         g.stats[11] += 150;
      });
      GameDriver.openList(0);
      GameDriver.press(GameCanvas.KEY_NUM5);
      assertEquals(2, g.subState);
      // Four downs leave the cursor on row 3 of a list scrolled by one, so the fifth entry, hair
      // 5, is highlighted.
      GameDriver.press(GameCanvas.KEY_DOWN, GameCanvas.KEY_DOWN, GameCanvas.KEY_DOWN, GameCanvas.KEY_DOWN);
      assertEquals(3, g.shopCursor);
      assertEquals(1, g.shopPageOffset);
      GameDriver.press(GameCanvas.KEY_NUM5, GameCanvas.KEY_NUM5);
      assertEquals(5, g.pendingItem);
      // The style worn before goes back on sale (1), and hair 5 is now worn (-1).
      assertEquals(1, g.hairOwned[0]);
      assertEquals(-1, g.hairOwned[5]);
      // 运动短发's +300 魅力 and +150 智力 come off, and the new style's bonuses go onto base values of
      // 10, 20, 10 and 15.
      assertEquals(10, g.stats[10]);
      assertEquals(20 + 110, g.stats[11]);
      assertEquals(10 + 450, g.stats[12]);
      assertEquals(15 + 110, g.stats[14]);
      assertEquals(8, g.stats[2]);
      GameDriver.finishActivity();
      assertEquals(5, g.stats[2]);
      assertEquals(2000 - 716, g.stats[9]);
   }

   /** The list holds only what is on sale: the cursor stops at the last one, which is bought. */
   @Test
   public void clothesShopBuysIntoTheWardrobe() {
      GameCanvas g = atMall(1000);
      GameDriver.openList(2);
      GameDriver.press(GameCanvas.KEY_NUM5);
      assertEquals(1, g.subState);
      // Three downs stop at cursor 2, the last of the clothes on sale.
      GameDriver.press(GameCanvas.KEY_DOWN, GameCanvas.KEY_DOWN, GameCanvas.KEY_DOWN);
      assertEquals(2, g.shopCursor);
      GameDriver.press(GameCanvas.KEY_NUM5, GameCanvas.KEY_NUM5);
      // The bought outfit goes to the rack (-2), and the one already worn stays worn.
      assertEquals(-2, g.clothesOwned[3]);
      assertEquals(1, g.clothesOwned[1]);
      assertEquals(-1, g.clothesOwned[0]);
      GameDriver.finishActivity();
      assertEquals(1000 - 666, g.stats[9]);
   }

   @Test
   public void shoeShopRefusesWithoutMoneyThenBuysIntoTheRack() {
      GameCanvas g = atMall(300);
      GameDriver.openList(3);
      GameDriver.press(GameCanvas.KEY_NUM5);
      assertEquals(3, g.subState);
      // With only 300, the shoes are refused: shopState becomes 4 and shoes 0 stay on sale.
      GameDriver.press(GameCanvas.KEY_NUM5, GameCanvas.KEY_NUM5);
      assertEquals(4, g.shopState);
      assertEquals(1, g.shoesOwned[0]);
      assertEquals(3, g.subState);
      GameDriver.onEventThread(() -> g.stats[9] = 1000);
      GameDriver.press(GameCanvas.KEY_NUM5, GameCanvas.KEY_NUM5);
      assertEquals(-2, g.shoesOwned[0]);
      assertEquals(-1, g.stats[4]);
      GameDriver.finishActivity();
      assertEquals(1000 - 488, g.stats[9]);
   }

   @Test
   public void advertisingIsPaidForAndRaisesFame() {
      GameCanvas g = atMall(1000);
      GameDriver.onEventThread(() -> {
         g.stats[0] = 3;
         g.stats[12] = 10;
      });
      GameDriver.openList(0);
      GameDriver.press(GameCanvas.KEY_NUM5);
      assertEquals(4, g.subState);
      GameDriver.press(GameCanvas.KEY_DOWN, GameCanvas.KEY_NUM5, GameCanvas.KEY_NUM5);
      GameDriver.finishActivity();
      assertEquals(1000 - 350, g.stats[9]);
      // The gain is checked only from below, at least 300 over the starting 10.
      assertTrue("FLASH page adds about 400 fame: " + g.stats[12], g.stats[12] >= 10 + 300);
   }
}
