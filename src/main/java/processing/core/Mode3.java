/*
 * Mode3 turns controller input from pads, buttons, encoder, XY pad, strip and sustain pedal into
 * MIDI output through the Daw object, using the current chord held by userDataChords and the
 * arpeggio tables held by userDataArp. updateMode picks a layout that gives each row of eight pads
 * a role string (modeA to modeH) and a pad offset, and performanceOn and performanceOff send each
 * pad by row to the chord, manuArp, multiArp, relatedArp or scale handlers. When auto trigger is
 * on, messageFromAutoTrigger takes clock messages: it starts and stops armed arps on beats, plays
 * arp steps on tick messages, and applies chord and bank changes that button gestures deferred
 * into "next occasion" flags just before the next beat. The per-row colour arrays and
 * buttonsLedStatus are rebuilt by the refresh and colorize methods and pushed to the device by
 * refreshButtonsAndPad. init must run before pads are played, and close releases every held note
 * and stores the half chord bank offset.
 */
package processing.core;

import DAW.Chords;
import DAW.Daw;

import Device.AutoTrigger;
import Device.Device_2;

public class Mode3 extends Mode {

	Chords chords;
	UserData userData;
	UserDataChords userDataChords;
	UserDataArp userDataArp;
	AutoTrigger autoTrigger;
	
	/**
	 * Eight LED colour bytes per row of pads, the first row being pads 1 to 8. performanceOn and
	 * performanceOff ignore a pad whose colour byte is 0, so a colour of 0 also makes the pad
	 * inactive.
	 */
	byte[] pads1To8Lcolor;
	byte[] pads9To16Lcolor;
	byte[] pads17To24Lcolor;
	byte[] pads25To32Lcolor;
	byte[] pads33To40Lcolor;
	byte[] pads41To48Lcolor;
	byte[] pads49To56Lcolor;
	byte[] pads57To64Lcolor;
	/**
	 * LED colour per button, indexed directly by button number (0 to 18), and sent to the device
	 * as one array.
	 */
	byte[] buttonsLedStatus;
	
	/**
	 * Indexed by pad number minus one. The colorize methods read it to light held pads, so
	 * controllerPadPressed sets it before the pad's handler refreshes the LEDs.
	 */
	public boolean[] padsPressed;
	/**
	 * Count of pads currently held. The menu buttons 3, 6 and 8, layout changes and channel
	 * changes are refused while it is not zero.
	 */
	int padsPressedQty;
	boolean XYpadPressed;
	boolean stripPressed;
	
	/**
	 * Entry i is true when arp getMultiArpR()+i exists and has content to play; the second array
	 * covers getMultiArpR()+8+i. They decide which multiArp pads are lit.
	 */
	boolean[] multiArpLFirstHalf;
	boolean[] multiArpLSecondHalf;

	int multiArpR;
	/**
	 * Arp index last used by playRelatedArp (from getArpN) or playMultiArp (the pad's arp).
	 */
	int arpN;
	/**
	 * Step-counter slot used by related arps; playRelatedArp sets it to getMaxArpQty(), one past
	 * the last multi-arp index, so related arps keep their own step position.
	 */
	int slot;
	/**
	 * Value shown on the LCD while a menu is open; it is 0-based and shown plus one.
	 */
	int lcd2;
	/**
	 * Label of the current layout, set by updateMode and shown again each time a menu closes.
	 */
	String slcd;
	/**
	 * modeA to modeH hold the role of pad rows A to H (A is pads 1 to 8, H is pads 57 to 64). Only
	 * the 64-pad layouts (16 to 19) assign C to H; the other layouts leave them as they were.
	 */
	String modeB;
	String modeA;
	String modeC;
	String modeD;
	String modeE;
	String modeF;
	String modeG;
	String modeH;
	/**
	 * Either 0 or 8; added to a chord pad's position so the eight chord pads show chords 1 to 8 or
	 * 9 to 16 of the bank.
	 */
	int halfChordBankOffset;
	byte note;
	
	/**
	 * Parts of the scale-note sum built in getScaleNote: degree, root, octave for the pad, and the
	 * same three for position 0.
	 */
	int note1,note2,note3, note0, note10, note30;
	/**
	 * Reused buffers sent to daw.ArpNandSNotesOn: [note][channel][0 note, 1 velocity, 2
	 * probability]. notes holds chord tones and snotes holds scale tones; a note of -1 marks an
	 * entry that is not played.
	 */
	byte[][][] notes;
	byte[][][] snotes;
	/**
	 * Reused drum buffer, [note index][0 note, 1 velocity, 2 probability].
	 */
	byte[][] drumNotes;
	/**
	 * The four chord notes passed to daw.FourNotesOn.
	 */
	byte[] n;

	/**
	 * Button behaviours set by updateMode for the chosen layout; the value "disactivated" turns
	 * the matching button off and darkens its LED.
	 */
	String selectOctaveBehaviour;
	String selectArpBankBehaviour;
	String selectHalfChordBankBehaviour;
	String portButtonBehaviour;
	String XYbuttonsBehaviour;
	String initializeOctaveBehaviour;

	/**
	 * Set when buttons 11 and 12 are pressed together to toggle DG mode, so that the two releases
	 * that follow do not also step the chord; each is cleared by its own button's release.
	 */
	boolean XNOTreleased;
	boolean YNOTreleased;
	/**
	 * Velocity of the last chord pad press; chordAutoON replays the chord with it. It starts at
	 * 100 on the first init and is kept across later inits.
	 */
	byte lastChordVelocity;
	byte lastNoteVelocity;
	/**
	 * Inclusive range of chord indices that chooseChordPnow lets userDataChords choose within,
	 * either one half bank (0 to 7 or 8 to 15) or all 16.
	 */
	int chooseChordPStart;
	int chooseChordPStop;

	/**
	 * Number of distinct degrees in the current custom scale; set by getScaleNote and
	 * arpNotesAndDrumON.
	 */
	int scaleLenghtForShiftLoop;
	int shift;
	
	/**
	 * Set whenever a chord is chosen. The next played gesture or beat sees it, calls chordAutoON
	 * and then firstOneToReset, which clears it.
	 */
	boolean resetArpNotesNextTime=false;	
	/**
	 * Chord index lit as held by Chords Auto, or -1 when Chords Auto is off.
	 */
	int autoChordNumber;
	/**
	 * Set by updateChordIsChanged; firstOneToReset resets arp steps only when it is true.
	 */
	boolean chordIsChanged=false;
	/**
	 * Last key, chord and DiCh values seen by updateChordIsChanged; -1 means none seen yet.
	 */
	byte lastnkey,lastchord,lastdich;
	
	/**
	 * Name of the button function being held; the string "null" is the idle state. Combined states
	 * such as "selectoctaveANDsustain" let the octave buttons and the sustain pedal be held
	 * together and unwind in either order.
	 */
	String activeFunction="null";

	/**
	 * Subtracted from a pad index to give its position inside its role. An offset of 8 on the top
	 * row restarts the count (pad 9 gives position 0), while an offset of 0 continues it (pad 9
	 * gives position 8), joining both rows into one 16-pad role.
	 */
	int offsetRelatedArpTop;
	int offsetRelatedArpBottom;
	int offsetManuArpTop;
	int offsetManuArpBottom;
	int offsetChordsTop;
	int offsetChordsBottom;
	int offsetMultiArpTop;
	int offsetMultiArpBottom;
	int offsetScaleTop;
	int offsetScaleBottom;
	/**
	 * True when the multi-arp pads span 16 arps rather than 8; passed to the userDataArp bank and
	 * arp-number checks.
	 */
	boolean multiArpOn16padandNot8=false;

	/**
	 * An armed arp waits here until startandStopMAs reaches the next start point;
	 * qtyOfMApresentlyPlaying does not count it meanwhile.
	 */
	boolean[] arpWaitToStart;
	/**
	 * An arp marked to stop at the next start point instead of at once; used when
	 * Global.polyArpEndWaitForTrigger is 1 and the clock runs.
	 */
	boolean[] arpWaitToStop;
	/**
	 * Per arp, 0 when no arp note is sounding; otherwise the gate code of the sounding step, which
	 * tells manageMessage which tick message ends it (tick 2 ends code 1, tick 3 ends 2, tick 4
	 * ends 3, tick 1 ends 4).
	 */
	byte[] arpGateForNotesOff;
	/**
	 * Last pressure received per arp; in arp velocity mode 2 it becomes the velocity of that arp's
	 * notes.
	 */
	byte[] arpPolypressure;
	
	/**
	 * True while the logo LED is lit for a beat, so the stop paths know to switch it off.
	 */
	boolean BPMlightIson=false;
	/**
	 * Reset at the start of each messageFromAutoTrigger call and set while it runs; together they
	 * decide whether the multi-arp pads and LEDs are refreshed once at the end.
	 */
	boolean hasPlayedOn=false;
	boolean hasPlayedOff=false;
	boolean autoChordHasPlayed=false;
	boolean anArpHasStopped=false;

	/**
	 * Real pad index (0-based) of the relatedArp pad now playing, or -1. Only one related arp
	 * plays at a time, and only that pad's release stops it.
	 */
	int rAisOn;
	/**
	 * The trigger flags are set at a loop end or a bar end and are acted on when the next "just
	 * before the next beat" message arrives.
	 */
	boolean triggerChooseChordPJustBeforeNextBeat;
	boolean triggerSetChordPJustBeforeNextBeat;
	boolean triggerChooseChordBankJustBeforeNextBeat;
	boolean triggerChordAutoJustBeforeNextbeat;
	/**
	 * Requests made by buttons while the clock drives playback; they wait for the next occasion
	 * instead of acting at once.
	 */
	boolean engageChordAutoONonNextOccasion;
	boolean stopChordAutoONonNextOccasion;
	boolean engageSetChordPOnNextOccasion;
	/**
	 * Net number of chord steps requested for the next occasion. For example two "next" and one
	 * "previous" leave +1, applied in one chooseChordPnow call.
	 */
	int dirChooseChordPonNextOccasion;
	int dirChooseChordBankonNextOccasion;
	boolean changeHalfChordBankonNextOccasion;
	boolean setChordPJustBeforeNextBeat;
	/**
	 * Chord index stored by a deferred chord pad press, applied by
	 * setChordPnowOrJustBeforeNextBeat when the next occasion comes.
	 */
	int chordForNextBeat;
	/**
	 * Limits the DG chord advance in playMultiArp to one per beat window when several arps end
	 * their loop together; cleared on the "just before the next beat" message.
	 */
	boolean aBeatHasNotYetPassed;
	boolean startMAsonNextBeat;
	/**
	 * init sets it so that the next updateMode selects a chord with chooseChordPnow(0); updateMode
	 * then clears it.
	 */
	boolean firstMode;
	boolean firstInitDone=false;
	/**
	 * Counts beats inside a bar when getNextBarTriggerMode() is not 0; at 0 a bar starts.
	 */
	int beatCounter;

	/**
	 * Set by buttons 4 and 7 when they silence a sounding chord, so it can be played again on the
	 * new channels.
	 */
	boolean retrigChord=false;

	boolean playedNoteorDrumnote=false;

	/**
	 * Keeps chordON from running again while a call is still in progress.
	 */
	boolean chordOnInProgress=false;

	/**
	 * LED colours saved by walkthrough commands 2 and 4 and restored by commands 3 and 5.
	 */
	byte memcolor;
	byte memcolor2;
	/**
	 * Set when an arp starts; once no arp is left playing, startandStopMAs clears it and resets
	 * damper pedal 2.
	 */
	boolean lastArp=false;

	/**
	 * Stores the shared collaborators and allocates every buffer, sized from Global. Layout, flags
	 * and LEDs are not set here; init does that.
	 */
	public Mode3(Device_2 device,Daw daw,Chords chords,UserData userData,UserDataChords userDataChords,UserDataArp userDataArp,AutoTrigger autoTrigger){
		
		super(device,daw);

		this.chords=chords;
		this.userData=userData;
		this.userDataChords=userDataChords;
		this.userDataArp=userDataArp;
		this.autoTrigger=autoTrigger;

		pads1To8Lcolor=new byte[8];
		pads9To16Lcolor=new byte[8];
		pads17To24Lcolor=new byte[8];
		pads25To32Lcolor=new byte[8];
		pads33To40Lcolor=new byte[8];
		pads41To48Lcolor=new byte[8];
		pads49To56Lcolor=new byte[8];
		pads57To64Lcolor=new byte[8];
		buttonsLedStatus=new byte[19];
		padsPressed=new boolean[64];
		padsPressedQty=0;
		XYpadPressed=false;
		stripPressed=false;

		multiArpLFirstHalf=new boolean[8];
		multiArpLSecondHalf=new boolean[8];

		multiArpR=0;
		arpN=0;
		slot=0;
		lcd2=0;
		notes=new byte[Global.maxPolyArp][Global.arpChannelQty][3];
		snotes=new byte[Global.maxPolyArp][Global.arpChannelQty][3];
		drumNotes=new byte[Global.maxDrumPolyArp][3];
		n=new byte[4];
		
		arpWaitToStart=new boolean[Global.maxArpQty];
		arpWaitToStop=new boolean[Global.maxArpQty];
		arpGateForNotesOff=new byte[Global.maxArpQty];
		arpPolypressure=new byte[Global.maxArpQty];
		
	}

	@Override
	public void init()
	{	
		// Every arp is marked to wait for a start point again, and an arp that was waiting to stop
		// is turned off now, so no arp carries a pending stop into the page.
		for(int i=0;i<Global.maxArpQty;i++)
		{
			arpWaitToStart[i]=true;
			if(arpWaitToStop[i])userDataArp.setMultiArpAutoTriggerStatus(i, false);
			arpWaitToStop[i]=false;
		}

		// Arp step counters go back to the start for multi arps and for related arps.
		daw.resetDoubleOnPrevention();
		userDataArp.resetSteps();
		userDataArp.resetStepsrA();
		// -1 makes updateChordIsChanged skip the first chord seen after init as a change.
		lastnkey=-1;
		lastchord=-1;
		lastdich=-1;
		XNOTreleased=false;
		YNOTreleased=false;

		// All deferred chord, bank and Chords Auto requests from an earlier session are dropped.
		triggerChooseChordPJustBeforeNextBeat=false;
		triggerChooseChordBankJustBeforeNextBeat=false;
		triggerSetChordPJustBeforeNextBeat=false;
		dirChooseChordPonNextOccasion=0;
		dirChooseChordBankonNextOccasion=0;
		changeHalfChordBankonNextOccasion=false;
		engageChordAutoONonNextOccasion=false;
		stopChordAutoONonNextOccasion=false;
		engageSetChordPOnNextOccasion=false;
		triggerChordAutoJustBeforeNextbeat=false;
		setChordPJustBeforeNextBeat=false;
		startMAsonNextBeat=false;

		// Velocities and the Chords Auto pedal state are taken over only on the first init, so
		// later page switches keep the last values.
		if(firstInitDone==false)
		{
			lastChordVelocity=100;
			lastNoteVelocity=100;
			firstInitDone=true;
			if(userData.damperPedal1Pressed)
			{
				daw.sustain1pressed=true;
			}
		}

		firstMode=true;

		// In auto trigger mode 1 every arp's trigger status is cleared on entry.
		if(userData.getModeAutoTrigger()==1)
		{
			userDataArp.resetMultiArpAutoTriggerStatus();
		}

		// The half chord bank offset saved by close is read back here.
		halfChordBankOffset=userData.getHalfChordBankOffset();

		userDataChords.checkChordBankN();// keeps the chord bank number in range

		// Button LED states for the layout, pedal, extra-bass and multi-channel buttons are set
		// before updateMode pushes them to the device.
		updateModesLedstatus();
		updateDamperPedal1LedStatus();
		updateDamperPedal2LedStatus();
		updateChordExtraBassAndLeadingToneLedStatus();
		updateChordMultiChannelLedStatus();
		chooseChordPStart=0;
		chooseChordPStop=0;
		autoChordNumber=-1;

		// Because firstMode was just set, this call also selects a chord with chooseChordPnow(0).
		updateMode();

		updateInterfaceToNull();
		System.out.println("Page Performance active");

		// No related arp is playing after init.
		rAisOn=-1;

		beatCounter=0;

		// Starts the internal clock if the settings ask for it; this has to come after the step
		// and flag resets above.
		startAutoTriggerInternalClock();
	}
	@Override
	public void close()
	{
		// Saves the half chord bank offset so the next init restores it.
		userData.setHalfChordBankOffset(halfChordBankOffset);

		// Pending next-occasion Chords Auto changes and arp stops are applied now, and
		// releaseConditions applies any pending chord or bank change before the page is left.
		stopConditions(false); //false = do not reset pedal2
		releaseConditions();

		if(autoTrigger.externalClockIsStarted)
		{
			quitWhenClockIsStarted();
		}
		if(autoTrigger.internalClockIsStarted())
		{
			quitWhenClockIsStarted();
		}

		// Every voice the page may have started is released: the four-note chord, manual, arp and
		// drum notes, then All Notes Off on each chord, bass, leading-tone, drum, arp and scale
		// channel.
		daw.FourNotesChordOff(true);
		daw.resetFourNotesChordsQties();
		daw.ArpNotesOffAllPads();
		daw.ArpDrumNotesOffAllPads();
		daw.AllNotesOff(Global.midiChannelChord1);
		daw.AllNotesOff(Global.midiChannelChord2);
		daw.AllNotesOff(Global.midiChannelChord3);
		daw.AllNotesOff(Global.midiChannelChord4);
		daw.AllNotesOff(Global.midiChannelExtraBass);
		daw.AllNotesOff(Global.midiChannelExtraLeadingTone);
		daw.AllNotesOff(Global.midiChannelDrums);
		daw.AllNotesOff(Global.midiChannelArp1);
		daw.AllNotesOff(Global.midiChannelArp2);
		daw.AllNotesOff(Global.midiChannelArp3);
		daw.AllNotesOff(Global.midiChannelArp4);
		daw.AllNotesOff(Global.midiChannelArp5);
		daw.AllNotesOff(Global.midiChannelArp6);
		daw.AllNotesOff(Global.midiChannelArp7);
		daw.AllNotesOff(Global.midiChannelArp8);
		daw.AllNotesOff(Global.midiChannelScale);
		daw.resetDamperPedal2();

		device.clearAllPads();

	}
	
	/**
	 * Starts only when the clock source is 0 (the source paired with the internal clock throughout
	 * this class), auto trigger is on and the clock is not already running; applyConditionOnStart
	 * then resets steps so arps begin at their first step.
	 */
	public void startAutoTriggerInternalClock()
	{
 
		if(userData.getClockSource()==0 && userData.getModeAutoTrigger()!=0)
			if(autoTrigger.internalClockIsStarted()==false)
			{
				autoTrigger.startInternalClock();
				applyConditionOnStart();
			}
	}
	
	public void stopAutoTriggerInternalClock()
	{
		// The state is read before stopping so that the note and flag cleanup runs only when a
		// running clock was actually stopped.
		boolean wasStarted = autoTrigger.internalClockIsStarted();
		autoTrigger.stopInternalClock();
		if(wasStarted)
		{
			// Ends any arp notes still inside their gate and refreshes the arp pads.
			killAutoTriggerNotesPotentiallyOn(true);
			daw.FourNotesChordOff(true);
			if(BPMlightIson)
			{
				device.logo((byte)0);// turn logo led off
				BPMlightIson=false;
			}
			stopConditions(true);
			releaseConditions();
		}
	}

	public void quitWhenClockIsStarted()
	{
		// Passes false so the arp pads are not refreshed, since this runs while the page is
		// closing.
		killAutoTriggerNotesPotentiallyOn(false);

		if(BPMlightIson)
		{
			device.logo((byte)0); ;// turn logo led off
			BPMlightIson=false;
		}
		daw.FourNotesChordOff(true);
	}
	
	/**
	 * External Stop message: ends gated arp notes, turns the beat LED off, releases the chord, and
	 * then applies pending stops and deferred chord or bank changes at once.
	 */
	public void externalClockStop()
	{
		if(userData.getModeAutoTrigger()!=0)
		{
			killAutoTriggerNotesPotentiallyOn(true);

			if(BPMlightIson)
			{
				device.logo((byte)0); ;// turn logo led off
				BPMlightIson=false;
			}

			daw.FourNotesChordOff(true);

			stopConditions(true);
			releaseConditions();
		}
	}

	/**
	 * External Start message: resets beat count and steps so arps restart from their first step.
	 */
	public void externalClockStart()
	{
		if(userData.getModeAutoTrigger()!=0)
		{
			applyConditionOnStart();		
		}
	}

	/**
	 * External Continue message: steps are not reset; only the Chords Auto chord is played again.
	 */
	public void externalClockContinue()
	{	
		if(userData.getModeAutoTrigger()!=0)
		{
			chordAutoON();
		}	
	}

	@Override
	public void controllerPadPressed(int Pad,byte velocity)
	{
		if(autoTrigger.internalClockIsStarted())
		{
			boolean icts=autoTrigger.getInternalTickCancelledStatus();
			boolean idd=autoTrigger.getinternalisShutdownStatus();
			boolean idt=autoTrigger.getinternalisTerminatedStatus();
		}
		// The count and pressed flag are updated before the handler runs, so the handler's LED
		// refresh already shows the pad as held.
		padsPressedQty++;
		padsPressed[Pad-1]=true;
		performanceOn(Pad,velocity, true);

	}
	@Override
	public void controllerPadReleased(int Pad)
	{
		// Pads are numbered from 1 and stored at index Pad-1.
		padsPressedQty--;
		padsPressed[Pad-1]=false;

		// A negative count means a release arrived without a matching press; the count is clamped
		// to 0 and no note-off is sent.
		if(padsPressedQty<0)//release without a matching press
		{
			padsPressedQty=0;
		}
		else
		{
			performanceOff(Pad);
		}

	}
	/**
	 * Pad is 1-based; each row of eight pads is handled by the role in its mode string, and only
	 * when the pad's colour byte is not 0. noteMessage is false for polyphonic aftertouch, where
	 * value is a pressure. Example: in layout 11 (rAP), pad 3 falls in row A, relatedArp, and
	 * plays chord position 2 plus the half bank offset, so chord index 10 when the offset is 8.
	 */
	public void performanceOn(int Pad,byte value, boolean noteMessage)
	{
		if(Pad-1<8)
		{
			if(pads1To8Lcolor[Pad-1]!=0)
			{
				switch(modeA)
				{
		   			case "manuArp":
									if(noteMessage)
									{
										// Position inside the manuArp row: with layout 2 the
										// top-row offset is 8, so pad 12 gives position 3.
										playManuArp(Pad-1-offsetManuArpBottom,value,Pad-1);
									}
									else
									{
										daw.ManuArpPolyphonicAftertouch(Pad-1,value,userData.getManuArpChannelMode3());
									}
									break;
		   			case "chordsRec":
									// Chord index is the pad position plus the half bank offset;
									// with layout 10 both rows use offset 0, so pads 9 to 16 give
									// chords 8 to 15.
									if(noteMessage)chordON(Pad-1+halfChordBankOffset-offsetChordsBottom,value,false);
		   							break;
		   			case "multiArp":
		   							// With auto trigger off a press plays one arp step at once.
		   							// With it on, a press arms or disarms the arp for the clock,
		   							// except in arp velocity mode 2, where pressure alone starts
		   							// and stops arps and the note press is ignored.
		   							if(userData.getModeAutoTrigger()==0)
		   							{
		   								if(noteMessage)
		   								{
		   									// Arp index is the pad position plus getMultiArpR(),
		   									// the first arp of the current bank.
		   									playMultiArp(Pad-1-offsetMultiArpBottom+userDataArp.getMultiArpR(),true,value);
		   								}
	   

		   							}
		   							else
		   							{
		   								if(noteMessage)
		   								{
		   									if(userData.getModeArpVelocity()!=2) autoTriggerPerformance(Pad-1-offsetMultiArpBottom+userDataArp.getMultiArpR());
		   								}
		   								else
		   								{
	   										managePressureMessage(Pad-1-offsetMultiArpBottom+userDataArp.getMultiArpR(),value);
		   								}
		   							}
		   							break;
		   			case "relatedArp":
		   							// The chord for a related arp is the pad position plus the
		   							// half bank offset; the real pad index is also passed so only
		   							// that pad can stop it.
		   							if(noteMessage)playRelatedArp(Pad-1-offsetRelatedArpBottom+halfChordBankOffset, true, Pad-1,value);
		   							break;
		   			case "scale":
		   							if(noteMessage)
		   							{
		   								playScale(Pad-1-offsetScaleBottom,value,Pad-1);
		   							}
		   							else
		   							{
		   								// Pressure on a scale pad is sent as polyphonic aftertouch
		   								// on whichever channel the scale notes use.
		   								scalePolyphonicAftertouch(Pad-1,value);
		   							}
		   							break;
				}
	   		}
		}
		// Row B (pads 9 to 16) uses the Top offsets for every role.
		if(Pad-1>=8 && Pad-1<16)
		{
			if(pads9To16Lcolor[Pad-1-8]!=0)
			{
				switch(modeB)
				{
		   			case "manuArp":
	   							if(noteMessage)
								{
	   								playManuArp(Pad-1-offsetManuArpTop,value,Pad-1);
								}
								else
								{
									daw.ManuArpPolyphonicAftertouch(Pad-1,value,userData.getManuArpChannelMode3());
								}
	   							break;
		   			case "chordsRec":
									if(noteMessage)chordON(Pad-1+halfChordBankOffset-offsetChordsTop,value,false);
		   							break;
		   			case "multiArp":
									if(userData.getModeAutoTrigger()==0)
									{
		   								if(noteMessage)
		   								{
		   									playMultiArp(Pad-1-offsetMultiArpTop+userDataArp.getMultiArpR(),true,value);
		   								}
		   							}
		   							else
		   							{
		   								if(noteMessage)
		   								{
		   									if(userData.getModeArpVelocity()!=2) autoTriggerPerformance(Pad-1-offsetMultiArpTop+userDataArp.getMultiArpR());
		   								}
		   								else
		   								{
	   										managePressureMessage(Pad-1-offsetMultiArpTop+userDataArp.getMultiArpR(),value);
		   								}
		   							}
		   							break;
		   			case "relatedArp":
		   							if(noteMessage)playRelatedArp(Pad-1-offsetRelatedArpTop+halfChordBankOffset, true,Pad-1, value);
		   							break;
		   			case "scale":
									if(noteMessage)
		   							{
		   								playScale(Pad-1-offsetScaleTop,value,Pad-1);
		   							}
		   							else
		   							{
		   								scalePolyphonicAftertouch(Pad-1,value);
		   							}
		   							break;
				}
			}
		}
		// Rows C to H exist only in the 64-pad layouts; rows C, E and G use the Bottom offsets and
		// rows D, F and H the Top offsets.
		if(Pad-1>=16 && Pad-1<24)
		{
			if(pads17To24Lcolor[Pad-16-1]!=0)
			{
				switch(modeC)
				{
					case "manuArp":
									if(noteMessage)
									{
										playManuArp(Pad-1-offsetManuArpBottom,value,Pad-1);
									}
									else
									{
										daw.ManuArpPolyphonicAftertouch(Pad-1,value,userData.getManuArpChannelMode3());
									}
								break;
				}
			}
		}
		if(Pad-1>=24 && Pad-1<32)
		{
			if(pads25To32Lcolor[Pad-24-1]!=0)
			{
				switch(modeD)
				{
					case "manuArp":
									if(noteMessage)
									{
										playManuArp(Pad-1-offsetManuArpTop,value,Pad-1);
									}
									else
									{
										daw.ManuArpPolyphonicAftertouch(Pad-1,value,userData.getManuArpChannelMode3());
									}
								break;
				}
			}
		}
		if(Pad-1>=32 && Pad-1<40)
		{
			if(pads33To40Lcolor[Pad-32-1]!=0)
			{
				switch(modeE)
				{
		   			case "multiArp":
									if(userData.getModeAutoTrigger()==0)
									{
		   								if(noteMessage)
		   								{
		   									playMultiArp(Pad-1-offsetMultiArpBottom+userDataArp.getMultiArpR(),true,value);
		   								}
		   							}
		   							else
		   							{
		   								if(noteMessage)
		   								{
		   									if(userData.getModeArpVelocity()!=2) autoTriggerPerformance(Pad-1-offsetMultiArpBottom+userDataArp.getMultiArpR());
		   								}
		   								else
		   								{
	   										managePressureMessage(Pad-1-offsetMultiArpBottom+userDataArp.getMultiArpR(),value);
		   								}
		   							}
		   							break;
		   			case "relatedArp":
	   								if(noteMessage)playRelatedArp(Pad-1-offsetRelatedArpBottom+halfChordBankOffset, true,Pad-1, value);
									break;
				}
			}
		}
		if(Pad-1>=40 && Pad-1<48)
		{
			if(pads41To48Lcolor[Pad-40-1]!=0)
			{
				switch(modeF)
				{
		   			case "multiArp":
	   								if(userData.getModeAutoTrigger()==0)
	   								{
		   								if(noteMessage)
		   								{
		   									playMultiArp(Pad-1-offsetMultiArpTop+userDataArp.getMultiArpR(),true,value);
		   								}
		   							}
		   							else
		   							{
		   								if(noteMessage)
		   								{
		   									if(userData.getModeArpVelocity()!=2) autoTriggerPerformance(Pad-1-offsetMultiArpTop+userDataArp.getMultiArpR());
		   								}
		   								else
		   								{
	   										managePressureMessage(Pad-1-offsetMultiArpTop+userDataArp.getMultiArpR(),value);
		   								}
		   							}
		   							break;
		   			case "relatedArp":
									if(noteMessage)playRelatedArp(Pad-1-offsetRelatedArpTop+halfChordBankOffset, true,Pad-1, value);
									break;
				}
			}
		}
		if(Pad-1>=48 && Pad-1<56)
		{
			if(pads49To56Lcolor[Pad-48-1]!=0)
			{
				switch(modeG)
				{
		   			case "scale":
									if(noteMessage)
		   							{
		   								playScale(Pad-1-offsetScaleBottom,value,Pad-1);
		   							}
		   							else
		   							{
		   								scalePolyphonicAftertouch(Pad-1,value);
		   							}
									break;
				}
			}
		}
		if(Pad-1>=56 && Pad-1<64)
		{
			if(pads57To64Lcolor[Pad-56-1]!=0)
			{
				switch(modeH)
				{
		   			case "scale":
									if(noteMessage)
		   							{
		   								playScale(Pad-1-offsetScaleTop,value,Pad-1);
		   							}
		   							else
		   							{
		   								scalePolyphonicAftertouch(Pad-1,value);
		   							}
									break;
				}
			}
		}
	}
	/**
	 * Mirror of performanceOn for releases; pressure messages never reach it, so every role here
	 * is a note-off.
	 */
	public void performanceOff(int Pad)
	{
		if(Pad-1<8)
		{
			if(pads1To8Lcolor[Pad-1]!=0)
			{
				switch(modeA)
	   			{
		   			case "manuArp":
									offManuArp(Pad-1-offsetManuArpBottom,Pad-1);
									break;
		   			case "multiArp":
									if(userData.getModeAutoTrigger()==0)
		   							{
		   								offMultiArp(Pad-1-offsetMultiArpBottom+userDataArp.getMultiArpR(),true);
		   								// The multi-arp pads are refreshed only when the pad maps
		   								// to an existing arp.
		   								if((Pad-1-offsetMultiArpBottom+userDataArp.getMultiArpR())<userDataArp.getMaxArpQty())
		   								{
		   									refreshMultiArp();
		   									refreshButtonsAndPad(true);
		   								}
		   							}
		   							else
		   							{
		   								// In auto trigger mode a release may stop the arp (auto
		   								// trigger mode 1); in arp velocity mode 2 the release is
		   								// ignored because pressure controls the arp.
		   								if(userData.getModeArpVelocity()!=2) autoTriggerPerformanceOff(Pad-1-offsetMultiArpBottom+userDataArp.getMultiArpR());
		   							}
		   							break;
					case "relatedArp":
									// The chord position is passed without the half bank offset;
									// offRelatedArp acts only on the real pad index.
									offRelatedArp(Pad-1-offsetRelatedArpBottom,Pad-1);	
									break;
					case "scale":
									offScale(Pad-1-offsetScaleBottom,Pad-1);
									break;
					case "chordsRec":
									// Releases the four-note chord that chordON started, then
									// recolours the chord pads to drop the held highlight.
									chordOFF();
									refreshChordRecPads();
									refreshButtonsAndPad(true);
									break;
			   }
			}
		}
		if(Pad-1>=8 && Pad-1<16)
		{
			if(pads9To16Lcolor[Pad-8-1]!=0)
			{
				switch(modeB)
	   			{
		   			case "manuArp":
									offManuArp(Pad-1-offsetManuArpTop,Pad-1);
									break;
		   			case "multiArp":
									if(userData.getModeAutoTrigger()==0)
		   							{
		   								offMultiArp(Pad-1-offsetMultiArpTop+userDataArp.getMultiArpR(), true);
		   								if((Pad-1-offsetMultiArpTop+userDataArp.getMultiArpR())<userDataArp.getMaxArpQty())
		   								{
		   									refreshMultiArp();
		   									refreshButtonsAndPad(true);
		   								}
		   							}
		   							else
		   							{
		   								if(userData.getModeArpVelocity()!=2) autoTriggerPerformanceOff(Pad-1-offsetMultiArpTop+userDataArp.getMultiArpR());
		   							}
		   							break;
					case "relatedArp":
									offRelatedArp(Pad-1-offsetRelatedArpTop,Pad-1);
									break;
					case "scale":
									offScale(Pad-1-offsetScaleTop,Pad-1);
									break;
					case "chordsRec":
									chordOFF();
									refreshChordRecPads();
									refreshButtonsAndPad(true);
									break;
			   }
			}
		}
		if(Pad-1>=16 && Pad-1<24)
		{
			if(pads17To24Lcolor[Pad-16-1]!=0)
			{
				switch(modeC)
				{
					case "manuArp":
									offManuArp(Pad-1-offsetManuArpBottom,Pad-1);
								break;
				}
			}
		}
		if(Pad-1>=24 && Pad-1<32)
		{
			if(pads25To32Lcolor[Pad-24-1]!=0)
			{
				switch(modeD)
				{
					case "manuArp":
								offManuArp(Pad-1-offsetManuArpTop,Pad-1);
							break;
				}
			}
		}
		if(Pad-1>=32 && Pad-1<40)
		{
			if(pads33To40Lcolor[Pad-32-1]!=0)
			{
				switch(modeE)
				{
					case "multiArp":
								if(userData.getModeAutoTrigger()==0)
	   							{
	   								offMultiArp(Pad-1-offsetMultiArpBottom+userDataArp.getMultiArpR(), true);
	   								if((Pad-1-offsetMultiArpBottom+userDataArp.getMultiArpR())<userDataArp.getMaxArpQty())
	   								{
	   									refreshMultiArp();
	   									refreshButtonsAndPad(true);
	   								}
	   							}
	   							else
	   							{
	   								if(userData.getModeArpVelocity()!=2) autoTriggerPerformanceOff(Pad-1-offsetMultiArpBottom+userDataArp.getMultiArpR());
	   							}
	   							break;
					case "relatedArp":
								offRelatedArp(Pad-1-offsetRelatedArpBottom,Pad-1);
								break;
				}
			}
		}
		if(Pad-1>=40 && Pad-1<48)
		{
			if(pads41To48Lcolor[Pad-40-1]!=0)
			{
				switch(modeF)
				{
					case "multiArp":
								if(userData.getModeAutoTrigger()==0)
	   							{
	   								offMultiArp(Pad-1-offsetMultiArpTop+userDataArp.getMultiArpR(), true);
	   								if((Pad-1-offsetMultiArpTop+userDataArp.getMultiArpR())<userDataArp.getMaxArpQty())
	   								{
	   									refreshMultiArp();
	   									refreshButtonsAndPad(true);
	   								}
	   							}
	   							else
	   							{
	   								if(userData.getModeArpVelocity()!=2) autoTriggerPerformanceOff(Pad-1-offsetMultiArpTop+userDataArp.getMultiArpR());
	   							}
	   							break;
					case "relatedArp":
								offRelatedArp(Pad-1-offsetRelatedArpTop,Pad-1);
								break;
				}
			}
		}
		if(Pad-1>=48 && Pad-1<56)
		{
			if(pads49To56Lcolor[Pad-48-1]!=0)
			{
				switch(modeG)
				{
					case "scale":
								offScale(Pad-1-offsetScaleBottom,Pad-1);
								break;
				}
			}
		}
		if(Pad-1>=56 && Pad-1<64)
		{
			if(pads57To64Lcolor[Pad-56-1]!=0)
			{
				switch(modeH)
				{
					case "scale":
								offScale(Pad-1-offsetScaleTop,Pad-1);
								break;
				}
			}
		}
	}

	/**
	 * Only in arp velocity mode 2: the pressure is kept as the arp's velocity source, pressure
	 * above 0 starts the arp if it is not running, and pressure 0 stops it if it is. Repeated
	 * non-zero pressure only updates the velocity.
	 */
	public void managePressureMessage(int ppad,byte pvalue)
	{
		if(userData.getModeArpVelocity()==2)                                                      
		{
	   		arpPolypressure[ppad]=pvalue;
	   		if(pvalue>0)
	   		{
				if(userDataArp.getMultiArpAutoTriggerStatus(ppad)==false)
				{
					autoTriggerPerformance(ppad);
				}
			}
			if(pvalue==0)
	   		{
				if(userDataArp.getMultiArpAutoTriggerStatus(ppad)==true)
				{
					autoTriggerPerformanceOff(ppad);
				}
			}
		}
	}

	/**
	 * Arms or disarms one arp when auto trigger is on. In auto trigger mode 1 a press arms an idle
	 * arp and cancels a pending stop of a running one; the release in autoTriggerPerformanceOff
	 * stops it. In mode 2 a press on an idle arp arms it and a press on a running arp stops it,
	 * either at once or at the next start point.
	 */
	public void autoTriggerPerformance(int ppad)
	{
		if(ppad<userDataArp.getMaxArpQty())
		{
			if(userData.getModeAutoTrigger()==1)
			{
				if(userDataArp.getMultiArpAutoTriggerStatus(ppad)==false)
				{
					userDataArp.setMultiArpAutoTriggerStatus(ppad, true);	
					arpWaitToStart[ppad]=true;
					arpWaitToStop[ppad]=false;
					// An armed arp starts from its first step.
					userDataArp.resetStep(ppad);
				}
				else
				{
					arpWaitToStop[ppad]=false;
				}
			}
			if(userData.getModeAutoTrigger()==2)
			{
				if(userDataArp.getMultiArpAutoTriggerStatus(ppad)==true)
				{
						// Waiting for a start point applies only when
						// Global.polyArpEndWaitForTrigger is 1 and the clock chosen by
						// getClockSource() is running; otherwise the arp stops at once.
						if(Global.polyArpEndWaitForTrigger==1 && ((userData.getClockSource()==0 && autoTrigger.internalClockIsStarted())|| 
												(userData.getClockSource()==1 && autoTrigger.externalClockIsStarted)))
						{
							// An arp armed but not yet started is simply disarmed; a started arp
							// has its pending stop toggled, so a second press cancels it.
							if(arpWaitToStart[ppad]==true)
							{
								userDataArp.setMultiArpAutoTriggerStatus(ppad, false);
							}
							else
							{
								if(arpWaitToStop[ppad]==false)
								{
									arpWaitToStop[ppad]=true;
								}
								else
								{
									arpWaitToStop[ppad]=false;
								}
							}
						}
						else
						{
							userDataArp.setMultiArpAutoTriggerStatus(ppad, false);
							// When the last arp stops and there is no bar length, pending Chords
							// Auto stops and deferred chord changes are applied now, as no later
							// beat will handle them.
							if(qtyOfMApresentlyPlaying()==0 && userData.getNextBarTriggerMode()==0)
							{
								stopConditions(true);
								releaseConditions();
							}
						}

					// After a press on a running arp it no longer waits to start, whichever branch
					// ran.
					arpWaitToStart[ppad]=false;
				}
				else
				{
					userDataArp.setMultiArpAutoTriggerStatus(ppad, true);
					arpWaitToStart[ppad]=true;
					userDataArp.resetStep(ppad);
				}
			}	
		refreshMultiArp();
		refreshButtonsAndPad(true);
		}
	}
	/**
	 * Acts only in auto trigger mode 1, where an arp plays while its pad is held; the release
	 * stops it now or marks it to stop at the next start point.
	 */
	public void autoTriggerPerformanceOff(int ppad)
	{
		if(ppad<userDataArp.getMaxArpQty())
		{
			if(userData.getModeAutoTrigger()==1)
			{
				if(Global.polyArpEndWaitForTrigger==1 && ((userData.getClockSource()==0 && autoTrigger.internalClockIsStarted())|| 
									(userData.getClockSource()==1 && autoTrigger.externalClockIsStarted)))
				{
					// An arp released before its start point is disarmed; a started one is marked
					// to stop at the next start point.
					if(arpWaitToStart[ppad]==true)
					{
						userDataArp.setMultiArpAutoTriggerStatus(ppad, false);
					}
					else
					{
						arpWaitToStop[ppad]=true;
					}
				}
				else
				{
					userDataArp.setMultiArpAutoTriggerStatus(ppad, false);
					if(qtyOfMApresentlyPlaying()==0 && userData.getNextBarTriggerMode()==0)
					{
						stopConditions(true);
						releaseConditions();
					}
				}
				arpWaitToStart[ppad]=false;
				refreshMultiArp();
				refreshButtonsAndPad(true);
			}
		}
	}

	public void chordON(int nChord,byte velocity,boolean comesFromAuto)
	{
		// The chord counter is raised before the re-entry guard so that every chordOFF from a pad
		// release has a matching increase.
		daw.increaseFourNotesChordsQty();
		if(chordOnInProgress==false)
		{
			chordOnInProgress=true;
			if(comesFromAuto==false)
			{			
				// The chord is set now when chord pads do not wait for a trigger, auto trigger is
				// off, nothing is playing in beat mode, or the chosen clock is stopped. Otherwise
				// it is stored in chordForNextBeat and applied just before the next beat.
				if((Global.chordPadWaitForTrigger==0) ||  (userData.getModeAutoTrigger()==0) || ((userData.getNextBarTriggerMode()==0 && qtyOfMApresentlyPlaying()==0)) || 
														(userData.getClockSource()==0 && autoTrigger.internalClockIsStarted()==false) || 
														(userData.getClockSource()==1 && autoTrigger.externalClockIsStarted==false))
				{
					setChordPnowOrJustBeforeNextBeat(nChord,false);
				}
				else
				{
					engageSetChordPOnNextOccasion=true;
					chordForNextBeat=nChord;
				}	

				lastChordVelocity=velocity;
				// A pending reset is consumed here only while Chords Auto is off. With Chords Auto
				// on, the firstOneToReset call that follows chordAutoON consumes it instead.
				if(resetArpNotesNextTime==true && userData.getDamperPedal1Pressed()==false)
				{
					firstOneToReset();	
				}
			}

			// The four notes sound here only when called from chordAutoON, or with auto trigger
			// off and Chords Auto off. They are read from the chord now selected, which this call
			// changed only if the change was immediate.
			if(comesFromAuto || (userData.getModeAutoTrigger()==0 && userData.getDamperPedal1Pressed()==false))
			{
				n[0]=userDataChords.getChordsRecNoteChordP(0);
				n[1]=userDataChords.getChordsRecNoteChordP(1);
				n[2]=userDataChords.getChordsRecNoteChordP(2);
				n[3]=userDataChords.getChordsRecNoteChordP(3);
				daw.FourNotesOn(n[0],n[1],n[2],n[3],velocity);
			}

			refreshChordRecPads();
			refreshButtonsAndPad(true);

			chordOnInProgress=false;
		}
	}
	public void chordOFF()
	{
		daw.decreaseFourNotesChordsQty();
		daw.FourNotesChordOff(false);
	}

	/**
	 * Plays the current chord only when Chords Auto is on and the selected chord is valid. chordON
	 * raised the chord counter, and no pad release will lower it, so it is lowered at once.
	 */
	public void chordAutoON()
	{

		if(userData.getDamperPedal1Pressed() && userDataChords.chordPok==true)
		{
			chordON(userDataChords.getChordP(),lastChordVelocity,true);
			daw.decreaseFourNotesChordsQty();
			autoChordNumber=userDataChords.getChordP();
			refreshChordRecPads();
		}
	}

	public void playRelatedArp(int Pad,boolean resetDoubleOnPrevention,int realPad,byte playedVelocity)
	{
		//only one related arpeggio can play at a time
		if(rAisOn==-1)
		{
			rAisOn=realPad;
			arpN=userDataArp.getArpN();
			// Related arps keep their steps in slot getMaxArpQty(), so they never disturb the
			// multi-arp step counters.
			slot=userDataArp.getMaxArpQty();

			// Selects the pad's chord only when it differs, so pressing the pad of the current
			// chord does not flag a chord change.
			if(userDataChords.getChordP()!=Pad)
			{
				setChordPnowOrJustBeforeNextBeat(Pad,false);
			}
			if(resetArpNotesNextTime==true)
			{
				chordAutoON();		
				firstOneToReset();
			}

			refreshChordRecPads();
			refreshButtonsAndPad(true);

			// Plays the current step of arp getArpN() once; later steps come only with new
			// presses, as nothing here schedules them.
			arpNotesAndDrumON(arpN,slot,resetDoubleOnPrevention,playedVelocity,true);

			userDataArp.increaseStep(arpN,slot);

		}
	}

	public void offRelatedArp(int Pad,int realPad)
	{
		refreshChordRecPads();
		refreshButtonsAndPad(true);
		// Only the pad that started the related arp stops it, and its notes are turned off in the
		// related-arp slot.
		if(rAisOn==realPad)
		{
			rAisOn=-1;
			daw.ArpNandSNotesOff(userDataArp.getMaxArpQty());
			daw.ArpDrumNotesOff(userDataArp.getMaxArpQty());
		}
	}
	public void playManuArp(int Pad,byte velocity,int realPad)
	{
   		if(userDataChords.chordPok)
   		{
   			if(resetArpNotesNextTime==true)
   			{
				chordAutoON();
				firstOneToReset();
			}

			// Chord arp tone Pad%4 raised by the octave setting and by one octave per four pads.
			// Example: position 5 with octaveManu one above rootOctave gives tone 1 plus (1+1)*12,
			// so 24 semitones up.
			int noteint=userDataChords.getChordsRecArpNoteChordP(Pad%4)+((userData.octaveManu-userData.rootOctave)+Pad/4)*12;

			// A note outside 0 to 127 is not sent, but lastNoteVelocity is still updated.
			if(noteint>=0 && noteint<=127)
			{
				note=Util.toByte(noteint,"Mode3 PerformanceOn Case manuArp noteint");
				daw.ManuArpNoteOn(realPad, note, velocity, userData.getManuArpChannelMode3());

				refreshScale();
				refreshButtonsAndPad(true);
			}
			lastNoteVelocity=velocity;
   		}
	}
	public void offManuArp(int Pad,int realPad)
	{
   		if(userDataChords.chordPok)
   		{
			daw.ManuArpNoteOff(realPad, userData.getManuArpChannelMode3());
			refreshScale();
			refreshButtonsAndPad(true);
		}
	}

	public void playMultiArp(int Pad,boolean resetDoubleOnPrevention,byte playedVelocity)
	{

		// Pad here is already an arp index; indices from pads beyond the last arp are ignored.
		arpN=Pad;   
		if(arpN<userDataArp.getMaxArpQty())
		{
			if(resetArpNotesNextTime==true)
   			{
				chordAutoON();
				firstOneToReset();
   			}

			// Cleared so arpNotesAndDrumON can report whether this step sent any note or drum
			// note.
			playedNoteorDrumnote=false;//for gate

			arpNotesAndDrumON(arpN,arpN,resetDoubleOnPrevention,playedVelocity,false);

			// The gate code is read for the step just played, before increaseStep moves on.
			arpGateForNotesOff[arpN]=userDataArp.getGateNoteLenght(arpN,userDataArp.getStep(arpN));
			
			// A step that played nothing gets gate 0, so no note-off is pending; a step that
			// played notes with no gate gets 4, which manageMessage ends on the next tick 1.
			if(playedNoteorDrumnote==false)arpGateForNotesOff[arpN]=0;
			else	if(arpGateForNotesOff[arpN]==0){System.err.println("For Arpeggio "+(arpN+1)+" a note or drum note has been played with no gate lenghth specified - Automatically setting it to 100%");arpGateForNotesOff[arpN]=4;}

			userDataArp.increaseStep(arpN,arpN);
			// When an arp completes its loop and there is no bar length, this is the next
			// occasion: DG mode steps the chord (at once with auto trigger off, otherwise once per
			// beat window), and all deferred actions and arp starts are armed for the next beat.
			if(userDataArp.newloop==true && userData.getNextBarTriggerMode()==0)
			{
				if(userData.getDGMode())
				{
					if(userData.getModeAutoTrigger()==0)
					{
						chooseChordPnow(1);
					}
					else
					{
						if (aBeatHasNotYetPassed==false)// so that only once is the increment done
						{
							aBeatHasNotYetPassed=true;
							dirChooseChordPonNextOccasion++;
						}
					}
				}
				triggerChooseChordPJustBeforeNextBeat=true;
				triggerChooseChordBankJustBeforeNextBeat=true;
				triggerChordAutoJustBeforeNextbeat=true;
				triggerSetChordPJustBeforeNextBeat=true;
				startMAsonNextBeat=true;
			}

			// In auto trigger mode the pads are refreshed once per clock message by
			// messageFromAutoTrigger instead.
			if(userData.getModeAutoTrigger()==0)
			{
				refreshMultiArp();
				refreshButtonsAndPad(true);
			}
		}
	}

	public void offMultiArp(int Pad, boolean resetDoubleOffPrevention)
	{
   		// Arp and scale notes are turned off only while a valid chord is selected; drum notes are
   		// turned off in any case.
   		if(userDataChords.chordPok)
   		{
			daw.ArpNandSNotesOff(Pad);
		}
		daw.ArpDrumNotesOff(Pad);
	}

	public void playScale(int Pad,byte velocity,int realPad)
	{
   		if(userDataChords.chordPok)
   		{
			// getScaleNote returns -1 for a note outside 0 to 127, and such a pad sends nothing.
			byte ns=getScaleNote(Pad);

			if(userData.playScaleOnItsOwnChannel==true)
			{
				if(ns!=-1)daw.scaleNoteOn(realPad,getScaleNote(Pad),velocity);
			}
			else
			{
				if(ns!=-1)daw.scaleArpNoteOn(realPad,getScaleNote(Pad),velocity,userData.getManuArpChannelMode3());
			}

			// Unlike the other pad handlers, the pending Chords Auto replay and step reset come
			// after the scale note has been sent.
			if(resetArpNotesNextTime==true)
   			{
				chordAutoON();
				firstOneToReset();
   			}

			refreshScale();
			refreshButtonsAndPad(true);
   		}
	}
	public void offScale(int Pad,int realPad)
	{
		if(userDataChords.chordPok)
   		{
			if(userData.playScaleOnItsOwnChannel==true)
			{
				daw.scaleNoteOff(realPad);
			}
			else
			{
				daw.scaleArpNoteOff(realPad, userData.getManuArpChannelMode3());
			}
			refreshScale();
			refreshButtonsAndPad(true);
		}
	}

	public void scalePolyphonicAftertouch(int ppad,byte pvalue)
	{
		// Pressure goes to the channel the scale notes are played on: their own channel, or the
		// manual arp channel.
		if(userData.playScaleOnItsOwnChannel==true)
		{
			daw.scalePolyphonicAftertouch(ppad,pvalue);
		}
		else
		{
			daw.scaleArpPolyphonicAftertouch(ppad, pvalue,userData.getManuArpChannelMode3());
		}
	}

	/**
	 * Plays one step of arp parpN: chord tones and scale tones per channel, then drum notes, then
	 * CC1 and CC2 values. arpNSlot picks the step counters (the arp itself for multi arps,
	 * getMaxArpQty() for related arps). Nothing plays unless the arp is enabled for the current
	 * chord. Auto-trigger calls pass false for resetDoubleOnPrevention, and messageFromAutoTrigger
	 * resets it once after every arp of a tick has played.
	 */
	public void arpNotesAndDrumON(int parpN,int arpNSlot,boolean resetDoubleOnPrevention,byte playedVelocity,boolean comesFromRelatedArp)
	{

		if(resetDoubleOnPrevention)
		{
			daw.resetDoubleOnPrevention();//this is to prevent duplicate fourNotes, arp notes and drum notes at the exact same moment  
		}
   		if(userDataArp.getArpIsPlayingOnChord(userDataChords.getChordP(),parpN))
   		{
   	   		// Notes play when the step has notes and is not skip-marked, or when the skip marker
   	   		// is set and the notes content cycle is not empty. The note data comes from
   	   		// getnotesContentStep, a counter that advances only when notes are played.
   	   		if((userDataChords.chordPok) && (((userDataArp.arpTableNandSArpNstepIsFull(parpN,userDataArp.getStep(arpNSlot)) && userDataArp.getarpSKIPStepnotesMarker(parpN,userDataArp.getStep(arpNSlot))==false)) || ((userDataArp.getarpSKIPnotesMarker(parpN,userDataArp.getStep(arpNSlot))==true) &&  (userDataArp.notesContentCycleLength(parpN)>0))
   	    			))
   	   		{

   	   			// notes[j][i] holds note j of channel i as [0] note, [1] velocity and [2]
   	   			// probability. The arp table rows read are 0 for the chord tone index, 1 for the
   	   			// octave, 2 for the stored velocity and 3 for the probability.
   	   			for(int i=0;i<Global.arpChannelQty;i++)//each channel
   	   			{
   	   				// getArpTable rows: 0 chord tone index, 1 octave, 2 stored velocity, 3
   	   				// probability.
   	   				for(int j=0;j<userDataArp.getArpTableNotesQty(i,userDataArp.getnotesContentStep(parpN,arpNSlot),parpN);j++)
   	   				{
   	   					// Example: chord tone 60 with octave -1 gives 48. Results outside 0..127
   	   					// are stored as note -1 with probability 0.
   	   					int tp=userDataChords.getChordsRecArpNoteChordP(userDataArp.getArpTable(0,j,i,userDataArp.getnotesContentStep(parpN,arpNSlot),parpN))+
   	   							userDataArp.getArpTable(1, j, i, userDataArp.getnotesContentStep(parpN,arpNSlot),parpN)*12;
   	   								
   	   					if(tp<=127 && tp>=0)
   	   					{
   	   						notes[j][i][0]=Util.toByte(tp,"Mode3 arpNotesOn userDataChords.getChordsRecArpNoteChordP(userDataArp.getArpTable(0,j,i,userDataArp.getStep(arpNSlot),parpN))+userDataArp.getArpTable(1,j,i,userDataArp.getStep(arpNSlot),parpN)*12");
	   						notes[j][i][2]=Util.toByte(userDataArp.getArpTable(3,j,i,userDataArp.getnotesContentStep(parpN,arpNSlot),parpN),"Mode3 arpNote On userDataArp.getArpTable(3,j,i,userDataArp.getStep(arpNSlot),parpN)");//set probability
	   						playedNoteorDrumnote=true;
	   					}
	   					else
	   					{
	   						notes[j][i][0]=-1;
	   						notes[j][i][1]=0;
	   						notes[j][i][2]=0;
	   						System.out.println("A note cannot be played because out of range for this chord");

	   					}

	   					// Velocity source by arp velocity mode: 0 the played velocity, 1 the
	   					// velocity stored in the table, 2 the pad pressure with a minimum of 1. In
	   					// mode 2 a related arp uses the played velocity, since pressure is tracked
	   					// per multi arp only.
	   					if(userData.getModeArpVelocity()==0)
	   					{
	   						notes[j][i][1]=playedVelocity;
	   					}	   							
	   					if(userData.getModeArpVelocity()==1)
	   					{
	   						notes[j][i][1]=userDataArp.getArpTable(2,j,i,userDataArp.getnotesContentStep(parpN,arpNSlot),parpN);
	   					}
	   					if(userData.getModeArpVelocity()==2)
	   					{
	   						if(comesFromRelatedArp)
	   						{
	   							notes[j][i][1]=playedVelocity;
	   						}
	   						else	
	   						{	
	   							if(arpPolypressure[parpN]==0)
	   							{
		   							notes[j][i][1]=1;   							
		   						}
		   						else
		   						{
		   							notes[j][i][1]=arpPolypressure[parpN];
		   						}
	   						}
	   					}
	   				}
	   				// Example: scale {0,2,4,5,7,9,11,12} ends an octave above its first degree, so
	   				// 12-0=12 gives 0 mod 12 and the length counted is 7.
	   				if((userDataChords.getCurrentChordRecCustomScales()[userDataChords.getCurrentChordRecCustomScales().length-1]-userDataChords.getCurrentChordRecCustomScales()[0])%12==0)//if the last note repeats the first one an octave up, skip it
	  				{										
	   					scaleLenghtForShiftLoop=userDataChords.getCurrentChordRecCustomScales().length-1;
	  				}
	   				else
		   			{
	   					scaleLenghtForShiftLoop=userDataChords.getCurrentChordRecCustomScales().length;
	   				}												
	   				//scale notes on channel arpchannel[i]
	   				for(int j=0;j<userDataArp.getscaleArpTableNotesQty(i,userDataArp.getnotesContentStep(parpN,arpNSlot),parpN);j++)
	   				{
	   					// A recorded scale degree at or beyond the scale length is stored as a
	   					// silent entry.
	   					if(userDataArp.getscaleArpTable(0,j,i,userDataArp.getnotesContentStep(parpN,arpNSlot),parpN)<scaleLenghtForShiftLoop)
	   					{
	   						// Degree value plus 12 per octave plus the root including transpose,
	   						// then minus the whole octaves in first degree plus root. Example:
	   						// degree value 4, octave 1 and root 14 give 4+12+14=30, and 14/12=1
	   						// removes 12, leaving 18.
	   						int tp=userDataChords.getCurrentChordRecCustomScales()[userDataArp.getscaleArpTable(0,j,i,userDataArp.getnotesContentStep(parpN,arpNSlot),parpN)]+
											userDataArp.getscaleArpTable(1,j,i,userDataArp.getnotesContentStep(parpN,arpNSlot),parpN)*12
	   										+userDataChords.getCurrentChordScaleRootIncTsp();
	   						
							tp=Util.toByte(tp-12*signedround(userDataChords.getCurrentChordRecCustomScales()[0]+userDataChords.getCurrentChordScaleRootIncTsp(),12),"Mode 3 tp-12*signedround(userDataChords.getCurrentChordRecCustomScales()[0]+userDataChords.getCurrentChordScaleRootIncTsp(),12)");
							if(tp<=127 && tp>=0)
	   						{
	   							snotes[j][i][0]=Util.toByte(tp,"Mode3 arpNotesOn userDataChords.getCurrentChordRecCustomScales()[userDataArp.getscaleArpTable(0,j,i,userDataArp.getnotesContentStep(parpN,arpNSlot),parpN)]+userDataArp.getscaleArpTable(1,j,i,userDataArp.getnotesContentStep(parpN,arpNSlot),parpN)*12");
	   	 						snotes[j][i][2]=Util.toByte(userDataArp.getscaleArpTable(3,j,i,userDataArp.getnotesContentStep(parpN,arpNSlot),parpN),"Mode3 arpNote On userDataArp.getscaleArpTable(3,j,i,userDataArp.getStep(arpNSlot),parpN)");//set probability
	   	 	   					playedNoteorDrumnote=true;
	   	 	   				}
	   	 	   				else
	   	 	   				{
	   	 	   					snotes[j][i][0]=-1;
	   	 	   					snotes[j][i][1]=0;
	   	 	   					snotes[j][i][2]=0;
	   	 	   					System.out.println("A scale note cannot be played because out of range for this chord");
	   	 	   				}
	   						if(userData.getModeArpVelocity()==0)
	   						{
	   							snotes[j][i][1]=playedVelocity;
	   						}	  							
		   					if(userData.getModeArpVelocity()==1)
		   					{
		   						snotes[j][i][1]=userDataArp.getscaleArpTable(2,j,i,userDataArp.getnotesContentStep(parpN,arpNSlot),parpN);
		   					}
		   					if(userData.getModeArpVelocity()==2)
		   					{
								if(comesFromRelatedArp)
								{
									snotes[j][i][1]=playedVelocity;
								}
								else
								{
									if(arpPolypressure[parpN]==0)
		   							{
			   							snotes[j][i][1]=1;   							
			   						}
			   						else
			   						{
			   							snotes[j][i][1]=arpPolypressure[parpN];
			   						}
		   						}
	   						}
	   					}
	   					else
	   					{
	   						snotes[j][i][0]=-1;
	   						snotes[j][i][1]=0;
	   						snotes[j][i][2]=0;
	   						System.out.println("A scale note was recorded for a position within the scale that exceed current scale length; ignored");
	   					}
	   				}   				
	   			}
	   			// Sends every channel's chord and scale buffers with their per-channel counts and
	   			// the humanization table, then advances the notes content counter.
	   			daw.ArpNandSNotesOn(arpNSlot,notes,snotes,userDataArp.getArpTableNotesQtyTab(parpN,userDataArp.getnotesContentStep(parpN,arpNSlot)),userDataArp.getscaleArpTableNotesQtyTab(parpN,userDataArp.getnotesContentStep(parpN,arpNSlot)),userDataArp.getnotesVelocityHumanizatonTab(parpN));
	   			userDataArp.increasenotesContentStep(parpN,arpNSlot);
	   		}
	   		// Same rule as for notes: a drum step plays when it has content and is not
	   		// skip-marked, or when the skip marker is set and the drum content cycle is not empty.
	   		if((userDataArp.arpDrumTableArpNstepIsFull(parpN,userDataArp.getStep(arpNSlot))  && userDataArp.getarpSKIPStepdrumnotesMarker(parpN,userDataArp.getStep(arpNSlot))==false) || ((userDataArp.getarpSKIPdrumnotesMarker(parpN,userDataArp.getStep(arpNSlot))==true) && (userDataArp.drumnotesContentCycleLength(parpN)>0))
   							)
	   		{   		
	   			
	   			
   				for(int j=0;j<userDataArp.getArpDrumTableNotesQty(parpN,userDataArp.getdrumnotesContentStep(parpN,arpNSlot));j++)
   				{
   					drumNotes[j][0]=userDataArp.getArpDrumTableNote(j,userDataArp.getdrumnotesContentStep(parpN,arpNSlot),parpN);
   					drumNotes[j][1]=userDataArp.getArpDrumTableVelocity(j,userDataArp.getdrumnotesContentStep(parpN,arpNSlot),parpN);
   					drumNotes[j][2]=userDataArp.getArpDrumTableProbability(j, userDataArp.getdrumnotesContentStep(parpN,arpNSlot),parpN);
   					playedNoteorDrumnote=true;
   				}

   				daw.ArpDrumNotesOn(arpNSlot,drumNotes,userDataArp.getArpDrumTableNotesQty(parpN,userDataArp.getdrumnotesContentStep(parpN,arpNSlot)),userDataArp.getdrumsVelocityHumanizaton(parpN));
   				
   				userDataArp.increasedrumnotesContentStep(parpN,arpNSlot);
   			}
   			for(byte i=0;i<Global.arpChannelQty;i++)//for each channel
   			{	
   				// The test reads the CC value at the current step, while the value sent comes from
   				// the CC content counter, which advances only when a value is sent.
   				if((userDataArp.getArpCC1(i, parpN, userDataArp.getStep(arpNSlot)) != 0 && userDataArp.getarpSKIPStepCC1Marker(parpN,userDataArp.getStep(arpNSlot))==false) || ((userDataArp.getarpSKIPCC1Marker(parpN,userDataArp.getStep(arpNSlot))==true) && (userDataArp.CC1ContentCycleLength(parpN)>0)))
   				{  			
						daw.sendCC1(i, userDataArp.getArpCC1(i, parpN,userDataArp.getCC1ContentStep(parpN,arpNSlot)),userDataArp.getCC1CC(i,parpN));
						userDataArp.increaseCC1ContentStep(parpN,arpNSlot);
   	 			}
   				if((userDataArp.getArpCC2(i, parpN, userDataArp.getStep(arpNSlot)) != 0 && userDataArp.getarpSKIPStepCC2Marker(parpN,userDataArp.getStep(arpNSlot))==false)  || ((userDataArp.getarpSKIPCC2Marker(parpN,userDataArp.getStep(arpNSlot))==true) && (userDataArp.CC2ContentCycleLength(parpN)>0)))
   				{				
						daw.sendCC2(i, userDataArp.getArpCC2(i, parpN, userDataArp.getCC2ContentStep(parpN,arpNSlot)),userDataArp.getCC2CC(i,parpN));
						userDataArp.increaseCC2ContentStep(parpN,arpNSlot);		
   				}
   			}
	   	}
		if(resetDoubleOnPrevention)
		{
			daw.resetDoubleOnPrevention();//this is to prevent duplicate fourNotes, arp notes and drum notes at the exact same moment  
		}
	}

	/**
	 * range is the X or strip value. range/8 gives a position from 0 to 15; its low two bits pick
	 * the chord tone and the rest adds octaves. Example: 100/8=12, tone 0, three octaves up. No
	 * note is sent when velocity is 0.
	 */
	public void strummingON(byte range,byte velocity)
	{
		
	    if(userDataChords.chordPok)
	    {
	   				
			if(resetArpNotesNextTime==true)
	   		{
				chordAutoON();
				firstOneToReset();
				refreshButtonsAndPad(true);
			}
			
			// No 0 to 127 range check is made here, unlike playManuArp.
			note=Util.toByte(userDataChords.getChordsRecArpNoteChordP ( ((range/8)%4) )
					+((userData.octaveManu-userData.rootOctave+(range/8)/4)*12)
					,"Mode3 PerformanceOn Case strumming ON userDataChords.getChordsRecArpNoteChordP (   ((int)(range/8))%4)  +(currentOctave-rootOctave+(int)((range/8)/4))*12");
			
			if(velocity>0)
			{
				daw.StrummingNoteOn(note, velocity,userData.getManuArpChannelMode3());	
				System.out.println("Strumming on Chords notes channel");
			}
	   	}
	}
	public void strummingOFF()
	{
		if(userDataChords.chordPok)
		{
			daw.StrummingNoteOff(userData.getManuArpChannelMode3(),false);
		}
	}

	public void firstOneToReset()
	{

		// Steps and gated notes are reset only when updateChordIsChanged saw a real chord change.
		if(chordIsChanged==true)
		{
			killAutoTriggerNotesPotentiallyOn(false);
			userDataArp.resetSteps();
			userDataArp.resetStepsrA();		
		}

		// Damper pedal 2 is reset on every call, whether or not the chord changed.
		daw.resetDamperPedal2();

		resetArpNotesNextTime=false;
		chordIsChanged=false;
	}

	/**
	 * Maps a scale pad position to a MIDI note, or -1 when the note falls outside 0 to 127.
	 * Example with scale {0,2,4,5,7,9,11}, root including transpose 0, auto scale off and
	 * octaveScale 4: position 9 gives degree 9%7=2 (value 4) plus (9/7)*12=12, so 16, and
	 * 16+48=64.
	 */
	public byte getScaleNote(int Pad)
	{

		if((userDataChords.getCurrentChordRecCustomScales()[userDataChords.getCurrentChordRecCustomScales().length-1]-userDataChords.getCurrentChordRecCustomScales()[0])%12==0)//if the last note repeats the first one an octave up, skip it
		{										
			scaleLenghtForShiftLoop=userDataChords.getCurrentChordRecCustomScales().length-1;
		}
		else
		{
			scaleLenghtForShiftLoop=userDataChords.getCurrentChordRecCustomScales().length;
		}

		// With auto scale on, positions are shifted so that position 0 lands on the degree
		// matching the chord's real root.
		if(userData.getAutoScaleMode()==false)
		{
			shift=0;
		}
		else
		{
			shift=halfTonesToPadShift(userDataChords.getCurrentChordrealRoot()%12);
		}
	
		note1= userDataChords.getCurrentChordRecCustomScales() [            (Pad+shift)%                      scaleLenghtForShiftLoop               ]                     ;	
	    note2=userDataChords.getCurrentChordScaleRootIncTsp();
		note3=round( Pad+shift  , scaleLenghtForShiftLoop   )*12;
	    note=Util.toByte(note1+note2+note3,"Mode 3 getScaleNote note1+note2+note3");

		// note0 is the note at position 0; its whole octaves are subtracted below so position 0
		// sits in the lowest octave before octaveScale is added.
		note10= userDataChords.getCurrentChordRecCustomScales() [shift%						scaleLenghtForShiftLoop               ]  ;
	    note30=round( shift  , scaleLenghtForShiftLoop   )*12;
	    note0=note10+note2+note30;
		if(userData.getAutoScaleMode()==false)//non auto
		{
			note=Util.toByte(note-12*signedround(note0,12),"Mode 3 getScaleNote note-12*signedround(note0,12)");
		}
		else // With auto
		{
			// With Global.autoScaleAlsoAlignOctave set to 1, the octave is aligned to the chord's
			// real root and rootOctave instead of to position 0.
			if(Global.autoScaleAlsoAlignOctave==1)
			{
				note=Util.toByte(note-12*signedround( note0+userData.rootOctave*12-userDataChords.getCurrentChordrealRoot()           ,12),"Mode 3 getScaleNote note-12*signedround(note0+rootOctave*12-userDataChords.getCurrentChordKey2(),12)");
			}
			else
			{
				note=Util.toByte(note-12*signedround(note0,12),"Mode 3 getScaleNote note-12*signedround(note0,12)");
			}
		}
		int tp=note+userData.octaveScale*12;
		if(tp<=127 && tp>=0)
		{
			note=Util.toByte(note+userData.octaveScale*12,"Mode3 Performance On Case Scale note+octaveScale*12");
		}
		else
		{
			note=-1;// -1 marks a note that must not be sent
		}
		return note;
	}
	@Override
	public void controllerButtonPressed(int button)
	{
		// Octave buttons 16 to 18 work when idle or while the sustain pedal is held, and the held
		// state becomes the matching combined state.
		if(button>=16 && button<=18 && selectOctaveBehaviour!="disactivated" && (activeFunction=="null" || activeFunction=="sustain"))
		{
			if(activeFunction=="null"){activeFunction="selectoctave";}
			if(activeFunction=="sustain"){activeFunction="selectoctaveANDsustain";}

			if(selectOctaveBehaviour=="manuArp")
			{
				if(button==16)
				{
					userData.octaveManu=userData.octaveManu-1;
					buttonsLedStatus[16]=But16octInd;
					System.out.println("Chords notes octave -");
				}

				// Button 17 either switches the octave buttons between chord notes and scale notes
				// (together with the button 8 function), or resets the octave to rootOctave, as
				// the layout sets.
				if(button==17)// Reset
				{
					if(initializeOctaveBehaviour=="switch")
					{
						selectOctaveBehaviour="scale";
						portButtonBehaviour="managescale";
						userData.switchConcernsmA=false;
						System.out.println("Octave buttons now select Scale notes Octave");
						System.out.println("Channel select / Manage Scale button: now Manage Scales Notes");
						updateBut8Rest();
					}
					if(initializeOctaveBehaviour=="reset")
					{	
						userData.octaveManu=userData.rootOctave;
						System.out.println("Chords notes octave reset");
					}
					buttonsLedStatus[17]=But17Ind;
				}

				if(button==18)
				{
					userData.octaveManu=userData.octaveManu+1;
					buttonsLedStatus[18]=But18octInd;
					System.out.println("Chords notes octave +");
				}

				// A step past -1 or 7 is undone, so octaveManu stays from -1 to 7.
				if(userData.octaveManu<-1)
				{
					userData.octaveManu=userData.octaveManu+1;//limit the octave
				}

				if(userData.octaveManu>7)
				{
					userData.octaveManu=userData.octaveManu-1;//limit the octave
				}
			
			updateInterfaceToSelectOctave();
			}

			else if(selectOctaveBehaviour=="scale")
			{
				if(button==16)
				{
					userData.octaveScale=userData.octaveScale-1;
					buttonsLedStatus[16]=But16octscal;
					System.out.println("Scale notes octave -");
				}

				if(button==17)// Reset
				{
					if(initializeOctaveBehaviour=="switch")
					{
						selectOctaveBehaviour="manuArp";
						portButtonBehaviour="selectChannel";
						userData.switchConcernsmA=true;
						System.out.println("Octave buttons now select Chords notes Octave");
						System.out.println("Channel select / Manage Scale button: now select Chords notes channel and scales notes if scale is not playing on its own channel");
						updateBut8Rest();
					}
					if(initializeOctaveBehaviour=="reset")
					{	
						userData.octaveScale=userData.rootOctave;
						System.out.println("Scale notes octave reset");
					}
					buttonsLedStatus[17]=But17Ind;
				}

				if(button==18)
				{
					userData.octaveScale=userData.octaveScale+1;
					buttonsLedStatus[18]=But18octscal;
					System.out.println("Scale notes octave +");
				}

				// A step past -1 or 9 is undone, so octaveScale stays from -1 to 9.
				if(userData.octaveScale<-1)
				{
					userData.octaveScale=userData.octaveScale+1;//limit the octave
				}

				if(userData.octaveScale>9)
				{
					userData.octaveScale=userData.octaveScale-1;//limit the octave
				}		
			updateInterfaceToSelectOctave();
			}
		}

		// Button 6 opens the chord bank menu only when idle and nothing is held; the encoder then
		// changes the bank.
		if(button==6 &&  activeFunction=="null" && padsPressedQty==0 && XYpadPressed==false && stripPressed==false)
		{
			activeFunction="selectchord";
			System.out.println("Select recorded chords bank");
			lcd2=userDataChords.getChordBankN();
			device.updatelcdDisplayBlink(lcd2+1);
			updateInterfaceToSelectChordBank();
		}

		if(button==3 && selectArpBankBehaviour!="disactivated" && activeFunction=="null" && padsPressedQty==0 && XYpadPressed==false && stripPressed==false )
		{
			activeFunction="selectarpbank";
			System.out.println("Select Arpeggios bank");
			lcd2=userDataArp.getMultiArpR();
			device.updatelcdDisplayBlink(lcd2+1);
			updateInterfaceToSelectArpBank();
		}

		// Button 8 opens scale management or channel selection, as the layout's
		// portButtonBehaviour says.
		if(button==8 && portButtonBehaviour!="disactivated" && activeFunction=="null" && padsPressedQty==0  && XYpadPressed==false && stripPressed==false)
		{
			if(portButtonBehaviour=="managescale")
			{
				activeFunction="managescale";
				System.out.println("Manage scale");
			}
			if(portButtonBehaviour=="selectChannel")
			{
				activeFunction="selectchannel";
				System.out.println("Select Chords notes and CC MIDI channel");
				System.out.println("Current channel:"+(userData.getManuArpChannelMode3()+1)+" (MIDI channel "+(daw.midiChannelArp[userData.getManuArpChannelMode3()]+1)+")");
				lcd2=userData.getManuArpChannelMode3();
				device.updatelcdDisplayBlink(lcd2+1);
			}
			updateInterfaceToButton8();
		}

		// The first of buttons 11 and 12 gives "previousnext"; pressing the second while the first
		// is held gives "previousANDnext".
		if((button==11 || button==12) && XYbuttonsBehaviour!="disactivated")
		{
			if(activeFunction=="previousnext")
			{
				activeFunction="previousANDnext";
			}
			if(activeFunction=="null")
			{
				activeFunction="previousnext";//selectnextchord or increaseArpN
			}

			// Scale channel and XY behaviour change together: the scale on its own channel makes
			// the XY pad and strip send pitch bend and mod wheel, otherwise they strum.
			if(activeFunction=="managescale")
			{
				if(userData.playScaleOnItsOwnChannel==true)
				{
					userData.playScaleOnItsOwnChannel=false;
					userData.XYPadBehavior="strumming";
					System.out.println("Scale notes now play on same channel than Chords notes; XY pad or strip play strumming if supported by controller");
				}
				else
				{
					userData.playScaleOnItsOwnChannel=true;
					userData.XYPadBehavior="playscale";
					System.out.println("Scale notes now play on its own channel; XY pad or strip manage pitchbend and ModWheel if supported by controller");
					System.out.println("Scale notes MIDI channel is "+(Global.midiChannelScale+1));
				}
				updateInterfaceToButton8();
				refreshButtonsAndPad(true);
			}

			if(activeFunction=="previousnext" || activeFunction=="previousANDnext")
			{
				if(XYbuttonsBehaviour=="increaseArpN")
				{
					if(button==11)
					{
						buttonsLedStatus[11]=But1112Ind;	
						userDataArp.decreaseArpN(multiArpOn16padandNot8,false);
						System.out.println("Previous Arpeggio");
					}
					if(button==12)
					{
						buttonsLedStatus[12]=But1112Ind;
						userDataArp.increaseArpN(multiArpOn16padandNot8,false);
						System.out.println("Next Arpeggio");
					}

					lcd2=userDataArp.getArpN();
					device.updatelcdDisplayBlink(lcd2+1);
				}
				// In chord-step mode the press only lights the button; the step happens on
				// release, unless both buttons end up pressed.
				if(XYbuttonsBehaviour=="selectnextchord")
				{
					// the chord itself is changed on release
					if(button==11 && userDataChords.chordPok)
					{
						buttonsLedStatus[11]=69;
					}
					if(button==12 && userDataChords.chordPok)
					{
						buttonsLedStatus[12]=69;
					}
				}

				// Both buttons together toggle DG mode, and the NOTreleased flags make both
				// releases skip the chord step.
				if(XYbuttonsBehaviour=="selectnextchord" && activeFunction=="previousANDnext")//parallel action needed to toggle D G
				{
					if(userData.getDGMode()==false)
					{
						userData.setDGMode(true);
						updateDGleds();
						System.out.println("Automatic switch to next chord on next occasion ON");
						XNOTreleased=true;
						YNOTreleased=true;
					}
					else
					{
						userData.setDGMode(false);
						clearDGleds();
						System.out.println("Automatic switch to next chord on next occasion OFF");
						XNOTreleased=true;
						YNOTreleased=true;
					}
				}
				refreshButtonsAndPad(true);
			}

			if (activeFunction=="selectarpbank")
			{
				if(button==11)
				{
					buttonsLedStatus[11]=123;		
					decreaseMultiArpR();
					System.out.println("Previous Arpeggio bank");
				}
				if(button==12)
				{
					buttonsLedStatus[12]=123;		
					increaseMultiArpR();
					System.out.println("Next Arpeggio bank");
				}

				lcd2=userDataArp.getMultiArpR();
				device.updatelcdDisplayBlink(lcd2+1);
				refreshMultiArp();
				refreshButtonsAndPad(true);
			}
			if(selectHalfChordBankBehaviour!="disactivated" && activeFunction=="selectchord")
			{
				if(button==11)
				{
					buttonsLedStatus[11]=But11halfchrdbkswitchInd;
				}
				if(button==12)
				{
					buttonsLedStatus[12]=But12halfchrdbkswitchInd;
				}
				// While the clock drives playback, the half bank change is toggled for the next
				// occasion; otherwise it happens now.
				if((userData.getModeAutoTrigger()!=0) && ((userData.getNextBarTriggerMode()!=0 || qtyOfMApresentlyPlaying()!=0)) && (userData.getClockSource()!=0 || autoTrigger.internalClockIsStarted()) && (userData.getClockSource()!=1 || autoTrigger.externalClockIsStarted))
				{	
					if(changeHalfChordBankonNextOccasion==false)
					{	
						changeHalfChordBankonNextOccasion=true;
						System.out.println("Half chord bank will be changed for next Occasion");
					}
					else
					{
						changeHalfChordBankonNextOccasion=false;
						System.out.println("Half chord bank will not be changed for next Occasion");
					}
				}
				else
				{
					updateHalfChordBank();
					// After the half changes, a chord inside the new half is chosen; if that half
					// has no chord, the half is switched back and a chord chosen again.
					chooseChordPnow(0);//without direction, only in case the chosen chord in the now hidden bank was previously selected
					if(userDataChords.chordPok==false)
					{
						updateHalfChordBank();//for special case where there is no chord at all
						chooseChordPnow(0);
					}
					if(halfChordBankOffset==0)
					{
						device.updatelcdDisplayBlink("1/2");
						System.out.println("First Chord bank half");
					}
					else
					{
						device.updatelcdDisplayBlink("2/2");
						System.out.println("Second Chord bank half");
					}
					refreshChordRecPads();
					refreshButtonsAndPad(true);
				}
			}
		}

		if(button==5)
		{
			// With Chords Auto on, a press toggles a pending stop while the clock drives playback,
			// or stops Chords Auto and releases its chord at once otherwise.
			if(userData.getDamperPedal1Pressed())//if Chords auto is LED ON, any gesture on this button alter the stop chord auto on next occasion or stop it now diregely
			{
				if(Global.autoChordsEndWaitForTrigger!=0 && userData.getModeAutoTrigger()!=0 && ((userData.getNextBarTriggerMode()!=0 || qtyOfMApresentlyPlaying()!=0)) &&
						(userData.getClockSource()!=1 || autoTrigger.externalClockIsStarted) && (userData.getClockSource()!=0 || autoTrigger.internalClockIsStarted()))
				{	
					if(stopChordAutoONonNextOccasion==true)
					{
							System.out.println("Chords Auto ON");
							buttonsLedStatus[5]=But5susChInd;
							stopChordAutoONonNextOccasion=false;
							refreshButtonsAndPad(true);
					}
					else // in this case it should be ON and it needs to be OFF on next occasion 
					{
						stopChordAutoONonNextOccasion=true;
						System.out.println("Chords Auto OFF");
						buttonsLedStatus[5]=0;
						refreshButtonsAndPad(true);
					}
				}
				else
				{
					System.out.println("Chords Auto OFF");
					buttonsLedStatus[5]=0;
					userData.setDamperPedal1Pressed(false);
					daw.sustain1pressed=false;
					daw.FourNotesChordOff(false);
					autoChordNumber=-1;
					refreshChordRecPads();
					refreshButtonsAndPad(true);
				}
			}
			else
			{
				// With Chords Auto off, a press cancels a pending start, or starts Chords Auto,
				// deferred to the next occasion while the clock drives playback and at once
				// otherwise.
				if(engageChordAutoONonNextOccasion==true)
				{
					System.out.println("Chords Auto OFF");
					buttonsLedStatus[5]=0;
					engageChordAutoONonNextOccasion=false;
					refreshButtonsAndPad(true);
				}
				else
				{
					System.out.println("ChordsAuto ON");
					buttonsLedStatus[5]=But5susChInd;

					if((userData.getModeAutoTrigger()!=0) && ((userData.getNextBarTriggerMode()!=0 || qtyOfMApresentlyPlaying()!=0)) && (userData.getClockSource()!=1 || autoTrigger.externalClockIsStarted) && 
																				(userData.getClockSource()!=0 || autoTrigger.internalClockIsStarted()))
					{
						engageChordAutoONonNextOccasion=true;
					}
					else
					{
						// Chords Auto is turned on and the chord is flagged for replay on the next
						// played gesture or beat.
						resetArpNotesNextTime=true;
						userData.setDamperPedal1Pressed(true);
						daw.sustain1pressed=true;
						autoChordNumber=userDataChords.getChordP();
						refreshChordRecPads();	
					}	
					refreshButtonsAndPad(true);
				}
			}
		}

		if(button==15)
		{
			// The pedal 2 state cannot be toggled while the Daw object is still resetting it.
			if(daw.damperPedal2BeingResetted==true)
			{
				System.err.println("Cannot modify the Pedal 2 during reset");
			}
			else
			{
				if(userData.getDamperPedal2Pressed())
				{
					System.out.println("Sustain Pedal Arpeggios OFF");
					daw.DamperPedal2Off();
					buttonsLedStatus[15]=0;
				}
				else
				{
					System.out.println("Sustain Pedal Arpeggios ON");
					daw.DamperPedal2On();
					buttonsLedStatus[15]=But15susAInd;
				}
				device.updatebyteButtonsLedStatus(buttonsLedStatus);
				device.updateAllLeds();
			}
		}

		if(button==4)
		{
			retrigChord=false;
			// A sounding chord is silenced before its channels are remapped and played again
			// afterwards, so no note is left hanging on a channel it no longer uses; this is done
			// only with auto trigger off.
			if(userData.getModeAutoTrigger()==0)//if chord is on, shut it down due to eventual reset to channel overplay
			{
				if(daw.fourNotesAreAlreadyPlaying)
				{
					daw.FourNotesChordOff(true);
					retrigChord=true;	
				}
			}

			if(userData.getChordMultiChannel())
			{
				System.out.println("Chords Multi Channel OFF");
				System.out.println("The Bass, Tenor, Alto and Soprano are now playing on MIDI channel "+(Global.midiChannelChord1+1));
				userData.setChordMultiChannel(false);
				buttonsLedStatus[4]=0;
			}
			else
			{
				System.out.println("Chords Multi Channel ON");
				System.out.println("The Bass is now playing on MIDI channel "+(Global.midiChannelChord1+1)+"; the Tenor on "+(Global.midiChannelChord2+1)+"; the Alto on "+(Global.midiChannelChord3+1)+"; the Soprano on "+(Global.midiChannelChord4+1));
				userData.setChordMultiChannel(true);
				buttonsLedStatus[4]=But4multicInd;
			}

			daw.updateChordMidiChannels();

			if(userData.getModeAutoTrigger()==0)//if chord is on, re trigg it for the new channels
			{
				if(retrigChord)daw.retrigFourNotesOn();
			}

			device.updatebyteButtonsLedStatus(buttonsLedStatus);
			device.updateAllLeds();
		}

		if(button==7)
		{
			retrigChord=false;
			if(userData.getModeAutoTrigger()==0)//if chord is on, shut it down due to eventual reset to channel overplay
			{
				if(daw.fourNotesAreAlreadyPlaying)
				{
					daw.FourNotesChordOff(true);
					retrigChord=true;		
				}
			}

			if(userData.getChordExtraBassAndLeadingTone())
			{
				System.out.println("Extra Bass and Leading Tone OFF");
				userData.setChordExtraBassAndLeadingTone(false);
				buttonsLedStatus[7]=0;
			}
			else
			{
				System.out.println("Extra Bass and Leading Tone (Soprano) ON");
				System.out.println("The Extra Bass is now playing on MIDI channel "+(Global.midiChannelExtraBass+1));
				System.out.println("The Extra Leading Tone (Soprano) is now playing on MIDI channel "+(Global.midiChannelExtraLeadingTone+1));
				userData.setChordExtraBassAndLeadingTone(true);
				buttonsLedStatus[7]=But7XtraInd;
			}

			daw.updateChordMidiChannels();

			if(userData.getModeAutoTrigger()==0)//if chord is on, retrig it for the new channels
			{
				if(retrigChord) daw.retrigFourNotesOn();
			}
			device.updatebyteButtonsLedStatus(buttonsLedStatus);
			device.updateAllLeds();
		}


	}
	@Override
	public void controllerButtonReleased(int button)
	{
		// Releasing an octave button returns from the octave state to idle, or to sustain if the
		// pedal is still held.
		if(button>=16 && button<=18 &&
			(activeFunction=="selectoctave" || activeFunction=="selectoctaveANDsustain"))
		{
			if(activeFunction=="selectoctave"){activeFunction="null";	updateInterfaceToNull();}
			if(activeFunction=="selectoctaveANDsustain"){activeFunction="sustain";updateInterfaceToNull();}		
		}

		if(button==6 && activeFunction=="selectchord")
		{
			activeFunction="null";
			// Closing a menu shows the layout label again in place of the blinking menu value.
			device.updatelcdMessageNoBlink(slcd);
			updateInterfaceToNull();
		}

		if(button==3 && activeFunction=="selectarpbank")
		{
			activeFunction="null";
			device.updatelcdMessageNoBlink(slcd);
			updateInterfaceToNull();
		}

		if(button==8)
		{
			if(activeFunction=="selectchannel")
			{
				activeFunction="null";
				device.updatelcdMessageNoBlink(slcd);
			}
			if(activeFunction=="managescale")
			{
				activeFunction="null";
			}	
			updateInterfaceToNull();
		}

		// Buttons 11 and 12: in chord-step mode the release moves the chord one step, now or at
		// the next occasion.
		if((button==11 || button==12) && XYbuttonsBehaviour!="disactivated")
		{
			if(activeFunction=="previousnext" || activeFunction=="previousANDnext")
			{
				if(activeFunction=="previousnext")
				{
					activeFunction="null";
				}
				if(activeFunction=="previousANDnext")
				{
					activeFunction="previousnext";
				}

				if(XYbuttonsBehaviour=="increaseArpN")
				{
					buttonsLedStatus[button]=restColorNextArp;
					device.updatelcdMessageNoBlink(slcd);
					device.updatebyteButtonsLedStatus(buttonsLedStatus);
					device.updateAllLeds();
				}
				if(XYbuttonsBehaviour=="selectnextchord")
				{
					// Neither flag is set, so this is a normal single release. Button 11 steps
					// back and button 12 steps forward, each deferred while the clock drives
					// playback.
					if(!XNOTreleased && !YNOTreleased)
					{				
						if(button==11) 
						{
							if(userDataChords.chordPok)
							{
								if((userData.getModeAutoTrigger()!=0) && ((userData.getNextBarTriggerMode()!=0 || qtyOfMApresentlyPlaying()!=0)) && (userData.getClockSource()!=0 || autoTrigger.internalClockIsStarted()) && (userData.getClockSource()!=1 || autoTrigger.externalClockIsStarted))
								{
									dirChooseChordPonNextOccasion--;
									System.out.println("Selecting previous chord for next occasion");
								}
								else
								{
									chooseChordPnow(-1);
									System.out.println("Selecting previous chord now");
								}
							}
							else
							{
								buttonsLedStatus[button]=0;
							}
							refreshButtonsAndPad(true);
						}
						if(button==12 && userDataChords.chordPok)
						{
							if((userData.getModeAutoTrigger()!=0) && ((userData.getNextBarTriggerMode()!=0 || qtyOfMApresentlyPlaying()!=0)) && (userData.getClockSource()!=0 || autoTrigger.internalClockIsStarted()) && (userData.getClockSource()!=1 || autoTrigger.externalClockIsStarted))
							{
								dirChooseChordPonNextOccasion++;
								System.out.println("Selecting next chord for next occasion");
							}
							else
							{
								chooseChordPnow(1);
								System.out.println("Selecting next chord now");
							}
						}
					}
					else
					{
						// This release follows a DG toggle; it only clears its own flag and steps
						// no chord.
						if(button==11){XNOTreleased=false;}
						if(button==12){YNOTreleased=false;}
					}
					if(userDataChords.chordPok)
					{
						if(userData.getDGMode()==false)
						{
							buttonsLedStatus[button]=117;
						}
						else
						{
							buttonsLedStatus[button]=DGind;
						}
					}
					else
					{
						buttonsLedStatus[button]=0;
					}
					refreshButtonsAndPad(true);
				}
			}
			if(activeFunction=="selectarpbank")
			{
				if(button==11)
				{
					buttonsLedStatus[11]=77;
				}
				if(button==12)
				{
					buttonsLedStatus[12]=77;
				}
				device.updatelcdMessageNoBlink(slcd);
				device.updatebyteButtonsLedStatus(buttonsLedStatus);
				device.updateAllLeds();	
			}
			if(selectHalfChordBankBehaviour!="disactivated" && activeFunction=="selectchord")
			{
					if(button==11)
					{
						buttonsLedStatus[11]=117;
					}
					if(button==12)
					{
						buttonsLedStatus[12]=117;
					}
					device.updatelcdMessageNoBlink(slcd);
					device.updatebyteButtonsLedStatus(buttonsLedStatus);
					device.updateAllLeds();	
			}
		}
	}
	@Override
	public void controllerKnob1Turned(int Value)
	{
		
	}
	@Override
	public void controllerKnob2Turned(int Value) 
	{
		
	}
	@Override
	public void controllerEncoderTurned(int direction)
	{

		// With the chord bank menu open, each encoder step changes the bank now or adds to the
		// deferred bank count while the clock drives playback.
		if(activeFunction=="selectchord")
		{
			if((userData.getModeAutoTrigger()!=0) && ((userData.getNextBarTriggerMode()!=0 || qtyOfMApresentlyPlaying()!=0)) && (userData.getClockSource()!=0 || autoTrigger.internalClockIsStarted()) && (userData.getClockSource()!=1 || autoTrigger.externalClockIsStarted))
			{

				if(direction==1)
				{
					dirChooseChordBankonNextOccasion++;
					System.out.println("Chord bank will be increased for next Occasion");
				}
				if(direction==-1)
				{
					dirChooseChordBankonNextOccasion--;
					System.out.println("Chord bank will be decreased for next Occasion");
				}
			}
			else
			{
				updateChordBankN(direction);//this update both chordP and chordBankN
				lcd2=userDataChords.getChordBankN();
				device.updatelcdDisplayBlink(lcd2+1);
				System.out.println("Chord bank:"+(lcd2+1));
				refreshChordRecPads();
				refreshButtonsAndPad(true);

			}
		}

		
		if(activeFunction=="selectchannel")
		{
			// The channel is not changed while any pad, the XY pad or the strip is held.
			if(padsPressedQty==0 && XYpadPressed==false && stripPressed==false)
			{
				if(direction==-1)
				{
					userData.decreaseManuArpChannelMode3();
				}
				else
				{
					userData.increaseManuArpChannelMode3();
				}
				lcd2=userData.getManuArpChannelMode3();
				device.lcdDisplayBlink(lcd2+1, false);		
		
				if(userData.playScaleOnItsOwnChannel==false)
				{
					System.out.println("Chords notes and scale notes channel:"+(lcd2+1)+" (MIDI channel "+(daw.midiChannelArp[userData.getManuArpChannelMode3()]+1)+")");
				}
				else
				{	
					System.out.println("Chords notes channel:"+(lcd2+1)+" (MIDI channel "+(daw.midiChannelArp[userData.getManuArpChannelMode3()]+1)+")");
				}

			}
			else
			{
				System.out.println("Cannot change channel because pads or XY pad or strip is pressed");
			}
		}
		
		// In scale management either encoder direction toggles auto scale and recolours the scale
		// pads.
		if(activeFunction=="managescale")
		{
			if(userData.getAutoScaleMode()==true)
			{
				userData.setAutoScaleMode(false);
				updateInterfaceToButton8();
				updateBut8Rest();
				System.out.println("Auto Scale mode OFF");	
				refreshScale();
				refreshButtonsAndPad(true);
			}
			else
			{
				userData.setAutoScaleMode(true);
				updateInterfaceToButton8();
				updateBut8Rest();
				System.out.println("Auto Scale mode ON");	
				refreshScale();
				refreshButtonsAndPad(true);
			}
		}
		
		
		// When idle with nothing held, the encoder changes the layout and updateMode rebuilds
		// roles, offsets and LEDs.
		if(activeFunction=="null" && padsPressedQty==0 && XYpadPressed==false && stripPressed==false)
		{
			if(direction==-1)
			{
				userData.decreaseMode3CurrentMode();
			}
			if(direction==1)
			{
				userData.increaseMode3CurrentMode();

			}
			updateMode();
			updateInterfaceToNull();
		}
	}

	@Override
	public void controllerXYPad(int X,int Y)
	{
		// In "playscale" Y drives the mod wheel and X the pitch bend on the scale channel; in
		// "strumming" X picks the note and Y gives its velocity.
		if(userData.XYPadBehavior.equals("playscale"))
		{
			daw.ModWheel(daw.midiChannelScale,(byte)Y);
			daw.PitchBend(daw.midiChannelScale,(byte)X);
			System.out.println("Modwheel and Pitchbend");
		}
		if(userData.XYPadBehavior.equals("strumming"))
		{
			strummingON((byte)X,(byte)Y);
		}	
	}
	@Override
	public void controllerXYPadPressure(int pressure)
	{
		// 1 means pressed and -1 released; on release pitch bend is recentred or the strummed note
		// is stopped.
		if(pressure==1)
		{
			XYpadPressed=true;
		}
		if(pressure==-1)
		{
			XYpadPressed=false;
			if(userData.XYPadBehavior.equals("playscale"))
			{
				daw.PitchBendRelease(daw.midiChannelScale);
				System.out.println("Pitchbendrelease");
			}
			if(userData.XYPadBehavior.equals("strumming"))
			{
				strummingOFF();
			}

		}
	}
	@Override
	public void controllerStripValue(int value)
	{
		if(userData.XYPadBehavior.equals("playscale"))
		{
			daw.PitchBend(daw.midiChannelScale,(byte)value);
			System.out.println("Pitchbend");		
		}
		if(userData.XYPadBehavior.equals("strumming"))
		{
			// The strip carries no velocity, so strumming from it reuses the last manual-arp
			// velocity.
			strummingON((byte)value, lastNoteVelocity);
		}	
	}
	@Override
	public void controllerStripPressed(int pressure)
	{
		if(pressure==1)
		{
			stripPressed=true;
		}
		if(pressure==-1)
		{
			stripPressed=false;
			if(userData.XYPadBehavior.equals("playscale"))
			{
				daw.PitchBendRelease(daw.midiChannelScale);
				System.out.println("Pitchbendrelease");
			}
			if(userData.XYPadBehavior.equals("strumming"))
			{
				strummingOFF();
			}
		}
	}
	
	@Override
	public void controllerSustainPedal(int direction)
	{
		// With pedalBehavior 0 the chord steps on press; with 1 it steps on release. The pedal
		// works when idle or with the octave buttons held.
		if(direction==1)			
		{
			if(activeFunction=="null" || activeFunction=="selectoctave")
			{
				if(activeFunction=="null"){activeFunction="sustain";}
				if(activeFunction=="selectoctave"){activeFunction="selectoctaveANDsustain";}
				if(Global.pedalBehavior==0)
				{
					System.out.println("Pedal action: Next chord");
					buttonsLedStatus[12]=69;
					nextChordFromPedal(true);
				}
				else{
					buttonsLedStatus[12]=69;
					refreshButtonsAndPad(true);
				}
			}
		}
		else
		{
			if(activeFunction=="sustain" || activeFunction=="selectoctaveANDsustain")
			{
				if(Global.pedalBehavior==1)					
				{
					System.out.println("Pedal release: Next chord");
					nextChordFromPedal(false);
				}
				else
				{
					if(userData.getModeAutoTrigger()==0) device.updatelcdMessageNoBlink(slcd);//only when auto trigger is off
				}

				// Restores button 12's LED to match the current function after the pedal lit it.
				if(XYbuttonsBehaviour=="selectnextchord" && userData.getDGMode())
				{
					buttonsLedStatus[12]=DGind;
				}
				else
				{
					if(XYbuttonsBehaviour=="increaseArpN")
					{
						buttonsLedStatus[12]=restColorNextArp;	
					}
					if(XYbuttonsBehaviour=="selectnextchord" && userData.getDGMode()==false)
					{
						if(userDataChords.chordPok)
						{
							buttonsLedStatus[12]=117;
						}
						else
						{
							buttonsLedStatus[12]=0;
						}
					}
				}
				refreshButtonsAndPad(true);
				if(activeFunction=="sustain"){activeFunction="null";	updateInterfaceToNull();}
				if(activeFunction=="selectoctaveANDsustain"){activeFunction="selectoctave";updateInterfaceToSelectOctave();}			
			}
		}
	}
	
	@Override
	public void controllerPolyphonicAftertouch(int Pad,byte Value)
	{
		// Aftertouch uses the same row dispatch as a press, with noteMessage false so only the
		// pressure branches run.
		performanceOn(Pad, Value, false);
	}

	/**
	 * Steps the chord forward, deferred while the clock drives playback and at once otherwise;
	 * updateLeds false only stages the LED arrays.
	 */
	public void nextChordFromPedal(boolean updateLeds)
	{
		if((userData.getModeAutoTrigger()!=0) && ((userData.getNextBarTriggerMode()!=0 || qtyOfMApresentlyPlaying()!=0)) && (userData.getClockSource()!=0 || autoTrigger.internalClockIsStarted()) && 
				(userData.getClockSource()!=1 || autoTrigger.externalClockIsStarted))
		{
			dirChooseChordPonNextOccasion++;
			System.out.println("Selecting next chord for next occasion");
		}
		else
		{
			chooseChordPnow(1);
			System.out.println("Selecting next chord now");
			if(updateLeds)
			{
				lcd2=userDataChords.getChordP();

				device.updatelcdDisplayBlink(lcd2+1);
			}
		}
		refreshButtonsAndPad(updateLeds);
	}

	public void updateHalfChordBank()// only toggles the offset; callers reselect the chord
	{
		if(halfChordBankOffset==0)
		{
			halfChordBankOffset=8;
		}
		else
		{
			halfChordBankOffset=0;
		}
	}

	/**
	 * Sets roles, offsets and button behaviours for layout 1 to 19. Each case sets only the rows
	 * and offsets it uses, so a value it does not touch keeps its previous setting.
	 */
	public void updateMode()
	{
		switch(userData.getMode3Currentmode())
		{
			case 1://CP---------------------------------------------------------------------
				slcd="CP";
				modeA="chordsRec";
				offsetChordsBottom=0;
				// Top-row offset 8: pads 9 to 16 play arps 0 to 7 of the bank, the same eight as
				// the bottom row would.
				modeB="multiArp";
				offsetMultiArpTop=8;
				selectOctaveBehaviour="disactivated";//mA
				initializeOctaveBehaviour="disactivated";
				portButtonBehaviour="disactivated";//mB
				selectArpBankBehaviour="activated";//mC
				selectHalfChordBankBehaviour="activated";//mD
				XYbuttonsBehaviour="selectnextchord";//mE
				multiArpOn16padandNot8=false;
				userDataArp.checkMultiArpR(multiArpOn16padandNot8);//just in case
			break;
			case 2://CN---------------------------------------------------------------------
				slcd="CN";
				modeA="chordsRec";
				offsetChordsBottom=0;
				modeB="manuArp";
				offsetManuArpTop=8;
				selectOctaveBehaviour="manuArp";//mA
				initializeOctaveBehaviour="reset";
				portButtonBehaviour="selectChannel";//mB
				selectArpBankBehaviour="disactivated";//mC
				selectHalfChordBankBehaviour="activated";//mD
				XYbuttonsBehaviour="selectnextchord";//mE
			break;
			case 3://PS---------------------------------------------------------------------
				slcd="PS";
				modeA="multiArp";
				offsetMultiArpBottom=0;
				modeB="scale";
				offsetScaleTop=8;
				initializeOctaveBehaviour="switch";
				if(userData.switchConcernsmA)
				{
					selectOctaveBehaviour="manuArp";
					portButtonBehaviour="selectChannel";
				}
				else
				{
					selectOctaveBehaviour="scale";//mA
					portButtonBehaviour="managescale";//mB
				}
				selectArpBankBehaviour="activated";//mC
				selectHalfChordBankBehaviour="disactivated";//mD
				XYbuttonsBehaviour="selectnextchord";//mE
				multiArpOn16padandNot8=false;
				userDataArp.checkMultiArpR(multiArpOn16padandNot8);//just in case
			break;
			case 4://NS---------------------------------------------------------------------
				slcd="NS";
				modeA="manuArp";
				offsetManuArpBottom=0;
				modeB="scale";
				offsetScaleTop=8;
				initializeOctaveBehaviour="switch";
				if(userData.switchConcernsmA)
				{
					selectOctaveBehaviour="manuArp";
					portButtonBehaviour="selectChannel";
				}
				else
				{
					selectOctaveBehaviour="scale";//mA
					portButtonBehaviour="managescale";//mB
				}
				selectArpBankBehaviour="disactivated";//mC
				selectHalfChordBankBehaviour="disactivated";//mD
				XYbuttonsBehaviour="selectnextchord";//mE
			break;
			case 5://NP---------------------------------------------------------------------
				slcd="NP";
				modeA="manuArp";
				offsetManuArpBottom=0;
				modeB="multiArp";
				offsetMultiArpTop=8;
				selectOctaveBehaviour="manuArp";//ma
				initializeOctaveBehaviour="reset";
				portButtonBehaviour="selectChannel";//mb
				selectArpBankBehaviour="activated";//mc
				selectHalfChordBankBehaviour="disactivated";//md
				XYbuttonsBehaviour="selectnextchord";//me
				multiArpOn16padandNot8=false;
				userDataArp.checkMultiArpR(multiArpOn16padandNot8);//just in case
			break;
			case 6://PP---------------------------------------------------------------------
				slcd="PP";
				modeA="multiArp";
				offsetMultiArpBottom=0;
				modeB="multiArp";
				// Both offsets are 0, so pads 9 to 16 continue as arps 8 to 15, which is why
				// multiArpOn16padandNot8 is true here.
				offsetMultiArpTop=0;
				selectOctaveBehaviour="disactivated";//mA
				initializeOctaveBehaviour="disactivated";
				portButtonBehaviour="disactivated";//mB
				selectArpBankBehaviour="activated";//mC
				selectHalfChordBankBehaviour="disactivated";//mD
				XYbuttonsBehaviour="selectnextchord";//mE
				multiArpOn16padandNot8=true;
				userDataArp.checkMultiArpR(multiArpOn16padandNot8);//just in case
			break;
			case 7://NN---------------------------------------------------------------------
				slcd="NN";
				modeA="manuArp";
				offsetManuArpBottom=0;
				modeB="manuArp";
				offsetManuArpTop=0;
				selectOctaveBehaviour="manuArp";//ma
				initializeOctaveBehaviour="reset";
				portButtonBehaviour="selectChannel";//mb
				selectArpBankBehaviour="disactivated";//mc
				selectHalfChordBankBehaviour="disactivated";//md
				XYbuttonsBehaviour="selectnextchord";//me
			break;
			case 8://_CS---------------------------------------------------------------------
				slcd=" CS";
				modeA="chordsRec";
				offsetChordsBottom=0;
				modeB="scale";
				offsetScaleTop=8;
				initializeOctaveBehaviour="switch";
				if(userData.switchConcernsmA)
				{
					selectOctaveBehaviour="manuArp";//mA
					portButtonBehaviour="selectChannel";//mB
				}
				else
				{
					selectOctaveBehaviour="scale";//mA
					portButtonBehaviour="managescale";//mB
				}
				selectArpBankBehaviour="disactivated";//mC
				selectHalfChordBankBehaviour="activated";//mD
				XYbuttonsBehaviour="selectnextchord";//mE
			break;
			case 9://_SS---------------------------------------------------------------------
				slcd=" SS";
				modeA="scale";
				offsetScaleBottom=0;
				modeB="scale";
				offsetScaleTop=0;
				initializeOctaveBehaviour="switch";
				if(userData.switchConcernsmA)
				{
					selectOctaveBehaviour="manuArp";//mA
					portButtonBehaviour="selectChannel";//mB
				}
				else
				{
					selectOctaveBehaviour="scale";//mA
					portButtonBehaviour="managescale";//mB
				}
				selectArpBankBehaviour="disactivated";//mC
				selectHalfChordBankBehaviour="disactivated";//mD
				XYbuttonsBehaviour="selectnextchord";//mE
			break;
			case 10://CC---------------------------------------------------------------------
				slcd=" CC";
				modeA="chordsRec";
				offsetChordsBottom=0;
				offsetChordsTop=0;
				modeB="chordsRec";
				// Both rows show all 16 chords directly, so the half offset is forced to 0.
				halfChordBankOffset=0;
				selectOctaveBehaviour="disactivated";//mA
				initializeOctaveBehaviour="disactivated";
				portButtonBehaviour="disactivated";//mB
				selectArpBankBehaviour="disactivated";//mC
				selectHalfChordBankBehaviour="disactivated";//mD
				XYbuttonsBehaviour="disactivated";//mE
			break;
			case 11://rAP-----------------------------------------------------------------------
				slcd="rAP";
				modeA="relatedArp";
				offsetRelatedArpBottom=0;
				modeB="multiArp";
				offsetMultiArpTop=8;
				selectOctaveBehaviour="disactivated";//mA
				initializeOctaveBehaviour="disactivated";
				portButtonBehaviour="disactivated";//mB
				selectArpBankBehaviour="activated";//mC
				selectHalfChordBankBehaviour="activated";//mD
				XYbuttonsBehaviour="increaseArpN";//mE
				multiArpOn16padandNot8=false;
				userDataArp.checkArpN(multiArpOn16padandNot8,true);//just in case
			break;
			case 12://rAN-----------------------------------------------------------------------
				slcd="rAN";
				modeA="relatedArp";
				offsetRelatedArpBottom=0;
				modeB="manuArp";
				offsetManuArpTop=8;
				selectOctaveBehaviour="manuArp";//mA
				initializeOctaveBehaviour="reset";
				portButtonBehaviour="selectChannel";//mB
				selectArpBankBehaviour="disactivated";//mC
				selectHalfChordBankBehaviour="activated";//mD
				XYbuttonsBehaviour="increaseArpN";//mE
				userDataArp.checkArpN(false,true);//force lower 8 
			break;
			case 13://2rA-----------------------------------------------------------------------
				slcd="2rA";
				modeA="relatedArp";
				offsetRelatedArpBottom=0;
				modeB="relatedArp";
				offsetRelatedArpTop=0;
				selectOctaveBehaviour="disactivated";//mA
				initializeOctaveBehaviour="disactivated";
				portButtonBehaviour="disactivated";//mB
				selectArpBankBehaviour="disactivated";//mC
				selectHalfChordBankBehaviour="disactivated";//mD
				XYbuttonsBehaviour="increaseArpN";//mE
				halfChordBankOffset=0;
				userDataArp.checkArpN(false,true);//force lower 8 
			break;
			case 14://rAS-----------------------------------------------------------------------
				slcd="rAS";
				modeA="relatedArp";
				offsetRelatedArpBottom=0;
				modeB="scale";
				offsetScaleTop=8;
				initializeOctaveBehaviour="switch";
				if(userData.switchConcernsmA)
				{
					selectOctaveBehaviour="manuArp";//mA
					portButtonBehaviour="selectChannel";//mB
				}
				else
				{
					selectOctaveBehaviour="scale";//mA
					portButtonBehaviour="managescale";//mB
				}
				selectArpBankBehaviour="disactivated";//mC
				selectHalfChordBankBehaviour="activated";//mD
				XYbuttonsBehaviour="increaseArpN";//mE	
				userDataArp.checkArpN(false,true);//force lower 8 
			break;
			case 15: //CrA-----------------------------------------------------------------------
				slcd="CrA";
				modeA="chordsRec";
				offsetChordsBottom=0;
				modeB="relatedArp";
				offsetRelatedArpTop=8;
				selectOctaveBehaviour="disactivated";//mA
				initializeOctaveBehaviour="disactivated";
				portButtonBehaviour="disactivated";//mB
				selectArpBankBehaviour="disactivated";//mC
				selectHalfChordBankBehaviour="activated";//mD
				XYbuttonsBehaviour="increaseArpN";//mE	
				userDataArp.checkArpN(false,true);//force lower 8 
			break;
			case 16: //64A-----------------------------------------------------------------------
				slcd="64A";
				modeA="chordsRec";
				offsetChordsBottom=0;
				modeB="chordsRec";
				offsetChordsTop=0;
				// Rows C and D form one 16-position manuArp range: pad 17 gives position 0 and pad
				// 25 gives position 8, as both offsets are 16.
				modeC="manuArp";
				offsetManuArpBottom=16;
				modeD="manuArp";
				offsetManuArpTop=16;
				modeE="multiArp";
				offsetMultiArpBottom=32;
				modeF="multiArp";
				offsetMultiArpTop=32;
				modeG="scale";
				offsetScaleBottom=48;
				modeH="scale";
				offsetScaleTop=48;
				initializeOctaveBehaviour="switch";
				if(userData.switchConcernsmA)
				{
					selectOctaveBehaviour="manuArp";//mA
					portButtonBehaviour="selectChannel";//mB
				}
				else
				{
					selectOctaveBehaviour="scale";//mA
					portButtonBehaviour="managescale";//mB
				}
				selectArpBankBehaviour="activated";//mC
				selectHalfChordBankBehaviour="disactivated";//mD
				XYbuttonsBehaviour="selectnextchord";//mE	
				halfChordBankOffset=0;
				multiArpOn16padandNot8=true;
				userDataArp.checkMultiArpR(multiArpOn16padandNot8);//just in case
			break;
			case 17:  //64B-----------------------------------------------------------------------
				slcd="64B";				
				modeA="relatedArp";
				offsetRelatedArpBottom=0;
				modeB="relatedArp";
				offsetRelatedArpTop=0;
				modeC="manuArp";
				offsetManuArpBottom=16;
				modeD="manuArp";
				offsetManuArpTop=16;
				modeE="multiArp";
				offsetMultiArpBottom=32;
				modeF="multiArp";
				offsetMultiArpTop=32;
				modeG="scale";
				offsetScaleBottom=48;
				modeH="scale";
				offsetScaleTop=48;
				initializeOctaveBehaviour="switch";
				if(userData.switchConcernsmA)
				{
					selectOctaveBehaviour="manuArp";//mA
					portButtonBehaviour="selectChannel";//mB
				}
				else
				{
					selectOctaveBehaviour="scale";//mA
					portButtonBehaviour="managescale";//mB
				}
				selectArpBankBehaviour="activated";//mC
				selectHalfChordBankBehaviour="disactivated";//mD
				XYbuttonsBehaviour="increaseArpN";//mE	
				halfChordBankOffset=0;
				multiArpOn16padandNot8=true;
				userDataArp.checkArpN(multiArpOn16padandNot8,true);//lowers the arp number if needed
			
			break;
			case 18: //64C-----------------------------------------------------------------------
				slcd="64C";
				modeA="chordsRec";
				offsetChordsBottom=0;
				modeB="relatedArp";
				offsetRelatedArpTop=8;
				modeC="manuArp";
				offsetManuArpBottom=16;
				modeD="manuArp";
				offsetManuArpTop=16;
				modeE="multiArp";
				offsetMultiArpBottom=32;
				modeF="multiArp";
				offsetMultiArpTop=32;
				modeG="scale";
				offsetScaleBottom=48;
				modeH="scale";
				offsetScaleTop=48;
				initializeOctaveBehaviour="switch";
				if(userData.switchConcernsmA)
				{
					selectOctaveBehaviour="manuArp";//mA
					portButtonBehaviour="selectChannel";//mB
				}
				else
				{
					selectOctaveBehaviour="scale";//mA
					portButtonBehaviour="managescale";//mB
				}
				selectArpBankBehaviour="activated";//mC
				selectHalfChordBankBehaviour="activated";//mD  
				XYbuttonsBehaviour="increaseArpN";//mE	
				multiArpOn16padandNot8=true;
				userDataArp.checkArpN(multiArpOn16padandNot8,true);//lowers the arp number if needed
			break;									
			case 19: //64D-----------------------------------------------------------------------
				slcd="64D";
				modeA="chordsRec";
				offsetChordsBottom=0;
				modeB="chordsRec";
				offsetChordsTop=0;
				modeC="manuArp";
				offsetManuArpBottom=16;
				modeD="manuArp";
				offsetManuArpTop=16;
				modeE="relatedArp";
				offsetRelatedArpBottom=32;
				modeF="relatedArp";
				offsetRelatedArpTop=32;
				modeG="scale";
				offsetScaleBottom=48;
				modeH="scale";
				offsetScaleTop=48;
				initializeOctaveBehaviour="switch";
				if(userData.switchConcernsmA)
				{
					selectOctaveBehaviour="manuArp";//mA
					portButtonBehaviour="selectChannel";//mB
				}
				else
				{
					selectOctaveBehaviour="scale";//mA
					portButtonBehaviour="managescale";//mB
				}
				selectArpBankBehaviour="disactivated";//mC
				selectHalfChordBankBehaviour="disactivated";//mD
				XYbuttonsBehaviour="increaseArpN";//mE
				halfChordBankOffset=0;
				userDataArp.checkArpN(true,true);//force lower 16 
			break;
		}
		// Only the first call after init selects a chord; later layout changes keep the chord and
		// just recolour the scale and manuArp pads.
		if (firstMode==true)
		{
			chooseChordPnow(0);
			firstMode=false;
		}
		else
		{
			refreshScale();
		}
		refreshChordRecPads();
		// In a 16-arp layout whose bank start is not a multiple of 16, checkArpN is called with
		// the 16-pad flag.
		if(multiArpOn16padandNot8)
		{
			if(userDataArp.getMultiArpR()%16!=0)
			{
				userDataArp.checkArpN(multiArpOn16padandNot8,true);
			}
		}
		updateMultiArpLFirstHalf();
		updateMultiArpLsecondHalf();
		refreshMultiArp();
		updateDGleds();
		updateBut8Rest();
		device.updatelcdMessageNoBlink(slcd);
		System.out.println("Layout selected: "+slcd);
		refreshButtonsAndPad(false);
	}

	public void updateBut8Rest()
	{
		
		// Button 8's LED shows the auto scale state for scale management, a channel colour for
		// channel selection, or 0 when the button is off.
		if(portButtonBehaviour=="managescale" && userData.getAutoScaleMode()==true)
		{
			buttonsLedStatus[8]=But8autoONInd;
		}
		if(portButtonBehaviour=="managescale" && userData.getAutoScaleMode()==false)
		{
			buttonsLedStatus[8]=But8autoOFFInd;
		}
		if(portButtonBehaviour=="selectChannel")
		{
			buttonsLedStatus[8]=restBut8chn;
		}
		if(portButtonBehaviour=="disactivated" )
		{
			buttonsLedStatus[8]=0;	
		}
		
	}

	public void updateChordBankN(int direction)
	{
		// Steps the bank |direction| times, so a deferred count such as -2 moves two banks back.
		for(int l=0;l<Math.abs(direction);l++)// also to allow two way road		
		{
			if(direction>0)
			{
				userDataChords.increaseChordBankN();
			}
			else
			{
				userDataChords.decreaseChordBankN();
			}
		}
		chooseChordPnow(0);
		// When the new bank has no chord in this half, the other half is tried.
		if(userDataChords.chordPok==false)// if chord bank has no chord at all inverse half chord bank
		{
			updateHalfChordBank();
			chooseChordPnow(0);	
		}
	}  

	public void increaseMultiArpR()
	{
		userDataArp.increaseMultiArpR(multiArpOn16padandNot8);
		updateMultiArpLFirstHalf();
		updateMultiArpLsecondHalf();
	}
	public void decreaseMultiArpR()
	{
		userDataArp.decreaseMultiArpR(multiArpOn16padandNot8);
		updateMultiArpLFirstHalf();
		updateMultiArpLsecondHalf();
	}
	public void updateMultiArpLFirstHalf()
	{
		for(int i=0;i<8;i++)
		{
			// An arp index at or beyond maxArpQty counts as having no content, so pads past the
			// last arp stay dark.
			if( (userDataArp.getMultiArpR()+i)<userDataArp.maxArpQty)
			{
				if(userDataArp.arpNHasContentToPlay(userDataArp.getMultiArpR()+i)==true)
				{
					multiArpLFirstHalf[i]=true;
				}
				else
				{
					multiArpLFirstHalf[i]=false;
				}
			}
			else
			{
				multiArpLFirstHalf[i]=false;
			}
		}
	}
	public void updateMultiArpLsecondHalf()
	{
		for(int i=0;i<8;i++)
		{
			if( (userDataArp.getMultiArpR()+i+8)<userDataArp.maxArpQty)
			{
				if(userDataArp.arpNHasContentToPlay(userDataArp.getMultiArpR()+i+8)==true)
				{
					multiArpLSecondHalf[i]=true;
				}
				else
				{
					multiArpLSecondHalf[i]=false;
				}
			}
			else
			{
				multiArpLSecondHalf[i]=false;
			}	
		}
	}

	public void refreshChordRecPads()
	{
		// In the first half the chord pads show chords 1 to 8, or 1 to 16 when the top row
		// continues; in the second half they show chords 9 to 16.
		if(halfChordBankOffset==0)// if first chord bank half
		{
			if(modeA=="chordsRec")
			{
				pads1To8Lcolor=colorizeChordsRecLeds(1,0,false);
			}
			if(modeA=="relatedArp")
			{
				pads1To8Lcolor=colorizeChordsRecLeds(1,0,true);
			}	
			if(modeB=="chordsRec")
			{
 				pads9To16Lcolor=colorizeChordsRecLeds(2,8,false);
			}
			if(modeB=="relatedArp" && offsetRelatedArpTop%16!=0)
			{
				pads9To16Lcolor=colorizeChordsRecLeds(1,8,true);
			}
			if(modeB=="relatedArp" && offsetRelatedArpTop%16!=0)
			{
				pads9To16Lcolor=colorizeChordsRecLeds(1,8,true);
			}
			if(modeB=="relatedArp" && offsetRelatedArpTop%16==0)
			{
				pads9To16Lcolor=colorizeChordsRecLeds(2,8,true);
			}
		}										
		else// second chord bank half
		{
			if(modeA=="chordsRec")
			{
				pads1To8Lcolor=colorizeChordsRecLeds(2,0,false);
			}
			if(modeA=="relatedArp")
			{
				pads1To8Lcolor=colorizeChordsRecLeds(2,0,true);
			}	
			if(modeB=="relatedArp")
			{
				pads9To16Lcolor=colorizeChordsRecLeds(2,8,true);
			}
		}
		// Rows E and F are relatedArp only in layout 64D; they show chords 1 to 8 and 9 to 16.
		if(modeE=="relatedArp")
		{
			pads33To40Lcolor=colorizeChordsRecLeds(1,32,true);
		}
		if(modeF=="relatedArp")
		{
			pads41To48Lcolor=colorizeChordsRecLeds(2,40,true);
		}
	}	
	public void refreshMultiArp()
	{
		if(modeB=="multiArp")
		{
			// A top-row offset that is not a multiple of 16 (8) means the top row repeats the
			// first eight arps of the bank; 0 means it shows the next eight.
			if(offsetMultiArpTop%16!=0)
			{
				pads9To16Lcolor=colorizeMultiArp(multiArpLFirstHalf,0,8);
			}
			else
			{
				pads9To16Lcolor=colorizeMultiArp(multiArpLSecondHalf,1,8);
			}
		}
		if(modeA=="multiArp")
		{
			pads1To8Lcolor=colorizeMultiArp(multiArpLFirstHalf,0,0);
		}


		if(modeE=="multiArp")
		{
			pads33To40Lcolor=colorizeMultiArp(multiArpLFirstHalf,0,32);
		}
		if(modeF=="multiArp")
		{
			pads41To48Lcolor=colorizeMultiArp(multiArpLSecondHalf,1,40);
		}		
	}
	public void refreshScale()
	{
		if(modeA=="scale")
		{
			pads1To8Lcolor=colorizeScale(0,0);
		}
		if(modeG=="scale")
		{
			pads49To56Lcolor=colorizeScale(0,48);
		}
		// Top-row offset 0 means the top row continues the scale positions from 8; otherwise it
		// restarts at 0.
		if(offsetScaleTop%16==0)
		{
			if(modeB=="scale")
			{
				pads9To16Lcolor=colorizeScale(8,8);
			}
			if(modeH=="scale")
			{
				pads57To64Lcolor=colorizeScale(8,56);
			}
		}
		else
		{
			if(modeB=="scale")
			{
				pads9To16Lcolor=colorizeScale(0,8);
			}
			if(modeH=="scale")
			{
				pads57To64Lcolor=colorizeScale(0,56);
			}
		}

		// ManuArp pads are recoloured here as well, since their notes also depend on the chord and
		// octave.
		if(modeA=="manuArp")
		{
			pads1To8Lcolor=colorizeManuArp(0,true);
		}
		if(modeB=="manuArp")
		{
			pads9To16Lcolor=colorizeManuArp(8,false);
		}
		if(modeC=="manuArp")
		{
			pads17To24Lcolor=colorizeManuArp(16,true);
		}
		if(modeD=="manuArp")
		{
			pads25To32Lcolor=colorizeManuArp(24,false);
		}
	}

	public void setChordPnowOrJustBeforeNextBeat(int chrd,boolean now)
	{	
		// Same now-or-later test as chordON, with now forcing an immediate change. An immediate
		// change sets the chord, flags the arp and Chords Auto replay and clears the pending chord
		// steps; a deferred one stores the chord for the next occasion.
		if(now || (userData.getModeAutoTrigger()==0) || ((userData.getNextBarTriggerMode()==0 && qtyOfMApresentlyPlaying()==0)) || 
														(userData.getClockSource()==0 && autoTrigger.internalClockIsStarted()==false) || 
														(userData.getClockSource()==1 && autoTrigger.externalClockIsStarted==false))
		{		
			userDataChords.setChordP(chrd);	

			if(userData.getDamperPedal1Pressed())
			{
				autoChordNumber=userDataChords.getChordP();
			}
			else
			{
				autoChordNumber=-1;
			}

			resetArpNotesNextTime=true;

			updateChordIsChanged();

			refreshScale();

			setChordPJustBeforeNextBeat=false;
			triggerChooseChordPJustBeforeNextBeat=false;

			dirChooseChordPonNextOccasion=0;	
		}
		else
		{
			setChordPJustBeforeNextBeat=true;
			chordForNextBeat=chrd;
		}
	}


	public void chooseChordPnow(int dir)
	{
		// A layout with a half-bank button limits choices to the current half, positions 0 to 7 or
		// 8 to 15; others use all 16.
		if(selectHalfChordBankBehaviour!="disactivated")
		{
			if(halfChordBankOffset==0)//first half
			{
				chooseChordPStart=0;
				chooseChordPStop=7;
			}						
			if(halfChordBankOffset==8)//second half
			{
				chooseChordPStart=8;
				chooseChordPStop=15;
			}
		}
		else
		{
			chooseChordPStart=0;
			chooseChordPStop=15;
		}

		// The chord moves one step per unit of dir, in dir's direction.
		for(int l=0;l<Math.abs(dir);l++)// also to allow two way road
		{
			if(dir>0)
			{
				userDataChords.chooseChordP(false,1,chooseChordPStart,chooseChordPStop,false);
			}
			if(dir<0)
			{
				userDataChords.chooseChordP(false,-1,chooseChordPStart,chooseChordPStop,false);
			}
	   	}
		// dir 0 is the form used after bank or half changes to settle on a chord inside the range.
		if(dir==0)
		{
			userDataChords.chooseChordP(true,0,chooseChordPStart,chooseChordPStop,true);
		}

		if(userData.getDamperPedal1Pressed())
		{
			autoChordNumber=userDataChords.getChordP();
		}
		else
		{
			autoChordNumber=-1;
		}
				
		resetArpNotesNextTime=true;	

		updateChordIsChanged();

		refreshScale();

		// An immediate choice overrides every pending chord request.
		setChordPJustBeforeNextBeat=false;
		triggerSetChordPJustBeforeNextBeat=false;
		engageSetChordPOnNextOccasion=false;
		triggerChooseChordPJustBeforeNextBeat=false;
			
		dirChooseChordPonNextOccasion=0;						
					
	}

	public void updateChordIsChanged()
	{
		// With Global.resetStepsNeedNewChord set to 1, a change counts only when key, chord or
		// DiCh differ from the last values seen (a previous -1 never counts); otherwise every
		// selection counts as a change.
		if(Global.resetStepsNeedNewChord==1)
		{
			chordIsChanged=false;
							
			if(userDataChords.getlastnKey()!=lastnkey && lastnkey!=-1)
			{
				chordIsChanged=true;
			}
			lastnkey=userDataChords.getlastnKey();
							
			if(userDataChords.getlastchord()!=lastchord && lastchord!=-1)
			{
				chordIsChanged=true;
			}
			lastchord=userDataChords.getlastchord();
				
			if(userDataChords.getlastDiCh()!=lastdich && lastdich!=-1)
			{
				chordIsChanged=true;
			}
			lastdich=userDataChords.getlastDiCh();
		}
		else
		{
			chordIsChanged=true;
		}
	}

	/**
	 * Sends the button array and the pad colour arrays (all eight rows on a 64-pad device, two
	 * rows otherwise); false only stages them without updating the LEDs.
	 */
	public void refreshButtonsAndPad(boolean updatedevice)
	{
		  device.updatebyteButtonsLedStatus(buttonsLedStatus);
		  if(device.nbPadLayout==64)
		  {
		      device.updateall64bytePadLedsStatus(pads1To8Lcolor, pads9To16Lcolor, pads17To24Lcolor, pads25To32Lcolor, pads33To40Lcolor, pads41To48Lcolor, pads49To56Lcolor, pads57To64Lcolor);   
		  }
		  else
		  {
		      device.update1to16bytePadLedsStatus(pads1To8Lcolor,pads9To16Lcolor);
		  }
	 
		  if(updatedevice)device.updateAllLeds();
	}

	public void updateModesLedstatus()
	{
		buttonsLedStatus[13]=restColorBut13;	
		buttonsLedStatus[14]=restColorBut14;
	}

	public void clearModesLedStatus()
	{
		buttonsLedStatus[13]=0;	
		buttonsLedStatus[14]=0;
	}

	public void updateDamperPedal1LedStatus()
	{
		if(userData.getDamperPedal1Pressed())
		{
			buttonsLedStatus[5]=But5susChInd;
		}
		else
		{
			buttonsLedStatus[5]=0;
		}
	}

	public void updateDamperPedal2LedStatus()
	{
		if(userData.getDamperPedal2Pressed()|| daw.damperPedal2BeingResetted==true)
		{
			buttonsLedStatus[15]=But15susAInd;
		}
		else
		{
			buttonsLedStatus[15]=0;
		}
	}

	public void updateChordExtraBassAndLeadingToneLedStatus()
	{
		if(userData.getChordExtraBassAndLeadingTone())
		{
			buttonsLedStatus[7]=But7XtraInd;
		}
		else
		{
			buttonsLedStatus[7]=0;	
		}
	}

	public void updateChordMultiChannelLedStatus()
	{
		if(userData.getChordMultiChannel())
		{
			buttonsLedStatus[4]=But4multicInd;	
		}
		else
		{
			buttonsLedStatus[4]=0;	
		}
	}

	/**
	 * half picks chords 1 to 8 or 9 to 16, and padNumber is the first pad of the row in
	 * padsPressed. A recorded chord is coloured from the octave of its first note plus one; a held
	 * pad is highlighted, but for related arps only the pad in rAisOn is.
	 */
	byte[] colorizeChordsRecLeds(int half, int padNumber, boolean concernsrA)
	{
		byte[] colorChordsRecL=new byte[8];	
		boolean[] chordsRecL=new boolean[8];
		if(half==1)
		{
			for(int i=0;i<8;i++)
			{	chordsRecL[i]=userDataChords.getChordsRecLeds1To8()[i];	}
		}
		if(half==2)
		{
			for(int i=0;i<8;i++)
			{	chordsRecL[i]=userDataChords.getChordsRecLeds9To16()[i];	}
		}

		for(int i=0;i<8;i++)
		{
			if(chordsRecL[i]==false)
			{
				colorChordsRecL[i]=0;
			}

			else
			{
				colorChordsRecL[i]=Util.toByte(Util.C0octave(userDataChords.getChordsRecNote(i+(half-1)*8,0))+1,"C0octave(userDataChords.getChordsRecNote(idx+(half-1)*8,0))+1");
				if(padsPressed[i+padNumber])
				{
					if(concernsrA==false)
					{
						colorChordsRecL[i]=chordActiveOn;
					}
					else
					{
						if(i+padNumber==rAisOn)
						{
							colorChordsRecL[i]=chordActiveOn;
						}
					}
				}
			}
		}
		// The Chords Auto chord is shown lit when it lies in this half and the chord is valid, and
		// dark otherwise.
		if(concernsrA==false)
		{
			if(half==1 && autoChordNumber!=-1 && autoChordNumber<=7)
			{
				if(userDataChords.chordPok)
				{
					colorChordsRecL[autoChordNumber]=chordActiveOn;
				}
				else
				{
					colorChordsRecL[autoChordNumber]=0;
				}
			}
			if(half==2 && autoChordNumber!=-1 && autoChordNumber>7)
			{
				if(userDataChords.chordPok)
				{
					colorChordsRecL[autoChordNumber-8]=chordActiveOn;
				}
				else
				{
					colorChordsRecL[autoChordNumber-8]=0;
				}
			}
		}
	    return colorChordsRecL;
	}

	byte[] colorizeManuArp(int padNumber, boolean modeBottom)
	{
		byte[] returnColor=new byte[8];
		for(int i=0;i<8;i++)
		{	
			if(userDataChords.chordPok)
			{
				int noteint;
				// The pad position uses the bottom or top offset, matching playManuArp, so the
				// range check matches the note the pad would play.
				if(modeBottom)
				{
					noteint=userDataChords.getChordsRecArpNoteChordP((padNumber+i-offsetManuArpBottom)%4)+
	   						((userData.octaveManu-userData.rootOctave+(padNumber+i-offsetManuArpBottom)/4)*12);
				}
				else
				{
					noteint=userDataChords.getChordsRecArpNoteChordP((padNumber+i-offsetManuArpTop)%4)+
	   						((userData.octaveManu-userData.rootOctave+(padNumber+i-offsetManuArpTop)/4)*12);
				}	
	
				if(noteint>=0 && noteint<=127)
				{
					returnColor[i]=Util.toByte(Util.C0octave(userDataChords.getChordsRecArpNoteChordP((i)%4))+1,
	   							"Util.C0octave(userDataChords.getChordsRecArpNoteChordP (i%4))+1 in Mode3");
					if(padsPressed[i+padNumber])
					{	
						returnColor[i]=manuArpActiveOn;
					}
				}
				else
				{
					returnColor[i]=113;
				}
			}
			else
			{
				returnColor[i]=113;
			}
		}	
		return returnColor;
	}
	/**
	 * status1to8 says which of the eight arps have content, and firstorSecondHalf adds 8 to the
	 * arp index. In auto trigger mode a running arp shows one colour while a note is gated and
	 * another between notes; in manual mode it shows as lit while held.
	 */
	byte[] colorizeMultiArp(boolean[] status1to8, int firstorSecondHalf,int padNumber)
	{
		byte[] returnColor=new byte[8];
		for(int i=0;i<8;i++)
		{
			if(status1to8[i]==false)
			{
				returnColor[i]=0;
			}
			else
			{
				int arp=i+userDataArp.getMultiArpR()+(firstorSecondHalf*8);
				if(userDataArp.getMultiArpAutoTriggerStatus(arp) && userData.getModeAutoTrigger()!=0)
				{
					 if(arpGateForNotesOff[arp]==0)
					 { 
					 	returnColor[i]=multiArpActiveOff;
					 }
					 else
					 {
					 	returnColor[i]=multiArpActiveOn;
					 }
				}
				else
				{
					returnColor[i]=121;
				}	
				//manual trigger mode
				if(userData.getModeAutoTrigger()==0)
				{									
					if(padsPressed[i+padNumber])
					{
						returnColor[i]=multiArpActiveOn;
					}
					else
					{
						returnColor[i]=121;
					}
				}
			}			
		}
		return returnColor;
	}

	byte[] colorizeScale(int offset,int padNumber)
	{
		byte[] returnColor=new byte[8];
		if(userDataChords.chordPok)
		{	
			for(int i=0;i<8;i++)
			{
				// Pads whose note is out of range keep a fixed colour, as do all pads when no
				// valid chord is selected.
				if(getScaleNote(i+offset)==-1)
				{
					returnColor[i]=115;
				}
				else
				{
					returnColor[i]=Util.toByte(Util.C0octave(getScaleNote(i+offset))+1,"C0octave(getScaleNote(i+1,0))+1 in Mode 3");
					if(padsPressed[i+padNumber])
					{	
						returnColor[i]=scaleActiveOn;
					}
				}
			}
		}
		else
		{
			for(int i=0;i<8;i++){returnColor[i]=115;}
		}
		return returnColor;
	}

	// adjusts the position of the different notes depending on its root
	public int halfTonesToPadShift(int targetedRoot)
	{
		// Returns the index of the first degree whose pitch class, root included, equals
		// targetedRoot, or 0 if none does. Example: scale {0,2,4,5,7,9,11} with root 0 and target
		// 7 gives 4.
		int i=0;
		boolean out=false;
		while(( (userDataChords.getCurrentChordRecCustomScales()[i]+userDataChords.getCurrentChordScaleRootIncTsp())%12)!=targetedRoot && out==false)
		{
			i++;
			if(i>userDataChords.getCurrentChordRecCustomScales().length-1)//error the root is not in the scale
			{
				out=true;
				System.err.println("Trying to align the scale on a chord root note that is not part of it");
				return 0;
			}
		}
		return i;
	}
	
	/**
	 * Java integer division truncates toward zero, for example 16/7 gives 2 and -5/12 gives 0, and
	 * the result is cast to byte; a divisor of 0 returns 0.
	 */
	public byte round(int value,int divisor)
	{
		if(divisor==0)
		{
			System.err.println("Trying to divide by 0 in Mode 3");
			return 0;
		}
		else
		{
			byte qtientDown=(byte)(value/divisor);
			return qtientDown;
		}
	}
	/**
	 * Same truncating division as round, without the byte cast.
	 */
	public int signedround(int value,int divisor)
	{
		if(divisor==0)
		{
			System.err.println("Trying to divide by 0 in Mode 3");
			return 0;
		}
		else
		{
			int qtientDown=value/divisor;
			return qtientDown;
		}
	}

	/**
	 * Lights buttons 11 and 12 with the DG colour only when they step chords and DG mode is on.
	 */
	public void updateDGleds()
	{
		if(XYbuttonsBehaviour=="selectnextchord" && userData.getDGMode())
		{
			buttonsLedStatus[11]=DGind;
			buttonsLedStatus[12]=DGind;
		}
	}
	public void clearDGleds()
	{
		if(XYbuttonsBehaviour=="selectnextchord" && userData.getDGMode()==false)
		{
			if(userDataChords.chordPok)
			{
				buttonsLedStatus[11]=117;
				buttonsLedStatus[12]=117;
			}
			else
			{
				buttonsLedStatus[11]=0;
				buttonsLedStatus[12]=0;
			}
		}
	}

	/**
	 * Restores the idle LED state: encoder colour, octave and reset buttons by behaviour, chord
	 * bank, arp bank, layout, button 8 and buttons 11 and 12, then pushes them all.
	 */
	void updateInterfaceToNull()
	{
		device.lightEncoderLeft(restColorEncoderMode);
		device.lightEncoderRight(restColorEncoderMode);
		if(selectOctaveBehaviour.equals("disactivated"))
		{
			buttonsLedStatus[16]=0;
			buttonsLedStatus[17]=0;
			buttonsLedStatus[18]=0;	
		}
		if(selectOctaveBehaviour.equals("manuArp"))
		{
			buttonsLedStatus[16]=manuArpInd;
			buttonsLedStatus[18]=manuArpInd;
			if(initializeOctaveBehaviour.equals("switch"))
			{
				buttonsLedStatus[17]=scaleNInd;
			}
			if(initializeOctaveBehaviour.equals("reset"))
			{
				buttonsLedStatus[17]=But17OctaveReset;
			}
		}
		if(selectOctaveBehaviour.equals("scale"))
		{
			buttonsLedStatus[16]=scaleNInd;
			buttonsLedStatus[18]=scaleNInd;
			if(initializeOctaveBehaviour.equals("switch"))
			{
				buttonsLedStatus[17]=manuArpInd;
			}
			if(initializeOctaveBehaviour.equals("reset"))
			{
				buttonsLedStatus[17]=But17OctaveReset;
			}
		}
		if(initializeOctaveBehaviour.equals("disactivated"))
		{
			buttonsLedStatus[17]=0;		
		}

		// Button 6's colour shows whether a valid chord is selected.
		if(userDataChords.chordPok){buttonsLedStatus[6]=117;}
		else{buttonsLedStatus[6]=120;}

		if(selectArpBankBehaviour!="disactivated")
		{
			buttonsLedStatus[3]=restColorArpBank;	
		}
		else
		{
			buttonsLedStatus[3]=0;			
		}

		updateModesLedstatus();
		updateBut8Rest();
		updateBut11and12leds();
		device.updatebyteButtonsLedStatus(buttonsLedStatus);
		device.updateAllLeds();
	}

	void updateBut11and12leds()
	{
		if(XYbuttonsBehaviour=="disactivated")
		{
			buttonsLedStatus[11]=0;
			buttonsLedStatus[12]=0;
		}
		if(XYbuttonsBehaviour=="selectnextchord" && userData.getDGMode())
		{
			buttonsLedStatus[11]=DGind;
			buttonsLedStatus[12]=DGind;
		}
		else
		{
			if(XYbuttonsBehaviour=="increaseArpN")
			{
				buttonsLedStatus[11]=restColorNextArp;	
				buttonsLedStatus[12]=restColorNextArp;
			}
			if(XYbuttonsBehaviour=="selectnextchord" && userData.getDGMode()==false)
			{
				if(userDataChords.chordPok)
				{
					buttonsLedStatus[11]=117;
					buttonsLedStatus[12]=117;
				}
				else
				{
					buttonsLedStatus[11]=0;
					buttonsLedStatus[12]=0;
				}
			}
		}
	}
	/**
	 * Darkens every button except the ones usable in the chord bank menu: 6, the encoder, and 11
	 * and 12 when the half bank can be switched.
	 */
	void updateInterfaceToSelectChordBank()
	{
		buttonsLedStatus[3]=0;
		buttonsLedStatus[8]=0;
		clearModesLedStatus();
		buttonsLedStatus[16]=0;
		buttonsLedStatus[17]=0;
		buttonsLedStatus[18]=0;	
		if(selectHalfChordBankBehaviour!="disactivated" && activeFunction=="selectchord")
		{
			buttonsLedStatus[11]=restColorSelectHalfChordBank;
			buttonsLedStatus[12]=restColorSelectHalfChordBank;	
		}
		else
		{
			buttonsLedStatus[11]=0;
			buttonsLedStatus[12]=0;	
		}
		device.lightEncoderLeft((byte)69);
		device.lightEncoderRight((byte)69);
		buttonsLedStatus[6]=69;
		device.updatebyteButtonsLedStatus(buttonsLedStatus);
		device.updateAllLeds();	

	}
	void updateInterfaceToSelectArpBank()
	{
		buttonsLedStatus[3]=But3arpbInd;
		buttonsLedStatus[6]=0;
		buttonsLedStatus[8]=0;
		buttonsLedStatus[16]=0;
		buttonsLedStatus[17]=0;
		buttonsLedStatus[18]=0;	
		buttonsLedStatus[11]=77;
		buttonsLedStatus[12]=77;	
	
		device.lightEncoderLeft((byte)0);
		device.lightEncoderRight((byte)0);
	
		clearModesLedStatus();
		device.updatebyteButtonsLedStatus(buttonsLedStatus);
		device.updateAllLeds();	
	}

	/**
	 * Octave changes alter scale and manuArp notes, so both pad groups are recoloured.
	 */
	public void updateInterfaceToSelectOctave()
	{
		refreshScale();
		refreshButtonsAndPad(true);
	}

	public void updateInterfaceToButton8()
	{
		if(portButtonBehaviour=="managescale")
		{
			if(userData.getAutoScaleMode()==true)
			{
				device.lightEncoderLeft((byte)68);
				device.lightEncoderRight((byte)68);
			}
			if(userData.getAutoScaleMode()==false)
			{
				device.lightEncoderLeft((byte)50);
				device.lightEncoderRight((byte)50);
			}
			buttonsLedStatus[16]=0;
			buttonsLedStatus[17]=0;
			buttonsLedStatus[18]=0;
			if(userData.playScaleOnItsOwnChannel)
			{
				buttonsLedStatus[11]=scalePlayOnItsOwnChannel;
				buttonsLedStatus[12]=scalePlayOnItsOwnChannel;	
			}
			else
			{
				buttonsLedStatus[11]=50;
				buttonsLedStatus[12]=50;	
			}
			clearModesLedStatus();
			buttonsLedStatus[3]=0;
			buttonsLedStatus[6]=0;
		}
		if(portButtonBehaviour=="selectChannel")
		{
			device.lightEncoderLeft((byte)67);
			device.lightEncoderRight((byte)67);
			buttonsLedStatus[16]=0;
			buttonsLedStatus[17]=0;
			buttonsLedStatus[18]=0;
			buttonsLedStatus[11]=0;
			buttonsLedStatus[12]=0;	
			clearModesLedStatus();
			buttonsLedStatus[3]=0;
			buttonsLedStatus[6]=0;
		}		
		device.updatebyteButtonsLedStatus(buttonsLedStatus);
		device.updateAllLeds();	
	}

    /**
     * message layout as read here: [0] beat (a value above 0 is a beat whose value lights the
     * logo, -1 ends the beat light), [1] to [6] tick values routed to arps by
     * getArpIsRespondingToTimeSignature, [7] 1 just before the next beat, [8] external transport
     * (1 stop, 2 start, 3 continue). Nothing is done when auto trigger is off.
     */
    @Override
	public void messageFromAutoTrigger(byte[] message)
	{

    	hasPlayedOn=false;
    	hasPlayedOff=false;
    	autoChordHasPlayed=false;
		anArpHasStopped=false;
		boolean stoppedAutoChord=false;

		if(userData.getModeAutoTrigger()!=0)
		{
			// With the external clock, a transport message is handled alone and the rest of the
			// message is skipped.
			if(userData.getClockSource()==1 && message[8]!=0)// external clock transport message (index 8): stop, start or continue
			{
				if(message[8]==1)externalClockStop();
				if(message[8]==2)externalClockStart();
				if(message[8]==3)externalClockContinue();
			}
			else
			{
				if(message[0]>0)// a beat
				{		
		   			// Without a bar length, armed arps start on a beat right after a loop end or
		   			// when nothing is playing.
		   			if(userData.getNextBarTriggerMode()==0 &&  (startMAsonNextBeat || qtyOfMApresentlyPlaying()==0))
					{
						startandStopMAs();
						startMAsonNextBeat=false;
					}

					if(userData.getNextBarTriggerMode()==0 || beatCounter !=0 )
					{
						device.logo(message[0]);
						BPMlightIson=true;
					}

					// With a bar length of N beats, beatCounter counts 0 to N-1; beat 0 lights the
					// bar LED and starts or stops arps, and reaching N arms every deferred action
					// for the next occasion. Example with N=4: arps start on beats 0, 4, 8 and so
					// on.
					if(userData.getNextBarTriggerMode()!=0)
					{
						if(beatCounter ==0)
						{
							device.logo(measureLedOn);
							BPMlightIson=true;
							startandStopMAs();
						}
						beatCounter++;
						if(beatCounter >=userData.getNextBarTriggerMode())
						{
							beatCounter =0;
							if(userData.getDGMode())
							{
								dirChooseChordPonNextOccasion++;
							}
							triggerChooseChordPJustBeforeNextBeat=true;
							triggerChooseChordBankJustBeforeNextBeat=true;
							triggerChordAutoJustBeforeNextbeat=true;
							triggerSetChordPJustBeforeNextBeat=true;
						}
					}

					// With Global.autoChordAutoPlay set to 1, a pending Chords Auto replay fires
					// on the beat itself, not on the next played gesture.
					if(Global.autoChordAutoPlay==1 && resetArpNotesNextTime)
					{
						chordAutoON();
						firstOneToReset();
						autoChordHasPlayed=true;
					}
		   		}

				if(message[0]==-1 && BPMlightIson)
				{
					device.logo((byte)0);// turn logo led off
					BPMlightIson=false;
				}

				// Each arp answers only the tick slot it is assigned; manageMessage ends gated
				// notes and plays the next step.
				for(int i=0;i<userDataArp.maxArpQty;i++)
				{
					int temp=message[0];
					if(userDataArp.getArpIsRespondingToTimeSignature(i)==1 && message[1]!=0)
					{
						manageMessage(message[1],i);
					}
					if(userDataArp.getArpIsRespondingToTimeSignature(i)==2 && message[2]!=0)
					{
						manageMessage(message[2],i);
					}
					if(userDataArp.getArpIsRespondingToTimeSignature(i)==3 && message[3]!=0)
					{
						manageMessage(message[3],i);
					}
					if(userDataArp.getArpIsRespondingToTimeSignature(i)==4 && message[4]!=0)
					{
						manageMessage(message[4],i);
					}
					if(userDataArp.getArpIsRespondingToTimeSignature(i)==5 && message[5]!=0)
					{
						manageMessage(message[5],i);
					}
					if(userDataArp.getArpIsRespondingToTimeSignature(i)==6 && message[6]!=0)
					{
						manageMessage(message[6],i);	
					}
		   		}

		   		// One duplicate-prevention reset after every arp of this tick has played, since
		   		// each playMultiArp call from the clock skips its own resets.
		   		if(hasPlayedOn) 
		   		{
		   			daw.resetDoubleOnPrevention();
		   		}
	
				if((hasPlayedOn || hasPlayedOff || anArpHasStopped))
				{
					refreshMultiArp();
				}

				boolean changedChord=false;

				// Order matters: bank changes run first and clear pending chord steps, then a
				// stored chord is set, then chord steps, then Chords Auto start or stop.
				if(message[7]==1 )// just before the next beat
		   		{
					if(triggerChooseChordBankJustBeforeNextBeat)
					{
		   				if(dirChooseChordBankonNextOccasion!=0)
		   				{
		   					updateChordBankN(dirChooseChordBankonNextOccasion);
							setChordPJustBeforeNextBeat=false;
		   					triggerChooseChordPJustBeforeNextBeat=false;
		   					triggerSetChordPJustBeforeNextBeat=false;
		   					engageSetChordPOnNextOccasion=false;
		   					dirChooseChordPonNextOccasion=0;
							dirChooseChordBankonNextOccasion=0;
		   					changedChord=true;
		   				}
		  				if(changeHalfChordBankonNextOccasion)
		   				{
		  					updateHalfChordBank();
		  					chooseChordPnow(0);
		  					if(userDataChords.chordPok==false)// if chord bank has no chord at all inverse half chord bank
					   		{
					   			updateHalfChordBank();
					   			chooseChordPnow(0);	
					   		}

		  					changedChord=true;
		  					setChordPJustBeforeNextBeat=false;
		  					triggerChooseChordPJustBeforeNextBeat=false;
		  					triggerSetChordPJustBeforeNextBeat=false;
		  					engageSetChordPOnNextOccasion=false;
		  					dirChooseChordPonNextOccasion=0;
		  					changeHalfChordBankonNextOccasion=false;
		  				}	
		  				if(changedChord)
						{
							refreshChordRecPads();
						}
						triggerChooseChordBankJustBeforeNextBeat=false;
					}

					// A deferred chord pad press becomes a set-chord action only on an occasion
					// armed by a loop or bar end.
					if(triggerSetChordPJustBeforeNextBeat && engageSetChordPOnNextOccasion)
		   			{
						engageSetChordPOnNextOccasion=false;
		   				setChordPJustBeforeNextBeat=true;
		   				triggerSetChordPJustBeforeNextBeat=false;
		   			}
		   			if(setChordPJustBeforeNextBeat)
					{
						// The stored chord is set and the bar count restarts from this chord
						// change.
						setChordPnowOrJustBeforeNextBeat(chordForNextBeat,true);
						beatCounter =0;
						changedChord=true;
						triggerChordAutoJustBeforeNextbeat=true;
					}

	      			if(triggerChooseChordPJustBeforeNextBeat)
	      			{
		   				if(dirChooseChordPonNextOccasion!=0)
		   				{
		   					chooseChordPnow(dirChooseChordPonNextOccasion);
							changedChord=true;
		   				}
		   				else
		   				{
		   					// With no net step, the trigger is cleared so it is not tested again.
		   					triggerChooseChordPJustBeforeNextBeat=false;
		   				}
		   			}
		
					// Start and stop are both released in one pass, so a pending start followed by
					// a pending stop leaves Chords Auto off.
					if(triggerChordAutoJustBeforeNextbeat)// to close the possibility that stop next occasion and engage next occasion both positive
					{
						releaseEngageChordAutoONonNextOccasion();
						if(stopChordAutoONonNextOccasion){stoppedAutoChord=true;}
						releaseStopChordAutoONonNextOccasion();
						triggerChordAutoJustBeforeNextbeat=false;
					}

	      			aBeatHasNotYetPassed=false;
				}
			
				// Pads and LEDs are pushed once per message, and only when something changed.
				if((message[7]==1&&changedChord)|| hasPlayedOn || hasPlayedOff || autoChordHasPlayed || anArpHasStopped || stoppedAutoChord)
				{
					refreshButtonsAndPad(true);
				}
			}
		}	
	}

	/**
	 * Turns Chords Auto on and flags the chord for replay on the next gesture or beat.
	 */
	public void releaseEngageChordAutoONonNextOccasion()
	{
		if(engageChordAutoONonNextOccasion)
		{	
			engageChordAutoONonNextOccasion=false;
			resetArpNotesNextTime=true;
			userData.setDamperPedal1Pressed(true);
			daw.sustain1pressed=true;
		}
	}
	/**
	 * Turns Chords Auto off, releases its chord and removes its highlight.
	 */
	public void releaseStopChordAutoONonNextOccasion()
	{
		if(stopChordAutoONonNextOccasion)
		{	
			stopChordAutoONonNextOccasion=false;
			userData.setDamperPedal1Pressed(false);
			daw.sustain1pressed=false;
			daw.FourNotesChordOff(false);
			autoChordNumber=-1;
			refreshChordRecPads();			
		}
	}
	
	public void applyConditionOnStart()
	{
		beatCounter =0;
		userDataArp.resetSteps();
		userDataArp.resetStepsrA();
		resetArpNotesNextTime=true;	
	}
	
	/**
	 * Applies pending Chords Auto changes and stops at once every arp marked to stop. resetDamper2
	 * false keeps damper pedal 2 as it is.
	 */
	public void stopConditions(boolean resetDamper2)
	{
		releaseStopChordAutoONonNextOccasion();
		releaseEngageChordAutoONonNextOccasion();	
	
		boolean somethingchanged=false;
		for(int i=0;i<userDataArp.maxArpQty;i++)
		{
			if(arpWaitToStop[i]==true)
			{
				arpWaitToStop[i]=false;
				if(userDataArp.getMultiArpAutoTriggerStatus(i))
				{
					userDataArp.setMultiArpAutoTriggerStatus(i,false);
					somethingchanged=true;
				}
			}
		}
		if(somethingchanged)
		{
			refreshMultiArp();
		}				
		if(resetDamper2)
		{
			daw.resetDamperPedal2();
			lastArp=false;
		}
	}

	public void releaseConditions()
	{	
	
		
		// Pending bank or half changes take priority; otherwise a stored chord is set, or else the
		// net chord steps are applied. All pending flags are then cleared, whichever branch ran.
		if(dirChooseChordBankonNextOccasion!=0 || changeHalfChordBankonNextOccasion)
		{

			if(dirChooseChordBankonNextOccasion!=0)
			{
				updateChordBankN(dirChooseChordBankonNextOccasion);
			}
 
			if(changeHalfChordBankonNextOccasion)
			{
				updateHalfChordBank();
				chooseChordPnow(0);
				if(userDataChords.chordPok==false)// if chord bank has no chord at all inverse half chord bank
		   		{
		   			updateHalfChordBank();
		   			chooseChordPnow(0);	
		   		}
			}

		}
		else
		{
			if(engageSetChordPOnNextOccasion)
			{
				setChordPJustBeforeNextBeat=true;
			}
			if(setChordPJustBeforeNextBeat)
			{
				setChordPnowOrJustBeforeNextBeat(chordForNextBeat,true);
				beatCounter =0;
			}
			else if(dirChooseChordPonNextOccasion!=0)
			{
				chooseChordPnow(dirChooseChordPonNextOccasion);
			}
		}


		dirChooseChordBankonNextOccasion=0;
		changeHalfChordBankonNextOccasion=false;
		engageSetChordPOnNextOccasion=false;
		setChordPJustBeforeNextBeat=false;
		dirChooseChordPonNextOccasion=0;	
		triggerChooseChordBankJustBeforeNextBeat=false;
		triggerSetChordPJustBeforeNextBeat=false;
		triggerChooseChordPJustBeforeNextBeat=false;		
		triggerChordAutoJustBeforeNextbeat=false;
		
		if(userData.getDamperPedal1Pressed())
		{
			autoChordNumber=userDataChords.getChordP();
		}
		else
		{
			autoChordNumber=-1;
		}
		refreshChordRecPads();
		refreshButtonsAndPad(true);
	}
	public int qtyOfMApresentlyPlaying()
	{
		int ret=0;
		for(int i=0;i<userDataArp.maxArpQty;i++)
		{
	   		// Armed arps that have not started yet are not counted.
	   		if(userDataArp.getMultiArpAutoTriggerStatus(i)==true && arpWaitToStart[i]==false)
	   		{
	   			ret++;
	   		}
	   	}
		return ret;
	}
	
	/**
	 * Runs at each start point: without a bar length, a beat on which no arp is running or an arp
	 * has just completed its loop; with one, the first beat of a bar. Armed arps start here. With polyArpEndWaitForTrigger, arps marked to stop stop here.
	 */
	public void startandStopMAs()
	{
   		for(int i=0;i<userDataArp.maxArpQty;i++)
		{
			if(userDataArp.getMultiArpAutoTriggerStatus(i)==true && arpWaitToStart[i]==true)
	   		{
	     		arpWaitToStart[i]=false;
	     		userDataArp.resetSteps();//this insures that all running arps are again in sync even those started afterwards
				lastArp=true;
	   		}
			if(Global.polyArpEndWaitForTrigger==1 && userDataArp.getMultiArpAutoTriggerStatus(i)==true && arpWaitToStop[i]==true)
	   		{
	     		arpWaitToStop[i]=false;
	     		userDataArp.setMultiArpAutoTriggerStatus(i,false);
	     		anArpHasStopped=true;
	   		}
		}
		// Pedal 2 is reset once, when the last running arp stops after at least one has started.
		if(qtyOfMApresentlyPlaying()==0 && lastArp)
		{
			lastArp=false;
			daw.resetDamperPedal2();
		}	
	}

	public void manageMessage(byte message,int arpN)
	{
		// Tick 1 first ends notes with gate 4 and then plays the next step, so a full-length note
		// ends just before the next step begins.
		if(message==1 && arpGateForNotesOff[arpN]==4)
   		{
			offMultiArp(arpN,false);
       		hasPlayedOff=true;
			arpGateForNotesOff[arpN]=0;
   		}
   		if(message==1 && userDataArp.getMultiArpAutoTriggerStatus(arpN) && arpWaitToStart[arpN]==false)// play arp
   		{
   			playMultiArp(arpN,false,(byte)0);
   			hasPlayedOn=true;
   		}
   		if(message==2 && arpGateForNotesOff[arpN]==1)
   		{
       		offMultiArp(arpN,false);
       		hasPlayedOff=true;
			arpGateForNotesOff[arpN]=0;
   		}
		if(message==3 && arpGateForNotesOff[arpN]==2)
   		{
			offMultiArp(arpN,false);
			hasPlayedOff=true;
			arpGateForNotesOff[arpN]=0;
   		}
   		if(message==4 && arpGateForNotesOff[arpN]==3)
		{
			offMultiArp(arpN,false);
			hasPlayedOff=true;
			arpGateForNotesOff[arpN]=0;
		}	
	}

	/**
	 * Turns off every arp whose notes are still inside their gate; refresArpPads false skips the
	 * pad refresh.
	 */
	public void killAutoTriggerNotesPotentiallyOn(boolean refresArpPads)
	{
		boolean somethingStopped=false;
		for(int i=0;i<userDataArp.maxArpQty;i++)
		{
			if(arpGateForNotesOff[i]!=0)
   			{
       			offMultiArp(i,false);
       			arpGateForNotesOff[i]=0;
       			somethingStopped=true;
   			}
		}
		if(somethingStopped && refresArpPads)
		{
			refreshMultiArp();
			refreshButtonsAndPad(true);
		}
	}

	@Override
	public void commandFromWalkThrough(int command)
	{
		switch(command)
		{
		// Resets to a plain state: a default layout for the pad count, auto scale, DG mode and
		// auto trigger off, Chords Auto off and no arp running, then init.
		case 1://start, layout depends on the pad count
			if(device.nbPadLayout==16)
			{
				userData.setMode3Currentmode(1);
			}
			else
			{
				userData.setMode3Currentmode(16);
			}
			userData.setAutoScaleMode(false);
			userData.setDGMode(false);
			stopAutoTriggerInternalClock();
			userData.setModeAutoTrigger(0);
			if(userData.getDamperPedal1Pressed())
			{
				controllerButtonPressed(5);//turn OFF
			}
			for(int i=0;i<userDataArp.maxArpQty;i++)// stop any arp still running
			{
				if(userDataArp.getMultiArpAutoTriggerStatus(i))
				{
					userDataArp.setMultiArpAutoTriggerStatus(i, false);
					System.out.println("Stopping Arp "+(i+1)+" in Performance page");

				}
			}
			init();
		break;
	
		// Blinks the Chords Auto button and keeps its colour for command 3 to restore.
		case 2:
			memcolor=device.getButtonLedStatus(5);
			device.lightButtonBlink(5, (byte)13);
		break;
		
		case 3:
			device.lightButton(5, memcolor);
		break;
		
		case 4:
			memcolor=device.getButtonLedStatus(11);
			memcolor2=device.getButtonLedStatus(12);
			device.lightButtonBlink(11, (byte)13);
			device.lightButtonBlink(12, (byte)13);
		break;
		
		case 5:
			device.lightButton(11, memcolor);
			device.lightButton(12, memcolor2);
		break;
		
		// Sets up clock-driven play: default layout, DG mode on, Chords Auto on, auto trigger mode
		// 2 with a four-beat bar on clock source 0; init then starts the internal clock.
		case 6:// Start
			if(device.nbPadLayout==16)
			{
				userData.setMode3Currentmode(1);
			}
			else
			{
				userData.setMode3Currentmode(16);
			}
			userData.setAutoScaleMode(false);
			userData.setDGMode(true);
			if(userData.getDamperPedal1Pressed()==false)
			{
				controllerButtonPressed(5);
			}
			userData.setModeAutoTrigger(2);
			userData.setNextBarTriggerMode(4);
			userData.setClockSource(0);
			init();
		break;
		
		case 7:
			stopAutoTriggerInternalClock();
		break;
				
		case 8:
			startAutoTriggerInternalClock();
		break;
		}
	}
}
