/*
 * Static helpers for an upload module: recursive file deletion, turning a second count into a
 * clock string, toggling the soft keyboard, counting characters that encode to three bytes, regex
 * checks on input text, and a minute-precision timestamp. The methods do not call one another; the
 * only shared state is the static date formatters, which getDateTimeTitle reads through SDF2.
 */
package com.youku.upload.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YoukuUtil {
    public static String[] timeFormat;
    public static String[] timeFormat_cometopaike;
    public static final int FILTER_ALL_APP = 0;
    public static final int FILTER_SYSTEM_APP = 1;
    public static final int FILTER_THIRD_APP = 2;
    public static final int FILTER_SDCARD_APP = 3;
    /**
     * Calendar units in seconds with fixed lengths: a year is 360 days (360 × 86400) and a month
     * is 30 days (30 × 86400).
     */
    public static final long YEAR = 31104000;
    public static final long MONTH = 2592000;
    public static final long DAY = 86400;
    public static final long HOUR = 3600;
    public static final long MINUTE = 60;
    public static final long SECOND = 1;
    public static SimpleDateFormat SDF = new SimpleDateFormat("yyMMdd_HHmmss_SSS", java.util.Locale.SIMPLIFIED_CHINESE);
    public static SimpleDateFormat SDF1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.SIMPLIFIED_CHINESE);
    public static SimpleDateFormat SDF2 = new SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.SIMPLIFIED_CHINESE);
    public static SimpleDateFormat SDF3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS", java.util.Locale.SIMPLIFIED_CHINESE);

    /**
     * Empties a directory depth-first before deleting it, because deleting a directory that still
     * has entries does not succeed.
     */
    public static void deleteFile(File f) {
        if (f.exists()) {
            if (f.isFile()) {
                f.delete();
            } else if (f.isDirectory()) {
                File delFile[] = f.listFiles();
                for (int i = 0; i < delFile.length; i++) {
                    deleteFile(delFile[i]);
                }
            }
            f.delete();
        }
    }

    /**
     * Splits whole seconds into hours, minutes and seconds and drops the hour field when it is
     * zero; 3725 gives 1 h, 2 min, 5 s, so "01:02:05", while 125 gives "02:05".
     */
    public static String formatDuration(long second) {
        long hour = 0;
        long minute = 0;
        if (second >= 3600) {
            hour = second / 3600;
        }

        if (second - hour * 3600 >= 60) {
            minute = (second - 3600 * hour) / 60;
        }

        if (hour == 0) {
            return String.format("%1$02d:%2$02d", minute, second - hour * 3600 - 60 * minute);
        } else {
            return String.format("%1$02d:%2$02d:%3$02d", hour, minute, second - hour * 3600 - 60 * minute);
        }


    }

    /**
     * Toggles the keyboard, so it shows when hidden and hides when shown.
     */
    public static void openSoftInput(Context mContext) {
        ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }


    /**
     * 获取中文字符个数
     *
     * @param str
     * @return
     */
    public static int getChineseCharCount(String str) {
        String tempStr, strNew;
        int count = 0;
        for (int i = 0; i < str.length(); i++) {
            tempStr = String.valueOf(str.charAt(i));
            // A character counts as one only if its default-charset encoding is exactly three
            // bytes, as common CJK characters are in UTF-8.
            strNew = tempStr.getBytes().length == 3 ? tempStr : "";
            count += strNew.length();
        }
        return count;
    }

    /**
     * 判断是否只由数字和空白字符组成
     *
     * @param str
     * @return
     */
    public static boolean isNumberWhitespace(String str) {
        // matches() must cover the whole string, and "+" needs at least one character, so an empty
        // string returns false.
        Pattern pattern = Pattern.compile("^[\\d\\s]+$");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    public static boolean checkPassword(String passwordStr) {
        // Returns false on the first character outside ASCII letters and digits; an empty string
        // has none and passes.
        Pattern p = Pattern.compile("[^0-9a-zA-Z]+");
        Matcher m = p.matcher(passwordStr);
        if (m.find()) {
            return false;
        } else {
            return true;
        }
    }

    public static String getDateTimeTitle() {
        Date currentTime = new Date();
        String dateStr = SDF2.format(currentTime);
        return dateStr;

    }


}
