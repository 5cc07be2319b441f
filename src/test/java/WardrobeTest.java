/*
 * Walks the status pages into the wardrobe, then puts on a racked outfit and then racked shoes.
 * Each change moves items between worn (-1) and the rack (-2) and swaps the stat bonuses.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class WardrobeTest {
   @Test
   public void statusPagesAndWearingFromTheWardrobeSwapBonuses() {
      GameCanvas g = GameDriver.newGame("\u5c0f\u831c");
      GameDriver.onEventThread(() -> {
         // wearing outfit 1 (魅力 +600, 力量 +200, 智力 +200); outfit 2 and shoes 1 were bought
         g.stats[3] = 1;
         g.clothesOwned[0] = 1;
         g.clothesOwned[1] = -1;
         g.clothesOwned[2] = -2;
         g.shoesOwned[1] = -2;
         g.stats[10] += 600;
         g.stats[13] += 200;
         g.stats[11] += 200;
      });
      GameDriver.press(GameCanvas.KEY_SOFT_LEFT);
      assertEquals(7, g.subState);
      assertEquals(0, g.wardrobeMode);
      // RIGHT moves from the status page to wardrobe mode 1. DOWN and NUM5 then open mode 4, where
      // NUM5 puts the item on.
      GameDriver.press(GameCanvas.KEY_RIGHT);
      assertEquals(1, g.wardrobeMode);
      GameDriver.press(GameCanvas.KEY_DOWN, GameCanvas.KEY_NUM5);
      assertEquals(4, g.wardrobeMode);
      GameDriver.press(GameCanvas.KEY_NUM5);
      assertEquals(2, g.stats[3]);
      assertEquals(-1, g.clothesOwned[2]);
      assertEquals(-2, g.clothesOwned[1]);
      // Outfit 1's bonuses come off and outfit 2's go on, so 魅力 ends at its base of 10 plus 610.
      assertEquals(10 + 610, g.stats[10]);
      assertEquals(30, g.stats[13]);
      assertEquals(20, g.stats[11]);
      assertEquals(10 + 600, g.stats[12]);
      assertEquals(15 + 230, g.stats[14]);
      GameDriver.press(GameCanvas.KEY_DOWN, GameCanvas.KEY_NUM5, GameCanvas.KEY_NUM5);
      assertEquals(1, g.stats[4]);
      assertEquals(-1, g.shoesOwned[1]);
      // Shoes 1 add 800 to both 魅力 and stats[12].
      assertEquals(10 + 610 + 800, g.stats[10]);
      assertEquals(10 + 600 + 800, g.stats[12]);
      GameDriver.press(GameCanvas.KEY_SOFT_RIGHT);
      assertEquals(0, g.subState);
   }
}
