/*
 * Checks that confirming the main menu's fifth entry and then pressing the left soft key ends the
 * running MIDlet, seen when MIDletBridge reports a different current MIDlet.
 */
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

import org.microemu.MIDletBridge;

public class ExitTest {

  @Test
  public void leftSoftKeyEndsTheMidlet() throws Exception {
    GameCanvas canvas = Phone.start();
    Object midlet = MIDletBridge.getCurrentMIDlet();
    canvas.setState((short) 2);
    StartTest.menu(5);
    Phone.press(Phone.SOFT1);
    Phone.await("the MIDlet's end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
  }
}
