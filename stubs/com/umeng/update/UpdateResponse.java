package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK's check result (the real SDK can't be had here). The stand-in
 * never finds an update, so the result carries nothing.
 */
public class UpdateResponse {
}
