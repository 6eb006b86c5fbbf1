/*
 * Keeps the hero's numeric state in the stats and status arrays and turns map input into moves,
 * attacks, potion use and skills, going through world for free tiles, monsters, dialogs and
 * battles. refreshStats derives maximum HP, MP, attack and defence, and addExperience raises
 * levels. The music part plays one looping MIDI tune at a time at the chosen volume.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The hero: his stats, timers, gold, bag and weapons, what he does on the map, and the music
 * with its volume (0 = off).
 */
final class Hero {
  // 音乐
  int volume = 0;// 音量 0..5, 0 为关闭
  int tune = 0;// 当前曲目: 0 标题, 1 和 2 地图
  private Player player = null;

  // 主角数据
  int[] stats;
  int[] status;// 0 行走计时, 1 攻击计时, 8 当前动作
  int gold;
  ItemTable bag;
  ItemTable weapons;
  GameWorld world;

  // 走一步和攻击一次的帧数
  static final int STEP_FRAMES = 3, STRIKE_FRAMES = 4;
  // 方向: 上, 下, 左, 右
  static final int[] DX = {0, 0, -1, 1}, DY = {-1, 1, 0, 0};

  // 主角清零, 背包和武器为空; 音乐设置不变
  void init() {
    stats = new int[30];
    status = new int[9];
    bag = new ItemTable(20, 6);
    weapons = new ItemTable(5, 11);
  }

  // 调节音量
  void changeVolume(int d) {
    volume += d;
    if (volume < 0) {
      volume = 0;
    }
    if (volume > 5) {
      volume = 5;
    }
  }

  // 播放曲目 i
  void playTune(int i) {
    tune = i;
    stopTune();
    // The tune number is kept even when sound is off.
    if (volume <= 0) {
      return;
    }
    try {
      InputStream in = Hero.class.getResourceAsStream("/snd/" + i + ".mid");
      player = Manager.createPlayer(in, "audio/midi");
      // -1 loops the tune until it is closed.
      player.setLoopCount(-1);
      player.realize();
      VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
      if (control != null) {
        // Volume 1 to 5 maps to levels 20 to 100.
        control.setLevel(volume * 20);
      }
      player.start();
    } catch (Exception ex) {
      // 没有声音设备: 游戏继续, 没有音乐
      player = null;
    }
  }

  // 停止音乐
  void stopTune() {
    if (player != null) {
      player.close();
      player = null;
    }
  }

  // 根据等级、属性、技能和武器计算
  void refreshStats() {
    // A new level-1 hero gets 100 HP, 25 MP, attack 9 plus the equipped weapon's base and forge
    // values (10 for the wooden sword), and defence 1.
    stats[7] = 80 + stats[14] * 20 + stats[20] * 10;
    stats[13] = 20 + stats[14] * 5 + stats[22] * 5;
    stats[8] = 5 + stats[14] * 2 + stats[19] * 2 + stats[24] * 2;
    stats[9] = stats[14] + stats[20] + stats[21];
    if (weapons.cells[stats[23]][0] > 0) {
      stats[8] += weapons.cells[stats[23]][5] + weapons.cells[stats[23]][6];
    }
  }

  void turn(int d) {
    stats[0] = d;
  }

  // 向 d 方向走一格
  void moveCursor(int d) {
    stats[0] = d;
    // The facing always changes; the step waits until the step timer from the last move runs out.
    if (status[0] > 0) {
      return;
    }
    int x = stats[1] + DX[d], y = stats[2] + DY[d];
    if (world.isFree(x, y)) {
      stats[1] = x;
      stats[2] = y;
      status[0] = STEP_FRAMES;
    }
  }

  void idle() {
    status[8] = 0;
  }

  void updateTimers() {
    // Slot 8 is the current action, not a timer, so it is left alone.
    for (int i = 0; i < 8; i++) {
      if (status[i] > 0) {
        status[i]--;
      }
    }
  }

  // 攻击结束
  void prepareTurn() {
    if (status[8] == 3 && status[1] <= 0) {
      status[8] = 0;
    }
  }

  int checkDeath() {
    return stats[6] <= 0 ? 1 : 0;
  }

  // 攻击面前的怪物
  void attack() {
    status[8] = 3;
    status[1] = STRIKE_FRAMES;
    // Only a monster on the tile in front starts a battle; the swing happens either way.
    int row = world.monsterAt(stats[1] + DX[stats[0]], stats[2] + DY[stats[0]]);
    if (row >= 0) {
      world.battle.start(row, 0);
    }
  }

  // 与面前的人物或物品对话
  void handleInput(GameCanvas canvas) {
    world.openDialog(stats[1] + DX[stats[0]], stats[2] + DY[stats[0]]);
  }

  // 使用背包第 row 格的药品
  void useItem(int row) {
    int[] item = bag.cells[row];
    if (item[1] != 1) {
      return;
    }
    // Only medicine (type 1) works; effect 1 heals HP, any other effect MP, capped at the maximum:
    // 50 on 60 of 100 HP gives 100.
    int stat = item[2] == 1 ? 6 : 12;
    stats[stat] = Math.min(stats[stat] + item[3], stats[stat + 1]);
    bag.take(row, 1);
  }

  // 第一个 effect 类药品的位置, 没有为 -1
  int findItem(int effect) {
    for (int r = 0; r < bag.cells.length; r++) {
      if (bag.cells[r][0] > 0 && bag.cells[r][1] == 1 && bag.cells[r][2] == effect) {
        return r;
      }
    }
    return -1;
  }

  // 使用技能 n (1..4)
  void useSlot(int n) {
    int[] skill = world.skillTable.cells[n];
    if (stats[24 + n] <= 0) {
      world.ui.showMessage("还没有学会这个技能");
      return;
    }
    if (stats[12] < skill[1]) {
      world.ui.showMessage("内力不足");
      return;
    }
    // Checks go in order learned, MP, target, and MP is spent only once a battle starts.
    int row = world.monsterAt(stats[1] + DX[stats[0]], stats[2] + DY[stats[0]]);
    if (row < 0) {
      world.ui.showMessage("前面没有敌人");
      return;
    }
    stats[12] -= skill[1];
    // The first blow gets power times skill level: 10 for level 1 of skill 1.
    world.battle.start(row, skill[2] * stats[24 + n]);
  }

  // 增加经验, 够了就升级
  void addExperience(int n) {
    stats[15] += n;
    // A loop allows several levels from one gain; the threshold grows by the new level x 50, so
    // 100, then 200, then 350.
    while (stats[15] >= stats[16]) {
      stats[14]++;
      stats[17] += 4;
      stats[18]++;
      stats[16] += stats[14] * 50;
      refreshStats();
      stats[6] = stats[7];
      stats[12] = stats[13];
    }
  }
}
