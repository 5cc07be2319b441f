/*
 * Checks moving between the places of the city and the calendar date shown for the days used.
 * Moves are driven by real key presses, while the date check sets the day counter directly and
 * reads the canvas's date.
 */
import static org.junit.Assert.*;

import java.util.Calendar;

import org.junit.Test;

public class CityTest {
   static void move(GameCanvas g, int key) {
      GameDriver.press(key);
      // Waits until scrollDirection is back at 0, so the next assertion sees the place after the
      // slide has finished.
      GameDriver.waitFor(() -> g.scrollDirection == 0, 3000);
   }

   @Test
   public void leftAndRightWalkTheFivePlacesAndStopAtTheEnds() {
      GameCanvas g = GameDriver.newGame("\u5c0f\u831c");
      move(g, GameCanvas.KEY_RIGHT);
      assertEquals(5, g.stats[0]);
      for (int place = 4; place >= 1; place--) {
         move(g, GameCanvas.KEY_LEFT);
         assertEquals(place, g.stats[0]);
      }
      move(g, GameCanvas.KEY_LEFT);
      assertEquals(1, g.stats[0]);
      move(g, GameCanvas.KEY_RIGHT);
      assertEquals(2, g.stats[0]);
   }

   @Test
   public void dateFollowsTheDaysUsed() {
      GameCanvas g = GameDriver.newGame("\u5c0f\u831c");
      GameDriver.onEventThread(() -> g.stats[5] = 40);
      GameDriver.frames(2);
      Calendar shown = Calendar.getInstance();
      GameDriver.onEventThread(() -> shown.setTime(g.currentDate));
      // Day 40 lands on 10 February 2006, which is 40 days after 1 January: 31 days reach 1
      // February and 9 more reach the 10th.
      assertEquals(2006, shown.get(Calendar.YEAR));
      assertEquals(Calendar.FEBRUARY, shown.get(Calendar.MONTH));
      assertEquals(10, shown.get(Calendar.DAY_OF_MONTH));
   }
}
