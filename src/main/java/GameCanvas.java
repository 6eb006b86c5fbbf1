/*
 * Runs the game's single full-screen canvas. A short state number decides what paint draws and how
 * each key press is handled. A worker thread started by start runs the loop in run, which advances
 * the world only while state is 4 and repaints every frame, about once per frameDelay
 * milliseconds. Key handlers set held flags that run reads each frame, and they also switch the
 * world's menu and shop mode numbers. Save and load code writes the world and hero tables into
 * per-slot record stores using a running byte offset. A separate header store holds the three slot
 * summaries.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Implements Runnable so that start can run this object's run loop on its own thread, while the
 * platform calls the key and paint methods on its own thread.
 */
final class GameCanvas extends FullCanvas implements Runnable {
  /**
   * The screen size starts at 240 by 320 and is overwritten in the constructor when the device
   * config matches. widthSetting stays 0 when nothing matches, and it can differ from screenWidth:
   * a "160" device gets width 128 but widthSetting 160. frameDelay is the target frame length in
   * milliseconds, so 50 gives about 20 frames per second.
   */
  private int screenWidth = 240,//屏幕宽度，具体值在构造函数中按机型设置
          screenHeight = 320,//屏幕高度，具体值在构造函数中按机型设置
          widthSetting = 0,//宽度设置
          frameDelay = 50;//每帧播放间隔时间

  //左右软键的键值,在构造函数中按机型设置具体值
  private static int
          leftSoftKey = 0,
          rightSoftKey = 0,
          leftSoftKeyAlt = -21,
          rightSoftKeyAlt = -22;
  /**
   * Set by pause and cleared only when fire is pressed on the pause screen (state 9); run skips
   * world updates while it is true.
   */
  public boolean paused = false;//游戏是否暂停
  /**
   * run keeps looping only while this field still refers to the thread running it. Assigning
   * another thread here makes the old loop end after its current frame.
   */
  private volatile Thread gameThread = null;// 主循环进程
  private GTS midlet;//主类
  private GameUi ui; //界面引擎
  private StatusHud images; // 图片资源管理器
  /**
   * The same Hero object is handed to every GameWorld that loadGame builds, and volume and music
   * are also driven through it outside the game.
   */
  private Hero hero;
  /**
   * tick is raised once per frame by run and drives the title sequence timing. menuIndex ranges
   * over 0..menuSize, so the main menu has six entries that wrap at both ends.
   */
  private int tick = 0, // 帧频计数
          menuIndex = 0, // 当前菜单的光标位置
          menuSize = 5;//最大菜单项目

  // 按键状态标志
  private int fireHeld = 0, upHeld = 0, downHeld = 0,
          leftHeld = 0, rightHeld = 0; // 当前组合键状态

  // 游戏状态
  private short state = 1,// 游戏动画或过程控制, 初始为标题部分
          previousState = 0;// 上一个状态,也就是在暂停游戏前所处状态
  /**
   * Time in milliseconds that the last frame's work took; run uses it to work out how long to
   * wait.
   */
  private long frameTime = 0l;
  // 游戏中的阶段(1:载入提示, 2:游戏进行, 4:技能图片)
  private short phase = 1, nextPhase = 2;
  /**
   * Climbs by one per loading frame toward images.loadProgress. The loading phase ends when both
   * reach 50, and the bar drawn is introProgress times two out of 100.
   */
  private int introProgress = 0;

  /**
   * Null while on the main menu (setState 2 clears it) and rebuilt by loadGame, so gameplay code
   * may only touch it in state 4 or states reached from it.
   */
  public GameWorld world;//游戏世界（关卡绘制及逻辑处理）
  /**
   * Holds the 8-byte header, three slot summaries of three bytes each (serial number, used flag,
   * level shown on the slot screen) and three counters; the header store mirrors exactly these
   * fields.
   */
  public SaveData saveData;//记录游戏进度和状态

  /**
   * Cursor on the save or load slot screen, 0..2. The record store used is index selectedSlot + 1,
   * because index 0 is the header store.
   */
  private int selectedSlot = 0;
  /**
   * Number appended to "/skill/" when a skill picture is loaded in run; it goes from 2 to 6.
   */
  private int subSelection = 0;
  /**
   * Bag slot or weapon row chosen for dropping, kept until the confirmation in menu mode 32 or 42
   * is accepted with the left soft key.
   */
  private int pendingIndex = 0; // list position with pending choice
  /**
   * One shared generator for randomBelow and randomRange.
   */
  private static Random random = new Random();
  /**
   * Index 0 is the header store written by saveProgress and read by loadSettings; indices 1 to 3
   * are the three save slots.
   */
  private String[] recordStoreNames = new String[]{
    "ZY_HEAD", "ZY_SAVE1", "ZY_SAVE2", "ZY_SAVE3"};

  /**
   * Order matters: images must exist before GameUi is built on them. The device config must be
   * read before the static screen size is published. saveData must exist before loadSettings fills
   * it.
   */
  GameCanvas(GTS midlet) {
    this.midlet = midlet;

    // Built with the default 240 by 320 because the device config is not read yet; the detected
    // size reaches StatusHud later through its static fields.
    images = new StatusHud(screenWidth, screenHeight);

    images.loadStage(0);
    ui = new GameUi(images);
    ui.init();

    if (ui != null) {
      // 读取机型配置
      GameUi.loadResource("/SYS/def.pp");
      // The return value of loadResource is ignored here; parseConfig reads GameUi.loadedText.
      // deviceInfo[0]'s suffix picks the soft-key codes, and deviceInfo[1]'s suffix picks the
      // screen size.
      GameUi.parseConfig(GameUi.loadedText);
      if (GameUi.deviceInfo[0].endsWith("NK")) {
        leftSoftKey = -6;
        rightSoftKey = -7;
        //以下根据手机屏幕宽度设置此游戏的屏幕宽度和屏幕高度
        if (GameUi.deviceInfo[1].endsWith("640")) {
          screenWidth = 640;
          screenHeight = 360;
          widthSetting = 640;
        }
        if (GameUi.deviceInfo[1].endsWith("352")) {
          screenWidth = 352;
          screenHeight = 416;
          widthSetting = 352;
        }
        if (GameUi.deviceInfo[1].endsWith("320")) {
          screenWidth = 320;
          screenHeight = 240;
          widthSetting = 320;
        }
        if (GameUi.deviceInfo[1].endsWith("240")) {
          screenWidth = 240;
          screenHeight = 320;
          widthSetting = 240;
        }
        if (GameUi.deviceInfo[1].endsWith("208")) {
          screenWidth = 208;
          screenHeight = 208;
          widthSetting = 208;
        }
        if (GameUi.deviceInfo[1].endsWith("176")) {
          screenWidth = 176;
          screenHeight = 208;
          widthSetting = 176;
        }
        // A "160" suffix sets the width to 128 but records widthSetting as 160, so code that tests
        // widthSetting sees 160, not the drawn width.
        if (GameUi.deviceInfo[1].endsWith("160")) {
          screenWidth = 128;
          screenHeight = 160;
          widthSetting = 160;
        }
        if (GameUi.deviceInfo[1].endsWith("128")) {
          screenWidth = 128;
          screenHeight = 128;
          widthSetting = 128;
        }
      }
      if (GameUi.deviceInfo[0].endsWith("SE")) {
        leftSoftKey = -6;
        rightSoftKey = -7;
        //以下根据手机屏幕宽度设置此游戏的屏幕宽度和屏幕高度
        if (GameUi.deviceInfo[1].endsWith("240")) {
          screenWidth = 240;
          screenHeight = 320;
          widthSetting = 240;
        }
        if (GameUi.deviceInfo[1].endsWith("176")) {
          screenWidth = 176;
          screenHeight = 220;
          widthSetting = 176;
        }
        if (GameUi.deviceInfo[1].endsWith("160")) {
          screenWidth = 128;
          screenHeight = 160;
          widthSetting = 160;
        }
        if (GameUi.deviceInfo[1].endsWith("128")) {
          screenWidth = 128;
          screenHeight = 128;
          widthSetting = 128;
        }
      }
      if (GameUi.deviceInfo[0].endsWith("MT")) {
        // This group uses positive soft-key codes 21 and 22, unlike the -6 and -7 of the other two
        // groups.
        leftSoftKey = 21;
        rightSoftKey = 22;
        //以下根据手机屏幕宽度设置此游戏的屏幕宽度和屏幕高度
        if (GameUi.deviceInfo[1].endsWith("240")) {
          screenWidth = 240;
          screenHeight = 320;
          widthSetting = 240;
        }
        if (GameUi.deviceInfo[1].endsWith("176")) {
          screenWidth = 176;
          screenHeight = 204;
          widthSetting = 176;
        }
        if (GameUi.deviceInfo[1].endsWith("160")) {
          screenWidth = 128;
          screenHeight = 160;
          widthSetting = 160;
        }
        if (GameUi.deviceInfo[1].endsWith("128")) {
          screenWidth = 128;
          screenHeight = 128;
          widthSetting = 128;
        }
      }
    }

    // Published only after detection, so drawing code that reads StatusHud.screenWidth and
    // screenHeight (drawFrame's tip text does) sees the detected size, not the 240 by 320 default.
    StatusHud.screenHeight = screenHeight;//屏幕高度（关卡绘制需要用到）
    StatusHud.screenWidth = screenWidth;//屏幕宽度（关卡绘制需要用到）

    if (ui != null) {
      // Help and about texts are loaded once here and reused each time states 5, 82 and 6 are
      // drawn.
      ui.helpText = GameUi.loadResource("/SYS/he.pp");
      ui.aboutText = GameUi.loadResource("/SYS/ab.pp");
    }
    hero = new Hero();
    hero.init();
    saveData = new SaveData();
    // The result is ignored; when no header store exists yet, saveData keeps the contents its
    // constructor gave it and every slot shows as empty only if that default used flag is zero.
    loadSettings();
    // Resets tick to 0 so the title sequence in paint starts from its first image.
    setState((short) 1);

  }

  // 处理键盘输入
  protected final synchronized void keyPressed(int keyCode) {
    // The direction and fire actions each answer two codes, a negative one and a number key: -1 or
    // 2 is up, -2 or 8 down, -3 or 4 left, -4 or 6 right, -5 or 5 fire. Soft keys are tested after
    // this switch.
    switch (keyCode) {
      case -5:
      case Canvas.KEY_NUM5:
        fireHeld = 1;
        // During gameplay, fire is resolved in this priority: a running battle, then an open menu,
        // then an open shop, then the hero. Each level ends the key handling, so the state switch
        // below is never reached in state 4.
        if (4 == state) {
          if (phase == 2) {
            // While a battle timer runs, fire only clears a pending hit and nothing else reacts to
            // it.
            if (world.battle.timer > 0) {
              if (world.battle.pendingHit > 0) {
                world.battle.pendingHit = 0;
              }
              break;
            }
            if (world.menuMode > 0) {//菜单界面
              // Menu pages use tens: 10 attributes, 20 skills, 30 items, 40 weapons, 50 the skill
              // table, 60 options. A units digit marks a confirmation or action step (11, 21, 31,
              // 32, 41, 42). Column 0 is the page tab row.
              switch (world.menuMode) {
                case 10:
                  // Columns 1 to 4 name the four attributes, and stats[17] holds unspent attribute
                  // points. On column 0 no case matches, so fire does nothing. The actual point is
                  // spent when the left soft key confirms mode 11.
                  if (world.menuCol > 0 && world.hero.stats[17] == 0) {
                    ui.showMessage("没有属性点,等待升级吧");
                    break;
                  }
                  // 属性点加点确认
                  switch (world.menuCol) {
                    case 1:
                      GameUi.dialogText = "要把1个属性点加到强壮上吗?";
                      world.menuMode = 11;
                      break;
                    case 2:
                      GameUi.dialogText = "要把1个属性点加到体质上吗?";
                      world.menuMode = 11;
                      break;
                    case 3:
                      GameUi.dialogText = "要把1个属性点加到敏捷上吗?";
                      world.menuMode = 11;
                      break;
                    case 4:
                      GameUi.dialogText = "要把1个属性点加到内力上吗?";
                      world.menuMode = 11;
                      break;
                  }
                  break;
                case 20:
                  if (world.menuCol > 0 && world.hero.stats[18] == 0) {
                    ui.showMessage("没有技能点,等待升级吧");
                    break;
                  }
                  // Skill row r maps to stats[24 + r], and only a skill already above 0 can be
                  // raised. run sets stats[25] to stats[29] to 1 as the level in stats[14] reaches
                  // 3, 6, 9, 12 and 15, which makes those rows eligible.
                  if (world.menuCol == 1 && world.hero.stats[24 + world.menuRow] > 0) {
                    GameUi.dialogText = "要升级此技能吗?";
                    world.menuMode = 21;
                  }
                  break;
                case 30:
                  if (world.menuCol != 0) {
                    // The item grid is two rows of ten, with menuCol 1 or 2 as the row. Example:
                    // menuCol 2 and menuRow 3 give slot 13. A slot counts as filled when column 0
                    // is nonzero and column 4 is positive.
                    int slot = world.menuCol * 10 - 10 + world.menuRow;
                    if (((ItemTable) world.hero.bag).cells[slot][0] > 0
                      && ((ItemTable) world.hero.bag).cells[slot][4] > 0) {
                      world.menuStep = 0;
                      world.menuMode = 31;
                    }
                  }
                  break;
                case 31: {
                  // 操作物品
                  int slot = world.menuCol * 10 - 10 + world.menuRow;
                  // menuStep 0 uses the item, 1 asks to drop it, and 2 fits neither branch and
                  // simply returns to the list. Only items whose type column 1 equals 1 may be
                  // used from this menu.
                  if (world.menuStep == 0) {
                    if (((ItemTable) world.hero.bag).cells[slot][1] != 1) {
                      ui.showMessage("此物品不能在这里使用!");
                      break;
                    }
                    world.hero.useItem(slot);
                  } else if (world.menuStep == 1) {
                    // shows the confirmation for dropping items
                    GameUi.dialogText = "确定要丢弃吗?";
                    world.menuMode = 32;
                    // Kept because the drop is applied later by the left soft key in mode 32, not
                    // here.
                    pendingIndex = slot;
                    break;
                  }
                  // 返回到物品列表
                  world.menuMode = 30;
                  world.refreshMenu();
                  break;
                }
                case 40:
                  if (world.menuCol != 0) {
                    int row = world.menuRow;
                    if (((ItemTable) world.hero.weapons).cells[row][0] > 0
                      && ((ItemTable) world.hero.weapons).cells[row][4] > 0) {
                      world.menuStep = 0;
                      world.menuMode = 41;
                    }
                  }
                  break;
                case 41:
                  if (world.menuStep == 0) {
                    // stats[23] holds the row of the equipped weapon; step 2 again just returns to
                    // the list.
                    world.hero.stats[23] = world.menuRow;//装备此武器
                  } else if (world.menuStep == 1) {
                    // shows the confirmation for dropping a weapon
                    if (world.menuRow == world.hero.stats[23]) {
                      ui.showMessage("不能丢弃正在装配的武器!");
                      break;
                    }
                    GameUi.dialogText = "确定要丢弃吗?";
                    world.menuMode = 42;
                    pendingIndex = world.menuRow;
                    break;
                  }
                  // back to weapon list
                  world.menuMode = 40;
                  world.refreshMenu();
                  break;
                case 60:
                  // Option rows: 1 closes the menu, 2 opens the volume screen (81), 3 the help
                  // text (82), 4 the return-to-title confirmation (33).
                  switch (world.menuCol) {
                    case 1:
                      world.menuMode = 0;
                      break;
                    case 2:
                      setState((short) 81);
                      break;
                    case 3:
                      setState((short) 82);
                      break;
                    case 4:
                      setState((short) 33);
                      break;
                  }
                  break;
              }
              break;
            }
            if (world.shopMode > 0) {//商店界面
              // Shop modes use thousands for the shop (1000 trader, 2000 smith), hundreds for the
              // action and tens for the confirmation step. For example, 1110 is a purchase waiting
              // for the left soft key.
              switch (world.shopMode) {
                case 1000:
                  if (world.shopTab == 0) {
                    world.shopMode = 1100;
                  } else if (world.shopTab == 1) {
                    world.shopMode = 1200;
                  }
                  world.shopCol = 0;
                  world.shopRow = 0;
                  world.refreshShop();
                  break;
                case 1100: {
                  // Slot is shopRow * 10 + shopCol with rows 0..1, so the shop grid has 20 cells.
                  // tradeArgs keeps the slot, unit price (column 5) and the quantity cap (column
                  // 4), and shopCount starts at 1.
                  int slotBuy = world.shopRow * 10 + world.shopCol;
                  if (((ItemTable) world.shopTable).cells[slotBuy][0] > 0
                    && ((ItemTable) world.shopTable).cells[slotBuy][4] > 0) {
                    world.tradeArgs[0] = slotBuy;
                    world.tradeArgs[1] = ((ItemTable) world.shopTable).cells[slotBuy][5];
                    world.tradeArgs[2] = ((ItemTable) world.shopTable).cells[slotBuy][4];
                    world.shopCount = 1;
                    world.shopMode = 1110;
                    break;
                  }
                  ui.showMessage("这是空栏,请选择有效物品");
                  break;
                }
                case 1200: {
                  int slotSell = world.shopRow * 10 + world.shopCol;
                  if (((ItemTable) world.hero.bag).cells[slotSell][0] > 0
                    && ((ItemTable) world.hero.bag).cells[slotSell][4] > 0) {
                    // Type 3 in column 1 marks quest items, which neither shop will take.
                    if (((ItemTable) world.hero.bag).cells[slotSell][1] == 3) {
                      ui.showMessage("这是任务物品,不能买卖!");
                      break;
                    }
                    world.tradeArgs[0] = slotSell;
                    // Items sell for half of column 5 with integer division, so a price of 25
                    // sells for 12. The quantity starts at the whole stack and can be lowered to
                    // 1.
                    world.tradeArgs[1] = ((ItemTable) world.hero.bag).cells[slotSell][5] / 2;
                    world.tradeArgs[2] = ((ItemTable) world.hero.bag).cells[slotSell][4];
                    world.shopCount = ((ItemTable) world.hero.bag).cells[slotSell][4];
                    world.shopMode = 1210;
                    break;
                  }
                  ui.showMessage("这是空栏,请选择有效物品");
                  break;
                }
                case 2000:
                  if (world.shopTab == 0) {
                    world.shopMode = 2100;
                  } else if (world.shopTab == 1) {
                    // Forging costs a flat 200 gold, checked here before the gem grid opens and
                    // charged again when the forge is confirmed.
                    if (world.hero.gold < 200) {
                      ui.showMessage("金不足,锻造一次需要200金");
                      break;
                    }
                    world.shopMode = 2200;
                  }
                  world.shopCol = 0;
                  world.shopRow = 0;
                  world.refreshShop();
                  break;
                case 2100: {
                  // The smith's sell list is one row of weapons, so only shopCol (0..4) is used.
                  // tradeArgs[1] takes the sale value from weapon column 10.
                  int slotSmithSell = world.shopCol;
                  if (((ItemTable) world.hero.weapons).cells[slotSmithSell][0] == 0) {
                    ui.showMessage("这是空栏,请选择有效武器");
                    break;
                  }
                  if (slotSmithSell == world.hero.stats[23]) {
                    ui.showMessage("不能卖出已经装备的武器");
                    break;
                  }
                  world.tradeArgs[0] = slotSmithSell;
                  world.tradeArgs[1] = ((ItemTable) world.hero.weapons).cells[slotSmithSell][10];
                  world.shopMode = 2110;
                  break;
                }
                case 2200: {
                  int slotSmithForge = world.shopRow * 10 + world.shopCol;
                  if (((ItemTable) world.hero.bag).cells[slotSmithForge][0] > 0
                    && ((ItemTable) world.hero.bag).cells[slotSmithForge][4] > 0) {
                    // Only type 0 items are accepted as gems. tradeArgs keeps the bag slot, the
                    // gem's id and a gem count of 1, and shopCount is reused as the weapon cursor
                    // in mode 2210.
                    if (((ItemTable) world.hero.bag).cells[slotSmithForge][1] != 0) {
                      ui.showMessage("这个不是宝石");
                      break;
                    }
                    world.tradeArgs[0] = slotSmithForge;
                    world.tradeArgs[1] = ((ItemTable) world.hero.bag).cells[slotSmithForge][0];
                    world.tradeArgs[2] = 1;
                    world.shopCount = 0;
                    world.shopMode = 2210;
                    world.refreshShop();
                    break;
                  }
                  ui.showMessage("这是空栏,请选择有效物品");
                  break;
                }
                case 2210: {
                  // In mode 2210 shopCount is the weapon row, 0..4. Column 8 counts forges done
                  // and column 9 holds the cap, so a weapon at its cap is refused.
                  int slotWeapon = world.shopCount;
                  if (((ItemTable) world.hero.weapons).cells[slotWeapon][0] == 0) {
                    ui.showMessage("这是空栏,请选择有效武器");
                    break;
                  }
                  if (((ItemTable) world.hero.weapons).cells[slotWeapon][8]
                    >= ((ItemTable) world.hero.weapons).cells[slotWeapon][9]) {
                    ui.showMessage("这把武器已经到达锻造上限");
                    break;
                  }
                  world.tradeArgs[3] = slotWeapon;
                  world.shopMode = 2211;
                  break;
                }
              }
              break;
            }
            // dialogFlags[0] above 0 means a dialog is open; fire is then not passed to the hero.
            if (world.dialogFlags[0] <= 0) {
              world.hero.handleInput(this);
            }
          }
          break;
        }
        switch (state) {
          case 2:
            // Main menu entries: 0 new game, 1 the load slot screen, 2 volume, 3 help, 4 about, 5
            // the exit confirmation.
            switch (menuIndex) {
              case 0:
                // new campaign
                loadGame(0);
                setState((short) 4);
                break;
              case 1:
                setState((short) 110);
                break;
              case 2:
                setState((short) 7);
                break;
              case 3:
                setState((short) 5);
                break;
              case 4:
                setState((short) 6);
                break;
              case 5:
                setState((short) 34);
                break;
            }
            break;
          case 7:
          case 81:
            // Volume 0 or below raises by 5 and plays the tune again. Otherwise volume drops by 5
            // and the tune stops, so the value toggles between the two.
            if (hero.volume <= 0) {
              hero.changeVolume(5);
              hero.playTune(hero.tune);
              break;
            }
            hero.changeVolume(-5);
            hero.stopTune();
            break;
          // state is restored directly rather than through setState, so no side effects run. The
          // held flags are cleared so a key held when the pause began does not keep acting.
          case 9:
            // 从暂停恢复
            paused = false;
            hero.playTune(hero.tune);
            state = previousState;
            fireHeld = 0;
            upHeld = 0;
            downHeld = 0;
            leftHeld = 0;
            rightHeld = 0;
            break;
          case 11:
            setState((short) 2);
            break;
          case 110:
            // Column 1 of a slot summary is its used flag; an empty slot shows the "empty save"
            // notice (111), which fire dismisses back to the list.
            if (saveData.slots[selectedSlot][1] == 0) {
              setState((short) 111);
              break;
            }
            // resumes an existing game
            loadGame(1);
            setState((short) 4);
            break;
          case 111:
            setState((short) 110);
            break;
          case 120:
            if (saveData.slots[selectedSlot][1] == 0) {
              // An empty slot is written at once; if saveGame fails, the screen stays on the slot
              // list (120) instead of showing the success notice (122).
              setState((short) (saveGame(selectedSlot + 1) ? 122 : 120));
              break;
            }
            // slot not free, show dialog
            setState((short) 121);
            break;
          case 122:
            setState((short) 4);
            break;
          case 123:
            setState((short) 4);
            break;
          // Fire on the game-over screen (124) leads to the main menu, which also drops the world.
          case 124:
            setState((short) 2);
            break;
        }
        break;
      case -4:
      case Canvas.KEY_NUM6:
        rightHeld = 1;

        if (4 == state) {
          if (phase == 2) {
            // With the cursor on the tab row (menuCol 0), right moves to the next page, wrapping
            // 60 back to 10. Otherwise it moves the row within the page's bound: skills 0..5,
            // items 0..9, weapons 0..4.
            if (world.menuMode > 0) {//菜单界面
              switch (world.menuMode) {
                case 10:
                  if (world.menuCol == 0) {
                    world.menuMode = 20;
                    world.menuRow = 0;
                  }
                  break;
                case 20:
                  if (world.menuCol == 0) {
                    world.menuMode = 30;
                    world.menuRow = 0;
                    break;
                  }
                  if (world.menuCol == 1 && world.menuRow < 5) {
                    world.menuRow++;
                  }
                  break;
                case 30:
                  if (world.menuCol == 0) {
                    world.menuMode = 40;
                    world.menuRow = 0;
                    break;
                  }
                  if (world.menuCol > 0 && world.menuRow < 9) {
                    world.menuRow++;
                  }
                  break;
                case 40:
                  if (world.menuCol == 0) {
                    world.menuMode = 50;
                    world.menuRow = 0;
                    break;
                  }
                  if (world.menuCol == 1 && world.menuRow < 4) {
                    world.menuRow++;
                  }
                  break;
                case 50:
                  if (world.menuCol == 0) {
                    world.menuMode = 60;
                    world.menuRow = 0;
                    break;
                  }
                  if (world.menuCol == 1) {
                    world.skillTable.next();
                  }
                  break;
                case 60:
                  if (world.menuCol == 0) {
                    world.menuMode = 10;
                    world.menuRow = 0;
                  }
                  break;
              }
              // Runs after every branch so the world rebuilds what the menu shows from the new
              // cursor values.
              world.refreshMenu();
              break;
            }
            if (world.shopMode > 0) {//商店界面
              switch (world.shopMode) {
                case 1100:
                case 1200:
                case 2200:
                  // The 20-cell grids allow columns 0..9, the smith's weapon row allows 0..4, and
                  // the forge's weapon cursor (shopCount) also stops at 4.
                  if (world.shopCol < 9) {
                    world.shopCol++;
                  }
                  world.refreshShop();
                  break;
                case 1110:
                case 1210:
                  // The quantity can't exceed tradeArgs[2], the stock (buying) or stack size
                  // (selling) saved when the item was picked.
                  if (world.shopCount < world.tradeArgs[2]) {
                    world.shopCount++;
                  }
                  break;
                case 2100:
                  if (world.shopCol < 4) {
                    world.shopCol++;
                  }
                  world.refreshShop();
                  break;
                case 2210:
                  if (world.shopCount < 4) {
                    world.shopCount++;
                  }
                  world.refreshShop();
                  break;
              }
              break;
            }
            // Turning is blocked while hero status[8] is between 5 and 8 or a battle timer runs;
            // run applies the same status range to force idling.
            if (world.hero.status[8] >= 5 && world.hero.status[8] <= 8 || world.battle.timer != 0) {
              break;
            }
            // Turn codes follow the key: 0 up, 1 down, 2 left, 3 right.
            world.hero.turn(3);
          }
          break;
        }
        switch (state) {
          case 2:
            menuIndex++;
            // Wraps past the last entry: at 5, right goes to 0.
            if (menuIndex > menuSize) {
              menuIndex = 0;
            }
            break;
        }
        break;
      case -3:
      case Canvas.KEY_NUM4:
        leftHeld = 1;

        if (4 == state) {
          if (phase == 2) {
            // Mirror of the right-key branch: on the tab row, left goes to the previous page,
            // wrapping 10 to 60; otherwise it lowers the row down to 0.
            if (world.menuMode > 0) {//菜单界面
              switch (world.menuMode) {
                case 10:
                  if (world.menuCol == 0) {
                    world.menuMode = 60;
                    world.menuRow = 0;
                  }
                  break;
                case 20:
                  if (world.menuCol == 0) {
                    world.menuMode = 10;
                    world.menuRow = 0;
                    break;
                  }
                  if (world.menuCol == 1 && world.menuRow > 0) {
                    world.menuRow--;
                  }
                  break;
                case 30:
                  if (world.menuCol == 0) {
                    world.menuMode = 20;
                    world.menuRow = 0;
                    break;
                  }
                  if (world.menuCol > 0 && world.menuRow > 0) {
                    world.menuRow--;
                  }
                  break;
                case 40:
                  if (world.menuCol == 0) {
                    world.menuMode = 30;
                    world.menuRow = 0;
                    break;
                  }
                  if (world.menuCol == 1 && world.menuRow > 0) {
                    world.menuRow--;
                  }
                  break;
                case 50:
                  if (world.menuCol == 0) {
                    world.menuMode = 40;
                    world.menuRow = 0;
                    break;
                  }
                  if (world.menuCol == 1) {
                    world.skillTable.previous();
                  }
                  break;
                case 60:
                  if (world.menuCol == 0) {
                    world.menuMode = 50;
                    world.menuRow = 0;
                  }
                  break;
              }
              world.refreshMenu();
              break;
            }
            if (world.shopMode > 0) {//商店界面
              switch (world.shopMode) {
                case 1100:
                case 1200:
                case 2100:
                case 2200:
                  if (world.shopCol > 0) {
                    world.shopCol--;
                  }
                  world.refreshShop();
                  break;
                case 1110:
                case 1210:
                  // A trade quantity never drops below 1, but the forge's weapon cursor may reach
                  // row 0.
                  if (world.shopCount > 1) {
                    world.shopCount--;
                  }//买卖数量
                  break;
                case 2210:
                  if (world.shopCount > 0) {
                    world.shopCount--;
                  }
                  break;
              }
              break;
            }
            if (world.hero.status[8] >= 5 && world.hero.status[8] <= 8 || world.battle.timer != 0) {
              break;
            }
            world.hero.turn(2);
          }
          break;
        }
        switch (state) {
          case 2:
            menuIndex--;
            // Wraps from the first entry to menuSize, so left on 0 shows entry 5.
            if (menuIndex < 0) {
              menuIndex = menuSize;
            }
            break;
        }
        break;
      case -2:
      case Canvas.KEY_NUM8:
        downHeld = 1;

        if (4 == state) {
          if (phase == 2) {
            if (world.menuMode > 0) {//菜单
              switch (world.menuMode) {
                case 10:
                  // Column bounds per page: 10 and 60 allow 0..4, 20, 40 and 50 allow 0..1, and 30
                  // allows 0..2 (tab row plus two item rows). Modes 31 and 41 step through actions
                  // 0..2.
                  if (world.menuCol < 4) {
                    world.menuCol++;
                  }
                  break;
                case 20:
                  if (world.menuCol <= 0) {
                    world.menuCol++;
                  }
                  break;
                case 30:
                  if (world.menuCol < 2) {
                    world.menuCol++;
                  }
                  break;
                case 31:
                case 41:
                  if (world.menuStep < 2) {
                    world.menuStep++;
                  }
                  break;
                case 40:
                  if (world.menuCol <= 0) {
                    world.menuCol++;
                  }
                  break;
                case 50:
                  if (world.menuCol <= 0) {
                    world.menuCol++;
                  }
                  break;
                case 60:
                  if (world.menuCol < 4) {
                    world.menuCol++;
                  }
                  break;
              }
              world.refreshMenu();
              break;
            }
            if (world.shopMode > 0) {//商店界面
              switch (world.shopMode) {
                case 1000:
                  world.shopTab = 1;
                  break;
                case 1100:
                case 1200:
                case 2200:
                  // Grids have only rows 0 and 1, so down simply selects row 1 instead of
                  // incrementing.
                  world.shopRow = 1;
                  world.refreshShop();
                  break;
                case 2000:
                  world.shopTab = 1;
                  break;
              }
              break;
            }
            if (world.hero.status[8] >= 5 && world.hero.status[8] <= 8 || world.battle.timer != 0) {
              break;
            }
            world.hero.turn(1);
          }
          break;
        }
        switch (state) {
          case 5:
          case 6:
          case 82:
            // Text screens (help, about, in-game help) scroll through ui.scroll; down passes -2
            // and up passes -1.
            ui.scroll(-2);
            break;
          case 110:
          case 120:
            // The slot cursor stays within the three slots, 0..2.
            if (selectedSlot < 2) {
              selectedSlot++;
            }
            break;
        }
        break;
      case -1:
      case Canvas.KEY_NUM2:
        upHeld = 1;

        if (4 == state) {
          if (phase == 2) {
            if (world.menuMode > 0) {//菜单界面
              switch (world.menuMode) {
                case 10:
                case 20:
                case 30:
                case 40:
                case 50:
                case 60:
                  if (world.menuCol > 0) {
                    world.menuCol--;
                  }
                  break;
                case 31:
                case 41:
                  if (world.menuStep > 0) {
                    world.menuStep--;
                  }
                  break;
              }
              world.refreshMenu();
              break;
            }
            if (world.shopMode > 0) {//商店界面
              switch (world.shopMode) {
                case 1000:
                  world.shopTab = 0;
                  break;
                case 1100:
                case 1200:
                case 2200:
                  world.shopRow = 0;
                  world.refreshShop();
                  break;
                case 2000:
                  world.shopTab = 0;
                  break;
              }
              break;
            }
            if (world.hero.status[8] >= 5 && world.hero.status[8] <= 8 || world.battle.timer != 0) {
              break;
            }
            world.hero.turn(0);
          }
          break;
        }
        switch (state) {
          case 5:
          case 6:
          case 82:
            ui.scroll(-1);
            break;
          case 110:
          case 120:
            if (selectedSlot > 0) {
              selectedSlot--;
            }
            break;
        }
        break;

      case Canvas.KEY_POUND:
        if (4 == state) {
          // Shortcut keys act only in state 4: the digit is passed as is, with 10 for * and 11 for
          // #.
          handleShortcut(11);
        }
        break;
      case Canvas.KEY_STAR:
        if (4 == state) {
          handleShortcut(10);
        }
        break;
      case Canvas.KEY_NUM0:
        if (4 == state) {
          handleShortcut(0);
        }
        break;
      case Canvas.KEY_NUM1:
        if (4 == state) {
          handleShortcut(1);
        }
        break;
      case Canvas.KEY_NUM3:
        if (4 == state) {
          handleShortcut(3);
        }
        break;
      case Canvas.KEY_NUM7:
        if (4 == state) {
          handleShortcut(7);
        }
        break;
      case Canvas.KEY_NUM9:
        if (4 == state) {
          handleShortcut(9);
        }
        break;
    }

    // Tested after the main switch, and both the detected code and the fixed alternative (-21,
    // -22) are accepted. leftSoftKey stays 0 when no device group matched.
    if (keyCode == leftSoftKey || keyCode == leftSoftKeyAlt) {
      // left soft key
      switch (state) {
        // State 0 leaves for the main menu with the left key raising volume by 5; the right key
        // below lowers it by 5 instead.
        case 0:
          hero.changeVolume(5);
          setState((short) 2);
          break;

        case 4:
          if (phase == 2) {
            if (world.shopMode > 0) {//商店界面
              switch (world.shopMode) {
                case 1110:
                  // Total cost is quantity times unit price; for example 3 items at 30 cost 90 and
                  // are refused when gold is below that.
                  if (world.hero.gold < world.shopCount * world.tradeArgs[1]) {
                    ui.showMessage("您的钱不够");
                    break;
                  }
                  world.hero.gold -= world.shopCount * world.tradeArgs[1];
                  world.hero.bag.add(((ItemTable) world.shopTable).cells[world.tradeArgs[0]][0], world.shopCount);
                  ui.showMessage("购买成功");
                  world.shopMode = 1100;
                  break;
                case 1210:
                  world.hero.bag.take(world.tradeArgs[0], world.shopCount);
                  world.hero.gold += world.shopCount * world.tradeArgs[1];
                  ui.showMessage("成功卖出物品");
                  world.shopMode = 1200;
                  break;
                case 2110:
                  // tradeArgs[3] briefly holds the equipped row. When a weapon before it is
                  // removed, the equipped index moves down one so it still names the same weapon;
                  // for example, selling row 1 with row 3 equipped leaves stats[23] at 2.
                  world.tradeArgs[3] = world.hero.stats[23];
                  world.hero.weapons.removeAt(world.tradeArgs[0]);// 移除
                  if (world.tradeArgs[3] > world.shopCol) {
                    world.hero.stats[23] = world.tradeArgs[3] - 1;
                  }
                  world.hero.gold += world.tradeArgs[1];
                  ui.showMessage("成功卖出武器");
                  world.shopMode = 2100;
                  break;
                case 2211:
                  // Uses up one gem from the saved bag slot, charges 200 gold, then applies the
                  // gem id to the saved weapon row.
                  world.hero.bag.take(world.tradeArgs[0], world.tradeArgs[2]);
                  world.hero.gold -= 200;
                  world.hero.weapons.add(world.tradeArgs[3], world.tradeArgs[1]);
                  ui.showMessage("武器锻造成功");
                  world.shopMode = 2000;
                  break;
              }
              break;
            }
            // The left soft key opens the menu only when no battle, dialog or shop is active. The
            // switch below then handles any confirmation step in the same key press.
            if (world.menuMode == 0 && world.dialogFlags[0] == 0 && world.menuMode == 0 && world.shopMode == 0 && world.battle.timer == 0) {
              world.openMenu();
            }
            switch (world.menuMode) {
              case 11:
                // 确认加属性点
                world.hero.stats[17]--;
                switch (world.menuCol) {
                  case 1:
                    world.hero.stats[19]++;
                    break;
                  case 2:
                    world.hero.stats[20]++;
                    break;
                  case 3:
                    world.hero.stats[21]++;
                    break;
                  case 4:
                    world.hero.stats[22]++;
                    break;
                }
                world.hero.refreshStats();
                world.menuMode = 10;
                break;
              case 21:
                world.hero.stats[18]--;
                world.hero.stats[24 + world.menuRow]++;
                // back to the skill submenu
                world.menuMode = 20;
                break;
              case 32:
                // then remove it
                world.hero.bag.take(pendingIndex, 1);

                // back to the items submenu
                world.menuMode = 30;
                break;
              case 42:
                // store currently equipped
                int equippedIdx = world.hero.stats[23];
                // then remove the weapon
                world.hero.weapons.removeAt(pendingIndex);
                if (equippedIdx > world.menuRow) {
                  world.hero.stats[23] = equippedIdx - 1;
                }
                // back to the weapons submenu
                world.menuMode = 40;
                break;
            }
          }
          break;

        // Confirming the return-to-title question (33) or leaving the game-over screen (124) both
        // go to the main menu.
        case 33:
        case 124:
          setState((short) 2);
          break;
        case 34:
          midlet.exit();
          break;
        case 121:
          // Confirming the overwrite saves to the chosen slot, as the empty-slot path does.
          setState((short) (saveGame(selectedSlot + 1) ? 122 : 120));
          break;
      }
    }
    // right command key
    if (keyCode == rightSoftKey
      || keyCode == rightSoftKeyAlt) {
      switch (state) {
        case 0:
          hero.changeVolume(-5);
          setState((short) 2);
          break;
        case 4:
          // The right soft key steps a shop back one level: a confirmation returns to its list, a
          // list returns to its tab screen, and a tab screen closes the shop.
          if (world.shopMode > 0) {//商店界面
            switch (world.shopMode) {
              case 1000:
                world.shopMode = 0;
                break;
              case 1100:
                world.shopMode = 1000;
                break;
              case 1110:
                world.shopMode = 1100;
                break;
              case 1200:
                world.shopMode = 1000;
                break;
              case 1210:
                world.shopMode = 1200;
                break;
              case 2000:
                world.shopMode = 0;
                break;
              case 2100:
                world.shopMode = 2000;
                break;
              case 2110:
                world.shopMode = 2100;
                break;
              case 2200:
              case 2210:
              case 2211:
                world.shopMode = 2000;
                break;
            }
            break;
          }
          // Confirmation steps cancel back to their page (or to the action list for 32 and 42);
          // any other mode closes the menu.
          switch (world.menuMode) {
            case 11:
              world.menuMode = 10;
              break;
            case 21:
              world.menuMode = 20;
              break;
            case 32:
              world.menuMode = 31;
              break;
            case 42:
              world.menuMode = 41;
              break;
            default:
              world.menuMode = 0;
              break;
          }
          break;
        case 5:
        case 6:
        case 7:
        case 110:
          setState((short) 2);
          break;
        case 33:
          // Assigned directly, so cancelling goes back to the game without the tip load that
          // setState(4) performs.
          state = 4;
          break;
        case 34:
          // Also assigned directly, so cancelling the exit question keeps the menu's tick and
          // selected entry and does not restart the menu music.
          state = 2;
          break;
        case 81:
        case 82:
        case 120:
        case 121:
          // Leaving these screens through setState(4) also loads a random tip resource. phase is
          // unchanged, so the game resumes where it was.
          setState((short) 4);
          break;
      }
    }
    // serviceRepaints makes the pending repaint finish before the key handler returns, so the
    // screen already reflects the change.
    repaint();
    serviceRepaints();
  }

  // 按键释放事件
  protected final void keyReleased(int keyCode) {
    // Clears the held flags that run reads each frame; the right-key branch uses break, which ends
    // the method the same way since nothing follows the switch.
    switch (keyCode) {
      case -5:
      case Canvas.KEY_NUM5:
        fireHeld = 0;
        return;

      case -4:
      case Canvas.KEY_NUM6:
        rightHeld = 0;
        break;

      case -3:
      case Canvas.KEY_NUM4:
        leftHeld = 0;
        return;

      case -2:
      case Canvas.KEY_NUM8:
        downHeld = 0;
        return;

      case -1:
      case Canvas.KEY_NUM2:
        upHeld = 0;
        return;
    }
  }

  // 方向键持续按下,跳过
  protected final void keyRepeated(int keyCode) {
  }

  // 设置游戏当前状态
  public final void setState(short gameStatus) {
    // Runs the setup a state needs and only then stores state. States 0 and 1 restart tick. State
    // 2 drops the world, loads menu images and plays tune 0. State 4 loads a tip. States 5, 6 and
    // 82 reset the text view. All other states are just stored.
    switch (gameStatus) {
      case 0://片头
      case 1://标题
        tick = 0;
        break;

      case 2://主菜单
        world = null;
        // The world is released before the garbage collection call so its memory can be reclaimed
        // before loadStage loads the menu images.
        System.gc();		// make some room for loading data
        images.loadStage(1);
        hero.playTune(0);
        tick = 0; // 重置计数器
        menuIndex = 0; // 默认第0项
        break;

      case 4:
        // 随机载入一条小贴士
        GameUi.loadResource(ui.path_game + String.valueOf(GameCanvas.randomBelow(24)));
        break;

      case 5:
      case 6:
      case 82:
        ui.reset();
        break;
    }

    // Stored last, so the run thread doesn't see the new state before its setup is done.
    state = gameStatus;
  }

  // 启动主循环线程
  final synchronized void start() {
    // Every call replaces gameThread, so a loop started earlier sees the mismatch and stops after
    // its current frame.
    gameThread = new Thread(this);
    gameThread.start();
  }

  // 暂停游戏
  public final void pause() {
    // Returns early on a second call so that previousState is not overwritten with 9 and resume
    // can still restore the real state.
    if (paused) {
      // already paused
      return;
    }
    paused = true;
    hero.stopTune();
    previousState = state; // 记录之前的状态
    state = 9;
  }

  // 画面隐藏
  protected final void hideNotify() {
    // The platform calls hideNotify when the canvas leaves the screen, so the game pauses and
    // stops its music.
    pause();
  }

  // 画面显示
  protected final void showNotify() {
  }

  // 游戏核心主循环
  public final void run() {
    // Each pass times the frame, raises tick, updates the game only in state 4 when not paused,
    // repaints, then waits out the rest of frameDelay.
    Thread thisThread = Thread.currentThread();

    try {
      while (thisThread == gameThread) {
        long startTime = System.currentTimeMillis();//当前系统时间
        tick++;//自定义计数
        if (!paused && state == 4) {//如果游戏没停，进行游戏
          phaseSwitch:
          switch (phase) {
            case 1://载入提示
              // introProgress climbs at most one per frame, so the loading screen lasts at least
              // 50 frames (about 2.5 seconds at 50 ms) even when loading finishes at once.
              if (introProgress < images.loadProgress) {//计数
                introProgress++;
              }
              if (introProgress >= 50 && images.loadProgress >= 50) {//加载好了
                // The current map's tune flag picks the map tune.
                if (GameWorld.tuneFlags[world.currentMap] == 1) {
                  hero.playTune(2);
                } else {
                  hero.playTune(1);
                }
                phase = nextPhase;//进入游戏
              }
              break;
            case 2://游戏交互部分
              try {
                world.step();
                // 等级达到要求时显示新技能图片
                if (world.hero.stats[25] <= 0 && world.hero.stats[14] >= 3) {
                  subSelection = 2;
                  world.hero.stats[25] = 1;
                  GameUi.loadResource("/skill/" + String.valueOf(subSelection));
                  // Phase 4 stops world updates and shows the skill page until the 0 key returns
                  // to phase 2.
                  phase = 4;
                }
                if (world.hero.stats[26] <= 0 && world.hero.stats[14] >= 6) {
                  subSelection = 3;
                  world.hero.stats[26] = 1;
                  GameUi.loadResource("/skill/" + String.valueOf(subSelection));
                  phase = 4;
                }
                if (world.hero.stats[27] <= 0 && world.hero.stats[14] >= 9) {
                  subSelection = 4;
                  world.hero.stats[27] = 1;
                  GameUi.loadResource("/skill/" + String.valueOf(subSelection));
                  phase = 4;
                }
                if (world.hero.stats[28] <= 0 && world.hero.stats[14] >= 12) {
                  subSelection = 5;
                  world.hero.stats[28] = 1;
                  GameUi.loadResource("/skill/" + String.valueOf(subSelection));
                  phase = 4;
                }
                if (world.hero.stats[29] <= 0 && world.hero.stats[14] >= 15) {
                  subSelection = 6;
                  world.hero.stats[29] = 1;
                  GameUi.loadResource("/skill/" + String.valueOf(subSelection));
                  phase = 4;
                }
                world.handleInput(this);
                // An open dialog, menu or shop ends this frame's update right after
                // world.handleInput, before battle, result checks or hero actions.
                if (world.dialogFlags[0] > 0) {
                  break; // 对话阻断所有输入
                }
                if (world.menuMode > 0) {//进入菜单
                  break;
                }
                if (world.shopMode > 0) {//进入商店
                  break;
                }
                // A result of 1 moves to the game-over screen. The rest of this frame still runs,
                // but the next frame skips updates because state is no longer 4.
                if (world.battle.update(world, this) == 1) {
                  setState((short) 124);
                }
                if (world.battle.timer > 0) {
                  break;
                }
                switch (world.checkResult()) {
                  case 1:
                    setState((short) 124);
                    break;

                  case 2:
                    // The label is needed because a plain break here would leave only the inner
                    // switch and the hero update would still run.
                    break phaseSwitch;
                }

                // 角色更新
                world.hero.updateTimers();
                // A death result ends this frame before any command is applied.
                if (world.hero.checkDeath() == 1) {
                  break;
                }
                // Status values 5 to 8 force the hero to idle and ignore held keys, matching the
                // range that blocks turning in keyPressed.
                if (world.hero.status[8] >= 5
                  && world.hero.status[8] <= 8) {
                  world.hero.idle();
                  break;
                }
                world.hero.prepareTurn();
                if (world.hero.status[8] == 3) {
                  break;
                }

                // handle the game commands
                if (this.fireHeld == 1) {
                  world.hero.attack();
                } else if (this.upHeld == 1) {
                  fireHeld = 0;
                  world.hero.moveCursor(0);
                } else if (this.downHeld == 1) {
                  fireHeld = 0;
                  world.hero.moveCursor(1);
                } else if (this.leftHeld == 1) {
                  fireHeld = 0;
                  world.hero.moveCursor(2);
                } else if (this.rightHeld == 1) {
                  fireHeld = 0;
                  world.hero.moveCursor(3);
                } else {
                  world.hero.idle();
                }
              } catch (Exception ex) {
                // An exception inside one frame's update is printed and dropped, so the loop keeps
                // running.
                ex.printStackTrace();
              }
              break;
          }
        }
        // 重绘屏幕
        repaint();
        // 等待
        frameTime = System.currentTimeMillis() - startTime;
        // Example: work taking 12 ms leads to a 38 ms wait, and work taking 50 ms or more only
        // yields. wait must be called while holding the monitor and releases it, so the
        // synchronized keyPressed can run during the wait.
        if (frameTime < frameDelay) {
          synchronized (this) {
            wait(frameDelay - frameTime);
          }
        } else {
          Thread.yield();
        }
      }
    } catch (InterruptedException ex) {
      // The catch is outside the loop, so an interrupt while waiting ends the game loop.
      ex.printStackTrace();
    }
  }

  // 绘制场景
  protected final void paint(Graphics g) {
    // The back icon sits 20 pixels from the right edge and the confirm icon in the middle, 16
    // pixels above the bottom.
    int backIconX = screenWidth - 20, confirmIconX = (screenWidth - 20) / 2,
      iconY = screenHeight - 16;

    switch (state) {
      case 0://片头
        g.setColor(0xFFFFFFFF);
        g.fillRect(0, 0, screenWidth, screenHeight);
        images.drawStageImage(g, 0);
        images.drawConfirmIcon(g, 1, screenHeight - 20);
        // This image region (125, 0, 12 by 11) is the same one the volume screen draws as its
        // empty marker.
        StatusHud.drawImageRegion(g, images.utilImage, 125, 0, 12, 11, screenWidth - 20, screenHeight - 20);
        return;

      case 1://标题
        // Three title images are timed by tick: below 20, 20 to 40 and 41 to 70. At 50 ms per
        // frame that is about 1, 1 and 1.5 seconds.
        if (tick < 20) {
          g.setColor(0xFFFFFF);
          g.fillRect(0, 0, screenWidth, screenHeight);
          images.drawStageImage(g, 1);
          break;
        }
        if (tick >= 20 && tick <= 40) {
          g.setColor(0xFFFFFF);
          g.fillRect(0, 0, screenWidth, screenHeight);
          images.drawStageImage(g, 2);
          break;
        }
        if (tick > 40 && tick <= 70) {
          g.setColor(0xFFFFFF);
          g.fillRect(0, 0, screenWidth, screenHeight);
          images.drawStageImage(g, 3);
          break;
        }
        if (tick > 70) {
          // After tick 70 the paint itself switches to state 0 and draws nothing this time; the
          // next repaint shows the state 0 screen.
          setState((short) 0);
        }
        return;
      case 2:
        drawMenu(g);
        // ui.draw is drawn after the menu so that its overlay lands on top.
        ui.draw(g);
        return;

      case 4:
        drawFrame(g);
        return;

      case 5:
      case 82:
        images.drawBackground(g);
        ui.drawWrapped(g, ui.helpText,
          10, 10, screenWidth - 20, screenHeight - 30, 1);
        images.drawBackIcon(g, backIconX, iconY);
        return;

      case 6:
        images.drawBackground(g);
        ui.drawWrapped(g, ui.aboutText,
          10, 10, screenWidth - 20, screenHeight - 30, 1);
        images.drawBackIcon(g, backIconX, iconY);
        return;

      case 7:
      case 81: {
        images.drawBackground(g);
        // The volume is clamped to 0..5 bars. Zero draws a single empty marker instead.
        int bars = hero.volume;
        // The speaker icon is at x 60. Bars start at x 71, 5 pixels apart, so 3 bars land at 71,
        // 76 and 81.
        StatusHud.drawImageRegion(g, images.utilImage, 111, 0, 10, 14, 60, 100);
        if (bars < 0) {
          bars = 0;
        }
        if (bars > 5) {
          bars = 5;
        }
        if (bars == 0) {
          StatusHud.drawImageRegion(g, images.utilImage, 125, 0, 12, 11, 60, 100);
        } else {
          for (int i = 0; i < bars; i++) {
            StatusHud.drawImageRegion(g, images.utilImage, 121, 0, 4, 14, 71 + i * 5, 100);
          }
        }
        images.drawBackIcon(g, backIconX, iconY);
        images.drawConfirmIcon(g, confirmIconX, iconY);
        return;
      }

      case 9://暂停
        g.setColor(0xFF000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // Centering assumes the text is about 80 pixels wide: on a 240-wide screen it starts at
        // 80.
        ui.drawText(g, "游戏暂停!", (screenWidth - 80) / 2,
          screenHeight / 2, 0xFFF0F000);
        images.drawConfirmIcon(g, confirmIconX, screenHeight - 20);
        break;

      case 11:
        images.drawBackground(g);
        return;

      // 退回到主画面
      case 33:
        drawFrame(g);
        // The game frame is drawn first so the yes/no box appears over the paused scene.
        images.drawButtons(g, 0, 100, screenWidth, 80, 2);
        ui.drawText(g, "是否退到主画面?", 10, 110, 0xFFF01010);
        return;

      // 退出游戏
      case 34:
        drawMenu(g);
        images.drawButtons(g, 0, 100, screenWidth, 80, 2);
        ui.drawText(g, "是否退出游戏?", 10, 110, 0xFFF01010);
        ui.draw(g);
        return;

      // 存档选择
      case 110:
      case 120: {
        images.drawBackground(g);
        // The title is centered using four character widths (charWidth shifted left by 2), one per
        // character of the heading.
        int stringLen = ui.charWidth << 2;
        ui.drawText(g, "选择存档", (screenWidth - stringLen) / 2, 5, 0xFFF0F0F0);
        int[] slotsY = new int[]{30, 80, 130};
        String[] slotsInfo = new String[]{"主角等级:", "主角等级:", "主角等级:"};
        for (int i = 0; i < 3; i++) {
          if (i == selectedSlot) {
            StatusHud.drawDialogBox(g, (screenWidth - 170) / 2, slotsY[i], 170, 40, 0xFF9C7D6B);
          } else {
            StatusHud.drawDialogBox(g, (screenWidth - 170) / 2, slotsY[i], 170, 40, 0xFF2D211A);
          }
          // A slot whose used flag is zero or below shows as empty. Otherwise it shows the serial
          // number and the level byte; for example, summary {5, 1, 7} reads as number 5, level 7.
          if (saveData.slots[i][1] <= 0) {
            slotsInfo[i] = "空";
          } else {
            slotsInfo[i] = "编号:" + saveData.slots[i][0] + "," + slotsInfo[i] + saveData.slots[i][2];
          }
          ui.drawText(g, slotsInfo[i], (screenWidth - 170) / 2 + 5,
            slotsY[i] + 10, 0xFFF0F0F0);
        }
        images.drawConfirmIcon(g, confirmIconX, iconY);
        images.drawBackIcon(g, backIconX, iconY);
        return;
      }

      case 111:
        // The last drawButtons argument is 2 for yes/no questions (33, 34, 121) and 1 for
        // one-button notices like this one.
        images.drawButtons(g, 0, 100, screenWidth, 80, 1);
        ui.drawText(g, "空存档,不能载入", 10, 110, 0xFFF01010);
        return;

      case 121:
        images.drawButtons(g, 0, 100, screenWidth, 80, 2);
        ui.drawText(g, "已有存档,是否覆盖?", 10, 110, 0xFFF01010);
        return;

      case 122:
        images.drawButtons(g, 0, 100, screenWidth, 80, 1);
        ui.drawText(g, "保存成功!", 10, 110, 0xFF10FF10);
        return;

      case 123:
        images.drawButtons(g, 0, 100, screenWidth, 80, 1);
        ui.drawText(g, "教学模式不可保存!", 10, 110, 0xFF10FF10);
        return;

      case 124://游戏结束
        g.setColor(0xFF000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        ui.drawText(g, "游戏结束!", (screenWidth - 80) / 2,
          screenHeight / 2, 0xFFF0F000);
        images.drawConfirmIcon(g, 1, screenHeight - 20);
        return;
    }
  }

  private void drawMenu(Graphics g) {
    // Banner x is 68, or 78 when widthSetting is 208; the arrows sit 10 pixels left of it and 52
    // pixels right of it.
    int h = 68;

    if (widthSetting == 208) {
      h = 78;
    }

    // 绘制背景
    g.setColor(0x000000);
    g.fillRect(0, 0, screenWidth, screenHeight);
    images.drawStageImage(g, 0);
    // Menu entries 0 to 5 map to banner images 1, 2, 4, 5, 6 and 7.
    switch (menuIndex) {
      case 0:
        images.drawTitleBanner(g, 1, h, 183);
        break;
      case 1:
        images.drawTitleBanner(g, 2, h, 183);
        break;
      case 2:
        images.drawTitleBanner(g, 4, h, 183);
        break;
      case 3:
        images.drawTitleBanner(g, 5, h, 183);
        break;
      case 4:
        images.drawTitleBanner(g, 6, h, 183);
        break;
      case 5:
        images.drawTitleBanner(g, 7, h, 183);
        break;
    }

    images.drawLeftArrow(g, h - 10, 185);
    images.drawRightArrow(g, h + 52, 185);
  }

  // 载入游戏
  private void loadGame(int mode) {//mode=0:新游戏, mode=1:读取存档
    // Both modes load the game image set, reset the loading phase and build a fresh GameWorld
    // before anything else touches world.
    images.loadStage(99);//新图片序列
    if (mode == 0) {
      tick = 0;
      resetGame((short) 2);
      world = null;
      world = new GameWorld(images, ui, hero, 21);
      // A new game always starts on map 4 at the fixed position 8, 22.
      world.placeHero(4, 8, 22);
    }
    if (mode == 1) {
      tick = 0;
      resetGame((short) 2);
      world = null;
      world = new GameWorld(images, ui, hero, 21);
      // 载入完整的游戏存档
      int dataIdx = selectedSlot + 1;
      RecordStore recordStore;
      // The reader walks the record with one running offset, in the exact order saveGame writes.
      // An empty store reads nothing and leaves the new world's defaults. An exception part way
      // leaves the fields read so far in place.
      if (dataIdx > 0) {//读入此槽存档进度
        try {
          recordStore = RecordStore.openRecordStore(
            recordStoreNames[dataIdx], true);
          if (recordStore.getNumRecords() > 0) {
            byte[] data = recordStore.getRecord(1);
            int at = 0;
            world.partyCount = data[at] & 0xff;
            at++;
            world.currentMap = data[at] & 0xff;
            at++;
            // 各个区域记录所回复数据
            for (int i = 0; i < world.partyCount; i++) {
              for (int j = 0; j < ((ItemTable) world.zones[i]).cells.length; j++) {
                for (int k = 0; k < 7; k++) {
                  ((ItemTable) world.zones[i]).cells[j][k] = (data[at] & 0xff)
                    + (data[at + 1] << 8);
                  at += 2;
                }
              }
              for (int j = 0; j < ((ItemTable) world.zoneLayers[i]).cells.length; j++) {
                for (int k = 0; k < 7; k++) {
                  ((ItemTable) world.zoneLayers[i]).cells[j][k] = (data[at] & 0xff)
                    + (data[at + 1] << 8);
                  at += 2;
                }
              }
              // Rebuilds each layer from its reloaded cells before the hero is placed.
              world.zoneLayers[i].refresh();
            }
            // 主角数据
            for (int i = 0; i < world.hero.stats.length; i++) {
              world.hero.stats[i] = (data[at] & 0xff) + (data[at + 1] << 8);
              at += 2;
            }
            // 主角状态
            for (int i = 0; i < world.hero.status.length; i++) {
              world.hero.status[i] = (data[at] & 0xff) + (data[at + 1] << 8);
              at += 2;
            }
            // 恢复金币
            world.hero.gold = (data[at] & 0xff) + ((data[at + 1] & 0xff) << 8)
              + ((data[at + 2] & 0xff) << 16) + ((data[at + 3] & 0xff) << 24);
            at += 4;
            //各个表数据
            for (int i = 0; i < ((ItemTable) world.hero.bag).cells.length; i++) {
              for (int j = 0; j < 6; j++) {
                ((ItemTable) world.hero.bag).cells[i][j] = data[at] & 0xff;
                at++;
              }
            }
            ((ItemTable) world.hero.bag).size = data[at] & 0xff;
            at++;
            for (int i = 0; i < ((ItemTable) world.hero.weapons).cells.length; i++) {
              for (int j = 0; j < 11; j++) {
                ((ItemTable) world.hero.weapons).cells[i][j] = data[at] & 0xff;
                at++;
              }
            }
            ((ItemTable) world.hero.weapons).size = data[at] & 0xff;
            at++;
            // 技能
            for (int i = 0; i < ((ItemTable) world.skillTable).cells.length; i++) {
              for (int j = 0; j < 15; j++) {
                ((ItemTable) world.skillTable).cells[i][j] = data[at] & 0xff;
                at++;
              }
            }
            for (int i = 0; i < ((ItemTable) world.battle).cells.length; i++) {
              for (int j = 0; j < 7; j++) {
                ((ItemTable) world.battle).cells[i][j] = data[at] & 0xff;
                at++;
              }
            }
          }
          recordStore.closeRecordStore();
        } catch (Exception ex) {
        }
      }
      // stats[1] and stats[2] are passed in the same argument places as the fixed 8, 22 start
      // position of a new game.
      world.placeHero(world.currentMap, world.hero.stats[1], world.hero.stats[2]);
    }
  }

  public final void resetGame(short next_state) {
    // Zeroing both counters makes phase 1 wait again until the new loading reaches 50.
    introProgress = 0;
    images.loadProgress = 0;
    nextPhase = 2;
    hero.stopTune();
    // 加载提示文字
    GameUi.dialogText = GameUi.loadResource(ui.path_game
      + String.valueOf(randomBelow(20)));
    phase = 1;
  }

  // 游戏进程帧频绘制
  private void drawFrame(Graphics g) {
    // Phase 1 draws the loading screen, phase 2 the game with its overlays, and phase 4 the skill
    // picture page.
    switch (phase) {
      case 1:
        g.setColor(0xFF404040);
        g.fillRect(0, 0, screenWidth, screenHeight);
        ui.drawText(g, "游戏提示", 60, 5, 0xFFFFFF10);
        // 载入提示内容,注意文本分行
        ui.drawWrapped(g, GameUi.dialogText, 5,
          30, StatusHud.screenWidth - 10,
          StatusHud.screenHeight, 0);
        // draw loading progress
        images.drawProgressBar(g, (screenWidth - 100) / 2,
          160, 0, introProgress << 1, 100);
        return;
      case 2:
        // Layers are drawn in order: world, then battle, dialog, menu and shop, then soft-key
        // icons, then the ui overlay last so messages stay on top.
        world.drawWorld(g);
        if (world.battle.timer > 0) {
          world.battle.draw(g);
        }
        if (world.dialogFlags[0] > 0) {
          world.drawDialog(g);
        }
        if (world.menuMode > 0) {
          world.drawMenuPanel(g);
        }
        if (world.shopMode > 0) {
          world.drawShop(g);
        }
        // 画面左右功能文字
        int menu = world.menuMode / 10 - 1;
        int backIconX = screenWidth - 20,
          confirmIconX = (screenWidth - 20) / 2,
          iconY = screenHeight - 15;
        // The menu hint icon at the left appears only when no battle, dialog, menu or shop is
        // active, which is when the left soft key opens the menu.
        if ((world.battle.timer == 0)
          && (world.dialogFlags[0] == 0)
          && (world.menuMode == 0) && (world.shopMode == 0)) {
          StatusHud.drawImageRegion(g, images.utilImage,
            100, 0,
            11, 14, 5, iconY);
        }
        if (world.menuMode > 0) {
          if (menu != 4) {
            images.drawConfirmIcon(g, confirmIconX, iconY);
          }//确定
          images.drawBackIcon(g, backIconX, iconY);//返回
        }
        if (world.shopMode > 0) {
          switch (world.shopMode) {
            case 1110:
            case 1210:
            case 1310:
            case 2110:
            case 2211:
            case 2311:
              // In confirmation steps the confirm icon moves to the left corner, where the left
              // soft key accepts.
              images.drawConfirmIcon(g, 5, iconY);//确定
              images.drawBackIcon(g, backIconX, iconY);//返回
              break;
            default:
              images.drawConfirmIcon(g, confirmIconX, iconY);//确定
              images.drawBackIcon(g, backIconX, iconY);//返回
              break;
          }
        }
        ui.draw(g);
        return;

      case 4:
        world.drawSkillPage(g);
        break;
    }
  }

  // 数字键快捷操作,op为所按数字键(10:*键, 11:#键)
  private void handleShortcut(int op) {

    // The 0 key closes the skill picture page. No other shortcut acts outside phase 2, during a
    // battle, with the menu open or with a dialog showing.
    if (phase == 4 && op == 0) {
      phase = 2;
      return;
    }
    if (phase != 2) {
      return;
    }
    if (world.battle.timer > 0) {
      return;
    }
    if (world.menuMode > 0) {
      return;
    }
    if (world.dialogFlags[0] > 0) {
      return;
    }
    switch (op) {
      case 1:
        // The keypad corner keys 1, 3, 7 and 9 use hero slots 1 to 4.
        world.hero.useSlot(1);
        break;

      case 3:
        world.hero.useSlot(2);
        break;

      case 7:
        world.hero.useSlot(3);
        break;

      case 9:
        world.hero.useSlot(4);
        break;

      case 10:
        // Healing is refused when stats[6] equals stats[7], taken as full health. The bag is
        // searched for the first item of kind 1, and a negative index means none was found.
        if (world.hero.stats[6] == world.hero.stats[7]) {
          ui.showMessage("你不需要治疗");
          break;
        }
        int idx = world.hero.findItem(1);
        if (idx < 0) {
          ui.showMessage("没有治伤药了!");
          break;
        }
        world.hero.useItem(idx);
        break;

      case 11:
        // The # key does the same for stats[12] and stats[13] with item kind 2.
        if (world.hero.stats[12] == world.hero.stats[13]) {
          ui.showMessage("你的内力是满的");
          break;
        }
        idx = world.hero.findItem(2);
        if (idx < 0) {
          ui.showMessage("没有恢复内力的药了!");
          break;
        }
        world.hero.useItem(idx);
        break;
    }
  }

  public static int randomBelow(int maxPlusOne) {
    // Negative values are flipped before the remainder is taken. Example: nextInt gives -37 and
    // maxPlusOne is 20, so the result is 37 % 20 = 17. maxPlusOne must be above zero, because zero
    // makes the remainder throw.
    int result = random.nextInt();
    if (result < 0) {
      result = -result;
    }
    return result % maxPlusOne;
  }

  public static int randomRange(int minimum, int maxMinusOne) {
    // When the range is empty or reversed, minimum is returned without drawing a number.
    if (minimum >= maxMinusOne) {
      return minimum; // < no randomness
    }
    int result = random.nextInt();
    // The span is maxMinusOne - minimum, so (3, 7) gives 3 plus a value from 0 to 3, that is 3..6.
    result = minimum + (Math.abs(result) % (maxMinusOne - minimum));
    return result;
  }

  public static int absValue(int value) {
    return Math.abs(value);
  }


  /**
   * Writes the whole run into the record store for slot dataIdx (1 to 3). Index 0 is the header
   * store, so dataIdx 0 writes nothing. The byte order here must match loadGame field for field,
   * because the reader keeps no tags or lengths and only walks a running offset. Returns false when
   * the slot's store could not be written.
   */
  private boolean saveGame(int dataIdx) {
    int pos = 0;
    // Fails with no world, such as on the main menu, so the caller stays on the slot screen.
    if (world == null) {
      return false;
    }
    if (dataIdx > 0) {
      // 保存整个游戏数据
      byte[] data = new byte[15 * 1024];
      try {
        RecordStore recordStore =
          RecordStore.openRecordStore(recordStoreNames[dataIdx], true);
        // 各个区域
        data[pos] = (byte) world.partyCount;
        pos++;
        data[pos] = (byte) world.currentMap;
        pos++;
        for (int i = 0; i < world.partyCount; i++) {
          for (int j = 0; j < ((ItemTable) world.zones[i]).cells.length; j++) {
            for (int k = 0; k < 7; k++) {
              data[pos] = (byte) ((ItemTable) world.zones[i]).cells[j][k];
              pos++;
              // 16-bit fields are written low byte then high byte, the order loadGame reads them
              // back.
              data[pos] = (byte) (((ItemTable) world.zones[i]).cells[j][k] >> 8);
              pos++;
            }
          }
          for (int j = 0; j < ((ItemTable) world.zoneLayers[i]).cells.length; j++) {
            for (int k = 0; k < 7; k++) {
              data[pos] = (byte) ((ItemTable) world.zoneLayers[i]).cells[j][k];
              pos++;
              data[pos] = (byte) (((ItemTable) world.zoneLayers[i]).cells[j][k] >> 8);
              pos++;
            }
          }
        }
        // 保存主角数据
        for (int i = 0; i < world.hero.stats.length; i++) {
          data[pos] = (byte) world.hero.stats[i];
          pos++;
          data[pos] = (byte) (world.hero.stats[i] >> 8);
          pos++;
        }
        for (int i = 0; i < world.hero.status.length; i++) {
          data[pos] = (byte) world.hero.status[i];
          pos++;
          data[pos] = (byte) (world.hero.status[i] >> 8);
          pos++;
        }
        // Gold takes four bytes, lowest first.
        data[pos] = (byte) world.hero.gold;
        pos++;
        data[pos] = (byte) (world.hero.gold >> 8);
        pos++;
        data[pos] = (byte) (world.hero.gold >> 16);
        pos++;
        data[pos] = (byte) (world.hero.gold >> 24);
        pos++;
        for (int i = 0; i < ((ItemTable) world.hero.bag).cells.length; i++) {
          for (int j = 0; j < 6; j++) {
            data[pos] = (byte) (((ItemTable) world.hero.bag).cells[i][j]);
            pos++;
          }
        }
        data[pos] = (byte) ((ItemTable) world.hero.bag).size;
        pos++;
        for (int i = 0; i < ((ItemTable) world.hero.weapons).cells.length; i++) {
          for (int j = 0; j < 11; j++) {
            data[pos] = (byte) (((ItemTable) world.hero.weapons).cells[i][j]);
            pos++;
          }
        }
        data[pos] = (byte) ((ItemTable) world.hero.weapons).size;
        pos++;
        // 保存技能
        for (int i = 0; i < ((ItemTable) world.skillTable).cells.length; i++) {
          for (int j = 0; j < 15; j++) {
            data[pos] = (byte) ((ItemTable) world.skillTable).cells[i][j];
            pos++;
          }
        }
        for (int i = 0; i < ((ItemTable) world.battle).cells.length; i++) {
          for (int j = 0; j < 7; j++) {
            data[pos] = (byte) ((ItemTable) world.battle).cells[i][j];
            pos++;
          }
        }
        // Record 1 always holds the whole run: it is replaced when present and added on the first
        // save.
        if (recordStore.getNumRecords() > 0) {
          recordStore.setRecord(1, data, 0, pos);
        } else {
          recordStore.addRecord(data, 0, pos);
        }
        recordStore.closeRecordStore();
      } catch (Exception ex) {
        // Nothing was saved, so the slot summary stays as it was.
        return false;
      }
      // Runs only after the record was written. The slot summary gets the next serial from
      // counters[0], the used flag 1 and the level byte, and then the header store is rewritten.
      saveData.counters[0]++;
      saveData.slots[dataIdx - 1][0] = saveData.counters[0];
      saveData.slots[dataIdx - 1][1] = 1;
      saveData.slots[dataIdx - 1][2] = (byte) world.hero.stats[14];
      saveProgress();
    }
    return true;
  }

  // 保存游戏进度(总进度)
  public final boolean saveProgress() {
    // The header record is 20 bytes (8 header, 9 slot summary, 3 counters) written at the start of
    // a 256-byte buffer.
    byte[] data = new byte[256];
    try {
      // The header store is created if absent; it holds a single record that is replaced on each
      // call.
      RecordStore recordStore =
        RecordStore.openRecordStore(recordStoreNames[0], true);
      int at = 0;
      // 写入游戏开头标志
      for (int i = 0; i < 8; i++) {
        data[at] = saveData.header[i];
        at++;
      }
      // 写入各个存档信息
      for (int i = 0; i < 3; i++) {
        for (int j = 0; j < 3; j++) {
          data[at] = saveData.slots[i][j];
          at++;
        }
      }
      // 写入计数器
      for (int i = 0; i < 3; i++) {
        data[at] = saveData.counters[i];
        at++;
      }

      // 写入或更新存盘信息
      if (recordStore.getNumRecords() > 0) {
        recordStore.setRecord(1, data, 0, at);
      } else {
        recordStore.addRecord(data, 0, at);
      }
      recordStore.closeRecordStore();
    } catch (Exception ex) {
      ex.printStackTrace();
      // Any record store error is printed and reported as false; the in-memory summaries are kept
      // either way.
      return false;
    }
    return true;
  }

  // 载入游戏进度(即游戏存档列表)
  private boolean loadSettings() {
    try {
      RecordStore recordStore =
        RecordStore.openRecordStore(recordStoreNames[0], false);
      if (recordStore.getNumRecords() > 0) {
        byte[] data = recordStore.getRecord(1);
        // Reads the same 20-byte layout that saveProgress writes, in the same order.
        int loadIndex2 = 0;
        // 游戏开头标志
        for (int i = 0; i < 8; i++) {
          saveData.header[i] = data[loadIndex2];
          loadIndex2++;
        }
        // 恢复各个存档信息
        for (int i = 0; i < 3; i++) {
          for (int j = 0; j < 3; j++) {
            saveData.slots[i][j] = data[loadIndex2];
            loadIndex2++;
          }
        }
        // 恢复计数器
        for (int i = 0; i < 3; i++) {
          saveData.counters[i] = data[loadIndex2];
          loadIndex2++;
        }
        recordStore.closeRecordStore();
      } else {
        // 还没有存档信息
        recordStore.closeRecordStore();
        return false;
      }
    } catch (Exception ex) {
      return false;
    }
    return true;
  }
}
