/*
 * Receives the key presses that WidgetCanvas forwards to one chosen widget.
 */
package org.galnodex.melib.widget;

import javax.microedition.lcdui.Canvas;

public interface Actionable {
    public void keyPressed(Canvas canvas, int key);
}
