/*
 * Checks the bytes that the request classes build and the fields that the answer classes parse,
 * with every integer big-endian. A request is a 12-byte header followed by its body: a four-byte
 * id, four zero bytes and a four-byte body length. Answers are parsed from raw arrays field by
 * field. TransportedVideo is checked to keep only the JPEG that lies inside the received buffer.
 */
package com.quatenix.mobidvr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The DVR packets that the live view rests on: request bytes and the parsing of answers. */
public class PacketTest {
    /**
     * GetLength must match the count MakePacketData reports writing; a mismatch fails here, before
     * the bytes are compared.
     */
    private static byte[] make(HeaderPacket packet) {
        byte[] data = new byte[packet.GetLength()];
        assertEquals(data.length, packet.MakePacketData(data, data.length));
        return data;
    }

    /**
     * Takes ints so that values above 127, such as 0xAB, can be written; each is cut to its low
     * eight bits.
     */
    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) b[i] = (byte) values[i];
        return b;
    }

    @Test
    public void requestsCarryTheirIdAndBody() {
        // A request without a body is just the header, with a body length of 0.
        assertArrayEquals(bytes(0x0B, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0), make(new Cmd_Req_HWInfo()));
        assertArrayEquals(bytes(0x0B, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0), make(new Cmd_Req_OSInfo()));
        assertArrayEquals(bytes(0x0B, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0, 0), make(new Cmd_Req_ProtoVer()));

        Cmd_Req_Login login = new Cmd_Req_Login();
        login._UserID = "admin";
        login._Password = "pw";
        login._oemInfo = View_Channel._DEF_OEM_CODE;
        // The 12-byte login body is a two-byte length plus the user id (2 + 5), the same for the
        // password (2 + 2), and one byte for the OEM code.
        assertArrayEquals(bytes(0x0B, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 12,
                0, 5, 'a', 'd', 'm', 'i', 'n', 0, 2, 'p', 'w', 1), make(login));

        Cmd_Req_OpenCH open = new Cmd_Req_OpenCH();
        open._ChannelNo = 2;
        open._AccessMode = Cmd_Req_OpenCH.LIVEMODE;
        open._VideoType = Cmd_Req_OpenCH.JPEGTYPE;
        open._VODInitialDate = 20261210;
        // The 11-byte open body is the channel, two zero bytes for this mode and type, the four
        // bytes of _VODInitialDate (0x0135295A is 20261210), and four zero bytes.
        assertArrayEquals(bytes(0x0B, 1, 0, 3, 0, 0, 0, 0, 0, 0, 0, 11,
                2, 0, 0, 0x01, 0x35, 0x29, 0x5A, 0, 0, 0, 0), make(open));

        Cmd_Req_CloseCH close = new Cmd_Req_CloseCH();
        close._ChannelNo = 15;
        assertArrayEquals(bytes(0x0B, 1, 0, 4, 0, 0, 0, 0, 0, 0, 0, 1, 15), make(close));

        Cmd_Req_PTZCommand ptz = new Cmd_Req_PTZCommand();
        ptz._ChannelNo = 3;
        ptz._Cmd = View_Channel.PTZ_CONTROL_IRIS_CLOSE;
        // Channel 3, then the command byte.
        assertArrayEquals(bytes(0x0B, 3, 0, 1, 0, 0, 0, 0, 0, 0, 0, 2, 3, 14), make(ptz));
    }

    @Test
    public void answersAreParsedBigEndian() {
        HeaderPacket header = new HeaderPacket();
        // Each header field is a big-endian int, so the last four bytes 0x00000102 give an
        // appended length of 258.
        header.ParseData(bytes(0xAB, 1, 0, 1, 0xF0, 1, 0, 3, 0, 0, 0x01, 0x02));
        assertEquals(PacketIdentifier.ID_ANS_LOGIN, header._Protocol_ID);
        assertEquals(ErrorCode.VG_ERR_WRONG_PSWD, header._Result);
        assertEquals(258, header._AppendedDataLen);

        Cmd_Ans_HWInfo hw = new Cmd_Ans_HWInfo();
        hw.ParseData(bytes(11, 16));
        assertEquals(View_Channel.HW_TYPE_STL_IPC, hw._HWType);
        assertEquals(16, hw._CameraCount);

        Cmd_Ans_ProtoVer ver = new Cmd_Ans_ProtoVer();
        ver.ParseData(bytes(2, 0, 3, 3));
        // The bytes 2, 0, 3, 3 combine as 2*1000 + 0*100 + 3*10 + 3 = 2033.
        assertEquals(View_Channel.PROTO_VER_STL_IPC_MERGE,
                ver._byRelease * 1000 + ver._byMajor * 100 + ver._byMinor * 10 + ver._byRevision);

        Cmd_Ans_Login login = new Cmd_Ans_Login();
        // Four big-endian masks, so 0xF0 0 0 0 gives 0xF0000000; the eight trailing zero bytes are
        // not checked.
        login.ParseData(bytes(0xF0, 0, 0, 0, 0x80, 0, 0, 1, 0x40, 0, 0, 0, 0x20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        assertEquals(0xF0000000, login._Mask_Camera);
        assertEquals(0x80000001, login._Mask_PTZ);
        assertEquals(0x40000000, login._Mask_Permission);
        assertEquals(0x20000000, login._Mask_Function);
    }

    /** A frame body: channel, type, width, height, date, time, length, 11 skipped bytes, then the JPEG. */
    private static byte[] frame(int length, int jpegBytes, int bufferSize) {
        byte[] body = new byte[bufferSize];
        // The head is 18 bytes: 0x0160 = 352 wide, 0x00F0 = 240 high, then two four-byte stamps
        // and the length, whose shifts bytes() cuts to one byte each. The JPEG therefore starts at
        // 18 + 11 = 29.
        byte[] head = bytes(1, 0, 0x01, 0x60, 0, 0xF0, 0x01, 0x35, 0x29, 0x5A, 0, 0x02, 0x0D, 0xE2,
                length >>> 24, length >>> 16, length >>> 8, length);
        System.arraycopy(head, 0, body, 0, head.length);
        // Filling the JPEG with 1, 2, 3 and so on shows which bytes were kept; everything after
        // them stays 0.
        for (int i = 0; i < jpegBytes; i++) body[head.length + 11 + i] = (byte) (i + 1);
        return body;
    }

    @Test
    public void videoFrameKeepsTheJpegAfterTheSkippedBytesWithinTheBuffer() {
        TransportedVideo video = new TransportedVideo();
        // Length 14 is the 11 skipped bytes plus 3 JPEG bytes, ending exactly at the end of the
        // 32-byte buffer.
        assertTrue(video.ParseData(frame(11 + 3, 3, 18 + 11 + 3)));
        assertEquals(1, video._AccessChanelNo);
        assertEquals(352, video._VideoWidth);
        assertEquals(240, video._VideoHeight);
        assertEquals(20261210, video._VideoDate);
        assertEquals(134626, video._VideoTime);
        assertEquals(3, video._VideoDataLen);
        assertArrayEquals(bytes(1, 2, 3), video._VideoData);

        // Refused: a length of 11 leaves no JPEG, a length of 15 would end one byte past the
        // 32-byte buffer, and a length of -5 is negative.
        assertFalse(new TransportedVideo().ParseData(frame(11, 0, 64)));
        assertFalse(new TransportedVideo().ParseData(frame(11 + 4, 3, 18 + 11 + 3)));
        assertFalse(new TransportedVideo().ParseData(frame(-5, 0, 64)));
    }
}
