/*
 * Writes debug text to the Android info log under one fixed tag.
 */
package com.yk.heplus.core;

import android.util.Log;

public class Debugger {
    public static void print( String info){
        Log.i("ykplus", "Hua..." + info);
    }
}
