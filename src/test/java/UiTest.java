/*
 * Tests GameUi's text helpers on the running phone's ui object: wrapping text by pixel width,
 * keeping scrolling from going above the top, and parsing a device config into a family and a
 * width. The config parse stores its result in the static GameUi.deviceInfo.
 */
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

public class UiTest {
  static GameUi ui;

  @BeforeClass
  public static void startPhone() throws Exception {
    ui = (GameUi) Phone.get(Phone.start(), "ui");
  }

  @Test
  public void wrapsCjkAnywhereWordsAtSpacesAndBreaksAtNewlines() {
    // A width of three characters fits three CJK characters, so five characters split into three
    // and two, and a newline breaks early.
    int w = ui.charWidth * 3;
    assertLines(ui.lines("一二三四五", w), "一二三", "四五");
    assertLines(ui.lines("一\n二三", w), "一", "二三");
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    // The width fits "ab c" but not "ab cd", so the break falls at the space, which stays on the
    // first line.
    assertLines(ui.lines("ab cd", font.stringWidth("ab c")), "ab ", "cd");
  }

  @Test
  public void scrollNeverGoesAboveTheTop() {
    ui.reset();
    ui.scroll(-1);
    assertEquals(0, Phone.get(ui, "scrollLine"));
    ui.scroll(-2);
    ui.scroll(-2);
    ui.scroll(-1);
    assertEquals(1, Phone.get(ui, "scrollLine"));
    ui.reset();
    assertEquals(0, Phone.get(ui, "scrollLine"));
  }

  @Test
  public void configGivesTheFamilyAndWidth() {
    GameUi.parseConfig("SE\r\n240\r\n");
    assertEquals("SE", GameUi.deviceInfo[0]);
    assertEquals("240", GameUi.deviceInfo[1]);
    // The bundled default config gives the same family with a width of 176.
    GameUi.parseConfig(GameUi.loadResource("/SYS/def.pp"));
    assertEquals("SE", GameUi.deviceInfo[0]);
    assertEquals("176", GameUi.deviceInfo[1]);
  }

  static void assertLines(Vector lines, String... expected) {
    assertEquals(expected.length, lines.size());
    for (int i = 0; i < expected.length; i++) {
      assertEquals(expected[i], lines.elementAt(i));
    }
  }
}
