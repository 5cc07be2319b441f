import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

/** Runs the game headless in MicroEmulator, once for the suite, and drives it like the phone does. */
class GameDriver {
   static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, NUM5 = 53;

   interface Check {
      boolean holds();
   }

   /** The running game's canvas, started (or started again after an exit) and past the splash. */
   static GameCanvas game() {
      if (GameMidlet.instance == null || !GameCanvas.running) {
         Headless.main(new String[] {"--usesystemclassloader", "GameMidlet"});
         waitFor(() -> GameCanvas.instance != null && GameCanvas.instance.gameState == 1, 30000);
      }
      return GameCanvas.instance;
   }

   /** Runs r on the event thread between two frames, as the phone delivers keys and commands. */
   static void onEventThread(Runnable r) {
      CountDownLatch done = new CountDownLatch(1);
      Display.getDisplay(GameMidlet.instance).callSerially(() -> {
         try {
            r.run();
         } finally {
            done.countDown();
         }
      });
      try {
         if (!done.await(5, TimeUnit.SECONDS)) throw new AssertionError("event thread did not answer");
      } catch (InterruptedException e) {
         throw new AssertionError(e);
      }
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

   /** Presses a key and waits for the frames that handle it. */
   static void press(int... keys) {
      GameCanvas g = game();
      for (int key : keys) {
         onEventThread(() -> g.keyPressed(key));
         sleep(300);
      }
   }

   /** Waits for the game to run n frames. */
   static void frames(int n) {
      sleep(140L * n);
   }

   /** The back-and-forth paging of a message box: pages through it until it closes. */
   static void closeMessage() {
      GameCanvas g = game();
      for (int i = 0; i < 40 && g.dialogActive; i++) press(NUM5);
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
         g.pendingKey = 8888;
         Display.getDisplay(GameMidlet.instance).setCurrent(g);
      });
      frames(2);
      return g;
   }

   /** A new game through the title menu and the name form, standing in the city. */
   static GameCanvas newGame(String name) {
      GameCanvas g = toTitle();
      press(NUM5);
      waitFor(() -> current() == GameMidlet.instance.startForm, 3000);
      HeroineNameScreen form = GameMidlet.instance.startForm;
      onEventThread(() -> {
         form.nameField.setString(name);
         form.commandAction(new Command("\u5f00\u59cb", Command.SCREEN, 1), form);
      });
      waitFor(() -> current() == g && g.gameState == 2, 3000);
      frames(2);
      return g;
   }
}
