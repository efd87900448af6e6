/*
 * Builds, once at construction, the harmony tables the rest of the program looks up. These are
 * chords stored as semitone offsets, functions keyed by eight binary flags, scales, per-scale and
 * per-degree chord mappings, four-part voicings with arpeggio forms, and indicator lights. The
 * constructor runs the builders in a fixed order because each one reads tables that earlier ones
 * wrote: chords, then function lists and their subset links, then scales, then mappings, then
 * voicings, end-chord marks and lights. Most tables keep diatonic and chromatic data side by side
 * under a last index of 0 or 1. Chord and function rows start at 1, so 0 means none.
 */
package DAW;

import Device.Util;

import processing.core.Global;

public class Chords {


//---------NUMBER OF ELEMENTS--------------
private int nScales=121; //the number of scales, user scales included
/**
 * Scale index 0 is never filled, so arrays sized with this value use indices 1..121, which is
 * exactly the range getScaleFullName accepts.
 */
private int maxScaleQty=nScales+1;
/**
 * Counts the built-in scale pages 0..14. scalePagesName gets one extra slot, index 15, for the
 * user page, and the constructor copies this value into Global.
 */
private byte qtyScalesPagesWOuser=15;
/**
 * 15 - 7 = 8: the built-in pages that come after the seven mode pages, each listing eight scales
 * (pages 7..14).
 */
public byte qty8NotesPagesWOuser=(byte)(qtyScalesPagesWOuser-7);
/**
 * mapAC refuses to append a chromatic chord once endchord[1]+1 reaches this value, so endchord[1]
 * stays at most 116, the last valid row.
 */
private int chordsMaxQty=117;//the maximum quantity of custom chords that can be generated in the creatingAndMappingAlteredChords() algorithm
/**
 * Sizes the first index of functionsLinkMap, which linkSupplementaryIntermediateFunctions indexes
 * by primary function row.
 */
private byte functionsNoSupMaxQty=100; //the max quantity of functions without intermediates
/**
 * Sizes listFunctions, which holds the primary rows followed by the supplementary rows.
 */
private byte functionsMaxQty=113; //the max quantity of functions with intermediates
/**
 * Width of one functionsLinkMap row. mappingEndChord stops reading a row at its first 0 entry or
 * after this many entries.
 */
private byte maxFunctionsLink=31;
/**
 * Capacity of the variant dimension of chordDataBase and chordArpDataBase. buildChordsDataBase
 * writes each new voicing at the index chordDataBaseQty held before its increment.
 */
private byte maxChordVariants=26;
//--------THEORY TABLES----------------
public String[][] chordsName=new String[chordsMaxQty][2];
public String[][][] chordsLCDcode=new String[chordsMaxQty][3][2]; //[chord][LCD part][0:diat. / 1:chrom.]
/**
 * Each entry is one past the last real chord. endchord[0] is set once by createDiatonicChords.
 * endchord[1] starts at 26, and mapAC moves it up each time it appends a chord, so its final value
 * exists only after creatingAndMappingAlteredChords.
 */
public byte[] endchord=new byte[2];//the index of the "End chord" [0:diat/1:chrom]
/**
 * Each row holds four semitone offsets: a root (0 for every diatonic chord), then note2, note3 and
 * note4. buildChordsDataBase treats a note4 of 0 as a triad. Row 0 stays all zero, so a mapping of
 * 0 reads as four zero notes.
 */
private byte[][][] chordsMatrix=new byte[chordsMaxQty][4][2]; //[chord][note][0:diat. / 1:chrom.]
/**
 * Only slots 0..4 are filled, by createDiatonicChords. They become the first five flags of a
 * diatonic function key.
 */
private byte[][] chordsFunctions=new byte[chordsMaxQty][8]; //[chord][function flag]
/**
 * nChords[1] is written only at the end of creatingAndMappingAlteredChords, after mapAC has
 * appended the altered chords, so buildChordsDataBase has to run after it.
 */
private byte[] nChords=new byte[2];//the number of chords [0:diat/1:chrom]
/**
 * Once createAlternativeDiatonicFunctions and createFakeChromaticFunctions have run, each entry is
 * the number of the last primary row of listFunctions; primary rows are numbered from 1.
 */
private byte[] nFunctions=new byte[2];//the number of functions [0:diat/1:chrom]
/**
 * Supplementary rows follow the primary ones, occupying rows nFunctions+1 through
 * nFunctions+nFunctions2 of listFunctions.
 */
private byte[] nFunctions2=new byte[2];//the number of functions generated for intermediates [0:diat/1:chrom]
/**
 * Three-character display code for each flag combination; for example, "  7" is the code of the
 * diatonic key with only flag 2 set.
 */
public String[][][][][][][][][] functionsLCDcode=new String[2][2][2][2][2][2][2][2][2];//eight function flags, diat/chrom.
/**
 * For each key, scale and type: slot 0 is set to the end chord by mappingEndChord once any degree
 * is mapped, slots 1..8 hold the chord row for scale degrees 1..8, and 0 means no chord.
 */
public byte[][][][][][][][][][][] functionsDegreesChordsIndex=new byte[2][2][2][2][2][2][2][2][maxScaleQty][2][9];//eight function flags, scale index, diat/chrom., degree
/**
 * Candidate chord rows for each key, up to eight, kept in the order they were added. mapFunction
 * takes the first candidate that fits the scale. A non-zero slot 0 is what marks a key as
 * existing.
 */
private byte[][][][][][][][][][] functionsChordsIndex=new byte[2][2][2][2][2][2][2][2][8][2];
/**
 * Maps a row number to its eight flags. Rows start at 1, and row 0 stays all zero.
 */
private byte[][][] listFunctions=new byte[functionsMaxQty][8][2];
/**
 * Per key, scale, type, slot 0..8 and flag: true when the flag is already in the key, or when
 * adding it gives a key that is mapped on the same slot. Filled by createLEDlights.
 */
public boolean[][][][][][][][][][][][] lightFunctions=new boolean[2][2][2][2][2][2][2][2][maxScaleQty][2][9][8];
/**
 * Per key, scale, type and degree: true when that degree is mapped to a chord other than the end
 * chord.
 */
public boolean[][][][][][][][][][][] lightDegrees=new boolean[2][2][2][2][2][2][2][2][maxScaleQty][2][8];
/**
 * Reverse of listFunctions: maps a flag key to its row number, or 0 when the key has no row.
 */
private byte[][][][][][][][][] listFunctionsIndex=new byte[2][2][2][2][2][2][2][2][2];
/**
 * Number of candidates stored in functionsChordsIndex for each key; creators use it as the next
 * free slot.
 */
private byte[][][][][][][][][] functionsChordsIndexQty=new byte[2][2][2][2][2][2][2][2][2];
/**
 * For each primary row, the rows of its proper flag subsets. It is filled by
 * linkSupplementaryIntermediateFunctions, and its zero-initialised tail ends each list.
 */
private  byte[][][] functionsLinkMap=new byte[functionsNoSupMaxQty][maxFunctionsLink][2];
//--------TEXT EQUIVALENT FOR CHORDS----------------
private String[] note2Name={"sus2","M","m","sus4"};
private String[] note3Name={"5","d5","6","A5","7","M7"};
private String[] note4Name={"null","6","7","M7","9","b9"};
private String[] note2LCDcode={"Su2","M","m","Su4"};
private String[] note3LCDcode={"5","d5","6","A5","7","M7"};
private String[] note4LCDcode={"","6","7","M7","9","d9"};
//-1=not used;0=null; 2=sus2;3=m;4=M;5=sus4;6=d5;7=5;8=A5;9=6;10=7;11=M7;13=b9;14=9
private byte[] note2={2,4,3,5};
private byte[] note3={7,6,9,8,10,11};
private byte[] note4={0,9,10,11,14,13};
//--------TEXT EQUIVALENT FOR SCALES----------------
public byte[][] scales=new byte[maxScaleQty][];
public String[] scalesName=new String[maxScaleQty];
public String[] scalesFullName=new String[maxScaleQty];
public String[] scalePagesName=new String[qtyScalesPagesWOuser+1];
/**
 * Set to "Major", "Minor" or "Unspecified" by processScales, based on the pitch at index 2.
 */
public String[] scalesMajorMinor=new String[maxScaleQty];
/**
 * For each scale, the transposition intervals 1..11 ordered by how many notes they push out of the
 * scale; see calculateMinimizationInterval.
 */
public byte[][] scalesSortedIntervals=new byte[maxScaleQty][11];
//--------MAIN CHORDS DATABASE----------------
//[transposition][chord][inversion][variant][0=bass/1=t/2=a/3=s][diat/chrom.]
public int[][][][] chordDataBaseQty=new int[12][chordsMaxQty][4][2];//diat/chrom.
public byte[][][][][][] chordDataBase=new byte[12][chordsMaxQty][4][maxChordVariants][4][2];//diat/chrom.
/**
 * Arpeggio form of each voicing. The last two indices are the rotation vx (0..2) of the three
 * upper notes and the octave offset -1..1, stored at 0..2.
 */
public byte[][][][][][][][] chordArpDataBase=new byte[12][chordsMaxQty][4][maxChordVariants][4][2][3][3];//last dimension: previous, present and next octave
/**
 * Largest variant count reached for any transposition, chord and inversion; raised in
 * buildChordsDataBase.
 */
private int maxChordsVariantsCmpt=0;
/**
 * (high-low)/12+1 is the largest number of octave copies of one pitch class that can fit a part's
 * range; for a 20-semitone range it is 20/12+1 = 2. The Global ranges are read when the object is
 * built, so they must be set before construction.
 */
private byte bassLatitude=(byte)(((Global.bassHigh-Global.bassLow)/12)+1);
private byte tenorLatitude=(byte)(((Global.tenorHigh-Global.tenorLow)/12)+1);
private byte altoLatitude=(byte)(((Global.altoHigh-Global.altoLow)/12)+1);
private byte sopranoLatitude=(byte)(((Global.sopranoHigh-Global.sopranoLow)/12)+1);
/**
 * Working notes of the chord being voiced in buildChordsDataBase. For triads, nKey4 holds the
 * doubled note while nKey4Arp holds the note that sits in the bass.
 */
private byte nKey1, nKey2, nKey3, nKey4;
private byte nKey4Arp;
/**
 * nM holds the four notes of the current inversion and transposition, with the bass at index 0.
 * nMArp is the same except that its fourth voice uses nKey4Arp.
 */
private byte[] nM=new byte[4];
byte[] nMArp=new byte[4];
/**
 * Each of these is replaced by the array partTable returns whenever buildChordsDataBase uses it;
 * index 0 holds the count.
 */
private byte[] partTableBass=new byte[bassLatitude+1];
private byte[] partTableTenor=new byte[tenorLatitude+1];
private byte[] partTableAlto=new byte[altoLatitude+1];
private byte[] partTableSoprano=new byte[sopranoLatitude+1];
/**
 * dbl set to 2 makes buildChordsDataBase run three doubling passes for a triad, and 0 runs one
 * pass. loopRenv set to -1 drops inversion 3 for triads.
 */
private int dbl=0;
private int loopRenv=0;
/**
 * Tenor note of the arpeggio form being built; bass, alto and soprano are placed relative to it.
 */
private byte firstNote=0;

//-----CONSTRUCTOR-----
public Chords() {
	System.out.println("Creating Chords Object... Please be patient ;)");
	Global.qtyScalesPagesWOuser=qtyScalesPagesWOuser;//this variable must be filled to be used further in the page settings routines
	Global.qty8NotesPagesWOuser=qty8NotesPagesWOuser;
	// The order matters. Functions are grouped from chord flags, intermediates need both function
	// lists and endchord, and mapping needs the scales. Altered chords need the diatonic mapping
	// and move endchord[1], which the voicing database (through nChords[1]), the end-chord marks
	// and the lights then read.
	this.createDiatonicChords();
	this.createChromaticChords();
	this.createDiatonicFunctions();
	this.createAlternativeDiatonicFunctions();
	this.createFakeChromaticFunctions();
	this.createSupplementaryIntermediateFunctions();
	this.linkSupplementaryIntermediateFunctions();
	this.createNaturalScales();
	this.createUserScales();
	this.processScales();
	this.mappingDiatonicChords();
	this.mappingChromaticChords();
	this.creatingAndMappingAlteredChords();
	this.buildChordsDataBase();
	this.mappingEndChord();
	this.createLEDlights();
}

/**
 * Valid scale indices are 1..121. Outside that range a message string is returned instead of a
 * name, and no exception is thrown.
 */
public String getScaleFullName(int scl) {
	if (scl>=1 && scl<maxScaleQty)
		return scalesFullName[scl];
	else
		return "Scale index out of boundaries";
}

/**
 * Valid pages are 0..15, with page 15 being the user page.
 */
public String getScalePageName(int p) {
	if (p>=0 && p<qtyScalesPagesWOuser+1)
		return scalePagesName[p];
	else
		return "Scale page out of boundaries";
}

/**
 * Steps an index through 1, 2, 3 and back to 1, stp times; next(3,1) is 1 and next(2,2) is 1. It
 * chooses which of the three upper notes goes to tenor, alto and soprano in the arpeggio forms. A
 * start of 0 becomes 1 after one step, and stp 0 returns the start unchanged.
 */
public int next(int indice, int stp) {
	int rindice;
	rindice=indice;
	for (int ct=0;ct<stp;ct++) {
		rindice++;if (rindice>3) rindice=1;
	}
	return (rindice);
}//end of next

/**
 * Moves pnote by whole octaves into the range ptarget+1 to ptarget+12; pnote 64 with ptarget 67
 * gives 76. The range is exactly 12 wide, so the loop always ends.
 */
public byte sameOctave(byte pnote, byte ptarget) {//put in the octave just above ptarget
  byte rnote=pnote;
  while (rnote<=ptarget|| rnote>ptarget+12) {
    if (rnote<=ptarget)
      rnote+=12;
    if (rnote>ptarget+12)
      rnote-=12;
	}
	return (rnote);
}

/**
 * Moves pnote by octaves into the range ptarget-12 to ptarget-1, so the result is always strictly
 * below the target; pnote 60 with ptarget 60 gives 48.
 */
public byte bellowOctave(byte pnote, byte ptarget) {//put in the octave just below ptarget
  byte rnote=pnote;
  while (rnote<ptarget-12 || rnote>=ptarget) {
    if (rnote<ptarget-12)
      rnote+=12;
    if (rnote>=ptarget)
      rnote-=12;
	}
	return (rnote);
}

/**
 * Moves a note by octaves into 60..71; 50 becomes 62 and 75 becomes 63.
 */
public byte C4Octave(byte pnote) {//put in the same octave than C4
  byte rnote=pnote;
  while (rnote<60 || rnote>=72) {
    if (rnote<60)
      rnote+=12;
    if (rnote>=72)
      rnote-=12;
	}
	return (rnote);
}

/**
 * Returns the note that sits in the bass for inversion pRenv: the root for 0, the second note for
 * 1 and the third for 2. Inversion 3 also gives the root, and any other value returns 0.
 */
public byte addFourthBass(byte pnKey1,byte pnKey2,byte pnKey3,int pRenv)
{
	byte rnKey4=0;

	switch (pRenv)
	{
		case 0 : rnKey4=pnKey1;
			break;
		case 1 : rnKey4=pnKey2;
			break;
		case 2 : rnKey4=pnKey3;
			break;
		case 3 : rnKey4=pnKey1;
			break;
	}
	return rnKey4;
}

/**
 * Chooses which note of a triad the fourth voice doubles, for inversion pRenv and doubling pass
 * pLoop 1..3. A result of -1 tells buildChordsDataBase to skip that pass. Each dangling else below
 * belongs to the inner if.
 */
public byte addFourth(byte pnKey1,byte pnKey2,byte pnKey3,int pRenv,int pLoop)
{
	byte rnKey4=0;
	switch (pRenv)
	{
		// Root position: pass 1 doubles the root, pass 2 doubles the third chord note only if it
		// is 7, and pass 3 doubles the second only if it is 3. For (0,4,7) this gives 0, then 7,
		// then -1.
		case 0 : if (pLoop==1) rnKey4=pnKey1;
				if (pLoop==2) if (pnKey3==7) rnKey4=pnKey3;
				else rnKey4=(byte)-1;
				if (pLoop==3) if (pnKey2==3) rnKey4=pnKey2;
				else rnKey4=(byte)-1;
			break;
		// First inversion: pass 2 doubles the second note if it is 3, otherwise the third if it is
		// 7. Pass 3 is always skipped.
		case 1 : if (pLoop==1) rnKey4=pnKey1;
				if (pLoop==2) if (pnKey2==3) rnKey4=pnKey2;
				else if (pnKey3==7) rnKey4=pnKey3;
				else rnKey4=(byte)-1;
				if (pLoop==3) rnKey4=(byte)-1;
			break;
		// Second inversion has only one pass. It prefers the third note if that is 7, then the
		// second if that is 3, and otherwise the root.
		case 2 : if (pLoop==1)
				{
					if (pnKey3==7) rnKey4=pnKey3;
					else
						if (pnKey2==3) rnKey4=pnKey2;
						else rnKey4=pnKey1;
				}
				if (pLoop==2) rnKey4=(byte)-1;
				if (pLoop==3) rnKey4=(byte)-1;
			break;
	}
	return rnKey4;
}

/**
 * Lists the octave copies of pnote's pitch class that fit part pn (1 is bass, 4 is soprano),
 * highest first: table[0] is the count and table[1..count] are the notes. For a range of 40..60
 * and pnote 45: the note stays 45, is raised to 45+12*((60-45)/12) = 57, and then 57 and 45 are
 * kept. The loop ends at count 2, the latitude.
 */
public byte[] partTable(int pn,byte pnote)
{
	byte high=0;
	byte maxl=0;
	byte[] table;
	switch (pn) {
		case 1 : high=Global.bassHigh;
				maxl=bassLatitude;
		   	break;
		case 2 : high=Global.tenorHigh;
			  	maxl=tenorLatitude;
		    break;
		case 3 : high=Global.altoHigh;
			  	maxl=altoLatitude;
		    break;
		case 4 : high=Global.sopranoHigh;
			    maxl=sopranoLatitude;
		    break;
	}
	table=new byte[maxl+1];
	byte cnt=0;
	byte p = tessiture(pn, pnote);
	// When p is not above high, this adds the largest number of whole octaves that keep it at or
	// below high, so that stepping down by 12 meets every copy in range.
	p=Util.toByte(p+12*((high-p)/12), "Chords p in partTable");
	// Copies below the range are tested but not kept. The count cap stops the loop once the
	// latitude is reached, and p>0 stops it at the bottom of the note range.
	while (p>0 && cnt<maxl)
	{
		if (testTessiture(pn,p)) {
			cnt++;table[cnt]=p;
		};
		p=Util.toByte(p-12, "Chords p in partTable");
	}
	table[0]=cnt;
	return table;
}


/**
 * Shifts pnote up by octaves until it is not below low, or down until it is not above high, and
 * returns it unchanged when it is already in [low,high]. With low 40, a note of 20 becomes 32 and
 * then 44. An unknown pn leaves both bounds at 0.
 */
public byte tessiture(int pn,byte pnote) {
  byte high = 0;
  byte low = 0;
  switch(pn) {
    case 1: high = Global.bassHigh;
        low = Global.bassLow;
      break;
	case 2: high = Global.tenorHigh;
        low = Global.tenorLow;
      break;
	case 3: high = Global.altoHigh;
        low = Global.altoLow;
      break;
	case 4: high = Global.sopranoHigh;
        low = Global.sopranoLow;
      break;
  }
  byte note = pnote;
  if (pnote<low) {
    note=Util.toByte(pnote+12, "Chord pnote in tessiture");
    while (note<low) {
      note=Util.toByte(note+12, "Chord pnote in tessiture");
		}
    return note;
  } else if (pnote>high) {
    note=Util.toByte(pnote-12, "Chord pnote in tessiture");
    while (note>high) {
      note=Util.toByte(note-12, "Chord pnote in tessiture");
		}
    return note;
  } else
    return note;
}

/**
 * Inclusive range test for part pn, from 1 (bass) to 4 (soprano). For an unknown pn both bounds
 * stay 0, so only note 0 passes.
 */
public Boolean testTessiture(int pn,int pnote)//returns true if a note is in the tessiture
{
	byte high=0;
	byte low=0;
	switch (pn)
	{
		case 1 : high=Global.bassHigh;
				low=Global.bassLow;
		   	break;
		case 2 : high=Global.tenorHigh;
			  	low=Global.tenorLow;
		    break;
		case 3 : high=Global.altoHigh;
			  	low=Global.altoLow;
		    break;
		case 4 : high=Global.sopranoHigh;
			    low=Global.sopranoLow;
		    break;
	}

	if (pnote>=low && pnote<=high)
		return true;
	else
		return false;
}

/**
 * Builds a three-character code from the first five flags. Character 1 is "4" for flag4, otherwise
 * "2" for flag0. Character 2 is "7" when flags 2 and 3 are both set, otherwise "6" for flag1.
 * Character 3 is "9" for flag3, otherwise "7" for flag2. Flags (0,0,1,0,0) give "  7", and
 * (0,0,1,1,0) give " 79".
 */
public String returnFunctionLCDcode(int flag0, int flag1, int flag2, int flag3, int flag4) {
  String functionLCDcode1 = " ";
  String functionLCDcode2 = " ";
  String functionLCDcode3 = " ";
  if (flag0 == 0 && flag4 == 0)
    functionLCDcode1 = " ";
  if (flag0 == 1)
    functionLCDcode1 = "2";
  if (flag4 == 1)
    functionLCDcode1 = "4";
  if (flag1 == 0 && flag2 == 0 || flag1 == 0 && flag3 == 0)
    functionLCDcode2 = " ";
  if (flag1 == 1)
    functionLCDcode2 = "6";
  if (flag2 == 1 && flag3 == 1)
    functionLCDcode2 = "7";
  if (flag2 == 0 && flag3 == 0)
    functionLCDcode3 = " ";
  if (flag2 == 1 && flag3 == 0)
    functionLCDcode3 = "7";
  if (flag3 == 1)
    functionLCDcode3 = "9";
  return functionLCDcode1+functionLCDcode2+functionLCDcode3;
}

/**
 * Enumerates note2 × note3 × note4 in index order. A combination is kept when each chosen note
 * lies more than a semitone above the previous one, and, for triads (note4 0), note3 is below 9.
 * Kept chords get rows from 1 upward, along with their names, codes and function flags 0..4
 * derived from the notes they contain.
 */
public void createDiatonicChords() {
  //-1=not used;0=null; 2=sus2;3=m;4=M;5=sus4;6=d5;7=5;8=A5;9=6;10=7;11=M7;13=b9;14=9
  byte i = 1;
  for (int n2 = 0; n2 < note2.length; n2++) {
    for (int n3 = 0; n3 < note3.length; n3++) {
      for (int n4 = 0; n4 < note4.length; n4++) {
        if (note4[n4]==0 && (note3[n3] - note2[n2]) > 1 && note3[n3] < 9
            || note4[n4]!=0 && (note3[n3] - note2[n2]) > 1 && (note4[n4] - note3[n3]) > 1) {
          // The first combination, sus2 (2), 5 (7) and null (0), passes because 7-2 = 5 > 1 and 7
          // < 9, so it becomes row 1 "sus2 5 null" with flag 0 set.
          chordsMatrix[i][0][0]=0;
          chordsMatrix[i][1][0]=note2[n2];
          chordsMatrix[i][2][0]=note3[n3];
          chordsMatrix[i][3][0]=note4[n4];
          chordsName[i][0]=note2Name[n2]+" "+note3Name[n3]+" "+note4Name[n4];
          chordsLCDcode[i][0][0]=note2LCDcode[n2];
          chordsLCDcode[i][1][0]=note3LCDcode[n3];
          chordsLCDcode[i][2][0]=note4LCDcode[n4];
          if (note2[n2]==2) {
            chordsFunctions[i][0]=1; //VII
          }
          if (note2[n2]==5) {
            chordsFunctions[i][4]=1; //V
          }
          // Flag 1 requires a fourth note, so a triad with A5, such as "M A5 null", does not get
          // it.
          if (note4[n4]!=0 && (note3[n3]==8 || note3[n3]==9 || note4[n4]==9)) {
            chordsFunctions[i][1]=1; //VI
          }
          // "M 5 7" (4,7,10) sets only this flag, so its key is (0,0,1,0,0).
          if (note3[n3]==10 || note4[n4]==10 || note3[n3]==11 || note4[n4]==11) {
            chordsFunctions[i][2]=1; //IV
          }
          if (note4[n4]==14 || note4[n4]==13) {
            chordsFunctions[i][3]=1; //II
          }
          i++;
        }
      }
    }
  }
  // The row after the last kept chord becomes the end chord, and the count excludes it.
  chordsName[i][0]="End Chord";
  endchord[0]=i;
  nChords[0]=Util.toByte(i-1, "Chords Diatonic chords creation nChords[0]");
}

/**
 * Fills the 25 fixed chromatic chord rows; rows 15..25 are the ones mapCC assigns per degree.
 * endchord[1] starts at 26, the next free row, and mapAC keeps moving it as it appends altered
 * chords.
 */
public void createChromaticChords() {
  createCC(1, "M 5 null", "M", "5", "", 0, 4, 7, 0);
  createCC(2, "M d5 null", "M", "d5", "", 0, 4, 6, 0);
  createCC(3, "M A5 null", "M", "A5", "", 0, 4, 8, 0);
  createCC(4, "m 5 null", "m", "5", "", 0, 3, 7, 0);
  createCC(5, "m d5 null", "m", "d5", "", 0, 3, 6, 0);
  createCC(6, "m A5 null", "m", "A5", "", 0, 3, 8, 0);
  createCC(7, "M 5 7", "M", "5", "7", 0, 4, 7, 10);
  createCC(8, "M 5 M7", "M", "5", "M7", 0, 4, 7, 11);
  createCC(9, "M d5 7", "M", "d5", "7", 0, 4, 6, 10);
  createCC(10, "M d5 M7", "M", "d5", "M7", 0, 4, 6, 11);
  createCC(11, "m 5 7", "m", "5", "7", 0, 3, 7, 10);
  createCC(12, "m 5 M7", "m", "5", "M7", 0, 3, 7, 11);
  createCC(13, "m d5 7", "m", "d5", "7", 0, 3, 6, 10);
  createCC(14, "m d5 M7", "m", "d5", "M7", 0, 3, 6, 11);
  //function
  createCC(15, "V/", "5/", "", "", 7, 11, 14, 7);
  createCC(16, "V7/", "57/", "", "", 7, 11, 14, 17);
  createCC(17, "viidim7/", "dIM", "b7", "/M7", 11, 14, 17, 20);
  createCC(18, "viim7b5/", "dIM", "7", "/M7", 11, 14, 17, 21);
  createCC(19, "viidim/", "dIM", "/M7", "", 11, 14, 17, 11);
  createCC(20, "n6", "na6", "", "", 5, 8, 13, 5);
  createCC(21, "n", "nap", "", "", 1, 5, 8, 1);
  createCC(22, "Gr6+", "Gr6", "", "", 1, 5, 8, 11);
  createCC(23, "Fr6+", "Fr6", "", "", 1, 5, 7, 11);
  createCC(24, "It6+", "It6", "", "", 1, 5, 11, 1);
  //Supplementary
  createCC(25, "bIIM7/", "M7", "/b2", "", 1, 5, 8, 12);
  endchord[1] = 26;
}

/**
 * Writes chromatic chord row i in column 1 of each table. mapAC also calls it for the rows it
 * appends.
 */
public void createCC(int i, String pName, String pCode1, String pCode2, String pCode3, int n1, int n2, int n3, int n4) {
  chordsName[i][1] = pName;
  chordsLCDcode[i][0][1] = pCode1;
  chordsLCDcode[i][1][1] = pCode2;
  chordsLCDcode[i][2][1] = pCode3;
  chordsMatrix[i][0][1] = (byte)(n1);
  chordsMatrix[i][1][1] = (byte)(n2);
  chordsMatrix[i][2][1] = (byte)(n3);
  chordsMatrix[i][3][1] = (byte)(n4);
}

/**
 * Registers chromatic function row i for a key with no candidate chords. Slot 0 gets
 * Byte.MAX_VALUE, so the key reads as existing in createSupplementaryIntermediateFunctions. Its
 * degrees are filled per scale by mapCC or mapAC, not by mapFunction.
 */
public void createCF(int i, int flag0, int flag1, int flag2, int flag3, int flag4,
    int flag5, int flag6, int flag7, String pCode) {
  functionsChordsIndex[flag0][flag1][flag2][flag3][flag4][flag5][flag6][flag7][0][1] = Byte.MAX_VALUE;
  functionsChordsIndexQty[flag0][flag1][flag2][flag3][flag4][flag5][flag6][flag7][1]++;
  listFunctionsIndex[flag0][flag1][flag2][flag3][flag4][flag5][flag6][flag7][1] = (byte)i;
  functionsLCDcode[flag0][flag1][flag2][flag3][flag4][flag5][flag6][flag7][1] = pCode;
  listFunctions[i][0][1] = (byte)flag0;
  listFunctions[i][1][1] = (byte)flag1;
  listFunctions[i][2][1] = (byte)flag2;
  listFunctions[i][3][1] = (byte)flag3;
  listFunctions[i][4][1] = (byte)flag4;
  listFunctions[i][5][1] = (byte)flag5;
  listFunctions[i][6][1] = (byte)flag6;
  listFunctions[i][7][1] = (byte)flag7;
}

/**
 * Appends chord value to the candidate list of a chromatic key. Only the first call for a key (ind
 * 0) sets its row, display code and listFunctions entry, so repeated calls with the same i add
 * candidates. The six calls for row 1 leave chords 1..6 in slots 0..5 with a count of 6.
 */
public void createCFforAutoMapping(int i, byte value, int flag0, int flag1, int flag2, int flag3,
    int flag4, int flag5, int flag6, int flag7, String pCode) {
  // ind is the number of candidates already stored, which is also the free slot for the new one.
  int ind = functionsChordsIndexQty[flag0][flag1][flag2][flag3][flag4][flag5][flag6][flag7][1];
  functionsChordsIndex[flag0][flag1][flag2][flag3][flag4][flag5][flag6][flag7][ind][1] = value;
  functionsChordsIndexQty[flag0][flag1][flag2][flag3][flag4][flag5][flag6][flag7][1]++;
  if (ind == 0) {
    listFunctionsIndex[flag0][flag1][flag2][flag3][flag4][flag5][flag6][flag7][1] = (byte)i;
    functionsLCDcode[flag0][flag1][flag2][flag3][flag4][flag5][flag6][flag7][1] = pCode;
    listFunctions[i][0][1] = (byte)flag0;
    listFunctions[i][1][1] = (byte)flag1;
    listFunctions[i][2][1] = (byte)flag2;
    listFunctions[i][3][1] = (byte)flag3;
    listFunctions[i][4][1] = (byte)flag4;
    listFunctions[i][5][1] = (byte)flag5;
    listFunctions[i][6][1] = (byte)flag6;
    listFunctions[i][7][1] = (byte)flag7;
  }
}

/**
 * Groups the diatonic chords by their five function flags, with flags 5..7 left at 0. Each chord
 * is appended to its key's candidate list, and the first chord of a key opens a new listFunctions
 * row. Chord order therefore sets both row numbers and candidate preference.
 */
public void createDiatonicFunctions() {
  byte j;
  int flag0, flag1, flag2, flag3, flag4, q;// flags to store degrees
  nFunctions[0] = 1; //general matrix will be filled beginning at line one because empty function means no function
  for (j = 1; j <= nChords[0]; j++) {
    flag0 = chordsFunctions[j][0];
    flag1 = chordsFunctions[j][1];
    flag2 = chordsFunctions[j][2];
    flag3 = chordsFunctions[j][3];
    flag4 = chordsFunctions[j][4];
    // q counts the chords already filed under this key; q equal to 0 means the key is new.
    q = functionsChordsIndexQty[flag0][flag1][flag2][flag3][flag4][0][0][0][0];
    functionsChordsIndex[flag0][flag1][flag2][flag3][flag4][0][0][0][q][0] = j;
    functionsChordsIndexQty[flag0][flag1][flag2][flag3][flag4][0][0][0][0]++;
    functionsLCDcode[flag0][flag1][flag2][flag3][flag4][0][0][0][0] = returnFunctionLCDcode(
        flag0, flag1, flag2, flag3, flag4);
    // Only a key's first chord opens a row, copying flags 0..4; flags 5..7 of the row stay 0.
    if (q == 0) {
      for (int k = 0; k < 5; k++) {
        listFunctions[nFunctions[0]][k][0] = chordsFunctions[j][k];
      }
      listFunctionsIndex[flag0][flag1][flag2][flag3][flag4][0][0][0][0] = nFunctions[0];
      nFunctions[0]++;
    }
  }
}

/**
 * Fixed chromatic function list. Row 1 is the key with no flags, holding chords 1..6. Row 2 is the
 * key with flag 4, holding chords 7..14. Rows 3..47 are keys registered by createCF. In keys with
 * flag 0 set, flags 1..3 and 5..7 match the second, third and fourth note moved by mapAC, and flag
 * 4 matches its seventh argument; the letters d and A in each code sit at the position of the
 * moved note.
 */
public void createFakeChromaticFunctions() {
  createCFforAutoMapping(1, (byte)1, 0, 0, 0, 0, 0, 0, 0, 0, "   ");
  createCFforAutoMapping(1, (byte)2, 0, 0, 0, 0, 0, 0, 0, 0, "   ");
  createCFforAutoMapping(1, (byte)3, 0, 0, 0, 0, 0, 0, 0, 0, "   ");
  createCFforAutoMapping(1, (byte)4, 0, 0, 0, 0, 0, 0, 0, 0, "   ");
  createCFforAutoMapping(1, (byte)5, 0, 0, 0, 0, 0, 0, 0, 0, "   ");
  createCFforAutoMapping(1, (byte)6, 0, 0, 0, 0, 0, 0, 0, 0, "   ");
  //seventh
  createCFforAutoMapping(2, (byte)7, 0, 0, 0, 0, 1, 0, 0, 0, "  7");
  createCFforAutoMapping(2, (byte)8, 0, 0, 0, 0, 1, 0, 0, 0, "  7");
  createCFforAutoMapping(2, (byte)9, 0, 0, 0, 0, 1, 0, 0, 0, "  7");
  createCFforAutoMapping(2, (byte)10, 0, 0, 0, 0, 1, 0, 0, 0, "  7");
  createCFforAutoMapping(2, (byte)11, 0, 0, 0, 0, 1, 0, 0, 0, "  7");
  createCFforAutoMapping(2, (byte)12, 0, 0, 0, 0, 1, 0, 0, 0, "  7");
  createCFforAutoMapping(2, (byte)13, 0, 0, 0, 0, 1, 0, 0, 0, "  7");
  createCFforAutoMapping(2, (byte)14, 0, 0, 0, 0, 1, 0, 0, 0, "  7");
  //No intermediate
  createCF(3, 0, 1, 0, 0, 0, 0, 0, 0, " 5/");
  createCF(4, 0, 1, 0, 0, 1, 0, 0, 0, "57/");
  createCF(5, 0, 0, 1, 0, 1, 0, 0, 0, "d7/");
  createCF(6, 0, 0, 1, 0, 0, 1, 0, 0, "dm/");
  createCF(7, 0, 0, 1, 0, 0, 0, 0, 0, "d/");
  createCF(8, 0, 0, 1, 0, 0, 0, 1, 0, "na6");
  createCF(9, 0, 0, 0, 1, 0, 0, 0, 0, "nap");
  createCF(10, 0, 0, 0, 1, 1, 0, 0, 0, "Gr6");
  createCF(11, 0, 0, 0, 1, 0, 1, 0, 0, "Fr6");
  createCF(12, 0, 0, 0, 1, 0, 0, 1, 0, "It6");
  createCF(13, 0, 0, 0, 1, 0, 0, 0, 1, "M7/");
  createCF(14, 1, 1, 0, 0, 0, 0, 0, 0, "d--");
  createCF(15, 1, 0, 1, 0, 0, 0, 0, 0, "-d-");
  createCF(16, 1, 0, 0, 1, 0, 0, 0, 0, "--d");
  createCF(17, 1, 0, 0, 0, 0, 1, 0, 0, "A--");
  createCF(18, 1, 0, 0, 0, 0, 0, 1, 0, "-A-");
  createCF(19, 1, 0, 0, 0, 0, 0, 0, 1, "--A");
  createCF(20, 1, 1, 1, 0, 0, 0, 0, 0, "dd-");
  createCF(21, 1, 0, 1, 1, 0, 0, 0, 0, "-dd");
  createCF(22, 1, 1, 0, 1, 0, 0, 0, 0, "d-d");
  createCF(23, 1, 1, 1, 1, 0, 0, 0, 0, "ddd");
  createCF(24, 1, 0, 0, 0, 0, 1, 1, 0, "AA-");
  createCF(25, 1, 0, 0, 0, 0, 0, 1, 1, "-AA");
  createCF(26, 1, 0, 0, 0, 0, 1, 0, 1, "A-A");
  createCF(27, 1, 0, 0, 0, 0, 1, 1, 1, "AAA");
  createCF(28, 1, 1, 0, 0, 0, 0, 1, 0, "dA-");
  createCF(29, 1, 0, 1, 0, 0, 0, 0, 1, "-dA");
  createCF(30, 1, 1, 0, 0, 0, 0, 0, 1, "d-A");
  createCF(31, 1, 1, 1, 0, 0, 0, 0, 1, "ddA");
  createCF(32, 1, 1, 0, 0, 0, 0, 1, 1, "dAA");
  createCF(33, 1, 1, 0, 1, 0, 0, 1, 0, "dAd");
  createCF(34, 1, 0, 1, 0, 0, 1, 0, 0, "Ad-");
  createCF(35, 1, 0, 0, 1, 0, 0, 1, 0, "-Ad");
  createCF(36, 1, 0, 0, 1, 0, 1, 0, 0, "A-d");
  createCF(37, 1, 0, 0, 1, 0, 1, 1, 0, "AAd");
  createCF(38, 1, 0, 1, 1, 0, 1, 0, 0, "Add");
  createCF(39, 1, 0, 1, 0, 0, 1, 0, 1, "AdA");
  createCF(40, 1, 1, 0, 0, 1, 0, 0, 0, "d-7");
  createCF(41, 1, 0, 1, 0, 1, 0, 0, 0, "-d7");
  createCF(42, 1, 0, 0, 0, 1, 1, 0, 0, "A-7");
  createCF(43, 1, 0, 0, 0, 1, 0, 1, 0, "-A7");
  createCF(44, 1, 1, 1, 0, 1, 0, 0, 0, "dd7");
  createCF(45, 1, 0, 0, 0, 1, 1, 1, 0, "AA7");
  createCF(46, 1, 1, 0, 0, 1, 0, 1, 0, "dA7");
  createCF(47, 1, 0, 1, 0, 1, 1, 0, 0, "Ad7");
  //supplementary
  functionsLCDcode[1][0][0][0][0][0][0][0][1] = "Alt";
  functionsLCDcode[1][0][0][0][1][0][0][0][1] = "Al7";
  // Rows 1..47 are primary chromatic functions, and intermediates are numbered from row 48.
  nFunctions[1] = 47;
}

/**
 * Adds variant functions of every diatonic key under flags 5..7. For each row, the notes of its
 * first chord decide which positions have a variant value. Each chord of that key whose notes hold
 * those values is then filed under the key with the matching flags, and each new variant key gets
 * a row after the existing ones.
 */
public void createAlternativeDiatonicFunctions() {
  byte bb, cc, dd, e, f, g, k, q;
  int l1, l2, l3, l1c, l2c, l3c;
  int flag0, flag1, flag2, flag3, flag4;
  int three = 0;
  byte x1, x2;
  // nFunctions[0] still points one past the last function row here; it is decremented at the end.
  // Rows from qq on are the variants added below, which are not varied again.
  int qq = nFunctions[0];
  // l1..l3 are not reset per row. They are only read when l1c..l3c allow a flag of 1, and that
  // happens only after they have been set for the same row.
  l1 = 0;
  l2 = 0;
  l3 = 0;
  for (int j = 1; j < qq; j++) {
    flag0 = listFunctions[j][0][0];
    flag1 = listFunctions[j][1][0];
    flag2 = listFunctions[j][2][0];
    flag3 = listFunctions[j][3][0];
    flag4 = listFunctions[j][4][0];
    // x1 is the key's first chord; its notes bb, cc and dd select the variant values.
    x1 = functionsChordsIndex[flag0][flag1][flag2][flag3][flag4][0][0][0][0][0];
    bb = chordsMatrix[x1][1][0];
    cc = chordsMatrix[x1][2][0];
    dd = chordsMatrix[x1][3][0];
    l1c = 1;
    l2c = 1;
    l3c = 1;
    three = 0;
    // For example, the reference "M 5 null" (4,7,0) gives l1=3, l2=6 and, being a triad, l3=8 with
    // three=1. Variant j1 then collects chords of that key whose second note is 3, such as "m 5
    // null", and j3 collects those whose third note is 8, such as "M A5 null".
    if (bb == 4 || bb == 3) {
      l1 = 3;
      l1c = 2;
    }
    if (cc == 7 || cc == 6) {
      l2 = 6;
      l2c = 2;
    }
    if (cc == 9 || cc == 8) {
      l2 = 8;
      l2c = 2;
    }
    if (cc == 10 || cc == 11) {
      l2 = 11;
      l2c = 2;
    }
    if (dd == 0) {
      l3 = 8;
      l3c = 2;
      three = 1;
    }
    // A sixth as fourth note has no variant value, so l3c stays 1.
    if (dd == 9)
      l3c = 1;

    if (dd == 10 || dd == 11) {
      l3 = 11;
      l3c = 2;
    }
    if (dd == 14 || dd == 13) {
      l3 = 13;
      l3c = 2;
    }
    // Tries every j1, j2, j3 combination that l1c..l3c allow, except all zero.
    for (byte j3 = 0; j3 < l3c; j3++) {
      for (byte j2 = 0; j2 < l2c; j2++) {
        for (byte j1 = 0; j1 < l1c; j1++) {
          if (j1 != 0 || j2 != 0 || j3 != 0) {
            for (k = 0; k < functionsChordsIndexQty[flag0][flag1][flag2][flag3][flag4][0][0][0][0]; k++) {
              x2 = functionsChordsIndex[flag0][flag1][flag2][flag3][flag4][0][0][0][k][0];
              e = chordsMatrix[x2][1][0];
              f = chordsMatrix[x2][2][0];
              g = chordsMatrix[x2][3][0];
              int x, y, z;
              // A flag of 1 requires that position to equal its variant value. A flag of 0 keeps
              // the chord's own note, so it never rejects.
              if (j1 == 1)
                x = l1;
              else
                x = e;
              if (j2 == 1)
                y = l2;
              else
                y = f;
              if (three == 0) {
                if (j3 == 1)
                  z = l3;
                else
                  z = g;
              } else {
                // For triads, the third flag tests the note3 position against 8 instead of the
                // fourth note, and this assignment replaces the one made above for j2.
                if (j3 == 1)
                  y = l3;
                else
                  y = f;
                z = g;
              }
              if (x == e && y == f && z == g) { //if notes respect alternative requirements
                q = functionsChordsIndexQty[flag0][flag1][flag2][flag3][flag4][j1][j2][j3][0];
                functionsChordsIndex[flag0][flag1][flag2][flag3][flag4][j1][j2][j3][q][0] = x2;
                functionsChordsIndexQty[flag0][flag1][flag2][flag3][flag4][j1][j2][j3][0]++;
                functionsLCDcode[flag0][flag1][flag2][flag3][flag4][j1][j2][j3][0] = returnFunctionLCDcode(
                    flag0, flag1, flag2, flag3, flag4);
                // The first chord filed under a variant key opens its row, with j1..j3 as flags
                // 5..7.
                if (q == 0) {
                  for (int kk = 0; kk < 5; kk++) {
                    listFunctions[nFunctions[0]][kk][0] = chordsFunctions[x2][kk];
                    listFunctions[nFunctions[0]][5][0] = j1;
                    listFunctions[nFunctions[0]][6][0] = j2;
                    listFunctions[nFunctions[0]][7][0] = j3;
                  }
                  listFunctionsIndex[flag0][flag1][flag2][flag3][flag4][j1][j2][j3][0] =
                      nFunctions[0];
                  nFunctions[0]++;
                }
              }
            }
          }
        }
      }
    }
  }
  // Display codes for the variants of the key with no base flags. Other variant keys keep the base
  // code from returnFunctionLCDcode.
  functionsLCDcode[0][0][0][0][0][1][0][0][0] = "Al2";
  functionsLCDcode[0][0][0][0][0][0][1][0][0] = "Al3";
  functionsLCDcode[0][0][0][0][0][0][0][1][0] = "Al4";
  functionsLCDcode[0][0][0][0][0][1][1][0][0] = "A23";
  functionsLCDcode[0][0][0][0][0][1][0][1][0] = "A24";
  functionsLCDcode[0][0][0][0][0][0][1][1][0] = "A34";
  functionsLCDcode[0][0][0][0][0][1][1][1][0] = "234";
  // Turns the one-past-the-end counter into the number of the last row.
  nFunctions[0]--;
}

/**
 * For every existing key, of both types, adds each flag subset that has no key yet. The new key
 * gets the end chord as its only candidate, and a row numbered after the primary rows. For
 * example, chromatic "d-7" (flags 0, 1 and 4) yields the subset with flags 0 and 4, coded "Al7".
 */
public void createSupplementaryIntermediateFunctions() {
  String msg;
  byte flag0, flag1, flag2, flag3, flag4, flag5, flag6, flag7;
  byte sub0, sub1, sub2, sub3, sub4, sub5, sub6, sub7;
  nFunctions2[0] = 1;
  nFunctions2[1] = 1;
  for (int DiCh = 0; DiCh < 2; DiCh++) {
    if (DiCh == 0) msg="Diatonic";else msg="Chromatic";
    //every function flag subset of an existing function gets an intermediate function mapped on the end chord
    for (flag0 = 0; flag0 < 2; flag0++) {
      for (flag1 = 0; flag1 < 2; flag1++) {
        for (flag2 = 0; flag2 < 2; flag2++) {
          for (flag3 = 0; flag3 < 2; flag3++) {
            for (flag4 = 0; flag4 < 2; flag4++) {
              for (flag5 = 0; flag5 < 2; flag5++) {
                for (flag6 = 0; flag6 < 2; flag6++) {
                  for (flag7 = 0; flag7 < 2; flag7++) {
                    // A non-zero slot 0 marks an existing key. It can be a diatonic chord row, an
                    // auto-mapped chord, Byte.MAX_VALUE from createCF, or an end chord stored
                    // earlier in this same loop.
                    if (functionsChordsIndex[flag0][flag1][flag2][flag3][flag4][flag5][flag6][flag7][0][DiCh] != 0) {
                      for (sub0 = 0; sub0 < flag0 + 1; sub0++) {
                        for (sub1 = 0; sub1 < flag1 + 1; sub1++) {
                          for (sub2 = 0; sub2 < flag2 + 1; sub2++) {
                            for (sub3 = 0; sub3 < flag3 + 1; sub3++) {
                              for (sub4 = 0; sub4 < flag4 + 1; sub4++) {
                                for (sub5 = 0; sub5 < flag5 + 1; sub5++) {
                                  for (sub6 = 0; sub6 < flag6 + 1; sub6++) {
                                    for (sub7 = 0; sub7 < flag7 + 1; sub7++) {
                                      // Each sub ranges over 0..flag, so these loops visit every
                                      // subset of the set flags, including the key itself; keys
                                      // that already exist are left alone.
                                      if (functionsChordsIndex[sub0][sub1][sub2][sub3][sub4][sub5][sub6][sub7][0][DiCh] == 0) {
                                        functionsChordsIndex[sub0][sub1][sub2][sub3][sub4][sub5][
                                            sub6][sub7][0][DiCh] = endchord[DiCh];
                                        functionsChordsIndexQty[sub0][sub1][sub2][sub3][sub4][sub5][sub6][sub7][DiCh]++;
                                        // The row number nFunctions + nFunctions2 starts at
                                        // nFunctions+1.
                                        listFunctions[nFunctions[DiCh] + nFunctions2[DiCh]][0][DiCh] = sub0;
                                        listFunctions[nFunctions[DiCh] + nFunctions2[DiCh]][1][DiCh] = sub1;
                                        listFunctions[nFunctions[DiCh] + nFunctions2[DiCh]][2][DiCh] = sub2;
                                        listFunctions[nFunctions[DiCh] + nFunctions2[DiCh]][3][DiCh] = sub3;
                                        listFunctions[nFunctions[DiCh] + nFunctions2[DiCh]][4][DiCh] = sub4;
                                        listFunctions[nFunctions[DiCh] + nFunctions2[DiCh]][5][DiCh] = sub5;
                                        listFunctions[nFunctions[DiCh] + nFunctions2[DiCh]][6][DiCh] = sub6;
                                        listFunctions[nFunctions[DiCh] + nFunctions2[DiCh]][7][DiCh] = sub7;
                                        listFunctionsIndex[sub0][sub1][sub2][sub3][sub4][sub5][
                                            sub6][sub7][DiCh] = Util.toByte(nFunctions[DiCh] + nFunctions2[DiCh],
                                                "listFunctionsIndex[b0][b1][b2][b3][b4][b5][b6][b7][DiCh]=toByte(nFunctions[DiCh]+nFunctions2[DiCh] in Chords");
                                        nFunctions2[DiCh]++;
                                      }
                                    }
                                  }
                                }
                              }
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
  }
  // Undoes the final increment, so each entry counts the rows added.
  nFunctions2[0]--;
  nFunctions2[1]--;
}

/**
 * For each primary row, lists in functionsLinkMap the rows of all its proper flag subsets, taken
 * from listFunctionsIndex. For "ddd" (flags 0..3) the chromatic rule below keeps only subsets with
 * flag 0, giving 2^3 - 1 = 7 entries. Only as many as maxFunctionsLink entries fit in a row.
 */
public void linkSupplementaryIntermediateFunctions() {
  String msg;
  int k, maxk;
  int flag0, flag1, flag2, flag3, flag4, flag5, flag6, flag7;
  int sub0, sub1, sub2, sub3, sub4, sub5, sub6, sub7;
  maxk = 0;
  for (int DiCh = 0; DiCh < 2; DiCh++) {
    if (DiCh == 0) msg="Diatonic";else msg="Chromatic";
    for (int h = 1; h <= nFunctions[DiCh]; h++) {
      flag0 = listFunctions[h][0][DiCh];
      flag1 = listFunctions[h][1][DiCh];
      flag2 = listFunctions[h][2][DiCh];
      flag3 = listFunctions[h][3][DiCh];
      flag4 = listFunctions[h][4][DiCh];
      flag5 = listFunctions[h][5][DiCh];
      flag6 = listFunctions[h][6][DiCh];
      flag7 = listFunctions[h][7][DiCh];
      k = 0;
      for (sub0 = 0; sub0 < flag0 + 1; sub0++) {
        for (sub1 = 0; sub1 < flag1 + 1; sub1++) {
          for (sub2 = 0; sub2 < flag2 + 1; sub2++) {
            for (sub3 = 0; sub3 < flag3 + 1; sub3++) {
              for (sub4 = 0; sub4 < flag4 + 1; sub4++) {
                for (sub5 = 0; sub5 < flag5 + 1; sub5++) {
                  for (sub6 = 0; sub6 < flag6 + 1; sub6++) {
                    for (sub7 = 0; sub7 < flag7 + 1; sub7++) {
                      // Skips the subset equal to the key itself.
                      if (flag0 != sub0 || flag1 != sub1 || flag2 != sub2 || flag3 != sub3 ||
                          flag4 != sub4 || flag5 != sub5 || flag6 != sub6 || flag7 != sub7) {
                        // For chromatic keys with flag 0, skips the subsets that drop flag 0.
                        if (DiCh != 1 || flag0 != 1 || sub0 != 0) {
                          functionsLinkMap[h][k][DiCh] = listFunctionsIndex[sub0][sub1][sub2][
                              sub3][sub4][sub5][sub6][sub7][DiCh];
                          k++;
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
      if (k > maxk) maxk = k;
    }
  }
}

//MAPPING FUNCTIONS
public void mapCC(int pScale, int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7,
    int d0, int d1, int d2, int d3, int d4, int d5, int d6, int d7) //only useful for chromatic functions
{
  // Writes the same fixed chromatic chord on degrees 1..8 of one key and scale, and clears degrees
  // beyond the scale's length. A pentatonic list such as {0,2,4,7,9,12} has length 6, so d6 and d7
  // become 0, and degrees 7 and 8 stay empty.
  int scaleL = scales[pScale].length;

  if (scaleL <= 7)
    d7 = 0;
  if (scaleL <= 6)
    d6 = 0;
  if (scaleL <= 5)
    d5 = 0;
  if (scaleL <= 4)
    d4 = 0;
  if (scaleL <= 3)
    d3 = 0;
  if (scaleL <= 2)
    d2 = 0;
  if (scaleL <= 1)
    d1 = 0;
  if (scaleL <= 0)
    d0 = 0;

  functionsDegreesChordsIndex[p0][p1][p2][p3][p4][p5][p6][p7][pScale][1][1] = (byte)d0;
  functionsDegreesChordsIndex[p0][p1][p2][p3][p4][p5][p6][p7][pScale][1][2] = (byte)d1;
  functionsDegreesChordsIndex[p0][p1][p2][p3][p4][p5][p6][p7][pScale][1][3] = (byte)d2;
  functionsDegreesChordsIndex[p0][p1][p2][p3][p4][p5][p6][p7][pScale][1][4] = (byte)d3;
  functionsDegreesChordsIndex[p0][p1][p2][p3][p4][p5][p6][p7][pScale][1][5] = (byte)d4;
  functionsDegreesChordsIndex[p0][p1][p2][p3][p4][p5][p6][p7][pScale][1][6] = (byte)d5;
  functionsDegreesChordsIndex[p0][p1][p2][p3][p4][p5][p6][p7][pScale][1][7] = (byte)d6;
  functionsDegreesChordsIndex[p0][p1][p2][p3][p4][p5][p6][p7][pScale][1][8] = (byte)d7;
}

/**
 * Maps every diatonic function on every scale. Keys are processed by their number of variant
 * flags, nb = 0..3, so a variant is mapped only after its base key, whose chord mapFunction
 * compares against.
 */
public void mappingDiatonicChords() {
  byte h, j1, j2, j3, s, nb;
  for (s = 1; s <= nScales; s++) {
    for (nb = 0; nb <= 3; nb++) {
      for (h = 1; h <= nFunctions[0]; h++) {
        j1 = listFunctions[h][5][0];
        j2 = listFunctions[h][6][0];
        j3 = listFunctions[h][7][0];
        if (j1 + j2 + j3 == nb)
          mapFunction(h, s, j1, j2, j3, nb, 0);

      }
    }
  }
}

/**
 * For each scale and degree, derives altered chords from the degree's diatonic triad and seventh
 * chord. It moves note2, note3 or note4 onto intervals outside the scale and passes each result to
 * mapAC, with flags telling whether a moved note lies below (d) or above (a) the reference note.
 * It needs the diatonic mapping, so it runs after mappingDiatonicChords. It finishes the chromatic
 * chord list by naming the end chord and setting nChords[1].
 */
public void creatingAndMappingAlteredChords() { //mapping C: chromatic chords
  byte nca, nt, ee, s, d;
  int[] palteredChord, referenceChord, referenceChord7;
  int c, n, indexAlteredn2;
  byte[] alteredNotes2=new byte[5], alteredNotes3=new byte[7], alteredNotes4=new byte[8];
  byte alteredNotes2Qty=0, alteredNotes3Qty=0, alteredNotes4Qty=0;
  boolean isDiatonic=false, found, note2ValueDefined, note4ValueDefined, cannotBuilda7th,
      note3ValueDefined;
  int a2=0, a3=0, a4=0, d2=0, d3=0, d4=0;
  int startPointNote2, startPointNote3;
  boolean skipNote2equal2ond2, ina4notesChords, bookNote2equal5ona2;
  //alternative chords creation phase
  //-1=not used;0=null; 2=sus2;3=m;4=M;5=sus4;6=d5;7=5;8=A5;9=6;10=7;11=M7;13=b9;14=9
  //note2={2,4,3,5};note3={7,6,9,8,10,11};note4={0,9,10,11,14,13};
  for (s = 1; s <= nScales; s++) {
    // Each alteredNotes table starts with 0 at index 0, which the loops below treat as keeping the
    // reference note; out-of-scale intervals follow in ascending order.
    for (d = 0; d < scales[s].length; d++) {
      alteredNotes2[0] = 0;
      alteredNotes2Qty = 1;
      alteredNotes3[0] = 0;
      alteredNotes3Qty = 1;
      alteredNotes4[0] = 0;
      alteredNotes4Qty = 1; //creating altered chords
      // Tests each interval from 2 to 14 above the degree, skipping 12. The ranges overlap, so an
      // interval of 9, 10 or 11 is a candidate both as third and as fourth note.
      for (nca = 2; nca < 15; nca++) {
        if (nca != 12) {
          n = scales[s][d];
          isDiatonic = false;
          for (ee = 0; ee < scales[s].length; ee++) {
            nt = scales[s][ee];
            // Tests equality modulo 12; a negative sum that is a multiple of 12 also gives 0 in
            // Java.
            if ((n + nca - nt) % 12 == 0)
              isDiatonic = true;
          }
          //if note not included in rot scale
          if (!isDiatonic) {
            //put it in the good table
            if (nca >= 2 && nca <= 5) {
              alteredNotes2[alteredNotes2Qty] = nca;
              alteredNotes2Qty++;
            }
            if (nca >= 6 && nca <= 11) {
              alteredNotes3[alteredNotes3Qty] = nca;
              alteredNotes3Qty++;
            }
            if (nca >= 9 && nca <= 14) {
              alteredNotes4[alteredNotes4Qty] = nca;
              alteredNotes4Qty++;
            }
          }
        }
      }
      //Creating the no7 chords
      palteredChord = new int[4];
      // The reference is the chord mapped on this degree (slot d+1) for the key with no flags. On
      // degree 1 of the natural major scale that chord is "M 5 null", (0,4,7,0).
      c = functionsDegreesChordsIndex[0][0][0][0][0][0][0][0][s][0][d + 1];
      referenceChord = new int[4];
      referenceChord[0] = chordsMatrix[c][0][0];
      referenceChord[1] = chordsMatrix[c][1][0];
      referenceChord[2] = chordsMatrix[c][2][0];
      referenceChord[3] = chordsMatrix[c][3][0];
      startPointNote2 = 0;
      startPointNote3 = 0;
      skipNote2equal2ond2 = false;
      bookNote2equal5ona2 = false;
      // An empty mapping gives row 0, all zeros. A missing second note is completed with 4, or
      // else 3, when that interval is in the scale. If neither is, altered second notes start at
      // index 1, and the two flags below adjust the d/a counting.
      if (referenceChord[1] == 0) {//completing the no7 ch
        found = false;
        n = scales[s][d];
        int look = 1;
        while (look <= 2 && !found) {
          for (ee = 0; ee < scales[s].length; ee++) {
            nt = scales[s][ee];
            if ((n + note2[look] - nt) % 12 == 0) {
              found = true;
              referenceChord[1] = note2[look];
            }
          }
          look++;
        }
        // skipNote2equal2ond2 is set when at least three candidates begin with 2 and 3.
        // bookNote2equal5ona2 is set when 5 is the only candidate.
        if (!found) {//we need to skip the first if= and >= in the >1>2
          startPointNote2 = 1;
          if (alteredNotes2Qty >= 4 && alteredNotes2[1] == 2 && alteredNotes2[2] == 3)
            skipNote2equal2ond2 = true;
          if (alteredNotes2Qty == 2 && alteredNotes2[1] == 5)
            bookNote2equal5ona2 = true;
        }
      }
      // A missing third note is completed by trying 7, 6 and 8 in that order, skipping note3[2] =
      // 9.
      if (referenceChord[2] == 0) {
        found = false;
        n = scales[s][d];
        int look = 0;
        while (look <= 3 && !found) {
          if (look != 2) { //do not try the sixth to complete the referenceChord
            for (ee = 0; ee < scales[s].length; ee++) {
              nt = scales[s][ee];
              if ((n + note3[look] - nt) % 12 == 0) {
                found = true;
                referenceChord[2] = note3[look];
              }
            }
          }
          look++;
        }
        if (!found)
          startPointNote3 = 1;
      }
      //now we have a referenceChord
      palteredChord[0] = referenceChord[0];
      // indexAlteredn2 tracks progress on note2. It is 0 while looking for a candidate below the
      // reference (d2), 1 while looking for one above it (a2), and 2 or more when done, which also
      // ends the loop.
      indexAlteredn2 = 0;
      for (int i2 = startPointNote2; i2 < alteredNotes2Qty && indexAlteredn2 < 2; i2++) {
        int indexAlteredn3 = 0;
        d2 = 0;
        a2 = 0;
        note2ValueDefined = false;
        if (i2 > 0) {
          // A candidate must lie more than a semitone above the previous chord note; closer ones
          // are passed over without changing the index.
          if (alteredNotes2[i2] - palteredChord[0] > 1) {
            // bookNote2equal5ona2 makes the first usable candidate skip the d test and count as
            // a2.
            if (bookNote2equal5ona2) {
              bookNote2equal5ona2 = false;
              indexAlteredn2++;
            }
            if (indexAlteredn2 == 0) {
              if (alteredNotes2[i2] >= referenceChord[1] && referenceChord[1] != 0) {
                indexAlteredn2++; //the index is always increased as soon as the referenceChord is not 0
                               //cause we need to check d then a
              } else {
                palteredChord[1] = alteredNotes2[i2];
                d2 = 1;
                note2ValueDefined = true;
              }
            }
            if (indexAlteredn2 == 1 && (alteredNotes2[i2] > referenceChord[1] || referenceChord[1] == 0)) {
              palteredChord[1] = alteredNotes2[i2];
              a2 = 1;
              indexAlteredn2++;
              note2ValueDefined = true;
            }
            // With no reference second note, each accepted candidate advances the index, so the
            // first gives d2 and the next a2. When skipNote2equal2ond2 is set, the first candidate
            // does not advance it, so the next one is tried as d2 as well.
            if (referenceChord[1] == 0) {
              if (!skipNote2equal2ond2)
                indexAlteredn2++;
              else
                skipNote2equal2ond2 = false;
            }
          }
        }//if i2>0
        else {
          note2ValueDefined = true;
          palteredChord[1] = referenceChord[1];
        }
        // Runs only when this pass settled a second note. Third-note candidates use the same d/a
        // counting against referenceChord[2], measured from the chosen second note.
        for (int i3 = startPointNote3; i3 < alteredNotes3Qty && indexAlteredn3 < 2 && note2ValueDefined; i3++) {
          int indexAlteredn4 = 0;
          d3 = 0;
          a3 = 0;
          note3ValueDefined = false;
          if (i3 > 0) {
            if (alteredNotes3[i3] - palteredChord[1] > 1) {
              if (indexAlteredn3 == 0) {
                if (alteredNotes3[i3] >= referenceChord[2] && referenceChord[2] != 0)
                  indexAlteredn3++;
                else {
                  palteredChord[2] = alteredNotes3[i3];
                  d3 = 1;
                  note3ValueDefined = true;
                }
              }
              if (indexAlteredn3 == 1 && (alteredNotes3[i3] > referenceChord[2] || referenceChord[2] == 0)) {
                palteredChord[2] = alteredNotes3[i3];
                a3 = 1;
                indexAlteredn3++;
                note3ValueDefined = true;
              }
              if (referenceChord[2] == 0)
                indexAlteredn3++;
            }
          }
          else {
            note3ValueDefined = true;
            palteredChord[2] = referenceChord[2];
          }
          // Fourth-note candidates are not compared with a reference: the first one more than a
          // semitone above note3 gives d4, and the next gives a4. Index 0 keeps the reference
          // fourth note.
          for (int i4 = 0; i4 < alteredNotes4Qty && indexAlteredn4 < 2 && note3ValueDefined; i4++) {
            ina4notesChords = false;
            note4ValueDefined = false;
            d4 = 0;
            a4 = 0;
            if (i4 > 0) {
              if (alteredNotes4[i4] - palteredChord[2] > 1) {
                if (indexAlteredn4 == 0) {
                  palteredChord[3] = alteredNotes4[i4];
                  d4 = 1;
                  ina4notesChords = true;
                  note4ValueDefined = true;
                }
                if (indexAlteredn4 == 1) {
                  palteredChord[3] = alteredNotes4[i4];
                  a4 = 1;
                  ina4notesChords = true;
                  note4ValueDefined = true;
                  indexAlteredn4++;
                }
                if (indexAlteredn4 == 0)
                  indexAlteredn4++;
              }
            }
            else {
              palteredChord[3] = referenceChord[3];
              note4ValueDefined = true;
            }
            // Only combinations that moved at least one note are mapped. In the major example,
            // i2=0 and i3=0 give (0,4,7,10) with d4 and (0,4,7,13) with a4, i3=1 gives (0,4,6,0)
            // with d3, and i2=1 gives (0,3,7,0) with d2.
            if (d2 + d3 + d4 + a2 + a3 + a4 > 0) {
              // A chord whose fourth note was not moved is kept only if its third note is below 9.
              // One with a moved fourth note is dropped when its third note is the reference one
              // and is 8 or more.
              if ((ina4notesChords || (!ina4notesChords && palteredChord[2] < 9)) && !(ina4notesChords && i3 == 0 && palteredChord[2] >= 8)) {
                // The chord needs both a second and a third note; otherwise a message is printed
                // and nothing is mapped.
                if (palteredChord[1]!=0 && palteredChord[2]!=0) {
                    if (note4ValueDefined)
                        mapAC(palteredChord, s, d, d2, d3, d4, a2, a3, a4, 0);
                }
                else {
                    System.err.println("Avoiding to created an altered Chord that has no 2nd or 3rd note for scale "+scalesFullName[s]+" an degree "+(d+1)+" and chord "+palteredChord[0]+";"+palteredChord[1]+";"+palteredChord[2]+";"+palteredChord[3]);
                }
              }
            }
          } //side a4
        } //side a3
      } //side a2

      //-----7th-----
      c = functionsDegreesChordsIndex[0][0][1][0][0][0][0][0][s][0][d + 1];
      // The same procedure runs for the seventh chord. The reference is the chord mapped for the
      // key with only flag 2, and the results go to keys with flag 4 set (seventh = 1), keeping
      // the reference fourth note.
      referenceChord7 = new int[4];
      referenceChord7[0] = chordsMatrix[c][0][0];
      referenceChord7[1] = chordsMatrix[c][1][0];
      referenceChord7[2] = chordsMatrix[c][2][0];
      referenceChord7[3] = chordsMatrix[c][3][0];
      startPointNote2 = 0;
      startPointNote3 = 0;
      skipNote2equal2ond2 = false;
      bookNote2equal5ona2 = false;
      cannotBuilda7th = false;
      int look;
      // A missing fourth note is completed with 10, or else 11. If neither is in the scale, no
      // seventh-based chord is derived for this degree.
      if (referenceChord7[3] == 0) { //completing the 7th
        found = false;
        n = scales[s][d];
        look = 2;
        while (look <= 3 && !found) {
          for (ee = 0; ee < scales[s].length; ee++) {
            nt = scales[s][ee];
            if ((n + note4[look] - nt) % 12 == 0) {
              found = true;
              referenceChord7[3] = note4[look];
            }
          }
          look++;
        }
        if (!found) {
          cannotBuilda7th = true;
        }
      }
      if (!cannotBuilda7th) {
        if (referenceChord7[1] == 0) {
          found = false;
          n = scales[s][d];
          look = 1;
          while (look <= 2 && !found) {
            for (ee = 0; ee < scales[s].length; ee++) {
              nt = scales[s][ee];
              if ((n + note2[look] - nt) % 12 == 0) {
                found = true;
                referenceChord7[1] = note2[look];
              }
            }
            look++;
          }
          if (!found) {//we need to skip the first if= and >= in the >1>2
            startPointNote2 = 1;
            if (alteredNotes2Qty >= 4 && alteredNotes2[1] == 2 && alteredNotes2[2] == 3)
              skipNote2equal2ond2 = true;
            if (alteredNotes2Qty == 2 && alteredNotes2[1] == 5)
              bookNote2equal5ona2 = true;
          }
        }
        // Here the third note is completed only from 7 or 6.
        if (referenceChord7[2] == 0) {
          found = false;
          n = scales[s][d];
          look = 0;
          while (look <= 1 && !found) {
            for (ee = 0; ee < scales[s].length; ee++) {
              nt = scales[s][ee];
              if ((n + note3[look] - nt) % 12 == 0) {
                found = true;
                referenceChord7[2] = note3[look];
              }
            }
            look++;
          }
          if (!found)
            startPointNote3 = 1;
        }
        //now we have a referenceChord
        palteredChord[0] = referenceChord7[0];
        // The fourth note is fixed for the whole pass, because only notes 2 and 3 move in seventh
        // chords.
        palteredChord[3] = referenceChord7[3];
        indexAlteredn2 = 0;
        for (int i2 = startPointNote2; i2 < alteredNotes2Qty && indexAlteredn2 < 2; i2++) {
          int indexAlteredn3 = 0;
          d2 = 0;
          a2 = 0;
          note2ValueDefined = false;
          if (i2 > 0) {
            if (alteredNotes2[i2] - palteredChord[0] > 1) {
              if (bookNote2equal5ona2) {
                bookNote2equal5ona2 = false;
                indexAlteredn2++;
              }
              if (indexAlteredn2 == 0) {
                if (alteredNotes2[i2] >= referenceChord7[1] && referenceChord7[1] != 0)
                  indexAlteredn2++; //the index is always increased as soon as the referenceChord is not 0
                                    //cause we need to check d then a
                else {
                  palteredChord[1] = alteredNotes2[i2];
                  d2 = 1;
                  note2ValueDefined = true;
                }
              }
              if (indexAlteredn2 == 1 && (alteredNotes2[i2] > referenceChord7[1] || referenceChord7[1] == 0)) {
                palteredChord[1] = alteredNotes2[i2];
                a2 = 1;
                indexAlteredn2++;
                note2ValueDefined = true;
              }
              if (referenceChord7[1] == 0) {
                if (!skipNote2equal2ond2)
                  indexAlteredn2++;
                else
                  skipNote2equal2ond2 = false;
              }
            }
          }//if i2>0
          else {
            note2ValueDefined = true;
            palteredChord[1] = referenceChord7[1];
          }
          for (int i3 = startPointNote3; i3 < alteredNotes3Qty && indexAlteredn3 < 2 && note2ValueDefined; i3++) {
            d3 = 0;
            a3 = 0;
            note3ValueDefined = false;
            if (i3 > 0) {
              if (alteredNotes3[i3] - palteredChord[1] > 1) {
                // The third note must also stay more than a semitone below the fourth.
                if (palteredChord[3] - alteredNotes3[i3] > 1) {
                  if (indexAlteredn3 == 0) {
                    if (alteredNotes3[i3] >= referenceChord7[2] && referenceChord7[2] != 0)
                      indexAlteredn3++;
                    else {
                      palteredChord[2] = alteredNotes3[i3];
                      d3 = 1;
                      note3ValueDefined = true;
                    }
                  }
                  if (indexAlteredn3 == 1 && (alteredNotes3[i3] > referenceChord7[2] || referenceChord7[2] == 0)) {
                    palteredChord[2] = alteredNotes3[i3];
                    a3 = 1;
                    indexAlteredn3++;
                    note3ValueDefined = true;
                  }
                  if (referenceChord7[2] == 0)
                    indexAlteredn3++;
                }
              }
            }
            else {
              note3ValueDefined = true;
              palteredChord[2] = referenceChord7[2];
            }
            // Fourth notes never move here, so only d2, d3, a2 and a3 count.
            if (d2 + d3 + a2 + a3 > 0) {
              if (palteredChord[1]!=0 && palteredChord[2]!=0) {
                  if (note3ValueDefined)
                      mapAC(palteredChord, s, d, d2, d3, 0, a2, a3, 0, 1);
              }
              else {
                  System.err.println("Avoiding to created an altered Chord that has no 2nd or 3rd note for scale "+scalesFullName[s]+" an degree "+(d+1)+" and chord "+palteredChord[0]+";"+palteredChord[1]+";"+palteredChord[2]+";"+palteredChord[3]);
              }
            }
          }
        }
      } //if cannotBuilda7th
      //-----End 7th---
    }
  }
  // endchord[1] now sits just after the last appended chord. That row becomes the chromatic end
  // chord, and nChords[1] counts the rows before it.
  chordsName[endchord[1]][1] = "End Chord";
  nChords[1] = Util.toByte(endchord[1] - 1, "Chords Chromatic chords creation nChords[1]");
}

/**
 * Maps an altered chord to key [1][d2][d3][d4][seventh][a2][a3][a4] for degree deg+1 of scale scl.
 * An existing chromatic row with the same four notes is reused; otherwise a row is appended at
 * endchord[1] and the end chord moves up. A later call for the same key and degree overwrites the
 * earlier value.
 */
public void mapAC(int[] palteredChord, int scl, int deg, int d2, int d3, int d4, int a2, int a3, int a4, int seventh) {
  boolean isExisting = false;
  deg++;
  // Scans rows 1..endchord[1]-1, covering the fixed rows and those appended so far, and stops at
  // the first match; (0,4,7,10), for example, matches fixed row 7.
  for (int scan = 1; scan < endchord[1] && !isExisting; scan++) {
    if (chordsMatrix[scan][0][1] == palteredChord[0] &&
        chordsMatrix[scan][1][1] == palteredChord[1] &&
        chordsMatrix[scan][2][1] == palteredChord[2] &&
        chordsMatrix[scan][3][1] == palteredChord[3]) {
      if (functionsDegreesChordsIndex[1][d2][d3][d4][seventh][a2][a3][a4][scl][1][deg] !=
          0) {
        byte oldChord = functionsDegreesChordsIndex[1][d2][d3][d4][seventh][a2][a3][a4][scl][1][deg];
      }
      functionsDegreesChordsIndex[1][d2][d3][d4][seventh][a2][a3][a4][scl][1][deg] = (byte)scan;
      isExisting = true;
    }
  }
  // Turns the note values back into indices of the name tables; for example, (0,4,8,0) gives
  // indices 1, 3 and 0 and the name "M A5 null".
  if (!isExisting) { //create the missing chromatic chord
    int note2Index=0;
    if (palteredChord[1] == 2) note2Index = 0;
    if (palteredChord[1] == 4) note2Index = 1;
    if (palteredChord[1] == 3) note2Index = 2;
    if (palteredChord[1] == 5) note2Index = 3;
    int note3Index=0;
    if (palteredChord[2] == 7) note3Index=0;
    if (palteredChord[2] == 6) note3Index=1;
    if (palteredChord[2] == 9) note3Index=2;
    if (palteredChord[2] == 8) note3Index=3;
    int note4Index=0;
    if (palteredChord[3] == 0) note4Index=0;
    if (palteredChord[3] == 9) note4Index=1;
    if (palteredChord[3] == 10) note4Index=2;
    if (palteredChord[3] == 11) note4Index=3;
    if (palteredChord[3] == 14) note4Index=4;
    if (palteredChord[3] == 13) note4Index=5;
    // A new row is refused when the table is full, or when scl is 114 or more, the user-scale
    // indices set by createUserScales. In both cases a message is printed and the key is not
    // written.
    if (endchord[1] + 1>=chordsMaxQty)
      System.err.println("The creatingAndMappingAlteredChords algorithm is generating too much custom altered chromatic chords, needs to increase the value of chordsMaxQty in the chords object to allow creating them all");
    else
      if (scl>=114)
        System.err.println("Avoided to generate altered chords that occur only in user scales; any chord progression using these chords would have not be revoiced / transposed properly / even worked properly in Play / Edit page if the user Scales defined in settings.ini were changed after the chords recording while using these features");
      else {
        String cName=note2Name[note2Index]+" "+note3Name[note3Index]+" "+note4Name[note4Index];
        createCC(endchord[1], cName, note2LCDcode[note2Index], note3LCDcode[note3Index],
                  note4LCDcode[note4Index], palteredChord[0], palteredChord[1], palteredChord[2],
                  palteredChord[3]);
        if (functionsDegreesChordsIndex[1][d2][d3][d4][seventh][a2][a3][a4][scl][1][deg] != 0) {
          byte oldChord = functionsDegreesChordsIndex[1][d2][d3][d4][seventh][a2][a3][a4][scl][1][deg];
        }
        functionsDegreesChordsIndex[1][d2][d3][d4][seventh][a2][a3][a4][scl][1][deg] = endchord[1];
        // The next appended chord, and the end chord, use the following row.
        endchord[1]++;
      }
  }
}

/**
 * Chromatic keys need no variant checks, so every variant argument is 0.
 */
public void mapChFunction(int h, int s) {
  mapFunction(h, s, 0, 0, 0, 0, 1);
}

/**
 * For each degree of scale s, goes through the candidates of row h's key in order. It maps the
 * first candidate whose four notes, added to the degree's pitch, all fall in the scale modulo 12,
 * provided the diatonic checks do not exclude it. Degree d goes to slot d+1, and a degree with no
 * accepted candidate keeps its previous value.
 */
public void mapFunction(int h, int s, int j1, int j2, int j3, int nb, int diCh) {
  byte c;
  int d, n, t1, t2, t3, t4, ee, nt, cn, ex, ext, oc, oc2, stp, cnqt, oc3, oc4, nc1, nc2, nc3, nc4;
  //diCh 0 is diatonic;1 chromatic
  cnqt = functionsChordsIndexQty[listFunctions[h][0][diCh]][listFunctions[h][1][diCh]][
      listFunctions[h][2][diCh]][listFunctions[h][3][diCh]][listFunctions[h][4][diCh]][
      listFunctions[h][5][diCh]][listFunctions[h][6][diCh]][listFunctions[h][7][diCh]][diCh];
  for (d = 0; d < scales[s].length; d++) {
    n = scales[s][d];
    stp = 0;
    // stp ends the search at the first chord mapped for this degree.
    for (cn = 0; stp == 0 && cn < cnqt; cn++) {
      c = functionsChordsIndex[listFunctions[h][0][diCh]][listFunctions[h][1][diCh]][listFunctions[h][2][diCh]][
          listFunctions[h][3][diCh]][listFunctions[h][4][diCh]][listFunctions[h][5][diCh]][
          listFunctions[h][6][diCh]][listFunctions[h][7][diCh]][cn][diCh];
      nc1 = chordsMatrix[c][0][diCh];
      nc2 = chordsMatrix[c][1][diCh];
      nc3 = chordsMatrix[c][2][diCh];
      nc4 = chordsMatrix[c][3][diCh];
      t1 = 0;
      t2 = 0;
      t3 = 0;
      t4 = 0; //we are preparing to test if (n+ne-nt)%12==0
      for (ee = 0; ee < scales[s].length; ee++) {
        nt = scales[s][ee];
        if ((n + nc1 - nt) % 12 == 0)
          t1 = 1;
        if ((n + nc2 - nt) % 12 == 0)
          t2 = 1;
        if ((n + nc3 - nt) % 12 == 0)
          t3 = 1;
        if ((n + nc4 - nt) % 12 == 0)
          t4 = 1;
      }
      // A chord fits when each of its four offsets lands on a scale pitch; the fourth offset 0 of
      // a triad simply tests the degree pitch again.
      if (t1 == 1 && t2 == 1 && t3 == 1 && t4 == 1) {
        ext = 0;
        // For diatonic keys, ext=1 rejects a fitting chord in two cases. The first is when the
        // chord is already mapped on this degree under another variant combination of the same
        // base flags. The second, for a variant (nb 1 or more), is when the chord does not differ
        // from the base key's chord on exactly the flagged notes.
        if (diCh == 0) {
          for (int k1 = 0; k1 <= 1; k1++) {
            for (int k2 = 0; k2 <= 1; k2++) {
              for (int k3 = 0; k3 <= 1; k3++) {
                // At nb 0 the variant keys of this scale are still empty, because
                // mappingDiatonicChords maps base keys first, so the first fitting candidate is
                // taken.
                if (k1 != j1 || k2 != j2 || k3 != j3) {
                  ex = functionsDegreesChordsIndex[listFunctions[h][0][0]][listFunctions[h][1][
                      0]][listFunctions[h][2][0]][listFunctions[h][3][0]][listFunctions[h][4][
                          0]][k1][k2][k3][s][0][d + 1];
                  if (ex == c)
                    ext = 1;
                  // oc is the base key's chord on this degree; with no base chord it is row 0, all
                  // zeros.
                  oc = functionsDegreesChordsIndex[listFunctions[h][0][0]][listFunctions[h][1][
                      0]][listFunctions[h][2][0]][listFunctions[h][3][0]][listFunctions[h][4][
                          0]][0][0][0][s][0][d + 1];
                  oc2 = chordsMatrix[oc][1][0];
                  oc3 = chordsMatrix[oc][2][0];
                  oc4 = chordsMatrix[oc][3][0];
                  if (nb >= 1) {
                    // Four-note base: each set flag j1, j2, j3 must change note2, note3 or note4
                    // respectively, and each clear flag must leave its note equal.
                    if (oc4 != 0) {
                      if ( (nc2 == oc2 && j1 == 1) ||
                           (nc3 == oc3 && j2 == 1) ||
                           (nc4 == oc4 && j3 == 1) ||
                           (nc2 != oc2 && j1 == 0) ||
                           (nc3 != oc3 && j2 == 0) || (nc4 != oc4 && j3 == 0))
                        ext = 1;
                    }
                    else {
                      // Triad base: j2 and j3 both concern note3, so note3 must change if either
                      // is set and must stay equal only when both are clear. "m 5 null" against "M
                      // 5 null" with j1 set passes.
                      if ( (nc2 == oc2 && j1 == 1) ||
                           (nc3 == oc3 && j2 == 1) ||
                           (nc3 == oc3 && j3 == 1) ||
                           (nc2 != oc2 && j1 == 0) ||
                           (nc3 != oc3 && j2 == 0 && j3 == 0))
                        ext = 1;
                    }
                  }
                }
              }
            }
          }
        }
        if (ext == 0) {
          functionsDegreesChordsIndex[listFunctions[h][0][diCh]][listFunctions[h][1][diCh]][
              listFunctions[h][2][diCh]][listFunctions[h][3][diCh]][listFunctions[h][4][
                  diCh]][listFunctions[h][5][diCh]][listFunctions[h][6][diCh]][listFunctions[
                      h][7][diCh]][s][diCh][d + 1] = c;
          stp = 1;
        }
      }
    }
  }
}

/**
 * For each scale, maps the two chromatic keys that have candidate lists (chords 1..6 and 7..14)
 * using the scale-fit test. It then puts the fixed chords 15..25 on every degree of the keys
 * createCF registered without flag 0. Keys with flag 0 are filled by
 * creatingAndMappingAlteredChords.
 */
public void mappingChromaticChords() {
  int nChScale, h;
  for (nChScale = 1; nChScale <= nScales; nChScale++) {
    // listFunctionsIndex turns a flag key into its row number: row 1 here, and row 2 for the
    // flag-4 key below.
    h = listFunctionsIndex[0][0][0][0][0][0][0][0][1];
    mapChFunction(h, nChScale);

    h = listFunctionsIndex[0][0][0][0][1][0][0][0][1];
    mapChFunction(h, nChScale);

    mapCC(nChScale, 0, 1, 0, 0, 0, 0, 0, 0, 15, 15, 15, 15, 15, 15, 15, 15); //V/
    mapCC(nChScale, 0, 1, 0, 0, 1, 0, 0, 0, 16, 16, 16, 16, 16, 16, 16, 16); //V7/
    mapCC(nChScale, 0, 0, 1, 0, 1, 0, 0, 0, 17, 17, 17, 17, 17, 17, 17, 17); //viidim7/
    mapCC(nChScale, 0, 0, 1, 0, 0, 1, 0, 0, 18, 18, 18, 18, 18, 18, 18, 18); //viim7b5/
    mapCC(nChScale, 0, 0, 1, 0, 0, 0, 0, 0, 19, 19, 19, 19, 19, 19, 19, 19); //viidim/
    mapCC(nChScale, 0, 0, 1, 0, 0, 0, 1, 0, 20, 20, 20, 20, 20, 20, 20, 20); //n6
    mapCC(nChScale, 0, 0, 0, 1, 0, 0, 0, 0, 21, 21, 21, 21, 21, 21, 21, 21); //n
    mapCC(nChScale, 0, 0, 0, 1, 1, 0, 0, 0, 22, 22, 22, 22, 22, 22, 22, 22); //Gr6+
    mapCC(nChScale, 0, 0, 0, 1, 0, 1, 0, 0, 23, 23, 23, 23, 23, 23, 23, 23); //Fr6+
    mapCC(nChScale, 0, 0, 0, 1, 0, 0, 1, 0, 24, 24, 24, 24, 24, 24, 24, 24); //It6+
    mapCC(nChScale, 0, 0, 0, 1, 0, 0, 0, 1, 25, 25, 25, 25, 25, 25, 25, 25); //bIIM7/
  }
}

/**
 * Must run after creatingAndMappingAlteredChords, whose mapAC calls move endchord[1], so the end
 * chord written here is the final one. Every primary row is processed in turn, so a subset linked
 * from several owners collects the end chord on the union of their mapped degrees.
 */
public void mappingEndChord() {
  String msg;
  byte nb;
  int h, m, q, qc, r, yy, z;
  for (int s = 1; s <= nScales; s++) {
    for (int pDiCh = 0; pDiCh <= 1; pDiCh++) {
      if (pDiCh == 0) msg="Diatonic";else msg="Chromatic";
      //linked functions get the end chord on the degrees their owner function uses but they leave empty
      h = 1;
      while (h <= nFunctions[pDiCh]) {
        z = 0;
        do {
          // m is the row of one subset, and a 0 entry ends the list.
          m = functionsLinkMap[h][z][pDiCh];
          if (m != 0) {
            for (yy = 0; yy < 8; yy++) {
              q = functionsDegreesChordsIndex[listFunctions[h][0][pDiCh]][listFunctions[h][1][
                  pDiCh]][listFunctions[h][2][pDiCh]][listFunctions[h][3][pDiCh]][listFunctions[
                      h][4][pDiCh]][listFunctions[h][5][pDiCh]][listFunctions[h][6][pDiCh]][
                          listFunctions[h][7][pDiCh]][s][pDiCh][yy + 1];
              r = functionsDegreesChordsIndex[listFunctions[m][0][pDiCh]][listFunctions[m][1][
                  pDiCh]][listFunctions[m][2][pDiCh]][listFunctions[m][3][pDiCh]][listFunctions[
                      m][4][pDiCh]][listFunctions[m][5][pDiCh]][listFunctions[m][6][pDiCh]][
                          listFunctions[m][7][pDiCh]][s][pDiCh][yy + 1];
              // Only empty slots are filled, so chords already mapped to the subset are kept.
              if (q != 0 && r == 0) {
                if (pDiCh == 1) {
                  byte firstFlag = listFunctions[h][0][1];
                }
                functionsDegreesChordsIndex[listFunctions[m][0][pDiCh]][listFunctions[m][1][pDiCh]][
                    listFunctions[m][2][pDiCh]][listFunctions[m][3][pDiCh]][listFunctions[m][4][
                        pDiCh]][listFunctions[m][5][pDiCh]][listFunctions[m][6][pDiCh]][
                            listFunctions[m][7][pDiCh]][s][pDiCh][yy + 1] = endchord[pDiCh];
              }
            }
          }
          // At most maxFunctionsLink entries are read per row.
          z++;
        } while (m != 0 && z < maxFunctionsLink);
        h++;
      }
      //a function with at least one mapped degree gets the end chord in its slot 0
      for (int h1 = 1; h1 <= nFunctions[pDiCh] + nFunctions2[pDiCh]; h1++) {
        if (pDiCh == 0 && listFunctions[h1][5][0] != 1 && listFunctions[h1][6][0] != 1)
          nb = listFunctions[h1][7][0];
        for (int j = 0; j < 8; j++) {}
        // qc counts mapped degrees 1..8, including the end-chord entries written by the loop
        // above.
        qc = 0;
        for (int j = 0; j < 8; j++) {
          q = functionsDegreesChordsIndex[listFunctions[h1][0][pDiCh]][listFunctions[h1][1][
              pDiCh]][listFunctions[h1][2][pDiCh]][listFunctions[h1][3][pDiCh]][listFunctions[h1][4][
                  pDiCh]][listFunctions[h1][5][pDiCh]][listFunctions[h1][6][pDiCh]][listFunctions[
                      h1][7][pDiCh]][s][pDiCh][j + 1];
          if (q != 0) qc++;
        }
        if (qc != 0) {
          functionsDegreesChordsIndex[listFunctions[h1][0][pDiCh]][listFunctions[h1][1][
              pDiCh]][listFunctions[h1][2][pDiCh]][listFunctions[h1][3][pDiCh]][listFunctions[
                  h1][4][pDiCh]][listFunctions[h1][5][pDiCh]][listFunctions[h1][6][pDiCh]][
                      listFunctions[h1][7][pDiCh]][s][pDiCh][0] = endchord[pDiCh];
        }
      }
      for (int h1 = 1; h1 <= nFunctions[pDiCh] + nFunctions2[pDiCh]; h1++) {
        byte nFunc = nFunctions[pDiCh];
        if (pDiCh == 0 && listFunctions[h1][5][0] != 1 && listFunctions[h1][6][0] != 1)
          nb = listFunctions[h1][7][0];
        for (int j = 0; j < 8; j++) {}
        q = functionsDegreesChordsIndex[listFunctions[h1][0][pDiCh]][listFunctions[h1][1][
            pDiCh]][listFunctions[h1][2][pDiCh]][listFunctions[h1][3][pDiCh]][listFunctions[h1][4][
                pDiCh]][listFunctions[h1][5][pDiCh]][listFunctions[h1][6][pDiCh]][listFunctions[
                    h1][7][pDiCh]][s][pDiCh][0];
      }
    }
  }
}

/**
 * Fills lightDegrees and lightFunctions from the final mapping for every scale, type, key row and
 * slot 0..8. Slot 0, set by mappingEndChord, is non-zero only for keys with some mapped degree, so
 * its lights cover the whole key.
 */
public void createLEDlights() {
  //create the light functions table
  int[] p=new int[8];
  for (int s = 1; s <= nScales; s++) {
    for (int pDiCh = 0; pDiCh <= 1; pDiCh++) {
      for (int fc = 1; fc <= nFunctions[pDiCh] + nFunctions2[pDiCh]; fc++) {
        int flag0 = listFunctions[fc][0][pDiCh];
        int flag1 = listFunctions[fc][1][pDiCh];
        int flag2 = listFunctions[fc][2][pDiCh];
        int flag3 = listFunctions[fc][3][pDiCh];
        int flag4 = listFunctions[fc][4][pDiCh];
        int flag5 = listFunctions[fc][5][pDiCh];
        int flag6 = listFunctions[fc][6][pDiCh];
        int flag7 = listFunctions[fc][7][pDiCh];
        for (int d = 0; d <= 8; d++) {
          int f = functionsDegreesChordsIndex[flag0][flag1][flag2][flag3][flag4][flag5][flag6][
              flag7][s][pDiCh][d];
          if (f != 0) {
            // Degree slots 1..8 light their degree unless they hold the end chord, which
            // mappingEndChord put there.
            if (d != 0) {
              if (f == endchord[pDiCh])
                lightDegrees[flag0][flag1][flag2][flag3][flag4][flag5][flag6][flag7][s][pDiCh][d - 1] =
                    false;
              else
                lightDegrees[flag0][flag1][flag2][flag3][flag4][flag5][flag6][flag7][s][pDiCh][d - 1] =
                    true;
            }
            // For each flag, p restarts from the row's own flags, so only flag pp is added; a flag
            // already in the key lights directly.
            for (int pp = 0; pp < 8; pp++) {
              p[0] = listFunctions[fc][0][pDiCh];
              p[1] = listFunctions[fc][1][pDiCh];
              p[2] = listFunctions[fc][2][pDiCh];
              p[3] = listFunctions[fc][3][pDiCh];
              p[4] = listFunctions[fc][4][pDiCh];
              p[5] = listFunctions[fc][5][pDiCh];
              p[6] = listFunctions[fc][6][pDiCh];
              p[7] = listFunctions[fc][7][pDiCh];
              if (listFunctions[fc][pp][pDiCh] == 1) {
                lightFunctions[flag0][flag1][flag2][flag3][flag4][flag5][flag6][flag7][s][pDiCh][d][pp] =
                    true;
              }
              else {
                p[pp] = 1;
                // Otherwise the flag lights if the key with pp added is mapped on the same slot,
                // with two chromatic exceptions. The first is adding flag 0 to a key without it
                // that has any of flags 1, 2, 3, 5, 6 or 7. The second is adding flags 5..7 to the
                // key with no flags. For example, "d--" (flags 0 and 1) lights flag 4 wherever
                // "d-7" is mapped.
                if (functionsDegreesChordsIndex[p[0]][p[1]][p[2]][p[3]][p[4]][p[5]][p[6]][
                    p[7]][s][pDiCh][d] != 0 &&
                    !(pDiCh == 1 && listFunctions[fc][0][pDiCh] == 0 && pp == 0 &&
                      (flag1 == 1 || flag2 == 1 || flag3 == 1 || flag5 == 1 || flag6 == 1 ||
                       flag7 == 1)) &&
                    !(pDiCh == 1 && (pp == 5 || pp == 6 || pp == 7) &&
                      listFunctions[fc][0][pDiCh] +
                      listFunctions[fc][1][pDiCh] +
                      listFunctions[fc][2][pDiCh] +
                      listFunctions[fc][3][pDiCh] +
                      listFunctions[fc][4][pDiCh] +
                      listFunctions[fc][5][pDiCh] +
                      listFunctions[fc][6][pDiCh] +
                      listFunctions[fc][7][pDiCh] == 0)) {
                  lightFunctions[flag0][flag1][flag2][flag3][flag4][flag5][flag6][flag7][s][
                      pDiCh][d][pp] = true;
                }
              }
            }
          }
        }
      }
    }
  }
}

//--------Building chordDataBase-------
public void buildChordsDataBase() {
  //chordDataBase[transposition][chord][inversion][variant][bass=0,tenor=1,alto=2,soprano=3][diat/chrom.]
  int count=0;
  byte temp=0;
  byte ii, jj, kk, ll, mm, nn, oo, vx, oct;
  // For both chord types and every chord, inversion and transposition 0..11, stores every
  // four-part voicing whose notes fit the part ranges. Soprano-alto and alto-tenor gaps must be
  // 1..11 semitones and the tenor-bass gap 8..19. Each voicing also gets nine arpeggio forms.
  // Triads are voiced in up to three passes, one per doubled note.
  for (int DiCh = 0; DiCh < 2; DiCh++) {
    for (int ch = 1; ch <= nChords[DiCh]; ch++) {
      nKey1 = chordsMatrix[ch][0][DiCh]; //we can suppose all chord root exists
      nKey2 = chordsMatrix[ch][1][DiCh];
      nKey3 = chordsMatrix[ch][2][DiCh];
      nKey4 = chordsMatrix[ch][3][DiCh];
      nKey4Arp = chordsMatrix[ch][3][DiCh];
      if (nKey4 == 0) { //triad: one note has to be doubled
        dbl = 2; //we double
        loopRenv=-1;//no third inversion for triads
      }
      else {
        dbl = 0;
        loopRenv=0;
      }
      // Passes of one chord share the variant counters, so voicings of different doublings follow
      // each other under one inversion.
      for (int loop = 1; loop <= 1 + dbl; loop++) {
        // Inversions run 0..2 for triads and 0..3 for four-note chords.
        for (int rv = 0; rv < 4+loopRenv; rv++) {
          if (dbl == 2) {
            // For root-position "M 5 null" (0,4,7,0), the passes double 0, then 7; pass 3 returns
            // -1 and is skipped.
            nKey4 = addFourth(nKey1, nKey2, nKey3, rv, loop); //doubled note
            nKey4Arp=addFourthBass(nKey1, nKey2, nKey3, rv);
          }
          if (nKey4 != -1) {
            for (byte nk = 0; nk < 12; nk++) {
              // nM puts the bass at index 0 and the other three notes after it; inversion 1 puts
              // note2 in the bass, inversion 2 note3 and inversion 3 note4. Transposition nk is
              // added to every note.
              switch (rv) {
                case 0: nM[0] = Util.toByte(nKey1+nk, "Chords nM[] and nMArp[]");
                    nM[1] = Util.toByte(nKey2+nk, "Chords nM[] and nMArp[]");
                    nM[2] = Util.toByte(nKey3+nk, "Chords nM[] and nMArp[]");
                    nM[3] = Util.toByte(nKey4+nk, "Chords nM[] and nMArp[]");
                    nMArp[0] = Util.toByte(nKey1+nk, "Chords nM[] and nMArp[]");
                    nMArp[1] = Util.toByte(nKey2+nk, "Chords nM[] and nMArp[]");
                    nMArp[2] = Util.toByte(nKey3+nk, "Chords nM[] and nMArp[]");
                    nMArp[3] = Util.toByte(nKey4Arp+nk, "Chords nM[] and nMArp[]");
                  break;
                case 1: nM[0] = Util.toByte(nKey2+nk, "Chords nM[] and nMArp[]");
                    nM[1] = Util.toByte(nKey1+nk, "Chords nM[] and nMArp[]");
                    nM[2] = Util.toByte(nKey3+nk, "Chords nM[] and nMArp[]");
                    nM[3] = Util.toByte(nKey4+nk, "Chords nM[] and nMArp[]");
                    nMArp[0] = Util.toByte(nKey2+nk, "Chords nM[] and nMArp[]");
                    nMArp[1] = Util.toByte(nKey1+nk, "Chords nM[] and nMArp[]");
                    nMArp[2] = Util.toByte(nKey3+nk, "Chords nM[] and nMArp[]");
                    nMArp[3] = Util.toByte(nKey4Arp+nk, "Chords nM[] and nMArp[]");
                  break;
                case 2: nM[0] = Util.toByte(nKey3+nk, "Chords nM[] and nMArp[]");
                    nM[1] = Util.toByte(nKey2+nk, "Chords nM[] and nMArp[]");
                    nM[2] = Util.toByte(nKey1+nk, "Chords nM[] and nMArp[]");
                    nM[3] = Util.toByte(nKey4+nk, "Chords nM[] and nMArp[]");
                    nMArp[0] = Util.toByte(nKey3+nk, "Chords nM[] and nMArp[]");
                    nMArp[1] = Util.toByte(nKey2+nk, "Chords nM[] and nMArp[]");
                    nMArp[2] = Util.toByte(nKey1+nk, "Chords nM[] and nMArp[]");
                    nMArp[3] = Util.toByte(nKey4Arp+nk, "Chords nM[] and nMArp[]");
                  break;
                case 3: nM[0] = Util.toByte(nKey4+nk, "Chords nM[] and nMArp[]");
                    nM[1] = Util.toByte(nKey2+nk, "Chords nM[] and nMArp[]");
                    nM[2] = Util.toByte(nKey3+nk, "Chords nM[] and nMArp[]");
                    nM[3] = Util.toByte(nKey1+nk, "Chords nM[] and nMArp[]");
                    nMArp[0] = Util.toByte(nKey4Arp+nk, "Chords nM[] and nMArp[]");
                    nMArp[1] = Util.toByte(nKey2+nk, "Chords nM[] and nMArp[]");
                    nMArp[2] = Util.toByte(nKey3+nk, "Chords nM[] and nMArp[]");
                    nMArp[3] = Util.toByte(nKey1+nk, "Chords nM[] and nMArp[]");
                  break;
              }
              // ii, jj and kk take the six orders of 1..3, giving every assignment of the three
              // upper notes to tenor, alto and soprano.
              for (int i = 1; i <= 3; i++) {
                ii = (byte)i;
                for (int j = 1; j <= 3; j++) {
                  jj = (byte)j;
                  for (int k = 1; k <= 3; k++) {
                    kk = (byte)k;
                    if (ii != jj && ii != kk && jj != kk) {
                      // Each part gets the octave copies of its note that fit its range.
                      partTableSoprano = partTable(4, nM[kk]);
                      partTableAlto = partTable(3, nM[jj]);
                      partTableTenor = partTable(2, nM[ii]);
                      partTableBass = partTable(1, nM[0]);
                      for (int l = 1; l <= partTableSoprano[0]; l++) {
                        ll = (byte)l;
                        for (int m = 1; m <= partTableAlto[0]; m++) {
                          mm = (byte)m;
                          for (int n = 1; n <= partTableTenor[0]; n++) {
                            nn = (byte)n;
                            for (int o = 1; o <= partTableBass[0]; o++) {
                              oo = (byte)o;
                              if ( (partTableSoprano[ll] -
                                   partTableAlto[mm] < 12 &&
                                   partTableSoprano[ll] -
                                   partTableAlto[mm] > 0) &&
                                  (partTableAlto[mm] - partTableTenor[nn] <
                                   12 && partTableAlto[mm] - partTableTenor[nn] > 0) &&
                                  (partTableTenor[nn] - partTableBass[oo] <= 19 && partTableTenor[nn] -
                                   partTableBass[oo] > 7)) {
                                // f is the next free variant index for this transposition, chord,
                                // inversion and type.
                                int f = chordDataBaseQty[nk][ch][rv][DiCh];
                                chordDataBaseQty[nk][ch][rv][DiCh]++;
                                if ((f+1) > maxChordsVariantsCmpt) maxChordsVariantsCmpt = f + 1;
                                chordDataBase[nk][ch][rv][f][0][DiCh] = partTableBass[oo];
                                chordDataBase[nk][ch][rv][f][1][DiCh] = partTableTenor[nn];
                                chordDataBase[nk][ch][rv][f][2][DiCh] = partTableAlto[mm];
                                chordDataBase[nk][ch][rv][f][3][DiCh] = partTableSoprano[ll];
                                count++;
                                // Arpeggio forms for oct -1..1 and rotation vx 0..2. The tenor is
                                // note next(ii,vx) placed in 60..71 and shifted by oct octaves.
                                // The bass goes in the octave below the tenor, and alto and
                                // soprano in the octave above it, swapped if the alto ends up
                                // higher. With ii 1 and vx 1, tenor, alto and soprano take
                                // nMArp[2], nMArp[3] and nMArp[1].
                                for (oct = -1; oct <= 1; oct++) {
                                  for (vx = 0; vx < 3; vx++) {
                                    firstNote = Util.toByte(C4Octave(nMArp[next(ii, vx)])+12*oct, "Chords C4Octave(nMArp[next(ii,vx)])+12*oct");
                                    chordArpDataBase[nk][ch][rv][f][1][DiCh][vx][oct+1] =
                                      firstNote; //tenor
                                    chordArpDataBase[nk][ch][rv][f][0][DiCh][vx][oct+1] =
                                      bellowOctave(nMArp[0], firstNote); //bass
                                    chordArpDataBase[nk][ch][rv][f][2][DiCh][vx][oct+1] =
                                      sameOctave(nMArp[next(ii, vx+1)], firstNote); //alto
                                    chordArpDataBase[nk][ch][rv][f][3][DiCh][vx][oct+1] =
                                      sameOctave(nMArp[next(ii, vx+2)], firstNote); //soprano
                                    if (chordArpDataBase[nk][ch][rv][f][2][DiCh][vx][oct+1] >
                                         chordArpDataBase[nk][ch][rv][f][3][DiCh][vx][oct+1]) {
                                      temp = chordArpDataBase[nk][ch][rv][f][2][DiCh][vx][oct+1];
                                      chordArpDataBase[nk][ch][rv][f][2][DiCh][vx][oct+1] =
                                          chordArpDataBase[nk][ch][rv][f][3][DiCh][vx][oct+1];
                                      chordArpDataBase[nk][ch][rv][f][3][DiCh][vx][oct+1] = temp;
                                    }
                                  }
                                }
                              }
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
  }
  // count sums the voicings stored for both types.
  System.out.println(
      "KordsKontrol proudly informs you that "+
      String.format("%,d", count)+
      " chords are now available in the database :)");
} //////////END BUILD CHORDS DATABASE//////////////////

/**
 * Stores seven modes at consecutive indices: the given pitches first, then six rotations, each
 * built from the previous one. pitches is stored as given, not copied, so each group needs its own
 * array, which createNaturalScales allocates.
 */
public void generateScalesGroup(byte[] pitches, int scaleIndexStart, boolean skipLastPitch,
    String FullName1, String ShortName1, String FullName2,
    String ShortName2, String FullName3, String ShortName3, String FullName4, String ShortName4,
    String FullName5, String ShortName5, String FullName6, String ShortName6, String FullName7,
    String ShortName7) {
  scales[scaleIndexStart] = pitches;
  scalesName[scaleIndexStart] = ShortName1;
  scalesFullName[scaleIndexStart] = FullName1;
  scales[scaleIndexStart + 1] = rotate(pitches, skipLastPitch);
  scalesName[scaleIndexStart + 1] = ShortName2;
  scalesFullName[scaleIndexStart + 1] = FullName2;
  scales[scaleIndexStart + 2] = rotate(scales[scaleIndexStart + 1], skipLastPitch);
  scalesName[scaleIndexStart + 2] = ShortName3;
  scalesFullName[scaleIndexStart + 2] = FullName3;
  scales[scaleIndexStart + 3] = rotate(scales[scaleIndexStart + 2], skipLastPitch);
  scalesName[scaleIndexStart + 3] = ShortName4;
  scalesFullName[scaleIndexStart + 3] = FullName4;
  scales[scaleIndexStart + 4] = rotate(scales[scaleIndexStart + 3], skipLastPitch);
  scalesName[scaleIndexStart + 4] = ShortName5;
  scalesFullName[scaleIndexStart + 4] = FullName5;
  scales[scaleIndexStart + 5] = rotate(scales[scaleIndexStart + 4], skipLastPitch);
  scalesName[scaleIndexStart + 5] = ShortName6;
  scalesFullName[scaleIndexStart + 5] = FullName6;
  scales[scaleIndexStart + 6] = rotate(scales[scaleIndexStart + 5], skipLastPitch);
  scalesName[scaleIndexStart + 6] = ShortName7;
  scalesFullName[scaleIndexStart + 6] = FullName7;
}

/**
 * Builds the next mode. Each result pitch is the previous result pitch plus the interval between
 * the matching neighbours of input, starting one note later. With skipLastPitch the closing 12
 * stays in place and the wrap-around interval lands one slot earlier. Major (0,2,4,5,7,9,11,12)
 * gives 2,3,5,7,9 in the loop, 12-11+9 = 10 after it and 12 at the end, so (0,2,3,5,7,9,10,12).
 */
public byte[] rotate(byte[] input, boolean skipLastPitch) {
  byte[] result = new byte[input.length];
  result[0] = 0;
  int shorten;
  if (skipLastPitch)
    shorten = 1;
  else
    shorten = 0;
  for (int j = 1; j < (input.length - 1 - shorten); j++) {
    result[j] = (byte)(input[j + 1] - input[j] + result[j - 1]);
  }
  result[input.length - 1 - shorten] = (byte)(12 - input[input.length - 1 - shorten] + result[input.length - 2 - shorten]);
  if (skipLastPitch)
    result[input.length - 1] = 12;
  return result;
}//end rotate

/**
 * Fills scale indices 1..113 and page names 0..14. There are seven pages of seven modes (indices
 * 1..49, via generateScalesGroup), then eight pages of eight listed scales (50..113). Each page
 * name is written as the code reaches that page, sometimes just before id moves to the page's
 * first scale.
 */
public void createNaturalScales() {
  scalePagesName[0] = "Forte 7-35";
  // Index 0 stays 0 and index 7 holds 12, so every group has eight entries ending on the octave.
  byte[] pitches = new byte[8];
  pitches[1] = 2;
  pitches[2] = 4;
  pitches[3] = 5;
  pitches[4] = 7;
  pitches[5] = 9;
  pitches[6] = 11;
  pitches[7] = 12;
  generateScalesGroup(pitches,1,true, "Natural Major / Ionien",       "MAJ",
                                      "Dorien",                       "DOR",
                                      "Phrygien",                     "PHG",
                                      "Lydien",                       "LYD",
																			"Mixolydien",                   "MLD",
																			"Natural minor / Eolien",       "MIN",
																			"Locrien",                      "LCR");
  scalePagesName[1] = "Forte 7-34";
  pitches = new byte[8];
  pitches[1] = 2;
  pitches[2] = 3;
  pitches[3] = 5;
  pitches[4] = 7;
  pitches[5] = 9;
  pitches[6] = 11;
  pitches[7] = 12;
  generateScalesGroup(pitches,8,true,   "Melodic Minor Ascending",                            "MMI",
                                       "Dorien flat2 / Jazz Minor Inverse",                  "JAS",
                                       "Augmented Lydien",                                   "ALY",
                                       "Bartok / Acoustic / Lydian Dominant / Overtone Scale","ACS",
                                       "Mixolydien flat 6 / Major Minor / Hindu",            "HIN",
                                       "Minor Locrien / Locrian Sharp 2 / Half Diminished",  "LC2",
                                       "Superlocrien / Altered scale / Ravel",               "SLC");
  scalePagesName[2] = "Forte 7-33";
  pitches = new byte[8];
  pitches[1] = 1;
  pitches[2] = 3;
  pitches[3] = 5;
  pitches[4] = 7;
  pitches[5] = 9;
  pitches[6] = 11;
  pitches[7] = 12;
  generateScalesGroup(pitches,15,true,   "Neapolitan Major / Lydian major",         "NPM",
                                        "Leading Whole-tone / Major Locrian",      "LWT",
                                        "Aeroptian",                               "ARP",
                                        "Lydian Minor",                            "LYM",
                                        "Locrian Major / Arabian",                 "ARB",
                                        "Storian",                                 "STR",
                                        "Leading Whole-tone Inverse",              "WTI");
  scalePagesName[3] = "Forte 7-32";
  pitches = new byte[8];
  pitches[1] = 2;
  pitches[2] = 3;
  pitches[3] = 5;
  pitches[4] = 7;
  pitches[5] = 8;
  pitches[6] = 11;
  pitches[7] = 12;
  generateScalesGroup(pitches,22,true,  "Harmonic Minor",                                               "HMI",
                                        "Locrian Natural 6",                                            "LC6",
                                        "Augmented Major ",                                             "HMA",
                                        "Lydian Diminished / Romanian Scale / Tunisian",                "ROM",
                                        "Phrygian Dominant / Dorian Flamenco / Spanish Romani / Camel Scale","SPN",
																			  "Aeolian Harmonic / Lydian Sharp 2",                            "AHM",
																			  "Ultra locrien",                                                "ULC");
  scalePagesName[4] = "Forte 7-32 inv";
  pitches = new byte[8];
  pitches[1] = 2;
  pitches[2] = 4;
  pitches[3] = 5;
  pitches[4] = 7;
  pitches[5] = 8;
  pitches[6] = 11;
  pitches[7] = 12;
  generateScalesGroup(pitches,29,true,   "Harmonic Major / Ethiopian",          "ETH",
                                        "Dorian Flat 5 / Blues Heptatonic",    "DO5",
                                        "Phrygian Flat 4 / Gummy Bear Scale",  "PF4",
                                        "Lydian Flat 3",                       "LF3",
                                        "Harmonic Minor Inverse / Mixolydian Flat 2","ML2",
                                        "Augmented #2 Lydien / Aeolian Flat",  "AL2",
                                        "Locrian Double-flat 7 / Diminished Blues Flat 9",  "DLO");
  scalePagesName[5] = "Forte 7-31";
  pitches = new byte[8];
  pitches[1] = 3;
  pitches[2] = 4;
  pitches[3] = 6;
  pitches[4] = 7;
  pitches[5] = 9;
  pitches[6] = 10;
  pitches[7] = 12;
  generateScalesGroup(pitches,36,true,  "Hungarian Major",                                   "HGM",
																	    "Alternating Heptamode : Hungarian Major 2nd Mode",    "HG2",
                                        "Harmonic Minor Flat 5 / Hungarian Major 3rd Mode",    "HG3",
                                        "Hungarian Major 4th Mode",                            "HG4",
                                        "Hungarian Major 5th Mode",                            "HG5",
                                        "Mela Sadvidhamargini",                                "MSA",
                                        "Nohkan Flute Scale",                                  "NFS");
  scalePagesName[6] = "Forte 7-30";
  pitches = new byte[8];
  pitches[1] = 1;
  pitches[2] = 3;
  pitches[3] = 5;
  pitches[4] = 7;
  pitches[5] = 8;
  pitches[6] = 11;
  pitches[7] = 12;
  generateScalesGroup(pitches,43,true,  "Neapolitan Minor",             "NPM",
                                        "Lydian #6",                    "LY6",
                                        "Mixolydian Augmented",         "MLA",
                                        "Minor Romani / Romani Scale",  "ROM",
                                        "Locrian Dominant / Asian",     "ASI",
                                        "Mela Sulini",                  "MSL",
                                        "Porian",                       "POR");
  // Listed scales begin at 50, right after the seven groups, and id advances once per scale.
  int id =50;
  scalePagesName[7] = "Composers 8 notes page";
  scales[id] = new byte[]{0, 1, 3,4,6,7,9,11};
  scalesName[id] = "SHV";
  scalesFullName[id] = "Shostakovich";
  id++;
  scales[id] = new byte[]{0, 1, 3,5,6,8,10,11};
  scalesName[id] = "PKF";
  scalesFullName[id] = "Prokofiev";id++;
  scales[id] = new byte[]{0, 1, 3,5,7,8,10,11};
  scalesName[id] = "HML";
  scalesFullName[id] = "Hamel";id++;
  scales[id] = new byte[]{0, 1, 3,4,5,6,8,10};
  scalesName[id] = "ESP";
  scalesFullName[id] = "Espla's Scale";id++;
  scales[id] = new byte[]{0, 1, 4,5,6,8,10,11};
  scalesName[id] = "VSE";
  scalesFullName[id] = "Verdi's Scala Enigmatica";id++;

  scales[id] = new byte[]{0, 2, 3,5,6,8,9,11};
  scalesName[id] = "DMS";
  scalesFullName[id] = "Diminished / Pijper's scale / Modus conjuctus";id++;
  scales[id] = new byte[]{0, 1, 3,5,6,7,9,11};
  scalesName[id] = "VDH";
  scalesFullName[id] = "Van der Horst / Messiaen Mode 2 rotation 3";id++;
  scales[id] = new byte[]{0, 2, 4,5,7,8,9,11};
  scalesName[id] = "BBM";
  scalesFullName[id] = "Major Bebop / Harris' diminished 6th";
  scalePagesName[8] ="Misc. 8 notes scales Page 1";
  id++;
  scales[id] = new byte[]{0, 2, 3,5,7,8,9,11};
  scalesName[id] = "BBm";
  scalesFullName[id] = "Bebop minor";id++;
  scales[id] = new byte[]{0, 2, 3,4,5,7,9,10};
  scalesName[id] = "mBB";
  scalesFullName[id] = "Minor Bebop";id++;
  scales[id] = new byte[]{0, 1, 3,4,6,7,8,10};
  scalesName[id] = "BBL";
  scalesFullName[id] = "Bebop Locrian";id++;
  scales[id] = new byte[]{0, 2, 4,5,7,9,10,11};
  scalesName[id] = "DBB";
  scalesFullName[id] = "Dominant Bebop / Gregorian Nr.6";id++;
  scales[id] = new byte[]{0, 1, 3,5,6,7,8,11};
  scalesName[id] = "HDB";
  scalesFullName[id] = "Half diminished Bebop";id++;
  scales[id] = new byte[]{0, 2, 3,5,7,8,10,11};
  scalesName[id] = "GG4";
  scalesFullName[id] = "Gregorian 4";id++;
  scales[id] = new byte[]{0, 2, 3,5,6,7,9,10};
  scalesName[id] = "BS2";
  scalesFullName[id] = "Blues Scale II";id++;
  scales[id] = new byte[]{0, 1, 2,3,5,7,9,10};
  scalesName[id] = "JEW";
  scalesFullName[id] = "Adonai Malakh / Jewish";
  scalePagesName[9] = "Misc. 8 notes scales Page 2";
  id++;
  scales[id] = new byte[]{0, 1, 3,5,7,8,9,11};
  scalesName[id] = "NPM";
  scalesFullName[id] = "Neapolitan Major and minor mixed";id++;
  scales[id] = new byte[]{0, 2, 4,5,6,7,9,10};
  scalesName[id] = "LMM";
  scalesFullName[id] = "Lydian/Mixolydian Mixed";id++;
  scales[id] = new byte[]{0, 1, 2,3,5,7,8,11};
  scalesName[id] = "HNM";
  scalesFullName[id] = "Harmonic and Neapolitan Minor Mixed";id++;
  scales[id] = new byte[]{0, 1, 3,6,7,8,9,10};
  scalesName[id] = "SWS";
  scalesFullName[id] = "Sideways Scale";id++;
  scales[id] = new byte[]{0, 1, 3,4,7,8,10,11};
  scalesName[id] = "MGS";
  scalesFullName[id] = "Mugham Shüshtär";id++;
  scales[id] = new byte[]{0, 1, 3,4,5,7,8,10};
  scalesName[id] = "SPP";
  scalesFullName[id] = "Spanish Phrygian";id++;
  scales[id] = new byte[]{0, 1,2, 3,5,7,8,10};
  scalesName[id] = "QTO";
  scalesFullName[id] = "Quartal Octamode";id++;
  scales[id] = new byte[]{0, 1, 3,4,6,7,8,11};
  scalesName[id] = "MIS";
  scalesFullName[id] = "Mirage Scale";
  scalePagesName[10] = "Misc. 8 notes scales Page 3";
  id++;
  scales[id] = new byte[]{0, 1, 3,4,6,8,10,11};
  scalesName[id] = "MA1";
  scalesFullName[id] = "Magen Abot 1";id++;
  scales[id] = new byte[]{0, 1, 3,4,6,8,9,11};
  scalesName[id] = "MA2";
  scalesFullName[id] = "Magen Abot 2";id++;
  scales[id] = new byte[]{0, 2, 4,5,6,7,9,11};
  scalesName[id] = "ICK";
  scalesFullName[id] = "Ichikotsucho";id++;
  scales[id] = new byte[]{0, 2, 3,5,7,8,9,10};
  scalesName[id] = "RMK";
  scalesFullName[id] = "Raga Mukhari / Gregorian 1 / Dorian/Aeolian Mixed";id++;
  scales[id] = new byte[]{0, 1, 4,5,7,8,9,11};
  scalesName[id] = "RSR";
  scalesFullName[id] = "Raga Saurashtra";id++;
  scales[id] = new byte[]{0, 1, 4,5,6,7,9,11};
  scalesName[id] = "RBH";
  scalesFullName[id] = "Raga Bhatiyar";id++;
  scales[id] = new byte[]{0, 2, 3,5,7,9,10,11};
  scalesName[id] = "RMK";
  scalesFullName[id] = "Raga Mian Ki Malhar / Bahar / Sindhura";id++;
  scales[id] = new byte[]{0, 1, 4,5,6,7,8,11};
  scalesName[id] = "RRK";
  scalesFullName[id] = "Raga Ramkali";
  scalePagesName[11] = "Misc. 6 notes scales Page 1";
  id++;
  // From here on, scales with fewer than eight notes end with 12, which still counts as an entry
  // in per-degree loops.
  scales[id] = new byte[]{0, 3, 5,6,7,10,12};
  scalesName[id] = "BLS";
  scalesFullName[id] = "Blues Scale";
  id++;
  scales[id] = new byte[]{0, 2, 4,5,7,9,12};
  scalesName[id] = "SCT";
  scalesFullName[id] = "Arezzo Major Diatonic Hexachord / Scottish Hexatonic";id++;
  scales[id] = new byte[]{0, 2,4,6,9,10,12};
  scalesName[id] = "SCP";
  scalesFullName[id] = "Scriabin's Prometheus / Mystic";id++;
  scales[id] = new byte[]{0, 1, 4,6,9,10,12};
  scalesName[id] = "PMN";
  scalesFullName[id] = "Prometheus Neapolitan";id++;
  scales[id] = new byte[]{0, 1, 3,5,8,10,12};
  scalesName[id] = "RIT";
  scalesFullName[id] = "Ritsu";id++;
  scales[id] = new byte[]{0, 2, 3,6,8,11,12};
  scalesName[id] = "TK1";
  scalesFullName[id] = "Takemitsu Linea Mode 1";id++;
  scales[id] = new byte[]{0, 2, 3,6,8,10,12};
  scalesName[id] = "TK2";
  scalesFullName[id] = "Takemitsu Linea Mode 2";id++;
  scales[id] = new byte[]{0, 1, 3,5,6,10,12};
  scalesName[id] = "IWT";
  scalesFullName[id] = "Iwatochôshi / Honchoshi Plagal Form";
  scalePagesName[12] = "Misc. 6 notes scales Page 2";
  id++;
  scales[id] = new byte[]{0, 2, 5,7,9,10,12};
  scalesName[id] = "MXH";
  scalesFullName[id] = "Mixolydian Hexatonic";id++;
  scales[id] = new byte[]{0, 2, 3,5,7,10,12};
  scalesName[id] = "EK1";
  scalesFullName[id] = "Eskimo Hexatonic 1 / Minor Hexatonic";id++;
  scales[id] = new byte[]{0, 2, 4,6,8,11,12};
  scalesName[id] = "EK2";
  scalesFullName[id] = "Eskimo Hexatonic 2";id++;
  scales[id] = new byte[]{0, 2, 3,5,6,9,12};
  scalesName[id] = "PYH";
  scalesFullName[id] = "Pyramid Hexatonic";id++;
  scales[id] = new byte[]{0, 1, 3,5,6,9,12};
  scalesName[id] = "DPH";
  scalesFullName[id] = "Double-Phrygian Hexatonic";id++;
  scales[id] = new byte[]{0, 1, 4,6,7,10,12};
  scalesName[id] = "TTS";
  scalesFullName[id] = "Tritone Scale";id++;
  scales[id] = new byte[]{0, 3, 4,8,9,11,12};
  scalesName[id] = "AF3";
  scalesFullName[id] = "African Pentatonic 3";id++;
  scales[id] = new byte[]{0, 1, 2,5,6,9,12};
  scalesName[id] = "SBH";
  scalesFullName[id] = "Schoenberg Hexachord";
  scalePagesName[13] = "Pentatonic Scales";
  id++;
  scales[id] = new byte[]{0, 2, 4,7,9,12};
  scalesName[id] = "MJP";
  scalesFullName[id] = "Major Pentatonic / Ryosen";id++;
  scales[id] = new byte[]{0, 4, 5,7,11,12};
  scalesName[id] = "RYU";
  scalesFullName[id] = "Ionian Pentatonic / Ryukyu";id++;
  scales[id] = new byte[]{0, 3, 5,7,10,12};
  scalesName[id] = "mPT";
  scalesFullName[id] = "Minor Pentatonic / Blues Pentatonic / Min-Yo";id++;
  scales[id] = new byte[]{0, 2, 5,7,9,12};
  scalesName[id] = "SCP";
  scalesFullName[id] = "Scottish Pentatonic";id++;
  scales[id] = new byte[]{0, 1, 5,7,8,12};
  scalesName[id] = "SAK";
  scalesFullName[id] = "Hon-kumoi-joshi / Sakura";id++;
  scales[id] = new byte[]{0, 3, 5,8,10,12};
  scalesName[id] = "BLm";
  scalesFullName[id] = "Blues Minor / Man Gong / Minor Pentatonic Type 3";id++;
  scales[id] = new byte[]{0, 2, 5,7,10,12};
  scalesName[id] = "EGY";
  scalesFullName[id] = "Suspended Pentatonic / Egyptian";id++;
  scales[id] = new byte[]{0, 2, 4,6,9,12};
  scalesName[id] = "KUN";
  scalesFullName[id] = "Kung";
  scalePagesName[14] = "Messiaen Modes";
  id++;
  scales[id] = new byte[]{0, 2, 4,6,8,10,12};
  scalesName[id] = "M1";
  scalesFullName[id] = "Messiaen Mode 1 / Whole Tone";id++;

  scales[id] = new byte[]{0, 1, 3,4,6,7,9,10};
  scalesName[id] = "M2";
  scalesFullName[id] = "Messiaen Mode 2 / Octatonic";id++;
  scales[id] = new byte[]{0, 1, 2,3,6,7,8,9};
  scalesName[id] = "M4";
  scalesFullName[id] = "Messiaen Mode 4 rotation 3 / Tcherepnin Octatonic Mode 3";id++;
  scales[id] = new byte[]{0, 1, 2,6,7,8,12};
  scalesName[id] = "M5";
  scalesFullName[id] = "Messiaen Mode 5 Rotation 2";id++;
  scales[id] = new byte[]{0, 1, 2,4,6,7,8,10};
  scalesName[id] = "M6";
  scalesFullName[id] = "Messiaen Mode 6 Rotation 2";id++;
  scales[id] = new byte[]{0, 1, 4,5,8,9,12};
  scalesName[id] = "T2";
  scalesFullName[id] = "Augmented Inverse / Six Tones Symmetrical / Messiaen Mode 3 Truncation 2";id++;
  scales[id] = new byte[]{0, 2, 3,6,8,9,12};
  scalesName[id] = "T5";
  scalesFullName[id] = "Raga Neelangi / Messiaen Mode 2 Truncation 5";id++;
  scales[id] = new byte[]{0, 1, 3,6,7,9,12};
  scalesName[id] = "T4";
  scalesFullName[id] = "Raga Neelangi / Messiaen Mode 2 Truncation 4";
}//END createNaturalScales()

/**
 * Puts the eight user scales from Global at indices 114..121 and names page 15. mapAC checks index
 * 114 so that it appends no chords for these scales.
 */
public void createUserScales() {
  scalePagesName[qtyScalesPagesWOuser] = "User Scales";
  int userScalesIndex=114;
  // The Global arrays are stored as they are, not copied.
  scales[userScalesIndex] = Global.scaleUser1;
  scalesName[userScalesIndex] = "ur1";
  scalesFullName[userScalesIndex] = "User Scale 1";
  userScalesIndex++;
  scales[userScalesIndex] = Global.scaleUser2;
  scalesName[userScalesIndex] = "ur2";
  scalesFullName[userScalesIndex] = "User Scale 2";
  userScalesIndex++;
  scales[userScalesIndex] = Global.scaleUser3;
  scalesName[userScalesIndex] = "ur3";
  scalesFullName[userScalesIndex] = "User Scale 3";
  userScalesIndex++;
  scales[userScalesIndex] = Global.scaleUser4;
  scalesName[userScalesIndex] = "ur4";
  scalesFullName[userScalesIndex] = "User Scale 4";
  userScalesIndex++;
  scales[userScalesIndex] = Global.scaleUser5;
  scalesName[userScalesIndex] = "ur5";
  scalesFullName[userScalesIndex] = "User Scale 5";
  userScalesIndex++;
  scales[userScalesIndex] = Global.scaleUser6;
  scalesName[userScalesIndex] = "ur6";
  scalesFullName[userScalesIndex] = "User Scale 6";
  userScalesIndex++;
  scales[userScalesIndex] = Global.scaleUser7;
  scalesName[userScalesIndex] = "ur7";
  scalesFullName[userScalesIndex] = "User Scale 7";
  userScalesIndex++;
  scales[userScalesIndex] = Global.scaleUser8;
  scalesName[userScalesIndex] = "ur8";
  scalesFullName[userScalesIndex] = "User Scale 8";
}

/**
 * For each named scale, labels it by the pitch at index 2: 3 gives Minor, 4 gives Major and
 * anything else Unspecified, so Dorian (0,2,3,...) is Minor. It then computes the scale's interval
 * order. Unnamed indices are skipped.
 */
public void processScales() {
  for (int l = 1; l < maxScaleQty; l++) {
    if (scalesName[l] != null) {
      // Scales too short to have an index 2 get no label, but they still get an interval order.
      if (scales[l].length > 2) {
        if (scales[l][2] == 3)
          scalesMajorMinor[l] = "Minor";
        if (scales[l][2] == 4)
          scalesMajorMinor[l] = "Major";
        if (scales[l][2] != 4 && scales[l][2] != 3)
          scalesMajorMinor[l] = "Unspecified";
      }
      calculateMinimizationInterval(l);
    }
  }
}

/*sorts the transposition intervals 1..11 by the number of scale notes that leave the scale
  when transposed by that interval, fewest alterations first
*/
void calculateMinimizationInterval(int s) {
  int alterations;
  byte ind;
  byte alt;
  byte[] alterPerIntervalTable=new byte[11];//number of alterations for a move of 1..11
  byte[] sortedIntervals=new byte[11];
  boolean isInScale;
  // For each interval, counts the scale notes whose transposition is not a scale pitch modulo 12.
  for (int interval = 1; interval < 12; interval++) {
    alterations = 0;
    for (int i = 0; i < scales[s].length; i++) {
      isInScale = false;
      for (int j = 0; j < scales[s].length; j++) { //find if the transposed note matches one of the scale notes
        if ((scales[s][i] + interval - scales[s][j]) % 12 == 0)
          isInScale = true;
      }
      if (!isInScale) {
        // A trailing entry that repeats the root modulo 12 is not counted, because the root was
        // already counted at index 0. For the major scale, interval 7 moves only 11 out of the
        // scale, and interval 5 only 5.
        if (i!=scales[s].length-1 || (i==scales[s].length-1 && (scales[s][i]-scales[s][0])%12!=0)) alterations++;
      }
    }
    alterPerIntervalTable[interval-1]=(byte)alterations;
  }
  ind=0;
  // Groups intervals by alteration count 0..8, ascending within each count. For the major scale,
  // intervals 5 and 7, with one altered note each, come first and in that order.
  for(alt=0;alt<=8;alt++) {
    for(int i=0;i<11;i++) {
      if(alterPerIntervalTable[i]==alt) {
        sortedIntervals[ind]=(byte)(i+1);
        ind++;
      }
    }
  }
  // Copied into the scale's row. A count above 8, which only a list longer than eight entries can
  // reach, leaves that interval out and the trailing slots at 0.
  for(int i=0;i<11;i++) scalesSortedIntervals[s][i]=sortedIntervals[i];
}

}
