/*
 * Parses a video answer: channel and type bytes, big-endian width and height shorts, a date int, a
 * time int and a length int, 18 bytes in all, followed by frame data.
 */
package com.quatenix.mobidvr;

public class Cmd_Ans_Video extends HeaderPacket {
	
	public byte _AccessChanelNo = -1;
	public byte _VideoType = -1;
	public short _VideoWidth = 0;
	public short _VideoHeight = 0;
	public int _VideoTime = 0;
	public int _VideoDate = 0;
	
	public int _VideoDataLen = 0;
	public byte[] _VideoData;
	
	@Override
	public boolean ParseData(byte[] PacketData) {
		boolean bRes = false;
		int pos = 0;
		_AccessChanelNo = PacketData[pos]; pos += 1;
		_VideoType = PacketData[pos]; pos += 1;
		_VideoWidth = ByteArrayUtil.byteArrayToShort(PacketData, pos); pos += 2;
		_VideoHeight = ByteArrayUtil.byteArrayToShort(PacketData, pos); pos += 2;
		_VideoDate = ByteArrayUtil.byteArrayToInt(PacketData, pos); pos += 4;
		_VideoTime = ByteArrayUtil.byteArrayToInt(PacketData, pos); pos += 4;
		_VideoDataLen = ByteArrayUtil.byteArrayToInt(PacketData, pos); pos += 4;
		
		// The stated length must exceed 11 and fit in what follows the 18-byte prefix; otherwise
		// nothing is copied and false is returned.
		if( _VideoDataLen > 11 && _VideoDataLen <= PacketData.length - pos ) {
			_VideoData = new byte[_VideoDataLen - 11];
			// The first 11 bytes after the length field are skipped: a stated length of 111 copies
			// 100 bytes from index 29, and _VideoDataLen becomes 100.
			System.arraycopy(PacketData, pos+11, _VideoData, 0, _VideoDataLen - 11);
			_VideoDataLen = _VideoDataLen - 11;
			bRes = true;
		}
		
		return bRes;
	}

	@Override
	public void Clear() {
		_VideoData = null; 
	}
}
