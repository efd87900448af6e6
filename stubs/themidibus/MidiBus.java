// A small stand-in for the "themidibus" library, written for the program since no registry serves
// it. It holds only what the program calls, over javax.sound.midi: named input and output ports,
// sending, and incoming MIDI passed by reflection to the parent's noteOn, noteOff,
// controllerChange and midiMessage methods.
package themidibus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.SysexMessage;
import javax.sound.midi.Transmitter;

public class MidiBus {
	private static MidiDevice.Info[] infos;
	/** How many ports of all buses use each opened device; it is closed when none is left. */
	private static final Map<MidiDevice, Integer> openCount = new HashMap<>();

	private final Object parent;
	private final Method noteOn, noteOff, controllerChange, midiMessage;
	private final List<Transmitter> inputs = new ArrayList<>();
	private final List<MidiDevice> inputDevices = new ArrayList<>();
	private final List<Receiver> outputs = new ArrayList<>();
	private final List<MidiDevice> outputDevices = new ArrayList<>();
	private boolean sendTimestamps = true;

	/**
	 * This stub looks up and calls only noteOn, noteOff and controllerChange taking three ints,
	 * and midiMessage taking a MidiMessage; themidibus also calls other forms of these callbacks,
	 * such as one taking a Note or a ControlChange object, and this stub never calls those.
	 */
	public MidiBus(Object parent) {
		this.parent = parent;
		noteOn = callback("noteOn", int.class, int.class, int.class);
		noteOff = callback("noteOff", int.class, int.class, int.class);
		controllerChange = callback("controllerChange", int.class, int.class, int.class);
		midiMessage = callback("midiMessage", MidiMessage.class);
	}

	private Method callback(String name, Class<?>... types) {
		try {
			Method m = parent.getClass().getMethod(name, types);
			m.trySetAccessible();
			return m;
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	// ---- device list

	public static synchronized void findMidiDevices() {
		infos = MidiSystem.getMidiDeviceInfo();
	}

	public static String[] availableInputs() {
		return names(true);
	}

	public static String[] availableOutputs() {
		return names(false);
	}

	private static synchronized String[] names(boolean input) {
		if (infos == null) findMidiDevices();
		List<String> names = new ArrayList<>();
		for (MidiDevice.Info info : infos) {
			if (device(info, input) != null) names.add(info.getName());
		}
		return names.toArray(new String[0]);
	}

	/** The device of info if it has transmitters (input) or receivers (output), else null. */
	private static MidiDevice device(MidiDevice.Info info, boolean input) {
		try {
			MidiDevice d = MidiSystem.getMidiDevice(info);
			return (input ? d.getMaxTransmitters() : d.getMaxReceivers()) != 0 ? d : null;
		} catch (MidiUnavailableException | IllegalArgumentException e) {
			return null;
		}
	}

	private static synchronized MidiDevice openDevice(String name, boolean input) throws MidiUnavailableException {
		if (infos == null) findMidiDevices();
		for (MidiDevice.Info info : infos) {
			MidiDevice d = info.getName().equals(name) ? device(info, input) : null;
			if (d == null) continue;
			if (!openCount.containsKey(d)) d.open();
			openCount.merge(d, 1, Integer::sum);
			return d;
		}
		return null;
	}

	private static synchronized void releaseDevice(MidiDevice d) {
		if (openCount.merge(d, -1, Integer::sum) <= 0) {
			openCount.remove(d);
			d.close();
		}
	}

	// ---- ports

	public synchronized boolean addInput(String name) {
		MidiDevice d = null;
		try {
			d = openDevice(name, true);
			if (d == null) return false;
			Transmitter t = d.getTransmitter();
			t.setReceiver(new Dispatcher());
			inputs.add(t);
			inputDevices.add(d);
			return true;
		} catch (MidiUnavailableException | RuntimeException e) {
			System.err.println("MidiBus: cannot open input \"" + name + "\": " + e);
			if (d != null) releaseDevice(d);
			return false;
		}
	}

	public synchronized boolean addOutput(String name) {
		MidiDevice d = null;
		try {
			d = openDevice(name, false);
			if (d == null) return false;
			outputs.add(d.getReceiver());
			outputDevices.add(d);
			return true;
		} catch (MidiUnavailableException | RuntimeException e) {
			System.err.println("MidiBus: cannot open output \"" + name + "\": " + e);
			if (d != null) releaseDevice(d);
			return false;
		}
	}

	public synchronized void clearAll() {
		inputs.forEach(Transmitter::close);
		outputs.forEach(Receiver::close);
		inputDevices.forEach(MidiBus::releaseDevice);
		outputDevices.forEach(MidiBus::releaseDevice);
		inputs.clear();
		outputs.clear();
		inputDevices.clear();
		outputDevices.clear();
	}

	public void close() {
		clearAll();
	}

	// ---- sending

	public void sendTimestamps(boolean on) {
		sendTimestamps = on;
	}

	public void sendMessage(byte[] data) {
		try {
			int status = data[0] & 0xFF;
			MidiMessage m;
			if (status == 0xF0) {
				m = new SysexMessage(data, data.length);
			} else {
				m = new ShortMessage(status, data.length > 1 ? data[1] & 0xFF : 0, data.length > 2 ? data[2] & 0xFF : 0);
				if (m.getLength() != data.length) throw new InvalidMidiDataException("wrong length " + data.length);
			}
			send(m);
		} catch (InvalidMidiDataException | RuntimeException e) {
			System.err.println("MidiBus: invalid message not sent: " + e);
		}
	}

	public void sendMessage(int status, int data1, int data2) {
		try {
			send(new ShortMessage(status, data1, data2));
		} catch (InvalidMidiDataException e) {
			System.err.println("MidiBus: invalid message not sent: " + e);
		}
	}

	public void sendNoteOn(int channel, int pitch, int velocity) {
		sendMessage(ShortMessage.NOTE_ON | channel, pitch, velocity);
	}

	public void sendNoteOff(int channel, int pitch, int velocity) {
		sendMessage(ShortMessage.NOTE_OFF | channel, pitch, velocity);
	}

	public void sendControllerChange(int channel, int number, int value) {
		sendMessage(ShortMessage.CONTROL_CHANGE | channel, number, value);
	}

	private synchronized void send(MidiMessage m) {
		for (int i = 0; i < outputs.size(); i++) {
			long time = -1;
			if (sendTimestamps) {
				time = outputDevices.get(i).getMicrosecondPosition();
				if (time < 0) time = System.nanoTime() / 1000;
			}
			try {
				outputs.get(i).send(m, time);
			} catch (RuntimeException e) {
				System.err.println("MidiBus: sending failed: " + e);
			}
		}
	}

	// ---- receiving

	/** Set on the transmitter of each input: passes what arrives to the parent. */
	private class Dispatcher implements Receiver {
		public void send(MidiMessage m, long timeStamp) {
			if (m instanceof ShortMessage) {
				ShortMessage s = (ShortMessage) m;
				int cmd = s.getCommand(), ch = s.getChannel(), d1 = s.getData1(), d2 = s.getData2();
				if (cmd == ShortMessage.NOTE_ON && d2 > 0) call(noteOn, ch, d1, d2);
				else if (cmd == ShortMessage.NOTE_ON || cmd == ShortMessage.NOTE_OFF) call(noteOff, ch, d1, d2);
				else if (cmd == ShortMessage.CONTROL_CHANGE) call(controllerChange, ch, d1, d2);
			}
			call(midiMessage, m);
		}

		public void close() {
		}
	}

	private void call(Method m, Object... args) {
		if (m == null) return;
		try {
			m.invoke(parent, args);
		} catch (InvocationTargetException e) {
			e.getCause().printStackTrace();
		} catch (IllegalAccessException | RuntimeException e) {
			e.printStackTrace();
		}
	}
}
