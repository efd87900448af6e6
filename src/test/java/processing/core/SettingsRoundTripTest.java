/*
 * Checks that WriteUserSettings and ReadUserSettings agree on twelve int fields and four
 * byte-array scale fields of Global, which it reaches by reflection from their names. It saves the
 * current values, sets every int to 1 and each scale to an array of its own, writes into a
 * temporary folder, overwrites the fields and reads the file back. The finally block restores
 * every field, the folder and both issue flags, because they are static and other tests in the
 * same JVM use them.
 */
package processing.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.file.Files;

import org.junit.Test;

/**
 * The settings file: every clock, debug and port-list value and the user scales 5 to 8, set to
 * something other than the defaults, read back as written (in this JVM: the program is not
 * started).
 */
public class SettingsRoundTripTest {
	static final String[] KEYS = { "resetChordProgressionAfterExternalClockStop", "sendClockOut", "forwardClockOut",
			"continueToForwardTickWhenClockStopped", "externalClockContinueBehavior", "continueFollowedByDownBeatTick",
			"disableTimeStampsDevice", "disableTimeStampsDaw", "overrideDebugVariables", "doubleF0SysexByte",
			"displayMIDIports", "forceLaunchpadStandaloneRecovery" };
	static final String[] SCALES = { "scaleUser5", "scaleUser6", "scaleUser7", "scaleUser8" };

	@Test
	public void valuesWrittenToTheSettingsFileReadBackTheSame() throws Exception {
		String folder = Global.kordsKontrolFolder;
		int[] ints = new int[KEYS.length];
		byte[][] scales = new byte[SCALES.length][];
		for (int i = 0; i < KEYS.length; i++)
			ints[i] = Global.class.getField(KEYS[i]).getInt(null);
		for (int i = 0; i < SCALES.length; i++)
			scales[i] = (byte[]) Global.class.getField(SCALES[i]).get(null);
		try {
			Global.kordsKontrolFolder = Files.createTempDirectory("settings").toString();
			for (String key : KEYS)
				Global.class.getField(key).setInt(null, 1);
			byte[][] written = { { 0, 2, 4, 7, 9 }, { 0, 1, 3, 5, 7, 8 }, { 0, 3, 5, 7 }, { 0, 2, 3, 6, 7, 9, 11 } };
			for (int i = 0; i < SCALES.length; i++)
				Global.class.getField(SCALES[i]).set(null, written[i]);
			WriteUserSettings.write(false, false, false);

			// Every int is set to 0, so a value of 1 after reading can only come from the file.
			for (int i = 0; i < KEYS.length; i++)
				Global.class.getField(KEYS[i]).setInt(null, 0);
			for (int i = 0; i < SCALES.length; i++)
				Global.class.getField(SCALES[i]).set(null, scales[i]);
			// The read uses the temporary folder, since kordsKontrolFolder still points to it
			// here.
			ReadUserSettings.read(Global.kordsKontrolFolder);

			assertFalse(ReadUserSettings.userSettingsIssue || ReadUserSettings.userSettingsValueIssue);
			for (String key : KEYS)
				assertEquals(key, 1, Global.class.getField(key).getInt(null));
			for (int i = 0; i < SCALES.length; i++)
				assertArrayEquals(SCALES[i], written[i], (byte[]) Global.class.getField(SCALES[i]).get(null));
		} finally {
			for (int i = 0; i < KEYS.length; i++)
				Global.class.getField(KEYS[i]).setInt(null, ints[i]);
			for (int i = 0; i < SCALES.length; i++)
				Global.class.getField(SCALES[i]).set(null, scales[i]);
			Global.kordsKontrolFolder = folder;
			ReadUserSettings.userSettingsIssue = false;
			ReadUserSettings.userSettingsValueIssue = false;
		}
	}
}
