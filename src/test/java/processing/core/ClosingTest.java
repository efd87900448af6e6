package processing.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/**
 * Jobs 12 and 13: closing saves the user data (in demo mode the .kku only), resets the controller
 * and ends the process; the next start reads the data back.
 */
public class ClosingTest {
	static final String RESET = "^controller <- F0 42 40 6E 08 3F 0A 01 00 00 00 00 00 00 29 29 29 F7$";

	@Test
	public void closingTheConsoleWindowSavesTheScaleAndTheNextStartHasIt() throws Exception {
		Path home;
		try (Program p = Program.started("padKONTROL")) {
			home = p.home;
			// button 0 held and the encoder one step up: the Dorian scale
			p.send("controller F0 42 40 6E 08 48 00 7F F7");
			p.send("controller F0 42 40 6E 08 43 00 01 F7");
			p.send("controller F0 42 40 6E 08 48 00 00 F7");
			p.await("^controller <- F0 42 40 6E 08 22 04 00 44 4F 52 F7$", 20); // "DOR"
			int from = p.mark();
			p.send("close");
			p.await(from, RESET, 20);
			p.await(from, "^controller <- F0 42 40 6E 08 00 00 00 F7$", 20);
			assertTrue(p.exited(20));
		}
		Path folder = Program.folder(home);
		assertTrue(Files.exists(folder.resolve("KordsKontrolSave.kku")));
		assertFalse(Files.exists(folder.resolve("KordsKontrolSave.kkc")));
		assertFalse(Files.exists(folder.resolve("KordsKontrolSave.kka")));
		try (Program p = new Program(home)) {
			p.await("harness: started", 60);
			int from = p.mark();
			p.send("controller F0 42 40 6E 08 45 4C 64 F7");
			p.await(from, "^instrument <- 90 4B 64$", 20); // C minor: the minor third of Dorian
		}
	}

	@Test
	public void buttons13And14TogetherSaveResetTheControllerAndEnd() throws Exception {
		try (Program p = Program.started("padKONTROL")) {
			int from = p.mark();
			p.send("controller F0 42 40 6E 08 48 0D 7F F7");
			p.send("controller F0 42 40 6E 08 48 0E 7F F7");
			p.await(from, RESET, 20);
			assertTrue(p.exited(20));
			assertTrue(Files.exists(Program.folder(p.home).resolve("KordsKontrolSave.kku")));
		}
	}
}
