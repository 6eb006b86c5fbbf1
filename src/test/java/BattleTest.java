/*
 * Tests fights, levels, skill and potion keys, and monster wandering by driving a running game
 * through the Phone helper: keys are pressed, then the test waits for world or canvas state to
 * change. Each test starts from a new game with the hero one tile below a dog on map 4, facing it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class BattleTest {
  static GameCanvas canvas;
  GameWorld world;
  Hero hero;
  int[] dog;

  @BeforeClass
  public static void startPhone() throws Exception {
    // One phone and canvas serve the whole class; each test only starts a new game.
    canvas = Phone.startToPrompt();
  }

  // A new game, the hero at 8,11 facing the first dog of map 4 at 8,10.
  @Before
  public void faceADog() throws Exception {
    world = Phone.newGame();
    hero = world.hero;
    dog = world.zoneLayers[4].cells[0];
    dog[1] = 8;
    dog[2] = 10;
    // With facing 0, up, the dog at 8,10 is the tile in front.
    Phone.place(4, 8, 11, 0);
  }

  void fight() throws InterruptedException {
    Phone.keys().keyPressed(Phone.FIRE);
    Phone.await("the battle", () -> world.battle.timer > 0);
    Phone.keys().keyReleased(Phone.FIRE);
    Phone.settle();
  }

  @Test
  public void fireOnlyClearsTheBlowWhileOtherKeysWait() throws Exception {
    dog[3] = 100;
    hero.stats[6] = 90;
    fight();
    Phone.await("a blow", () -> world.battle.pendingHit > 0);
    // While a blow is shown, fire clears it and LEFT, SOFT1 and star change nothing: facing stays
    // up, the menu stays shut and the bag keeps 3.
    Phone.press(Phone.FIRE);
    assertEquals(0, world.battle.pendingHit);
    Phone.press(Phone.LEFT);
    assertEquals(0, hero.stats[0]);
    Phone.press(Phone.SOFT1);
    assertEquals(0, world.menuMode);
    Phone.press(Canvas.KEY_STAR);
    assertEquals(3, hero.bag.cells[0][4]);
  }

  @Test
  public void winningPaysAndTheMonsterLeaves() throws Exception {
    int size = world.zoneLayers[4].size, gold = hero.gold;
    fight();
    Phone.await("the battle's end", () -> world.battle.timer == 0);
    assertEquals(0, world.zoneLayers[4].cells[0][0]);
    assertEquals(size - 1, world.zoneLayers[4].size);
    // A dog gives 20 experience, 5 gold and one of item 1, so slot 0 goes from 3 to 4.
    assertEquals(20, hero.stats[15]);
    assertEquals(gold + 5, hero.gold);
    assertEquals(4, hero.bag.cells[0][4]);
  }

  @Test
  public void levelUpAtTheThreshold() {
    hero.stats[6] = 1;
    // 99 stays below the threshold of 100; one more point levels up, adding 4 attribute points, 1
    // skill point and full HP.
    hero.addExperience(99);
    assertEquals(1, hero.stats[14]);
    hero.addExperience(1);
    assertEquals(2, hero.stats[14]);
    assertEquals(4, hero.stats[17]);
    assertEquals(1, hero.stats[18]);
    assertTrue(hero.stats[16] > 100);
    assertEquals(hero.stats[7], hero.stats[6]);
  }

  @Test
  public void clearingBothMapsReachesLevelThree() {
    for (int m = 4; m <= 5; m++) {
      for (int[] monster : world.zoneLayers[m].cells) {
        // Every monster row of maps 4 and 5 must be in use, since its id minus 1 indexes the kind
        // rows.
        hero.addExperience(world.battle.cells[monster[0] - 1][4]);
      }
    }
    assertEquals(3, hero.stats[14]);
  }

  @Test
  public void losingEndsTheGame() throws Exception {
    dog[3] = 100;
    // With 1 HP the dog's first counterblow kills the hero.
    hero.stats[6] = 1;
    fight();
    Phone.await("the game's end", () -> Phone.state() == 124);
    Phone.press(Phone.FIRE);
    assertEquals(2, Phone.state());
  }

  @Test
  public void damageIsAtLeastOne() throws Exception {
    dog[3] = 100;
    // Defence 255 is above the hero's attack, so the hit falls to the floor of 1.
    world.battle.cells[0][3] = 255;
    fight();
    Phone.await("a blow", () -> world.battle.pendingHit > 0);
    assertEquals(1, world.battle.pendingHit);
  }

  @Test
  public void aNewSkillShowsItsPage() throws Exception {
    // Only the level is raised here; the test then waits for phase 4 and the page text, and key 0
    // returns to phase 2 with skill 1 learned.
    hero.stats[14] = 3;
    Phone.await("the skill's page", () -> Phone.phase() == 4);
    assertTrue(GameUi.loadedText.indexOf("疾风剑") >= 0);
    Phone.press(Canvas.KEY_NUM0);
    assertEquals(2, Phone.phase());
    assertEquals(1, hero.stats[25]);
  }

  @Test
  public void skillKeys() throws Exception {
    dog[3] = 100;
    Phone.press(Canvas.KEY_NUM1);
    assertEquals("还没有学会这个技能", Phone.message());
    hero.stats[25] = 1;
    hero.stats[12] = 5;
    Phone.press(Canvas.KEY_NUM1);
    assertEquals("内力不足", Phone.message());
    hero.stats[12] = 25;
    Phone.place(4, 8, 12, 0);
    Phone.press(Canvas.KEY_NUM1);
    assertEquals("前面没有敌人", Phone.message());
    assertEquals(25, hero.stats[12]);
    Phone.place(4, 8, 11, 0);
    Phone.press(Canvas.KEY_NUM1);
    assertEquals(15, hero.stats[12]);
    Phone.await("the first blow", () -> world.battle.pendingHit > 0);
    // Skill 1 at level 1 adds 10 to the first blow and the dog's defence takes 1 off; MP went from
    // 25 to 15.
    assertEquals(hero.stats[8] + 10 - 1, world.battle.pendingHit);
  }

  @Test
  public void potionKeys() {
    hero.stats[6] = hero.stats[7] - 5;
    Phone.press(Canvas.KEY_STAR);
    assertEquals(hero.stats[7], hero.stats[6]);
    assertEquals(2, hero.bag.cells[0][4]);
    Phone.press(Canvas.KEY_STAR);
    assertEquals("你不需要治疗", Phone.message());
    hero.stats[12] = 0;
    Phone.press(Canvas.KEY_POUND);
    assertEquals(hero.stats[13], hero.stats[12]);
    assertEquals(1, hero.bag.cells[1][4]);
    // Taking the last two empties slot 0, so no healing potion is left.
    hero.bag.take(0, 2);
    hero.stats[6] = 1;
    Phone.press(Canvas.KEY_STAR);
    assertEquals("没有治伤药了!", Phone.message());
  }

  @Test
  public void monstersWanderOnlyOntoFreeTiles() throws Exception {
    String[] tiles = ((String[][]) Phone.get(world, "tiles"))[4];
    int[][] monsters = world.zoneLayers[4].cells;
    int[][] start = Phone.copy(monsters);
    for (int i = 0; i < 200 && !moved(start, monsters); i++) {
      for (int[] m : monsters) {
        assertTrue(".=".indexOf(tiles[m[2]].charAt(m[1])) >= 0);
        // Positions are compared as x*100+y, so no monster may stand on the hero.
        assertNotEquals(hero.stats[1] * 100 + hero.stats[2], m[1] * 100 + m[2]);
      }
      // Up to 200 checks 50 ms apart, so at least one monster must move within about 10 seconds.
      Thread.sleep(50);
    }
    assertTrue(moved(start, monsters));
  }

  static boolean moved(int[][] start, int[][] now) {
    for (int r = 0; r < now.length; r++) {
      if (start[r][1] != now[r][1] || start[r][2] != now[r][2]) {
        return true;
      }
    }
    return false;
  }
}
