package processing.core;

import java.util.ArrayList;
import java.util.List;

import Device.Tables;

/**
 * Test helper: padKONTROL input lines for the controller stand-in (see JOBS.md), and the
 * note-ons or other messages that reach the instrument stand-in after them.
 */
final class PadKontrolInput {
	private static final String HEAD = "controller F0 42 40 6E 08 ";

	/** Pad 1..16 pressed with velocity 64 hex. */
	static String pad(int pad) {
		return String.format(HEAD + "45 %02X 64 F7", 0x40 + index(pad));
	}

	static String release(int pad) {
		return String.format(HEAD + "45 %02X 00 F7", index(pad));
	}

	static String button(int b, boolean down) {
		return String.format(HEAD + "48 %02X %s F7", b, down ? "7F" : "00");
	}

	static String encoder(int direction) {
		return HEAD + "43 00 " + (direction > 0 ? "01" : "7F") + " F7";
	}

	static String knob(int k, int value) {
		return String.format(HEAD + "49 %02X %02X F7", k, value);
	}

	private static int index(int pad) {
		for (int i = 0; i < Tables.padTable.length; i++)
			if (Tables.padTable[i] == pad)
				return i;
		throw new IllegalArgumentException("pad " + pad);
	}

	/** Pad 1..16 pressed and released. */
	static void tap(Program p, int pad) {
		p.send(pad(pad));
		p.send(release(pad));
	}

	/** Button 6 held + pad: the last chord learnt onto the pad (on a pad that holds one: erased). */
	static void learn(Program p, int pad) {
		p.send(button(6, true));
		tap(p, pad);
		p.send(button(6, false));
	}

	/** Moves n pages on with button 14 (chords, arpeggio sketch, performance, settings, chords...). */
	static void pages(Program p, int n) {
		for (int i = 0; i < n; i++)
			tapButton(p, 14);
	}

	/** Button b pressed and released alone (button 14: the next page, 13: the previous one). */
	static void tapButton(Program p, int b) {
		p.send(button(b, true));
		p.send(button(b, false));
	}

	/** Sends the lines, then returns the first n messages to the instrument starting with status. */
	static List<String> sent(Program p, String status, int n, String... lines) throws InterruptedException {
		int from = p.mark();
		for (String line : lines)
			p.send(line);
		return next(p, from, status, n);
	}

	/** The first n messages to the instrument from line index from on that start with status. */
	static List<String> next(Program p, int from, String status, int n) throws InterruptedException {
		long end = System.nanoTime() + 30_000_000_000L;
		while (true) {
			List<String> found = p.since(from, "^instrument <- " + status);
			if (found.size() >= n) {
				List<String> bytes = new ArrayList<>();
				for (String line : found.subList(0, n))
					bytes.add(line.substring("instrument <- ".length()));
				return bytes;
			}
			if (System.nanoTime() > end)
				throw new AssertionError("expected " + n + " messages " + status + ", got " + found);
			Thread.sleep(50);
		}
	}
}
