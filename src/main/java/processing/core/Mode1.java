/*
 * Handles one controller page that turns pad presses into four-note chords. It routes every pad,
 * button and encoder event through a small state machine held in the string activeFunction
 * ("null", "transposition", "learn", "chordsEdit", "scaleButton", "scalePage",
 * "scalePageDirectAccess", "scaleModulationAccess"). Each move out of "null" happens only while no
 * degree or function pad is held, and the matching release returns to "null" and redraws the
 * default LEDs. In the default state, pads 1-8 pick a scale degree and pads 9-16 latch functions;
 * with the scale and DiCh they index the Chords tables, and FourNotesChordOn asks
 * HorizontalVoicing for a variant, sends the notes to Daw and stores them in UserDataChords. The
 * learn and chordsEdit states read and rewrite the sixteen recorded chord slots of the current
 * bank, and the LED arrays kept here are pushed to Device_2 after each change.
 */
package processing.core;

import DAW.Chords;
import DAW.Daw;

import Device.AutoTrigger;
import Device.Device_2;
import Device.Tables;

/**
 * The device, daw and LED color constants used throughout are inherited from Mode; everything else
 * this page needs is held in the fields below.
 */
public class Mode1 extends Mode {
	
	/**
	 * Collaborators handed in by the constructor; they are assigned only there and shared with the
	 * rest of the program.
	 */
	Chords chords;
	HorizontalVoicing horizontalVoicing;
	CustomScalesGenerator customScalesGenerator;
	UserData userData;
	UserDataChords userDataChords;
	UserDataArp userDataArp;
	AutoTrigger autoTrigger;
	/**
	 * degree is the 1-based degree pad (1-8) driving the current chord, or 0 when no degree pad is
	 * sounding. lastdegree keeps the last one played, so buttons 11/12 can still find the key
	 * after the pad is released.
	 */
	int degree=0, lastdegree=0;
	/**
	 * Text label of the current key, rebuilt by updateRoot from root plus transposition offset; it
	 * is put back on the LCD whenever a temporary state ends.
	 */
	String keyScale;
	/**
	 * Degree pad (1-8) left blinking by the last transposition press, or 0. lastTspPadColor holds
	 * the color it had before the blink, so the release of button 8 can restore it.
	 */
	int lastTspPad=0;
	byte lastTspPadColor=0;
	/**
	 * Current renv, 0-3, set by buttons 16-18. FourNotesChordOn may replace it with
	 * activeRenvRequired, with the renv returned by returnCC, or with 0 when the table has no
	 * variants for it.
	 */
	byte renv;
	/**
	 * True after buttons 11/12 pick a variant by hand. While set, FourNotesChordOn keeps cc
	 * instead of asking HorizontalVoicing, until key, chord, renv or DiCh differ from the last
	 * chord.
	 */
	Boolean manuCC=false;
	/**
	 * lastnKey, lastchord and the other last* fields describe the last chord sounded, either live
	 * or from a recorded slot; buttons 6 and 11/12, learn and the manuCC check index the chord
	 * tables with them.
	 */
	byte lastnKey, lastchord;
	/**
	 * Physical held state of pads 1-16 (index pad-1), one array per state, so a release only acts
	 * on a pad whose press was handled in that same state.
	 */
	boolean[] padsPressedMain = new boolean[16];
	boolean[] padsPressedEdit = new boolean[16];
	/**
	 * LED colors of degree pads 1-8. A 0 entry marks a degree with no chord under the latched
	 * functions, and normal() ignores presses on it.
	 */
	byte[] pads1To8L = new byte[8];
	/**
	 * Degree pads currently sounding a chord, index pad-1; unlike padsPressedMain, a pad pressed
	 * while unlit stays false.
	 */
	public boolean[] pads1To8 = new boolean[8];
	/**
	 * Function pads 9-16 currently latched. Mapped through to0or1, these eight flags are the first
	 * eight indexes of every function-combination table in Chords.
	 */
	boolean[] pads9To16 = new boolean[8];
	/**
	 * LED colors of function pads 9-16; a 0 entry means that function is not available and presses
	 * on it are ignored.
	 */
	byte[] pads9To16L = new byte[8];
	/**
	 * Chord-bank LED colors for pads 33-64, filled through convertFirstHalfToPadnumber.
	 */
	byte[] pads33to64 = new byte[32];
	/**
	 * Scale-page LED colors for pads 17-32, filled through convertScalePageToPads17to32index.
	 */
	byte[] pads17to32 = new byte[16];
	/**
	 * Left and right halves, eight entries each, of the scale-modulation and direct-modulation pad
	 * groups on the 64-pad layout.
	 */
	byte[] scaleModulationLeft = new byte[8];
	byte[] padsDirectModulationLeft = new byte[8];
	byte[] scaleModulationRight = new byte[8];
	byte[] padsDirectModulationRight = new byte[8];
	/**
	 * LED color for each button 0-18. Methods edit single entries and push the whole array with
	 * device.updatebyteButtonsLedStatus.
	 */
	byte[] buttonsLedStatus = new byte[19];
	byte scaleButColor;
	/**
	 * Result of horizontalVoicing.returnCC: [0] becomes cc (the variant index), [1] becomes ccrenv
	 * (the renv it settled on), and [2] becomes ccqual, a code 0-11 that selects the warning
	 * printed in FourNotesChordOn.
	 */
	int[] cct=new int[3];
	byte cc=0, lastcc=0, ccrenv=0;
	int ccqual=0;
	/**
	 * Variant count of the last live chord, used only in its log line.
	 */
	int qty;
	/**
	 * True after a voicing reset and until the next chord. While true, FourNotesChordOn skips
	 * returnCC and plays variant cc as it stands (0 after resetHorizontalVoicingAlgo).
	 */
	boolean first=true;
	byte nKey;
	byte lastrealRoot, chord;	
	byte lastDiCh;
	int lastScale;
	byte scaleRootIncTsp;
	/**
	 * The four notes last sent to Daw, in the order the chord tables give them; learn passes them
	 * to the custom scale generator.
	 */
	byte[] n=new byte[4];
	/**
	 * Arpeggio notes handed to learnPad, indexed [note 0-3][vx 1-3 stored at 0-2][octave -1..1
	 * stored at 0-2].
	 */
	byte[][][] nArp=new byte[4][3][3];
	byte[] c=new byte[4];
	/**
	 * cmptRenv counts how many of buttons 16-18 are held: a press increments it, a release
	 * decrements it. askedRenv and activeRenvRequired remember a renv chosen by button, so the
	 * next chord honours it.
	 */
	int cmptRenv=0;
	boolean askedRenv=false;
	byte activeRenvRequired=0;
	/**
	 * 0, 1 or 2, set by FourNotesChordOn from the quality code. updateRenv shows it once and
	 * clears it.
	 */
	byte warning;
	byte lastRenv;
	/**
	 * Bank number shown on the LCD, one more than the 0-based chord bank index.
	 */
	int lcd=0;
	/**
	 * Three LCD lines for the last chord, copied from chords.chordsLCDcode.
	 */
	String[] chordLCDcode=new String[3];
	String msg;
	/**
	 * Current state name. It is compared against the literals used in this class, so a new state
	 * needs a literal matched in the press, release and encoder handlers.
	 */
	String activeFunction="null";
	/**
	 * Guards the once-per-object block in init.
	 */
	boolean firstLaunchOfMode1=true;
	/**
	 * Buttons 11/12 do nothing in the default state, and stay dark, until a degree pad has played
	 * a chord.
	 */
	boolean aChordHasBeenPlayed=false;
	/**
	 * Set while buttons 4 and 7 stop a sounding chord, so it is retriggered after the MIDI
	 * channels change.
	 */
	boolean retrigChord=false;
	/**
	 * Saved LED colors for the walk-through helpers. Entry 0 is shared by the single-pad and
	 * button-3 helpers, so each ON must be followed by its OFF before the next ON.
	 */
	byte[] memcolor=new byte[8];

	/**
	 * Stores the collaborators only; nothing is drawn until init runs.
	 */
	public Mode1(Device_2 pdevice, Daw pdaw, Chords pchords, HorizontalVoicing phorizontalVoicing, 
			CustomScalesGenerator pcustomScalesGenerator, UserData puserData, UserDataChords puserDataChords, 
			UserDataArp puserDataArp, AutoTrigger pautoTrigger){
		super(pdevice, pdaw);
		this.chords=pchords;
		this.horizontalVoicing=phorizontalVoicing;
		this.customScalesGenerator=pcustomScalesGenerator;
		this.userData=puserData;
		this.userDataChords=puserDataChords;
		this.userDataArp=puserDataArp;
		this.autoTrigger=pautoTrigger;
	}

	/**
	 * Run each time the page is entered: it rebuilds every button LED, the key and the scale from
	 * the stored user data, then returns the interface to the default state.
	 */
	public void init(){
		// Only on the first entry: clears UserDataChords' record of chords played this session
		// and, if pedal 1 was stored as pressed, sets Daw's sustain flag to match.
		if (firstLaunchOfMode1) {
			userDataChords.resetHasPlayedAChordinThissession();

			if (userData.damperPedal1Pressed) daw.sustain1pressed=true;

			firstLaunchOfMode1=false;
		}

		updateRenv();
		updateModesLedstatus();
		updateDamperPedal1LedStatus();
		updateDamperPedal2LedStatus();
		updateChordExtraBassAndLeadingToneLedStatus();
		updateChordMultiChannelLedStatus();
		updateTspLedStatus();
		// updateRoot(0,true) rebuilds keyScale without moving the root and resets the voicing
		// algorithm, so the next chord starts a fresh voicing sequence.
		updateRoot(0,true);
		updateScale();
		// Must follow updateRoot: through updateDirectModulationPads it writes keyScale to the
		// LCD, so keyScale has to be current.
		updateInterfaceToNull();
		device.updateAllLeds();
		System.out.println("Page Chords Progressions active");

		// The auto-trigger internal clock is stopped whenever this page becomes active.
		stopAutoTriggerInternalClock();
	}
	
	/**
	 * Silences everything this page can sound, namely the held chord and its counters plus all
	 * notes on the four chord channels and the extra bass and leading-tone channels, then blanks
	 * the LCD lines and the pads.
	 */
	public void close(){
		daw.FourNotesChordOff(true);
		daw.resetFourNotesChordsQties();
		daw.AllNotesOff(Global.midiChannelChord1);
		daw.AllNotesOff(Global.midiChannelChord2);
		daw.AllNotesOff(Global.midiChannelChord3);
		daw.AllNotesOff(Global.midiChannelChord4);
		daw.AllNotesOff(Global.midiChannelExtraBass);
		daw.AllNotesOff(Global.midiChannelExtraLeadingTone);
		device.stopLcdDisplayManyLines();
		device.clearAllPads();
	}

	public void stopAutoTriggerInternalClock() {
		autoTrigger.stopInternalClock();
	}

	/**
	 * Dispatches a pad press by state. The branches are separate ifs, but their state and
	 * pad-range tests do not overlap, so at most one of them handles a given press.
	 */
	public void controllerPadPressed(int Pad, byte velocity){

		int nbPadLayout=device.nbPadLayout;

		// Only degrees that exist in the current scale transpose: with a seven-entry scale, pad 8
		// is ignored.
		if((activeFunction=="transposition")&&(Pad>=1)&&(Pad<=8)&&(Pad<=chords.scales[userData.getScale()].length)) 
		{
			transposition(Pad);
		}

		if((activeFunction=="learn")){
			if ((Pad>=1)&&(Pad<=16)) learn(Pad);
			if ((Pad>=33)&&(Pad<=64)){
				// The slot is the pad's position in the 32-pad grid plus 32 per bank page; for
				// example pad 45 on bank page 1 gives 0 + 32 = 32. Slots at or past
				// getMaxChordsQty are ignored.
				int set=convertPadnumberToFirstHalf(Pad)+userDataChords.getChordBankPage()*32;
				if (set<userDataChords.getMaxChordsQty()) {
					userDataChords.setChordBankN(set);
					changedChordBank();
				}
			}
		}

		// The press is recorded as held even when the slot is empty, so the release can tell this
		// state saw it; only full slots sound.
		if((activeFunction=="chordsEdit")&&(Pad>=1)&&(Pad<=16)){
			padsPressedEdit[Pad-1]=true;
			if(userDataChords.chordRecIsFull(Pad-1)){
				chordOn(Pad-1, velocity);
			}
		}

		if((activeFunction=="null")&&(Pad>=1)&&(Pad<=16)){
			normal(Pad, velocity);
		}

		// On the 64-pad layout, pads 17-32 select scale pages going down each column of four: 29,
		// 25, 21, 17 are pages 0-3, 30, 26, 22, 18 are 4-7, up to 32, 28, 24, 20 for 12-15. This
		// is the inverse of convertScalePageToPads17to32index.
		if((activeFunction=="null")&&(nbPadLayout==64)){
			if(Pad==29){ scalePagePadPressed(0); }
			if(Pad==25){ scalePagePadPressed(1); }
			if(Pad==21){ scalePagePadPressed(2); }
			if(Pad==17){ scalePagePadPressed(3); }
			if(Pad==30){ scalePagePadPressed(4); }
			if(Pad==26){ scalePagePadPressed(5); }
			if(Pad==22){ scalePagePadPressed(6); }
			if(Pad==18){ scalePagePadPressed(7); }
			if(Pad==31){ scalePagePadPressed(8); }
			if(Pad==27){ scalePagePadPressed(9); }
			if(Pad==23){ scalePagePadPressed(10); }
			if(Pad==19){ scalePagePadPressed(11); }
			if(Pad==32){ scalePagePadPressed(12); }
			if(Pad==28){ scalePagePadPressed(13); }
			if(Pad==24){ scalePagePadPressed(14); }
			if(Pad==20){ scalePagePadPressed(15); }

			// Pads 41-48 and 57-64 move the root; pads 33-40 and 49-56 pick a scale within the
			// current page.
			if (((Pad>=41)&&(Pad<=48))||((Pad>=57)&&(Pad<=64))){ directModulation(Pad); }
			if (((Pad>=33)&&(Pad<=40))||((Pad>=49)&&(Pad<=56))){ scaleModulation(Pad); }
		}
	}

	/**
	 * Handles a default-state press of pads 1-16: degree pads start a chord, and function pads
	 * latch and, when a degree is sounding, play the chord that the new combination selects.
	 */
	public void normal(int PPad, byte Pvelocity){

		padsPressedMain[PPad-1]=true;
		if (PPad<=8){
			// An unlit degree (color 0) is ignored, but the press stays recorded in
			// padsPressedMain so its release is still matched.
			if (pads1To8L[PPad-1]!=0){
				daw.increaseFourNotesChordsQty();
				pads1To8[PPad-1]=true;
				degree=PPad;
				// degree is set before updateFunction because the function-pad colors are looked
				// up by degree.
				updateFunction();
				lastdegree=degree;
				FourNotesChordOn(Pvelocity, true);
				buttonsLedStatus[6]=restBut6learn;
				device.updatebyteButtonsLedStatus(buttonsLedStatus);					
				if (aChordHasBeenPlayed==false) { 
					aChordHasBeenPlayed=true;
					updateBut11_12();
				}
				displayLCDinfo();
			}
		}else {
			// PPad-8-1 maps pads 9-16 to indexes 0-7.
			if(pads9To16L[PPad-8-1]!=0){ 
				daw.increaseFourNotesChordsQty();
				// Latching the function first changes every table index, so updateFunction
				// recolors both rows before the chord is chosen.
				pads9To16[PPad-8-1]=true;
				updateFunction();
				// With a degree sounding and still lit under the new combination, the chord is
				// chosen again and played; with no degree, only the function name is shown.
				if(degree!=0){
					if(pads1To8L[degree-1]!=0){
						FourNotesChordOn(Pvelocity, false);
						displayLCDinfo();
					}
				}else{
					updateFunctionLCD();
				}
			}    
		}
		// Refreshes buttons 16-18, which also shows and clears any warning FourNotesChordOn has
		// just raised.
		updateRenv();
		device.updateAllLeds();
	}

	/**
	 * Plays recorded slot nChord (0-15) of the current bank and loads the last* fields from that
	 * slot, so a later learn or button 6 works from the recorded chord.
	 */
	public void chordOn(int nChord, byte velocity) {
		// setChordP selects the slot that every ...ChordP and getlast... call below reads.
		userDataChords.setChordP(nChord);
		n[0]=userDataChords.getChordsRecNoteChordP(0);
		n[1]=userDataChords.getChordsRecNoteChordP(1);
		n[2]=userDataChords.getChordsRecNoteChordP(2);
		n[3]=userDataChords.getChordsRecNoteChordP(3);
		daw.increaseFourNotesChordsQty();
		daw.FourNotesOn(n[0], n[1], n[2], n[3], velocity);
		// These become the previous notes that FourNotesChordOn passes to returnCC for the next
		// live chord.
		userDataChords.setNp(0,n[0]);
		userDataChords.setNp(1,n[1]);
		userDataChords.setNp(2,n[2]);
		userDataChords.setNp(3,n[3]);
		// Clearing first and manuCC makes the next live chord be voiced by returnCC against these
		// notes.
		if (first) first=false;
		manuCC=false;
		System.out.println("Playing chord recorded on pad "+(nChord+1));

		lastRenv=userDataChords.getlastRenv();
		lastDiCh=userDataChords.getlastDiCh();
		lastchord=userDataChords.getlastchord();
		lastnKey=userDataChords.getlastnKey();
		lastcc=userDataChords.getlastCC();
		lastrealRoot=userDataChords.getCurrentChordrealRoot();
		scaleRootIncTsp=userDataChords.getCurrentChordScaleRootIncTsp();
		lastScale=userDataChords.getlastScale();
	}

	/**
	 * Counterpart of chordOn: lowers Daw's held-chord count and releases with flag false, the same
	 * pairing releaseNormal uses.
	 */
	public void chordOff(){
		daw.decreaseFourNotesChordsQty();
		daw.FourNotesChordOff(false);
	}

	/**
	 * Releases mirror presses by state. The scale-page and scale-modulation releases end their
	 * temporary state and put the key back on the LCD.
	 */
	public void controllerPadReleased(int Pad){

		int nbPadLayout=device.nbPadLayout;
		if((activeFunction=="null")&&(Pad>=1)&&(Pad<=16)){
			this.releaseNormal(Pad);
		}			

		if((activeFunction=="chordsEdit")&&(Pad>=1)&&(Pad<=16)){			
			// Only a pad whose press this state recorded releases a chord, and only if its slot is
			// full, matching the check in controllerPadPressed.
			if(padsPressedEdit[Pad-1]){
				padsPressedEdit[Pad-1]=false;
				if(userDataChords.chordRecIsFull(Pad-1)){
					chordOff();
				}
			}
		}

		// Any of the sixteen page pads ends scalePageDirectAccess, not only the one that began it.
		if(nbPadLayout==64){
			if ((Pad==29)&&(activeFunction=="scalePageDirectAccess")) scalePagePadReleased(0);
			if ((Pad==25)&&(activeFunction=="scalePageDirectAccess")) scalePagePadReleased(1);
			if ((Pad==21)&&(activeFunction=="scalePageDirectAccess")) scalePagePadReleased(2);
			if ((Pad==17)&&(activeFunction=="scalePageDirectAccess")) scalePagePadReleased(3);
			if ((Pad==30)&&(activeFunction=="scalePageDirectAccess")) scalePagePadReleased(4);
			if ((Pad==26)&&(activeFunction=="scalePageDirectAccess")) scalePagePadReleased(5);
			if ((Pad==22)&&(activeFunction=="scalePageDirectAccess")) scalePagePadReleased(6);
			if ((Pad==18)&&(activeFunction=="scalePageDirectAccess")) scalePagePadReleased(7);
			if ((Pad==31)&&(activeFunction=="scalePageDirectAccess")) scalePagePadReleased(8);
			if ((Pad==27)&&(activeFunction=="scalePageDirectAccess")) scalePagePadReleased(9);
			if ((Pad==23)&&(activeFunction=="scalePageDirectAccess")) scalePagePadReleased(10);
			if ((Pad==19)&&(activeFunction=="scalePageDirectAccess")) scalePagePadReleased(11);
			if ((Pad==32)&&(activeFunction=="scalePageDirectAccess")) scalePagePadReleased(12);
			if ((Pad==28)&&(activeFunction=="scalePageDirectAccess")) scalePagePadReleased(13);
			if ((Pad==24)&&(activeFunction=="scalePageDirectAccess")) scalePagePadReleased(14);
			if ((Pad==20)&&(activeFunction=="scalePageDirectAccess")) scalePagePadReleased(15);

			if (((Pad>=33)&&(Pad<=40))||((Pad>=49)&&(Pad<=56))){
				if (activeFunction=="scaleModulationAccess") {

				}
				// scaleModulationRelease checks the state itself, so releasing a scale pad in
				// another state changes nothing.
				scaleModulationRelease();
			}
		}
	}

	/**
	 * Handles a default-state release of pads 1-16; the padsPressedMain check drops releases whose
	 * press was handled in another state.
	 */
	public void releaseNormal(int PPad){
		if (padsPressedMain[PPad-1]){
			padsPressedMain[PPad-1]=false;
			// Only pads that actually sounded or latched decrement the counter, so each
			// increaseFourNotesChordsQty from normal() is matched by one decrease here.
			if(((PPad<=8)&&(pads1To8[PPad-1]))||((PPad>8)&&(pads9To16[PPad-8-1]))) {
				daw.decreaseFourNotesChordsQty();
				if(PPad<=8) {
					pads1To8[PPad-1]=false;
					daw.FourNotesChordOff(false);
					// degree returns to 0 only once no degree pad is sounding.
					if (pads1To8Active()==0){
						degree=0;
					}
					// The LCD shows the key when no function is latched, otherwise the name of the
					// remaining combination.
					if(pads9To16Active()==0){
						device.updatelcdMessageNoBlink(keyScale);
					}else{
						updateFunctionLCD();
					}
				}
				else {
					pads9To16[PPad-8-1]=false;
					daw.FourNotesChordOff(false);
					if(pads9To16Active()==0){
						device.updatelcdMessageNoBlink(keyScale);
					}else{   	
						updateFunctionLCD();
					}  		    
				}

				// A renv button tapped before a chord applies to that chord only: with no renv
				// button held (cmptRenv 0), renv goes back to 0 when the chord is released.
				if (cmptRenv==0) renv=0;
				updateRenv();
			}
			// Recolors both rows for the new latch state, even when the released pad sounded
			// nothing.
			updateFunction();
			device.updateAllLeds();
		}
	}

	/**
	 * Counts degree pads sounding a chord, unlike degreePressed, which counts pads physically
	 * held.
	 */
	public int pads1To8Active(){
		int ret=0;
		for (int i=0; i<8; i++) if(pads1To8[i]) ret++;
		return ret;
	}

	/**
	 * Counts latched function pads; used to choose between the key and the function name on the
	 * LCD.
	 */
	public int pads9To16Active(){
		int ret=0;
		for (int i=0; i<8; i++) if(pads9To16[i]) ret++;
		return ret;
	}

	/**
	 * Counts degree pads 1-8 held in the default state, lit or not. Every state change out of
	 * "null" requires this to be 0.
	 */
	public int degreePressed(){
		int ret=0;
		for (int i=0; i<8; i++) if(padsPressedMain[i]) ret++;
		return ret;
	}

	/**
	 * Same count for function pads 9-16.
	 */
	public int functionPressed(){
		int ret=0;
		for (int i=8; i<16; i++) if(padsPressedMain[i]) ret++;
		return ret;
	}

	/**
	 * Counts pads held in chordsEdit; releasing button 3 uses it to decide whether to force the
	 * chord off.
	 */
	public int padsPressEdit(){
		int ret=0;
		for (int i=0; i<16; i++) if(padsPressedEdit[i]) ret++;
		return ret;
	}

	public void initPadPressedEdit(){
		for (int i=0; i<16; i++) padsPressedEdit[i]=false;
	}

	/**
	 * Only pads 46-48, 61-64 and 41-44 act. In that order they move the root by the scale's sorted
	 * interval 0..10. Pad 45 shows the current root in updateDirectModulationPads but
	 * does nothing when pressed. The key is only changed when no degree or function pad is held.
	 */
	void directModulation(int pd){

		if(degreePressed()==0){
			if(functionPressed()==0){

				if(activeFunction=="null"){
					// Each pad adds one entry of the current scale's scalesSortedIntervals to the
					// stored root, which excludes the transposition offset.
					// updateDirectModulationPads colors the slots in this same interval order.
					if(pd==46){ updateRootDirect(chords.scalesSortedIntervals[userData.getScale()][0]); }
					if(pd==47){ updateRootDirect(chords.scalesSortedIntervals[userData.getScale()][1]); }
					if(pd==48){ updateRootDirect(chords.scalesSortedIntervals[userData.getScale()][2]); }
					if(pd==61){ updateRootDirect(chords.scalesSortedIntervals[userData.getScale()][3]); }
					if(pd==62){ updateRootDirect(chords.scalesSortedIntervals[userData.getScale()][4]); }
					if(pd==63){ updateRootDirect(chords.scalesSortedIntervals[userData.getScale()][5]); }
					if(pd==64){ updateRootDirect(chords.scalesSortedIntervals[userData.getScale()][6]); }
					if(pd==41){ updateRootDirect(chords.scalesSortedIntervals[userData.getScale()][7]); }
					if(pd==42){ updateRootDirect(chords.scalesSortedIntervals[userData.getScale()][8]); }
					if(pd==43){ updateRootDirect(chords.scalesSortedIntervals[userData.getScale()][9]); }
					if(pd==44){ updateRootDirect(chords.scalesSortedIntervals[userData.getScale()][10]);}

				}				
				device.updateAllLeds();
			}
		}
	}

	/**
	 * Sets the scale index within the current page from the pad and DiCh from its row, then
	 * refreshes scale, key and LCD. The state lasts until a scale pad is released.
	 */
	public void scaleModulation(int pd){
		if(degreePressed()==0){
			if(functionPressed()==0){
				if(activeFunction=="null"){
					// The state changes even if no pad below is accepted, so a release is still
					// needed to get back to "null".
					activeFunction="scaleModulationAccess";

					boolean ok=false;
					// Pads 37-40 give index 0-3 and 53-56 give 4-7 with DiCh false; pads 33-36 and
					// 49-52 do the same with DiCh true.
					if ((pd>=37)&&(pd<=40)) {userData.setScaleIndex((byte) (pd-37)); userData.setDiCh(false); ok=true; }
					if ((pd>=53)&&(pd<=56)) {
						// Index 7 (pad 56, or pad 52 below) is accepted only on pages at or past
						// qtyScalesPagesWOuser - qty8NotesPagesWOuser. On earlier pages
						// updateScaleModulationPads leaves it dark.
						if ((userData.scaleMainPage>=(Global.qtyScalesPagesWOuser-Global.qty8NotesPagesWOuser)) || (pd!=56)) {
							userData.setScaleIndex((byte) (pd-49));  
							userData.setDiCh(false); 
							ok=true; 
						} 			
					}
					if ((pd>=33)&&(pd<=36)) {userData.setScaleIndex((byte) (pd-33)); userData.setDiCh(true); ok=true; }
					if ((pd>=49)&&(pd<=52)) {
						if ((userData.scaleMainPage>=(Global.qtyScalesPagesWOuser-Global.qty8NotesPagesWOuser)) || (pd!=52)) {
							userData.setScaleIndex((byte) (pd-45)); 
							userData.setDiCh(true);
							ok=true;
						} 
					}
					if (ok) {updateScale();
					updateRoot(0,false);
					device.updatelcdMessageNoBlink(chords.scalesName[userData.getScale()]);
					device.updateAllLeds(); }
				}
			}
		}
	}

	/**
	 * Ends the scale-modulation state and puts the key back on the LCD; it does nothing in any
	 * other state.
	 */
	public void scaleModulationRelease(){
		if(activeFunction=="scaleModulationAccess"){
			activeFunction="null";
			device.updatelcdMessageNoBlink(this.keyScale);
			device.updateAllLeds();
		}
	}

	/**
	 * Shows the three LCD lines of lastchord, so FourNotesChordOn must have updated it first, then
	 * the key if no function pad is held or the function name otherwise.
	 */
	void displayLCDinfo(){
		chordLCDcode[0]=chords.chordsLCDcode[lastchord][0][userData.getDiCh()];
		chordLCDcode[1]=chords.chordsLCDcode[lastchord][1][userData.getDiCh()];
		chordLCDcode[2]=chords.chordsLCDcode[lastchord][2][userData.getDiCh()];
		device.lcdDisplayManyLines(chordLCDcode);		

		if(functionPressed()==0){
			device.updatelcdMessageNoBlink(this.keyScale);
		}else{	
			updateFunctionLCD();
		}
	} 

	/**
	 * The name table may hold null for a combination without a name; that case shows three blanks.
	 */
	public void updateFunctionLCD(){
		this.msg=chords.functionsLCDcode[to0or1(pads9To16[0])][to0or1(pads9To16[1])][to0or1(pads9To16[2])][to0or1(pads9To16[3])][to0or1(pads9To16[4])][to0or1(pads9To16[5])][to0or1(pads9To16[6])][to0or1(pads9To16[7])][userData.getDiCh()];
		if (msg==null) msg="   ";
		device.updatelcdMessageNoBlink(msg);
	} 

	/**
	 * Recomputes both pad rows from the latched functions, scale and DiCh. The function row also
	 * depends on degree, so callers set degree first.
	 */
	void updateFunction() {
		pads1To8L=this.colorizeDegrees(chords.lightDegrees[to0or1(pads9To16[0])][to0or1(pads9To16[1])][to0or1(pads9To16[2])][to0or1(pads9To16[3])][to0or1(pads9To16[4])][to0or1(pads9To16[5])][to0or1(pads9To16[6])][to0or1(pads9To16[7])][userData.getScale()][userData.getDiCh()]);
		pads9To16L=this.colorizeFunctions(chords.lightFunctions[to0or1(pads9To16[0])][to0or1(pads9To16[1])][to0or1(pads9To16[2])][to0or1(pads9To16[3])][to0or1(pads9To16[4])][to0or1(pads9To16[5])][to0or1(pads9To16[6])][to0or1(pads9To16[7])][userData.getScale()][userData.getDiCh()][this.degree]);
		device.update1to16bytePadLedsStatus(pads1To8L,pads9To16L);
	} 

	/**
	 * Recolors the degree row only and pushes it with the existing function-row colors.
	 */
	public void updateDegreesColors(){
		pads1To8L=colorizeDegrees(chords.lightDegrees[to0or1(pads9To16[0])][to0or1(pads9To16[1])][to0or1(pads9To16[2])][to0or1(pads9To16[3])][to0or1(pads9To16[4])][to0or1(pads9To16[5])][to0or1(pads9To16[6])][to0or1(pads9To16[7])][userData.getScale()][userData.getDiCh()]);
		device.update1to16bytePadLedsStatus(pads1To8L,pads9To16L);
	}

	/**
	 * Turns availability flags into colors: unavailable degrees get 0, sounding ones
	 * chordActiveOn, and the rest a color from getPseudoRealRoot.
	 */
	byte[] colorizeDegrees(boolean[] degrees){
		byte[] colorDegrees=new byte[8];
		for(int deg=1; deg<=8; deg++){    
			if (degrees[deg-1]==false){
				colorDegrees[deg-1]=0;   	
			}else { 
				if(deg>chords.scales[userData.getScale()].length){
					System.err.println("Trying to get the color of a pad that is outside of scale length"); 
				}else{
					colorDegrees[deg-1]=getPseudoRealRoot(deg); 
				} 
				if (pads1To8[deg-1]) colorDegrees[deg-1]=chordActiveOn;
			} 
		}
		return colorDegrees;
	}	

	/**
	 * Color for degree dg: the chord comes from the same table FourNotesChordOn uses, nk is that
	 * degree's key, and the note read is renv 0, variant 0, note 0 of that chord. The color is
	 * Util.C0octave of that note plus 1, the same rule colorizeChordsRecLeds uses for recorded
	 * slots.
	 */
	byte getPseudoRealRoot(int dg){
		byte ch= chords.functionsDegreesChordsIndex[to0or1(this.pads9To16[0])][to0or1(this.pads9To16[1])][to0or1(this.pads9To16[2])][to0or1(this.pads9To16[3])][to0or1(this.pads9To16[4])][to0or1(this.pads9To16[5])][to0or1(this.pads9To16[6])][to0or1(this.pads9To16[7])][userData.getScale()][userData.getDiCh()][dg];
		byte nk=Util.C0octave(userData.getScaleRoot()+userData.getTspoffset()+chords.scales[userData.getScale()][dg-1]);
		byte r= Util.toByte(Util.C0octave(chords.chordDataBase[nk][ch][0][0][0][userData.getDiCh()])+1, "colorDegrees in Mode 1");
		return r;
	}

	/**
	 * With DiCh 0, each available function pad gets 25 plus its index (pad 9 gets 25, pad 16 gets
	 * 32), and latched ones get functionActiveOn. With DiCh 1, the loop sets only the unavailable
	 * pads, and the block below picks colors by which of pads 9-12 is latched.
	 */
	byte[] colorizeFunctions(boolean[] functions){
		byte[] colorFunctions=new byte[8]; 
		for(int fct=0; fct<8; fct++){    
			if (functions[fct]==false){
				colorFunctions[fct]=0;   	
			}else { 
				if(userData.getDiCh()==0) {



					colorFunctions[fct]=Util.toByte(25+fct,"colorFunction in Mode1");
					if(pads9To16[fct]) colorFunctions[fct]=functionActiveOn;
				}
			}
		}
		if(userData.getDiCh()==1){

			if (!functions[0] ) colorFunctions[0]=0 ;
			else { colorFunctions[0]=33; 
			if(pads9To16[0]) colorFunctions[0]=functionActiveOn;
			}

			// When pad 9 is latched, its palette gives every available pad 10-16 a fixed color.
			if (pads9To16[0]){
				if (!functions[1]) colorFunctions[1]=0;	
				else { colorFunctions[1]=38; 
				if(pads9To16[1]) colorFunctions[1]=functionActiveOn;
				}	

				if (!functions[2]) colorFunctions[2]=0;
				else { colorFunctions[2]=39;
				if(pads9To16[2]) colorFunctions[2]=functionActiveOn;
				}	

				if (!functions[3]) colorFunctions[3]=0 ;
				else { colorFunctions[3]=40; 
				if(pads9To16[3]) colorFunctions[3]=functionActiveOn;
				}

				if (!functions[4]) colorFunctions[4]=0 ;
				else { colorFunctions[4]=37; 
				if(pads9To16[4]) colorFunctions[4]=functionActiveOn;
				}

				if (!functions[5]) colorFunctions[5]=0 ;
				else { colorFunctions[5]=41; 
				if(pads9To16[5]) colorFunctions[5]=functionActiveOn;
				}

				if (!functions[6]) colorFunctions[6]=0 ;
				else { colorFunctions[6]=42; 
				if(pads9To16[6]) colorFunctions[6]=functionActiveOn;
				}

				if (!functions[7]) colorFunctions[7]=0 ;
				else { colorFunctions[7]=43; 
				if(pads9To16[7]) colorFunctions[7]=functionActiveOn;
				}
			}

			// When pad 9 is not latched, available pads 10-12 always get a color. Pads 13-16 get
			// one only through the latched pad among 10-12 (pad 13 also when none is), and when
			// several are latched the later block wins: 12 over 11 over 10.
			if (!pads9To16[0]){ 


				if (!functions[1]) colorFunctions[1]=0 ;
				else { colorFunctions[1]=34; 
				if(pads9To16[1]) colorFunctions[1]=functionActiveOn;
				}

				if (!functions[2]) colorFunctions[2]=0 ;
				else { colorFunctions[2]=35; 
				if(pads9To16[2]) colorFunctions[2]=functionActiveOn;
				}	

				if (!functions[3]) colorFunctions[3]=0 ;
				else { colorFunctions[3]=36;
				if(pads9To16[3]) colorFunctions[3]=functionActiveOn;
				}	

				if(pads9To16[1]) {	
					if (!functions[4]) colorFunctions[4]=0 ;	
					else { colorFunctions[4]=37;
					if(pads9To16[4]) colorFunctions[4]=functionActiveOn;
					} 
				}	
				if(pads9To16[2]) {	

					if (!functions[4]) colorFunctions[4]=0 ;	
					else { colorFunctions[4]=37; 
					if(pads9To16[4]) colorFunctions[4]=functionActiveOn;
					}
					if (!functions[5]) colorFunctions[5]=0 ;	
					else { colorFunctions[5]=44; 
					if(pads9To16[5]) colorFunctions[5]=functionActiveOn;
					}
					if (!functions[6]) colorFunctions[6]=0 ;	
					else { colorFunctions[6]=45;
					if(pads9To16[6]) colorFunctions[6]=functionActiveOn;
					}			

				}

				if(pads9To16[3]) {	

					if (!functions[4]) colorFunctions[4]=0 ;	
					else { colorFunctions[4]=46; 
					if(pads9To16[4]) colorFunctions[4]=functionActiveOn;
					}
					if (!functions[5]) colorFunctions[5]=0 ;	
					else { colorFunctions[5]=47; 
					if(pads9To16[5]) colorFunctions[5]=functionActiveOn;
					}
					if (!functions[6]) colorFunctions[6]=0 ;	
					else { colorFunctions[6]=48; 
					if(pads9To16[6]) colorFunctions[6]=functionActiveOn;
					}
					if (!functions[7]) colorFunctions[7]=0 ;	
					else { colorFunctions[7]=49;
					if(pads9To16[7]) colorFunctions[7]=functionActiveOn;
					}			

				}


				if((!pads9To16[1])&&(!pads9To16[2])&&(!pads9To16[3])){

					if (!functions[4]) colorFunctions[4]=0 ;	
					else { colorFunctions[4]=37; 
					if(pads9To16[4]) colorFunctions[4]=functionActiveOn;
					}
				}
			}
		}	



		
		return colorFunctions;
	}

	/**
	 * half 1 covers slots 0-7 and half 2 slots 8-15; any other value leaves every pad at
	 * restColorPad. A full slot gets Util.C0octave of its first recorded note plus 1.
	 */
	byte[] colorizeChordsRecLeds(int half) {
		byte[] colorChordsRecL=new byte[8]; 
		boolean[] chordsRecL=new boolean[8];
		if(half==1){for(int i=0; i<8; i++){ chordsRecL[i]=userDataChords.getChordsRecLeds1To8()[i]; }}
		if(half==2){for(int i=0; i<8; i++){ chordsRecL[i]=userDataChords.getChordsRecLeds9To16()[i]; }}
		for(int idx=0; idx<8; idx++){
			if (chordsRecL[idx]==false){
				colorChordsRecL[idx]=restColorPad;
			}else { 
				colorChordsRecL[idx]=Util.toByte(Util.C0octave(userDataChords.getChordsRecNote(idx+(half-1)*8,0))+1, "C0octave(userDataChords.getChordsRecNote(idx+(half-1)*8,0))+1"); 
			} 
		}
		return colorChordsRecL;
	}	    	

	/**
	 * Dispatches a button press. Buttons 0-3, 6 and 8 enter a temporary state, 16-18 set renv,
	 * 11-12 step the chord variant (or revoice the recording in chordsEdit), and 4, 5, 7 and 15
	 * toggle stored options.
	 */
	public void controllerButtonPressed(int button){

		// Buttons 0 and 1 set DiCh to false or true and open the scale state, in which the encoder
		// steps the scale index.
		if ((button==0)||(button==1)){
			if((degreePressed()==0)&&(functionPressed()==0)){
				if(activeFunction=="null"){
					activeFunction="scaleButton";
					if (button==0) userData.setDiCh(false);
					if (button==1) userData.setDiCh(true);
					updateScale();
					updateRoot(0,false);
					device.updatelcdMessageNoBlink(chords.scalesName[userData.getScale()]);
					updateInterfaceToScaleButton();
				}
			}
		}

		if(button==2){ 
			if((degreePressed()==0)&&(functionPressed()==0)){
				if(activeFunction=="null"){
					activeFunction="scalePage";
					System.out.println("Scale page");
					device.updatelcdMessageNoBlink(chords.scalesName[userData.getScale()]);
					updateInterfaceToScalePage();
				}
			}
		} 

		// The offset is cleared to 0 on entry, so a degree pad then sets an absolute offset rather
		// than adding to the previous one.
		if(button==8){  
			if((degreePressed()==0)&&(functionPressed()==0)){
				if(activeFunction=="null"){
					activeFunction="transposition";
					setTransposition(0);
					System.out.println("Ready to Transpose");
					updateInterfaceToTransposition();
				}
			}
		}

		if(button==6){
			// Learning is open only when UserDataChords reports learnOk and no pad is held.
			if(degreePressed()==0&&functionPressed()==0&&userDataChords.learnOk){
				if(activeFunction=="null"){
					activeFunction="learn";
					System.out.println("Ready to learn last played Chord");
					device.update1to16bytePadLedsStatus(colorizeChordsRecLeds(1),colorizeChordsRecLeds(2));
					device.stopLcdDisplayManyLines();
					lcd=userDataChords.getChordBankN()+1;
					device.updatelcdDisplayBlink(lcd);
					updateInterfaceToLearn();
					// Copies the last chord's arpeggio notes into nArp for learn; table order is
					// key, chord, renv, variant, note, DiCh, vx, octave.
					for (int oct=-1; oct <=1; oct++){            
						for (int vx=1; vx <=3; vx++) {
							nArp[0][vx-1][oct+1]=chords.chordArpDataBase[lastnKey][lastchord][lastRenv][lastcc][0][lastDiCh][vx-1][oct+1];
							nArp[1][vx-1][oct+1]=chords.chordArpDataBase[lastnKey][lastchord][lastRenv][lastcc][1][lastDiCh][vx-1][oct+1];
							nArp[2][vx-1][oct+1]=chords.chordArpDataBase[lastnKey][lastchord][lastRenv][lastcc][2][lastDiCh][vx-1][oct+1];
							nArp[3][vx-1][oct+1]=chords.chordArpDataBase[lastnKey][lastchord][lastRenv][lastcc][3][lastDiCh][vx-1][oct+1];
						}
					}
				}
			}
		}

		// chordsEdit opens only when a recording exists (getRecordedOK), the same test that lights
		// button 3.
		if(button==3){
			if(userDataChords.getRecordedOK()){
				if(degreePressed()==0&&functionPressed()==0){
					if(activeFunction=="null"){
						activeFunction="chordsEdit";
						System.out.println("Play / Edit chords page");
						device.update1to16bytePadLedsStatus(colorizeChordsRecLeds(1),colorizeChordsRecLeds(2));
						device.stopLcdDisplayManyLines();
						lcd=userDataChords.getChordBankN()+1;
						device.updatelcdDisplayBlink(lcd);
						updateInterfaceToChordsEdit();
					}
				}
			}
		}


		// Only a press while no renv button is held changes renv: pressing the current one again
		// cancels it, and pressing another switches to it.
		if((button>=16)&&(button<=18)){
			if(cmptRenv==0){
				if(button==16){
					if (renv==1) { renv=0; askedRenv=false; activeRenvRequired=0; System.out.println("Inversion 1 cancelled"); }
					else { renv=1; askedRenv=true; activeRenvRequired=1; System.out.println("Inversion 1 set"); } 
				}    
				if(button==17){ 
					if (renv==2) { renv=0; askedRenv=false; activeRenvRequired=0; System.out.println("Inversion 2 cancelled"); }
					else { renv=2; askedRenv=true; activeRenvRequired=2; System.out.println("Inversion 2 set"); } 
				}   
				if(button==18){
					if (renv==3) {renv=0; askedRenv=false; activeRenvRequired=0; System.out.println("Inversion 3 cancelled"); }
					else { renv=3; askedRenv=true; activeRenvRequired=3; System.out.println("Inversion 3 set"); } 
				}     
			}
			// Holding two renv buttons at once (cmptRenv reaching exactly 2) resets the voicing
			// algorithm and clears renv; each release counts cmptRenv back down.
			cmptRenv++;
			if (cmptRenv==2) { resetHorizontalVoicingAlgo(); renv=0; askedRenv=false ; activeRenvRequired=0; }
			updateRenv();
			device.updateAllLeds();
		}

		if ((button==11)||(button==12)){
			if(activeFunction=="null"){
				if (aChordHasBeenPlayed){ 
					manuCC=true;
					byte lastNk;
					if(lastdegree>0){    lastNk=Util.C0octave(userData.getScaleRoot()+userData.getTspoffset()+chords.scales[userData.getScale()][lastdegree-1]);
					}else {
						lastNk=0;
					}
					// qty is the highest variant index for the last chord at the current renv:
					// with 5 variants qty is 4, so cc wraps from 0 to 4 going back and from 4 to 0
					// going forward.
					byte qty=Util.toByte(chords.chordDataBaseQty[lastNk][lastchord][renv][userData.getDiCh()]-1, "Mode1 Button 11 or Button 12 pressed chords.chordDataBaseQty[nKey][chord][renv][userData.getDiCh()]-1");
					if(button==11) {
						buttonsLedStatus[11]=But1112Ind;
						device.updatebyteButtonsLedStatus(buttonsLedStatus);
						cc--;
						// Stepping back from 0 wraps to qty, and a cc left above qty by an earlier
						// chord with more variants is clamped to qty.
						if(cc<0) cc=qty;
						if(cc>qty) cc=qty;
						System.out.println("Previous Chord variant: "+(cc+1));
					}
					if(button==12){
						buttonsLedStatus[12]=But1112Ind;
						device.updatebyteButtonsLedStatus(buttonsLedStatus);
						cc++;
						if(cc>qty) cc=0;
						System.out.println("Next Chord variant: "+(cc+1));
					}
					// The new cc is used by the next chord played, because manuCC keeps
					// FourNotesChordOn from recomputing it.
					device.updateAllLeds();
				}
			}
			// In chordsEdit the same buttons revoice every recorded chord, starting from the first
			// full slot.
			if (activeFunction=="chordsEdit") {
				if(button==11){
					buttonsLedStatus[11]=But1112Ind;
					chordsVoicingChange(-1);
				}
				if(button==12){
					buttonsLedStatus[12]=But1112Ind;
					chordsVoicingChange(1);
				}
				device.updatebyteButtonsLedStatus(buttonsLedStatus);
				device.updateAllLeds();
			}
		}

		// Turning chord auto off also releases the sounding chord; turning it on only sets the
		// flags.
		if (button==5){
			if(userData.getDamperPedal1Pressed()){
				System.out.println("ChordsAuto OFF");
				userData.setDamperPedal1Pressed(false);
				daw.sustain1pressed=false;
				daw.FourNotesChordOff(false);
				buttonsLedStatus[5]=0;
			}else{
				System.out.println("ChordsAuto ON");
				userData.setDamperPedal1Pressed(true);
				buttonsLedStatus[5]=But5susChInd;	
				daw.sustain1pressed=true;
			}
			device.updatebyteButtonsLedStatus(buttonsLedStatus);
			device.updateAllLeds();
		}
		if (button==15){
			// Pedal 2 cannot be toggled while Daw reports it is resetting; the LED is left as it
			// was.
			if(daw.damperPedal2BeingResetted){
				System.err.println("Cannot modify the Pedal 2 during reset");
			}else {
				if(userData.getDamperPedal2Pressed()){
					System.out.println("Sustain Pedal Arpeggios OFF");
					daw.DamperPedal2Off();
					buttonsLedStatus[15]=0;
				}else{
					System.out.println("Sustain Pedal Arpeggios ON");
					daw.DamperPedal2On();
					buttonsLedStatus[15]=But15susAInd;	
				}
				device.updatebyteButtonsLedStatus(buttonsLedStatus);
				device.updateAllLeds();
			}
		}
		
		// A sounding chord is stopped before the channel layout changes and retriggered after
		// updateChordMidiChannels, so it continues on the new layout.
		if (button==4){	
			retrigChord=false;
			if(daw.fourNotesAreAlreadyPlaying){
				daw.FourNotesChordOff(true);
				retrigChord=true;
			}
			if(userData.getChordMultiChannel()){
				System.out.println("Chords Multi Channel OFF");
				System.out.println("The Bass, Tenor, Alto and Soprano are now playing on MIDI channel "+(Global.midiChannelChord1+1));
				userData.setChordMultiChannel(false);
				buttonsLedStatus[4]=0;
			}else{
				System.out.println("Chords Multi Channel ON");
				System.out.println("The Bass is now playing on MIDI channel "+(Global.midiChannelChord1+1)+"; the Tenor on "+(Global.midiChannelChord2+1)+"; the Alto on "+(Global.midiChannelChord3+1)+"; the Soprano on "+(Global.midiChannelChord4+1));
				userData.setChordMultiChannel(true);
				buttonsLedStatus[4]=But4multicInd;
			}

			daw.updateChordMidiChannels();
			if(retrigChord) daw.retrigFourNotesOn();
			device.updatebyteButtonsLedStatus(buttonsLedStatus);
			device.updateAllLeds();
		} 
		// Same stop-and-retrigger order as button 4, around the extra bass and leading-tone
		// switch.
		if (button==7){	
			retrigChord=false;
			if(daw.fourNotesAreAlreadyPlaying){
				daw.FourNotesChordOff(true);
				retrigChord=true;
			}
			if(userData.getChordExtraBassAndLeadingTone()){
				System.out.println("Extra Bass and Leading Tone OFF");
				userData.setChordExtraBassAndLeadingTone(false);
				buttonsLedStatus[7]=0;
			}else{
				System.out.println("Extra Bass and Leading Tone (Soprano) ON");
				System.out.println("The Extra Bass is now playing on MIDI channel "+(Global.midiChannelExtraBass+1));
				System.out.println("The Extra Leading Tone (Soprano) is now playing on MIDI channel "+(Global.midiChannelExtraLeadingTone+1));
				userData.setChordExtraBassAndLeadingTone(true);
				buttonsLedStatus[7]=But7XtraInd;
			}
			daw.updateChordMidiChannels();
			if(retrigChord) daw.retrigFourNotesOn();
			device.updatebyteButtonsLedStatus(buttonsLedStatus);
			device.updateAllLeds();
		}	    
	}

	/**
	 * Selects scale page p (0-15) directly. Values of p greater than qtyScalesPagesWOuser still
	 * enter scalePageDirectAccess but change nothing.
	 */
	public void scalePagePadPressed(int p){
		if(degreePressed()==0&&functionPressed()==0){
			if(activeFunction=="null"){
				activeFunction="scalePageDirectAccess";
				if (p<(Global.qtyScalesPagesWOuser+1)){
					userData.setScaleMainPage(p);
					System.out.println("Scale Page selected: "+chords.getScalePageName(userData.getScaleMainPage()));
					updateScale();
					updateRoot(0, false);
					device.updatelcdMessageNoBlink(chords.scalesName[userData.getScale()]);
					updateScalePagePads();
					device.updateAllLeds();
				}
			}
		} 
	}

	/**
	 * The key is restored on the LCD only for pages the press accepted; the state ends either way.
	 */
	public void scalePagePadReleased(int p){ 
		if(activeFunction=="scalePageDirectAccess"){
			activeFunction="null";
			if (p<(Global.qtyScalesPagesWOuser+1)){
				device.updatelcdMessageNoBlink(this.keyScale);
				device.updateAllLeds();
			}
		}
	}

	/**
	 * Shows the current scale: on the 64-pad layout through the direct-modulation pads, otherwise
	 * by lighting button 0 or 1 to match DiCh. It then refreshes the scale-modulation pads and
	 * both pad rows.
	 */
	public void updateScale(){
		if(device.nbPadLayout==64){
			updateDirectModulationPads(false);
		}else{
			// Color 82 marks the active one of buttons 0 and 1; the other gets restColorButDiCh.
			if(userData.getDiCh()==0) {
				buttonsLedStatus[0]=82;
				buttonsLedStatus[1]=restColorButDiCh;
			}
			if(userData.getDiCh()==1) {
				buttonsLedStatus[0]=restColorButDiCh;
				buttonsLedStatus[1]=82;
			}
			device.updatebyteButtonsLedStatus(buttonsLedStatus);
		}
		
		if(userData.getDiCh()==0) System.out.println("Scale selected : "+chords.getScaleFullName(userData.getScale())+" (Diatonic)");
		else              System.out.println("Scale selected : "+chords.getScaleFullName(userData.getScale())+" (Chromatic)");
		updateScaleModulationPads();
		updateFunction();
	}

	/**
	 * Writes keyScale to the LCD, optionally logs it, and on the 64-pad layout colors the
	 * direct-modulation pads. left[4] is the current key (root + offset + first scale entry);
	 * left[5-7], right[4-7] and left[0-3] add sorted intervals 0-10 in that order.
	 */
	public void updateDirectModulationPads(boolean showTag){
		device.lcdDisplay(this.keyScale,false);
		if (showTag) {
			if (userData.getTspoffset()==0) System.out.println("Key="+this.keyScale);
			else System.out.println("Key="+this.keyScale+" (including a transposition of "+userData.getTspoffset()+" semitones)");
		}	

		if(device.nbPadLayout==64){
			padsDirectModulationLeft[4]=Util.toByte(Util.C0octave(userData.getScaleRoot()+userData.getTspoffset()+chords.scales[userData.getScale()][0])+1, "DirectModulation colors in Mode 1");
			padsDirectModulationLeft[5]=Util.toByte(Util.C0octave(userData.getScaleRoot()+userData.getTspoffset()+chords.scales[userData.getScale()][0]+chords.scalesSortedIntervals[userData.getScale()][0])+1, "DirectModulation colors in Mode 1");
			padsDirectModulationLeft[6]=Util.toByte(Util.C0octave(userData.getScaleRoot()+userData.getTspoffset()+chords.scales[userData.getScale()][0]+chords.scalesSortedIntervals[userData.getScale()][1])+1, "DirectModulation colors in Mode 1");
			padsDirectModulationLeft[7]=Util.toByte(Util.C0octave(userData.getScaleRoot()+userData.getTspoffset()+chords.scales[userData.getScale()][0]+chords.scalesSortedIntervals[userData.getScale()][2])+1, "DirectModulation colors in Mode 1");

			padsDirectModulationRight[4]=Util.toByte(Util.C0octave(userData.getScaleRoot()+userData.getTspoffset()+chords.scales[userData.getScale()][0]+chords.scalesSortedIntervals[userData.getScale()][3])+1, "DirectModulation colors in Mode 1");
			padsDirectModulationRight[5]=Util.toByte(Util.C0octave(userData.getScaleRoot()+userData.getTspoffset()+chords.scales[userData.getScale()][0]+chords.scalesSortedIntervals[userData.getScale()][4])+1, "DirectModulation colors in Mode 1");
			padsDirectModulationRight[6]=Util.toByte(Util.C0octave(userData.getScaleRoot()+userData.getTspoffset()+chords.scales[userData.getScale()][0]+chords.scalesSortedIntervals[userData.getScale()][5])+1, "DirectModulation colors in Mode 1");
			padsDirectModulationRight[7]=Util.toByte(Util.C0octave(userData.getScaleRoot()+userData.getTspoffset()+chords.scales[userData.getScale()][0]+chords.scalesSortedIntervals[userData.getScale()][6])+1, "DirectModulation colors in Mode 1");

			padsDirectModulationLeft[0]=Util.toByte(Util.C0octave(userData.getScaleRoot()+userData.getTspoffset()+chords.scales[userData.getScale()][0]+chords.scalesSortedIntervals[userData.getScale()][7])+1, "DirectModulation colors in Mode 1");
			padsDirectModulationLeft[1]=Util.toByte(Util.C0octave(userData.getScaleRoot()+userData.getTspoffset()+chords.scales[userData.getScale()][0]+chords.scalesSortedIntervals[userData.getScale()][8])+1, "DirectModulation colors in Mode 1");
			padsDirectModulationLeft[2]=Util.toByte(Util.C0octave(userData.getScaleRoot()+userData.getTspoffset()+chords.scales[userData.getScale()][0]+chords.scalesSortedIntervals[userData.getScale()][9])+1, "DirectModulation colors in Mode 1");
			padsDirectModulationLeft[3]=Util.toByte(Util.C0octave(userData.getScaleRoot()+userData.getTspoffset()+chords.scales[userData.getScale()][0]+chords.scalesSortedIntervals[userData.getScale()][10])+1, "DirectModulation colors in Mode 1");
			device.updatePadsDirectModulation(padsDirectModulationLeft, padsDirectModulationRight);
		}
	}

	/**
	 * Colors the sixteen scale slots of the page: indexes 4-7 of each half with
	 * restColorScaleModulation and 0-3 with restColorScaleModulationCh. On pages before
	 * qtyScalesPagesWOuser - qty8NotesPagesWOuser, right[7] and right[3] stay dark, matching the
	 * pads scaleModulation rejects there.
	 */
	public void updateScaleModulationPads(){

		if(device.nbPadLayout==64){
			if (userData.scaleMainPage<(Global.qtyScalesPagesWOuser-Global.qty8NotesPagesWOuser)) {
				scaleModulationLeft[4]=restColorScaleModulation;
				scaleModulationLeft[5]=restColorScaleModulation;
				scaleModulationLeft[6]=restColorScaleModulation;
				scaleModulationLeft[7]=restColorScaleModulation;

				scaleModulationRight[4]=restColorScaleModulation;
				scaleModulationRight[5]=restColorScaleModulation;
				scaleModulationRight[6]=restColorScaleModulation;
				scaleModulationRight[7]=0;

				scaleModulationLeft[0]=restColorScaleModulationCh;
				scaleModulationLeft[1]=restColorScaleModulationCh;
				scaleModulationLeft[2]=restColorScaleModulationCh;
				scaleModulationLeft[3]=restColorScaleModulationCh;

				scaleModulationRight[0]=restColorScaleModulationCh;
				scaleModulationRight[1]=restColorScaleModulationCh;
				scaleModulationRight[2]=restColorScaleModulationCh;
				scaleModulationRight[3]=0;
			}else {
				scaleModulationLeft[4]=restColorScaleModulation;
				scaleModulationLeft[5]=restColorScaleModulation;
				scaleModulationLeft[6]=restColorScaleModulation;
				scaleModulationLeft[7]=restColorScaleModulation;

				scaleModulationRight[4]=restColorScaleModulation;
				scaleModulationRight[5]=restColorScaleModulation;
				scaleModulationRight[6]=restColorScaleModulation;
				scaleModulationRight[7]=restColorScaleModulation;

				scaleModulationLeft[0]=restColorScaleModulationCh;
				scaleModulationLeft[1]=restColorScaleModulationCh;
				scaleModulationLeft[2]=restColorScaleModulationCh;
				scaleModulationLeft[3]=restColorScaleModulationCh;

				scaleModulationRight[0]=restColorScaleModulationCh;
				scaleModulationRight[1]=restColorScaleModulationCh;
				scaleModulationRight[2]=restColorScaleModulationCh;
				scaleModulationRight[3]=restColorScaleModulationCh;
			}	

			// The selected scale's slot, 0-15 from userData, is then lit with color 52 over its
			// rest color.
			byte pdn=userData.returnScaleModulationIndexFrom0to15();
			if (pdn==0 ) scaleModulationLeft[4]=52;
			if (pdn==1 ) scaleModulationLeft[5]=52;
			if (pdn==2 ) scaleModulationLeft[6]=52;
			if (pdn==3 ) scaleModulationLeft[7]=52;
			if (pdn==4 ) scaleModulationRight[4]=52;
			if (pdn==5 ) scaleModulationRight[5]=52;
			if (pdn==6 ) scaleModulationRight[6]=52;
			if (pdn==7 ) scaleModulationRight[7]=52;
			if (pdn==8 ) scaleModulationLeft[0]=52;
			if (pdn==9 ) scaleModulationLeft[1]=52;
			if (pdn==10) scaleModulationLeft[2]=52;
			if (pdn==11) scaleModulationLeft[3]=52;
			if (pdn==12) scaleModulationRight[0]=52;
			if (pdn==13) scaleModulationRight[1]=52;
			if (pdn==14) scaleModulationRight[2]=52;
			if (pdn==15) scaleModulationRight[3]=52;
			device.updatePadsScaleModulation(scaleModulationLeft,scaleModulationRight);
		}
		
	}	
	
	/**
	 * Blanks both scale-modulation halves; used when learn or chordsEdit takes over those pads.
	 */
	public void clearScaleModulationPads(){
		if(device.nbPadLayout==64){
			for (int i=0; i<8; i++) {scaleModulationLeft[i]=0; scaleModulationRight[i]=0;}	
			device.updatePadsScaleModulation(scaleModulationLeft,scaleModulationRight);
		}
		
	}

	public void clearDirectModulationPads(){
		if(device.nbPadLayout==64){
			for (int i=0; i<8; i++) {padsDirectModulationLeft[i]=0; padsDirectModulationRight[i]=0;}	
			device.updatePadsDirectModulation(padsDirectModulationLeft,padsDirectModulationRight);
		}
		
	}


	/**
	 * Pages below qtyScalesPagesWOuser get sclPrest, page qtyScalesPagesWOuser gets sclPUserRest,
	 * and higher pages stay dark. The selected page is then lit with the ON color of its kind.
	 */
	public void updateScalePagePads(){

		if(device.nbPadLayout==64){
			for (int i=0; i<16; i++) {
				if(i<Global.qtyScalesPagesWOuser)   pads17to32[convertScalePageToPads17to32index(i)]=sclPrest;
				else {
					if(i==Global.qtyScalesPagesWOuser) pads17to32[convertScalePageToPads17to32index(i)]=sclPUserRest;
					else pads17to32[convertScalePageToPads17to32index(i)]=0;
				}
			}
			if (userData.getScaleMainPage()==Global.qtyScalesPagesWOuser) pads17to32[convertScalePageToPads17to32index(userData.getScaleMainPage())]=sclPUserON;
			else pads17to32[convertScalePageToPads17to32index(userData.getScaleMainPage())]=sclPON;

			device.update17to32bytePadLedsStatus(pads17to32);
		}
		
	}

	public void clearScalePagePads(){
		if(device.nbPadLayout==64){
			for (int i=0; i<16; i++) {pads17to32[i]=0;}
			device.update17to32bytePadLedsStatus(pads17to32);
		}
		
	}

	/**
	 * Maps page 0-15 to an index into pads17to32, the inverse of the pad-to-page table in
	 * controllerPadPressed: page 0 gives 12, which is pad 29. Any other value gives 0.
	 */
	public int convertScalePageToPads17to32index(int page){

		if (page==0) return 12;
		if (page==1) return 8;
		if (page==2) return 4;
		if (page==3) return 0;

		if (page==4) return 13;
		if (page==5) return 9;
		if (page==6) return 5;
		if (page==7) return 1;

		if (page==8) return 14;
		if (page==9) return 10;
		if (page==10) return 6;
		if (page==11) return 2;

		if (page==12) return 15;
		if (page==13) return 11;
		if (page==14) return 7;
		if (page==15) return 3;
		else  return 0;
	}


	/**
	 * Lights the 32 slots of the current bank page: full slots 69, empty ones 0, and the selected
	 * bank (byte)139, written last so it overrides the full or empty color. On a last page shorter
	 * than 32, the slots past getMaxChordsQty keep their previous color.
	 */
	public void updateChordBankstatus(){
		if(device.nbPadLayout==64){
			int lowerBound=userDataChords.getChordBankPage()*32;
			int upperBound=(userDataChords.getChordBankPage()*32)+32;
			if(upperBound>userDataChords.getMaxChordsQty()) {upperBound=userDataChords.getMaxChordsQty();}		
			for (int i=lowerBound; i<upperBound; i++) {
				if (userDataChords.chordBankNIsFull(i)) { pads33to64[convertFirstHalfToPadnumber(i-lowerBound)]=69;}
				else  { pads33to64[convertFirstHalfToPadnumber(i-lowerBound)]=0;}
			}
			pads33to64[convertFirstHalfToPadnumber(userDataChords.getChordBankN()-lowerBound)]=(byte)139;

			device.updatePads33to64(pads33to64);
		}
	}	

	public void clearChordBankstatus(){
		if(device.nbPadLayout==64){
			for (int i=0; i<32; i++) {pads33to64[convertFirstHalfToPadnumber(i)]=0;}
			device.updatePads33to64(pads33to64);
		}
	}	

	/**
	 * Maps slot 0-31 to an index into pads33to64 and returns -1 out of range. Reading index i as
	 * pad 33+i, it inverts convertPadnumberToFirstHalf: slot 0 gives 12, pad 45, and pad 45 gives
	 * slot 0.
	 */
	int convertFirstHalfToPadnumber(int i){
		int ret=-1;
		if ((i>=0)&&(i<=3)) ret=12+i;
		if ((i>=4)&&(i<=7)) ret=24+i;
		if ((i>=8)&&(i<=11)) ret=i;
		if ((i>=12)&&(i<=15)) ret=12+i;
		if ((i>=16)&&(i<=19)) ret=i-12;
		if ((i>=20)&&(i<=23)) ret=i;   
		if ((i>=24)&&(i<=27)) ret=i-24;
		if ((i>=28)&&(i<=31)) ret=i-12;
		return ret;
	}

	/**
	 * Maps pads 33-64 to slots 0-31 in rows of four: 45-48 give 0-3, 61-64 give 4-7, 41-44 give
	 * 8-11, 57-60 give 12-15, 37-40 give 16-19, 53-56 give 20-23, 33-36 give 24-27 and 49-52 give
	 * 28-31. Other pads give -1.
	 */
	int convertPadnumberToFirstHalf(int i){
		int ret=-1;

		if ((i>=45)&&(i<=48)) ret=i-45;
		if ((i>=61)&&(i<=64)) ret=i-57;   
		if ((i>=41)&&(i<=44)) ret=i-33;
		if ((i>=57)&&(i<=60)) ret=i-45;   
		if ((i>=37)&&(i<=40)) ret=i-21;
		if ((i>=53)&&(i<=56)) ret=i-33;   
		if ((i>=33)&&(i<=36)) ret=i-9;
		if ((i>=49)&&(i<=52)) ret=i-21;   
		return ret;
	}

	/**
	 * Lights button 16, 17 or 18 for renv 1-3, or none for 0. A pending warning overrides this
	 * once, on the logo LED if the device has one or on buttons 16-18 otherwise; it is then
	 * cleared, so the next call shows renv again.
	 */
	public void updateRenv(){
		if(renv==0){
			buttonsLedStatus[16]=restColorButrenv;
			buttonsLedStatus[17]=restColorButrenv;
			buttonsLedStatus[18]=restColorButrenv;
		}	
		if(renv==1){
			buttonsLedStatus[16]=ButrenvInd;
			buttonsLedStatus[17]=restColorButrenv;
			buttonsLedStatus[18]=restColorButrenv;
		}	
		if(renv==2){
			buttonsLedStatus[16]=restColorButrenv;
			buttonsLedStatus[17]=ButrenvInd;
			buttonsLedStatus[18]=restColorButrenv;
		}	
		if(renv==3){
			buttonsLedStatus[16]=restColorButrenv;
			buttonsLedStatus[17]=restColorButrenv;
			buttonsLedStatus[18]=ButrenvInd;	
		}

		if(warning!=0){
			if(device.hasALogoLed) {
				if(warning==1) device.logo(Warn1Ind);
				if(warning==2) device.logo(Warn2Ind);
				warning=0;
			}else {
				if(warning==1){
					buttonsLedStatus[16]=Warn1Ind;
					buttonsLedStatus[17]=0;
					buttonsLedStatus[18]=Warn1Ind;
				}
				if(warning==2) {
					buttonsLedStatus[16]=Warn2Ind;
					buttonsLedStatus[17]=Warn2Ind;
					buttonsLedStatus[18]=Warn2Ind;
				}
				warning=0;
			}
		}else {
			// With no warning, the logo shows color 90 while two or more renv buttons are held,
			// and 0 otherwise.
			if(device.hasALogoLed) {
				if(this.cmptRenv>=2) device.logo((byte) 90);
				else device.logo((byte) 0);
			}
		}

		device.updatebyteButtonsLedStatus(buttonsLedStatus);

	}

	/**
	 * Same release as chordOff, but only when UserDataChords reports a recorded chord.
	 */
	public void offLastRecorded(){
		if (userDataChords.getRecordedOK()){
			daw.decreaseFourNotesChordsQty();
			daw.FourNotesChordOff(false);
		}
	}

	/**
	 * Picks and plays the chord for the current degree and latched functions. The chord index
	 * comes from functionsDegreesChordsIndex and nKey is the degree's key; the variant cc and renv
	 * come from HorizontalVoicing unless first or manuCC holds. The notes are then read from
	 * chordDataBase, sent to Daw, saved as previous notes and copied into the last* fields.
	 */
	public void FourNotesChordOn(byte pVelocity, boolean plus){

		chord= chords.functionsDegreesChordsIndex[to0or1(pads9To16[0])][to0or1(pads9To16[1])][to0or1(pads9To16[2])][to0or1(pads9To16[3])][to0or1(pads9To16[4])][to0or1(pads9To16[5])][to0or1(pads9To16[6])][to0or1(pads9To16[7])][userData.getScale()][userData.getDiCh()][degree];
		System.out.println("Playing " +chords.chordsName[chord][userData.getDiCh()]);
		// When the chord equals chords.endchord for the current DiCh, no notes are sent and no
		// last* field changes.
		if(chord!=chords.endchord[userData.getDiCh()]){
			nKey=Util.C0octave(userData.getScaleRoot()+userData.getTspoffset()+chords.scales[userData.getScale()][degree-1]);

			boolean changeBack=false;
			// A manual variant survives only while key, chord, renv and DiCh all match the last
			// chord; any difference drops it, so returnCC picks again.
			if(manuCC){
				if(lastnKey !=nKey) {changeBack=true; manuCC=false;}
				if(lastchord !=chord) {changeBack=true; manuCC=false;}
				if(lastRenv!=renv) {changeBack=true; manuCC=false;}
				if(lastDiCh !=userData.getDiCh()) {changeBack=true; manuCC=false;}
				if (changeBack) System.out.println("Resetting the manual choice of chord variant");
			}

			// Without askedRenv, renv is 0. While a renv button is held, its activeRenvRequired is
			// reapplied. A tapped button (cmptRenv back at 0) is honoured for this chord, then
			// askedRenv is cleared: tap 16 and renv is 1 now and 0 for the chord after.
			if(!askedRenv) {renv=0;}
			else
				if((cmptRenv!=0)&&(renv!=activeRenvRequired)){renv=activeRenvRequired; }
			if((askedRenv)&&(cmptRenv==0)) {askedRenv=false;}

			if(!this.first){
				if(!manuCC){
					// returnCC voices against the previous notes from userDataChords.getNp(); the
					// renv it returns replaces the requested one.
					this.cct=horizontalVoicing.returnCC(nKey,chord,renv,userDataChords.getNp(),userData.getDiCh());
					this.cc=Util.toByte(cct[0],"Mode 1 FourNotesChordOn cct[0]");
					this.ccrenv=Util.toByte(cct[1],"Mode 1 FourNotesChordOn cct[1]");
					this.ccqual=cct[2];
					// Quality codes 1-10 each name rule breaks that could not be avoided and set
					// warning 1, code 11 sets warning 2, and 0 sets nothing.
					if(ccrenv!=renv) {System.err.println("Alternative Inversion choosen to avoid Horizontal issues"); renv=ccrenv;}
					if(ccqual==1) {System.err.println("!!! 1 Horizontal issue cannot be avoided: Voice Leap too large !!!");
					warning=1;
					}    
					if(ccqual==2) {System.err.println("!!! 1 Horizontal issue cannot be avoided: Similar motion 5th or octave !!!");
					warning=1;
					}
					if(ccqual==3) {System.err.println("!!! 1 Horizontal issue cannot be avoided: Voice overlap NOK !!!");
					warning=1;
					}    
					if(ccqual==4) {System.err.println("!!! 2 Horizontal issues cannot be avoided: Voice Leap too large AND Similar motion 5th or octave  !!!");
					warning=1;
					}   
					if(ccqual==5) {System.err.println("!!! 2 Horizontal issues cannot be avoided: Voice Leap too large AND Voice overlap NOK !!!");
					warning=1;
					}      
					if(ccqual==6) {System.err.println("!!! 2 Horizontal issue cannot be avoided: Similar motion 5th or octave AND Voice overlap NOK !!!");
					warning=1;
					}
					if(ccqual==7) {System.err.println("!!! 1 Horizontal issue cannot be avoided: Parallel 5th or octave !!!");
					warning=1;
					}    
					if(ccqual==8) {System.err.println("!!! 2 Horizontal issue cannot be avoided: Parallel 5th or octave AND Voice Leap too large !!!");
					warning=1;
					}   
					if(ccqual==9) {System.err.println("!!! 2 Horizontal issue cannot be avoided: Parallel 5th or octave AND Voice overlap NOK !!!");
					warning=1;    
					}      
					if(ccqual==10) {System.err.println("!!! 3 Horizontal issue cannot be avoided: Parallel 5th or octave AND Voice overlap NOK AND Voice Leap too large !!!");
					warning=1;
					}     
					if(ccqual==11) {System.err.println("!!!Cannot respect even a single voicing rule.... Returning the first available chord !!!");
					warning=2;
					}     
				}    
			}    
			if (first) first=false;

			// A renv with no variants in the table falls back to 0.
			if(chords.chordDataBaseQty[nKey][chord][renv][userData.getDiCh()]==0) {renv=0;} 

			// chordDataBase index order: key, chord, renv, variant, note 0-3, DiCh.
			n[0]=chords.chordDataBase[nKey][chord][renv][cc][0][userData.getDiCh()];
			n[1]=chords.chordDataBase[nKey][chord][renv][cc][1][userData.getDiCh()];
			n[2]=chords.chordDataBase[nKey][chord][renv][cc][2][userData.getDiCh()];
			n[3]=chords.chordDataBase[nKey][chord][renv][cc][3][userData.getDiCh()];

			lastrealRoot=n[0];
			qty=chords.chordDataBaseQty[nKey][chord][renv][userData.getDiCh()];
			System.out.println("Playing chord ver#"+(cc+1)+"/"+qty+" inv #"+renv );
			Util.displayChordsNotesNames(n);
			daw.FourNotesOn(n[0], n[1], n[2], n[3], pVelocity);

			// These notes become the previous notes for the next returnCC call.
			userDataChords.setNp(0,n[0]);
			userDataChords.setNp(1,n[1]);
			userDataChords.setNp(2,n[2]);
			userDataChords.setNp(3,n[3]);

			// The last* fields feed the manuCC check above, buttons 6 and 11/12, and learn.
			lastRenv=renv;
			lastDiCh=userData.getDiCh();
			lastcc=cc;
			lastScale=userData.getScale();
			scaleRootIncTsp=Util.C0octave(userData.getScaleRoot()+userData.getTspoffset());
			lastnKey=nKey;
			lastchord=chord;	  
		}   

	}

	/**
	 * Ends the temporary state the matching press began and redraws the default LEDs. Releases in
	 * other states change nothing, except buttons 16-18, which always count down.
	 */
	public void controllerButtonReleased(int button){

		if(button==8){ 
			if(activeFunction=="transposition"){
				activeFunction="null";
				updateInterfaceToNull();
				// Restores the degree pad left blinking by transposition: its saved color while
				// pads1To8L still has a nonzero entry there, otherwise 0.
				if(lastTspPad!=0) {
					if(pads1To8L[lastTspPad-1]!=0) {
						device.lightPad(lastTspPad, lastTspPadColor);
						pads1To8L[lastTspPad-1]=lastTspPadColor;
					}else device.lightPad(lastTspPad, (byte)0);
					lastTspPad=0;
				}
			}
		}

		if(button==6){
			if(userDataChords.learnOk){
				if(activeFunction=="learn"){
					activeFunction="null";
					updateInterfaceToNull();
					device.update1to16bytePadLedsStatus(pads1To8L,pads9To16L);
					device.updatelcdMessageNoBlink(this.keyScale);
				}
			} 
		}

		if(button==3){
			if(userDataChords.getRecordedOK()){
				if(activeFunction=="chordsEdit"){
					activeFunction="null";
					// Edit pads still held are forgotten and their sound stopped, with the
					// held-chord counters reset, because their releases will be ignored once the
					// state is "null".
					if (padsPressEdit()>0) {
						initPadPressedEdit();
						daw.resetFourNotesChordsQties();
						daw.FourNotesChordOff(false);
					}
					updateInterfaceToNull();
					device.update1to16bytePadLedsStatus(pads1To8L,pads9To16L);
					device.updatelcdMessageNoBlink(this.keyScale);
				}
			}
		}


		// Buttons 9 and 10 also end the scale state, though only 0 and 1 start it.
		if((button==1)||(button==9)||(button==10)||(button==0)){ 
			if(activeFunction=="scaleButton"){
				activeFunction="null";
				updateInterfaceToNull();
				device.updatelcdMessageNoBlink(this.keyScale);
			}
		}

		if(button==2) {
			if(activeFunction=="scalePage"){ 
				activeFunction="null";
				updateInterfaceToNull();
				device.updatelcdMessageNoBlink(this.keyScale);
			}
		}
		
		if ((button==11)||(button==12)){ 
			if(activeFunction=="null"){
				if (button==11) {
					if (aChordHasBeenPlayed==false) buttonsLedStatus[11]=0;
					else buttonsLedStatus[11]=restColorBut11_12manuCC;
					device.updatebyteButtonsLedStatus(buttonsLedStatus);
				}    
				if (button==12) {
					if (aChordHasBeenPlayed==false) buttonsLedStatus[12]=0;
					else buttonsLedStatus[12]=restColorBut11_12manuCC;
					device.updatebyteButtonsLedStatus(buttonsLedStatus);
				}  
			} 
			if (activeFunction=="chordsEdit") {
				if (button==11) buttonsLedStatus[11]=restColorBut11_12manuCC;
				if (button==12) buttonsLedStatus[12]=restColorBut11_12manuCC;
				device.updatebyteButtonsLedStatus(buttonsLedStatus);
			}   
		}

		// Releasing the held renv button clears activeRenvRequired but leaves renv, so a tapped
		// button still applies to the next chord.
		if((button>=16)&&(button<=18)){
			if((activeRenvRequired==1)&&(button==16)){ activeRenvRequired=0; }
			if((activeRenvRequired==2)&&(button==17)){ activeRenvRequired=0; }
			if((activeRenvRequired==3)&&(button==18)){ activeRenvRequired=0; }
			if(cmptRenv>0) cmptRenv--;
			updateRenv();
		}
		device.updateAllLeds();	
	}

	/**
	 * This page ignores the knobs, XY pad, strip, sustain pedal and aftertouch; their handlers are
	 * empty.
	 */
	public void controllerKnob1Turned(int Value){
	}	


	public void controllerKnob2Turned(int Value){
	}


	/**
	 * A direction of 1 steps up and any other value steps down in the scale and learn states; in
	 * the default state updateRoot reacts only to 1 and -1.
	 */
	public void controllerEncoderTurned(int direction){

		if(activeFunction=="scaleButton"){
			if (direction==1) userData.increaseScaleIndex();
			else userData.decreaseScaleIndex();
			updateScale();
			updateRoot(0,false);
			device.updatelcdMessageNoBlink(chords.scalesName[userData.getScale()]);
			device.updateAllLeds();
		}


		if(activeFunction=="scalePage"){
			if (direction==1) userData.increaseScaleMainPage();
			else userData.decreaseScaleMainPage();
			System.out.println("Scale Page selected: "+chords.getScalePageName(userData.getScaleMainPage()));
			updateScale();
			updateRoot(0, false);
			device.updatelcdMessageNoBlink(chords.scalesName[userData.getScale()]);
			device.updateAllLeds();
		}

		// In the default state the encoder moves the root and redraws the direct-modulation pads
		// and the LCD.
		if(activeFunction=="null"){
			updateRoot(direction,false);
			updateDirectModulationPads(true);
			device.updateAllLeds();
		}

		// In learn the bank index moves with the NoCheck variants, then changedChordBank redraws
		// the slots, LCD and bank pads.
		if(activeFunction=="learn"){
			if (direction==1) userDataChords.increaseChordBankNnoCheck();
			else userDataChords.decreaseChordBankNnoCheck();
			changedChordBank();
		}

		// In chordsEdit the encoder transposes the whole recorded progression by a semitone.
		if((activeFunction=="chordsEdit")){
			changeChordsProgressionRoot(direction);
		}

	}


	/**
	 * Run after the bank index changes: it resets voicing through updateRoot(0,true), then redraws
	 * pads 1-16 with the new bank's slots, the LCD bank number and the bank pads.
	 */
	public void changedChordBank(){
		updateRoot(0,true);
		device.update1to16bytePadLedsStatus(colorizeChordsRecLeds(1), colorizeChordsRecLeds(2));
		device.updatebyteButtonsLedStatus(buttonsLedStatus);

		lcd=userDataChords.getChordBankN()+1;
		device.updatelcdDisplayBlink(lcd);
		System.out.println("Chord bank:"+lcd);
		updateChordBankstatus();
		device.updateAllLeds();

	}

	/**
	 * After this, the next live chord plays variant 0 without returnCC, and the arpeggio voicing
	 * in UserDataChords starts over.
	 */
	public void resetHorizontalVoicingAlgo(){
		cc=0;
		this.first=true;	
		this.manuCC=false;
		userDataChords.resetFirstArp();
		System.out.println("Initialization of the Horizontal voicing algorithm");
	}

	/**
	 * Stores offset t (logged as semitones) and refreshes the key and direct-modulation pads. t =
	 * 0 logs a reset only if an offset was set.
	 */
	public void setTransposition(int t){	
		if (userData.getTspoffset()!=0 && t==0) {
			System.out.println("Transposition reset");
		}
		userData.setTspoffset(t);
		if (t!=0) {
			System.out.println("Transposition set to "+(t)+" semitones");
		}
		updateRoot(0,false);
		updateDirectModulationPads(true);


	}

	/**
	 * Adds offset to the stored root, which excludes the transposition offset, then rebuilds the
	 * key and the pads.
	 */
	public void updateRootDirect(int offset){

		userData.setScaleRoot(Util.C0octave(userData.getScaleRoot()+offset));
		updateRoot(0,false); 
		updateDirectModulationPads(true);

	}


	/**
	 * Direction 1 sets the root to Util.C0octave(root + 1), -1 adds the scale's first sorted
	 * interval, and 0 leaves it. keyScale is then rebuilt from root + offset using the name table
	 * chosen by the scale's Major/Minor/Unspecified tag and the LCD kind; any other tag keeps the
	 * old name.
	 */
	public void updateRoot(int pDirection, boolean resetVoicing){
		if (pDirection==1)        	userData.setScaleRoot(Util.C0octave(userData.getScaleRoot()+1));
		else if (pDirection==-1)        {userData.setScaleRoot(Util.C0octave(userData.getScaleRoot()+chords.scalesSortedIntervals[userData.getScale()][0])); }


		if( (chords.scalesMajorMinor[userData.getScale()].equals("Major") ))    keyScale=Tables.keyScaleMajorName[Util.C0octave(userData.getScaleRoot()+userData.getTspoffset())];
		if( (chords.scalesMajorMinor[userData.getScale()].equals("Minor")) ){
			if (device.hasADigitsLCD) keyScale=Tables.keyScaleMinorName[Util.C0octave(userData.getScaleRoot()+userData.getTspoffset())];
			else                            keyScale=Tables.keyScaleMinorNameFull[Util.C0octave(userData.getScaleRoot()+userData.getTspoffset())];
		}    

		if(chords.scalesMajorMinor[userData.getScale()].equals("Unspecified")) {
			if (device.hasADigitsLCD) keyScale=Tables.keyScaleUnspecifiedName[Util.C0octave(userData.getScaleRoot()+userData.getTspoffset())];
			else keyScale=Tables.keyScaleUnspecifiedNameFull[Util.C0octave(userData.getScaleRoot()+userData.getTspoffset())];
		} 

		if (resetVoicing){
			resetHorizontalVoicingAlgo();
		}

		this.updateDegreesColors();
	}

	/**
	 * Sets the offset to this degree's scale entry; for example a degree whose entry is 7
	 * transposes by 7. The pad's color is read after setTransposition has recolored the row, then
	 * replaced with the blink color so the release of button 8 can restore it.
	 */
	public void transposition(int PPad){  

		setTransposition(chords.scales[userData.getScale()][PPad-1]);
		device.updateAllLeds();
		lastTspPad=PPad;  
		lastTspPadColor=pads1To8L[PPad-1];  
		device.lightPadBlink(PPad, tspBlkInd);
		pads1To8L[PPad-1]=tspBlkInd;
	}

	/**
	 * Stores the last played chord in slot PPad-1. A slot that already held a chord lights 104; an
	 * empty one blinks in the color of the chord's first note.
	 */
	public void learn(int PPad){ 
		if(userDataChords.chordRecIsFull(PPad-1)) device.lightPad(PPad, (byte) 104);
		else { device.lightPadBlink(PPad, Util.toByte(Util.C0octave(lastrealRoot)+1, "C0octave(rootChord)+1)")); }

		// The stored tag is 1 for Major, 2 for Minor, and 0 for Unspecified or any other tag.
		byte tempmajmin=0;
		if( (chords.scalesMajorMinor[lastScale].equals("Major")) ) tempmajmin=1;
		if( (chords.scalesMajorMinor[lastScale].equals("Minor")) ) tempmajmin=2;
		if( (chords.scalesMajorMinor[lastScale].equals("Unspecified")) ) tempmajmin=0;

		// lastRenv is passed as both the applied and the target renv.
		userDataChords.learnPad(PPad-1, lastrealRoot, nArp, scaleRootIncTsp, lastRenv, lastRenv, lastDiCh, lastchord, lastnKey, lastcc, lastScale, false, tempmajmin);
		// A custom scale built from the last scale, the notes in n and the root is stored only
		// when learnPad reports didlearn; otherwise an empty array is stored.
		if (userDataChords.didlearn) {
			userDataChords.learnChordsRecCustomScales(PPad-1,customScalesGenerator.generateCustomScale(lastScale,n,scaleRootIncTsp));
		} else {
			userDataChords.learnChordsRecCustomScales(PPad-1, new byte[0]);
		}
		updateEditChordsLedStatus();
		device.updatebyteButtonsLedStatus(buttonsLedStatus);
		device.updateAllLeds();
	}

	/**
	 * Revoices the recorded progression. The first full slot's variant steps by dir, and each
	 * later full slot gets the variant returnCC picks against the previous slot's notes, keeping
	 * its key, chord and target renv. Np and the arpeggio notes are saved first and restored at
	 * the end, so live playing continues from where it was.
	 */
	public void chordsVoicingChange(int dir){
		byte tempappliedrenv,temptargetrenv;
		byte[] nmem=new byte[4];
		byte[] ninit=new byte[4];
		int[] tempcct=new int[3];
		boolean tempfirst=true;
		byte tempnkey,tempchord,tempcc,tempccrenv,tempqty,tempdich,tempmajmin,temprealroot,tempscalerootinctsp;
		int templastscale;

		ninit[0]=userDataChords.getNp()[0];
		ninit[1]=userDataChords.getNp()[1];
		ninit[2]=userDataChords.getNp()[2];
		ninit[3]=userDataChords.getNp()[3];

		userDataChords.resetFirstArp();
		userDataChords.freezeArpNotes();

		for(int i=0; i<16; i++)  {
			if(userDataChords.chordRecIsFull(i)) {

				userDataChords.setChordP(i);
				tempnkey=userDataChords.getlastnKey();
				tempchord=userDataChords.getlastchord();

				tempappliedrenv=userDataChords.getTargetRenv();
				temptargetrenv=tempappliedrenv;
				tempdich=userDataChords.getlastDiCh();
				tempscalerootinctsp=userDataChords.getCurrentChordScaleRootIncTsp();
				templastscale=userDataChords.getlastScale();
				tempmajmin=userDataChords.getMajMin();

				// For the first slot, tempqty is the highest index (count - 1), so the wrap
				// matches buttons 11/12; later, tempqty is recomputed as the count, for the log
				// only.
				if(tempfirst) { 
					tempfirst=false;
					tempcc=userDataChords.getlastCC(); 
					tempqty=Util.toByte(chords.chordDataBaseQty[tempnkey][tempchord][temptargetrenv][tempdich]-1, "Mode 1 tempqty in public void chordsVoicingChange");
					if(tempqty==0) System.err.println("No chords available for chord index "+tempchord);
					if(dir==-1) {
						tempcc--;
						if(tempcc<0) tempcc=tempqty;
						System.out.println("Revoicing the chords progression by changing the fist chord voicing to previous voicing: #"+(tempcc+1)+"/"+(tempqty+1));
					}
					if(dir==1) {
						tempcc++;
						if(tempcc>tempqty) tempcc=0;
						System.out.println("Revoicing the chords progression by changing the fist chord voicing to next voicing: #"+(tempcc+1)+"/"+(tempqty+1));
					}

				}else {
					// nmem still holds the previous full slot's notes, so each chord is voiced
					// against the one before it in slot order 0-15, skipping empty slots.
					tempcct=horizontalVoicing.returnCC(tempnkey,tempchord,temptargetrenv,nmem,tempdich);
					tempcc=Util.toByte(tempcct[0],"Mode 1 edit progression cct[0]");
					tempccrenv=Util.toByte(tempcct[1],"Mode 1 edit progression cct[1]");
					if(tempccrenv!=temptargetrenv) {System.err.println("Alternative Inversion choosen to avoid Horizontal issues"); tempappliedrenv=tempccrenv;} 

				}

				nmem[0]=chords.chordDataBase[tempnkey][tempchord][tempappliedrenv][tempcc][0][tempdich];
				nmem[1]=chords.chordDataBase[tempnkey][tempchord][tempappliedrenv][tempcc][1][tempdich];
				nmem[2]=chords.chordDataBase[tempnkey][tempchord][tempappliedrenv][tempcc][2][tempdich];
				nmem[3]=chords.chordDataBase[tempnkey][tempchord][tempappliedrenv][tempcc][3][tempdich];
				userDataChords.setNp(0,nmem[0]);
				userDataChords.setNp(1,nmem[1]);
				userDataChords.setNp(2,nmem[2]);
				userDataChords.setNp(3,nmem[3]);
				temprealroot=nmem[0];

				tempqty=Util.toByte(chords.chordDataBaseQty[tempnkey][tempchord][tempappliedrenv][tempdich],"Mode 1 tempqty in public void chordsVoicingChange");
				if(tempqty==0) System.err.println("No chords available for chord index "+tempchord);
				System.out.println("Writting chord ver#"+(tempcc+1)+"/"+tempqty+" inv #"+tempappliedrenv );
				Util.displayChordsNotesNames(nmem);
				for (int oct=-1; oct <=1; oct++){             	
					for (int vx=1; vx <=3; vx++) {
						nArp[0][vx-1][oct+1]=chords.chordArpDataBase[tempnkey][tempchord][tempappliedrenv][tempcc][0][tempdich][vx-1][oct+1];
						nArp[1][vx-1][oct+1]=chords.chordArpDataBase[tempnkey][tempchord][tempappliedrenv][tempcc][1][tempdich][vx-1][oct+1];
						nArp[2][vx-1][oct+1]=chords.chordArpDataBase[tempnkey][tempchord][tempappliedrenv][tempcc][2][tempdich][vx-1][oct+1];
						nArp[3][vx-1][oct+1]=chords.chordArpDataBase[tempnkey][tempchord][tempappliedrenv][tempcc][3][tempdich][vx-1][oct+1];
					}                
				}    	

				// The flag true and the separate applied and target renv keep the slot's requested
				// renv even when returnCC applied another.
				userDataChords.learnPad(i, temprealroot, nArp, tempscalerootinctsp, tempappliedrenv, temptargetrenv, tempdich, tempchord, tempnkey, tempcc, templastscale, true, tempmajmin);

			}			
		} 	

		device.update1to16bytePadLedsStatus(colorizeChordsRecLeds(1),colorizeChordsRecLeds(2));
		device.updateAllLeds();

		userDataChords.setNp(0,ninit[0]);
		userDataChords.setNp(1,ninit[1]);
		userDataChords.setNp(2,ninit[2]);
		userDataChords.setNp(3,ninit[3]);

		userDataChords.unresetFirstArp();
		userDataChords.restoreArpNotes();
	}

	/**
	 * Transposes the recorded progression one semitone down (dir -1) or up (dir 1). Each full
	 * slot's key and scale root wrap within 0-11 (11 + 1 gives 0, 0 - 1 gives 11), then the slot
	 * is revoiced as in chordsVoicingChange.
	 */
	public void changeChordsProgressionRoot(int dir){
		byte tempappliedrenv,temptargetrenv;
		byte[] nmem=new byte[4];
		byte[] ninit=new byte[4];
		int[] tempcct=new int[3];
		boolean tempfirst=true;
		byte tempnkey,tempchord,tempcc,tempccrenv,tempqty,tempdich,tempmajmin,temprealroot,tempscalerootinctsp;
		int templastscale;
		String scaleRootIncTspName="";

		ninit[0]=userDataChords.getNp()[0];
		ninit[1]=userDataChords.getNp()[1];
		ninit[2]=userDataChords.getNp()[2];
		ninit[3]=userDataChords.getNp()[3];

		userDataChords.resetFirstArp();
		userDataChords.freezeArpNotes();

		for(int i=0; i<16; i++)  {
			if(userDataChords.chordRecIsFull(i)) {

				userDataChords.setChordP(i);
				tempnkey=userDataChords.getlastnKey();
				tempchord=userDataChords.getlastchord();
				tempappliedrenv=userDataChords.getTargetRenv();
				temptargetrenv=tempappliedrenv;
				tempdich=userDataChords.getlastDiCh();
				tempscalerootinctsp=userDataChords.getCurrentChordScaleRootIncTsp();
				templastscale=userDataChords.getlastScale();
				tempmajmin=userDataChords.getMajMin();
				if(dir==-1) {
					tempnkey--;
					if(tempnkey<0) tempnkey=11;
					tempscalerootinctsp--;
					if(tempscalerootinctsp<0) tempscalerootinctsp=11;
				}
				if(dir==1) {
					tempnkey++;
					if(tempnkey>11) tempnkey=0;
					tempscalerootinctsp++;
					if(tempscalerootinctsp>11) tempscalerootinctsp=0;
				}

				if(tempfirst) { 
					if(dir==-1) System.out.println("Transposing the chords progress one semi tone lower");
					if(dir==1) System.out.println("Transposing the chords progress one semi tone higher");
					// The log name uses the slot's stored tag, 1 Major, 2 Minor or 0 Unspecified,
					// as learn set it.
					if(tempmajmin==1) scaleRootIncTspName=Tables.keyScaleMajorName[tempscalerootinctsp];
					if(tempmajmin==2) scaleRootIncTspName=Tables.keyScaleMinorNameFull[tempscalerootinctsp];
					if(tempmajmin==0) scaleRootIncTspName=Tables.keyScaleUnspecifiedNameFull[tempscalerootinctsp];
					System.out.println("The first chord in the progression is now in "+scaleRootIncTspName);
					tempfirst=false; 
					tempcc=userDataChords.getlastCC(); 
					tempqty=Util.toByte(chords.chordDataBaseQty[tempnkey][tempchord][tempappliedrenv][tempdich]-1, "Mode 1 tempqty in public void changeChordsProgressionRoot");
					if(tempqty==0) System.err.println("No chords available for chord index "+tempchord);
					// The first slot keeps its variant only if the new key has that many;
					// otherwise it falls back to variant 0.
					if(tempcc>tempqty) {System.out.println("Cannot keep the vertical voicing for the first chord; applying the default one"); tempcc=0;}

				}else {
					tempcct=horizontalVoicing.returnCC(tempnkey,tempchord,temptargetrenv,nmem,tempdich);
					tempcc=Util.toByte(tempcct[0],"Mode 1 edit progression cct[0]");
					tempccrenv=Util.toByte(tempcct[1],"Mode 1 edit progression cct[1]");
					if(tempccrenv!=temptargetrenv) {System.err.println("Alternative Inversion choosen to avoid Horizontal issues"); tempappliedrenv=tempccrenv;} 
				}

				nmem[0]=chords.chordDataBase[tempnkey][tempchord][tempappliedrenv][tempcc][0][tempdich];
				nmem[1]=chords.chordDataBase[tempnkey][tempchord][tempappliedrenv][tempcc][1][tempdich];
				nmem[2]=chords.chordDataBase[tempnkey][tempchord][tempappliedrenv][tempcc][2][tempdich];
				nmem[3]=chords.chordDataBase[tempnkey][tempchord][tempappliedrenv][tempcc][3][tempdich];
				userDataChords.setNp(0,nmem[0]);
				userDataChords.setNp(1,nmem[1]);
				userDataChords.setNp(2,nmem[2]);
				userDataChords.setNp(3,nmem[3]);
				temprealroot=nmem[0];

				tempqty=Util.toByte(chords.chordDataBaseQty[tempnkey][tempchord][tempappliedrenv][tempdich], "Mode 1 tempqty in public void changeChordsProgressionRoot");
				if(tempqty==0) System.err.println("No chords available for chord index "+tempchord);
				System.out.println("Writting chord ver#"+(tempcc+1)+"/"+tempqty+" inv #"+tempappliedrenv );
				Util.displayChordsNotesNames(nmem);
				for (int oct=-1; oct <=1; oct++){             	
					for (int vx=1; vx <=3; vx++) {
						nArp[0][vx-1][oct+1]=chords.chordArpDataBase[tempnkey][tempchord][tempappliedrenv][tempcc][0][tempdich][vx-1][oct+1];
						nArp[1][vx-1][oct+1]=chords.chordArpDataBase[tempnkey][tempchord][tempappliedrenv][tempcc][1][tempdich][vx-1][oct+1];
						nArp[2][vx-1][oct+1]=chords.chordArpDataBase[tempnkey][tempchord][tempappliedrenv][tempcc][2][tempdich][vx-1][oct+1];
						nArp[3][vx-1][oct+1]=chords.chordArpDataBase[tempnkey][tempchord][tempappliedrenv][tempcc][3][tempdich][vx-1][oct+1];
					}                
				}    	

				userDataChords.learnPad(i, temprealroot, nArp, tempscalerootinctsp, tempappliedrenv, temptargetrenv, tempdich, tempchord, tempnkey, tempcc, templastscale, true, tempmajmin);

			}			
		} 	

		device.update1to16bytePadLedsStatus(colorizeChordsRecLeds(1),colorizeChordsRecLeds(2));
		device.updateAllLeds();

		userDataChords.setNp(0,ninit[0]);
		userDataChords.setNp(1,ninit[1]);
		userDataChords.setNp(2,ninit[2]);
		userDataChords.setNp(3,ninit[3]);

		userDataChords.unresetFirstArp();
		userDataChords.restoreArpNotes();
	}    

	public void controllerXYPad(int X, int Y){
	}


	public void controllerXYPadPressure(int pressure){  
	}


	public void controllerStripValue(int value){
	}


	public void controllerStripPressed(int value){
	}


	public void controllerSustainPedal(int direction){   
	}


	public void controllerPolyphonicAftertouch(int Pad, byte Value){
	}

	/**
	 * Buttons 13 and 14 show their rest colors in the default state; clearModesLedStatus darkens
	 * them in the temporary states.
	 */
	public void updateModesLedstatus() {
		buttonsLedStatus[13]=restColorBut13; 
		buttonsLedStatus[14]=restColorBut14; 
	}

	public void clearModesLedStatus(){
		buttonsLedStatus[13]=0; 
		buttonsLedStatus[14]=0; 
	}

	
	/**
	 * Buttons 11 and 12 stay dark until a chord has been played on this page, since before that
	 * they do nothing in the default state.
	 */
	public void updateBut11_12() {
		if (aChordHasBeenPlayed==false) { buttonsLedStatus[11]=0; buttonsLedStatus[12]=0;}
		else {buttonsLedStatus[11]=restColorBut11_12manuCC; buttonsLedStatus[12]=restColorBut11_12manuCC; }	
	}
	
	public void clearBut11_12() {
		buttonsLedStatus[11]=0; buttonsLedStatus[12]=0;
	}
	
	
	public void updateDamperPedal1LedStatus() {
		if(userData.getDamperPedal1Pressed()) buttonsLedStatus[5]=But5susChInd; else buttonsLedStatus[5]=0;
	}	
	

	/**
	 * Lit while pedal 2 is on or while Daw is still resetting it.
	 */
	public void updateDamperPedal2LedStatus() {
		if((userData.getDamperPedal2Pressed())||(daw.damperPedal2BeingResetted)) buttonsLedStatus[15]=But15susAInd; else buttonsLedStatus[15]=0;
	}	

	public void updateChordExtraBassAndLeadingToneLedStatus() {
		if(userData.getChordExtraBassAndLeadingTone()) buttonsLedStatus[7]=But7XtraInd; else buttonsLedStatus[7]=0;
	}
	
	public void updateChordMultiChannelLedStatus() {
		if(userData.getChordMultiChannel()) buttonsLedStatus[4]=But4multicInd; else buttonsLedStatus[4]=0;
	}
	
	public void updateTspLedStatus() {
		if (userData.getTspoffset()!=0) buttonsLedStatus[8]=But8tspInd; else buttonsLedStatus[8]=restBut8tspInd;
	} 
	
	/**
	 * Button 3 is lit only when a recording exists, the same test that lets it open chordsEdit.
	 */
	public void updateEditChordsLedStatus() {
		if (userDataChords.getRecordedOK()) { buttonsLedStatus[3]=restColorLastPlayed;} else {buttonsLedStatus[3]=0;}
	}

	/**
	 * Turns a flag into a 0 or 1 table index for the function-combination tables.
	 */
	public int to0or1(boolean val) {
		if (val) return 1;
		else return 0;
	}
	
	/**
	 * Restores the default-state LEDs: the encoders, buttons 2, 3, 6, 8 and 11-14, and the three
	 * 64-pad groups. Pads 1-16 are redrawn by the callers that need it.
	 */
	public void updateInterfaceToNull() {

		device.lightEncoderLeft(restColorEncoderScale); 
		device.lightEncoderRight(restColorEncoderScale); 

		updateEditChordsLedStatus();
		updateModesLedstatus();
		if (userData.getTspoffset()==0) buttonsLedStatus[8]=restBut8tspInd; else buttonsLedStatus[8]=But8tspInd;
		if (userDataChords.learnOk) { buttonsLedStatus[6]=restBut6learn; } else {buttonsLedStatus[6]=0;}
		buttonsLedStatus[2]=0;
		updateBut11_12();
		updateScalePagePads();
		updateDirectModulationPads(false);
		updateScaleModulationPads();

		device.updatebyteButtonsLedStatus(buttonsLedStatus);
	}

	/**
	 * Darkens the buttons that do nothing in the scale state and lights the encoders, which now
	 * step the scale index.
	 */
	public void updateInterfaceToScaleButton() {

		device.lightEncoderLeft(scaleButColor);
		device.lightEncoderRight(scaleButColor);
		clearBut11_12();
		buttonsLedStatus[8]=0;
		buttonsLedStatus[6]=0;
		buttonsLedStatus[3]=0;
		clearModesLedStatus();

		device.updatebyteButtonsLedStatus(buttonsLedStatus);
		device.updateAllLeds();
	}

	/**
	 * Like the scale-button state, but button 2 is lit as the active state.
	 */
	public void updateInterfaceToScalePage() {
		device.lightEncoderLeft((byte) 82); 
		device.lightEncoderRight((byte) 82); 
		buttonsLedStatus[2]=But2Ind;
		clearBut11_12();
		buttonsLedStatus[8]=0;
		buttonsLedStatus[6]=0;
		buttonsLedStatus[3]=0;
		clearModesLedStatus();
		
		device.updatebyteButtonsLedStatus(buttonsLedStatus);
		device.updateAllLeds();
	}

	/**
	 * The encoders go dark, since the encoder has no action in transposition, and button 8 stays
	 * lit while the state lasts.
	 */
	public void updateInterfaceToTransposition() {
		device.lightEncoderLeft((byte) 0); 
		device.lightEncoderRight((byte) 0);	
		clearBut11_12();
		buttonsLedStatus[8]=But8tspInd;
		buttonsLedStatus[6]=0;
		buttonsLedStatus[3]=0;
		clearModesLedStatus();
		
		device.updatebyteButtonsLedStatus(buttonsLedStatus);
		device.updateAllLeds();
	}

	/**
	 * Replaces the three 64-pad modulation groups with the chord-bank slots, which pads 33-64
	 * select in this state.
	 */
	public void updateInterfaceToLearn() {

		clearScalePagePads();
		clearDirectModulationPads();
		clearScaleModulationPads();
		updateChordBankstatus();

		device.lightEncoderLeft((byte) 69); 
		device.lightEncoderRight((byte) 69);
		clearBut11_12();
		buttonsLedStatus[6]=But6learnInd;
		buttonsLedStatus[8]=0;
		buttonsLedStatus[3]=0;
		clearModesLedStatus();

		device.updatebyteButtonsLedStatus(buttonsLedStatus);
		device.updateAllLeds();
	}

	/**
	 * Keeps buttons 11/12 lit because they revoice the progression here, and clears the 64-pad
	 * groups, which do nothing in this state.
	 */
	public void updateInterfaceToChordsEdit() {

		device.lightEncoderLeft(restColorEncoderScale); 
		device.lightEncoderRight(restColorEncoderScale);
		buttonsLedStatus[11]=restColorBut11_12manuCC; buttonsLedStatus[12]=restColorBut11_12manuCC;
		buttonsLedStatus[3]=But3LastInd;
		buttonsLedStatus[8]=0;
		buttonsLedStatus[6]=0;

		clearScalePagePads();
		clearDirectModulationPads();
		clearScaleModulationPads();
		clearModesLedStatus();

		device.updatebyteButtonsLedStatus(buttonsLedStatus);
		device.updateAllLeds();
	}

	/**
	 * Auto-trigger messages are ignored on this page; init stops the internal clock.
	 */
	@Override
	public void messageFromAutoTrigger(byte[] message) {
	}
	
	/**
	 * Runs scripted steps by number. Step 1 switches off the active toggles and resets to scale
	 * page 0, index 0, DiCh false, root 0, no offset and renv 0, then re-runs init. Steps 2-8
	 * press and release degree pads 1, 5, 6 and 4 in turn, and steps 9-18 highlight pad rows,
	 * button 6, the encoders and button 3, then restore them.
	 */
	public void commandFromWalkThrough(int command) {
		switch(command) {
		case 1:
			// Each toggle is switched off through its own button handler, so LEDs and Daw follow
			// as on a real press.
			if(userData.getDamperPedal1Pressed()) controllerButtonPressed(5);
			if(userData.getDamperPedal2Pressed()) controllerButtonPressed(15);
			if(userData.getChordMultiChannel()) controllerButtonPressed(4);
			if(userData.getChordExtraBassAndLeadingTone()) controllerButtonPressed(7);
			userData.setScaleMainPage(0);
			userData.setScaleIndex((byte) 0);
			userData.setDiCh(false);
			userData.setScaleRoot((byte)0);
			userData.setTspoffset(0);
			renv=0;
			// firstLaunchOfMode1 is already false here, so init skips its once-only block.
			init();
			break;	
		case 2:
			playONWalkThroughchord(1);
			break;	
		case 3:
			playOFFWalkThroughchord(1);
			break;	
		case 4:
			playONWalkThroughchord(1);
			break;	
		case 5:
			playOFFWalkThroughchord(1);
			playONWalkThroughchord(5);
			break;	
		case 6:
			playOFFWalkThroughchord(5);
			playONWalkThroughchord(6);
			break;	
		case 7:
			playOFFWalkThroughchord(6);
			playONWalkThroughchord(4);
			break;	
		case 8:
			playOFFWalkThroughchord(4);
			break;	
		case 9:
			visualizeD();
			break;
		case 10:
			endVisualizeD();
			break;	
		case 11:
			visualizeF();
			break;
		case 12:
			endVisualizeF();
			break;	
		case 13:
			recButOn();
			break;
		case 14:
			recButOff();
			break;	
		case 15:
			arrowOn();
			break;
		case 16:
			arrowOff();
			break;
		case 17:
			editOn();
			break;
		case 18:
			editOff();
			break;	
		}
	}

	/**
	 * Saves the pad's color in memcolor[0], presses it at velocity 100 through the normal pad
	 * path, then blinks it; playOFFWalkThroughchord releases the pad and restores that color.
	 */
	public void playONWalkThroughchord(int pad) {
		memcolor[0]=device.getPadLedStatus(pad);
		controllerPadPressed(pad,(byte)100);
		device.lightPadBlink(pad, (byte)13);
	}

	public void playOFFWalkThroughchord(int pad) {
		controllerPadReleased(pad);
		device.lightPad(pad, memcolor[0]);
	}

	/**
	 * Saves and blinks degree pads 1-8; endVisualizeD restores them from memcolor.
	 */
	public void visualizeD() {
		for (int i=0; i<8; i++) {
			memcolor[i]=device.getPadLedStatus(i+1);
			device.lightPadBlink(i+1, (byte)13);
		}
	}

	public void endVisualizeD() {
		for (int i=0; i<8; i++) {
			device.lightPad(i+1, memcolor[i]);
		}
	}

	/**
	 * Same for function pads 9-16, sharing memcolor with visualizeD.
	 */
	public void visualizeF() {
		for (int i=0; i<8; i++) {
			memcolor[i]=device.getPadLedStatus(i+1+8);
			device.lightPadBlink(i+1+8, (byte)13);
		}
	}

	public void endVisualizeF() {
		for (int i=0; i<8; i++) {
			device.lightPad(i+1+8, memcolor[i]);
		}
	}

	/**
	 * Presses button 6 through the real handler, which enters learn only if its conditions hold,
	 * then blinks the button; recButOff sends the matching release.
	 */
	public void recButOn() {
		controllerButtonPressed(6);
		device.lightButtonBlink(6, (byte)13);
	}

	public void recButOff() {
		controllerButtonReleased(6);
	}

	public void arrowOn() {
		device.lightEncoderLeft((byte) 13);
		device.lightEncoderRight((byte) 13);
	}

	public void arrowOff() {
		device.lightEncoderLeft((byte) 0);
		device.lightEncoderRight((byte) 0);
	}

	/**
	 * Saves button 3's color in memcolor[0] and blinks it; editOff restores that color.
	 */
	public void editOn() {
		memcolor[0]=device.getButtonLedStatus(3);
		device.lightButtonBlink(3, (byte) 13);
	}

	public void  editOff() {
		device.lightButton(3, memcolor[0]);
	}

	
}
