/*
 * Reads a hardware answer: a hardware-type byte at index 0 and a camera-count byte at index 1 of
 * the given array.
 */
package com.quatenix.mobidvr;

public class Cmd_Ans_HWInfo extends HeaderPacket {

	public byte _HWType = -1;
	public byte _CameraCount = -1;
	
	@Override
	public void Clear() {
		
	}

	@Override
	public boolean ParseData(byte[] PacketData) {
		int pos = 0;
		_HWType = PacketData[pos]; pos += 1;
		_CameraCount = PacketData[pos]; pos += 1;
		return true;
	}
}
