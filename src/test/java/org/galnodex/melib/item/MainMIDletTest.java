/*
 * Drives the reader as a user would, queuing keys through the emulator and waiting on its event
 * thread, and checks screens, titles and wrapped text through fields read by reflection. The
 * emulator and its singletons last for the JVM, so the item ViewPage shows carries over between
 * tests, and each test returns to the menu before it ends. The exit test ends the MIDlet, so its
 * name must sort last.
 */
package org.galnodex.melib.item;

import static org.galnodex.melib.Emulator.*;
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.galnodex.melib.Emulator;
import org.galnodex.melib.util.ScreenUtil;
import org.galnodex.melib.widget.ImageScrollTextWidget;
import org.galnodex.melib.widget.ScrollTextWidget;
import org.galnodex.melib.widget.SelectWidget;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The reader's jobs, through MainMIDlet as MicroEmulator runs it. Each test starts and ends on the
 * menu; they run by name, and the exit's name sorts last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMIDletTest {

	@BeforeClass
	public static void start() throws Exception {
		// Starts the emulator once for the JVM and waits for the menu.
		Emulator.start();
	}

	private static int menuIndex() throws Exception {
		// The menu's selection is read from its select widget.
		return ((SelectWidget) field(MainMenu.getInstance(), "select")).getCurrent();
	}

	/** Moves the menu to the item with the given index, going down. */
	private static void menuTo(int index) throws Exception {
		assertSame(MainMenu.getInstance(), Emulator.current());
		// Only DOWN is pressed, relying on the menu's wrap, so the index must be one the menu has,
		// 0 to 2 here.
		while (menuIndex() != index) {
			key(DOWN);
		}
	}

	private static int current() throws Exception {
		return ((Integer) field(ViewPage.getInstance(), "current")).intValue();
	}

	private static String text(Object widget, String name) throws Exception {
		// The text of the named child widget.
		return (String) field(field(widget, name), "text");
	}

	/** The screen from the top of the text area down, where the ad bar at the top never reaches. */
	private static int[] textArea(ScrollTextWidget center) throws Exception {
		// Rows are 176 pixels long, so row y starts at index 176 * y.
		int from = 176 * ((Integer) field(center, "y")).intValue();
		return java.util.Arrays.copyOfRange(screen(), from, 176 * 220);
	}

	private static void assertTitle(int current) throws Exception {
		// The title is the configured one with the position counted from 1 and the total, so item
		// 0 of 12 shows '(1/12)'.
		String expected = ConfigDomain.getInstance().getTitle() + "(" + (current + 1) + "/"
				+ ItemDomain.getInstance().size() + ")";
		assertEquals(expected, text(ViewPage.getInstance(), "title"));
		assertEquals(ItemDomain.getInstance().get(current).getContent(), text(ViewPage.getInstance(), "center"));
	}

	@Test
	public void startShowsMainMenu() {
		assertSame(MainMenu.getInstance(), Emulator.current());
	}

	@Test
	public void menuCyclesAndWrapsAndFireRunsTheItemShown() throws Exception {
		menuTo(0);
		key(UP);
		// UP on item 0 wraps to the last, 2; LEFT steps back like UP and RIGHT forward like DOWN.
		assertEquals(2, menuIndex());
		key(LEFT);
		assertEquals(1, menuIndex());
		key(RIGHT);
		key(DOWN);
		assertEquals(0, menuIndex());
		key(FIRE);
		assertSame(ViewPage.getInstance(), Emulator.current());
		// SOFT_RIGHT goes back from the reader to the menu.
		key(SOFT_RIGHT);
		assertSame(MainMenu.getInstance(), Emulator.current());
	}

	@Test
	public void readOpensARandomItemWrappedToTheScreen() throws Exception {
		menuTo(0);
		key(FIRE);
		assertSame(ViewPage.getInstance(), Emulator.current());
		assertTitle(current());
		ScrollTextWidget center = (ScrollTextWidget) field(ViewPage.getInstance(), "center");
		Vector lines = (Vector) field(center, "lines");
		Font font = (Font) field(center, "font");
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < lines.size(); i++) {
			// Every wrapped line must fit the 176-pixel screen.
			assertTrue(font.stringWidth((String) lines.elementAt(i)) <= 176);
			joined.append(lines.elementAt(i));
		}
		// Joined, the lines must equal the content with its newlines taken out, so wrapping
		// neither drops nor adds a character.
		assertEquals(ItemDomain.getInstance().get(current()).getContent().replace("\n", ""), joined.toString());
		key(SOFT_RIGHT);
	}

	@Test
	public void leftAndRightPageAndWrap() throws Exception {
		menuTo(0);
		key(FIRE);
		while (current() != 0) {
			// Pages left until item 0, so the next LEFT tests the wrap to the last item.
			key(LEFT);
		}
		int last = ItemDomain.getInstance().size() - 1;
		key(LEFT);
		assertEquals(last, current());
		assertTitle(last);
		key(RIGHT);
		assertEquals(0, current());
		key(RIGHT);
		assertEquals(1, current());
		assertTitle(1);
		key(SOFT_RIGHT);
	}

	@Test
	public void softKeysShowAnotherRandomItemAndGoBack() throws Exception {
		menuTo(0);
		key(FIRE);
		int before = current();
		// The random pick may repeat, so up to 100 presses are tried to reach a different item.
		for (int i = 0; i < 100 && current() == before; i++) {
			key(SOFT_LEFT);
		}
		assertNotEquals(before, current());
		assertTitle(current());
		key(SOFT_RIGHT);
		assertSame(MainMenu.getInstance(), Emulator.current());
	}

	@Test
	public void upAndDownScrollALongItemAndStopAtItsEnds() throws Exception {
		menuTo(0);
		key(FIRE);
		ScrollTextWidget center = (ScrollTextWidget) field(ViewPage.getInstance(), "center");
		// Pages right until an item has more lines than the page shows; maxline is the last top
		// line the text can scroll to.
		for (int i = 0; i < 100 && ((Integer) field(center, "maxline")).intValue() <= 0; i++) {
			key(RIGHT);
		}
		int maxline = ((Integer) field(center, "maxline")).intValue();
		assertTrue("no item overflows the page", maxline > 0);
		int[] top = textArea(center);
		// Two presses past the end show that DOWN stops at maxline.
		for (int i = 0; i < maxline + 2; i++) {
			key(DOWN);
		}
		assertEquals(maxline, field(center, "currentline"));
		assertFalse(java.util.Arrays.equals(top, textArea(center)));
		for (int i = 0; i < maxline + 2; i++) {
			key(UP);
		}
		assertEquals(0, field(center, "currentline"));
		// Scrolling back brings back the same pixels.
		assertArrayEquals(top, textArea(center));
		key(SOFT_RIGHT);
	}

	@Test
	public void helpShowsMetaDataAndGoesBack() throws Exception {
		menuTo(1);
		key(FIRE);
		AboutPage about = AboutPage.getInstance();
		assertSame(about, Emulator.current());
		assertEquals(ConfigDomain.getInstance().getTitle(), text(about, "title"));
		assertEquals(ConfigDomain.getInstance().getHelp(), text(about, "center"));
		// SOFT_LEFT goes back from the help page.
		key(SOFT_LEFT);
		assertSame(MainMenu.getInstance(), Emulator.current());
	}

	@Test
	public void whenExitIsChosenTheMidletEnds() throws Exception {
		MIDlet midlet = ScreenUtil.getMIDlet();
		menuTo(2);
		// Only the press is sent and no sync follows, since the MIDlet is ending; the wait checks
		// that its context is gone.
		display().keyPressed(FIRE);
		waitFor(() -> MIDletBridge.getMIDletContext(midlet) == null, 5000);
	}

	@Test
	public void imageScrollTextWidgetWrapsBelowItsImageAndScrolls() throws Exception {
		Font font = Font.getDefaultFont();
		int w = font.charWidth('字');
		ImageScrollTextWidget widget = new ImageScrollTextWidget();
		widget.setImage(Image.createImage(10, 20));
		widget.setFont(font);
		// The width holds three of the characters, and the height is the 20-pixel image plus two
		// lines of text.
		widget.setBounds(0, 0, w * 3, 20 + font.getHeight() * 2);
		widget.setText("一二三四五六七\n八");
		widget.build();
		// Seven characters wrap as three, three and one, and the newline starts a fourth line.
		assertEquals("[一二三, 四五六, 七, 八]", field(widget, "lines").toString());
		Canvas canvas = MainMenu.getInstance();
		widget.keyPressed(canvas, UP);
		assertEquals(0, field(widget, "currentline"));
		for (int i = 0; i < 4; i++) {
			widget.keyPressed(canvas, DOWN);
		}
		assertEquals(2, field(widget, "currentline"));
	}
}
