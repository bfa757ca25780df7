/*
 * Draws one line of text in a chosen font at a set point, always in black; the anchor, top-left by
 * default, picks what that point marks.
 */
package org.galnodex.melib.widget;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One line of black text at (x, y) with the given anchor.
 */
public class LabelWidget extends Widget {
	private String text = "";
	private Font font = Font.getDefaultFont();
	private int x;
	private int y;
	private int anchor = Graphics.LEFT | Graphics.TOP;

	public void setText(String text) {
		this.text = text;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public void setAnchor(int anchor) {
		this.anchor = anchor;
	}

	public void paintComponent(Canvas canvas, Graphics graphics) {
		// Color and font are set on each paint, so nothing left on the Graphics by earlier drawing
		// changes the label.
		graphics.setColor(0x000000);
		graphics.setFont(font);
		graphics.drawString(text, x, y, anchor);
	}
}
