/*
 * Static helpers for the app's screens: number, file-size and duration formatting, relative-time
 * labels, keyboard and screen-metric lookups, tips shown through one shared Toast, recursive file
 * deletion, and opening videos. Most helpers reach resources through PaiKeApp.get() instead of a
 * passed Context, so the application object must exist before they run, including when the class
 * first loads and builds mToast. Both relative-time methods share the lazily loaded timeFormat
 * array. The player lookup works in steps: getSystemPlayerClassName asks the package manager for
 * activities that view video, narrows installed apps to system ones through queryFilterAppInfo,
 * and returns the first activity that belongs to one of them.
 */
package com.youku.paike.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.yk.heplus.core.MainThread;
import com.youku.androidlib.utils.YkUtils;
import com.youku.paike.PaiKeApp;
import com.youku.paike.PaiKeEnv;
import com.youku.paike.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class PKUtils {
    /** 所有应用程序 */
    public static final int FILTER_ALL_APP = 0;
    /** 系统应用程序 */
    public static final int FILTER_SYSTEM_APP = 1;
    /** 第三方应用程序 */
    public static final int FILTER_THIRD_APP = 2;
    /** 安装到SDCard里的应用程序 */
    public static final int FILTER_SDCARD_APP = 3;

    /**
     * Unit suffixes read lazily from R.array.time_array by both convertTime methods; indices 0 to
     * 5 are used for year, month, day, hour, minute and second, so the array needs at least six
     * entries.
     */
    public static String[] timeFormat = null;

    /**
     * Lengths in seconds; a month is taken as 30 days and a year as 12 such months, 360 days or
     * 31,104,000 seconds, so the labels are approximate.
     */
    public static final long YEAR = 3600 * 24 * 30 * 12;

    public static final long MONTH = 3600 * 24 * 30;

    public static final long DAY = 3600 * 24;

    public static final long HOUR = 3600;

    public static final long MINUTE = 60;

    public static final long SECOND = 1;

    /**
     * One Toast reused by every showTips call; it is built when the class loads, so PaiKeApp.get()
     * must already return the application by then.
     */
    public static final Toast mToast = new Toast(PaiKeApp.get());

    /**
     * Shortens a count for display. With a Chinese default language, values above 10,000 and above
     * 100,000,000 are divided and given the ten-thousand or hundred-million string; otherwise
     * values above 1,000 and 1,000,000 get k and m. Example: 123456 in Chinese becomes 12.3 plus
     * the ten-thousand string, and 2500 in English becomes 2.5k.
     */
    public static String convertCount(int num) {
        String result = "0";
        boolean isChina = false;
        NumberFormat nf = NumberFormat.getInstance(Locale.CHINA);

        // Only the language code is checked, so every zh region takes the Chinese branch.
        if ("zh".equals(Locale.getDefault().getLanguage().toLowerCase()))
            isChina = true;

        if (isChina) {
            if (num > 100000000) {
                double wan = (double) num / 100000000.00;
                DecimalFormat df = new DecimalFormat("#0.0");
                result = df.format(wan) + PaiKeApp.get().getString(R.string.one_hundred_million);
            } else if (num > 10000) {
                double tenthousand = (double) num / 10000.00;
                DecimalFormat df = new DecimalFormat("#0.0");
                result = df.format(tenthousand) + PaiKeApp.get().getString(R.string.ten_thousand);
            } else {
                result = nf.format(num);
            }
        } else {
            if (num > 1000000) {
                double m = (double) num / 1000000.00;
                DecimalFormat df = new DecimalFormat("#0.0");
                result = df.format(m) + "m";
            } else if (num > 1000) {
                double k = (double) num / 1000.00;
                DecimalFormat df = new DecimalFormat("#0.0");
                result = df.format(k) + "k";
            } else {
                result = nf.format(num);
            }
        }
        return result;
    }

    /**
     * 四舍五入格式化文件大小的提示，如无文件为“0KB”，提示最小的KB
     *
     * @param fileSize 文件大小，如果单位为B
     * @return 保留小数点后1位格式化后的字符串，例如：1GB（1.0GB、1.1GB、1.2GB .. 1.9GB）
     */
    public static String formatFileSize(long fileSize) {
        // Truncates to whole KB first, so anything under 1024 bytes reports 0KB. Example:
        // 1,572,864 bytes is 1536 KB, which passes the 1024 KB threshold and becomes 1.5MB; the
        // 0x100000 KB threshold is 1 GB.
        long fileSizeKB = (long) (fileSize / 1024);

        String fileSizeStr;

        if (fileSizeKB >= 0x100000) {
            // Rounded half-up to one decimal and printed with the float's default text form, so
            // exactly 2 GB shows as 2.0GB.
            float f = new BigDecimal(fileSizeKB / 1024f / 1024f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            fileSizeStr = f + "GB";
        } else if (fileSizeKB >= 0x400) {
            float f = new BigDecimal(fileSizeKB / 1024f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            fileSizeStr = f + "MB";
        } else {
            fileSizeStr = fileSizeKB + "KB";
        }

        return fileSizeStr;
    }

    /**
     * @param second 视频播放时间
     * @return 00:00:00 or 00:00
     */
    public static String formatVideoDuration(long second) {
        // Splits seconds into hours and minutes; the hour field appears only from 3600 upward.
        // Example: 3725 gives hh=1, mm=2 and 5 left over, printed 01:02:05, while 125 prints
        // 02:05.
        long hh = 0;
        long mm = 0;

        if (second >= 3600) {
            hh = second / 3600;
        }

        if (second - hh * 3600 >= 60) {
            mm = (second - hh * 3600) / 60;
        }

        if (hh == 0) {
            return String.format("%1$02d:%2$02d", mm, second - hh * 3600 - mm * 60);
        }

        return String.format("%1$02d:%2$02d:%3$02d", hh, mm, second - hh * 3600 - mm * 60);
    }

    public static String formatDurationToString(double duration_temp) {
        // 默认duration_temp是按照秒计算的
        long duration_s = Math.round(duration_temp);
        // The input is rounded to the nearest second before splitting, so 59.6 becomes 60 and
        // prints 01:00, and 3661.4 becomes 3661 and prints 01:01:01. Hours of 100 or more print in
        // full.
        int hours = (int) (duration_s / 3600);
        int rem = (int) (duration_s % 3600);
        int minutes = rem / 60;
        int seconds = rem % 60;
        // 分、秒始终显示两位，小时只在大于0时显示
        String hours_string = "";
        String minutes_string = "";
        String seconds_string = "";

        if (hours > 0) {
            if (hours < 10) {
                hours_string = "0" + hours + ":";
            } else {
                hours_string = hours + ":";
            }
        }
        if (minutes > 0) {
            if (minutes < 10) {
                minutes_string = "0" + minutes + ":";
            } else {
                minutes_string = minutes + ":";
            }
        } else {
            minutes_string = "00:";
        }
        if (seconds > 0) {
            if (seconds < 10) {
                seconds_string = "0" + seconds;
            } else {
                seconds_string = seconds + "";
            }
        } else {
            seconds_string = "00";
        }
        return hours_string + minutes_string + seconds_string;

    }


    /**
     * 评论上时间
     *
     * @param time 过去的时间，单位为秒
     */
    public static String convertTime_comment(String time) {
        // Loads the unit strings once into the shared timeFormat, which convertTime also reads.
        if (timeFormat == null)
            timeFormat = PaiKeApp.get().getResources().getStringArray(R.array.time_array);

        // The argument is a Unix time in seconds as text; Long.valueOf throws
        // NumberFormatException on non-numeric input. The gap to now picks the largest unit that
        // fits at least once, e.g. a gap of 90,000 seconds is one DAY and returns 1 followed by
        // timeFormat[2].
        long pastTime = Long.valueOf(time);
        long nowTime = System.currentTimeMillis() / 1000;
        long range = nowTime - pastTime;

        if (range < 0) {
            // 如果出现负数，时间错乱，显示为0秒
            return "0" + timeFormat[5];
        } else if (range / YEAR >= 1) {
            return (int) (range / YEAR) + timeFormat[0];
        } else if (range / MONTH >= 1) {
            return ((int) range / MONTH) + timeFormat[1];
        } else if (range / DAY >= 1) {
            return ((int) range / DAY) + timeFormat[2];
        } else if (range / HOUR >= 1) {
            return (int) range / HOUR + timeFormat[3];
        } else if (range / MINUTE >= 1) {
            return ((int) range / MINUTE) + timeFormat[4];
        } else if (range / SECOND >= 1) {
            return ((int) range / SECOND) + timeFormat[5];
        } else if (range / SECOND < 1) {
            return "0" + timeFormat[5];
        } else {
            return "";
        }
    }

    /**
     * Same unit selection as convertTime_comment, but the past time is an int of seconds; a gap of
     * exactly 0 matches none of the branches and returns an empty string.
     */
    public static String convertTime(int time) {
        if (timeFormat == null)
            timeFormat = PaiKeApp.get().getResources().getStringArray(R.array.time_array);

        long pastTime = Long.valueOf(time);
        long nowTime = System.currentTimeMillis() / 1000;
        long range = nowTime - pastTime;

        if (range < 0) {
            // 如果出现负数，时间错乱，显示为0秒
            return "0" + timeFormat[5];
        } else if (range / YEAR >= 1) {
            return (int) (range / YEAR) + timeFormat[0];
        } else if (range / MONTH >= 1) {
            return ((int) range / MONTH) + timeFormat[1];
        } else if (range / DAY >= 1) {
            return ((int) range / DAY) + timeFormat[2];
        } else if (range / HOUR >= 1) {
            return (int) range / HOUR + timeFormat[3];
        } else if (range / MINUTE >= 1) {
            return ((int) range / MINUTE) + timeFormat[4];
        } else if (range / SECOND >= 1) {
            return ((int) range / SECOND) + timeFormat[5];
        } else {
            return "";
        }
    }

    /**
     * Toggles the soft keyboard through the input method service, so it shows the keyboard when
     * hidden and hides it when already shown.
     */
    public static void openSoftInput(Context mContext) {
        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 强制隐藏键盘
     */
    public static void hideSoftKeyBoard(Activity context) {
        // The window token comes from the focused view, so with nothing focused the keyboard is
        // left as it is.
        if (context.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static int getScreenRealWidth() {
        return YkUtils.getScreenRealWidth(PaiKeApp.get());
    }

    public static int getScreenRealHeight() {
        return YkUtils.getScreenRealHeight(PaiKeApp.get());
    }

    /**
     * 获取状态栏高度，失败时返回0
     */
    public static int getStatusHeight() {
        // Reads the status_bar_height id by reflection from the platform's internal dimen class
        // and resolves it to pixels; any failure along the way is printed and 0 is returned.
        int statusbar = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            int x = Integer.parseInt(c.getField("status_bar_height").get(obj).toString());
            statusbar = PaiKeApp.get().getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return statusbar;
    }

    public static int getNavigationBarHeight() {
        Resources resources = PaiKeApp.get().getResources();
        // Looked up by name in the android package at run time, because the id is not a public
        // constant.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int height = resources.getDimensionPixelSize(resourceId);
        return height;
    }

    /**
     * The +0.5 rounds positive results to the nearest pixel, e.g. 7 dp at density 1.5 is 10.5, and
     * adding 0.5 gives 11.
     */
    public static int dip2px(float dipValue) {
        float scale = PaiKeApp.get().getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Inverse of dip2px with the same rounding, e.g. 11 px at density 1.5 is 7.33, which gives 7.
     */
    public static int px2dip(float pxValue) {
        float scale = PaiKeApp.get().getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static ProgressDialog getHoloProgressDialog(Context context) {
        ProgressDialog progressDialog = null;
        // THEME_HOLO_LIGHT exists from API 11, so older versions fall back to the default dialog
        // theme.
        if (Build.VERSION.SDK_INT >= 11) {
            progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
        } else {
            progressDialog = new ProgressDialog(context);
        }
        return progressDialog;
    }

    public static void showTips(int stringId) {
        String tips = PaiKeApp.get().getString(stringId);
        showTips(tips);
    }

    /**
     * formatArgs fill the resource's format placeholders before the text is shown.
     */
    public static void showTips(int stringId, Object... formatArgs) {
        String tips = PaiKeApp.get().getString(stringId, formatArgs);
        showTips(tips);
    }

    public static void showTips(final String tipsString) {
        // The Toast is configured and shown inside a Runnable passed to MainThread.runLater, not
        // on the caller's stack.
        MainThread.runLater(new Runnable() {

            @Override
            public void run() {
                // The first tip inflates the custom layout and sets top gravity and short duration
                // on the shared Toast; later tips only swap the text in that same view, so all
                // tips share one Toast and one view.
                if (mToast.getView() == null) {
                    mToast.setGravity(Gravity.TOP, 0, 0);
                    mToast.setDuration(Toast.LENGTH_SHORT);
                    
                    View v = LayoutInflater.from(PaiKeApp.get()).inflate(R.layout.general__dialog_tips, null);
                    TextView text = (TextView) v.findViewById(R.id.tips_text);
                    text.setText(tipsString);
                    // A minimum width of 9999 px stretches the tip across all the width it can
                    // take; the height is at least 44 dp converted to pixels.
                    v.setMinimumWidth(9999);
                    v.setMinimumHeight(dip2px(44));
                    mToast.setView(v);
                } else {
                    TextView tv = (TextView) mToast.getView().findViewById(R.id.tips_text);
                    tv.setText(tipsString);
                }
                mToast.show();
            }
        });
    }

    /**
     * Deletes a file or a directory tree depth-first, children before their directory, because
     * File.delete does not remove a non-empty directory. A null from listFiles, which signals an
     * I/O error, is handled like an empty directory. Results of delete are ignored, and a path
     * that is neither file nor directory is left alone.
     */
    public static void deleteFile(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }

        if (file.isDirectory()) {
            File[] childFile = file.listFiles();
            if (childFile == null || childFile.length == 0) {
                file.delete();
                return;
            }
            for (File f : childFile) {
                deleteFile(f);
            }
            file.delete();
        }
    }

    public static void go2Player(Context context, String vid) {
        // Only null is rejected here; an empty vid is still passed to the details page.
        if (vid == null) {
            Toast.makeText(context, "play error,no vid", Toast.LENGTH_SHORT).show();
        } else {
            VideoInfoUtils.startVideoInfo(context, vid);
        }
    }
    
    /**
     * @return true:路径是文件 false:路径不是文件
     */
    public static boolean playLocalVideo(Context context, String playVideo_localPath) {
        // Returns true whenever the path names an existing regular file, whatever happens
        // afterwards; a missing path or a directory returns false and shows nothing.
        boolean ret = false;
        if (new File(playVideo_localPath).isFile()) {
            Uri uri = Uri.parse(playVideo_localPath);
            boolean useSystemMediaplayer = false;

            if (useSystemMediaplayer) {
                Intent intent_play = new Intent();
                intent_play.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent_play.setAction(Intent.ACTION_VIEW);
                intent_play.setDataAndType(uri, "video/*");
                if (PaiKeEnv.systemPlayerClassInfo_Local != null) {
                    intent_play.setClassName(PaiKeEnv.systemPlayerClassInfo_Local[0], PaiKeEnv.systemPlayerClassInfo_Local[1]);
                }
                context.startActivity(intent_play);
            } else {
                PKUtils.showTips(R.string.general__local_video_unsupport);
            }
            ret = true;
        }
        return ret;
    }

    /**
     * Looks up activities that can view video, over an http URI when isNetVideo is set and a file
     * URI otherwise, and returns the first in query order whose package is a system app, as
     * {packageName, activityName}; null when none matches.
     */
    public static String[] getSystemPlayerClassName(Context context, boolean isNetVideo) {
        String[] result = null;
        List<ResolveInfo> ris = null;

        if (isNetVideo) {
            ris = getShareTargets(context);
        } else {
            ris = getShareTargets_Local(context);
        }

        // The installed-app list is fetched once and then scanned for each resolved activity.
        List<ApplicationInfo> list = queryFilterAppInfo(FILTER_SYSTEM_APP, context.getPackageManager());

        for (ResolveInfo info : ris) {
            for (ApplicationInfo ainfo : list) {
                if (ainfo.packageName.equals(info.activityInfo.packageName)) {
                    result = new String[] { info.activityInfo.packageName, info.activityInfo.name };
                    return result;
                }
            }
        }
        return null;
    }

    public static List<ResolveInfo> getShareTargets(Context context) {
        List<ResolveInfo> ret = new ArrayList<ResolveInfo>();
        Intent intent = new Intent(Intent.ACTION_VIEW, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setDataAndType(Uri.parse("http://********/*.mp4"), "video/*");
        ret = context.getPackageManager().queryIntentActivities(intent, 0);
        return ret;
    }

    public static List<ResolveInfo> getShareTargets_Local(Context context) {
        List<ResolveInfo> ret = new ArrayList<ResolveInfo>();
        // Same query over a file URI, so it finds players for local files.
        Intent intent = new Intent(Intent.ACTION_VIEW, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setDataAndType(Uri.parse("file:///********/*.mp4"), "video/*");
        ret = context.getPackageManager().queryIntentActivities(intent, 0);
        return ret;
    }

    /**
     * 通过指定的条件过滤要查询的APP信息
     *
     * @param filter 过滤条件
     * @return 符合条件的ApplicationInfo集合
     */
    private static List<ApplicationInfo> queryFilterAppInfo(int filter, PackageManager packageManager) {
        // 查询所有已经安装的应用程序
        List<ApplicationInfo> listAppcations = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        // Sorted by display name, so every filter returns its apps in that order.
        Collections.sort(listAppcations, new ApplicationInfo.DisplayNameComparator(packageManager));// 排序
        List<ApplicationInfo> appInfos = new ArrayList<ApplicationInfo>(); // 保存过滤查到的AppInfo

        switch (filter) {
        case FILTER_ALL_APP: // 所有应用程序
            appInfos.clear();
            for (ApplicationInfo app : listAppcations) {
                appInfos.add(app);
            }
            break;
        case FILTER_SYSTEM_APP: // 系统应用程序
            appInfos.clear();
            for (ApplicationInfo app : listAppcations) {
                if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    appInfos.add(app);
                }
            }
            break;
        case FILTER_THIRD_APP: // 第三方应用程序
            appInfos.clear();
            for (ApplicationInfo app : listAppcations) {
                // 非系统程序
                if ((app.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                    appInfos.add(app);
                }
                // 本来是系统程序，被用户手动更新后，该系统程序也成为第三方应用程序了
                else if ((app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                    appInfos.add(app);
                }
            }
            break;
        case FILTER_SDCARD_APP: // 安装在SDCard应用程序
            appInfos.clear();
            for (ApplicationInfo app : listAppcations) {
                if ((app.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
                    appInfos.add(app);
                }
            }
            break;
        // Any filter value other than the four constants returns null instead of an empty list.
        default:
            appInfos = null;
            break;
        }

        return appInfos;
    }

    /**
     * Encodes the bitmap as PNG in memory; PNG is lossless, so the quality of 100 has no effect.
     * When needRecycle is set the bitmap is recycled right after encoding, so the caller must not
     * draw it afterwards; the bytes are already in the stream by then.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect; the catch only satisfies the checked
            // signature.
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
