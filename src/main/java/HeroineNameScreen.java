/*
 * A form that asks for the heroine's name. On OK, a non-blank entry is trimmed and stored in the
 * canvas's statNames[0], the canvas is set to gameState 2 with subState 0, and the display
 * switches to it. A blank entry instead shows an alert.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class HeroineNameScreen extends Form
  implements CommandListener
{
  Alert emptyAlert = new Alert("", "\u8f93\u5165\u4e0d\u80fd\u4e3a\u7a7a", null, AlertType.INFO);

  /**
   * Capacity 3 caps the name at three characters; TextField.ANY allows any text.
   */
  TextField nameField = new TextField("\u8bf7\u8f93\u5165\u5973\u751f\u7684\u540d\u79f0", "\u5c0f\u831c", 3, TextField.ANY);

  public HeroineNameScreen()
  {
    super("\u95ea\u4eae\u5973\u4e3b\u64ad");
    setCommandListener(this);
    addCommand(new Command("\u5f00\u59cb", Command.OK, 1));

    append(this.nameField);
  }

  public void commandAction(Command command, Displayable displayable) {
    if (command.getCommandType() == Command.OK) {
      // The text is trimmed first, so input made only of spaces also counts as empty.
      if (this.nameField.getString().trim().equals("")) {
        // Under MIDP, showing an alert this way returns to the form once it is dismissed, so the
        // user can retype.
        Display.getDisplay(GameMidlet.instance).setCurrent(this.emptyAlert);
      } else {
        GameMidlet.instance.gameScreen.gameState = 2;
        GameMidlet.instance.gameScreen.subState = 0;
        // Slot 0 of statNames receives the trimmed name.
        GameMidlet.instance.gameScreen.statNames[0] = this.nameField.getString().trim();
        Display.getDisplay(GameMidlet.instance).setCurrent(GameMidlet.instance.gameScreen);
      }
    }
  }
}
