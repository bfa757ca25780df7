/*
 * Builds the start screen once as a lazily created single instance: a full-screen background, a
 * centered title image and a three-entry selection list. The entries, in order, open a randomly
 * chosen item in ViewPage, open AboutPage, and exit the application through ScreenUtil.
 */
package org.galnodex.melib.item;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.galnodex.melib.util.ImageUtil;
import org.galnodex.melib.util.ScreenUtil;
import org.galnodex.melib.widget.Action;
import org.galnodex.melib.widget.BoundImageWidget;
import org.galnodex.melib.widget.ImageWidget;
import org.galnodex.melib.widget.SelectItem;
import org.galnodex.melib.widget.SelectWidget;
import org.galnodex.melib.widget.WidgetCanvas;

public class MainMenu extends WidgetCanvas {
	private static MainMenu instance = null;
	private BoundImageWidget bg = new BoundImageWidget();
	private ImageWidget title = new ImageWidget();
	private SelectWidget select= new SelectWidget();
	private SelectItem item1 = new SelectItem();
	private SelectItem item2 = new SelectItem();
	private SelectItem item3 = new SelectItem();
	
	private Image image = null;
	
	private MainMenu() {
		init();
	}
	
	public static MainMenu getInstance() {
		if(instance == null) {
			instance = new MainMenu();
		}
		return instance;
	}

	private void init() {
		int width = this.getWidth();
		int height = this.getHeight();
		// One image is loaded and shared by all three entries.
		image = ImageUtil.get("/list.png");
		item1.setAction(new ViewAction());
		item1.setImage(image);
		item1.setText("开始");
		item2.setAction(new AboutAction());
		item2.setImage(image);
		item2.setText("帮助");
		item3.setAction(new ExitAction());
		item3.setImage(image);
		item3.setText("退出");
		
		select.addItem(item1);
		select.addItem(item2);
		select.addItem(item3);
		// On a 240x320 screen the list starts at (90, 213) and the title is centered on (120,
		// 106).
		select.setX(width / 2 - 30);
		select.setY(height * 2 / 3);
		select.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
		
		title.setImage(ImageUtil.get("/title.png"));
		title.setAnchor(Graphics.VCENTER | Graphics.HCENTER);
		title.setX(width / 2);
		title.setY(height / 3);
		
		bg.setBounds(0, 0, width, height);
		bg.setImage(ImageUtil.get("/mainbg.jpg"));
		this.add(bg);
		this.add(title);
		this.add(select);
	}
	
	private class AboutAction implements Action {
		public void execute() {
			ScreenUtil.setCurrent(AboutPage.getInstance());
		}
	}
	
	public class ViewAction implements Action {
		public void execute() {
			// random() is called before the page is shown, so each entry from the menu lands on a
			// fresh random item rather than the one last viewed.
			ViewPage page = ViewPage.getInstance();
			page.random();
			ScreenUtil.setCurrent(page);
		}
	}
	
	private class ExitAction implements Action {
		public void execute() {
			ScreenUtil.exit();
		}
	}
}
