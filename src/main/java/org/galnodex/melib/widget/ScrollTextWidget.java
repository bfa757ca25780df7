/*
 * Shows multi-line text in a rectangle and scrolls it one line at a time. build wraps the text at
 * the box width and derives how many rows fit and the last scroll position; it must be called
 * after setting text, font or bounds and before painting. paintComponent draws the rows from
 * currentline, and keyPressed, reached when WidgetCanvas forwards keys to it, scrolls or runs the
 * fire action.
 */
package org.galnodex.melib.widget;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ScrollTextWidget extends Widget implements Actionable {
    
    private int x;
	private int y;
	private int width;
	private int height;
	private String text = "";
	private Font font = Font.getDefaultFont();
	private int color = 0;
    private Action fireaction;
    
    private Vector lines = new Vector();
    private int currentline = 0;
    private int fontHeight;
	private int linesToDisplay;
    private int maxline;

    public ScrollTextWidget() {
    }
    
    public ScrollTextWidget(String text) {
        setText(text);
    }
    
    public ScrollTextWidget(String text, Font font) {
        setText(text);
        setFont(font);
    }

    public void setAction(Action fireaction) {
        this.fireaction = fireaction;
    }
    
	public void setFont(Font font) {
		this.font = font;
	}
	
	public void setColor(int color) {
		this.color = color;
	}
	
	public void setText(String text) {
		this.text = text;
	}
		
	public void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	
	public void build() {
	    lines.removeAllElements();
	    // Scrolling resets to the top on every rebuild.
	    currentline = 0;
		fontHeight = font.getHeight();
		// Rows that fit: height 60 with a 14-pixel font gives 4, and the leftover pixels stay
		// unused.
		linesToDisplay = height / fontHeight;
		
		// Spaces are measured as the width of 'a' here and in paintComponent, so wrapping and
		// drawing agree on where each char lands.
		int blankWidth = font.charWidth('a');
        int currentWidth = 0;
        StringBuffer line = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
		    char c = text.charAt(i);
		    
		    if (c == '\n') {
		        lines.addElement(line.toString());
		        line = new StringBuffer();
		        currentWidth = 0;
		        continue;
		    }

		    int w = 0;
		    
		    if (c == ' ') {
		        w = blankWidth;
		    } else {
		        w = font.charWidth(c);
		    }
			// Breaks on characters, not words: the char that would overflow width begins the next
			// line.
			if (currentWidth + w > width) {
				lines.addElement(line.toString());
				line = new StringBuffer();
				currentWidth = 0;
			}
			
			line.append(c);
			currentWidth += w;
		}

	    if (line.length() > 0) {
	        lines.addElement(line.toString());
	    }
	    
	    // Last valid top line; when all lines fit this is zero or negative, so DOWN never scrolls.
	    maxline = lines.size() - linesToDisplay;
	}
	
	public void paintComponent(Canvas canvas, Graphics graphics) {
		graphics.setColor(color);
		graphics.setFont(font);
		
		int blankWidth = font.charWidth('a');
		for (int i = 0; i < linesToDisplay; i++) {
		    if ((i + currentline) < lines.size()){
		        String line = (String) lines.elementAt(i + currentline);
		        // Chars are drawn one at a time so that spaces can advance by the same width build
		        // assumed.
		        int startX = 0;
		        for (int j = 0; j < line.length(); j++) {
		            char c = line.charAt(j);
		            
		            if (c == ' ') {
		                startX += blankWidth;
		                continue;
		            }
		            
		            int w = font.charWidth(c);
                    graphics.drawChar(c, x + startX, y + fontHeight * i, Graphics.LEFT | Graphics.TOP);		            
                    startX += w;
		        }
		    } else {
		        break;
		    }
		}
	}
	
	public void keyPressed(Canvas canvas, int key) {
	    int a = canvas.getGameAction(key);
	    if (a == Canvas.UP) {
	        if (currentline > 0) {
	            currentline--;
	        }
	    } else if (a == Canvas.DOWN) {
	        if (currentline < maxline) {
	            currentline++;
	        }
	    } else if (a == Canvas.FIRE && this.fireaction != null) {
	        this.fireaction.execute();
	    }
	}
}
