package com.quatenix.mobidvr;

public class Cmd_Req_OSInfo extends HeaderPacket {

	@Override
	public int GetLength() {
		return super.GetLength();
	}
	
	@Override
	public int MakePacketData(byte[] PacketData, int PacketDataLen) {
		// OS info command id
		_Protocol_ID = 0x0B000002;
		_Result = 0;
		_AppendedDataLen = 0;
		super.MakePacketData(PacketData, PacketDataLen);
		
		return GetLength();
	}
}
