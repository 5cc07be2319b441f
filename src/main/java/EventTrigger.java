/*
 * Holds one scripted event: its conditions, its messages and its actions, each stored as parallel
 * arrays. Each allocX call must come before the matching addX calls. checkConditions tests
 * GameCanvas state against the conditions. tick is then called repeatedly as a small state
 * machine: it shows the messages one by one, applies the actions and counts down the remaining
 * triggers. The scanIndex field is the loop cursor for every method here, so none of them may run
 * nested on the same instance.
 */
import javax.microedition.lcdui.Graphics;

public class EventTrigger
{
  public int eventId = -1;
  public byte type = -1;

  /**
   * A value of 0 marks the trigger as exhausted. A negative count is never decremented by tick, so
   * it never reaches 0.
   */
  public byte triggerCount = -1;

  public int probability = 0;
  /**
   * Loop cursor shared by the add methods, checkConditions and tick.
   */
  int scanIndex;
  int matchedIndex;
  int targetIndex;
  int unusedCounter;
  String[] messages;
  byte[] messageTypes;
  short[] conditionKeys;
  short[] conditionValues;
  short[] actionKeys;
  short[] actionValues;
  int nextEventId = -1;
  byte messageIndex = 0;

  byte stage = 0;

  /**
   * Linear search that returns the first matching position in canvas.events, or -1 when no event
   * has that id.
   */
  public static int findIndexById(int id, GameCanvas canvas)
  {
    for (int i = 0; i < canvas.events.length; i++) {
      if (canvas.events[i].eventId == id) {
        return i;
      }
    }
    return -1;
  }
  public void allocMessages(int count) {
    this.messages = new String[count];
    this.messageTypes = new byte[count];
  }

  /**
   * Fills the first null slot. The message is silently dropped when the arrays are full or were
   * never allocated.
   */
  public void addMessage(String message, int speaker) {
    if (this.messages == null)
      return;
    for (this.scanIndex = 0; this.scanIndex < this.messages.length; this.scanIndex += 1)
      if (this.messages[this.scanIndex] == null) {
        this.messages[this.scanIndex] = message;
        this.messageTypes[this.scanIndex] = (byte)speaker;
        return;
      }
  }

  public void allocConditions(int count)
  {
    this.conditionKeys = new short[count];
    this.conditionValues = new short[count];
  }

  /**
   * Requires allocConditions first. A slot counts as free when both its key and value are 0, so an
   * added pair of (0,0) stays indistinguishable from an empty slot.
   */
  public void addCondition(int key, int value) {
    for (this.scanIndex = 0; this.scanIndex < this.conditionKeys.length; this.scanIndex += 1)
      if (this.conditionKeys[this.scanIndex] == 0 && this.conditionValues[this.scanIndex] == 0) {
        this.conditionKeys[this.scanIndex] = (short)key;
        this.conditionValues[this.scanIndex] = (short)value;
        return;
      }
  }

  public void allocActions(int count)
  {
    this.actionKeys = new short[count];
    this.actionValues = new short[count];
  }

  /**
   * Requires allocActions first. It uses the same free-slot rule as addCondition.
   */
  public void addAction(int key, int value) {
    for (this.scanIndex = 0; this.scanIndex < this.actionKeys.length; this.scanIndex += 1)
      if (this.actionKeys[this.scanIndex] == 0 && this.actionValues[this.scanIndex] == 0) {
        this.actionKeys[this.scanIndex] = (short)key;
        this.actionValues[this.scanIndex] = (short)value;
        return;
      }
  }

  /**
   * Returns this eventId when every condition holds and -2 on the first one that fails. For
   * example, key 105 with value 11 means category 1, index 5, and fails when hairOwned[5] is below
   * 0.
   */
  public int checkConditions(GameCanvas canvas)
  {
    // An exhausted trigger defers to its follow-up event; a missing id counts as failing.
    if (this.triggerCount == 0) {
      if (this.nextEventId >= 0) {
        this.targetIndex = findIndexById(this.nextEventId, canvas);
        if (this.targetIndex >= 0) {
          return canvas.events[this.targetIndex].checkConditions(canvas);
        }
      }
      return -2;
    }

    // key / 100 selects the category, key % 100 the index inside it
    for (this.scanIndex = 0; this.scanIndex < this.conditionKeys.length; this.scanIndex += 1) {
      switch (this.conditionKeys[this.scanIndex] / 100) {
      case 0:
        // Category 0 needs stats[key] to be at least the value.
        if (canvas.stats[this.conditionKeys[this.scanIndex]] < this.conditionValues[this.scanIndex])
          return -2;
        break;
      case 1:
        // Values 0, -2, -1 and 1 demand an exact match, 10 demands a negative entry and 11 a
        // non-negative one. Any other value checks nothing.
        switch (this.conditionValues[this.scanIndex]) {
        case 0:
        case -2:
        case -1:
        case 1:
          if (canvas.hairOwned[(this.conditionKeys[this.scanIndex] - 100)] != this.conditionValues[this.scanIndex]) return -2;
          break;
        case 10:
          if (canvas.hairOwned[(this.conditionKeys[this.scanIndex] - 100)] >= 0) return -2;
          break;
        case 11:
          if (canvas.hairOwned[(this.conditionKeys[this.scanIndex] - 100)] < 0) return -2; break;
        }

        break;
      case 2:
        switch (this.conditionValues[this.scanIndex]) {
        case 0:
        case -2:
        case -1:
        case 1:
          if (canvas.clothesOwned[(this.conditionKeys[this.scanIndex] - 200)] != this.conditionValues[this.scanIndex]) return -2;
          break;
        case 10:
          if (canvas.clothesOwned[(this.conditionKeys[this.scanIndex] - 200)] >= 0) return -2;
          break;
        case 11:
          if (canvas.clothesOwned[(this.conditionKeys[this.scanIndex] - 200)] < 0) return -2; break;
        }

        break;
      case 3:
        switch (this.conditionValues[this.scanIndex]) {
        case 0:
        case -2:
        case -1:
        case 1:
          if (canvas.shoesOwned[(this.conditionKeys[this.scanIndex] - 300)] != this.conditionValues[this.scanIndex]) return -2;
          break;
        case 10:
          if (canvas.shoesOwned[(this.conditionKeys[this.scanIndex] - 300)] >= 0) return -2;
          break;
        case 11:
          if (canvas.shoesOwned[(this.conditionKeys[this.scanIndex] - 300)] < 0) return -2; break;
        }

        break;
      case 4:
        // The key's index part is ignored here, and stats[0] must equal the value.
        if (canvas.stats[0] != this.conditionValues[this.scanIndex])
        {
          return -2;
        }
        break;
      case 7:
        // This is the mirror of category 0: stats[key-700] must stay below the value.
        if (canvas.stats[(this.conditionKeys[this.scanIndex] - 700)] >= this.conditionValues[this.scanIndex])
        {
          return -2;
        }
        break;
      // Categories 5 and 6, and any unlisted category, impose no check.
      case 5:
      case 6:
      }
    }
    return this.eventId;
  }

  /**
   * Advances one stage per call. Stage 1 shows the next non-null message, stage 2 waits until the
   * dialog closes and loops back to 1, stage 5 applies the actions and stage 6 finishes. Stage 4
   * does nothing.
   */
  public void tick(GameCanvas canvas, Graphics g) {
    switch (this.stage) {
    case 0:
      canvas.eventActive = true;
      this.messageIndex = 0;
      this.stage = 1;
      canvas.pendingKey = 8888;
      break;
    case 1:

      while (this.messageIndex < this.messages.length) {
        // Stage 2 is set before showing, so the next call waits for the dialog; null slots are
        // skipped within this call.
        this.stage = 2;
        if (this.messages[this.messageIndex] != null) {
          canvas.showMessage(this.messages[this.messageIndex], this.messageTypes[this.messageIndex]);

          ++this.messageIndex; return;
        }
        ++this.messageIndex;
      }

      // All messages are consumed, so the event moves on to its actions.
      this.stage = 3;
      break;
    case 2:

      if (!canvas.dialogActive) {
        this.stage = 1;
      }break;
    case 3:
      this.stage = 5;
      break;
    case 4:
    default:
      break;
    case 5:
      for (this.scanIndex = 0; this.scanIndex < this.actionKeys.length; this.scanIndex += 1) {
        switch (this.actionKeys[this.scanIndex] / 100) {
        case 0:
          // Category 0 adds the value to activeRow at the key index.
          canvas.activeRow[this.actionKeys[this.scanIndex]] += this.actionValues[this.scanIndex];
          break;
        case 1:
          canvas.hairOwned[(this.actionKeys[this.scanIndex] - 100)] = (byte)this.actionValues[this.scanIndex];
          break;
        case 2:
          canvas.clothesOwned[(this.actionKeys[this.scanIndex] - 200)] = (byte)this.actionValues[this.scanIndex];
          break;
        case 3:
          canvas.shoesOwned[(this.actionKeys[this.scanIndex] - 300)] = (byte)this.actionValues[this.scanIndex];
          break;
        case 5:
          // Category 5 raises the entry by a percentage with truncating integer math. For example,
          // 40 with value 25 gains 40*25/100 = 10 and becomes 50.
          canvas.activeRow[(this.actionKeys[this.scanIndex] - 500)] += canvas.activeRow[(this.actionKeys[this.scanIndex] - 500)] * this.actionValues[this.scanIndex] / 100;
          System.out.println("add:" + canvas.activeRow[(this.actionKeys[this.scanIndex] - 500)] * this.actionValues[this.scanIndex] / 100);
          break;
        case 6:
        }
      }

      this.stage = 6;
      break;
    case 6:
      // Negative counts are left untouched.
      if (this.triggerCount > 0) --this.triggerCount;
      System.out.println("ID:" + this.eventId + " tNum:" + this.triggerCount);
      // Once exhausted, the trigger takes its follow-up event's probability.
      if ((this.triggerCount == 0) && (this.nextEventId >= 0)) {
        this.probability = canvas.events[findIndexById(this.nextEventId, canvas)].probability;
        System.out.println("next trieger probability:" + this.probability);
      }
      // The reset lets the same event run again from stage 0.
      this.stage = 0;
      canvas.eventActive = false;
      break;
    }
  }
}
