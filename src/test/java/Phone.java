import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the game in MicroEmulator's headless phone, as GTS does, and drives it with keys. */
final class Phone {
  /**
   * Key codes as passed to keyPressed; the negative values are the phone's arrow, fire and soft
   * keys.
   */
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;
  static GameCanvas canvas;

  static GameCanvas start() throws InterruptedException {
    // With the system class loader the MIDlet shares the tests' classes, so casts such as to
    // GameCanvas work.
    Headless.main(new String[]{"--usesystemclassloader", "GTS"});
    await("the game on screen",
      () -> Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() != null);
    canvas = (GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    return canvas;
  }

  // Starts the phone and waits until the title has played.
  static GameCanvas startToPrompt() throws InterruptedException {
    start();
    await("the sound prompt", () -> state() == 0);
    return canvas;
  }

  // The message shown over the screen.
  static Object message() {
    return get(get(canvas, "ui"), "message");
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
    // At 50 ms per frame, 5 frames hold the key for 250 ms.
    Thread.sleep(frames * 50L);
    keys().keyReleased(key);
    settle();
  }

  // Short presses of the key, each too short for two steps, until the condition holds.
  static void walk(int key, Condition until) throws InterruptedException {
    // At most 40 tries of 160 ms, about 6.4 s, before the final await.
    for (int i = 0; i < 40 && !until.holds(); i++) {
      keys().keyPressed(key);
      Thread.sleep(60);
      keys().keyReleased(key);
      settle();
      Thread.sleep(100);
    }
    await("the walk's end", until);
  }

  static DisplayAccess keys() {
    return MIDletBridge.getMIDletAccess().getDisplayAccess();
  }

  // Returns once the phone has handled every event queued before.
  static void settle() {
    Object done = new Object();
    // The lock is held before callSerially, so the notify cannot come before the wait and be lost.
    synchronized (done) {
      Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> {
        synchronized (done) {
          done.notify();
        }
      });
      try {
        // After 5 s it returns anyway, with no error.
        done.wait(5000);
      } catch (InterruptedException ex) {
        throw new AssertionError(ex);
      }
    }
  }

  static int state() {
    // Read through Number, so a short or byte field works as well as an int.
    return ((Number) get(canvas, "state")).intValue();
  }

  static int phase() {
    return ((Number) get(canvas, "phase")).intValue();
  }

  static Object get(Object o, String name) {
    try {
      // getDeclaredField sees only the object's own class, not fields declared in a superclass.
      Field f = o.getClass().getDeclaredField(name);
      f.setAccessible(true);
      return f.get(o);
    } catch (Exception ex) {
      throw new AssertionError(ex);
    }
  }

  static void set(Object o, String name, int value) {
    try {
      Field f = o.getClass().getDeclaredField(name);
      f.setAccessible(true);
      // setInt fails on byte, short, char or boolean fields.
      f.setInt(o, value);
    } catch (Exception ex) {
      throw new AssertionError(ex);
    }
  }

  // From the main menu, a new game until play starts.
  static GameWorld newGame() throws InterruptedException {
    canvas.setState((short) 2);
    press(FIRE);
    await("play", () -> phase() == 2);
    return canvas.world;
  }

  // The hero onto the tile, facing d, with the monsters kept still for the next frames.
  static void place(int map, int x, int y, int d) {
    canvas.world.placeHero(map, x, y);
    canvas.world.hero.turn(d);
    set(canvas.world, "frame", 1);
  }

  // Fire on the event ahead, then waits until its dialog has closed.
  static void talk() throws InterruptedException {
    press(FIRE);
    await("the dialog's end", () -> canvas.world.dialogFlags[0] == 0);
  }

  static int[][] copy(int[][] cells) {
    int[][] copy = new int[cells.length][];
    for (int i = 0; i < cells.length; i++) {
      // Each row is cloned; cloning only the outer array would share rows with the original.
      copy[i] = cells[i].clone();
    }
    return copy;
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
