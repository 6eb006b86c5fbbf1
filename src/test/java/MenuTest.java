/*
 * Drives the in-game menu of a fresh game through its six tabs with key presses, then checks menu
 * modes, hero stats, bag and weapon cells, and the messages shown. The phone starts once per class
 * and waits at the sound prompt. Before each test a new game begins from the main menu, so every
 * test gets a fresh world and hero. A tab shows as ten times its number, and a sub-screen opened
 * from it adds a last digit, as in 11, 32 or 42.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
  /**
   * Static because startPhone starts the phone only once for the whole class.
   */
  static GameCanvas canvas;
  GameWorld world;
  Hero hero;

  @BeforeClass
  public static void startPhone() throws Exception {
    canvas = Phone.startToPrompt();
  }

  @Before
  public void play() throws Exception {
    world = Phone.newGame();
    hero = world.hero;
  }

  // Opens the menu on tab n (1..6) with the cursor on its first cell.
  void tab(int n) {
    Phone.press(Phone.SOFT1);
    for (int i = 1; i < n; i++) {
      Phone.press(Phone.RIGHT);
    }
    // Tab n shows as menuMode n*10, so tab 4 after three RIGHT presses is 40. The assert fails
    // here if a RIGHT press was lost.
    assertEquals(n * 10, world.menuMode);
    Phone.press(Phone.DOWN);
  }

  @Test
  public void attributePointsAreSpentOnlyWhenThereAreAny() throws Exception {
    // One point to spend. The attack is read first so that the rise of 2 can be checked after the
    // spend.
    hero.stats[17] = 1;
    int attack = hero.stats[8];
    tab(1);
    Phone.press(Phone.FIRE);
    assertEquals(11, world.menuMode);
    // SOFT1 confirms the spend and returns to mode 10.
    Phone.press(Phone.SOFT1);
    assertEquals(10, world.menuMode);
    assertEquals(1, hero.stats[19]);
    assertEquals(0, hero.stats[17]);
    assertEquals(attack + 2, hero.stats[8]);
    // With stats[17] now 0, a second FIRE only shows the message and leaves the mode and stats[19]
    // as they were.
    Phone.press(Phone.FIRE);
    assertEquals("没有属性点,等待升级吧", Phone.message());
    assertEquals(10, world.menuMode);
    assertEquals(1, hero.stats[19]);
  }

  @Test
  public void skillPointsRaiseLearntSkillsOnly() {
    hero.stats[18] = 1;
    tab(2);
    Phone.press(Phone.FIRE);
    assertEquals(21, world.menuMode);
    Phone.press(Phone.SOFT1);
    assertEquals(2, hero.stats[24]);
    assertEquals(0, hero.stats[18]);
    hero.stats[18] = 1;
    // Even with a point set again, FIRE on the next skill keeps the tab at mode 20 instead of
    // opening 21.
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.FIRE);
    assertEquals(20, world.menuMode);
    hero.stats[18] = 0;
    Phone.press(Phone.FIRE);
    assertEquals("没有技能点,等待升级吧", Phone.message());
  }

  @Test
  public void bagUsesPotionsAndDropsItems() {
    // stats[6] is lowered so the potion has an effect: after it is used the value is 60 and the
    // count in cells[0][4] drops to 2.
    hero.stats[6] = 10;
    hero.bag.add(3, 1);
    tab(3);
    Phone.press(Phone.FIRE);
    assertEquals(31, world.menuMode);
    Phone.press(Phone.FIRE);
    assertEquals(60, hero.stats[6]);
    assertEquals(2, hero.bag.cells[0][4]);
    assertEquals(30, world.menuMode);
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.RIGHT);
    // The third cell holds an item that cannot be used here, so the second FIRE only shows the
    // message.
    Phone.press(Phone.FIRE);
    Phone.press(Phone.FIRE);
    assertEquals("此物品不能在这里使用!", Phone.message());
    // DOWN moves to the drop option. SOFT1 then confirms it, which empties the third cell and
    // returns to mode 30.
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    assertEquals(32, world.menuMode);
    Phone.press(Phone.SOFT1);
    assertEquals(0, hero.bag.cells[2][0]);
    assertEquals(30, world.menuMode);
  }

  @Test
  public void weaponsEquipAndDropKeepingTheEquippedOne() throws Exception {
    int attack = hero.stats[8];
    tab(4);
    // RIGHT picks the second weapon, and two FIREs equip it, which sets stats[23] to 1.
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.FIRE);
    assertEquals(1, hero.stats[23]);
    // The attack is awaited, not asserted at once, because it changes only after the press.
    Phone.await("the attack", () -> hero.stats[8] == attack + 6);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    assertEquals("不能丢弃正在装配的武器!", Phone.message());
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    assertEquals(40, world.menuMode);
    // The first weapon is not equipped, so its drop option reaches mode 42. Dropping it shifts the
    // equipped weapon into cells[0], and stats[23] follows it to 0.
    Phone.press(Phone.LEFT);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    assertEquals(42, world.menuMode);
    Phone.press(Phone.SOFT1);
    assertEquals(0, hero.stats[23]);
    assertEquals(2, hero.weapons.cells[0][0]);
    assertEquals(0, hero.weapons.cells[1][0]);
  }

  @Test
  public void skillBookPages() {
    tab(5);
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.LEFT);
    // LEFT after two RIGHTs leaves the cursor on page 1. menuLine, read by reflection, then starts
    // with that page's skill name.
    assertEquals(1, world.skillTable.cursor);
    assertEquals(0, ((String) Phone.get(world, "menuLine")).indexOf(GameWorld.SKILL_NAMES[1]));
  }

  @Test
  public void systemTab() {
    tab(6);
    // FIRE on the first system entry closes the menu.
    Phone.press(Phone.FIRE);
    assertEquals(0, world.menuMode);
    tab(6);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    // State 81 is the sound screen. FIRE sets the volume to 5 minus its level, so 5 becomes 0 and
    // 0 becomes 5.
    assertEquals(81, Phone.state());
    int level = hero.volume;
    Phone.press(Phone.FIRE);
    assertEquals(5 - level, hero.volume);
    // SOFT2 leaves each system screen for play, state 4.
    Phone.press(Phone.SOFT2);
    assertEquals(4, Phone.state());
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    assertEquals(82, Phone.state());
    Phone.press(Phone.DOWN);
    // The scroll position is read from the canvas's ui object, two reflective reads deep.
    assertEquals(1, Phone.get(Phone.get(canvas, "ui"), "scrollLine"));
    Phone.press(Phone.SOFT2);
    assertEquals(4, Phone.state());
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    assertEquals(33, Phone.state());
    Phone.press(Phone.SOFT2);
    assertEquals(4, Phone.state());
    // FIRE and then SOFT1 from play lead back to the main menu, state 2.
    Phone.press(Phone.FIRE);
    Phone.press(Phone.SOFT1);
    assertEquals(2, Phone.state());
  }
}
