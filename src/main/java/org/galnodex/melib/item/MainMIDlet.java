/*
 * Starts the application: it sets up the screen helper, loads both data singletons up front,
 * configures and starts the ad thread, then shows the main menu.
 */
package org.galnodex.melib.item;

import com.lannemex.me.ads.AdManager;

import javax.microedition.midlet.MIDlet;

import org.galnodex.melib.util.ScreenUtil;

public class MainMIDlet extends MIDlet {

	public void startApp() {		
		ScreenUtil.init(this);
		ItemDomain.getInstance();
		ConfigDomain.getInstance();
		
		AdManager.setAppID("YOUR_APP_ID");
		AdManager.setAppSecret("YOUR_APP_SECRET");
		AdManager.setTestModle(false);
    	AdManager.startAdThread();
		
		ScreenUtil.setCurrent(MainMenu.getInstance());
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		this.notifyDestroyed();
	}

}
