package processing.core;

import static org.junit.Assert.assertEquals;
import static processing.core.PadKontrolInput.*;

import java.util.List;

import org.junit.Test;

/** Job 5: the chords page (Mode1) on padKONTROL. */
public class ChordsPageTest {

	@Test
	public void degreePadsPlayVoiceLedChordsThatFunctionsInversionRootAndTheBankChange() throws Exception {
		try (Program p = Program.started("padKONTROL")) {
			// C major, degree I then V: C4 E5 G5 C6, then G led from it: G3 D5 G5 B5
			assertEquals(List.of("90 3C 64", "90 4C 64", "90 4F 64", "90 54 64"), sent(p, "9", 4, pad(1)));
			p.send(release(1));
			assertEquals(List.of("90 37 64", "90 4A 64", "90 4F 64", "90 53 64"), sent(p, "9", 4, pad(5)));
			p.send(release(5));
			// function pad 9 held: the degree I chord becomes Csus2 (D in place of E)
			p.send(pad(9));
			assertEquals(List.of("90 3C 64", "90 4A 64", "90 4F 64", "90 54 64"), sent(p, "9", 4, pad(1)));
			p.send(release(1));
			p.send(release(9));
			// button 16: first inversion, B (pitch class 11) in the bass of the G chord
			p.send(button(16, true));
			List<String> inverted = sent(p, "9", 4, pad(5));
			assertEquals(11, Integer.parseInt(inverted.get(0).substring(3, 5), 16) % 12);
			p.send(release(5));
			p.send(button(16, false));
			// encoder +1: root Db, degree I has C# (pitch class 1) in the bass
			List<String> dFlat = sent(p, "9", 4, encoder(1), pad(1));
			assertEquals(1, Integer.parseInt(dFlat.get(0).substring(3, 5), 16) % 12);
			p.send(release(1));
			// button 6 held + pad 1 learns that chord; button 3 held + pad 1 plays it back
			learn(p, 1);
			assertEquals(dFlat, sent(p, "9", 4, button(3, true), pad(1)));
		}
	}

	/** The voicing led from the chord before ranks each candidate by all of its faults. */
	@Test
	public void aVoicingWithSeveralFaultsRanksBelowOneWithFewer() throws Exception {
		try (Program p = Program.started("padKONTROL")) {
			tap(p, 4); // F, then Am: A3 A4 C5 E5
			tap(p, 6);
			p.send(pad(12));
			p.sync();
			// D with function 12: A3 F4 D5 E5 without a fault, not D4 F5 A5 E6 (overlap, leap and
			// hidden fifth)
			assertEquals(List.of("90 39 64", "90 41 64", "90 4A 64", "90 4C 64"), sent(p, "9", 4, pad(2)));
			p.send(release(2));
			p.send(release(12));
			p.send(button(16, true));
			tapButton(p, 17); // both inversion buttons: the voicing starts again
			p.send(button(16, false));
			p.send(pad(11));
			p.send(pad(12));
			tap(p, 3); // E4 G5 D6 F6
			p.send(release(12));
			p.send(release(11));
			p.send(pad(9));
			p.sync();
			// D with function 9: D4 E5 A5 D6 (overlap), not D4 D5 A5 E6 (parallel fifth, then a
			// hidden one)
			assertEquals(List.of("90 3E 64", "90 4C 64", "90 51 64", "90 56 64"), sent(p, "9", 4, pad(2)));
		}
	}
}
