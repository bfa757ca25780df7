/*
 * Base for banner backgrounds: subclasses paint into a rectangle and record the painted size for
 * the getters.
 */
package com.lannemex.me.ads;

import javax.microedition.lcdui.Graphics;

public abstract class Background {

	protected int width;

	protected int height;

	public abstract void paint(int x, int y, int width, int height, Graphics g);

	public final int getBackgroundWidth() {
		return width;
	}

	public final int getBackgroundHeight() {
		return height;
	}
}
