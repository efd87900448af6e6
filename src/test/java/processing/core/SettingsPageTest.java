package processing.core;

import static org.junit.Assert.assertEquals;
import static processing.core.PadKontrolInput.*;

import java.util.List;

import org.junit.Test;

/** Job 8: the settings page (Mode4) on padKONTROL. */
public class SettingsPageTest {

	@Test
	public void settingsPadsChooseTheTriggerModeTheClockAndTheArpSustain() throws Exception {
		try (Program p = Program.started("padKONTROL", "sendClockOut=1")) {
			tapButton(p, 15); // chords page: sustain pedal of the arpeggios on
			p.await("^instrument <- BF 40 7F", 20);
			pages(p, 3);
			int from = p.mark();
			tap(p, 14); // gate mode: the internal clock starts
			p.await(from, "^instrument <- FA", 20);
			p.await(from, "^instrument <- F8", 20);

			from = p.mark();
			for (int tap = 0; tap < 4; tap++) {
				tap(p, 9);
				Thread.sleep(400);
			}
			p.await(from, "^instrument <- FC", 20);
			p.await(from, "^instrument <- FA", 20);
			// the clock runs at the tempo measured from the taps
			String bpm = p.consoleLine("console: BPM measured =").substring("console: BPM measured =".length());
			p.consoleLine("console: Internal clock started at " + bpm + "BPM");

			from = p.mark();
			tap(p, 13); // off: the clock stops
			p.await(from, "^instrument <- FC", 20);
			from = p.mark();
			tap(p, 15); // toggle mode: it starts again
			p.await(from, "^instrument <- FA", 20);
			from = p.mark();
			tap(p, 10); // external clock: the internal one stops
			p.await(from, "^instrument <- FC", 20);
			p.consoleLine("console: Clock Source: Listening to MIDI clock source on fromOUT MIDI port");

			p.send(encoder(1)); // sub-page 2: pad 1 turns the sustain of arp channel 1 (MIDI channel 9) off, then on
			from = p.mark();
			tap(p, 1);
			p.await(from, "^instrument <- B8 40 00", 20);
			from = p.mark();
			tap(p, 1);
			p.await(from, "^instrument <- B8 40 7F", 20);
			assertEquals(List.of(), p.since(from, "^instrument <- B[9-F] 40"));
		}
	}
}
