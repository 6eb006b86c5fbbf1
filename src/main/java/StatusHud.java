/*
 * Loads a fixed set of UI sprite sheets when constructed, then draws HUD pieces by copying
 * rectangles out of them through drawImageRegion. The number renderers step through decimal place
 * values from a fixed largest divisor downward and skip leading zeros. Each returns the x just
 * past its last glyph, so callers such as drawPair and drawTimeValue can chain them. Screen size
 * lives in static fields set by the constructor and is used for centring. loadStage replaces the
 * per-stage image array that drawStageImage reads, so it must run before drawStageImage.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class StatusHud {

	/**
	 * Static, so every instance shares it and the most recently constructed instance sets it.
	 */
	public static int screenWidth;
	public static int screenHeight;
	
	/**
	 * Written only by loadStage, which climbs it in equal integer steps and finishes at exactly
	 * 50.
	 */
	public int    loadProgress;
	public Image utilImage = null;
	private Image rectImage = null;
	public Image rectImage2 = null;
	private Image fontImage = null;
	private Image numImage = null;
	private Image numImage2 = null;
	public Image missImage = null;
	public Image missImage2 = null;
	private Image barImage;
	/**
	 * Per-stage images, indexed in the order of the path list that loadStage chose; null after
	 * stage 99.
	 */
	private Image[] images = null;
	/**
	 * Incremented once per drawSmallButton call.
	 */
	private int drawCount = 0;

	/**
	 * loadImage returns null instead of throwing, so any sheet that fails to load leaves its field
	 * null.
	 */
	StatusHud(int width, int height) {
		StatusHud.screenWidth = width;
		StatusHud.screenHeight = height;
		this.utilImage = loadImage("/UI/1util.png");
		this.rectImage = loadImage("/UI/1rect.png");
		this.rectImage2 = loadImage("/UI/2rect.png");
		this.fontImage = loadImage("/UI/1fnt.png");
		this.numImage = loadImage("/UI/num.png");
		this.numImage2 = loadImage("/UI/num2.png");
		this.missImage = loadImage("/UI/miss.png");
		this.missImage2 = loadImage("/UI/miss2.png");
		this.barImage = loadImage("/UI/bar.png");
	}

	/**
	 * Stage 99 only releases the stage images. Other stages load their path list into images and
	 * set loadProgress from 0 up to 50.
	 */
	public final void loadStage(int stage) {
		String[] paths = new String[2];
		loadProgress = 0;
		if (stage == 0) {
			paths = new String[]{"/SYS/1snd.p","/SYS/1sp1.png","/SYS/1sp2.png","/SYS/dev.png"};
		}
		if (stage == 1) {
			paths = new String[]{"/SYS/1tit1.png","none"};
		}
		if (stage == 99) {
			if (this.images != null) {
				for (int i = 0; i < this.images.length; ++i) {
					if (this.images[i] != null) {
						this.images[i] = null;
					}
				}
			}
			this.images = null;
			return;
		}
		// The old array is dropped and a collection requested before the new images load, so the
		// previous stage's images can be reclaimed first.
		this.images = null;
		System.gc();
		this.images = new Image[paths.length];
		for (int i = 0; i < paths.length; ++i) {
			this.images[i] = loadImage(paths[i]);
			// Integer division drops the remainder: with four paths each step adds 12 and reaches
			// 48, so the assignment below forces the final value to 50. With two paths, 25 per
			// step reaches 50 directly.
			this.loadProgress += 50 / paths.length;
		}
		this.loadProgress = 50;
	}

	/**
	 * A value of zero or more gets a 5x5 prefix glyph and the number shifted right by 8px. A
	 * negative value relies on drawNumber's own minus sign.
	 */
	public final void drawTimeValue(Graphics graphics, int x, int y, long value) {
		if (value >= 0L) {
			drawImageRegion(graphics, this.utilImage, 58, 9, 5, 5, x, y + 2);
			this.drawNumber(graphics, x + 8, y, value);
		} else {
			this.drawNumber(graphics, x, y, value);
		}
	}

	/**
	 * Digits are 6x9 tiles in utilImage row 0, with digit d at source x d*6, each advancing 7px.
	 * Zero is handled up front because the loop below never marks the number as started when the
	 * value is 0.
	 */
	public final int drawNumber(Graphics graphics, int x, int y, long value) {
		int started = 0;
		if (value == 0L) {
			drawImageRegion(graphics, this.utilImage, 0, 0, 6, 9, x, y);
			x += 7;
			return x;
		}
		if (value < 0L) {
			drawImageRegion(graphics, this.utilImage, 35, 9, 6, 3, x, y + 3);
			x += 7;
			value = -value;
		}
		// Trace for 305: quotients by 100000 down to 1000 are 0, so nothing is drawn. At 100 the
		// quotient is 3, which starts the number. The 0 at 10 is still drawn because started stays
		// 1, then 5 follows, for 21px in all. A value of 1000000 or more gives a first quotient
		// above 9, which matches no case but still advances x.
		for (long divisor=100000L; divisor > 0L;divisor /= 10L ) {
			if (value / divisor > 0L) {
				started = 1;
			}
			int digit = (int)(value / divisor);
			value %= divisor;
			if (started == 1) {
				switch (digit) {
				case 0:
					drawImageRegion(graphics, this.utilImage, 0, 0, 6, 9, x, y);
					break;
				case 1:
					drawImageRegion(graphics, this.utilImage, 6, 0, 6, 9, x, y);
					break;
				case 2:
					drawImageRegion(graphics, this.utilImage, 12, 0, 6, 9, x, y);
					break;
				case 3:
					drawImageRegion(graphics, this.utilImage, 18, 0, 6, 9, x, y);
					break;
				case 4:
					drawImageRegion(graphics, this.utilImage, 24, 0, 6, 9, x, y);
					break;
				case 5:
					drawImageRegion(graphics, this.utilImage, 30, 0, 6, 9, x, y);
					break;
				case 6:
					drawImageRegion(graphics, this.utilImage, 36, 0, 6, 9, x, y);
					break;
				case 7:
					drawImageRegion(graphics, this.utilImage, 42, 0, 6, 9, x, y);
					break;
				case 8:
					drawImageRegion(graphics, this.utilImage, 48, 0, 6, 9, x, y);
					break;
				case 9:
					drawImageRegion(graphics, this.utilImage, 54, 0, 6, 9, x, y);
					break;
				}
				x += 7;
			}
		}
		return x;
	}

	/**
	 * The separator is 6x5, offset 2px down to sit within the 9px digit height, and the cursor
	 * moves 6px past it.
	 */
	public final int drawPair(Graphics graphics, int x, int y, long first, long second) {
		x = this.drawNumber(graphics, x, y, first);
		drawImageRegion(graphics, this.utilImage, 42, 9, 6, 5, x, y + 2);
		x += 6;
		x = this.drawNumber(graphics, x, y, second);
		return x;
	}

	/**
	 * Same scheme as drawNumber with 3x5 digits in utilImage row 9, each advancing 4px. The
	 * divisor starts at 1000000000, so up to ten digits render.
	 */
	public final int drawSmallNumber(Graphics graphics, int x, int y, long value) {
		int started = 0;
		if (value == 0L) {
			drawImageRegion(graphics, this.utilImage, 0, 9, 3, 5, x, y);
			x += 4;
			return x;
		}
		if (value < 0L) {
			drawImageRegion(graphics, this.utilImage, 35, 13, 3, 1, x, y + 2);
			x += 4;
			value = -value;
		}
		for (long divisor=1000000000L; divisor > 0L;divisor /= 10L ) {
			if (value / divisor > 0L) {
				started = 1;
			}
			int digit = (int)(value / divisor);
			value %= divisor;
			if (started == 1) {
				switch (digit) {
				case 0:
					drawImageRegion(graphics, this.utilImage, 0, 9, 3, 5, x, y);
					break;
				case 1:
					drawImageRegion(graphics, this.utilImage, 3, 9, 3, 5, x, y);
					break;
				case 2:
					drawImageRegion(graphics, this.utilImage, 6, 9, 3, 5, x, y);
					break;
				case 3:
					drawImageRegion(graphics, this.utilImage, 9, 9, 3, 5, x, y);
					break;
				case 4:
					drawImageRegion(graphics, this.utilImage, 12, 9, 3, 5, x, y);
					break;
				case 5:
					drawImageRegion(graphics, this.utilImage, 15, 9, 3, 5, x, y);
					break;
				case 6:
					drawImageRegion(graphics, this.utilImage, 18, 9, 3, 5, x, y);
					break;
				case 7:
					drawImageRegion(graphics, this.utilImage, 21, 9, 3, 5, x, y);
					break;
				case 8:
					drawImageRegion(graphics, this.utilImage, 24, 9, 3, 5, x, y);
					break;
				case 9:
					drawImageRegion(graphics, this.utilImage, 27, 9, 3, 5, x, y);
					break;
				}
				x += 4;
			}
		}
		return x;
	}

	/**
	 * Values of zero or below draw only the zero tile, so negative numbers lose their sign and
	 * magnitude.
	 */
	public final int drawLargeNumber(Graphics graphics, int x, int y, long value, int sheet) {
		int started = 0;
		if (value <= 0L) {
			drawImageRegion(graphics, sheet == 1 ? this.numImage : this.numImage2, 0, 0, 13, 13, x, y);
			x += 13;
			return x;
		}
		// Tiles are 13x13, with digit d at source x d*13. They are laid edge to edge with no gap.
		// sheet 1 selects numImage, and any other value selects numImage2.
		for (long divisor=100000L; divisor > 0L; divisor /= 10L) {
			if (value / divisor > 0L) {
				started = 1;
			}
			int digit = (int)(value / divisor);
			value %= divisor;
			if (started == 1) {
				if (sheet == 1) {
					drawImageRegion(graphics, this.numImage, digit * 13, 0, 13, 13, x, y);
				} else {
					drawImageRegion(graphics, this.numImage2, digit * 13, 0, 13, 13, x, y);
				}
				x += 13;
			}
		}
		return x;
	}

	public final void drawLeftArrow(Graphics graphics, int x, int y) {
		drawImageRegion(graphics, this.utilImage, 60, 0, 7, 9, x, y);
	}

	public final void drawRightArrow(Graphics graphics, int x, int y) {
		drawImageRegion(graphics, this.utilImage, 67, 0, 7, 9, x, y);
	}

	public final void drawConfirmIcon(Graphics graphics, int x, int y) {
		drawImageRegion(graphics, this.utilImage, 74, 0, 12, 9, x, y);
	}

	public final void drawBackIcon(Graphics graphics, int x, int y) {
		drawImageRegion(graphics, this.utilImage, 86, 0, 14, 11, x, y);
	}

	/**
	 * The third argument picks a 3px-tall row of barImage (row*3). The fill is clamped to the
	 * track length.
	 */
	public final void drawProgressBar(Graphics graphics, int x, int y, int row, int fill, int length) {
		int srcY = row * 3;
		if (fill > length) {
			fill = length;
		}
		// The empty track is drawn one pixel column at a time, the whole length.
		for (int i = 0; i < length; ++i) {
			// Each track column repeats the same 1x5 slice of utilImage.
			drawImageRegion(graphics, this.utilImage, 55, 9, 1, 5, x + i, y);
		}
		// The fill is copied in pieces no wider than 50px, starting at source x 0 of the chosen
		// row. For a fill of 120, pieces of 50, 50 and 20 land at x, x+50 and x+100. A fill of
		// zero or less skips the loop.
		int i = x;
		while (fill > 0) {
			if (fill >= 50) {
				drawImageRegion(graphics, this.barImage, 0, srcY, 50, 3, i, y + 1);
			} else {
				drawImageRegion(graphics, this.barImage, 0, srcY, fill, 3, i, y + 1);
			}
			fill -= 50;
			i += 50;
		}
		// The end caps are drawn last, so they cover the track and fill beneath them at both ends.
		drawImageRegion(graphics, this.utilImage, 53, 9, 2, 5, x, y);
		drawImageRegion(graphics, this.utilImage, 56, 9, 2, 5, x + length - 2, y);
	}

	/**
	 * Draws only the fill in one copy, without the track or caps that drawProgressBar adds. Zero
	 * or negative fill draws nothing.
	 */
	public final void drawBarFill(Graphics graphics, int x, int y, int row, int fill, int length) {
		if (fill <= 0) {
			return;
		}
		int srcY = row * 3;
		if (fill > length) {
			fill = length;
		}
		drawImageRegion(graphics, this.barImage, 0, srcY, fill, 3, x, y);
	}

	public final void drawFramedBox(Graphics graphics, int x, int y, int width, int height) {
		// Three nested outlines go on top of the fill. The 9x9 corner piece is then mirrored or
		// rotated into each corner at width-8 and height-8, so it covers where the outlines meet.
		graphics.setColor(-9875648);
		graphics.fillRect(x, y, width, height);
		graphics.setColor(-3865);
		graphics.drawRect(x + 2, y + 2, width - 4, height - 4);
		graphics.setColor(-12177888);
		graphics.drawRect(x + 3, y + 3, width - 6, height - 6);
		graphics.setColor(-12177888);
		graphics.drawRect(x + 1, y + 1, width - 2, height - 2);
		graphics.drawRegion(this.rectImage, 0, 0, 9, 9, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
		graphics.drawRegion(this.rectImage, 0, 0, 9, 9, Sprite.TRANS_MIRROR, x + width - 8, y, Graphics.TOP | Graphics.LEFT);
		graphics.drawRegion(this.rectImage, 0, 0, 9, 9, Sprite.TRANS_ROT270, x, y + height - 8, Graphics.TOP | Graphics.LEFT);
		graphics.drawRegion(this.rectImage, 0, 0, 9, 9, Sprite.TRANS_ROT180, x + width - 8, y + height - 8, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Like drawFramedBox but with a caller-chosen fill. Under MIDP, drawRect covers width+1 by
	 * height+1 pixels, so the outermost outline reaches one pixel past the fill.
	 */
	public final void drawColorBox(Graphics graphics, int x, int y, int width, int height, int color) {
		graphics.setColor(color);
		graphics.fillRect(x, y, width, height);
		graphics.setColor(-16777216);
		graphics.drawRect(x, y, width, height);
		graphics.setColor(-1385003);
		graphics.drawRect(x + 1, y + 1, width - 2, height - 2);
		graphics.setColor(-9875648);
		graphics.drawRect(x + 2, y + 2, width - 4, height - 4);
		graphics.drawRegion(this.rectImage, 0, 0, 9, 9, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
		graphics.drawRegion(this.rectImage, 0, 0, 9, 9, Sprite.TRANS_MIRROR, x + width - 8, y, Graphics.TOP | Graphics.LEFT);
		graphics.drawRegion(this.rectImage, 0, 0, 9, 9, Sprite.TRANS_ROT270, x, y + height - 8, Graphics.TOP | Graphics.LEFT);
		graphics.drawRegion(this.rectImage, 0, 0, 9, 9, Sprite.TRANS_ROT180, x + width - 8, y + height - 8, Graphics.TOP | Graphics.LEFT);
	}

	public final void drawBackground(Graphics graphics) {
		// Fills the whole screen, using the static size set by the constructor.
		this.drawColorBox(graphics, 0, 0, screenWidth, screenHeight, -9875648);
	}

	public final void drawTitleBanner(Graphics graphics, int id, int x, int y) {
		// Each tile is 25x13 from column 0 of fontImage, selected by source y in 13px steps.
		// Two-tile ids place the second tile at x+24, overlapping by 1px. Ids 14 to 19 draw a
		// single tile, and ids with no case draw nothing.
		switch (id) {
		case 1: {
			drawImageRegion(graphics, this.fontImage, 0, 26, 25, 13, x, y);
			drawImageRegion(graphics, this.fontImage, 0, 0, 25, 13, x + 24, y);
			break;
		}
		case 2: {
			drawImageRegion(graphics, this.fontImage, 0, 13, 25, 13, x, y);
			drawImageRegion(graphics, this.fontImage, 0, 0, 25, 13, x + 24, y);
			break;
		}
		case 4: {
			drawImageRegion(graphics, this.fontImage, 0, 0, 25, 13, x, y);
			drawImageRegion(graphics, this.fontImage, 0, 143, 25, 13, x + 24, y);
			break;
		}
		case 5: {
			drawImageRegion(graphics, this.fontImage, 0, 0, 25, 13, x, y);
			drawImageRegion(graphics, this.fontImage, 0, 39, 25, 13, x + 24, y);
			break;
		}
		case 6: {
			drawImageRegion(graphics, this.fontImage, 0, 52, 25, 13, x, y);
			drawImageRegion(graphics, this.fontImage, 0, 0, 25, 13, x + 24, y);
			break;
		}
		case 7: {
			drawImageRegion(graphics, this.fontImage, 0, 65, 25, 13, x, y);
			drawImageRegion(graphics, this.fontImage, 0, 0, 25, 13, x + 24, y);
			break;
		}
		case 8: {
			drawImageRegion(graphics, this.fontImage, 0, 78, 25, 13, x, y);
			drawImageRegion(graphics, this.fontImage, 0, 0, 25, 13, x + 24, y);
			break;
		}
		case 9: {
			drawImageRegion(graphics, this.fontImage, 0, 91, 25, 13, x, y);
			drawImageRegion(graphics, this.fontImage, 0, 0, 25, 13, x + 24, y);
			break;
		}
		case 10: {
			drawImageRegion(graphics, this.fontImage, 0, 104, 25, 13, x, y);
			drawImageRegion(graphics, this.fontImage, 0, 0, 25, 13, x + 24, y);
			break;
		}
		case 11: {
			drawImageRegion(graphics, this.fontImage, 0, 117, 25, 13, x, y);
			drawImageRegion(graphics, this.fontImage, 0, 0, 25, 13, x + 24, y);
			break;
		}
		case 12: {
			drawImageRegion(graphics, this.fontImage, 0, 104, 25, 13, x, y);
			drawImageRegion(graphics, this.fontImage, 0, 130, 25, 13, x + 24, y);
			break;
		}
		case 14: {
			drawImageRegion(graphics, this.fontImage, 0, 156, 25, 13, x, y);
			break;
		}
		case 15: {
			drawImageRegion(graphics, this.fontImage, 0, 169, 25, 13, x, y);
			break;
		}
		case 16: {
			drawImageRegion(graphics, this.fontImage, 0, 91, 25, 13, x, y);
			break;
		}
		case 17: {
			drawImageRegion(graphics, this.fontImage, 0, 182, 25, 13, x, y);
			break;
		}
		case 18: {
			drawImageRegion(graphics, this.fontImage, 0, 195, 25, 13, x, y);
			break;
		}
		case 19: {
			drawImageRegion(graphics, this.fontImage, 0, 208, 25, 13, x, y);
			break;
		}
		}
	}

	public static void drawDialogBox(Graphics graphics, int x, int y, int width, int height, int color) {
		graphics.setColor(color);
		// Fill and outlines are drawn at a fixed 170x40 size with three nested outlines.
		graphics.fillRect(x, y, 170, 40);
		graphics.setColor(-11984384);
		graphics.drawRect(x, y, 170, 40);
		graphics.setColor(-9564);
		graphics.drawRect(x + 1, y + 1, 168, 38);
		graphics.setColor(-11984384);
		graphics.drawRect(x + 2, y + 2, 166, 36);
	}

	private void drawSmallButton(Graphics graphics, int x, int y, int label, int n4) {
		// The label is inset 8px right and 4px down inside the 40x20 box.
		this.drawColorBox(graphics, x, y, 40, 20, -9875648);
		this.drawTitleBanner(graphics, label, x + 8, y + 4);
		drawCount++;
	}

	/**
	 * Buttons are 40x20 and sit 25px above the panel bottom, which leaves a 5px margin. A single
	 * button is centred. A pair is placed 10px in from each side: width-50 plus the 40px width leaves
	 * 10px.
	 */
	public final void drawButtons(Graphics graphics, int x, int y, int width, int height, int count) {
		// Labels 15 and 16 are single-tile ids in drawTitleBanner.
		this.drawColorBox(graphics, 0, y, width, height, -13819622);
		if (count == 1) {
			// Centred on the screen width, not the panel: with screenWidth 176 the button sits at
			// (176-40)/2 = 68.
			this.drawSmallButton(graphics, (screenWidth - 40) / 2, y + height - 25, 15, 0);
		}
		if (count == 2) {
			this.drawSmallButton(graphics, 10, y + height - 25, 15, 0);
			this.drawSmallButton(graphics, width + 0 - 50, y + height - 25, 16, 0);
		}
	}

	/**
	 * Returns null on any load failure. Callers receive no exception and must allow for a null
	 * image.
	 */
	public static Image loadImage(String path) {
		Image image = null;
		InputStream inputStream = null;
		if (path.endsWith("p")) {
			// resources ending in "p" carry a 5-byte header before the image data
			try {
				// Resources are looked up through String's class, so absolute paths resolve from
				// the classpath root.
				inputStream = "0".getClass().getResourceAsStream(path);
				inputStream.skip(5L);
				image = Image.createImage(inputStream);
			}
			catch (Exception pEx) {
			}
			// Closing happens in its own try so that a stream that never opened, and throws on
			// close, is still ignored and the method returns.
			try {
				inputStream.close();
			}
			catch (Exception closeEx) {
			}

		}
		else {
			try {
				image = Image.createImage(path);
			}
			catch (IOException ex) {
			}
		}
		return image;
	}

	/**
	 * Centres stage image index on the screen. It must be within the array from the last loadStage
	 * call, and that image must be non-null.
	 */
	public final void drawStageImage(Graphics graphics, int index) {
		// Example: with screenWidth 176 and an image 100px wide, x = (176-100)/2 = 38.
		int x = (screenWidth - this.images[index].getWidth()) / 2;
		int y = (screenHeight - this.images[index].getHeight()) / 2;
		graphics.drawRegion(this.images[index], 0 , 0 , this.images[index].getWidth(), this.images[index].getHeight(), Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
	}
	
	/**
	 * Every tile copy in this class goes through here, with no transform and a top-left anchor, so
	 * the source and destination coordinates are the tile's top-left corner.
	 */
	public static void drawImageRegion(Graphics g,Image image, int src_x, int src_y,int width, int height, int dest_x,int dest_y) {
		SpriteDrawer.drawRegion(g,image,src_x,src_y,width,height,Sprite.TRANS_NONE,dest_x,dest_y,Graphics.TOP | Graphics.LEFT);
	}

}
