/*
 * Walks the user through missing location requirements. A single shared callback, bound to a host
 * activity, starts the nested activity once per host. That activity handles one requirement on
 * each resume until none are left, then finishes. Its location permission result goes to a static
 * listener that callers register through the callback's chained setters.
 */
package com.mivitra.taxi.library.app;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.google.common.base.Preconditions;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.util.Messages;

import java.util.EnumSet;
import java.util.LinkedList;

public class RequirementsCallback implements SystemRequirements.Callback {
    /**
     * Created lazily by get(), so every caller shares the same host activity, listener and started
     * flag.
     */
    private static RequirementsCallback INSTANCE;
    /**
     * Static so the nested activity, which the system creates without any reference to this
     * callback, can still reach the listener when permission results arrive.
     */
    private static onRequestPermissionsResult mListener;
    private android.app.Activity activity;
    /**
     * Set by the first onRequirementsMissing call, so repeated checks from the same host start the
     * requirements screen at most once; cleared only when a different activity is set.
     */
    private boolean alreadyStarted;

    public interface onRequestPermissionsResult {
        void onResult(@NonNull String permissions[], @NonNull int[] grantResults);
    }

    RequirementsCallback() {
    }

    static RequirementsCallback get() {
        if (INSTANCE == null)
            INSTANCE = new RequirementsCallback();
        return INSTANCE;
    }

    public RequirementsCallback setActivity(android.app.Activity activity) {
        if (this.activity != activity)
            alreadyStarted = false; // reset for new activity

        this.activity = activity;
        return this;
    }

    public RequirementsCallback setListener(onRequestPermissionsResult listener) {
        mListener = listener;
        return this;
    }

    @Override
    public void onRequirementsMissing(EnumSet<SystemRequirements.Requirement> requirements) {
        // setActivity must have been called first, since the activity field is dereferenced here.
        if (!alreadyStarted) {
            alreadyStarted = true;
            activity.startActivity(Activity.createIntent(activity, requirements));
        }
    }

    public static class Activity extends android.app.Activity {

        /**
         * Matched in onRequestPermissionsResult to tell this request's result apart from any other
         * request code.
         */
        private static final int REQUEST_LOCATION_PERMISSION = 102;
        @SuppressWarnings("unchecked")
        static Intent createIntent(Context context, EnumSet<SystemRequirements.Requirement> requirements) {
            Intent intent = new Intent(context, Activity.class);
            // EnumSet is Serializable, so it travels as an extra under the key read back in
            // onCreate; a null set fails here rather than in the new activity.
            intent.putExtra("requirements", Preconditions.checkNotNull(requirements));
            return intent;
        }


        private LinkedList<SystemRequirements.Requirement> requirementsToFulfil;

        public boolean shouldShowCoarseLocationRequestPermissionRationale(android.app.Activity activity) {
            return android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            @SuppressWarnings("unchecked")
            EnumSet<SystemRequirements.Requirement> requirements = (EnumSet<SystemRequirements.Requirement>)getIntent().getSerializableExtra("requirements");
            // Copying into a queue keeps the enum declaration order, so with both missing,
            // LOCATION_PERMISSION is handled before LOCATION_DISABLED.
            requirementsToFulfil = new LinkedList<SystemRequirements.Requirement>(requirements);
        }

        @Override
        protected void onResume() {
            super.onResume();

            // Each resume consumes one requirement, so returning from the permission dialog or
            // another screen moves on to the next one.
            fulfilNextRequirement();
        }

        /**
         * Example: for the queue [LOCATION_PERMISSION, LOCATION_DISABLED], the first resume
         * requests permission, the next calls the GPS prompt, and the third finds the queue empty
         * and finishes.
         */
        private void fulfilNextRequirement() {
            if (requirementsToFulfil.isEmpty()) {
                finish();
            } else {
                SystemRequirements.Requirement requirement = requirementsToFulfil.removeFirst();

                switch (requirement) {
                    case LOCATION_DISABLED:
                        Messages.showGPSRequire(this);
                        break;
                    case LOCATION_PERMISSION:

                        // When the system reports that a rationale should be shown, the permission
                        // request waits until the user clicks the rationale message.
                        if (shouldShowCoarseLocationRequestPermissionRationale(this)) {
                            Messages.showMessage(this, R.string.requesting_location_access_rationale,
                                    new Messages.Listener() {
                                        @Override
                                        public void onClick() {
                                            android.support.v4.app.ActivityCompat.requestPermissions(Activity.this,
                                                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                                                    REQUEST_LOCATION_PERMISSION);
                                        }
                                    });
                        } else {
                            android.support.v4.app.ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                                    REQUEST_LOCATION_PERMISSION);
                        }
                        break;
                    default:
                        // Reached only by a Requirement constant with no case here, so any new
                        // constant needs a matching case.
                        throw new RuntimeException("Unknown requirement: " + requirement);
                }
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode,
                                               @NonNull String permissions[], @NonNull int[] grantResults) {
            // Only the location request code is forwarded, with the raw arrays; this does not
            // advance the queue.
            switch (requestCode) {
                case REQUEST_LOCATION_PERMISSION: {
                    if (mListener != null)
                        mListener.onResult(permissions,grantResults);
                }
            }

        }

    }
}
