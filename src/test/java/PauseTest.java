/*
 * Checks the pause menu and what happens when the canvas is hidden or the midlet is paused. Hiding
 * the canvas on the city screen opens the pause menu, while hiding it during an activity or the
 * contest leaves the state as it was. pauseApp followed by startApp must bring back the same
 * canvas with its stats.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class PauseTest {
   @Test
   public void pauseMenuResumesAndReturnsToTheTitle() {
      GameCanvas g = GameDriver.newGame("\u5c0f\u831c");
      // The right soft key in the city opens the pause menu (6), and NUM5 on its first entry
      // resumes play.
      GameDriver.press(GameCanvas.KEY_SOFT_RIGHT);
      assertEquals(6, g.subState);
      GameDriver.press(GameCanvas.KEY_NUM5);
      GameDriver.frames(1);
      assertEquals(0, g.subState);
      assertEquals(2, g.gameState);
      // another screen hides the canvas during play
      GameDriver.onEventThread(() -> Display.getDisplay(GameMidlet.instance).setCurrent(GameMidlet.instance.startForm));
      GameDriver.waitFor(() -> g.subState == 6, 3000);
      GameDriver.onEventThread(() -> Display.getDisplay(GameMidlet.instance).setCurrent(g));
      // UP wraps to the last entry of the pause menu, which goes back to the title.
      GameDriver.press(GameCanvas.KEY_UP, GameCanvas.KEY_NUM5);
      GameDriver.frames(1);
      assertEquals(1, g.gameState);
      assertEquals(0, g.subState);
   }

   @Test
   public void midletPauseAndResumeShowTheSameGame() {
      GameCanvas g = GameDriver.newGame("\u963f\u7f8e");
      GameDriver.onEventThread(() -> g.stats[9] = 123);
      GameMidlet midlet = GameMidlet.instance;
      GameDriver.onEventThread(() -> {
         midlet.pauseApp();
         midlet.startApp();
      });
      GameDriver.frames(2);
      assertSame(g, GameDriver.current());
      // The midlet's field and the static instance both still point at the first canvas, so no new
      // game was made.
      assertSame(g, midlet.gameScreen);
      assertSame(g, GameCanvas.instance);
      assertEquals("\u963f\u7f8e", g.statNames[0]);
      assertEquals(123, g.stats[9]);
      assertEquals(2, g.gameState);
   }

   /** A call that hides the game during an activity or the contest leaves it where it was. */
   @Test
   public void hidingDuringAnActivityOrTheContestKeepsIt() {
      GameCanvas g = GameDriver.newGame("\u5c0f\u831c");
      GameDriver.openList(0);
      GameDriver.press(GameCanvas.KEY_NUM5, GameCanvas.KEY_NUM5);
      hideAndShow(g);
      assertEquals(8, g.subState);
      GameDriver.finishActivity();
      assertEquals(1, g.stats[5]);
      GameDriver.closeMessage();
      GameDriver.onEventThread(() -> {
         g.phase = 0;
         g.subState = 10;
      });
      hideAndShow(g);
      assertEquals(10, g.subState);
   }

   /**
    * Shows the name form for three frames and then the canvas again for one, which is long enough
    * for the game to react to being hidden.
    */
   static void hideAndShow(GameCanvas g) {
      GameDriver.onEventThread(() -> Display.getDisplay(GameMidlet.instance).setCurrent(GameMidlet.instance.startForm));
      GameDriver.waitFor(() -> GameDriver.current() == GameMidlet.instance.startForm, 3000);
      GameDriver.frames(3);
      GameDriver.onEventThread(() -> Display.getDisplay(GameMidlet.instance).setCurrent(g));
      GameDriver.frames(1);
   }
}
