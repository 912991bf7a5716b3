/*
 * Static helpers that query Android system services for three things: a device identifier with
 * fallbacks, whether this app's package owns the top task, and whether a given service class of
 * this package is running. Each call reads the current system state, and nothing is cached.
 */
package com.mivitra.taxi.library.util;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.List;

public class DeviceUtils {

    /**
     * Fallback order is the telephony ID, then Build.SERIAL, then a fixed error text, so the
     * result is never null or empty.
     */
    public static String getDeviceId(Context context) {
        String deviceId = getTelephonyDeviceId(context);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Build.SERIAL;
            deviceId = !TextUtils.isEmpty(deviceId) ? deviceId : "Error getting deviceId";
        }
        return deviceId;
    }

    private static String getTelephonyDeviceId(Context context) {
        // Returns null unless READ_PHONE_STATE is granted, and getDeviceId treats null like an
        // empty ID.
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getDeviceId();
        }
        return null;
    }

    /**
     * check if app is visible
     */
    public static boolean isAppVisible(Context context)
    {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try{
            // Asks only for the most recent task; an empty list or any exception yields false.
            List<ActivityManager.RunningTaskInfo> allTasks = am.getRunningTasks(1);
            if(!allTasks.isEmpty())
            {
                ActivityManager.RunningTaskInfo topTask = allTasks.get(0);
                if(topTask.topActivity.getPackageName().equals(context.getPackageName()))
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }

        }catch(Exception e){
            return false;
        }
        return false;
    }

    /**
     * check if a service is running
     */
    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE requests every running service instead of a capped list.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Both the class name and the package must match, so a same-named class in another app
            // does not count.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                //check package name
                if (context.getPackageName().equals(service.service.getPackageName()))
                {
                    return true;
                }
            }
        }
        return false;
    }

}
