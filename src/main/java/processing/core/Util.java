/*
 * Static helpers: an int-to-byte cast with a range check, hex text from a byte array, printing
 * four note numbers as names with octaves, and reduction of a key number to its pitch class.
 */
package processing.core;

import Device.Tables;

public class Util {

	// Casting int to byte
	public static byte toByte(int pint, String variableName)
	{
		// Values outside -128..127 print an error and return 0, so a result of 0 does not tell a
		// valid 0 from a failed cast.
		if(pint>=-128 && pint<=127)
		{
			return (byte) pint;
		}
		else
		{
			System.err.println("ISSUE CASTING INT TO BYTE FOR VARIABLE "+variableName);
			return 0;
		}
	}
	
	public static String ByteToHexStringNoSpace(byte[] aByte) {
		StringBuffer sbuf = new StringBuffer(aByte.length * 2);
		for (int i = 0; i < aByte.length; i++) {
		    // Masking before the shift stops sign extension, so byte -1 gives 15 and 15 and prints
		    // "FF".
		    sbuf.append(hexDigits[(aByte[i] & 0xf0) >> 4]);
		    sbuf.append(hexDigits[aByte[i] & 0xf]);
		}
		return new String(sbuf);
	}
		
	private static char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};	

	/*
	 * DISPLAY CHORDS NOTES NAMES
	 */	
	public static void displayChordsNotesNames(byte[] pn)
	{
		String name="";
		for (int i=0;i<4;i++)
		{
			// Example: note 60 gives octave 60/12-1 = 4 and name index 0, and 3 when
			// lowOctaveNoteConvention is 1.
			int octave=(pn[i]/12)-1;
			if(Global.lowOctaveNoteConvention==1) {octave=octave-1;}
			String note=Tables.keyScaleUnspecifiedNameFull[pn[i]%12];
			name=name+note+Integer.toString(octave)+" ";
		}
		System.out.println("Name of the chords notes: "+name);
	}
	
	// remove octaves
	public static byte C0octave(int pnKey)
	{
		byte note=(byte) (pnKey%12);
		return note;
	}
}
