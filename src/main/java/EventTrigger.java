import javax.microedition.lcdui.Graphics;

public class EventTrigger
{
  public int eventId = -1;
  public byte type = -1;

  public byte triggerCount = -1;

  public int nextProbability = 0;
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

  public static int findIndexById(int paramInt, GameCanvas paramGameCanvas)
  {
    for (int i = 0; i < paramGameCanvas.events.length; i++) {
      if (paramGameCanvas.events[i].eventId == paramInt) {
        return i;
      }
    }
    return -1;
  }
  public void allocMessages(int paramInt) {
    this.messages = new String[paramInt];
    this.messageTypes = new byte[paramInt];
  }

  public void addMessage(String paramString, int paramInt) {
    if (this.messages == null)
      return;
    // Fills the first empty slot; when all slots are full the message is silently dropped.
    for (this.scanIndex = 0; this.scanIndex < this.messages.length; this.scanIndex += 1)
      if (this.messages[this.scanIndex] == null) {
        this.messages[this.scanIndex] = paramString;
        this.messageTypes[this.scanIndex] = (byte)paramInt;
        return;
      }
  }

  public void allocConditions(int paramInt)
  {
    this.conditionKeys = new short[paramInt];
    this.conditionValues = new short[paramInt];
  }

  public void addCondition(int paramInt1, int paramInt2) {
    for (this.scanIndex = 0; this.scanIndex < this.conditionKeys.length; this.scanIndex += 1)
      if (this.conditionKeys[this.scanIndex] == 0 && this.conditionValues[this.scanIndex] == 0) {
        this.conditionKeys[this.scanIndex] = (short)paramInt1;
        this.conditionValues[this.scanIndex] = (short)paramInt2;
        return;
      }
  }

  public void allocActions(int paramInt)
  {
    this.actionKeys = new short[paramInt];
    this.actionValues = new short[paramInt];
  }

  public void addAction(int paramInt1, int paramInt2) {
    for (this.scanIndex = 0; this.scanIndex < this.actionKeys.length; this.scanIndex += 1)
      if (this.actionKeys[this.scanIndex] == 0 && this.actionValues[this.scanIndex] == 0) {
        this.actionKeys[this.scanIndex] = (short)paramInt1;
        this.actionValues[this.scanIndex] = (short)paramInt2;
        return;
      }
  }

  public int checkConditions(GameCanvas paramGameCanvas)
  {
    // An exhausted trigger defers to its follow-up event; a missing id counts as failing.
    if (this.triggerCount == 0) {
      if (this.nextEventId >= 0) {
        this.targetIndex = findIndexById(this.nextEventId, paramGameCanvas);
        if (this.targetIndex >= 0) {
          return paramGameCanvas.events[this.targetIndex].checkConditions(paramGameCanvas);
        }
      }
      return -2;
    }

    // key / 100 selects the category, key % 100 the index inside it
    for (this.scanIndex = 0; this.scanIndex < this.conditionKeys.length; this.scanIndex += 1) {
      // Conditions are checked in array order and the first failing one returns -2; all must pass
      // for the event id to be returned.
      switch (this.conditionKeys[this.scanIndex] / 100) {
      case 0:
        // Category 0 requires the stat to be at least the value; category 7 below requires it to
        // be strictly below, so the pair bounds a range.
        if (paramGameCanvas.stats[this.conditionKeys[this.scanIndex]] < this.conditionValues[this.scanIndex])
          return -2;
        break;
      case 1:
        // Values 0, -2, -1 and 1 must match the owned state exactly; 10 requires a negative state
        // and 11 a non-negative one. Other values impose nothing.
        switch (this.conditionValues[this.scanIndex]) {
        case 0:
        case -2:
        case -1:
        case 1:
          if (paramGameCanvas.hairOwned[(this.conditionKeys[this.scanIndex] - 100)] != this.conditionValues[this.scanIndex]) return -2;
          break;
        case 10:
          if (paramGameCanvas.hairOwned[(this.conditionKeys[this.scanIndex] - 100)] >= 0) return -2;
          break;
        case 11:
          if (paramGameCanvas.hairOwned[(this.conditionKeys[this.scanIndex] - 100)] < 0) return -2; break;
        }

        break;
      case 2:
        switch (this.conditionValues[this.scanIndex]) {
        case 0:
        case -2:
        case -1:
        case 1:
          if (paramGameCanvas.clothesOwned[(this.conditionKeys[this.scanIndex] - 200)] != this.conditionValues[this.scanIndex]) return -2;
          break;
        case 10:
          if (paramGameCanvas.clothesOwned[(this.conditionKeys[this.scanIndex] - 200)] >= 0) return -2;
          break;
        case 11:
          if (paramGameCanvas.clothesOwned[(this.conditionKeys[this.scanIndex] - 200)] < 0) return -2; break;
        }

        break;
      case 3:
        switch (this.conditionValues[this.scanIndex]) {
        case 0:
        case -2:
        case -1:
        case 1:
          if (paramGameCanvas.shoesOwned[(this.conditionKeys[this.scanIndex] - 300)] != this.conditionValues[this.scanIndex]) return -2;
          break;
        case 10:
          if (paramGameCanvas.shoesOwned[(this.conditionKeys[this.scanIndex] - 300)] >= 0) return -2;
          break;
        case 11:
          if (paramGameCanvas.shoesOwned[(this.conditionKeys[this.scanIndex] - 300)] < 0) return -2; break;
        }

        break;
      case 4:
        // Category 4 always compares stats[0], whatever the key's last two digits are.
        if (paramGameCanvas.stats[0] != this.conditionValues[this.scanIndex])
        {
          return -2;
        }
        break;
      case 7:
        if (paramGameCanvas.stats[(this.conditionKeys[this.scanIndex] - 700)] >= this.conditionValues[this.scanIndex])
        {
          return -2;
        }
        break;
      // Categories 5 and 6 are never checked here, so such conditions always pass.
      case 5:
      case 6:
      }
    }
    return this.eventId;
  }

  public void tick(GameCanvas paramGameCanvas, Graphics paramGraphics) {
    switch (this.stage) {
    case 0:
      paramGameCanvas.eventActive = true;
      this.messageIndex = 0;
      this.stage = 1;
      // Stage 0 claims the canvas; stage 6 releases it, so every run must reach stage 6.
      paramGameCanvas.pendingKey = 8888;
      break;
    case 1:

      // Null slots are skipped; each shown message moves to stage 2, which waits for the dialog to
      // close before returning here.
      while (this.messageIndex < this.messages.length) {
        this.stage = 2;
        if (this.messages[this.messageIndex] != null) {
          paramGameCanvas.showMessage(this.messages[this.messageIndex], this.messageTypes[this.messageIndex]);

          ++this.messageIndex; return;
        }
        ++this.messageIndex;
      }

      this.stage = 3;
      break;
    case 2:

      if (!paramGameCanvas.dialogActive) {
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
          paramGameCanvas.activeRow[this.actionKeys[this.scanIndex]] += this.actionValues[this.scanIndex];
          break;
        case 1:
          paramGameCanvas.hairOwned[(this.actionKeys[this.scanIndex] - 100)] = (byte)this.actionValues[this.scanIndex];
          break;
        case 2:
          paramGameCanvas.clothesOwned[(this.actionKeys[this.scanIndex] - 200)] = (byte)this.actionValues[this.scanIndex];
          break;
        case 3:
          paramGameCanvas.shoesOwned[(this.actionKeys[this.scanIndex] - 300)] = (byte)this.actionValues[this.scanIndex];
          break;
        case 5:
          // Percentage gain: a value of 50 on a row of 40 adds 40 * 50 / 100 = 20, rounded toward
          // zero by integer division.
          paramGameCanvas.activeRow[(this.actionKeys[this.scanIndex] - 500)] += paramGameCanvas.activeRow[(this.actionKeys[this.scanIndex] - 500)] * this.actionValues[this.scanIndex] / 100;
          System.out.println(new StringBuffer().append("add:").append(paramGameCanvas.activeRow[(this.actionKeys[this.scanIndex] - 500)] * this.actionValues[this.scanIndex] / 100).toString());
          break;
        case 6:
        }
      }

      this.stage = 6;
      break;
    case 6:
      // A negative count is never decremented, so it keeps the event repeatable without limit.
      if (this.triggerCount > 0) --this.triggerCount;
      System.out.println(new StringBuffer().append("ID:").append(this.eventId).append(" tNum:").append(this.triggerCount).toString());
      if ((this.triggerCount == 0) && (this.nextEventId >= 0)) {
        // Inherits the follow-up event's probability once this one is used up; this indexes with
        // -1 if the id is not found.
        this.nextProbability = paramGameCanvas.events[findIndexById(this.nextEventId, paramGameCanvas)].nextProbability;
        System.out.println(new StringBuffer().append("next trieger probability:").append(this.nextProbability).toString());
      }
      this.stage = 0;
      paramGameCanvas.eventActive = false;
      break;
    }
  }
}
