import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: creates the one GameCanvas and shows it; quit ends the MIDlet.
 */
public class MainMIDlet extends MIDlet
{
  GameCanvas canvas;

  protected void startApp()
  {
    if (canvas == null) {
      canvas = new GameCanvas(this);
    }
    Display.getDisplay(this).setCurrent(canvas);
  }

  protected void pauseApp() {}

  protected void destroyApp(boolean unconditional) {}

  public void quit()
  {
    destroyApp(true);
    notifyDestroyed();
  }
}
