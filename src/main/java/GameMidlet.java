/*
 * Entry point of the MIDlet. The first start creates the game canvas and the name form, then shows
 * the canvas. A resume after pauseApp restores whichever screen was current. The static instance
 * field lets other classes reach the MIDlet and its screens.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet
{
  public static GameMidlet instance;
  Displayable pausedDisplayable = null;
  HeroineNameScreen startForm = null;
  GameCanvas gameScreen = null;

  public GameMidlet() {
    instance = this;
  }
  public void startApp() {
    // This field is set only by pauseApp, so only the first start builds the screens.
    if (this.pausedDisplayable != null) {
      Display.getDisplay(this).setCurrent(this.pausedDisplayable);
      return;
    }

    instance = this;
    this.gameScreen = new GameCanvas();

    this.startForm = new HeroineNameScreen();
    Display.getDisplay(this).setCurrent(this.gameScreen);
  }

  public void pauseApp()
  {
    this.pausedDisplayable = Display.getDisplay(this).getCurrent();
  }

  public void destroyApp(boolean unconditional)
  {
    instance.notifyDestroyed();
    instance = null;
  }

  public static void init()
  {
  }
}
