/*
 * Builds a header-only hardware-info request with a zero result and zero appended length, then
 * writes the 12 header bytes and returns 12.
 */
package com.quatenix.mobidvr;

public class Cmd_Req_HWInfo extends HeaderPacket {

	@Override
	public int GetLength() {
		return super.GetLength();
	}
	
	@Override
	public int MakePacketData(byte[] PacketData, int PacketDataLen) {
		_Protocol_ID = PacketIdentifier.ID_REQ_HWINFO;
		_Result = 0;
		_AppendedDataLen = 0;
		super.MakePacketData(PacketData, PacketDataLen);
		
		return GetLength();
	}

}
