/*
 * Draws an image with word-wrapped text below it that scrolls line by line. Setters store
 * position, size, font, text and image; build then wraps the text into lines and computes how many
 * fit under the image, and must run again after any of those change. paintComponent draws the
 * visible slice starting at currentline, and keyPressed moves that slice or runs the fire action.
 */
package org.galnodex.melib.widget;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageScrollTextWidget extends Widget {
    
    private int x;
	private int y;
	private int width;
	private int height;
	private String text;
	private Font font;
	private int color;
    private Action fireaction;
    private Image image;
    
    private Vector lines;
    private int currentline;
    private int fontHeight;
	private int linesToDisplay;
    private int maxline;

    public ImageScrollTextWidget() {
    	text = "";
    	font = Font.getDefaultFont();
    	color = 0x000000;
    	image = null;
    	lines = new Vector();
    	currentline = 0;
    }
        
	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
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
	    currentline = 0;
		fontHeight = font.getHeight();
		// Rows left under the image: height 100, image height 40 and font height 15 give 60 / 15 =
		// 4 lines.
		linesToDisplay = (height - image.getHeight()) / fontHeight;
		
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

		    int w = font.charWidth(c);
			// Wrapping is per character, not per word: when the next char would exceed width, the
			// current line is closed and the char starts a new one.
			if (currentWidth + w > width) {
				lines.addElement(line.toString());
				line = new StringBuffer();
				currentWidth = 0;
			}
			
			line.append(c);
			currentWidth += w;
		}

	    // Keeps trailing text that has no final newline; a trailing newline adds no empty line.
	    if (line.length() > 0) {
	        lines.addElement(line.toString());
	    }
	    
	    // Highest scroll start; negative when all lines fit, which leaves DOWN with no effect.
	    maxline = lines.size() - linesToDisplay;
	}
	
	public void paintComponent(Canvas canvas, Graphics graphics) {
		graphics.setColor(color);
		graphics.setFont(font);
		
		graphics.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
		for (int i = 0; i < linesToDisplay; i++) {
		    // Stops early when the text runs out before the visible rows are filled.
		    if ((i + currentline) < lines.size()){
		        String line = (String) lines.elementAt(i + currentline);
		        graphics.drawString(line, x, y + fontHeight * i + image.getHeight(), Graphics.LEFT | Graphics.TOP);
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
