// A stand-in for the MIDI hardware (the pad controller or the instrument), so the program runs on
// a machine without MIDI devices: one device with any number of receivers, which print what the
// program sends, and transmitters, which pass on the lines injected for it (see StandInDevices).
package standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;
import javax.sound.midi.Transmitter;

class StandInDevice implements MidiDevice {
	private final Info info;
	private final String shortName;
	private final List<Receiver> receivers = new CopyOnWriteArrayList<>();
	private final List<Transmitter> transmitters = new CopyOnWriteArrayList<>();
	private volatile boolean open;

	StandInDevice(String name, String shortName) {
		this.info = new Info(name, "the program", "Stand-in for MIDI hardware", "1.0") {};
		this.shortName = shortName;
	}

	/** Sends an injected message to the program through every receiver set on a transmitter. */
	void inject(MidiMessage m) {
		for (Transmitter t : transmitters) {
			Receiver r = t.getReceiver();
			if (r != null) r.send(m, -1);
		}
	}

	public Info getDeviceInfo() { return info; }
	public boolean isOpen() { return open; }
	public long getMicrosecondPosition() { return -1; }
	public int getMaxReceivers() { return -1; }
	public int getMaxTransmitters() { return -1; }
	public List<Receiver> getReceivers() { return List.copyOf(receivers); }
	public List<Transmitter> getTransmitters() { return List.copyOf(transmitters); }

	public void open() {
		open = true;
	}

	public void close() {
		open = false;
		receivers.forEach(Receiver::close);
		transmitters.forEach(Transmitter::close);
	}

	public Receiver getReceiver() {
		Receiver r = new Receiver() {
			public void send(MidiMessage m, long timeStamp) {
				if (receivers.contains(this)) StandInDevices.printSent(shortName, m);
			}

			public void close() { receivers.remove(this); }
		};
		receivers.add(r);
		return r;
	}

	public Transmitter getTransmitter() {
		Transmitter t = new Transmitter() {
			private volatile Receiver receiver;

			public void setReceiver(Receiver r) {
				receiver = r;
				// Read standard input only once the program listens, so no early line is lost.
				if (r != null) StandInDevices.startStdinReader();
			}
			public Receiver getReceiver() { return receiver; }
			public void close() { transmitters.remove(this); }
		};
		transmitters.add(t);
		return t;
	}
}
