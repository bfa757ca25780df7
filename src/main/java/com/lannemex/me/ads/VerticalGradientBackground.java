/*
 * Paints a background as one vertical line per pixel column, colored along a gradient from the
 * start color to the end color across the width.
 */
package com.lannemex.me.ads;

import javax.microedition.lcdui.Graphics;

public class VerticalGradientBackground extends Background {

	private int startColor;
	private int endColor;
	private int[] colors;
	public VerticalGradientBackground(final int sc, final int ec) {
		startColor = sc;
		endColor = ec;
	}

	final public void paint(final int sx, final int sy, int w, int h, final Graphics g) {
		// drawLine includes both end points, so subtracting one makes each line cover exactly h
		// rows.
		--h;
		this.width = w;
		this.height = h;
		// The gradient is rebuilt only when the width changes.
		if (colors == null || colors.length != w) {
			colors = AdUtils.createGradient(startColor, endColor, w);
		}
		for (int i = 0; i < colors.length; ++i) {
			g.setColor(colors[i]);
			g.drawLine(sx + i, sy, sx + i, sy + h);
		}
	}
}
