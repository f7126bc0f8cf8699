/*
 * Builds a login request: after the header come a short length and the bytes of the user ID, then
 * the same pair for the password, then one OEM byte.
 */
package com.quatenix.mobidvr;

public class Cmd_Req_Login extends HeaderPacket {

		public String _UserID;
		public String _Password;
		public byte _oemInfo;
		
		/**
		 * With user ID "admin" and password "1234" this gives 12 + 2 + 5 + 2 + 4 + 1 = 26 bytes.
		 * Both strings must be non-null.
		 */
		@Override
		public int GetLength() {
			//Format
			//short : _UserID Length
			//String : _UserID 
			//short : _Password Length
			//String : _Password 
			//byte : _oemInfo
			
			return super.GetLength() + 2 + _UserID.length() + 2 + _Password.length() +  1;
		}
		
		@Override
		public int MakePacketData(byte[] PacketData, int PacketDataLen) {
			int pos = super.GetLength();
			
			int userIDLen = _UserID.length();
			int passwordLen = _Password.length();
			
			ByteArrayUtil.ShortToByte(PacketData, pos, (short)userIDLen); pos += 2;
			// Each char becomes one byte, so the lengths written count chars.
			ByteArrayUtil.StringToByte(PacketData, pos, _UserID); pos += userIDLen;
			
			ByteArrayUtil.ShortToByte(PacketData, pos, (short)passwordLen);  pos += 2;
			ByteArrayUtil.StringToByte(PacketData, pos, _Password); pos += passwordLen;
			
			PacketData[pos] = _oemInfo; pos += 1;
			_Protocol_ID = PacketIdentifier.ID_REQ_LOGIN;
			_Result = 0;
			_AppendedDataLen = pos - super.GetLength();
			// The header goes in last, because its appended length, 14 in the example, is known
			// only after the payload is written.
			super.MakePacketData(PacketData, PacketDataLen);

			return pos;
		}

}
