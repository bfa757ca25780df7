/*
 * Paints one image at a set point; the anchor decides what part of the image that point marks, and
 * defaults to the top-left corner.
 */
package org.galnodex.melib.widget;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws an image at (x, y) with the given anchor.
 */
public class ImageWidget extends Widget {
	private Image image;
	private int x;
	private int y;
	private int anchor = Graphics.LEFT | Graphics.TOP;

	public void setImage(Image image) {
		this.image = image;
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
		// Nothing clips the image here, so it may spill past any area the caller has in mind.
		graphics.drawImage(image, x, y, anchor);
	}
}
