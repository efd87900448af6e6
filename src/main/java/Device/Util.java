package Device;

/**
 * Hex helpers for the controller messages. toByte and ByteToHexStringNoSpace are inherited from
 * processing.core.Util.
 */
public class Util extends processing.core.Util {

	// "F0" gives {(byte)0xF0}; two hex digits per byte, no spaces
	public static byte[] HexStringToByte(String hex)
	{
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	public static int charToAsciiCode(char c)
	{
		return (int) c;
	}

	// Two uppercase digits, zero-padded, e.g. 5 gives "05"
	public static String intToHex(int value)
	{
		return String.format("%02X", value);
	}
}
