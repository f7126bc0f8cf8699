/*
 * Reads a login answer as six big-endian ints from index 0 of the given array, 24 bytes in all.
 * They fill the camera, PTZ, permission and function masks and two reserved values, and Clear
 * resets all six to 0.
 */
package com.quatenix.mobidvr;

public class Cmd_Ans_Login extends HeaderPacket {

	public int _Mask_Camera = 0;
	public int _Mask_PTZ = 0;
	public int _Mask_Permission = 0;
	public int _Mask_Function = 0;
	public int _Reserve1 = 0;
	public int _Reserve2 = 0;
	
	@Override
	public void Clear() {
		_Mask_Camera = 0;
		_Mask_PTZ = 0;
		_Mask_Permission = 0;
		_Mask_Function = 0;
		_Reserve1 = 0;
		_Reserve2 = 0;
	}

	@Override
	public boolean ParseData(byte[] PacketData) {
		int pos = 0;
		_Mask_Camera = ByteArrayUtil.byteArrayToInt(PacketData, pos); pos += 4;
		_Mask_PTZ = ByteArrayUtil.byteArrayToInt(PacketData, pos); pos += 4;
		_Mask_Permission = ByteArrayUtil.byteArrayToInt(PacketData, pos); pos += 4;
		_Mask_Function = ByteArrayUtil.byteArrayToInt(PacketData, pos); pos += 4;
		_Reserve1 = ByteArrayUtil.byteArrayToInt(PacketData, pos); pos += 4;
		_Reserve2 = ByteArrayUtil.byteArrayToInt(PacketData, pos); pos += 4;
		return true;
	}

}
