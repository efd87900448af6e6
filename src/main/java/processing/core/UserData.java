/*
 * Holds the serializable per-user settings of the controller: the current top-level mode, the
 * scale page and selection, the auto-trigger, arp velocity and next-bar modes, the clock source,
 * octave offsets and manual arp channels. initVariablesNewFile fills defaults for a fresh file,
 * while the check methods reconcile a stored object with what Global reports about the present
 * device and settings (pad layout, fromOUT port, aftertouch support). setModeAutoTrigger re-runs
 * setModeArpVelocity and setNextBarTriggerMode, so those two values are re-clamped whenever the
 * trigger mode changes. The increase and decrease methods cycle their indices and wrap at both
 * ends.
 */
package processing.core;

import java.io.Serializable;

public class UserData implements Serializable{

	/**
	 * Keeping the UID fixed lets older saved objects still load after fields are added; fields
	 * missing from the stream come back as 0, false or null because neither the constructor nor
	 * the field initializers run on deserialization.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Set to 1 by initVariablesNewFile.
	 */
	public int version;

	// currentMode is the mode of application when started
    int currentMode;

	int nModes;

	byte scaleRoot;

	//Diatonic Chromatic
	boolean diCh;

	/**
	 * One selected scale index per scale page, indexed by scaleMainPage, which can reach
	 * Global.qtyScalesPagesWOuser, so that value must stay below 16.
	 */
	byte[] scaleSelector = new byte[16];

	byte scaleMainPage;

	//state of damper pedal 
	boolean damperPedal1Pressed;
	boolean damperPedal2Pressed;

	boolean DGMode;

	boolean autoScaleMode;
	
	boolean chordMultiChannel;
	
	boolean chordExtraBassAndLeadingTone;

	int halfChordBankOffset;
	
	//which mod in mode3
	int mode3Currentmode;
	int mode3min;
	int mode3max;

	/**
	 * 0 = disabled (manual), 1 = gate, 2 = toggle, as printed by setModeAutoTrigger.
	 */
	int modeAutoTrigger;

	/**
	 * 0 = pad velocity, 1 = recorded velocity, 2 = aftertouch pressure; the allowed values depend
	 * on modeAutoTrigger (see setModeArpVelocity).
	 */
	int modeArpVelocity;

	/**
	 * A number of beats; setNextBarTriggerMode forces it to 0 while modeAutoTrigger is 0.
	 */
	int nextBarTriggerMode;
	
	//bpm of the internal clock
	int internalBPM; 

	//0 = Internal / 1= external
	int clockSource;

	//used by learn mode
	String modeLearn;

	byte gateSelector;

	int tspoffset;
	public boolean playScaleOnItsOwnChannel;

	public String XYPadBehavior;

	public int mode4SubPage;
	int mode4SubPagesQty;

	/**
	 * One flag per arp channel, all true by default; initVariablesNewFile does not reset it.
	 */
	public boolean[] midiChannelArpSustain = {true, true, true, true, true, true, true, true}; 
	
	//only used to init octaveManu & octaveScale
	public int rootOctave; 
	
	//used to apply octave shift in manual mode
	public int octaveManu; 
	
	//used to apply octave shift in scale
	public int octaveScale;
	
	public boolean switchConcernsmA;
	
	//number of Arp channels
	int arpChannelQty = Global.arpChannelQty;
	
	//Arp channels that are used by pads received in Chords Mode
	byte manuArPChannelMode2;
	
	//Arp channels that are used by pads received in Preset Mode
	byte manuArPChannelMode3;

	/**
	 * Leaves every setting at its default; a new file needs initVariablesNewFile afterwards.
	 */
	public UserData() {
		System.out.println("Creating User Data object");
	}	

	public void initVariablesNewFile() {

		scaleMainPage = 0;
		// Only page 0's selection is reset; the other entries keep the 0 they got when the array
		// was created.
		scaleSelector[scaleMainPage] = 0;
		diCh = false;
		nModes = 4;
		// Mode 0 is the one getNextModeLcd shows as "Chd".
		setCurrentMode(0);
		scaleRoot = (byte) 0;

		damperPedal1Pressed = false;
		damperPedal2Pressed = false;
		
		DGMode = false;
		autoScaleMode = false;
		chordMultiChannel = false;
		chordExtraBassAndLeadingTone = false;
        modeLearn = "Notes";
		gateSelector = 2;
		
		// Depends on Global.nbPadLayout, so Global must already be loaded; mode3min and mode3max
		// are not set here and stay 0 until checkControllerMode3CurrentMode runs.
		initMode3CurrentMode();
		
		halfChordBankOffset = 0;

		//0 means no autotrigger
		modeAutoTrigger = 0; 
		modeArpVelocity = 0; 
		nextBarTriggerMode = 0; 
		// modeAutoTrigger is already 0 here, so the clamping in setModeArpVelocity keeps 0, and
		// because the old value is also 0 no message is printed.
		setModeArpVelocity(modeArpVelocity);

		//0 = internal / 1 = external (fromOUT)
		clockSource = 0; 
		internalBPM = 100;
        
		playScaleOnItsOwnChannel = false;
		XYPadBehavior = "strumming";
        
		mode4SubPage = 1;
        
		mode4SubPagesQty = 2;
        

		// Integer division by 12 gives the octave, e.g. Global.root 60 gives 5, which then seeds
		// both octaveManu and octaveScale.
		rootOctave = Global.root / 12;
		octaveManu = rootOctave;
		octaveScale = rootOctave;
		switchConcernsmA = true;
		
		manuArPChannelMode2 = 0;
		manuArPChannelMode3 = 0;
		
		version = 1;
		initVersion2();
	}

	//to add new parameters in version2 of this class !
	public void initVersion2() {
		
	}

	/**
	 * Picks the first page of the range that checkControllerMode3CurrentMode allows for the pad
	 * layout: 16 for 64 pads, otherwise 1.
	 */
	public void initMode3CurrentMode() {
		//to set the default value when started
		if (Global.nbPadLayout == 64) {
			setMode3Currentmode(16);
		} else {
			setMode3Currentmode(1);
		}
	}
	
	/**
	 * Sets the mode3 bounds that the increase and decrease methods wrap within, and resets a
	 * stored page that falls outside them; e.g. with 64 pads and enablerA 1 the range is 16..19,
	 * so a saved page 5 is reset to 16.
	 */
	public void checkControllerMode3CurrentMode() {
		
		if (Global.nbPadLayout == 64) {
			if (Global.enablerA == 1) {
				mode3min = 16;
				mode3max = 19;
			} else {
				mode3min = 16;
				mode3max = 16;
			}
		} else {
			if (Global.enablerA == 1) {
				mode3min = 1;
				mode3max = 15;
			} else {
				mode3min = 1;
				mode3max = 10;
			}
		}
		
		if (mode3Currentmode < mode3min || mode3Currentmode > mode3max) {
			System.out.println("The Mode3 Page saved in userData is not compatible with the device, initializing the Mode3 Page");
			initMode3CurrentMode();
		}
	}
	
    /**
     * Cycles through 1..mode4SubPagesQty; with 2 sub-pages this goes 1, 2, 1.
     */
    public void increaseMode4SubPage() {
        mode4SubPage++;
        if (mode4SubPage > mode4SubPagesQty) {
            mode4SubPage = 1;
        }
    }

    public void decreaseMode4SubPage() {
        mode4SubPage--;
        if (mode4SubPage < 1) {
            mode4SubPage = mode4SubPagesQty;
        }
    }
	
	public int getClockSource() {
		return clockSource;
	}

	/**
	 * Values other than 0 and 1 are ignored; a request for 1 while Global.fromOutAvailable is
	 * false leaves the source at 0 (internal), and each message prints only when the source
	 * actually changes.
	 */
	public void setClockSource(int set) {
		if (set == 0 || set == 1) {
			if (set == 0) {
				if (this.clockSource == 1) {
					System.out.println("Clock Source: Internal");
				}
				this.clockSource = set;
			}
			if (set == 1) {
				//used to block the access to external sync is no fromOut is specified in Settings
				if (Global.fromOutAvailable) {
					
					if (this.clockSource == 0) {
						System.out.println("Clock Source: Listening to MIDI clock source on fromOUT MIDI port");
					}
					this.clockSource = set;
				} else {
					this.clockSource = 0;
				}
			}
		}
	}
	
	//falls back to the internal clock when no fromOUT port is available
	public void checkClockSource() {
		// Needed after loading a saved object, since the stored value may ask for external clock
		// on a setup without a fromOUT port.
		if (!Global.fromOutAvailable) {
			if (clockSource == 1) {
				clockSource = 0;
				System.out.println("Switching to Internal clockSource because no fromOUT port defined in Settings file");
			}
		}
	}


	public void checkModeArpVelocity() {

		// Mode 2 (aftertouch) is downgraded to 1 (recorded velocity) when the controller sends no
		// aftertouch.
		if (!Global.controllerSendAftertouch) {
			if (modeArpVelocity == 2) {
				System.out.println("Correcting modeArpVelocity in userData because controller is not compatible with aftertouch");
				setModeArpVelocity(1);
			}
		}

	}

	public int getNextBarTriggerMode() {
		return nextBarTriggerMode;
	}
	
	/**
	 * The argument is ignored while modeAutoTrigger is 0 and the value is forced to 0; otherwise
	 * it is stored and the messages print only on a change to or from 0 beats. Because
	 * setModeAutoTrigger calls this with the current value, disabling auto trigger also clears it.
	 */
	public void setNextBarTriggerMode(int set) {

		//if niquist is in auto trigger mode, we check if we have user logic on next beat or at the end of the arp / on next beat
		if (modeAutoTrigger == 0) {//here, we're il autoTrigger disabled
			if (nextBarTriggerMode > 0) {
				System.out.println("Automatic switch to next chord after the end of any Arpeggio");
			}
			nextBarTriggerMode = 0;

		} else {//here, we're in auto trigger enabled
			// The previous value is kept so the messages describe only a real change.
			int mem = nextBarTriggerMode;
			nextBarTriggerMode = set;

			if ((mem != set) && (set > 0)) {
				System.out.println("Automatic switch to next chord will be after " + nextBarTriggerMode + " beats");
				System.out.println("Manual change to previous or next chords / chordBank will be after " + nextBarTriggerMode + " beats");
				System.out.println("Start of new Poly Arpeggio pads will be after " + nextBarTriggerMode + " beats");
				
				if (Global.chordPadWaitForTrigger == 1) {
				    System.out.println("The switch to another chord using manual selection of a chord with a chord pad will be after " + nextBarTriggerMode + " beats");
				} else {
					System.out.println("The switch to another chord using manual selection of a chord with a chord pad will be on next beat (Interruption)");
				}

				if (Global.polyArpEndWaitForTrigger == 1) {
					System.out.println("The stop of a Poly Arpeggio will be after " + nextBarTriggerMode + " beats");
				} else {
					System.out.println("The stop of a Poly Arpeggio will be on next beat (Interruption)");
				}
			}

			if ((mem > 0) && (set == 0)) {
		    	System.out.println("Automatic switch to next chord will be after the end of any Arpeggio and on next beat");
		    	System.out.println("Manual change to previous or next chords / chordBank will be after the end of any Arpeggio and on next beat");
		    	System.out.println("Start of new Poly Arpeggio pads will be after the end of any Arpeggio and on next beat (except for the first one that starts on next beat)");
		    	
		    	if (Global.chordPadWaitForTrigger == 1) {
					System.out.println("The switch to another chord using manual selection of a chord with a chord pad will be at the end of any Arpeggio and on next beat");
				}else {
					System.out.println("The switch to another chord using manual selection of a chord with a chord pad will be on next beat");
				}
		    	
		    	if (Global.polyArpEndWaitForTrigger == 1) {
		    		System.out.println("The stop of Poly Arpeggio pad will be after the end of any Arpeggio and on next beat");
				}else {
					System.out.println("The stop of Poly Arpeggio pad will be on next beat");
				}
		    }
		}
	}


	public int getModeArpVelocity() {
		return modeArpVelocity;
	}

	/**
	 * Values outside 0..2 are silently ignored. The two clamps leave these combinations: trigger 0
	 * allows 0 or 1, trigger 1 (gate) allows 1 or 2, trigger 2 (toggle) allows only 1; e.g. asking
	 * for 2 in toggle mode stores 1.
	 */
	public void setModeArpVelocity(int set) {

		if ((set < 0) || (set >= 3)) {
		} else {

			int mem = modeArpVelocity;
			modeArpVelocity = set;

			// with auto trigger, velocity with pads is forbidden
			if (modeAutoTrigger != 0) {
				if (modeArpVelocity == 0) {
					modeArpVelocity = 1;                    
				}
			}
			
			//velocity with aftertouch is only allowed in gate mode 
			if (modeAutoTrigger != 1) {
			    if (modeArpVelocity == 2) {
				    modeArpVelocity = 1;
			    }
			}
			
			// Messages compare against the value before the call, so they print only when the
			// effective mode changes, including when clamping alters it.
			if (modeArpVelocity == 0 && mem != 0) {
				System.out.println("Arpeggios velocity according to pads velocity");
			}
			
			if (modeArpVelocity == 1 && mem != 1) {
				System.out.println("Arpeggios velocity according to recorded velocity");
			}
			
			if (modeArpVelocity == 2 && mem != 2) {
				System.out.println("Arpeggios velocity according to aftertouch pressure");
			}
		}
	}

	public int getModeAutoTrigger() {
		return modeAutoTrigger;
	}

	/**
	 * Out-of-range values are ignored. The new trigger mode is stored before the two
	 * re-validations below, which read it to clamp the dependent values.
	 */
	public void setModeAutoTrigger(int set) {
		if ((set < 0) || (set >= 3)) {
		} else {
			if (set == 0 && modeAutoTrigger != 0) {
				System.out.println("AutoTrigger disabled (manual mode)");
			}
			if (set == 1 && modeAutoTrigger != 1) { //Gate Mode

				System.out.println("AutoTrigger in Gate mode");

			}
			if (set == 2 && modeAutoTrigger != 2) { //Toggle Mode
				System.out.println("AutoTrigger in Toogle mode");
			}

			modeAutoTrigger = set;
			//call the method to check modeArpVelocity or nextBarTriggerMode  in some specific context
			int temp = modeArpVelocity;
			setModeArpVelocity(temp);
			temp = nextBarTriggerMode;
			setNextBarTriggerMode(temp);

		}

	}

	public int getInternalBPM() { 
		return internalBPM;
	}

	public void setInternalBPM(int set) {
		internalBPM = set;
	}
	
	public void setTspoffset(int val) {
		tspoffset = val;
	}
	public int getTspoffset() {
		return tspoffset;
	}
	

	public String getModeLearn() {
		return modeLearn;
	}

	public void setModeLearn(String set) {
		modeLearn = set;
	}

	public byte getGateSelector() {
		return gateSelector;
	}

	public void setGateSelector(byte set) {
		gateSelector = set;
	}

	public boolean getChordMultiChannel() {        

		return chordMultiChannel;
	}

	public void setChordMultiChannel(boolean set) {

		chordMultiChannel = set;
	}

	public boolean getChordExtraBassAndLeadingTone() {        

		return chordExtraBassAndLeadingTone;
	}

	public void setChordExtraBassAndLeadingTone(boolean set) {

		chordExtraBassAndLeadingTone = set;
	}

	public boolean getDGMode() {
		return DGMode;
	}

	public void setDGMode(boolean mode) {
		DGMode = mode;
	}

	public boolean getAutoScaleMode(){
		return autoScaleMode;
	}

	public void setAutoScaleMode(boolean mode) {
		autoScaleMode=mode;
	}

	public boolean getDamperPedal1Pressed(){
		return damperPedal1Pressed;
	}

	public void setDamperPedal1Pressed(boolean pressed) {
		damperPedal1Pressed = pressed;
	}

	public boolean getDamperPedal2Pressed(){
		return damperPedal2Pressed;
	}

	public void setDamperPedal2Pressed(boolean pressed) {
		damperPedal2Pressed = pressed;
	}



	public void setDiCh(boolean set) {
		diCh = set;
	}

	/**
	 * Returns the flag as a byte, 1 for true and 0 for false.
	 */
	public byte getDiCh() {

		if (diCh == false) {
			return 0;
		} 
		return 1;  //diatonic ? oui (1) ou non (0)
	}

	/**
	 * Let P be qtyScalesPagesWOuser - qty8NotesPagesWOuser + 1. Pages below P number scales 7 per
	 * page from 1, e.g. page 2 with selection 3 gives 3 + 14 + 1 = 18. Later pages number 8 per
	 * page starting after 57, e.g. page P with selection 0 gives 58.
	 */
	public int getScale() {
		if ((scaleMainPage >= 0) && (scaleMainPage < (Global.qtyScalesPagesWOuser - Global.qty8NotesPagesWOuser + 1))) {  //using userPage versus Mode page 
			return (scaleSelector[scaleMainPage] + 7 * scaleMainPage + 1); 
		}
		//if scaleMainPage >= (Global.qtyScalesPagesWOuser - Global.qty8NotesPagesWOuser + 1) then we need to store in index of other scales pages : 57 + 8*(scaleMainPage - (Global.qtyScalesPagesWOuser - Global.qty8NotesPagesWOuser + 1))
		return (57 + scaleSelector[scaleMainPage] + 8 * (scaleMainPage - Global.qtyScalesPagesWOuser + Global.qty8NotesPagesWOuser - 1) + 1); //here userpages with not 7 notes
	}

	public void increaseScaleMainPage() {
		
		scaleMainPage++;
		
		// Cycles through pages 0..qtyScalesPagesWOuser inclusive, so there are
		// qtyScalesPagesWOuser + 1 pages.
		if (scaleMainPage >= (Global.qtyScalesPagesWOuser + 1)) { 

			scaleMainPage = 0;
		}
	}

	public void decreaseScaleMainPage() {
		
		scaleMainPage--;
		if (scaleMainPage < 0) {

			scaleMainPage = Global.qtyScalesPagesWOuser;
		}

	}	


	/**
	 * Out-of-range pages print an error and leave the current page unchanged.
	 */
	public void setScaleMainPage(int p) {
		if ((p >= 0) && (p < (Global.qtyScalesPagesWOuser + 1))) {

			scaleMainPage = (byte) p;

		} else {
			System.err.println("ScaleMainPage must between 0 and " + Global.qtyScalesPagesWOuser);
		}
	}

	public byte getScaleMainPage() {
		return scaleMainPage;
	}

	/**
	 * Pages below qtyScalesPagesWOuser - qty8NotesPagesWOuser cycle their selection through 0..6,
	 * later pages through 0..7; e.g. 6 wraps to 0 on the first kind but goes to 7 on the second.
	 */
	public void increaseScaleIndex() {
		scaleSelector[scaleMainPage]++;
		//allow 8 scales selections for pages more than (qtyScalesPagesWOuser - qty8NotesPagesWOuser) pages
		if (scaleMainPage >= 0 && scaleMainPage < (Global.qtyScalesPagesWOuser - Global.qty8NotesPagesWOuser)) {  
			if (scaleSelector[scaleMainPage] >= 7) {
				scaleSelector[scaleMainPage] = 0;
			}
		} else {	
			if (scaleSelector[scaleMainPage] >= 8) { //allow to use 1 more scale in some scaleMainPage (see getScale)
				scaleSelector[scaleMainPage] = 0;
			}
		}
	}

	public void decreaseScaleIndex() {
		scaleSelector[scaleMainPage]--;
		
		//allow 8 scales selections for pages more than (qtyScalesPagesWOuser - qty8NotesPagesWOuser) pages
		if ((scaleMainPage >= 0) && (scaleMainPage < (Global.qtyScalesPagesWOuser - Global.qty8NotesPagesWOuser))) {
			if (scaleSelector[scaleMainPage] < 0) {
				scaleSelector[scaleMainPage] = 6;
			}
		} else {
			if (scaleSelector[scaleMainPage] < 0) {
				scaleSelector[scaleMainPage] = 7;
			}
		}	
	}

	/**
	 * Uses the same per-page limit as increaseScaleIndex; out-of-range indices are ignored without
	 * a message.
	 */
	public void setScaleIndex(byte i) {
		if (scaleMainPage >= 0 && scaleMainPage < (Global.qtyScalesPagesWOuser - Global.qty8NotesPagesWOuser)) {
			if (i >= 0 && i < 7) {
				scaleSelector[scaleMainPage] = i;
			}
		} else {
			if (i >= 0 && i < 8) {
				scaleSelector[scaleMainPage] = i;
			}
		}
	}



	/**
	 * Gives 0..7 when diCh is false and adds 8 when it is true, e.g. selection 3 gives 11 with
	 * diCh set.
	 */
	public byte returnScaleModulationIndexFrom0to15() {
		byte pdn = -1;
		if (diCh == false) {
			pdn = scaleSelector[scaleMainPage];
		} else {
			pdn = (byte) (8 + scaleSelector[scaleMainPage]);
		}

		return pdn;
	}

	public byte getScaleRoot() {
		return scaleRoot;
	}

	public void setScaleRoot(byte pRoot) {
		scaleRoot = pRoot;
	}



	/**
	 * Steps one mode from currentMode and wraps, e.g. with nModes 4, currentMode 3 and dir 1 the
	 * index becomes 0 and "Chd" is returned. The wrap only corrects a single overshoot, so dir is
	 * expected to be -1, 0 or 1, and indices above 3 give an empty string.
	 */
	public String getNextModeLcd(int dir) { //in home mode, display in Shift Menu (left and right arrow) new available mode

		String sLcd= "";
		int ind = currentMode + dir ;

		if (ind > nModes - 1) {
			ind = 0;
		}
		if (ind < 0) {
			ind = nModes - 1;
		}

		switch (ind) {

		case 0: //chord

			sLcd = "Chd"; 
			break;

		case 1: //Arp

			sLcd = "Arp";
			break;
		case 2: //Preset

			sLcd = "Prf";
			break; 
		case 3: //Settings 

			sLcd = "Set";
			break; 
		default: break;
		}

		return sLcd;

	}

	/**
	 * No range check; increase and decrease assume a value in 0..nModes - 1.
	 */
	public void setCurrentMode(int pmode) {
		currentMode = pmode;
	}

	public int getCurrentMode() {
		return currentMode;
	}

	public void increaseCurrentMode() {
		currentMode++;
		if (currentMode > nModes - 1) {
			currentMode = 0;
		}
	}

	public void decreaseCurrentMode() {
		currentMode--;
		if (currentMode < 0) {
			currentMode =nModes - 1;
		}
	}

	public void setHalfChordBankOffset(int pValue){
		halfChordBankOffset= pValue;

	}

	public int getHalfChordBankOffset() {
		return halfChordBankOffset;
	}


	public int getMode3Currentmode() {
		return mode3Currentmode;
	}

	public void setMode3Currentmode(int pmode) {
		mode3Currentmode = pmode;
	}

	/**
	 * Wraps within mode3min..mode3max, which are only meaningful after
	 * checkControllerMode3CurrentMode has run.
	 */
	public void increaseMode3CurrentMode() {
		mode3Currentmode++;
		if (mode3Currentmode > mode3max) {
			mode3Currentmode = mode3min;
		}
	}

	public void decreaseMode3CurrentMode() {
		mode3Currentmode--;
		if (mode3Currentmode < mode3min) {
			mode3Currentmode = mode3max;
		}
	}
	
	public byte getManuArpChannelMode3() {
		return manuArPChannelMode3;
	}

	public void setManuArpChannelMode3(byte set) {
		manuArPChannelMode3 = set;
	}

	//increase the index (0,1,...,arpChannelQty - 1)
	public void increaseManuArpChannelMode3() {
		
		// Cycles the byte index through 0..arpChannelQty - 1.
		manuArPChannelMode3++;
		if (manuArPChannelMode3 >= arpChannelQty) {
			manuArPChannelMode3 = (byte) 0;
		}
		
	}

	public void decreaseManuArpChannelMode3() {
		
		manuArPChannelMode3--;
		if (manuArPChannelMode3 < 0) {
			// Wraps to the last channel; the int result is converted with Util.toByte, which is
			// given a caller label.
			manuArPChannelMode3 = Util.toByte(arpChannelQty - 1, "UserData decreaseManuArpChannel");
		}
		
	}

	public byte getManuArpChannelMode2() {
		return manuArPChannelMode2;
	}

	public void setManuArpChannelMode2(byte set) {
		manuArPChannelMode2 = set;
	}

	public void increaseManuArpChannelMode2() {
		
		// Same cycle as the Mode3 channel, 0..arpChannelQty - 1.
		manuArPChannelMode2++;
		if (manuArPChannelMode2 >= arpChannelQty) {
			manuArPChannelMode2 = (byte) 0;
		}
	}

	public void decreaseManuArpChannelMode2() {
		
		manuArPChannelMode2--;
		if (manuArPChannelMode2 < 0) {
			manuArPChannelMode2 = Util.toByte(arpChannelQty - 1, "UserData decreaseManuArpChannel");
		}
		
	}
	
	
}
