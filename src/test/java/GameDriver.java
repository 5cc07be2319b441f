import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

/** Runs the game headless in MicroEmulator, once for the suite, and drives it like the phone does. */
class GameDriver {
   interface Check {
      boolean holds();
   }

   /** The running game's canvas, started (or started again after an exit) and past the splash. */
   static GameCanvas game() {
      // Starts the game again when there is none yet, or when an exit has stopped the loop.
      if (GameMidlet.instance == null || !GameCanvas.running) {
         // Keeping the old canvas makes the wait below hold out for a new one and not accept the
         // stopped one.
         GameCanvas old = GameCanvas.instance;
         // The system class loader makes the statics read here, such as GameCanvas.instance, the
         // same ones the game sets.
         Headless.main(new String[] {"--usesystemclassloader", "GameMidlet"});
         // gameState 1 is the title menu, reached only after the splash has loaded everything.
         // That can take up to 30 seconds.
         waitFor(() -> GameCanvas.instance != old && GameCanvas.instance.gameState == 1, 30000);
      }
      return GameCanvas.instance;
   }

   /** Runs r on the event thread between two frames, as the phone delivers keys and commands. */
   static void onEventThread(Runnable r) {
      CountDownLatch done = new CountDownLatch(1);
      // The failure is kept in an array so the lambda can set it; it is thrown again on the test
      // thread so JUnit reports it.
      Throwable[] failure = new Throwable[1];
      Display.getDisplay(GameMidlet.instance).callSerially(() -> {
         try {
            r.run();
         } catch (Throwable t) {
            failure[0] = t;
         } finally {
            done.countDown();
         }
      });
      try {
         // If the event thread does not answer within 5 seconds, the test fails instead of
         // hanging.
         if (!done.await(5, TimeUnit.SECONDS)) throw new AssertionError("event thread did not answer");
      } catch (InterruptedException e) {
         throw new AssertionError(e);
      }
      if (failure[0] != null) throw new AssertionError(failure[0]);
   }

   static void waitFor(Check check, long millis) {
      long end = System.currentTimeMillis() + millis;
      while (!check.holds()) {
         if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for the game");
         sleep(20);
      }
   }

   static void sleep(long millis) {
      try {
         Thread.sleep(millis);
      } catch (InterruptedException e) {
         throw new AssertionError(e);
      }
   }

   /** Presses each key in turn and waits for the frame that takes it (or half a second). */
   static void press(int... keys) {
      GameCanvas g = game();
      for (int key : keys) {
         onEventThread(() -> g.keyPressed(key));
         // A frame puts pendingKey back to 8888 once it has taken the key. The empty call after it
         // lets that frame's work finish.
         long end = System.currentTimeMillis() + 500;
         while (g.pendingKey != 8888 && System.currentTimeMillis() < end) sleep(10);
         onEventThread(() -> { });
      }
   }

   /** Waits for the game to run n frames. */
   static void frames(int n) {
      // Assumes about 140 ms for each frame.
      sleep(140L * n);
      onEventThread(() -> { });
   }

   /** Pages through the open message box until it closes. */
   static void closeMessage() {
      GameCanvas g = game();
      // Stops after 40 pages so a message that never closes fails the test.
      for (int i = 0; i < 40 && g.dialogActive; i++) press(GameCanvas.KEY_NUM5);
      if (g.dialogActive) throw new AssertionError("message did not close");
   }

   static Displayable current() {
      return Display.getDisplay(GameMidlet.instance).getCurrent();
   }

   /** Back on the title menu, as the pause menu's 回主菜单 leaves it. */
   static GameCanvas toTitle() {
      GameCanvas g = game();
      onEventThread(() -> {
         g.dialogActive = false;
         g.eventActive = false;
         g.gameState = 1;
         g.subState = 0;
         g.menuIndex = 0;
         g.menuState = 0;
         // 8888 means no key is waiting.
         g.pendingKey = 8888;
         Display.getDisplay(GameMidlet.instance).setCurrent(g);
      });
      frames(2);
      return g;
   }

   /** The name form's 开始 command. */
   static void submitName(String name) {
      HeroineNameScreen form = GameMidlet.instance.startForm;
      onEventThread(() -> {
         form.nameField.setString(name);
         form.commandAction(new Command("\u5f00\u59cb", Command.OK, 1), form);
      });
   }

   /** A new game through the title menu and the name form, standing in the city. */
   static GameCanvas newGame(String name) {
      GameCanvas g = toTitle();
      press(GameCanvas.KEY_NUM5);
      waitFor(() -> current() == GameMidlet.instance.startForm, 3000);
      submitName(name);
      waitFor(() -> current() == g && g.gameState == 2 && g.subState == 0, 3000);
      frames(1);
      return g;
   }

   /** Opens the activity list of the current place with item n highlighted. */
   static void openList(int n) {
      GameCanvas g = game();
      press(GameCanvas.KEY_NUM5);
      // listReveal -1 means the list has finished opening and can take keys.
      waitFor(() -> g.subState == 5 && g.listReveal == -1, 3000);
      for (int i = 0; i < n; i++) press(GameCanvas.KEY_DOWN);
   }

   /** Waits out the activity that is playing, closing event messages, until the status screen opens. */
   static void finishActivity() {
      GameCanvas g = game();
      waitFor(() -> g.subState == 8, 3000);
      // Activities that raise events can run long, so up to 40 seconds is allowed.
      long end = System.currentTimeMillis() + 40000;
      while (g.subState == 8) {
         if (System.currentTimeMillis() > end) throw new AssertionError("activity did not end");
         if (g.dialogActive) press(GameCanvas.KEY_NUM5);
         else sleep(50);
      }
      // Lets the frame that left state 8 finish before anything is read.
      onEventThread(() -> { });
   }

   /** Confirms the highlighted activity of the open list and plays it to its end. */
   static void play() {
      // One press picks the item and the other confirms it.
      press(GameCanvas.KEY_NUM5, GameCanvas.KEY_NUM5);
      finishActivity();
   }
}
