/*
 * Paints a banner with two halves. The top half is a gradient from topColor to bottomColor blended
 * with fillColor by alpha, and the bottom half is filled with fillColor. The blended colors are
 * cached and rebuilt only when the half-height changes.
 */
package com.lannemex.me.ads;

import javax.microedition.lcdui.Graphics;

public final class DefaultBackground extends Background {

	private int fillColor;
	private int topColor;
	private int bottomColor;
	private int[] gradientColors;

	public DefaultBackground(int fillColor, int topColor, int bottomColor) {
		this.fillColor = fillColor;
		this.topColor = topColor;
		this.bottomColor = bottomColor;
	}

	public final void paint(int x, int y, int width, int height, Graphics g) {
		// Stores width minus one as drawLine's right-edge offset. The gradient covers height >> 1
		// rows, so 31 rows give 15 gradient lines and a fill starting at row 15.
		super.width = width = width - 1;
		super.height = height;
		height = height >> 1;
		if (gradientColors == null || gradientColors.length != height) {

			gradientColors = AdUtils.createGradient(topColor, bottomColor,
					height);

			/*---------------------- Blend the gradient with the fill color by alpha ----------------------*/

			int dstA = fillColor >>> 24;
			int dstR = fillColor >>> 16 & 0xff;
			int dstG = fillColor >>> 8 & 0xff;
			int dstB = fillColor & 0xff;

			int temp_srcA, srcA, srcR, srcG, srcB;
			for (int i = 0; i < gradientColors.length; i++) {

				srcA = gradientColors[i] >>> 24;
				srcR = gradientColors[i] >>> 16 & 0xff;
				srcG = gradientColors[i] >>> 8 & 0xff;
				srcB = gradientColors[i] & 0xff;

				temp_srcA = srcA; // keeps the original alpha of the gradient color.
				srcA = temp_srcA + dstA;
				srcR = srcR * temp_srcA;
				srcG = srcG * temp_srcA;
				srcB = srcB * temp_srcA;

				// Alpha-weighted average in 8-bit fixed point: each channel becomes (src*srcA +
				// dst*dstA)/(srcA+dstA), so two opaque colors give the midpoint of each channel.
				srcR = (srcR << 8) / srcA + ((dstR * dstA) << 8) / srcA;
				srcG = (srcG << 8) / srcA + ((dstG * dstA) << 8) / srcA;
				srcB = (srcB << 8) / srcA + ((dstB * dstA) << 8) / srcA;

				// Shifts each channel back into place and forces full opacity.
				gradientColors[i] = 0xff000000 | (srcR << 8) & 0xff0000
						| srcG & 0xff00 | srcB >>> 8;
			}
		}
		for (int i = 0; i < gradientColors.length; i++) {
			g.setColor(gradientColors[i]);
			g.drawLine(x, y + i, x + width, y + i);
		}
		g.setColor(fillColor);
		g.fillRect(x, y + height, width + 1, height + 1);
	}

}
