/*
 * Draws a single ad banner on an LCDUI Canvas and turns key and pointer input on it into ad
 * clicks. Callers share one static instance from getAdViewInstance and need an AdListener for
 * display size and repaint requests. show picks a transition effect and runs it on its own thread;
 * the effect then calls setContent, which sets state and flags a relayout. paint recomputes the
 * layout whenever the display size changes or repaintNeeded is set, then draws either directly or
 * through an offscreen buffer with alpha. update, run on the Animate timer, scrolls text that is
 * too wide and slides the banner back after a drag.
 */
package com.lannemex.me.ads;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**AdView,you can use AdView to draw ad on LCDUI.
*/
public final class AdView extends Animate {

	/**
	 * Indexed by iconSizeIndex, which paint picks from display height; padding is half the gap
	 * between the two tables, e.g. index 0 gives (24 - 20) >> 1 = 2 and index 3 gives (64 - 56) >>
	 * 1 = 4.
	 */
	private static final int[] minHeights = { 24, 38, 48, 64 };
	private static final int[] iconSizes = { 20, 32, 40, 56 };

	/**
	 * Indexed by hotKeyIndex: 0 to 9 for the number keys, 10 for star and 11 for pound. paint
	 * passes one entry, with its two bitmaps, to AdUtils.drawBitmap with arguments 12, 0, 2.
	 */
	private static final int[][][] digitIcons = new int[][][] {
			new int[][] {
					new int[] { 33, 2, 254, 248, 34, 32, 50, 6, 254, 164, 66,
							72, 35, 130, 20, 238, 32, 0 },
					new int[] { 0, 3, 224, 99, 6, 112, 111, 7, 176, 115, 6, 48,
							99, 3, 224, 0, 0, 0 } },
			new int[][] {
					new int[] { 33, 2, 254, 248, 34, 32, 50, 6, 254, 164, 66,
							72, 35, 130, 20, 238, 32, 0 },
					new int[] { 0, 0, 192, 28, 3, 192, 12, 0, 192, 12, 0, 192,
							12, 3, 240, 0, 0, 0 } },
			new int[][] {
					new int[] { 33, 2, 254, 248, 34, 32, 50, 6, 254, 164, 66,
							72, 35, 130, 20, 238, 32, 0 },
					new int[] { 0, 3, 224, 99, 0, 48, 6, 0, 192, 24, 3, 0, 99,
							7, 240, 0, 0, 0 } },
			new int[][] {
					new int[] { 33, 2, 254, 248, 34, 32, 50, 6, 254, 164, 66,
							72, 35, 130, 20, 238, 32, 0 },
					new int[] { 0, 3, 224, 99, 0, 48, 3, 1, 224, 3, 0, 48, 99,
							3, 224, 0, 0, 0 } },
			new int[][] {
					new int[] { 33, 2, 254, 248, 34, 32, 50, 6, 254, 164, 66,
							72, 35, 130, 20, 238, 32, 0 },
					new int[] { 0, 0, 96, 14, 1, 224, 54, 6, 96, 127, 0, 96, 6,
							0, 240, 0, 0, 0 } },
			new int[][] {
					new int[] { 33, 2, 254, 248, 34, 32, 50, 6, 254, 164, 66,
							72, 35, 130, 20, 238, 32, 0 },
					new int[] { 0, 7, 240, 96, 6, 0, 126, 6, 48, 3, 0, 48, 99,
							3, 224, 0, 0, 0 } },
			new int[][] {
					new int[] { 33, 2, 254, 248, 34, 32, 50, 6, 254, 164, 66,
							72, 35, 130, 20, 238, 32, 0 },
					new int[] { 0, 1, 192, 48, 6, 0, 96, 7, 224, 99, 6, 48, 99,
							3, 224, 0, 0, 0 } },
			new int[][] {
					new int[] { 33, 2, 254, 248, 34, 32, 50, 6, 254, 164, 66,
							72, 35, 130, 20, 238, 32, 0 },
					new int[] { 0, 7, 240, 99, 0, 48, 6, 0, 192, 24, 1, 128,
							24, 1, 128, 0, 0, 0 } },
			new int[][] {
					new int[] { 33, 2, 254, 248, 34, 32, 50, 6, 254, 164, 66,
							72, 35, 130, 20, 238, 32, 0 },
					new int[] { 0, 3, 224, 99, 6, 48, 99, 3, 224, 99, 6, 48, 99,
							3, 224, 0, 0, 0 } },
			new int[][] {
					new int[] { 33, 2, 254, 248, 34, 32, 50, 6, 254, 164, 66,
							72, 35, 130, 20, 238, 32, 0 },
					new int[] { 0, 3, 224, 99, 6, 48, 99, 3, 240, 3, 0, 48, 6,
							3, 192, 0, 0, 0 } },
			new int[][] {
					new int[] { 33, 2, 254, 248, 34, 32, 50, 6, 254, 164, 66,
							72, 35, 130, 20, 238, 32, 0 },
					new int[] { 0, 0, 0, 0, 3, 48, 30, 7, 248, 30, 3, 48, 0, 0,
							0, 0, 0, 0 } },
			new int[][] {
					new int[] { 33, 2, 254, 248, 34, 32, 50, 6, 254, 164, 66,
							72, 35, 130, 20, 238, 32, 0 },
					new int[] { 0, 3, 96, 54, 7, 240, 54, 3, 96, 54, 7, 240,
							54, 3, 96, 0, 0, 0 } } };

	/**
	 * paint draws all nine of these bitmaps in a row, or only the first four when compactAd is
	 * set; the layout reserves 12 pixels of width for each one.
	 */
	private static final int[][] adGlyphs = new int[][] {
			new int[] { 4, 15, 254, 8, 1, 248, 48, 133, 8, 159, 129, 8, 31,
					129, 8, 17, 128, 0 },
			new int[] { 4, 4, 68, 36, 129, 80, 255, 224, 224, 21, 2, 72, 68,
					72, 66, 4, 0, 0 },
			new int[] { 34, 130, 72, 247, 226, 200, 55, 230, 72, 164, 130,
					126, 36, 130, 72, 231, 224, 0 },
			new int[] { 17, 15, 254, 9, 15, 254, 16, 2, 252, 32, 134, 254, 161,
					2, 16, 39, 0, 0 },
			new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 12, 0, 192, 12, 1, 128, 0,
					0, 0 },
			new int[] { 33, 10, 254, 113, 2, 124, 241, 2, 254, 116, 74, 124,
					164, 66, 124, 36, 64, 0 },
			new int[] { 14, 47, 68, 84, 130, 176, 16, 47, 228, 17, 131, 130,
					84, 73, 24, 22, 0, 0 },
			new int[] { 127, 192, 64, 4, 0, 64, 255, 224, 160, 10, 1, 32, 18,
					34, 34, 195, 224, 0 },
			new int[] { 247, 201, 68, 151, 202, 68, 164, 73, 124, 149, 47, 84,
					132, 136, 84, 134, 32, 0 } };

	/**
	 * Static, so it is shared by every AdView; paint overwrites it on each relayout from the
	 * current display height.
	 */
	private static int padding = 2;

	/**
	 * The shared view returned by getAdViewInstance. The display size stored in the next two
	 * fields is also static, so paint relays out when it no longer matches the listener's display.
	 */
	static AdView instance = null;
	static int lastDisplayWidth, lastDisplayHeight;

	/**
	 * When false, show sets new content at once and skips the transition threads.
	 */
	private boolean effectEnabled = true;
	// 0 = no effect running, 1..3 = the transition effect in use
	private int effectMode = 0;

	/**
	 * Seeded from the clock; show uses it to pick effect 1, 2 or 3 for every ad after the first.
	 */
	private static final Random random = new Random(System.currentTimeMillis());
	/**
	 * Clip rectangles in the form Graphics.setClip takes.
	 */
	private ClipRegion savedClip = new ClipRegion();
	/**
	 * The banner's bounds, captured by show just before effects 2 and 3 start; paint clips to them
	 * while either effect runs.
	 */
	private ClipRegion effectClip = new ClipRegion();

	private int width;
	private int height;
	/**
	 * Set from the layout cases in paint and then copied into height.
	 */
	private int totalHeight;
	/**
	 * 0 means no preferred width, so paint stretches the view from absoluteX to the right edge of
	 * the display.
	 */
	private int perfectWidth;
	private int absoluteX;
	private int absoluteY;
	private int perfectAbsoluteX;
	private int perfectAbsoluteY;

	/**
	 * Drag bookkeeping: view origin and pointer position when the press began, the current pointer
	 * offset from it, and the home position that update slides the view back to.
	 */
	private int dragStartX;
	private int dragStartY;
	private int pressX;
	private int pressY;
	private int dragDeltaX;
	private int dragDeltaY;
	private int targetX;
	private int targetY;

	private boolean pressed;
	private boolean animating;
	private boolean dragged;
	private boolean focused;
	private boolean repaintNeeded;
	private boolean pointerInside;
	private boolean renderingOffscreen;
	private Style style;
	private Style currentStyle;
	private boolean compactAd;
	/**
	 * Package-visible so renderToBuffer can force it to true while painting offscreen.
	 */
	boolean visible = true;

	/**
	 * Offscreen image and its ARGB copy, used only when transparency is above 0. cachedWidth and
	 * cachedHeight record the size they were made for, so both are recreated after a resize.
	 */
	private Image buffer;
	private int[] pixels;
	private int cachedWidth;
	private int cachedHeight;
	private Image image;
	private int imageOffsetX;
	private int imageOffsetY;
	private String text;
	private int textX;
	private int textY;
	private int scrollOffset;
	private int textWidth;
	private int visibleTextWidth;
	private long lastTimeMillis;

	private int hotKeyCode;
	private int hotKeyIndex = -1;
	private int hotKeyX;
	private int hotKeyY;
	private int adX;
	private int adY;
	/**
	 * Setter range is 0 to 50. The effect classes use the static accessors below to move it
	 * further, up to 100.
	 */
	private int transparency;
	// 0 = no ad, 1 = text only, 2 = image and text, 3 = image only
	private int state = 0;

	private AdListener listener;

	/**
	 * Passes the style to setStyle, which replaces null with Style.DEFAULT. No listener is set yet
	 * at this point, so the repaint that the style switch triggers returns early.
	 */
	protected AdView(Style style) {
		setStyle(style);
	}

	/**get a instance of AdView with a special AdListener
	 */
	public static final AdView getAdViewInstance(AdListener listener) {
		// The first call creates the view with the default style. Later calls reuse it and reset
		// its style to DEFAULT, which drops any focused or pressed styles set before.
		if (instance == null) {
			instance = new AdView(null);
		} else {
			instance.setStyle(Style.DEFAULT);
		}
		instance.setAdListener(listener);
		return instance;
	}

	/**get a instance of AdView with a special AdListener and a Style
	 */
	public static final AdView getAdViewInstance(AdListener listener,
			Style style) {
		// Same as the overload above, but reuses the existing view with the given style. setStyle
		// turns null into Style.DEFAULT.
		if (instance == null) {
			instance = new AdView(style);
		} else {
			instance.setStyle(style);
		}
		instance.setAdListener(listener);
		return instance;
	}

	/**
	 * Flags paint to recompute the layout on its next pass and asks for a full-screen repaint.
	 * Without a listener the flag is left unset.
	 */
	private void invalidateLayout(boolean force) {
		if (listener == null){
			return;
		}

		repaintNeeded = true;
		repaint(true);
	}

	/**
	 * Full repaints, and any repaint during a press or slide-back, cover the whole display because
	 * the view may have moved. Otherwise only the view's bounds plus one pixel are redrawn.
	 */
	final void repaint(boolean full) {
		if (listener == null || !visible){
			return;
		}
		if (full) {
			listener.requestRepaint(0, 0, listener.getDisplayWidth(), listener
					.getDisplayHeight());
			return;
		} else if (pressed || animating) {
			listener.requestRepaint(0, 0, listener.getDisplayWidth(), listener
					.getDisplayHeight());
			return;
		} else {
			listener.requestRepaint(absoluteX, absoluteY, width + 1,
					height + 1);
			return;
		}

	}

	/**set a special AdListener
	 */
	public final void setAdListener(AdListener listener) {
		if (listener == null) {
			throw new NullPointerException("the adListener must be not null");
		}
		this.listener = listener;
	}

	/**get the AdListener of this AdView
	 */
	public final AdListener getAdListener() {
		return listener;
	}

	/**set whether to use effect when ad changes. 
	 * @param useEffect whether use effect when ad changes
	 */
	public final void setUseEffect(boolean useEffect) {
		this.effectEnabled = useEffect;
	}

	/**whether useing effect when ad changes.default value is true
	 */
	public final boolean useEffect() {
		return effectEnabled;
	}

	/**set whether to draw the AdView on the canvas
	 * @param visible whether the AdView is drawn
	 */
	public final void setVisible(boolean visible) {
		if (this.visible != visible) {
			this.visible = visible;
			if (listener != null) {
				listener.requestRepaint(0, 0, listener.getDisplayWidth(),
						listener.getDisplayHeight());
			}
		}
	}

	/**if showing the ad.
	 */
	public final boolean isVisible() {
		return visible;
	}

	/**set the prefectWidth of AdView.
	 * the prefectWidth must between 140px and displayWidth of Canvas which related the Listener of this Key Event.
	 * @param perfectWidth the perfectWidth of AdView
	 */
	public final void setPerfectWidth(int perfectWidth) {
		// Both checks read the listener's display width, so setAdListener must have been called
		// first.
		if (perfectWidth < AdManager.MIN_VIEW_WIDTH) {
			throw new IllegalArgumentException(
					"the perfectWidth must be larger than 140");
		}
		if (perfectWidth > listener.getDisplayWidth()) {
			throw new IllegalArgumentException(
					"the perfectWidth must be smaller than "
							+ listener.getDisplayWidth());
		}
		this.perfectWidth = perfectWidth;
		// Width is compared before paint has clamped it, so changing to the width already in use
		// does not trigger a relayout.
		if (width != perfectWidth) {
			invalidateLayout(true);
		}
	}

	/**get the perfectWidth of AdView
	 * @return perfectWidth of AdView
	 */
	public final int getPerfectWidth() {
		return perfectWidth;
	}

	/**get the current Width of this AdView
	 * @return the width of AdView
	 */
	public final int getWidth() {
		return width;
	}

	/**get the current Height of the AdView
	 * @return the Height of AdView
	 */
	public final int getHeight() {
		return height;
	}

	/**set the perfectAbsoluteX of AdView's left upper corner
	 * @param perfectAbsoluteX the preferred value for absX
	 */
	public final void setPerfectAbsoluteX(int perfectAbsoluteX) {
		// Reads the listener's display width, so the listener must already be set; paint may later
		// move the view left to keep it on screen.
		if (perfectAbsoluteX < 0) {
			throw new IllegalArgumentException(
					"the perfectAbsoluteX must be larger than 0");
		}
		if (perfectAbsoluteX >= listener.getDisplayWidth()) {
			throw new IllegalArgumentException(
					"the perfectAbsoluteX must be smaller than "
							+ listener.getDisplayWidth());
		}
		this.perfectAbsoluteX = perfectAbsoluteX;
		if (absoluteX != perfectAbsoluteX) {
			invalidateLayout(true);
		}
	}

	/**get the perfectAbsoluteX of AdView
	 */
	public final int getPerfectAbsoluteX() {
		return perfectAbsoluteX;
	}

	/**get the absoluteX oF AdView, usually,the absoluteX >= perfectAbsoluteX.
	 */
	public final int getAbsoluteX() {
		return absoluteX;
	}

	/**set the perfectAbsoluteY of AdView's left upper corner
	 * @param perfectAbsoluteY the preferred value for absY
	 */
	public final void setPerfectAbsoluteY(int perfectAbsoluteY) {
		// The position is later clamped by paint so the full height stays on screen, which is why
		// absoluteY may end up smaller.
		if (perfectAbsoluteY < 0) {
			throw new IllegalArgumentException(
					"the perfectAbsoluteY imust be larger than 0");
		}
		if (perfectAbsoluteY >= listener.getDisplayHeight()) {
			throw new IllegalArgumentException(
					"the perfectAbsoluteY imust be smaller than "
							+ listener.getDisplayHeight());
		}
		this.perfectAbsoluteY = perfectAbsoluteY;
		if (absoluteY != perfectAbsoluteY) {
			invalidateLayout(true);
		}
	}

	/**get the perfectAbsoluteY of AdView
	 */
	public final int getPerfectAbsoluteY() {
		return perfectAbsoluteY;
	}

	/**get the absoluteY oF AdView, usually,the absoluteY >= perfectAbsoluteY.
	 */
	public final int getAbsoluteY() {
		return absoluteY;
	}

	/**
	 * Paints the view into an image the size of the view. It temporarily sets the origin to 0,0 so
	 * drawing starts at the image's corner, and forces visible so paint does not return early.
	 * renderingOffscreen makes paint take its opaque branch and skip the effect clip. Returns null
	 * when there is no size or no ad.
	 */
	private Image renderToBuffer() {
		if (width == 0 || height == 0 || state == 0) {
			return null;
		}
		// The image is recreated only when the size has changed since it was last cached.
		if (buffer == null || cachedWidth != width || cachedHeight != height) {
			buffer = Image.createImage(this.width, this.height);
		}
		boolean visible = this.visible;
		int oldX = this.absoluteX;
		int oldY = this.absoluteY;
		this.visible = true;
		this.absoluteX = 0;
		this.absoluteY = 0;

		renderingOffscreen = true;

		paint(buffer.getGraphics());

		// Restores the real visibility and position once the offscreen paint is done.
		this.visible = visible;
		this.absoluteX = oldX;
		this.absoluteY = oldY;

		renderingOffscreen = false;

		cachedWidth = width;
		cachedHeight = height;

		return buffer;
	}

	/**set the HotKeyCode of AdView,it should be a number key, '*' or '#'.
	 * @param hotKeyCode the preferred value for hotKey of AdListener of this AdView
	 */
	public final void setHotKeyCode(int hotKeyCode) {
		this.hotKeyCode = hotKeyCode;
		int hotKeyIndex;
		// Maps the MIDP key constants to digitIcons rows. For example, KEY_NUM7 gives index 7. Any
		// other key gives -1, which hides the icon and makes the key handlers ignore every key.
		switch (hotKeyCode) {
		case Canvas.KEY_POUND:
			hotKeyIndex = 11;
			break;
		case Canvas.KEY_STAR:
			hotKeyIndex = 10;
			break;
		default:
			if (hotKeyCode < Canvas.KEY_NUM0
					|| hotKeyCode > Canvas.KEY_NUM9) {
				hotKeyIndex = -1;
			} else {
				hotKeyIndex = hotKeyCode - Canvas.KEY_NUM0;
			}
		}
		this.hotKeyIndex = hotKeyIndex;
		this.invalidateLayout(false);
	}

	/**get the hotKeyCode of AdView
	 */
	public final int getHotKeyCode() {
		return this.hotKeyCode;
	}

	/**set the transprance of AdView.
	 * @param transprance 0~50
	 */
	public final void setTransprance(int transprance) {
		// Rejects values outside 0 to 50. Only a partial repaint is requested because the layout
		// does not change.
		if (transprance < 0) {
			throw new IllegalArgumentException(
					"the transprance must be larger than 0");
		}
		if (transprance > 50) {
			throw new IllegalArgumentException(
					"the transprance must be smaller than 50");
		}
		this.transparency = transprance;
		this.repaint(false);
	}

	/**get the transprance of AdView
	 */
	public final int getTransprance() {
		return this.transparency;
	}

	/**
	 * Compares styles by reference and repaints the whole display only when the active style
	 * actually changes.
	 */
	private final void switchStyle(Style nextStyle) {
		if (nextStyle == null) {
			throw new NullPointerException("the nextStyle is null!");
		}
		if (currentStyle == nextStyle) {
			return;
		}
		currentStyle = nextStyle;
		repaint(true);
	}

	/**get the focused Style of AdView
	 * @return  the focused Style of AdView
	 */
	public final Style getFocusedStyle() {
		// Falls back to the base style when no focused style is attached.
		if (style.getAttribute(Style.FOCUSED) == null) {
			return style;
		}
		return (Style) style.getAttribute(Style.FOCUSED);
	}

	/**set the focused Style of AdView
	 * @param focusedStyle the focused Style of AdView
	 */
	public final void setFocusedStyle(Style focusedStyle) {
		if (focusedStyle == null) {
			throw new NullPointerException("the focusedStyle is null!");
		}
		// The focused style is stored as an attribute on the current base style, so replacing the
		// base style with setStyle drops it.
		style.addAttribute(Style.FOCUSED, focusedStyle);
	}

	/**get the PressedStyle of AdView
	 */
	public final Style getPressedStyle() {
		// The fallback chain is pressed style, then focused style, then base style.
		if (style.getAttribute(Style.PRESSED) == null) {
			return getFocusedStyle();
		}
		return (Style) style.getAttribute(Style.PRESSED);
	}

	/**set the PressedStyle of AdView
	 * @param pressedStyle the pressed Style of AdView
	 */
	public final void setPressedStyle(Style pressedStyle) {
		if (pressedStyle == null) {
			throw new NullPointerException("the pressedStyle is null!");
		}
		style.addAttribute(Style.PRESSED, pressedStyle);
	}

	/**get the style of this AdView
	 */
	public final Style getStyle() {
		if (style == null) {
			style = Style.DEFAULT;
		}
		return style;
	}

	/**set the style of this AdView
	 */
	public final void setStyle(Style newStyle) {
		if (newStyle == null) {
			newStyle = Style.DEFAULT;
		}
		// While a press is active, the new style's pressed variant is shown at once; otherwise the
		// base style is shown.
		if (style != newStyle) {
			style = newStyle;
			if (focused) {
				switchStyle(getPressedStyle());
			} else {
				switchStyle(style);
			}
		}
	}

	/**
	 * Marks the view focused and shows the pressed style. release reverses this by showing the
	 * focused style.
	 */
	private final void press(boolean fireEvent) {
		if (!focused) {
			focused = true;
		}
		switchStyle(getPressedStyle());
	}

	private final void release(boolean fireEvent) {
		if (focused) {
			focused = false;
		}
		switchStyle(getFocusedStyle());
	}

	/**
	 * Called on each Animate tick. Text is held in place for 2000 ms after lastTimeMillis, then
	 * moves 4 px left per tick until it has fully left its area (scrollOffset + textWidth <= 0).
	 * At that point the timestamp resets and the hold starts again. For example, 200 px of text
	 * needs 50 ticks to scroll out.
	 */
	final void update(long time) {
		// scroll text that is wider than the visible area
		if ((state == 1 || state == 2)) {
			if (visibleTextWidth < textWidth) {
				if (time - lastTimeMillis <= 2000) {
					scrollOffset = 0;
				} else if (scrollOffset + textWidth > 0) {
					scrollOffset -= 4;
				} else {
					lastTimeMillis = time;
				}
			}
		}
		// move back towards the target position after a drag
		if (!pressed && animating) {
			if (targetX != absoluteX || targetY != absoluteY) {
				int distance;
				if (targetX != absoluteX) {
					distance = (targetX - absoluteX) / 3;
					int baseOffset = targetX > absoluteX ? 1 : -1;
					absoluteX += distance + baseOffset;
				}
				if (targetY != absoluteY) {
					distance = (targetY - absoluteY) / 3;
					int baseOffset = targetY > absoluteY ? 1 : -1;
					absoluteY += distance + baseOffset;
				}
			} else {
				animating = false;
				// Once the view is home, the timer is paused unless text still needs scrolling.
				if (visibleTextWidth >= textWidth) {
					pause();
				}
			}
		}
		repaint(false);
	}

	/**
	 * A slide-back cut short by a pause jumps straight to its target, so the view is not left
	 * stranded mid-slide.
	 */
	final void pause() {
		if (!pressed && animating) {
			absoluteX = targetX;
			absoluteY = targetY;
			animating = false;
		}
		super.pause();
	}

	final int getInterval() {
		return AdManager.repaintInterval;
	}

	/**
	 * The Animate loop runs only while the AdManager thread is running, the view is visible and an
	 * ad is set.
	 */
	final boolean isReady() {
		return (AdManager.adThreadRunning && visible && state != 0);
	}

	public final void paint(Graphics g) {
		if (!visible || state == 0 || listener == null) {
			return;
		}

		int displayWidth = listener.getDisplayWidth();
		int displayHeight = listener.getDisplayHeight();

		if (lastDisplayWidth != displayWidth
				|| lastDisplayHeight != displayHeight || repaintNeeded) {
			// Relayout runs under the view's lock and re-checks state. Display heights of 640, 480
			// and 320 or more choose icon sizes 3, 2 and 1, and anything else chooses 0. For
			// example, a display 320 px high gives index 1 and padding (38 - 32) >> 1 = 3.
			synchronized (this) {
				if (state != 0) {
					repaintNeeded = false;
					lastDisplayWidth = displayWidth;
					lastDisplayHeight = displayHeight;
					int iconSizeIndex;
					if (displayHeight >= 640) {
						iconSizeIndex = 3;
					} else if (displayHeight >= 480) {
						iconSizeIndex = 2;
					} else if (displayHeight >= 320) {
						iconSizeIndex = 1;
					} else {
						iconSizeIndex = 0;
					}
					padding = (minHeights[iconSizeIndex] - iconSizes[iconSizeIndex]) >> 1;

					// The preferred x is itself pulled left so the preferred width fits on the
					// display. A view narrower than MIN_VIEW_WIDTH is widened to that minimum and
					// pushed against the right edge.
					if (perfectAbsoluteX + perfectWidth > lastDisplayWidth) {
						perfectAbsoluteX = lastDisplayWidth - perfectWidth;
					}
					absoluteX = perfectAbsoluteX;
					width = perfectWidth > 0 ? perfectWidth
							: lastDisplayWidth - absoluteX;
					if (width < AdManager.MIN_VIEW_WIDTH) {
						absoluteX = lastDisplayWidth - AdManager.MIN_VIEW_WIDTH;
						width = AdManager.MIN_VIEW_WIDTH;
					}

					switch (state) {
					case 1: // text only
						// Three paddings plus the font height plus a 12 px row for the hot-key and
						// glyph bitmaps. For example, padding 3 and a 16 px font give 9 + 16 + 12
						// = 37, which the minimum raises to 38.
						totalHeight = (padding << 1) + padding
								+ currentStyle.font.getHeight() + 12;
						if (totalHeight < minHeights[iconSizeIndex]) {
							totalHeight = minHeights[iconSizeIndex];
						}
						height = totalHeight;
						textX = padding;
						textY = padding;
						textWidth = currentStyle.font.stringWidth(text);
						visibleTextWidth = width - (padding << 1);
						scrollOffset = 0;
						if (hotKeyIndex >= 0) {
							hotKeyX = padding;
							hotKeyY = height - 12 - padding;
						}
						break;
					case 2: // image and text
						totalHeight = (padding << 1) + padding
								+ currentStyle.font.getHeight() + 12;
						if (totalHeight < minHeights[iconSizeIndex]) {
							totalHeight = minHeights[iconSizeIndex];
						}
						height = totalHeight;

						// The image is scaled to a square filling the height inside the padding,
						// e.g. 38 - 6 = 32 px. Text and the hot-key icon start just right of it.
						int iconSize = totalHeight - (padding << 1);
						image = AdUtils.scaleImage(image, iconSize, iconSize);
						imageOffsetX = padding;
						imageOffsetY = padding;

						textX = (padding << 1) + iconSize;
						textY = padding;

						textWidth = currentStyle.font.stringWidth(text);
						visibleTextWidth = (width - iconSize - (padding << 1));
						scrollOffset = 0;
						if (hotKeyIndex >= 0) {
							hotKeyX = (padding << 1) + iconSize;
							hotKeyY = height - 12 - padding;
						}
						break;
					case 3: // image only
						totalHeight = (padding << 1) + 12;
						if (totalHeight < minHeights[iconSizeIndex]) {
							totalHeight = minHeights[iconSizeIndex];
						}

						// The view grows to fit the image's current height plus padding, and the
						// image is then scaled to the whole inner area.
						int imageHeight = (padding << 1) + image.getHeight();
						if (totalHeight < imageHeight) {
							totalHeight = imageHeight;
						}
						height = totalHeight;
						image = AdUtils.scaleImage(image, width - (padding << 1),
								height - (padding << 1));

						imageOffsetX = padding;
						imageOffsetY = padding;
						if (hotKeyIndex >= 0) {
							hotKeyX = padding;
							hotKeyY = height - 12 - padding;
						}
						break;
					default:
						break;
					}
					compactAd = false;
					// The glyph row is right-aligned. For example, width 140 and padding 2 give
					// adX = 140 - 108 - 2 = 30. If the two-cell hot-key icon would reach it, only
					// four glyphs are drawn and adX moves right by 60.
					adX = width - adGlyphs.length * 12 - padding;
					if (hotKeyIndex >= 0 && hotKeyX + 12 * 2 >= adX) {
						compactAd = true;
					}
					if (compactAd) {
						adX += 12 * 5;
					}
					if (hotKeyIndex >= 0) {
						// If a 4 px gap between the hot-key icon and the glyphs still does not
						// fit, the view is widened by the shortfall and moved left so it stays on
						// the display.
						int offset = hotKeyX + 12 * 2 + 4 - adX;
						if (offset > 0) {
							width += offset;
							adX += offset;
							visibleTextWidth += offset;

							if (absoluteX + width > lastDisplayWidth) {
								absoluteX = lastDisplayWidth - width;
							}
						}
					}
					adY = height - 12 - padding;
					absoluteY = 0;
					if (perfectAbsoluteY > 0) {
						absoluteY = perfectAbsoluteY;
					}
					// Keeps the whole view on screen vertically, overriding the preferred y if
					// needed.
					if (absoluteY + height > lastDisplayHeight) {
						absoluteY = lastDisplayHeight - height;
					}
					// The timer runs only while text overflows its area; image-only ads never need
					// it.
					if (state != 3) {
						if (visibleTextWidth < textWidth) {
							resume();
						} else {
							pause();
						}
					} else {
						pause();
					}
				}
			}
		}

		if (width <= 0 || height <= 0) {
			return;
		}
		// While fly effects 2 and 3 run, drawing is confined to the bounds captured in show, and
		// the caller's clip is saved for restoring at the end.
		if (!renderingOffscreen
				&& (effectMode == 2 || effectMode == 3)) {
			savedClip.offsetX = g.getClipX();
			savedClip.offsetY = g.getClipY();
			savedClip.clipWidth = g.getClipWidth();
			savedClip.clipHeight = g.getClipHeight();

			g.setClip(effectClip.offsetX, effectClip.offsetY, effectClip.clipWidth,
					effectClip.clipHeight);
		}
		if (transparency <= 0 || renderingOffscreen) {
			if (currentStyle.background != null) {
				currentStyle.background.paint(absoluteX, absoluteY, width, height, g);
			}
			if (image != null) {
				g.drawImage(image, absoluteX + imageOffsetX, absoluteY
						+ imageOffsetY, Graphics.TOP | Graphics.LEFT);
			}
			if (text != null && visibleTextWidth > 0) {
				g.setColor(currentStyle.fontColor);
				g.setFont(currentStyle.font);
				// Overflowing text is clipped to its own area and offset by scrollOffset, and the
				// caller's clip is restored afterwards. While effect 2 or 3 runs, the text is
				// drawn unscrolled at its start.
				if (visibleTextWidth < textWidth && effectMode != 2 && effectMode != 3) {
					int oldClipX = g.getClipX();
					int oldClipY = g.getClipY();
					int oldClipWidth = g.getClipWidth();
					int oldClipHeight = g.getClipHeight();
					g.setClip(absoluteX + textX, absoluteY + textY, visibleTextWidth,
							currentStyle.font.getHeight());
					g.drawString(text, absoluteX + textX + scrollOffset, absoluteY + textY,
							Graphics.LEFT | Graphics.TOP);
					g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
				} else {
					g.drawString(text, absoluteX + textX, absoluteY + textY,
							Graphics.LEFT | Graphics.TOP);
				}
			}

			// Only the 12 px row at adY or hotKeyY is used by these bitmaps, the area that the
			// height formulas reserve.
			if (hotKeyIndex >= 0) {
				g.setColor(currentStyle.fontColor);
				AdUtils.drawBitmap(g, digitIcons[hotKeyIndex], 12, 0, 2,
						absoluteX + hotKeyX, absoluteY + hotKeyY);
			}

			g.setColor(currentStyle.fontColor);
			if (compactAd) {
				AdUtils.drawBitmap(g, adGlyphs, 12, 0, 4, absoluteX + adX, absoluteY + adY);
			} else {
				AdUtils.drawBitmap(g, adGlyphs, 12, 0, 9, absoluteX + adX, absoluteY + adY);
			}

		} else {
			// Translucent path: the view is rendered opaquely into the buffer, copied into pixels,
			// given alpha by AdUtils.applyAlpha and drawn with alpha processing on.
			if (width != 0 && height != 0 && state != 0) {
				if (pixels == null || cachedWidth != width
						|| cachedHeight != height) {
					pixels = new int[width * height];
				}
				if (renderToBuffer() != null) {
					buffer.getRGB(pixels, 0, cachedWidth, 0, 0, cachedWidth,
							cachedHeight);
				}
				cachedWidth = width;
				cachedHeight = height;
			}
			if (pixels != null) {
				g.drawRGB(AdUtils.applyAlpha(pixels, transparency), 0,
						cachedWidth, absoluteX, absoluteY, cachedWidth,
						cachedHeight, true);
			}
		}
		if (!renderingOffscreen
				&& (effectMode == 2 || effectMode == 3)) {
			g.setClip(savedClip.offsetX, savedClip.offsetY, savedClip.clipWidth,
					savedClip.clipHeight);
		}
	}

	/**
	 * Does nothing when both values are null. The first ad always uses effect 1, and later ads
	 * pick 1 to 3 at random. Each chosen effect runs on a new thread that receives the new
	 * content, and show returns at once.
	 */
	final void show(Image image, String text) {
		if (image == null && text == null) {
			return;
		}
		if (!effectEnabled) {
			setContent(image, text);
			return;
		}

		if (state == 0) {
			effectMode = 1;
		} else {
			effectMode = random.nextInt(3) + 1;
		}

		switch (effectMode) {
		case 1:
			if (state == 0) {
				new Thread(new AdSettleAnimation(this, image, text)).start();
			} else {
				new Thread(new AdZoomAnimation(this, image, text)).start();
			}
			return;
		case 2:
			if (state == 0) {
				setContent(image, text);
				effectMode = 0;
			} else {
				// The current bounds are captured before the new content changes the layout, so
				// the fly effects stay inside the old banner area.
				effectClip.offsetX = absoluteX;
				effectClip.offsetY = absoluteY;
				effectClip.clipWidth = width;
				effectClip.clipHeight = height;
				new Thread(new AdFlyInAnimation(this, image, text)).start();
			}
			return;
		case 3:
			if (state == 0) {
				setContent(image, text);
				effectMode = 0;
			} else {
				effectClip.offsetX = absoluteX;
				effectClip.offsetY = absoluteY;
				effectClip.clipWidth = width;
				effectClip.clipHeight = height;
				new Thread(new AdFlyUpAnimation(this, image, text)).start();

			}
			return;
		}
	}

	/**
	 * A null image means text only (1), a null text means image only (3), and both present means
	 * image and text (2). The layout is redone on the next paint.
	 */
	private final void setContent(Image newImage, String newText) {
		if (newImage == null) {
			state = 1;
		} else if (newText == null) {
			state = 3;
		} else {
			state = 2;
		}
		image = newImage;
		text = newText;
		invalidateLayout(true);
	}

	// Access for the change effects, which run in their own classes.
	static final int widthOf(AdView view) {
		return view.width;
	}

	static final int heightOf(AdView view) {
		return view.height;
	}

	static final ClipRegion effectClipOf(AdView view) {
		return view.effectClip;
	}

	static final void showContent(AdView view, Image image, String text) {
		view.setContent(image, text);
	}

	static final void resetEffectMode(AdView view, int mode) {
		view.effectMode = mode;
	}

	// The effects reach past setTransprance's 0 to 50, up to 100.
	static final int getTransparency(AdView view) {
		return view.transparency;
	}

	static final void setTransparency(AdView view, int transparency) {
		view.transparency = transparency;
	}

	static final void increaseTransparency(AdView view, int step) {
		view.transparency += step;
	}

	static final void decreaseTransparency(AdView view, int step) {
		view.transparency -= step;
	}

	/**
	 * Clicks are ignored while AdManager is updating, and any exception from opening the ad is
	 * printed, not thrown.
	 */
	private final void reportClick() {
		if (!AdManager.instance.updating)
			try {
				AdManager.instance.openAdUrl(listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	public final boolean handleKeyPressed(int keyCode) {
		boolean result = false;
		// The key is handled only while an ad is shown and it equals a supported hot key; true
		// tells the caller the key was consumed.
		if (visible && state != 0 && hotKeyIndex >= 0 && keyCode == hotKeyCode) {
			press(true);
			result = true;
		}
		return result;
	}

	/**
	 * Releasing the hot key restores the focused style and opens the ad.
	 */
	public final boolean handleKeyReleased(int keyCode) {
		boolean result = false;
		if (visible && state != 0 && hotKeyIndex >= 0 && keyCode == hotKeyCode) {
			release(true);
			reportClick();
			result = true;
		}
		return result;
	}

	/**
	 * Repeats of the hot key are consumed without any action.
	 */
	public final boolean handleKeyRepeated(int keyCode) {
		boolean result = false;
		if (visible && state != 0 && hotKeyIndex >= 0 && keyCode == hotKeyCode) {
			result = true;
		}
		return result;
	}

	/**
	 * A new press cancels any press or slide-back still in progress. The home position is recorded
	 * only when no slide-back was running, so an interrupted slide keeps its original target.
	 */
	public final boolean handlePointerPressed(int aX, int aY) {
		boolean result = false;
		if (visible && state != 0) {
			pointerInside = false;
			if (AdUtils.containsPoint(absoluteX, absoluteY, width, height, aX, aY)) {
				pointerInside = true;
			}
			if (pressed || animating) {
				pressed = false;
				resume();
			}
			if (pointerInside) {
				if (!pressed && !animating) {
					targetX = absoluteX;
					targetY = absoluteY;
				}
				animating = true;
				pressed = true;
				dragStartX = absoluteX;
				dragStartY = absoluteY;
				pressX = aX;
				pressY = aY;
				dragged = false;
				press(true);
				resume();
				result = true;
			}
		}
		return result;
	}

	public final boolean handlePointerReleased(int x, int y) {
		boolean result = false;
		// A release counts as a click only if the pointer never moved more than 8 px from the
		// press. Clearing pressed lets update slide the view back home.
		if (visible && state != 0 && pointerInside) {
			release(true);
			if (!dragged) {
				reportClick();
			}
			pressed = false;
			result = true;
		}
		return result;
	}

	/**
	 * Moves the view with the pointer while the timer runs; more than 8 px in any direction marks
	 * the gesture as a drag, which suppresses the click.
	 */
	public final boolean handlePointerDragged(int aX, int aY) {
		boolean result = false;
		if (visible && state != 0 && pointerInside) {
			dragDeltaX = aX - pressX;
			dragDeltaY = aY - pressY;
			if (dragDeltaX > 8 || dragDeltaX < -8 || dragDeltaY > 8
					|| dragDeltaY < -8) {
				dragged = true;
			}
			if (!paused) {
				absoluteX = dragStartX + dragDeltaX;
				absoluteY = dragStartY + dragDeltaY;
			}
			result = true;
		}
		return result;
	}
}
