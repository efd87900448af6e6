/*
 * Drives one pad controller, either over a MidiBus or as a UDP remote. It turns the application's
 * LED, LCD and logo requests into MIDI, sysex or byte packets, and turns incoming notes, control
 * changes, sysex and UDP packets into Papp callbacks such as controllerPadPressed. The constructor
 * picks a device profile from Global.controller, setting the family flags, the pad count and the
 * colour tables that map a 0-127 colour index to the value sent. Init then puts the device in its
 * working mode, clears the state and shows a splash frame. Callers either light single LEDs
 * directly, or stage a whole frame in the Next* buffers with the update* methods and send only the
 * differences with updateAllLeds. Four single-thread schedulers run LED blinking, LCD blinking,
 * multi-line LCD scrolling and a layout poll for launchPadFamily devices, and they share the
 * status fields with the caller's thread.
 */
package Device;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.sound.midi.MidiMessage;
import javax.sound.midi.SysexMessage;

import processing.core.Global;
import processing.core.PApplet;

import themidibus.MidiBus;

/**
 * Implements SysexCodes, Tables and Colors so their constants are used unqualified throughout: hex
 * sysex strings such as NBEG and NEND, tables such as padTable and padLEDTable, and colour tables
 * such as monochrome.
 */
public class Device_2 implements SysexCodes, Tables, Colors {

	/**
	 * Null when built by the UDP constructor; for the remote profile every MIDI-sending branch
	 * below is gated off by family flags that stay false.
	 */
	MidiBus controllerBus;

	/**
	 * Set only by the UDP constructor; used when remoteUsingUDP is true for pad, button and LCD
	 * packets and for the disconnect notice.
	 */
	UDPServer UDPserver;

	// Schedulers for the LCD scrolling, the pads/buttons blinking, the LCD blinking
	// and the LaunchPad mode monitoring

	final ScheduledExecutorService lcdscheduler = Executors.newScheduledThreadPool(1);
	/**
	 * Each executor has a single thread, so ticks of one runnable never overlap, but each runs
	 * apart from the caller's thread and reads and writes the same status fields.
	 */
	final ScheduledExecutorService blinkscheduler = Executors.newScheduledThreadPool(1);
	final ScheduledExecutorService blinkLCDscheduler = Executors.newScheduledThreadPool(1);
	final ScheduledExecutorService checkLaunchPad = Executors.newScheduledThreadPool(1);
	/**
	 * Handles to the running tasks; they stay null until first scheduled, which is why each cancel
	 * below is guarded by a currently... flag or an in-progress flag.
	 */
	ScheduledFuture<?> lcdDisplayManyLinesScheduler;
	ScheduledFuture<?> blinkDisplayScheduler;
	ScheduledFuture<?> blinkLCDDisplayScheduler;
	ScheduledFuture<?> checkLaunchPadScheduler;
	/**
	 * Set once checkLaunchPadScheduler has been started, so killSchedulers only cancels a future
	 * that exists.
	 */
	boolean checkLPStandaloneModeSchedulerON = false;

	// Public attributes

	// Blink period of pads and buttons in ms
	public int blinkTime = 200;

	// Private scheduler timers

	private int blinkTimeLCD = 400;

	/**
	 * Step time of the multi-line LCD scroll, one line every 350 ms. The LCD blink period above
	 * (blinkTimeLCD, 400 ms) gives 400 ms of text, then 400 ms of blanks.
	 */
	private int manyLinesTimer = 350;

	// Private Variables

	private boolean lcdDisplayManyLinesInProgress = false;

	/**
	 * Index of the next scroll line to show; advanced by lcdDisplayManyLinesRunable.
	 */
	private byte lcdDisplayManyLinesCmpt = 0;

	/**
	 * Number of lines in the current scroll; it is a byte, so lcdDisplayManyLines refuses arrays
	 * longer than 127.
	 */
	private byte lcdDisplayManyLinesQty = 0;

	/**
	 * Replaced by the caller's own array, not a copy, each time lcdDisplayManyLines starts a
	 * scroll.
	 */
	private String[] lcdDisplayManyLinesMessage = new String[127];

	/**
	 * Text to restore when a scroll ends; saved by lcdDisplay, lcdDisplayBlink or lightAllLeds
	 * when they are called while a scroll runs.
	 */
	private String lcdInitMessage;

	/**
	 * Mode of the pending text: 1 for steady, blinkCode for blinking; any other value means
	 * nothing is replayed when the scroll ends.
	 */
	private byte lcdInitStatus;

	/**
	 * LED state last sent, one byte per pad (0-based) and per button: 0 is off, a positive value
	 * is a steady colour index, and a negative value -c means blinking in colour c. Only the first
	 * nbPad and nbButtons slots are used.
	 */
	private byte[] padsLedStatus = new byte[64], buttonsLedStatus = new byte[19];

	/**
	 * Colour index last sent to each emulated encoder LED; requests are compared through the
	 * colour matrices, so one that maps to the same output value is dropped.
	 */
	private byte encoderLeftLedStatus = 0, encoderRightLedStatus = 0;

	/**
	 * Status code for blinking LCD text, used in lcdMessageStatus, NextlcdMessageStatus and
	 * lcdInitStatus; 1 is the steady code and 0 means no text has been sent yet.
	 */
	private final byte blinkCode = (byte) -128;

	/**
	 * Last colour index sent to the logo LED, so logo can skip repeats; Init resets it to 0.
	 */
	private byte currentLogoColor;

	/*
	 * array de 0 à 127 qui définit la couleur utilisée par la note midi
	 * correspondant à l'index envoyé
	 */
	private byte[] colorMatrixPads = new byte[128], colorMatrixButtonsdefault = new byte[128],
			colorMatrixButtonsforceMonochrome = new byte[128];

	// tab of boolean to know if a button should be forced monochrome
	boolean[] forceMonochromeButtons = new boolean[19];
	// boolean to know if the Encoder buttons should be forced monochrome
	boolean forceMonochromeEncoderButtons = false;

	/**
	 * Text currently on the LCD, steady or blinking; the blinkLCD task reads it on every tick.
	 */
	private String lcdMessage = "   ";

	/**
	 * 0 until a text is sent, then 1 for steady or blinkCode for blinking. Together with
	 * lcdMessage it lets lcdDisplay and lcdDisplayBlink skip resending the same thing.
	 */
	private byte lcdMessageStatus;

	/**
	 * Wanted LED state, staged by the update*, clear*, updateConfigPage* and splash methods and
	 * also set by lightPad, lightButton and their blink versions. Nothing reaches the device until
	 * updateAllLeds compares these with the current status.
	 */
	private byte[] NextpadsLedStatus = new byte[64], NextbuttonsLedStatus = new byte[19];

	/**
	 * Wanted LCD text, sent by updateAllLeds together with NextlcdMessageStatus.
	 */
	private String NextlcdMessage = "   ";

	/**
	 * Wanted LCD mode: 1 steady, blinkCode blinking; 0 makes updateAllLeds leave the LCD as it is.
	 */
	private byte NextlcdMessageStatus;

	/**
	 * One on/off bit per LED (0 or 1), built by lightAllLeds for the bulk padKONTROL message.
	 */
	private byte[] TemppadsLedStatus = new byte[64], TempbuttonsLedStatus = new byte[19];

	/**
	 * Held state of each pad (0-based) and button. A second press, or a release without a press,
	 * is logged and not passed to Papp.
	 */
	public boolean[] padsPressed = new boolean[64], buttonsPressed = new boolean[19];

	/**
	 * Counts of held pads and buttons, kept in step with padsPressed and buttonsPressed.
	 */
	public byte padsPressedQty = 0, buttonsPressedQty = 0;

	/**
	 * Pad count in use, copied from nbPadLayout at the end of the constructor; it is 0 when no
	 * profile matched, which makes every pad loop empty.
	 */
	private int nbPad;

	/**
	 * Fixed at 19 for every profile, matching buttonsLedStatus and the button arrays.
	 */
	private int nbButtons;

	/**
	 * Held state of the XY pad, sustain pedal and touch strip, used to drop duplicate press and
	 * release events.
	 */
	public boolean xyPadPressed = false, sustainPedalPressed = false, stripPressed = false;

	/**
	 * Last values received from the two knobs.
	 */
	public byte knob1Value = 0, knob2Value = 0;

	// Blinking management
	int blinkButtonsQty = 0, blinkPadsQty = 0;

	/**
	 * blinkState is the phase the next blink tick will show (true lights, false darkens);
	 * currentlyBlinking tells whether the blink task is scheduled.
	 */
	boolean blinkState = true, currentlyBlinking = false;

	/**
	 * Same pair of fields for the LCD blink task.
	 */
	boolean blinkLCDState = true, currentlyLCDBlinking = false;

	// End Blinking Management

	PApplet Papp;

	/**
	 * On-screen display window; created only for profiles without hasADigitsLCD, and null
	 * otherwise.
	 */
	LCDDisplay Display;

	// Public Variables

	public int nbPadLayout;

	/**
	 * colorON selects both the colour tables and how outputPad and outputButton encode colour. 0
	 * is scaled monochrome, 1 uses launchPadNotesColorTheme1 indexes, 2 uses
	 * maschineIndexedNotesColor indexes, 3 uses the hue, saturation and brightness tables on
	 * channels 0-2, and 4 uses pushNotesColorTheme1 indexes. monoColor is the factor applied to
	 * the monochrome table.
	 */
	public byte colorON, monoColor;

	/**
	 * Profile flags set in the constructor. The three family flags pick the note and CC layout
	 * used for input and output, and hasADigitsLCD marks profiles whose LCD text goes out as sysex
	 * or UDP instead of to Display.
	 */
	public boolean controllerSendAftertouch, launchPadFamily, maschineFamily, pushFamily, hasAPhysicalEncoder,
			hasAStrip, hasADigitsLCD, acceptPedalMSCH, buttonsSupportColor, hasALogoLed, remoteUsingUDP;

	/**
	 * needToFilterEncoderMessagesMSCH turns on the 100 ms encoder filter in
	 * controllerChangeFromDevice. needsOffMessageAtInit makes splashScreen write every LED
	 * directly instead of going through updateAllLeds.
	 */
	boolean needToFilterEncoderMessagesMSCH, needsOffMessageAtInit;

	/**
	 * launchPadTopRowDifferent moves the top-row buttons and the emulated encoder from CC 91-98 to
	 * CC 104-111; autoRecoveryFromLivemode starts the layout poll in Init.
	 */
	public boolean launchPadTopRowDifferent, autoRecoveryFromLivemode;

	/**
	 * Hex sysex strings copied from the interface constants for the chosen launchPadFamily
	 * profile; incoming sysex is turned into a hex string and compared with these or searched for
	 * them.
	 */
	public String LPProgrammerModeCode, LPLiveModeCode, LPDAWLayoutStart, LPProgrammerModeLayoutAnswerModeCode,
			LPreadLayout, LayoutAnswerConcernsThisLP;

	/**
	 * Set when the device is seen leaving its working mode and cleared once it is recovered. For
	 * launchPadFamily this makes recovery run at most once per incident, while for pushFamily CC
	 * 59 can retry it.
	 */
	boolean needToPutLPbackInStandalonemode, needToPutPushBackInUserMode;

	/*
	 * Couleur des pads et des boutons pour le splash screen
	 */

	byte colorSplashScreen, colorSplashScreen2;

	/**
	 * Time in ms of the last encoder step passed on while the 100 ms filter is active; it starts
	 * at 0, so the first step always passes.
	 */
	long systemTime = 0;

	// Boolean to know if the object has been initialized
	boolean initFinished = false;

	// UDP Remote Class Constructor
	public Device_2(PApplet _pApp, UDPServer _UDPserver) {
		// Reuses the hardware constructor with a null bus to set up the profile.
		this(_pApp, (MidiBus) null);
		UDPserver = _UDPserver;
		// Init runs only after UDPserver is set because, for the remote profile, the splash frame
		// goes out through outputPad as UDP packets.
		Init();
	}

	// Hardware Class Constructor
	public Device_2(PApplet _pApp, MidiBus _midiBus) {
		// Picks a profile by testing Global.controller against each name. The branches are
		// separate ifs on distinct names, so at most one runs, and fields a branch leaves unset
		// keep their defaults of false or 0. Unlike the UDP constructor it does not call Init, so
		// the caller must.
		controllerBus = _midiBus;
		Papp = _pApp;
		System.out.println("Creating Device Object");

		// nbButtons the same for all devices
		nbButtons = 19;
		// Colour indexes used by splashScreen, looked up in colorMatrixPads like any other colour.
		colorSplashScreen = 54;
		colorSplashScreen2 = 57;

		// Here start the description of the devices
		// For each new device,
		// 1./Set the "Global.controller" test
		// 2./Set all public boolean depending of if the nb of pads,if it is a maschine
		// device or a launchPad device
		// 3./Set the colorOn variable, which will define what pad color mode to apply

		if (Global.controller.equals("padKONTROL")) {
			// Set booleans
			controllerSendAftertouch = false;
			// The padKONTROL profile sets no family flag; it is lit through its own sysex strings
			// in lightPad, lightButton and lightAllLeds.
			nbPadLayout = 16;
			colorON = 0;
			monoColor = 127;
			launchPadFamily = false;
			maschineFamily = false;
			pushFamily = false;
			hasALogoLed = false;
			hasAPhysicalEncoder = true;
			remoteUsingUDP = false;
			needsOffMessageAtInit = false;
			hasADigitsLCD = true;
		}

		if (Global.controller.equals("MASCHINEmikroMKI")) {
			// Set booleans
			controllerSendAftertouch = true;
			nbPadLayout = 16;
			colorON = 0;
			monoColor = 127;
			launchPadFamily = false;
			maschineFamily = true;
			pushFamily = false;
			hasALogoLed = false;
			hasAPhysicalEncoder = true;
			needToFilterEncoderMessagesMSCH = true;
			hasAStrip = false;
			acceptPedalMSCH = false;
			buttonsSupportColor = false;
			remoteUsingUDP = false;
			needsOffMessageAtInit = true;
			hasADigitsLCD = false;
		}

		if (Global.controller.equals("MASCHINEmikroMKII")) {
			// Set booleans
			controllerSendAftertouch = true;
			nbPadLayout = 16;
			colorON = 2;
			monoColor = 127;
			launchPadFamily = false;
			maschineFamily = true;
			pushFamily = false;
			hasALogoLed = false;
			hasAPhysicalEncoder = true;
			needToFilterEncoderMessagesMSCH = true;
			hasAStrip = false;
			acceptPedalMSCH = false;
			buttonsSupportColor = false;
			remoteUsingUDP = false;
			needsOffMessageAtInit = true;
			hasADigitsLCD = false;
		}

		if (Global.controller.equals("MASCHINEmikroMKIII")) {
			// Set booleans
			controllerSendAftertouch = true;
			nbPadLayout = 16;
			colorON = 2;
			monoColor = 127;
			launchPadFamily = false;
			maschineFamily = true;
			pushFamily = false;
			hasALogoLed = false;
			hasAPhysicalEncoder = true;
			needToFilterEncoderMessagesMSCH = true;
			// hasAStrip enables the CC 100 and 101 strip handling in controllerChangeFromDevice.
			hasAStrip = true;
			acceptPedalMSCH = false;
			buttonsSupportColor = false;
			remoteUsingUDP = false;
			needsOffMessageAtInit = true;
			hasADigitsLCD = false;
		}

		if (Global.controller.equals("MASCHINEmkI")) {
			// Set booleans
			controllerSendAftertouch = true;
			nbPadLayout = 16;
			colorON = 0;
			monoColor = 127;
			launchPadFamily = false;
			maschineFamily = true;
			pushFamily = false;
			hasALogoLed = false;
			// This profile has no physical encoder, so lightEncoderLeft and lightEncoderRight
			// drive the two encoder LEDs, and presses on CC 87 and 88 are read as encoder steps.
			hasAPhysicalEncoder = false;
			needToFilterEncoderMessagesMSCH = false;
			hasAStrip = false;
			acceptPedalMSCH = false;
			buttonsSupportColor = false;
			remoteUsingUDP = false;
			needsOffMessageAtInit = true;
			hasADigitsLCD = false;
		}

		if (Global.controller.equals("MASCHINEmkII")) {
			// Set booleans
			controllerSendAftertouch = true;
			nbPadLayout = 16;
			colorON = 2;
			monoColor = 127;
			launchPadFamily = false;
			maschineFamily = true;
			pushFamily = false;
			hasALogoLed = false;
			hasAPhysicalEncoder = true;
			needToFilterEncoderMessagesMSCH = true;
			hasAStrip = false;
			acceptPedalMSCH = false;
			buttonsSupportColor = true;
			// Buttons marked here are lit from colorMatrixButtonsforceMonochrome instead of the
			// colour table; the next three profiles mark the same 14 indexes.
			forceMonochromeButtons[0] = true;
			forceMonochromeButtons[1] = true;
			forceMonochromeButtons[2] = true;
			forceMonochromeButtons[4] = true;
			forceMonochromeButtons[5] = true;
			forceMonochromeButtons[7] = true;
			forceMonochromeButtons[9] = true;
			forceMonochromeButtons[10] = true;
			forceMonochromeButtons[13] = true;
			forceMonochromeButtons[14] = true;
			forceMonochromeButtons[15] = true;
			forceMonochromeButtons[16] = true;
			forceMonochromeButtons[17] = true;
			forceMonochromeButtons[18] = true;
			remoteUsingUDP = false;
			needsOffMessageAtInit = true;
			hasADigitsLCD = false;
		}

		if (Global.controller.equals("MASCHINEmkIII")) {
			// Set booleans
			controllerSendAftertouch = true;
			nbPadLayout = 16;
			colorON = 2;
			monoColor = 127;
			launchPadFamily = false;
			maschineFamily = true;
			pushFamily = false;
			hasALogoLed = false;
			hasAPhysicalEncoder = true;
			needToFilterEncoderMessagesMSCH = true;
			hasAStrip = true;
			acceptPedalMSCH = true;
			buttonsSupportColor = true;
			forceMonochromeButtons[0] = true;
			forceMonochromeButtons[1] = true;
			forceMonochromeButtons[2] = true;
			forceMonochromeButtons[4] = true;
			forceMonochromeButtons[5] = true;
			forceMonochromeButtons[7] = true;
			forceMonochromeButtons[9] = true;
			forceMonochromeButtons[10] = true;
			forceMonochromeButtons[13] = true;
			forceMonochromeButtons[14] = true;
			forceMonochromeButtons[15] = true;
			forceMonochromeButtons[16] = true;
			forceMonochromeButtons[17] = true;
			forceMonochromeButtons[18] = true;
			remoteUsingUDP = false;
			needsOffMessageAtInit = true;
			hasADigitsLCD = false;
		}

		if (Global.controller.equals("MASCHINEstudio")) {
			// Set booleans
			controllerSendAftertouch = true;
			nbPadLayout = 16;
			colorON = 2;
			monoColor = 127;
			launchPadFamily = false;
			maschineFamily = true;
			pushFamily = false;
			hasALogoLed = false;
			hasAPhysicalEncoder = true;
			needToFilterEncoderMessagesMSCH = true;
			hasAStrip = false;
			acceptPedalMSCH = true;
			buttonsSupportColor = true;
			forceMonochromeButtons[0] = true;
			forceMonochromeButtons[1] = true;
			forceMonochromeButtons[2] = true;
			forceMonochromeButtons[4] = true;
			forceMonochromeButtons[5] = true;
			forceMonochromeButtons[7] = true;
			forceMonochromeButtons[9] = true;
			forceMonochromeButtons[10] = true;
			forceMonochromeButtons[13] = true;
			forceMonochromeButtons[14] = true;
			forceMonochromeButtons[15] = true;
			forceMonochromeButtons[16] = true;
			forceMonochromeButtons[17] = true;
			forceMonochromeButtons[18] = true;
			remoteUsingUDP = false;
			needsOffMessageAtInit = true;
			hasADigitsLCD = false;
		}

		if (Global.controller.equals("MASCHINEplus")) {
			// Set booleans
			controllerSendAftertouch = true;
			nbPadLayout = 16;
			colorON = 2;
			monoColor = 127;
			launchPadFamily = false;
			maschineFamily = true;
			pushFamily = false;
			hasALogoLed = false;
			hasAPhysicalEncoder = true;
			needToFilterEncoderMessagesMSCH = true;
			hasAStrip = true;
			acceptPedalMSCH = true;
			buttonsSupportColor = true;
			forceMonochromeButtons[0] = true;
			forceMonochromeButtons[1] = true;
			forceMonochromeButtons[2] = true;
			forceMonochromeButtons[4] = true;
			forceMonochromeButtons[5] = true;
			forceMonochromeButtons[7] = true;
			forceMonochromeButtons[9] = true;
			forceMonochromeButtons[10] = true;
			forceMonochromeButtons[13] = true;
			forceMonochromeButtons[14] = true;
			forceMonochromeButtons[15] = true;
			forceMonochromeButtons[16] = true;
			forceMonochromeButtons[17] = true;
			forceMonochromeButtons[18] = true;
			remoteUsingUDP = false;
			needsOffMessageAtInit = true;
			hasADigitsLCD = false;
		}

		// Network remote profile: LEDs and LCD text go out as UDP packets, and with hasADigitsLCD
		// true no Display window is created.
		if (Global.controller.equals("KordsKontrol_Remote")) {
			// Set booleans
			controllerSendAftertouch = false;
			nbPadLayout = 16;
			colorON = 0;
			monoColor = 127;
			launchPadFamily = false;
			maschineFamily = false;
			pushFamily = false;
			hasALogoLed = false;
			hasAPhysicalEncoder = false;
			buttonsSupportColor = false;
			remoteUsingUDP = true;
			needsOffMessageAtInit = false;
			hasADigitsLCD = true;
		}

		if (Global.controller.equals("LaunchPadX (Mk3)")) {
			// Set booleans
			controllerSendAftertouch = true;
			// 64-pad profile: pads are laid out in four 4x4 quarters by returnLPpad, and buttons
			// 0, 1, 2, 9 and 10 have no control, so lightButton skips them.
			nbPadLayout = 64;
			colorON = 1;
			launchPadFamily = true;
			maschineFamily = false;
			pushFamily = false;
			hasALogoLed = true;
			hasAPhysicalEncoder = false;
			buttonsSupportColor = true;
			remoteUsingUDP = false;
			launchPadTopRowDifferent = false;
			autoRecoveryFromLivemode = true;
			needsOffMessageAtInit = true;
			// Mode and layout sysex strings for this model, used by launchPadProgrammerMode,
			// dispose, the layout poll and midiMessageFromDevice.
			LPProgrammerModeCode = PROGRAMMERMODELPX;
			LPLiveModeCode = LIVEMODELPX;
			LPDAWLayoutStart = DAWMODELAYOUTANSWERLPX;
			LPProgrammerModeLayoutAnswerModeCode = PROGRAMMERMODELAYOUTANSWERLPX;
			LPreadLayout = READLAYOUTMODELPX;
			LayoutAnswerConcernsThisLP = LAYOUTANSWERCONCERNTHISLPX;
			hasADigitsLCD = false;
		}

		if (Global.controller.equals("LaunchPadPro Mk3")) {
			// Set booleans
			controllerSendAftertouch = true;
			nbPadLayout = 64;
			colorON = 1;
			launchPadFamily = true;
			maschineFamily = false;
			pushFamily = false;
			hasALogoLed = true;
			hasAPhysicalEncoder = false;
			buttonsSupportColor = true;
			remoteUsingUDP = false;
			launchPadTopRowDifferent = false;
			autoRecoveryFromLivemode = true;
			needsOffMessageAtInit = true;
			LPProgrammerModeCode = PROGRAMMERMODELPPROMK3;
			LPLiveModeCode = LIVEMODELPPROMK3;
			LPDAWLayoutStart = DAWMODELAYOUTANSWERLPPROMK3;
			LPProgrammerModeLayoutAnswerModeCode = PROGRAMMERMODELAYOUTANSWERLPPROMK3;
			LPreadLayout = READLAYOUTLPPROMK3;
			LayoutAnswerConcernsThisLP = LAYOUTANSWERCONCERNTHISLPPROMK3;
			hasADigitsLCD = false;
		}

		// //////////////////////////////////////////////////////
		// Define here the Color effectively send to your device
		// Terminology:
		// Default = default colors
		// if this.buttonsSupportColor = true each pixel will be colored
		// if this.buttonsSupportColor = false all pixels will be set to monochrome
		// forceMonochrome = monochrome colors
		// ///////////////////////////////////////////////////////

		if (!hasADigitsLCD) {
			// We need to setup a LCD displays as hte device does not have a built-in LCD
			// Display screen and disable it at start
			Display = new LCDDisplay("LCD");
			// Kept hidden until showLCDDisplay is called.
			Display.setVisible(false);
		}

		// Monochrome: pads, default buttons and forced-monochrome buttons all use the monochrome
		// table multiplied by monoColor, so an entry of 1 becomes 127.
		if (colorON == 0) {
			colorMatrixPads = scaleArray(monochrome, monoColor);
			colorMatrixButtonsdefault = scaleArray(monochrome, monoColor);
			colorMatrixButtonsforceMonochrome = scaleArray(monochrome, monoColor);
		}

		// Indexed colour: pads use the table as it is, default buttons use it only if
		// buttonsSupportColor, and forced buttons fall back to scaled monochrome.
		if (colorON == 1) {
			colorMatrixPads = launchPadNotesColorTheme1;
			// Default Color Buttons
			if (this.buttonsSupportColor)
				colorMatrixButtonsdefault = launchPadNotesColorTheme1;
			if (!this.buttonsSupportColor)
				colorMatrixButtonsdefault = scaleArray(monochrome, monoColor);
			colorMatrixButtonsforceMonochrome = scaleArray(monochrome, monoColor);
		}

		if (colorON == 2) {
			colorMatrixPads = maschineIndexedNotesColor;
			// Default Color Buttons
			if (this.buttonsSupportColor)
				colorMatrixButtonsdefault = maschineIndexedNotesColor;
			if (!this.buttonsSupportColor)
				colorMatrixButtonsdefault = scaleArray(monochrome, monoColor);
			colorMatrixButtonsforceMonochrome = scaleArray(monochrome, monoColor);
		}

		// colorON 3 uses the same index table as 1; outputPad and outputButton then look the
		// mapped value up in the HSB tables.
		if (colorON == 3) {
			colorMatrixPads = launchPadNotesColorTheme1;
			// Default Color Buttons
			if (this.buttonsSupportColor)
				colorMatrixButtonsdefault = launchPadNotesColorTheme1;
			if (!this.buttonsSupportColor)
				colorMatrixButtonsdefault = scaleArray(monochrome, monoColor);
			colorMatrixButtonsforceMonochrome = scaleArray(monochrome, monoColor);
		}

		if (colorON == 4) {
			colorMatrixPads = pushNotesColorTheme1;
			// Default Color Buttons
			if (this.buttonsSupportColor)
				colorMatrixButtonsdefault = pushNotesColorTheme1;
			if (!this.buttonsSupportColor)
				colorMatrixButtonsdefault = scaleArray(monochrome, monoColor);
			colorMatrixButtonsforceMonochrome = scaleArray(monochrome, monoColor);
		}
		nbPad = nbPadLayout;

	}

	/**
	 * Brings the device to a known state in this order: mode sysex, zeroed current status and Next
	 * buffers, stopped tasks, the optional layout poll and the splash frame. recovery calls it
	 * again when a device has left its working mode.
	 */
	public void Init() {
		// Each of these three checks its own profile and sends nothing for others, so all three
		// are called unconditionally.
		launchPadProgrammerMode();
		padKONTROLnativeMode();
		push2userMode();

		// Zeroing the current status makes the next updateAllLeds treat every LED as off and send
		// whatever differs from that.
		for (int i = 0; i < nbPad; i++) {
			padsLedStatus[i] = (byte) 0;
		}

		for (int i = 0; i < nbButtons; i++) {
			buttonsLedStatus[i] = (byte) 0;
		}

		// These clear only the Next buffers; splashScreen fills them next.
		clearAllPads();

		clearAllButtons();

		lcdMessageStatus = (byte) 0;
		NextlcdMessageStatus = (byte) 0;

		blinkButtonsQty = 0;
		blinkPadsQty = 0;

		// Reset to 0, so the next logo call with a non-zero colour is sent.
		currentLogoColor = (byte) 0;

		// we kill the scheduler in case the mode is launched again
		killSchedulers();

		// Start the Scheduler to monitor when the LaunchPad comes back to standalone
		if (launchPadFamily && (autoRecoveryFromLivemode || Global.forceLaunchpadStandaloneRecovery == 1)) {
			// Polls every 1000 ms starting at once, and the answer arrives in
			// midiMessageFromDevice. Global.forceLaunchpadStandaloneRecovery == 1 starts the poll
			// even for a profile with autoRecoveryFromLivemode false.
			checkLaunchPadScheduler = checkLaunchPad.scheduleAtFixedRate(checkLaunchPadRunnable, 0, 1000,
					TimeUnit.MILLISECONDS);
			checkLPStandaloneModeSchedulerON = true;
		}

		splashScreen();
		initFinished = true;
	}

	/**
	 * Only profiles with a Display window have anything to show.
	 */
	public void showLCDDisplay() {
		if (!hasADigitsLCD)
			Display.setVisible(true);
	}

	/**
	 * Stops the blink, LCD blink, scroll and layout-poll tasks but keeps the executors, so later
	 * lighting calls can restart them.
	 */
	public void pause() {
		killSchedulers();
	}

	/**
	 * Cancels each running task and resets both blink phases to true. The executors stay alive;
	 * only dispose shuts them down.
	 */
	public void killSchedulers() {
		if (currentlyBlinking) {
			blinkDisplayScheduler.cancel(true);
			currentlyBlinking = false;
		}

		blinkState = true;
		currentlyBlinking = false;
		if (currentlyLCDBlinking) {
			blinkLCDDisplayScheduler.cancel(true);
			currentlyLCDBlinking = false;
		}
		blinkLCDState = true;
		currentlyLCDBlinking = false;
		// Stop any scrolling
		stopLcdDisplayManyLines();
		// Once the poll has ever been started it is cancelled on every call; cancelling an already
		// cancelled future has no effect.
		if (checkLPStandaloneModeSchedulerON) {
			checkLaunchPadScheduler.cancel(true);
		}
	}

	// Releases the controller, its schedulers and connections
	public void dispose() {

		// We reset the controller only if it is still connected
		if (!Papp.mainDeviceUnPlugged) {
			// reset writes the LEDs off through the bus, so it has to run before the bus is closed
			// below; a device that is already unplugged is not written to.
			reset();
		}

		killSchedulers();

		// After shutdown these executors accept no new tasks, so nothing below should schedule
		// blinking or scrolling.
		if (!lcdscheduler.isShutdown())
			lcdscheduler.shutdown();
		if (!blinkscheduler.isShutdown())
			blinkscheduler.shutdown();
		if (!blinkLCDscheduler.isShutdown())
			blinkLCDscheduler.shutdown();
		if (!checkLaunchPad.isShutdown())
			checkLaunchPad.shutdown();

		// We send a sysex to return the Controller to native / default mode
		// We don't do it if controller has been unplugged
		if (!Papp.mainDeviceUnPlugged) {
			// Sends the NEXIT sysex for the padKONTROL profile; maschineFamily and pushFamily only
			// log here, since reset has already turned their LEDs off.
			if (Global.controller.equals("padKONTROL")) {
				outputHexString(NEXIT);
				System.out.println("padKONTROL dispose");
			}
			if (maschineFamily) {
				System.out.println("MASCHINE controller dispose");
			}
			if (pushFamily) {
				System.out.println("Push controller dispose");
			}
			if (launchPadFamily) {
				// Returns launchPadFamily devices to the mode in the profile's LPLiveModeCode.
				outputHexStringNoDouble(LPLiveModeCode);
				System.out.println("LaunchPad controller dispose");
			}

		}

		// The MIDI bus is closed except for the UDP remote, which has none, and when Global.system
		// is MAC; a failure to close is logged and ignored.
		if (!remoteUsingUDP && !Global.system.equals("MAC")) {
			try {
				controllerBus.close();
			} catch (Exception e) {
				System.out.println("Error when trying to close the DeviceMidiBus");
				System.out.println(e);
			}
		}

		// Tells the remote it is disconnected before stopping the server.
		if ((remoteUsingUDP) && (UDPserver.running)) {
			UDPserver.sendToRemote("serverDisconnected");

			UDPserver.stopUDPserver();
		}

		// We take down the LCD Display window in any
		if (!hasADigitsLCD) {
			// Closes the display window for profiles that created one.
			if (Display != null) {
				Display.dispose();
			}
		}
	}

	// This function resets the controller to native mode
	public void reset() {
		// Turns the LEDs off without changing the device's mode: the NMLOFF sysex for the
		// padKONTROL profile, and AllOff for maschineFamily, pushFamily and the UDP remote;
		// launchPadFamily gets nothing here.
		if (Global.controller.equals("padKONTROL") == true) {
			outputHexString(NMLOFF);
			System.out.println("padKONTROL reset");
		}
		if ((maschineFamily == true) || (remoteUsingUDP == true)) {
			AllOff();
		}
		if (pushFamily == true) {
			AllOff();
		}
	}

	/**
	 * Sends the three native-mode sysex strings in order, without the extra F0 that
	 * outputHexString may add.
	 */
	public void padKONTROLnativeMode() {
		if (Global.controller.equals("padKONTROL")) {
			System.out.println("Setup padKONTROL in Native Mode");
			outputHexStringNoDouble(NMIO);
			outputHexStringNoDouble(NMCOM);
			outputHexStringNoDouble(NMLOFF);
		}
	}

	/**
	 * Switches launchPadFamily devices to programmer mode; midiMessageFromDevice ignores the
	 * device echoing this string back.
	 */
	public void launchPadProgrammerMode() {
		if ((launchPadFamily) == true) {
			System.out.println("Setup LaunchPad in Programmer Mode");
			outputHexStringNoDouble(LPProgrammerModeCode);
		}
	}

	/**
	 * Puts pushFamily devices in user mode, enables polyphonic aftertouch and, per the log text,
	 * makes both pedals send CC 90, which controllerChangeFromDevice reads as the sustain pedal.
	 */
	public void push2userMode() {
		if (pushFamily) {
			System.out.println("Setup Push2 in User Mode");
			outputHexStringNoDouble(USERMODEPUSH2);
			System.out.println("Activating Polyphonic aftertouch for pads");
			outputHexStringNoDouble(POLYAFTERTOUCHPUSH2);
			System.out.println("Configuring Left and right Pedal to send CC90 (Tip)");
			outputHexStringNoDouble(RIGHTPEDALTIPCC90USERM);
			outputHexStringNoDouble(LEFTPEDALTIPCC90USERM);
		}
	}

	// ///////////////////////
	// PAD Management
	// ///////////////////////

	// PAD Actions (light, blinking,updateled)
	public void lightPad(int padNumber, byte color) {
		// Lights pad padNumber (1-based, 1..nbPad) steady with colour index 0-127, first ending
		// its blink if it had one. Out-of-range input is only logged. The index is mapped through
		// colorMatrixPads before sending.
		if (Global.displayMessagesToController)
			System.out.println("CCCCC-Light Pad CCCCC ");
		if ((padNumber >= 1) && (padNumber <= nbPad)) {
			if ((color >= 0) && (color <= 127)) {

				// A negative status means this pad was blinking, so it leaves the blink count
				// before being overwritten.
				if (padsLedStatus[padNumber - 1] < 0)
					blinkPadsQty--;

				// Current and Next are both set, so a later updateAllLeds sees no difference and
				// does not resend.
				padsLedStatus[padNumber - 1] = color;
				NextpadsLedStatus[padNumber - 1] = color;

				// padKONTROL LEDs are on or off only: a positive mapped colour lights the LED and
				// 0 turns it off, via a per-LED sysex whose LED code comes from padLEDTable.
				if ((Global.controller.equals("padKONTROL") == true)) {
					if (colorMatrixPads[color] > 0) {
						outputHexString(NBEG + padLEDTable[padNumber - 1] + LON + NEND);
					}
					if (colorMatrixPads[color] == 0) {
						outputHexString(NBEG + padLEDTable[padNumber - 1] + LOFF + NEND);
					}

				}

				if ((maschineFamily) || (remoteUsingUDP) || (launchPadFamily) || (pushFamily)) {
					outputPad(padNumber - 1, colorMatrixPads[color]);
					// When the last blinking LED is set steady, the blink task is cancelled; for
					// example, with blinkPadsQty 1 and blinkButtonsQty 0, lighting that pad steady
					// brings the sum to 0.
					if (blinkPadsQty + blinkButtonsQty == 0) {
						if (currentlyBlinking) {
							blinkDisplayScheduler.cancel(true);
							currentlyBlinking = false;
						}
					}
				}
			} else {
				System.err.println("color must be between 0 and 127");
			}
		} else {
			System.err.println("padNumber must be between 1 and " + nbPad);
		}

	}

	/**
	 * Called by the blink task for the 'on' phase. The colour is the absolute value of the
	 * negative status, so -12 gives index 12; the status and counters are not changed.
	 */
	public void lightPadOnFromBlink(int padNumber) {
		if (Global.displayMessagesToController)
			System.out.println("CCCCC-Light Pad ON-CCCCC From Blink");
		if ((padNumber >= 1) && (padNumber <= nbPad)) {
			if ((maschineFamily) || (remoteUsingUDP) || (launchPadFamily) || (pushFamily)) {
				outputPad(padNumber - 1, colorMatrixPads[java.lang.Math.abs(padsLedStatus[padNumber - 1])]);
			}
		} else {
			System.err.println("padNumber must be between 1 and " + nbPad);
		}

	}

	public void lightPadOffFromBlink(int padNumber) {
		if (Global.displayMessagesToController)
			System.out.println("CCCCC-Light Pad OFF-CCCCC From Blink");
		if ((padNumber >= 1) && (padNumber <= nbPad)) {
			if ((maschineFamily) || (remoteUsingUDP) || (launchPadFamily) || (pushFamily)) {
				// The 'off' phase sends the value mapped for colour 0.
				outputPad(padNumber - 1, colorMatrixPads[0]);
			}
		} else {
			System.err.println("padNumber must be between 1 and " + nbPad);
		}

	}

	/**
	 * Starts pad padNumber blinking in colour index color by storing -color. A colour that maps to
	 * 0 is rejected, because the blink would not be visible.
	 */
	public void lightPadBlink(int padNumber, byte color) {
		if (Global.displayMessagesToController)
			System.out.println("CCCCC-Light Pad BLINK-CCCCC");
		if ((padNumber >= 1) && (padNumber <= nbPad)) {
			if ((color >= 0) && (color <= 127)) {
				if ((colorMatrixPads[color] != 0)) {
					// Counted only when the pad was not already blinking, so changing a blinking
					// pad's colour leaves blinkPadsQty unchanged.
					if (padsLedStatus[padNumber - 1] >= 0)
						blinkPadsQty++;
					padsLedStatus[padNumber - 1] = (byte) -color;
					NextpadsLedStatus[padNumber - 1] = (byte) -color;
					// padKONTROL blinks LEDs in hardware through the LBLK code; the other families
					// rely on the shared blink task.
					if ((Global.controller.equals("padKONTROL") == true)) {
						outputHexString(NBEG + padLEDTable[padNumber - 1] + LBLK + NEND);
					}

					if ((maschineFamily) || (remoteUsingUDP) || (launchPadFamily) || (pushFamily)) {
						// One task serves every blinking pad and button; it is started by the
						// first blink and its first tick runs at once.
						if (!currentlyBlinking) {
							currentlyBlinking = true;
							blinkDisplayScheduler = blinkscheduler.scheduleAtFixedRate(blink, 0, blinkTime,
									TimeUnit.MILLISECONDS);
						}
					}
				} else {
					System.err.println("Trying to blink a pad with a color at 0");
				}
			} else {
				System.err.println("color must be between 0 and 127");
			}
		} else {
			System.err.println("padNumber must be between 1 and " + nbPad);
		}

	}

	// BUTTONS actions (light, blinking,updateled)
	public void lightButton(int button, byte color) {
		// Lights button (0-based, 0..18) steady, mirroring lightPad; buttons marked in
		// forceMonochromeButtons use their own matrix.
		if (Global.displayMessagesToController)
			System.out.println("CCCCC-Light Button CCCCC");
		if ((button >= 0) && (button <= nbButtons - 1)) {
			if ((color >= 0) && (color <= 127)) {
				if (buttonsLedStatus[button] < 0)
					blinkButtonsQty--;
				buttonsLedStatus[button] = color;
				NextbuttonsLedStatus[button] = color;

				if ((Global.controller.equals("padKONTROL") == true)) {
					if (colorMatrixButtonsdefault[color] > 0) {
						// padKONTROL button LEDs are addressed as button + 16, so button 2 uses
						// code 18.
						outputHexString(NBEG + Util.intToHex(button + 16) + LON + NEND);
					}
					if (colorMatrixButtonsdefault[color] == 0) {
						outputHexString(NBEG + Util.intToHex(button + 16) + LOFF + NEND);
					}
				}
				if ((maschineFamily) || (remoteUsingUDP) || (launchPadFamily) || pushFamily) {
					// On 64-pad layouts, buttons 0, 1, 2, 9 and 10 have no control number in
					// returnInvLPbut or returnInvPushbut, so nothing is sent for them, though
					// their status is still stored.
					if ((nbPadLayout != 64)
							|| (((button != 0) && (button != 1) && (button != 9) && (button != 10) && (button != 2)))) {
						if (forceMonochromeButtons[button] == true) {
							outputButton(button, colorMatrixButtonsforceMonochrome[color]);
						} else {
							outputButton(button, colorMatrixButtonsdefault[color]);
						}
					}
					if (blinkPadsQty + blinkButtonsQty == 0) {
						// This happen when we put to 0 a buttonsLedStatus that was previously one of the
						// last to blink
						if (currentlyBlinking) {
							blinkDisplayScheduler.cancel(true);
							currentlyBlinking = false;
						}
					}
				}
			} else {
				System.err.println("color must be between 0 and 127");
			}
		} else {
			System.err.println("button must be between 0 and " + (nbButtons - 1));
		}
	}

	/**
	 * Blink task 'on' phase for a button: the same matrix choice as lightButton, with the colour
	 * taken from the absolute status.
	 */
	public void lightButtonOnFromBlink(int button) {
		if (Global.displayMessagesToController)
			System.out.println("CCCCC-Light Button ON From Blink-CCCCC");
		if ((button >= 0) && (button <= nbButtons - 1)) {
			if ((maschineFamily) || (remoteUsingUDP) || (launchPadFamily) || pushFamily) {
				if ((nbPadLayout != 64)
						|| (((button != 0) && (button != 1) && (button != 9) && (button != 10) && (button != 2)))) {
					if (forceMonochromeButtons[button] == true) {
						outputButton(button, colorMatrixButtonsforceMonochrome[java.lang.Math
								.abs(buttonsLedStatus[button])]);
					} else {
						outputButton(button, colorMatrixButtonsdefault[java.lang.Math.abs(buttonsLedStatus[button])]);
					}
				}
			}
		} else {
			System.err.println("button must be between 0 and " + (nbButtons - 1));
		}
	}

	/**
	 * 'Off' phase: colour 0 through the matrix this button uses.
	 */
	public void lightButtonOffFromBlink(int button) {
		if (Global.displayMessagesToController)
			System.out.println("CCCCC-Light Button OFF From Blink-CCCCC");
		if ((button >= 0) && (button <= nbButtons - 1)) {
			if ((maschineFamily) || (remoteUsingUDP) || (launchPadFamily) || pushFamily) {
				if ((nbPadLayout != 64)
						|| (((button != 0) && (button != 1) && (button != 9) && (button != 10) && (button != 2)))) {
					if (forceMonochromeButtons[button] == true) {
						outputButton(button, colorMatrixButtonsforceMonochrome[0]);
					} else {
						outputButton(button, colorMatrixButtonsdefault[0]);
					}
				}
			}
		} else {
			System.err.println("button must be between 0 and " + (nbButtons - 1));
		}
	}

	/**
	 * Starts a button blinking. The colour is rejected when it maps to 0 in the matrix this button
	 * uses; otherwise it is handled as in lightPadBlink.
	 */
	public void lightButtonBlink(int button, byte color) {
		if (Global.displayMessagesToController)
			System.out.println("CCCCC-Light Button BLINK-CCCCC");
		if ((button >= 0) && (button <= nbButtons - 1)) {
			if ((color >= 0) && (color <= 127)) {
				if (((forceMonochromeButtons[button] == false) && (colorMatrixButtonsdefault[color] == 0))
						|| ((forceMonochromeButtons[button] == true)
								&& (colorMatrixButtonsforceMonochrome[color] == 0))) {
					System.err.println("Trying to blink a button with a color at 0");
				} else {
					if (buttonsLedStatus[button] >= 0)
						blinkButtonsQty++;
					buttonsLedStatus[button] = (byte) -color;
					NextbuttonsLedStatus[button] = (byte) -color;
					if ((Global.controller.equals("padKONTROL") == true)) {
						outputHexString(NBEG + Util.intToHex(button + 16) + LBLK + NEND);
					}
					if ((maschineFamily) || (remoteUsingUDP) || (launchPadFamily) || (pushFamily)) {
						if ((currentlyBlinking == false)) {
							currentlyBlinking = true;
							blinkDisplayScheduler = blinkscheduler.scheduleAtFixedRate(blink, 0, blinkTime,
									TimeUnit.MILLISECONDS);
						}
					}
				}
			} else {
				System.err.println("color must be between 0 and 127");
			}
		} else {
			System.err.println("button must be between 0 and " + (nbButtons - 1));
		}
	}

	// Encoders actions (light, blinking,updateled)

	public void lightEncoderLeft(byte color) {
		// Only profiles without a physical encoder have the two encoder LEDs. A request whose
		// mapped value equals that of the stored index is dropped, so repeats cost no MIDI
		// message, and the stored index changes only when the mapped value changes.
		if (!hasAPhysicalEncoder) {
			if ((color >= 0) && (color <= 127)) {
				if (((forceMonochromeEncoderButtons == false)
						&& (colorMatrixButtonsdefault[encoderLeftLedStatus] != colorMatrixButtonsdefault[color]))
						|| ((forceMonochromeEncoderButtons == true) && (colorMatrixButtonsforceMonochrome[encoderLeftLedStatus] != colorMatrixButtonsforceMonochrome[color]))) {
					// If you set twice the sam value nothing occurs on the controller
					encoderLeftLedStatus = color;
					if ((maschineFamily) || (remoteUsingUDP) || (launchPadFamily) || (pushFamily)) {
						if (Global.displayMessagesToController)
							System.out.println("CCCCC-Light Encoder left CCCCC");
						if (forceMonochromeEncoderButtons == true) {
							outputLeftEncoder(colorMatrixButtonsforceMonochrome[color]);
						} else {
							outputLeftEncoder(colorMatrixButtonsdefault[color]);
						}
					}
				}
			} else {
				System.err.println("color must be between 0 and 127");
			}
		}
	}

	/**
	 * Mirror of lightEncoderLeft for the right LED.
	 */
	public void lightEncoderRight(byte color) {
		if (!hasAPhysicalEncoder) {
			if ((color >= 0) && (color <= 127)) {
				if (((forceMonochromeEncoderButtons == false)
						&& (colorMatrixButtonsdefault[encoderRightLedStatus] != colorMatrixButtonsdefault[color]))
						|| ((forceMonochromeEncoderButtons == true) && (colorMatrixButtonsforceMonochrome[encoderRightLedStatus] != colorMatrixButtonsforceMonochrome[color]))) {
					// If you set twice the sam value nothing occurs on the controller
					encoderRightLedStatus = color;

					if ((maschineFamily) || (remoteUsingUDP) || (launchPadFamily) || (pushFamily)) {
						if (Global.displayMessagesToController)
							System.out.println("CCCCC-Light Encoder Right CCCCC");
						if (forceMonochromeEncoderButtons == true) {
							outputRightEncoder(colorMatrixButtonsforceMonochrome[color]);
						} else {
							outputRightEncoder(colorMatrixButtonsdefault[color]);
						}
					}
				}
			} else {
				System.err.println("color must be between 0 and 127");
			}
		}
	}

	/**
	 * Numbers are shown as their decimal text, so 42 becomes "42".
	 */
	public void lcdDisplay(int message, boolean comesFromManyLinesDisplay) {
		lcdDisplay(String.valueOf(message), comesFromManyLinesDisplay);
	}

	/**
	 * Shows message steady. comesFromManyLinesDisplay is true only for lines sent by the scroll
	 * task; text from other callers during a scroll is saved and shown when the scroll ends.
	 */
	public void lcdDisplay(String message, boolean comesFromManyLinesDisplay) {
		if ((lcdDisplayManyLinesInProgress == true) && (comesFromManyLinesDisplay == false)) {
			// If a messageDisplayManyLine is in progress we won't send the message
			// now, but just setup a backup value, that will be transmitted
			// later
			// (at the end of the messageDisplayManyLine)
			lcdInitMessage = message;
			lcdInitStatus = 1;
			NextlcdMessageStatus = 1;
			NextlcdMessage = message;
		} else {

			// Scroll lines leave the Next text alone, so an updateAllLeds after the scroll still
			// targets the caller's text.
			if (comesFromManyLinesDisplay == false) {
				NextlcdMessageStatus = 1;
				NextlcdMessage = message;
			}

			// Resent only when the text or the mode differs; the same text turning from blinking
			// to steady is sent again.
			if ((!message.equals(lcdMessage)) || (lcdMessageStatus != 1)) {
				// Reminder: we check if same message was already sent
				// our message_::statusCode will be different.

				if (Global.displayMessagesToController)
					System.out.println("CCCCC-LCD Display-CCCCC");

				lcdMessageStatus = 1;
				lcdMessage = message;
				if ((Global.controller.equals("padKONTROL") == true)) {
					outputHexString(NBEGL + LONL + messageToLCDString(message) + NEND);
				}
				if ((maschineFamily) || (remoteUsingUDP) || (launchPadFamily) || (pushFamily)) {
					// Steady text ends LCD blinking; otherwise the blink task would keep blanking
					// it on every other tick.
					if (currentlyLCDBlinking) {
						blinkLCDDisplayScheduler.cancel(true);
						currentlyLCDBlinking = false;
					}

					// Display exists for these families because none of their profiles sets
					// hasADigitsLCD.
					if ((maschineFamily) || (launchPadFamily) || (pushFamily)) {
						Display.changeMessage(message);
					}
					if ((remoteUsingUDP)) {
						sendStringtoUDP(message);
					}
				}
			}
		}
	}

	public void lcdDisplayBlink(int message, boolean comesFromManyLinesDisplay) {
		lcdDisplayBlink(String.valueOf(message), comesFromManyLinesDisplay);
	}

	/**
	 * Blinking counterpart of lcdDisplay, with the same pending rule during a scroll and the same
	 * skip when text and mode are unchanged.
	 */
	public void lcdDisplayBlink(String message, boolean comesFromManyLinesDisplay) {
		if ((lcdDisplayManyLinesInProgress == true) && (comesFromManyLinesDisplay == false)) {
			// If a messageDisplayManyLine is in progress we won't send the Led
			// Blinking now, but just setup a backup value, that will be transmitted
			// later
			// (at the end of the messageDisplayManyLine)
			lcdInitMessage = message;
			lcdInitStatus = blinkCode;
			NextlcdMessageStatus = blinkCode;
			NextlcdMessage = message;
		} else {
			if (!comesFromManyLinesDisplay) {
				NextlcdMessageStatus = blinkCode;
				NextlcdMessage = message;
			}

			if ((!message.equals(lcdMessage)) || (lcdMessageStatus != blinkCode)) {
				// Reminder: we check if same message was already sent
				// our message_::statusCode will be different.

				lcdMessageStatus = blinkCode;
				lcdMessage = message;
				if (Global.displayMessagesToController)
					System.out.println("CCCCC-LCD Display BLINK-CCCCC");

				// padKONTROL blinks the text itself through the LBLK code; the other families use
				// the blinkLCD task.
				if ((Global.controller.equals("padKONTROL") == true)) {
					outputHexString(NBEGL + LBLK + messageToLCDString(message) + NEND);
				}

				// Scheduler is not already used, initiate it
				if ((maschineFamily) || (remoteUsingUDP) || (launchPadFamily) || (pushFamily)) {
					// Started once; while it runs it reads lcdMessage on every tick, so a change
					// of text needs no restart.
					if ((currentlyLCDBlinking == false)) {
						// initiate scheduler for blinking LCD message
						blinkLCDDisplayScheduler = blinkLCDscheduler.scheduleAtFixedRate(blinkLCD, 0, blinkTimeLCD,
								TimeUnit.MILLISECONDS);
						currentlyLCDBlinking = true;
					}
				}
			}
		}
	}

	// LCD display blinking scheduler
	final Runnable blinkLCD = new Runnable() {
		// Alternates on every tick between lcdMessage and three blanks; with a 400 ms period, each
		// half lasts 400 ms.
		public void run() {
			if (blinkLCDState == true) {
				if (Global.displayMessagesToController)
					System.out.println("CCCCC-LCD Display-CCCCC");

				if ((maschineFamily) || (launchPadFamily) || (pushFamily)) {
					Display.changeMessage(lcdMessage);
				}
				if ((remoteUsingUDP)) {
					sendStringtoUDP(lcdMessage);
				}
				blinkLCDState = false;
			} else {
				blinkLCDState = true;
				if ((maschineFamily) || (launchPadFamily) || (pushFamily)) {
					Display.changeMessage("   ");
				}
				if ((remoteUsingUDP)) {
					sendStringtoUDP("   ");
				}
			}
		}
	};

	// // LIGHT BLINKING SECTION
	// Scheduler to control the blinking for pads and buttons
	final Runnable blink = new Runnable() {
		// One tick of the shared blink: every LED with a negative status is lit or darkened
		// according to blinkState, then the phase flips once, so all blinking LEDs stay in step.
		// With the default blinkTime of 200 ms, each phase lasts 200 ms.
		public void run() {
			// Loop for pads:
			for (int i = 0; i < nbPad; i++) {
				// A negative status means the pad is blinking
				if (padsLedStatus[i] < 0) {
					if (blinkState == true) {
						lightPadOnFromBlink(i + 1);
					}
					if (blinkState == false) {
						lightPadOffFromBlink(i + 1);
					}
				}
			}

			// Loop for buttons:
			for (int i = 0; i < nbButtons; i++) {
				// A negative status means the button is blinking
				if (buttonsLedStatus[i] < 0) {
					if (blinkState == true) {
						lightButtonOnFromBlink(i);
					}
					if (blinkState == false) {
						lightButtonOffFromBlink(i);
					}
				}
			}
			if (blinkState == true) {
				blinkState = false;
			} else {
				blinkState = true;
			}
		}
	};

	// Scheduler to send display many lines for the LCD display
	final Runnable lcdDisplayManyLinesRunable = new Runnable() {
		// One scroll step per tick of manyLinesTimer. Three lines show at 0, 350 and 700 ms, and
		// the scroll ends on the tick at 1050 ms; an empty line ends it early.
		public void run() {
			// Lines are displayed one by one; an empty line ends the scroll
			if ((lcdDisplayManyLinesCmpt < lcdDisplayManyLinesQty)
					&& (!"".equals(lcdDisplayManyLinesMessage[lcdDisplayManyLinesCmpt]))) {
				// Sent with comesFromManyLinesDisplay true, so it bypasses the pending-text rule.
				lcdDisplay(lcdDisplayManyLinesMessage[lcdDisplayManyLinesCmpt], true);
				lcdDisplayManyLinesCmpt++;
			} else {
				lcdDisplayManyLinesScheduler.cancel(true);
				// The flag is cleared before the replay below; otherwise lcdDisplay would treat
				// the replay as a call during a scroll and only save it again.
				lcdDisplayManyLinesInProgress = false;

				// We restore the message that was pending during the scroll

				if (lcdInitStatus == 1) {
					lcdDisplay(lcdInitMessage, false);
				}
				if (lcdInitStatus == blinkCode) {
					lcdDisplayBlink(lcdInitMessage, false);
				}
			}
		}
	};

	// Stop the display of multilinedisplay (to be called by app to control the
	// flow)
	public void stopLcdDisplayManyLines() {
		// Stops the scroll where it is, without replaying the pending text.
		if (lcdDisplayManyLinesInProgress == true) {
			lcdDisplayManyLinesScheduler.cancel(true);
			lcdDisplayManyLinesInProgress = false;
		}
	}

	// Main function call by the App to use the scroll
	public void lcdDisplayManyLines(String[] pMessages) {
		// More than 127 lines cannot be counted in the byte fields, so the request is refused and
		// any running scroll goes on.
		if ((pMessages.length > 127)) {
			System.err.println("LCD message on many lines must be <127");
		} else {

			lcdDisplayManyLinesQty = Util.toByte(pMessages.length, "pMessages.length in Device");
			// The caller's array is used directly, so changing it during the scroll changes what
			// is shown.
			lcdDisplayManyLinesMessage = pMessages;
			lcdDisplayManyLinesCmpt = 0;
			if (lcdDisplayManyLinesInProgress) {
				lcdDisplayManyLinesScheduler.cancel(true);
			}
			lcdDisplayManyLinesInProgress = true;
			// The first line shows at once, then one line per manyLinesTimer.
			lcdDisplayManyLinesScheduler = lcdscheduler.scheduleAtFixedRate(lcdDisplayManyLinesRunable, 0,
					manyLinesTimer, TimeUnit.MILLISECONDS);

		}
	}

	// Scheduler to check if LaunchPad is still back to standalone mode
	final Runnable checkLaunchPadRunnable = new Runnable() {
		// Runs every second once Papp has finished starting up. The reply is examined in
		// midiMessageFromDevice, where it triggers recovery if the device had been seen in DAW
		// mode.
		public void run() {
			if (Papp.startupFinished) {
				if (launchPadFamily) {
					// Ask the LaunchPad for its current layout
					outputHexStringNoDouble(LPreadLayout);
				}
			}
		}
	};

	// ///////////////
	// LCD DISPLAY
	// (3 characters only displayed)
	// ///////////////

	private String char3message(String pmessage) {
		// Right-aligns text to exactly three characters: "7" gives "  7", "42" gives " 42", and
		// three characters pass unchanged. Empty or longer text is logged and replaced by three
		// blanks.
		String rmessage = pmessage;
		if ((pmessage.length() <= 3) && (pmessage.length() != 0)) {
			if (pmessage.length() == 1) {
				rmessage = "  " + pmessage;
			} else if (pmessage.length() == 2) {
				rmessage = " " + pmessage;
			}
		} else {
			System.err.println("LCD message length must be less than 3 and more than 0");
			rmessage = "   ";
		}
		return rmessage;
	}

	/**
	 * Builds the LCD payload: each of the three characters is turned into a code by
	 * Util.charToAsciiCode and then into hex, in display order.
	 */
	private String messageToLCDString(String message) {
		String rmessage = char3message(message);
		return (Util.intToHex(Util.charToAsciiCode(rmessage.charAt(0)))
				+ Util.intToHex(Util.charToAsciiCode(rmessage.charAt(1)))
				+ Util.intToHex(Util.charToAsciiCode(rmessage.charAt(2))));
	}

	/**
	 * Same payload with the characters in reverse order, as used inside the bulk message.
	 */
	private String messageToLCDStringReversed(String message) {
		String rmessage = char3message(message);
		return (Util.intToHex(Util.charToAsciiCode(rmessage.charAt(2)))
				+ Util.intToHex(Util.charToAsciiCode(rmessage.charAt(1)))
				+ Util.intToHex(Util.charToAsciiCode(rmessage.charAt(0))));
	}

	/**
	 * Moves the device from the current status to the given frame, sending only what changed, then
	 * records the frame as current. padKONTROL gets one bulk sysex for on/off states plus separate
	 * blink and LCD messages. The other families get per-LED calls through lightPad, lightPadBlink
	 * and the button versions.
	 */
	private void lightAllLeds(byte[] padsLightMatrix, byte[] buttonsLightMatrix, String message) {
		int g1, g2, g3, g4, g5;
		boolean needBulkUpdate;

		if ((Global.controller.equals("padKONTROL") == true)) {
			// This is to determine if a bulk update of pads, buttons and LCD has to be sent
			needBulkUpdate = false;

			// A bulk message is needed when any pad's mapped colour changes, or when a pad that
			// blinks now is to become steady.
			for (int i = 0; i < nbPad; i++) {
				// if there is a difference between what I should light and what is
				// its current light state
				if ((colorMatrixPads[java.lang.Math.abs(padsLightMatrix[i])] != colorMatrixPads[java.lang.Math
						.abs(padsLedStatus[i])]) || ((padsLedStatus[i] < 0) && (padsLightMatrix[i] >= 0))) {
					needBulkUpdate = true;
				}
				// TemppadsLedStatus holds one on/off bit per pad for the bulk message, taken from
				// the target of every pad, as a single-pad call or Init may have changed an LED
				// since the previous bulk.
				if (colorMatrixPads[java.lang.Math.abs(padsLightMatrix[i])] == 0) {
					TemppadsLedStatus[i] = 0;
				} else {
					TemppadsLedStatus[i] = 1;
				}
			}
			for (int i = 0; i < nbButtons; i++) {
				// if there is a difference between what I should light and what is
				// its current light state XOR it is currently blinking
				if ((colorMatrixButtonsdefault[java.lang.Math.abs(buttonsLightMatrix[i])] != colorMatrixButtonsdefault[java.lang.Math
						.abs(buttonsLedStatus[i])]) || ((buttonsLedStatus[i] < 0) && (buttonsLightMatrix[i] >= 0))) {
					needBulkUpdate = true;
				}
				if (colorMatrixButtonsdefault[java.lang.Math.abs(buttonsLightMatrix[i])] == 0) {
					TempbuttonsLedStatus[i] = 0;
				} else {
					TempbuttonsLedStatus[i] = 1;
				}
			}

			// The padKONTROL LCD is written directly when its steady/blink state changes.
			// Otherwise the text rides on the bulk message below, or is written directly when no
			// bulk is needed.
			if ((NextlcdMessageStatus == 1) && ((lcdMessageStatus == blinkCode) || (lcdMessageStatus == 0))) {
				// Steady text after blinking text or no text is written directly with lcdDisplay,
				// which also stops LCD blinking.
				lcdDisplay(message, false);
			} else if ((NextlcdMessageStatus == blinkCode) && ((lcdMessageStatus == 1) || (lcdMessageStatus == 0))) {
				// Blinking text after steady text or no text is written directly with
				// lcdDisplayBlink.
				lcdDisplayBlink(message, false);
			} else if (lcdMessage.equals(message)) {
				// If there is no need of update for buttons and pads
				// and if there is a lcdDisplay in progress, we temporally change the value;
				// once it is finished lcd will be displayed again with the correct state
				if ((needBulkUpdate == false) && (lcdDisplayManyLinesInProgress)) {
					// Same text with no bulk message but a scroll running: the text and mode are
					// saved to be restored after the scroll.
					lcdInitMessage = message;
					lcdInitStatus = NextlcdMessageStatus;
				}
			} else {
				// New text in the same mode is sent directly only when no bulk message will carry
				// it.
				if (needBulkUpdate == false) {
					// LCDMessage is not present on the display: we have to change it
					if (NextlcdMessageStatus == 1) {
						lcdDisplay(message, false);
					} else if (NextlcdMessageStatus == blinkCode) {
						lcdDisplayBlink(message, false);
					}
				}
			}

			// Packs the 35 on/off bits (16 pads and 19 buttons) into five 7-bit values g1..g5 with
			// weights 1, 2, 4 ... 64 in the listed order, keeping each below 128 as sysex data
			// bytes require. If only TemppadsLedStatus[12] and [10] are on, g1 = 1 + 64 = 65. A
			// zero byte and the reversed LCD text follow.
			if (needBulkUpdate == true) {
				if (Global.displayMessagesToController)
					System.out.println("CCCCC-Update ALL simultaneously (bulk update): Pad, Buttons, LCD");
				// If lcdDisplayManyLine is in Progress we keep the current display on screen
				// and we change the backup value, it will be sent back when the display
				// ManyLine is over

				g1 = TemppadsLedStatus[12] * 1 + TemppadsLedStatus[13] * 2 + TemppadsLedStatus[14] * 4
						+ TemppadsLedStatus[15] * 8 + TemppadsLedStatus[8] * 16 + TemppadsLedStatus[9] * 32
						+ TemppadsLedStatus[10] * 64;
				g2 = TemppadsLedStatus[11] * 1 + TemppadsLedStatus[4] * 2 + TemppadsLedStatus[5] * 4
						+ TemppadsLedStatus[6] * 8 + TemppadsLedStatus[7] * 16 + TemppadsLedStatus[0] * 32
						+ TemppadsLedStatus[1] * 64;
				g3 = TemppadsLedStatus[2] * 1 + TemppadsLedStatus[3] * 2 + TempbuttonsLedStatus[0] * 4
						+ TempbuttonsLedStatus[1] * 8 + TempbuttonsLedStatus[2] * 16 + TempbuttonsLedStatus[3] * 32
						+ TempbuttonsLedStatus[4] * 64;
				g4 = TempbuttonsLedStatus[5] * 1 + TempbuttonsLedStatus[6] * 2 + TempbuttonsLedStatus[7] * 4
						+ TempbuttonsLedStatus[8] * 8 + TempbuttonsLedStatus[9] * 16 + TempbuttonsLedStatus[10] * 32
						+ TempbuttonsLedStatus[11] * 64;
				g5 = TempbuttonsLedStatus[12] * 1 + TempbuttonsLedStatus[13] * 2 + TempbuttonsLedStatus[14] * 4
						+ TempbuttonsLedStatus[15] * 8 + TempbuttonsLedStatus[16] * 16 + TempbuttonsLedStatus[17] * 32
						+ TempbuttonsLedStatus[18] * 64;

				// Without a scroll, the bulk message carries the new text; during a scroll it
				// repeats the text on screen and saves the new one for after the scroll.
				if (lcdDisplayManyLinesInProgress == false) {
					outputHexString(NBEGA + Util.intToHex(g1) + Util.intToHex(g2) + Util.intToHex(g3)
							+ Util.intToHex(g4) + Util.intToHex(g5)
							+ "00" + messageToLCDStringReversed(message) + NEND);
					lcdMessage = message;
				} else {
					outputHexString(NBEGA + Util.intToHex(g1) + Util.intToHex(g2) + Util.intToHex(g3)
							+ Util.intToHex(g4) + Util.intToHex(g5)
							+ "00" + messageToLCDStringReversed(lcdMessage) + NEND);
					lcdInitMessage = message;
					lcdInitStatus = NextlcdMessageStatus;
				}
			}

			// We have to MANUALLY update the Blinking
			// Because the bulk update doesn't update it
			// In pads

			for (int i = 0; i < nbPad; i++) {
				// The bulk message carries no blinking, so each blinking target is started again
				// here.
				if (padsLightMatrix[i] < 0) {
					lightPadBlink(i + 1, (byte) -padsLightMatrix[i]);
				}
			}

			// In Buttons
			for (int i = 0; i < nbButtons; i++) {
				if (buttonsLightMatrix[i] < 0) {
					lightButtonBlink(i, (byte) -buttonsLightMatrix[i]);
				}
			}
		}

		// For the other families, the sign of each target chooses steady, off or blink, and a
		// message goes out only when the mapped colour or the kind of state changes. Current -5
		// with target 5 keeps the colour but stops the blink; current -5 with target -5 sends
		// nothing and the blink goes on.
		if ((maschineFamily) || (remoteUsingUDP) || (launchPadFamily) || (pushFamily)) {

			for (int pads = 0; pads <= (nbPad - 1); pads++) {

				if ((padsLightMatrix[pads] > 0) && ((colorMatrixPads[java.lang.Math.abs(padsLightMatrix[pads])] != colorMatrixPads[java.lang.Math
						.abs(padsLedStatus[pads])]) || (padsLedStatus[pads] < 0) || (padsLedStatus[pads] == 0))) {
					lightPad(pads + 1, padsLightMatrix[pads]);
				}

				// An off target is sent whenever the LED is not already off, or when its mapped
				// colour differs.
				if ((padsLightMatrix[pads] == 0) && ((colorMatrixPads[java.lang.Math.abs(padsLightMatrix[pads])] != colorMatrixPads[java.lang.Math
						.abs(padsLedStatus[pads])]) || (padsLedStatus[pads] < 0) || (padsLedStatus[pads] > 0))) {
					lightPad(pads + 1, padsLightMatrix[pads]);

				}

				// A blink target is restarted unless the LED already blinks with the same mapped
				// colour.
				if ((padsLightMatrix[pads] < 0)
						&& ((colorMatrixPads[java.lang.Math.abs(padsLightMatrix[pads])] != colorMatrixPads[java.lang.Math
								.abs(padsLedStatus[pads])]) || (padsLedStatus[pads] == 0) || (padsLedStatus[pads] > 0))) {
					lightPadBlink(pads + 1, (byte) -padsLightMatrix[pads]);
				}
			}
			for (int but = 0; but <= (nbButtons - 1); but++) {
				// Buttons follow the same three cases, comparing through the matrix each button
				// uses.
				if ((buttonsLightMatrix[but] > 0) && (((forceMonochromeButtons[but] == false)
						&& (colorMatrixButtonsdefault[java.lang.Math.abs(buttonsLightMatrix[but])] != colorMatrixButtonsdefault[java.lang.Math
								.abs(buttonsLedStatus[but])]))
						|| ((forceMonochromeButtons[but] == true)
								&& (colorMatrixButtonsforceMonochrome[java.lang.Math.abs(buttonsLightMatrix[but])] != colorMatrixButtonsforceMonochrome[java.lang.Math
										.abs(buttonsLedStatus[but])]))
						|| (buttonsLedStatus[but] < 0) || (buttonsLedStatus[but] == 0))) {
					lightButton(but, buttonsLightMatrix[but]);
				}

				if ((buttonsLightMatrix[but] == 0) && (((forceMonochromeButtons[but] == false)
						&& (colorMatrixButtonsdefault[java.lang.Math.abs(buttonsLightMatrix[but])] != colorMatrixButtonsdefault[java.lang.Math
								.abs(buttonsLedStatus[but])]))
						|| ((forceMonochromeButtons[but] == true)
								&& (colorMatrixButtonsforceMonochrome[java.lang.Math.abs(buttonsLightMatrix[but])] != colorMatrixButtonsforceMonochrome[java.lang.Math
										.abs(buttonsLedStatus[but])]))
						|| (buttonsLedStatus[but] < 0) || (buttonsLedStatus[but] > 0))) {
					lightButton(but, buttonsLightMatrix[but]);
				}

				if ((buttonsLightMatrix[but] < 0) && (((forceMonochromeButtons[but] == false)
						&& (colorMatrixButtonsdefault[java.lang.Math.abs(buttonsLightMatrix[but])] != colorMatrixButtonsdefault[java.lang.Math
								.abs(buttonsLedStatus[but])]))
						|| ((forceMonochromeButtons[but] == true)
								&& (colorMatrixButtonsforceMonochrome[java.lang.Math.abs(buttonsLightMatrix[but])] != colorMatrixButtonsforceMonochrome[java.lang.Math
										.abs(buttonsLedStatus[but])]))
						|| (buttonsLedStatus[but] == 0) || (buttonsLedStatus[but] > 0))) {
					lightButtonBlink(but, (byte) -buttonsLightMatrix[but]);
				}

			}

			// LCD text goes through lcdDisplay or lcdDisplayBlink, which skip unchanged text; mode
			// 0 leaves the LCD as it is.
			if (NextlcdMessageStatus == 1) {
				lcdDisplay(message, false);
			}
			if (NextlcdMessageStatus == blinkCode) {
				lcdDisplayBlink(message, false);
			}
		}

		// Records the frame as current. For padKONTROL the bulk message never writes
		// padsLedStatus, so this copy is what stores it; for the other families it also stores
		// targets that were skipped because their mapped colour was unchanged.
		for (int i = 0; i < nbPad; i++) {
			padsLedStatus[i] = padsLightMatrix[i];
		}
		for (int i = 0; i < nbButtons; i++) {
			buttonsLedStatus[i] = buttonsLightMatrix[i];
		}
	}

	/**
	 * Sends the staged Next frame and LCD text; callers stage with the update* and clear* methods,
	 * then call this once.
	 */
	public void updateAllLeds() {
		lightAllLeds(NextpadsLedStatus, NextbuttonsLedStatus, NextlcdMessage);
	}

	/**
	 * Sets every pad and button to colour 0 through lightPad and lightButton, which zero the Next
	 * buffers too, and turns both emulated encoder LEDs off; lightEncoderLeft and
	 * lightEncoderRight skip a LED whose stored index already maps to the same value.
	 */
	private void AllOff() {
		for (int i = 0; i < nbPad; i++) {
			lightPad(i + 1, (byte) 0);
		}
		for (int i = 0; i < nbButtons; i++) {
			lightButton(i, (byte) 0);
		}
		lightEncoderLeft((byte) 0);
		lightEncoderRight((byte) 0);
	}

	/**
	 * Stages a fixed pattern in NextpadsLedStatus with the two splash colours, one pattern for 16
	 * pads and one for 64, then shows it; buttons stay off because Init cleared them.
	 */
	public void splashScreen() {

		if ((nbPad == 16)) {

			NextpadsLedStatus[0] = colorSplashScreen;
			NextpadsLedStatus[4] = colorSplashScreen;
			NextpadsLedStatus[8] = colorSplashScreen;
			NextpadsLedStatus[12] = colorSplashScreen;
			NextpadsLedStatus[5] = colorSplashScreen;
			NextpadsLedStatus[9] = colorSplashScreen;
			NextpadsLedStatus[2] = colorSplashScreen;
			NextpadsLedStatus[14] = colorSplashScreen;
			NextpadsLedStatus[3] = colorSplashScreen;
			NextpadsLedStatus[15] = colorSplashScreen;
		}

		if ((nbPad == 64)) {

			NextpadsLedStatus[0] = colorSplashScreen;

			NextpadsLedStatus[4] = colorSplashScreen;
			NextpadsLedStatus[8] = colorSplashScreen;
			NextpadsLedStatus[12] = colorSplashScreen;

			NextpadsLedStatus[32] = colorSplashScreen;
			NextpadsLedStatus[36] = colorSplashScreen;
			NextpadsLedStatus[40] = colorSplashScreen;
			NextpadsLedStatus[44] = colorSplashScreen;

			NextpadsLedStatus[13] = colorSplashScreen;
			NextpadsLedStatus[33] = colorSplashScreen;
			NextpadsLedStatus[10] = colorSplashScreen;
			NextpadsLedStatus[38] = colorSplashScreen;
			NextpadsLedStatus[7] = colorSplashScreen;
			NextpadsLedStatus[43] = colorSplashScreen;

			NextpadsLedStatus[16] = colorSplashScreen;

			NextpadsLedStatus[60] = colorSplashScreen;
			NextpadsLedStatus[17] = colorSplashScreen;
			NextpadsLedStatus[61] = colorSplashScreen;

			NextpadsLedStatus[24] = colorSplashScreen2;

			NextpadsLedStatus[28] = colorSplashScreen2;
			NextpadsLedStatus[48] = colorSplashScreen2;
			NextpadsLedStatus[52] = colorSplashScreen2;

			NextpadsLedStatus[29] = colorSplashScreen2;
			NextpadsLedStatus[49] = colorSplashScreen2;
			NextpadsLedStatus[26] = colorSplashScreen2;
			NextpadsLedStatus[54] = colorSplashScreen2;

			NextpadsLedStatus[27] = colorSplashScreen2;
			NextpadsLedStatus[55] = colorSplashScreen2;
		}

		// Profiles that need explicit off messages get every pad and button written with lightPad
		// and lightButton, so LEDs whose status is already 0 are still sent; the diff in
		// updateAllLeds would skip them.
		if (needsOffMessageAtInit) {
			for (int i = 0; i < nbPad; i++) {
				lightPad(i + 1, NextpadsLedStatus[i]);
			}
			for (int i = 0; i < nbButtons; i++) {
				lightButton(i, (byte) 0);
			}
			// The emulated encoder LEDs are written off directly, because the repeat check in
			// lightEncoderLeft and lightEncoderRight would drop a 0 while the stored index is
			// already 0.
			if ((!hasAPhysicalEncoder)
					&& ((maschineFamily) || (remoteUsingUDP) || (launchPadFamily) || (pushFamily))) {
				if (Global.displayMessagesToController)
					System.out.println("CCCCC-Light Encoder left CCCCC");
				outputLeftEncoder((byte) 0);
				encoderLeftLedStatus = 0;

				if (Global.displayMessagesToController)
					System.out.println("CCCCC-Light Encoder Rigth CCCCC");
				outputRightEncoder((byte) 0);
				encoderRightLedStatus = 0;
			}
		} else {
			// Other profiles get the pattern through the normal diff.
			updateAllLeds();
		}
	}

	// Reset all buttons to OFF in the next LED state
	public void clearAllButtons() {
		// Stages every button off; applied at the next updateAllLeds.
		for (int i = 0; i < nbButtons; i++) {
			NextbuttonsLedStatus[i] = (byte) 0;
		}
	}

	// reset all pads to OFF
	public void clearAllPads() {
		for (int i = 0; i < nbPad; i++) {
			NextpadsLedStatus[i] = (byte) 0;
		}
	}

	// This function is to update pad led status off pads by 2 Lines of 8
	public void update1to16bytePadLedsStatus(byte[] padsLightMatrix1to8, byte[] padsLightMatrix9to16) {
		// Combines two rows of 8 into pads 1-16 of the Next frame; arrays of any other length are
		// logged and nothing changes.
		byte[] padsLightMatrix = new byte[16];

		if ((padsLightMatrix1to8.length == 8) && (padsLightMatrix9to16.length == 8)) {
			for (int i = 0; i < 8; i++) {
				padsLightMatrix[i] = padsLightMatrix1to8[i];
				padsLightMatrix[i + 8] = padsLightMatrix9to16[i];
			}
			for (int i = 0; i < 16; i++) {
				if ((padsLightMatrix[i] < -128) && (padsLightMatrix[i] >= 127)) {
					System.err.println("Invalid value passed to updatePadLedsStatus");
				} else {
					NextpadsLedStatus[i] = padsLightMatrix[i];
				}
			}
		} else {
			System.err.println("padLightMatrix length must be 8");
		}
	}

	// This function is to update pad led status of pads 17 to 32
	public void update17to32bytePadLedsStatus(byte[] pads17to32) {

		// Copies 16 values into Next pads 17-32 (indexes 16-31); the array needs at least 16
		// entries.
		for (int i = 0; i < 16; i++) {
			NextpadsLedStatus[i + 16] = pads17to32[i];
		}
	}

	// This function is to update pad led status of pads 32, 28, 24 and 20
	public void update32_28_24_20bytePadLedsStatus(byte[] pads32_28_24_20) {
		// Writes pads 32, 28, 24 and 20 (indexes 31, 27, 23 and 19) from entries 0 to 3, the
		// fourth pad of each group of four in pads 17-32.
		NextpadsLedStatus[31] = pads32_28_24_20[0];
		NextpadsLedStatus[27] = pads32_28_24_20[1];
		NextpadsLedStatus[23] = pads32_28_24_20[2];
		NextpadsLedStatus[19] = pads32_28_24_20[3];
	}

	// This function is to update pad led status of pads 33 to 64
	public void updatePads33to64(byte[] pads33to64) {

		// Copies 32 values into Next pads 33-64 (indexes 32-63).
		for (int i = 0; i < 32; i++) {
			NextpadsLedStatus[32 + i] = pads33to64[i];
		}
	}

	// This function is to update pad led status ConfigPage pads
	public void updateConfigPage(byte[] config) {
		// Writes 12 settings into pads 17-32 in groups of three and leaves indexes 19, 23, 27 and
		// 31 as they are; config[3] goes to index 20.
		NextpadsLedStatus[16] = config[0];
		NextpadsLedStatus[17] = config[1];
		NextpadsLedStatus[18] = config[2];
		/// 19 0

		NextpadsLedStatus[20] = config[3];
		NextpadsLedStatus[21] = config[4];
		NextpadsLedStatus[22] = config[5];
		/// 23 0

		NextpadsLedStatus[24] = config[6];
		NextpadsLedStatus[25] = config[7];
		NextpadsLedStatus[26] = config[8];
		/// 27 0

		NextpadsLedStatus[28] = config[9];
		NextpadsLedStatus[29] = config[10];
		NextpadsLedStatus[30] = config[11];

		/// 31 0
	}

	// This function is to update pad led status ConfigPage pads
	public void updateConfigPage16pads(byte[] config) {

		// Same 12 settings placed on pads 1-16, here clearing the fourth pad of each group of
		// four.
		NextpadsLedStatus[0] = config[0];
		NextpadsLedStatus[1] = config[1];
		NextpadsLedStatus[2] = config[2];
		NextpadsLedStatus[3] = 0;

		NextpadsLedStatus[4] = config[3];
		NextpadsLedStatus[5] = config[4];
		NextpadsLedStatus[6] = config[5];
		NextpadsLedStatus[7] = 0;

		NextpadsLedStatus[8] = config[6];
		NextpadsLedStatus[9] = config[7];
		NextpadsLedStatus[10] = config[8];
		NextpadsLedStatus[11] = 0;

		NextpadsLedStatus[12] = config[9];
		NextpadsLedStatus[13] = config[10];
		NextpadsLedStatus[14] = config[11];

		NextpadsLedStatus[15] = 0;
	}

	// This function is to update the Directs Modulation of pads
	public void updatePadsDirectModulation(byte[] left, byte[] right) {
		// left fills indexes 40-47 and right fills 56-63, i.e. pads 41-48 and 57-64.
		for (int i = 0; i < 8; i++) {
			NextpadsLedStatus[i + 40] = left[i];
			NextpadsLedStatus[i + 56] = right[i];
		}
	}

	// This function is to update the Scale Modulation
	public void updatePadsScaleModulation(byte[] left, byte[] right) {
		// left fills indexes 32-39 and right fills 48-55, i.e. pads 33-40 and 49-56.
		for (int i = 0; i < 8; i++) {
			NextpadsLedStatus[i + 32] = left[i];
			NextpadsLedStatus[i + 48] = right[i];
		}
	}

	// Update byte Array by 1x16 led
	public void update1to16bytePadLedsStatus(byte[] padsLightMatrix1to16) {
		// Splits one 16-entry array into two rows of 8 and reuses the two-row overload, which
		// checks the lengths; the input needs at least 16 entries.
		byte[] padsLightMatrix1to8 = new byte[8];
		byte[] padsLightMatrix9to16 = new byte[8];
		for (int i = 0; i < 8; i++) {
			padsLightMatrix1to8[i] = padsLightMatrix1to16[i];
			padsLightMatrix9to16[i] = padsLightMatrix1to16[i + 8];
		}
		update1to16bytePadLedsStatus(padsLightMatrix1to8, padsLightMatrix9to16);
	}

	// This function is to update pad led status off pads by 8 Lines of 8
	public void updateall64bytePadLedsStatus(byte[] padsLightMatrix1to8, byte[] padsLightMatrix9to16,
			byte[] padsLightMatrix17to24, byte[] padsLightMatrix25to32, byte[] padsLightMatrix33to40,
			byte[] padsLightMatrix41to48, byte[] padsLightMatrix49to56, byte[] padsLightMatrix57to64) {
		// Create a temporary 64 1byte array
		byte[] padsLightMatrix = new byte[64];

		// Concatenates eight rows of 8 into the 64-entry Next frame, with row k going to indexes
		// 8k to 8k+7; a row of any other length rejects the whole call.
		if ((padsLightMatrix1to8.length == 8) && (padsLightMatrix9to16.length == 8)
				&& (padsLightMatrix17to24.length == 8) && (padsLightMatrix25to32.length == 8)
				&& (padsLightMatrix33to40.length == 8) && (padsLightMatrix41to48.length == 8)
				&& (padsLightMatrix49to56.length == 8) && (padsLightMatrix57to64.length == 8)) {
			for (int i = 0; i < 8; i++) {
				padsLightMatrix[i] = padsLightMatrix1to8[i];
				padsLightMatrix[i + 8] = padsLightMatrix9to16[i];
				padsLightMatrix[i + 16] = padsLightMatrix17to24[i];
				padsLightMatrix[i + 24] = padsLightMatrix25to32[i];
				padsLightMatrix[i + 32] = padsLightMatrix33to40[i];
				padsLightMatrix[i + 40] = padsLightMatrix41to48[i];
				padsLightMatrix[i + 48] = padsLightMatrix49to56[i];
				padsLightMatrix[i + 56] = padsLightMatrix57to64[i];
			}
			for (int i = 0; i < 64; i++) {
				if ((padsLightMatrix[i] < -128) && (padsLightMatrix[i] >= 127)) {
					System.err.println("Invalid value passed to updatePadLedsStatus");
				} else {
					NextpadsLedStatus[i] = padsLightMatrix[i];
				}
			}
		} else {
			System.err.println("padLightMatrix length must be 8");
		}
	}

	// This function clears pads 17 to 64 in the next LED state (64 pads controllers only)
	public void cleanQuarters2and3and4() {
		// Only for 64-pad layouts; pads 1-16 keep their staged values.
		if ((nbPad == 64)) {
			for (int i = 16; i < 64; i++) {
				NextpadsLedStatus[i] = (byte) 0;
			}
		}
	}

	// Same functions for Buttons !
	public void updatebyteButtonsLedStatus(byte[] buttonsLightMatrix) {
		// Stages all 19 button values at once; an array of another length is logged and ignored.
		if (buttonsLightMatrix.length == nbButtons) {
			for (int i = 0; i < (nbButtons); i++) {
				if ((buttonsLightMatrix[i] < -128) && (buttonsLightMatrix[i] >= 127)) {
					System.err.println("Invalid value passed to updateButtonsLedStatus");
				} else {
					NextbuttonsLedStatus[i] = buttonsLightMatrix[i];
				}
			}
		} else {
			System.err.println("buttonsLightMatrix length must be " + nbButtons);
		}
	}

	// We change the next LCD Value, before updating physically the pads and
	// buttons (updateAllLeds will do the job)
	public void updatelcdMessageNoBlink(String msg) {
		// Stages steady LCD text; nothing is shown until updateAllLeds.
		NextlcdMessageStatus = 1;
		NextlcdMessage = msg;
	}

	public void updatelcdMessageNoBlink(int msg) {
		NextlcdMessageStatus = 1;
		NextlcdMessage = String.valueOf(msg);

	}

	/**
	 * Stages blinking LCD text for the next updateAllLeds.
	 */
	public void updatelcdDisplayBlink(String msg) {
		NextlcdMessageStatus = blinkCode;
		NextlcdMessage = msg;
	}

	public void updatelcdDisplayBlink(int msg) {
		NextlcdMessageStatus = blinkCode;
		NextlcdMessage = String.valueOf(msg);

	}

	/// /////////////
	// LOGO
	// /////////////

	public void logo(byte color) {
		// The logo LED is set with CC 99 on channel 0 using the pad-mapped colour, and only when
		// the index changed since the last call.
		if (hasALogoLed) {
			if (color != currentLogoColor) {
				if (Global.displayMessagesToController)
					System.out.println("CCCCC-Logo LED-CCCCC");
				currentLogoColor = color;

				controllerBus.sendControllerChange(0, 99, colorMatrixPads[color]);
			}
		}
	}

	/// /////////////
	// Incoming message from controller
	// /////////////

	public void noteOnFromDevice(int channel, int pitch, byte velocity) {
		// Turns a note-on from the device into Papp.controllerPadPressed with a 1-based pad
		// number; events before startup has finished are ignored, and duplicate presses are
		// dropped.
		if (Papp.startupFinished) {

			if (maschineFamily) {
				// A note-on with velocity 0 is logged and dropped, not treated as a release.
				if (velocity > 0) {
					// maschineFamily notes 0..nbPad-1 map directly to pads 1..nbPad.
					if ((pitch >= 0) && (pitch <= nbPad - 1)) {
						if (padsPressed[pitch] == false) {
							padsPressed[pitch] = true;
							padsPressedQty++;
							Papp.controllerPadPressed(pitch + 1, velocity);
						} else {
							System.err.println("Pad Pressed already, cannot be pressed again");
						}
					}
				} else {
					System.err.println("Ignoring a Note On message with Velocity 0 with Maschine");
				}
			}
			if (launchPadFamily) {
				if (velocity > 0) {
					// returnLPpad gives -1 for notes that are not pads, and those are skipped.
					if (returnLPpad(pitch) >= 1) {
						if (padsPressed[returnLPpad(pitch) - 1] == false) {
							padsPressed[returnLPpad(pitch) - 1] = true;
							padsPressedQty++;
							Papp.controllerPadPressed(returnLPpad(pitch), velocity);
						} else {
							System.err.println("Pad Pressed already, cannot be pressed again");
						}
					}
				} else {
					System.err.println("Ignoring a Note On message with Velocity 0 with Launchpad");
				}

				if (pushFamily) {
					if (velocity > 0) {
						if (returnPushpad(pitch) >= 1) {
							if (padsPressed[returnPushpad(pitch) - 1] == false) {
								padsPressed[returnPushpad(pitch) - 1] = true;
								padsPressedQty++;
								Papp.controllerPadPressed(returnPushpad(pitch), velocity);
							} else {
								System.err.println("Pad Pressed already, cannot be pressed again");
							}
						}
					} else {
						System.err.println("Ignoring a Note On message with Velocity 0 with Push");
					}
				}
			}
		}
	}

	/**
	 * Releases a held pad through Papp.controllerPadReleased; releases of pads not marked as held
	 * are logged and not passed on.
	 */
	public void noteOffFromDevice(int channel, int pitch, int velocity) {
		if ((Papp.startupFinished)) {
			if ((maschineFamily)) {
				if ((pitch >= 0) && (pitch <= nbPad - 1)) {
					if (padsPressed[pitch] == true) {
						padsPressed[pitch] = false;
						padsPressedQty--;
						Papp.controllerPadReleased(pitch + 1);
					} else {
						System.err.println("Pad was not pressed already, cannot be released");
					}
				}
			}
			if ((launchPadFamily)) {
				if (returnLPpad(pitch) >= 1) {
					if (padsPressed[returnLPpad(pitch) - 1] == true) {
						padsPressed[returnLPpad(pitch) - 1] = false;
						padsPressedQty--;
						Papp.controllerPadReleased(returnLPpad(pitch));
					} else {
						System.err.println("Pad was not pressed already, cannot be released");
					}
				}
			}
			if ((pushFamily)) {
				if (returnPushpad(pitch) >= 1) {
					if (padsPressed[returnPushpad(pitch) - 1] == true) {
						padsPressed[returnPushpad(pitch) - 1] = false;
						padsPressedQty--;
						Papp.controllerPadReleased(returnPushpad(pitch));
					} else {
						System.err.println("Pad was not pressed already, cannot be released");
					}
				}
			}
		}
	}

	/**
	 * Decodes control changes per family. For maschineFamily: buttons, knobs, encoder steps,
	 * sustain pedal and touch strip. For pushFamily: buttons, emulated encoder, pedal and mode
	 * recovery. For launchPadFamily: buttons and emulated encoder. Value 127 is a press and 0 a
	 * release.
	 */
	public void controllerChangeFromDevice(int channel, int number, byte value) {
		if ((Papp.startupFinished)) {
			if ((maschineFamily)) {
				// Buttons
				if ((number >= 0) && (number <= nbButtons - 1)) {
					// maschineFamily buttons use CC 0-18, with 127 for pressed and 0 for released;
					// other values are ignored.
					if (value == 127) {
						if (buttonsPressed[number] == false) {
							buttonsPressed[number] = true;
							buttonsPressedQty++;
							Papp.controllerButtonPressed(number);
						} else {
							System.err.println("Button Pressed already, cannot be pressed again");
						}
					}
					if (value == 0) {
						if (buttonsPressed[number] == true) {
							buttonsPressed[number] = false;
							buttonsPressedQty--;
							Papp.controllerButtonReleased(number);
						} else {
							System.err.println("Button was not pressed already, cannot be released");
						}
					}
				}

				// knob1
				if (number == 21) {
					// Knob values on CC 21 and 22 are passed on and kept.
					Papp.controllerKnob1Turned(value);
					knob1Value = value;
				}

				// knob2
				if (number == 22) {
					Papp.controllerKnob2Turned(value);
					knob2Value = value;
				}

				// Physical encoder
				if (hasAPhysicalEncoder) {
					// A physical encoder sends CC 87 with 0x3F for one step down and 0x41 for one
					// step up.
					if (!needToFilterEncoderMessagesMSCH) {
						if ((number == 87) && (value == (byte) 0x3f)) {
							Papp.controllerEncoderTurned(-1);
						}
						if ((number == 87) && (value == (byte) 0x41)) {
							Papp.controllerEncoderTurned(1);
						}
					} else {
						// We use the system time
						if ((number == 87) && (value == (byte) 0x3f)) {
							long temp = System.currentTimeMillis();
							// If the lsat encoder message was recieved more than 100ms ago
							if ((temp - systemTime) > 100) {
								// A step is passed on only if more than 100 ms passed since the
								// last step that was passed on. Steps at 1000, 1050 and 1120 ms
								// give two calls: 1050 is 50 ms after 1000, and 1120 is 120 ms
								// after it.
								Papp.controllerEncoderTurned(-1);
								systemTime = temp;
							} else {
								System.out.println("Filtering too fast encoder messages with Maschine");
							}
						}
						if ((number == 87) && (value == (byte) 0x41)) {
							long temp = System.currentTimeMillis();
							// If the lsat encoder message was recieved more than 100ms ago
							if ((temp - systemTime) > 100) {
								Papp.controllerEncoderTurned(1);
								systemTime = temp;
							} else {
								System.out.println("Filtering too fast encoder messages with Maschine");
							}
						}
					}
				} else {
					// Without a physical encoder, presses on CC 87 and 88 act as one step down and
					// one step up.
					if ((number == 87) && (value == (byte) 0x7f)) {
						Papp.controllerEncoderTurned(-1);
					}
					if ((number == 88) && (value == (byte) 0x7f)) {
						Papp.controllerEncoderTurned(1);
					}
				}

				// Pedal on maschine
				if (acceptPedalMSCH) {
					// Sustain pedal on CC 90, only for profiles with acceptPedalMSCH.
					if ((number == 90) && (value == (byte) 0x7f)) {
						if (sustainPedalPressed == false) {
							sustainPedalPressed = true;
							Papp.controllerSustainPedal(1);
						} else {
							System.err.println("Sustain Pedal Pressed already, cannot be pressed again");
						}
					}
					if ((number == 90) && (value == 0)) {
						if (sustainPedalPressed == true) {
							sustainPedalPressed = false;
							Papp.controllerSustainPedal(0);
						} else {
							System.err.println("Sustain Pedal was not pressed already, cannot be released");
						}
					}
				}

				// Strip at the top of the maschine
				if (hasAStrip) {
					// Strip position on CC 100 is passed through; CC 101 reports touch (127) and
					// release (0), each passed on once.
					if (number == 100) {
						Papp.stripValue(value);
					}
					if (number == 101) {
						if ((value == (byte) 0x7F) && (stripPressed == false)) {
							Papp.stripPressed(1);
							stripPressed = true;
						}
						if ((value == 0) && (stripPressed == true)) {
							Papp.stripPressed(-1);
							stripPressed = false;
						}
					}
				}
			} // End if Maschine

			if ((pushFamily)) {

				// Buttons management for push

				if (value == (byte) 0x7f) {
					// Button presses are mapped with returnPushbutton; -1 means the CC is not a
					// button.
					if (returnPushbutton(number) >= 0) {
						if (buttonsPressed[returnPushbutton(number)] == false) {
							buttonsPressed[returnPushbutton(number)] = true;
							buttonsPressedQty++;
							Papp.controllerButtonPressed(returnPushbutton(number));
						} else {
							System.err.println("Button Pressed already, cannot be pressed again");
						}
					}

					// Without a physical encoder, presses on CC 22 and 23 act as encoder steps,
					// matching the LEDs that outputLeftEncoder and outputRightEncoder drive.
					if (!hasAPhysicalEncoder) {
						// Encoder bottom - emulate physical knob
						if (number == 22) {
							Papp.controllerEncoderTurned(-1);
						}
						if (number == 23) {
							Papp.controllerEncoderTurned(1);
						}
					}
				}

				if (number == 59) {
					// Any CC 59 while the device is flagged as out of user mode retries recovery,
					// so a user can trigger it again.
					if (needToPutPushBackInUserMode == true) {
						System.out.println(
								"Now trying to recover Push to continue to use KordsKontrol; if it fails, press the User button again once your DAW will have stopped to access Push as a control surface");
						recovery();
					}
				}

				// Pedal on push

				if ((number == 90) && (value == (byte) 0x7f)) {
					if (sustainPedalPressed == false) {
						sustainPedalPressed = true;
						Papp.controllerSustainPedal(1);
					} else {
						System.err.println("Sustain Pedal Pressed already, cannot be pressed again");
					}
				}
				if ((number == 90) && (value == 0)) {
					if (sustainPedalPressed == true) {
						sustainPedalPressed = false;
						Papp.controllerSustainPedal(0);
					} else {
						System.err.println("Sustain Pedal was not pressed already, cannot be released");
					}
				}

				// Buttons release
				if (value == 0) {
					if (returnPushbutton(number) >= 0) {
						if (buttonsPressed[returnPushbutton(number)] == true) {
							buttonsPressed[returnPushbutton(number)] = false;
							buttonsPressedQty--;
							Papp.controllerButtonReleased(returnPushbutton(number));
						} else {
							System.err.println("Button was not pressed already, cannot be released");
						}
					}
				}

			} // end Push

			// Start of LaunchPad

			if (launchPadFamily) {

				// Button Pressed
				if (value == (byte) 0x7f) {
					// returnLPbutton maps the top row and the right column; CC 93 and 94 (or 106
					// and 107) are not buttons but the encoder steps below.
					if (returnLPbutton(number) >= 0) {
						if (buttonsPressed[returnLPbutton(number)] == false) {
							buttonsPressed[returnLPbutton(number)] = true;
							buttonsPressedQty++;
							Papp.controllerButtonPressed(returnLPbutton(number));
						} else {
							System.err.println("Button Pressed already, cannot be pressed again");
						}
					}

					if (!launchPadTopRowDifferent) {
						// Encoder
						if (number == 93) {
							Papp.controllerEncoderTurned(-1);
						}
						if (number == 94) {
							Papp.controllerEncoderTurned(1);
						}
					} else {
						// Encoder
						if (number == 106) {
							Papp.controllerEncoderTurned(-1);
						}
						if (number == 107) {
							Papp.controllerEncoderTurned(1);
						}
					}
				}

				// Buttons release
				if (value == 0) {
					if (returnLPbutton(number) >= 0) {
						if (buttonsPressed[returnLPbutton(number)] == true) {
							buttonsPressed[returnLPbutton(number)] = false;
							buttonsPressedQty--;
							Papp.controllerButtonReleased(returnLPbutton(number));
						} else {
							System.err.println("Button was not pressed already, cannot be released");
						}
					}
				}

			} // End Launchpad
		}
	}

	/**
	 * Handles raw messages: padKONTROL sysex acknowledgements and events, polyphonic aftertouch
	 * from any profile, and mode-change sysex from launchPadFamily and pushFamily, which can
	 * trigger recovery.
	 */
	public void midiMessageFromDevice(MidiMessage message) {
		if ((Global.controller.equals("padKONTROL") == true) && (message instanceof SysexMessage)) {
			// Known acknowledgements are matched on the whole message as a hex string; anything
			// else is read as an event.
			if (Util.ByteToHexStringNoSpace(message.getMessage()).equals(NMIOOK)) {
				System.out.println("padKONTROL Native Mode In request OK");
			} else if (Util.ByteToHexStringNoSpace(message.getMessage()).equals(NEXITOK)) {
				System.out.println("padKONTROL Native Mode Out request OK");
			} else if (Util.ByteToHexStringNoSpace(message.getMessage()).equals(NMCOMOK)) {
				System.out.println("padKONTROL Com 1 OK");
			} else if (Util.ByteToHexStringNoSpace(message.getMessage()).equals(NMCOMNOK)) {
				System.err.println("Issue with padKONTROL Com 1 communication protocol");
			} else if (Util.ByteToHexStringNoSpace(message.getMessage()).equals(NMCOM2OK)) {
				// padKONTROL Com 2 OK: nothing to do
			} else if (Util.ByteToHexStringNoSpace(message.getMessage()).equals(NMCOM2NOK)) {
				System.err.println("Issue with padKONTROL Com 2 communication protocol");
			} else {

				// Byte 5 gives the kind of event, bytes 6 and 7 its data

				if ((Papp.startupFinished)) {

					// Events need at least 8 bytes: byte 5 is the kind of event, and bytes 6 and 7
					// are its data.
					if (message.getMessage().length >= 8) {
						byte byte5 = Util.toByte(message.getMessage()[5] & 0xff,
								"message.getMessage()[5] & 0xFF in PadKontrol");
						byte byte6 = Util.toByte(message.getMessage()[6] & 0xff,
								"message.getMessage()[6] & 0xFF in PadKontrol");
						byte byte7 = Util.toByte(message.getMessage()[7] & 0xff,
								"message.getMessage()[7] & 0xFF in PadKontrol");

						switch (byte5) {
						case 0x45:
							// Kind 0x45: byte6 0x40-0x4F is a press of the pad at padTable[byte6 -
							// 0x40] with velocity byte7, and byte6 0x00-0x0F is the release of
							// padTable[byte6]; so byte6 0x42 and 0x02 use the same table entry.
							if ((byte6 >= 0x40) && (byte6 <= 0x4F)) {
								// Pad pressed
								// byte6 defines the pad (range of 0x40 -> 0x4F)
								// byte7 (range of 0-7F) defines the velocity of the hit
								int padNumber = padTable[byte6 - 0x40];
								byte velocity = Util.toByte(byte7, "PadKontrol midiMessage byte");
								if (padsPressed[padNumber - 1] == false) {
									padsPressed[padNumber - 1] = true;
									padsPressedQty++;

									Papp.controllerPadPressed(padNumber, velocity);
								} else {
									System.err.println("Pad Pressed already, cannot be pressed again");
								}
							} else if ((byte6 >= 0x00) && (byte6 <= 0xF)) {
								// Pad released
								// byte6 defines the pad (range of 0x00 -> 0x0F)
								int padNumber = padTable[byte6];
								if (padsPressed[padNumber - 1] == true) {
									padsPressed[padNumber - 1] = false;
									padsPressedQty--;

									Papp.controllerPadReleased(padNumber);
								} else {
									System.err.println("Pad was not pressed already, cannot be released");
								}
							}
							break;
						case 0x43:
							// Encoder
							if (byte7 == 0x01) {
								// Kind 0x43: byte7 1 is one step up, 0x7F one step down.
								byte direction = 1;
								Papp.controllerEncoderTurned(direction);
							} else if (byte7 == 0x7F) {
								byte direction = -1;
								Papp.controllerEncoderTurned(direction);
							}
							break;
						case 0x47:
							// SUSTAIN PEDAL
							if (byte7 == 0x00) {
								if (sustainPedalPressed == true) {
									sustainPedalPressed = false;
									Papp.controllerSustainPedal(0);
								} else {
									System.err.println("Sustain Pedal was not pressed already, cannot be released");
								}
							} else if (byte7 == 0x7F) {
								if (sustainPedalPressed == false) {
									sustainPedalPressed = true;
									Papp.controllerSustainPedal(1);
								} else {
									System.err.println("Sustain Pedal Pressed already, cannot be pressed again");
								}
							}
							break;
						case 0x48:
							// Button Pressed
							if (byte7 == 0x7F) {
								// Kind 0x48: byte6 up to 18 is the button index used as it is;
								// 0x20 is the XY pad.
								if (byte6 <= 18) {
									if (buttonsPressed[byte6] == false) {
										buttonsPressed[byte6] = true;
										buttonsPressedQty++;
										Papp.controllerButtonPressed(byte6);
									} else {
										System.err.println("Button Pressed already, cannot be pressed again");
									}
								} else if (byte6 == 0x20) {
									// The XY pad has been pressed

									if (byte7 == 0x7F) {
										xyPadPressed = true;
									}
									Papp.controllerXYPadPressure(1);
								}
							}
							// Button released
							else if (byte7 == 0) {
								if (byte6 <= 18) {
									if (buttonsPressed[byte6] == true) {
										buttonsPressed[byte6] = false;
										buttonsPressedQty--;
										Papp.controllerButtonReleased(byte6);
									} else {
										System.err.println("Button was not pressed already, cannot be released");
									}
								} else if (byte6 == 0x20) {
									if (xyPadPressed == true) {
										xyPadPressed = false;

										Papp.controllerXYPadPressure(-1);
									} else {
										System.err.println("XYPad was not pressed already, cannot be released");
									}
								}
							}

							break;
						case 0x49:
							// KNOB CASE
							// byte6 tells which knob is turned, byte7 its value
							byte knobValue = byte7;
							// Kind 0x49: byte6 0 or 1 chooses the knob, and byte7 is its value.
							if (byte6 == 0) {
								Papp.controllerKnob1Turned(knobValue);
								knob1Value = knobValue;
							} else if (byte6 == 1) {
								Papp.controllerKnob2Turned(knobValue);
								knob2Value = knobValue;
							}
							break;
						// JOYSTICK CASE
						case 0x4B:
							// byte6 is the position X, byte7 the position Y
							byte xPadValue = byte6;
							// Kind 0x4B: byte6 and byte7 are the X and Y positions.
							byte yPadValue = byte7;
							Papp.controllerXYPad(xPadValue, yPadValue);
							break;
						}
					} else {
						// Short sysex is logged and dropped.
						System.out
								.println("Incomplete SYSEX received from padKontrol, can be caused by an unplugged device: "
										+ Util.ByteToHexStringNoSpace(message.getMessage()));
					}
				}
			}
		}

		// Status bytes 0xA0-0xAF are polyphonic aftertouch. As signed Java bytes they are -96 to
		// -81, so adding 96 gives channel 0-15; 0xA3 is -93, which gives channel 3.
		if (message.getMessage()[0] >= (byte) 0xA0 && message.getMessage()[0] <= (byte) 0xAF) {
			// Polyphonic aftertouch status byte (0xA0 to 0xAF), converted into the channel
			polyphonicAftertouchFromDevice(message.getMessage()[0] + 96, message.getMessage()[1],
					message.getMessage()[2]);
		}

		if (launchPadFamily) {
			if (message instanceof SysexMessage) {
				// Echoes of the mode strings this class sends are ignored.
				if (!((Util.ByteToHexStringNoSpace(message.getMessage()).equals(LPProgrammerModeCode))
						|| (Util.ByteToHexStringNoSpace(message.getMessage()).equals(LPProgrammerModeLayoutAnswerModeCode))
						|| (Util.ByteToHexStringNoSpace(message.getMessage()).equals(LPLiveModeCode)))) {
					// A layout answer for this model without the DAW-layout marker means the
					// device is back in standalone use. If it had been seen in DAW mode, recovery
					// runs once and the flag is cleared.
					if (!Util.ByteToHexStringNoSpace(message.getMessage()).contains(LPDAWLayoutStart)
							&& Util.ByteToHexStringNoSpace(message.getMessage()).contains(LayoutAnswerConcernsThisLP)) {
						// Answer to the read layout request
						if (needToPutLPbackInStandalonemode) {
							System.out.println("LaunchPad is back to Standalone mode");
							recovery();
							needToPutLPbackInStandalonemode = false;
						}
					} else if (Util.ByteToHexStringNoSpace(message.getMessage()).contains(LPDAWLayoutStart)) {
						// DAW layout seen: the message is printed once and the flag is set, so the
						// next standalone answer to the poll triggers recovery.
						if (!needToPutLPbackInStandalonemode) {
							System.out.println(
									"LaunchPad has been switched to DAW mode: please ensure to disactivate the LaunchPad as a Control Surface in your DAW to continue to use KordsKontrol");
							needToPutLPbackInStandalonemode = true;
						}
					}
				}
			}
		}

		if (pushFamily) {
			if (message instanceof SysexMessage) {

				// The device echoing user mode clears the recovery flag.
				if (Util.ByteToHexStringNoSpace(message.getMessage()).equals(USERMODEPUSH2)) {
					System.out.println("Push2 confirms User Mode");
					if (needToPutPushBackInUserMode == true) {
						System.out.println("Push confirms going back to User mode");
						needToPutPushBackInUserMode = false;
					}
				}

				// Live or dual mode: the flag is set and recovery is tried at once; CC 59 can
				// retry it later.
				if (Util.ByteToHexStringNoSpace(message.getMessage()).equals(LIVEMODEPUSH2)
						|| Util.ByteToHexStringNoSpace(message.getMessage()).equals(DUALMODEPUSH2)) {
					System.out.println(
							"Push2 is no more in User Mode; please : please ensure to disactivate the LaunchPad as a Control Surface in your DAW to continue to use KordsKontrol without issues");
					needToPutPushBackInUserMode = true;
					System.out.println(
							"Now trying to recover Push to continue to use KordsKontrol; if it fails, press the User button once your DAW will have stopped to access Push as a control surface");
					recovery();
				}
			}
		}
	}

	/**
	 * Re-runs Init (mode sysex, cleared state, splash). Once startup is done it asks Papp to
	 * re-run its current mode setup, and it then sends the staged Next frame with updateAllLeds.
	 */
	public void recovery() {
		Init();
		if (Papp.startupFinished) {
			Papp.currentModeInit();
		}

		updateAllLeds();
	}

	/**
	 * Passes aftertouch on with a 1-based pad number: returnLPpad or returnPushpad for those
	 * families, note + 1 for maschineFamily. Profiles with controllerSendAftertouch false only log
	 * it.
	 */
	public void polyphonicAftertouchFromDevice(int channel, int number, byte value) {
		if (Papp.startupFinished) {
			if (controllerSendAftertouch) {
				if ((launchPadFamily)) {
					Papp.controllerPolyphonicAftertouch(returnLPpad(number), value);
				}
				if ((pushFamily)) {
					Papp.controllerPolyphonicAftertouch(returnPushpad(number), value);
				}
				if ((maschineFamily)) {
					Papp.controllerPolyphonicAftertouch(number + 1, value);
				}
			} else {
				System.err.println("Received a polyphonic aftertouch message for a controller declared as not compatible");
			}
		}
	}

	// ////////////////////
	// UDP Remote
	// ///////////////////

	public void messageFromUDP(byte[] message, int length) {

		// Decodes remote packets by first byte and exact length. 0 is a pad [0, pad 1..nbPad,
		// velocity, where 0 releases]; 1 is a button [1, button 1..19, 127 press or 0 release]; 2
		// is the encoder [2, 0 down or 1 up]; 3 is the XY position [3, x, y]; 4 is the XY press
		// [4, 0 release or 1 press]; 5 is reset [5]. Packets that match no rule are ignored.
		if (Papp.startupFinished) {
			// first byte 0 is for the pad
			if ((message[0] == 0) && (length == 3) && (message[1] > 0) && (message[1] < nbPad + 1)) {
				if (message[2] == 0) {
					if (padsPressed[message[1] - 1] == true) {
						padsPressed[message[1] - 1] = false;
						padsPressedQty--;
						Papp.controllerPadReleased(message[1]);
					} else {
						System.err.println("Pad was not pressed already, cannot be released");
					}
				}
				if ((message[2] > 0) && (message[2] < 128)) {
					if (padsPressed[message[1] - 1] == false) {
						padsPressed[message[1] - 1] = true;
						padsPressedQty++;
						Papp.controllerPadPressed(message[1], message[2]);
					} else {
						System.err.println("Pad Pressed already, cannot be pressed again");
					}
				}
			}

			// byte 1 is for Button
			if ((message[0] == 1) && (length == 3) && (message[1] > 0) && (message[1] < nbButtons + 1)) {

				// Button numbers arrive 1-based and are passed on 0-based, so packet [1, 3, 127]
				// presses button 2.
				if (message[2] == 127) {
					if (buttonsPressed[message[1] - 1] == false) {
						buttonsPressed[message[1] - 1] = true;
						buttonsPressedQty++;
						Papp.controllerButtonPressed(message[1] - 1);
					} else {
						System.err.println("Button Pressed already, cannot be pressed again");
					}
				}
				if (message[2] == 0) {
					if (buttonsPressed[message[1] - 1] == true) {
						buttonsPressed[message[1] - 1] = false;
						buttonsPressedQty--;
						Papp.controllerButtonReleased(message[1] - 1);
					} else {
						System.err.println("Button was not pressed already, cannot be released");
					}
				}
			}

			// byte 2 is for encoder
			if ((message[0] == 2) && (length == 2)) {
				if (message[1] == 0) {
					Papp.controllerEncoderTurned(-1);
				}
				if (message[1] == 1) {
					Papp.controllerEncoderTurned(1);
				}
			}

			// byte 3 is for joystick
			if ((message[0] == 3) && (length == 3)) {
				Papp.controllerXYPad(message[1], message[2]);
			}

			// byte 4 is for joystick press/release
			if ((message[0] == 4) && (length == 2)) {
				if (message[1] == 0) {
					Papp.controllerXYPadPressure(-1);
				}
				if (message[1] == 1) {
					Papp.controllerXYPadPressure(1);
				}
			}

			// byte 5 is for controller reset
			if ((message[0] == 5) && (length == 1)) {
				// Reset releases everything still held.
				System.out.println("Reset Controller");
				resetController();
			}

		}
	}

	/**
	 * Releases every held pad, button, sustain pedal and XY pad and sends the matching release
	 * callbacks, so Papp keeps nothing held after the link drops.
	 */
	public void resetController() {
		// We release any pad and buttons pressed during a potential disconnection
		for (int pitch = 0; pitch <= nbPad - 1; pitch++) {
			if (padsPressed[pitch] == true) {
				padsPressed[pitch] = false;
				padsPressedQty--;
				Papp.controllerPadReleased(pitch + 1);
			}
		}
		for (int number = 0; number <= nbButtons - 1; number++) {
			if (buttonsPressed[number] == true) {
				buttonsPressed[number] = false;
				buttonsPressedQty--;
				Papp.controllerButtonReleased(number);
			}
		}
		if (sustainPedalPressed == true) {
			sustainPedalPressed = false;
			Papp.controllerSustainPedal(0);
		}
		if (xyPadPressed == true) {
			xyPadPressed = false;
			Papp.controllerXYPadPressure(-1);
		}
	}

	// /////////////////////////////////////
	// Conversion between the controller note / CC numbers
	// and the pad / button indexes

	public int returnLPpad(int pitch) {
		// Maps a launchPadFamily note (tens digit = row 1-8, units digit = column 1-8) to a
		// 1-based pad in four 4x4 quarters. Columns 1-4 of rows 1-4 give pads 1-16, columns 5-8
		// give 17-32, and rows 5-8 give 33-48 and 49-64. So 11 gives 1, 15 gives 17 (15 + 2), 21
		// gives 5, 55 gives 49 (55 - 6), and 88 gives 64. Notes ending in 9 or 0, and any other
		// value, give -1.
		int pitcht = 0;
		boolean ok = false;
		if (pitch >= 11 && pitch <= 14) {
			pitcht = pitch - 10;
			ok = true;
		}
		if (pitch >= 15 && pitch <= 18) {
			pitcht = pitch + 2;
			ok = true;
		}

		if (pitch >= 21 && pitch <= 24) {
			pitcht = pitch - 16;
			ok = true;
		}
		if (pitch >= 25 && pitch <= 28) {
			pitcht = pitch - 4;
			ok = true;
		}

		if (pitch >= 31 && pitch <= 34) {
			pitcht = pitch - 22;
			ok = true;
		}
		if (pitch >= 35 && pitch <= 38) {
			pitcht = pitch - 10;
			ok = true;
		}

		if (pitch >= 41 && pitch <= 44) {
			pitcht = pitch - 28;
			ok = true;
		}
		if (pitch >= 45 && pitch <= 48) {
			pitcht = pitch - 16;
			ok = true;
		}

		if (pitch >= 51 && pitch <= 54) {
			pitcht = pitch - 18;
			ok = true;
		}
		if (pitch >= 55 && pitch <= 58) {
			pitcht = pitch - 6;
			ok = true;
		}

		if (pitch >= 61 && pitch <= 64) {
			pitcht = pitch - 24;
			ok = true;
		}

		if (pitch >= 65 && pitch <= 68) {
			pitcht = pitch - 12;
			ok = true;
		}

		if (pitch >= 71 && pitch <= 74) {
			pitcht = pitch - 30;
			ok = true;
		}
		if (pitch >= 75 && pitch <= 78) {
			pitcht = pitch - 18;
			ok = true;
		}

		if (pitch >= 81 && pitch <= 84) {
			pitcht = pitch - 36;
			ok = true;
		}
		if (pitch >= 85 && pitch <= 88) {
			pitcht = pitch - 24;
			ok = true;
		}
		if (!ok) {
			pitcht = -1;
		}
		return pitcht;
	}

	public int returnPushpad(int pitch) {
		// Same quarter layout for pushFamily notes 36-99 in rows of eight: 36-39 give pads 1-4,
		// 40-43 give 17-20, 44-47 give 5-8, and so on up to 96-99, which give 61-64. So 68 gives
		// 33 and 72 gives 49; anything else gives -1.
		int pitcht = 0;
		boolean ok = false;
		if (pitch >= 36 && pitch <= 39) {
			pitcht = pitch - 35;
			ok = true;
		}
		if (pitch >= 40 && pitch <= 43) {
			pitcht = pitch - 23;
			ok = true;
		}

		if (pitch >= 44 && pitch <= 47) {
			pitcht = pitch - 39;
			ok = true;
		}
		if (pitch >= 48 && pitch <= 51) {
			pitcht = pitch - 27;
			ok = true;
		}

		if (pitch >= 52 && pitch <= 55) {
			pitcht = pitch - 43;
			ok = true;
		}
		if (pitch >= 56 && pitch <= 59) {
			pitcht = pitch - 31;
			ok = true;
		}

		if (pitch >= 60 && pitch <= 63) {
			pitcht = pitch - 47;
			ok = true;
		}
		if (pitch >= 64 && pitch <= 67) {
			pitcht = pitch - 35;
			ok = true;
		}

		if (pitch >= 68 && pitch <= 71) {
			pitcht = pitch - 35;
			ok = true;
		}
		if (pitch >= 72 && pitch <= 75) {
			pitcht = pitch - 23;
			ok = true;
		}

		if (pitch >= 76 && pitch <= 79) {
			pitcht = pitch - 39;
			ok = true;
		}
		if (pitch >= 80 && pitch <= 83) {
			pitcht = pitch - 27;
			ok = true;
		}

		if (pitch >= 84 && pitch <= 87) {
			pitcht = pitch - 43;
			ok = true;
		}
		if (pitch >= 88 && pitch <= 91) {
			pitcht = pitch - 31;
			ok = true;
		}

		if (pitch >= 92 && pitch <= 95) {
			pitcht = pitch - 47;
			ok = true;
		}
		if (pitch >= 96 && pitch <= 99) {
			pitcht = pitch - 35;
			ok = true;
		}
		if (!ok) {
			pitcht = -1;
		}
		return pitcht;
	}

	/**
	 * Inverse of returnLPpad for a 0-based pad index, used by outputPad. The index is first made
	 * 1-based, so index 16 is pad 17, which gives note 15, and index 63 gives 88; indexes outside
	 * 0-63 give 0.
	 */
	public int returnInvLPpad(int pitch) {
		int pitcht;
		// Pad index starts at 0
		pitch++;
		pitcht = 0;

		if (pitch >= 1 && pitch <= 4) {
			pitcht = pitch + 10;
		}
		if (pitch >= 17 && pitch <= 20) {
			pitcht = pitch - 2;
		}
		if (pitch >= 5 && pitch <= 8) {
			pitcht = pitch + 16;
		}
		if (pitch >= 21 && pitch <= 24) {
			pitcht = pitch + 4;
		}
		if (pitch >= 9 && pitch <= 12) {
			pitcht = pitch + 22;
		}
		if (pitch >= 25 && pitch <= 28) {
			pitcht = pitch + 10;
		}
		if (pitch >= 13 && pitch <= 16) {
			pitcht = pitch + 28;
		}
		if (pitch >= 29 && pitch <= 32) {
			pitcht = pitch + 16;
		}

		if (pitch >= 33 && pitch <= 36) {
			pitcht = pitch + 18;
		}
		if (pitch >= 49 && pitch <= 52) {
			pitcht = pitch + 6;
		}
		if (pitch >= 37 && pitch <= 40) {
			pitcht = pitch + 24;
		}
		if (pitch >= 53 && pitch <= 56) {
			pitcht = pitch + 12;
		}

		if (pitch >= 41 && pitch <= 44) {
			pitcht = pitch + 30;
		}
		if (pitch >= 57 && pitch <= 60) {
			pitcht = pitch + 18;
		}

		if (pitch >= 45 && pitch <= 48) {
			pitcht = pitch + 36;
		}
		if (pitch >= 61 && pitch <= 64) {
			pitcht = pitch + 24;
		}

		return pitcht;
	}

	/**
	 * Inverse of returnPushpad for a 0-based index: index 0 gives note 36, and index 32 (pad 33)
	 * gives 68. Indexes outside 0-63 give 0.
	 */
	public int returnInvPushpad(int pitch) {
		int pitcht;
		// Pad index starts at 0
		pitch++;
		pitcht = 0;

		if (pitch >= 1 && pitch <= 4) {
			pitcht = pitch + 35;
		}
		if (pitch >= 17 && pitch <= 20) {
			pitcht = pitch + 23;
		}
		if (pitch >= 5 && pitch <= 8) {
			pitcht = pitch + 39;
		}
		if (pitch >= 21 && pitch <= 24) {
			pitcht = pitch + 27;
		}
		if (pitch >= 9 && pitch <= 12) {
			pitcht = pitch + 43;
		}
		if (pitch >= 25 && pitch <= 28) {
			pitcht = pitch + 31;
		}
		if (pitch >= 13 && pitch <= 16) {
			pitcht = pitch + 47;
		}
		if (pitch >= 29 && pitch <= 32) {
			pitcht = pitch + 35;
		}

		if (pitch >= 33 && pitch <= 36) {
			pitcht = pitch + 35;
		}

		if (pitch >= 49 && pitch <= 52) {
			pitcht = pitch + 23;
		}
		if (pitch >= 37 && pitch <= 40) {
			pitcht = pitch + 39;
		}
		if (pitch >= 53 && pitch <= 56) {
			pitcht = pitch + 27;
		}

		if (pitch >= 41 && pitch <= 44) {
			pitcht = pitch + 43;
		}
		if (pitch >= 57 && pitch <= 60) {
			pitcht = pitch + 31;
		}

		if (pitch >= 45 && pitch <= 48) {
			pitcht = pitch + 47;
		}
		if (pitch >= 61 && pitch <= 64) {
			pitcht = pitch + 35;
		}

		return pitcht;
	}

	// Buttons
	public int returnLPbutton(int pitch) {
		// Maps a launchPadFamily CC to a button index. The top row 91, 92, 95, 96, 97, 98 (or 104,
		// 105, 108-111 when launchPadTopRowDifferent) gives 11, 12, 13, 14, 3, 6. The right column
		// 89, 79 ... 19 gives 8, 15, 5, 4, 7, 18, 17, 16. Other values give -1, including 93 and
		// 94, which controllerChangeFromDevice treats as encoder steps.
		int but = 0;
		boolean ok = false;

		if (!launchPadTopRowDifferent) {

			// Standard top row
			if (pitch == 91) { // up arrow
				but = 11;
				ok = true;
			}
			if (pitch == 92) { // down arrow
				but = 12;
				ok = true;
			}
			if (pitch == 95) {// return
				but = 13;
				ok = true;
			}
			if (pitch == 96) {// esc
				but = 14;
				ok = true;
			}
			if (pitch == 97) {// 1st button top row
				but = 3;
				ok = true;
			}
			if (pitch == 98) {// 2nd button top row
				but = 6;
				ok = true;
			}

		} else {

			// Alternate top row
			if (pitch == 104) {// up arrow
				but = 11;
				ok = true;
			}
			if (pitch == 105) {// down arrow
				but = 12;
				ok = true;
			}
			if (pitch == 108) {// return
				but = 13;
				ok = true;
			}
			if (pitch == 109) {// esc
				but = 14;
				ok = true;
			}
			if (pitch == 110) {// 1st button top row
				but = 3;
				ok = true;
			}
			if (pitch == 111) {// 2nd button top row
				but = 6;
				ok = true;
			}

		}

		// Right column
		if (pitch == 89) { // 1st button right column
			but = 8;
			ok = true;
		}
		if (pitch == 79) { // 2nd button right column
			but = 15;
			ok = true;
		}
		if (pitch == 69) { // 3rd button right column
			but = 5;
			ok = true;
		}
		if (pitch == 59) { // 4th button right column
			but = 4;
			ok = true;
		}
		if (pitch == 49) { // 5th button right column
			but = 7;
			ok = true;
		}
		if (pitch == 39) { // 6th button right column
			but = 18;
			ok = true;
		}
		if (pitch == 29) { // 7th button right column
			but = 17;
			ok = true;
		}
		if (pitch == 19) { // 8th button right column
			but = 16;
			ok = true;
		}
		if (!ok) {
			but = -1;
		}
		return but;
	}

	/**
	 * pushFamily version: CC 20, 21 and 24-27 give 11, 12, 13, 14, 3, 6, and CC 43 down to 36 give
	 * 8, 15, 5, 4, 7, 18, 17, 16; other values give -1.
	 */
	public int returnPushbutton(int pitch) {
		int but = 0;
		boolean ok = false;

		if (pitch == 20) { // up arrow
			but = 11;
			ok = true;
		}
		if (pitch == 21) { // down arrow
			but = 12;
			ok = true;
		}
		if (pitch == 24) {// return
			but = 13;
			ok = true;
		}
		if (pitch == 25) {// esc
			but = 14;
			ok = true;
		}

		if (pitch == 26) {// 1st button top row
			but = 3;
			ok = true;
		}
		if (pitch == 27) {// 2nd button top row
			but = 6;
			ok = true;
		}

		if (pitch == 43) { // 1st button right column
			but = 8;
			ok = true;
		}
		if (pitch == 42) { // 2nd button right column
			but = 15;
			ok = true;
		}
		if (pitch == 41) { // 3rd button right column
			but = 5;
			ok = true;
		}
		if (pitch == 40) { // 4th button right column
			but = 4;
			ok = true;
		}
		if (pitch == 39) { // 5th button right column
			but = 7;
			ok = true;
		}
		if (pitch == 38) { // 6th button right column
			but = 18;
			ok = true;
		}
		if (pitch == 37) { // 7th button right column
			but = 17;
			ok = true;
		}
		if (pitch == 36) { // 8th button right column
			but = 16;
			ok = true;
		}

		if (!ok) {
			but = -1;
		}
		return but;
	}

	/**
	 * Inverse of returnLPbutton, used by outputButton. Unmapped indexes give CC 0, and indexes 0,
	 * 1, 2, 9 and 10 also log an error.
	 */
	public int returnInvLPbut(int but) {
		// Buttons

		int pitch = 0;

		// Top Row
		if (but == 11) {
			if (!launchPadTopRowDifferent) {
				pitch = 91; // up arrow
			} else {
				pitch = 104;
			}
		}
		if (but == 12) {
			if (!launchPadTopRowDifferent) {
				pitch = 92; // down arrow
			} else {
				pitch = 105; // down arrow
			}
		}
		if (but == 13) {
			if (!launchPadTopRowDifferent) {
				pitch = 95; // return
			} else {
				pitch = 108; // return
			}
		}
		if (but == 14) {
			if (!launchPadTopRowDifferent) {
				pitch = 96; // esc
			} else {
				pitch = 109; // esc
			}
		}
		if (but == 3) {
			if (!launchPadTopRowDifferent) {
				pitch = 97; // 1st button top row
			} else {
				pitch = 110; // 1st button top row
			}
		}
		if (but == 6) {
			if (!launchPadTopRowDifferent) {
				pitch = 98; // 2nd button top row
			} else {
				pitch = 111; // 2nd button top row
			}
		}

		// Right Column

		if (but == 8) {
			pitch = 89; // 1st button under the encoder
		}
		if (but == 15) {
			pitch = 79; // 2nd button under the encoder
		}
		if (but == 5) {
			pitch = 69; // 3rd button under the encoder
		}
		if (but == 4) {
			pitch = 59; // 4th button under the encoder
		}
		if (but == 7) {
			pitch = 49; // 5th button under the encoder
		}
		if (but == 18) {
			pitch = 39; // 6th button under the encoder
		}
		if (but == 17) {
			pitch = 29; // 7th button under the encoder
		}
		if (but == 16) {
			pitch = 19; // 8th button under the encoder
		}

		if (but == 2 || but == 0 || but == 1 || but == 9 || but == 10) {
			System.err
					.println("Trying to access a Button 2/0/1/9/10 with 64 pads Controller - This button is not existing with this kind of controller - This will result in a CC0 message");
		}

		return pitch;
	}

	/**
	 * Inverse of returnPushbutton, with the same rule for unmapped indexes.
	 */
	public int returnInvPushbut(int but) {
		// Buttons

		int pitch = 0;

		// Top Row
		if (but == 11) {
			pitch = 20; // up arrow
		}
		if (but == 12) {
			pitch = 21; // down arrow
		}
		if (but == 13) {
			pitch = 24; // return
		}
		if (but == 14) {
			pitch = 25; // esc
		}
		if (but == 3) {
			pitch = 26; // 1st button top row
		}
		if (but == 6) {
			pitch = 27; // 2nd button top row
		}

		// Right Column

		if (but == 8) {
			pitch = 43; // 1st button under the encoder
		}
		if (but == 15) {
			pitch = 42; // 2nd button under the encoder
		}
		if (but == 5) {
			pitch = 41; // 3rd button under the encoder
		}
		if (but == 4) {
			pitch = 40; // 4th button under the encoder
		}
		if (but == 7) {
			pitch = 39; // 5th button under the encoder
		}
		if (but == 18) {
			pitch = 38; // 6th button under the encoder
		}
		if (but == 17) {
			pitch = 37; // 7th button under the encoder
		}
		if (but == 16) {
			pitch = 36; // 8th button under the encoder
		}

		if (but == 2 || but == 0 || but == 1 || but == 9 || but == 10) {
			System.err
					.println("Trying to access a Button 2/0/1/9/10 with 64 pads Controller - This button is not existing with this kind of controller - This will result in a CC0 message");
		}

		return pitch;
	}

	/////////////////
	// UPD SECITON
	/////////////////

	public void sendStringtoUDP(String outMsg) {
		// Sends packet type 6 followed by the text's bytes in the platform default charset, so
		// "C4" becomes [6, 'C', '4'].
		System.out.println("Sending String to UPD: " + outMsg);
		byte[] first = { 6 };

		byte[] second = outMsg.getBytes();
		int length = first.length + second.length;
		byte[] result = new byte[length];
		System.arraycopy(first, 0, result, 0, first.length);
		System.arraycopy(second, 0, result, first.length, second.length);

		UDPserver.sendToRemote(result);
	}

	/**
	 * Sends packet type 7 with the mode cut to one byte.
	 */
	public void sendModetoUDP(int mode) {
		System.out.println("Sending Mode to UPD: " + mode);

		byte[] first = { 7, (byte) mode };

		UDPserver.sendToRemote(first);
	}

	////////////////////
	// Output functions
	////////////////

	private void outputHexStringNoDouble(String outMsg) {
		// Sends the sysex as it is, without the extra F0 of outputHexString; used for the mode and
		// layout strings.
		outputByteArrayNoDouble(Util.HexStringToByte(outMsg));
	}

	private void outputHexString(String outMsg) {
		outputByteArray(Util.HexStringToByte(outMsg));
	}

	private void outputByteArrayNoDouble(byte[] outMsg) {
		controllerBus.sendMessage(outMsg);
	}

	/**
	 * When Global.doubleF0SysexByte is 1 and the profile is padKONTROL, a lone F0 message goes out
	 * before each message sent here.
	 */
	private void outputByteArray(byte[] outMsg) {
		if (Global.doubleF0SysexByte == 1 && Global.controller.equals("padKONTROL")) {
			controllerBus.sendMessage(Util.HexStringToByte("F0"));
		}
		controllerBus.sendMessage(outMsg);
	}

	/**
	 * Sends one pad colour, given as a 0-based note index and an already mapped value, in the
	 * encoding colorON sets for the family; family and colorON pairs without a case only log an
	 * error. With remoteUsingUDP the packet is [0, note + 1, value].
	 */
	public void outputPad(int note, byte velocity) {
		if ((maschineFamily)) {
			if (colorON == 0) {
				controllerBus.sendNoteOn(0, note, velocity);
			}
			if (colorON == 1) {
				System.err.println("ColorON 1 not supported by Maschine devices (LaunchPad indexed colors)");
			}
			if (colorON == 2) {
				controllerBus.sendNoteOn(0, note, velocity);
			}
			if (colorON == 3) {
				// HSB mode: three note-ons on channels 0, 1 and 2 carry hue, saturation and
				// brightness, looked up by the colour value.
				controllerBus.sendNoteOn(0, note, maschineHSBHueNotesColor[velocity]);
				controllerBus.sendNoteOn(1, note, maschineHSBSaturationNotesColor[velocity]);
				controllerBus.sendNoteOn(2, note, maschineHSBBrightnessNotesColor[velocity]);
			}
			if (colorON == 4) {
				System.err.println("ColorON 4 not supported by Maschine devices (push indexed colors)");
			}
		}
		if ((pushFamily)) {
			if (colorON == 0) {
				System.err.println("ColorON 0 not supported by push devices (monoChrome colors");
			}
			if (colorON == 1) {
				System.err.println("ColorON 1 not supported by push devices (LaunchPad indexed colors)");
			}
			if (colorON == 2) {
				System.err.println("ColorON 2 not supported by push devices (Maschine indexed colors)");
			}
			if (colorON == 3) {
				System.err.println("ColorON 3 not supported by push devices (Maschine HSB colors)");
			}
			if (colorON == 4) {
				// pushFamily and launchPadFamily need the pad index turned back into a device
				// note.
				controllerBus.sendNoteOn(0, returnInvPushpad(note), velocity);
			}
		}
		if ((launchPadFamily)) {
			if (colorON == 0) {
				System.err.println("ColorON 0 not supported by LP devices (monoChrome colors");
			}
			if (colorON == 1) {
				controllerBus.sendNoteOn(0, returnInvLPpad(note), velocity);
			}
			if (colorON == 2) {
				System.err.println("ColorON 2 not supported by LP devices (Maschine indexed colors)");
			}
			if (colorON == 3) {
				System.err.println("ColorON 3 not supported by LP devices (Maschine HSB colors)");
			}
			if (colorON == 4) {
				System.err.println("ColorON 2 not supported by LP devices (Push indexed colors)");
			}
		}

		if (remoteUsingUDP) {
			// First byte is 0 as being a pad message
			UDPserver.sendToRemote(
					new byte[] { 0, (byte) (note + 1), velocity });
		}
	}

	/**
	 * Button counterpart of outputPad using control changes; number is the 0-based button index.
	 */
	public void outputButton(int number, byte value) {
		if ((maschineFamily)) {
			if (colorON == 0) {
				controllerBus.sendControllerChange(0, number, value);
			}
			if (colorON == 1) {
				System.err.println("ColorON 1 not supported by Maschine devices (LaunchPad indexed colors)");
			}
			if (colorON == 2) {
				controllerBus.sendControllerChange(0, number, value);
			}
			if (colorON == 3) {
				// HSB is used only for colour-capable buttons not forced to monochrome; other
				// buttons get one CC on channel 0.
				if ((buttonsSupportColor == true) && (forceMonochromeButtons[number] == false)) {
					controllerBus.sendControllerChange(0, number, maschineHSBHueNotesColor[value]);
					controllerBus.sendControllerChange(1, number, maschineHSBSaturationNotesColor[value]);
					controllerBus.sendControllerChange(2, number, maschineHSBBrightnessNotesColor[value]);
				} else {
					controllerBus.sendControllerChange(0, number, value);
				}
			}
			if (colorON == 4) {
				System.err.println("ColorON 4 not supported by Maschine devices (push indexed colors)");
			}
		}
		if ((pushFamily)) {
			if (colorON == 0) {
				System.err.println("ColorON 0 not supported by push devices (monoChrome colors");
			}
			if (colorON == 1) {
				System.err.println("ColorON 1 not supported by push devices (LaunchPad indexed colors)");
			}
			if (colorON == 2) {
				System.err.println("ColorON 2 not supported by push devices (Maschine indexed colors)");
			}
			if (colorON == 3) {
				System.err.println("ColorON 3 not supported by push devices (Maschine HSB colors)");
			}
			if (colorON == 4) {
				controllerBus.sendControllerChange(0, returnInvPushbut(number), value);
			}
		}
		if ((launchPadFamily)) {
			if (colorON == 0) {
				System.err.println("ColorON 0 not supported by LP devices (monoChrome colors");
			}
			if (colorON == 1) {
				controllerBus.sendControllerChange(0, returnInvLPbut(number), value);
			}
			if (colorON == 2) {
				System.err.println("ColorON 2 not supported by LP devices (Maschine indexed colors)");
			}
			if (colorON == 3) {
				System.err.println("ColorON 3 not supported by LP devices (Maschine HSB colors)");
			}
			if (colorON == 4) {
				System.err.println("ColorON 2 not supported by LP devices (Push indexed colors)");
			}
		}
		if (remoteUsingUDP) {
			// First byte is 1 as being a button message
			// Second is the button number (from 1 to max) for the KordsKontrol
			// Remote controller
			// Third is the value to send
			UDPserver.sendToRemote(
					new byte[] { 1, (byte) (number + 1), value });
		}
	}

	/**
	 * Lights the left emulated-encoder control with the CC numbers that controllerChangeFromDevice
	 * reads as steps down: 87, 22, or 93 or 106.
	 */
	public void outputLeftEncoder(byte col) {
		if (maschineFamily) {
			controllerBus.sendControllerChange(0, 87, col);
		}
		if (pushFamily) {
			controllerBus.sendControllerChange(0, 22, col);
		}
		if (launchPadFamily) {
			if (!launchPadTopRowDifferent) {
				controllerBus.sendControllerChange(0, 93, col);
			} else {
				controllerBus.sendControllerChange(0, 106, col);
			}
		}
		// The remote gets no packet for encoder LEDs; only a message is printed.
		if (remoteUsingUDP) {
			System.out.println("Sending encoder light message to KordsKontrol Remote, not yet implemented");
		}

	}

	/**
	 * Right counterpart, using CC 88, 23, or 94 or 107.
	 */
	public void outputRightEncoder(byte col) {
		if (maschineFamily) {
			controllerBus.sendControllerChange(0, 88, col);
		}
		if (pushFamily) {
			controllerBus.sendControllerChange(0, 23, col);
		}
		if (launchPadFamily) {
			if (!launchPadTopRowDifferent) {
				controllerBus.sendControllerChange(0, 94, col);
			} else {
				controllerBus.sendControllerChange(0, 107, col);
			}
		}
		if (remoteUsingUDP) {
			System.out.println("Sending encoder light message to KordsKontrol; Remote, not yet implemented");
		}
	}

	/**
	 * Returns a new array with each entry multiplied by scalar and cast to byte; products above
	 * 127 wrap, so 2 * 127 = 254 becomes -2.
	 */
	byte[] scaleArray(byte[] array, int scalar) {
		byte[] scaleA = new byte[array.length];
		for (int i = 0; i < array.length; i++) {
			scaleA[i] = (byte) (array[i] * scalar);
		}
		return scaleA;
	}

// GETTER
	public byte getPadLedStatus(int pad) {
		// pad is 1-based; a negative result means the pad blinks in colour -value.
		return padsLedStatus[pad - 1];
	}

	public byte getButtonLedStatus(int but) {
		// but is 0-based; negative again means blinking.
		return buttonsLedStatus[but];
	}

	public byte getEncoderLeftStatus() {
		// Colour index last sent to the left emulated-encoder LED.
		return encoderLeftLedStatus;
	}

	public byte getEncoderRightStatus() {
		return encoderRightLedStatus;
	}
}
