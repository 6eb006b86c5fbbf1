/*
 * Creates the game canvas once on the first startApp, shows it and starts it; pauseApp pauses it,
 * and exit ends the MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// 游戏主类
public final class GTS extends MIDlet {
  private GameCanvas canvas;

  protected void startApp() {
    if (canvas == null) {
      canvas = new GameCanvas(this);
      Display.getDisplay(this).setCurrent(canvas);
      canvas.start();
    }
  }

  protected void pauseApp() {
    canvas.pause();
  }

  protected void destroyApp(boolean unconditional) {
  }

  // 退出游戏
  void exit() {
    destroyApp(true);
    notifyDestroyed();
  }
}
