/*
 * Tests the parsing and layout rules beneath the reader: the data-file singletons are loaded
 * afresh from temporary files in class loaders of their own, while splitting, wrapping, scrolling
 * and selection run on widgets built right here. Keys go straight to keyPressed rather than
 * through the emulator's event queue.
 */
package org.galnodex.melib;

import static org.galnodex.melib.Emulator.*;
import static org.junit.Assert.*;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.galnodex.melib.item.ItemDomain;
import org.galnodex.melib.item.MainMenu;
import org.galnodex.melib.util.StringUtil;
import org.galnodex.melib.widget.Action;
import org.galnodex.melib.widget.ScrollTextWidget;
import org.galnodex.melib.widget.SelectItem;
import org.galnodex.melib.widget.SelectWidget;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the reader's jobs rest on: parsing the data files, splitting, wrapping, scrolling and
 * the menu's wrap.
 */
public class ReaderRulesTest {

	@BeforeClass
	public static void start() throws Exception {
		// The widgets need the emulator's Font and Image.
		Emulator.start();
	}

	/**
	 * The singleton named, freshly loaded in a class loader of its own that finds the given data
	 * file in place of the shipped one.
	 */
	private static Object domainWith(String className, String resource, String data) throws Exception {
		Path dir = Files.createTempDirectory("data");
		Files.write(dir.resolve(resource), data.getBytes(StandardCharsets.UTF_8));
		URL classes = ItemDomain.class.getProtectionDomain().getCodeSource().getLocation();
		// The temporary directory is searched before the classes, so the test data file is found
		// first; with the platform loader as parent, the domain classes are loaded afresh instead
		// of reusing the running app's singletons.
		ClassLoader loader = new URLClassLoader(new URL[] { dir.toUri().toURL(), classes },
				ClassLoader.getPlatformClassLoader());
		return loader.loadClass(className).getMethod("getInstance").invoke(null);
	}

	private static Object call(Object target, String method, Object... args) throws Exception {
		// The first public method with the name and argument count wins; overloads of equal count
		// are not told apart.
		for (java.lang.reflect.Method m : target.getClass().getMethods()) {
			if (m.getName().equals(method) && m.getParameterCount() == args.length) {
				return m.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(method);
	}

	@Test
	public void configDomainSplitsAtTheFirstEqualsAndSkipsEntriesWithout() throws Exception {
		// Entries are split on ===== lines and the key ends at the first '=', so values keep their
		// own '='; the later title.text wins, the help value is trimmed, and an entry with no '='
		// adds nothing.
		Object config = domainWith("org.galnodex.melib.item.ConfigDomain", "meta.data",
				"title.text=a=b\n=====\nno equals here\n=====\n help.text=x\ny \n=====\ntitle.text=c=d");
		assertEquals("c=d", call(config, "getTitle"));
		assertEquals("x\ny", call(config, "getHelp"));
		assertNull(call(config, "get", "no equals here"));
	}

	@Test
	public void itemDomainDropsShortEntriesBeforeIdsAndEachFirstLine() throws Exception {
		// Of four entries three are kept: ' abcd ' is dropped, a leading number line is not part
		// of the content, an entry with no newline keeps its whole text and the second kept item
		// has id 1.
		Object items = domainWith("org.galnodex.melib.item.ItemDomain", "data.data",
				"1\nfirst\n=====\n abcd \n=====\nno newline\n=====\n3\nthird\nline");
		assertEquals(3, call(items, "size"));
		assertEquals("first", call(call(items, "get", 0), "getContent"));
		assertEquals(1, call(call(items, "get", 1), "getId"));
		assertEquals("no newline", call(call(items, "get", 1), "getContent"));
		assertEquals("third\nline", call(call(items, "get", 2), "getContent"));
	}

	@Test
	public void splitKeepsEmptyPiecesAtTheEdgesAndBetweenDelimiters() {
		// A delimiter at either end or two in a row give empty pieces, so five pieces come back; a
		// string without one comes back whole.
		assertEquals("[, a, , b, ]", StringUtil.split("==a====b==", "==").toString());
		assertEquals("[abc]", StringUtil.split("abc", "==").toString());
	}

	@Test
	public void scrollTextWrapsAtTheWidthAndNewlinesAndScrollsWithinItsLines() throws Exception {
		Font font = Font.getDefaultFont();
		int a = font.charWidth('a');
		ScrollTextWidget widget = new ScrollTextWidget("aa aa\na", font);
		widget.setBounds(0, 0, a * 3, font.getHeight() * 2);
		widget.build();
		// a space takes the width of 'a', so "aa " fills the line
		assertEquals("[aa , aa, a]", field(widget, "lines").toString());
		Canvas canvas = MainMenu.getInstance();
		widget.keyPressed(canvas, UP);
		assertEquals(0, field(widget, "currentline"));
		widget.keyPressed(canvas, DOWN);
		widget.keyPressed(canvas, DOWN);
		assertEquals(1, field(widget, "currentline"));

		widget.setText("a");
		widget.build();
		widget.keyPressed(canvas, DOWN);
		// A single line fits, so DOWN cannot move.
		assertEquals(0, field(widget, "currentline"));
	}

	@Test
	public void selectWidgetWithOneItemStaysOnItAndWithNoneCannotFire() {
		Canvas canvas = MainMenu.getInstance();
		// An array, so the anonymous Action can count its calls.
		final int[] fired = { 0 };
		SelectItem item = new SelectItem();
		item.setImage(Image.createImage(1, 1));
		item.setAction(new Action() {
			public void execute() {
				fired[0]++;
			}
		});
		SelectWidget widget = new SelectWidget();
		widget.addItem(item);
		// With one item, UP and RIGHT both leave the selection on it.
		widget.keyPressed(canvas, UP);
		assertEquals(0, widget.getCurrent());
		widget.keyPressed(canvas, RIGHT);
		assertEquals(0, widget.getCurrent());
		widget.keyPressed(canvas, FIRE);
		assertEquals(1, fired[0]);

		try {
			// With no items FIRE throws a RuntimeException carrying exactly this message.
			new SelectWidget().keyPressed(canvas, FIRE);
			fail();
		} catch (RuntimeException e) {
			assertEquals("Item number must be greater than 0", e.getMessage());
		}
	}
}
