package processing.core;

import DAW.Chords;
import DAW.Daw;

import Device.AutoTrigger;
import Device.Device_2;

/**
 * Arpeggio editing page. It routes pad, button, knob and encoder events through activeFunction.
 * Most functions start only from "null" and return to "null" when their pad or button is released,
 * so only one is active at a time.
 */
public class Mode2 extends Mode {
	/*---------GLOBAL VARIABLES -------*/
	/*Chords, data and triggers*/
	Chords chords;
	UserData userData;
	UserDataChords userDataChords;
	UserDataArp userDataArp;
	AutoTrigger autoTrigger;
	
	//table to hold the pads LEDS status
	byte padsLeds[]=new byte[16];
	/**
	 * Holds one entry per button number, 0..18.
	 */
	byte buttonsLedStatus[]=new byte[19];
	/*Pads 32, 28, 24 and 20 of the PadKontrol, for the Mode Learn display*/
	byte pads32_28_24_20[]=new byte [4];
	/**
	 * Index is pad number minus 33. It is shared by the steps, arp-bank and chord-bank views, and
	 * only one of these is shown at a time.
	 */
	byte pads33to64[]=new byte[32];
	/**
	 * One entry per config position 0..11, filled by updateConfigPage.
	 */
	byte configPage[]=new byte[12];
	int lcdStep;
	int lcdArp;
	int lcdChord;
	int lcdArpBank;
	int degreePressed=0;
	int rootOctave=Global.root/12;//current root octave
	int rootDrum=Global.rootDrum;
	int currentOctave=0;
	int currentScaleOctave=0;
	int currentDrumRow=0;
	byte note;
	byte n[]=new byte[4];//gathers the 4 notes of a pressed chord
	byte notes[][][]=new byte[Global.maxPolyArp][Global.arpChannelQty][3];//buffer holding the Arpeggio notes of every Arpeggio channel ( 3 bytes: pitch, velocity, probability)
	byte snotes[][][]=new byte[Global.maxPolyArp][Global.arpChannelQty][3];//buffer holding the Arpeggio scale notes of every Arpeggio channel ( 3 bytes: pitch, velocity, probability)
	byte drumNotes[][]=new byte[Global.maxDrumPolyArp][3];//buffer holding the Arpeggio drum notes for this step, with their velocity and probability of trigger
	int erase;
	int er;
	int lastDegreeChord=0;
	boolean isPlayingArpNotesFromPad0=false;
	boolean isPlayingArpDrumNotesFromPad0=false;
	int cmterase=0;
	boolean iserasing=false;
	/**
	 * Compared mostly with ==, so each state must always be assigned from one of these literals.
	 */
	String activeFunction="null";//could be either "selectoctave", "setmodelearn", "playmode", "configPage", "selectchannel", "selectarpbank", "selectarpeggio", "selectStep", "recordingNoteOrCCOrDrumNote" or "null"
	int padNoteOrDrumNote;
	boolean isWritting;//specify if something just been written in a table when recording
	int stepToCopy;
	int padStep;
	boolean firstLaunchOfMode2=true;
	boolean retrigChord=false;
	boolean CC1edit,CC2edit;
	boolean noteEditHasFlipped;
	boolean noteEdit;
	int scaleLenghtForShiftLoop;
	int note1,note2,note3;
	int note0,note10;
	byte scalenoteOct;
	byte scalenotePos;
	boolean arpSelected=false;
	int selectedArpToCopy=-1;
	
	/**
	 * Shared save buffer for the walkthrough commands. Pads use indices 0..15, while the encoders
	 * and buttons 11/12 both use indices 0..1.
	 */
	byte memcolor[]=new byte[16];
	/*Mode constructor*/
	public Mode2(Device_2 pdevice, Daw pdaw, Chords pchords,UserData puserData, UserDataChords puserDataChords, UserDataArp puserDataArp, AutoTrigger pautoTrigger)
	{
	    super(pdevice, pdaw);
	    /*Chords, data and triggers*/
	    chords=pchords;
	    userData=puserData;
	    userDataChords=puserDataChords;
		userDataArp=puserDataArp;
		autoTrigger=pautoTrigger;
	}
		public void init()
		{
			
			// damperPedal1Pressed is kept in userData, so on the first entry into this mode the
			// DAW flag is set again from it. Later entries leave the DAW flag as it is.
			if (firstLaunchOfMode2) //to ensure those actions are done only at the first launch of mode2
			{
			 	if (userData.damperPedal1Pressed) //check if we have to activate daw.sustain1pressed which has been reseted
				{
					daw.sustain1pressed=true;
				}
				firstLaunchOfMode2=false;		
			}

	
			daw.resetDoubleOnPrevention();
			correctGateSelector();
			

			// Every entry starts at step 0 and redraws everything from there, so earlier state
			// from this mode is not shown.
			userDataArp.setStep(0);
			userDataArp.updateStepsPage();
			updateModesLedstatus();//set the leds of the mode buttons
			userDataChords.checkChordBankN();//stay in the current bank if possible, if not take the next one
			// Picks the chord that note positions are resolved against. Its playability (chordPok)
			// decides whether Notes and Scalenotes pads record.
			userDataChords.chooseChordP(true,0,0,15,true);//choose chord event pressed on lower note which is not a drum note, to check if it is playable (so undefinedChordP is false index 0) and there is at least 1 note that the user can learn from
			updateDamperPedal1LedStatus();
			updateDamperPedal2LedStatus();
			updateChordExtraBassAndLeadingToneLedStatus();
			updateChordMultiChannelLedStatus();
			// This runs before the LCD and pad redraw, so the first view already shows a channel
			// and octave with data.
			autoSelectCurrentOctaveOrDrumRow(true);
			lcdStep=userDataArp.getStep()+1;
			device.updatelcdMessageNoBlink(lcdStep);
			
			/*interface goes to default NULL*/
			updateInterfaceToNull();
			updatePads();
			
			/*Print a message that the sketch has been activated*/
			System.out.println("Page Arpeggios sketch active");


			// The internal clock is stopped each time this mode is entered.
			stopAutoTriggerInternalClock();
		}

		/**
		 * On leaving, preview notes are stopped and arpeggios with nothing left to play are taken
		 * out of auto trigger. Every chord, extra, drum and arp channel gets all notes off, and
		 * damper pedal 2 is reset.
		 */
		public void close()
		{
			if (isPlayingArpNotesFromPad0)//means an Arp note from the Arp channel 1 was playing
			{
				daw.ArpNandSNotesOff(0);
				isPlayingArpNotesFromPad0=false;
			}

			if (isPlayingArpDrumNotesFromPad0)//means an Arp drum note from the Arp drum channel was playing
			{
				daw.ArpDrumNotesOff(0);
				isPlayingArpDrumNotesFromPad0=false;
			}
			/*When leaving the mode2-----*/
			//Arpeggios without content stop playing
			for (int i=0;i<userDataArp.maxArpQty;i++)
			{
				// Only arpeggios that are auto-triggered and have no playable content are stopped.
				// Others keep running after the mode is left.
				if (userDataArp.getMultiArpAutoTriggerStatus(i)==true)
				{
					if (userDataArp.arpNHasContentToPlay(i)==false)
					{
						userDataArp.setMultiArpAutoTriggerStatus(i,false);
						System.out.println("Stopping Arp "+(i+1)+" in Performance page because there is no more content to play");
					}
				}
			}
			 
			// The chord is force-stopped and the chord count reset before the all-notes-off, so no
			// held count remains.
			daw.FourNotesChordOff(true);
			daw.resetFourNotesChordsQties();
			daw.AllNotesOff(Global.midiChannelChord1); //send all off in those channels in case something was writen recently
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
			daw.resetDamperPedal2();
			/*Reset all pads (turn off all leds)*/
			device.clearAllPads();
		}
		 //stop internal loop
		public void stopAutoTriggerInternalClock()
		{
			autoTrigger.stopInternalClock();
		}
		/*--- CONTROLLER EVENTS RECEIVERS--- */
		public void controllerPadPressed(int Pad, byte velocity)
		{
			/*Buttons pressed*/
			if (device.nbPadLayout==64)
			{
				// On the 64 layout, pads 32, 28, 24 and 20 act as the mode-learn buttons 0, 1, 9
				// and 10. The matching release handler maps them the same way.
				if (Pad==32) {controllerButtonPressed(0);}
				if (Pad==28) {controllerButtonPressed(1);}
				if (Pad==24) {controllerButtonPressed(9);}
				if (Pad==20) {controllerButtonPressed(10);}
			}
			/*If config page is accessible to modify parameters*/
			if ((Pad>=17) && (Pad<=32) && (Pad!=32) && (Pad!=28) && (Pad!=24) && (Pad!=20))
			{
			 // Pads 17..31, apart from the mode-learn pads, are the config page on the 64 layout.
			 configPage64(Pad);
			}
			/*Pads for the first bank of 16 pads-----*/
			if ((Pad>=1) && (Pad<=16))
			{
				
				if (activeFunction=="playmode")
				{
					/*Play chords recorded on pad*/
				    degreePressed++;
				    // The count goes up for every chord pad, even one without a chord, so each
				    // release can be matched against it.
				    if (userDataChords.chordRecIsFull(Pad-1)) //if a chord is recorded on the current pad
					{  
						chordON(Pad-1,velocity); //play a chord
						System.out.println("Playing chord recorded on pad "+Pad);	
					}
				}

				else if (activeFunction.equals("configPage")) //if the user is in the Arpeggio config page
				{   
				    configPage16(Pad);//update the config page
				}
				else if (activeFunction.equals("selectarpbank"))
				{
					if (userDataArp.getArpIsPlayingOnChord(Pad-1)==true)
				 	{
				  	 	userDataArp.setArpIsPlayingOnChord(Pad-1,false);
						System.out.println("The current Arpeggio will not play on chords "+Pad);								
				 	}
					else
				 	{
				  	 	userDataArp.setArpIsPlayingOnChord(Pad-1,true);
						System.out.println("The current Arpeggio will play on chords "+Pad);										
				 	}
			 		updatePlayOnWhichChords();	
					device.updateAllLeds();					
				}					
			 	else if (activeFunction.equals("null")) //select notes or drums in the Arp or modify a Notes or CC, depending on the current mode learn
			    {
					// From here until this pad is released, pads 1..16 no longer reach the
					// recording code, because activeFunction is no longer "null". Only the first
					// held pad records. The encoder adjusts the probability of what it wrote.
					activeFunction="recordingNoteOrCCOrDrumNote";
					// Remembered so that only the release of this same pad ends the recording
					// state.
					padNoteOrDrumNote=Pad;
					switch (userData.getModeLearn())
					{
						case "Scalenotes":
							if (userDataChords.chordPok==true) //if the currently accessible chord is playable
						    {					
								// Scale notes are recorded as position plus octave, not as pitch.
								// A later change of chord or scale therefore changes what they
								// sound like.
								byte tp=getScaleNote(Pad-1);
								if (tp<=127) //tp is in range
								{

									erase=0;
									er=0;
									// Searches for an existing entry with the same scale position
									// and octave. If one is found, the press deletes it and writes
									// nothing, so pressing the same pad twice toggles the note.
									while(er<userDataArp.getscaleArpTableNotesQty(userData.getManuArpChannelMode2()) && (erase==0))//check if this note is already in the chord table, in case it is to be erased	
									{
										if((userDataArp.getscaleArpTableHasData(er,userData.getManuArpChannelMode2())==true) && (userDataArp.getscaleArpTable(0,er,userData.getManuArpChannelMode2())==scalenotePos) && (userDataArp.getscaleArpTable(1,er,userData.getManuArpChannelMode2())==scalenoteOct)) //we check if the same note is already recorded at that step; if so, we will just erase that note and we will not create it again
										{
											erase=1; //the current note has to be erased. With er giving it position in the chord table
										}
										er=er+1;
									}	
									// The loop leaves er one past the match, and this brings it
									// back to the matched index. When nothing matched, er ends at
									// the note count minus 1 (or -1 if there are no notes), but it
									// is only used when erase==1.
									er=er-1;
									if (erase==1)//in the case of the erasing, there is no sound played and not writting during the process
									{
										userDataArp.erasescaleArpTable(er,userData.getManuArpChannelMode2());
										System.out.println("Arpeggio scale note erased");
										isWritting=false;
									}
									else //---non erasing -----: recording the note
									{
										// getScaleNote signals an unusable pad with -1, and this
										// test is what filters it out. Because the erase search
										// above runs first, pressing a pad whose scale position is
										// past the current scale length can still erase a stored
										// note shown in red.
										if (tp>=0)
										{
											if (velocity==0)//if velocity is 0 then we skip
											{
												System.out.println("Recording of Arpeggio scale note skipped because velocity is 0");
												isWritting=false;											
											}
											else
											{
												userDataArp.writescaleArpTable(scalenotePos,scalenoteOct,Util.toByte(velocity,"Mode2 Pad Pressed case scale Note Velocity"),userData.getManuArpChannelMode2(),userData.getGateSelector(),(byte) 100);
												System.out.println("Arpeggio scale note recorded");
												isWritting=true;
												device.lightEncoderLeft((byte)80);
												device.lightEncoderRight((byte)80);	
											}																			
										}
									}
									playStep();
									if (erase==0)
									{
										device.updatelcdMessageNoBlink(velocity);	
									}
									updateConfigPage();
									if (device.nbPadLayout==64)
									{
									 device.updateConfigPage(configPage);
									}
									updateStepsStatus();
									updatePads();								
							    }
						    }
	                break;												
						case "Notes":
						if (userDataChords.chordPok==true) //if the currently accessible chord is playable
					    {
							// Pads are laid out as 4 columns of chord notes and 4 rows of octaves.
							// Column (Pad-1)%4 picks the chord note and row (Pad-1)/4 adds
							// octaves. Example: pad 6 with currentOctave 0 gives chord note 1 plus
							// 12.
							int tp=userDataChords.getChordsRecArpNoteChordP((Pad-1)%4)+(currentOctave+(Pad-1)/4)*12;
							erase=0;
							er=0;
							
							/*check if this note is already in the chord table, in case it is to be erased*/
							while(er<userDataArp.getArpTableNotesQty(userData.getManuArpChannelMode2()) && (erase==0))
							{
								if((userDataArp.getArpTableHasData(er,userData.getManuArpChannelMode2())==true) && (userDataArp.getArpTable(0,er,userData.getManuArpChannelMode2())==(Pad-1)%4) && (userDataArp.getArpTable(1,er,userData.getManuArpChannelMode2())==currentOctave+(Pad-1)/4)) //we check if the same note is already recorded at that step; if so, we will just erase that note and we will not create it again
								{
									erase=1; //the current note has to be erased. With er giving it position in the chord table
								}
								er=er+1;
							}	
		 					// This brings er back from one past the match to the matched index.
		 					// The value is unused when no match was found.
		 					er=er-1;
							if (erase==1)//in the case of the erasing, there is no sound played during the process
							{
						 		userDataArp.eraseArpTable(er,userData.getManuArpChannelMode2());
								System.out.println("Arpeggio note erased");
								isWritting=false;
							}
								
							else //---non erasing -----: recording the note
							{
							    if ((tp<=127) && (tp>=0)) //tp is in range
								{
									if (velocity==0)//if velocity is 0 then we skip
									{
										System.out.println("Recording of Arpeggio note skipped because velocity is 0");
										isWritting=false;											
									}
									else
									{
										// Only the chord-note index and the octave offset are
										// stored, and tp is used only as a range check. Playback
										// rebuilds the pitch from the chord active at that time.
										userDataArp.writeArpTable((byte)((Pad-1)%4),(byte) (currentOctave+(Pad-1)/4),Util.toByte(velocity,"Mode2 Pad Pressed case Note Velocity"),userData.getManuArpChannelMode2(),userData.getGateSelector(),(byte) 100);
										System.out.println("Arpeggio note recorded");	
										isWritting=true;	
										device.lightEncoderLeft((byte)80);
										device.lightEncoderRight((byte)80);														
									}								
								}

							}
							playStep();
							if (erase==0)
							{
								device.updatelcdMessageNoBlink(velocity);	
							}
							updateConfigPage();
							if (device.nbPadLayout==64)
							{
							 device.updateConfigPage(configPage);
							}
							updateStepsStatus();
							updatePads();							
					     }
	                break;
					case "CC1":
					        // The CC value is scaled from the pad number. Pad 1 writes 7 and pad
					        // 16 writes 127, and updatePads turns value/8+1 back into the number
					        // of lit pads.
					        userDataArp.writeArpCCTable(Util.toByte(Pad*8-1,"Mode2 Pad Pressed Case CC1 Pad*8-1)"),1,userData.getManuArpChannelMode2());
							updateConfigPage();
							if (device.nbPadLayout==64)
							{
							 device.updateConfigPage(configPage);
							}
							updateStepsStatus();
							updatePads();
							playStep();	
	                break;
					case "CC2":
				            userDataArp.writeArpCCTable(Util.toByte(Pad*8-1,"Mode2 Pad Pressed Case CC2 Pad*8-1)"),2,userData.getManuArpChannelMode2());
							updateConfigPage();
							if (device.nbPadLayout==64)
							{
							 device.updateConfigPage(configPage);
							}
							updateStepsStatus();
							updatePads();
							playStep();
	                break;
					case "Drum":
							// A drum pad is a fixed pitch, so the note itself is stored. Rows move
							// the window by 4 notes. Example: rootDrum 36, currentDrumRow 1 and
							// pad 1 give note 40.
							int tp=Pad-1+rootDrum+currentDrumRow*4;
				            if ((tp<=127) && (tp>=0)) //valid note							
					        {	
					            note=Util.toByte(Pad-1+rootDrum+currentDrumRow*4,"Mode2 Pad Pressed Case Drum note");	
					             erase=0;
					             er=0;
					            /*check if this note is already in the note table, in case it is to be erased*/
					            while(er<userDataArp.getArpDrumTableNotesQty() && (erase==0))
					            {
					               if((userDataArp.getArpDrumTableHasData(er)==true) && (userDataArp.getArpDrumTableNote(er)==note)) //we check if the same note is already recorded at that step; if so, we will just erase that note and we will not create it again
					               {
					                  erase=1; //the current note has to be erased. With er giving it position in the chord table
					               }
					               er=er+1;
					            }	
					            er=er-1;
					            if (erase==1)//in the case of the erasing, there is no sound played during the process
								{
									userDataArp.eraseArpDrumTable(er);	
									System.out.println("Drum note erased");	
									isWritting=false;											
								}
								else //---non erasing -----: recording the note
					             {
					                 if (velocity==0) //if velocity is 0 then we skip
					                 {
					                 	System.out.println("Recording of Drum note skipped because velocity is 0");	
					                 	isWritting=false;						 	
					                 }
					                 else
					                 {
					                 	userDataArp.writeArpDrumTable(note,Util.toByte(velocity,"Mode2 Pad Pressed case Drum Velocity"),userData.getGateSelector(),(byte) 100);
					                 	System.out.println("Drum note recorded");
										isWritting=true;	
										device.lightEncoderLeft((byte)80);
										device.lightEncoderRight((byte)80);	
					                 }

					             }
								 playStep();
								 if (erase==0)
								 {
								  device.updatelcdMessageNoBlink(velocity);	
								 }
								 updateConfigPage();
								 if (device.nbPadLayout==64)
								 {
								  device.updateConfigPage(configPage);
								 }
								 updateStepsStatus();
								 updatePads();
					         }
	                break;						
					}
			    }

				
		    }
			/*Pads for the second bank of 32 pads (only pad 64 layout)-----*/
		     if ((Pad>=33) && (Pad<=64))
			 {
				 if (activeFunction=="playmode") //if we are in the mode which allows to choose which chord bank will be played
			     {
					// Chord banks are paged 32 at a time, so slot plus page*32 gives the bank. The
					// result must be below getMaxChordsQty, and an empty bank is not selected.
					int set=convertPadnumberToFirstHalf(Pad) +userDataChords.getChordBankPage()*32;
					if (set<userDataChords.getMaxChordsQty())
				    {
					  if (userDataChords.chordBankNIsFull(set)) //if a chord bank is recorded on the current pad
					  {  
						  userDataChords.setChordBankN(set); //"move" the pointer to the selected bank
						  changedChordBank();	//update the rest 
					  }
				    }				
				 }
				 else if ((activeFunction=="selectarpbank") || (activeFunction=="selectarpeggio"))
			     {
					int set=convertPadnumberToFirstHalf(Pad) +userDataArp.getArpPage()*32;
					if (set<userDataArp.getMaxArpQty())
				    {
						// The first pad pressed selects an arpeggio and marks it as the copy
						// source. Another pad pressed while the first is held copies the source
						// onto it. Either way the selected arpeggio moves to the pressed pad.
						if (arpSelected==false)//if "copy" hasn't been used
						{
							arpSelected=true;
							selectedArpToCopy=set;
						}
						else//if a arp is already selected, we copy it to the selected pad
						{
							System.out.println("Copy the Arp "+(selectedArpToCopy+1)+" to "+(set+1));
							userDataArp.copyArp(selectedArpToCopy,set);
						}
					    userDataArp.setArpN(set); //"move" the pointer to the selected arp
					    updateArpBankstatus();						
						if (activeFunction.equals("selectarpbank"))
						{
						changedArp(false); //update the rest 
						updatePlayOnWhichChords();
						device.updateAllLeds();						   
						}
						if (activeFunction.equals("selectarpeggio"))
						{
						changedArp(true); //update the rest 	
						}

				    }								
				 }
				else if (activeFunction.equals("null"))
			    {
					// Holding a step pad selects that step. Pressing another step pad while it is
					// held copies the held step, for the current learn mode only.
					activeFunction="selectStep";//step selection 
					padStep=Pad;//memorize which pad has generated the event selectStep
					// -1 means the held pad is past the arpeggio length. The copy branch below
					// then does nothing.
					stepToCopy=-1;
					if ((userDataArp.getStepsPage()==0) && (convertPadnumberToFirstHalf(Pad)<userDataArp.maxArpLenght))
				    {
						userDataArp.setStep(convertPadnumberToFirstHalf(Pad)); //"move" the pointer to the selected step
						stepToCopy=convertPadnumberToFirstHalf(Pad);
						changedStep(); //update the rest 					
			
				    }
					if ((userDataArp.getStepsPage()==1) && (convertPadnumberToFirstHalf(Pad)+32<userDataArp.maxArpLenght))
				    {
						userDataArp.setStep(convertPadnumberToFirstHalf(Pad)+32); //"move" the pointer to the selected step
						stepToCopy=convertPadnumberToFirstHalf(Pad)+32;
						changedStep(); //update the rest 							
				    }
				}	
				 else if (activeFunction.equals("selectStep"))
				 {
				 	// The destination must also be within maxArpLenght. Page 1 adds 32 to the
				 	// slot.
				 	if ((userDataArp.getStepsPage()==0) && (convertPadnumberToFirstHalf(Pad)<userDataArp.maxArpLenght) && (stepToCopy!=-1))
					{
						userDataArp.copyStep(stepToCopy,convertPadnumberToFirstHalf(Pad),userData.getModeLearn());
						System.out.println("Step copied");
						updateStepsStatus();	
						updatePads();
					}
				 	if ((userDataArp.getStepsPage()==1) && (convertPadnumberToFirstHalf(Pad)+32<userDataArp.maxArpLenght) && (stepToCopy!=-1))
					{
						userDataArp.copyStep(stepToCopy,convertPadnumberToFirstHalf(Pad)+32,userData.getModeLearn());
						System.out.println("Step copied");
						updateStepsStatus();	
						updatePads();	
					}						 
				 }
			}

		}
		public void controllerPadReleased(int Pad)
		{
			/*Buttons released*/
			if (device.nbPadLayout==64)
			{
				if (Pad==32) {controllerButtonReleased(0);}
				if (Pad==28) {controllerButtonReleased(1);}
				if (Pad==24) {controllerButtonReleased(9);}
				if (Pad==20) {controllerButtonReleased(10);}
			}
			/*Pads for the first bank of 16 pads-----*/
			if ((Pad>=1) && (Pad<=16))
			{
				if (activeFunction=="playmode")
				{
				 // Chord pads pressed before play mode was entered were never counted. A release
				 // that would take the count below 0 is undone and sends no chord off.
				 degreePressed--;
				 if (degreePressed<0)
				 {
					 degreePressed++;
				 }
				 else if (userDataChords.chordRecIsFull(Pad-1)) //if a chord is recorded on the current pad
				 {
					chordOff();					
				 }

		    	 
				}
				
		        else if (activeFunction.equals("recordingNoteOrCCOrDrumNote"))
		        {
		 			// Other pads released during recording are ignored. Only the recording pad
		 			// restores the LCD and the encoder colours.
		 			if (Pad==padNoteOrDrumNote)//release of the last note pressed in case this last pressed note finished after other releases
					{
					  activeFunction="null";
					  if ((userData.getModeLearn().equals("Notes") ) || (userData.getModeLearn().equals("Scalenotes")|| (userData.getModeLearn().equals("Drum"))))
					  {
						 lcdStep=userDataArp.getStep()+1;//restore lcd Display
						 device.lcdDisplay(lcdStep,false); 
						 //Change the color of the Encoders
							if (isWritting)//reinit the color of the encoders in case something has been writen on the table
						 	{
						 		device.lightEncoderLeft(restColorEncoderArpStep);
						 		device.lightEncoderRight(restColorEncoderArpStep);
						 		isWritting=false;
						 	}					   
					  }
					}
		        }							

		 		
			 }

			/*Pads for the second bank of 32 pads (only pad 64 layout)-----*/
			 if ((Pad>=33) && (Pad<=64))
			 {
				 if (activeFunction=="playmode")
				 {
					 if (convertPadnumberToFirstHalf(Pad)<userDataChords.getMaxChordsQty())
					 {
						 userDataChords.chordBankNIsFull(convertPadnumberToFirstHalf(Pad));
					 }					
				 }
				 else if ((activeFunction=="selectarpbank") || (activeFunction=="selectarpeggio"))
				 {
					 int set=convertPadnumberToFirstHalf(Pad) +userDataArp.getArpPage()*32;
					 // The copy source is cleared only when its own pad is released. Comparing
					 // modulo 32 matches the pad position even if the arp page changed while it
					 // was held.
					 if (arpSelected==true && selectedArpToCopy%32==set%32)
					 {
					 	arpSelected=false;
					 	selectedArpToCopy=-1;
					 }

				 }	
				 else if (activeFunction.equals("selectStep"))
				 {
					// Only the release of the pad that started step selection ends it.
					if (padStep==Pad)
					{
					 activeFunction="null";
					}					   
				 }


			}


		}
		public void controllerButtonPressed(int button)
		{
			/*config page*/
			if ((button==2) && (activeFunction=="null"))
			{
				activeFunction="configPage";
				updateInterfaceToConfigPage();
				device.updateAllLeds();
			}
			/*modes learn*/
			if (((button==0) || (button==1) || (button==9) || (button==10)) && ((activeFunction=="null") || (activeFunction=="setmodelearn")))
			{
				activeFunction="setmodelearn";
				// cmterase counts how many of the four mode-learn buttons are held. One selects a
				// learn mode. Two held together erase the current step for the active learn mode.
				// Three erase the whole current arpeggio and reset the manual channel to 0.
				cmterase++;
				if (cmterase==2)
				{
   				System.out.println("Current Arpeggio step erased");
   				userDataArp.eraseStep(userData.getModeLearn());
				   
				device.logo((byte)90);
				iserasing=true;
				if (isPlayingArpNotesFromPad0)//means an Arp note from the Arp channel 1 was playing
				{
					daw.ArpNandSNotesOff(0);
					isPlayingArpNotesFromPad0=false;
				}

				if (isPlayingArpDrumNotesFromPad0)//means an Arp drum note from the Arp drum channel was playing
				{
					daw.ArpDrumNotesOff(0);
					isPlayingArpDrumNotesFromPad0=false;
				}
				// If the first held button was the notes button and it toggled between Notes and
				// Scalenotes, the toggle is undone. This leaves the learn mode as it was before
				// that button was pressed. The step erase above has already run on the toggled
				// mode.
				if (noteEdit==true && noteEditHasFlipped==true)
				{
					if (userData.getModeLearn().equals("Notes"))
					{
						System.out.println("Scale Notes");
						userData.setModeLearn("Scalenotes");						
					}
					else						
					{
						System.out.println("Arpeggio Notes");
						userData.setModeLearn("Notes");	
					}

				}				   
				}
				// Reached only on the third held button, after the step erase has already run at
				// count 2.
				if (cmterase==3)
				{
   				System.out.println("Current Arpeggio erased");

   				userDataArp.eraseArp();
   				userData.setManuArpChannelMode2((byte) 0);
				 correctGateSelector();
				 updateConfigPage();
				 if (device.nbPadLayout==64)
				 {
				  device.updateConfigPage(configPage);
				 }
				 updateStepsStatus();
				//Logo
				device.logo((byte) 91);
				}
				
				// Once two or more buttons are held, the learn mode is not changed further, and CC
				// editing is ended before the interface is redrawn.
				if (cmterase>=2)//show modelearn but do nothing
				{
				  if (CC1edit || CC2edit)
				  {
						 lcdStep=userDataArp.getStep()+1;//restore lcd Display
						 device.lcdDisplay(lcdStep,false); 				  	

				  }
				  CC1edit=false;
				  CC2edit=false;
				 updateInterfaceToNull();
				 updatePads();					
				}
				else
				{

					if (button==0)
					 {   
					    noteEdit=true;
						if (userData.getModeLearn().equals("Notes"))
							{
								System.out.println("Scale Notes");
								userData.setModeLearn("Scalenotes");	
								noteEditHasFlipped=true;							
							}
							else
							{
								if (userData.getModeLearn().equals("Scalenotes"))
								{
								   noteEditHasFlipped=true;
								}
								else
								{
									noteEditHasFlipped=false;									
								}
								System.out.println("Arpeggio Notes");
								userData.setModeLearn("Notes");	
							}
						 System.out.println("Currently selected Arpeggio notes channel "+(userData.getManuArpChannelMode2()+1)+" (MIDI channel "+(daw.midiChannelArp[userData.getManuArpChannelMode2()]+1)+")");
					 }

					 if (button==1)
				     {  
						 System.out.println("Arpeggio CC1");							
						 System.out.println("Currently selected Arpeggio CC channel "+(userData.getManuArpChannelMode2()+1)+" (MIDI channel "+(daw.midiChannelArp[userData.getManuArpChannelMode2()]+1)+")");	
						 CC1edit=true; 
					     userData.setModeLearn("CC1");	
						 device.updatelcdDisplayBlink(userDataArp.getCC1CC(userData.getManuArpChannelMode2()));
					 }
					 if (button==9)
					 {  
						 System.out.println("Arpeggio CC2");							
						 System.out.println("Currently selected Arpeggio CC channel "+(userData.getManuArpChannelMode2()+1)+" (MIDI channel "+(daw.midiChannelArp[userData.getManuArpChannelMode2()]+1)+")");	
						 CC2edit=true; 
					     userData.setModeLearn("CC2");		
						 device.updatelcdDisplayBlink(userDataArp.getCC2CC(userData.getManuArpChannelMode2()));								
					 }						 
					 if (button==10)
					 {  
					   System.out.println("Arpeggio Drum Notes");
					   System.out.println("Drum notes MIDI channel is "+(Global.midiChannelDrums+1));
					   userData.setModeLearn("Drum");							
					 }					 
					autoSelectCurrentOctaveOrDrumRow(true);
					updateInterfaceToNull();
					if (CC1edit)
					{
						updateInterfaceToCCEdit();
					}
					if (CC2edit)
					{
						updateInterfaceToCCEdit();
					}
					updatePads();					
					
				}
				
			}
			/*Channels*/
			if ((button==8) && (activeFunction=="null"))
			{
				activeFunction="selectchannel";
				System.out.println("Select Arpeggio Notes and CC MIDI channel");	
				System.out.println("Current channel:"+(userData.getManuArpChannelMode2()+1)+" (MIDI channel "+(daw.midiChannelArp[userData.getManuArpChannelMode2()]+1)+")");						
				updateInterfaceToModeSelectChannel();
				device.updatelcdDisplayBlink(userData.getManuArpChannelMode2()+1);//show in lcd the current manual Arp channel
				device.updateAllLeds();
			}
			/*chords page*/
			if ((button==6) && (activeFunction=="null"))
			{
				activeFunction="playmode";
				System.out.println("Select recorded chords to try Arpeggios");	
				updateInterfaceToPlayMode();
				device.update1to16bytePadLedsStatus(colorizeChordsRecLeds(1),colorizeChordsRecLeds(2)); //update the recorded chords in the 1 to 16 led section of Arabx64 and update the whole led page
				lcdChord=userDataChords.getChordBankN();
				device.updatelcdDisplayBlink(lcdChord+1);
				device.updateAllLeds();
			}					
			/*octave*/
			if ((button>=16) && (button<=18) && (activeFunction=="null"))
			{
				activeFunction="selectoctave";
				if (userData.getModeLearn().equals("Notes"))
				{				
					if (button==16)
					{
					currentOctave=currentOctave-1;
					System.out.println("Notes octave -");
					}
					if (button==17)
					{
					currentOctave=0;
					System.out.println("Reset Notes octave");
					}
					if (button==18)
					{
					currentOctave=currentOctave+1;
					System.out.println("Notes octave +");
					}	
				    // Notes octave range: rootOctave+currentOctave stays within -1..7, and a step
				    // that goes outside it is undone. The view spans 4 octave rows.
				    if (rootOctave+currentOctave<-1)
				    {
					   currentOctave=currentOctave+1;
				    }
				    if (rootOctave+currentOctave>7)
				    {
					   currentOctave=currentOctave-1;
				    }				
				}
				if (userData.getModeLearn().equals("Scalenotes"))
				{				
					if (button==16)
					{
					currentScaleOctave=currentScaleOctave-1;
					System.out.println("Scale notes octave -");
					}
					if (button==17)
					{
					currentScaleOctave=0;
					System.out.println("Reset Scale notes octave");
					}
					if (button==18)
					{
					currentScaleOctave=currentScaleOctave+1;
					System.out.println("Scale notes octave +");
					}	
				    // Scale notes show only 2 octaves, so the limit here is 9 rather than 7.
				    if (rootOctave+currentScaleOctave<-1)
				    {
					   currentScaleOctave=currentScaleOctave+1;
				    }
				    if (rootOctave+currentScaleOctave>9)
				    {
					   currentScaleOctave=currentScaleOctave-1;
				    }				
				}
				if (userData.getModeLearn().equals("Drum"))
				{
					if (button==16)
					{
					currentDrumRow=currentDrumRow-1;
					System.out.println("Drum notes octave -");
					}
					if (button==17)
					{
					currentDrumRow=0;
					System.out.println("Reset Drum notes octave");
					}
					if (button==18)
					{
					currentDrumRow=currentDrumRow+1;
					System.out.println("Drum notes octave +");
					}	
				    // The window start may go down to -3, so at least pads 4..16 map to note 0 or
				    // above.
				    if (rootDrum+currentDrumRow*4<-3)
				    {
					   currentDrumRow=currentDrumRow+1;
				    }
				    // The window may rise until pad 13 reaches 127. Pads above 127 are rejected by
				    // the range check when pressed.
				    if (rootDrum+currentDrumRow*4+15-3>127)
				    {
					   currentDrumRow=currentDrumRow-1;
				    }			
				}
				updateInterfaceToSelectOctave(button);
				updatePads();
			}
			/*Select Arpeggio bank*/
			if ((button==3) && (activeFunction=="null"))
			{
				activeFunction="selectarpbank";
				System.out.println("Select Arpeggios bank / Edit on which chords the Arpeggio will play");	
				updateInterfaceToSelectArpBank();
				lcdArpBank=userDataArp.getMultiArpR();
				device.updatelcdDisplayBlink(lcdArpBank+1);
				device.updateAllLeds();
			}
			/*Select Arpeggio / Arpeggio bank*/
			if ((button==11) ||(button==12))
			{
				if (activeFunction=="null")
				{
				activeFunction="selectarpeggio";
					if (button==11)
					{
				 		// Buttons 11/12 with nothing else active step through the arpeggios and
				 		// return at once. While the arp-bank button is held, they change bank
				 		// instead.
				 		userDataArp.decreaseArpNNoCheck();
						System.out.println("Previous Arpeggio");
					}
					if (button==12)
					{
				 		userDataArp.increaseArpNNoCheck();
						System.out.println("Next Arpeggio");
					}
					updateInterfaceToSelectArp(button);
					changedArp(true);
					return;
				}
				if (activeFunction=="selectarpbank")
				{
					if (button==11)
					{
						System.out.println("Previous Arpeggio bank");
						decreaseMultiArpR();
					}
					if (button==12)
					{
						System.out.println("Next Arpeggio bank");
						increaseMultiArpR();
					}
					updateInterfaceToActiveArpBankSelection(button);
					device.updatebyteButtonsLedStatus(buttonsLedStatus);//update buttons LEDs
					// After a bank change, the selected arpeggio moves to the first arpeggio of
					// the new bank.
					userDataArp.setArpN(userDataArp.getMultiArpR()); //"move" the pointer to the first pad of current bank
					changedArp(false); //update the rest 
					updatePlayOnWhichChords();
					device.updateAllLeds();	
				}														
			}		
			/*Damper pedal 1*/
			if (button==5)
		    {
				if (userData.getDamperPedal1Pressed()==true)
				{
					System.out.println("ChordsAuto OFF");
					userData.setDamperPedal1Pressed(false);
					buttonsLedStatus[5]=0;//turn off led status								
					daw.sustain1pressed=false;
					daw.FourNotesChordOff(false);
				}
				else
				{
					System.out.println("ChordsAuto ON");
					userData.setDamperPedal1Pressed(true);
					buttonsLedStatus[5]=But5susChInd;//set led to max brightness
					daw.sustain1pressed=true;
				}
				device.updatebyteButtonsLedStatus(buttonsLedStatus);//update buttons LEDs
				device.updateAllLeds();//update LEDs 
			}
			/*Damper pedal 2*/
			if (button==15)
		    {
		    	// A pedal 2 toggle is refused while pedal 2 is being reset.
		    	// updateDamperPedal2LedStatus keeps its LED lit during that time.
		    	if (daw.damperPedal2BeingResetted==true)
		    	{
		    		System.err.println("Cannot modify the Pedal 2 during reset");
		    	}
		    	else
		    	{
			    	if (userData.getDamperPedal2Pressed()==true)
					{
						System.out.println("Sustain Pedal Arpeggios OFF");
						daw.DamperPedal2Off();
						buttonsLedStatus[15]=0;//turn off led status
					}
					else
					{
						System.out.println("Sustain Pedal Arpeggios ON");
						daw.DamperPedal2On();
						buttonsLedStatus[15]=But15susAInd;//set led to max brightness
					}
					device.updatebyteButtonsLedStatus(buttonsLedStatus);//update buttons LEDs
					device.updateAllLeds();//update LEDs 		    		
		    	}

			}
			/*Multi-channel chords*/
			if (button==4)
		    {
				retrigChord=false;
	 			// A sounding chord is stopped before the MIDI channels change and retriggered
	 			// after, so it moves to the new channel layout instead of keeping the old one.
	 			if (daw.fourNotesAreAlreadyPlaying==true) //if they are currently playing
				 {
					 daw.FourNotesChordOff(true);//force stop notes
					 retrigChord=true;
				 }				
				if (userData.getChordMultiChannel()==true)
				{
					System.out.println("Chords Multi Channel OFF");	
					System.out.println("The Bass, Tenor, Alto and Soprano are now playing on MIDI channel "+(Global.midiChannelChord1+1));						
					userData.setChordMultiChannel(false);
					buttonsLedStatus[4]=0;//turn off led status							
				}
				else
				{
					System.out.println("Chords Multi Channel ON");	
					System.out.println("The Bass is now playing on MIDI channel "+(Global.midiChannelChord1+1)+"; the Tenor on "+(Global.midiChannelChord2+1)+"; the Alto on "+(Global.midiChannelChord3+1)+"; the Soprano on "+(Global.midiChannelChord4+1));		
					userData.setChordMultiChannel(true);
					buttonsLedStatus[4]=But4multicInd;//set led to max brightness
				}
				daw.updateChordMidiChannels();
				if (retrigChord==true)
			     {
					 daw.retrigFourNotesOn();				 	
			     }				
				device.updatebyteButtonsLedStatus(buttonsLedStatus);//update buttons LEDs
				device.updateAllLeds();//update LEDs						
			}	
			/*Bass and leading tone extra channel*/
			if (button==7)
		    {
				retrigChord=false;
	 			if (daw.fourNotesAreAlreadyPlaying==true) //if they are currently playing
				 {
					 daw.FourNotesChordOff(true);//force stop notes
					 retrigChord=true;
				 }				
				if (userData.getChordExtraBassAndLeadingTone()==true)
				{
					System.out.println("Extra Bass and Leading Tone OFF");								
					userData.setChordExtraBassAndLeadingTone(false);
					buttonsLedStatus[7]=0;//turn off led status							
				}
				else
				{
					System.out.println("Extra Bass and Leading Tone (Soprano) ON");
					System.out.println("The Extra Bass is now playing on MIDI channel "+(Global.midiChannelExtraBass+1));	
					System.out.println("The Extra Leading Tone (Soprano) is now playing on MIDI channel "+(Global.midiChannelExtraLeadingTone+1));										
					userData.setChordExtraBassAndLeadingTone(true);
					buttonsLedStatus[7]=But7XtraInd;//set led to max brightness
				}
				daw.updateChordMidiChannels();
				if (retrigChord==true)
			     {
					 daw.retrigFourNotesOn();				 	
			     }			
				device.updatebyteButtonsLedStatus(buttonsLedStatus);//update buttons LEDs
				device.updateAllLeds();//update LEDs
			}
		}
		public void controllerButtonReleased(int button)
		{
			/*config page activated*/
			if ((button==2) && (activeFunction.equals("configPage"))) //if the user is in the Arpeggio config page
			{
				activeFunction="null";
				updateInterfaceToNull();
				updatePads();
				device.updateAllLeds();				
			}
			/*mode learn*/
			if (((button==0) || (button==1) || (button==9) || (button==10)) && (activeFunction=="setmodelearn"))
		    {
				// This is counted down only while in setmodelearn, matching the increments in
				// controllerButtonPressed. The display is restored and the state returns to null
				// only when the last of the held buttons is released.
				cmterase--;
				if (button==1)
				{
					CC1edit=false;	
				}
				if (button==9)
				{
					CC2edit=false;	
				}		
				if (cmterase==0)
				 {
					noteEdit=false;
					noteEditHasFlipped=false;
					lcdStep=userDataArp.getStep()+1;//restore lcd Display
					device.updatelcdMessageNoBlink(lcdStep);
					updateInterfaceToNull();
					updatePads();
  					activeFunction="null";
				 }
    			if ((cmterase==0) && (iserasing))
				{
				 iserasing=false;
				 device.logo((byte)0);	//turn led logo off
				}
			  
		    }
			/*channel*/
			if ((button==8) && (activeFunction=="selectchannel"))
		    {
  				activeFunction="null";
			  	updateInterfaceToNull();
			  	device.updateAllLeds();
	   			lcdStep=userDataArp.getStep()+1;//restore lcd Display
	   			device.lcdDisplay(lcdStep,false);
		    }
			/*chords page*/
			if ((button==6) && (activeFunction=="playmode"))
			{
				activeFunction="null";
				updatePads();//restore pad colors
				updateInterfaceToNull();//restore other colors
				device.update1to16bytePadLedsStatus(padsLeds);//update the 1 to 16 led section of Arabx64
				device.updateAllLeds();//update the whole led section
				lcdStep=userDataArp.getStep()+1;//restore lcd step display
				device.lcdDisplay(lcdStep,false);
				//make sure any chord played stops
				if (degreePressed>0)
				{
				// Pads still held when play mode ends would never send their release to chordOff,
				// so the count is cleared and the chord stopped here.
				degreePressed=0;
				daw.resetFourNotesChordsQties();
				daw.FourNotesChordOff(false);
				}		
			}
			/*octave*/	
			if ((button>=16) && (button<=18) && (activeFunction=="selectoctave"))
		    {
				activeFunction="null";
				updateInterfaceToNull();
				device.updateAllLeds();
		    }
			/*select bank*/	
			if ((button==3) && (activeFunction=="selectarpbank"))
		    {
				activeFunction="null";
				arpSelected=false;
				selectedArpToCopy=-1;
				updatePads();//restore pads display
				device.update1to16bytePadLedsStatus(padsLeds);//update the 1 to 16 led section of Arabx64

				updateInterfaceToNull();
				device.updatelcdMessageNoBlink(lcdStep);//restore lcd display
				device.updateAllLeds();//restore all leds
			}
			/*select and/or automatically play Arpeggios*/	
			if ((button==11) ||(button==12))
		    {
				if (activeFunction=="selectarpeggio")
				{
				activeFunction="null";
				arpSelected=false;
				selectedArpToCopy=-1;				
				updateInterfaceToNull();

				}
				if (activeFunction=="selectarpbank")
				{
					// While the arp-bank button is still held, releasing an arrow only restores
					// its own colour. The bank view stays up until button 3 is released.
					buttonsLedStatus[button]=77;//set led back to grey				
					device.updatebyteButtonsLedStatus(buttonsLedStatus);//update leds

				}
				if ((activeFunction=="null") || (activeFunction=="selectarpbank"))
				{
					lcdStep=userDataArp.getStep()+1;//restore lcd display
					device.updatelcdMessageNoBlink(lcdStep);
					device.updateAllLeds();
				}
			}			
		}
		public void controllerKnob1Turned(int Value)
		{
			/*Record and send the Arpeggio CC1 for the current channel*/
			userDataArp.writeArpCCTable(Util.toByte(Value,"Mode2 padKontrolKnob1Turned)"),1,userData.getManuArpChannelMode2());
			// Turning a knob records and sends the CC straight away and switches the learn mode to
			// CC1, whatever mode was active.
			userData.setModeLearn("CC1"); //mode learn  CC1 from KontrolKnob event, even if this would be in another mode
			System.out.println("Arpeggio CC1");	
			updateModeLearnBlink(); //to show the mode learn CC1 is pressed			
			device.updatebyteButtonsLedStatus(buttonsLedStatus);
			updatePads();
			// The CC is sent on the current manual arp channel using that channel's CC1 controller
			// number.
			daw.sendCC1(userData.getManuArpChannelMode2(),Util.toByte(Value,"Mode2 padKontrolKnob1Turned Value"),userDataArp.getCC1CC(userData.getManuArpChannelMode2()));//send Arpeggio channel manual CC
		}
		public void controllerKnob2Turned(int Value)
		{
			/*Record and send the Arpeggio CC2 for the current channel*/
			userDataArp.writeArpCCTable(Util.toByte(Value,"Mode2 padKontrolKnob2Turned)"),2,userData.getManuArpChannelMode2());
			userData.setModeLearn("CC2"); //mode learn  CC2 from KontrolKnob event, even if this would be in another mode
			System.out.println("Arpeggio CC2");		
			updateModeLearnBlink(); //to show the mode learn CC2 is pressed
			device.updatebyteButtonsLedStatus(buttonsLedStatus);
			updatePads();
			daw.sendCC2(userData.getManuArpChannelMode2(),Util.toByte(Value,"Mode2 padKontrolKnob1Turned Value"),userDataArp.getCC2CC(userData.getManuArpChannelMode2()));//send Arpeggio channel manual CC
		}
		public void controllerStripValue(int Value)
		 {

		 }
		public void controllerStripPressed(int Value)
		 {

		}
		public void controllerXYPad(int X, int Y)
		{

		}
		public void controllerEncoderTurned(int direction)
		{
			/*select step*/
			if (activeFunction.equals("null"))
			{
				if (direction==1)
				{
					userDataArp.setStep(userDataArp.getStep()+1);
		   			System.out.println("Next Arpeggio Step");
		   		}
		 		if (direction==-1)
		   		{
					userDataArp.setStep(userDataArp.getStep()-1);	   				
		   			System.out.println("Previous Arpeggio Step");
		   		}
		   		changedStep();	
		   		return;	
			}
			if (activeFunction.equals("configPage"))
			{
				// In the config page, the encoder moves the step but redraws only the steps
				// and config page, without the note pads.
				if (direction==1)
				{
					userDataArp.setStep(userDataArp.getStep()+1);
		   			System.out.println("Next Arpeggio Step");
		   		}
		 		if (direction==-1)
		   		{
					userDataArp.setStep(userDataArp.getStep()-1);	   				
		   			System.out.println("Previous Arpeggio Step");
		   		}
		   		changedStepInConfigPage();
		   		updateConfigPage();
		   		device.updateConfigPage16pads(configPage);
		   		device.updateAllLeds();	 				
		   		return;
			}
		   /*select chord bank*/	
		   if (activeFunction.equals("playmode"))
		   {

			  if (direction==1)
		      {
			    userDataChords.increaseChordBankN();

		      }
		      else
		      {
			 	userDataChords.decreaseChordBankN();
		      }
			  changedChordBank();
		   return;
		   }
			/*Manual channel*/
			if (activeFunction.equals("selectchannel"))
			{
			 if (direction==1)
		     {
			    userData.increaseManuArpChannelMode2();
			 }
		     else
		     {
				userData.decreaseManuArpChannelMode2();
		     }
		        // false keeps the chosen channel and only moves the displayed octave or row to
		        // show its notes.
		        autoSelectCurrentOctaveOrDrumRow(false);//Re-adjust the visual octave
				device.updatelcdDisplayBlink(userData.getManuArpChannelMode2()+1);//show in lcd the current manual Arp channel
				System.out.println("Arpeggio channel selected:"+(userData.getManuArpChannelMode2()+1)+" (MIDI channel "+(daw.midiChannelArp[userData.getManuArpChannelMode2()]+1)+")");
				updatePads();//restore pads display according to octave playing
			}
			/*Probabilities of notes*/
			if (activeFunction.equals("recordingNoteOrCCOrDrumNote"))
			{
				// Probability editing works only while the pad that started recording is held, and
				// only if that press actually wrote a note. Erased notes and skipped zero-velocity
				// presses leave isWritting false.
				if (isWritting)
				{
					if (direction==1)
			     	{						 
						 if (userData.getModeLearn().equals("Notes"))
						 {

						 	byte proba=userDataArp.getlastArpTableProbability(userData.getManuArpChannelMode2());
							// The value moves in steps of 5 and stays within 0..100. A new note is
							// written with 100, so values stay multiples of 5.
							if (proba<100)
							{
								proba=(byte)(proba+5);
								userDataArp.updateArpTableNoteProbability(userData.getManuArpChannelMode2(),proba);
								device.lcdDisplay(proba,false);
								System.out.println("Increasing the probability of this note to "+proba+"%");									
							}	
						 }	
						if (userData.getModeLearn().equals("Scalenotes"))
						 {

						 	byte proba=userDataArp.getlastscaleArpTableProbability(userData.getManuArpChannelMode2());
							if (proba<100)
							{
								proba=(byte)(proba+5);
								userDataArp.updatescaleArpTableNoteProbability(userData.getManuArpChannelMode2(),proba);
								device.lcdDisplay(proba,false);
								System.out.println("Increasing the probability of this scale note to "+proba+"%");									
							}	
						 }							
						 if (userData.getModeLearn().equals("Drum"))
						 {
						 	/*draw probability*/
						 	byte proba=userDataArp.getlastArpDrumTableProbability();
							if (proba<100)
							{
								proba=(byte)(proba+5);
								userDataArp.updateArpDrumTableNoteProbability(proba);					
								device.lcdDisplay(proba,false);	
								System.out.println("Increasing the probability of this Drum note to "+proba+"%");											
							}						 
						 }
				             
			        }
			        else
			        {
						 
				       if (userData.getModeLearn().equals("Notes"))
						 {

						 	byte proba=userDataArp.getlastArpTableProbability(userData.getManuArpChannelMode2());
							// Checking for at least 5 keeps the byte from going below 0 after
							// subtracting 5.
							if (proba>=5)
							{
								proba=(byte)(proba-5);
								userDataArp.updateArpTableNoteProbability(userData.getManuArpChannelMode2(),proba);						
								device.lcdDisplay(proba,false);	
								System.out.println("Decreasing the probability of this note to "+proba+"%");										
							}
							
						 }
						if (userData.getModeLearn().equals("Scalenotes"))
						 {

						 	byte proba=userDataArp.getlastscaleArpTableProbability(userData.getManuArpChannelMode2());
							if (proba>=5)
							{
								proba=(byte)(proba-5);
								userDataArp.updatescaleArpTableNoteProbability(userData.getManuArpChannelMode2(),proba);						
								device.lcdDisplay(proba,false);	
								System.out.println("Decreasing the probability of this scale note to "+proba+"%");										
							}							
						 }							 
				    	  if (userData.getModeLearn().equals("Drum"))
						  {
						 	/*draw probability*/
						 	byte proba=userDataArp.getlastArpDrumTableProbability();
							if (proba>=5)
							{
								proba=(byte)(proba-5);
								userDataArp.updateArpDrumTableNoteProbability(proba);					
								device.lcdDisplay(proba,false);
								System.out.println("Decreasing the probability of this Drum note to "+proba+"%");										
							}							
						  }										
			         }	
		        }
			}
			if (activeFunction.equals("setmodelearn"))
			{
				if (CC1edit)
				{
					System.out.println("Changing the CC number for CC1");									
				 if (direction==-1)
		   	     {
				    userDataArp.decreaseCC1(userData.getManuArpChannelMode2());
				 }	
		 		 if (direction==1)
		  	     {
					 userDataArp.increaseCC1(userData.getManuArpChannelMode2());
				 }				
				 device.lcdDisplayBlink(userDataArp.getCC1CC(userData.getManuArpChannelMode2()),false); //show in lcd the current CC1 number
				}	
				if (CC2edit)
				{
					System.out.println("Changing the CC number for CC2");									
				 if (direction==-1)
			      {
				    userDataArp.decreaseCC2(userData.getManuArpChannelMode2());
				 }	
				 if (direction==1)
			     {
					userDataArp.increaseCC2(userData.getManuArpChannelMode2());
				 }				
				 device.lcdDisplayBlink(userDataArp.getCC2CC(userData.getManuArpChannelMode2()),false); //show in lcd the current CC2 number						
				}																		
			}		
					    	     				 
		}
		public void controllerXYPadPressure(int pressure)
		 {
		}
		public void controllerSustainPedal(int direction)
		{
		 }
		public void controllerPolyphonicAftertouch(int Pad,byte Value){}
		
		/*Multi arp & auto trig lcd functions*/
		public void increaseMultiArpR()
		{
		userDataArp.increaseMultiArpR(false);	
		}
		public void decreaseMultiArpR()
		{
		userDataArp.decreaseMultiArpR(false);		
		}
		/*----------Mode learn and Multi Arp info---------*/
		public void updateModeLearnBlink()
		{
		updateIsArpFull();
		updateIsCC1Full();
		updateIsCC2Full();
		updateIsDrumFull();
			if (device.nbPadLayout==64)
			{
				  device.update32_28_24_20bytePadLedsStatus(pads32_28_24_20);//graphics
			}
		}
		/**
		 * Turns a pad on the 16-pad config page into a config position 0..11, skipping every
		 * fourth pad. Pads 1-3 give 0-2, 5-7 give 3-5, 9-11 give 6-8 and 13-15 give 9-11. Pads 4,
		 * 8, 12 and 16 do nothing.
		 */
		void configPage16(int p)//p is the pad pressed's number
		{
			if ((p>=1) && (p<=3))
			{
			 configPage((p-1));
			}
			if ((p>=5) && (p<=7))
			{
			 configPage((p-2));
			}
			if ((p>=9) && (p<=11))
			{
			 configPage((p-3));
			}
			if ((p>=13) && (p<=15))
			{
			 configPage((p-4));
			}						
		}
		/**
		 * This is the same mapping for pads 17..31 on the 64 layout. Pads 20, 24, 28 and 32 are
		 * skipped because they act as the mode-learn buttons. The pads work only while no other
		 * function is active.
		 */
		void configPage64(int p)//p is the pad pressed's number
		{
			 if (activeFunction=="null")
				{
					if ((p>=17) && (p<=19))
					{
					 configPage((p-17));
					}
					if ((p>=21) && (p<=23))
					{
					 configPage((p-18));
					}
					if ((p>=25) && (p<=27))
					{
					 configPage((p-19));
					}
					if ((p>=29) && (p<=31))
					{
					 configPage((p-20));
					}						
				}
		}
		/**
		 * Config positions are as follows. 0, 3, 6 and 9 set the gate to 100%, 75%, 50% and 25%
		 * (selector codes 4, 3, 2 and 1). 1, 4, 7, 8, 10 and 11 set the time signature. 2 cycles
		 * accent only, content only and the end loop marker. 5 steps velocity randomization. A
		 * gate can be chosen only on a step without an end loop marker, not marked content only
		 * for the current learn mode, and not in CC learn modes.
		 */
		void configPage(int p)//p is the pad pressed's position
		{
				/*------------Please note that this update method is exclusive, as only one config function can be enabled at a time------*/
				if ((p==0) && !userDataArp.arpEndLoopMarkerNstepIsFull() && !(userDataArp.getarpSKIPStepnotesMarker() && (userData.getModeLearn().equals("Notes") || userData.getModeLearn().equals("Scalenotes"))) && !(userDataArp.getarpSKIPStepdrumnotesMarker() && userData.getModeLearn().equals("Drum")) && !userData.getModeLearn().equals("CC1") && !userData.getModeLearn().equals("CC2")) //Gate selector
				{
					userData.setGateSelector((byte) 4);
					userDataArp.writeGateNoteLenght((byte) 4);
					System.out.println("Selecting a notes gate length of 100%");
				}
				
					// Time signature 1 (1/32) allows only the 100% gate, so 50%, 25% and 75% are
					// skipped. Time signature 3 (1/16) also blocks 25% and 75%. updateConfigPage
					// greys out the same pads.
					if (userDataArp.getArpIsRespondingToTimeSignature()!=1)
					{
						if ((p==6) && !userDataArp.arpEndLoopMarkerNstepIsFull() && !(userDataArp.getarpSKIPStepnotesMarker() && (userData.getModeLearn().equals("Notes") || userData.getModeLearn().equals("Scalenotes"))) && !(userDataArp.getarpSKIPStepdrumnotesMarker() && userData.getModeLearn().equals("Drum")) && !userData.getModeLearn().equals("CC1") && !userData.getModeLearn().equals("CC2")) //Gate selector
						{
							userData.setGateSelector((byte) 2);
							userDataArp.writeGateNoteLenght((byte) 2);
							System.out.println("Selecting a notes gate length of 50%");
						}
						if (userDataArp.getArpIsRespondingToTimeSignature()!=3)
						{
							if ((p==9) && !userDataArp.arpEndLoopMarkerNstepIsFull() && !(userDataArp.getarpSKIPStepnotesMarker() && (userData.getModeLearn().equals("Notes") || userData.getModeLearn().equals("Scalenotes"))) && !(userDataArp.getarpSKIPStepdrumnotesMarker() && userData.getModeLearn().equals("Drum")) && !userData.getModeLearn().equals("CC1") && !userData.getModeLearn().equals("CC2")) //Gate selector
							{
								userData.setGateSelector((byte) 1);
								userDataArp.writeGateNoteLenght((byte) 1);
								System.out.println("Selecting a notes gate length of 25%");
							}
							if ((p==3) && !userDataArp.arpEndLoopMarkerNstepIsFull() && !(userDataArp.getarpSKIPStepnotesMarker() && (userData.getModeLearn().equals("Notes") || userData.getModeLearn().equals("Scalenotes"))) && !(userDataArp.getarpSKIPStepdrumnotesMarker() && userData.getModeLearn().equals("Drum")) && !userData.getModeLearn().equals("CC1") && !userData.getModeLearn().equals("CC2")) //Gate selector
							{
								userData.setGateSelector((byte) 3);
								userDataArp.writeGateNoteLenght((byte) 3);
								System.out.println("Selecting a notes gate length of 75%");
							}	
						}
					}
								
										
				if (p==10)//1/32 binary -> 8 notes per quarter note
				{		
					userDataArp.setArpIsRespondingToTimeSignature((byte) 1);
					userDataArp.correctArpGateLength(1);					 
					System.out.println("Selecting Arpeggio Time signature: 1/32 (binary) - 8 notes per quarter note");	
				}
				if (p==11)//1/24 ternary -> 6 notes per quarter note			
				{
					userDataArp.setArpIsRespondingToTimeSignature((byte) 2);
					System.out.println("Selecting Arpeggio Time signature: 1/24 (ternary) - 6 notes per quarter note");	
				}
				if (p==7)//1/16 binary -> 4 notes per quarter note			
				{				
					userDataArp.setArpIsRespondingToTimeSignature((byte) 3);
					userDataArp.correctArpGateLength(3);					
					System.out.println("Selecting Arpeggio Time signature: 1/16 (binary) - 4 notes per quarter note");	
				}
				if (p==8)//1/12 ternary -> 3 notes per quarter note									
				{		
					userDataArp.setArpIsRespondingToTimeSignature((byte) 4);
					System.out.println("Selecting Arpeggio Time signature: 1/12 (ternary) - 3 notes per quarter note");	
				}	
				if (p==4)//1/8 binary ->2 notes per quarter note									
				{				
					userDataArp.setArpIsRespondingToTimeSignature((byte) 5);
					System.out.println("Selecting Arpeggio Time signature: 1/8 (binary) - 2 notes per quarter note");		
				}	
				if (p==1)//1/4 binary ->quarter notes							
				{				
					userDataArp.setArpIsRespondingToTimeSignature((byte) 6);
					System.out.println("Selecting Arpeggio Time signature: 1/4 (binary) - quarter notes");	
				}
				// This runs after any time-signature press, so that a gate selector that has
				// become disallowed is moved to an allowed value before the page is redrawn.
				correctGateSelector(); //if the time signature has changed, this has to be corrected


										

				// When the step holds content for the current learn mode, the cycle is none, then
				// accent only, then content only, then none again. An empty step behaves
				// differently depending on where it sits in the loop, as handled below.
				if (p==2)//accent only / content only / endloop marker
				{
					if ((userData.getModeLearn().equals("Notes")) || (userData.getModeLearn().equals("Scalenotes")))										
					{
					   if (userDataArp.arpTableNandSArpNstepIsFull(userDataArp.step))
					   {
					   	   if ((userDataArp.getarpSKIPnotesMarker()==false) && (userDataArp.getarpSKIPStepnotesMarker()==false))
						   {
							  userDataArp.setarpSKIPnotesMarker(true,userData.getGateSelector());
							  System.out.println("Accent only - For this step, the notes will be ignored in the loop, but not the accent itself - Isorhythm functionality");	

						   }
						   else if (userDataArp.getarpSKIPnotesMarker()==true)
						   {
						   	  userDataArp.setarpSKIPnotesMarker(false,userData.getGateSelector());
							  userDataArp.setarpSKIPStepnotesMarker(true);				   	  	
							  System.out.println("Content only - For this step, the accent will be ignored in the loop, but not the notes - Isorhythm functionality");	
						   }
						   else if (userDataArp.getarpSKIPStepnotesMarker()==true)
						   {
						   	  	userDataArp.setarpSKIPStepnotesMarker(false);
								System.out.println("For this step, both notes and accent will be considered");	
						   }					   	  	
					   }						
					   else
					   {	
					   			// Past the end of the loop, a press only adds accent only, and
					   			// only when the step has no end loop marker. Pressing again here
					   			// does not remove it.
					   			if (userDataArp.getStep()>=userDataArp.getArpTableStpQty())	//exceeding the loop			   	
							   {
							        if (userDataArp.getarpSKIPnotesMarker()==false && !userDataArp.arpEndLoopMarkerNstepIsFull()) //we don't want to loose this information on an endloop marker if there was one
								    {
								  	  userDataArp.setarpSKIPnotesMarker(true,userData.getGateSelector());	
								  	  userDataArp.cleanArpEndLoopMarkerBeforeCurrentStep();	     
									  System.out.println("Accent only - For this step, adding an accent wihtout notes - Isorhythm functionality");				  		
								    }						   	
							   }
							   else
							   {
								   // On the last step of the loop, the cycle is none, then accent
								   // only, then end loop marker, then none. The end loop marker is
								   // written only if the step has no CC or drum content or
								   // markers, because those already keep the loop this long.
								   if (userDataArp.getStep()==userDataArp.getArpTableStpQty()-1)//last step
								   {
								   		 if ((userDataArp.getarpSKIPnotesMarker()==false) && !userDataArp.arpEndLoopMarkerNstepIsFull()) //we don't want to loose this information on an endloop marker if there was one
									     {
										   userDataArp.setarpSKIPnotesMarker(true,userData.getGateSelector());	
										   userDataArp.cleanArpEndLoopMarkerBeforeCurrentStep();
										   System.out.println("Accent only - For this step, adding an accent wihtout notes - Isorhythm functionality");							   			
									     }
									   else if (userDataArp.getarpSKIPnotesMarker()==true)//add endloop if no CC or drums
									   {
										  // Other tracks on this step already hold the loop
										  // length, so only the accent is removed.
										  if (userDataArp.arpTableCC1ArpNstepIsFull(userDataArp.step) || userDataArp.arpTableCC2ArpNstepIsFull(userDataArp.step) || userDataArp.arpDrumTableArpNstepIsFull(userDataArp.step) || userDataArp.getarpSKIPCC1Marker() || userDataArp.getarpSKIPCC2Marker() || userDataArp.getarpSKIPdrumnotesMarker())
										  {
										  	userDataArp.setarpSKIPnotesMarker(false,userData.getGateSelector());
										  	System.out.println("Removing the accent only");	
										  }
										  else
										  {
										   userDataArp.setarpSKIPnotesMarker(false,userData.getGateSelector());
										   userDataArp.writeArpEndLoopMarker();
										   System.out.println("Removing the accent only");	
										   System.out.println("Writting an endloop marker on this step (loop will be extended until this step even if there are no notes or CC or drum notes before");								   			
									      }
									   }	

								   	 else if (userDataArp.arpEndLoopMarkerNstepIsFull()==true)
								   	 {
								   	 	userDataArp.eraseArpEndLoopMarker();
							   	 		System.out.println("Erasing the endloop marker");
								   	 }
								 									   	
								   }
								   else
								   {
							  		  // Inside the loop on an empty step, this simply toggles
							  		  // accent only.
							  		  if (userDataArp.getarpSKIPnotesMarker()==false)
									  {
									 	 userDataArp.setarpSKIPnotesMarker(true,userData.getGateSelector());
										 System.out.println("Accent only - For this step, adding an accent wihtout notes - Isorhythm functionality");		
									  }
									  else
									  {
									 	 userDataArp.setarpSKIPnotesMarker(false,userData.getGateSelector());
							  			 System.out.println("Removing the accent only");
									  }		   							   	  							
								   }
	
							   }	
					    }											
					}

					if (userData.getModeLearn().equals("CC1"))
					{
					   if (userDataArp.arpTableCC1ArpNstepIsFull(userDataArp.step))
					   {
					   	   if ((userDataArp.getarpSKIPCC1Marker()==false) && (userDataArp.getarpSKIPStepCC1Marker()==false))
						   {
							  userDataArp.setarpSKIPCC1Marker(true);
							  System.out.println("Accent only - For this step, the CC1 messages will be ignored in the loop, but not the accent itself - Isorhythm functionality");	

						   }
						   else if (userDataArp.getarpSKIPCC1Marker()==true)
						   {
						   	  userDataArp.setarpSKIPCC1Marker(false);
							  userDataArp.setarpSKIPStepCC1Marker(true);				   	  	
							  System.out.println("Content only - For this step, the accent will be ignored in the loop, but not the CC1 messages - Isorhythm functionality");	
						   }
						   else if (userDataArp.getarpSKIPStepCC1Marker()==true)
						   {
						   	  	userDataArp.setarpSKIPStepCC1Marker(false);
								System.out.println("For this step, both CC1 messages and accent will be considered");	
						   }					   	  	
					   }						
					   else
					   {	
					   			if (userDataArp.getStep()>=userDataArp.getArpTableStpQty())	//exceeding the loop			   	
							   {
							        if (userDataArp.getarpSKIPCC1Marker()==false && !userDataArp.arpEndLoopMarkerNstepIsFull()) //we don't want to loose this information on an endloop marker if there was one
								    {
								  	  userDataArp.setarpSKIPCC1Marker(true);	
								  	  userDataArp.cleanArpEndLoopMarkerBeforeCurrentStep();	     
									  System.out.println("Accent only - For this step, adding an accent wihtout CC1 messages - Isorhythm functionality");				  		
								    }						   	
							   }
							   else
							   {
								   if (userDataArp.getStep()==userDataArp.getArpTableStpQty()-1)//last step
								   {
								   		 if ((userDataArp.getarpSKIPCC1Marker()==false) && !userDataArp.arpEndLoopMarkerNstepIsFull()) //we don't want to loose this information on an endloop marker if there was one
									     {
										   userDataArp.setarpSKIPCC1Marker(true);	
										   userDataArp.cleanArpEndLoopMarkerBeforeCurrentStep();
										   System.out.println("Accent only - For this step, adding an accent wihtout CC1 messages - Isorhythm functionality");							   			
									     }
									   else if (userDataArp.getarpSKIPCC1Marker()==true)//add endloop if no notes, CC2 or drums
									   {
										  if (userDataArp.arpTableNandSArpNstepIsFull(userDataArp.step) || userDataArp.arpTableCC2ArpNstepIsFull(userDataArp.step) || userDataArp.arpDrumTableArpNstepIsFull(userDataArp.step) || userDataArp.getarpSKIPnotesMarker() || userDataArp.getarpSKIPCC2Marker() || userDataArp.getarpSKIPdrumnotesMarker())
										  {
										  	userDataArp.setarpSKIPCC1Marker(false);
										  	System.out.println("Removing the accent only");	
										  }
										  else
										  {
										   userDataArp.setarpSKIPCC1Marker(false);
										   userDataArp.writeArpEndLoopMarker();
										   System.out.println("Removing the accent only");	
										   System.out.println("Writting an endloop marker on this step (loop will be extended until this step even if there are no notes or CC or drum notes before");								   			
									      }
									   }

								   	 else if (userDataArp.arpEndLoopMarkerNstepIsFull()==true)
								   	 {
								   	 	userDataArp.eraseArpEndLoopMarker();
							   	 		System.out.println("Erasing the endloop marker");
								   	 }								 									   	
								   }
								   else
								   {
							  		  if (userDataArp.getarpSKIPCC1Marker()==false)
									  {
									 	 userDataArp.setarpSKIPCC1Marker(true);
										 System.out.println("Accent only - For this step, adding an accent wihtout CC1 messages - Isorhythm functionality");		
									  }
									  else
									  {
									 	 userDataArp.setarpSKIPCC1Marker(false);
							  			 System.out.println("Removing the accent only");
									  }		   							   	  							
								   }
	
							   }	
					    }										
					}
					
					if (userData.getModeLearn().equals("CC2"))
					{
					   if (userDataArp.arpTableCC2ArpNstepIsFull(userDataArp.step))
					   {
					   	   if ((userDataArp.getarpSKIPCC2Marker()==false) && (userDataArp.getarpSKIPStepCC2Marker()==false))
						   {
							  userDataArp.setarpSKIPCC2Marker(true);
							  System.out.println("Accent only - For this step, the CC2 messages will be ignored in the loop, but not the accent itself - Isorhythm functionality");	

						   }
						   else if (userDataArp.getarpSKIPCC2Marker()==true)
						   {
						   	  userDataArp.setarpSKIPCC2Marker(false);
							  userDataArp.setarpSKIPStepCC2Marker(true);				   	  	
							  System.out.println("Content only - For this step, the accent will be ignored in the loop, but not the CC2 messages - Isorhythm functionality");	
						   }
						   else if (userDataArp.getarpSKIPStepCC2Marker()==true)
						   {
						   	  	userDataArp.setarpSKIPStepCC2Marker(false);
								System.out.println("For this step, both CC2 messages and accent will be considered");	
						   }					   	  	
					   }						
					   else
					   {	
					   			if (userDataArp.getStep()>=userDataArp.getArpTableStpQty())	//exceeding the loop			   	
							   {
							        if (userDataArp.getarpSKIPCC2Marker()==false && !userDataArp.arpEndLoopMarkerNstepIsFull()) //we don't want to loose this information on an endloop marker if there was one
								    {
								  	  userDataArp.setarpSKIPCC2Marker(true);	
								  	  userDataArp.cleanArpEndLoopMarkerBeforeCurrentStep();	     
									  System.out.println("Accent only - For this step, adding an accent wihtout CC2 messages - Isorhythm functionality");				  		
								    }						   	
							   }
							   else
							   {
								   if (userDataArp.getStep()==userDataArp.getArpTableStpQty()-1)//last step
								   {
								   		 if ((userDataArp.getarpSKIPCC2Marker()==false) && !userDataArp.arpEndLoopMarkerNstepIsFull()) //we don't want to loose this information on an endloop marker if there was one
									     {
										   userDataArp.setarpSKIPCC2Marker(true);	
										   userDataArp.cleanArpEndLoopMarkerBeforeCurrentStep();
										   System.out.println("Accent only - For this step, adding an accent wihtout CC2 messages - Isorhythm functionality");							   			
									     }
									   else if (userDataArp.getarpSKIPCC2Marker()==true)//add endloop if no notes, CC1 or drums
									   {
										  if (userDataArp.arpTableNandSArpNstepIsFull(userDataArp.step) || userDataArp.arpTableCC1ArpNstepIsFull(userDataArp.step) || userDataArp.arpDrumTableArpNstepIsFull(userDataArp.step) || userDataArp.getarpSKIPnotesMarker() || userDataArp.getarpSKIPCC1Marker() || userDataArp.getarpSKIPdrumnotesMarker())
										  {
										  	userDataArp.setarpSKIPCC2Marker(false);
										  	System.out.println("Removing the accent only");	
										  }
										  else
										  {
										   userDataArp.setarpSKIPCC2Marker(false);
										   userDataArp.writeArpEndLoopMarker();
										   System.out.println("Removing the accent only");	
										   System.out.println("Writting an endloop marker on this step (loop will be extended until this step even if there are no notes or CC or drum notes before");								   			
									      }

									   }

								   	 else if (userDataArp.arpEndLoopMarkerNstepIsFull()==true)
								   	 {
								   	 	userDataArp.eraseArpEndLoopMarker();
							   	 		System.out.println("Erasing the endloop marker");
								   	 }																							 									   	
								   }
								   else
								   {
							  		  if (userDataArp.getarpSKIPCC2Marker()==false)
									  {
									 	 userDataArp.setarpSKIPCC2Marker(true);
										 System.out.println("Accent only - For this step, adding an accent wihtout CC2 messages - Isorhythm functionality");		
									  }
									  else
									  {
									 	 userDataArp.setarpSKIPCC2Marker(false);
							  			 System.out.println("Removing the accent only");
									  }		   							   	  							
								   }
	
							   }	
					    }										
					}					
					
					if (userData.getModeLearn().equals("Drum"))
					{
					   if (userDataArp.arpDrumTableArpNstepIsFull(userDataArp.step))
					   {
					   	   if ((userDataArp.getarpSKIPdrumnotesMarker()==false) && (userDataArp.getarpSKIPStepdrumnotesMarker()==false))
						   {
							  userDataArp.setarpSKIPdrumnotesMarker(true,userData.getGateSelector());
							  System.out.println("Accent only - For this step, the Drum notes will be ignored in the loop, but not the accent itself - Isorhythm functionality");	

						   }
						   else if (userDataArp.getarpSKIPdrumnotesMarker()==true)
						   {
						   	  userDataArp.setarpSKIPdrumnotesMarker(false,userData.getGateSelector());
							  userDataArp.setarpSKIPStepdrumnotesMarker(true);				   	  	
							  System.out.println("Content only - For this step, the accent will be ignored in the loop, but not the Drum notes - Isorhythm functionality");	
						   }
						   else if (userDataArp.getarpSKIPStepdrumnotesMarker()==true)
						   {
						   	  	userDataArp.setarpSKIPStepdrumnotesMarker(false);
								System.out.println("For this step, both Drum notes and accent will be considered");	
						   }					   	  	
					   }						
					   else
					   {	
					   			if (userDataArp.getStep()>=userDataArp.getArpTableStpQty())	//exceeding the loop			   	
							   {
							        if (userDataArp.getarpSKIPdrumnotesMarker()==false && !userDataArp.arpEndLoopMarkerNstepIsFull()) //we don't want to loose this information on an endloop marker if there was one
								    {
								  	  userDataArp.setarpSKIPdrumnotesMarker(true,userData.getGateSelector());	
								  	  userDataArp.cleanArpEndLoopMarkerBeforeCurrentStep();	     
									  System.out.println("Accent only - For this step, adding an accent wihtout Drum notes - Isorhythm functionality");				  		
								    }						   	
							   }
							   else
							   {
								   if (userDataArp.getStep()==userDataArp.getArpTableStpQty()-1)//last step
								   {
								   		 if ((userDataArp.getarpSKIPdrumnotesMarker()==false) && !userDataArp.arpEndLoopMarkerNstepIsFull()) //we don't want to loose this information on an endloop marker if there was one
									     {
										   userDataArp.setarpSKIPdrumnotesMarker(true,userData.getGateSelector());	
										   userDataArp.cleanArpEndLoopMarkerBeforeCurrentStep();
										   System.out.println("Accent only - For this step, adding an accent wihtout Drum notes - Isorhythm functionality");							   			
									     }
									   else if (userDataArp.getarpSKIPdrumnotesMarker()==true)//add endloop if no CC or Notes
									   {
										  if (userDataArp.arpTableNandSArpNstepIsFull(userDataArp.step) || userDataArp.arpTableCC1ArpNstepIsFull(userDataArp.step) || userDataArp.arpTableCC2ArpNstepIsFull(userDataArp.step) || userDataArp.getarpSKIPnotesMarker() || userDataArp.getarpSKIPCC1Marker() || userDataArp.getarpSKIPCC2Marker())
										  {
										  	userDataArp.setarpSKIPdrumnotesMarker(false,userData.getGateSelector());
										  	System.out.println("Removing the accent only");	
										  }
										  else
										  {
										   userDataArp.setarpSKIPdrumnotesMarker(false,userData.getGateSelector());
										   userDataArp.writeArpEndLoopMarker();
										   System.out.println("Removing the accent only");	
										   System.out.println("Writting an endloop marker on this step (loop will be extended until this step even if there are no notes or CC or drum notes before");								   			
									      }

									   }

								   	 else if (userDataArp.arpEndLoopMarkerNstepIsFull()==true)
								   	 {
								   	 	userDataArp.eraseArpEndLoopMarker();
							   	 		System.out.println("Erasing the endloop marker");
								   	 }																							 									   	
								   }
								   else
								   {
							  		  if (userDataArp.getarpSKIPdrumnotesMarker()==false)
									  {
									 	 userDataArp.setarpSKIPdrumnotesMarker(true,userData.getGateSelector());
										 System.out.println("Accent only - For this step, adding an accent wihtout Drum notes  - Isorhythm functionality");		
									  }
									  else
									  {
									 	 userDataArp.setarpSKIPdrumnotesMarker(false,userData.getGateSelector());
							  			 System.out.println("Removing the accent only");
									  }		   							   	  							
								   }
	
							   }	
					    }										
					}	
					
					updateStepsStatus();				 
				}
				if (p==5) //velocity randomization
				  {
				    
					 if ((userData.getModeLearn().equals("Notes")) || (userData.getModeLearn().equals("Scalenotes")))//Manual Notes Mode
					    {
							userDataArp.increasenotesVelocityHumanizaton(userData.getManuArpChannelMode2());
							System.out.println("Notes Velocity Randomization for this Arpeggio and the current channel set to "+userDataArp.getnotesVelocityHumanizaton(userData.getManuArpChannelMode2()));
					    }
					    if (userData.getModeLearn().equals("Drum"))//Manual Drum Notes Mode
					    {
							userDataArp.increasedrumsVelocityHumanizaton();
							System.out.println("Drum Notes Velocity Randomization for this Arpeggio set to "+userDataArp.getdrumsVelocityHumanizaton());
					    }						
				  }													
			   updateConfigPage();
			   if (device.nbPadLayout==64)
			   {
			     device.updateConfigPage(configPage);
			   }
			   else //for 16 pads
			   {
			     device.updateConfigPage16pads(configPage);
			   }
				device.updateAllLeds();	
		}
		/**
		 * This keeps the gate selector valid for the time signature by rounding up. At 1/32 (code
		 * 1) everything becomes 4 (100%). At 1/16 (code 3), 1 (25%) becomes 2 (50%) and 3 (75%)
		 * becomes 4 (100%).
		 */
		public void correctGateSelector() //keep the gate selector consistent with the time signature
		{

			if (userDataArp.getArpIsRespondingToTimeSignature()==1 && userData.getGateSelector()!=4)
			{
				userData.setGateSelector((byte) 4);
			}
			if (userDataArp.getArpIsRespondingToTimeSignature()==3)
			{
				if (userData.getGateSelector()==1)
				{
					userData.setGateSelector((byte) 2);
				}
				if (userData.getGateSelector()==3)
				{
					userData.setGateSelector((byte) 4);
				}
			}
		}
		
		/**
		 * After a bank change, the first playable chord is chosen, the next chord press is forced
		 * to count as new, and the step goes back to 0.
		 */
		public void changedChordBank()
		{
			userDataChords.chooseChordP(false,0,0,15,true);//choose the first playable chord
			if (userDataChords.chordPIsFull())
			{
				lastDegreeChord=-1;//to force the replay of the saved chord
			}
			device.update1to16bytePadLedsStatus(colorizeChordsRecLeds(1),colorizeChordsRecLeds(2));//update the displayed recorded chords in the 1 to 16 led section of Arabx64
			lcdChord=userDataChords.getChordBankN();
			device.updatelcdDisplayBlink(lcdChord+1);
			System.out.println("Chord bank:"+(lcdChord+1));
			updateChordBankstatus();
			device.updateAllLeds();
			userDataArp.setStep(0);
		}
		/**
		 * Switching arpeggio resets the step to 0, stops any preview notes and checks the gate
		 * again, because the time signature belongs to each arpeggio.
		 */
		public void changedArp(boolean updatePads)
		{
			
			lcdArp=userDataArp.getArpN();
			userDataArp.setStep(0);	
			autoSelectCurrentOctaveOrDrumRow(true);
			device.updatelcdDisplayBlink(lcdArp+1);
			if (updatePads)
			{
			 updatePads();	
			}	
			if (isPlayingArpNotesFromPad0)//means an Arp note from the Arp channel 1 was playing
			{
				daw.ArpNandSNotesOff(0);
				isPlayingArpNotesFromPad0=false;
			}

			if (isPlayingArpDrumNotesFromPad0)//means an Arp drum note from the Arp drum channel was playing
			{
				daw.ArpDrumNotesOff(0);
				isPlayingArpDrumNotesFromPad0=false;
			}
			correctGateSelector();			
		}
		public void changedStepInConfigPage()
	    {
			lcdStep=userDataArp.getStep()+1;
			updateStepsStatus();	
			device.updatelcdMessageNoBlink(lcdStep);
			playStep();			

	    }
		public void changedStep()
		{
			lcdStep=userDataArp.getStep()+1;
			updateStepsStatus();	
			device.updatelcdMessageNoBlink(lcdStep);
			updateConfigPage();
			if (device.nbPadLayout==64)
			{
			  device.updateConfigPage(configPage);
			}
			updatePads();
			playStep(); 
		}
		/**
		 * A step is previewed in this order: notes and scale notes, then drum notes, then CCs.
		 */
		public void playStep()
		{
			daw.resetDoubleOnPrevention();
			arpNandSChordNoteOn();
			arpDrumNoteOn();
			arpSendCCs();			
		}
		byte[] colorizeChordsRecLeds(int half)
		{
		   byte colorChordsRecL[]=new byte[8];//table that holds the leds color of the 1 to 16 leds section of the Arabx64
		   boolean chordsRecL[]=new boolean[8];
		   if (half==1) 
		   {
		      for (int i=0;i<8;i++) 
			  {
			      chordsRecL[i]=userDataChords.getChordsRecLeds1To8()[i];    
			  }
		   }
		   if (half==2) 
		   {
		      for (int i=0;i<8;i++) 
			  {
			   chordsRecL[i]=userDataChords.getChordsRecLeds9To16()[i];     
			  }
		   } 
		   for (int idx=0;idx<8;idx++) 
		   {
		      if (chordsRecL[idx]==false)//no chord recorded on the pad
		      {
			      colorChordsRecL[idx]=restColorPad;  
		      }
		      else //chord recorded
		      {
			     //pads colors depending on chord degrees
			     colorChordsRecL[idx]=Util.toByte(Util.C0octave(userDataChords.getChordsRecNote(idx+(half-1)*8,0))+1,"C0octave(userDataChords.getChordsRecNote(idx+(half-1)*8,0))+1"); //half is 1 or 2           
	          }	
		  }
		  return colorChordsRecL;
		}					  	  

		public void updatePads()
		{
			boolean p; 
			int n; 
			int o;
			for (int i=0;i<16;i++) 
			{
			// restColorPad is the default colour and is also a sentinel. The Scalenotes branch tests
			// for it to tell whether a pad already shows a recorded note.
			padsLeds[i]=restColorPad;//default pad color
			}
			switch (userData.getModeLearn())
			{
				case "Scalenotes":
				if (userDataChords.chordPok==true) //if the currently accessible chord is playable
			    {					
							// Both displayed octaves use the same usable scale length as
							// getScaleNote, so pads and recording agree.
							if ((userDataChords.getCurrentChordRecCustomScales()[userDataChords.getCurrentChordRecCustomScales().length-1]-userDataChords.getCurrentChordRecCustomScales()[0])%12==0)
							{
								scaleLenghtForShiftLoop=userDataChords.getCurrentChordRecCustomScales().length-1;
							}
							else
							{
								scaleLenghtForShiftLoop=userDataChords.getCurrentChordRecCustomScales().length;
							}							
							
					for (int ip=0;ip<16;ip++) //cycle through the 16 pads
					{
						
						byte sn=getScaleNote(ip);//calculate the note value according to the position of the pad
						for (int j=0;j<userDataArp.getscaleArpTableNotesQty(userData.getManuArpChannelMode2());j++) 
						{
							p=userDataArp.getscaleArpTableHasData(j,userData.getManuArpChannelMode2());
							n=userDataArp.getscaleArpTable(0,j,userData.getManuArpChannelMode2());
							o=userDataArp.getscaleArpTable(1,j,userData.getManuArpChannelMode2());
							// The lower row shows octave rootOctave+currentScaleOctave at pad n,
							// and the upper row shows the next octave at pad n+8. Positions at or
							// past the scale length are drawn by the loop further down.
							if ((n<scaleLenghtForShiftLoop) && (p==true) && (((o==rootOctave+currentScaleOctave) && (n==ip)) || ((o==rootOctave+currentScaleOctave+1) && (n+8==ip))))//n matches the pad ip in one of the 2 displayed octaves, there is data to consider
							{
								padsLeds[ip]=89;
							}
						}		
						// An unusable pad is switched off. It turns red only if a note was already
						// drawn on it, so a stored note that can no longer be played stays
						// visible.
						if (sn>127 || sn<0)//scale note out of range to be recorded
						{
							if (padsLeds[ip]==restColorPad)
							{
								padsLeds[ip]=0;//if no note can be recorded, we turn off the Led of this pad
							}
							else
							{
								padsLeds[ip]=126;//if the out of range note has a past record, we display it as a red scale note
							}
							
						}
					}	
					// Stored positions at or past the current scale length cannot be played. They
					// are drawn in red on the pad they were recorded from, so the user can press
					// that pad to erase them. Positions come from pads 0..7, so n+8 stays within
					// 0..15.
					for (int j=0;j<userDataArp.getscaleArpTableNotesQty(userData.getManuArpChannelMode2());j++)//displays the scale notes that have been saved but are outside of the current scale length, in red
					{
						p=userDataArp.getscaleArpTableHasData(j,userData.getManuArpChannelMode2());
						n=userDataArp.getscaleArpTable(0,j,userData.getManuArpChannelMode2());
						o=userDataArp.getscaleArpTable(1,j,userData.getManuArpChannelMode2());	
						if ((n>=scaleLenghtForShiftLoop) && p==true)
						{

							if ((o==rootOctave+currentScaleOctave))//lower displayed octave
							{
								padsLeds[n]=126;
							}
							if ((o==rootOctave+currentScaleOctave+1))//upper displayed octave
							{
								padsLeds[n+8]=126;
							}
						}
					}					
				}
	            break;									
				case "Notes":
				//----------Pads turned off when the note is out of range for the current chord-------------------------
		        if (userDataChords.chordPok==true) //if the currently accessible chord is playable
					{
					   for (int i=0;i<16;i++) 
				       {                 
				    	 // This uses the same layout as the pad-press code: column i%4 picks the
				    	 // chord note and row i/4 adds octaves. A pad is turned off (0) when the
				    	 // resulting pitch falls outside MIDI 0..127. If no chord is playable,
				    	 // nothing is turned off.
				    	 int tp=userDataChords.getChordsRecArpNoteChordP(i%4)+(currentOctave+i/4)*12;
					   
						  if ((tp<0) || (tp>127))        
					       {
					         padsLeds[i]=0;//turn off
						   }
					  }			
				}	
				for (int j=0;j<userDataArp.getArpTableNotesQty(userData.getManuArpChannelMode2());j++) 
				{
					p=userDataArp.getArpTableHasData(j,userData.getManuArpChannelMode2());
					n=userDataArp.getArpTable(0,j,userData.getManuArpChannelMode2());
					o=userDataArp.getArpTable(1,j,userData.getManuArpChannelMode2());
					// Notes-mode octaves are relative to the chord note, so they are compared with
					// currentOctave directly, without rootOctave. The window covers 4 rows,
					// currentOctave to currentOctave+3, giving indices 0..15.
					if ((p==true) && (o>=currentOctave) && (o<=currentOctave+3))//the note octave is within the 4 displayed octaves, there is data to consider
					{
						// A recorded note on a pad that has been turned off is shown in its own
						// colour instead of 83, so a note the current chord cannot play stays
						// visible.
						if (padsLeds[(o-currentOctave)*4+n]==0)//the pad has been turned off because out of range
						{
							padsLeds[(o-currentOctave)*4+n]=50;
						}
						else //the arp note is in range
						{
							padsLeds[(o-currentOctave)*4+n]=83;														
						}
			
					}
				}
	            break;
				case "CC1":
					// value/8+1 pads light up. For example, 63 lights 8 pads and 127 lights 16. A
					// value of 0 resets pad 0 to the default, because 0 means no CC is sent.
					for (int i=0;i<(userDataArp.getArpCC1(userData.getManuArpChannelMode2())/8)+1;i++)
					{
						padsLeds[i]=84;
					}							
					if (userDataArp.getArpCC1(userData.getManuArpChannelMode2())==0) //set to 0, no CC1
					{
					   	padsLeds[0]=restColorPad;
					}							
	            break;	
				case "CC2":
				     for (int i=0;i<(userDataArp.getArpCC2(userData.getManuArpChannelMode2())/8)+1;i++)
				     {
						padsLeds[i]=85;							
				      }							
				      if (userDataArp.getArpCC2(userData.getManuArpChannelMode2())==0) //set to 0, no CC2
					  {
					    	   padsLeds[0]=restColorPad;
					  }							
	            break;	
	            	
				case "Drum":
					for (int j=0;j<userDataArp.getArpDrumTableNotesQty();j++) 
					{
						p=userDataArp.getArpDrumTableHasData(j);
						n=userDataArp.getArpDrumTableNote(j);
						// The window is 16 drum notes starting at rootDrum+currentDrumRow*4, so
						// the pad index is the note minus that start.
						if ((p==true) && (n>=rootDrum+currentDrumRow*4) && (n<rootDrum+currentDrumRow*4+16))//the drum note is within the 16 displayed pads, there is data to consider
						{
							padsLeds[n-rootDrum-currentDrumRow*4]=86;
						}
					}							
	            break;																			        
			}

	      device.update1to16bytePadLedsStatus(padsLeds);  
		  device.updateAllLeds();
		}	
		/**
		 * This is drawn only on the 64 layout, one pad per step on the current steps page. Page 0
		 * shows steps 0 to min(32, maxArpLenght)-1 and page 1 shows steps 32 to maxArpLenght-1.
		 * i-offset must stay within 0..31, so page 1 assumes maxArpLenght is at most 64.
		 */
		public void updateStepsStatus()
		{

			userDataArp.updateStepsPage();
			clearStepsStatus();
			if (device.nbPadLayout==64)
			{
				int start=0;
				int stop=0;
				int offset=0;
				if (userDataArp.getStepsPage()==0)
				{
					start=0;
					if (userDataArp.maxArpLenght>=32)
					{
					  stop=32;						
					}
					else 
					{
						stop=userDataArp.maxArpLenght;
					}
					
					offset=0;
				}
			    if (userDataArp.getStepsPage()==1)
				{
					start=32;
					stop=userDataArp.maxArpLenght;
					offset=32;
				}
				// For each step, the end loop marker wins over the learn-mode state. After that
				// the order is accent only, content only, the selected step, has data, and empty.
				for (int i=start;i<stop;i++)
				{
					if (userDataArp.arpEndLoopMarkerNstepIsFull(i))
					{
						if (userDataArp.getStep()==i)
						{
						  // Example of the casts: -98&0xff is 158, and (byte)158 is -98 again. The
						  // value stored is -98, and the sign is what separates the selected step
						  // from the other steps that use 98.
						  pads33to64[convertFirstHalfToPadnumber(i-offset)]=(byte) (-98&0xff);
						}
						else
						{
							pads33to64[convertFirstHalfToPadnumber(i-offset)]=(byte) (98&0xff);
						}						
					}
					else
					{
						if (userData.getModeLearn().equals("Notes") || userData.getModeLearn().equals("Scalenotes"))
						{
						  if (userDataArp.getarpSKIPnotesMarker(i))
						  {
								if (userDataArp.getStep()==i)
								{
								  pads33to64[convertFirstHalfToPadnumber(i-offset)]=(byte) (-90&0xff);
								}
								else
								{
									pads33to64[convertFirstHalfToPadnumber(i-offset)]=(byte) (90&0xff);
								}							
						  }
						  else if (userDataArp.getarpSKIPStepnotesMarker(i))
						  {
								if (userDataArp.getStep()==i)
								{
								  pads33to64[convertFirstHalfToPadnumber(i-offset)]=(byte) (-91&0xff);
								}
								else
								{
									pads33to64[convertFirstHalfToPadnumber(i-offset)]=(byte) (91&0xff);
								}								  	
						  }
						  else if (userDataArp.getStep()==i)
						  {
						  	if (userData.getModeLearn().equals("Notes"))
							 {
							 	pads33to64[convertFirstHalfToPadnumber(i-offset)]=-83;
							}
							else //scale notes
							{
							 pads33to64[convertFirstHalfToPadnumber(i-offset)]=-89;	
							}
						  }
						  else if (userDataArp.arpTableArpNstepIsFull(i) && (userData.getModeLearn().equals("Notes")))
						  {
						  	pads33to64[convertFirstHalfToPadnumber(i-offset)]=83;
						  }
						  else if (userDataArp.scalearpTableArpNstepIsFull(i) && (userData.getModeLearn().equals("Scalenotes")))
						  {
						  	pads33to64[convertFirstHalfToPadnumber(i-offset)]=89;
						  }
						  else
						  {
						  	pads33to64[convertFirstHalfToPadnumber(i-offset)]=0;
						  }							
						}
						if (userData.getModeLearn().equals("CC1"))
						{
						  if(userDataArp.getarpSKIPCC1Marker(i))
						  {
								if (userDataArp.getStep()==i)
								{
								  pads33to64[convertFirstHalfToPadnumber(i-offset)]=(byte) (-90&0xff);
								}
								else
								{
									pads33to64[convertFirstHalfToPadnumber(i-offset)]=(byte) (90&0xff);
								}						  	
						  }
						  else if (userDataArp.getarpSKIPStepCC1Marker(i))
						  {
								if (userDataArp.getStep()==i)
								{
								  pads33to64[convertFirstHalfToPadnumber(i-offset)]=(byte) (-91&0xff);
								}
								else
								{
									pads33to64[convertFirstHalfToPadnumber(i-offset)]=(byte) (91&0xff);
								}						  	
						  }						  
						  else if (userDataArp.getStep()==i)
						  {
						  	pads33to64[convertFirstHalfToPadnumber(i-offset)]=-84;
						  }
						  else if (userDataArp.arpTableCC1ArpNstepIsFull(i))
						  {
						  	pads33to64[convertFirstHalfToPadnumber(i-offset)]=84;
						  }
						  else
						  {
						  	pads33to64[convertFirstHalfToPadnumber(i-offset)]=0;
						  }								
						}
						if (userData.getModeLearn().equals("CC2"))
						{
						  if(userDataArp.getarpSKIPCC2Marker(i))
						  {
							
								if (userDataArp.getStep()==i)
								{
								  pads33to64[convertFirstHalfToPadnumber(i-offset)]=(byte) ((-90)&0xff);
								}
							 	else
							 	{
							 		pads33to64[convertFirstHalfToPadnumber(i-offset)]=90;
							 	}						  	
						  }
						  else if (userDataArp.getarpSKIPStepCC2Marker(i))
						  {
								if (userDataArp.getStep()==i)
								{
								  pads33to64[convertFirstHalfToPadnumber(i-offset)]=(byte) (-91&0xff);
								}
								else
								{
									pads33to64[convertFirstHalfToPadnumber(i-offset)]=(byte) (91&0xff);
								}						  	
						  }
						  else if (userDataArp.getStep()==i)
						  {
						  	pads33to64[convertFirstHalfToPadnumber(i-offset)]=(byte) ((-85)&0xff);
						  }
						  else if (userDataArp.arpTableCC2ArpNstepIsFull(i))
						  {
						  	pads33to64[convertFirstHalfToPadnumber(i-offset)]=85;
						  }
						  else
						  {
						  	pads33to64[convertFirstHalfToPadnumber(i-offset)]=0;
						  }								
						}
						if (userData.getModeLearn().equals("Drum"))
						{  
						  if(userDataArp.getarpSKIPdrumnotesMarker(i))
						  {
								if (userDataArp.getStep()==i)
								{
								  pads33to64[convertFirstHalfToPadnumber(i-offset)]=(byte) (-90&0xff);
								}
								else
								{
									pads33to64[convertFirstHalfToPadnumber(i-offset)]=(byte) (90&0xff);
								}						  	
						  }
						  else if (userDataArp.getarpSKIPStepdrumnotesMarker(i))
						  {
								if (userDataArp.getStep()==i)
								{
								  pads33to64[convertFirstHalfToPadnumber(i-offset)]=(byte) (-91&0xff);
								}
								else
								{
									pads33to64[convertFirstHalfToPadnumber(i-offset)]=(byte) (91&0xff);
								}						  	
						  }
						  else if (userDataArp.getStep()==i)
						  {
						  	pads33to64[convertFirstHalfToPadnumber(i-offset)]=(byte) (-86&0xff);
						  }
						  else if (userDataArp.arpDrumTableArpNstepIsFull(i))
						  {
						  	pads33to64[convertFirstHalfToPadnumber(i-offset)]=86;
						  }
						  else
						  {
						  	pads33to64[convertFirstHalfToPadnumber(i-offset)]=0;
						  }							  	
						}
					}									
				}
				device.updatePads33to64(pads33to64);				
			}
	
		}
		public void clearStepsStatus()
		{
			if (device.nbPadLayout==64)
			{
				for (int i=0;i<32;i++)
				{
					pads33to64[convertFirstHalfToPadnumber(i)]=0;
				}
				device.updatePads33to64(pads33to64);				
			}
		}
				
		/**
		 * Shows the 32 arpeggios of the current arp page, marking those with content and the
		 * selected one. getArpN must lie on the page given by getArpPage, otherwise the final
		 * index lookup returns -1.
		 */
		public void updateArpBankstatus()
		{
			if (device.nbPadLayout==64)
			{
				int lowerBound=userDataArp.getArpPage()*32;
				int upperBound=userDataArp.getArpPage()*32+32;
				if (upperBound>userDataArp.getMaxArpQty())
				{
					upperBound=userDataArp.getMaxArpQty();
				}
				for (int i=lowerBound;i<upperBound;i++)
				{
					if (userDataArp.arpNHasContent(i))
					{
						pads33to64[convertFirstHalfToPadnumber(i-lowerBound)]=(byte) 121;
					}
					else
					{
						pads33to64[convertFirstHalfToPadnumber(i-lowerBound)]=0;
					}
				}
				pads33to64[convertFirstHalfToPadnumber(userDataArp.getArpN()-lowerBound)]=(byte) (-70&0xff);
				device.updatePads33to64(pads33to64);	
			}
		}					
		public void updateChordBankstatus()
		{
			if (device.nbPadLayout==64)
			{
				int lowerBound=userDataChords.getChordBankPage()*32;
				int upperBound=userDataChords.getChordBankPage()*32+32;
				if (upperBound>userDataChords.getMaxChordsQty())
				{
					upperBound=userDataChords.getMaxChordsQty();
				}
				for (int i=lowerBound;i<upperBound;i++)
				{
					if (userDataChords.chordBankNIsFull(i))
					{
						pads33to64[convertFirstHalfToPadnumber(i-lowerBound)]=69;
					}
					else
					{
						pads33to64[convertFirstHalfToPadnumber(i-lowerBound)]=0;
					}
				}
				// The selected chord bank must be on the current bank page. Otherwise
				// convertFirstHalfToPadnumber returns -1 here.
				pads33to64[convertFirstHalfToPadnumber(userDataChords.getChordBankN()-lowerBound)]=(byte) (-117&0xff);
				device.updatePads33to64(pads33to64);	
			}
		}
		/**
		 * Maps a logical slot 0..31 to its index in pads33to64, which is pad number minus 33.
		 * Worked values: slot 0 gives 12 (pad 45), slot 4 gives 28 (pad 61), slot 8 gives 8 (pad
		 * 41) and slot 24 gives 0 (pad 33). Any other input returns -1, and every caller uses the
		 * result as an array index, so i must stay within 0..31.
		 */
		int convertFirstHalfToPadnumber(int i)
		{
			int ret=-1;
			if (i>=0 && i<=3) {ret=12+i;}
			if (i>=4 && i<=7) {ret=24+i;}
			if (i>=8 && i<=11) {ret=i;}
			if (i>=12 && i<=15) {ret=12+i;}
			if (i>=16 && i<=19) {ret=i-12;}
			if (i>=20 && i<=23) {ret=i;}
			if (i>=24 && i<=27) {ret=i-24;}
			if (i>=28 && i<=31) {ret=i-12;}
			return ret;
		}
		/**
		 * Inverse of convertFirstHalfToPadnumber for pads 33..64. Pad 45 gives slot 0, pad 61
		 * gives slot 4, pad 33 gives slot 24 and pad 49 gives slot 28. So
		 * convertFirstHalfToPadnumber(convertPadnumberToFirstHalf(p)) equals p-33. Pads outside
		 * 33..64 return -1, which callers must never use as a step, arp or bank index.
		 */
		int convertPadnumberToFirstHalf(int i)
		{
			int ret=-1;
			if (i>=45 && i<=48) {ret=i-45;}
			if (i>=61 && i<=64) {ret=i-57;}
			if (i>=41 && i<=44) {ret=i-33;}
			if (i>=57 && i<=60) {ret=i-45;}
			if (i>=37 && i<=40) {ret=i-21;}
			if (i>=53 && i<=56) {ret=i-33;}
			if (i>=33 && i<=36) {ret=i-9;}
			if (i>=49 && i<=52) {ret=i-21;}
			return ret;
		}		
		public void clearArpBankstatus()
		{
			if (device.nbPadLayout==64)
			{
				for (int i=0;i<32;i++)
				{
					pads33to64[convertFirstHalfToPadnumber(i)]=0;
				}
				device.updatePads33to64(pads33to64);	
			}
		}
		public void clearChordBankstatus()
		{
			if (device.nbPadLayout==64)
			{
				for (int i=0;i<32;i++)
				{
					pads33to64[convertFirstHalfToPadnumber(i)]=0;
				}
				device.updatePads33to64(pads33to64);	
			}
		}
		/**
		 * Plays a recorded chord from pad nChord (0..15) and counts it with
		 * increaseFourNotesChordsQty. chordOff must undo that count once per release.
		 */
		public void chordON(int nChord,byte velocity)
		{
			userDataChords.setChordP(nChord);					
			n[0]=userDataChords.getChordsRecNoteChordP(0);
			n[1]=userDataChords.getChordsRecNoteChordP(1);
			n[2]=userDataChords.getChordsRecNoteChordP(2);
			n[3]=userDataChords.getChordsRecNoteChordP(3);														  						  
			daw.increaseFourNotesChordsQty();
			daw.FourNotesOn(n[0],n[1],n[2],n[3],velocity); 
			/*Playing of Arps at chord level*/	
				
			if (lastDegreeChord!=nChord)//if a new chord is be played
			{
				// Moving to a different chord stops the arp preview and resets damper pedal 2, so
				// notes from the old chord do not keep sounding.
				if (isPlayingArpNotesFromPad0)//means an Arp note from the Arp channel was already playing
				{
					daw.ArpNandSNotesOff(0);
					isPlayingArpNotesFromPad0=false;
				}	
				daw.resetDamperPedal2();//reset the pedal to 0 and remove all CC0 if any
			}
			// changedChordBank sets this to -1, which is never a pad index, so the next chord
			// always counts as new.
			lastDegreeChord=nChord;

		}	
		public void chordOff()
		{
			daw.decreaseFourNotesChordsQty();
			daw.FourNotesChordOff(false);	//we do not force the 4 notes to stop	
		}		
		/**
		 * Same pattern for drums: the previous preview is stopped, then the step is played unless
		 * it is empty or marked accent only for drums.
		 */
		public void arpDrumNoteOn()
		{
			if (isPlayingArpDrumNotesFromPad0)//means an Arp drum note was playing
				{
					daw.ArpDrumNotesOff(0);
					isPlayingArpDrumNotesFromPad0=false;
				}	
						
            // The drum table and the accent-only drum marker are both read for the current step
            // index.
            if ((userDataArp.arpDrumTableArpNstepIsFull(userDataArp.step)) && userDataArp.getarpSKIPdrumnotesMarker()==false)//if we should play Arp drum notes
			{
				for (int j=0;j<userDataArp.getArpDrumTableNotesQty();j++)
				{
					drumNotes[j][0]=userDataArp.getArpDrumTableNote(j);
					drumNotes[j][1]=userDataArp.getArpDrumTableVelocity(j);
					// Drum previews also pass probability 100 rather than a stored value.
					drumNotes[j][2]=100;
				}
			 	daw.ArpDrumNotesOn(0,drumNotes,userDataArp.getArpDrumTableNotesQty(), userDataArp.getdrumsVelocityHumanizaton());//generate the drum notes if any, depending on probabilities and velocity randomization			
				isPlayingArpDrumNotesFromPad0=true;					
			}
		
		}			
		/**
		 * Rebuilds the preview of the current step for every arp channel in one call. Notes
		 * already sounding from an earlier preview are stopped first, so pressing repeatedly does
		 * not stack notes.
		 */
		public void arpNandSChordNoteOn()
		{
			if (isPlayingArpNotesFromPad0)//means an Arp note from the Arp channel 1 was playing
			{
				daw.ArpNandSNotesOff(0);
				isPlayingArpNotesFromPad0=false;
			}
            // The step is played only when it holds notes or scale notes, a chord is playable to
            // resolve them against, and it is not marked accent only.
            if ((userDataArp.arpTableNandSArpNstepIsFull(userDataArp.step)) && userDataChords.chordPok && userDataArp.getarpSKIPnotesMarker()==false) //there are notes to play in this step and the chord is playable
			{	
				for (int i=0;i<Global.arpChannelQty;i++)
				{
					for (int j=0;j<userDataArp.getArpTableNotesQty(i);j++)
					{
						 // The pitch is the chord note at the stored index plus 12 per stored
						 // octave. Example: chord note 60 and octave 1 give 72.
						 int tp = userDataChords.getChordsRecArpNoteChordP(userDataArp.getArpTable(0,j,i))+userDataArp.getArpTable(1,j,i)*12;
						if ((tp>=0) && (tp<=127)) //note range OK
						{
							notes[j][i][0]=Util.toByte(tp,"Mode2 arpChordNoteOn userData.getArpTable(0,j,i))+userData.getArpTable(1,j,i)*12");
							notes[j][i][1]=userDataArp.getArpTable(2,j,i);
							notes[j][i][2]=100;
						}
						else//note out of range for this chord
						{
							// An out-of-range note keeps its slot, with pitch -1 and velocity and
							// probability 0, so the per-channel counts passed to ArpNandSNotesOn
							// still match the buffer.
							notes[j][i][0]=(byte) -1;
							notes[j][i][1]=0;
							notes[j][i][2]=0;		
							System.out.println("A note cannot be played because out of range for this chord");																								
						}
					}	
 					// This must use the same scale-length rule as getScaleNote, or recorded
 					// positions would shift.
 					if ((userDataChords.getCurrentChordRecCustomScales()[userDataChords.getCurrentChordRecCustomScales().length-1]-userDataChords.getCurrentChordRecCustomScales()[0])%12==0)
					{
						scaleLenghtForShiftLoop=userDataChords.getCurrentChordRecCustomScales().length-1;
					}
					else
					{
						scaleLenghtForShiftLoop=userDataChords.getCurrentChordRecCustomScales().length;
					}	
					/*For the equivalent of the arpeggio on the regular scale tones of the key*/
					for (int j=0;j<userDataArp.getscaleArpTableNotesQty(i);j++)
					{
						// A position at or past the current scale length is kept in the table but
						// silenced with the same -1 marker.
						if (userDataArp.getscaleArpTable(0,j,i)<scaleLenghtForShiftLoop)
						{
							// The stored octave already includes rootOctave, so only the degree,
							// the transposition and that octave are added. The normalization then
							// matches getScaleNote. Example: degree 4, octave 4, transposition 14
							// and scale[0] 0 give 4+48+14-12=54.
							int tp=userDataChords.getCurrentChordRecCustomScales()[userDataArp.getscaleArpTable(0,j,i)]+userDataArp.getscaleArpTable(1,j,i)*12+userDataChords.getCurrentChordScaleRootIncTsp();
							tp=Util.toByte((tp-12*signedround(userDataChords.getCurrentChordRecCustomScales()[0]+userDataChords.getCurrentChordScaleRootIncTsp(),12)),"Mode 2 tp-12*signedround(userDataChords.getCurrentChordRecCustomScales()[0]+userDataChords.getCurrentChordScaleRootIncTsp(),12)");//normalize the note within the octave  
							if ((tp>=0) && (tp<=127)) //note range OK
							{
								snotes[j][i][0]=Util.toByte((tp),"Mode2 arpChordNoteOn userDataChords.getCurrentChordRecCustomScales()[userDataArp.getscaleArpTable(0,j,i)]+userDataArp.getscaleArpTable(1,j,i)*12;");
								snotes[j][i][1]=userDataArp.getscaleArpTable(2,j,i);
								snotes[j][i][2]=100;
							}
							else//note out of range for this chord
							{
								snotes[j][i][0]=(byte) -1;
								snotes[j][i][1]=0;
								snotes[j][i][2]=0;								
								System.out.println("A scale note cannot be played because out of range for this chord");																								
							}								
						}	
						else//the scale position exceeds the current scale length
						{
							System.out.println("A scale note was recorded for a position within the scale that exceed current scale length; ignored");
							snotes[j][i][0]=(byte) -1;
							snotes[j][i][1]=0;
							snotes[j][i][2]=0;	
						}
					}	
				}

			 // Buffer slots past each channel's count are not cleared. The count arrays passed
			 // here are what limit how many slots are read. Every note here is sent with
			 // probability 100.
			 daw.ArpNandSNotesOn(0,notes,snotes,userDataArp.getArpTableNotesQtyTab(),userDataArp.getscaleArpTableNotesQtyTab(),userDataArp.getnotesVelocityHumanizatonTab());//generate the notes and scale notes if any, depending on probabilities and velocity randomization
			 isPlayingArpNotesFromPad0=true;					
			}
            			
		}
		/**
		 * CCs of all arp channels are sent for the current step. A stored value of 0 means no CC,
		 * and an accent-only CC marker blocks the send.
		 */
		public void arpSendCCs()
		{
			for (byte i=0;i<Global.arpChannelQty;i++)
			{
				if (userDataArp.getArpCC1(i)!=0 && userDataArp.getarpSKIPCC1Marker()==false)
				{
					daw.sendCC1(i,userDataArp.getArpCC1(i),userDataArp.getCC1CC(i));//send CC1
				}
				if (userDataArp.getArpCC2(i)!=0 && userDataArp.getarpSKIPCC2Marker()==false)
				{
					daw.sendCC2(i,userDataArp.getArpCC2(i),userDataArp.getCC2CC(i));//send CC2
				}							
			}						
		}
	
		/**
		 * Returns the pitch a pad would record in Scalenotes mode, without the octave offset, or
		 * -1 when the pad is unusable. As side effects it sets scalenotePos and scalenoteOct,
		 * which the pad-press handler compares and writes, and it refreshes
		 * scaleLenghtForShiftLoop. Pad is 0-based, from 0 to 15.
		 */
		public byte getScaleNote(int Pad)
		{
			boolean valid=true;
			// When the last scale entry is a whole number of octaves above the first, it only
			// repeats the first degree, so it is left out of the usable length. For example,
			// {0,2,4,5,7,9,11,12} gives 12-0=12, so the length is 7. The same test is repeated in
			// updatePads and arpNandSChordNoteOn, and all three must agree.
			if ((userDataChords.getCurrentChordRecCustomScales()[userDataChords.getCurrentChordRecCustomScales().length-1]-userDataChords.getCurrentChordRecCustomScales()[0])%12==0)
			{
				scaleLenghtForShiftLoop=userDataChords.getCurrentChordRecCustomScales().length-1;
			}
			else
			{
				scaleLenghtForShiftLoop=userDataChords.getCurrentChordRecCustomScales().length;
			}
			// Pads 0..7 map to scale positions 0..7 and pads 8..15 map to the same positions one
			// octave up (note3=12). A position at or past the scale length sets valid=false.
			// scalenotePos is still set in that case, so the erase search in the pad handler can
			// match it.
			if (Pad<8)//bottom row of the pads
		      {
			    if (Pad<scaleLenghtForShiftLoop)//the wanted note is within the current scale
				{
					note1=userDataChords.getCurrentChordRecCustomScales()[Pad];
				}
				else //the wanted note is not within the current scale
				{
					valid=false;
				}
				scalenotePos=(byte) Pad;
			     note3=0;
			  }	
			  else if (Pad<16)//top row of the pads
			  {
			   		if (Pad-8<scaleLenghtForShiftLoop)//the wanted note is within the current scale
					{
						note1=userDataChords.getCurrentChordRecCustomScales()[Pad-8];
					}		
					else //the wanted note is not within the current scale
					{
						valid=false;
					}	
					scalenotePos=(byte) (Pad-8);				
			        note3=12;
			   }				  	 	  				  	   	
	
				  note2=userDataChords.getCurrentChordScaleRootIncTsp();
				  // Top-row pads store an octave one higher, because round(12,12)=1 and
				  // round(0,12)=0. The stored octave includes rootOctave, whereas Notes mode
				  // stores octaves relative to the chord note.
				  scalenoteOct=Util.toByte(round(note3,12)+rootOctave+currentScaleOctave,"mode 2 getScale note round(note3,12)+rootOctave+currentScaleOctave ");
				  note=Util.toByte(note1+note2+note3,"Mode 2 getScaleNote note1+note2+note3");
				  // Takes away whole octaves of the scale's first note plus the transposition, so
				  // the result starts near octave 0. Example: scale[1]=2, pad 9 (note3=12),
				  // root+transposition 14 gives 2+14+12=28, then 28-12*(14/12)=16. The full pitch
				  // checked below is then 16+(rootOctave+currentScaleOctave)*12.
				  note=Util.toByte(note-12*signedround(userDataChords.getCurrentChordRecCustomScales()[0]+userDataChords.getCurrentChordScaleRootIncTsp(),12),"Mode 2 note-12*signedround(userDataChords.getCurrentChordRecCustomScales()[0]+userDataChords.getCurrentChordScaleRootIncTsp(),12)");//normalize the note within the octave 
				  int tp=note+(rootOctave+currentScaleOctave)*12;
				  if ((tp<=127) && (tp>=0) && valid)
			      { 	  
					note=Util.toByte(note,"note in getScaleNote mode 2");      
			      }					  
			      else
			      {
			          note=(byte) -1;
			      }
	            return note;			
		}
		/**
		 * This is integer division, truncating toward zero, returned as a byte. A zero divisor
		 * logs an error and returns 0 instead of throwing.
		 */
		public byte round (int a, int b)//integer division
		{
			if (b==0)//division by 0
			{                      
		        System.err.println("Trying to divide by 0 in Mode 2");
		        return 0;
		    }
		    return (byte) (a/b);		 
		}	
		/**
		 * This is the int version. Java division truncates toward zero, so -13/12 gives -1 and
		 * -5/12 gives 0.
		 */
		public int signedround (int a, int b)
		{
			if (b==0)//division by 0
			{                      
		        System.err.println("Trying to divide by 0 in Mode 2");
		        return 0;
		    }
		    return (a/b);		 
		}					  

		/*LEDS*/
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
			if (userData.getDamperPedal1Pressed()==true)
			{
				buttonsLedStatus[5]=But5susChInd;
			}
			else
			{
				buttonsLedStatus[5]=0;
			}	
		}
		/**
		 * The LED stays lit while pedal 2 is being reset, even if it is no longer pressed.
		 */
		public void updateDamperPedal2LedStatus()
		{
			if (userData.getDamperPedal2Pressed()==true || daw.damperPedal2BeingResetted==true)
			{
				buttonsLedStatus[15]=But15susAInd;
			}
			else
			{
				buttonsLedStatus[15]=0;
			}	
		}
		/**
		 * On the 64 layout, the mode-learn indicators are drawn on pads 32, 28, 24 and 20
		 * (pads32_28_24_20 indices 0..3). On 16 pads they use buttonsLedStatus 0, 1, 9 and 10,
		 * matching the button numbers.
		 */
		public void updateIsArpFull()
		{
				if (device.nbPadLayout==64)
				{
					  if (userData.getModeLearn().equals("Notes"))
					  {							  
					  	pads32_28_24_20[0]=(byte)(-83&0xff);
					  }
					  else if (userData.getModeLearn().equals("Scalenotes"))
					  {
					  	pads32_28_24_20[0]=(byte)(-89&0xff);
					  }
					  else
					  {
						 if (userDataArp.arpTableNotesandScalenotesTotalQty[userDataArp.getArpN()]!=0)
					     {
						   pads32_28_24_20[0]=(byte)(83&0xff);//lime yellow
				     	 }
						 else
					     {
						   pads32_28_24_20[0]=(byte)(100&0xff);//white
					   	 }  
					  }
			   	 }
			   	 else
			   	 {
					  if (userData.getModeLearn().equals("Notes"))
					  {							  
					  	buttonsLedStatus[0]=(byte)(-83&0xff);
					  }
					  else if (userData.getModeLearn().equals("Scalenotes"))
					  {
					  	buttonsLedStatus[0]=(byte)(-89&0xff);
					  }
					  else
					  {
						 if (userDataArp.arpTableNotesandScalenotesTotalQty[userDataArp.getArpN()]!=0)
					     {
						   buttonsLedStatus[0]=(byte)(83&0xff);//lime yellow
				     	 }
						 else
					     {
						   buttonsLedStatus[0]=(byte)(100&0xff);//white
					   	 }  
					  }
			   	 }	

		}
		public void updateIsCC1Full()
		{
			if (device.nbPadLayout==64)
			{
				 if (userData.getModeLearn().equals("CC1"))
				 {							  
				 	pads32_28_24_20[1]=(byte)(-84&0xff);
				}
				else 
				{
					 if (userDataArp.arpTableCC1HasData[userDataArp.getArpN()]==true)
				     {
					   pads32_28_24_20[1]=(byte)(84&0xff);
			     	 }
					 else
				     {
					   pads32_28_24_20[1]=(byte)(101&0xff);
				   	 } 
				}
			} 	 				
			else //16 pads only
			{
				 if (userData.getModeLearn().equals("CC1"))
				 {							  
				 	buttonsLedStatus[1]=(byte)(-84&0xff);
				}
				else 
				{
					 if (userDataArp.arpTableCC1HasData[userDataArp.getArpN()]==true)
				     {
					   buttonsLedStatus[1]=(byte)(84&0xff);
			     	 }
					 else
				     {
					   buttonsLedStatus[1]=(byte)(101&0xff);
				   	 } 
				}				
						
			}	
			

		}
		public void updateIsCC2Full()
		{
			if (device.nbPadLayout==64)
			{
				 if (userData.getModeLearn().equals("CC2"))
				 {							  
				 	pads32_28_24_20[2]=(byte)(-85&0xff);
				}
				else 
				{
					 if (userDataArp.arpTableCC2HasData[userDataArp.getArpN()]==true)
				     {
					   pads32_28_24_20[2]=(byte)(85&0xff);
			     	 }
					 else
				     {
					   pads32_28_24_20[2]=(byte)(101&0xff);
				   	 } 
				}
			}
			else
			{
				 if (userData.getModeLearn().equals("CC2"))
				 {							  
				 	buttonsLedStatus[9]=(byte)(-85&0xff);
				}
				else 
				{
					 if (userDataArp.arpTableCC2HasData[userDataArp.getArpN()]==true)
				     {
					   buttonsLedStatus[9]=(byte)(85&0xff);
			     	 }
					 else
				     {
					   buttonsLedStatus[9]=(byte)(101&0xff);
				   	 } 
				}
				
						
			}	
			
			
		}
		public void updateIsDrumFull()
		{
			if (device.nbPadLayout==64)
			{
				if (userData.getModeLearn().equals("Drum"))
				{							  
				 	pads32_28_24_20[3]=(byte)(-86&0xff);
				}
				else
				{
					 if (userDataArp.arpDrumTableDrumNotesTotalQty[userDataArp.getArpN()]!=0)
					 {
						pads32_28_24_20[3]=(byte)(86&0xff);
					 }
					 else
					 {
						pads32_28_24_20[3]=(byte)(103&0xff);
					   }
				}
			}
			else
			{
				if (userData.getModeLearn().equals("Drum"))
				{							  
				 	buttonsLedStatus[10]=(byte)(-86&0xff);
				}
				else
				{
					 if (userDataArp.arpDrumTableDrumNotesTotalQty[userDataArp.getArpN()]!=0)
					 {
						buttonsLedStatus[10]=(byte)(86&0xff);
					 }
					 else
					 {
						buttonsLedStatus[10]=(byte)(103&0xff);
					   }
				}
							
			}	
			
	
		}		
		public void updateConfigPage()
		{
			    // A step with a stored gate length overrides the selector, so the selector follows
			    // the selected step. A stored 0 keeps the last selection.
			    if (userDataArp.getGateNoteLenght()!=0)//sync
			    {
		    		userData.setGateSelector(userDataArp.getGateNoteLenght());
		    	}
				if (userData.getGateSelector()==1) //25%
				{
					configPage[9]=gateSelector;
					configPage[6]=restGateSelector;
					configPage[3]=restGateSelector;
					configPage[0]=restGateSelector;
				}
				if (userData.getGateSelector()==2) //50%
				{
					configPage[9]=restGateSelector;
					configPage[6]=gateSelector;
					configPage[3]=restGateSelector;
					configPage[0]=restGateSelector;
				}
				if (userData.getGateSelector()==3) //75%
				{
					configPage[9]=restGateSelector;
					configPage[6]=restGateSelector;
					configPage[3]=gateSelector;
					configPage[0]=restGateSelector;
				}		
				if (userData.getGateSelector()==4) //100%
				{
					configPage[9]=restGateSelector;
					configPage[6]=restGateSelector;
					configPage[3]=restGateSelector;
					configPage[0]=gateSelector;
				}
				// These tests come after the gate colours are set, so disallowed gate pads are
				// switched off whatever the selector shows.
				if (userDataArp.getArpIsRespondingToTimeSignature()==1) //If time signature is binary 32nd notes, the Arp can only be played with 100% gate
				{
					configPage[9]=0;
					configPage[6]=0;
					configPage[3]=0;
				}
				if (userDataArp.getArpIsRespondingToTimeSignature()==3) //If time signature is binary 16th notes, the Arp can only be played with 50% gate or 100% gate
				{
					configPage[9]=0;
					configPage[3]=0;
				}				
				// The end loop marker, content-only and CC tests each blank all four gate pads,
				// which matches the conditions that block gate presses in configPage.
				if (userDataArp.arpEndLoopMarkerNstepIsFull()) //no gate selection on a step holding an end loop marker
				{
					configPage[9]=0;//25%
					configPage[6]=0;//50%
					configPage[3]=0;//75%
					configPage[0]=0;//100%
				}	
				if ((userDataArp.getarpSKIPStepnotesMarker()==true) && ((userData.getModeLearn().equals("Notes") || userData.getModeLearn().equals("Scalenotes"))))//no gate selection on a content only notes step
				{
					configPage[9]=0;//25%
					configPage[6]=0;//50%
					configPage[3]=0;//75%
					configPage[0]=0;//100%
				}
				if ((userDataArp.getarpSKIPStepdrumnotesMarker()==true) && userData.getModeLearn().equals("Drum"))//no gate selection on a content only drum step
				{
					configPage[9]=0;//25%
					configPage[6]=0;//50%
					configPage[3]=0;//75%
					configPage[0]=0;//100%
				}
				if ((userData.getModeLearn().equals("CC1") || userData.getModeLearn().equals("CC2"))) //no gate selection for CCs
				{
					configPage[9]=0;//25%
					configPage[6]=0;//50%
					configPage[3]=0;//75%
					configPage[0]=0;//100%
				}					

				if (userDataArp.getArpIsRespondingToTimeSignature()==1) //1/32
				{
					configPage[10]=timeSigSelector;
					configPage[7]=restColorTimeSig;
					configPage[4]=restColorTimeSig;
					configPage[1]=restColorTimeSig;
					configPage[11]=restColorTimeSig;
					configPage[8]=restColorTimeSig;
				}
				if (userDataArp.getArpIsRespondingToTimeSignature()==2) //1/24
				{
					configPage[10]=restColorTimeSig;
					configPage[7]=restColorTimeSig;
					configPage[4]=restColorTimeSig;
					configPage[1]=restColorTimeSig;
					configPage[11]=timeSigSelector;
					configPage[8]=restColorTimeSig;
				}
				if (userDataArp.getArpIsRespondingToTimeSignature()==3) //1/16
				{
					configPage[10]=restColorTimeSig;
					configPage[7]=timeSigSelector;
					configPage[4]=restColorTimeSig;
					configPage[1]=restColorTimeSig;
					configPage[11]=restColorTimeSig;
					configPage[8]=restColorTimeSig;
				}
				if (userDataArp.getArpIsRespondingToTimeSignature()==4) //1/12
				{
					configPage[10]=restColorTimeSig;
					configPage[7]=restColorTimeSig;
					configPage[4]=restColorTimeSig;
					configPage[1]=restColorTimeSig;
					configPage[11]=restColorTimeSig;
					configPage[8]=timeSigSelector;
				}
				if (userDataArp.getArpIsRespondingToTimeSignature()==5) //1/8
				{
					configPage[10]=restColorTimeSig;
					configPage[7]=restColorTimeSig;
					configPage[4]=timeSigSelector;
					configPage[1]=restColorTimeSig;
					configPage[11]=restColorTimeSig;
					configPage[8]=restColorTimeSig;
				}
				if (userDataArp.getArpIsRespondingToTimeSignature()==6) //1/4
				{
					configPage[10]=restColorTimeSig;
					configPage[7]=restColorTimeSig;
					configPage[4]=restColorTimeSig;
					configPage[1]=timeSigSelector;
					configPage[11]=restColorTimeSig;
					configPage[8]=restColorTimeSig;
				}	

				
			    // Position 2 shows one state, in priority order: end loop marker first, then
			    // accent only, then content only for the current learn mode, otherwise none.
			    if (userDataArp.arpEndLoopMarkerNstepIsFull())//End loop marker on that step
				{
					configPage[2]=endLoopMarker;						
				}
				else if (((userData.modeLearn.equals("Notes") || userData.modeLearn.equals("Scalenotes")) && userDataArp.getarpSKIPnotesMarker()==true) || (userData.modeLearn.equals("CC1") && userDataArp.getarpSKIPCC1Marker()==true) || (userData.modeLearn.equals("CC2") && userDataArp.getarpSKIPCC2Marker()==true) || (userData.modeLearn.equals("Drum") && userDataArp.getarpSKIPdrumnotesMarker()==true)) //Accent only
				{
					configPage[2]=(byte) 90;
				}
				else if (((userData.modeLearn.equals("Notes") || userData.modeLearn.equals("Scalenotes")) && userDataArp.getarpSKIPStepnotesMarker()==true) || (userData.modeLearn.equals("CC1") && userDataArp.getarpSKIPStepCC1Marker()==true) || (userData.modeLearn.equals("CC2") && userDataArp.getarpSKIPStepCC2Marker()==true) || (userData.modeLearn.equals("Drum") && userDataArp.getarpSKIPStepdrumnotesMarker()==true)) //Content only
				{
					configPage[2]=(byte) 91;
				}
				else//nothing
				{
					configPage[2]=restColorEndLoopMarker;
				}
				
				if ((userData.getModeLearn().equals("Notes") || userData.getModeLearn().equals("Scalenotes")))
				{
					if (userDataArp.getnotesVelocityHumanizaton(userData.getManuArpChannelMode2())==0)
					{
						configPage[5]=restVelocityRandom;
					}
					else
					{
						configPage[5]=VelocityRandom;
					}
				}
			    if (userData.getModeLearn().equals("Drum"))
				{
					if (userDataArp.getdrumsVelocityHumanizaton()==0)
					{
						configPage[5]=restVelocityRandom;
					}
					else
					{
						configPage[5]=VelocityRandom;
					}
				}												
		}
		public void clearConfigPage()
		{
			for (int i=0;i<12;i++)
			{
				configPage[i]=(byte) 0;//turn Leds off
			}	
			if (device.nbPadLayout==64)
			{
			  device.updateConfigPage(configPage);
			}
		}
		public void updateChordExtraBassAndLeadingToneLedStatus()
		{
			if (userData.getChordExtraBassAndLeadingTone()==true)
			{
				buttonsLedStatus[7]=But7XtraInd;
			}
			else
			{
				buttonsLedStatus[7]=(byte) 0;//turn Leds off	
			}
		}	
		public void updateChordMultiChannelLedStatus()
		{
			if (userData.getChordMultiChannel()==true)
			{
				buttonsLedStatus[4]=But4multicInd;
			}
			else
			{
				buttonsLedStatus[4]=(byte) 0;//turn Leds off	
			}
		}
		/**
		 * Picks a learn-mode view that shows recorded data. Only the notes and scale-notes modes
		 * can change the manual channel, and only when autoSelectChannel is true. If no recorded
		 * note falls inside the displayed window, the window jumps to the first recorded note.
		 */
		public void autoSelectCurrentOctaveOrDrumRow(boolean autoSelectChannel) //adjust the visual octave (and optionally the channel), to see the notes of the current channel. This does not emit any data.
		{			
		boolean p;
		int o;
		int cmpt=0;

		switch (userData.getModeLearn())
		{
			case "Scalenotes":
			if (autoSelectChannel) //auto select a channel with content
		    {

				int count=0;
				// First pass: move through the channels, at most once round all of them, looking
				// for one with data in slot 0.
				while (userDataArp.getscaleArpTableHasData(0,userData.getManuArpChannelMode2())==false && count<Global.arpChannelQty)
				{
					count++;
					userData.increaseManuArpChannelMode2();
				}
				if (count<Global.arpChannelQty) //the auto select channel has found a channel that is not empty
				{
					if (count!=0)
					{
						System.out.println("Auto selecting the Arpeggio channel "+(userData.getManuArpChannelMode2()+1)+" (MIDI channel "+(daw.midiChannelArp[userData.getManuArpChannelMode2()]+1)+")");//display the newly selected MIDI channel
					}
				}	
				else //no channel has data in its first slot, so we select the first one with data or leave it empty
				{
					// Second pass: if no channel has data in slot 0, look for any slot with data.
					count=0;
					while (userDataArp.getscaleArpTableHasDataOnChannel(userData.getManuArpChannelMode2())==false && count<Global.arpChannelQty)
					{
						count++;
						userData.increaseManuArpChannelMode2();
					}
					if (count<Global.arpChannelQty) //the auto select channel has found a channel that is not empty
					{
						if (count!=0)
						{
							System.out.println("Auto selecting the Arpeggio channel "+(userData.getManuArpChannelMode2()+1)+" (MIDI channel "+(daw.midiChannelArp[userData.getManuArpChannelMode2()]+1)+")");//display the newly selected MIDI channel
						}
					}	
				}		
			} 
			if (userDataArp.getscaleArpTableHasData(0,userData.getManuArpChannelMode2()))
			{
				for (int j=0;j<userDataArp.getscaleArpTableNotesQty(userData.getManuArpChannelMode2());j++) 
				{
					p=userDataArp.getscaleArpTableHasData(j,userData.getManuArpChannelMode2());
					o=userDataArp.getscaleArpTable(1,j,userData.getManuArpChannelMode2())-rootOctave;
					if ((p) && (o>=currentScaleOctave) && (o<=currentScaleOctave+1))//the note is within the 2 displayed octaves, there is data to consider
					{
						cmpt++;
					}
				}
				// cmpt counts recorded notes visible in the 2 displayed octaves. The jump happens
				// only when none are visible.
				if (cmpt==0)
				{
					System.out.println("Automatically selecting scale notes octave to visualize notes in the Arpeggio");																								
					//Selecting the octave of the first scale note
					currentScaleOctave=userDataArp.getscaleArpTable(1,0,userData.getManuArpChannelMode2())-rootOctave;
					// This is clamped to the same range the octave buttons allow for scale notes,
					// rootOctave+currentScaleOctave from -1 to 9.
					if (rootOctave+currentScaleOctave>9)
					{
						currentScaleOctave=9-rootOctave;
					}	
					if (rootOctave+currentScaleOctave<-1)
					{
						currentScaleOctave=-1-rootOctave;
					}																												
				}
			}

            break;								
			case "Notes":
			if (autoSelectChannel) //auto select a channel with content
		    {

				int count=0;
				while (userDataArp.getArpTableHasData(0,userData.getManuArpChannelMode2())==false && count<Global.arpChannelQty)
				{
					count++;
					userData.increaseManuArpChannelMode2();
				}
				if (count<Global.arpChannelQty) //the auto select channel has found a channel that is not empty
				{
					if (count!=0)
					{
						System.out.println("Auto selecting the Arpeggio channel "+(userData.getManuArpChannelMode2()+1)+" (MIDI channel "+(daw.midiChannelArp[userData.getManuArpChannelMode2()]+1)+")");//display the newly selected MIDI channel
					}
				}	
				else //no channel has data in its first slot, so we select the first one with data or leave it empty
				{
					count=0;
					while (userDataArp.getArpTableHasDataOnChannel(userData.getManuArpChannelMode2())==false && count<Global.arpChannelQty)
					{
						count++;
						userData.increaseManuArpChannelMode2();
					}
					if (count<Global.arpChannelQty) //the auto select channel has found a channel that is not empty
					{
						if (count!=0)
						{
							System.out.println("Auto selecting the Arpeggio channel "+(userData.getManuArpChannelMode2()+1)+" (MIDI channel "+(daw.midiChannelArp[userData.getManuArpChannelMode2()]+1)+")");//display the newly selected MIDI channel
						}
					}	
				}		
			} 
			if (userDataArp.getArpTableHasData(0,userData.getManuArpChannelMode2()))
			{
				for (int j=0;j<userDataArp.getArpTableNotesQty(userData.getManuArpChannelMode2());j++) 
				{
					p=userDataArp.getArpTableHasData(j,userData.getManuArpChannelMode2());
					o=userDataArp.getArpTable(1,j,userData.getManuArpChannelMode2());
					if ((p) && (o>=currentOctave) && (o<=currentOctave+3))//the note is within the 4 displayed octaves, there is data to consider
					{
						cmpt++;
					}
				}
				if (cmpt==0)
				{
					System.out.println("Automatically selecting Notes octave to visualize notes in the Arpeggio");																								
					//Selecting the octave of the first note
					currentOctave=userDataArp.getArpTable(1,0,userData.getManuArpChannelMode2());
					// Notes-mode octaves are relative, so the first note's octave is used as it
					// is, then kept within the upper limit of the octave buttons.
					if (rootOctave+currentOctave>7)
					{
						currentOctave=7-rootOctave;
					}	
					if (rootOctave+currentOctave<-1)
					{
						currentOctave=-rootOctave;
					}																												
				}
			}

            break;
			case "Drum":
			for (int j=0;j<userDataArp.getArpDrumTableNotesQty();j++) 
			{
				p=userDataArp.getArpDrumTableHasData(j);
				o=userDataArp.getArpDrumTableNote(j);
				if ((p) && (o>=rootDrum+currentDrumRow*4) && (o<=rootDrum+currentDrumRow*4+15))//the drum note is within the 16 displayed pads, there is data to consider
				{
					cmpt++;
				}
			}
		if (userDataArp.getArpDrumTableHasData(0)) 
		{
			if (cmpt==0)
			{
				System.out.println("Automatically selecting Drum notes octave to visualize drum notes in the Arpeggio");																								
				//Selecting the row of the first drum note
				currentDrumRow=(userDataArp.getArpDrumTableNote(0)-rootDrum)/4;																						
			}
		}

            break;																		        
		}				
		}
		public void clearModeLearnButtons()
		{
			if (device.nbPadLayout==64)
			{
			 pads32_28_24_20[3]=(byte) 0;//clear Drum notes pad
			 pads32_28_24_20[2]=(byte) 0;//clear CC2 notes pad
			 pads32_28_24_20[1]=(byte) 0;//clear CC1 notes pad
			 pads32_28_24_20[0]=(byte) 0;//clear notes pad
			 device.update32_28_24_20bytePadLedsStatus(pads32_28_24_20);//update the 32_28_24_20bytePadLedsStatus of Arabx64 and update the whole led page
			}
		}
		
		/**
		 * This overwrites padsLeds with the chords the arpeggio plays on. Leaving the bank view
		 * calls updatePads to restore the normal pad colours.
		 */
		public void updatePlayOnWhichChords()
		{
			for (int i=0;i<16;i++) 
			{
				if (userDataArp.getArpIsPlayingOnChord(i))
				{
					padsLeds[i]=(byte) 120;//grey
				}
				else
				{
			 		padsLeds[i]=(byte) 0;//black means it is not playing on that chord
				}	
			}
			device.update1to16bytePadLedsStatus(padsLeds);//update the 1 to 16 led section of the Arabx64
		}
		
		/*MODES INTERFACES, THE LEDS AND LCD DISPLAY UPDATE*/
		void updateInterfaceToNull()
		{
			// Bank views share pads33to64 with the step view, so they are cleared before the steps
			// are redrawn.
			clearChordBankstatus();
			clearArpBankstatus();
			updateStepsStatus();
			buttonsLedStatus[2]=0;//clear config page button
			device.lightEncoderLeft(restColorEncoderArpStep);
			device.lightEncoderRight(restColorEncoderArpStep);
			buttonsLedStatus[8]=restBut8chn;//set white color to the channels button (turn on)
			if (userDataChords.chordPok)
			{
				buttonsLedStatus[6]=(byte) 117;//set lighter amber to the chords button (turn on)
			}
			else
			{
				buttonsLedStatus[6]=(byte) 120;//set white color if no chord	
			}

			if ((userData.getModeLearn().equals("Notes")) || (userData.getModeLearn().equals("Scalenotes")))//Notes
			{
			 buttonsLedStatus[16]=(byte) 83;//lime yellow, down arrow button to select current octave (turn on)
			 buttonsLedStatus[17]=But17OctaveReset;//reset the lime yellow octave button
			 buttonsLedStatus[18]=(byte) 83;//lime yellow, up arrow button to select current octave (turn on)				
			}
			if ((userData.getModeLearn().equals("CC1")))//CC1
			{
			 buttonsLedStatus[16]=(byte) 0;//turn off octave buttons
			 buttonsLedStatus[17]=(byte) 0;
			 buttonsLedStatus[18]=(byte) 0;																
			}				
			if ((userData.getModeLearn().equals("CC2")))//CC2
			{
			 buttonsLedStatus[16]=(byte) 0;//turn off octave buttons
			 buttonsLedStatus[17]=(byte) 0;
			 buttonsLedStatus[18]=(byte) 0;																
			}				
			if ((userData.getModeLearn().equals("Drum")))//Drum
			{
			 buttonsLedStatus[16]=(byte) 86;//blue, down arrow button to select current octave (turn on)
			 buttonsLedStatus[17]=But17OctaveReset;//reset the blue octave button
			 buttonsLedStatus[18]=(byte) 86;//blue, up arrow button to select current octave (turn on)									
			}				
			buttonsLedStatus[11]=restColorNextArp;//turn on left arrow Arp selection
			buttonsLedStatus[12]=restColorNextArp;//turn on right arrow Arp selection
			buttonsLedStatus[3]=restColorArpBank;//turn on Arp Bank
			updateModeLearnBlink();
			updateModesLedstatus();
			updateConfigPage();
			if (device.nbPadLayout==64)
			{
			     device.updateConfigPage(configPage);
			}			
			device.updatebyteButtonsLedStatus(buttonsLedStatus);//update buttons LEDs			
		}
		void updateInterfaceToConfigPage()
		{
			System.out.println("Entering Arpeggio and Step additional parameters setting page");
			updateConfigPage();
			clearModesLedStatus();
			clearModeLearnButtons();
			buttonsLedStatus[2]=But2Ind;//turn on red Config page
			buttonsLedStatus[0]=0;//turn off notes button
			buttonsLedStatus[1]=0;//turn off CC1 button
			buttonsLedStatus[9]=0;//turn off CC2 button
			buttonsLedStatus[10]=0;//turn off drums button
			buttonsLedStatus[6]=(byte) 0;//turn off the chords button
			buttonsLedStatus[16]=(byte) 0;//turn off arrows octave/row
			buttonsLedStatus[17]=(byte) 0;//turn off reset octave button
			buttonsLedStatus[18]=(byte) 0;//turn off arrows octave/row
			buttonsLedStatus[11]=(byte) 0;//turn off left arrow Arp selection
			buttonsLedStatus[12]=(byte) 0;//turn off right arrow Arp selection
			buttonsLedStatus[3]=(byte) 0;//turn off Arp Bank														
			device.lightEncoderLeft((byte) 0);//turn off the leds for the 2 arrows
			device.lightEncoderRight((byte) 0);					
			buttonsLedStatus[8]=(byte) 0;//turn off the channels button
			device.updatebyteButtonsLedStatus(buttonsLedStatus);//update buttons LEDs
			device.updateConfigPage16pads(configPage); //show config page
		}	
		void updateInterfaceToModeSelectChannel()
		{
			clearModesLedStatus();
			clearModeLearnButtons();
			clearConfigPage();
			clearStepsStatus();
			buttonsLedStatus[6]=(byte) 0;//turn off the chords button
			buttonsLedStatus[16]=(byte) 0;//turn off arrows octave/row
			buttonsLedStatus[17]=(byte) 0;//turn off reset octave button
			buttonsLedStatus[18]=(byte) 0;//turn off arrows octave/row
			buttonsLedStatus[11]=(byte) 0;//turn off left arrow Arp selection
			buttonsLedStatus[12]=(byte) 0;//turn off right arrow Arp selection
			buttonsLedStatus[3]=(byte) 0;//turn off Arp Bank Selection																
			device.lightEncoderLeft((byte) 67);//set encoder color to signal ch select mode
			device.lightEncoderRight((byte)  67);							
			buttonsLedStatus[8]=But8chnONInd;//set amber to the channels button (turn on)
			device.updatebyteButtonsLedStatus(buttonsLedStatus);//update buttons LEDs
		}

		
		void updateInterfaceToCCEdit()
		{
			clearModesLedStatus();
			clearConfigPage();
			clearStepsStatus();
			buttonsLedStatus[6]=(byte) 0;//turn off the chords button
			buttonsLedStatus[16]=(byte) 0;//turn off arrows octave/row
			buttonsLedStatus[17]=(byte) 0;//turn off reset octave button
			buttonsLedStatus[18]=(byte) 0;//turn off arrows octave/row
			buttonsLedStatus[11]=(byte) 0;//turn off left arrow Arp selection
			buttonsLedStatus[12]=(byte) 0;//turn off right arrow Arp selection
			buttonsLedStatus[3]=(byte) 0;//turn off Arp Bank Selection																
			if (CC1edit)
			{
			  device.lightEncoderLeft((byte) 84);//set encoder color to signal CC1 select mode
			  device.lightEncoderRight((byte) 84);
			}
			if (CC2edit)
			{
			  device.lightEncoderLeft((byte) 85);//set encoder color to signal CC2 select mode
			  device.lightEncoderRight((byte) 85);
			}
			buttonsLedStatus[8]=(byte) 0;//turn off the channels button
			device.updatebyteButtonsLedStatus(buttonsLedStatus);							
		}	
        void updateInterfaceToPlayMode()
		{
			clearStepsStatus();
			clearConfigPage();
			updateChordBankstatus();
			buttonsLedStatus[8]=(byte) 0;//turn off the channels button
			buttonsLedStatus[3]=(byte) 0;//turn off Arp bank selection button
			clearModesLedStatus();
			clearModeLearnButtons();
			buttonsLedStatus[16]=(byte) 0;//turn off octave buttons
			buttonsLedStatus[17]=(byte) 0;
			buttonsLedStatus[18]=(byte) 0;
			buttonsLedStatus[11]=(byte)  0;//turn off left arrow Arp selection
			buttonsLedStatus[12]=(byte)  0;//turn off right arrow Arp selection						
			device.lightEncoderLeft((byte) 69);//update encoder color
			device.lightEncoderRight((byte) 69);
			buttonsLedStatus[6]=(byte) 69;//update chords button color	
			device.updatebyteButtonsLedStatus(buttonsLedStatus);//update buttons LEDs	
		}	
		void updateInterfaceToSelectOctave(int pbut)
		{
			if ((userData.getModeLearn().equals("Notes")) || (userData.getModeLearn().equals("Scalenotes")))//Notes mode
			{
				if (pbut==16)
				{		
				 buttonsLedStatus[16]=But16octInd;//update dark chartreuse, octaveMin button
				}
				if (pbut==17)
				{		
				 buttonsLedStatus[17]=But17Ind;//update chartreuse, octave button
				}
				if (pbut==18)
				{
				 buttonsLedStatus[18]=But18octInd;//update pale green, octaveMax button	
				}
			}		
			if ((userData.getModeLearn().equals("Drum")))//Drum mode
			{
				if (pbut==16)
				{		
				 buttonsLedStatus[16]=But16octdrum;//update greyish turquoise, rowMin button
				}
				if (pbut==17)
				{		
				 buttonsLedStatus[17]=But17Ind;//update chartreuse, row button
				}
				if (pbut==18)
				{
				 buttonsLedStatus[18]=But18octdrum;//update turquoise, rowMax button	
				}
			}				
		 device.updatebyteButtonsLedStatus(buttonsLedStatus);							
		}	
		void updateInterfaceToSelectArpBank()
		{
			clearModesLedStatus();
			clearModeLearnButtons();
			clearStepsStatus();
			updateArpBankstatus();
			clearConfigPage();
			updatePlayOnWhichChords();
			buttonsLedStatus[8]=(byte) 0;//turn off the channels button
			buttonsLedStatus[16]=(byte)  0;//turn off roots/Drum rows choice left arrow button
			buttonsLedStatus[17]=(byte)  0;//turn off roots/Drum rows choice
			buttonsLedStatus[18]=(byte)  0;//turn off roots/Drum rows choice
			buttonsLedStatus[11]=(byte) 77;//update grey, left arrow Arp selection
			buttonsLedStatus[12]=(byte) 77;//update grey, right arrow Arp selection							
			device.lightEncoderLeft((byte) 0);//turn off encoder color
			device.lightEncoderRight((byte) 0);
			buttonsLedStatus[6]=(byte) 0;//turn off chords button 
			buttonsLedStatus[3]=But3arpbInd;//update Arp Bank Selection button																							
			device.updatebyteButtonsLedStatus(buttonsLedStatus);//update buttons LEDs
		}		
		void updateInterfaceToActiveArpBankSelection(int pbut)
		{
			updateArpBankstatus();//only refresh arp bank to show the selected arp		
			if (pbut==11)
			{
			buttonsLedStatus[11]=(byte) 123;//highlight the left arrow button
			buttonsLedStatus[12]=(byte) 77;
			}
			if (pbut==12)
			{
			buttonsLedStatus[11]=(byte) 77;
			buttonsLedStatus[12]=(byte) 123;//highlight the right arrow button
			}	
			device.updatebyteButtonsLedStatus(buttonsLedStatus);	
		}
		void updateInterfaceToSelectArp(int pbut)
		{				
			clearModesLedStatus();
			clearModeLearnButtons();
			clearStepsStatus();
			updateArpBankstatus();
			clearConfigPage();						buttonsLedStatus[8]=(byte) 0;//turn off the channels button
			buttonsLedStatus[16]=(byte)  0;//turn off roots/Drum rows choice
			buttonsLedStatus[17]=(byte)  0;//turn off roots/Drum rows choice
			buttonsLedStatus[18]=(byte)  0;//turn off roots/Drum rows choice
			buttonsLedStatus[3]=(byte) 0;//turn off Arp Bank Selection																							
			device.lightEncoderLeft((byte) 0);//turn off encoder color
			device.lightEncoderRight((byte) 0);
			buttonsLedStatus[6]=(byte) 0;//turn off chords button 
			if (pbut==11)
			{
			buttonsLedStatus[11]=But1112Ind;//highlight the left arrow button
			}
			if (pbut==12)
			{
			buttonsLedStatus[12]=But1112Ind;//highlight the right arrow button
			}	
			device.updatebyteButtonsLedStatus(buttonsLedStatus);
		}	
		 @Override
		 public void messageFromAutoTrigger(byte[] message)
		 {

		 }
		
		 /**
		  * Each command number drives one walkthrough action. The save commands (4, and the first
		  * part of 2 and 8) share memcolor with their restores (7, 3 and 9), so each restore must
		  * follow its own save with no other save in between.
		  */
		 public void commandFromWalkThrough(int command)
		 {
			switch (command)
			{
				case 1:
				userData.setModeLearn("Notes");
				userData.setManuArpChannelMode2((byte) 0);
				init();
				break;
				case 2:
				arpButOn();
				break;
				case 3:
				arpButOff();
				break;
				case 4:
				// The encoder colours are saved in memcolor[0..1]. arpButOn uses the same two
				// slots.
				memcolor[0]=device.getEncoderLeftStatus();
				memcolor[1]=device.getEncoderRightStatus();
				break;
				case 5:
				arrowOn();
				break;
				case 6:
				arrowOff();
				break;	
				case 7:
				arrowBack();
				break;
				case 8:
				sixteen();
				break;
				case 9:
				sixteenOff();
				break;										
			}
		}
		public void arpButOn()
		{
			// Button colours are saved in memcolor[0..1], which overwrites any saved encoder
			// colours.
			memcolor[0]=device.getButtonLedStatus(11);
			memcolor[1]=device.getButtonLedStatus(12);
			device.lightButtonBlink(11,(byte) 13);//blink red
			device.lightButtonBlink(12,(byte) 13);						
		}
		public void arpButOff()
		{
			device.lightButton(11,memcolor[0]);
			device.lightButton(12,memcolor[1]);
		}		

		
		public void arrowOn()
		{
			device.lightEncoderLeft((byte) 13);//dark red
			device.lightEncoderRight((byte) 13);						
		}
		public void arrowOff()
		{
			device.lightEncoderLeft((byte) 0);//turn off 
			device.lightEncoderRight((byte) 0);						
		}
		public void arrowBack()
		{
			device.lightEncoderLeft(memcolor[0]);//restore saved colors
			device.lightEncoderRight(memcolor[1]);						
		}
		public void sixteen()
		{
			for (int i=0;i<16;i++)
			{
				// Pad colours are saved in memcolor[0..15]. memcolor has 16 entries, one per pad.
				memcolor[i]=device.getPadLedStatus(i+1);
				device.lightPadBlink(i+1,(byte) 13);//blink red
			}	
		}
		public void sixteenOff()
		{
			for (int i=0;i<16;i++)
			{
				device.lightPad(i+1,memcolor[i]);
			}			
		}
}
