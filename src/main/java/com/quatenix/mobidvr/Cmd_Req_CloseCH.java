/*
 * Builds a close-channel request of 13 bytes, the 12-byte header and one channel byte. The payload
 * is written first, so the appended length, 1, is known when the header is written.
 */
package com.quatenix.mobidvr;

public class Cmd_Req_CloseCH extends HeaderPacket {

	public byte _ChannelNo = -1;
	
	@Override
	public int GetLength() {
		return super.GetLength() + 1;
	}
	
	@Override
	public int MakePacketData(byte[] PacketData, int PacketDataLen) {
		int pos = super.GetLength();

		PacketData[pos] = _ChannelNo; pos++;
		
		_Protocol_ID = PacketIdentifier.ID_REQ_CLOSECHANNEL;
		_Result = 0;
		_AppendedDataLen = pos - super.GetLength();
		super.MakePacketData(PacketData, PacketDataLen);
		
		return pos;
	}

}
