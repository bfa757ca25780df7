package org.galnodex.melib;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.galnodex.melib.item.MainMIDlet;
import org.galnodex.melib.item.MainMenu;
import org.galnodex.melib.util.ScreenUtil;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import adserver.AdServer;

/**
 * MainMIDlet under MicroEmulator's Headless runner, started once a JVM (its singletons live as long
 * as the JVM), with the stand-in ad server on a loopback port behind the proxy settings.
 */
public final class Emulator {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6,
			SOFT_RIGHT = -7;

	public static AdServer adServer;

	public static synchronized void start() throws Exception {
		if (adServer != null) {
			return;
		}
		System.setProperty("java.awt.headless", "true");
		adServer = new AdServer(0, "YOUR_APP_ID");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(adServer.getPort()));
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", MainMIDlet.class.getName() });
		waitFor(() -> ScreenUtil.getMIDlet() != null && current() instanceof MainMenu, 20000);
	}

	public static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(ScreenUtil.getMIDlet()).getDisplayAccess();
	}

	public static Displayable current() {
		return ScreenUtil.getMIDlet() == null ? null : display().getCurrent();
	}

	/**
	 * Presses and releases a key through the emulator's event queue, and waits for it and for the
	 * screen change it queues in turn.
	 */
	public static void key(int code) throws InterruptedException {
		DisplayAccess display = display();
		display.keyPressed(code);
		display.keyReleased(code);
		sync();
		sync();
	}

	/** Waits until the events queued so far have been handled. */
	public static void sync() throws InterruptedException {
		onEventThread(() -> {
		});
	}

	/** Runs the task in the emulator's event thread, after the events queued so far, and waits. */
	private static void onEventThread(Runnable task) throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(ScreenUtil.getMIDlet()).callSerially(() -> {
			task.run();
			done.countDown();
		});
		if (!done.await(10, TimeUnit.SECONDS)) {
			throw new AssertionError("event queue stuck");
		}
	}

	public static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/**
	 * What the current screen paints, as the RGB pixels of the 176 x 220 display. It paints in the
	 * event thread, as the emulator's own repaints do.
	 */
	public static int[] screen() throws InterruptedException {
		Image image = Image.createImage(176, 220);
		int[] rgb = new int[176 * 220];
		onEventThread(() -> {
			display().paint(image.getGraphics());
			image.getRGB(rgb, 0, 176, 0, 0, 176, 220);
		});
		return rgb;
	}

	/** A field's value, private ones and those of superclasses included. */
	public static Object field(Object target, String name) throws ReflectiveOperationException {
		Class<?> type = target.getClass();
		while (true) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(target);
			} catch (NoSuchFieldException e) {
				type = type.getSuperclass();
				if (type == null) {
					throw e;
				}
			}
		}
	}
}
