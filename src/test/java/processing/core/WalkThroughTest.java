package processing.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static processing.core.PadKontrolInput.learn;
import static processing.core.PadKontrolInput.tap;

import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

/** Job 14: the walk-through guide (its slide images are not shipped: the slides show blank). */
public class WalkThroughTest {

	@Test
	public void nextPlaysTheTestToneAndTheChordSequenceThenCloseUnlocksAndTheChoiceIsSaved() throws Exception {
		try (Program p = Program.started("padKONTROL", "showWalkThroughGuide=1")) {
			p.retry("click NEXT", "clicked NEXT");
			for (int i = 0; i < 3; i++) // the third locks the controller
				p.ask("click NEXT", "^harness: clicked NEXT");
			int from = p.mark();
			p.ask("click NEXT", "^harness: clicked NEXT"); // test tone
			p.await(from, "^instrument <- 90 3C 64", 20);
			p.await(from, "^instrument <- 80 54 00", 20);
			// at the end of a sequence the guide clicks NEXT itself (a 68 ms press from its own
			// thread): a click during that press is lost
			Thread.sleep(1500);
			p.retry("click NEXT", "clicked NEXT");
			from = p.mark();
			p.ask("click NEXT", "^harness: clicked NEXT"); // chord sequence: C, G, Am, F
			for (String root : new String[] { "3C", "37", "39", "35" })
				p.await(from, "^instrument <- 90 " + root + " 64", 20);
			p.await(from, "^instrument <- 80 35 00", 20);

			from = p.mark();
			tap(p, 1); // locked: no chord
			p.retry("click Don't show this next time", "clicked");
			p.ask("click CLOSE", "^harness: clicked CLOSE");
			tap(p, 1);
			p.await(from, "^instrument <- 80 3C 00", 20);
			int titles = p.mark();
			p.ask("titles", "^harness: end titles");
			assertEquals(1, p.since(from, "^instrument <- 90 3C 64").size());
			assertTrue(p.since(titles, "^harness: title .*Walk Through").isEmpty());
			assertTrue(Files.readAllLines(Program.folder(p.home).resolve("settings.ini")).stream()
					.anyMatch(l -> l.startsWith("showWalkThroughGuide=0~")));
		}
	}

	@Test
	public void showingThePageButtonsStopsTheClockAndReleasesTheChordItPlays() throws Exception {
		try (Program p = Program.started("padKONTROL", "showWalkThroughGuide=1")) {
			tap(p, 1);
			learn(p, 1);
			p.retry("click NEXT", "clicked NEXT");
			p.ask("click PLAY", "^harness: clicked PLAY");
			for (int step = 40; step <= 52; step++) {
				if (step == 45 || step == 47) { // the guide's own click after a 4 s sequence
					Thread.sleep(5000);
					continue;
				}
				p.ask("click NEXT", "^harness: clicked NEXT"); // 48: the learnt chord on the clock
				Thread.sleep(300);
			}
			p.consoleLine("console: Internal clock stopped"); // 52: the page buttons shown
			Thread.sleep(500);
			Map<String, Integer> sounding = new TreeMap<>();
			for (String on : p.since(0, "^instrument <- 90 "))
				sounding.merge(on.substring(17, 19), 1, Integer::sum);
			for (String off : p.since(0, "^instrument <- 80 "))
				sounding.merge(off.substring(17, 19), -1, Integer::sum);
			assertEquals(Map.of("3C", 0, "4C", 0, "4F", 0, "54", 0), sounding);
		}
	}

	@Test
	public void arpAndPlayJumpToTheArpeggioAndPerformanceParts() throws Exception {
		for (String[] shortcut : new String[][] { { "ARP", "Page Arpeggios sketch active" },
				{ "PLAY", "Page Performance active" } })
			try (Program p = Program.started("padKONTROL", "showWalkThroughGuide=1")) {
				p.retry("click NEXT", "clicked NEXT");
				p.ask("click " + shortcut[0], "^harness: clicked " + shortcut[0]);
				p.ask("click NEXT", "^harness: clicked NEXT");
				p.consoleLine("console: " + shortcut[1]);
			}
	}
}
