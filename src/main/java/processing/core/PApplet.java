/*
 * Runs the application's startup and then serves as the hub between the controller, the instrument
 * side and the four modes. The constructor works through a blocking sequence: console window, home
 * folder, license check, settings file and MIDI port discovery, plus EULA and port-selection
 * windows that it waits on through monitor locks. launchProgram then builds the device, chord
 * database, persisted user data, MIDI buses and modes. Incoming controller MIDI, UDP and listener
 * calls are gated by shared flags such as waitDeviceCreation, waitModeCreation and lockcontroller
 * before reaching the device or the current mode. CoreMIDI4J hot-plug notifications rebuild the
 * filtered port lists and set the recovery flags, and closeApplication saves the gzip-serialized
 * data files once before exiting.
 */
package processing.core;

import DAW.Chords;
import DAW.Daw;
import DAW.DawIn;

import Device.AutoTrigger;
import Device.Device_2;
import Device.UDPServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.NoSuchElementException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiUnavailableException;
import javax.swing.JFrame;

import themidibus.MidiBus;

import uk.co.xfactorylibrarians.coremidi4j.CoreMidiDeviceProvider;
import uk.co.xfactorylibrarians.coremidi4j.CoreMidiException;
import uk.co.xfactorylibrarians.coremidi4j.CoreMidiNotification;

/**
 * Constants such as restColorBut13, changMPrevInd and changMNextInd are used unqualified below,
 * and there is no superclass, so they come in through the ColorsIndexes interface.
 */
public class PApplet implements ColorsIndexes{
	//to allow closeApplication
	boolean KKclosingTasksPerformed = false;
	boolean KKClosingInProgress = false;
	//wait for mode creation before forwarding controller events
	boolean waitModeCreation = true;

	/**
	 * Set once watchForMidiChanges has registered its listener; closeApplication unregisters the
	 * listener only when this is set.
	 */
	public boolean coreMIDIListenerON = false;

	//LCD text
	String sLcd;

	//Controller variables
	Device_2 device;
	/**
	 * Only the remote controller path in launchProgram creates the UDP server; every other
	 * controller gets DeviceMidiBus instead.
	 */
	UDPServer UDPserver;
	MidiBus DeviceMidiBus;

	//Main loop and modes variables
	Mode currentmode;
	/**
	 * Mode indexes 0 to 3 in changeMode and setMode map to mode1 to mode4 in that order.
	 */
	Mode mode1, mode2, mode3, mode4;
	/**
	 * Set when a lone mode-button press has shown the neighbouring mode name; the matching release
	 * switches mode only while this is true, and every release clears it.
	 */
	boolean nextMode = false;

	//General DAW variables and functions
	MidiBus DawMidiBus;
	DawIn dawin;
	Daw daw;

	//Chords database variables
	Chords chords;
	HorizontalVoicing horizontalVoicing;
	CustomScalesGenerator customScalesGenerator;


	//Saving variables
	UserData userData;
	UserDataChords userDataChords;
	UserDataArp userDataArp;
	/**
	 * Filled by createKKfolder and used as the parent directory for the license file and the three
	 * data files, so it must be set before any of them are read.
	 */
	String kordsKontrolFolder;

	//Startup state flags
	public boolean waitDeviceCreation = true;
	/**
	 * Cleared only after the Daw object exists; clock sends and instrument recovery are skipped
	 * while it is true.
	 */
	public boolean waitDAWcreation = true;
	/**
	 * tryrecoverController re-initializes the mode only after this is set, because the modes do
	 * not exist before the end of launchProgram.
	 */
	public boolean startupFinished = false;
	/**
	 * Each read flag is set by readUserData on every outcome, and closeApplication writes a file
	 * back only when its flag is set, so quitting mid-startup cannot replace an unread file with
	 * defaults.
	 */
	public boolean userDataReadFinish = false;
	public boolean userDataChordsReadFinish = false;
	public boolean userDataArpReadFinish = false;

	/**
	 * Grouped with one decimal, for example 1234.56 MB prints as "1,234.6" and 0.04 as "0.0".
	 */
	NumberFormat f = new DecimalFormat("###,##0.0");
	/**
	 * initialUsedMem is the constructor's baseline for totals, and previouslyUsed the last reading
	 * for per-step deltas in displayUsedMemory.
	 */
	long initialUsedMem;
	long previouslyUsed;
	long currentUsedMem;
	long actualMemUsed;
	double memory;


	AutoTrigger autoTrigger;

	JFrame kordsKontrolConsoleWindow;
	InitialSetupWindow initialSetupWindows= null;
	WalkThroughWindow walkThroughWindow= null;
	boolean initialSetupWindowsIsActive = false;
	/**
	 * Flags that only the hot-plug listener sets; the recover flags remain set until a recovery
	 * attempt succeeds.
	 */
	public boolean mainDeviceUnPlugged = false;
	public boolean externalInstrumentUnPlugged = false;
	public boolean needToRecoverControllerInit = false;
	public boolean needToRecoverControllerMode = false;
	public boolean needToRecoverInstrument = false;
	CoreMidiNotification coreMIDINotification;

	EULAscreen eulascreen;
	SplashScreen splashScreen;

	/**
	 * Set by clock start and continue, cleared by clock stop; a plain tick does not touch it.
	 */
	boolean toOUTclockStatus;

	//Demo shutdown scheduler and startup locks
	final ScheduledExecutorService scheduler1  = Executors.newScheduledThreadPool(1);
	/**
	 * The constructor blocks on EULAlock, lock and lock2 until the EULA screen, the setup window
	 * and the UDP server, which receive these objects, notify them.
	 */
	final Object EULAlock = new Object();
	final Object lock = new Object(); //to lock selection of the MIDI port in the initialization Window
	final Object lock2 = new Object();

	/**
	 * While true, incoming controller MIDI and UDP messages are dropped before reaching the
	 * device.
	 */
	boolean lockcontroller = false;

	//Walk through variables
	final ScheduledExecutorService walkThroughScheduler  = Executors.newScheduledThreadPool(1);
	/**
	 * Holds only the repeating walk-through tasks, which cancel themselves through it;
	 * closeApplication also cancels it if it is still pending.
	 */
	ScheduledFuture<?> scheduledFultureWalkThrough;
	boolean walkThroughSequenceInprogress = false;
	/**
	 * Shared tick counter for the repeating walk-through tasks; chordsSequence and arrowButtons
	 * both reset it before scheduling, so only one of them should run at a time.
	 */
	int walkThroughCounter = 0;


	/**
	 * All work happens inside the constructor, which returns only after startup has finished.
	 */
	public static void main(String[] args) {
		new PApplet();
	}

	public PApplet() {
		// Heap in use is total minus free memory; this first reading is the zero point for every
		// later total.
		initialUsedMem = Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory();
		previouslyUsed = initialUsedMem;

		//Moving all prints to a Console Window
		kordsKontrolConsoleWindow = new KordsKontrolConsoleWindow(this);
		while(kordsKontrolConsoleWindow == null){}
		displayUsedMemory("after Console Windows creation");

		// The folder must exist before the license and settings reads, since both resolve their
		// files against kordsKontrolFolder.
		showDisclamer();

		createKKfolder();

		//run check
		readLicenseInfo();

		ReadUserSettings.read(kordsKontrolFolder);
		displayUsedMemory("after User settings file reading");

		// Fills the filtered port lists that the check in the else branch and the setup window
		// depend on, so it has to come before both.
		checkCoreMidi4J();
		displayUsedMemory("after CoreMidi4J classes check");

		// First-run or unreadable settings: the user accepts the EULA and then chooses ports
		// before anything else starts.
		if (ReadUserSettings.userSettingsIssue) {
			//show eula
			eulascreen = new EULAscreen(EULAlock);
			displayUsedMemory("after EULA Screen");

			//wait
			synchronized (EULAlock) {

				try {
					// Wait for the EULA screen
					EULAlock.wait();

				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}

			eulascreen.dispose();

			// selectMidiPorts returns at once, so the constructor parks on lock until the setup
			// window notifies it.
			selectMidiPorts();
			displayUsedMemory("after selectMIDIPorts");


			//wait
			synchronized (lock) {

				try {
					lock.wait();

				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}

			// Cleared so the hot-plug listener stops refreshing the setup window's port lists.
			initialSetupWindowsIsActive = false;

			//write successfully saved settings in file
			WriteUserSettings.write(true, false, false);
			displayUsedMemory("after User settings file written");

		}
		else {
			// Set when the saved ports failed the check and had to be chosen again, which forces
			// the settings file to be rewritten below.
			boolean controllerOrMIDINOK = false;

			// The saved ports must all still be present and the controller must be in the
			// compatible list. Otherwise the user picks ports again, and the settings file is then
			// rewritten. The remote has no controller ports, so they are not checked for it.
			if ((Global.controller.equals("KordsKontrol_Remote") || Global.filteredInputsCT.contains(Global.fromCT) && Global.filteredOutputsCT.contains(Global.toCT)) && ! checkControllerIssue() && (Global.filteredInputsDAW.contains(Global.fromOUT) || Global.fromOUT.equals("None")) && Global.filteredOutputsDAW.contains(Global.toOUT)) {
				System.out.println("Settings file contains a recognized controller and available controller and KordKontrol instrument MIDI IN/OUT ports");
			}
			else {
				System.out.println("Settings file contains a non-recognized controller and/or non-available controller and/or KordKontrol instrument MIDI IN/OUT ports");

				controllerOrMIDINOK = true;

				selectMidiPorts();
				displayUsedMemory("after selectMIDIPorts");

				//wait
				synchronized (lock) {

					try {
						lock.wait();

					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}

				initialSetupWindowsIsActive = false;

			}

			// The file is rewritten when either its values were faulty or the ports were
			// reselected, and left untouched otherwise.
			if (ReadUserSettings.userSettingsValueIssue || controllerOrMIDINOK) {
				//write local variables KordsKontrol needs in settings file
				WriteUserSettings.write(false, ReadUserSettings.userSettingsValueIssue, controllerOrMIDINOK);

				displayUsedMemory("after User settings file written");
			}
		}

		//Check if F0 byte needs to be doubled: padKONTROL on non-mac system doesn't read correct first byte without CoreMIDI4J. 2nd F0 byte needs to be added in MIDI messages sent by application
		if (Global.overrideDebugVariables == 0) {
			if (Global.system.equals("nonMAC") && Global.controller.equals("padKONTROL")) {
				Global.doubleF0SysexByte = 1;
				System.out.println("F0 byte will be doubled in Sysex messages because controller is padKontrol and we are not using CoreMIDI4J (non-Mac)");
			}
			else
				Global.doubleF0SysexByte = 0;
		}
		else {
			if (Global.doubleF0SysexByte == 1)
				System.out.println("F0 byte will be doubled in Sysex messages because required by user in Settings file - OVERRIDE");
		}

		// launchProgram blocks until all objects exist and the first mode is set, so the final
		// memory line reports the whole startup.
		launchProgram();


		displayUsedMemory("in Total");
	}

	//check if current controller is in list
	public static boolean checkControllerIssue() {
		boolean checkIssue = true;

		for (int i=0;i<Global.compatibleControllers.length;i++) {
			if (Global.controller.equals(Global.compatibleControllers[i]))
				checkIssue = false;
		}

		return checkIssue;
	}


	/**
	 * Prints only when the memory display option is set. For example, readings of 50 MB before and
	 * 52.5 MB now print a 2.5 MB step; the value can be negative if garbage collection freed
	 * memory between steps.
	 */
	public void displayUsedMemory(String step) {
		if (Global.displayMemoryUse) {
			currentUsedMem = Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory();
			actualMemUsed = currentUsedMem-previouslyUsed;
			previouslyUsed = currentUsedMem;
			memory = ((double)actualMemUsed/(1024*1024));

			System.out.print("Estimated used memory " + step + " : " + f.format(memory) + "MB");

			//Display total
			actualMemUsed = currentUsedMem-initialUsedMem;
			memory = ((double)actualMemUsed/(1024*1024));
			System.out.println("; Estimated total used memory: " + f.format(memory) + "MB");
		}
	}


	/** Check if CoreMidi4J Java classes are loaded */
	public void checkCoreMidi4J() {
		// forName throws when the library classes are absent. Any exception in this block lands in
		// the catch, so Global.system, the port lists and the listener are set only as far as the
		// block got.
		try {
			Class.forName("uk.co.xfactorylibrarians.coremidi4j.CoreMidiDeviceProvider");
			System.out.println("CoreMIDI4J Java classes are available");

			//Check native library and apply filter accordingly
			if (isCoreMidiLoaded()) {
				System.out.println("CoreMIDI4J native library is running (Mac system)");
				Global.system = "MAC";
			}
			else {
				System.out.println("CoreMIDI4J native library is not available (non Mac system)");
				Global.system = "nonMAC";
			}

			// Must follow the system assignment above, because filterMIDI sorts ports by
			// Global.system.
			filterMIDI();

			//To initialize deviceChangeHandler in CoreMIDI4J
			watchForMidiChanges();

		} catch (Exception e) {
			System.out.println("CoreMIDI4J Java classes are not available");
		}

	}

	/** Filter inputs and outputs lists provided by CoreMidi */
	public void filterMIDI() {
		// Appends to the four global lists without clearing them; the hot-plug listener empties
		// them before calling. With displayMIDIports set to 1 it also prints the raw device and
		// port lists.
		if (Global.displayMIDIports == 1) {
			System.out.println("List of Working devices from getWorkingDeviceInfo() - CoreMIDI4J *********************");
			for (MidiDevice.Info device : CoreMidiDeviceProvider.getMidiDeviceInfo()) {
				System.out.println(device);
			}
		}


		// Refreshes MidiBus's cached device list so the available port arrays below reflect
		// devices plugged in since the last call.
		MidiBus.findMidiDevices();

		String[] inputs = MidiBus.availableInputs();
		String[] outputs = MidiBus.availableOutputs();

		if (Global.displayMIDIports == 1) {
			System.out.println("List of available inputs from MidiBus - after MIDIBus.findMidiDevices() *********************");
			for (int i = 0; i < inputs.length; i++)
				System.out.println(inputs[i]);

			System.out.println("List of available outputs from MidiBus - after MIDIBus.findMidiDevices() *********************");
			for (int i = 0; i < outputs.length; i++)
				System.out.println(outputs[i]);
		}


		// True when a port name contains any usual name of any known controller; such ports are
		// kept out of the instrument lists.
		boolean isAcontrollerPort;

		//Filter input list
		for (int i = 0; i < inputs.length; i++) {
			isAcontrollerPort = false;
			for (int ct=0; ct<Global.nbOfControllerAllNames; ct++) {
				for(int j=0; j<Global.usualInputsAll[ct].length; j++) {
					if (inputs[i].contains(Global.usualInputsAll[ct][j])) {
						isAcontrollerPort = true;
					}
				}
			}

			// On Mac only CoreMIDI4J ports are offered, except the special-cased name matched in
			// lower case, which goes to the controller list only through the plain Java port. For
			// example "CoreMIDI4J - Synth" that matches no controller name lands in both lists,
			// while a plain port that does not match the special-cased name lands in neither.
			if (Global.system.equals("MAC")) {
				if (inputs[i].contains("CoreMIDI4J")) {
					if (!inputs[i].toLowerCase().contains("maschine")) {
						Global.filteredInputsCT.add(inputs[i]);
					}

					if (!isAcontrollerPort)
						Global.filteredInputsDAW.add(inputs[i]);
				}
				if (!inputs[i].contains("CoreMIDI4J")) {
					if (inputs[i].toLowerCase().contains("maschine"))
						Global.filteredInputsCT.add(inputs[i]);
				}
			}

			// If Global.system holds neither "MAC" nor "nonMAC", this method adds no port at all.
			if (Global.system.equals("nonMAC")) {
				//On non-mac system, all available inputs are added to the lists
				Global.filteredInputsCT.add(inputs[i]);

				if (!isAcontrollerPort) //similar to Mac OSX
					Global.filteredInputsDAW.add(inputs[i]);
			}
		}


		//Filter output list
		for(int i=0; i<outputs.length; i++) {
			// Mirrors the input loop: the same substring test against the usual output names, with
			// the same Mac and non-Mac placement rules.
			isAcontrollerPort = false;
			for (int ct=0; ct<Global.nbOfControllerAllNames; ct++) {
				for(int j=0; j<Global.usualOutputsAll[ct].length; j++) {
					if(outputs[i].contains(Global.usualOutputsAll[ct][j])) {
						isAcontrollerPort = true;
					}
				}
			}

			if (Global.system.equals("MAC")) {
				if (outputs[i].contains("CoreMIDI4J")) {
					if (!outputs[i].toLowerCase().contains("maschine")) {
						Global.filteredOutputsCT.add(outputs[i]);
					}

					if (!isAcontrollerPort)
						Global.filteredOutputsDAW.add(outputs[i]);

				}
				if (!outputs[i].contains("CoreMIDI4J")) {
					if (outputs[i].toLowerCase().contains("maschine")) {
						Global.filteredOutputsCT.add(outputs[i]);
					}
				}
			}

			if (Global.system.equals("nonMAC")) {
				//On non-mac system, all available outputs are added to the lists
				Global.filteredOutputsCT.add(outputs[i]);

				if (!isAcontrollerPort) //similar to Mac OSX
					Global.filteredOutputsDAW.add(outputs[i]);
			}
		}

	}

	/** Check if the CoreMIDI4J native library is loaded */
	public boolean isCoreMidiLoaded() throws CoreMidiException {
		// Reports whether the native side of CoreMIDI4J is running, which is what separates a Mac
		// system from the rest in checkCoreMidi4J.
		return CoreMidiDeviceProvider.isLibraryLoaded();
	}

	/**
	 * Provide callback on MIDI device changed.
	 *
	 * @throws CoreMidiException if we cannot register the device change handler
	 */
	public void watchForMidiChanges() throws CoreMidiException {
		// Listener invoked by CoreMIDI4J on any device change; it rebuilds the port lists and then
		// reacts only to connected and disconnected transitions.
		coreMIDINotification = new CoreMidiNotification() {

			@Override
			public void midiSystemUpdated() {
				System.out.println("A MIDI device has been removed or added");

				//Re-initialize filtered lists
				Global.filteredInputsCT.removeAll(Global.filteredInputsCT);
				Global.filteredOutputsCT.removeAll(Global.filteredOutputsCT);
				Global.filteredInputsDAW.removeAll(Global.filteredInputsDAW);
				Global.filteredOutputsDAW.removeAll(Global.filteredOutputsDAW);

				filterMIDI();

				//Refresh InitialSetupWindows combo boxes if disconnection occurs on startup page
				if (initialSetupWindows != null) {
					// Refreshes the setup window only while it is still being shown during
					// startup.
					if (initialSetupWindowsIsActive)
						initialSetupWindows.updateMIDIIO();
				}

				//Handling controller issue in all cases
				if (Global.filteredInputsCT.contains(Global.fromCT) && Global.filteredOutputsCT.contains(Global.toCT)) {
					if (mainDeviceUnPlugged) {
						System.out.println("KordsKontrol controller has been reconnected!");
						mainDeviceUnPlugged = false;
						tryrecoverController();
					}
				}
				else {
					if (!mainDeviceUnPlugged) {
						mainDeviceUnPlugged = true;
						needToRecoverControllerInit = true; 
						needToRecoverControllerMode = true;
						System.out.println("KordsKontrol controller has been disconnected!");
					}				
				}

				//Handling external Instrument issue in all cases
				if (Global.filteredOutputsDAW.contains(Global.toOUT) && (Global.filteredInputsDAW.contains(Global.fromOUT) || Global.fromOUT.equals("None"))) {
					if (externalInstrumentUnPlugged) {
						System.out.println("External Instrument has been reconnected!");
						externalInstrumentUnPlugged = false;
						tryrecoverInstrument();
					}
				}
				else {
					if (!externalInstrumentUnPlugged) {
						externalInstrumentUnPlugged = true;
						needToRecoverInstrument = true;
						System.out.println("External Instrument has been disconnected!");
					}
				}

			}

		};

		CoreMidiDeviceProvider.addNotificationListener(coreMIDINotification);

		//When CoreMIDI4J is loaded, the listener will be removed when closing the application
		coreMIDIListenerON = true;
	}

	/**
	 * Two independent stages. Reopening the ports needs the device to exist; if either port fails,
	 * needToRecoverControllerInit stays set so the next reconnection retries. Mode re-init waits
	 * until startup has finished, since the modes may not exist yet.
	 */
	public void tryrecoverController() {//Init controller
		if (!waitDeviceCreation && needToRecoverControllerInit && ! mainDeviceUnPlugged) {
			// clearAll drops the stale port handles before both ports are re-added.
			DeviceMidiBus.clearAll();

			if (DeviceMidiBus.addInput(Global.fromCT) && DeviceMidiBus.addOutput(Global.toCT)) {	
				System.out.println("Restarting controller now");
				// Timestamps have to be re-disabled because clearAll and addOutput give a fresh
				// port connection.
				disableTimeStampsIfNeeded();
				device.Init();
				needToRecoverControllerInit = false;
			}
			else
				System.out.println("Cannot reconnect the device, please restart it and/or application");
		}

		//Set mode
		if (startupFinished && needToRecoverControllerMode && ! mainDeviceUnPlugged){
			// currentModeInit itself skips the mode while the controller is unplugged, which is
			// why mainDeviceUnPlugged must already be false here.
			currentModeInit();
			device.updateAllLeds();
			needToRecoverControllerMode = false;
		}

	}

	/**
	 * Reconnects the instrument ports only once the Daw object exists and the listener has seen
	 * the instrument return.
	 */
	public void tryrecoverInstrument() {//recover toOUT (DawMidiBus.addOutput)
		if (!waitDAWcreation && needToRecoverInstrument && !externalInstrumentUnPlugged) {
			// clearAll removes both directions, which is why fromOUT is re-added further down even
			// though only toOUT is tested first.
			DawMidiBus.clearAll();

			if (DawMidiBus.addOutput(Global.toOUT)) {
				System.out.println("Recovering external Instrument toOUT now");
				daw.recovery();
				needToRecoverInstrument = false;
			}
			else {
				System.out.println("Cannot reconnect the Instrument toOUT, please restart it and/or application");
			}

			//restart fromOUT
			if (!Global.fromOUT.equals("None")) {
				// A failure there keeps recovery pending even if toOUT succeeded, and a success
				// leaves it pending when toOUT failed.
				if (DawMidiBus.addInput(Global.fromOUT)){
					System.out.println("Recovering external Instrument fromOUT now");
				}
				else {
					needToRecoverInstrument = true;
					System.out.println("Cannot reconnect the Instrument fromOUT, please restart it and/or application");
				}
			}

		}
	}

	//Main Program start -> objects are created and initialized
	public void launchProgram() {
		//Launch Splash Screen
		splashScreen = new SplashScreen();
		displayUsedMemory("after splashScreen");

		//check if user require CC and MIDI clock and initialize variables accordingly
		if (Global.fromOUT.equals("None")) {
			Global.fromOutAvailable = false;
		}
		else {
			Global.fromOutAvailable = true;
			System.out.println("'fromOUT' will be available for KordsKontrol to receive MIDI clock and CC on port " + Global.fromOUT);
		}

		// integrating a remote controller (the smartphone) to control the KK app
		if (Global.controller.equals("KordsKontrol_Remote")) {
			//initialize and start UDPServer
			System.out.println("Creating UDPServer");
			// The server starts its own thread; the wait on lock2 below holds startup until the
			// server notifies that monitor.
			UDPserver = new UDPServer(this, Global.UDPport, lock2);
			displayUsedMemory("after UDP server creation");
			UDPserver.start();

			//wait
			synchronized (lock2) {
				try {
					lock2.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			//Creation of the Device
			device = new Device_2(this, UDPserver);

		} else {
			//Creating MIDI bus for Controller
			System.out.println("Creating Device Midi bus");
			// MidiBus calls its parent object's noteOn, noteOff, controllerChange and midiMessage
			// methods, so controller MIDI arrives at the handlers further down in this class.
			DeviceMidiBus = new MidiBus(this);
			displayUsedMemory("after device MIDI bus creation");

			// A port failure is only logged and startup continues with the device created;
			// recovery through the hot-plug listener can reopen the ports later.
			if (DeviceMidiBus.addInput(Global.fromCT) && DeviceMidiBus.addOutput(Global.toCT))
				disableTimeStampsIfNeeded();
			else
				System.out.println("Controller disconnected during startup, please reconnect it");

			//Creation of the Device
			device = new Device_2(this, DeviceMidiBus);
		}


		//wait until the device has been created
		while (device == null){}

		displayUsedMemory("after Device Object creation");

		// From here the incoming controller MIDI handlers forward to the device instead of
		// dropping messages.
		waitDeviceCreation = false;

		// Initialization -基本動作（共通动作）
		if(!mainDeviceUnPlugged) {
			device.Init();
		}


		// Copies the device's aftertouch and pad layout values into Global once the device exists.
		Global.controllerSendAftertouch = device.controllerSendAftertouch;
		Global.nbPadLayout = device.nbPadLayout;
		//Creation of the Chords Database
		chords = new Chords();
		while(chords == null){}
		displayUsedMemory("after Chords database creation");

		//UserData
		userData = new UserData();

		readUserData(Global.userDataFile, 0);
		//Modify possible variable corruption
		while(userData == null){}
		// These checks run after the read because the object may have been replaced by the one
		// from the file.
		userData.checkControllerMode3CurrentMode();
		userData.checkClockSource();
		userData.checkModeArpVelocity();
		displayUsedMemory("after userData file creation/reading");

		//Creation of the UserDataChords Database
		userDataChords = new UserDataChords();

		readUserData(Global.userDataChordsFile, 1);
		while(userDataChords == null){}
		displayUsedMemory("after userDataChords file creation/reading");

		//Creation of the UserDataArp Database
		userDataArp = new UserDataArp();

		readUserData(Global.userDataArpFile, 2);
		while(userDataArp == null){}
		displayUsedMemory("after userDataArp file creation/reading");


		//Init arpeggio limits from the user values
		if (Global.maxPolyArp != userDataArp.maxPolyArp)
			Global.maxPolyArp = (byte)userDataArp.maxPolyArp;

		if (Global.maxDrumPolyArp != userDataArp.maxDrumPolyArp)
			Global.maxDrumPolyArp = (byte)userDataArp.maxDrumPolyArp;

		if (Global.maxArpQty != userDataArp.maxArpQty)
			Global.maxArpQty = (byte)userDataArp.maxArpQty;


		// AutoTriggerの定義
		autoTrigger = new AutoTrigger(this, userData, userDataArp);
		while(autoTrigger == null){}
		displayUsedMemory("after AutoTrigger Object creation");

		//Creation of MIDI bus, DAW class and midi finder
		System.out.println("Creating Instrument Midi bus");
		// DawIn, not this class, is the parent of the instrument bus, so MIDI arriving from the
		// instrument is handled there.
		dawin = new DawIn(autoTrigger, this);
		while(dawin == null){}

		DawMidiBus = new MidiBus(dawin);
		displayUsedMemory("after instrument MIDI bus creation");

		// As for the controller, a missing instrument port is only logged and left to hot-plug
		// recovery.
		if (!DawMidiBus.addOutput(Global.toOUT))
			System.out.println("Instrument disconnected during startup, please reconnect it");


		if(Global.fromOutAvailable) {
			if (!DawMidiBus.addInput(Global.fromOUT))
				System.out.println("Instrument disconnected during startup, please reconnect it");
		}


		daw = new Daw(DawMidiBus, userData, userDataChords, userDataArp, device);
		while(daw == null){}
		displayUsedMemory("after DAW Object creation");

		// Clears the gate on clock sends and instrument recovery now that the Daw object exists.
		waitDAWcreation = false;

		// Horizontal voicing
		horizontalVoicing = new HorizontalVoicing(chords);
		while(horizontalVoicing == null){}
		displayUsedMemory("after Horizontal voicing Object creation");

		// Custom scales generator
		customScalesGenerator = new CustomScalesGenerator(chords);
		while(customScalesGenerator == null){}
		displayUsedMemory("after CustomScalesGenerator Object creation");


		// Mode1のクラス
		System.out.println("Creating Chords progressions page");
		// Each mode receives the shared device, daw, databases and user data, so all of these must
		// exist before this point.
		mode1 = new Mode1(device, daw, chords, horizontalVoicing, customScalesGenerator, userData, userDataChords, userDataArp, autoTrigger);
		displayUsedMemory("after Mode 1 Object creation");
		// Mode2のクラス
		System.out.println("Creating Arpeggios sketch page");
		mode2 = new Mode2(device, daw, chords, userData, userDataChords, userDataArp, autoTrigger);
		displayUsedMemory("after Mode 2 Object creation");
		// Mode3のクラス
		System.out.println("Creating Performance page");
		mode3 = new Mode3(device, daw, chords, userData, userDataChords, userDataArp, autoTrigger);
		displayUsedMemory("after Mode 3 Object creation");
		// Mode4のクラス
		System.out.println("Creating Settings page");
		mode4 = new Mode4(device, daw, userData, autoTrigger);
		displayUsedMemory("after Mode 4 Object creation");
		while(mode1 == null || mode2 == null | mode3 == null | mode4 == null){}

		// Must be cleared before setMode, which ignores calls while it is true.
		waitModeCreation = false;
		// setMode rather than changeMode, because there is no previous mode to close on startup.
		setMode(userData.getCurrentMode());

		if (Global.showWalkThroughGuide == 1) {
			walkThroughWindow = new WalkThroughWindow(this, device);
			displayUsedMemory("after WalkThrough");
		}

		// Enables the mode stage of tryrecoverController from now on.
		startupFinished = true;
		System.out.println("KordsKontrol Startup is finished. Enjoy!");
		splashScreen.dispose();

		device.showLCDDisplay();

	}

	/**
	 * Runs on scheduler1 after the demo duration and performs the normal shutdown, saving data
	 * first.
	 */
	final Runnable demoShutDown = new Runnable() {
		public void run() { 
			System.out.println("Demo mode. Now exiting...");
			closeApplication();
		}
	};



	/** Disable Timestamp on the CoreMIDI Device bus for lower latency */
	public void disableTimeStampsIfNeeded() {
		// Only applies when a controller port is a CoreMIDI4J port. By default timestamps go off
		// on Mac only; with the override set, the settings flag decides on any system.
		if (Global.fromCT.contains("CoreMIDI4J") || Global.toCT.contains("CoreMIDI4J")) {
			if (Global.overrideDebugVariables == 0) {
				if (Global.system.equals("MAC")) {
					DeviceMidiBus.sendTimestamps(false);
					System.out.println("Disabling Time stamps on CoreMIDI4J Device MIDI bus because we are on MAC system");
				}
			}
			else {
				if (Global.disableTimeStampsDevice == 1) {
					DeviceMidiBus.sendTimestamps(false);
					System.out.println("Disabling Time stamps on CoreMIDI4J Device MIDI bus because required by user in Settings file - OVERRIDE");
				}
			}
		}
	}


	/** Show Initial Setup Window to User */
	public void selectMidiPorts() {
		// Returns immediately; the caller has to wait on lock for the user's choice.
		initialSetupWindows = new InitialSetupWindow(lock);
		initialSetupWindowsIsActive = true;
	}



	//**** Device listener ****

	public void controllerPadPressed(int Pad, byte velocity) {
		// Every forwarding method below drops the event until all modes exist, so the device may
		// start sending before startup ends.
		if(!waitModeCreation) {
			currentmode.controllerPadPressed(Pad, velocity);
		}
	}

	public void controllerPadReleased(int Pad) {
		if(!waitModeCreation) {
			currentmode.controllerPadReleased(Pad);
		}
	}

	public void controllerButtonPressed(int button) {
		if(!waitModeCreation) {
			// Buttons 13 and 14 go to the previous and next mode. A lone press, with no other
			// button or pad held and the count at exactly 1, shows the neighbouring mode name and
			// arms nextMode; the actual switch waits for the release.
			if(button == 13 || button == 14) {
				if (button == 13) {
					if ( !device.buttonsPressed[14] && device.buttonsPressedQty==1 && device.padsPressedQty == 0) {
						device.stopLcdDisplayManyLines();
						sLcd = userData.getNextModeLcd(-1);
						device.lcdDisplay(sLcd, false);
						device.lightButton(13, changMPrevInd);
						nextMode = true;
					}
				}
				if (button == 14) {
					if ( !device.buttonsPressed[13] && device.buttonsPressedQty==1 && device.padsPressedQty == 0) {
						device.stopLcdDisplayManyLines();
						sLcd = userData.getNextModeLcd(1);
						device.lcdDisplay(sLcd, false);
						device.lightButton(14, changMNextInd);
						nextMode = true;
					}
				}
			}

			//Both mode buttons pressed together close the application
			if ( device.buttonsPressed[13] && device.buttonsPressed[14]) {
				closeApplication();
			}
			else
				currentmode.controllerButtonPressed(button);


		}
	}

	public void controllerButtonReleased(int button) {
		if(!waitModeCreation) {
			// The switch happens only when the last button and pad have been released and nextMode
			// is armed. For example, pressing 14 alone and releasing it moves to the next mode,
			// but touching a pad in between leaves the mode unchanged because nextMode is cleared
			// on that release.
			if(button == 14  && device.buttonsPressedQty==0 && device.padsPressedQty == 0 && nextMode == true) {
				device.lightButton(14, restColorBut14);
				userData.increaseCurrentMode();
				changeMode(userData.getCurrentMode());
			}
			if(button == 13  && device.buttonsPressedQty==0 && device.padsPressedQty == 0  && nextMode == true ) {
				device.lightButton(13, restColorBut13);
				userData.decreaseCurrentMode();
				changeMode(userData.getCurrentMode());
			}

			nextMode = false;

			// Runs after any switch, so the newly initialized mode receives the release of the
			// mode button.
			currentmode.controllerButtonReleased(button);
		}
	}

	public void controllerKnob1Turned(int Value) {
		if(!waitModeCreation) {
			currentmode.controllerKnob1Turned(Value);
		}
	}

	public void controllerKnob2Turned(int Value) {
		if(!waitModeCreation) {
			currentmode.controllerKnob2Turned(Value);
		}
	}

	public void controllerEncoderTurned(int direction) {
		if(!waitModeCreation) {
			currentmode.controllerEncoderTurned(direction);
		}
	}

	public void controllerXYPad(int X, int Y) {
		if(!waitModeCreation) {
			currentmode.controllerXYPad(X, Y);
		}
	}

	public void controllerXYPadPressure(int pressure) {
		if(!waitModeCreation) {
			currentmode.controllerXYPadPressure(pressure);
		}
	}

	public void stripValue(int value) {
		if(!waitModeCreation) {
			currentmode.controllerStripValue(value);
		}
	}

	public void stripPressed(int value) {
		if(!waitModeCreation) {				
			currentmode.controllerStripPressed(value);
		}
	}


	public void controllerSustainPedal(int direction) {
		if(!waitModeCreation) {				
			currentmode.controllerSustainPedal(direction);
		}
	}

	public void controllerPolyphonicAftertouch(int pad, byte value) {
		if(!waitModeCreation) {
			currentmode.controllerPolyphonicAftertouch(pad, value);
		}
	}




	//**** End of Device listener ****


	// Modeチェンジ
	public void changeMode(int pN) {
		// Closes the old mode before initializing the new one; a value outside 0 to 3 leaves the
		// mode unchanged.
		if(!waitModeCreation) {

			switch (pN) {
			case 0:
				currentmode.close(); 
				currentmode = mode1;
				currentModeInit();
				break;
			case 1: 
				currentmode.close(); 
				currentmode = mode2;
				currentModeInit();
				break;
			case 2:
				currentmode.close();
				currentmode = mode3;
				currentModeInit();
				break;
			case 3:
				currentmode.close();
				currentmode = mode4;
				currentModeInit();
				break;		
			}
		}
		// Runs even while modes are not built, and sends the stored current mode rather than pN,
		// so callers set userData first, as the walk-through methods do.
		if (device.remoteUsingUDP) {
			device.sendModetoUDP(userData.getCurrentMode());
		}
	}

	/**
	 * Unlike changeMode it does not close the previous mode, so it suits only the first selection
	 * at startup.
	 */
	public void setMode(int pN) {
		if(!waitModeCreation) {

			switch (pN) {
			case 0:
				currentmode = mode1;
				currentModeInit();
				
				break;
			case 1: 
				currentmode = mode2;
				currentModeInit();
				break;
			case 2:
				currentmode = mode3;
				currentModeInit();
				break;
			case 3:
				currentmode = mode4;
				currentModeInit();
				
				break;		
			}

			if (device.remoteUsingUDP)
				device.sendModetoUDP(pN);
		}
	}

	// Initialize the current mode
	public void currentModeInit() {
		// Skipped while the controller is unplugged; the listener's needToRecoverControllerMode
		// flag then makes tryrecoverController repeat it on reconnection.
		if(!waitModeCreation && !mainDeviceUnPlugged) {
			currentmode.init();
		}
	}


	public void closeApplication() {
		// Each resource is null-checked because quitting can happen before launchProgram has
		// created it.
		if (!KKClosingInProgress) {
			if (!KKclosingTasksPerformed) {
				KKClosingInProgress = true;
				// Setting this again makes the incoming controller MIDI handlers drop messages
				// during shutdown.
				waitDeviceCreation = true; //to prevent sliders to be catched...

				if (currentmode != null) // for problems after quiting in the startup
					currentmode.close();


				if (autoTrigger != null)
					autoTrigger.dispose();

				if (scheduledFultureWalkThrough != null && !scheduledFultureWalkThrough.isCancelled()) 
					scheduledFultureWalkThrough.cancel(true);
				if (!walkThroughScheduler.isShutdown())
					walkThroughScheduler.shutdown();


				//issue upon shutdown in timer with damper pedal code cycle if pressed while closing
				if(daw != null && daw.damperPedal2BeingResetted) {
					userData.damperPedal2Pressed = true;
				}

				//Save information, but prevent erasing file if data has not been read upon start up
				if (userDataReadFinish)
					saveUserData(Global.userDataFile, 0);
				else
					System.err.println("Preventing to erase UserData file; the existing file has not finished to be read");

				//Demo mode
				if (Global.demoMode == false) {
					if (userDataChordsReadFinish == true)
						saveUserData(Global.userDataChordsFile, 1);
					else
						System.err.println("Preventing to erase UserDataChords file; the existing file has not finished to be read");
				}
				else
					System.out.println("Demo mode. Saving functionalities disabled");

				if (Global.demoMode == false) {
					if (userDataArpReadFinish == true)
						saveUserData(Global.userDataArpFile, 2);
					else
						System.err.println("Preventing to erase UserDataArp file; the existing file has not finished to be read");
				}
				else
					System.out.println("Demo mode. Saving functionalities disabled");	


				// The damper pedal is released before the device and daw are disposed, while the
				// bus can still send.
				if (daw != null)
					daw.DamperPedal2Off();

				if (device != null)
					device.dispose();

				if (daw != null)
					daw.dispose();

				//Stop scheduler1
				if (!scheduler1.isShutdown())
					scheduler1.shutdown();


				if (coreMIDIListenerON)
					try {
						CoreMidiDeviceProvider.removeNotificationListener(coreMIDINotification);
					} catch (CoreMidiException e) {
						e.printStackTrace();
					}

				if (eulascreen != null)
					eulascreen.dispose();

				if (initialSetupWindows != null)
					if(initialSetupWindows.window != null)
						initialSetupWindows.window.dispose();

				if (splashScreen != null)
					splashScreen.dispose();

				if (walkThroughWindow != null)
					if(walkThroughWindow.window != null)
						walkThroughWindow.window.dispose();

				if (kordsKontrolConsoleWindow != null)
					kordsKontrolConsoleWindow.dispose();

				KKclosingTasksPerformed = true;
				KKClosingInProgress = false;
			}

			// Reached whether or not cleanup ran on this call, so a repeated call still exits.
			System.exit(0);

			System.err.println("Cannot close KordsKontrol, please close the Console window using the close button");
		}
	}


	public void messagerFromAutoTrigger(byte[] message) {
		// Also blocked once closing has begun, so no mode code runs against disposed objects.
		if (!waitModeCreation && !KKClosingInProgress && !KKclosingTasksPerformed) {
			currentmode.messageFromAutoTrigger(message);
		}
	}

	//Start
	//All MIDI CLOCK commands sent to external Instrument (toOUT)
	public void sendClockStart() {
		// FA is the MIDI Start real-time byte; like the other clock sends, it goes out only while
		// the instrument is connected and the app is not closing.
		if (!waitDAWcreation && !KKClosingInProgress && !KKclosingTasksPerformed && !externalInstrumentUnPlugged) {
			DawMidiBus.sendMessage(Device.Util.HexStringToByte("FA")); 
			toOUTclockStatus = true;
		}
	}

	//Continue
	public void sendClockContinue() {
		if (!waitDAWcreation && !KKClosingInProgress && !KKclosingTasksPerformed&& !externalInstrumentUnPlugged) {
			// FB is the MIDI Continue byte.
			DawMidiBus.sendMessage(Device.Util.HexStringToByte("FB")); 
			toOUTclockStatus = true;
		}
	}

	//Stop
	public void sendClockStop() {
		if (!waitDAWcreation && !KKClosingInProgress && !KKclosingTasksPerformed&& !externalInstrumentUnPlugged) {
			// FC is the MIDI Stop byte, and it resets the clock status flag.
			DawMidiBus.sendMessage(Device.Util.HexStringToByte("FC")); 
			toOUTclockStatus = false;
		}
	}

	//Tick
	public void sendClockTick() {
		if (!waitDAWcreation && !KKClosingInProgress && !KKclosingTasksPerformed && !externalInstrumentUnPlugged) {
			// F8 is the MIDI timing-clock tick, sent without changing the clock status.
			DawMidiBus.sendMessage(Device.Util.HexStringToByte("F8")); 
		}
	}

	//for controllerKrontrolRemote //
	public void messageFromUDP(byte[] message, int length) {
		// Gated only by lockcontroller, not by waitDeviceCreation.
		if(!lockcontroller) {
			device.messageFromUDP(message, length);
		}
	}

	public void controllerChange(int channel, int number, int value) {
		if(!lockcontroller) {
			if(!waitDeviceCreation) {
				// The value is narrowed to a byte before reaching the device; MIDI data values of
				// 0 to 127 fit unchanged.
				device.controllerChangeFromDevice(channel, number, (byte)value);
			}
		}
	}

	/**
	 * The overloads taking a bus name or timestamp are empty, so only the shorter forms act on
	 * incoming controller MIDI.
	 */
	public void controllerChange(int channel, int number, int value, String bus_name) {}

	public void midiMessage(MidiMessage message) throws InterruptedException {
		if(!lockcontroller) {
			if(!waitDeviceCreation) {
				device.midiMessageFromDevice(message);
			}
		}
	}

	public void midiMessage(MidiMessage message, String bus_name) {}

	public void midiMessage(MidiMessage message, long timeStamp) {
	}

	public void noteOff(int channel, int pitch, int velocity) {
		if(!lockcontroller) {
			if(!waitDeviceCreation) {
				device.noteOffFromDevice(channel, pitch, velocity);
			}
		}
	}

	public void noteOff(int channel, int pitch, int velocity, String bus_name) {} //Attention Signature de la fonction

	public void noteOn(int channel, int pitch, int velocity) {
		if(!lockcontroller) {
			if(!waitDeviceCreation) {
				device.noteOnFromDevice(channel, pitch, (byte)velocity);
			}
		}
	}

	public void noteOn(int channel, int pitch, int velocity, String bus_name) {}

	public void rawMidi(byte[] data) throws MidiUnavailableException, InvalidMidiDataException {}

	public void rawMidi(byte[] data, String bus_name) {}

	public void registerMethod(String string, MidiBus midiBus) {}

	/**
	 * ind selects the object: 0 userData, 1 userDataChords, 2 userDataArp. The file is overwritten
	 * with a gzip-compressed Java serialization stream, and a failure is only logged.
	 */
	public void saveUserData(String file, int ind) {
		System.out.println("Saving " + file + "...");

		//Object Writing
		File userDataFile = new File(kordsKontrolFolder, file);
		FileOutputStream fos;
		GZIPOutputStream zos;
		ObjectOutputStream oos;
		try {
			fos = new FileOutputStream(userDataFile);
			zos = new GZIPOutputStream(fos);
			oos = new ObjectOutputStream(zos);

			System.out.println("Writting " + file);
			if (ind == 0)
				oos.writeObject(userData);
			if (ind == 1)
				oos.writeObject(userDataChords);
			if (ind == 2)
				oos.writeObject(userDataArp);
			oos.flush();
			// Closing the object stream closes the gzip and file streams too, which writes the
			// gzip trailer the reader needs.
			oos.close();

			System.out.println(file + " written");
		} catch (IOException e) {
			System.err.println("Cannot write " + file + " !");
		}
	}

	/**
	 * Uses the same index mapping as saveUserData. Whatever happens, the matching read flag ends
	 * up set, either from the file or from defaults applied to the instance launchProgram created
	 * beforehand.
	 */
	public void readUserData(String file, int ind) {
		System.out.println("Trying to read " + file + "...");

		//Object Reading
		File userDataFile = new File(kordsKontrolFolder, file);

		if (userDataFile.exists()) {
			// Read data from the data file
			FileInputStream fis;
			GZIPInputStream zis;
			ObjectInputStream ois;
			try {
				fis = new FileInputStream(userDataFile);
				zis = new GZIPInputStream(fis);
				ois = new ObjectInputStream(zis);

				System.out.println("Reading " + file);
				if (ind == 0)
					userData = (UserData) ois.readObject();
				if (ind == 1)
					userDataChords = (UserDataChords) ois.readObject();
				// In demo mode the arpeggio file is never deserialized; the existing instance is
				// reset to defaults instead.
				if (ind == 2)
					if (Global.demoMode == false) {
						userDataArp = (UserDataArp) ois.readObject();
					}
					else {
						userDataArp.initVariablesNewFile();
						System.out.println("Demo mode. UserDataArp are initialized by defaut");
					}

				ois.close();

				System.out.println(file + " read");

				//Upgrade version
				if (ind == 0) {
					// Files stored at version 1 are upgraded in memory, and the upgraded form is
					// written on the next save.
					if (userData.version == 1) {
						userData.initVersion2();
					}
					userDataReadFinish = true;
				}
				if (ind == 1) {
					if (userDataChords.version == 1) {
						userDataChords.initVersion2();
					}
					userDataChordsReadFinish = true;
				}
				if (ind == 2) {
					if (userDataArp.version == 1) {
						userDataArp.initVersion2();
					}
					userDataArpReadFinish = true;
				}

			} catch (IOException e) {
				System.err.println("Cannot read " + file + "!");
				System.out.println("Initializing " + file + " values; the previous file will be replaced when KordsKontrol will be closed - All previous data will be erased!");

				if (ind == 0) {
					userData.initVariablesNewFile();
					userDataReadFinish = true;
				}
				if (ind == 1) {
					userDataChords.initVariablesNewFile();
					userDataChordsReadFinish = true;
				}
				if (ind == 2) {
					userDataArp.initVariablesNewFile();
					userDataArpReadFinish = true;
				}

			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				System.err.println("Cannot read " + file + "!");
				System.out.println("Initializing " + file + " values; the previous file will be replaced when KordsKontrol will be closed - All previous data will be erased!");

				if (ind == 0) {
					userData.initVariablesNewFile();
					userDataReadFinish = true;
				}
				if (ind == 1) {
					userDataChords.initVariablesNewFile();
					userDataChordsReadFinish = true;
				}
				if (ind == 2) {
					userDataArp.initVariablesNewFile();
					userDataArpReadFinish = true;
				}
			}
		}
		else {
			if (ind == 0) {
				userData.initVariablesNewFile();
				userDataReadFinish = true;
			}
			if (ind == 1) {
				userDataChords.initVariablesNewFile();
				userDataChordsReadFinish = true;
			}
			if (ind == 2) {
				userDataArp.initVariablesNewFile();
				userDataArpReadFinish = true;
			}
			System.out.println(file + " doesn't exist, variables initialized");
		}

	}  

	/**
	 * Returns {text for hashing, version, stored hash, status, name}, with status "OK",
	 * "ReadIssue" or "NoLicense". Any IOException, including a missing file, yields "NoLicense"
	 * with empty fields.
	 */
	public String[] readLicenseInformation() {
		File userLicence = new File(kordsKontrolFolder, Global.licenseFile);
		System.out.println("Reading User License file");

		String ret[] = new String[5];

		try {
			BufferedReader reader = new BufferedReader(new FileReader(userLicence));

			String line = null;
			StringBuilder builder = new StringBuilder();

			String legalInfo = null;
			String name = null;
			String version = null;
			String hashKey = null;

			try {

				boolean stop = false;
				// readLine runs before the stop test, so after the separator sets stop the loop
				// reads one more line and then exits. For lines A, B, separator, N, V, x, H: A and
				// B are joined without newlines, line holds N, then version is V, x is skipped and
				// hashKey is H.
				while ((line = reader.readLine()) != null && stop == false) {
					if(line.equals("----------------------------------"))
						stop = true;
					if(stop == false)
						builder.append(line);
				}

				legalInfo = builder.toString();

				name = line;
				version = reader.readLine();

				//Skip a line
				hashKey = reader.readLine();
				hashKey = reader.readLine();

				// A file that ends early leaves these fields null but still reports "OK".
				ret[0] = legalInfo + name + version; 
				ret[1] = version;
				ret[2] = hashKey;
				ret[3] = "OK";
				ret[4] = name;

				return ret;

			} catch (NoSuchElementException e) {
				System.err.println("Cannot Read License File");
				ret[0] = ""; 
				ret[1] = ""; 
				ret[2] = ""; 
				ret[3] = "ReadIssue";
				ret[4] = "";

				return ret;
			}
			finally {
				reader.close();
			}
		} catch (IOException e) {
			//user has no license file
			System.err.println("No License File found");
			ret[0] = ""; 
			ret[1] = ""; 
			ret[2] = ""; 
			ret[3] = "NoLicense";
			ret[4] = "";

			return ret;
		}

	}


	//generate the license hash key for a name and version
	public String generateHashKey(String name, String version) {
		String legalDisclaimer = "KordsKontrol Commercial License Key"
				+ "This License Key provides you a strictly personal License Key that grants you a personal, non-commercial, non-transferable, non-sublicensable, limited, and non-exclusive right to use the KordsKontrol software without the Demo limitations on several computers for use by a single concurrent user, and solely provided that you adhere to all the terms of the application End User Licence Agreement (EULA)."
				+ "This License Key is strictly personal and non-transferable; it is strictly prohibited to share this License Key with anyone."
				+ "If you notice a violation of this Licensing conditions, please immediately report it to KordsKontrol: contact@vendor.example"
				+ "Visit vendor.example/legal/ for further information."
				+ "Warning: KordsKontrol program and its functionalities are protected by the law relative to copyrights and by the international conventions."
				+ "Copyright C KordsKontrol - All rights reservedThis license has been purchased by and is valid until:";

		String licenseKey = legalDisclaimer + name + version + Global.privateKey;

		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		//Encode the string
		return bytesToHex(digest.digest(licenseKey.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Re-initializes the device, pushes the stored mode to the remote and re-initializes the
	 * current mode, in that order.
	 */
	public void refreshInterface() {
		device.Init();

		device.sendModetoUDP(userData.getCurrentMode());

		currentmode.init();
	}

	public void pauseApplication() {
		device.pause();
	}

	public void resetController() {
		device.resetController();
	}

	//Create/Check KordsKontrol folder in the user home folder
	public void createKKfolder() {
		// createDirectories succeeds silently when the folder already exists; if it fails, the
		// error is printed and the path is still recorded.
		String userPath = System.getProperty("user.home"); 

		//Verify that the KordsKontrol folder exists in the user home folder
		try {
			Files.createDirectories(Paths.get(userPath + "/KordsKontrol"));

		} catch (IOException e) {
			e.printStackTrace();
		}

		File file1 = new File(userPath);
		File file2 = new File(file1, "KordsKontrol");

		//KordsKontrol folder
		kordsKontrolFolder = file2.getPath();
		System.out.println("KordsKontrol folder defined as: " + kordsKontrolFolder);
		System.out.println("The settings.ini, KordsKontrolSave.kka, KordsKontrolSave.kkc and KordsKontrolSave.kku files are located here");
		System.out.println("Please put your license.key file in this folder also to unlock Full version");

		// Published in Global as well so that other classes can resolve files in the same folder.
		Global.kordsKontrolFolder = kordsKontrolFolder;
	}


	//License check: Full version if the hash key and version are valid, Demo version otherwise
	public void readLicenseInfo() {
		// Full version only when the recomputed hash equals the stored one and the license version
		// is at least Global.versionN; for example a license version of 3.0 against a versionN of
		// 2.5 unlocks it. Every other outcome schedules demoShutDown after Global.demoModeDuration
		// milliseconds.
		String[] infos = new String[5];
		infos = readLicenseInformation();

		// Same text that generateHashKey builds, since infos[0] already holds the joined legal
		// text, name and version.
		String concat = infos[0] + Global.privateKey;
		final String version = infos[1];
		final String readHashKey = infos[2];
		final String issue = infos[3];
		final String name = infos[4];

		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		if (issue.equals("ReadIssue")) {
			Global.demoMode = true;
			System.out.println("KordsKontrol running now in Demo version");
			kordsKontrolConsoleWindow.setTitle("Kords Kontrol - Demo version");

			scheduler1.schedule(demoShutDown, Global.demoModeDuration, TimeUnit.MILLISECONDS);
		}
		else if (issue.equals("NoLicense")) {
			Global.demoMode = true;
			System.out.println("KordsKontrol running now in Demo version");
			kordsKontrolConsoleWindow.setTitle("Kords Kontrol - Demo version");

			scheduler1.schedule(demoShutDown, Global.demoModeDuration, TimeUnit.MILLISECONDS);
		}
		else {
			//Encode the string
			String computedHashKey = bytesToHex(digest.digest(concat.getBytes(StandardCharsets.UTF_8)));

			//Verification of the serial number:
			if(computedHashKey.equals(readHashKey)) {
				if (Float.valueOf(version) >= Global.versionN) {
					Global.demoMode = false;
					System.out.println("License Information is valid - Thanks for your Purchase!");
					System.out.println("KordsKontrol running now in Full version");
					System.out.println("**********************************************");
					System.out.println("Licensed to " + name);
					kordsKontrolConsoleWindow.setTitle("Kords Kontrol - Licensed to " + name);
					System.out.println("License valid until version " + version);
					System.out.println("**********************************************");
				}
				else {//version comparison in case it's a Demo user with old version
					System.out.println("The License Information is valid but only until for a KordsKontrol version up to " + version);
					Global.demoMode = true;
					System.out.println("KordsKontrol running now in Demo version");
					kordsKontrolConsoleWindow.setTitle("Kords Kontrol - Demo version");

					scheduler1.schedule(demoShutDown, Global.demoModeDuration, TimeUnit.MILLISECONDS);
				}
			}
			else {//Enter demo mode if the serial number is incorrect
				System.out.println("The License Information is not valid");
				Global.demoMode = true;
				System.out.println("KordsKontrol running now in Demo version");
				kordsKontrolConsoleWindow.setTitle("Kords Kontrol - Demo version");

				scheduler1.schedule(demoShutDown, Global.demoModeDuration, TimeUnit.MILLISECONDS);
			}			

		}
	}

	//utility method implemented to generate the hashkey
	private static String bytesToHex(byte[] hash) {
		StringBuilder hexString = new StringBuilder(2 * hash.length);
		for (int i = 0; i < hash.length; i++) {
			String hex = Integer.toHexString(0xff & hash[i]);
			if (hex.length() == 1) {
				hexString.append('0');
			}
			hexString.append(hex);
		}
		return hexString.toString();
	}

	public void showDisclamer() {
		System.out.println("Running on " + System.getProperty("os.name"));
		System.out.println("**********************************************");
		System.out.println("Copyright C KORDSKONTROL " + Global.copyrightYear + "  All rights reserved");
		System.out.println("vendor.example");
		System.out.println(Global.version);
		System.out.println("**********************************************");
	}



	//WALK THROUGH METHODS ...
	public void WalkThroughClosing() {
		// Ignored while a timed walk-through step is still running.
		if(!walkThroughSequenceInprogress) {
			System.out.println("Closing the Walk Through");
			unlockController();
			walkThroughWindow.window.dispose();
		}
	}

	//Needs to be locked to prevent messing with walk
	public boolean nothingPressed() {
		// Lets the walk-through advance only when no button or pad is held.
		if(device.buttonsPressedQty == 0 && device.padsPressedQty == 0)
			return true;
		else {
			System.out.println("Please release all pads and buttons before clicking on 'Next'");
			return false;
		}
	}

	//Needs to be locked to prevent messing with walk
	public void lockController() {
		System.out.println("Now locking the controller");
		lockcontroller = true;
	}

	//Needs to be locked to prevent messing with walk
	public void unlockController() {
		if(lockcontroller) {
			System.out.println("Now unlocking the controller");
			lockcontroller = false;
		}
	}

	/**
	 * Every timed step calls this first and its scheduled task calls endSeqInP, which keeps the
	 * walk-through from being closed midway.
	 */
	public void seqInP(){
		walkThroughSequenceInprogress = true;
		walkThroughWindow.SequenceInProgress();
	}

	public void endSeqInP() {
		walkThroughSequenceInprogress = false;
		walkThroughWindow.EndSequenceInProgress();
	}

	//Walk through start on the chords page
	public void walkThroughInit() {
		// The stored mode is set first because changeMode sends userData's current mode to the
		// remote.
		userData.setCurrentMode(0);
		changeMode(0);
		currentmode.commandFromWalkThrough(1);
	}
	//Test sounds for a few seconds
	public void testTone() {
		seqInP();
		// The closing command runs on the walk-through scheduler thread after 3 seconds.
		currentmode.commandFromWalkThrough(2);
		Runnable off = new Runnable() {
			public void run() {
				currentmode.commandFromWalkThrough(3);
				endSeqInP();
			}
		};
		walkThroughScheduler.schedule(off, 3, TimeUnit.SECONDS);
	}

	//Play chord sequence
	public void chordsSequence() {
		seqInP();
		currentmode.commandFromWalkThrough(4);
		walkThroughCounter = 0;

		// Fires every 2 seconds, first after 2. Ticks send commands 5, 6, 7 and 8; after the
		// fourth the counter is 4, the sequence ends and the task cancels itself.
		Runnable chords = new Runnable() {
			public void run() {
				currentmode.commandFromWalkThrough(5+walkThroughCounter);
				walkThroughCounter++;
				if (walkThroughCounter==4) {
					endSeqInP();
					scheduledFultureWalkThrough.cancel(true);
				}
			}
		};
		scheduledFultureWalkThrough = walkThroughScheduler.scheduleAtFixedRate(chords, 2, 2, TimeUnit.SECONDS);
	}

	//visualise degrees
	public void visualizeDegrees() {
		seqInP();
		currentmode.commandFromWalkThrough(9);
		Runnable visD = new Runnable() {
			public void run() {
				currentmode.commandFromWalkThrough(10);
				endSeqInP();
			}
		};
		walkThroughScheduler.schedule(visD, 3, TimeUnit.SECONDS);
	}

	//visualise functions
	public void visualizeFunctions() {
		seqInP();
		currentmode.commandFromWalkThrough(11);
		Runnable visF = new Runnable() {
			public void run() {
				currentmode.commandFromWalkThrough(12);
				endSeqInP();
			}
		};
		walkThroughScheduler.schedule(visF, 3, TimeUnit.SECONDS);
	}

	//visualise rec button
	public void recButton() {
		seqInP();
		currentmode.commandFromWalkThrough(13);
		Runnable recB = new Runnable() {
			public void run() {
				currentmode.commandFromWalkThrough(14);
				endSeqInP();
			}
		};
		walkThroughScheduler.schedule(recB, 4, TimeUnit.SECONDS);
	}

	//arrow buttons (mode = 1 or 2)
	public void arrowButtons(int mode) {
		seqInP();
		int a = 0;
		int b = 0;
		if (mode==1) {
			currentmode.commandFromWalkThrough(13);
			currentmode.commandFromWalkThrough(15);
		}
		if (mode==2) {
			currentmode.commandFromWalkThrough(4);
			currentmode.commandFromWalkThrough(5);
		}
		walkThroughCounter = 0;

		// Fires every device.blinkTime milliseconds. Odd ticks send the blink-on command (16 or 6)
		// and even ticks the other (15 or 5); on tick 18 the closing command (14 or 7) follows and
		// the task cancels itself.
		Runnable blink = new Runnable() {
			public void run() {
				walkThroughCounter++;

				if(walkThroughCounter%2!=0) {
					if (mode==1)
						currentmode.commandFromWalkThrough(16);
					if (mode==2)
						currentmode.commandFromWalkThrough(6);
				}
				else {
					if (mode==1)
						currentmode.commandFromWalkThrough(15);
					if (mode==2)
						currentmode.commandFromWalkThrough(5);
				}

				if (walkThroughCounter==18) {
					if (mode==1)
						currentmode.commandFromWalkThrough(14);
					if (mode==2)
						currentmode.commandFromWalkThrough(7);
					endSeqInP();
					scheduledFultureWalkThrough.cancel(true);
				}
			}
		};
		scheduledFultureWalkThrough = walkThroughScheduler.scheduleAtFixedRate(blink, device.blinkTime, device.blinkTime, TimeUnit.MILLISECONDS);
	}

	//edit button
	public void editBut() {
		seqInP();
		currentmode.commandFromWalkThrough(17);
		Runnable editB = new Runnable() {
			public void run() {
				currentmode.commandFromWalkThrough(18);
				endSeqInP();
			}
		};
		walkThroughScheduler.schedule(editB, 4, TimeUnit.SECONDS);
	}

	//arp sketch
	public void initArp() {
		userData.setCurrentMode(1);
		changeMode(1);
		currentmode.commandFromWalkThrough(1);
	}
	//play button
	public void arpBut() {
		seqInP();
		currentmode.commandFromWalkThrough(2);
		Runnable arpB = new Runnable() {
			public void run() {
				currentmode.commandFromWalkThrough(3);
				endSeqInP();
			}
		};
		walkThroughScheduler.schedule(arpB, 4, TimeUnit.SECONDS);
	}

	//Arpeggiate sixteenth arpeggios
	public void Sixteenpads() {
		seqInP();
		currentmode.commandFromWalkThrough(8);
		Runnable end = new Runnable() {
			public void run() {
				currentmode.commandFromWalkThrough(9);
				endSeqInP();
			}
		};
		walkThroughScheduler.schedule(end, 4, TimeUnit.SECONDS);
	}

	//performance initialisation
	public void perfoInit() {
		userData.setCurrentMode(2);
		changeMode(2);
		currentmode.commandFromWalkThrough(1);
	}
	//auto button
	public void chAuto() {
		seqInP();
		
		// Switches to the performance mode first if the user has left it.
		if (userData.getCurrentMode()!=2) {
			userData.setCurrentMode(2);
			changeMode(2);
			currentmode.commandFromWalkThrough(1);
		}

		currentmode.commandFromWalkThrough(2);
		Runnable endC = new Runnable() {
			public void run() {
				currentmode.commandFromWalkThrough(3);
				endSeqInP();
			}
		};
		walkThroughScheduler.schedule(endC, 4, TimeUnit.SECONDS);
	}

	//drum groove
	public void DG() {
		seqInP();
		currentmode.commandFromWalkThrough(4);
		Runnable endDG = new Runnable() {
			public void run() {
				currentmode.commandFromWalkThrough(5);
				endSeqInP();
			}
		};
		walkThroughScheduler.schedule(endDG, 4, TimeUnit.SECONDS);
	}

	//play start chord
	public void startA() {
		// Sent without seqInP, so it does not block closing the walk-through.
		currentmode.commandFromWalkThrough(6);
	}

	//show the mode buttons
	public void showModes() {
		seqInP();
		currentmode.commandFromWalkThrough(7);
		// Both mode buttons blink for 4 seconds, after which the task restores their rest colours.
		device.lightButtonBlink(13, (byte)13);
		device.lightButtonBlink(14, (byte)13);
		Runnable endShow = new Runnable() {
			public void run() {
				device.lightButton(13, restColorBut13);
				device.lightButton(14, restColorBut14);
				currentmode.commandFromWalkThrough(8);
				endSeqInP();
			}
		};
		walkThroughScheduler.schedule(endShow, 4, TimeUnit.SECONDS);
	}



}
