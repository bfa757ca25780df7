package com.lannemex.me.ads;

import javax.microedition.midlet.MIDlet;

public interface AdListener {

	/**
	 * Get display width
	 */
	int getDisplayWidth();

	/**
	 * Get display height
	 */
	int getDisplayHeight();
	
	/**
	 *  Request repaint
	 */
	void requestRepaint(int x, int y, int width, int height);

	/**
	 * Get MIDLet
	 */
	MIDlet getMIDlet();

	/**
	 * Open browse
	 */
	void openBrowse(boolean isOpened);

	/**
	 * Error message callback.
	 */
	void errorMsg(int code, String msg);
}
