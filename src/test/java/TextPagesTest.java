/*
 * Opens help and about from both the title menu and the pause menu, turns pages with NUM5 and UP,
 * and leaves with the right soft key.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TextPagesTest {
   /** Help from the title menu: pages turn forward and back; the right soft key returns. */
   @Test
   public void helpAndAboutFromTheTitleMenu() {
      GameCanvas g = GameDriver.toTitle();
      // Entry 2 of the title menu is help (subState 3), and entry 3 is about (subState 4).
      GameDriver.press(GameCanvas.KEY_DOWN, GameCanvas.KEY_DOWN, GameCanvas.KEY_NUM5);
      GameDriver.waitFor(() -> g.subState == 3, 3000);
      GameDriver.press(GameCanvas.KEY_NUM5, GameCanvas.KEY_NUM5);
      assertEquals(2, g.textPage);
      GameDriver.press(GameCanvas.KEY_UP);
      assertEquals(1, g.textPage);
      GameDriver.press(GameCanvas.KEY_SOFT_RIGHT);
      assertEquals(0, g.subState);
      assertEquals(0, g.textPage);
      GameDriver.press(GameCanvas.KEY_DOWN, GameCanvas.KEY_NUM5);
      GameDriver.waitFor(() -> g.subState == 4, 3000);
      // Six presses would pass the end of a long text, but about has only pages 0 and 1 and stops
      // on the last.
      for (int i = 0; i < 6; i++) GameDriver.press(GameCanvas.KEY_NUM5);
      GameDriver.frames(1);
      assertEquals("the short about text stays on its last page", 1, g.textPage);
      GameDriver.press(GameCanvas.KEY_SOFT_RIGHT);
      assertEquals(0, g.subState);
   }

   @Test
   public void helpAndAboutFromThePauseMenu() {
      GameCanvas g = GameDriver.newGame("\u5c0f\u831c");
      GameDriver.press(GameCanvas.KEY_SOFT_RIGHT);
      assertEquals(6, g.subState);
      GameDriver.press(GameCanvas.KEY_DOWN, GameCanvas.KEY_DOWN, GameCanvas.KEY_NUM5);
      // In the pause menu, help and about open as menuState 3 and 4 without leaving subState 6.
      assertEquals(3, g.menuState);
      GameDriver.press(GameCanvas.KEY_NUM5);
      assertEquals(1, g.textPage);
      GameDriver.press(GameCanvas.KEY_SOFT_RIGHT);
      assertEquals(0, g.menuState);
      GameDriver.press(GameCanvas.KEY_DOWN, GameCanvas.KEY_NUM5);
      assertEquals(4, g.menuState);
      GameDriver.press(GameCanvas.KEY_SOFT_RIGHT);
      assertEquals(0, g.menuState);
      assertEquals(6, g.subState);
   }
}
