/*
 * Builds a PTZ request of 14 bytes: the header, then a channel byte and a command byte. The header
 * is written last with an appended length of 2, and 14 is returned.
 */
package com.quatenix.mobidvr;

public class Cmd_Req_PTZCommand extends HeaderPacket {

	public byte _ChannelNo = -1;
	public byte _Cmd = -1;
	
	@Override
	public int GetLength() {
		return super.GetLength() + 2;
	}
	
	@Override
	public int MakePacketData(byte[] PacketData, int PacketDataLen) {
		int pos = super.GetLength();

		PacketData[pos] = _ChannelNo; pos++;
		PacketData[pos] = _Cmd; pos++;
		
		_Protocol_ID = PacketIdentifier.ID_REQ_CONTROL_PTZ;
		_Result = 0;
		_AppendedDataLen = pos - super.GetLength();
		super.MakePacketData(PacketData, PacketDataLen);
		
		return pos;
	}

}
