package processing.core;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

/** Slips in the chords page (job 5) and the performance page (job 7), driven on a padKONTROL. */
public class SlipsTest {

	@Test
	public void relatedArpDrumNotesAreReleasedWithTheirPad() throws Exception {
		try (Program p = Program.started("padKONTROL", "enablerA=1")) {
			tap(p, 1);
			learn(p, 1);
			nextPage(p); // arpeggio sketch page
			button(p, 10, true);
			button(p, 10, false);
			tap(p, 1); // drum lane: drum note 0x30 on step 1
			nextPage(p); // performance page
			encoder(p, -1); // layout CrA: recorded chords below, related arps above
			int from = sync(p);
			press(p, 9);
			p.await(from, "^instrument <- 97 30 ", 20);
			release(p, 9);
			p.await(from, "^instrument <- 87 30 00", 20);
		}
	}

	@Test
	public void learningTheSameChordOnTwoPadsGivesBothTheSameCustomScale() throws Exception {
		try (Program p = Program.started("padKONTROL")) {
			encoder(p, 1);
			encoder(p, 1); // key of D
			tap(p, 1);
			button(p, 6, true);
			tap(p, 1);
			tap(p, 2);
			button(p, 6, false);
			nextPage(p);
			nextPage(p); // performance page
			for (int i = 0; i < 7; i++)
				encoder(p, 1); // layout CS: recorded chords below, scale above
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
			learn(p, 1); // learning on a full pad erases it, from each half of the bank
			learn(p, 9);
			int from = sync(p);
			button(p, 3, true);
			press(p, 10);
			p.await(from, "^instrument <- 90 56 64", 20);
			assertEquals(List.of("instrument <- 90 3E 64", "instrument <- 90 4D 64", "instrument <- 90 51 64",
					"instrument <- 90 56 64"), p.since(from, "^instrument <- 9"));
		}
	}

	/** The scale pads 9 to 16 played after the recorded chord on chordPad, as note numbers. */
	static List<String> scaleNotes(Program p, int chordPad) throws Exception {
		tap(p, chordPad);
		int from = sync(p);
		for (int pad = 9; pad <= 16; pad++)
			tap(p, pad);
		sync(p);
		return p.since(from, "^instrument <- 9").stream().map(l -> l.substring(17, 19)).toList();
	}

	/** Waits until the program has handled every line sent before; returns the mark after them. */
	static int sync(Program p) throws InterruptedException {
		p.ask("titles", "^harness: end titles");
		return p.mark();
	}

	static void learn(Program p, int pad) {
		button(p, 6, true);
		tap(p, pad);
		button(p, 6, false);
	}

	static void nextPage(Program p) {
		button(p, 14, true);
		button(p, 14, false);
	}

	static void tap(Program p, int pad) {
		press(p, pad);
		release(p, pad);
	}

	static void press(Program p, int pad) {
		p.send(PadKontrolInput.pad(pad));
	}

	static void release(Program p, int pad) {
		p.send(PadKontrolInput.release(pad));
	}

	static void button(Program p, int b, boolean down) {
		p.send(PadKontrolInput.button(b, down));
	}

	static void encoder(Program p, int dir) {
		p.send(PadKontrolInput.encoder(dir));
	}
}
