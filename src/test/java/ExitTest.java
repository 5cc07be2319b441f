/*
 * From the title menu, UP wraps to the last entry and NUM5 picks it, which stops the game loop and
 * clears the midlet instance.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ExitTest {
   @Test
   public void exitEndsTheLoopAndDestroysTheMidlet() {
      GameCanvas g = GameDriver.toTitle();
      GameMidlet midlet = GameMidlet.instance;
      GameDriver.press(GameCanvas.KEY_UP, GameCanvas.KEY_NUM5);
      GameDriver.waitFor(() -> !GameCanvas.running && GameMidlet.instance == null, 3000);
      assertEquals(5, g.subState);
      assertNotNull(midlet);
   }
}
