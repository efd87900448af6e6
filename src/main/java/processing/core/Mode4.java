/*
 * Runs a settings page for the controller with two sub-pages chosen by userData.mode4SubPage:
 * sub-page 1 sets auto trigger mode, clock source, tap tempo, arpeggio velocity mode and next-bar
 * trigger length, and sub-page 2 toggles sustain per arpeggio channel. Pad presses change
 * userData, then updateSettingPage1 or updateSettingPage2 rebuilds padsLeds and refreshInterface
 * pushes it to the device. Pressed pad numbers are one-based, so pad 13 maps to padsLeds[12].
 * messageFromAutoTrigger blinks the active clock pad on each tick and marks bar starts through
 * beatCounter, while tapTempo turns four taps on pad 9 into a new internal BPM.
 */
package processing.core;

import DAW.Daw;

import Device.AutoTrigger;
import Device.Device_2;

public class Mode4 extends Mode{

	UserData userData;
	AutoTrigger autoTrigger;
	
	/**
	 * Colour per button LED (19 entries) and per pad LED (16 entries); refreshInterface sends both
	 * arrays whole.
	 */
	byte[] buttonsLedStatus = new byte[19];
	byte[] padsLeds = new byte[16];

	boolean BPMpadOn = false;
	int beatCounter;
	int nextBarTriggerMode;

	//tap tempo
	long lastSystemTime;
	long currentSystemTime;
	int nbMeasures = 3;
	/**
	 * Holds the intervals in milliseconds between consecutive taps, so a tempo takes nbMeasures +
	 * 1 taps, which is four with 3.
	 */
	int[] tapMeasure = new int[nbMeasures];
	int measureIndex;
    boolean firstTap;
    long subtickPeriod;
    int BPM;
    int ppq = Global.ppq;
    
    /**
     * False while the external clock pad should show waitingForExternalTick; the first external
     * tick sets it and stopping the external clock clears it.
     */
    boolean externalClockLedNoMoreWaiting;
	
	public Mode4(Device_2 pdevice, Daw pdaw, UserData puserData, AutoTrigger pautoTrigger) {
		super(pdevice, pdaw);	
		userData = puserData;
		autoTrigger = pautoTrigger;
	}	
	
	public void init() {
		
		// Re-arms the waiting colour so the external clock pad shows it until a tick arrives.
		externalClockLedNoMoreWaiting = false;
		
		resetTapTempo();
		
		startAutoTriggerInternalClock();
    	
    	device.lightEncoderLeft((byte)0);
    	device.lightEncoderRight((byte)0);
    	
    	device.clearAllButtons();
    	updateModesLedstatus();
    	updateSubPageSelectorLedStatus();
    	device.updatelcdMessageNoBlink("Set");
    	
    	cleanUnusedPads();

    	System.out.println("Page Performance settings active");

    	// Sub-pages other than 1 and 2 draw nothing here.
    	if (userData.mode4SubPage == 1) {
    		System.out.println("AutoTrigger settings sub page");
    		updateSettingPage1();
    	}
    	if (userData.mode4SubPage == 2) {
    		System.out.println("Arpeggios sustain settings sub page");
    		updateSettingPage2();
    	}
    	beatCounter = 0;
	}

	public void close() {
	
	}
	
	/**
	 * Starts only with the internal clock source (0), auto trigger not OFF (0) and the clock not
	 * already running; beatCounter is reset so the next tick is treated as a bar start.
	 */
	public void startAutoTriggerInternalClock(){
		
		//start clock in internal/mode other than OFF
		if ((userData.getClockSource() == 0) && (userData.getModeAutoTrigger() != 0) && (!autoTrigger.internalClockIsStarted())) {
			autoTrigger.startInternalClock();
			beatCounter = 0;
			
		} 
	}
	
	/**
	 * Same conditions as startAutoTriggerInternalClock, but uses the AutoTrigger delayed start.
	 */
	public void delayedstartAutoTriggerInternalClock(){
		
		//start clock in internal/mode other than OFF
		if ((userData.getClockSource() == 0) && (userData.getModeAutoTrigger() != 0) && (!autoTrigger.internalClockIsStarted())) {
			autoTrigger.delayedstartInternalClock();
			beatCounter = 0;
			
		} 
	}
	
	public void stopAutoTriggerInternalClock(){
		
				autoTrigger.stopInternalClock();
	}
	
	public void externalClockStop(){

	}
	
	public void externalClockStart(){
		
		beatCounter = 0;
	
	}
	
	public void externalClockContinue(){		

	}
	
	public void updateSettingPage1() {
			
		//Autotrigger state
		if (userData.getModeAutoTrigger()==0){
			padsLeds[12] = mode4autoTrigger;
			padsLeds[13] = restColorMode4autoTrigger;
			padsLeds[14] = restColorMode4autoTrigger;
		}
		
		if (userData.getModeAutoTrigger()==1){
			padsLeds[12] = restColorMode4autoTrigger;
			padsLeds[13] = mode4autoTrigger;
			padsLeds[14] = restColorMode4autoTrigger;
		}

		if (userData.getModeAutoTrigger()==2){
			padsLeds[12] = restColorMode4autoTrigger;
			padsLeds[13] = restColorMode4autoTrigger;
			padsLeds[14] = mode4autoTrigger;
		}	
		
		//internal clock
		if (userData.getClockSource()==0){
			//if not in OFF mode
			if ((Global.fromOutAvailable) && (userData.getModeAutoTrigger() != 0)){
				padsLeds[9] = restColorClock;
			}else{
				padsLeds[9] = 0;
			}
		}

		//external clock
		if (userData.getClockSource()==1){
			
			//if not in OFF mode
			if (userData.getModeAutoTrigger()!=0){
				padsLeds[8] = restColorClock;
			}else{//if in OFF mode
				padsLeds[8] = 0;
			}
			
			// Until a tick sets the flag, pad 10 shows the waiting colour instead of the clock
			// blink.
			if (!externalClockLedNoMoreWaiting) {
				padsLeds[9] = waitingForExternalTick;
			}
		}
		
		// OFF mode overrides the branches above and blanks both clock pads.
		if (userData.getModeAutoTrigger()==0){
			padsLeds[8] = 0;
			padsLeds[9] = 0;
		}
		
		//Velocity Mode
		if (userData.getModeArpVelocity()==0){
			padsLeds[4] = modeArpVelocity;
			padsLeds[5] = restColorModeArpVelocity;
			padsLeds[6] = 0;
		}
		// In velocity mode 1, pad 7 is offered only with auto trigger mode 1 and an
		// aftertouch-sending controller, matching the check on the pad 7 press.
		if (userData.getModeArpVelocity()==1){
			//if AutoTrigger is in the off state
			if (userData.getModeAutoTrigger() == 0){
				padsLeds[4] = restColorModeArpVelocity;
			}else{
				padsLeds[4] = 0;
			}
			
			padsLeds[5] = modeArpVelocity;
			
			//if AutoTrigger is in mode 1 AND controllerSendAftertouch is true
			if (userData.getModeAutoTrigger() == 1 && device.controllerSendAftertouch) {
				padsLeds[6] = restColorModeArpVelocity;
			}else{
				padsLeds[6] = 0;
			}
		}
		if (userData.getModeArpVelocity()==2){
			padsLeds[4] = 0;
			padsLeds[5] = restColorModeArpVelocity;
			padsLeds[6] = modeArpVelocity;
		}

		//nextBarTriggerMode
		if (userData.getNextBarTriggerMode()==0){
			padsLeds[0] = 22;
			
			if (userData.getModeAutoTrigger() == 0){
				padsLeds[1] = 0;
				padsLeds[2] = 0;

			}else{
				// With a nonzero bar length, pad 2 is lit only when the value can still go down (2
				// or more) and pad 3 is always lit, matching the press handler that keeps the
				// value at 1 or above.
				if (userData.getNextBarTriggerMode()>=2){
					padsLeds[1] = 23;
				}else{
					padsLeds[1] = 0;
				}
				padsLeds[2] = 23;
			}
		}else{
			padsLeds[0] = 23;
			if (userData.getNextBarTriggerMode()>=2){
				padsLeds[1] = 17;
			}else{
				padsLeds[1] = 0;
			}
			padsLeds[2] = 17;	
		}
		padsLeds[3] = 0;

		
			
		//unused pads;
		padsLeds[7] = 0;
		padsLeds[11] = 0;
		padsLeds[10] = 0;
		padsLeds[15] = 0;
	
		
		refreshInterface();
	}
	
	public void updateSettingPage2() {
		
		// Pads 1 to 8 show the sustain state of arpeggio channels 0 to 7; pads 9 to 16 stay dark.
		for (int i = 0; i< 8; i ++){
			if (userData.midiChannelArpSustain[i]){
				padsLeds[i] = 73;
			}else{
				padsLeds[i] = 0;
			}
			
		}
		
		for (int i = 8; i< 16; i ++){
			padsLeds[i] = 0;
		}	
		
		refreshInterface();
	}
	
	
	/**
	 * Both status arrays are handed to the device before updateAllLeds so the redraw uses the new
	 * colours.
	 */
	public void refreshInterface(){
		
		device.update1to16bytePadLedsStatus(padsLeds);
		device.updatebyteButtonsLedStatus(buttonsLedStatus);
		device.updateAllLeds();
	}
	
	
	public void cleanUnusedPads() {
		device.cleanQuarters2and3and4();

	}
	
	public void controllerPadPressed(int Pad, byte velocity) {
		
		//Sub Page 1 settings for AutoTrigger
		if (userData.mode4SubPage == 1) {
		
		
			//AutoTrigger states
			if (Pad == 13) {
				stopAutoTriggerInternalClock();
				userData.setModeAutoTrigger(0);
				resetTapTempo();
			}
			if (Pad == 14) {
				userData.setModeAutoTrigger(1);	
				startAutoTriggerInternalClock();
				resetTapTempo();
			}
			if (Pad == 15) {
				userData.setModeAutoTrigger(2);
				startAutoTriggerInternalClock();
				resetTapTempo();
			}
			
			//internal ClockSource and tap tempo
			if ((Pad == 9) && (userData.getModeAutoTrigger() != 0)) {
				
				externalClockLedNoMoreWaiting = false;
				
				//if already on internal
				if (userData.getClockSource() == 0){
					tapTempo();
				}else{//if on external, switch back to internal
					
					userData.setClockSource(0);
					
					// A running external clock that was being forwarded gets a stop sent to the
					// output before the internal clock takes over with a delayed start.
					if (autoTrigger.externalClockIsStarted){
						autoTrigger.sendStopToOut();
					}
					
					delayedstartAutoTriggerInternalClock();
					
				}
			}
			
			//ClockSource = external
			if ((Pad == 10) && (userData.getModeAutoTrigger() != 0)) {
				//if not yet on external clock
				if (Global.fromOutAvailable && (userData.getClockSource() == 0)){

					stopAutoTriggerInternalClock();
					userData.setClockSource(1);
					
					// When clock forwarding is on and the external clock is already running,
					// outgoing ticks are held and the start is delayed until it aligns with the
					// source clock.
					if (Global.sendClockOut == 1) {
						if (autoTrigger.externalClockIsStarted){
							System.out.println("Swiching to External clock as clock source while External clock is already running and while forwarding ticks to the destination instrument; delaying the sending of the start clock out until we are aligned with the source clock");
							autoTrigger.holdingTicksOut();
							autoTrigger.sendDelayedStartToOut();
						}
					}
					
					
					
					resetTapTempo();
				
				}
			}
			
			//Velocity Mode
			if (Pad == 5) {
				userData.setModeArpVelocity(0);	resetTapTempo();
			}
			if (Pad == 6) {
				userData.setModeArpVelocity(1);	resetTapTempo();
			}
			if ((Pad == 7) && (device.controllerSendAftertouch)) {
				userData.setModeArpVelocity(2);	resetTapTempo();
			}

			//nextBarTriggerMode
			if (Pad == 1) {
				userData.setNextBarTriggerMode(0);	resetTapTempo();
			}
			if (userData.getModeAutoTrigger()!=0){
				if (Pad == 2) {
					// Pad 2 lowers the bar length by one but never below 1, and the LCD blinks the
					// new value; pressing it at 1 leaves the value unchanged.
					nextBarTriggerMode = userData.getNextBarTriggerMode();
					if (nextBarTriggerMode>=2){
						userData.setNextBarTriggerMode(nextBarTriggerMode-1);
						device.updatelcdDisplayBlink(nextBarTriggerMode-1);
					}
					resetTapTempo();
				}
				if (Pad == 3) {
					nextBarTriggerMode = userData.getNextBarTriggerMode();
					// Pad 3 raises the bar length with no upper bound checked here; from 0 it goes
					// to 1, turning bar marking on.
					userData.setNextBarTriggerMode(nextBarTriggerMode+1);
					device.updatelcdDisplayBlink(nextBarTriggerMode+1);
					resetTapTempo();
				}
			}	
			
			updateSettingPage1();

		}
		
		//Sub Page 2 settings for Arpeggios Sustain
		if (userData.mode4SubPage == 2) {
		
			// Only pads 1 to 8 act on this sub-page, mapping to arpeggio channels 0 to 7.
			boolean withinRange = (Pad >= 1) & (Pad <= 8);
			
			if (withinRange){
				if (userData.midiChannelArpSustain[(Pad-1)]){
					userData.midiChannelArpSustain[(Pad-1)] = false;
					// While damper pedal 2 is held, the channel gets a pedal off at once so its
					// sound matches the new setting; the on branch below mirrors this.
					if (userData.getDamperPedal2Pressed()){
						daw.individualDamperPedal2Off(Pad-1);
					}
					// The MIDI channel is printed one-based.
					System.out.println("Turning Off sustain messages on Arpeggio channel "+Pad+" (Midi channel "+(daw.midiChannelArp[(Pad-1)]+1)+")");

				}else{
					userData.midiChannelArpSustain[(Pad-1)] = true;
					if (userData.getDamperPedal2Pressed()){
						daw.individualDamperPedal2On(Pad-1);
					}
					System.out.println("Turning On sustain messages on Arpeggio channel "+Pad+" (Midi channel "+(daw.midiChannelArp[(Pad-1)]+1)+")");

				}	
			
				updateSettingPage2();
			}

		}
	}
	
	public void controllerPadReleased(int Pad) {
		
		if (userData.mode4SubPage == 1){
		
			if (userData.getModeAutoTrigger()!=0){
				if (Pad == 2) {	
					// Releasing pad 2 or 3 replaces the blinking bar length with the fixed "SET"
					// text.
					device.updatelcdMessageNoBlink("SET");
					device.updateAllLeds();
				}
				
				if (Pad == 3) {
					device.updatelcdMessageNoBlink("SET");
					device.updateAllLeds();
				}
			}
		}
		
	}
	
	public void controllerButtonPressed(int button) {
	
	}
	
	public void controllerButtonReleased(int button) {
		
	}

	public void tapTempo(){
		if (firstTap){
			lastSystemTime = System.currentTimeMillis();
			firstTap = false;
						
		}else{
			currentSystemTime = System.currentTimeMillis();
			
			// Each interval is measured from the previous tap, since lastSystemTime is moved to
			// the current time after every later tap.
			tapMeasure[measureIndex] = (int) (currentSystemTime - lastSystemTime);

			measureIndex ++;
			
			if (measureIndex>= nbMeasures){
				
				// BPM is snapped to a whole-microsecond subtick period, as the internal clock runs.
				// Example: taps 500 ms apart give 120 BPM, 60000000 / (120 * 24) = 20833 us, and
				// 60000000 / (20833 * 24) gives a stored 120 BPM.
				BPM = calculateBPM();
				System.out.println("BPM measured ="+BPM);
				// Taps more than a minute apart measure 0 BPM; the slowest tempo is 1 BPM.
				if (BPM ==0) {BPM = 1;}
				subtickPeriod = (60000000 /(BPM*ppq));
				
				// Above 2500000 BPM the integer period drops to 0; clamping to 1 us caps the
				// stored tempo there.
				if (subtickPeriod ==0) {subtickPeriod = 1;}
				
				BPM = (int) (60000000 /(subtickPeriod*ppq));
				System.out.println("BPM rounded to ="+BPM);
								
				userData.setInternalBPM(BPM);
				// The collected intervals are cleared, and the internal clock is restarted so it
				// runs at the new BPM.
				resetTapTempo();
								
				stopAutoTriggerInternalClock();
				delayedstartAutoTriggerInternalClock();

			}
			
			lastSystemTime = currentSystemTime;
		}
	}
	
	public void resetTapTempo(){
		for (int i = 0; i< nbMeasures; i++){
			tapMeasure[i] = 0;
		}
		
		measureIndex = 0;
		firstTap = true;

	}
	
	/**
	 * Averages the stored intervals with integer division and converts milliseconds per beat to
	 * BPM; for example intervals 400, 410 and 420 average 410, giving 60000 / 410 = 146.
	 */
	public int calculateBPM(){
		int average = 0;
		int BPM = 0;
		
		for (int i = 0; i< nbMeasures; i++){
			average = average + tapMeasure[i];
		}		
		
		average = average/nbMeasures;

		BPM = 60000/average;

		return BPM;
	}
	
	public void messageFromAutoTrigger(byte[] message){
		
		if (userData.mode4SubPage == 1){
		
			if (userData.getModeAutoTrigger() != 0) {
				
				// On the external source a nonzero message[8] is a transport event: 1 stop, 2
				// start, 3 continue; anything else is handled as a clock tick.
				if ((userData.getClockSource() == 1) && (message[8] != 0 )){
					
					if (message[8] == 1){
						// After a stop the external clock pad goes back to the waiting colour.
						externalClockLedNoMoreWaiting = false;
						updateSettingPage1();
						externalClockStop();
					}
					if (message[8] == 2) {externalClockStart();}
					if (message[8] == 3) {externalClockContinue();}
					
				}else{//clock tick
				
					
					// A positive message[0] is the colour for the tick LED, used as is unless the
					// tick starts a bar.
					if(message[0]>0){
						
						byte mess = message[0];
						
						if ((userData.getNextBarTriggerMode()!=0) && (beatCounter == 0)) {
							mess = measureLedOn;
						}
						
						if (userData.getNextBarTriggerMode() == 0) {
							mess = message[0];
						}	
						
						// beatCounter cycles from 0 to nextBarTriggerMode - 1, and beat 0 uses
						// measureLedOn to mark the bar. Example: with 4, beats 0,1,2,3 repeat and
						// every fourth beat shows it.
						if (userData.getNextBarTriggerMode() != 0) {
							
							if (beatCounter == 0){
								mess = measureLedOn;
							}
							beatCounter = beatCounter + 1;
							if (beatCounter >= userData.getNextBarTriggerMode()){
								beatCounter = 0;
							}
						}	
						//pad 9 (index 8) to turn the led on for internal clock
						if (userData.getClockSource() == 0){
							// The tick blinks pad 9 for the internal source or pad 10 for the
							// external one.
							padsLeds[8] = mess;
						}
						
						//pad 10 (index 9) to turn the led on for external clock
						if (userData.getClockSource() == 1){
							padsLeds[9] = mess;
							// The first tick ends the waitingForExternalTick colour that
							// updateSettingPage1 shows on the external clock pad.
							externalClockLedNoMoreWaiting = true;
						}
						
						// The device is refreshed only when the blink switches from off to on or
						// back, so repeated on ticks only change padsLeds.
						if (!BPMpadOn){
							BPMpadOn = true;
							refreshInterface();
						}
					}
					
					// A value of -1 ends the blink and turns the active clock pad off.
					if(message[0] == -1){
						//pad 9 (index 8) to turn the led off for internal clock
						if (userData.getClockSource() == 0){
							padsLeds[8] = 0;
						}
						
						//pad 10 (index 9) to turn the led off for external clock
						if (userData.getClockSource() == 1){
							padsLeds[9] = 0;
							externalClockLedNoMoreWaiting = true;
						}
						
						if (BPMpadOn){
							BPMpadOn = false;
							refreshInterface();
						}
					}
				}
			}
		}
	}
	
	public void controllerKnob1Turned(int Value) {
		
	}
	
	public void controllerKnob2Turned(int Value) {
		
	}
	
	public void controllerEncoderTurned(int direction) {
		
		// Direction 1 and -1 step the sub-page; any other value only redraws the current one.
		if (direction == 1) {
			userData.increaseMode4SubPage();		
		}
		if (direction == -1) {
			userData.decreaseMode4SubPage();
		}
		
		if (userData.mode4SubPage == 1){
    		System.out.println("AutoTrigger settings sub page");
    		updateSettingPage1();
    	}
		
		if (userData.mode4SubPage == 2){
    		System.out.println("Arpeggios sustain settings sub page");
    		updateSettingPage2();
    	}
		
	}
	
	public void controllerXYPad(int X, int Y) {
		
	}
	
	public void controllerXYPadPressure(int pressure) {
		
	}
	
	public void controllerStripValue(int value) {
				
	}
	
	public void controllerStripPressed(int value) {
		
	}
	
	public void controllerSustainPedal(int direction) {
		
	}
	
	public void controllerPolyphonicAftertouch(int Pad, byte Value) {
	
	}
	
	public void updateModesLedstatus() {
		
		// Only buttons 13 and 14 get colours on this page; the rest keep whatever the array holds.
		buttonsLedStatus[13] = restColorBut13;
		buttonsLedStatus[14] = restColorBut14;

	}
	
	public void updateSubPageSelectorLedStatus() {
		device.lightEncoderLeft((byte)58);
    	device.lightEncoderRight((byte)59);
	}

	public void commandFromWalkThrough(int command) {
		
		switch (command) {
			
		}
		
	}
	
}
