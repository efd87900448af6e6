package processing.core;

import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Test;

/** Job 3: a later run whose settings.ini names a port that is gone. */
public class LaterRunTest {

	@Test
	public void aPortThatIsGoneOpensTheSetupWindowAndTheFileIsRewrittenWithTheNewChoice() throws Exception {
		Path home = Program.home();
		Program.writeSettings(home, "padKONTROL", "fromCT=Gone port");
		try (Program p = new Program(home)) {
			// The setup window may not be shown yet, so the first choice is retried until combo
			// box 0 answers with MASCHINEmkIII.
			p.retry("select 0 MASCHINEmkIII", "selected MASCHINEmkIII");
			p.ask("select 1 " + Program.CONTROLLER, "harness: selected");
			p.ask("select 2 " + Program.CONTROLLER, "harness: selected");
			p.ask("select 3 " + Program.INSTRUMENT, "harness: selected");
			p.ask("select 4 " + Program.INSTRUMENT, "harness: selected");
			p.ask("click OK", "harness: clicked OK");
			// settings.ini is read only after the start completes, once OK has been clicked.
			p.await("harness: started", 60);
			List<String> settings = Files.readAllLines(Program.folder(home).resolve("settings.ini"));
			assertTrue(settings.contains("Controller=MASCHINEmkIII~ MIDI controller to use with KordsKontrol"));
			assertTrue(settings.contains("fromCT=" + Program.CONTROLLER));
			assertTrue(settings.contains("showWalkThroughGuide=0~ Show the Walk Through guide tutorial at Program startup - 0 to skip, 1 to show"));
		}
	}
}
