/*
 * Covers the screens before play: the sound prompt, the wrapping main menu and its continue,
 * sound, help, about and exit entries, and pausing when another screen is shown. The phone starts
 * once for the class, and each test first sets the canvas state directly. Helper menu moves the
 * cursor with a number of RIGHT presses and confirms. States are plain numbers read by reflection,
 * such as 2 for the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

import org.microemu.MIDletBridge;

public class StartTest {
  static GameCanvas canvas;
  static Hero hero;

  @BeforeClass
  public static void startPhone() throws Exception {
    canvas = Phone.start();
    hero = (Hero) Phone.get(canvas, "hero");
    // Right after start the state is 1, and the prompt's state 0 is then awaited.
    assertEquals(1, Phone.state());
    Phone.await("the sound prompt", () -> Phone.state() == 0);
  }

  @Test
  public void soundPromptSetsTheVolumeAndOpensTheMenu() {
    canvas.setState((short) 0);
    // SOFT2 answers the prompt with volume 0 and SOFT1 with volume 5. Both lead to the main menu,
    // and SOFT1 also leaves tune at 0.
    Phone.press(Phone.SOFT2);
    assertEquals(2, Phone.state());
    assertEquals(0, hero.volume);
    canvas.setState((short) 0);
    Phone.press(Phone.SOFT1);
    assertEquals(2, Phone.state());
    assertEquals(5, hero.volume);
    assertEquals(0, hero.tune);
  }

  @Test
  public void mainMenuWrapsBothWays() {
    canvas.setState((short) 2);
    // From entry 0, LEFT wraps to the last entry, 5. Two RIGHT presses then wrap past 5 to 1.
    Phone.press(Phone.LEFT);
    assertEquals(5, Phone.get(canvas, "menuIndex"));
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.RIGHT);
    assertEquals(1, Phone.get(canvas, "menuIndex"));
  }

  @Test
  public void soundSettingToggles() {
    canvas.setState((short) 2);
    hero.volume = 5;
    menu(2);
    assertEquals(7, Phone.state());
    Phone.press(Phone.FIRE);
    assertEquals(0, hero.volume);
    Phone.press(Phone.FIRE);
    assertEquals(5, hero.volume);
    Phone.press(Phone.SOFT2);
    assertEquals(2, Phone.state());
  }

  @Test
  public void helpAndAboutScroll() {
    GameUi ui = (GameUi) Phone.get(canvas, "ui");
    // Entries 3 and 4 open states 5 and 6. Each scrolls one line down and back up, and SOFT2
    // returns to the menu.
    for (int entry = 3; entry <= 4; entry++) {
      canvas.setState((short) 2);
      menu(entry);
      assertEquals(entry + 2, Phone.state());
      Phone.press(Phone.DOWN);
      assertEquals(1, Phone.get(ui, "scrollLine"));
      Phone.press(Phone.UP);
      assertEquals(0, Phone.get(ui, "scrollLine"));
      Phone.press(Phone.SOFT2);
      assertEquals(2, Phone.state());
    }
  }

  @Test
  public void continueListsEmptySlots() {
    canvas.setState((short) 2);
    menu(1);
    assertEquals(110, Phone.state());
    // Three DOWN presses stop at slot 2, the last one, and UP then goes back to 1.
    Phone.press(Phone.DOWN);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.DOWN);
    assertEquals(2, Phone.get(canvas, "selectedSlot"));
    Phone.press(Phone.UP);
    assertEquals(1, Phone.get(canvas, "selectedSlot"));
    // FIRE on an empty slot gives state 111, and another FIRE returns to the list at 110.
    Phone.press(Phone.FIRE);
    assertEquals(111, Phone.state());
    Phone.press(Phone.FIRE);
    assertEquals(110, Phone.state());
    Phone.press(Phone.SOFT2);
    assertEquals(2, Phone.state());
  }

  @Test
  public void exitPromptGoesBack() {
    canvas.setState((short) 2);
    menu(5);
    assertEquals(34, Phone.state());
    Phone.press(Phone.SOFT2);
    assertEquals(2, Phone.state());
  }

  @Test
  public void hidingPausesAndFireResumes() throws Exception {
    canvas.setState((short) 2);
    menu(2);
    Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
    // Showing another Displayable hides the canvas, which pauses it in state 9. FIRE after it is
    // shown again resumes the sound screen, state 7, and clears paused.
    display.setCurrent(new Form("call"));
    Phone.await("the pause", () -> Phone.state() == 9);
    display.setCurrent(canvas);
    Phone.press(Phone.FIRE);
    assertEquals(7, Phone.state());
    assertTrue(!canvas.paused);
  }

  // Moves the main menu's cursor to the entry and confirms it.
  static void menu(int entry) {
    // Counting starts from the current entry, so callers set state 2 first to begin at entry 0.
    for (int i = 0; i < entry; i++) {
      Phone.press(Phone.RIGHT);
    }
    Phone.press(Phone.FIRE);
  }
}
