/*
 * Shared lookup tables held as interface constants. Two tables map a pad index to a pad number and
 * to its LED code, and the others map a pitch class to key names in several spellings.
 */
package Device;

public interface Tables 
{
		   /**
		    * Indexes run in groups of four with the groups in reverse order: index 0 gives pad 13,
		    * and index 12 gives pad 1.
		    */
		   static int[] padTable = {13,14,15,16,9,10,11,12,5,6,7,8,1,2,3,4};
		   
		   /**
		    * Each entry is the matching padTable value minus one, as two-digit hex: pad 13 gives
		    * 12, which is "0C".
		    */
		   static String[] padLEDTable= {"0C","0D","0E","0F","08","09","0A","0B","04","05","06","07","00","01","02","03"};

		   /**
		    * Key names indexed by pitch class 0..11. The short forms fit a 3-character digits LCD.
		    */
		   static String[] keyScaleMajorName = {"C","Db","D","Eb","E","F","F#","G","Ab","A","Bb","B"};
		   /**
		    * Indexed by pitch class 0..11, like the major names.
		    */
		   static String[] keyScaleMinorName = {"Cm","C#m","Dm","Ebm","Em","Fm","F#m","Gm","G#m","Am","Bbm","Bm"};
		   static String[] keyScaleMinorNameFull = {"C minor","C# minor","D minor","Eb minor","E minor","F minor","F# minor","G minor","G# minor","A minor","Bb minor","B minor"};
		   static String[] keyScaleUnspecifiedName = {"C","C#","D","D#","E","F","F#","G","G#","A","A#","B"};
		   static String[] keyScaleUnspecifiedNameFull = {"C","C#","D","D#","E","F","F#","G","G#","A","A#","B"};

}
