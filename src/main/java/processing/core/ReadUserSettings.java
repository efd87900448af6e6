/*
 * Loads the user settings from a text file into static fields of Global, one setting per line in a
 * fixed order. The read method opens the file and drives the shared lineScan through readInt,
 * readString and readScaleArray. Each of these skips lines whose key part contains "//" and then
 * parses the value after '=' or '~'. Values outside their allowed range fall back to a default,
 * and problems are reported through two public flags rather than by throwing.
 */
package processing.core;

import java.io.File;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.Scanner;

public class ReadUserSettings {
	/**
	 * Shared line reader for the whole settings file; read opens it and every helper consumes it
	 * in order, so the helpers only work while it is open.
	 */
	static Scanner lineScan;
	/**
	 * Splits the current line at '=' or '~'; it is replaced on each line read.
	 */
	static Scanner lineBreaker;

	/**
	 * userSettingsIssue marks a missing file; userSettingsValueIssue marks a defaulted, truncated
	 * or unreadable value or a version mismatch. read only ever sets them to true.
	 */
	public static boolean userSettingsIssue = false, userSettingsValueIssue = false;

	public static void read(String pkordsKontrolFolder) {
		System.out.println("Reading User Settings file");
		File userSettings = new File(pkordsKontrolFolder, Global.settingFile);
		try {
			lineScan = new Scanner(userSettings);
			try {
				// The order of these calls must match the line order in the file, since each call
				// consumes the next non-comment line.
				Global.showWalkThroughGuide=(byte)readInt(0,1,1);
				Global.controller=readString();
				Global.UDPport=readInt(0,65535,35601);
				Global.userDataFile=readString();
				Global.userDataChordsFile=readString();
				Global.userDataArpFile=readString();
				Global.toCT=readString();
				Global.fromCT=readString();
				Global.toOUT=readString();
				Global.fromOUT=readString();
				// An out-of-range version becomes 3001, the default, before the comparison. On a
				// mismatch none of the settings below are read and their Global fields keep their
				// previous values.
				if (Global.settingsFileVersion==readInt(1,3000,3001)) {
					// Channels are written 1 to 16 in the file and stored as 0 to 15, so a file
					// value of 10 becomes 9.
					Global.midiChannelChord1=(byte)(readInt(1,16,1)-1);
					Global.midiChannelChord2=(byte)(readInt(1,16,2)-1);
					Global.midiChannelChord3=(byte)(readInt(1,16,3)-1);
					Global.midiChannelChord4=(byte)(readInt(1,16,4)-1);
					Global.midiChannelExtraBass=(byte)(readInt(1,16,5)-1);
					Global.midiChannelExtraLeadingTone=(byte)(readInt(1,16,6)-1);
					Global.midiChannelScale=(byte)(readInt(1,16,7)-1);
					Global.midiChannelDrums=(byte)(readInt(1,16,8)-1);
					Global.midiChannelArp1=(byte)(readInt(1,16,9)-1);
					Global.midiChannelArp2=(byte)(readInt(1,16,10)-1);
					Global.midiChannelArp3=(byte)(readInt(1,16,11)-1);
					Global.midiChannelArp4=(byte)(readInt(1,16,12)-1);
					Global.midiChannelArp5=(byte)(readInt(1,16,13)-1);
					Global.midiChannelArp6=(byte)(readInt(1,16,14)-1);
					Global.midiChannelArp7=(byte)(readInt(1,16,15)-1);
					Global.midiChannelArp8=(byte)(readInt(1,16,16)-1);
					Global.pedalBehavior=(byte)readInt(0,1,1);
					Global.chordExtraBassRelativeOctave=(byte)readInt(-2,2,0);
					Global.chordExtraLeadingToneRelativeOctave=(byte)readInt(-2,2,0);
					Global.rootDrum=readInt(0,127,48);
					Global.maxPolyArp=Util.toByte(readInt(1,16,8),"maxPolyArp in PApplet readUserSettings");
					Global.maxDrumPolyArp=Util.toByte(readInt(1,16,8),"maxDrumPolyArp in PApplet readUserSettings");
					Global.maxArpLenght=readInt(1,64,64);
					// A quantity that is not a multiple of 8 is rounded down, e.g. 20 gives 20 - 4
					// = 16; the minimum of 8 keeps the result at least 8.
					Global.maxArpQty=readInt(8,64,64);if (Global.maxArpQty-(Global.maxArpQty%8)!=Global.maxArpQty){
						int arpQuantity=Global.maxArpQty;
						Global.maxArpQty=arpQuantity-(arpQuantity%8);
						System.out.println("The Max Arp quantity must be a mutlitple of 8, truncating it to:"+Global.maxArpQty+" if the Arp File KordKontrolSave.kka is not existing");	
						userSettingsValueIssue=true;
					}
					Global.maxChordsBankQty=readInt(1,256,256);
					Global.scaleUser1=readScaleArray(0,127,Global.scaleUser1);
					Global.scaleUser2=readScaleArray(0,127,Global.scaleUser2);
					Global.scaleUser3=readScaleArray(0,127,Global.scaleUser3);
					Global.scaleUser4=readScaleArray(0,127,Global.scaleUser4);
					Global.scaleUser5=readScaleArray(0,127,Global.scaleUser5);
					Global.scaleUser6=readScaleArray(0,127,Global.scaleUser6);
					Global.scaleUser7=readScaleArray(0,127,Global.scaleUser7);
					Global.scaleUser8=readScaleArray(0,127,Global.scaleUser8);
					Global.customScaleTendencyPreference=readInt(0,1,0);
					Global.bassHigh=(byte)readInt(36,72,72);
					Global.bassLow=(byte)readInt(36,72,36);
					// Each voice range needs at least 12 semitones between high and low; otherwise
					// low is moved to high - 12, e.g. bassHigh 45 and bassLow 40 give bassLow 33.
					if (Global.bassHigh-Global.bassLow<12){
						Global.bassLow=(byte)(Global.bassHigh-12);
						System.out.println("The value for Bass Tessitures are NOK; bassLow must be lower than bassHigh by at least an octave");	
					}
					Global.tenorHigh=(byte)readInt(40,79,79);
					Global.tenorLow=(byte)readInt(40,79,40);
					if (Global.tenorHigh-Global.tenorLow<12){
						Global.tenorLow=(byte)(Global.tenorHigh-12);
						System.out.println("The value for Tenor Tessitures are NOK; tenorLow must be lower than tenorHigh by at least an octave");	
					}
					Global.altoHigh=(byte)readInt(47,86,86);
					Global.altoLow=(byte)readInt(47,86,47);
					if (Global.altoHigh-Global.altoLow<12){
						Global.altoLow=(byte)(Global.altoHigh-12);
						System.out.println("The value for Alto Tessitures are NOK; altoLow must be lower than alotHigh by at least an octave");	
					}
					Global.sopranoHigh=(byte)readInt(52,90,90);
					Global.sopranoLow=(byte)readInt(52,90,52);
					if (Global.sopranoHigh-Global.sopranoLow<12){
						Global.sopranoLow=(byte)(Global.sopranoHigh-12);
						System.out.println("The value for Soprano Tessitures are NOK; sopranoLow must be lower than sopranoHigh by at least an octave");	
					}
					Global.damperResetSleepTime=readInt(0,5000,40);
					Global.notesOffDelayAfterDamperBackOn=readInt(0,5000,20);
					Global.maxDamper2BufferNotes=readInt(0,20000,2*1024);
					Global.lowOctaveNoteConvention=readInt(0,1,0);
					Global.velocityCurve=readInt(1,5,3);
					Global.strummingVelocityHumanization=readInt(0,20,10);	
					Global.enablerA=readInt(0,1,0);
					Global.autoScaleAlsoAlignOctave=readInt(0,1,0);
					Global.autoChordAutoPlay=readInt(0,1,1);	
					Global.chordPadWaitForTrigger=readInt(0,1,0);
					Global.polyArpEndWaitForTrigger=readInt(0,1,1);
					Global.autoChordsEndWaitForTrigger=readInt(0,1,1);
					Global.resetStepsNeedNewChord=readInt(0,1,1);
					Global.resetChordProgressionAfterExternalClockStop=readInt(0,1,0);
					Global.sendClockOut=readInt(0,1,0);
					Global.forwardClockOut=readInt(0,1,0);
					Global.continueToForwardTickWhenClockStopped=readInt(0,1,0);
					Global.externalClockContinueBehavior=readInt(0,1,0);
					Global.continueFollowedByDownBeatTick=readInt(0,1,0);
					Global.disableTimeStampsDevice=readInt(0,1,0);
					Global.disableTimeStampsDaw=readInt(0,1,0);
					Global.overrideDebugVariables=readInt(0,1,0);
					Global.doubleF0SysexByte=readInt(0,1,0);
					Global.displayMIDIports=readInt(0,1,0);
					Global.forceLaunchpadStandaloneRecovery=readInt(0,1,0);
				} else {
					System.err.println("User Settings file version do not match with expected one; updating it - some value will be initialized");
					userSettingsValueIssue = true;
				}
			} catch (NoSuchElementException e) {
				System.err.println("User Settings file corrupted");
				userSettingsValueIssue = true;
				lineScan.close();
			}
	
	
				
		} catch (IOException e) {
			System.err.println("User Settings file doesn't exist!");
			userSettingsIssue = true;
		}
		try {
			// Closing here covers the normal path; when the file was never opened lineScan can be
			// null and the exception is ignored.
			lineScan.close();
		} catch (NullPointerException e) {
			// no worries
		}
	}
	
	/**
	 * Reads one line of up to 8 values, each checked against mini..maxi, and returns them as a new
	 * array trimmed to the count read, or b unchanged when fewer than 4 were read.
	 */
	public static byte[] readScaleArray(int mini,int maxi,byte[] b){
		String ret;
		int reti;
		int len=0;
		byte[] scale=new byte[8];
		do {
				// Lines whose key contains // are skipped as comments; a blank line makes next
				// throw, which read treats as corruption.
				String line=lineScan.nextLine();
				lineBreaker = new Scanner(line).useDelimiter("[=~]");
				ret = lineBreaker.next();
		} while (ret.contains("//"));
		reti = lineBreaker.nextInt();
		do {
			if ((reti<mini) || (reti>maxi)){
				userSettingsValueIssue=true;
				// An invalid value is stored as 0 but does not end the list, because reti is
				// overwritten by the next read.
				reti=0;
				System.err.println("Invalid value detected in settings.ini, applying the value by default: 0");
			}	
			scale[len]=(byte)reti;
			len++;
			// Nothing is read after the 8th value, so a full line needs no terminating 0.
			if (len<8) reti=lineBreaker.nextInt();
		} while (((reti!=0) && (len<8)));
		if (len<4){
			System.err.println("The scales defined in settings must have a length at least equal to 4, replacing by a default one");
			userSettingsValueIssue=true;
			return b;
		} else {
			byte[] byteArray;
			byteArray=new byte[len];
			for (int i=0;i<len;i++) 
				byteArray[i]=scale[i];
			return byteArray;
		}	

	}


	/**
	 * Reads the integer after the key on the next non-comment line; a value outside mini..maxi is
	 * replaced by deft and flags userSettingsValueIssue, e.g. a UDPport of 70000 becomes 35601.
	 * Tokens split only at '=' or '~', so spaces around the number make nextInt throw.
	 */
	public static int readInt(int mini,int maxi,int deft){
		String ret;
		int reti;
		do {
				String line=lineScan.nextLine();
				lineBreaker = new Scanner(line).useDelimiter("[=~]");
				ret = lineBreaker.next();
		} while (ret.contains("//"));
		reti = lineBreaker.nextInt();
		if ((reti<mini) || (reti>maxi)){
			userSettingsValueIssue=true;
			reti=deft;
			System.err.println("Invalid value detected in settings.ini, applying the value by default");
		}	
		return reti;
	}

	/**
	 * Returns the text between the first and second '=' or '~' on the next non-comment line;
	 * surrounding spaces are kept and anything after a further '~' is dropped.
	 */
	public static String readString(){
		String ret;
		do {
			String line=lineScan.nextLine();
			lineBreaker = new Scanner(line).useDelimiter("[=~]");
			ret = lineBreaker.next();
		} while (ret.contains("//"));
		ret = lineBreaker.next();
		return ret;
	}


}
