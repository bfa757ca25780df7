/*
 * Fills the given area with one fixed color and records the last painted width and height in
 * inherited fields.
 */
package com.lannemex.me.ads;

import javax.microedition.lcdui.Graphics;

public class SimpleBackground extends Background {

	private int color;
	public SimpleBackground(int color){
		this.color = color;
	}
	public final void paint(int x, int y,int width,int height,Graphics g) {
		this.width = width;
		this.height=height;
		g.setColor(color);
		g.fillRect(x, y, width, height);
	}
}
