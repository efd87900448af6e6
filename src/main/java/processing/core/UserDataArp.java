/*
 * Holds the arpeggiator content of every Arp as parallel arrays indexed by Arp and step: notes,
 * scale notes, CC1/CC2 values and drum notes, along with per-step gate lengths, skip, step-skip
 * and end-loop markers, and per-Arp settings. Editing methods act on the Arp and step selected by
 * the fields arpN and step, so callers select them first with setArpN or setStep. Every write or
 * erase then recomputes the Arp length (arpTableStpQty) and the content cycles, which list the
 * steps that hold playable content of each type. Playback methods take an explicit Arp and a play
 * slot, with one extra slot at index maxArpQty. Per-step counts and HasData flags are updated
 * together with the tables, and notes stay packed from level 0, so many checks only look at level
 * 0.
 */
package processing.core;

import java.io.Serializable;

/**
 * Implements Serializable, so every non-transient field below is part of the saved form, including
 * the editing selection held in arpN and step.
 */
public class UserDataArp implements Serializable{
	
	
	/**
	 * Fixed at 1; the separate int field version is what initVariablesNewFile sets for data
	 * defaults.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Only logs; the arrays are sized from Global by the field initializers, but defaults such as
	 * chord flags set to true are applied only by initVariablesNewFile.
	 */
	public UserDataArp() {
		System.out.println("Creating User Data Arp object");
	}
	/**
	 * Set to 1 by initVariablesNewFile, just before the initVersion2 hook runs.
	 */
	public int version;
   	/**Notes in a step for one Arp. One maxPolyArp level per Arp, per aranging cycle step, per channel, per arp step.*/ 
    public int maxPolyArp=Global.maxPolyArp;
	/**
	 * Drum capacity per step; increaseArpDrumTableNotesQty never lets a step's drum count exceed
	 * it.
	 */
	public int maxDrumPolyArp=Global.maxDrumPolyArp;
	/**Number of Arps*/ 
	int maxArpQty=Global.maxArpQty;
	/**The page of Arps  currently displayed*/ 
	int arpPage;
	/**
	 * Steps per Arp; setStep wraps any index outside 0..maxArpLenght-1.
	 */
	int maxArpLenght=Global.maxArpLenght;	
	/**Multiple Arps on/off*/
	boolean[] multiArpAutoTriggerStatus=new boolean[maxArpQty];
	/**
	 * Copied from Global when the object is built; the step-content scans below loop over
	 * Global.arpChannelQty directly.
	 */
	int arpChannelQty=Global.arpChannelQty;	
	/**Stores the note data in the arpeggiator:
	 * first bracket: which arpeggiator 
	 * Second bracket: which arpeggiator step
	 * Third bracket: which polyphonic note
	 * Fourth bracket: which channel
	 * Fifth bracket: note data (0 to 2), probability (3) */
	byte[][][][][] arpTable=new byte[maxArpQty][maxArpLenght][maxPolyArp][arpChannelQty][4]; 
	/**Stores the scale note data in the arpeggiator:
	 * first bracket: which arpeggiator 
	 * Second bracket: which arpeggiator step
	 * Third bracket: which polyphonic note
	 * Fourth bracket: which channel
	 * Fifth bracket: note data (0 to 2), probability (3) */
	byte[][][][][] scalearpTable=new byte[maxArpQty][maxArpLenght][maxPolyArp][arpChannelQty][4]; 
	/**Stores the CC1 data in the arpeggiator:
	 * first bracket: which arpeggiator
	 * Second bracket: which arpeggiator step
	 * Third bracket: which channel*/
	byte[][][] arpCC1Table=new byte[maxArpQty][maxArpLenght][arpChannelQty];
	/**Stores the CC2 data in the arpeggiator:
	 * first bracket: which arpeggiator
	 * Second bracket: which arpeggiator step
	 * Third bracket: which channel*/
	byte[][][] arpCC2Table=new byte[maxArpQty][maxArpLenght][arpChannelQty];
	/**Stores the drum note data in the arpeggiator:
	 * first bracket: which arpeggiator 
	 * Second bracket: which arpeggiator step
	 * Third bracket: which polyphonic note
	 * Fourth bracket: note value (0), note velocity (1), probability (2) */
	byte[][][][] arpDrumTable=new byte[maxArpQty][maxArpLenght][maxDrumPolyArp][3];
	/**Content loop mark placement in the arp for each of the arpeggiators*/ 
	boolean[][] arpEndLoopMarker=new boolean[maxArpQty][maxArpLenght];
	/**Gate length per arp and step, 0 when the step has no gate*/
	byte[][] gateNotesLength=new byte[maxArpQty][maxArpLenght];
	/**SKIP marker in the arpeggiator*/ 
	boolean[][] arpSKIPnotesMarker=new boolean[maxArpQty][maxArpLenght];
	/**SKIP step marker in the arpeggiator*/
	boolean [][] arpSKIPStepnotesMarker=new boolean [maxArpQty][maxArpLenght];
	/**SKIP marker in the arpeggiator for CC1 value*/ 
	boolean[][] arpSKIPCC1Marker=new boolean[maxArpQty][maxArpLenght];
	/**SKIP step marker CC1 in the arp*/ 
	boolean[][] arpSKIPStepCC1Marker=new boolean[maxArpQty][maxArpLenght];
	/**Marker SKIP in the for CC2 value*/ 
	boolean[][] arpSKIPCC2Marker=new boolean[maxArpQty][maxArpLenght];
	/**SKIP step marker CC2 in the arp*/ 
	boolean[][] arpSKIPStepCC2Marker=new boolean[maxArpQty][maxArpLenght];
	/**SKIP marker in the arp for drum notes*/ 
	boolean[][] arpSKIPdrumnotesMarker=new boolean[maxArpQty][maxArpLenght];
	/**SKIP step marker in the arp for drum notes*/ 
	boolean[][] arpSKIPStepdrumnotesMarker=new boolean[maxArpQty][maxArpLenght];
	/**Random notes velocity in the arp*/ 
	byte[][] notesvelocityHumanizaton=new byte[maxArpQty][arpChannelQty];
	/**
	 * Per Arp, stepped by increasedrumsVelocityHumanizaton through 0, 4, 8, 12, 16, 20 and back to
	 * 0.
	 */
	byte[] drumsvelocityHumanizaton=new byte[maxArpQty];
	/**Whether the Arp table has data for (1st bracket) that Arp, for (2nd bracket) that arpeggiator step, for (3rd bracket) that polyphonic note, for (4th bracket) that arpeggiator channel.*/ 
	boolean[][][][] arpTableHasData=new boolean[maxArpQty][maxArpLenght][maxPolyArp][arpChannelQty];
	/**Whether the scale Arp table has data for (1st bracket) that Arp, for (2nd bracket) that arpeggiator step, for (3rd bracket) that polyphonic note, for (4th bracket) that arpeggiator channel.*/ 
	boolean[][][][] scalearpTableHasData=new boolean[maxArpQty][maxArpLenght][maxPolyArp][arpChannelQty];
	/**Whether there are drum notes in the Arp table (first bracket) for that Arp, (second bracket) for that arpeggiator step, (3rd bracket) that Notes level.*/ 
	boolean[][][] arpDrumTableHasData=new boolean[maxArpQty][maxArpLenght][maxDrumPolyArp];
	/**(1st bracket) number arp, (2nd bracket) step, (3rd bracket) channel.*/ 
	byte[][][] arpTableNotesQty=new byte[maxArpQty][maxArpLenght][arpChannelQty];
	/**(1st bracket) number arp, (2nd bracket) step, (3rd bracket) channel.*/ 
	byte[][][] scalearpTableNotesQty=new byte[maxArpQty][maxArpLenght][arpChannelQty];		
	/**(1st bracket) number arp, (2nd bracket) step.*/ 
	byte[][] arpDrumTableDrumNotesQty=new byte[maxArpQty][maxArpLenght];
	
	/**(1st bracket) number arp*/ 
	int[] arpTableStpQty=new int[maxArpQty];
	/**(1st bracket) number arp*/ 
	int[] notesContentCycleLength=new int[maxArpQty];
	/**
	 * Like notesContentCycleLength: the number of valid entries at the start of the matching
	 * Indexes row, rebuilt by updateContentsCycles.
	 */
	int[] CC1ContentCycleLength=new int[maxArpQty];
	int[] CC2ContentCycleLength=new int[maxArpQty];
	int[] drumnotesContentCycleLength=new int[maxArpQty];
	/**(1st bracket) number arp, (2nd bracket) indexes of that content cycle*/ 
	int[][] notesContentCycleIndexes=new int[maxArpQty][maxArpLenght];
	/**
	 * Row per Arp listing, in ascending order, the steps with CC1 content and no CC1 skip marker;
	 * only the first CC1ContentCycleLength entries are valid.
	 */
	int[][] CC1ContentCycleIndexes=new int[maxArpQty][maxArpLenght];
	int[][] CC2ContentCycleIndexes=new int[maxArpQty][maxArpLenght];
	int[][] drumnotesContentCycleIndexes=new int[maxArpQty][maxArpLenght];
	/**
	 * One cycle position per play slot plus the extra slot at index maxArpQty. The value is a
	 * position in an Indexes row, not a step number; getnotesContentStep maps it to a step.
	 */
	int[] notesContentCycleStep=new int[maxArpQty+1];
	int[] CC1ContentCycleStep=new int[maxArpQty+1];
	int[] CC2ContentCycleStep=new int[maxArpQty+1];
	int[] drumnotesContentCycleStep=new int[maxArpQty+1];
	/**(1st bracket) number arp*/ 
	int[] arpTableNotesandScalenotesTotalQty=new int[maxArpQty];
	/**(1st bracket) number arp*/ 
	boolean[] arpTableCC1HasData=new boolean[maxArpQty];

	/**(1st bracket) number arp*/
	boolean[] arpTableCC2HasData=new boolean[maxArpQty];
	/**(1st bracket) number arp*/
	int[] arpDrumTableDrumNotesTotalQty=new int[maxArpQty];
	/**(1st bracket) number arp*/
	byte[] arpIsRespondingToTimeSignature=new byte[maxArpQty];
	/**(1st bracket) play slot*/
	int[] stepMultiArp=new int[maxArpQty+1];
	/**The step currently selected for editing*/
	int step;
	/**The page step currently displayed*/ 
	int stepsPage;
	/**The Arp currently selected for editing, not necessarily playing*/
	int arpN;
	/**The first Arp of the group currently being displayed*/
	int multiArpR;
	/**Set when a play step wraps back to the start of its Arp*/
	boolean newloop;
	/**(1st bracket) channel, (2nd bracket) number arp*/
	byte[][] CC1perChannelPerArp=new byte[arpChannelQty][maxArpQty];
	/**(1st bracket) channel, (2nd bracket) number arp*/
	byte[][] CC2perChannelPerArp=new byte[arpChannelQty][maxArpQty];
	/**
	 * Sixteen chord flags per Arp; initVariablesNewFile and eraseArp set all of them to true.
	 */
	boolean[][] arpIsPlayingOnChord=new boolean[maxArpQty][16];
	
	/**
	 * Initialising the class variables.
	 */
	public void initVariablesNewFile(){
		// Only the selection, markers, HasData flags and per-Arp settings are reset here; note
		// bytes, counts, CC values and gate lengths keep whatever the arrays hold.
		step=0;
		arpN=0;
		multiArpR=0;
		newloop=false;
		for(int nn=0;nn<maxArpQty;nn++){
			multiArpAutoTriggerStatus[nn]=false;
			arpTableCC1HasData[nn]=false;
			arpTableCC2HasData[nn]=false;
		}
		// The loop variable arpN shadows the field, so the selected Arp set to 0 above is not
		// touched by this loop.
		for(int arpN=0;arpN<maxArpQty;arpN++){
			for(int arpNstp=0;arpNstp<maxArpLenght;arpNstp++){
				for(int note=0;note<maxPolyArp;note++){
					for(int channel=0;channel<arpChannelQty;channel++){
						arpTableHasData[arpN][arpNstp][note][channel]=false;
					}
				}
				for(int drumnote=0;drumnote<maxDrumPolyArp;drumnote++){
					arpDrumTableHasData[arpN][arpNstp][drumnote]=false;
				}
				arpEndLoopMarker[arpN][arpNstp]=false;
				arpSKIPnotesMarker[arpN][arpNstp]=false;
				arpSKIPStepnotesMarker[arpN][arpNstp]=false;
				arpSKIPCC1Marker[arpN][arpNstp]=false;
				arpSKIPStepCC1Marker[arpN][arpNstp]=false;
				arpSKIPCC2Marker[arpN][arpNstp]=false;
				arpSKIPStepCC2Marker[arpN][arpNstp]=false;
				arpSKIPdrumnotesMarker[arpN][arpNstp]=false;
				arpSKIPStepdrumnotesMarker[arpN][arpNstp]=false;
			}
		}
		for(int arp=0;arp<maxArpQty;arp++){
			for(int chord=0;chord<16;chord++){
				arpIsPlayingOnChord[arp][chord]=true;
			}
		}
		for(int arp=0;arp<maxArpQty;arp++){
			// Default for every Arp, the same value eraseArp restores.
			arpIsRespondingToTimeSignature[arp]=3;
		}
		for(int arp=0;arp<maxArpQty;arp++){
			for(int channel=0;channel<arpChannelQty;channel++){
				CC1perChannelPerArp[channel][arp]=Global.CC1;
				CC2perChannelPerArp[channel][arp]=Global.CC2;
			}
		}
		// Sets the data version, then lets the initVersion2 hook apply later defaults; the hook is
		// empty at present.
		version=1;
		initVersion2();
	}
	
	public void initVersion2() {
		// Add your default values here when upgrading from older versions to the newer versions 

	}

	/**
	 * The one-argument chord overloads use the selected Arp; pchord must be 0 to 15 to fit the 16
	 * columns.
	 */
	public boolean getArpIsPlayingOnChord(int pchord){
		return arpIsPlayingOnChord[arpN][pchord];
	}
	public boolean getArpIsPlayingOnChord(int pchord, int parpN){
		return arpIsPlayingOnChord[parpN][pchord];
	}
	public void setArpIsPlayingOnChord(int pchord, boolean value){
		arpIsPlayingOnChord[arpN][pchord]=value;
	}
	public void setArpIsPlayingOnChord(int pchord, int parpN, boolean value){
		arpIsPlayingOnChord[parpN][pchord]=value;
	}

	/**
	 * This overload is bounds-checked and returns 0 for an Arp out of range, while the no-argument
	 * form reads the selected Arp unchecked.
	 */
	public byte getArpIsRespondingToTimeSignature(int parpN){
		if(parpN>=0 && parpN<maxArpQty){
			return arpIsRespondingToTimeSignature[parpN];
		}else{
			return (byte)0;
		}
	}
	public byte getArpIsRespondingToTimeSignature(){
		return arpIsRespondingToTimeSignature[arpN];
	}
	public void setArpIsRespondingToTimeSignature(byte set){
		arpIsRespondingToTimeSignature[arpN]=set;
	}
	public int getMaxArpQty() {
		return maxArpQty;
	}
	public int getArpPage() {
		return arpPage;
	}
	/**
	 * Out-of-range Arps are ignored silently here, whereas the getter below is not checked and
	 * would throw.
	 */
	public void setMultiArpAutoTriggerStatus(int parpN, boolean value) {
		if(parpN>=0 && parpN<maxArpQty){
			multiArpAutoTriggerStatus[parpN]=value;			
		}
	}
	public boolean getMultiArpAutoTriggerStatus(int parpN) {
		return multiArpAutoTriggerStatus[parpN];
	}
	public void resetMultiArpAutoTriggerStatus() {
		for(int i=0;i<maxArpQty;i++){
			multiArpAutoTriggerStatus[i]=false;
		}
	}
	public int getArpTableStpQty() {
		return arpTableStpQty[arpN];
	}
	public int getArpTableStpQty(int pArpN) {
		// Only the upper bound is checked, so a negative index still throws
		// ArrayIndexOutOfBoundsException.
		if(pArpN<maxArpQty){
			return arpTableStpQty[pArpN];
		}else{
			return 0;
		}
	}
	/**
	 * Recomputes the selected Arp's length as one past the last step that holds anything. It
	 * starts at maxArpLenght and walks back from the last step while that step is empty for all
	 * four content types. Example with 64 steps and content only at step 5: steps 63 down to 6 are
	 * empty, each pass sets the length to i+1, the loop stops at i=5, and the length ends at 6. If
	 * no step holds anything, the length ends at 0.
	 */
	public void updateArpTableStpQty(){
		int i=maxArpLenght-1;
		boolean outFinished=false;
		arpTableStpQty[arpN]=maxArpLenght;
		// A step counts as empty for a type when it has no data and no skip marker, or when its
		// step-skip marker is set, even if it holds data. An end-loop marker always stops the
		// walk, so the marked step becomes the last step.
		while(
				!outFinished
				&&
				( (!arpTableNandSArpNstepIsFull(i) && !getarpSKIPnotesMarker(i)) || getarpSKIPStepnotesMarker(i))
				&& 
				!arpEndLoopMarkerNstepIsFull(i) 
				&&
				( (!arpTableCC1ArpNstepIsFull(i) && !getarpSKIPCC1Marker(i)) || getarpSKIPStepCC1Marker(i))
				&&
				( (!arpTableCC2ArpNstepIsFull(i) && !getarpSKIPCC2Marker(i)) || getarpSKIPStepCC2Marker(i))
				&&
				( (!arpDrumTableArpNstepIsFull(i) && !getarpSKIPdrumnotesMarker(i)) || getarpSKIPStepdrumnotesMarker(i))
				
			){
			i--;
			// Reached only when step 0 is empty too; clamping to 0 ends the loop and leaves the
			// length at 0.
			if(i<0){
				i=0;
				outFinished=true;
				arpTableStpQty[arpN]=0;
			}else{
				arpTableStpQty[arpN]=i+1;				
			}
		}
	}
	/**
	 * pind 0 to 2 selects note data and 3 the probability; this overload reads the selected Arp
	 * and step.
	 */
	public byte getArpTable(int pind, int pnote, int pchan) {
		return arpTable[arpN][step][pnote][pchan][pind];
	}
	public byte getscaleArpTable(int pind, int pnote, int pchan) {
		return scalearpTable[arpN][step][pnote][pchan][pind];
	}
	public byte getArpTable(int pind, int pnote, int pchan, int pstep, int parpN) {
		return arpTable[parpN][pstep][pnote][pchan][pind];
	}
	public byte getscaleArpTable(int pind, int pnote, int pchan, int pstep, int parpN) {
		return scalearpTable[parpN][pstep][pnote][pchan][pind];
	}	
	/**
	 * Reads the level at count-1, so the channel must have at least one note on the current step;
	 * with a count of 0 the index is -1 and the read throws.
	 */
	public byte getlastArpTableProbability(int pchan) {
		// Probability of the last note on that channel
		return arpTable[arpN][step][getArpTableNotesQty(pchan)-1][pchan][3];
	}
	public byte getlastscaleArpTableProbability(int pchan) {
		// Probability of the last scale note on that channel
		return scalearpTable[arpN][step][getscaleArpTableNotesQty(pchan)-1][pchan][3];
	}	
	/**
	 * Drum rows hold the note at index 0, velocity at 1 and probability at 2.
	 */
	public byte getArpDrumTableNote(int pnote) {
		return arpDrumTable[arpN][step][pnote][0];
	}
	public byte getArpDrumTableNote(int pnote, int pstep, int parpN) {
		return arpDrumTable[parpN][pstep][pnote][0];
	}
	public byte getArpDrumTableVelocity(int pnote) {
		return arpDrumTable[arpN][step][pnote][1];
	}
	public byte getArpDrumTableVelocity(int pnote, int pstep, int parpN) {
		return arpDrumTable[parpN][pstep][pnote][1];
	}
	public byte getlastArpDrumTableProbability() {
		// Probability of the last drum note of the current step
		return arpDrumTable[arpN][step][getArpDrumTableNotesQty()-1][2];
	}
	public byte getArpDrumTableProbability(int pnote, int pstep, int parpN) {
		return arpDrumTable[parpN][pstep][pnote][2];
	}
	public boolean getArpTableHasData(int pnote, int pchan) {
		return arpTableHasData[arpN][step][pnote][pchan];
	}
	/**
	 * Scans every step of the selected Arp but only level 0. That is enough because writes fill
	 * the next free level and the erase paths compact the remaining notes down to level 0.
	 */
	public boolean getArpTableHasDataOnChannel(int pchan) {
		boolean returnValue =false;
		for(int i=0;i<Global.maxArpLenght;i++) {
			if(arpTableHasData[arpN][i][0][pchan]) {
				returnValue=true;
			}
		}
		return returnValue;
	}
	public boolean getscaleArpTableHasData(int pnote, int pchan) {
		return scalearpTableHasData[arpN][step][pnote][pchan];
	}
	public boolean getscaleArpTableHasDataOnChannel(int pchan) {
		boolean returnValue =false;
		for(int i=0;i<Global.maxArpLenght;i++) {
			if(scalearpTableHasData[arpN][i][0][pchan]) {
				returnValue=true;
			}
		}
		return returnValue;
	}
	public boolean getArpDrumTableHasData(int pnote) {
		return arpDrumTableHasData[arpN][step][pnote];
	}	
	/**Creates content in the Notes Arp Table*/
	public void setArpTable(int pind, int pnote, byte pvalue, int pchan) {
		arpTable[arpN][step][pnote][pchan][pind]=pvalue;
	}
	/**Creates content in the Scale Notes Arp Table*/
	public void setscaleArpTable(int pind, int pnote, byte pvalue, int pchan) {
		scalearpTable[arpN][step][pnote][pchan][pind]=pvalue;
	}
	/**Erases content in the notes Arp table for (pnote) level*/
	public void eraseArpTable(int pnote, int pchan) {
			// The count is lowered and the level's HasData flag cleared before sorting, because
			// sortArpTable copies count levels and skips unflagged ones. Example: levels 0, 1 and
			// 2 are filled and level 1 is erased; the count goes from 3 to 2, the sort keeps level
			// 0, moves level 2 down to 1 and clears levels 2 and up.
			decreaseArpTableNotesQty(pchan);
			arpTableHasData[arpN][step][pnote][pchan]=false;
			setArpTable(0,pnote,(byte)0, pchan);
			setArpTable(1,pnote,(byte)0, pchan);
			setArpTable(2,pnote,(byte)0, pchan);
			setArpTable(3,pnote,(byte)0, pchan);
		sortArpTable( pchan);
		// When the step no longer holds notes or scale notes, any step-skip marker on it is
		// dropped before the length is recomputed.
		if(!arpTableNandSArpNstepIsFull()){
			if(getarpSKIPStepnotesMarker()){
				setarpSKIPStepnotesMarker(false);
			}
		}
		updateArpTableStpQty();
		updateContentsCycles();
	}
	/**Erases content in the scale notes Arp table for (pnote) level*/
	public void erasescaleArpTable(int pnote, int pchan) {
			decreasescaleArpTableNotesQty(pchan);
			scalearpTableHasData[arpN][step][pnote][pchan]=false;
			setscaleArpTable(0,pnote,(byte)0, pchan);
			setscaleArpTable(1,pnote,(byte)0, pchan);
			setscaleArpTable(2,pnote,(byte)0, pchan);
			setscaleArpTable(3,pnote,(byte)0, pchan);
		sortscaleArpTable( pchan);
		if(!arpTableNandSArpNstepIsFull()){
			if(getarpSKIPStepnotesMarker()){
				setarpSKIPStepnotesMarker(false);
			}
		}
		updateArpTableStpQty();
		updateContentsCycles();
	}
	/**
	 * Appends at the next free level: the count rises first and the data lands at count-1. On a
	 * full channel the rise is undone, so the new note overwrites the top level; with maxPolyArp 4
	 * it lands at level 3. The gate is stored per step, shared by notes, scale notes and drums.
	 */
	public void writeArpTable( byte p0, byte p1, byte p2, int pchan, byte gate, byte probability){
			increaseArpTableNotesQty(pchan);
			arpTableHasData[arpN][step][getArpTableNotesQty(pchan)-1][pchan]=true;
			setArpTable(0,getArpTableNotesQty(pchan)-1,p0, pchan);
			setArpTable(1,getArpTableNotesQty(pchan)-1,p1, pchan);
			setArpTable(2,getArpTableNotesQty(pchan)-1,p2, pchan);
			writeGateNoteLenght(gate);
			setArpTable(3,getArpTableNotesQty(pchan)-1, probability, pchan);
		// updateArpLength extends the length if this step lies past the end and clears end-loop
		// markers that would cut it off.
		updateArpLength();
		updateContentsCycles();
	}
	public void writescaleArpTable( byte p0, byte p1, byte p2, int pchan, byte gate, byte probability){
			increasescaleArpTableNotesQty(pchan);
			scalearpTableHasData[arpN][step][getscaleArpTableNotesQty(pchan)-1][pchan]=true;
			setscaleArpTable(0,getscaleArpTableNotesQty(pchan)-1,p0, pchan);
			setscaleArpTable(1,getscaleArpTableNotesQty(pchan)-1,p1, pchan);
			setscaleArpTable(2,getscaleArpTableNotesQty(pchan)-1,p2, pchan);
			writeGateNoteLenght(gate);
			setscaleArpTable(3,getscaleArpTableNotesQty(pchan)-1, probability, pchan);

		updateArpLength();
		updateContentsCycles();
	}

	/**
	 * Applies to the level at count-1; the same non-empty precondition as
	 * getlastArpTableProbability holds.
	 */
	public void updateArpTableNoteProbability(int pchan, byte probability) {
		// Applied to the last note of that channel
		setArpTable(3,getArpTableNotesQty(pchan)-1, probability, pchan);
	}
	public void updatescaleArpTableNoteProbability(int pchan, byte probability) {
		// Applied to the last scale note of that channel
		setscaleArpTable(3,getscaleArpTableNotesQty(pchan)-1, probability, pchan);
	}
	
	/**
	 * Acts only when the selected step lies at or past the current end. Example: with length 4 and
	 * step 7 the marker goes on step 7, its gate is cleared, the length becomes 8 and markers on
	 * steps 0 to 6 are cleared. Inside the current length the call does nothing.
	 */
	public void writeArpEndLoopMarker() {
		if( step+1>getArpTableStpQty() ){
			arpEndLoopMarker[arpN][step]=true;
			eraseGateNoteLenght();
			arpTableStpQty[arpN]=step+1;
			cleanArpEndLoopMarkerBeforeCurrentStep();
		}
	}
	/**
	 * Once the marker is gone the backward scan no longer stops here, so the length may shrink to
	 * the last real content.
	 */
	public void eraseArpEndLoopMarker() {
			arpEndLoopMarker[arpN][step]=false;
			updateArpTableStpQty();
	}
	public void cleanArpEndLoopMarkerBeforeCurrentStep() {
		for(int i=0;i<step;i++){
			arpEndLoopMarker[arpN][i]=false;
		}
	}
	public void cleanArpEndLoopMarkerCurrentStep() {
			arpEndLoopMarker[arpN][step]=false;
	}
	/**
	 * A single gate value per Arp step.
	 */
	public void writeGateNoteLenght(byte set) {
		gateNotesLength[arpN][step]=set;
	}
	public void eraseGateNoteLenght() {
			gateNotesLength[arpN][step]=0;
	}
	public byte getGateNoteLenght(int pArpN, int pstep) {
		return gateNotesLength[pArpN][pstep];
	}
	public byte getGateNoteLenght() {
		return gateNotesLength[arpN][step];
	}
	/**
	 * Rewrites gates of the selected Arp for a known time signature. For timeSig 1 every non-zero
	 * gate becomes 4; for timeSig 3 gates of 1 become 2 and gates of 3 become 4. A 1 turned into 2
	 * is not caught by the second test, since 2 is not 3. Other values of timeSig change nothing,
	 * and gates of 0 stay 0.
	 */
	public void correctArpGateLength(int timeSig) {
		//adjust once TimeSig is known
		for(int i=0;i<maxArpLenght;i++){
			if(timeSig==1){
				if(gateNotesLength[arpN][i]!=4 && gateNotesLength[arpN][i]!=0){
					gateNotesLength[arpN][i]=4;
				}
			}
			if(timeSig==3){
				if(gateNotesLength[arpN][i]==1){
					gateNotesLength[arpN][i]=2;
				}
				if(gateNotesLength[arpN][i]==3){
					gateNotesLength[arpN][i]=4;
				}
			}
		}
	}
	/**
	 * Same append scheme as writeArpTable, capped at maxDrumPolyArp; when full, the top drum level
	 * is overwritten.
	 */
	public void writeArpDrumTable( byte note, byte velocity, byte gate, byte probability){
			increaseArpDrumTableNotesQty();
			arpDrumTableHasData[arpN][step][getArpDrumTableNotesQty()-1]=true;
			arpDrumTable[arpN][step][getArpDrumTableNotesQty()-1][0]=note;
			arpDrumTable[arpN][step][getArpDrumTableNotesQty()-1][1]=velocity;
			writeGateNoteLenght(gate);
			arpDrumTable[arpN][step][getArpDrumTableNotesQty()-1][2]=probability;
		updateArpLength();
		updateContentsCycles();
	}
	public void updateArpDrumTableNoteProbability(byte probability) {
		// Applied to the last drum note of the current step
		arpDrumTable[arpN][step][getArpDrumTableNotesQty()-1][2]=probability;
	}	
	/**
	 * Lowers the count and clears the level before sortArpDrumTable compacts the rest, then drops
	 * a step-skip drum marker if the step has no drums left.
	 */
	public void eraseArpDrumTable(int pnote) {
		decreaseArpDrumTableNotesQty();
			arpDrumTableHasData[arpN][step][pnote]=false;
			arpDrumTable[arpN][step][pnote][0]=0;
			arpDrumTable[arpN][step][pnote][1]=0;
			arpDrumTable[arpN][step][pnote][2]=0;
		sortArpDrumTable();
		if(!arpDrumTableArpNstepIsFull()){
			if(getarpSKIPStepdrumnotesMarker()){
				setarpSKIPStepdrumnotesMarker(false);
			}
		}
		updateArpTableStpQty();
		updateContentsCycles();
	}	
	/**
	 * cc selects table 1 or 2; any other cc writes nothing, but the length, cycles and flags are
	 * still recomputed. A non-zero value clears end-loop markers that would hide this step. A zero
	 * value drops the step-skip marker of that CC once the step is empty for it.
	 */
	public void writeArpCCTable(byte value, int cc, int pchan) {
		if(cc==1){
			arpCC1Table[arpN][step][pchan]=value;
		}
		if(cc==2){
			arpCC2Table[arpN][step][pchan]=value;
		}
		if(value!=0){
			if( step+1>getArpTableStpQty() ){
				cleanArpEndLoopMarkerBeforeCurrentStep();
			}
			if( step+1==getArpTableStpQty() ){
				cleanArpEndLoopMarkerCurrentStep();
			}
		}else{
			if(cc==1){
				if(!arpTableCC1ArpNstepIsFull()){
					if(getarpSKIPStepCC1Marker()){
						setarpSKIPStepCC1Marker(false);
					}
				}
			}
			if(cc==2){
				if(!arpTableCC2ArpNstepIsFull()){
					if(getarpSKIPStepCC2Marker()){
						setarpSKIPStepCC2Marker(false);
					}
				}
			}
		}
		updateArpTableStpQty();
		updateContentsCycles();
		//Update the corresponding boolean
		boolean has1=false;
		boolean has2=false;
		for(int i=0;i<arpTableStpQty[arpN];i++){
			if(arpTableCC1ArpNstepIsFull(i)){
				has1=true;
			}
			if(arpTableCC2ArpNstepIsFull(i)){
				has2=true;
			}
		}
		if(has1){
			arpTableCC1HasData[arpN]=true;
		}else{
			arpTableCC1HasData[arpN]=false;			
		}
		if(has2){
			arpTableCC2HasData[arpN]=true;
		}else{
			arpTableCC2HasData[arpN]=false;			
		}
	}

	public byte getArpCC1(int pchan) {
		return arpCC1Table[arpN][step][pchan];
	}
	public byte getArpCC2(int pchan) {
		return arpCC2Table[arpN][step][pchan];
	}
	/**
	 * The CC number sent for a channel of the selected Arp; the table is indexed channel first,
	 * then Arp.
	 */
	public byte getCC1CC(int pchan){
		return CC1perChannelPerArp[pchan][arpN];
	}
	public byte getCC2CC(int pchan){
		return CC2perChannelPerArp[pchan][arpN];
	}
	/**
	 * Moves the CC number up by one, wrapping 127 to 0 and jumping over Global.pedalCC. From
	 * pedalCC-1 the result is pedalCC+1, and a second wrap to 0 covers pedalCC 127.
	 */
	public void increaseCC1(int pchan){
		int temp=CC1perChannelPerArp[pchan][arpN];
		temp++;
		if(temp==128){
			temp=0;
		}
		if(temp==Global.pedalCC){
			// Need to skip the Pedal CC, as it interferes with pedal CC input in some cases
			System.out.println("Skipping the CC" + Global.pedalCC + " to avoid conflict with the pedal CC input in some cases");
			temp++;
			if(temp==128){
				temp=0;
			}
		}
		CC1perChannelPerArp[pchan][arpN]=(byte)temp;
	}
	/**
	 * Mirror of increaseCC1: 0 wraps to 127, and from pedalCC+1 the result is pedalCC-1.
	 */
	public void decreaseCC1(int pchan){
		int temp=CC1perChannelPerArp[pchan][arpN];
		temp--;
		if(temp==-1){
			temp=127;
		}
		if(temp==Global.pedalCC){
			// Need to skip the Pedal CC, as it interferes with pedal CC input in some cases
			System.out.println("Skipping the CC" + Global.pedalCC + " to avoid conflict with the pedal CC input in some cases");
			temp--;
			if(temp==-1){
				temp=127;
			}
		}
		CC1perChannelPerArp[pchan][arpN]=(byte)temp;
	}
	/**
	 * Same stepping as increaseCC1, applied to the CC2 number.
	 */
	public void increaseCC2(int pchan){
		int temp=CC2perChannelPerArp[pchan][arpN];
		temp++;
		if(temp==128){
			temp=0;
		}
		if(temp==Global.pedalCC){
			// Need to skip the Pedal CC, as it interferes with pedal CC input in some cases
			System.out.println("Skipping the CC" + Global.pedalCC + " to avoid conflict with the pedal CC input in some cases");
			temp++;
			if(temp==128){
				temp=0;
			}
		}
		CC2perChannelPerArp[pchan][arpN]=(byte)temp;
	}
	/**
	 * Same stepping as decreaseCC1, applied to the CC2 number.
	 */
	public void decreaseCC2(int pchan){
		int temp=CC2perChannelPerArp[pchan][arpN];
		temp--;
		if(temp==-1){
			temp=127;
		}
		if(temp==Global.pedalCC){
			// Need to skip the Pedal CC, as it interferes with pedal CC input in some cases
			System.out.println("Skipping the CC" + Global.pedalCC + " to avoid conflict with the pedal CC input in some cases");
			temp--;
			if(temp==-1){
				temp=127;
			}
		}
		CC2perChannelPerArp[pchan][arpN]=(byte)temp;
	}
	public byte getArpCC1(int pchan, int parpN, int pstep) {
		return arpCC1Table[parpN][pstep][pchan];
	}
	public byte getArpCC2(int pchan, int parpN, int pstep) {
		return arpCC2Table[parpN][pstep][pchan];
	}
	public byte getCC1CC(int pchan, int parpN){
		return CC1perChannelPerArp[pchan][parpN];
	}
	public byte getCC2CC(int pchan, int parpN){
		return CC2perChannelPerArp[pchan][parpN];
	}
	/**
	 * Called after content is added on the selected step. Example: length 3 and a write on step 5;
	 * the length is rescanned to 6 and markers on steps 0 to 4 are cleared. Then, since step 5 is
	 * now the last step, its own marker is cleared too.
	 */
	public void updateArpLength() {
		if( step+1>getArpTableStpQty() ){
			updateArpTableStpQty();
			cleanArpEndLoopMarkerBeforeCurrentStep();
		}
		if( step+1==getArpTableStpQty() ){
			cleanArpEndLoopMarkerCurrentStep();
		}
	}
	/**
	 * Sets the content cycles of the Arp, excluding the skipped steps.*/
	void updateContentsCycles(){
		notesContentCycleLength[arpN]=0;
		CC1ContentCycleLength[arpN]=0;
		CC2ContentCycleLength[arpN]=0;
		drumnotesContentCycleLength[arpN]=0;
		for(int i=0;i<maxArpLenght;i++){
			if(arpTableNandSArpNstepIsFull(i) && !getarpSKIPnotesMarker(i)){
				notesContentCycleIndexes[arpN][notesContentCycleLength[arpN]]=i;
				notesContentCycleLength[arpN]++;
			}
			if(arpTableCC1ArpNstepIsFull(i) && !getarpSKIPCC1Marker(i)){
				CC1ContentCycleIndexes[arpN][CC1ContentCycleLength[arpN]]=i;
				CC1ContentCycleLength[arpN]++;
			}
			if(arpTableCC2ArpNstepIsFull(i) && !getarpSKIPCC2Marker(i)){
				CC2ContentCycleIndexes[arpN][CC2ContentCycleLength[arpN]]=i;
				CC2ContentCycleLength[arpN]++;
			}
			if(arpDrumTableArpNstepIsFull(i) && !getarpSKIPdrumnotesMarker(i)){
				drumnotesContentCycleIndexes[arpN][drumnotesContentCycleLength[arpN]]=i;
				drumnotesContentCycleLength[arpN]++;
			}
		}
	}
	
	/**Returns the number of notes in the Arp tables on all channels*/ 
	public int getArpTableNotesQty() {
		int sum=0;
		for(int i=0;i<arpChannelQty;i++) {
			sum+=arpTableNotesQty[arpN][step][i];
		}
		return sum;
	}
	/**Returns the number of notes in the Arp tables on that channel*/ 
	public int getArpTableNotesQty(int pchan) {
		return arpTableNotesQty[arpN][step][pchan];
	}
	public int getArpTableNotesQty(int pchan, int pstep, int parpN) {
		return arpTableNotesQty[parpN][pstep][pchan];
	}
	/**
	 * Returns the row itself, not a copy, so writes through it change the stored counts.
	 */
	public byte[] getArpTableNotesQtyTab() {
		return arpTableNotesQty[arpN][step];
	}
	public byte[] getArpTableNotesQtyTab(int parpN, int pstep) {
		return arpTableNotesQty[parpN][pstep];
	}
	public int getscaleArpTableNotesQty() {
		int sum=0;
		for(int i=0;i<arpChannelQty;i++) {
			sum+=scalearpTableNotesQty[arpN][step][i];
		}
		return sum;
	}	
	/**Returns the number of notes in the Arp tables on that channel*/ 
	public int getscaleArpTableNotesQty(int pchan) {
		return scalearpTableNotesQty[arpN][step][pchan];
	}
	public int getscaleArpTableNotesQty(int pchan, int pstep, int parpN) {
		return scalearpTableNotesQty[parpN][pstep][pchan];
	}
	public byte[] getscaleArpTableNotesQtyTab() {
		return scalearpTableNotesQty[arpN][step];
	}
	public byte[] getscaleArpTableNotesQtyTab(int parpN, int pstep) {
		return scalearpTableNotesQty[parpN][pstep];
	}
	public int getArpDrumTableNotesQty() {
		return arpDrumTableDrumNotesQty[arpN][step];
	}
	public int getArpDrumTableNotesQty(int parpN, int pstep) {
		return arpDrumTableDrumNotesQty[parpN][pstep];
	}
	/**
	 * Keeps the per-step count and the Arp-wide total of notes and scale notes in step, undoing
	 * both when the count would exceed maxPolyArp.
	 */
	private void increaseArpTableNotesQty(int pchan) {
		arpTableNotesQty[arpN][step][pchan]++;
		arpTableNotesandScalenotesTotalQty[arpN]++;
		if(arpTableNotesQty[arpN][step][pchan]>maxPolyArp){
			arpTableNotesQty[arpN][step][pchan]--;
			arpTableNotesandScalenotesTotalQty[arpN]--;
		}
	}
	/**
	 * Each of the two counters is clamped at 0 on its own.
	 */
	public void decreaseArpTableNotesQty(int pchan) {
		arpTableNotesQty[arpN][step][pchan]--;
		arpTableNotesandScalenotesTotalQty[arpN]--;
		if(arpTableNotesQty[arpN][step][pchan]<0){
			arpTableNotesQty[arpN][step][pchan]=0;
		}
		if(arpTableNotesandScalenotesTotalQty[arpN]<0){
			arpTableNotesandScalenotesTotalQty[arpN]=0;
		}
	}
	private void increasescaleArpTableNotesQty(int pchan) {
		scalearpTableNotesQty[arpN][step][pchan]++;
		arpTableNotesandScalenotesTotalQty[arpN]++;
		if(scalearpTableNotesQty[arpN][step][pchan]>maxPolyArp){
			scalearpTableNotesQty[arpN][step][pchan]--;
			arpTableNotesandScalenotesTotalQty[arpN]--;
		}
	}
	public void decreasescaleArpTableNotesQty(int pchan) {
		scalearpTableNotesQty[arpN][step][pchan]--;
		arpTableNotesandScalenotesTotalQty[arpN]--;
		if(scalearpTableNotesQty[arpN][step][pchan]<0){
			scalearpTableNotesQty[arpN][step][pchan]=0;
		}
		if(arpTableNotesandScalenotesTotalQty[arpN]<0){
			arpTableNotesandScalenotesTotalQty[arpN]=0;
		}
	}
	private void increaseArpDrumTableNotesQty() {
		arpDrumTableDrumNotesQty[arpN][step]++;
		arpDrumTableDrumNotesTotalQty[arpN]++;
		if(arpDrumTableDrumNotesQty[arpN][step]>maxDrumPolyArp){
			arpDrumTableDrumNotesQty[arpN][step]--;
			arpDrumTableDrumNotesTotalQty[arpN]--;
		}
	}
	public void decreaseArpDrumTableNotesQty() {
		arpDrumTableDrumNotesQty[arpN][step]--;
		arpDrumTableDrumNotesTotalQty[arpN]--;
		if(arpDrumTableDrumNotesQty[arpN][step]<0){
			arpDrumTableDrumNotesQty[arpN][step]=0;
		}
		if(arpDrumTableDrumNotesTotalQty[arpN]<0){
			arpDrumTableDrumNotesTotalQty[arpN]=0;
		}
	}
	/**
	 * True when any channel of the step has a note or scale note at level 0, which packing makes
	 * equivalent to having any.
	 */
	public boolean arpTableNandSArpNstepIsFull() {
		return arpTableNandSArpNstepIsFull(step);
	}
	public boolean arpTableNandSArpNstepIsFull(int pstep) {
		boolean ret=false;
		for (int pchan=0; pchan<Global.arpChannelQty; pchan++){
			if(arpTableHasData[arpN][pstep][0][pchan]){
				ret=true;
			}
			if(scalearpTableHasData[arpN][pstep][0][pchan]){
				ret=true;
			}
		}
		return ret;
	}
	public boolean arpTableNandSArpNstepIsFull(int pArp, int pstep) {
		boolean ret=false;
		for (int pchan=0; pchan<Global.arpChannelQty; pchan++){
			if(arpTableHasData[pArp][pstep][0][pchan]){
				ret=true;
			}
			if(scalearpTableHasData[pArp][pstep][0][pchan]){
				ret=true;
			}
		}
		return ret;
	}
	/**
	 * Notes only, without scale notes; the next method is the scale-note counterpart.
	 */
	public boolean arpTableArpNstepIsFull(int pstep) {
		boolean ret=false;
		for (int pchan=0; pchan<Global.arpChannelQty; pchan++){
			if(arpTableHasData[arpN][pstep][0][pchan]){
				ret=true;
			}
		}
		return ret;
	}
	public boolean scalearpTableArpNstepIsFull(int pstep) {
		boolean ret=false;
		for (int pchan=0; pchan<Global.arpChannelQty; pchan++){
			if(scalearpTableHasData[arpN][pstep][0][pchan]){
				ret=true;
			}
		}
		return ret;
	}
	public boolean arpTableArpNstepIsFull(int pArp, int pstep) {
		boolean ret=false;
		for (int pchan=0; pchan<Global.arpChannelQty; pchan++){
			if(arpTableHasData[pArp][pstep][0][pchan]){
				ret=true;
			}
		}
		return ret;
	}
	public boolean scalearpTableArpNstepIsFull(int pArp, int pstep) {
		boolean ret=false;
		for (int pchan=0; pchan<Global.arpChannelQty; pchan++){
			if(scalearpTableHasData[pArp][pstep][0][pchan]){
				ret=true;
			}
		}
		return ret;
	}
	/**
	 * End-loop getters read the selected Arp, at the selected step unless one is given.
	 */
	public boolean arpEndLoopMarkerNstepIsFull(){
		return arpEndLoopMarker[arpN][step];
	}
	public boolean arpEndLoopMarkerNstepIsFull(int pstep){
		 return arpEndLoopMarker[arpN][pstep];
	}
	public boolean arpEndLoopMarkerNstepIsFull(int pArp, int pstep){
		 return arpEndLoopMarker[pArp][pstep];
	}
	/**
	 * Each skip getter comes in three overloads: the selected step, a given step of the selected
	 * Arp, or an explicit Arp and step.
	 */
	public boolean getarpSKIPnotesMarker(){
		return arpSKIPnotesMarker[arpN][step];
	}
	public boolean getarpSKIPStepnotesMarker(){
		return arpSKIPStepnotesMarker[arpN][step];
	}
	public boolean getarpSKIPCC1Marker(){
		return arpSKIPCC1Marker[arpN][step];
	}
	public boolean getarpSKIPStepCC1Marker(){
		return arpSKIPStepCC1Marker[arpN][step];
	}
	public boolean getarpSKIPCC2Marker(){
		return arpSKIPCC2Marker[arpN][step];
	}
	public boolean getarpSKIPStepCC2Marker(){
		return arpSKIPStepCC2Marker[arpN][step];
	}
	public boolean getarpSKIPdrumnotesMarker(){
		return arpSKIPdrumnotesMarker[arpN][step];
	}
	public boolean getarpSKIPStepdrumnotesMarker(){
		return arpSKIPStepdrumnotesMarker[arpN][step];
	}
	public boolean getarpSKIPnotesMarker(int pstep){
		return arpSKIPnotesMarker[arpN][pstep];
	}
	public boolean getarpSKIPStepnotesMarker(int pstep){
		return arpSKIPStepnotesMarker[arpN][pstep];
	}
	public boolean getarpSKIPCC1Marker(int pstep){
		return arpSKIPCC1Marker[arpN][pstep];
	}
	public boolean getarpSKIPStepCC1Marker(int pstep){
		return arpSKIPStepCC1Marker[arpN][pstep];
	}
	public boolean getarpSKIPCC2Marker(int pstep){
		return arpSKIPCC2Marker[arpN][pstep];
	}
	public boolean getarpSKIPStepCC2Marker(int pstep){
		return arpSKIPStepCC2Marker[arpN][pstep];
	}
	public boolean getarpSKIPdrumnotesMarker(int pstep){
		return arpSKIPdrumnotesMarker[arpN][pstep];
	}
	public boolean getarpSKIPStepdrumnotesMarker(int pstep){
		return arpSKIPStepdrumnotesMarker[arpN][pstep];
	}
	public boolean getarpSKIPnotesMarker(int pArp, int pstep){
		return arpSKIPnotesMarker[pArp][pstep];
	}
	public boolean getarpSKIPStepnotesMarker(int pArp, int pstep){
		return arpSKIPStepnotesMarker[pArp][pstep];
	}
	public boolean getarpSKIPCC1Marker(int pArp, int pstep){
		return arpSKIPCC1Marker[pArp][pstep];
	}
	public boolean getarpSKIPStepCC1Marker(int pArp, int pstep){
		return arpSKIPStepCC1Marker[pArp][pstep];
	}
	public boolean getarpSKIPCC2Marker(int pArp, int pstep){
		return arpSKIPCC2Marker[pArp][pstep];
	}
	public boolean getarpSKIPStepCC2Marker(int pArp, int pstep){
		return arpSKIPStepCC2Marker[pArp][pstep];
	}
	public boolean getarpSKIPdrumnotesMarker(int pArp, int pstep){
		return arpSKIPdrumnotesMarker[pArp][pstep];
	}
	public boolean getarpSKIPStepdrumnotesMarker(int pArp, int pstep){
		return arpSKIPStepdrumnotesMarker[pArp][pstep];
	}
	/**
	 * Setting the marker makes the step count even without notes: the length is extended straight
	 * to step+1 without a rescan, and the gate is stored. Clearing it removes the gate only when
	 * the step holds nothing else, then rescans the length.
	 */
	public void setarpSKIPnotesMarker(boolean set, byte gate){
		arpSKIPnotesMarker[arpN][step]=set;
		if(set){
			if( step+1>getArpTableStpQty() ){
				arpTableStpQty[arpN]=step+1;
			}
			writeGateNoteLenght(gate);
		}else{
			// The marker was just cleared, so the getarpSKIPnotesMarker test is always true here
			// and the decision rests on the counts and the drum marker.
			if(getArpDrumTableNotesQty()==0 && getArpTableNotesQty()==0 && getscaleArpTableNotesQty()==0 && !getarpSKIPnotesMarker() && !getarpSKIPdrumnotesMarker()){
				eraseGateNoteLenght();
			}
			updateArpTableStpQty();
		}
		updateContentsCycles();
	}
	/**
	 * A step-skip marker makes the length scan treat the step as empty, but the content cycles
	 * still include the step.
	 */
	public void setarpSKIPStepnotesMarker(boolean set){
		arpSKIPStepnotesMarker[arpN][step]=set;
		updateArpTableStpQty();
		updateContentsCycles();
	}
	/**
	 * Same length handling as the notes skip marker, but CC markers carry no gate.
	 */
	public void setarpSKIPCC1Marker(boolean set){
		arpSKIPCC1Marker[arpN][step]=set;
		if(set){
			if( step+1>getArpTableStpQty() ){
				arpTableStpQty[arpN]=step+1;
			}
		}else{
			updateArpTableStpQty();
		}
		updateContentsCycles();
	}
	public void setarpSKIPStepCC1Marker(boolean set){
		arpSKIPStepCC1Marker[arpN][step]=set;
		updateArpTableStpQty();
		updateContentsCycles();
	}
	public void setarpSKIPCC2Marker(boolean set){
		arpSKIPCC2Marker[arpN][step]=set;
		if(set){
			if( step+1>getArpTableStpQty() ){
				arpTableStpQty[arpN]=step+1;
			}
		}else{
			updateArpTableStpQty();
		}
		updateContentsCycles();
	}
	public void setarpSKIPStepCC2Marker(boolean set){
		arpSKIPStepCC2Marker[arpN][step]=set;
		updateArpTableStpQty();
		updateContentsCycles();
	}
	/**
	 * The length is rescanned before the gate test; the scan does not read gates, so this order
	 * gives the same result as the notes variant.
	 */
	public void setarpSKIPdrumnotesMarker(boolean set, byte gate){
		arpSKIPdrumnotesMarker[arpN][step]=set;
		if(set){
			if( step+1>getArpTableStpQty() ){
				arpTableStpQty[arpN]=step+1;
			}
			writeGateNoteLenght(gate);
		}else{
			updateArpTableStpQty();
			if(getArpDrumTableNotesQty()==0 && getArpTableNotesQty()==0 && getscaleArpTableNotesQty()==0 && !getarpSKIPnotesMarker() && !getarpSKIPdrumnotesMarker()){
				eraseGateNoteLenght();
			}
		}
		updateContentsCycles();
	}
	public void setarpSKIPStepdrumnotesMarker(boolean set){
		arpSKIPStepdrumnotesMarker[arpN][step]=set;
		updateArpTableStpQty();
		updateContentsCycles();
	}
	
	/**
	 * Per Arp and channel, stepped by increasenotesVelocityHumanizaton.
	 */
	public byte getnotesVelocityHumanizaton(int pchan) {
		return notesvelocityHumanizaton[arpN][pchan];
	}
	public byte[] getnotesVelocityHumanizatonTab() {
		return notesvelocityHumanizaton[arpN];
	}
	public byte getnotesVelocityHumanizaton(int parpN, int pchan) {
		return notesvelocityHumanizaton[parpN][pchan];
	}
	public byte[] getnotesVelocityHumanizatonTab(int parpN) {
		return notesvelocityHumanizaton[parpN];
	}
	/**
	 * Cycles through 0, 4, 8, 12, 16 and 20; from 20 the sum 24 exceeds 20 and wraps to 0.
	 */
	public void increasenotesVelocityHumanizaton(int pchan) {
		byte set=notesvelocityHumanizaton[arpN][pchan];
		set=(byte)(set+4);
		if(set>20){
			set=0;
		}
		notesvelocityHumanizaton[arpN][pchan]=set;
	}	
	
	public byte getdrumsVelocityHumanizaton() {
		return drumsvelocityHumanizaton[arpN];
	}
	public byte getdrumsVelocityHumanizaton(int parpN) {
		return drumsvelocityHumanizaton[parpN];
	}
	public void increasedrumsVelocityHumanizaton() {
		byte set=drumsvelocityHumanizaton[arpN];
		set=(byte)(set+4);
		if(set>20){
			set=0;
		}
		drumsvelocityHumanizaton[arpN]=set;
	}	
	public boolean arpDrumTableArpNstepIsFull() {
		return arpDrumTableArpNstepIsFull(step);
	}
	/**
	 * Level 0 alone tells whether the step has drums, because sortArpDrumTable keeps drum notes
	 * packed.
	 */
	public boolean arpDrumTableArpNstepIsFull(int pstep) {
		return arpDrumTableHasData[arpN][pstep][0];
	}
	public boolean arpDrumTableArpNstepIsFull(int parpN, int pstep) {
		return arpDrumTableHasData[parpN][pstep][0];
	}
	public boolean arpTableCC1ArpNstepIsFull() {
		return arpTableCC1ArpNstepIsFull(step);
	}
	public boolean arpTableCC1ArpNstepIsFull(int pstep) {
		return arpTableCC1ArpNstepIsFull(arpN, pstep);
	}
	/**
	 * True when any channel holds a positive value; Java bytes are signed, so only 1 to 127 count
	 * as content.
	 */
	public boolean arpTableCC1ArpNstepIsFull(int parpN, int pstep) {
		boolean ret=false;
		int pchan=0;
		while(pchan<Global.arpChannelQty){
			if(arpCC1Table[parpN][pstep][pchan]>0){
				ret=true;
			}
		pchan++;
		}
		return ret;
	}
	public boolean arpTableCC2ArpNstepIsFull() {
		return arpTableCC2ArpNstepIsFull(step);
	}
	public boolean arpTableCC2ArpNstepIsFull(int pstep) {
		return arpTableCC2ArpNstepIsFull(arpN, pstep);
	}
	public boolean arpTableCC2ArpNstepIsFull(int parpN, int pstep) {
		boolean ret=false;
		int pchan=0;
		while(pchan<Global.arpChannelQty){
			if(arpCC2Table[parpN][pstep][pchan]>0){
				ret=true;
			}
		pchan++;
		}
		return ret;
	}

	/**
	 * Wraps past the last Arp without skipping empty ones. The group start is rounded down to a
	 * multiple of 8 and the page to a multiple of 32; arpN 40 gives multiArpR 40 and arpPage 1.
	 */
	public void increaseArpNNoCheck(){
		arpN++;
		if(arpN>maxArpQty-1){arpN=0;}
			multiArpR=8*(arpN/8);			
			arpPage=arpN/32;
	}

	public void decreaseArpNNoCheck(){
		arpN--;
		if(arpN<0){
			arpN=maxArpQty-1;
		}
			multiArpR=8*(arpN/8);			
			arpPage=arpN/32;
	}

	/**
	 * Resets the extra slot's play positions, then moves to the next Arp with content to play.
	 * After the first move the search makes at most maxArpQty more; if no Arp qualifies it returns
	 * to the Arp after the starting one. Example with 8 Arps, starting at 2 and all empty: the
	 * first move lands on 3, and eight more moves come back to 3.
	 */
	public void increaseArpN(boolean multiArpOn16padandNot8, boolean updateMultiArpR){
		resetStepsrA();
		int cmt=0;
		arpN++;
		if(arpN>maxArpQty-1){arpN=0;}
		while(!arpNHasContentToPlay(arpN) && cmt<maxArpQty){
			arpN++;
			cmt++;
			if(arpN>maxArpQty-1){arpN=0;}
		}
		arpPage=arpN/32;
		if(	updateMultiArpR ) {
			if(!multiArpOn16padandNot8){
				multiArpR=8*(arpN/8);
			}else{
				multiArpR=16*(arpN/16);
			}
		}
	}
	/**
	 * Mirror of increaseArpN; when no Arp has content to play it ends on the Arp before the
	 * starting one.
	 */
	public void decreaseArpN(boolean multiArpOn16padandNot8, boolean updateMultiArpR){
		resetStepsrA();
		int cmt=0;
		arpN--;
		if(arpN<0){
			arpN=maxArpQty-1;
		}
		while(!arpNHasContentToPlay(arpN) && cmt<maxArpQty){
			arpN--;
			cmt++;
			if(arpN<0){
				arpN=maxArpQty-1;
			}
		}
		arpPage=arpN/32;
		if(	updateMultiArpR ) {
			if(!multiArpOn16padandNot8){
				multiArpR=8*(arpN/8);
			}else{
				multiArpR=16*(arpN/16);
			}
		}
	}
	/**
	 * True when the Arp has a non-zero length or any non-empty content cycle.
	 */
	public boolean arpNHasContent(int parpN){
		boolean ret=false;
		if(getArpTableStpQty(parpN)>0){
			ret=true;
		}
		if(notesContentCycleLength(parpN)>0 || CC1ContentCycleLength(parpN)>0 || CC2ContentCycleLength(parpN)>0 || drumnotesContentCycleLength(parpN)>0){
			ret=true;
		}
		return ret;
	}
	/**
	 * For each content type with a non-empty cycle, looks within the Arp's length for a step that
	 * holds that content and is not step-skipped, or for a skip marker, which keeps an empty step
	 * in play. A type whose cycle is empty contributes nothing even if it has skip markers.
	 */
	public boolean arpNHasContentToPlay(int parpN){
		boolean ret=false;
		if(notesContentCycleLength(parpN)>0){
			for(int i=0;i<getArpTableStpQty(parpN);i++){
				if(arpTableNandSArpNstepIsFull(parpN,i) && !getarpSKIPStepnotesMarker(parpN,i)){
					ret=true;
				}
				if(getarpSKIPnotesMarker(parpN,i)){
					// The user  want the Arp to cycle with empty steps
					ret=true;
				}
			}
		}
		if(CC1ContentCycleLength(parpN)>0){
			for(int i=0;i<getArpTableStpQty(parpN);i++){
				if(arpTableCC1ArpNstepIsFull(parpN,i) && !getarpSKIPStepCC1Marker(parpN,i)){
					ret=true;
				}
				if(getarpSKIPCC1Marker(parpN,i)){
					// The user want the Arp to cycle with empty steps
					ret=true;
				}
			}
		}
		if(CC2ContentCycleLength(parpN)>0){
			for(int i=0;i<getArpTableStpQty(parpN);i++){
				if(arpTableCC2ArpNstepIsFull(parpN,i) && !getarpSKIPStepCC2Marker(parpN,i)){
					ret=true;
				}
				if(getarpSKIPCC2Marker(parpN,i)){
					// The user want the Arp to cycle with empty steps
					ret=true;
				}
			}			
		}
		if(drumnotesContentCycleLength(parpN)>0){
			for(int i=0;i<getArpTableStpQty(parpN);i++){
				if(arpDrumTableArpNstepIsFull(parpN,i) && !getarpSKIPStepdrumnotesMarker(parpN,i)){
					ret=true;
				}
				if(getarpSKIPdrumnotesMarker(parpN,i)){
					// The user want the Arp to cycle with empty steps
					ret=true;
				}
			}
		}
		return ret;
	}
	int notesContentCycleLength(int parpN){
		return notesContentCycleLength[parpN];
	}
	int CC1ContentCycleLength(int parpN){
		return CC1ContentCycleLength[parpN];
	}
	int CC2ContentCycleLength(int parpN){
		return CC2ContentCycleLength[parpN];
	}
	int drumnotesContentCycleLength(int parpN){
		return 	drumnotesContentCycleLength[parpN];
	}
	/**
	 * Steps back one and then calls increaseArpN, so it stays on the current Arp if that has
	 * content to play and otherwise moves forward to the next one that does; it also resets the
	 * extra slot.
	 */
	public void checkArpN(boolean multiArpOn16padandNot8, boolean updateMultiArpR){
		arpN--;
		if(arpN<0){arpN=maxArpQty-1;}
		increaseArpN(multiArpOn16padandNot8, updateMultiArpR);
		arpPage=arpN/32;
	}
	public void checkMultiArpR(boolean multiArpOn16padandNot8){
		if(!multiArpOn16padandNot8){
			multiArpR=8*(arpN/8);
		}else{
			multiArpR=16*(arpN/16);
		}
	}
	public int getArpN(){
		return arpN;
	}
	
	/**
	 * An out-of-range value is ignored, but page and group are still recomputed, always in groups
	 * of 8.
	 */
	public void setArpN(int pArpN){
		if(pArpN>=0 && pArpN<maxArpQty){			
			arpN=pArpN;
		}
		arpPage=arpN/32;
		multiArpR=8*(arpN/8);
	}
	public int getMultiArpR(){
		return multiArpR;
	}

	/**
	 * Moves to the next group of 8 or 16 and selects its first Arp, wrapping to 0 past the last
	 * Arp; with 64 Arps in 16 mode, 48 becomes 64, which exceeds 63, so it wraps to 0.
	 */
	public void increaseMultiArpR(boolean multiArpOn16padandNot8){
		if(!multiArpOn16padandNot8){
			multiArpR+=8;
		}else{
			multiArpR+=16;
		}
		if(multiArpR>maxArpQty-1){multiArpR=0;}
		arpN=multiArpR;
		arpPage=arpN/32;
	}
	
	/**
	 * Below 0 the group wraps to the last group's start: with 64 Arps that is 8*(63/8)=56, or
	 * 16*(63/16)=48.
	 */
	public void decreaseMultiArpR(boolean multiArpOn16padandNot8){
		if(!multiArpOn16padandNot8){
			multiArpR-=8;		
			if(multiArpR<0){
				multiArpR=8*((maxArpQty-1)/8);
			}
		}else{
			multiArpR-=16;		
			if(multiArpR<0){
				multiArpR=16*((maxArpQty-1)/16);
			}
		}
		arpN=multiArpR;
		arpPage=arpN/32;
	}
	
	public int getStep(){
		return step;
	}
	/**
	 * Any negative value selects the last step and any value past the end selects step 0, so
	 * stepping by one wraps both ways; larger jumps are not taken modulo.
	 */
	public void setStep(int pStep){
		if(pStep<0){
			step=maxArpLenght-1;
		}else if(pStep>maxArpLenght-1){
			step=0;
		}else{
			step=pStep;
		}
	}
	/**
	 * Not called by setStep, so callers refresh the page of 32 steps after moving the step.
	 */
	public void updateStepsPage() {
		stepsPage=step/32;
	}
	public int getStepsPage() {
		return stepsPage;
	}

	/**
	 * Sets the play steps in all Arps to 0.
	 */
	public void resetSteps(){
		for(int i=0;i<maxArpQty+1;i++){
			stepMultiArp[i]=0;
			notesContentCycleStep[i]=0;
			CC1ContentCycleStep[i]=0;
			CC2ContentCycleStep[i]=0;
			drumnotesContentCycleStep[i]=0;
		}
	}

	/**
	 * Sets the play step of slot maxArpQty to 0.
	 */
	public void resetStepsrA(){
		// Clears only the extra slot, which increaseArpN and decreaseArpN reset on every Arp
		// change.
		stepMultiArp[maxArpQty]=0;
		notesContentCycleStep[maxArpQty]=0;
		CC1ContentCycleStep[maxArpQty]=0;
		CC2ContentCycleStep[maxArpQty]=0;			
		drumnotesContentCycleStep[maxArpQty]=0;
	}
	
	/**
	 * Resets the play steps of the rythmicArp, or arp (slot)
	 * @param slot Which of the play slots to reset. The rythmicArp is at slot maxArpQty.
	 */
	public void resetStep(int slot){
		if(slot>=0 && slot<maxArpQty+1){
			stepMultiArp[slot]=0;
			notesContentCycleStep[slot]=0;
			CC1ContentCycleStep[slot]=0;
			CC2ContentCycleStep[slot]=0;
			drumnotesContentCycleStep[slot]=0;
		}
	}
	 
	/**
	 * Returns the position of arpeggiator (slot)
	 * @param slot The index of the play slot
	 * @return the play step of that slot, 0 when the slot is out of range
	 */
   public int getStep(int slot){
	   // Out-of-range slots return 0, which is also a valid step.
	   if(slot>=0 && slot<maxArpQty+1){			
		   return stepMultiArp[slot];
	   }else{
		   // Shouldn't reach here
		   return 0;
	   }
   }
	/**
	 * Turns the slot's cycle position into a step number through the Arp's index row; with indexes
	 * [1, 6] and position 1 it returns step 6. parpN is not checked, and an out-of-range slot
	 * returns 0.
	 */
	public int getnotesContentStep(int parpN, int slot){
		int ret=0;
			if(slot>=0 && slot<maxArpQty+1){			
				ret=notesContentCycleIndexes[parpN][notesContentCycleStep[slot]];
			}
		return ret;
	}
	public int getCC1ContentStep(int parpN, int slot){
		int ret=0;
			if(slot>=0 && slot<maxArpQty+1){			
				ret=CC1ContentCycleIndexes[parpN][CC1ContentCycleStep[slot]];
			}
		return ret;
	}
	public int getCC2ContentStep(int parpN, int slot){
		int ret=0;
			if(slot>=0 && slot<maxArpQty+1){			
				ret=CC2ContentCycleIndexes[parpN][CC2ContentCycleStep[slot]];
			}
		return ret;
	}
	public int getdrumnotesContentStep(int parpN, int slot){
		int ret=0;
			if(slot>=0 && slot<maxArpQty+1){			
				ret=drumnotesContentCycleIndexes[parpN][drumnotesContentCycleStep[slot]];
			}
		return ret;
	}
   /**
    * Increases the position of a given arpeggiator
    * @param parpN
    * @param slot Which play slot to advance, the rythmic arp being at slot maxArpQty.
    */
   public void increaseStep(int parpN, int slot){
	   // newloop is a single flag for all slots and only reflects the latest call. With length 0
	   // the step goes to 1, exceeds -1 and wraps to 0 with newloop set.
	   if(slot>=0 && slot<maxArpQty+1 && parpN>=0 && parpN<maxArpQty){			
		   stepMultiArp[slot]++;
		   newloop=false;
		   if(stepMultiArp[slot]>getArpTableStpQty(parpN)-1){
			   stepMultiArp[slot]=0;
			   newloop=true;
		   }
	   }
   }
	/**
	 * Wraps by the Arp's notes cycle length; with a length of 0 the position returns to 0 on each
	 * call.
	 */
	public void increasenotesContentStep(int parpN, int slot){
		if(slot>=0 && slot<maxArpQty+1 && parpN>=0 && parpN<maxArpQty){			
			notesContentCycleStep[slot]++;
			if(notesContentCycleStep[slot]>notesContentCycleLength[parpN]-1){
				notesContentCycleStep[slot]=0;
			}
		}
	}
	public void increaseCC1ContentStep(int parpN, int slot){
		if(slot>=0 && slot<maxArpQty+1 && parpN>=0 && parpN<maxArpQty){			
			CC1ContentCycleStep[slot]++;
			if( CC1ContentCycleStep[slot]> CC1ContentCycleLength[parpN]-1){
				CC1ContentCycleStep[slot]=0;
			}
		}
	}
	public void increaseCC2ContentStep(int parpN, int slot){
		if(slot>=0 && slot<maxArpQty+1 && parpN>=0 && parpN<maxArpQty){			
			CC2ContentCycleStep[slot]++;
			if(CC2ContentCycleStep[slot]>CC2ContentCycleLength[parpN]-1){
				CC2ContentCycleStep[slot]=0;
			}
		}
	}
	public void increasedrumnotesContentStep(int parpN, int slot){
		if(slot>=0 && slot<maxArpQty+1 && parpN>=0 && parpN<maxArpQty){			
			drumnotesContentCycleStep[slot]++;
			if(drumnotesContentCycleStep[slot]>drumnotesContentCycleLength[parpN]-1){
				drumnotesContentCycleStep[slot]=0;
			}
		}
	}

	 /**
		 * Sorting the Arp table: the order of the notes is defined by first touched, first launched. Thus when one note ends, the remaining notes follow in the same order if several were pressed one after the other. 
		 */
		public void sortArpTable(int pchan) {
			if(getArpDrumTableNotesQty()==0 && getArpTableNotesQty()==0 && getscaleArpTableNotesQty()==0 && !getarpSKIPnotesMarker() && !getarpSKIPdrumnotesMarker()){
				eraseGateNoteLenght();		
			}		
		// A full channel has no gap to close, so nothing moves.
		if(arpTableNotesQty[arpN][step][pchan]<maxPolyArp){
			int j=0;
					int length=arpTableNotesQty[arpN][step][pchan];
					for(int i=0;i<length;i++){
							while(!arpTableHasData[arpN][step][i+j][pchan]){
								j++;
							}
						arpTableHasData[arpN][step][i][pchan]=arpTableHasData[arpN][step][i+j][pchan];
						arpTable[arpN][step][i][pchan][0]=arpTable[arpN][step][i+j][pchan][0];
						arpTable[arpN][step][i][pchan][1]=arpTable[arpN][step][i+j][pchan][1];
						arpTable[arpN][step][i][pchan][2]=arpTable[arpN][step][i+j][pchan][2];
						arpTable[arpN][step][i][pchan][3]=arpTable[arpN][step][i+j][pchan][3];
					}
				// Levels from the new count upward are cleared so no leftover data is left above
				// the packed notes.
				for(int i=length;i<maxPolyArp;i++){
					arpTableHasData[arpN][step][i][pchan]=false;
					arpTable[arpN][step][i][pchan][0]=0;
					arpTable[arpN][step][i][pchan][1]=0;
					arpTable[arpN][step][i][pchan][2]=0;
					arpTable[arpN][step][i][pchan][3]=0;
				}
		}
		}
		/**
		 * Sorting the scale Arp table: the order of the notes is defined by first touched, first launched. Thus when one note ends, the remaining notes follow in the same order if several were pressed one after the other. 
		 */
		public void sortscaleArpTable(int pchan) {
			// Same gate check and compaction as sortArpTable, applied to the scale-note table.
			if(getArpDrumTableNotesQty()==0 && getArpTableNotesQty()==0 && getscaleArpTableNotesQty()==0 && !getarpSKIPnotesMarker() && !getarpSKIPdrumnotesMarker()){
				eraseGateNoteLenght();
			}
		if(scalearpTableNotesQty[arpN][step][pchan]<maxPolyArp){
			int j=0;
					int length=scalearpTableNotesQty[arpN][step][pchan];
					for(int i=0;i<length;i++){
							while(!scalearpTableHasData[arpN][step][i+j][pchan]){
								j++;
							}
							scalearpTableHasData[arpN][step][i][pchan]=scalearpTableHasData[arpN][step][i+j][pchan];
						scalearpTable[arpN][step][i][pchan][0]=scalearpTable[arpN][step][i+j][pchan][0];
						scalearpTable[arpN][step][i][pchan][1]=scalearpTable[arpN][step][i+j][pchan][1];
						scalearpTable[arpN][step][i][pchan][2]=scalearpTable[arpN][step][i+j][pchan][2];
						scalearpTable[arpN][step][i][pchan][3]=scalearpTable[arpN][step][i+j][pchan][3];
					}
				for(int i=length;i<maxPolyArp;i++){
						scalearpTableHasData[arpN][step][i][pchan]=false;
						scalearpTable[arpN][step][i][pchan][0]=0;
						scalearpTable[arpN][step][i][pchan][1]=0;
						scalearpTable[arpN][step][i][pchan][2]=0;
						scalearpTable[arpN][step][i][pchan][3]=0;
				}
		}
		}
		/**
		 * Sorting the Drum Arp table: the order of the notes is defined by first touched, first launched. Thus when one note ends, the remaining notes follow in the same order if several were pressed one after the other. 
		 */
		public void sortArpDrumTable() {
			
			// Same gate check and compaction as sortArpTable, over drum levels without a channel
			// dimension.
			if(getArpDrumTableNotesQty()==0 && getArpTableNotesQty()==0 && getscaleArpTableNotesQty()==0 && !getarpSKIPnotesMarker() && !getarpSKIPdrumnotesMarker()){
				eraseGateNoteLenght();		
			}
			
		if(arpDrumTableDrumNotesQty[arpN][step]<maxDrumPolyArp){
			
			int j=0;
					int length=arpDrumTableDrumNotesQty[arpN][step];
					for(int i=0;i<length;i++){
							while(!arpDrumTableHasData[arpN][step][i+j]){
								j++;
							}
						arpDrumTableHasData[arpN][step][i]=arpDrumTableHasData[arpN][step][i+j];
						arpDrumTable[arpN][step][i][0]=arpDrumTable[arpN][step][i+j][0];
						arpDrumTable[arpN][step][i][1]=arpDrumTable[arpN][step][i+j][1];
						arpDrumTable[arpN][step][i][2]=arpDrumTable[arpN][step][i+j][2];
					}
				for(int i=length;i<maxDrumPolyArp;i++){
					arpDrumTableHasData[arpN][step][i]=false;
					arpDrumTable[arpN][step][i][0]=0;
					arpDrumTable[arpN][step][i][1]=0;
					arpDrumTable[arpN][step][i][2]=0;
				}
		
		}
		}
		/**
		 * "Notes" and "Scalenotes" both clear notes and scale notes; "CC1", "CC2" and "Drum" clear
		 * their own data. The erase loops index levels that compaction has already shifted, but
		 * the count drops on every pass and reaches 0 on the last one, at which point the sort
		 * clears every level. Example with three notes: after passes 0 and 1 one note remains at
		 * level 0, and pass 2 brings the count to 0 and clears all levels.
		 */
		public void eraseStep(String modeLearn) {
			for(int channel=0;channel<arpChannelQty;channel++){
				if( modeLearn.equals("Notes") || modeLearn.equals("Scalenotes") ){
					int q=getArpTableNotesQty(channel);//Erase Destination Data
					for(int note=0;note<q;note++){
						eraseArpTable(note, channel);
					}
					q=getscaleArpTableNotesQty(channel);//Erase Destination Data
					for(int note=0;note<q;note++){
						erasescaleArpTable(note, channel);
					}
					// Markers are cleared directly, bypassing the setters; the length and cycles
					// are recomputed once at the end.
					arpSKIPnotesMarker[arpN][step]=false;
					arpSKIPStepnotesMarker[arpN][step]=false;
				}
				if( modeLearn.equals("CC1")){
					writeArpCCTable((byte)0, 1, channel);
					arpSKIPCC1Marker[arpN][step]=false;
					arpSKIPStepCC1Marker[arpN][step]=false;
				}
				if( modeLearn.equals("CC2")){
					writeArpCCTable((byte)0, 2, channel);					
					arpSKIPCC2Marker[arpN][step]=false;
					arpSKIPStepCC2Marker[arpN][step]=false;
				}
			}
			if( modeLearn.equals("Drum")){
				int q=getArpDrumTableNotesQty();//Erase Destination Data
				for(int note=0;note<q;note++){
					eraseArpDrumTable(note);
				}
				arpSKIPdrumnotesMarker[arpN][step]=false;
				arpSKIPStepdrumnotesMarker[arpN][step]=false;
			}
			// Runs in every mode, so any erase also removes the step's end-loop marker.
			eraseArpEndLoopMarker();
			if(getArpDrumTableNotesQty()==0 && getArpTableNotesQty()==0 && getscaleArpTableNotesQty()==0 && !getarpSKIPnotesMarker() && !getarpSKIPdrumnotesMarker()){
				eraseGateNoteLenght();			
			}
			updateArpTableStpQty();
			updateContentsCycles();
		}
		public void copyStep(int originalStep, int copyStep, String modeLearn){
			copyStep(originalStep, copyStep, modeLearn, arpN);
		}
		/**
		 * Copies one content type from originalStep of the selected Arp to copyStep of copyArp.
		 * Only a copy within the same Arp erases the destination first. step is set to
		 * originalStep so the count getters read the source.
		 */
		public void copyStep(int originalStep, int copyStep, String modeLearn, int copyArp){	
			if(arpN==copyArp){
				step=copyStep;
				eraseStep(modeLearn);//Erase Destination Data
			}
			step=originalStep;
			for(int channel=0;channel<arpChannelQty;channel++){
				if(modeLearn.equals("Notes")||modeLearn.equals("Scalenotes")){
					int q=getArpTableNotesQty(channel);//Copy Data
					for(int note=0;note<q;note++){
							arpTable[copyArp][copyStep][note][channel][0]=arpTable[arpN][originalStep][note][channel][0];
							arpTable[copyArp][copyStep][note][channel][1]=arpTable[arpN][originalStep][note][channel][1];
							arpTable[copyArp][copyStep][note][channel][2]=arpTable[arpN][originalStep][note][channel][2];
							arpTable[copyArp][copyStep][note][channel][3]=arpTable[arpN][originalStep][note][channel][3];
						arpTableHasData[copyArp][copyStep][note][channel]=arpTableHasData[arpN][originalStep][note][channel];
						// The Arp totals grow by one per copied note, while the per-step counts
						// are overwritten after the loops.
						arpTableNotesandScalenotesTotalQty[copyArp]++;
					}
					q=getscaleArpTableNotesQty(channel);//Copy Data
					for(int note=0;note<q;note++){
						scalearpTable[copyArp][copyStep][note][channel][0]=scalearpTable[arpN][originalStep][note][channel][0];
						scalearpTable[copyArp][copyStep][note][channel][1]=scalearpTable[arpN][originalStep][note][channel][1];
						scalearpTable[copyArp][copyStep][note][channel][2]=scalearpTable[arpN][originalStep][note][channel][2];
						scalearpTable[copyArp][copyStep][note][channel][3]=scalearpTable[arpN][originalStep][note][channel][3];
						scalearpTableHasData[copyArp][copyStep][note][channel]=scalearpTableHasData[arpN][originalStep][note][channel];
						arpTableNotesandScalenotesTotalQty[copyArp]++;
					}
					arpTableNotesQty[copyArp][copyStep][channel]=arpTableNotesQty[arpN][originalStep][channel];
					scalearpTableNotesQty[copyArp][copyStep][channel]=scalearpTableNotesQty[arpN][originalStep][channel];
					arpSKIPnotesMarker[copyArp][copyStep]=arpSKIPnotesMarker[arpN][originalStep];
					arpSKIPStepnotesMarker[copyArp][copyStep]=arpSKIPStepnotesMarker[arpN][originalStep];
				}
				if(modeLearn.equals("CC1")){
					arpCC1Table[copyArp][copyStep][channel]=arpCC1Table[arpN][originalStep][channel];
					arpSKIPCC1Marker[copyArp][copyStep]=arpSKIPCC1Marker[arpN][originalStep];
					arpSKIPStepCC1Marker[copyArp][copyStep]=arpSKIPStepCC1Marker[arpN][originalStep];
				}
				if(modeLearn.equals("CC2")){
					arpCC2Table[copyArp][copyStep][channel]=arpCC2Table[arpN][originalStep][channel];
					arpSKIPCC2Marker[copyArp][copyStep]=arpSKIPCC2Marker[arpN][originalStep];
					arpSKIPStepCC2Marker[copyArp][copyStep]=arpSKIPStepCC2Marker[arpN][originalStep];
				}
			}
			if(modeLearn.equals("Drum")){
				int q=getArpDrumTableNotesQty();//Copy Data
				for(int note=0;note<q;note++){
					arpDrumTable[copyArp][copyStep][note][0]=arpDrumTable[arpN][originalStep][note][0];
					arpDrumTable[copyArp][copyStep][note][1]=arpDrumTable[arpN][originalStep][note][1];
					arpDrumTable[copyArp][copyStep][note][2]=arpDrumTable[arpN][originalStep][note][2];
					arpDrumTableHasData[copyArp][copyStep][note]=arpDrumTableHasData[arpN][originalStep][note];
						arpDrumTableDrumNotesTotalQty[copyArp]++;
					
				}
				
					arpDrumTableDrumNotesQty[copyArp][copyStep]=arpDrumTableDrumNotesQty[arpN][originalStep];
					arpSKIPdrumnotesMarker[copyArp][copyStep]=arpSKIPdrumnotesMarker[arpN][originalStep];
					arpSKIPStepdrumnotesMarker[copyArp][copyStep]=arpSKIPStepdrumnotesMarker[arpN][originalStep];
				
			}
			if(arpN==copyArp){
				// Within the same Arp, an end-loop marker only moves forward. A marker on the
				// source jumps to a later destination, but stays put when the destination is
				// earlier. With no marker on the source, the destination's marker is cleared.
				if(arpEndLoopMarker[arpN][originalStep]){//Move the marker only when copying to a later step
					if(originalStep<copyStep){
						arpEndLoopMarker[arpN][originalStep]=false;
						arpEndLoopMarker[arpN][copyStep]=true;
					}
				}else{
					arpEndLoopMarker[arpN][copyStep]=false;
				}
			}else{
				arpEndLoopMarker[copyArp][copyStep]=arpEndLoopMarker[arpN][originalStep];
			}				
				// The gate is copied in every mode.
				gateNotesLength[copyArp][copyStep]=gateNotesLength[arpN][originalStep];			
			step=copyStep;
			if(arpN==copyArp){
				updateArpTableStpQty();
				updateContentsCycles();
				// If the destination became the last step, markers before it are cleared so the
				// length ends at the copy.
				if(step==getArpTableStpQty()-1){
					cleanArpEndLoopMarkerBeforeCurrentStep();
				}
			} else{
					// For another Arp the source's whole length is taken over instead of
					// rescanned. Cycles are rebuilt by briefly selecting copyArp, because
					// updateContentsCycles only works on the selected Arp.
					arpTableStpQty[copyArp]=arpTableStpQty[arpN];
					int memarpN=arpN;
					arpN=copyArp;
					updateContentsCycles();
					arpN=memarpN;
			}
		}
		/**
		 * Erases every step of the selected Arp in each mode, then restores the per-Arp defaults
		 * used by initVariablesNewFile. The editing step is left at 0.
		 */
		public void eraseArp(){
			for(int stp=0;stp<maxArpLenght;stp++){
				step=stp;
				eraseStep("Notes");//Erase Data
				eraseStep("Scalenotes");//Erase Data
				eraseStep("CC1");//Erase Data
				eraseStep("CC2");//Erase Data	
				eraseStep("Drum");//Erase Data
				eraseGateNoteLenght();
			}		
			step=0;
			arpIsRespondingToTimeSignature[arpN]=3;
			for(int i=0;i<arpChannelQty;i++){
				notesvelocityHumanizaton[arpN][i]=0;
				CC1perChannelPerArp[i][arpN]=Global.CC1;
				CC2perChannelPerArp[i][arpN]=Global.CC2;
			}
			drumsvelocityHumanizaton[arpN]=0;
			for(int i=0;i<16;i++){
				arpIsPlayingOnChord[arpN][i]=true;
			}
		}
		/**
		 * Leaves originalArp selected afterwards, while multiArpR and arpPage are not recomputed.
		 * The target is erased by briefly selecting it. Steps below the source length are then
		 * copied in four modes, with "Notes" also covering scale notes.
		 */
		public void copyArp(int originalArp, int copyArp){
			arpN=originalArp;
			int currentArp=arpN;
			// Saved because eraseArp and copyStep both move step.
			int currentStep=step;
			arpN=copyArp;
			eraseArp();
			arpN=currentArp;
			// The bound reads the source Arp's length, and each copyStep call sets copyArp's
			// length to that same value.
			for(int stp=0;stp<getArpTableStpQty();stp++){
				copyStep(stp, stp, "Notes", copyArp);//Copy Data
				copyStep(stp, stp, "CC1", copyArp);//Copy Data
				copyStep(stp, stp, "CC2", copyArp);//Copy Data
				copyStep(stp, stp, "Drum", copyArp);//Copy Data
			}
			arpIsRespondingToTimeSignature[copyArp]=arpIsRespondingToTimeSignature[originalArp];
			for(int i=0;i<arpChannelQty;i++){
				notesvelocityHumanizaton[copyArp][i]=notesvelocityHumanizaton[originalArp][i];
				CC1perChannelPerArp[i][copyArp]=CC1perChannelPerArp[i][originalArp];
				CC2perChannelPerArp[i][copyArp]=CC2perChannelPerArp[i][originalArp];
			}
			drumsvelocityHumanizaton[copyArp]=drumsvelocityHumanizaton[originalArp];
			step=currentStep;
			for(int i=0;i<16;i++){
				arpIsPlayingOnChord[copyArp][i]=arpIsPlayingOnChord[originalArp][i];
			}
		}
}
