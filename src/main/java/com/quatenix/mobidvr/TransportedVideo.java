/*
 * Decodes one video packet: an 18-byte header followed by a payload. The header holds channel,
 * type, width, height, date, time and data length. ParseData reads the header fields in that
 * order, then copies the payload, minus its first 11 bytes, into _VideoData. Clear releases the
 * payload buffer.
 */
package com.quatenix.mobidvr;

public class TransportedVideo extends HeaderPacket {

    public byte _AccessChanelNo;
    public byte _VideoType;
    public short _VideoWidth;
    public short _VideoHeight;
    public int _VideoTime;
    public int _VideoDate;
    /**
     * After a successful parse this is the length of _VideoData, not the length field read from
     * the packet.
     */
    public int _VideoDataLen;
    public byte[] _VideoData;

    public TransportedVideo() {
        // -1 marks channel and type as not yet parsed.
        this._AccessChanelNo = -1;
        this._VideoType = -1;
        this._VideoWidth = 0;
        this._VideoHeight = 0;
        this._VideoTime = 0;
        this._VideoDate = 0;
        this._VideoDataLen = 0;
    }

    @Override
    public boolean ParseData(byte[] parseData) {
        boolean bRes = false;
        int pos = 0;

        // Header fields are written as they are read, so they change even when the method later
        // returns false.
        this._AccessChanelNo = parseData[pos++];
        this._VideoType = parseData[pos++];
        this._VideoWidth = ByteArrayUtil.byteArrayToShort(parseData, pos);
        pos += 2;
        this._VideoHeight = ByteArrayUtil.byteArrayToShort(parseData, pos);
        pos += 2;
        this._VideoDate = ByteArrayUtil.byteArrayToInt(parseData, pos);
        pos += 4;
        this._VideoTime = ByteArrayUtil.byteArrayToInt(parseData, pos);
        pos += 4;
        this._VideoDataLen = ByteArrayUtil.byteArrayToInt(parseData, pos);
        pos += 4;

        // the first 11 bytes of the payload are skipped
        if (this._VideoDataLen > 11
                && this._VideoDataLen - 11 <= parseData.length - (pos + 11)) {
            // Example: a length field of 111 needs parseData.length of at least 18 + 11 + 100 =
            // 129; 100 bytes are then copied from offset 29 and _VideoDataLen becomes 100.
            this._VideoData = new byte[this._VideoDataLen-11];
            System.arraycopy(parseData, pos+11, this._VideoData, 0, this._VideoDataLen - 11);
            this._VideoDataLen -= 11;
            bRes = true;
        }


        // On false, _VideoData keeps whatever the previous parse or Clear left in it.
        return bRes;
    }

    @Override
    public void Clear()
    {
        // Only the payload is released; header fields keep their last parsed values.
        this._VideoData = null;
    }
}
