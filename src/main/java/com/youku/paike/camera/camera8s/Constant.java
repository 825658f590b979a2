/*
 * Shared capture settings; frameRate is mutable and may be rewritten during camera setup.
 */
package com.youku.paike.camera.camera8s;

public class Constant {
    public final static int width = 640;
    public final static int height = 480;
    public static int frameRate = 20;
    public final static int bitRate = 1024 * 1024;
}
