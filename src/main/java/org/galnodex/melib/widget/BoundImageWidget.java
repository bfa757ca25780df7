package org.galnodex.melib.widget;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws an image from the top-left of its bounds, clipped to them. The previous clip is put back
 * afterwards.
 */
public class BoundImageWidget extends Widget {
	private Image image;
	private int x;
	private int y;
	private int width;
	private int height;

	public void setImage(Image image) {
		this.image = image;
	}

	public void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public void paintComponent(Canvas canvas, Graphics graphics) {
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		graphics.setClip(x, y, width, height);
		graphics.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}
}
