/*
 * After the splash, the game has loaded its seven events and its images and shows the title menu,
 * whose five entries wrap at both ends.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
   @Test
   public void splashLoadsResourcesAndEventsThenTitleMenuWraps() {
      GameCanvas g = GameDriver.game();
      assertEquals(1, g.gameState);
      assertNotNull(g.events);
      assertEquals(7, g.events.length);
      assertNotNull(g.titleImage);
      assertNotNull(g.laceImage);
      assertNotNull(g.npcImage);
      assertEquals(176, g.titleImage.getWidth());
      assertEquals(16, g.costumeImages.length);
      for (int i = 0; i < 16; i++) assertNotNull(g.costumeImages[i]);
      GameDriver.toTitle();
      // UP from entry 0 wraps to 4, and DOWN from 4 goes back to 0.
      GameDriver.press(GameCanvas.KEY_UP);
      assertEquals(4, g.menuIndex);
      GameDriver.press(GameCanvas.KEY_DOWN);
      assertEquals(0, g.menuIndex);
      GameDriver.press(GameCanvas.KEY_DOWN, GameCanvas.KEY_DOWN);
      assertEquals(2, g.menuIndex);
   }
}
