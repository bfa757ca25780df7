package org.galnodex.melib.item;

import static org.junit.Assert.assertSame;

import org.galnodex.melib.Emulator;
import org.junit.BeforeClass;
import org.junit.Test;

public class MainMIDletTest {

	@BeforeClass
	public static void start() throws Exception {
		Emulator.start();
	}

	@Test
	public void startShowsMainMenu() {
		assertSame(MainMenu.getInstance(), Emulator.current());
	}
}
