/*
 * Writes the KordsKontrol settings file as plain text, one key=value line per setting, with every
 * value read from the shared static fields of Global. A single static method first reports on the
 * console why it was called, then makes sure the file exists, and finally rewrites it in full.
 * Lines starting with //~ act as section titles or blank separators. Value lines that carry an
 * explanation append it after a ~ that follows the value. No value is validated here, so the file
 * mirrors whatever Global holds at the time of the call.
 */
package processing.core;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

//Class in charge to write User Setting file, by default and if not exist at the start of program.
public class WriteUserSettings {
	
	/**
	 * The three flags only choose which console messages appear, and more than one may print.
	 * Whatever they are, even all false, the method goes on to rewrite the whole file from Global.
	 */
	public static void write(boolean userSettingsIssue,boolean userSettingsValueIssue, boolean controllerOrMIDINOK) {
		//Write the User settings
		//*******************************************
		// Create user Settings file	
		if(userSettingsIssue)
		{System.out.println("Creating settings.ini with default values");}
		// Checked before the value flag, so when both are set the controller/MIDI message prints
		// first.
		if(controllerOrMIDINOK)
		{System.out.println("Correcting settings.ini regarding controller and/or external MIDI ports");}
		if(userSettingsValueIssue)
		{System.out.println("Correcting settings.ini with one or more default values");}
		//Create file
		File userSettings = new File(Global.kordsKontrolFolder,Global.settingFile);
		try {
			// createNewFile returns true only when it made a new empty file, and false when one
			// already exists. If it throws, for example because the folder is missing, the stack
			// trace is printed and execution still falls through to the write block below.
			if(userSettings.createNewFile())
			{System.out.println("User Settings file created");}
			else
			{System.out.println("User Settings file is already existing, modifying...");}
			}
			catch(IOException ioe) 
			{ioe.printStackTrace();}
		//Write the userSettingsDefaultValues in the userSettings file
		try {
			// FileWriter opened without an append flag truncates any existing file. The file
			// therefore ends up holding exactly the lines written below, and nothing of its
			// previous content survives.
			BufferedWriter output = new BufferedWriter(new FileWriter(userSettings));
			// Header and separator lines all start with //~ so they stand apart from key=value
			// lines.
			output.write("//~Setting File");output.newLine();
			output.write("//~------------");output.newLine();
			// The key text before = is written verbatim. Renaming a key or reordering lines
			// changes the file format that whatever reads settings.ini must match.
			output.write("showWalkThroughGuide="+Global.showWalkThroughGuide+"~ Show the Walk Through guide tutorial at Program startup - 0 to skip, 1 to show");output.newLine();
			output.write("//~");output.newLine();
			output.write("Controller="+Global.controller+"~ MIDI controller to use with KordsKontrol");output.newLine();
			output.write("UDP_Port="+Global.UDPport+"~ UDP port to use with KordsKontrol Remote - 0 to 65535");output.newLine();
			output.write("//~");output.newLine();
			output.write("//~UserData filenames");output.newLine();
			// The three user data file names are written bare, with no ~ explanation after them.
			output.write("userDataFile="+Global.userDataFile);output.newLine();
			output.write("userDataChordsFile="+Global.userDataChordsFile);output.newLine();		
			output.write("userDataArpFile="+Global.userDataArpFile);output.newLine();
			output.write("//~");output.newLine();
			output.write("//~Midi ports Name");output.newLine();
			// The MIDI port names are written as stored in Global, also with no ~ explanation.
			output.write("toCT="+Global.toCT);output.newLine();
			output.write("fromCT="+Global.fromCT);output.newLine();
			output.write("toOUT="+Global.toOUT);output.newLine();
			output.write("fromOUT="+Global.fromOUT);output.newLine();
			output.write("//~"); output.newLine();
			// The version is copied from Global like any other value. The trailing note warns
			// users not to edit it by hand.
			output.write("SettingsFileVersion="+Global.settingsFileVersion+"~Do not change this value"); output.newLine();
			output.write("//~"); output.newLine();
			output.write("//~Mapping of MIDI ports - From 1 to 16");output.newLine();
			// Global holds channels zero-based while the file shows 1 to 16, so one is added on
			// write. For example, a stored 9 is written as 10. The inner parentheses matter:
			// without them string concatenation would produce "91" instead of 10.
			output.write("midiChannelChord1="+(Global.midiChannelChord1+1));output.newLine();
			output.write("midiChannelChord2="+(Global.midiChannelChord2+1));output.newLine();
			output.write("midiChannelChord3="+(Global.midiChannelChord3+1));output.newLine();
			output.write("midiChannelChord4="+(Global.midiChannelChord4+1));output.newLine();
			output.write("midiChannelExtraBass="+(Global.midiChannelExtraBass+1));output.newLine();
			output.write("midiChannelExtraLeadingTone="+(Global.midiChannelExtraLeadingTone+1));output.newLine();
			output.write("midiChannelScale="+(Global.midiChannelScale+1));output.newLine();
			output.write("midiChannelDrums="+(Global.midiChannelDrums+1));output.newLine();
			output.write("midiChannelArp1="+(Global.midiChannelArp1+1));output.newLine();
			output.write("midiChannelArp2="+(Global.midiChannelArp2+1));output.newLine();
			output.write("midiChannelArp3="+(Global.midiChannelArp3+1));output.newLine();
			output.write("midiChannelArp4="+(Global.midiChannelArp4+1));output.newLine();
			output.write("midiChannelArp5="+(Global.midiChannelArp5+1));output.newLine();
			output.write("midiChannelArp6="+(Global.midiChannelArp6+1));output.newLine();
			output.write("midiChannelArp7="+(Global.midiChannelArp7+1));output.newLine();
			output.write("midiChannelArp8="+(Global.midiChannelArp8+1));output.newLine();
			
			
			output.write("//~");output.newLine();
			output.write("//~Pedal Behavior");output.newLine();
			// The value is written as stored. The explanation gives 0 for acting on press and 1
			// for acting on release.
			output.write("pedalBehavior="+Global.pedalBehavior+"~ Select the behavior of the pedal to switch to next chord: 0=action when pressed, 1=action when released");output.newLine();
			output.write("//~");output.newLine();		
			output.write("//~Values of chordExtraBassRelativeOctave and chordExtraLeadingToneRelativeOctave - 0 by default");
			// Here newLine is called at the start of each statement instead of the end. The
			// previous header line is ended by the first call, so the layout matches the rest of
			// the file. Keep these calls paired if lines are added or moved.
			output.newLine();output.write("chordExtraBassRelativeOctave="+Global.chordExtraBassRelativeOctave);
			output.newLine();output.write("chordExtraLeadingToneRelativeOctave="+Global.chordExtraLeadingToneRelativeOctave);
			output.newLine();output.write("//~");
			output.newLine();
			output.write("//~Default value for Drum note in the lower left corner - 48 by default");output.newLine();
			// The key written is defaultDrumNoteRoot, but its value comes from Global.rootDrum.
			output.write("defaultDrumNoteRoot="+Global.rootDrum+"~ Select the MIDI note (0 to 127) used by default on Arpeggio construction page for the lower left drum note");
			output.newLine();
			output.write("//~");output.newLine();
			output.write("//~Max Quantities stored in User Variables"); output.newLine();
			// The maxima written here are only suggestions. The explanation states that values
			// already stored in the arpeggio or chords data files take precedence.
			output.write("maxPolyArp="+Global.maxPolyArp+"~ Maximum of notes stored in 1 Arpeggio step for 1 channel (Max is 16); values already stored in userDataArpFile will prevail over values written here"); output.newLine();
			output.write("maxDrumPolyArp="+Global.maxDrumPolyArp+"~ Maximum of Drum notes stored in 1 Arpeggio step (Max is 16); values already stored in userDataArpFile will prevail over values written here"); output.newLine();
			output.write("maxArpLenght="+Global.maxArpLenght+"~ Maximum of steps per Arpeggio (Max is 64);  values already stored in userDataArpFile will prevail over values written here"); output.newLine();
			// The explanation requires a multiple of 8 and at most 256. Nothing here checks it, so
			// a non-conforming value in Global is written unchanged.
			output.write("maxArpQty="+Global.maxArpQty+"~ Maximum of Arpeggios stored in 1 file (Max is 256), must be a multiple of 8;  values already stored in userDataArpFile will prevail over values written here"); output.newLine();
			output.write("maxChordsBankQty="+Global.maxChordsBankQty+"~ Maximum of Chords Bank stored in 1 file (Max is 256);  values already stored in userDataChordsFile will prevail over values written here"); output.newLine();
			output.write("//~"); output.newLine();
			output.write("//~User scales - Relative pitch values from 0 in semitones - Finish by 0 for length <8; Must be at least 4 pitches; any chord recorded based on one of these scales will be recorded with its scale"); output.newLine();
			// Each scale element is written followed by ~, and then a closing 0 is always
			// appended. For example, an array {2, 4, 5} becomes scaleUser1=2~4~5~0, and an empty
			// array becomes scaleUser1=0. The same pattern repeats for all eight user scales.
			output.write("scaleUser1=");for(int i=0;i<Global.scaleUser1.length;i++){output.write(Global.scaleUser1[i]+"~");}output.write("0"); output.newLine();
			output.write("scaleUser2=");for(int i=0;i<Global.scaleUser2.length;i++){output.write(Global.scaleUser2[i]+"~");}output.write("0"); output.newLine();
			output.write("scaleUser3=");for(int i=0;i<Global.scaleUser3.length;i++){output.write(Global.scaleUser3[i]+"~");}output.write("0"); output.newLine();
			output.write("scaleUser4=");for(int i=0;i<Global.scaleUser4.length;i++){output.write(Global.scaleUser4[i]+"~");}output.write("0"); output.newLine();
			output.write("scaleUser5=");for(int i=0;i<Global.scaleUser5.length;i++){output.write(Global.scaleUser5[i]+"~");}output.write("0"); output.newLine();
			output.write("scaleUser6=");for(int i=0;i<Global.scaleUser6.length;i++){output.write(Global.scaleUser6[i]+"~");}output.write("0"); output.newLine();
			output.write("scaleUser7=");for(int i=0;i<Global.scaleUser7.length;i++){output.write(Global.scaleUser7[i]+"~");}output.write("0"); output.newLine();
			output.write("scaleUser8=");for(int i=0;i<Global.scaleUser8.length;i++){output.write(Global.scaleUser8[i]+"~");}output.write("0"); output.newLine();
			output.write("//~"); output.newLine();
			// 0 selects an upward resolution tendency and 1 a downward one, according to the
			// explanation text.
			output.write("customScaleTendencyPreference="+Global.customScaleTendencyPreference+"~ Preference for the custom scales generator algorithm; 0 for a resolution tendency to move from altered notes to scales notes in an upward movement, 1 for downward"); output.newLine();
			output.write("//~"); output.newLine();
			output.write("//~Voices limits - Midi Notes from 36 to 90"); output.newLine();
			// The voice limits are written without any range or spacing check. The 36 to 90 range
			// and the 12-semitone gap between each High and Low value are stated only in the text
			// for the user.
			output.write("bassHigh="+Global.bassHigh+"~ Midi Note defining the upper limit for the bass; should not be bigger than 72"); output.newLine();
			output.write("bassLow="+Global.bassLow+"~ Midi Note defining the lower limit for the bass; should not be lower than 36, and be at least 12 semitones lower than bassHigh"); output.newLine();
			output.write("tenorHigh="+Global.tenorHigh+"~ Midi Note defining the upper limit for the tenor; should not be bigger than 79"); output.newLine();
			output.write("tenorLow="+Global.tenorLow+"~ Midi Note defining the upper limit for the tenor; should not be lower than 40, and be at least 12 semitones lower than tenorHigh"); output.newLine();
			output.write("altoHigh="+Global.altoHigh+"~ Midi Note defining the upper limit for the alto; should not be bigger than 86"); output.newLine();
			output.write("altoLow="+Global.altoLow+"~ Midi Note defining the upper limit for the alto; should not be lower than 47, and be at least 12 semitones lower than altoHigh"); output.newLine();
			output.write("sopranoHigh="+Global.sopranoHigh+"~ Midi Note defining the upper limit for the soprano; should not be bigger than 90"); output.newLine();
			output.write("sopranoLow="+Global.sopranoLow+"~ Midi Note defining the upper limit for the soprano; should not be lower than 52, and be at least 12 semitones lower than sopranoHigh"); output.newLine();
			output.write("//~"); output.newLine();
			output.write("//~Damper Management"); output.newLine();
			// Both damper timings are in milliseconds. The buffer quantity below sets how many
			// arpeggio notes can be held during the damper gap.
			output.write("damperResetSleepTime="+Global.damperResetSleepTime+"~ Duration in milliseconds between damper pedal off and on during a chord change - During this time, Arpeggio notes played are maintained on and stored in a buffer"); output.newLine();
			output.write("notesOffDelayAfterDamperBackOn="+Global.notesOffDelayAfterDamperBackOn+"~ Duration in milliseconds between the moment the damper is back on and the notes in the buffer are offed"); output.newLine();
			output.write("maxDamper2BufferNotes="+Global.maxDamper2BufferNotes+"~Quantity of Arpeggio notes that can be stored in the buffer"); output.newLine();
			output.write("//~"); output.newLine();
			output.write("//~Notes Naming convention"); output.newLine();
			// 0 names note 60 as C4, and 1 names it as C3.
			output.write("lowOctaveNoteConvention="+Global.lowOctaveNoteConvention+"~ Convention for note naming; 0 to have note 60 as C4, 1 to have note 60 as C3"); output.newLine();
			output.write("//~"); output.newLine();
			output.write("//~Velocity curve"); output.newLine();
			// 3 is the neutral curve. Lower values are harder and higher values softer, up to 5.
			output.write("velocityCurve="+Global.velocityCurve+"~ Velocity Curve (to be adjusted depending on your playing style); 3 is neutral, 1 is very hard , 2 is hard, 4 is soft, 5 is very soft"); output.newLine();
			output.write("//~Velocity humanization for Strumming (touchpad or touchstrip)"); output.newLine();
			// The value acts as a standard deviation on the 0 to 127 velocity scale. The
			// explanation asks that it stay below 20.
			output.write("strummingVelocityHumanization="+Global.strummingVelocityHumanization+"~ Velocity humanization for Strumming: define the standard deviation of the velocity randomization for strummming notes played; value must be lower than 20 (on a 0-127 scale)"); output.newLine();
			output.write("//~"); output.newLine();
			output.write("//~Enable or disable modes that have related Arpeggios in Performance page"); output.newLine();
			// The flags from here on use 0 and 1 switches, each described in its own ~
			// explanation.
			output.write("enablerA="+Global.enablerA+"~ 0 to disable, 1 to enable"); output.newLine();
			output.write("//~"); output.newLine();
			output.write("//~Enable or disable Octave alignement in Autoscale Mode (Performance page)"); output.newLine();
			output.write("autoScaleAlsoAlignOctave="+Global.autoScaleAlsoAlignOctave+"~ 0 to disable (note will be aligned but not Octave), 1 to enable (both will be aligned)"); output.newLine();
			output.write("//~"); output.newLine();
			output.write("//~Activate Automatic play of AutoChord even if there is nothing else playing"); output.newLine();
			output.write("autoChordAutoPlay="+Global.autoChordAutoPlay+"~ 0 to disable , 1 to enable"); output.newLine();
			output.write("//~"); output.newLine();
			output.write("//~Configure if the press of a Chord pad / the stop of a Poly Arpeggio /autoChord wait for the Trigger condition or activate on next beat when Autotrigger is activated"); output.newLine();
			// The three wait-for-trigger flags are written one per line. Each one governs its own
			// case: chord pad press, poly arpeggio stop, and autoChord stop.
			output.write("chordPadWaitForTrigger="+Global.chordPadWaitForTrigger+"~ 0 to disable , 1 to wait"); output.newLine();
			output.write("polyArpEndWaitForTrigger="+Global.polyArpEndWaitForTrigger+"~ 0 to disable , 1 to wait"); output.newLine();
			output.write("autoChordsEndWaitForTrigger="+Global.autoChordsEndWaitForTrigger+"~ 0 to disable , 1 to wait"); output.newLine();
			output.write("//~"); output.newLine();
			output.write("//~Define if the reset of Arpeggio steps on Trigger condition needs a chord type / root change"); output.newLine();
			output.write("resetStepsNeedNewChord="+Global.resetStepsNeedNewChord+"~ 0 to disable , 1 to activate"); output.newLine();
			output.write("//~"); output.newLine();
			output.write("//~Define if chords progression is starting from the first chord after an external clock stop"); output.newLine();
			output.write("resetChordProgressionAfterExternalClockStop="+Global.resetChordProgressionAfterExternalClockStop+"~ 0 to disable , 1 to activate"); output.newLine();
			output.write("//~"); output.newLine();
			output.write("//~Send transport and clock messages on toOUT (either from the Internal clock, or forwarded from the externalClock on fromOUT"); output.newLine();
			// When set, clock and transport go out on toOUT, either from the internal clock or
			// forwarded from fromOUT.
			output.write("sendClockOut="+Global.sendClockOut+"~ 0 not to send , 1 to send"); output.newLine();
			output.write("//~"); output.newLine();
			output.write("//~When sendClockOut==1, forward transport and clock messages on toOUT (from the externalClock on fromOUT - DO NOT activate if using the same Virtual MIDI cable for toOUT and fromOUT! (Feedback loop!)"); output.newLine();
			// The explanation warns that forwarding while toOUT and fromOUT share one virtual
			// cable creates a feedback loop.
			output.write("forwardClockOut="+Global.forwardClockOut+"~ 0 not to forward , 1 to forward"); output.newLine();
			output.write("//~"); output.newLine();
			output.write("//~When sendClockOut==1, continue to forward clock tick received even when the clock is stopped"); output.newLine();
			output.write("continueToForwardTickWhenClockStopped="+Global.continueToForwardTickWhenClockStopped+"~ 0 to filter , 1 to forward"); output.newLine();
			output.write("//~"); output.newLine();
			output.write("//~Configure the behaviour in case of reception of a continue message from an external clock on fromOUT when listening to external clock"); output.newLine();
			// Setting this to 1, which resets, makes continueFollowedByDownBeatTick below have no
			// effect. The two values are written independently here.
			output.write("externalClockContinueBehavior="+Global.externalClockContinueBehavior+"~ 0 to continue , 1 to reset - The parameter bellow has no effect if 1 here"); output.newLine();
			output.write("//~"); output.newLine();
			output.write("//~Configure the way KordsKontrol treat the first tick received after a continue message - Following the position of previous tick registered or as a downbeat (tick 0)"); output.newLine();
			output.write("continueFollowedByDownBeatTick="+Global.continueFollowedByDownBeatTick+"~ 0 to not reset the tick counter (follow) , 1 to reset (downbeat, as expected in MIDI Standard) - This parameter has no effect if the one above is set to 1"); output.newLine();
			output.write("//~"); output.newLine();
			// Unlike most flags, these two use inverted polarity: 1 disables and 0 enables.
			output.write("disableTimeStampsDevice="+Global.disableTimeStampsDevice+"~ 1 to disable, 0 to enable - For DEBUG ONLY"); output.newLine();
			output.write("disableTimeStampsDaw="+Global.disableTimeStampsDaw+"~ 1 to disable, 0 to enable - For DEBUG ONLY"); output.newLine();
			output.write("//~Debbug");output.newLine();
			// The lines that follow take effect only when this override flag is 1, as the
			// explanation states. Otherwise defaults from the environment apply.
			output.write("overrideDebugVariables="+Global.overrideDebugVariables+"~ 0 to disable, 1 to enable - If enabled, the bellow variables values will be used by KordsKontrol instead of defaults values determined by the environment"+"");output.newLine();
			output.write("doubleF0SysexByte="+Global.doubleF0SysexByte+"~ 1 to enable, 0 to disable");output.newLine();
			output.write("//~"); output.newLine();
			output.write("displayMIDIports="+Global.displayMIDIports+"~ 1 to enable, 0 to disable");output.newLine();
			output.write("forceLaunchpadStandaloneRecovery="+Global.forceLaunchpadStandaloneRecovery+"~ 1 to enable, 0 to disable");output.newLine();
			
			
			// The content reaches disk through flush and close. If any earlier write throws,
			// control jumps straight to the catch, skipping both calls, and the file may be left
			// holding only part of the lines. The failure is reported on standard error and the
			// method returns normally, with no exception passed to the caller.
			output.flush();output.close();
		} catch(IOException e) {System.err.println("Cannot write in User Settings file!");}
		}
	}
