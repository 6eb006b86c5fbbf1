import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {

  @BeforeClass
  public static void startPhone() throws Exception {
    Phone.start();
  }

  @Test
  public void titleThenSoundPromptThenMenu() throws Exception {
    assertEquals(1, Phone.state());
    Phone.await("the sound prompt", () -> Phone.state() == 0);
  }
}
