/*
 * Builds an open-channel request. After the 12-byte header come channel, access-mode and
 * video-type bytes, then the VOD start date and time as big-endian ints: 11 payload bytes and 23
 * in all.
 */
package com.quatenix.mobidvr;

public class Cmd_Req_OpenCH extends HeaderPacket {

	public static final int LIVEMODE = 0;
	public static final int VODMODE = 1;
	
	public static final int JPEGTYPE = 0;
	public static final int H264TYPE = 1;

	public byte _ChannelNo = -1;
	public byte _AccessMode = -1;
	public byte _VideoType = -1;
	public int _VODInitialDate = 0;
	public int _VODInitialTime = 0;
	
	public Cmd_Req_OpenCH() {
	}
	
	@Override
	public int GetLength() {
		return super.GetLength() + 11;
	}
	
	@Override
	public int MakePacketData(byte[] PacketData, int PacketDataLen) {
		int pos = super.GetLength();

		PacketData[pos] = _ChannelNo; pos++;
		PacketData[pos] = _AccessMode; pos++;
		PacketData[pos] = _VideoType; pos++;
		ByteArrayUtil.IntToByte(PacketData, pos, _VODInitialDate); pos += 4;
		ByteArrayUtil.IntToByte(PacketData, pos, _VODInitialTime); pos += 4;
		
		_Protocol_ID = PacketIdentifier.ID_REQ_OPENCHANNEL;
		_Result = 0;
		// Taken from pos after the payload (23 - 12 = 11), so it matches GetLength only while both
		// cover the same fields.
		_AppendedDataLen = pos - super.GetLength(); 
		super.MakePacketData(PacketData, PacketDataLen);

		return pos;
	}

}
