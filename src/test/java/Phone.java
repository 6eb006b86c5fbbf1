import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the game in MicroEmulator's headless phone, as GTS does, and drives it with keys. */
final class Phone {
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;
  static GameCanvas canvas;

  static GameCanvas start() throws InterruptedException {
    Headless.main(new String[]{"--usesystemclassloader", "GTS"});
    await("the game on screen",
      () -> Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() != null);
    canvas = (GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    return canvas;
  }

  // The key goes down and up through the phone's event queue, as a real key does.
  static void press(int key) {
    keys().keyPressed(key);
    keys().keyReleased(key);
    settle();
  }

  // Holds the key down for the given number of frames.
  static void hold(int key, int frames) throws InterruptedException {
    keys().keyPressed(key);
    Thread.sleep(frames * 50L);
    keys().keyReleased(key);
    settle();
  }

  static DisplayAccess keys() {
    return MIDletBridge.getMIDletAccess().getDisplayAccess();
  }

  // Returns once the phone has handled every event queued before.
  static void settle() {
    Object done = new Object();
    synchronized (done) {
      Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> {
        synchronized (done) {
          done.notify();
        }
      });
      try {
        done.wait(5000);
      } catch (InterruptedException ex) {
        throw new AssertionError(ex);
      }
    }
  }

  static int state() {
    return ((Number) get(canvas, "state")).intValue();
  }

  static int phase() {
    return ((Number) get(canvas, "phase")).intValue();
  }

  static Object get(Object o, String name) {
    try {
      Field f = o.getClass().getDeclaredField(name);
      f.setAccessible(true);
      return f.get(o);
    } catch (Exception ex) {
      throw new AssertionError(ex);
    }
  }

  interface Condition {
    boolean holds();
  }

  // Waits up to ten seconds for the condition.
  static void await(String what, Condition condition) throws InterruptedException {
    for (int i = 0; i < 200 && !condition.holds(); i++) {
      Thread.sleep(50);
    }
    if (!condition.holds()) {
      throw new AssertionError("timed out waiting for " + what);
    }
  }
}
