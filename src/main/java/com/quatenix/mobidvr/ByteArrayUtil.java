/*
 * Converts big-endian byte runs at a given offset to and from ints and shorts, and copies a string
 * in as one byte per char; the packet classes use these to read and write their fields. No method
 * checks bounds, so the array must hold offset plus the value width.
 */
package com.quatenix.mobidvr;

public class ByteArrayUtil 
{
	public static int byteArrayToInt(byte[] b, int offset) 
	{
	    int value = 0;
	    for (int i = 0; i < 4; i++) {
	        int shift = (4 - 1 - i) * 8;
	        // Masking with 0xFF stops a negative byte from sign-extending: bytes 01 02 03 04 give
	        // 0x01020304, and FF FF FF FF give -1.
	        value += (b[offset + i] & 0x000000FF) << shift;
	    }
	    return value;
	}
	
	public static void IntToByte(byte[] b, int offset, int val)
	{
		b[offset + 0] = (byte)((val & 0xFF000000) >>> 24);
		b[offset + 1] = (byte)((val & 0x00FF0000) >>> 16);
		b[offset + 2] = (byte)((val & 0x0000FF00) >>>  8);
		b[offset + 3] = (byte)((val & 0x000000FF) >>>  0);
	}
	
	public static short byteArrayToShort(byte[] b, int offset) 
	{
	    short value = 0;
	    for (int i = 0; i < 2; i++) {
	        int shift = (2 - 1 - i) * 8;
	        value += (b[offset + i] & 0x00FF) << shift;
	    }
	    return value;
	}
	
	public static void ShortToByte(byte[] b, int offset, short val)
	{
		b[offset + 0] = (byte)((val & 0xFF00) >>>  8);
		b[offset + 1] = (byte)((val & 0x00FF) >>>  0);
	}
	
	public static void StringToByte(byte[] b, int offset, String str) {
		int str_len = str.length();
		for( int i = 0; i < str_len; i++) {
			b[offset + i] = (byte)str.charAt(i);
		}
	}

}
