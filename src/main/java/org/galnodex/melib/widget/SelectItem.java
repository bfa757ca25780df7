package org.galnodex.melib.widget;

import javax.microedition.lcdui.Image;

/**
 * One option of a SelectWidget: its image, its text and the action FIRE runs.
 */
public class SelectItem {
	private Action action;
	private Image image;
	private String text;

	public Action getAction() {
		return action;
	}

	public void setAction(Action action) {
		this.action = action;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
