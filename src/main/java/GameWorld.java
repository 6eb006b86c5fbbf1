/*
 * Loads every map's tiles, events and monsters from text resources, sets up the new-game hero,
 * then runs the map each frame. step refreshes the hero's stats and now and then moves monsters
 * onto free tiles; openDialog and handleInput show an event's text for a fixed count of calls
 * before acting on it; checkResult moves the hero through exits. The menu runs on menuMode, whose
 * tens digit is the tab and units digit a sub-mode, and the shop on the shopMode codes.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The world: the maps with their events and monsters, the hero on them, the dialogs, the game
 * menu and the shops. Maps are text resources /map/0 .. /map/(maps-1).
 */
final class GameWorld {
  static int[] tuneFlags;// 每张地图一个: 1 用曲目 2, 否则曲目 1
  // 事件种类: 对话, 商人, 铁匠, 存档石, 宝箱, 出口
  static final int TALK = 1, SHOP = 2, SMITH = 3, SAVE = 4, CHEST = 5, EXIT = 6;
  static final int TILE = 16, DIALOG_FRAMES = 40;
  /**
   * Indexed directly by event kind; TALK uses the map's own text instead and EXIT never reaches
   * it.
   */
  static final String[] DIALOGS = {"", "", "客官要买点什么?", "要卖武器还是锻造?", "存档石", ""};
  static final String[] WEAPON_NAMES = {"", "木剑", "铁剑"};
  // 技能: 名称 | 内力消耗, 威力
  static final String[] SKILL_NAMES = {"基本剑法", "疾风剑", "落叶斩", "烈火掌", "天雷击", "无影步"};
  /**
   * Each pair is MP cost and power; the constructor copies them into skillTable columns 1 and 2
   * with ids 1 to 6.
   */
  static final int[][] SKILLS = {{0, 0}, {10, 10}, {15, 20}, {20, 30}, {30, 45}, {40, 60}};
  static final String[] TABS = {"属性", "技能", "物品", "武器", "秘籍", "系统"};
  static final String[] ATTRIBUTES = {"强壮", "体质", "敏捷", "内力"};
  static final String[] SYSTEM = {"返回游戏", "声音设置", "游戏帮助", "退出游戏"};
  // 颜色: 地块 (其他, 墙, 草地, 道路, 水), 事件, 怪物
  static final int[] TILE_COLORS = {0x000000, 0x505050, 0x3C8C3C, 0xB09060, 0x3050C0};
  static final int[] EVENT_COLORS = {0, 0xF0E040, 0xF09020, 0xA0A0A0, 0x80E0FF, 0x8B4513, 0x101010};
  static final int[] MONSTER_COLORS = {0, 0xE04040, 0x900000};

  Hero hero;
  StatusHud images;
  GameUi ui;
  Battle battle;
  int partyCount;// 地图数
  int currentMap;// 主角所在地图
  ItemTable[] zones;// 各地图的事件: 种类, x, y, 参数
  ItemTable[] zoneLayers;// 各地图的怪物: 种类, x, y, 剩余生命
  ItemTable skillTable = new ItemTable(6, 15);
  ItemTable shopTable = new ItemTable(20, 6);
  int[] dialogFlags = new int[2];// 0 对话剩余帧数, 1 对话的事件
  private String[][] tiles;
  private String[][] talks;
  private int[] tutorial;
  private int frame = 0;

  // 菜单
  int menuMode = 0, menuCol = 0, menuRow = 0, menuStep = 0;
  private String menuLine = "";
  // 商店
  int shopMode = 0, shopTab = 0, shopRow = 0, shopCol = 0, shopCount = 0;
  int[] tradeArgs = new int[4];
  private String shopLine = "";

  GameWorld(StatusHud images, GameUi ui, Hero hero, int maps) {
    this.images = images;
    this.ui = ui;
    this.hero = hero;
    hero.world = this;
    battle = new Battle(this);
    for (int i = 0; i < 6; i++) {
      skillTable.cells[i][0] = i + 1;
      skillTable.cells[i][1] = SKILLS[i][0];
      skillTable.cells[i][2] = SKILLS[i][1];
    }
    skillTable.size = 6;
    shopTable.add(1, 9);
    shopTable.add(2, 9);
    shopTable.add(3, 9);
    // 新游戏的主角
    hero.init();
    // Level 1, first level-up at 100 experience, skill 0 at level 1.
    hero.stats[14] = 1;
    hero.stats[16] = 100;
    hero.stats[24] = 1;
    // Weapon columns used elsewhere: 0 id, 5 base attack, 6 forge bonus, 8 and 9 forges done and
    // allowed, 10 price.
    hero.weapons.cells[0] = new int[]{1, 0, 0, 0, 1, 10, 0, 0, 0, 3, 50};
    hero.weapons.cells[1] = new int[]{2, 0, 0, 0, 1, 16, 0, 0, 0, 3, 80};
    hero.weapons.size = 2;
    // Maximum HP and MP are derived here, so they must be computed before the current values are
    // set to them.
    hero.refreshStats();
    hero.stats[6] = hero.stats[7];
    hero.stats[12] = hero.stats[13];
    hero.gold = 300;
    hero.bag.add(1, 3);
    hero.bag.add(2, 2);
    // 载入地图
    partyCount = maps;
    tuneFlags = new int[maps];
    tutorial = new int[maps];
    tiles = new String[maps][];
    talks = new String[maps][];
    zones = new ItemTable[maps];
    zoneLayers = new ItemTable[maps];
    for (int m = 0; m < maps; m++) {
      loadMap(m);
      // Map loading fills the first half of the bar: with 6 maps, map 0 sets it to 8 and the last
      // to 50.
      images.loadProgress = 50 * (m + 1) / maps;
    }
  }

  // Header (width, height, tune flag, tutorial flag), the tile rows, the events (seven numbers,
  // then a talk's text), a blank line, the monsters (kind, x, y, HP).
  private void loadMap(int m) {
    String text = GameUi.loadResource("/map/" + m);
    // A missing map becomes a header-only map of height 0 with no events or monsters.
    String[] lines = split(text == null ? "0 0 0 0" : text, '\n', 999);
    String[] header = split(lines[0], ' ', 4);
    int height = Integer.parseInt(header[1].trim());
    tuneFlags[m] = Integer.parseInt(header[2].trim());
    tutorial[m] = Integer.parseInt(header[3].trim());
    tiles[m] = new String[height];
    Vector events = new Vector(), monsters = new Vector(), texts = new Vector();
    Vector rows = events;
    for (int i = 1; i < lines.length; i++) {
      String line = lines[i].trim();
      if (i <= height) {
        tiles[m][i - 1] = line;
      } else if (line.length() == 0) {
        rows = monsters;
      } else {
        // Splitting into at most 8 pieces keeps a talk's text whole, spaces included, in f[7];
        // each row needs at least seven numeric fields, or parseInt or the index throws out of the
        // constructor.
        String[] f = split(line, ' ', 8);
        int[] row = new int[7];
        for (int k = 0; k < 7; k++) {
          row[k] = Integer.parseInt(f[k]);
        }
        rows.addElement(row);
        if (rows == events) {
          // texts stays in step with events, so talks[m][e] is the text of event row e.
          texts.addElement(f.length > 7 ? f[7] : "");
        }
      }
    }
    zones[m] = table(events);
    zoneLayers[m] = table(monsters);
    talks[m] = new String[texts.size()];
    texts.copyInto(talks[m]);
  }

  private static ItemTable table(Vector rows) {
    ItemTable t = new ItemTable(rows.size(), 7);
    // The table holds the parsed row arrays themselves, so changes made through it, such as
    // monster HP, stay in them.
    rows.copyInto(t.cells);
    t.refresh();
    return t;
  }

  // s cut at each c into at most max pieces; the last keeps the rest.
  private static String[] split(String s, char c, int max) {
    Vector parts = new Vector();
    int start = 0;
    // E.g. split("1 2 a b", ' ', 3) gives 1, 2 and "a b"; with no c at all the whole string is the
    // only piece.
    for (int end; parts.size() < max - 1 && (end = s.indexOf(c, start)) >= 0; start = end + 1) {
      parts.addElement(s.substring(start, end));
    }
    parts.addElement(s.substring(start));
    String[] result = new String[parts.size()];
    parts.copyInto(result);
    return result;
  }

  void placeHero(int map, int x, int y) {
    currentMap = map;
    hero.stats[1] = x;
    hero.stats[2] = y;
  }

  // 在 (x, y) 的行, 没有为 -1
  int find(ItemTable t, int x, int y) {
    for (int r = 0; r < t.cells.length; r++) {
      // Rows with id 0 are empty or defeated and never match; the first matching row wins.
      if (t.cells[r][0] > 0 && t.cells[r][1] == x && t.cells[r][2] == y) {
        return r;
      }
    }
    return -1;
  }

  int monsterAt(int x, int y) {
    return find(zoneLayers[currentMap], x, y);
  }

  private char tile(int x, int y) {
    String[] map = tiles[currentMap];
    // Anything off the map, including past a short row's end, reads as wall, so isFree refuses it.
    return y < 0 || y >= map.length || x < 0 || x >= map[y].length() ? '#' : map[y].charAt(x);
  }

  // 可以走: 草地或道路, 没有事件 (出口除外), 没有怪物
  boolean isFree(int x, int y) {
    int e = find(zones[currentMap], x, y);
    // '.' is grass and '=' road, by the order of TILE_COLORS; the hero's own tile is not checked
    // here, and step tests it apart.
    return ".=".indexOf(tile(x, y)) >= 0
      && (e < 0 || zones[currentMap].cells[e][0] == EXIT) && monsterAt(x, y) < 0;
  }

  // 每帧: 计数, 主角数据跟随装备, 怪物不时走动
  void step() {
    frame++;
    hero.refreshStats();
    // Stats are refreshed every frame, but monsters move only every 20th frame and never during a
    // battle.
    if (frame % 20 != 0 || battle.timer > 0) {
      return;
    }
    int[][] monsters = zoneLayers[currentMap].cells;
    for (int r = 0; r < monsters.length; r++) {
      // A 4 keeps the monster still; 0 to 3 index DX and DY. Positions change in place, so a later
      // monster in the same pass sees the new spot as taken.
      int d = GameCanvas.randomBelow(5);
      if (monsters[r][0] == 0 || d == 4) {
        continue;
      }
      int x = monsters[r][1] + Hero.DX[d], y = monsters[r][2] + Hero.DY[d];
      if (isFree(x, y) && (x != hero.stats[1] || y != hero.stats[2])) {
        monsters[r][1] = x;
        monsters[r][2] = y;
      }
    }
  }

  // 打开 (x, y) 上事件的对话
  void openDialog(int x, int y) {
    int e = find(zones[currentMap], x, y);
    // Exits act on stepping, in checkResult, not on talking.
    if (e < 0 || zones[currentMap].cells[e][0] == EXIT) {
      return;
    }
    int[] event = zones[currentMap].cells[e];
    GameUi.dialogText = event[0] == TALK ? talks[currentMap][e] : DIALOGS[event[0]];
    if (event[0] == CHEST) {
      // event[5] marks an opened chest and event[3] the item inside.
      GameUi.dialogText = event[5] == 0 ? "得到" + ItemTable.ITEM_NAMES[event[3]] : "宝箱是空的";
    }
    // handleInput acts on this event once the 40-frame count runs out.
    dialogFlags[0] = DIALOG_FRAMES;
    dialogFlags[1] = e;
  }

  // 对话倒数, 结束时执行事件
  void handleInput(GameCanvas canvas) {
    // Only the call that takes the count from 1 to 0 passes; at 0 nothing happens.
    if (dialogFlags[0] <= 0 || --dialogFlags[0] > 0) {
      return;
    }
    int[] event = zones[currentMap].cells[dialogFlags[1]];
    switch (event[0]) {
      case SHOP:
        shopMode = 1000;
        shopTab = 0;
        break;
      case SMITH:
        shopMode = 2000;
        shopTab = 0;
        break;
      case SAVE:
        // The tutorial flag from the map header picks which canvas state follows.
        canvas.setState(tutorial[currentMap] == 1 ? (short) 123 : (short) 120);
        break;
      case CHEST:
        if (event[5] == 0) {
          hero.bag.add(event[3], event[4]);
          // Setting column 5 empties the chest for later dialogs and keeps the items from being
          // given twice.
          event[5] = 1;
        }
        break;
    }
  }

  // 1: 主角死亡, 2: 走进出口到了别的地图
  int checkResult() {
    int e = find(zones[currentMap], hero.stats[1], hero.stats[2]);
    // Exits are checked before death, so a hero with no HP on an exit still changes map and gets
    // 2.
    if (e >= 0 && zones[currentMap].cells[e][0] == EXIT) {
      int[] exit = zones[currentMap].cells[e];
      // Columns 3 to 5 of an exit give map, x and y; the tune then comes from the new map's flag.
      placeHero(exit[3], exit[4], exit[5]);
      hero.playTune(tuneFlags[currentMap] == 1 ? 2 : 1);
      return 2;
    }
    return hero.stats[6] <= 0 ? 1 : 0;
  }

  // 地图, 事件, 怪物, 主角, 状态栏
  void drawWorld(Graphics g) {
    int w = StatusHud.screenWidth, h = StatusHud.screenHeight;
    // Offsets put the hero's tile in the screen centre: with width 176 and hero x 5, ox is
    // (176-16)/2-80 = 0.
    int ox = (w - TILE) / 2 - hero.stats[1] * TILE, oy = (h - TILE) / 2 - hero.stats[2] * TILE;
    g.setColor(0);
    g.fillRect(0, 0, w, h);
    String[] map = tiles[currentMap];
    for (int y = 0; y < map.length; y++) {
      for (int x = 0; x < map[y].length(); x++) {
        // '#', '.', '=' and '~' give colours 1 to 4; any other character gives index 0, black.
        g.setColor(TILE_COLORS["#.=~".indexOf(map[y].charAt(x)) + 1]);
        g.fillRect(ox + x * TILE, oy + y * TILE, TILE, TILE);
      }
    }
    drawMarks(g, zones[currentMap], ox, oy, EVENT_COLORS);
    drawMarks(g, zoneLayers[currentMap], ox, oy, MONSTER_COLORS);
    int hx = ox + hero.stats[1] * TILE, hy = oy + hero.stats[2] * TILE;
    g.setColor(0xFFFFFF);
    g.fillRect(hx + 3, hy + 3, TILE - 6, TILE - 6);
    g.setColor(0xC00000);
    // The facing mark sits 5 px from centre towards direction stats[0].
    g.fillRect(hx + 6 + Hero.DX[hero.stats[0]] * 5, hy + 6 + Hero.DY[hero.stats[0]] * 5, 4, 4);
    // 状态栏
    images.drawBarFill(g, 5, 5, 0, hero.stats[6] * 50 / Math.max(1, hero.stats[7]), 50);
    images.drawBarFill(g, 5, 10, 1, hero.stats[12] * 50 / Math.max(1, hero.stats[13]), 50);
    images.drawNumber(g, 62, 3, hero.stats[14]);
    images.drawTimeValue(g, w - 60, 3, hero.gold);
  }

  private void drawMarks(Graphics g, ItemTable t, int ox, int oy, int[] colors) {
    for (int r = 0; r < t.cells.length; r++) {
      if (t.cells[r][0] > 0) {
        // The id in column 0 picks the colour, so ids must stay below the colour list's length.
        g.setColor(colors[t.cells[r][0]]);
        g.fillRect(ox + t.cells[r][1] * TILE + 2, oy + t.cells[r][2] * TILE + 2, TILE - 4, TILE - 4);
      }
    }
  }

  void drawDialog(Graphics g) {
    drawBox(g, GameUi.dialogText);
  }

  private void drawBox(Graphics g, String text) {
    int h = StatusHud.screenHeight;
    images.drawFramedBox(g, 0, h - 80, StatusHud.screenWidth, 60);
    // Mode 0 always draws from the first line, whatever the scroll.
    ui.drawWrapped(g, text, 8, h - 74, StatusHud.screenWidth - 16, 48, 0);
  }

  // 新技能的说明
  void drawSkillPage(Graphics g) {
    images.drawBackground(g);
    ui.drawWrapped(g, GameUi.loadedText, 10, 10, StatusHud.screenWidth - 20, StatusHud.screenHeight - 20, 0);
  }

  // 菜单
  void openMenu() {
    menuMode = 10;
    menuCol = 0;
    menuRow = 0;
    refreshMenu();
  }

  // 光标所在格的说明
  void refreshMenu() {
    int tab = menuMode / 10;
    // With menuCol 0 the cursor is on the tab bar, and the line only names the tab.
    menuLine = TABS[tab - 1];
    if (menuCol == 0) {
      return;
    }
    switch (tab) {
      case 1:
        menuLine = ATTRIBUTES[menuCol - 1] + " " + hero.stats[18 + menuCol] + "  属性点 " + hero.stats[17];
        break;
      case 2:
        menuLine = skillLine(menuRow) + "  技能点 " + hero.stats[18];
        break;
      case 3:
        // Slots are menuCol*10-10+menuRow: menuCol 2 and menuRow 3 give bag slot 13.
        menuLine = itemLine(hero.bag, menuCol * 10 - 10 + menuRow);
        break;
      case 4:
        menuLine = weaponLine(menuRow);
        break;
      case 5:
        menuLine = skillLine(skillTable.cursor);
        break;
      case 6:
        menuLine = SYSTEM[menuCol - 1];
        break;
    }
  }

  private String skillLine(int i) {
    return SKILL_NAMES[i] + " " + hero.stats[24 + i] + "级 内力" + skillTable.cells[i][1]
      + " 威力" + skillTable.cells[i][2];
  }

  private String itemLine(ItemTable t, int slot) {
    int[] item = t.cells[slot];
    // Column 4 is the count and 5 the unit price; an empty row gives an empty line.
    return item[0] == 0 ? "" : ItemTable.ITEM_NAMES[item[0]] + " x" + item[4] + " " + item[5] + "金";
  }

  private String weaponLine(int row) {
    int[] w = hero.weapons.cells[row];
    return w[0] == 0 ? "" : WEAPON_NAMES[w[0]] + " 攻" + (w[5] + w[6]) + " 锻造" + w[8] + "/" + w[9]
      + " " + w[10] + "金";
  }

  void drawMenuPanel(Graphics g) {
    int tab = menuMode / 10, w = StatusHud.screenWidth;
    images.drawBackground(g);
    for (int i = 0; i < TABS.length; i++) {
      // The current tab is lit while menuCol is 0 and dark once the cursor is inside the page.
      drawCell(g, TABS[i], 4 + i * 28, 6, 26, i == tab - 1, menuCol == 0);
    }
    int y = 30;
    switch (tab) {
      case 1:
        drawLines(g, new String[]{"等级 " + hero.stats[14] + " 经验 " + hero.stats[15] + "/" + hero.stats[16],
          "生命 " + hero.stats[6] + "/" + hero.stats[7] + " 内力 " + hero.stats[12] + "/" + hero.stats[13],
          "攻击 " + hero.stats[8] + " 防御 " + hero.stats[9]}, y, -1);
        String[] attributes = new String[4];
        for (int i = 0; i < 4; i++) {
          attributes[i] = ATTRIBUTES[i] + " " + hero.stats[19 + i];
        }
        drawLines(g, attributes, y + 54, menuCol - 1);
        break;
      case 2:
        String[] skills = new String[6];
        for (int i = 0; i < 6; i++) {
          skills[i] = SKILL_NAMES[i] + " " + hero.stats[24 + i] + "级";
        }
        drawLines(g, skills, y, menuCol == 1 ? menuRow : -1);
        break;
      case 3:
        drawGrid(g, hero.bag, y, menuCol == 0 ? -1 : menuCol * 10 - 10 + menuRow);
        break;
      case 4:
        drawWeapons(g, y, menuCol == 1 ? menuRow : -1);
        break;
      case 5:
        drawLines(g, new String[]{SKILL_NAMES[skillTable.cursor], hero.stats[24 + skillTable.cursor] + "级",
          "内力 " + skillTable.cells[skillTable.cursor][1], "威力 " + skillTable.cells[skillTable.cursor][2]}, y, -1);
        break;
      case 6:
        drawLines(g, SYSTEM, y, menuCol - 1);
        break;
    }
    ui.drawText(g, menuLine, 8, StatusHud.screenHeight - 40, 0xFFFFFF80);
    // Sub-modes 31 and 41 are the item and weapon action popups; other nonzero units digits show
    // the dialog text.
    if (menuMode == 31 || menuMode == 41) {
      images.drawFramedBox(g, 2, 66, w - 72, 64);
      drawLines(g, new String[]{menuMode == 31 ? "使用" : "装备", "丢弃", "返回"}, 74, menuStep);
    }
    if (menuMode % 10 > 0 && menuMode != 31 && menuMode != 41) {
      drawBox(g, GameUi.dialogText);
    }
  }

  // 一列文字, 第 cursor 行有光标
  private void drawLines(Graphics g, String[] lines, int y, int cursor) {
    for (int i = 0; i < lines.length; i++) {
      drawCell(g, lines[i], 8, y + i * 18, StatusHud.screenWidth - 80, i == cursor, true);
    }
  }

  // 一格文字; 选中的有底色, 有光标的有框
  private void drawCell(Graphics g, String s, int x, int y, int w, boolean selected, boolean cursor) {
    if (selected) {
      // cursor only changes the fill colour; unselected cells get no fill.
      g.setColor(cursor ? 0x9C7D6B : 0x2D211A);
      g.fillRect(x, y - 1, w, 17);
    }
    ui.drawText(g, s, x + 2, y, 0xFFFFFFFF);
  }

  // 2 x 10 格的物品
  private void drawGrid(Graphics g, ItemTable t, int y, int cursor) {
    for (int slot = 0; slot < 20; slot++) {
      int[] item = t.cells[slot];
      // Two rows of ten 16-px cells: slot 13 is the fourth cell of the second row. The table needs
      // at least 20 rows.
      int x = 8 + slot % 10 * 16, cy = y + slot / 10 * 18;
      g.setColor(0x2D211A);
      g.drawRect(x, cy - 1, 15, 17);
      drawCell(g, item[0] == 0 ? "" : ItemTable.ITEM_NAMES[item[0]].substring(0, 1), x, cy, 16,
        slot == cursor, true);
    }
  }

  // 5 把武器, 装备的有 * 号
  private void drawWeapons(Graphics g, int y, int cursor) {
    for (int row = 0; row < 5; row++) {
      int id = hero.weapons.cells[row][0];
      // stats[23] is the equipped row; id 0 names as an empty string.
      drawCell(g, (row == hero.stats[23] && id > 0 ? "*" : "") + WEAPON_NAMES[id], 8, y + row * 18, 80,
        row == cursor, true);
    }
  }

  // 商店
  void refreshShop() {
    // The thousands digit is the shop or smith, hundreds the list in use, tens and units the
    // confirmation steps; 1000 and 2000 need no line.
    switch (shopMode) {
      case 1100:
        shopLine = itemLine(shopTable, shopRow * 10 + shopCol);
        break;
      case 1200:
      case 2200:
        shopLine = itemLine(hero.bag, shopRow * 10 + shopCol);
        break;
      case 2100:
        shopLine = weaponLine(shopCol);
        break;
      case 2210:
        // In 2210 shopCount holds the weapon row being chosen, not a count.
        shopLine = weaponLine(shopCount);
        break;
    }
  }

  void drawShop(Graphics g) {
    int y = 30;
    images.drawBackground(g);
    ui.drawText(g, "金 " + hero.gold, 8, 6, 0xFFFFFF80);
    switch (shopMode) {
      case 1000:
        drawLines(g, new String[]{"买入", "卖出"}, y, shopTab);
        // The top choice screens return before the detail line and box.
        return;
      case 2000:
        drawLines(g, new String[]{"卖武器", "锻造 (200金)"}, y, shopTab);
        return;
      case 1100:
      case 1110:
        drawGrid(g, shopTable, y, shopRow * 10 + shopCol);
        break;
      case 1200:
      case 1210:
      case 2200:
        drawGrid(g, hero.bag, y, shopRow * 10 + shopCol);
        break;
      case 2100:
      case 2110:
        drawWeapons(g, y, shopCol);
        break;
      case 2210:
      case 2211:
        drawWeapons(g, y, shopCount);
        break;
    }
    ui.drawText(g, shopLine, 8, StatusHud.screenHeight - 40, 0xFFFFFF80);
    switch (shopMode) {
      case 1110:
        // tradeArgs[1] is the unit price here, and in 2210 and 2211 the gem's item id;
        // tradeArgs[3] is the weapon row to forge.
        drawBox(g, "买入 " + shopCount + " 个, 共 " + shopCount * tradeArgs[1] + " 金");
        break;
      case 1210:
        drawBox(g, "卖出 " + shopCount + " 个, 得 " + shopCount * tradeArgs[1] + " 金");
        break;
      case 2110:
        drawBox(g, "卖出这把武器, 得 " + tradeArgs[1] + " 金?");
        break;
      case 2210:
        drawBox(g, "用" + ItemTable.ITEM_NAMES[tradeArgs[1]] + "锻造哪把武器?");
        break;
      case 2211:
        drawBox(g, "用" + ItemTable.ITEM_NAMES[tradeArgs[1]] + "锻造" + WEAPON_NAMES[hero.weapons.cells[tradeArgs[3]][0]]
          + ", 要200金?");
        break;
    }
  }
}
