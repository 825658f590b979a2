package com.tencent.tauth;

/**
 * Stand-in for the QQ open SDK's error (the real SDK can't be had here). The stand-in reports
 * none, so it carries nothing.
 */
public class UiError {
}
