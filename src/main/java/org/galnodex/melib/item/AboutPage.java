/*
 * Builds a fixed help screen once, as a lazily created single instance: a header image band
 * holding the configured title, a background and scrolling text area below it filled with the
 * configured help text, and a left soft-key label whose action returns to the main menu. All
 * layout is computed from the canvas size at construction. ConfigDomain must be able to load its
 * data at that point, since both texts are read only once.
 */
package org.galnodex.melib.item;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.galnodex.melib.util.ImageUtil;
import org.galnodex.melib.util.ScreenUtil;
import org.galnodex.melib.widget.Action;
import org.galnodex.melib.widget.BoundImageWidget;
import org.galnodex.melib.widget.ImageWidget;
import org.galnodex.melib.widget.LabelWidget;
import org.galnodex.melib.widget.ScrollTextWidget;
import org.galnodex.melib.widget.WidgetCanvas;

public class AboutPage extends WidgetCanvas {
	private static AboutPage instance = null;
	private ImageWidget decorate = new ImageWidget();
	private BoundImageWidget header = new BoundImageWidget();
	private LabelWidget title = new LabelWidget();
	
	private BoundImageWidget centerbg = new BoundImageWidget();
	private ScrollTextWidget center = new ScrollTextWidget();
	private LabelWidget left = new LabelWidget();
	
	private AboutPage() {
		init();
	}
	
	public static AboutPage getInstance() {
		if(instance == null) {
			instance = new AboutPage();
		}
		return instance;
	}
	
	private void init() {
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		int fontHeight = font.getHeight();
		int height = this.getHeight();
		int width = this.getWidth();
		
		// The header takes the top sixth of the screen; with a 320-pixel screen, headerHeight is
		// 53 and the title baseline sits at 26.
		int headerHeight = height / 6;
		header.setImage(ImageUtil.get("/titlebg.jpg"));
		header.setBounds(0, 0, width, headerHeight);
		
		decorate = new ImageWidget();
		decorate.setImage(ImageUtil.get("/decorate.png"));
		decorate.setX(10);
		decorate.setY(10);
		decorate.setAnchor(Graphics.TOP | Graphics.LEFT);
		
		this.title.setFont(font);
		this.title.setText(ConfigDomain.getInstance().get(ConfigDomain.KEY_TITLE));
		this.title.setX(width / 2);
		this.title.setY(headerHeight / 2);
		this.title.setAnchor(Graphics.BASELINE | Graphics.HCENTER);
		
		centerbg.setImage(ImageUtil.get("/mainbg.jpg"));
		centerbg.setBounds(0, headerHeight, width, height - headerHeight);
		
		this.left.setAnchor(Graphics.LEFT | Graphics.BOTTOM);
		this.left.setText("返回");
		this.left.setX(0);
		this.left.setY(height);
		this.left.setFont(font);
		
		this.center.setFont(font);
		// The text area stops one font line above the bottom so it does not cover the back label
		// anchored at the screen's bottom-left corner.
		this.center.setBounds(0, headerHeight, width, height - headerHeight - fontHeight);
		this.center.setText(ConfigDomain.getInstance().get(ConfigDomain.KEY_HELP));
		// build runs after setText; the help text is never changed later, so this is its only
		// build.
		this.center.build();
		
		setLeftAction(new BackAction());
		
		this.add(header);
		this.add(decorate);
		this.add(title);
		this.add(centerbg);
		this.add(center);
		this.add(left);
	}
	
	private class BackAction implements Action {
		public void execute() {
			ScreenUtil.setCurrent(MainMenu.getInstance());
		}
	}
}
