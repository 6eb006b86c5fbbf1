/*
 * Loads UTF-8 text resources, reads a two-line device config, and draws plain, wrapped and
 * scrolled text plus a timed centred message. init must set the font before any drawing, since
 * drawText and every width check use it. lines splits text by pixel width, and drawWrapped draws
 * that list, clipped, from the first line or from scrollLine, which scroll moves.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text on screen: resources read as UTF-8 text, the phone's config, one-line and wrapped text,
 * and the short message shown over the screen.
 */
final class GameUi {
  static String loadedText = null;// 最近载入的文本
  static String[] deviceInfo = new String[]{"", ""};// [0]机型, [1]屏幕宽度
  static String dialogText = null;// 对话框、提示或确认的文字

  String helpText = null;// 帮助文字
  String aboutText = null;// 关于文字
  String path_game = "/tip/";// 小贴士路径
  int charWidth = 12;// 一个汉字的宽度

  private StatusHud images;
  private Font font;
  private int scrollLine = 0;// 滚动的行数
  private String message = null;
  private long messageEnd = 0;

  GameUi(StatusHud images) {
    this.images = images;
  }

  // 选择字体
  void init() {
    font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    charWidth = font.charWidth('\u4e2d');
  }

  // 载入文本资源, 没有时为 null
  static String loadResource(String path) {
    // Reset first, so a missing resource or a read error leaves null here; every call replaces the
    // shared text that GameWorld.drawSkillPage draws.
    loadedText = null;
    try {
      InputStream in = GameUi.class.getResourceAsStream(path);
      if (in == null) {
        return null;
      }
      byte[] data = new byte[1024];
      int size = 0;
      for (int n; (n = in.read(data, size, data.length - size)) > 0; ) {
        size += n;
        // Doubling when full keeps the next read's length above 0: 1024 bytes grow to 2048, then
        // 4096.
        if (size == data.length) {
          byte[] more = new byte[size * 2];
          System.arraycopy(data, 0, more, 0, size);
          data = more;
        }
      }
      in.close();
      loadedText = new String(data, 0, size, "UTF-8");
    } catch (Exception ex) {
    }
    return loadedText;
  }

  // 机型配置: 第一行机型 (NK, SE, MT), 第二行屏幕宽度
  static void parseConfig(String text) {
    if (text == null) {
      return;
    }
    int start = 0;
    for (int i = 0; i < deviceInfo.length && start <= text.length(); i++) {
      int end = text.indexOf('\n', start);
      if (end < 0) {
        end = text.length();
      }
      // trim also drops a '\r'; e.g. "NK\n240" gives NK and 240, and lines past the second are
      // ignored.
      deviceInfo[i] = text.substring(start, end).trim();
      start = end + 1;
    }
  }

  void showMessage(String s) {
    message = s;
    // draw shows it until two seconds have passed.
    messageEnd = System.currentTimeMillis() + 2000;
  }

  // 绘制提示信息
  void draw(Graphics g) {
    if (message == null || System.currentTimeMillis() > messageEnd) {
      return;
    }
    int w = font.stringWidth(message) + 20;
    int x = (StatusHud.screenWidth - w) / 2, y = StatusHud.screenHeight / 2 - 15;
    images.drawFramedBox(g, x, y, w, 30);
    drawText(g, message, x + 10, y + 15 - font.getHeight() / 2, 0xFFFFFFFF);
  }

  void drawText(Graphics g, String s, int x, int y, int argb) {
    g.setFont(font);
    // The mask drops the alpha byte so callers can pass ARGB constants.
    g.setColor(argb & 0xFFFFFF);
    g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
  }

  // mode 1: 使用滚动行数, mode 0: 从第一行开始
  void drawWrapped(Graphics g, String s, int x, int y, int w, int h, int mode) {
    if (s == null) {
      return;
    }
    Vector lines = lines(s, w);
    if (scrollLine >= lines.size()) {
      // A scroll past the end is pulled back to the last line.
      scrollLine = lines.size() - 1;
    }
    int first = mode == 1 ? scrollLine : 0;
    int lineHeight = font.getHeight();
    g.setClip(x, y, w, h);
    for (int i = first; i < lines.size() && (i - first) * lineHeight < h; i++) {
      drawText(g, (String) lines.elementAt(i), x, y + (i - first) * lineHeight, 0xFFFFFFFF);
    }
    // Restores the full-screen clip so later drawing is not cut to the box.
    g.setClip(0, 0, StatusHud.screenWidth, StatusHud.screenHeight);
  }

  // Splits s into lines no wider than w: '\n' breaks, a CJK character may end a line anywhere,
  // other text breaks after its last space.
  Vector lines(String s, int w) {
    Vector lines = new Vector();
    int start = 0, width = 0, lastSpace = -1;
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '\n') {
        lines.addElement(s.substring(start, i));
        start = i + 1;
        width = 0;
        lastSpace = -1;
        continue;
      }
      width += font.charWidth(c);
      // i > start keeps at least one character per line, so a single character wider than w still
      // goes out alone.
      if (width > w && i > start) {
        // Characters below U+2E80 break after the last space; others break right before c. E.g.
        // with 12-px characters and w 30, "中中中" gives "中中", and the third starts the next line
        // with width 12.
        int end = c < 0x2E80 && lastSpace > start ? lastSpace + 1 : i;
        lines.addElement(s.substring(start, end));
        start = end;
        width = font.substringWidth(s, start, i + 1 - start);
        lastSpace = -1;
      }
      if (c == ' ') {
        lastSpace = i;
      }
    }
    if (start < s.length()) {
      lines.addElement(s.substring(start));
    }
    return lines;
  }

  // -1: 向上一行, -2: 向下一行
  void scroll(int key) {
    if (key == -1 && scrollLine > 0) {
      scrollLine--;
    }
    if (key == -2) {
      scrollLine++;
    }
  }

  void reset() {
    scrollLine = 0;
  }
}
