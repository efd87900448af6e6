package processing.core;

import static org.junit.Assert.assertEquals;
import static processing.core.PadKontrolInput.*;

import java.util.List;

import org.junit.Test;

/** Job 6: the arpeggio sketch page (Mode2) on padKONTROL. */
public class ArpSketchPageTest {

	@Test
	public void padsPutChordNotesIntoTheStepEncoderMovesStepsKnobSendsCC() throws Exception {
		try (Program p = Program.started("padKONTROL")) {
			// a recorded chord: C4 E5 G5 C6 played on the chords page, learnt onto pad 1
			sent(p, "9", 4, pad(1));
			p.send(release(1));
			learn(p, 1);
			int from = p.mark();
			tapButton(p, 14);
			p.await(from, "^instrument <- B0 7B 00", 20);
			// pads: columns are the chord's notes, rows octaves from C4 E4 G4 C5. Step 1: pad 1 puts
			// C4 in, pad 6 E5; each press previews the whole step on arp channel 1 (MIDI channel 9)
			assertEquals(List.of("98 3C 64"), sent(p, "9", 1, pad(1)));
			p.send(release(1));
			assertEquals(List.of("98 3C 64", "98 4C 64"), sent(p, "9", 2, pad(6)));
			p.send(release(6));
			// the encoder moves to step 2, which holds only what pad 3 puts there (G4)
			p.send(encoder(1));
			assertEquals(List.of("98 43 64"), sent(p, "9", 1, pad(3)));
			p.send(release(3));
			// and back to step 1, previewed again
			assertEquals(List.of("98 3C 64", "98 4C 64"), sent(p, "9", 2, encoder(-1)));
			// knob 1 sends its CC on the arp channel
			assertEquals(List.of("B8 15 50"), sent(p, "B8", 1, knob(0, 0x50)));
		}
	}
}
