/*
 * Shows one data item at a time under a header that reads the configured title followed by a
 * position counter, with an ad view painted over the page. The single instance keeps the index of
 * the current item; random, next and prev change it and call show, which rebuilds the text area
 * and repaints. Input goes to the ad view first. Only key presses it does not consume reach the
 * canvas, where left and right step through the items with wraparound; key releases, repeats and
 * pointer events go only to the ad view.
 */
package org.galnodex.melib.item;

import com.lannemex.me.ads.AdListener;
import com.lannemex.me.ads.AdView;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import org.galnodex.melib.util.ImageUtil;
import org.galnodex.melib.util.RandomUtil;
import org.galnodex.melib.util.ScreenUtil;
import org.galnodex.melib.widget.Action;
import org.galnodex.melib.widget.BoundImageWidget;
import org.galnodex.melib.widget.ImageWidget;
import org.galnodex.melib.widget.LabelWidget;
import org.galnodex.melib.widget.ScrollTextWidget;
import org.galnodex.melib.widget.WidgetCanvas;

public class ViewPage extends WidgetCanvas {
	private static ViewPage instance = null;
	private ImageWidget decorate = new ImageWidget();
	private BoundImageWidget header = new BoundImageWidget();
	private LabelWidget title = new LabelWidget();
	
	private BoundImageWidget centerbg = new BoundImageWidget();
	private ScrollTextWidget center = new ScrollTextWidget();
	private LabelWidget leftButton = new LabelWidget();
	private LabelWidget rightButton = new LabelWidget();
	
	private AdView adview = null;
	/**
	 * Creating the page triggers ItemDomain loading if it has not already run.
	 */
	private ItemDomain domain = ItemDomain.getInstance();
	
	/**
	 * Index into ItemDomain; next and prev keep it in 0..size-1 by wrapping.
	 */
	private int current = 0;
	
	private ViewPage() {
		init();
	}
	
	public static ViewPage getInstance() {
		if(instance == null) {
			instance = new ViewPage();
		}
		return instance;
	}
	
	private void init() {
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		int fontHeight = font.getHeight();
		int height = this.getHeight();
		int width = this.getWidth();
		// Layout uses bands one eighth of the height: the header starts one band down and the text
		// area two bands down. With a height of 320, topHeight is 40, the title baseline is at 60
		// and the text starts at 80.
		int topHeight = height / 8;
		
		header.setImage(ImageUtil.get("/titlebg.jpg"));
		header.setBounds(0, topHeight, width, topHeight);
		
		decorate = new ImageWidget();
		decorate.setImage(ImageUtil.get("/decorate.png"));
		decorate.setX(10);
		decorate.setY(topHeight);
		decorate.setAnchor(Graphics.TOP | Graphics.LEFT);
		
		this.title.setFont(font);
		this.title.setX(width / 2);
		this.title.setY(topHeight / 2 + topHeight);
		this.title.setAnchor(Graphics.BASELINE | Graphics.HCENTER);
		
		centerbg.setImage(ImageUtil.get("/mainbg.jpg"));
		centerbg.setBounds(0, topHeight, width, height);
		
		this.leftButton.setAnchor(Graphics.LEFT | Graphics.BOTTOM);
		this.leftButton.setText("随机");
		this.leftButton.setX(0);
		this.leftButton.setY(height);
		this.leftButton.setFont(font);
		
		this.rightButton.setAnchor(Graphics.RIGHT | Graphics.BOTTOM);
		this.rightButton.setText("返回");
		this.rightButton.setX(width);
		this.rightButton.setY(height);
		this.rightButton.setFont(font);
		
		this.center = new ScrollTextWidget();
		this.center.setFont(font);
		// The text height leaves one font line at the bottom for the two soft-key labels.
		this.center.setBounds(0, topHeight * 2, width, height - topHeight * 2 - fontHeight);
		
		adview = AdView.getAdViewInstance(new AdListener() {
        	public void errorMsg(int errorCode, String errorMsg) {
                System.out.println(errorCode + " " + errorMsg); 
            }
            public int getDisplayHeight() {
            	return ViewPage.this.getHeight();
            }
            public int getDisplayWidth() {
            	return ViewPage.this.getWidth();
            }
            public MIDlet getMIDlet() {
            	return ScreenUtil.getMIDlet();
            }
            // When called with true the application exits; false does nothing.
            public void openBrowse(boolean openLocal) {
	            if(openLocal) {
	            	ScreenUtil.exit();
	            }
	        }
            public void requestRepaint(int x, int y, int width, int height) {
            	ViewPage.this.repaint(x, y, width, height);
            }
        });
		
		// Without pointer support, the number-1 key is set as the ad view's hot key.
		if(super.hasPointerEvents() == true){
			
        }else{
        	adview.setHotKeyCode(Canvas.KEY_NUM1); 
        }
        adview.setPerfectAbsoluteX(0);
        adview.setPerfectAbsoluteY(0);
        adview.setPerfectWidth(getWidth());
		setLeftAction(new RandomAction());
		setRightAction(new BackAction());
		
		this.add(centerbg);
		this.add(header);
		this.add(decorate);
		this.add(title);
		this.add(center);
		this.add(leftButton);
		this.add(rightButton);
	}
	
	public void show() {
		// Requires at least one item, since Vector.elementAt throws on an empty list. With id 0
		// and 12 items, the title ends in '(1/12)'.
		Item item = domain.get(current);
		int id = item.getId() + 1;
		int size = domain.size();
		String content = item.getContent();
		this.title.setText(ConfigDomain.getInstance().get(ConfigDomain.KEY_TITLE)
				+ "(" + id + "/" + size + ")");
		this.center.setText(content);
		this.center.build();
		this.repaint();
	}
	
	public void next() {
		current++;
		// Wraps around: with 5 items, next from index 4 goes to 0, and prev from 0 goes to 4.
		if(current >= domain.size()) {
			current = 0;
		}
		show();
	}
	
	public void prev() {
		current--;
		if(current < 0) {
			current = domain.size() - 1;
		}
		show();
	}
	
	public void random() {
		current = RandomUtil.next(domain.size());
		show();
	}
	
	public final void keyReleased(int keyCode){
		if(adview.handleKeyReleased(keyCode))
			return;
    }
    
    public final void keyRepeated(int keyCode){
         if(adview.handleKeyRepeated(keyCode))
             return;
    }
    
	public final void pointerPressed(int x, int y) {
        if(adview.handlePointerPressed(x, y))
            return;
	}
	
    public final void pointerReleased(int x, int y) {
    	if(adview.handlePointerReleased(x, y))
            return;
	}
    
    public final void pointerDragged(int x, int y) {
    	if(adview.handlePointerDragged(x, y))
            return;
	}
    
	public void keyPressed(int keyCode) {
		if(adview.handleKeyPressed(keyCode))
			return;
		// WidgetCanvas handling runs first for every key the ad view does not consume; the game
		// actions LEFT and RIGHT then also page through the items.
		super.keyPressed(keyCode);
		
		int action = getGameAction(keyCode);
		
		if (action == Canvas.LEFT) {
			prev();
		} else if (action == Canvas.RIGHT) {
			next();
		}
	}
	
	public void paint(Graphics g){
        super.paint(g);
        // the ad bar is drawn on top of the page
        adview.paint(g);
    }
    
	private class BackAction implements Action {
		public void execute() {
			ScreenUtil.setCurrent(MainMenu.getInstance());
		}
	}
	
	private class RandomAction implements Action {
		public void execute() {
			random();
		}
	}
}
