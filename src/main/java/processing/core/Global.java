/*
 * Holds the program's shared configuration and state as static fields of one class: version
 * numbers, per-controller port-name tables, MIDI channel and controller-number assignments, user
 * scales, voice ranges and option flags. Every field is static, and all but the three final
 * data-version numbers can be reassigned, so each reader sees one shared copy. Static initializers
 * run in textual order, so nbOfController takes compatibleControllers.length, which is 12, and the
 * parallel controller tables are sized to match. The filtered port lists start empty and the
 * port-name fields start null.
 */
package processing.core;

import java.awt.Image;
import java.util.ArrayList;

public class Global {

	public static String version = "version Beta 2.56";
	public static float versionN = 2.56f; 
	public static int copyrightYear = 2024;
	
	// Versions of the saved user data objects
	public final static long userDataArpObjectVersion = 1;
	public final static long userDataChordsObjectVersion = 1;
	public final static long userDataObjectVersion = 1;
	
	public static int settingsFileVersion = 12;
	
	/**
	 * Null until assigned; the same holds for controller and the four port-name fields toCT,
	 * fromCT, toOUT and fromOUT.
	 */
	public static String system;
	
	/**
	 * The position in this list is the controller index. isBetaController, usualInputs,
	 * usualOutputs and both exclude lists are indexed the same way and hold 12 entries each.
	 */
	public static String[] compatibleControllers = { "padKONTROL" , "MASCHINEmikroMKI" , "MASCHINEmikroMKII" ,
		"MASCHINEmikroMKIII" , "MASCHINEmkI" , "MASCHINEmkII" , "MASCHINEmkIII" , "MASCHINEstudio" , "MASCHINEplus" , 
		"LaunchPadX (Mk3)" , "LaunchPadPro Mk3" , "KordsKontrol_Remote"};
	
	/**
	 * Entries run from controller index 0 to 11; index 3 is never assigned in the block below and
	 * so keeps the Java default false, while indices 1, 2 and 5 to 8 are set true.
	 */
	public static boolean[] isBetaController = new boolean[12];
	static { isBetaController[0]=false; isBetaController[1]=true; isBetaController[2]=true;
		isBetaController[4]=false; isBetaController[5]=true; isBetaController[6]=true; isBetaController[7]=true; 
		isBetaController[8]=true; isBetaController[9]=false; isBetaController[10]=false; isBetaController[11]=false; }
		
	// Midi controllers (hardware) support
	public static int nbOfController = compatibleControllers.length;
	/**
	 * One row per controller index, in the same order as compatibleControllers, so row 9 belongs
	 * to the tenth controller; an empty row, such as row 1, gives no name to match for that
	 * controller.
	 */
	public static String[][] usualInputs = { {"MIDIIN2 (padKONTROL)","padKONTROL PORT A","padKONTROL [hw:1,0,1]","padKONTROL [hw:2,0,1]","padKONTROL [hw:3,0,1]","padKONTROL [hw:4,0,1]","padKONTROL [hw:5,0,1]"} , 
		{}, 
		{},
		{"Maschine Mikro MK3"}, 
		{"Maschine Controller In","MaschineControl [hw:1,0,0]","MaschineControl [hw:2,0,0]","MaschineControl [hw:3,0,0]","MaschineControl [hw:4,0,0]","MaschineControl [hw:5,0,0]"}, 
		{"Maschine MK2 In"}, 
		{"Maschine MK3 In"}, 
		{}, 
		{},
		{"MIDIIN2 (LPX MIDI)","Launchpad X LPX MIDI Out","X [hw:1,0,1]","X [hw:2,0,1]","X [hw:3,0,1]","X [hw:4,0,1]","X [hw:5,0,1]"},
		{"LPProMK3 MIDI","MK3 [hw:1,0,0]","MK3 [hw:2,0,0]","MK3 [hw:3,0,0]","MK3 [hw:4,0,0]","MK3 [hw:5,0,0]"},
		{} };
	/**
	 * Indexed like usualInputs; rows 3 and 10 repeat the input names exactly, while rows 0, 4 and
	 * 9 share their later entries with the input rows and differ only in the first one or two.
	 */
	public static String[][] usualOutputs = { {"MIDIOUT2 (padKONTROL)","padKONTROL CTRL","padKONTROL [hw:1,0,1]","padKONTROL [hw:2,0,1]","padKONTROL [hw:3,0,1]","padKONTROL [hw:4,0,1]","padKONTROL [hw:5,0,1]"} , 
		{}, 
		{},
		{"Maschine Mikro MK3"}, 
		{"Maschine Controller Out","MaschineControl [hw:1,0,0]","MaschineControl [hw:2,0,0]","MaschineControl [hw:3,0,0]","MaschineControl [hw:4,0,0]","MaschineControl [hw:5,0,0]"}, 
		{"Maschine MK2 Out"}, 
		{"Maschine MK3 Out"}, 
		{}, 
		{},
		{"MIDIOUT2 (LPX MIDI)","Launchpad X LPX MIDI In","X [hw:1,0,1]","X [hw:2,0,1]","X [hw:3,0,1]","X [hw:4,0,1]","X [hw:5,0,1]"},
		{"LPProMK3 MIDI","MK3 [hw:1,0,0]","MK3 [hw:2,0,0]","MK3 [hw:3,0,0]","MK3 [hw:4,0,0]","MK3 [hw:5,0,0]"},
		{} };
	/**
	 * Only the LaunchPadPro Mk3 row lists names to exclude.
	 */
	public static String[][] excludeListInput = { {},
		{}, {}, {}, {}, {}, {}, {}, {}, {}, {"MIDIIN2","MIDIIN3"}, {} };
	/**
	 * Mirrors excludeListInput: twelve rows, and only row 10 is non-empty, holding the output-side
	 * counterparts of the two input names.
	 */
	public static String[][] excludeListOutput = { {},
		{}, {}, {}, {}, {}, {}, {}, {}, {}, {"MIDIOUT2","MIDIOUT3"}, {} };
	/**
	 * Counts the rows of usualInputsAll and usualOutputsAll, not controllers: these five rows form
	 * their own index space, unrelated to the twelve controller indices, and each holds a single
	 * short name fragment.
	 */
	public static int nbOfControllerAllNames = 5;
	public static String[][] usualInputsAll = { {"padKONTROL"} , 
		{"Maschine"},  
		{"LPX MIDI"},
		{"LPX DAW"},
		{"LPProMK3"} };
	public static String[][] usualOutputsAll = { {"padKONTROL"} , 
		{"Maschine"},
		{"LPX MIDI"},
		{"LPX DAW"},
		{"LPProMK3"} };

	/**
	 * Candidate port names for the DAW side; usualOutputsDaw holds the same eleven entries except
	 * at position 6, where fromOUT becomes toOUT, and case variants such as daw and Daw appear as
	 * separate entries.
	 */
	public static String[] usualInputsDaw = { "LoopBe Internal MIDI", "daw", "Daw", "loopMIDI port", "loopMIDI Port", "loopMIDI", "fromOUT", "KordsKontrol", "kordskontrol", "Virtual MIDI", "Virtual MIDI port" };
	public static String[] usualOutputsDaw = { "LoopBe Internal MIDI", "daw", "Daw", "loopMIDI port", "loopMIDI Port", "loopMIDI", "toOUT", "KordsKontrol", "kordskontrol", "Virtual MIDI", "Virtual MIDI port" };
	/**
	 * Both lists start empty at class load and are shared by every reader, one per direction for
	 * the controller side; the two DAW lists below follow the same pattern.
	 */
	public static ArrayList<String> filteredInputsCT = new ArrayList<String>();
	public static ArrayList<String> filteredOutputsCT = new ArrayList<String>();
	
	public static ArrayList<String> filteredInputsDAW = new ArrayList<String>();
	public static ArrayList<String> filteredOutputsDAW = new ArrayList<String>();

	public static boolean demoMode = true;
	public static String settingFile="settings.ini";
	public static String licenseFile="license.key";
	public static String privateKey = "PRIVATE_KEY_PLACEHOLDER";
	public static int demoModeDuration = 1800000; // 1800000 ms = 30 min
	
	public static String kordsKontrolFolder="";
	
	/**
	 * Matches the eight arp channel fields midiChannelArp1 to midiChannelArp8 below; maxPolyArp
	 * also defaults to 8.
	 */
	public static byte arpChannelQty = 8;
	public static boolean fromOutAvailable = false; // true if the fromOUT port is available
	
	/**
	 * MIDI note numbers: 60 is middle C in MIDI numbering, and rootDrum at 48 sits exactly one
	 * octave, 12 semitones, below it.
	 */
	public static int root=60;
	public static int rootDrum=48;
	
	public static boolean controllerSendAftertouch;

	public static int nbPadLayout;
	
	public static String controller;
	public static int UDPport = 35601;
	public static byte showWalkThroughGuide = 1;
	
	// USERs global variables
	
	public static String userDataFile="KordsKontrolSave.kku";
	public static String userDataChordsFile="KordsKontrolSave.kkc"; // data file with Chords Bank only
	public static String userDataArpFile="KordsKontrolSave.kka"; // data file with Arp data only

	public static String toCT;
	public static String fromCT;
	public static String toOUT;
	public static String fromOUT;
	
	/**
	 * Zero-based MIDI channels, so 0 shows as channel 1 on a device; the sixteen fields take 0
	 * through 15 once each (chords 0-3, extras 4-5, scale 6, drums 7, arps 8-15), using every
	 * channel one MIDI port offers.
	 */
	public static byte midiChannelChord1 = 0;
	public static byte midiChannelChord2 = 1;
	public static byte midiChannelChord3 = 2;
	public static byte midiChannelChord4 = 3;
	public static byte midiChannelExtraBass = 4;
	public static byte midiChannelExtraLeadingTone = 5;
	public static byte midiChannelScale = 6;
	public static byte midiChannelDrums = 7;
	public static byte midiChannelArp1 = 8;
	public static byte midiChannelArp2 = 9;
	public static byte midiChannelArp3 = 10;
	public static byte midiChannelArp4 = 11;
	public static byte midiChannelArp5 = 12;
	public static byte midiChannelArp6 = 13;
	public static byte midiChannelArp7 = 14;
	public static byte midiChannelArp8 = 15;

	/**
	 * Control change numbers 21 and 22, inside the 0 to 127 range MIDI allows; a byte holds up to
	 * 127, so any valid number fits.
	 */
	public static byte CC1 = 21;
	public static byte CC2 = 22;
	
	public static int pedalCC = 82;
	
	/**
	 * Both octave shifts start at 0; as bytes they can also hold negative shifts.
	 */
	public static byte chordExtraBassRelativeOctave=0;
	public static byte chordExtraLeadingToneRelativeOctave=0;
	
	public static byte maxPolyArp=8; // Maximum polyphonic count per melodic Arp
	public static byte maxDrumPolyArp=8; // Maximum polyphonic count per drum Arp
	public static int maxArpQty=64; // limit the size of the data-structure
	public static int maxArpLenght=64; // limit the size of the data-structure
	public static int maxChordsBankQty=256; // limit the size of the data-structure
	
	/**
	 * Each user scale is eight ascending offsets: 0 first, 12 last and six distinct steps between,
	 * as in 0 2 3 5 6 9 11 12 here, which read as semitones gives seven notes per octave plus the
	 * first note repeated one octave up.
	 */
	public static byte[] scaleUser1 = new byte[8];
		static { scaleUser1 [0] = 0;
		scaleUser1 [1] = 2;
		scaleUser1 [2] = 3;
		scaleUser1 [3] = 5;
		scaleUser1 [4] = 6;
		scaleUser1 [5] = 9;
		scaleUser1 [6] = 11;
		scaleUser1 [7] = 12; } // last value stands for the repeating rule, here, to octave-shift the scale
	public static byte[] scaleUser2 = new byte[8];
		static { scaleUser2 [0] = 0;
		scaleUser2 [1] = 2;
		scaleUser2 [2] = 4;
		scaleUser2 [3] = 5;		
		scaleUser2 [4] = 6;
		scaleUser2 [5] = 9;
		scaleUser2 [6] = 10;
		scaleUser2 [7] = 12; }
	public static byte[] scaleUser3 = new byte[8];
		static { scaleUser3 [0] = 0;
		scaleUser3 [1] = 2;
		scaleUser3 [2] = 4;
		scaleUser3 [3] = 6;		
		scaleUser3 [4] = 7;
		scaleUser3 [5] = 8;
		scaleUser3 [6] = 11;
		scaleUser3 [7] = 12; }
	public static byte[] scaleUser4 = new byte[8];
		static { scaleUser4 [0] = 0;
		scaleUser4 [1] = 2;
		scaleUser4 [2] = 3;
		scaleUser4 [3] = 5;
		scaleUser4 [4] = 6;
		scaleUser4 [5] = 7;
		scaleUser4 [6] = 10;
		scaleUser4 [7] = 12; }
	public static byte[] scaleUser5 = new byte[8];
		static { scaleUser5 [0] = 0;
		scaleUser5 [1] = 1;
		scaleUser5 [2] = 4;
		scaleUser5 [3] = 6;
		scaleUser5 [4] = 8;		
		scaleUser5 [5] = 9;
		scaleUser5 [6] = 10;
		scaleUser5 [7] = 12; }
	public static byte[] scaleUser6 = new byte[8];
		static { scaleUser6 [0] = 0;
		scaleUser6 [1] = 3;
		scaleUser6 [2] = 5;
		scaleUser6 [3] = 6;
		scaleUser6 [4] = 7;
		scaleUser6 [5] = 9;
		scaleUser6 [6] = 10;
		scaleUser6 [7] = 12; }
	public static byte[] scaleUser7 = new byte[8];
		static { scaleUser7 [0] = 0;
		scaleUser7 [1] = 1;
		scaleUser7 [2] = 4;
		scaleUser7 [3] = 6;
		scaleUser7 [4] = 8;
		scaleUser7 [5] = 10;
		scaleUser7 [6] = 11;
		scaleUser7 [7] = 12; }
	public static byte[] scaleUser8 = new byte[8];
	static { scaleUser8 [0] = 0;
	scaleUser8 [1] = 3;
	scaleUser8 [2] = 4;
	scaleUser8 [3] = 5;
	scaleUser8 [4] = 6;
	scaleUser8 [5] = 7;
	scaleUser8 [6] = 10;
	scaleUser8 [7] = 12; }
	
	public static int customScaleTendencyPreference = 0;
	
	/**
	 * Voice ranges as MIDI note numbers, each low below its high; the ranges overlap and climb
	 * together from bass 36-72 up to soprano 52-90, spanning 36, 39, 39 and 38 semitones for bass,
	 * tenor, alto and soprano.
	 */
	public static byte bassHigh = 72;
	public static byte bassLow = 36;
	public static byte tenorHigh = 79;
	public static byte tenorLow = 40;
	public static byte altoHigh = 86;
	public static byte altoLow = 47;
	public static byte sopranoHigh = 90;
	public static byte sopranoLow = 52;
	
	public static int damperResetSleepTime = 40; // pause before detecting the damper off, detecting again and re-enabling it if fast off+on occurs
	public static int notesOffDelayAfterDamperBackOn = 20;
	
	/**
	 * 2048 is sixteen times the 128 MIDI note numbers.
	 */
	public static int maxDamper2BufferNotes = 2048;
	
	public static byte pedalBehavior = 1; // 0 = send damper 2 and manually note off unmuted / 1 = send damper 1 auto (muted notes)
	
	public static int lowOctaveNoteConvention = 0;

	public static int velocityCurve = 3; // 1:soft , 2:medium, 3: hard, 4: full
	public static int strummingVelocityHumanization = 10;
	
	public static int enablerA = 0;
	
	/**
	 * These options are ints rather than booleans and default to 0, except autoChordAutoPlay,
	 * polyArpEndWaitForTrigger, autoChordsEndWaitForTrigger and resetStepsNeedNewChord, which
	 * start at 1; chordPadWaitForTrigger shows that a field can hold more than two states.
	 */
	public static int autoScaleAlsoAlignOctave = 0; 
	public static int autoChordAutoPlay = 1;
	public static int chordPadWaitForTrigger = 0; // 0 means instant trigger, 1 for wait, 2 for toggle mode
	public static int polyArpEndWaitForTrigger = 1;
	public static int autoChordsEndWaitForTrigger = 1;
	public static int resetStepsNeedNewChord = 1;
	public static int externalClockContinueBehavior = 0;
	public static int resetChordProgressionAfterExternalClockStop = 0;
	public static int sendClockOut = 0;
	public static int forwardClockOut = 0;
	public static int continueToForwardTickWhenClockStopped = 0;
	public static int continueFollowedByDownBeatTick = 0;
	public static int overrideDebugVariables = 0;
	public static int doubleF0SysexByte = 0;
	public static int disableTimeStampCoreMIDI4JBuses = 0; 
	public static int disableTimeStampsDevice = 0;
	public static int disableTimeStampsDaw = 0;
	public static int displayMIDIports = 0;
	public static int forceLaunchpadStandaloneRecovery = 0; // default option = false

	/**
	 * No initializer, so both start at 0 until assigned.
	 */
	public static byte qtyScalesPagesWOuser;
	public static byte qty8NotesPagesWOuser;
	
	public static boolean displayMemoryUse = false;
	
	public static boolean displayMessagesToController = false;
	public static boolean displayMessagesToDAW = false;

	/**
	 * Null until an image is assigned.
	 */
	public static Image icon;
	
	/**
	 * At 24 ticks per quarter note, an eighth note spans 12 ticks and a sixteenth note spans 6.
	 */
	public static int ppq=24; // for midi clock standard 

}
