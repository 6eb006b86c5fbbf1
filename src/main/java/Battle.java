/*
 * Fights one monster row of the current map, using this table's kind rows for its stats. start
 * arms a short countdown; update, called each frame, lands a hero blow when it runs out and then,
 * if the monster lives, its counterblow. A defeat clears the map row and pays the hero, and draw
 * shows both HP values from the same rows.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The fight with one monster of the hero's map. Its rows are the monster kinds: id, HP, attack,
 * defence, experience, gold and the item dropped (0 for none).
 */
final class Battle extends ItemTable {
  static final String[] NAMES = {"野狗", "山贼"};
  static final int BLOW_FRAMES = 8;// 每次出招间隔帧数

  int timer = 0;// 战斗中大于 0
  int pendingHit = 0;// 上一次的伤害
  private int row;// 怪物在地图中的行
  private int bonus;// 第一招增加的伤害
  private GameWorld world;

  Battle(GameWorld world) {
    super(2, 7);
    this.world = world;
    cells[0] = new int[]{1, 20, 8, 1, 20, 5, 1};
    cells[1] = new int[]{2, 60, 15, 5, 60, 30, 3};
    size = 2;
  }

  // 开始战斗
  void start(int row, int bonus) {
    this.row = row;
    this.bonus = bonus;
    pendingHit = 0;
    // Timer 2 makes the first blow land on the second update call; later blows come every
    // BLOW_FRAMES calls.
    timer = 2;
  }

  // 返回 1: 主角死亡
  int update(GameWorld world, GameCanvas canvas) {
    if (timer == 0 || --timer > 0) {
      return 0;
    }
    timer = BLOW_FRAMES;
    Hero hero = world.hero;
    ItemTable monsters = world.zoneLayers[world.currentMap];
    int[] monster = monsters.cells[row];
    int[] kind = cells[monster[0] - 1];
    // E.g. a new hero with attack 19 against a dog with defence 1 deals 18; the bonus is spent on
    // this blow only.
    pendingHit = Math.max(1, hero.stats[8] + bonus - kind[3]);
    bonus = 0;
    monster[3] -= pendingHit;
    if (monster[3] <= 0) {
      // 怪物被打败
      monsters.cells[row] = new int[7];
      monsters.refresh();
      hero.gold += kind[5];
      if (kind[6] > 0) {
        hero.bag.add(kind[6], 1);
      }
      hero.addExperience(kind[4]);
      world.ui.showMessage("打败了" + NAMES[kind[0] - 1]);
      timer = 0;
      return 0;
    }
    hero.stats[6] -= Math.max(1, kind[2] - hero.stats[9]);
    if (hero.stats[6] <= 0) {
      timer = 0;
      return 1;
    }
    return 0;
  }

  // 战斗框
  void draw(Graphics g) {
    int[] monster = world.zoneLayers[world.currentMap].cells[row];
    int y = StatusHud.screenHeight - 70;
    world.images.drawFramedBox(g, 0, y, StatusHud.screenWidth, 50);
    world.ui.drawText(g, "你 " + world.hero.stats[6] + "/" + world.hero.stats[7], 10, y + 8, 0xFFFFFFFF);
    if (monster[0] > 0) {
      world.ui.drawText(g, NAMES[monster[0] - 1] + " " + monster[3] + "/" + cells[monster[0] - 1][1],
        10, y + 26, 0xFFFF8080);
    }
    if (pendingHit > 0) {
      world.images.drawLargeNumber(g, StatusHud.screenWidth - 60, y + 18, pendingHit, 1);
    } else {
      StatusHud.drawImageRegion(g, world.images.missImage, 0, 0, 30, 13, StatusHud.screenWidth - 60, y + 18);
    }
  }
}
