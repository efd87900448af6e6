/*
 * Named byte codes used as color indexes, grouped as 13–24 and 50–127, where each value is
 * distinct and 25–49, 54 and 57 are unused. Any class that implements the interface can use the
 * names without qualification.
 */
package processing.core;

/**
 * Fields declared in an interface are implicitly public, static and final, so each name is a
 * compile-time constant.
 */
public interface ColorsIndexes {

	/**
	 * The values 13 to 24 are contiguous, with no gap between codes.
	 */
	final byte chordActiveOn = 13;// Also used on screen
	final byte manuArpActiveOn = 14;
	final byte scaleActiveOn = 15;
	final byte functionActiveOn = 16;// Also used on screen
	final byte measureLedOn = 17;
	final byte mode4autoTrigger = 18;
	final byte restColorMode4autoTrigger = 19;
	final byte modeArpVelocity = 20;
	final byte restColorModeArpVelocity = 21;

	final byte modeDGmode = 22;
	final byte restColorModeDGMode = 23;
	final byte waitingForExternalTick = 24;

	/**
	 * This second block starts at 50 and skips 54 and 57.
	 */
	final byte But8autoOFFInd = 50;// they are on screen
	final byte tspBlkInd = 51;
	final byte sclPON = 52;
	final byte sclPUserON = 53;
	final byte sclPrest = 55;
	final byte sclPUserRest = 56;
	final byte restColorBut13 = 58;
	final byte restColorBut14 = 59;

	// colors below are used for scale selector and function selector on screen
	final byte restColorLastPlayed = 60;
	final byte restColorEncoderScale = 61;

	final byte restBut8tspInd = 62;
	final byte restColorBut11_12manuCC = 63;// Used in drawscreen
	final byte changMPrevInd = 64;
	final byte changMNextInd = 65;
	final byte But8tspInd = 66;
	final byte But8chnONInd = 67;
	final byte But8autoONInd = 68;
	final byte But6learnInd = 69;
	final byte But1112Ind = 70;
	/**
	 * Paired with multiArpActiveOn (114), which marks the opposite state.
	 */
	final byte multiArpActiveOff = 71; // multi-monophonic and monophonic arps are
										// off
	final byte But5susChInd = 72;
	final byte But15susAInd = 73;
	final byte But4multicInd = 74;
	final byte But7XtraInd = 75;
	final byte But3LastInd = 76;
	final byte But3arpbInd = 77;
	final byte restColorClock = 78;
	final byte restVelocityRandom = 79;
	final byte VelocityRandom = 80;
	final byte restColorButDiCh = 81;
	final byte But2Ind = 82;
	final byte But0nInd = 83;
	final byte But1CC1Ind = 84;
	final byte But9CC2Ind = 85;
	final byte But10drumInd = 86;
	final byte ButrenvInd = 87;
	final byte timeSigSelector = 88;
	final byte restColorTimeSig = 89;
	final byte Warn1Ind = 90;
	final byte Warn2Ind = 91;
	final byte But18octInd = 92;
	final byte But17Ind = 93;
	final byte But16octInd = 94;
	final byte restColorSelectHalfChordBank = 95;
	final byte gateSelector = 96;
	final byte restGateSelector = 97;
	final byte endLoopMarker = 98;
	final byte restColorScaleModulationCh = 99;
	final byte restColorNotes = 100;
	final byte restColorCC = 101;
	final byte restColorEndLoopMarker = 102;
	final byte restColorDrums = 103;
	final byte restColorPad = 104;
	final byte But18octdrum = 105;
	final byte But16octdrum = 106;
	final byte But18octscal = 107;
	final byte But16octscal = 108;
	final byte But11halfchrdbkswitchInd = 109;
	final byte But12halfchrdbkswitchInd = 110;
	final byte DGind = 111; // DG indicator
	final byte tickBPMOn = 112;
	/**
	 * Distinct from multiArpActiveOn, which covers multi-monophonic only.
	 */
	final byte manuArpInd = 113; // indicator for monophonic mode (single and
									// multi-monophonic)
	final byte multiArpActiveOn = 114; // multi-monophonic only
	final byte scaleNInd = 115;
	final byte restColorButrenv = 116;

	// colors below are used for notes on screen
	final byte restBut6learn = 117;
	final byte restBut8chn = 118;
	final byte restColorEncoderArpStep = 119;
	final byte restBut6selectBank = 120;
	final byte restColorNextArp = 121;
	final byte restColorArpBank = 122;
	final byte But3arpbACInd = 123;
	final byte restColorEncoderMode = 124;
	final byte But17OctaveReset = 125;
	final byte scalePlayOnItsOwnChannel = 126;
	/**
	 * 127 is the largest value a byte can hold, so this code sits at the top of the positive byte
	 * range.
	 */
	final byte restColorScaleModulation = 127;
}
