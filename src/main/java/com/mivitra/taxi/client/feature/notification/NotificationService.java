/*
 * Handles incoming Google Cloud Messaging intents on the IntentService worker thread, but only
 * when UserInfoDB has user data. On first use, the service injects itself from the app graph plus
 * its own module to get the notification manager. A normal message carries a JSON string in its
 * message extra. onHandleIntent(String) reads that string's action, maps it to a number and passes
 * the data object, along with the manager, to the matching HandleServerAction handler. Send-error
 * and deleted messages are only logged.
 */
package com.mivitra.taxi.client.feature.notification;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.mivitra.taxi.client.core.app.ActivityModule;
import com.mivitra.taxi.client.core.app.PsgApplication;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.service.HandleServerAction;
import com.mivitra.taxi.library.util.Log;

import javax.inject.Inject;

import dagger.Module;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationService extends IntentService {
    private static final String TAG = "GcmIntentService";
    @Inject
    QUpNotificationManager mNotificationManager;
    private boolean mInjected;

    public NotificationService() {
        super("QUp");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        Log.i(TAG, "onHandleIntent");
        boolean isHaveUserData = UserInfoDB.getInstance(this).isHaveUserData();
        if (isHaveUserData) {
            Log.i(TAG, "onHandleIntent haveUserData");
            // Injection happens once per service instance, because one instance can handle several
            // intents. The graph is the app graph plus NotificationServiceModule.
            if (!mInjected) {
                ((PsgApplication) getApplicationContext()).getAppGraph().plus(getModule()).inject(this);
                mInjected = true;
            }

            Bundle extras = intent.getExtras();
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            // Tells send errors, deleted messages and normal messages apart; only normal messages
            // reach the action handling.
            String messageType = gcm.getMessageType(intent);

            if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
                switch (messageType) {
                    case GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR:
                        Log.i(TAG, "MESSAGE_TYPE_SEND_ERROR:" + messageType);
                        break;
                    case GoogleCloudMessaging.MESSAGE_TYPE_DELETED:
                        Log.i(TAG, "MESSAGE_TYPE_DELETED:" + messageType);
                        break;
                    case GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE:
                        // An empty or missing payload is ignored.
                        String jsonData = extras.getString("message");
                        if (!TextUtils.isEmpty(jsonData)) {
                            onHandleIntent(jsonData);
                        }
                        break;
                }
            }
        }
    }

    /**
     * The first switch turns the action text into a number from 0 to 8, or -1 for any unknown
     * action. The second switch has no case for -1, so an unknown action does nothing.
     */
    protected void onHandleIntent(String data) {
        Log.d(TAG, "data :" + data);
        try {
            JSONObject json = new JSONObject(data);
            String action = json.getString("action");
            int pushType;
            switch (action) {
                case "accept":
                    pushType = 0;
                    break;
                case "cancel":
                    pushType = 1;
                    break;
                case "arrive":
                    pushType = 2;
                    break;
                case "noShow":
                    pushType = 3;
                    break;
                case "noDriver":
                    pushType = 4;
                    break;
                case "complete":
                    pushType = 5;
                    break;
                case "editBooking":
                    pushType = 6;
                    break;
                case "confirmed":
                    pushType = 7;
                    break;
                case "startedTrip":
                    pushType = 8;
                    break;
                default:
                    pushType = -1;
                    break;
            }
            switch (pushType) {
                case 0: //accept
                    // Accept passes 0 in the slot where confirmed passes its computed alert value.
                    HandleServerAction.onAcceptJob(json.getJSONObject("data"), 0, this, mNotificationManager);
                    break;
                case 1: //cancel
                    HandleServerAction.onCancelJob(json.getJSONObject("data"), this, mNotificationManager);
                    break;
                case 2: //arrive
                    HandleServerAction.onArrived(json.getJSONObject("data"), this, mNotificationManager);
                    break;
                case 3: //noShow
                    HandleServerAction.onNoShowJob(json.getJSONObject("data"), this, mNotificationManager);
                    break;
                case 4: //no driver
                    HandleServerAction.onNoDriver(json.getJSONObject("data"), this, mNotificationManager);
                    break;
                case 5: //complete
                    HandleServerAction.onCompleteJob(json.getJSONObject("data"), this, mNotificationManager, true);
                    break;
                case 6: //editBooking
                    HandleServerAction.onEditBookCC(json.getJSONObject("data"), this, mNotificationManager);
                    break;
                case 7: //confirmed
                    JSONObject jsonObject = json.getJSONObject("data");
                    // paxAppAlert is multiplied by 60 and then truncated: 1.5 gives 90, and 0.26
                    // gives 15.
                    int paxAppAlert = (int) (jsonObject.getDouble("paxAppAlert") * 60);
                    HandleServerAction.onAcceptJob(jsonObject, paxAppAlert, this, mNotificationManager);
                    break;
                case 8: // startedTrip
                    HandleServerAction.onStartTrips(json.getJSONObject("data"), this, mNotificationManager);
                    break;
            }
        } catch (JSONException e) {
            // Malformed JSON, a missing action or data field, or a non-numeric paxAppAlert ends
            // handling here with only a stack trace.
            e.printStackTrace();
        }
    }

    /**
     * Module that is added to the app graph for injection. It is protected so a subclass can
     * return a different one.
     */
    protected Object getModule() {
        return new NotificationServiceModule();
    }

    /**
     * The module adds no bindings of its own. It only declares NotificationService as injectable
     * and places it on ActivityModule's graph, so the manager has to be provided by the graph it
     * is added to.
     */
    @Module(
            injects = NotificationService.class,
            addsTo = ActivityModule.class
    )
    static public class NotificationServiceModule {

    }
}
