/*
 * Tests the remote controller over UDP: a loopback Client stands in for the phone, makes the
 * getservice, answerservice, letsgetreadytorumble handshake, keeps every packet the program sends
 * it and sends three-byte commands. Each test writes a settings file with a UDP port into a fresh
 * home and starts the program through the Program harness. It then checks the instrument lines the
 * program prints, or its console when the port is already taken. The Client's received list is
 * shared by start, receive and await, so a packet caught while waiting for another still satisfies
 * a later await.
 */
package processing.core;

import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;

/** Job 15: the remote controller over UDP, played by a client on this machine. */
public class RemoteTest {

	@Test
	public void remoteChosenInTheSetupWindowPlaysThePadChordOverUdp() throws Exception {
		// freePort closes its probe socket before returning, so the port is free only as long as
		// nothing else binds it before the program does.
		int port = freePort();
		Path home = Program.home();
		// an unknown controller reopens the setup window; settings.ini only gives the UDP port
		Program.writeSettings(home, "No such controller", "UDP_Port=" + port);
		try (Program p = new Program(home); Client c = new Client(port)) {
			p.retry("select 0 KordsKontrol_Remote", "selected KordsKontrol_Remote");
			// the controller ports (combo boxes 1 and 2) are hidden and stay at their prompts
			p.ask("select 3 " + Program.INSTRUMENT, "harness: selected");
			p.ask("select 4 " + Program.INSTRUMENT, "harness: selected");
			p.ask("click OK", "harness: clicked OK");
			c.start(p);
			// Each await first searches every packet already received, so these three checks pass
			// whatever order the packets arrived in.
			c.await(b -> b.length == 3 && b[0] == 0 && b[1] > 0 && b[2] != 0, "a pad LED");
			c.await(b -> b[0] == 6 && b.length > 1, "LCD text");
			c.await(b -> Arrays.equals(b, new byte[] { 7, 0 }), "the chords page");
			// The mark is taken before the pad press, so the searches below ignore notes printed
			// earlier.
			int from = p.mark();
			// The velocity passes through: 100 decimal is 0x64, the velocity expected on each
			// note-on, and sending 0 for the same pad gives the note-offs with 00.
			c.send(0, 1, 100);
			for (String note : List.of("3C", "4C", "4F", "54"))
				p.await(from, "^instrument <- 90 " + note + " 64", 20);
			c.send(0, 1, 0);
			for (String note : List.of("3C", "4C", "4F", "54"))
				p.await(from, "^instrument <- 80 " + note + " 00", 20);
		}
	}

	@Test
	public void remoteInTheSettingsNeedsNoControllerPortsAndButton14TurnsThePage() throws Exception {
		int port = freePort();
		Path home = Program.home();
		Program.writeSettings(home, "KordsKontrol_Remote", "UDP_Port=" + port, "fromCT=No such port",
				"toCT=No such port");
		try (Program p = new Program(home); Client c = new Client(port)) {
			c.start(p);
			c.await(b -> Arrays.equals(b, new byte[] { 7, 0 }), "the chords page");
			// buttons are 1-based on the wire: 15 is button 14, the next page
			c.send(1, 15, 127);
			c.send(1, 15, 0);
			c.await(b -> Arrays.equals(b, new byte[] { 7, 1 }), "the next page");
		}
	}

	@Test
	public void aPortInUseIsReportedAndTheListenerEndsWithoutAnError() throws Exception {
		// The socket stays bound for the whole test, so the program's bind on the same port must
		// fail.
		try (DatagramSocket taken = new DatagramSocket(0)) {
			Path home = Program.home();
			Program.writeSettings(home, "KordsKontrol_Remote", "UDP_Port=" + taken.getLocalPort());
			try (Program p = new Program(home)) {
				p.consoleLine("console: Problem creating socket on port: " + taken.getLocalPort());
				// The pause gives the listener time to end before the console is searched for a
				// NullPointerException.
				Thread.sleep(1000);
				assertTrue(p.console().stream().noneMatch(l -> l.contains("NullPointerException")));
			}
		}
	}

	static int freePort() throws Exception {
		try (DatagramSocket s = new DatagramSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** The phone's part: a UDP client on 127.0.0.1 keeping every packet the program sends it. */
	static final class Client implements AutoCloseable {
		final DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		final List<byte[]> received = new ArrayList<>();
		final int port;

		Client(int port) throws Exception {
			this.port = port;
			// With a 500 ms timeout, receive wakes regularly to check its deadline instead of
			// blocking forever.
			socket.setSoTimeout(500);
		}

		void send(byte[] data) throws Exception {
			socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
		}

		void send(int... values) throws Exception {
			byte[] data = new byte[values.length];
			for (int i = 0; i < values.length; i++)
				data[i] = (byte) values[i];
			send(data);
		}

		/** getservice until the program answers, then letsgetreadytorumble to finish the start-up. */
		void start(Program p) throws Exception {
			Predicate<byte[]> answer = b -> new String(b, StandardCharsets.UTF_8).equals("answerservice");
			// Up to 60 rounds, each sending getservice again and listening for one second, so the
			// loop gives up after about a minute.
			for (int i = 0; i < 60 && !received.stream().anyMatch(answer); i++) {
				send("getservice".getBytes(StandardCharsets.UTF_8));
				receive(1, answer);
			}
			// If no answer was caught, await listens another 30 s and then fails with "no
			// answerservice received".
			await(answer, "answerservice");
			send("letsgetreadytorumble".getBytes(StandardCharsets.UTF_8));
			p.await("harness: started", 60);
		}

		/** Keeps receiving for up to seconds, stopping once a packet matches until. */
		void receive(double seconds, Predicate<byte[]> until) throws Exception {
			// The deadline is in nanoseconds: 1 second adds 1,000,000,000.
			long end = System.nanoTime() + (long) (seconds * 1e9);
			while (System.nanoTime() < end) {
				DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
				try {
					socket.receive(packet);
				} catch (SocketTimeoutException e) {
					// A timeout only loops back to check the deadline.
					continue;
				}
				// The copy trims the 2048-byte buffer to the datagram's real length, so the
				// predicates see only the bytes sent.
				byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
				// Every packet is kept, matching or not, so that a later await can find it.
				received.add(data);
				if (until.test(data))
					return;
			}
		}

		void await(Predicate<byte[]> what, String name) throws Exception {
			if (!received.stream().anyMatch(what))
				receive(30, what);
			assertTrue("no " + name + " received", received.stream().anyMatch(what));
		}

		@Override
		public void close() {
			socket.close();
		}
	}
}
