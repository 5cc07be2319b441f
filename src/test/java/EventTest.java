/*
 * Covers the event triggers that run during activities: firing, deferring to a follow-up, changing
 * what is on sale, and the conditions and actions each trigger holds. Triggers live in g.events
 * and are armed through triggerCount. checkConditions returns -2 when an event cannot fire and an
 * id otherwise. A firing event speaks through message boxes and adds its effects to activeRow,
 * which the running activity applies when it ends.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class EventTest {
   /**
    * Checks who speaks and a piece of the text, then pages the box shut so the event can go on.
    */
   static void expectMessage(GameCanvas g, int speaker, String part) {
      GameDriver.waitFor(() -> g.dialogActive, 10000);
      assertEquals(speaker, g.messageSpeaker);
      assertTrue(g.pendingMessage, g.pendingMessage.contains(part));
      GameDriver.closeMessage();
   }

   /** 上网 at home: the scout event fires once, then defers to its follow-up (stored first). */
   @Test
   public void fixedEventFiresOnceThenDefersToItsFollowUp() {
      GameCanvas g = GameDriver.newGame("\u5c0f\u831c");
      GameDriver.onEventThread(() -> {
         g.events[1].triggerCount = 1;
         g.events[1].probability = 1001;
      });
      GameDriver.openList(1);
      GameDriver.press(GameCanvas.KEY_NUM5, GameCanvas.KEY_NUM5);
      expectMessage(g, -1, "\u661f\u63a2");
      assertEquals(1, g.eventIndex);
      expectMessage(g, 3, "\u4e3b\u64ad");
      expectMessage(g, 10, "\u52aa\u529b");
      GameDriver.waitFor(() -> !g.eventActive, 3000);
      // The event added 5 to the row's 4 and 10 to its 2. After the activity, stats[14] is at
      // least 15 + 9, so the raised row was applied.
      assertEquals(4 + 5, g.activeRow[14]);
      assertEquals(2 + 10, g.activeRow[12]);
      // The event has spent its one trigger. The next 上网 finds the follow-up stored at index 0
      // instead, and that follow-up then drops to -1.
      assertEquals(0, g.events[1].triggerCount);
      GameDriver.finishActivity();
      assertTrue(g.stats[14] >= 15 + 9);
      GameDriver.closeMessage();
      GameDriver.press(GameCanvas.KEY_SOFT_RIGHT);
      GameDriver.openList(1);
      GameDriver.press(GameCanvas.KEY_NUM5, GameCanvas.KEY_NUM5);
      expectMessage(g, 3, "\u53c8\u89c1\u9762");
      assertEquals(0, g.eventIndex);
      expectMessage(g, 10, "\u8c22\u8c22");
      GameDriver.waitFor(() -> !g.eventActive, 3000);
      // The follow-up adds half of the row's 2, giving 3.
      assertEquals("50 % of 2", 3, g.activeRow[12]);
      assertEquals(-1, g.events[0].triggerCount);
      GameDriver.finishActivity();
   }

   /** Once she has made a name, the shop event puts the hidden styles, clothes and shoes on sale. */
   @Test
   public void fameEventPutsNewItemsOnSale() {
      GameCanvas g = GameDriver.newGame("\u5c0f\u831c");
      GameDriver.onEventThread(() -> {
         g.events[3].triggerCount = 1;
         g.stats[12] = 300;
      });
      GameDriver.openList(0);
      GameDriver.press(GameCanvas.KEY_NUM5, GameCanvas.KEY_NUM5);
      expectMessage(g, 1, "\u65b0\u5230");
      expectMessage(g, 10, "\u53bb");
      GameDriver.waitFor(() -> !g.eventActive, 3000);
      // Hair 1 and clothes 0 stay worn (-1); every other slot, the hidden ones included, is now on
      // sale (1).
      assertArrayEquals(new byte[] {1, -1, 1, 1, 1, 1, 1, 1}, g.hairOwned);
      assertArrayEquals(new byte[] {-1, 1, 1, 1, 1, 1, 1}, g.clothesOwned);
      assertArrayEquals(new byte[] {1, 1, 1, 1, 1, 1}, g.shoesOwned);
      assertEquals(0, g.events[3].triggerCount);
      GameDriver.finishActivity();
   }

   /** Each condition category of checkConditions, holding and failing, and an exhausted event. */
   @Test
   public void conditionCategories() {
      GameCanvas g = GameDriver.newGame("\u5c0f\u831c");
      // In the owned arrays, 0 is not offered, 1 on sale, -1 worn and -2 in the rack. Each call
      // below changes one value to move a check across its limit.
      GameDriver.onEventThread(() -> {
         EventTrigger[] e = g.events;
         g.stats[14] = 19;
         assertEquals("stat at least", -2, e[0].checkConditions(g));
         g.stats[14] = 20;
         assertEquals(20, e[0].checkConditions(g));
         e[1].triggerCount = 1;
         g.stats[0] = 4;
         assertEquals("location", -2, e[1].checkConditions(g));
         g.stats[0] = 5;
         assertEquals(1, e[1].checkConditions(g));
         g.stats[6] = 90;
         assertEquals("stat below", -2, e[2].checkConditions(g));
         g.stats[6] = 89;
         assertEquals(2, e[2].checkConditions(g));
         e[3].triggerCount = 1;
         g.stats[12] = 300;
         // Fame at 300 with hair 5 still not offered lets the shop event fire; offering hair 5
         // stops it.
         assertEquals("not offered (0)", 3, e[3].checkConditions(g));
         g.hairOwned[5] = 1;
         assertEquals(-2, e[3].checkConditions(g));
         e[3].triggerCount = 0;
         g.hairOwned[5] = 0;
         // With no triggers left and no follow-up, the event does not fire even though its
         // conditions hold.
         assertEquals("exhausted, no follow-up", -2, e[3].checkConditions(g));
         e[4].triggerCount = 3;
         assertEquals("worn (-1)", -2, e[4].checkConditions(g));
         g.clothesOwned[1] = -1;
         assertEquals(4, e[4].checkConditions(g));
         e[5].triggerCount = 2;
         assertEquals("in the rack (-2)", -2, e[5].checkConditions(g));
         g.shoesOwned[1] = -2;
         assertEquals(5, e[5].checkConditions(g));
         g.hairOwned[0] = -2;
         assertEquals("on sale (1)", -2, e[5].checkConditions(g));
         assertEquals("not owned (11)", -2, e[6].checkConditions(g));
         g.hairOwned[1] = 1;
         assertEquals("owned (10)", -2, e[6].checkConditions(g));
         g.clothesOwned[2] = -2;
         assertEquals(6, e[6].checkConditions(g));
      });
   }

   /** A condition or action whose value is 0 keeps its slot when another is added after it. */
   @Test
   public void zeroValuedConditionsAndActionsKeepTheirSlots() {
      GameCanvas g = GameDriver.newGame("\u5c0f\u831c");
      // A hand-built trigger. Condition (100, 0) passes only while hair 0 is at 0, action (100, 0)
      // sets it back to 0, and action (9, 10) adds 10 to activeRow[9].
      EventTrigger e = new EventTrigger();
      e.eventId = 9;
      e.allocConditions(2);
      e.addCondition(100, 0);
      e.addCondition(0, 1);
      e.allocActions(2);
      e.addAction(100, 0);
      e.addAction(9, 10);
      GameDriver.onEventThread(() -> {
         g.hairOwned[0] = 1;
         assertEquals("hair 0 must not be on sale", -2, e.checkConditions(g));
         g.hairOwned[0] = 0;
         assertEquals(9, e.checkConditions(g));
         g.hairOwned[0] = 1;
         g.activeRow[9] = 0;
         // tick at stage 5 runs both actions here, so each must still sit in its own slot.
         e.stage = 5;
         e.tick(g, null);
         assertEquals(0, g.hairOwned[0]);
         assertEquals(10, g.activeRow[9]);
      });
   }
}
