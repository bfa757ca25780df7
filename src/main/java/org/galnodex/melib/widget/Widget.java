/*
 * Base type for anything WidgetCanvas draws onto its off-screen buffer.
 */
package org.galnodex.melib.widget;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class Widget {
    public abstract void paintComponent(Canvas canvas, Graphics graphics);
}
