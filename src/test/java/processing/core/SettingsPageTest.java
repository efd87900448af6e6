package processing.core;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

/** Job 8: the settings page (Mode4) on padKONTROL. */
public class SettingsPageTest {

	@Test
	public void settingsPadsChooseTheTriggerModeTheClockAndTheArpSustain() throws Exception {
		try (Program p = Program.started("padKONTROL", "sendClockOut=1")) {
			button(p, 15); // chords page: sustain pedal of the arpeggios on
			p.await("^instrument <- BF 40 7F", 20);
			page(p, 3);
			int from = p.mark();
			pad(p, 14); // gate mode: the internal clock starts
			p.await(from, "^instrument <- FA", 20);
			p.await(from, "^instrument <- F8", 20);

			from = p.mark();
			for (int tap = 0; tap < 4; tap++) {
				pad(p, 9);
				Thread.sleep(400);
			}
			p.await(from, "^instrument <- FC", 20);
			p.await(from, "^instrument <- FA", 20);
			String bpm = console(p, "console: BPM rounded to =").substring("console: BPM rounded to =".length());
			console(p, "console: Internal clock started at " + bpm + "BPM");

			from = p.mark();
			pad(p, 13); // off: the clock stops
			p.await(from, "^instrument <- FC", 20);
			from = p.mark();
			pad(p, 15); // toggle mode: it starts again
			p.await(from, "^instrument <- FA", 20);
			from = p.mark();
			pad(p, 10); // external clock: the internal one stops
			p.await(from, "^instrument <- FC", 20);
			console(p, "console: Clock Source: Listening to MIDI clock source on fromOUT MIDI port");

			p.send(PadKontrolInput.encoder(1)); // sub-page 2: pad 1 turns the sustain of arp channel 1 (MIDI channel 9) off, then on
			from = p.mark();
			pad(p, 1);
			p.await(from, "^instrument <- B8 40 00", 20);
			from = p.mark();
			pad(p, 1);
			p.await(from, "^instrument <- B8 40 7F", 20);
			assertEquals(List.of(), p.since(from, "^instrument <- B[9-F] 40"));
		}
	}

	/** The first console line starting with start, waiting up to 20 s for it. */
	static String console(Program p, String start) throws Exception {
		for (int i = 0; i < 100; i++) {
			for (String line : p.console())
				if (line.startsWith(start))
					return line;
			Thread.sleep(200);
		}
		throw new AssertionError("no console line " + start);
	}

	/** Presses and releases pad n (1..16) of the padKONTROL. */
	static void pad(Program p, int n) {
		p.send(PadKontrolInput.pad(n));
		p.send(PadKontrolInput.release(n));
	}

	static void button(Program p, int b) {
		PadKontrolInput.tapButton(p, b);
	}

	/** Moves n pages on with button 14 (chords, arpeggio sketch, performance, settings, chords...). */
	static void page(Program p, int n) {
		for (int i = 0; i < n; i++)
			button(p, 14);
	}
}
