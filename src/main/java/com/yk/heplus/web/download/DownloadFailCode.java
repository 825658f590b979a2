package com.yk.heplus.web.download;

/**
 * Why a task ended FAILED. NONE while it has not failed.
 */
public enum DownloadFailCode {
    NONE,
    NETWORK_ERROR,        // No answer, or the connection broke off.
    HTTP_ERROR,           // The source answered with a status other than the one asked for.
    FILE_ERROR,           // The target file could not be written.
    MD5_MISMATCH,         // The finished file does not have the md5 the request gave.
}
