/*
 * Starts the camera screen from any context, either the camera activity or a class the caller
 * chooses. Each launch builds an explicit intent, marks it as started from here, attaches the
 * caller's bundle if there is one, and starts it. A null context makes every launch a no-op. Any
 * failure while building or starting the intent is caught and printed instead of thrown.
 */
package com.youku.paike.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class CameraLauncher {

    /**
     * Public key under which the caller's bundle travels inside the intent extras.
     */
    public static final String KEY_CAMERA_EXTRA = "key_camera_extra";
    /**
     * Always put as true by this launcher, so the target can tell a launch from here apart from
     * one made some other way.
     */
    static final String KEY_CAMERA_LAUNCHER_INNER_LAUNCH = "key_camera_launcher_inner_launch";
    static final String KEY_CAMERA_LAUNCHER_TARGET_INTENT = "key_camera_launcher_target_intent";

    /**
     * launch
     * 
     * @param context
     *            所需的From Context 一般为Activity.this，如果是Application用 则需增加Intent
     *            flag:Intent.ADD_FLAGS(Intent.FLAG_ACTIVITY_NEW_TASK);
     */
    public static void launch(Context context) {
        // Delegates with no bundle, so the intent carries only the inner-launch marker.
        launch(context, null);
    }

    /**
     * launch
     * 
     * @param context
     *            所需的From Context 一般为Activity.this，如果是Application用 则需增加Intent
     *            flag:Intent.ADD_FLAGS(Intent.FLAG_ACTIVITY_NEW_TASK);
     * @param extra
     *            启动参数Bundle
     * @param targetClass
     *            目标Class
     */
    public static void launch(Context context, Bundle extra, Class<?> targetClass) {
        if (context != null) {
            try {
                boolean isActivityContext = (context instanceof Activity);
                if (Config.DEBUG_MODE_OPENED) {
                    CameraUtil.L("CameraLauncher launch isActivityContext = "
                            + isActivityContext);
                }
                Intent intent = new Intent(context, targetClass);
                // Starting an activity from a non-Activity context such as the application
                // requires a new task, so the flag is added only in that case.
                if(!isActivityContext) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                intent.putExtra(KEY_CAMERA_LAUNCHER_INNER_LAUNCH, true);
                // A null bundle is left out, so the target finds nothing under the key.
                if (extra != null) {
                    intent.putExtra(KEY_CAMERA_EXTRA, extra);
                }
                context.startActivity(intent);
                if (Config.DEBUG_MODE_OPENED) {
                    CameraUtil.L("CameraLauncher launch success");
                }
            } catch (Exception e) {
                // Errors never reach the caller; only the debug log and the stack trace show that
                // nothing started.
                if (Config.DEBUG_MODE_OPENED) {
                    CameraUtil.L("CameraLauncher launch failure");
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * launch
     * 
     * @param context
     *            所需的From Context 一般为Activity.this，如果是Application用 则需增加Intent
     *            flag:Intent.ADD_FLAGS(Intent.FLAG_ACTIVITY_NEW_TASK);
     * @param extra
     *            启动参数Bundle
     */
    public static void launch(Context context, Bundle extra) {
        if (context != null) {
            try {
                boolean isActivityContext = (context instanceof Activity);
                if (Config.DEBUG_MODE_OPENED) {
                    CameraUtil.L("CameraLauncher launch isActivityContext = "
                            + isActivityContext);
                }
                // Same steps as the three-argument launch, with the camera activity as the fixed
                // target.
                Intent intent = new Intent(context, CameraActivity.class);
                if(!isActivityContext) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                intent.putExtra(KEY_CAMERA_LAUNCHER_INNER_LAUNCH, true);
                if (extra != null) {
                    intent.putExtra(KEY_CAMERA_EXTRA, extra);
                }
                context.startActivity(intent);
                if (Config.DEBUG_MODE_OPENED) {
                    CameraUtil.L("CameraLauncher launch success");
                }
            } catch (Exception e) {
                if (Config.DEBUG_MODE_OPENED) {
                    CameraUtil.L("CameraLauncher launch failure");
                }
                e.printStackTrace();
            }
        }
    }

}
