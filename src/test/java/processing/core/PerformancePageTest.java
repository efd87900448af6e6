package processing.core;

import static org.junit.Assert.assertEquals;
import static processing.core.PadKontrolInput.*;

import java.util.List;

import org.junit.Test;

/** Job 7: the performance page (Mode3) on padKONTROL, layout CP then PS. */
public class PerformancePageTest {

	@Test
	public void chordPadsSelectMultiArpPlaysOnTheClockButtonsMoveChordsScalePadPlays() throws Exception {
		try (Program p = Program.started("padKONTROL")) {
			// chords page: C major (degree I) learnt onto pad 1, G major (degree V) onto pad 2
			for (int degree : new int[] { 1, 5 }) {
				sent(p, "9", 4, pad(degree));
				p.send(release(degree));
				learn(p, degree == 1 ? 1 : 2);
			}
			// arp sketch page: step 1 the chord's first note (pad 1), step 2 its third voice (pad 3)
			int from = p.mark();
			tapButton(p, 14);
			p.await(from, "^instrument <- B0 7B 00", 20);
			sent(p, "9", 1, pad(1));
			p.send(release(1));
			p.send(encoder(1));
			sent(p, "9", 1, pad(3));
			p.send(release(3));
			// performance page, then settings page: pad 14 auto-trigger (gate) on the internal
			// clock, then back to the performance page with button 13
			from = p.mark();
			tapButton(p, 14);
			p.await(from, "^instrument <- B0 7B 00", 20);
			from = p.mark();
			tapButton(p, 14);
			p.await(from, "^instrument <- B0 7B 00", 20);
			p.send(pad(14));
			p.send(release(14));
			tapButton(p, 13);
			// chord pad 2 selects G; multi-arp pad 9 held plays the arp on it, step after step
			p.send(pad(2));
			p.send(release(2));
			assertEquals(List.of("98 37 64", "98 43 64", "98 37 64", "98 43 64"), sent(p, "9", 4, pad(9)));
			// button 11: the previous chord (C) at the end of the arp's loop, button 12 back to G
			from = p.mark();
			tapButton(p, 11);
			p.await(from, "^instrument <- 98 3C 64", 30);
			from = p.mark();
			tapButton(p, 12);
			p.await(from, "^instrument <- 98 37 64", 30);
			p.send(release(9));
			// encoder +2: layout PS, pads 9-16 play the C major scale: pad 11 its third, E4
			assertEquals(List.of("98 40 64"), sent(p, "9", 1, encoder(1), encoder(1), pad(11)));
		}
	}
}
