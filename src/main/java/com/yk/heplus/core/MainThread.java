package com.yk.heplus.core;

/**
 * The device library's name for the main-thread helper of androidlib.
 */
public class MainThread extends com.youku.androidlib.utils.MainThread {
}
