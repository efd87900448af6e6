/*
 * Runs a UDP listener on its own thread that answers and dispatches packets by their exact text
 * content. A fixed table of up to eight clients (address plus port) is filled by "getservice" and
 * emptied by "clientDisconnected". The first "letsgetreadytorumble" notifies whichever thread
 * waits on the shared lock object, and only after that are other packets forwarded to Papp.
 * Replies go to one client or to every registered one, and stopUDPserver ends the loop by setting
 * running false and closing the socket.
 */
package Device;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import processing.core.PApplet;

public class UDPServer extends Thread {

	private DatagramSocket socket;
	public boolean running;
	/**
	 * One buffer is reused for every packet, so the bytes passed to messageFromUDP stay valid only
	 * until the next receive overwrites them; datagrams longer than 1024 bytes are truncated.
	 */
	private byte[] buf = new byte[1024];

	private int port;
	PApplet Papp;
	String receivedMessage;

	InetAddress lastRemoteAddress;
	int lastRemotePort;
	/**
	 * These are parallel arrays: only indexes below numberOfClients are valid, and they are kept
	 * in arrival order with the oldest at index 0.
	 */
	InetAddress[] RemoteAddress = new InetAddress[8];
	int[] RemotePort = new int[8];
	byte numberOfClients = 0;
	InetAddress LocalAddress;
	String sendString;
	Object lock;
	/**
	 * Stays true until the first "letsgetreadytorumble"; it gates the lock notification, default
	 * forwarding and stopApplicationFromClient.
	 */
	boolean firstContact = true;
	int packetLength;

	public UDPServer(final PApplet _pApp, int _port, final Object plock) {
		port = _port;
		Papp = _pApp;
		lock = plock;
		// Create socket on INADDR_ANY address
		try {
			// If binding fails, socket stays null and run returns at once.
			socket = new DatagramSocket(port);
			System.out.println("Socket created on port: " + port);
		} catch (SocketException e) {
			System.err.println("Problem creating socket on port: " + port);
			e.printStackTrace();
		}

		// Get Local host debug purpose
		try {
			LocalAddress = InetAddress.getLocalHost();
			System.out.print("Local address and host: ");
			PrintAddress(LocalAddress);
		} catch (UnknownHostException e) {
			System.err.println("Cannot get local IP adress");
			e.printStackTrace();
		}
	}

	public void run() {
		// Without a socket (the port could not be opened) there is nothing to listen to.
		if (socket == null) return;
		running = true;
		boolean known;

		System.out.println("Listening to UDP packets...");
		while (running) {
			// A fresh packet each pass restores the full buffer length, since receive shrinks a
			// packet's length to the size of the last datagram.
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			// Listen to UDP packets
			try {
				// Block until packet is received
				socket.receive(packet);
				System.out.println("Packet Received");
				byte[] data = packet.getData();
				packetLength = packet.getLength();

				// DEBUG: expecting string message
				String dataString = new String(data, 0, packetLength);
				System.out.println("Message received (String): " + dataString);
				System.out.print("(Bytes): ");
				for (int i = 0; i < packetLength; i++) {
					System.out.print(data[i] + ";");
				}
				System.out.println("");

				// The switch compares the whole payload, so any trailing byte such as a newline
				// falls through to default.
				switch (dataString) {
				case "getservice": // init comunication
					// register Remote client ip
					System.out
							.println("Receiving connection from Remote location...");
					lastRemoteAddress = packet.getAddress();
					System.out.print("Remote address and host: ");
					PrintAddress(lastRemoteAddress);
					// Reply
					lastRemotePort = packet.getPort();
					System.out.println("Packet Remote port: " + lastRemotePort);
					// Check IP with known adresses
					known = false;
					// A client counts as known only if both host address and port match, so the
					// same host on a new port is added as a new entry.
					for (int i = 0; i < numberOfClients; i++) {
						if (lastRemoteAddress.getHostAddress().equals(
								RemoteAddress[i].getHostAddress())) {
							if (lastRemotePort == RemotePort[i]) {
								known = true;
								System.out.println("The Client is already known");
							}
						}
					}

					if (!known) {
						System.out.println("New Client connected");
						// Drop the oldest client when the table is full
						if (numberOfClients == 8) {
							deleteClient(0);
						}
						numberOfClients++;
						RemoteAddress[numberOfClients - 1] = lastRemoteAddress;
						RemotePort[numberOfClients - 1] = lastRemotePort;
					}
					sendToRemote("answerservice", lastRemoteAddress, lastRemotePort);
					break;

				case "clientDisconnected": // client disconnection
					System.out.println("clientDisconnected");
					lastRemoteAddress = packet.getAddress();
					System.out.print("Remote address and host: ");
					PrintAddress(lastRemoteAddress);
					lastRemotePort = packet.getPort();
					System.out.println("Packet Remote port: " + lastRemotePort);
					// This removes every entry from that host, whatever its port; i-- re-checks
					// the index that just received the shifted entry, e.g. [A:1, A:2, B:3] deletes
					// A:1, revisits index 0 and deletes A:2.
					for (byte i = 0; i < numberOfClients; i++) {
						if (RemoteAddress[i].getHostAddress().equals(
								lastRemoteAddress.getHostAddress())) {
							deleteClient(i--);
						}
					}
					Papp.resetController();
					break;

				case "ping": // server ping
					sendToRemote("pong");
					break;

				case "letsgetreadytorumble": // 1st pad pressed
					if (firstContact) { // we start the app with first pad on the
										// controller
						synchronized (lock) {
							lock.notify();
						}
						firstContact = false;
					} else
						Papp.refreshInterface();
					break;

				default:
					if (!firstContact && Papp.startupFinished)
						Papp.messageFromUDP(data, packetLength);
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		System.out.println("Stopping UDP listening");
		socket.close();
	}

	/**
	 * Precondition: numberToDelete < numberOfClients; the slot past the new count keeps its old
	 * values but is no longer read.
	 */
	public void deleteClient(int numberToDelete) {
		for (int i = numberToDelete; i < numberOfClients - 1; i++) {
			RemoteAddress[i] = RemoteAddress[i + 1];
			RemotePort[i] = RemotePort[i + 1];
		}
		numberOfClients--;
	}

	/**
	 * Send errors are only logged, so callers never see a failure.
	 */
	public void sendToRemote(final byte[] sendByteArray, InetAddress address,
			int port) {
		DatagramPacket sendPacket;

		// DEBUG: expecting string message
		String dataString = new String(sendByteArray, 0, sendByteArray.length);
		sendPacket = new DatagramPacket(sendByteArray, sendByteArray.length,
				address, port);
		try {
			socket.send(sendPacket);
			System.out.println("Packet sent: " + dataString);
			System.out.print("(Bytes): ");
			for (int i = 0; i < sendByteArray.length; i++) {
				System.out.print(sendByteArray[i] + ";");
			}
			System.out.println("");
		} catch (IOException e) {
			System.err.println("Packet cannot be sent");
			e.printStackTrace();
		}
	}

	/**
	 * Sends nothing when no client is registered.
	 */
	public void sendToRemote(final byte[] sendByteArray) {
		for (int i = 0; i < numberOfClients; i++) {
			sendToRemote(sendByteArray, RemoteAddress[i], RemotePort[i]);
		}
	}

	public void sendToRemote(final String sendString, InetAddress address,
			int port) {
		sendToRemote(sendString.getBytes(), address, port);
	}

	public void sendToRemote(final String sendString) {
		sendToRemote(sendString.getBytes());
	}

	// Debug: print the IP address and host name
	public void PrintAddress(InetAddress paddress) {
		String hostIP, hostName;
		hostIP = paddress.getHostAddress();
		hostName = paddress.getHostName();
		System.out.println("IP address: " + hostIP + "; " + "Host name: "
				+ hostName);
	}

	// Called by client
	public void stopApplicationFromClient() {
		// This only acts after first contact, and it waits until Papp.startupFinished is true
		// before calling closeApplication.
		if (!firstContact) {
			running = false;
			while (!Papp.startupFinished) {
			}
			Papp.closeApplication();
		}
	}

	// Called by client
	public void pauseApplicationFromClient() {
		Papp.pauseApplication();
	}

	// Closing the socket ends a receive that is waiting for a packet.
	public void stopUDPserver() {
		// The interrupted receive surfaces as an IOException that the loop prints, after which
		// running is false and run exits.
		running = false;
		socket.close();
	}
}
