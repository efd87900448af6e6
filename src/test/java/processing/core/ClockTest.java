package processing.core;

import static org.junit.Assert.assertEquals;
import static processing.core.PadKontrolInput.*;

import java.util.List;

import org.junit.Test;

/** Job 10: the external clock and the pedal from the instrument port; job 11: clock out. */
public class ClockTest {

	@Test
	public void theExternalClockDrivesTheArpeggiosAndThePedalCcActsAsThePedal() throws Exception {
		try (Program p = Program.started("padKONTROL")) {
			pages(p, 1);
			tapButton(p, 10); // drum lane: pad 1 writes drum note 48 into step 1 of arpeggio 1
			tap(p, 1);
			p.await("^instrument <- 97 30 64", 20);
			pages(p, 2);
			tap(p, 15); // settings: toggle mode, external clock
			tap(p, 10);
			pages(p, 3);
			tap(p, 9); // performance page: arpeggio 1 waits for the clock

			int from = p.mark();
			p.send("instrument FA");
			ticks(p, 24);
			p.await(from, "^instrument <- 97 30 64", 20);
			p.await(from, "^instrument <- 87 30 00", 20);
			p.sync(); // every tick handled
			p.send("instrument FC");
			from = p.mark();
			ticks(p, 24);
			p.sync();
			assertEquals(List.of(), p.since(from, "^instrument <- 97"));
			p.send("instrument FB");
			ticks(p, 24);
			p.await(from, "^instrument <- 97 30 64", 20);

			p.send("instrument B0 " + Integer.toHexString(Global.pedalCC) + " 7F");
			p.send("instrument B0 " + Integer.toHexString(Global.pedalCC) + " 00");
			p.consoleLine("console: Pedal release: Next chord");
		}
	}

	/**
	 * Started on a settings file with every clock, debug and port-list value and user scales 5 to
	 * 8 other than the defaults (scale 8 has eight values, so no closing 0): those values are read
	 * back, and the clock goes out.
	 */
	@Test
	public void theInternalClockGoesOutAndTheExternalOneIsForwarded() throws Exception {
		try (Program p = Program.started("padKONTROL", "sendClockOut=1", "forwardClockOut=1",
				"continueToForwardTickWhenClockStopped=1", "resetChordProgressionAfterExternalClockStop=1",
				"externalClockContinueBehavior=1", "continueFollowedByDownBeatTick=1", "disableTimeStampsDevice=1",
				"disableTimeStampsDaw=1", "overrideDebugVariables=1", "doubleF0SysexByte=1", "displayMIDIports=1",
				"forceLaunchpadStandaloneRecovery=1", "scaleUser5=0~2~4~7~9~0", "scaleUser6=0~1~3~5~7~8~0",
				"scaleUser7=0~3~5~7~0", "scaleUser8=0~2~3~5~6~8~9~11")) {
			pages(p, 3);
			int from = p.mark();
			tap(p, 14); // gate mode: the internal clock starts
			p.await(from, "^instrument <- FA", 20);
			p.await(from, "^instrument <- F8", 20);
			from = p.mark();
			tap(p, 10); // external clock
			p.await(from, "^instrument <- FC", 20);

			for (String in : List.of("FA", "F8", "FC", "F8", "FB")) { // ticks go on while stopped
				from = p.mark();
				p.send("instrument " + in);
				p.await(from, "^instrument <- " + in, 20);
			}
		}
	}

	static void ticks(Program p, int n) {
		for (int i = 0; i < n; i++)
			p.send("instrument F8");
	}
}
