/*
 * Forwards a region draw to Graphics.drawRegion with the same source, transform, position and
 * anchor, skipping it when the image is null.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SpriteDrawer {

  // A missing image (null) draws nothing.
  static void drawRegion(Graphics g, Image image, int sx, int sy, int w, int h,
                         int transform, int dx, int dy, int anchor) {
    if (image != null) {
      g.drawRegion(image, sx, sy, w, h, transform, dx, dy, anchor);
    }
  }
}
