/*
 * Fills the given area with one color as a rectangle whose corners are rounded by the arc width
 * and arc height fixed at construction.
 */
package com.lannemex.me.ads;

import javax.microedition.lcdui.Graphics;

public class RoundRectBackground extends Background {

	private int color;
	private int arcWidth;
	private int arcHeight;

	public RoundRectBackground(int color, int arcWidth, int arcHeight) {
		this.color = color;
		this.arcWidth = arcWidth;
		this.arcHeight = arcHeight;
	}

	public final void paint(int x, int y, int width, int height, Graphics g) {
		g.setColor(color);
		g.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
	}
}
