/*
 * Paints a top-to-bottom gradient from startColor to endColor, one line per row, and reuses the
 * cached colors until the height changes.
 */
package com.lannemex.me.ads;

import javax.microedition.lcdui.Graphics;

public final class HorizontalGradientBackground
        extends Background
{
    private int startColor;
    private int endColor;
    private int[] gradientColors;

    public HorizontalGradientBackground(int startColor, int endColor)
    {
        this.startColor = startColor;
        this.endColor = endColor;
    }

    public final void paint(int x, int y, int width, int height, Graphics g)
    {
    	// drawLine includes both end points, so reducing the width by one makes each line exactly
    	// width pixels long.
    	super.width = width = width - 1;
    	super.height = height;
    	if(gradientColors == null || gradientColors.length != height)
            gradientColors = AdUtils.createGradient(startColor, endColor, height);
        for(int i = 0; i < gradientColors.length; i++)
        {
            g.setColor(gradientColors[i]);
            g.drawLine(x, y + i, x + width, y + i);
        }

    }
}
