/*
 * Plays the world itself: starting a new game, walking, talking, map exits, save stones and
 * loading. Tests move the hero with Phone.place and real key presses, then read hero.stats by
 * index. In the walking checks, stats[1] and stats[2] change like column and row. Save data
 * outlives the canvas, as the restarted canvas at the end shows, so the first save is done only
 * when slot 0 is still empty.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import org.microemu.MIDletBridge;

public class WorldTest {
  static GameCanvas canvas;

  @BeforeClass
  public static void startPhone() throws Exception {
    canvas = Phone.startToPrompt();
  }

  @Test
  public void newGameShowsATipThenStartsOnMap4() throws Exception {
    canvas.setState((short) 2);
    Phone.press(Phone.FIRE);
    // FIRE on the first main menu entry starts a new game. State 4 with phase 1 shows the tip and
    // a progress bar, and phase 2 is play.
    assertEquals(4, Phone.state());
    assertEquals(1, Phone.phase());
    assertNotNull(GameUi.dialogText);
    Phone.await("the bar to fill", () -> ((Integer) Phone.get(canvas, "introProgress")) > 10);
    Phone.await("play", () -> Phone.phase() == 2);
    GameWorld world = canvas.world;
    assertEquals(4, world.currentMap);
    assertEquals(8, world.hero.stats[1]);
    assertEquals(22, world.hero.stats[2]);
    assertEquals(1, world.hero.tune);
  }

  @Test
  public void walkingStepsAndIsBlockedByWallsEventsAndMonsters() throws Exception {
    GameWorld world = Phone.newGame();
    Hero hero = world.hero;
    // Short presses move one row up, from 22 to 21.
    Phone.walk(Phone.UP, () -> hero.stats[2] == 21);
    Phone.place(4, 1, 1, 0);
    // At 1,1 something on the left blocks the step, so the hero only turns: stats[0] becomes 2 and
    // the column stays 1.
    Phone.hold(Phone.LEFT, 5);
    assertEquals(2, hero.stats[0]);
    assertEquals(1, hero.stats[1]);
    Phone.place(4, 7, 21, 0);
    // At 7,21 the event to the left blocks the step, and the column stays 7.
    Phone.hold(Phone.LEFT, 5);
    assertEquals(7, hero.stats[1]);
    // The first row of map 4's layer is edited so that the step right from 6,10 is blocked and the
    // column stays 6.
    world.zoneLayers[4].cells[0][1] = 7;
    world.zoneLayers[4].cells[0][2] = 10;
    Phone.place(4, 6, 10, 0);
    Phone.hold(Phone.RIGHT, 5);
    assertEquals(6, hero.stats[1]);
  }

  @Test
  public void talkingOpensADialogThatBlocksAndClosesByItself() throws Exception {
    GameWorld world = Phone.newGame();
    // Direction 2 faces the event left of 7,21, so FIRE opens its dialog.
    Phone.place(4, 7, 21, 2);
    Phone.press(Phone.FIRE);
    assertTrue(world.dialogFlags[0] > 0);
    assertTrue(GameUi.dialogText.startsWith("老师"));
    // While the dialog shows, SOFT1 leaves menuMode at 0 and UP leaves the row at 21.
    Phone.press(Phone.SOFT1);
    assertEquals(0, world.menuMode);
    Phone.hold(Phone.UP, 5);
    assertEquals(21, world.hero.stats[2]);
    Phone.await("the dialog's end", () -> world.dialogFlags[0] == 0);
  }

  @Test
  public void exitsMoveTheHeroAndTheTune() throws Exception {
    GameWorld world = Phone.newGame();
    // Walking up from 8,2 leaves map 4 for map 5 at 8,14 with tune 2. Walking back down lands on
    // row 2 with tune 1.
    Phone.place(4, 8, 2, 0);
    Phone.walk(Phone.UP, () -> world.currentMap == 5);
    assertEquals(8, world.hero.stats[1]);
    assertEquals(14, world.hero.stats[2]);
    assertEquals(2, world.hero.tune);
    Phone.walk(Phone.DOWN, () -> world.currentMap == 4);
    assertEquals(2, world.hero.stats[2]);
    assertEquals(1, world.hero.tune);
  }

  @Test
  public void saveStones() throws Exception {
    GameWorld world = Phone.newGame();
    // The stone on map 4 only refuses, in state 123, and FIRE returns to play.
    Phone.place(4, 9, 21, 3);
    Phone.talk();
    Phone.await("the tutorial refusal", () -> Phone.state() == 123);
    Phone.press(Phone.FIRE);
    assertEquals(4, Phone.state());

    // The stone on map 5 lists the slots in state 120, with slot 0 selected by reflection.
    Phone.place(5, 8, 8, 0);
    Phone.set(canvas, "selectedSlot", 0);
    Phone.talk();
    Phone.await("the slot list", () -> Phone.state() == 120);
    // Saving to an empty slot sets slots[0][1] to 1 and slots[0][2] to stats[14].
    if (canvas.saveData.slots[0][1] == 0) {
      Phone.press(Phone.FIRE);
      assertEquals(122, Phone.state());
      assertEquals(1, canvas.saveData.slots[0][1]);
      assertEquals(world.hero.stats[14], canvas.saveData.slots[0][2]);
      Phone.press(Phone.FIRE);
      assertEquals(4, Phone.state());
      Phone.talk();
      Phone.await("the slot list", () -> Phone.state() == 120);
    }
    // FIRE on a used slot asks first, in state 121. SOFT2 declines, while SOFT1 saves and raises
    // slots[0][0] by one.
    Phone.press(Phone.FIRE);
    assertEquals(121, Phone.state());
    Phone.press(Phone.SOFT2);
    assertEquals(4, Phone.state());
    int number = canvas.saveData.slots[0][0];
    Phone.talk();
    Phone.await("the slot list", () -> Phone.state() == 120);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.SOFT1);
    assertEquals(122, Phone.state());
    assertEquals(number + 1, canvas.saveData.slots[0][0]);

    // A world too large for the save buffer is not written: no success, the slot as it was.
    Phone.press(Phone.FIRE);
    world.zones[0] = new ItemTable(1100, 7);
    Phone.talk();
    Phone.await("the slot list", () -> Phone.state() == 120);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.SOFT1);
    assertEquals(120, Phone.state());
    assertEquals(number + 1, canvas.saveData.slots[0][0]);
  }

  @Test
  public void loadingBringsBackWhatWasSaved() throws Exception {
    GameWorld world = Phone.newGame();
    Hero hero = world.hero;
    // Talking to this event sets cells[3][5] of map 5's events to 1, which the load must bring
    // back.
    Phone.place(5, 2, 3, 0);
    Phone.talk();
    assertEquals(1, world.zones[5].cells[3][5]);
    // The first monster row is cleared, and gold, stats[15] and the forge count are given distinct
    // values for the load to restore.
    world.zoneLayers[5].cells[0] = new int[7];
    hero.gold = 40000;
    hero.stats[15] = 42;
    hero.weapons.cells[0][8] = 1;
    Phone.place(5, 8, 8, 0);
    Phone.set(canvas, "selectedSlot", 2);
    Phone.talk();
    Phone.await("the slot list", () -> Phone.state() == 120);
    Phone.press(Phone.FIRE);
    assertEquals(122, Phone.state());
    // Copies are taken right after the save, to compare with the loaded world.
    int[] stats = hero.stats.clone();
    int[][] bag = Phone.copy(hero.bag.cells), weapons = Phone.copy(hero.weapons.cells);
    int[][] events = Phone.copy(world.zones[5].cells), monsters = Phone.copy(world.zoneLayers[5].cells);

    canvas.setState((short) 2);
    // Continue, then two DOWN presses pick slot 2, and FIRE loads it.
    StartTest.menu(1);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    Phone.await("play", () -> Phone.phase() == 2);
    GameWorld loaded = canvas.world;
    assertEquals(5, loaded.currentMap);
    assertArrayEquals(stats, loaded.hero.stats);
    assertEquals(40000, loaded.hero.gold);
    assertArrayEquals(bag, loaded.hero.bag.cells);
    assertArrayEquals(weapons, loaded.hero.weapons.cells);
    assertArrayEquals(events, loaded.zones[5].cells);
    for (int r = 0; r < monsters.length; r++) {
      assertEquals(monsters[r][0], loaded.zoneLayers[5].cells[r][0]);
      assertEquals(monsters[r][3], loaded.zoneLayers[5].cells[r][3]);
    }
    // The cleared row does not come back as a monster, so size is one less than the saved row
    // count.
    assertEquals(monsters.length - 1, loaded.zoneLayers[5].size);

    // A new GameCanvas reads the save data again and finds slot 2 marked as used.
    GameCanvas restarted = new GameCanvas((GTS) MIDletBridge.getCurrentMIDlet());
    assertEquals(1, restarted.saveData.slots[2][1]);
  }
}
