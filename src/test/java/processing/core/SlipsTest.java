package processing.core;

import static org.junit.Assert.assertEquals;
import static processing.core.PadKontrolInput.*;

import java.util.List;

import org.junit.Test;

/** Slips in the chords page (job 5) and the performance page (job 7), driven on a padKONTROL. */
public class SlipsTest {

	@Test
	public void relatedArpDrumNotesAreReleasedWithTheirPad() throws Exception {
		try (Program p = Program.started("padKONTROL", "enablerA=1")) {
			tap(p, 1);
			learn(p, 1);
			tapButton(p, 14); // arpeggio sketch page
			p.send(button(10, true));
			p.send(button(10, false));
			tap(p, 1); // drum lane: drum note 0x30 on step 1
			tapButton(p, 14); // performance page
			p.send(encoder(-1)); // layout CrA: recorded chords below, related arps above
			int from = p.sync();
			p.send(pad(9));
			p.await(from, "^instrument <- 97 30 ", 20);
			p.send(release(9));
			p.await(from, "^instrument <- 87 30 00", 20);
		}
	}

	@Test
	public void learningTheSameChordOnTwoPadsGivesBothTheSameCustomScale() throws Exception {
		try (Program p = Program.started("padKONTROL")) {
			p.send(encoder(1));
			p.send(encoder(1)); // key of D
			tap(p, 1);
			p.send(button(6, true));
			tap(p, 1);
			tap(p, 2);
			p.send(button(6, false));
			tapButton(p, 14);
			tapButton(p, 14); // performance page
			for (int i = 0; i < 7; i++)
				p.send(encoder(1)); // layout CS: recorded chords below, scale above
			List<String> dMajor = List.of("3E", "40", "42", "43", "45", "47", "49", "4A");
			assertEquals(dMajor, scaleNotes(p, 1));
			assertEquals(dMajor, scaleNotes(p, 2));
		}
	}

	@Test
	public void erasingChordsOfABankLeavesTheOthersPlayable() throws Exception {
		try (Program p = Program.started("padKONTROL")) {
			tap(p, 1);
			learn(p, 1);
			tap(p, 2);
			learn(p, 9);
			learn(p, 10);
			int erase = p.mark();
			p.send(button(6, true));
			tap(p, 1); // learning on a full pad erases it, from each half of the bank
			p.sync();
			// the learn view after it shows pad 1 (bit 0x20 of the second LED byte) off
			List<String> bulks = p.since(erase, "^controller <- F0 42 40 6E 08 3F 0A 01 ");
			assertEquals(0, Integer.parseInt(bulks.get(bulks.size() - 1).split(" ")[11], 16) & 0x20);
			p.send(button(6, false));
			learn(p, 9);
			int from = p.sync();
			p.send(button(3, true));
			p.send(pad(10));
			p.await(from, "^instrument <- 90 56 64", 20);
			assertEquals(List.of("instrument <- 90 3E 64", "instrument <- 90 4D 64", "instrument <- 90 51 64",
					"instrument <- 90 56 64"), p.since(from, "^instrument <- 9"));
		}
	}

	/** The scale pads 9 to 16 played after the recorded chord on chordPad, as note numbers. */
	static List<String> scaleNotes(Program p, int chordPad) throws Exception {
		tap(p, chordPad);
		int from = p.sync();
		for (int pad = 9; pad <= 16; pad++)
			tap(p, pad);
		p.sync();
		return p.since(from, "^instrument <- 9").stream().map(l -> l.substring(17, 19)).toList();
	}
}
