/**
 * A table of int rows: the bag, the weapons, the skills, the shop goods, a map's events and
 * monsters. A row is in use while its column 0 (the id) is above 0.
 */
class ItemTable {
  // 物品: 名称 | 类型 (0 宝石, 1 药品, 3 任务物品), 效果, 数量, 价格
  static final String[] ITEM_NAMES = {"", "金创药", "回气丹", "赤玉", "书信"};
  /**
   * ITEMS[id] is {type, effect, amount, price}; id 0 is the empty entry.
   */
  static final int[][] ITEMS = {{}, {1, 1, 50, 20}, {1, 2, 30, 30}, {0, 5, 0, 100}, {3, 0, 0, 10}};

  int[][] cells;
  int size = 0;// 使用中的行数
  int cursor = 0;

  ItemTable(int rows, int columns) {
    cells = new int[rows][columns];
  }

  // Bag: n more of item id. The weapon table forges instead: the bag gem id onto weapon row a.
  void add(int a, int n) {
    // Only the weapon table has 11 columns. Here n is a gem id whose effect is added to the forge
    // bonus.
    if (cells[0].length == 11) {
      cells[a][6] += ITEMS[n][1];
      cells[a][8]++;
      return;
    }
    int free = -1;
    // Scanning backwards leaves free at the lowest empty row. A matching id anywhere in the table
    // stacks instead, and a full table adds nothing.
    for (int r = cells.length - 1; r >= 0; r--) {
      if (cells[r][0] == a) {
        cells[r][4] += n;
        return;
      }
      if (cells[r][0] == 0) {
        free = r;
      }
    }
    if (free >= 0) {
      // A bag row is id, type, effect, amount, count and price.
      cells[free] = new int[]{a, ITEMS[a][0], ITEMS[a][1], ITEMS[a][2], n, ITEMS[a][3]};
      size++;
    }
  }

  // 减少数量, 到 0 时清空此行
  void take(int row, int n) {
    cells[row][4] -= n;
    if (cells[row][4] <= 0) {
      cells[row] = new int[cells[row].length];
      size--;
    }
  }

  // 移除一行, 后面的行向前移
  void removeAt(int row) {
    for (int r = row; r < cells.length - 1; r++) {
      cells[r] = cells[r + 1];
    }
    // After the shift, cells[row] is the next row, which has the same length.
    cells[cells.length - 1] = new int[cells[row].length];
    refresh();
  }

  void refresh() {
    size = 0;
    for (int r = 0; r < cells.length; r++) {
      if (cells[r][0] > 0) {
        size++;
      }
    }
  }

  void next() {
    if (cursor < cells.length - 1) {
      cursor++;
    }
  }

  void previous() {
    if (cursor > 0) {
      cursor--;
    }
  }
}
