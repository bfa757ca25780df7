/*
 * Full-screen canvas that paints its widgets into an off-screen image and then copies it to the
 * screen in one call. Soft keys run the left or right Action; every other key goes to the most
 * recently added Actionable widget and then triggers a repaint.
 */
package org.galnodex.melib.widget;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class WidgetCanvas extends Canvas {

	private Image buffer;
	private Graphics graphics;

	private Action leftAction;
	private Action rightAction;
	
	private Actionable actionable;
	
	private Vector widgets;

	public WidgetCanvas() {
		widgets = new Vector();
		setFullScreenMode(true);

		// Sized once here; later size changes of the canvas do not resize it.
		buffer = Image.createImage(getWidth(), getHeight());
		graphics = buffer.getGraphics();
	}

	public void add(Widget widget) {
		widgets.addElement(widget);
		if (widget instanceof Actionable) {
		    this.actionable = (Actionable) widget;
		}
	}

	public void setLeftAction(Action action) {
		leftAction = action;
	}

	public void setRightAction(Action action) {
		rightAction = action;
	}

	public void paint(Graphics g) {
		int width = getWidth();
		int height = getHeight();
		
		graphics.setColor(0xFFFFFF);
		// Clears to white each frame; widgets then paint in insertion order, so later ones draw on
		// top.
		graphics.fillRect(0, 0, width, height);

		for (int i = 0; i < widgets.size(); i++) {
			Widget widget = (Widget) widgets.elementAt(i);
			widget.paintComponent(this, graphics);
		}

		g.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
	}

	public void keyPressed(int keyCode) {
	    int keyAbs = Math.abs(keyCode);
	   
	    // soft keys are matched by absolute key code
	    if ((keyAbs == 6) || (keyAbs == 22)) {
			if (leftAction != null) {
				leftAction.execute();
			}
		} else if ((keyAbs == 7) || (keyAbs == 23)){
			if (rightAction != null) {
				rightAction.execute();
			}
		} else {
		    // Soft-key actions trigger no repaint; only this branch requests one.
		    if (actionable != null) {
		        actionable.keyPressed(this, keyCode);
		    }
		    repaint();
		}
	}
}
