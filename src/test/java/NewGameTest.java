/*
 * Starts games through the title menu and the name form. A real name opens the city at home, while
 * an empty or blank name only brings up the form's alert.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class NewGameTest {
   @Test
   public void nameFormStartsTheGameAtHomeWithThatName() {
      GameCanvas g = GameDriver.newGame("\u963f\u7f8e");
      assertEquals(2, g.gameState);
      assertEquals(0, g.subState);
      assertEquals(5, g.stats[0]);
      // locationNames is indexed from 0 while places run from 1 to 5, so place 5 is entry 4,
      // 我的SOHO.
      assertEquals("\u6211\u7684SOHO", g.locationNames[g.stats[0] - 1]);
      assertEquals("\u963f\u7f8e", g.statNames[0]);
   }

   @Test
   public void emptyOrBlankNameShowsTheAlertAndDoesNotStart() {
      GameCanvas g = GameDriver.toTitle();
      GameDriver.press(GameCanvas.KEY_NUM5);
      HeroineNameScreen form = GameMidlet.instance.startForm;
      // Spaces alone are refused the same way as an empty name.
      for (String name : new String[] {"", "  "}) {
         GameDriver.waitFor(() -> GameDriver.current() == form, 3000);
         GameDriver.submitName(name);
         GameDriver.waitFor(() -> GameDriver.current() == form.emptyAlert, 3000);
         assertEquals(1, g.gameState);
         // the player dismisses the alert and is back on the form
         GameDriver.onEventThread(() -> Display.getDisplay(GameMidlet.instance).setCurrent(form));
      }
   }
}
