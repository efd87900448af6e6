package processing.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Test;

/** Job 1: the start, the console window and the licence check; job 2: the first run. */
public class StartTest {

	@Test
	public void withoutLicenceKeyTheProgramStartsInDemoMode() throws Exception {
		try (Program p = Program.started("padKONTROL")) {
			assertTrue(p.ask("titles", "^harness: title Kords Kontrol - Demo version").length() > 0);
			List<String> console = p.console();
			assertTrue(console.contains("console: No License File found"));
			assertTrue(console.contains("console: KordsKontrol Startup is finished. Enjoy!"));
			assertFalse(Files.exists(Program.folder(p.home).resolve("license.key")));
		}
	}

	@Test
	public void aLicenceKeyWhoseHashDoesNotMatchStaysInDemoMode() throws Exception {
		Path home = Program.home();
		Program.writeSettings(home, "padKONTROL");
		// The key file has six lines, and the last is the hash, which this test expects not to
		// match.
		Files.write(Program.folder(home).resolve("license.key"),
				List.of("Header", "----------------------------------", "Someone", "9.0", "", "0123abcd"));
		try (Program p = new Program(home)) {
			p.await("harness: started", 60);
			assertTrue(p.console().contains("console: The License Information is not valid"));
			p.ask("titles", "^harness: title Kords Kontrol - Demo version");
		}
	}

	@Test
	public void demoModeClosesTheProgramWhenItsTimeIsOver() throws Exception {
		Path home = Program.home();
		Program.writeSettings(home, "padKONTROL");
		try (Program p = new Program(home, "8000")) {
			p.await("harness: started", 60);
			p.await("^controller <- F0 42 40 6E 08 00 00 00 F7", 30);
			assertTrue(p.exited(20));
			// The save file must exist after the program has closed by itself.
			assertTrue(Files.exists(Program.folder(home).resolve("KordsKontrolSave.kku")));
		}
	}

	@Test
	public void firstRunShowsTheEulaThenTheSetupWindowAndWritesTheSettings() throws Exception {
		Path home = Program.home();
		try (Program p = new Program(home)) {
			p.retry("click I Agree", "clicked");
			p.retry("select 0 padKONTROL", "selected padKONTROL");
			p.ask("select 1 " + Program.CONTROLLER, "harness: selected");
			p.ask("select 2 " + Program.CONTROLLER, "harness: selected");
			// This first OK comes while both instrument ports are still at their prompts.
			p.ask("click OK", "harness: clicked OK");
			// a port still at its prompt: OK is ignored
			Thread.sleep(500);
			assertFalse(Files.exists(Program.folder(home).resolve("settings.ini")));
			p.ask("select 3 " + Program.INSTRUMENT, "harness: selected");
			p.ask("select 4 " + Program.INSTRUMENT, "harness: selected");
			p.ask("click OK", "harness: clicked OK");
			p.await("harness: started", 60);
			List<String> settings = Files.readAllLines(Program.folder(home).resolve("settings.ini"));
			assertTrue(settings.contains("Controller=padKONTROL~ MIDI controller to use with KordsKontrol"));
			assertTrue(settings.contains("fromCT=" + Program.CONTROLLER));
			assertTrue(settings.contains("toOUT=" + Program.INSTRUMENT));
			// non-Mac padKONTROL: a lone F0 goes before the LCD SysEx, as on a later run
			p.await("^controller <- F0 42 40 6E 08 22 04 00 20 20 43 F7$", 20);
			// Joining every controller line from the start with newlines lets one contains check
			// require a lone F0 line directly before the LCD SysEx; the joined text is also the
			// failure message.
			String sent = String.join("\n", p.since(0, "^controller <- "));
			assertTrue(sent, sent.contains("controller <- F0\ncontroller <- F0 42 40 6E 08 22 04 00 20 20 43 F7"));
		}
	}

	@Test
	public void refusingTheEulaEndsTheProgram() throws Exception {
		try (Program p = new Program(Program.home())) {
			p.retry("click I refuse", "clicked");
			// The program must exit within the 20 s that exited is given.
			assertTrue(p.exited(20));
		}
	}
}
