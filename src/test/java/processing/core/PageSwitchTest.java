package processing.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/** Job 9: page switching with buttons 14 (next) and 13 (previous), on a padKONTROL. */
public class PageSwitchTest {
	static final String LCD = "^controller <- F0 42 40 6E 08 22 04 00 ";

	@Test
	public void button14ShowsTheNextPageAndMovesOnReleaseButton13GoesBack() throws Exception {
		try (Program p = Program.started("padKONTROL")) {
			int from = p.mark();
			p.send("controller F0 42 40 6E 08 48 0E 7F F7");
			p.await(from, LCD + "41 72 70 F7$", 20); // "Arp"
			assertTrue(p.since(from, " 7B 00$").isEmpty());
			p.send("controller F0 42 40 6E 08 48 0E 00 F7");
			// the chords page closes: all notes off on the chord channels 1-6
			p.await(from, "^instrument <- B5 7B 00$", 20);
			assertEquals(List.of("B0", "B1", "B2", "B3", "B4", "B5"), status(p.since(from, "^instrument <- B. 7B 00$")));

			from = p.mark();
			p.send("controller F0 42 40 6E 08 48 0D 7F F7");
			p.await(from, LCD + "43 68 64 F7$", 20); // "Chd"
			p.send("controller F0 42 40 6E 08 48 0D 00 F7");
			// the arpeggio page closes: chord channels, drums and the eight arp channels
			p.await(from, "^instrument <- BF 7B 00$", 20);
			assertEquals(List.of("B0", "B1", "B2", "B3", "B4", "B5", "B7", "B8", "B9", "BA", "BB", "BC", "BD", "BE", "BF"),
					status(p.since(from, "^instrument <- B. 7B 00$")));
			from = p.mark();
			p.send("controller F0 42 40 6E 08 45 4C 64 F7");
			ControllerTest.chordOfPad1(p, from);
		}
	}

	static List<String> status(List<String> lines) {
		return lines.stream().map(l -> l.split(" ")[2]).toList();
	}
}
