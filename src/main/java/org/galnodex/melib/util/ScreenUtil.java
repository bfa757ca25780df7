/*
 * Holds the MIDlet and its Display in static fields so any code can switch screens, exit, or show
 * a brief alert; init must run first, since the other methods use those fields without checks.
 */
package org.galnodex.melib.util;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class ScreenUtil {

	private static MIDlet midlet;
	private static Display display;
	private static Alert alert; 
	
	static {
		alert = new Alert("", "", null, AlertType.INFO);
	}
	
	public static void init(MIDlet midlet) {
		ScreenUtil.midlet = midlet;
		ScreenUtil.display = Display.getDisplay(midlet);
	}
	
	public static void setCurrent(Displayable d) {
		display.setCurrent(d);
	}
	
	public static void exit() {
		midlet.notifyDestroyed();
	}
	
	public static MIDlet getMIDlet() {
		return midlet;
	}
	
	/**
	 * Reuses one shared Alert, reconfigured on each call; it times out after 1500 ms.
	 */
	public static void alert(String title, String text, Image image, AlertType type) {
		alert.setTitle(title);
		alert.setString(text);
		alert.setImage(image);
		alert.setType(type);
		alert.setTimeout(1500);
		display.setCurrent(alert);
	}
}
