package com.mivitra.taxi.library.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.google.common.base.Preconditions;

import java.util.EnumSet;
import java.util.HashSet;

/**
 * Class providing utility methods to check if all requirements are fulfilled to use BluetoothLE.
 */
public class SystemRequirements {

    /**
     * Requirements on user devices for BluetoothLE to work.
     */
    public enum Requirement {
        LOCATION_PERMISSION,
        LOCATION_DISABLED
    }

    /**
     * Callback passed to SystemRequirements#check method.
     */
    public interface Callback {
        /**
         * This method is called if any of the requirements are not met.
         *
         * @param missingRequirements set of missing requirements.
         */
        public void onRequirementsMissing(EnumSet<Requirement> missingRequirements);
    }

    /**
     * This methods will check if all the necessary app configuration and user config
     * has been satisfied. If not {@see Callback#onRequirementsMissing} will be called.
     *
     * @param context for accessing resources.
     * @param callback callback for notifying about missing requirements.
     * @return true if all requirements are satisfied.
     */
    public static boolean check(
            Context context,
            Callback callback) {
        Preconditions.checkNotNull(callback, "callback == null");
        final HashSet<Requirement> missingRequirements = new HashSet<Requirement>();

        // Runtime permissions exist only from API 23 (M), so below that the permission is never
        // reported missing.
        if (!hasAnyLocationPermission(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            missingRequirements.add(Requirement.LOCATION_PERMISSION);
        }

        // Below M this always passes, because the location mode setting is checked only from M on.
        if (!isLocationServiceForBluetoothLeEnabled(context)) {
            missingRequirements.add(Requirement.LOCATION_DISABLED);
        }

        // EnumSet.copyOf throws on an empty collection, so the copy is made only when something is
        // missing. The callback therefore always gets at least one element.
        if (!missingRequirements.isEmpty()) {
            callback.onRequirementsMissing(EnumSet.copyOf(missingRequirements));
            return false;
        }

        return true;
    }

    /**
     * Method similar to {@link #check(android.content.Context, SystemRequirements.Callback)} but that will use default Activity to fulfill the
     * requirements with user interactions. Note that while starting those activities the onRequirementsMissing() callback
     * will be fired.
     *
     * @see #check(android.content.Context, SystemRequirements.Callback)
     *
     * @param activity that will be used as the base context.
     * @param listener notified with the result of the location permission request.
     * @return true if all requirements are satisfied.
     */
    public static boolean checkWithDefaultDialogs(Activity activity, RequirementsCallback.onRequestPermissionsResult listener) {
        // Reuses the shared callback and swaps in this activity and listener. Checking twice with
        // the same activity starts no second screen.
        return check(activity, RequirementsCallback.get().setActivity(activity).setListener(listener));
    }


    public static boolean isLocationServiceForBluetoothLeEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // A missing setting counts as location being off.
                return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                return false;
            }
        } else {
            return true;
        }
    }

    public static boolean hasAnyLocationPermission(Context context) {
        final int fineLocation = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        final int coarseLocation = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Either fine or coarse location is enough.
        return fineLocation == PackageManager.PERMISSION_GRANTED || coarseLocation == PackageManager.PERMISSION_GRANTED;
    }
}
