package processing.core;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

/**
 * Job 4: the controller connection, one test for each family. Pad 1 on the chords page plays the
 * four notes of the chord on the instrument stand-in, and the pad LEDs go back to the controller.
 */
public class ControllerTest {

	@Test
	public void padKONTROLIsSetUpBySysExAndPad1PlaysTheChord() throws Exception {
		try (Program p = Program.started("padKONTROL")) {
			p.await("^controller <- F0 42 40 6E 08 00 00 01 F7$", 20); // native mode
			p.await("^controller <- F0 42 40 6E 08 22 04 00 20 20 43 F7$", 20); // LCD "  C"
			int from = p.mark();
			p.send("controller F0 42 40 6E 08 45 4C 64 F7");
			chordOfPad1(p, from);
			// LED bulk: pad 15 goes off and button 6 (learn) lights
			p.await(from, "^controller <- F0 42 40 6E 08 3F 0A 01 71 7F 07 02 00 00 ", 20);
		}
	}

	@Test
	public void maschinePadsAreNotesButtonsAreCcAndTheLcdIsAWindow() throws Exception {
		try (Program p = Program.started("MASCHINEmkIII")) {
			assertEquals("harness: lcd C", p.ask("lcd", "^harness: lcd "));
			int from = p.mark();
			p.send("controller 90 00 64");
			chordOfPad1(p, from);
			p.await(from, "^controller <- 90 00 46$", 20); // pad 1 lit as pressed
			p.send("controller 80 00 00");
			p.send("controller B0 0E 7F"); // button 14
			p.await(from, "^controller <- B0 0E 7F$", 20); // button 14 is monochrome on this controller
			assertEquals("harness: lcd Arp", p.ask("lcd", "^harness: lcd "));
		}
	}

	@Test
	public void launchpadXIsPutInProgrammerModeAndItsPadsAreNotes11To88() throws Exception {
		try (Program p = Program.started("LaunchPadX (Mk3)")) {
			p.await("^controller <- F0 00 20 29 02 0C 0E 01 F7$", 20);
			int from = p.mark();
			p.send("controller 90 0B 64");
			chordOfPad1(p, from);
			p.await(from, "^controller <- 90 0B 03$", 20);
		}
	}

	/** The C major chord of pad 1 (defaults), its four note-ons in order. */
	static void chordOfPad1(Program p, int from) throws InterruptedException {
		p.await(from, "^instrument <- 90 54 64$", 20);
		assertEquals(List.of("instrument <- 90 3C 64", "instrument <- 90 4C 64", "instrument <- 90 4F 64",
				"instrument <- 90 54 64"), p.since(from, "^instrument <- 90 "));
	}
}
