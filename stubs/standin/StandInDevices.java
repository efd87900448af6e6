// A stand-in for the MIDI hardware (the pad controller and the instrument), so the program runs on
// a machine without MIDI devices. This provider offers two devices, "Controller stand-in" and
// "Instrument stand-in". What the program sends to one is printed on the process's original
// standard output as "controller <- 90 3C 64"; a line "controller 90 3C 64" (or "instrument ...")
// on standard input, or given to inject, is sent to the program from that device. It plays no
// protocol and never answers by itself.
package standin;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.SysexMessage;
import javax.sound.midi.spi.MidiDeviceProvider;

public class StandInDevices extends MidiDeviceProvider {
	static final StandInDevice CONTROLLER = new StandInDevice("Controller stand-in", "controller");
	static final StandInDevice INSTRUMENT = new StandInDevice("Instrument stand-in", "instrument");

	/** The original standard output: System.out is captured by the program's console window. */
	private static final PrintStream OUT = new PrintStream(new FileOutputStream(FileDescriptor.out), true);
	private static Thread stdinReader;

	@Override
	public MidiDevice.Info[] getDeviceInfo() {
		return new MidiDevice.Info[] { CONTROLLER.getDeviceInfo(), INSTRUMENT.getDeviceInfo() };
	}

	@Override
	public MidiDevice getDevice(MidiDevice.Info info) {
		if (info == CONTROLLER.getDeviceInfo()) return CONTROLLER;
		if (info == INSTRUMENT.getDeviceInfo()) return INSTRUMENT;
		throw new IllegalArgumentException("not a stand-in device: " + info);
	}

	/**
	 * Handles one line as if read from standard input: "controller F0 42 ... F7" or
	 * "instrument 90 3C 64". Blank lines and lines naming no stand-in are ignored.
	 */
	public static void inject(String line) {
		String[] parts = line.trim().split("\\s+", 2);
		StandInDevice device = parts[0].equals("controller") ? CONTROLLER
				: parts[0].equals("instrument") ? INSTRUMENT : null;
		if (device == null) return;
		try {
			device.inject(message(parts.length > 1 ? parts[1] : ""));
		} catch (InvalidMidiDataException | IllegalArgumentException e) {
			System.err.println("Stand-in: bad MIDI line \"" + line.trim() + "\": " + e.getMessage());
		}
	}

	/** Hex bytes ("90 3C 64" or "903C64") to a SysexMessage if they start with F0, else a ShortMessage. */
	static MidiMessage message(String hex) throws InvalidMidiDataException {
		String digits = hex.replaceAll("\\s+", "");
		if (!digits.matches("([0-9A-Fa-f]{2})+")) throw new IllegalArgumentException("not whole hex bytes");
		byte[] data = new byte[digits.length() / 2];
		for (int i = 0; i < data.length; i++) data[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
		int status = data[0] & 0xFF;
		if (status == 0xF0) return new SysexMessage(data, data.length);
		MidiMessage m = new ShortMessage(status, data.length > 1 ? data[1] & 0xFF : 0, data.length > 2 ? data[2] & 0xFF : 0);
		if (m.getLength() != data.length) throw new InvalidMidiDataException(String.format("wrong length for status %02X", status));
		return m;
	}

	/** Prints "name <- HEX" for a message the program sent to a stand-in. */
	static void printSent(String name, MidiMessage m) {
		StringBuilder line = new StringBuilder(name).append(" <-");
		byte[] data = m.getMessage();
		for (int i = 0; i < m.getLength(); i++) line.append(String.format(" %02X", data[i] & 0xFF));
		synchronized (OUT) {
			OUT.println(line);
		}
	}

	/** Starts the standard input reader the first time the program listens to a stand-in. */
	static synchronized void startStdinReader() {
		if (stdinReader != null) return;
		stdinReader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String line; (line = in.readLine()) != null;) inject(line);
			} catch (IOException e) {
				System.err.println("Stand-in: standard input closed: " + e);
			}
		}, "MIDI stand-in stdin");
		stdinReader.setDaemon(true);
		stdinReader.start();
	}
}
