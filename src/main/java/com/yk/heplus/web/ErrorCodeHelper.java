/*
 * Turns numeric command error codes into the name of a CmdError constant, chosen by ordinal
 * position.
 */
package com.yk.heplus.web;

public class ErrorCodeHelper {

    public static String parseErrorCode(int errorCode) {
        CmdError[] error = CmdError.values();
        // The code is used directly as an ordinal, so the constant order is the protocol. For
        // example, 3 gives 参数错误. Negative codes and codes of 17 or more fall back to 未知错误.
        if (errorCode >= 0 && errorCode < error.length) {
            return error[errorCode].toString();
        }
        return CmdError.未知错误.toString();
    }

    public enum CmdError {
        成功,

        此功能暂不支持,

        此模式下不支持该命令,

        参数错误,

        此功能拍摄模式下无效,

        请先插上SDCard,

        SDCard无法写入,

        SDCard已满,

        无法获取到视频流,

        录入视频时间太短,

        没有缩略图,

        文件只读,

        文件错误,

        文件不存在,

        命令暂不支持,

        内存不足,

        未知错误
    }

}
