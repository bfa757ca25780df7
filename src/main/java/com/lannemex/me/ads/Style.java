package com.lannemex.me.ads;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;

public final class Style {
	public final static String FOCUSED = "FOCUSED";
	public final static String PRESSED = "PRESSED";
	public final static Font DEFAULT_FONT = Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN,Font.SIZE_SMALL);
	public final static int DEFAULT_FONT_COLOR = 0xffffffff;	
	static final Style DEFAULT = new Style(new DefaultBackground(0xff888888,0xffffffff,0xffffff),DEFAULT_FONT,DEFAULT_FONT_COLOR);
	private static Style focusedStyle = new Style(new DefaultBackground(0xff888888,0xffffffff,0xffffff),DEFAULT_FONT,DEFAULT_FONT_COLOR);
	private static Style pressedStyle = new Style(new DefaultBackground(0xff00b4ff,0xffffffff,0xffffff),DEFAULT_FONT,DEFAULT_FONT_COLOR);
	static {
		DEFAULT.addAttribute(FOCUSED, focusedStyle);
		DEFAULT.addAttribute(PRESSED, pressedStyle);				
	}
	/**
	 * The background, null when created with the default constructor.
	 */
	Background background;
	/**
	 * The font, default value is: DEFAULT_FONT.
	 */
	Font font;
	/**
	 * The font color,default value is: 0xffffffff.
	 */
	int fontColor;
	/**
	 * No background; the font and color are the defaults.
	 */
	public Style(){
		this(null,DEFAULT_FONT,DEFAULT_FONT_COLOR);
	}
	private Hashtable attributes;
	public Style(Background bg,Font f,int fontColor){
		background = bg;
		font = f;
		this.fontColor = fontColor;
	}
	public final void setBackground(Background bg){
		this.background = bg;
		// Repaints the current AdView instance, if any, so the change shows.
		if(AdView.instance!=null){
			AdView.instance.repaint(false);
		}
	}
	/**
	 * 
	 * @return the background
	 */
	public final Background getBackground(){
		return background;
	}
	public final void setFontColor(int color){
		this.fontColor = color;
		if(AdView.instance!=null){
			AdView.instance.repaint(false);
		}
	}
	/**
	 * 
	 * @return the font color
	 */
	public final int getFontColor(){
		return fontColor;
	}
	/**
	 * 
	 * @return the font
	 */
	public final Font getFont(){
		return font;
	}
	/**
	 * Stores an attribute, such as the style used for the FOCUSED or PRESSED state.
	 */
	public final void addAttribute(Object key,Object value){
		if(attributes == null){
			// Created on first use; until then getAttribute returns null for every key.
			attributes = new Hashtable(10);
		}
		// Hashtable throws NullPointerException for a null key or value, and a repeated key
		// replaces the earlier value.
		attributes.put(key, value);
	}
	/**
	 * @param key
	 * @return the value stored under key, or null if there is none.
	 */
	public final Object getAttribute(Object key){
		if(attributes == null){
			return null;
		}
		return attributes.get(key);
	} 
}
