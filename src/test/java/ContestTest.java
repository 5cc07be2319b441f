/*
 * Plays the final contest through its phases and checks the scores, the pass mark, the rank titles
 * and the ending texts. inContest jumps straight into the contest by setting the day counter to
 * 365, subState 10 and a phase, while the first test reaches it by playing the last day. round
 * moves an odd phase on to the next even one, where the result is shown, and each NUM5 after it
 * moves on. Phase 7 is the ending.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ContestTest {
   /** In the contest at the given phase; the score count-up of the board is waited out. */
   static void round(GameCanvas g) {
      GameDriver.press(GameCanvas.KEY_SOFT_RIGHT);
      // Setting scoreCounter to totalScore ends the count-up at once, so the test does not have to
      // wait for it.
      GameDriver.onEventThread(() -> g.scoreCounter = g.totalScore);
   }

   /** Sets stats from (index, value) pairs. */
   static void setStats(GameCanvas g, int... pairs) {
      // pairs must have an even length; with an odd one, the last index is read past the end of
      // the array and throws.
      for (int i = 0; i < pairs.length; i += 2) g.stats[pairs[i]] = pairs[i + 1];
   }

   static GameCanvas inContest(int phase, int... stats) {
      GameCanvas g = GameDriver.newGame("\u5c0f\u831c");
      GameDriver.onEventThread(() -> {
         setStats(g, stats);
         g.stats[5] = 365;
         g.subState = 10;
         g.phase = (byte)phase;
      });
      return g;
   }

   @Test
   public void lastDayOpensTheContestAndAWinnerIsCrowned() {
      GameCanvas g = GameDriver.newGame("\u5c0f\u831c");
      GameDriver.onEventThread(() -> {
         g.stats[5] = 364;
         // Every talent stat is set high enough that all three rounds score 100 and she wins.
         setStats(g, 10, 1000, 11, 600, 13, 500, 14, 600, 16, 600, 17, 600, 18, 600, 12, 3000);
      });
      GameDriver.openList(0);
      GameDriver.play();
      assertEquals(10, g.subState);
      assertEquals(0, g.phase);
      GameDriver.press(GameCanvas.KEY_SOFT_RIGHT);
      assertEquals(1, g.phase);
      round(g);
      assertEquals(2, g.phase);
      assertEquals(100, g.totalScore);
      GameDriver.press(GameCanvas.KEY_NUM5);
      round(g);
      assertEquals(4, g.phase);
      assertEquals("round two averages its three talents", 100, g.totalScore);
      GameDriver.press(GameCanvas.KEY_NUM5);
      round(g);
      assertEquals(6, g.phase);
      assertEquals(100, g.totalScore);
      GameDriver.press(GameCanvas.KEY_NUM5);
      assertEquals(7, g.phase);
      assertEquals("\u95ea\u4eae\u5973\u4e3b\u64ad", g.statNames[1]);
      assertTrue(g.resultText.startsWith("\u5c0f\u831c" + g.dialogLines[4]));
      assertTrue(g.resultText.endsWith(g.creditsText));
      GameDriver.press(GameCanvas.KEY_SOFT_RIGHT);
      assertEquals("the credits roll before they can be left", 2, g.gameState);
      // A scoreCounter of 240 lets the credits end; only then does the right soft key return to
      // the title.
      GameDriver.onEventThread(() -> g.scoreCounter = 240);
      GameDriver.press(GameCanvas.KEY_SOFT_RIGHT);
      assertEquals(1, g.gameState);
      assertEquals(0, g.subState);
   }

   @Test
   public void failingTheFirstRoundGivesTheEndingOfHerStrongestStat() {
      GameCanvas g = inContest(1, 10, 2100, 11, 900);
      round(g);
      assertEquals(2, g.phase);
      assertTrue(g.totalScore < 60);
      GameDriver.press(GameCanvas.KEY_NUM5);
      assertEquals(7, g.phase);
      assertEquals("\u95ea\u4eae\u6a21\u7279", g.statNames[1]);
      assertTrue(g.resultText.startsWith("\u5c0f\u831c" + g.dialogLines[6] + g.dialogLines[7] + g.dialogLines[9]));
   }

   /** A stat under its minimum takes a quarter off; 60 still passes; a final score of 80 ranks 5th
    *  with the ending for missing the top three and the credits. */
   @Test
   public void scoringPenaltyPassMarkAndRank() {
      GameCanvas g = inContest(1, 10, 900, 11, 500, 13, 400, 14, 99);
      round(g);
      // One stat is under its minimum, so a quarter is taken off 79: 79 / 4 = 19 in integer
      // division, which leaves exactly the pass mark of 60.
      assertEquals(79 - 19, g.totalScore);
      assertEquals("\u606d\u559c\u4f60\u987a\u5229\u8fc7\u5173\uff01", g.resultText);
      GameDriver.onEventThread(() -> {
         // Jumping to phase 5 with fame at 2400 makes the last round score 80.
         g.stats[12] = 2400;
         g.phase = 5;
      });
      round(g);
      assertEquals(80, g.totalScore);
      GameDriver.press(GameCanvas.KEY_NUM5);
      assertEquals("\u95ea\u4eae\u5973\u4e3b\u64ad\u7b2c5\u540d", g.statNames[1]);
      assertTrue(g.resultText.startsWith("\u5c0f\u831c" + g.dialogLines[5]));
      assertTrue(g.resultText.endsWith(g.creditsText));
   }
}
