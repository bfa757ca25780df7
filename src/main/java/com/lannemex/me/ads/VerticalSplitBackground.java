/*
 * Fills a background with two side-by-side rectangles: the left splitPos percent of the width in
 * the first color and the rest in the second.
 */
package com.lannemex.me.ads;

import javax.microedition.lcdui.Graphics;

public class VerticalSplitBackground extends Background {

	private int firstColor;
	private int secondColor;
	private int splitPos;

	public VerticalSplitBackground(final int color1, final int color2, final int splitPos) {
		firstColor = color1;
		secondColor = color2;
		this.splitPos = splitPos;
		// Only 1 to 99 percent is accepted; any other value throws.
		if (this.splitPos > 0 && this.splitPos < 100) { //百分比 (0-100)
		} else {
			throw new IllegalArgumentException("VeiticalSplitBackground: the split_pos is invalid!");
		}
	}

	final public void paint(final int sx, final int sy, final int w, final int h, final Graphics g) {
		// Example: w 240 and splitPos 30 give 72, leaving 168 for the second color.
		final int w1 = ((((w * splitPos) << 10) / 100) >> 10);
		g.setColor(firstColor);
		g.fillRect(sx, sy, w1, h);
		g.setColor(secondColor);
		g.fillRect(sx + w1, sy, w - w1, h);
	}
}
