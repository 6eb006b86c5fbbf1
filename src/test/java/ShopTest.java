/*
 * Exercises two shops on map 5: the one at x 4 buys and sells, and the one at x 11 buys and forges
 * weapons. Each test starts a new game, places the hero below the shopkeeper and talks until
 * shopMode is set. Modes are four-digit numbers such as 1000 for the first menu, 1110 for a buy
 * count screen and 2211 for a forge confirmation. The assertions check gold, bag and weapon cells,
 * shopCount and the messages shown when a trade is refused.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class ShopTest {
  static GameCanvas canvas;
  GameWorld world;
  Hero hero;

  @BeforeClass
  public static void startPhone() throws Exception {
    canvas = Phone.startToPrompt();
  }

  // A new game, then a talk with the one at x,6 on map 5 until the shop opens.
  void visit(int x) throws Exception {
    world = Phone.newGame();
    hero = world.hero;
    // The hero goes on row 7, facing direction 0, so that the tile on row 6 is the event ahead.
    Phone.place(5, x, 7, 0);
    Phone.talk();
    // talk waits only for the dialog to end, and the shop opens after that, so shopMode is
    // awaited.
    Phone.await("the shop", () -> world.shopMode > 0);
  }

  @Test
  public void buying() throws Exception {
    visit(4);
    assertEquals(1000, world.shopMode);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.FIRE);
    assertEquals(1110, world.shopMode);
    // RIGHT raises the count before SOFT1 buys. Gold ends at 260, the count in cells[0][4] at 5,
    // and the mode returns to 1100.
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.SOFT1);
    assertEquals(260, hero.gold);
    assertEquals(5, hero.bag.cells[0][4]);
    assertEquals(1100, world.shopMode);
    // With gold cut to 10, ten RIGHT presses leave shopCount at 9. The purchase is then refused
    // and gold stays at 10.
    hero.gold = 10;
    Phone.press(Phone.FIRE);
    for (int i = 0; i < 10; i++) {
      Phone.press(Phone.RIGHT);
    }
    assertEquals(9, world.shopCount);
    Phone.press(Phone.SOFT1);
    assertEquals("您的钱不够", Phone.message());
    assertEquals(10, hero.gold);
    // SOFT2 leaves the count screen, and five RIGHTs reach an empty cell, which FIRE refuses. Two
    // more SOFT2 presses close the shop, setting shopMode to 0.
    Phone.press(Phone.SOFT2);
    for (int i = 0; i < 5; i++) {
      Phone.press(Phone.RIGHT);
    }
    Phone.press(Phone.FIRE);
    assertEquals("这是空栏,请选择有效物品", Phone.message());
    Phone.press(Phone.SOFT2);
    Phone.press(Phone.SOFT2);
    assertEquals(0, world.shopMode);
  }

  @Test
  public void sellingPaysHalfThePriceRoundedDown() throws Exception {
    visit(4);
    // An item is added to the bag so there is something to sell. DOWN then picks the sell menu,
    // mode 1200.
    hero.bag.add(4, 1);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    assertEquals(1200, world.shopMode);
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.FIRE);
    assertEquals("这是任务物品,不能买卖!", Phone.message());
    Phone.press(Phone.LEFT);
    // The second cell opens with shopCount 2. Selling it pays enough to reach 330 gold and empties
    // cells[1][0].
    Phone.press(Phone.FIRE);
    assertEquals(1210, world.shopMode);
    assertEquals(2, world.shopCount);
    Phone.press(Phone.SOFT1);
    assertEquals(330, hero.gold);
    assertEquals(0, hero.bag.cells[1][0]);
    // The first cell's value is set to 15, and the sell price in tradeArgs[1] comes out as 7,
    // which is half of 15 rounded down.
    hero.bag.cells[0][5] = 15;
    Phone.press(Phone.LEFT);
    Phone.press(Phone.FIRE);
    assertEquals(7, world.tradeArgs[1]);
  }

  @Test
  public void smithBuysWeaponsButNotTheEquippedOne() throws Exception {
    visit(11);
    assertEquals(2000, world.shopMode);
    // The first weapon starts equipped, so FIRE on it in mode 2100 is refused.
    Phone.press(Phone.FIRE);
    assertEquals(2100, world.shopMode);
    Phone.press(Phone.FIRE);
    assertEquals("不能卖出已经装备的武器", Phone.message());
    // Four RIGHT presses reach the fifth cell, which is empty.
    for (int i = 0; i < 4; i++) {
      Phone.press(Phone.RIGHT);
    }
    Phone.press(Phone.FIRE);
    assertEquals("这是空栏,请选择有效武器", Phone.message());
    for (int i = 0; i < 4; i++) {
      Phone.press(Phone.LEFT);
    }
    // Setting stats[23] to 1 moves the equipped mark off the first weapon, so that weapon can be
    // sold. Afterward gold is 350, the remaining weapon sits in cells[0], and stats[23] is back to
    // 0.
    hero.stats[23] = 1;
    Phone.press(Phone.FIRE);
    assertEquals(2110, world.shopMode);
    Phone.press(Phone.SOFT1);
    assertEquals(350, hero.gold);
    assertEquals(2, hero.weapons.cells[0][0]);
    assertEquals(0, hero.stats[23]);
  }

  @Test
  public void forgingNeedsGoldAGemAndRoomUnderTheLimit() throws Exception {
    visit(11);
    // A forge costs 200, so 100 gold is refused and the mode stays at 2000.
    hero.gold = 100;
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    assertEquals("金不足,锻造一次需要200金", Phone.message());
    assertEquals(2000, world.shopMode);
    hero.gold = 300;
    // The bag's first cell is not a gem, and FIRE on it is refused. The third cell is the gem,
    // which leads on to weapon choice, mode 2210.
    hero.bag.add(3, 1);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.FIRE);
    assertEquals("这个不是宝石", Phone.message());
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.FIRE);
    assertEquals(2210, world.shopMode);
    for (int i = 0; i < 4; i++) {
      Phone.press(Phone.RIGHT);
    }
    Phone.press(Phone.FIRE);
    assertEquals("这是空栏,请选择有效武器", Phone.message());
    for (int i = 0; i < 4; i++) {
      Phone.press(Phone.LEFT);
    }
    // A value of 3 in cells[0][8] is the forge limit. After resetting it to 0 the forge goes
    // through.
    hero.weapons.cells[0][8] = 3;
    Phone.press(Phone.FIRE);
    assertEquals("这把武器已经到达锻造上限", Phone.message());
    hero.weapons.cells[0][8] = 0;
    Phone.press(Phone.FIRE);
    assertEquals(2211, world.shopMode);
    // Confirming takes 200 of the 300 gold, uses up the gem in bag cell 2, and raises cells[0][6]
    // to 5 and cells[0][8] to 1.
    Phone.press(Phone.SOFT1);
    assertEquals(100, hero.gold);
    assertEquals(0, hero.bag.cells[2][0]);
    assertEquals(5, hero.weapons.cells[0][6]);
    assertEquals(1, hero.weapons.cells[0][8]);
    assertEquals(2000, world.shopMode);
  }
}
