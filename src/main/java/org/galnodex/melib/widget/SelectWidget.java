/*
 * Shows one entry of a cyclic menu at a time: the current SelectItem's image with its text beside
 * it. Arrow keys step through the items, wrapping at both ends, and FIRE runs the current item's
 * action. Painting or firing with no items throws a RuntimeException.
 */
package org.galnodex.melib.widget;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SelectWidget extends Widget implements Actionable {

	private int x = 0;
	private int y = 0;
	private int current = 0;
	/**
	 * Gap in pixels between the image's right edge and the text.
	 */
	private int margin = 10;

	private Vector items = new Vector();

	private Font font = Font.getDefaultFont();
	private int color = 0;

	public void setColor(int color) {
	    this.color = color;
	}
	
	public int getColor() {
	    return color;
	}
	
	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public int getMargin() {
	    return margin;
	}

	public void setMargin(int margin) {
	    this.margin = margin;
	}
	
	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getCurrent() {
		return current;
	}

	public void setCurrent(int current) {
		this.current = current;
	}

	public Vector getItems() {
		return items;
	}

	public void setItems(Vector items) {
		this.items = items;
	}

	public void addItem(SelectItem item) {
		items.addElement(item);
	}

	public void paintComponent(Canvas canvas, Graphics graphics) {
		if (items.size() == 0) {
			throw new RuntimeException("Item number must be greater than 0");
		}

		// current indexes items directly, so it must lie within 0 to size - 1.
		SelectItem item = (SelectItem) items.elementAt(current);

		Image image = item.getImage();
		String text = item.getText();
		
		graphics.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);

		int width = image.getWidth();
		int height = image.getHeight();
		int offset = font.getHeight();
		
		int xtext = x + width + margin;
		// Centres the text against the image: image height 20 and font height 14 give y - (14 -
		// 20) / 2 = y + 3.
		int ytext = y - (offset - height) / 2;
		
		graphics.setColor(color);
		graphics.setFont(font);
		graphics.drawString(text, xtext, ytext, Graphics.LEFT | Graphics.TOP);
	}

	public void keyPressed(Canvas canvas, int key) {
		int action = canvas.getGameAction(key);

		if (action == Canvas.FIRE) {
			if (items.size() == 0) {
				throw new RuntimeException(
						"Item number must be greater than 0");
			}

			SelectItem value = (SelectItem) items.elementAt(current);
			value.getAction().execute();
		} else if (action == Canvas.UP || action == Canvas.LEFT) {
			current--;
			if (current < 0) {
				current = items.size() - 1;
			}
		} else if (action == Canvas.DOWN || action == Canvas.RIGHT) {
			current++;
			if (current >= items.size()) {
				current = 0;
			}
		}
	}
}
