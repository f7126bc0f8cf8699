/*
 * Holds one video frame's bytes, valid length, time and date.
 */
package com.quatenix.mobidvr;

public class VideoData {
    public byte[] _data;
    public int _len;
    public int _VideoTime;
    public int _VideoDate;

    public VideoData() {

    }
}
