/*
 * Native calls that cut a time range into a new file and read a file's duration.
 */
package com.youku.paike.jni;

public class VideoCliper {
    static {
        try {
            System.loadLibrary("videocut");
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public static native int clip(String infile, String outfile, int starttime,
            int endtime);

    public static native int getDuration(String infile);
}
