/*
 * Base for every request and answer here: a 12-byte header of three big-endian ints, the protocol
 * ID, the result and the appended length. Subclasses extend it by overriding these methods.
 */
package com.quatenix.mobidvr;

public class HeaderPacket {

	public int _Protocol_ID = 0;
	public int _Result = 0;
	public int _AppendedDataLen = 0;
	
	public int GetLength() {
		return 4 + 4 + 4;
	}
	
	public boolean ParseData(byte[] PacketData) {
		_Protocol_ID = ByteArrayUtil.byteArrayToInt(PacketData, 0);
		_Result = ByteArrayUtil.byteArrayToInt(PacketData, 4);
		_AppendedDataLen = ByteArrayUtil.byteArrayToInt(PacketData, 8);
		return true;
	}
	
	/**
	 * Writes the header at index 0 and returns 12. Request subclasses set the three fields and
	 * call this after writing their payload.
	 */
	public int MakePacketData(byte[] PacketData, int PacketDataLen) {
		int pos = 0;
		ByteArrayUtil.IntToByte(PacketData, pos, _Protocol_ID); pos += 4;
		ByteArrayUtil.IntToByte(PacketData, pos, _Result); pos += 4;
		ByteArrayUtil.IntToByte(PacketData, pos, _AppendedDataLen); pos += 4;
		
		return pos;
	}
		
	public void Clear() {
		_Protocol_ID = 0;
		_Result = 0;
		_AppendedDataLen = 0;
	}
}
