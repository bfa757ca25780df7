/*
 * Drives the ad bar on the reader page end to end through the emulator: FIRE on the menu opens the
 * reader once, and its AdView is kept for every test. AdManager's thread is held at its longest
 * request interval so that fetch() wakes it by interrupt for exactly one request, and settle()
 * waits until it is back asleep with no effect or update running. Tests run in name order and put
 * back any listener, hot key, style, width, effect setting or proxy port they change, so each
 * later test sees the same bar.
 */
package com.lannemex.me.ads;

import static org.galnodex.melib.Emulator.*;
import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.galnodex.melib.Emulator;
import org.galnodex.melib.item.ViewPage;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;

import adserver.AdServer;

/**
 * The ad jobs on the reader page of MainMIDlet, with the stand-in ad server behind the proxy.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdJobsTest {

	/**
	 * The bar on the reader page, taken from AdView.instance once ViewPage is current.
	 */
	private static AdView view;

	/** What platformRequest was asked to open, as MicroEmulator reports it. */
	private static final Vector<String> messages = new Vector<>();

	@BeforeClass
	public static void openReader() throws Exception {
		// start() returns at once when the emulator already runs, so this class shares it with
		// other test classes in the same JVM.
		Emulator.start();
		// Every message MicroEmulator raises is kept; the click test looks for the opened URL at
		// the end of the last one.
		Message.addListener((level, title, text, throwable) -> messages.add(text));
		// From the menu's first item, FIRE opens ViewPage, the page whose bar is tested.
		key(FIRE);
		assertSame(ViewPage.getInstance(), Emulator.current());
		view = AdView.instance;
		// from now on the thread fetches only when a test wakes it
		AdManager.setRequestTime(AdManager.REQUEST_MAX_TIME);
		// One fetch before any test, so each test starts with an ad shown and the thread asleep.
		fetch(Emulator.adServer);
	}

	/**
	 * Wakes AdManager's thread for one request to the server and waits until the ad it brings has
	 * finished its change effect. Returns the effect it ran.
	 */
	private static int fetch(AdServer server) throws Exception {
		// Settling first keeps a request still in flight from being counted as this fetch's
		// request.
		settle();
		int before = requests(server, "/reqad?");
		AdManager.instance.interrupt();
		// The interrupt starts one update; the wait ends only when the server has logged a new
		// /reqad request and the thread has gone back to its timed sleep in Animate.
		waitFor(() -> requests(server, "/reqad?") > before && sleeping(AdManager.instance), 20000);
		// Read before the second settle(), which waits for effectMode to fall back to 0; a 0 here
		// means the ad changed with no effect.
		int effect = effectMode();
		settle();
		return effect;
	}

	/** Waits until no request, report or change effect is under way. */
	private static void settle() throws InterruptedException {
		waitFor(() -> sleeping(AdManager.instance) && effectMode() == 0 && !AdManager.instance.updating, 20000);
	}

	private static int requests(AdServer server, String prefix) {
		int count = 0;
		// Counts the request paths the server logged that start with the prefix; with no match the
		// count stays 0.
		for (String request : server.requests) {
			if (request.startsWith(prefix)) {
				count++;
			}
		}
		return count;
	}

	/** Whether the thread sleeps between its updates, rather than waits inside one. */
	private static boolean sleeping(Thread thread) {
		// TIMED_WAITING alone would also match a timed wait inside a request, so the stack is
		// checked as well.
		if (thread.getState() != Thread.State.TIMED_WAITING) {
			return false;
		}
		// The first frame outside Thread is the caller of the wait; only a caller in Animate
		// counts as sleeping between updates, and an empty stack gives false.
		for (StackTraceElement frame : thread.getStackTrace()) {
			if (!frame.getClassName().equals(Thread.class.getName())) {
				return frame.getClassName().equals(Animate.class.getName());
			}
		}
		return false;
	}

	private static int effectMode() {
		// Read by reflection; settle() takes 0 to mean no change effect is running.
		return intField(view, "effectMode");
	}

	private static int intField(Object target, String name) {
		try {
			return ((Integer) field(target, name)).intValue();
		} catch (ReflectiveOperationException e) {
			// A missing or misnamed field fails the test as an assertion rather than a checked
			// exception.
			throw new AssertionError(e);
		}
	}

	private static boolean reported(String adId, String ct) {
		for (String request : Emulator.adServer.requests) {
			// The ct value is matched between two '&' signs, so it must not be the last parameter;
			// the tests expect ct 0 after an ad is shown and 1 after a click.
			if (request.startsWith("/clkad?adid=" + adId + "&") && request.contains("&ct=" + ct + "&")) {
				return true;
			}
		}
		return false;
	}

	/** The program's own listener, with what it was told noted on the way. */
	private static class Recorder implements AdListener {
		/**
		 * The listener the view had before; tests hand it back with setAdListener in finally.
		 */
		final AdListener target;
		/**
		 * Only openBrowse and errorMsg are logged here; the other calls are passed on unrecorded.
		 */
		final List<String> calls = new Vector<>();

		Recorder(AdListener target) {
			this.target = target;
		}

		public int getDisplayWidth() {
			return target.getDisplayWidth();
		}

		public int getDisplayHeight() {
			return target.getDisplayHeight();
		}

		public void requestRepaint(int x, int y, int width, int height) {
			target.requestRepaint(x, y, width, height);
		}

		public MIDlet getMIDlet() {
			return target.getMIDlet();
		}

		public void openBrowse(boolean isOpened) {
			calls.add("openBrowse " + isOpened);
			target.openBrowse(isOpened);
		}

		public void errorMsg(int code, String msg) {
			calls.add("errorMsg " + code + " " + msg);
			target.errorMsg(code, msg);
		}
	}

	/**
	 * Each effect is run directly on this thread rather than by the ad thread, so the 30-second
	 * limit guards against an effect that never ends.
	 */
	@Test(timeout = 30000)
	public void effectsSwapTheContentAndEndWhereTheyStarted() throws Exception {
		Image image = Image.createImage(10, 10);
		Runnable[] effects = { new AdSettleAnimation(view, null, "settle"), new AdZoomAnimation(view, image, null),
				new AdFlyInAnimation(view, image, "fly in"), new AdFlyUpAnimation(view, null, "fly up") };
		// states[i] is the state the view must be left in after effects[i].
		int[] states = { 1, 3, 2, 1 };
		for (int i = 0; i < effects.length; i++) {
			// the clip that show() captures before a fly effect
			ClipRegion clip = AdView.effectClipOf(view);
			// The clip is set to the view's own bounds before each effect, so an effect that moves
			// or resizes it must leave all four values as it found them.
			int[] start = { view.getAbsoluteX(), view.getAbsoluteY(), view.getWidth(), view.getHeight() };
			clip.offsetX = start[0];
			clip.offsetY = start[1];
			clip.clipWidth = start[2];
			clip.clipHeight = start[3];
			effects[i].run();
			assertEquals(states[i], intField(view, "state"));
			// Every effect must end with the bar fully opaque.
			assertEquals(0, view.getTransprance());
			assertArrayEquals(start, new int[] { clip.offsetX, clip.offsetY, clip.clipWidth, clip.clipHeight });
		}
	}

	@Test
	public void fetchShowsEachFormWithAnEffectAndReportsIt() throws Exception {
		Set<Integer> forms = new HashSet<>();
		// Three fetches must bring three different forms; the ids the server hands out are 100
		// plus the form, which the state check relies on.
		for (int i = 0; i < 3; i++) {
			int effect = fetch(Emulator.adServer);
			// Effects are on, so 0, the no-effect mode, must not appear.
			assertTrue(effect >= 1 && effect <= 3);
			String adId = AdManager.instance.adId;
			int state = intField(view, "state");
			assertEquals(Integer.parseInt(adId) - 100, state);
			forms.add(state);
			// The ct=0 report for the shown ad must reach the server within 5 seconds.
			waitFor(() -> reported(adId, "0"), 5000);
			int[] screen = screen();
			// Index 176 + 88 is pixel (88, 1), mid-width on row 1, which the painted bar must not
			// leave white.
			assertNotEquals(0xffffff, screen[176 + 88] & 0xffffff);
			// Forms other than 1 leave (8, 8) white; form 1 instead must start scrolling, with
			// scrollOffset going below 0.
			if (state != 1) {
				assertEquals(0xffffff, screen[176 * 8 + 8] & 0xffffff);
			} else {
				waitFor(() -> intField(view, "scrollOffset") < 0, 5000);
			}
		}
		assertEquals(3, forms.size());
		String request = Emulator.adServer.requests.get(0);
		// The first logged request must carry aid, da, out, rt, src and ver in that order, then a
		// sig of at least 27 letters, digits or percent escapes.
		assertTrue(request, request.matches(
				"/reqad\\?aid=YOUR_APP_ID&da=[^&]+&out=0&rt=[^&]+&src=0&ver=1\\.0&sig=[A-Za-z0-9%]{27,}"));
	}

	@Test
	public void clickOpensTheUrlReportsItAndTellsTheListener() throws Exception {
		Recorder recorder = new Recorder(view.getAdListener());
		// The recorder goes in before the fetch so the click's openBrowse call is logged.
		view.setAdListener(recorder);
		try {
			fetch(Emulator.adServer);
			String adId = AdManager.instance.adId;
			// A press and release at (20, 5), inside the bar at the top, make a click.
			display().pointerPressed(20, 5);
			display().pointerReleased(20, 5);
			sync();
			// The click must both send a ct=1 report and tell the listener openBrowse(false).
			waitFor(() -> reported(adId, "1") && recorder.calls.contains("openBrowse false"), 5000);
			String url = (String) field(AdManager.instance, "adUrl");
			// MicroEmulator reports the platform request as a message ending in the URL, which
			// shows adUrl was the address asked for.
			waitFor(() -> messages.size() > 0 && messages.lastElement().endsWith(url), 5000);

			// without a pointer: the hot key that ViewPage sets on such a device
			fetch(Emulator.adServer);
			String nextId = AdManager.instance.adId;
			// The hot key is set after the next ad is in, and one queue pass lets a paint lay it
			// out.
			view.setHotKeyCode(Canvas.KEY_NUM1);
			sync();
			// the next paint lays the key glyphs out on the label's row
			assertEquals(intField(view, "adY"), intField(view, "hotKeyY"));
			// Pressing the hot key must count as a click on the new ad.
			key(Canvas.KEY_NUM1);
			waitFor(() -> reported(nextId, "1"), 5000);
		} finally {
			// Hot key 0 and the first listener are put back even when an assertion fails.
			view.setHotKeyCode(0);
			view.setAdListener(recorder.target);
		}
	}

	@Test
	public void negativeResultCodeReachesErrorMsg() throws Exception {
		Recorder recorder = new Recorder(view.getAdListener());
		view.setAdListener(recorder);
		// A second server on a free port that knows only another app id, so this app's request
		// comes back with result code -1.
		AdServer other = new AdServer(0, "ANOTHER_APP_ID");
		// Only the proxy port changes, so the next request goes to the other server.
		System.setProperty("http.proxyPort", String.valueOf(other.getPort()));
		try {
			fetch(other);
			// The negative code and the server's text must both reach errorMsg.
			waitFor(() -> recorder.calls.contains("errorMsg -1 unknown app id"), 5000);
		} finally {
			// The usual port and listener are put back and the other server stopped, so later
			// tests reach the usual server.
			System.setProperty("http.proxyPort", String.valueOf(Emulator.adServer.getPort()));
			other.stop();
			view.setAdListener(recorder.target);
		}
	}

	@Test
	public void draggedAdFollowsThePointerAndGoesBack() throws Exception {
		int requests = Emulator.adServer.requests.size();
		display().pointerPressed(40, 5);
		// A press at (40, 5) dragged to (70, 45) moves the bar by the same (30, 40), from (0, 0)
		// to (30, 40).
		display().pointerDragged(70, 45);
		sync();
		assertEquals(30, view.getAbsoluteX());
		assertEquals(40, view.getAbsoluteY());
		display().pointerReleased(70, 45);
		sync();
		// After release the bar goes back to (0, 0) over time, so the test waits rather than
		// asserts.
		waitFor(() -> view.getAbsoluteX() == 0 && view.getAbsoluteY() == 0, 5000);
		// A drag is no click: the server must log no request at all.
		assertEquals(requests, Emulator.adServer.requests.size());
	}

	private static void assertRefused(Runnable setting) {
		try {
			setting.run();
			// Returning normally fails the test; an exception other than IllegalArgumentException
			// passes straight through and fails it too.
			fail();
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void settingsKeepTheirBounds() throws Exception {
		// Each bound is tried one step past its edge: both time ranges, a width outside 140 to
		// 176, x at the 176-pixel screen width, y of -1 and transparency above 50.
		assertRefused(() -> AdManager.setRequestTime(AdManager.REQUEST_MIN_TIME - 1));
		assertRefused(() -> AdManager.setRequestTime(AdManager.REQUEST_MAX_TIME + 1));
		assertRefused(() -> AdManager.setRepaintTime(AdManager.REPAINT_MIN_TIME - 1));
		assertRefused(() -> AdManager.setRepaintTime(AdManager.REPAINT_MAX_TIME + 1));
		AdManager.setRepaintTime(AdManager.REPAINT_MIN_TIME);
		// setRepaintTime sets the view's paint interval as well.
		assertEquals(AdManager.REPAINT_MIN_TIME, view.getInterval());
		assertRefused(() -> view.setPerfectWidth(139));
		assertRefused(() -> view.setPerfectWidth(177));
		assertRefused(() -> view.setPerfectAbsoluteX(176));
		assertRefused(() -> view.setPerfectAbsoluteY(-1));
		assertRefused(() -> view.setTransprance(51));

		// waitAdThread pauses both manager and view and makes neither ready; startAdThread undoes
		// both.
		AdManager.waitAdThread();
		assertTrue(AdManager.instance.paused && view.paused);
		assertFalse(AdManager.instance.isReady() || view.isReady());
		AdManager.startAdThread();
		assertFalse(AdManager.instance.paused || view.paused);
		assertTrue(AdManager.instance.isReady() && view.isReady());

		// row 1 lies in the padding above the text and the image of each form: only the
		// background paints it, so a known one is set
		view.setStyle(new Style(new SimpleBackground(0x0000ff), Style.DEFAULT_FONT, 0));
		// The width shows in getWidth only after screen() has painted the bar.
		view.setPerfectWidth(150);
		screen();
		assertEquals(150, view.getWidth());
		view.setPerfectWidth(176);

		int[] opaque = screen();
		// Pixel (88, 1) shows the blue background set above.
		assertEquals(0x0000ff, opaque[176 + 88] & 0xffffff);
		// the host stores drawRGB's pixels without blending them, so what AdView hands it is read
		view.setTransprance(50);
		// One paint at 50 fills the pixels array with what AdView hands the host.
		screen();
		view.setTransprance(0);
		// paints queued at 50 finish; later ones leave the pixels alone
		sync();
		int[] pixels = (int[]) field(view, "pixels");
		int width = view.getWidth();
		assertEquals(width * view.getHeight(), pixels.length);
		for (int i = 0; i < pixels.length; i++) {
			// pixels holds one ARGB value per bar pixel, and 50 gives alpha 0x7f on every one, as
			// applyAlpha does.
			assertEquals(0x7f, pixels[i] >>> 24);
		}
		for (int x = 0; x < width; x++) {
			// The array's row 1 holds the same colors as the opaque screen's row 1 under the bar,
			// shifted by the bar's x, so only alpha differs.
			assertEquals(opaque[176 + view.getAbsoluteX() + x] & 0xffffff, pixels[width + x] & 0xffffff);
		}

		view.setVisible(false);
		// Hidden, the bar leaves (88, 1) white and the manager is no longer ready.
		assertEquals(0xffffff, screen()[176 + 88] & 0xffffff);
		assertFalse(AdManager.instance.isReady());
		view.setVisible(true);
		view.setStyle(Style.DEFAULT);

		view.setUseEffect(false);
		try {
			// With effects off, the next ad must come in with effect mode 0.
			assertEquals(0, fetch(Emulator.adServer));
		} finally {
			view.setUseEffect(true);
		}
	}

	@Test
	public void eachBackgroundPaintsTheBarAndPressingSwitchesStyle() throws Exception {
		// Each background is also painted alone on a white image of the bar's size, and row 1 of
		// that image must match row 1 of the screen pixel by pixel.
		Background[] backgrounds = { new DefaultBackground(0xff0000ff, 0xffffffff, 0xff000000),
				new SimpleBackground(0x00ff00), new RoundRectBackground(0xff0000, 8, 8),
				new HorizontalGradientBackground(0x0000ff, 0xff0000),
				new VerticalGradientBackground(0x0000ff, 0xff0000),
				new HorizontalSplitBackground(0x00ff00, 0x0000ff, 30),
				new VerticalSplitBackground(0x00ff00, 0x0000ff, 30) };
		Style pressed = new Style(new SimpleBackground(0xff00ff), Style.DEFAULT_FONT, 0);
		try {
			for (int i = 0; i < backgrounds.length; i++) {
				Style style = new Style(backgrounds[i], Style.DEFAULT_FONT, 0);
				view.setStyle(style);
				int[] screen = screen();
				int width = view.getWidth(), height = view.getHeight();
				Image alone = Image.createImage(width, height);
				Graphics g = alone.getGraphics();
				g.setColor(0xffffff);
				g.fillRect(0, 0, width, height);
				backgrounds[i].paint(0, 0, width, height, g);
				int[] expected = new int[width];
				alone.getRGB(expected, 0, width, 0, 1, width, 1);
				for (int x = 0; x < width; x++) {
					assertEquals("background " + i + " at x " + x, expected[x] & 0xffffff, screen[176 + x] & 0xffffff);
				}
			}
			// A PRESSED attribute becomes currentStyle while the pointer is down, so (88, 1) turns
			// magenta; release brings back the focused style.
			view.getStyle().addAttribute(Style.PRESSED, pressed);
			display().pointerPressed(40, 5);
			sync();
			assertSame(pressed, field(view, "currentStyle"));
			assertEquals(0xff00ff, screen()[176 + 88] & 0xffffff);
			display().pointerReleased(40, 5);
			sync();
			assertSame(view.getFocusedStyle(), field(view, "currentStyle"));
		} finally {
			// The default style is put back even when an assertion fails.
			view.setStyle(Style.DEFAULT);
		}
	}

	@Test
	public void deviceIdIsMadeOnceKeptAndReused() throws Exception {
		String id = AdManager.getDeviceId();
		// The id is 32 lowercase hex digits and is what the store holds.
		assertTrue(id, id.matches("[0-9a-f]{32}"));
		assertEquals(id, AdUtils.loadText());
		java.lang.reflect.Field field = AdManager.class.getDeclaredField("deviceId");
		field.setAccessible(true);
		// Clearing the cached static makes getDeviceId read the stored id back rather than make a
		// new one.
		field.set(null, null);
		assertEquals(id, AdManager.getDeviceId());
		// a first save on a device that has no store yet
		RecordStore.deleteRecordStore("com_lannemex_me_ads_me_rms");
		// saveText must create the record store when none exists.
		AdUtils.saveText(id);
		assertEquals(id, AdUtils.loadText());
	}
}
