/*
 * Parses the protocol-version answer with the same layout as the OS answer: release, major, minor
 * and revision bytes at indexes 0 to 3. Clear zeroes all four.
 */
package com.quatenix.mobidvr;

public class Cmd_Ans_ProtoVer extends HeaderPacket {

	public byte _byRelease = 0;
	public byte _byMajor = 0;
	public byte _byMinor = 0;
	public byte _byRevision = 0;
	
	@Override
	public boolean ParseData(byte[] PacketData) {
		int pos = 0;
		_byRelease = PacketData[pos]; pos += 1;
		_byMajor = PacketData[pos]; pos += 1;
		_byMinor = PacketData[pos]; pos += 1;
		_byRevision = PacketData[pos]; pos += 1;
		return true;
	}

	@Override
	public void Clear() {
		_byRelease = 0;
		_byMajor = 0;
		_byMinor = 0;
		_byRevision = 0;
	}

}
