package com.lannemex.me.ads;

import javax.microedition.lcdui.Graphics;

public class HorizontalSplitBackground extends Background{
	private int top_color;
	private int bottom_color;
	private int split_pos;	
	/**
	 * @param t_color top color
	 * @param b_color bottom color
	 * @param percent the top color occupies of view's height. 
	 */
	public HorizontalSplitBackground(int t_color,int b_color,int percent){
		top_color = t_color;
		bottom_color = b_color;
		split_pos = percent;
		// Only 1 to 99 is accepted, so each color takes part of the height.
		if(split_pos <= 0 || split_pos>=100){
			throw new IllegalArgumentException("HorizontalSplitBackground: the split_pos is invalid!");
		}
	}
	public final void paint(int x, int y, int width, int height,Graphics g) {
		// Scales by 1024 before the percentage and shifts back, e.g. height 50, 30%: 51200*30/100
		// = 15360, >>10 gives 15 pixels on top.
		int split_h = (height<<10)*split_pos/100>>10;
		g.setColor(top_color);
		g.fillRect(x, y, width, split_h);
		g.setColor(bottom_color);
		// The bottom takes the remainder, so both rectangles together cover the whole height even
		// when split_h was rounded down.
		g.fillRect(x, y+split_h, width, height-split_h);
	}
}
