// 存档列表: 开头标志, 3个存档(编号, 是否使用, 主角等级), 计数器
final class SaveData {
  /**
   * All sizes are fixed: 8 header bytes, 3 slots of 3 bytes and 3 counters.
   */
  byte[] header = new byte[8];
  byte[][] slots = new byte[3][3];
  byte[] counters = new byte[3];
}
