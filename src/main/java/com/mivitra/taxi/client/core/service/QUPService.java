/*
 * Keeps one Socket.IO connection for the passenger app as a started and bound Android service. It
 * logs in on that connection and turns server-pushed trip, chat, inbox and account events into
 * database writes, event-bus posts and notifications. onStartCommand reads the stored passenger
 * and calls connect(), which builds the socket and its listeners. The first connect then either
 * registers the caller's login object (when the user started it) or re-authorizes silently. UI
 * code reaches the server through callSocket, callSocketWithoutError or callSocketWithoutOn, and
 * all three refuse to send until a register reply has set isAuthenticated. The shared state is the
 * socket, isAuthenticated, isLogout, startByUser, the per-action timeouts in longTimers and the
 * chat delivery states in chatAckStates.
 */
package com.mivitra.taxi.client.core.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.ActivityModule;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.app.PsgApplication;
import com.mivitra.taxi.client.core.database.BookDB;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.database.FareLocationDB;
import com.mivitra.taxi.client.core.database.FareNormalDB;
import com.mivitra.taxi.client.core.database.FleetFareDB;
import com.mivitra.taxi.client.core.database.FleetInfoDB;
import com.mivitra.taxi.client.core.database.RVSSettingDB;
import com.mivitra.taxi.client.core.database.ReceiptDB;
import com.mivitra.taxi.client.core.database.RecentLocationDB;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.model.Inbox;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.core.model.book.BookingLocation;
import com.mivitra.taxi.client.core.model.book.Message;
import com.mivitra.taxi.client.core.model.revision.RVSSetting;
import com.mivitra.taxi.client.core.model.user.UserInfo;
import com.mivitra.taxi.client.core.service.event.SocketEvent;
import com.mivitra.taxi.client.core.util.DateUtils;
import com.mivitra.taxi.client.core.util.NumberUtils;
import com.mivitra.taxi.client.core.util.ServiceUtils;
import com.mivitra.taxi.client.feature.inbox.event.InboxEvent;
import com.mivitra.taxi.client.feature.launch.SplashActivity;
import com.mivitra.taxi.client.feature.mybook.MyBookDetailActivity;
import com.mivitra.taxi.client.feature.notification.QUpNotificationManager;
import com.mivitra.taxi.client.feature.trip.event.CancelResponseEvent;
import com.mivitra.taxi.client.feature.trip.event.UpdateBookEvent;
import com.mivitra.taxi.client.feature.trip.event.UpdateLocationEvent;
import com.mivitra.taxi.library.util.Log;
import com.squareup.otto.Bus;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service that owns the socket; clients bind through LocalBinder to call its public request
 * methods directly, while START_STICKY restarts keep the connection coming back after the process
 * is killed.
 */
public class QUPService extends Service
{
    /**
     * Log tag used by every Log call in this service.
     */
    private final String TAG = "QUPService";
    /**
     * Event names on the socket. For requests, the same string is the emit name, the second
     * element of the emitted array and the name of the one-shot reply listener, so a reply must
     * come back under the name it was sent with.
     */
    public static final String ACTION_REGISTER = "register";
    public static final String ACTION_LOG_OUT = "logout";
    public static final String ACTION_UPDATE_BOOK_RESERVATION = "updateBooking";
    public static final String ACTION_SUBSCRIBE = "subscribe";
    public static final String ACTION_UN_SUBSCRIBE = "unSubscribe";
    public static final String ACTION_ESTIMATE_FARE = "eta";
    public static final String ACTION_REQUEST_BOOKING = "rq";
    public static final String ACTION_CANCEL_JOB = "cancel";
    public static final String ACTION_CANCEL_RESULT = "cancelResult";
    public static final String ACTION_GET_LIST_BOOKING = "gListBooking";
    public static final String ACTION_GET_LIST_ALL_BOOKING = "getLB";
    public static final String ACTION_RATING = "rating";
    public static final String ACTION_GET_INBOX = "getListInbox";
    public static final String ACTION_READ_INBOX = "readInbox";
    public static final String ACTION_DELETE_INBOX = "deleteListInbox";
    public static final String ACTION_NEW_INBOX = "newInbox";
    public static final String ACTION_NEW_BOOK_CC = "nb";
    public static final String ACTION_EDIT_BOOK_CC = "editBooking";
    public static final String ACTION_GET_FLEET_INFO = "getFleetInfo";
    public static final String ACTION_DRIVER_LOCATION_MOVE = "f3";
    public static final String ACTION_UPDATE_DESTINATION = "updateBDestination";
    public static final String ACTION_UPDATE_DESTINATION_MD = "updateDestinationMD";
    public static final String ACTION_EDIT_NOTE = "editNoteBooking";
    public static final String ACTION_NO_SHOW = "noShow";
    public static final String ACTION_GET_LIST_CARD = "getListCard";
    public static final String ACTION_CREATE_CREDIT_TOKEN = "createCreditToken";
    public static final String ACTION_UPDATE_CREDIT_TOKEN = "updateCreditToken";
    public static final String ACTION_GET_USER_INFO = "getUserInfo";
    public static final String ACTION_SET_CARD_DEFAULT = "setCardDefault";
    public static final String ACTION_DELETE_CREDIT_TOKEN = "deleteListCreditToken";
    public static final String ACTION_EDIT_PROFILE = "editProfile";
    public static final String ACTION_CHECK_PROMOTION_CODE = "checkPromotionCode";
    public static final String ACTION_SEND_EMAIL_APP = "sendMailApp";
    public static final String ACTION_GET_FORCE_RATING = "getListForceRating";
    public static final String ACTION_GET_CANCEL_AMOUNT = "getCancelAmount";
    public static final String ACTION_EDIT_PROFILE_ADDRESS = "editProfileAddressPax";
    public static final String ACTION_GET_ZIPCODE_VISIBILITY = "isShowZipCode";
    public static final String ACTION_GET_TOKEN = "getTokenMapProvider";
    public static final String ACTION_GET_LIST_RECEIPT = "listTicketsByUserAndStatus";
    public static final String ACTION_DO_ANY_THING = "doAnything";
    public static final String ACTION_GET_ADDITIONAL_SERVICE = "getAdditionalService";
    public static final String ACTION_GET_TRACK_DRV = "getTrackingDrv";
    public static final String ACTION_DUPLICATED_ACCOUNT = "duplicatedAccount";
    public static final String ACTION_SERVER_MSG = "serverMsg";
    //-----------------------------------------------------------------------------
    public static final String ACTION_ACCEPT_JOB = "accept";
    /**
     * Names of events the server pushes to the passenger. connect() installs listeners for most of
     * them, and ACTION_ACK also names the packet this service emits to acknowledge a pushed event
     * by its id.
     */
    public static final String ACTION_ARRIVE_JOB = "arrive";
    public static final String ACTION_PICK_UP_JOB = "pickup";
    public static final String ACTION_DROP_OFF_JOB = "drop";
    public static final String ACTION_COMPLETE = "complete";
    public static final String ACTION_SEND_MESSAGE = "chat";
    public static final String ACTION_NO_DRIVER = "noDriver";
    public static final String ACTION_UPDATE_DESTINATION_PSG = "updateDestinationPsg";
    public static final String ACTION_DRIVER_INFO = "drvInfo";
    public static final String ACTION_CONFIRM_PRE = "confirmed";
    public static final String ACTION_START_TRIPS = "startedTrip";
    public static final String ACTION_INCIDENT = "incident";
    public static final String ACTION_ACK = "ack";
    public static final String ACTION_FORCE_UPDATE = "forceUpdate";
    public static final String ACTION_GET_VEHICLE_DRIVER = "move";

    /**
     * Replaced by a socket for the server stored in DeviceDB each time connect() runs while
     * disconnected. The constructor's socket only gives connected() an object to answer before
     * that first connect().
     */
    private Socket socket;
    @Inject
    protected Bus mBus;
    @Inject
    protected QUpNotificationManager mNotificationManager;

    /**
     * Makes the object-graph injection in onCreate run at most once for this instance.
     */
    private boolean mInjected;
    /**
     * One timeout for each timed action (key null for a cancel, answered by its own event).
     * Starting a request cancels only the earlier timeout of the same action.
     */
    private final HashMap<String, Timer> longTimers = new HashMap<>();
    /**
     * True while the pending first connect was started by the user. In that case the first
     * EVENT_CONNECT registers with the caller's login object, and a disconnect or connect error
     * before that reports returnCode -1 to the caller. The connect handler clears it, so later
     * drops report nothing to that caller.
     */
    private boolean startByUser;
    /**
     * Gates every request method. registration sets it only on returnCode 1, reAuthorize sets it
     * on any register reply, and EVENT_DISCONNECT clears it, so requests fail fast between a drop
     * and the next register reply.
     */
    private boolean isAuthenticated;
    /**
     * Binder handed to every client; getService() returns this same instance.
     */
    private final IBinder mIBinder = new LocalBinder();

    /**
     * Set just before an intentional disconnect (logout, kick-out, duplicated account, server
     * message) so that the next EVENT_DISCONNECT is not posted to the UI as a lost connection.
     * That handler clears it again, or disconnect(), which removes the handler.
     */
    private boolean isLogout;

    /**
     * Delivery state per sent chat packet id: 0 while waiting for the server's ack, 1 once
     * acknowledged, -1 once the 8 second wait ran out first. Both transitions start only from 0,
     * so whichever of ack and timeout arrives first decides the result.
     */
    private HashMap<String, Integer> chatAckStates = new HashMap<>();

    @Override
    public IBinder onBind(Intent intent)
    {
        // Every bind gets the same binder; the service keeps running and connected independently
        // of bindings because it is also started.
        Log.d(TAG, "onBind");
        return mIBinder;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        Log.d(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        Log.d(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory()
    {
        Log.d(TAG, "onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onRebind(Intent intent)
    {
        Log.d(TAG, "onRebind");
        super.onRebind(intent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        Log.d(TAG, "onTaskRemoved");
        super.onTaskRemoved(rootIntent);
        // Stops the service when the app's task is swiped away; onDestroy then disconnects and
        // cancels pending timeouts once no client remains bound.
        stopSelf();
    }

    @Override
    public void onTrimMemory(int level)
    {
        Log.d(TAG, "onTrimMemory :" + level);
        super.onTrimMemory(level);
    }

    public QUPService()
    {
        try {
            // Placeholder connection so socket is not null before connect(); if the URI fails to
            // parse, socket stays null and the first socket.connected() call would throw.
            socket = IO.socket("https://dispatch.example:443");
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }
    /**
     * The module used to inject this service.
     */
    protected Object getModule() {
        // Dagger module plugged into the application graph in onCreate; a subclass can return
        // another module to inject differently.
        return new QUpServiceModule();
    }


    @Override
    public void onCreate()
    {
        Log.d(TAG, "onCreate");
        super.onCreate();
        // Injection must happen before mBus or mNotificationManager is used, and every socket
        // listener depends on both.
        if (!mInjected) {
            PsgApplication application = (PsgApplication)getApplicationContext();
            application.getAppGraph().plus(getModule()).inject(this);
            mInjected = true;
        }

        // Registered for the service's lifetime; onDestroy unregisters it.
        mBus.register(this);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        super.onStartCommand(intent, flags, startId);

        Log.d(TAG, "onStartCommand: " + flags + " - " + startId);
         // The stored passenger decides the path: with one, an authorization object is built and
         // the socket connects; without one, all user data is wiped and the splash screen is told
         // the login is gone.
         UserInfo userInfo = UserInfoDB.getInstance(QUPService.this).getPassengerInfo();
         if (userInfo != null) {
             JSONObject jsonObject = ServiceUtils.getJSONAuthorise(userInfo, this);
             try {
                 // verifyCode "1" is added to every automatic login object; reAuthorize adds the
                 // same value.
                 jsonObject.put("verifyCode", "1");
             } catch (Exception e) {
                 e.printStackTrace();
             }

             // Local copy that shadows the field; connect() only copies it into the field when the
             // socket is not yet connected. A null intent, as on a START_STICKY restart, counts as
             // not started by the user.
             boolean startByUser = false;

             if (intent != null) {
                 startByUser = intent.getBooleanExtra("startByUser", false);
             }

             // Passes whichever activity is current as the callback that will receive the register
             // result.
             connect(jsonObject, PsgActivity.getInstance(), startByUser);
         } else
         {
             try {
                 if (PsgActivity.getInstance() instanceof SplashActivity) {
                     // Only the splash screen is told, with returnCode 2 under the register
                     // action; other screens are left as they are while the data below is cleared.
                     PsgActivity.getInstance().onSocketResponse(ACTION_REGISTER, new JSONObject().put("returnCode", 2));
                 }
                 clearAllUserInfo(this);
             } catch (Exception e)
             {
                 Log.e(TAG, "Login loi ");
             }

         }
        Log.d(TAG, "onCreate");

        // If the system kills the service it recreates it and calls onStartCommand again with a
        // null intent, which reconnects the stored passenger silently.
        return START_STICKY;
    }

    /**
     * connect to server
     * @param jsonObject login Object
     */
    public void connect(final Object jsonObject, final QUpListener callBack, boolean startByUser) {

        // Only a disconnected socket is rebuilt; an already connected one is reused, and the else
        // branch below answers the caller without contacting the server.
        if (!socket.connected()) {
            try {
                this.startByUser = startByUser;
                // A fresh socket for the configured server means listeners from an earlier
                // connection cannot fire twice. If the stored address fails to parse, the old
                // socket is kept and the listeners below are added to it.
                socket = IO.socket(DeviceDB.getInstance(QUPService.this).getServer());
                // Clears any listeners on the new socket before the full set is installed.
                socket.off();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            // Runs only for the first connection. It removes itself and installs an
            // EVENT_RECONNECT listener, so later automatic reconnects go straight to reAuthorize.
            // For example, with startByUser true the first connect registers with jsonObject; a
            // reconnect after a network drop re-authorizes from the database instead.
            socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    logDebug("", "connected !!!");
                    socket.off(Socket.EVENT_CONNECT);
                    if (QUPService.this.startByUser) {
                        // Cleared before registering so that later disconnects no longer report
                        // returnCode -1 to this caller.
                        QUPService.this.startByUser = false;
                        registration(jsonObject, ACTION_REGISTER, callBack);
                    } else {
                        logDebug("", "EVENT_CONNECT EVENT_RECONNECT !!!");
                        reAuthorize();
                    }

                    // Registered inside the connect handler, so reconnect handling exists only
                    // after a first successful connection.
                    socket.on(Socket.EVENT_RECONNECT, new Emitter.Listener() {
                        @Override
                        public void call(Object... args) {
                            logDebug("", "EVENT_RECONNECT !!!");
                            reAuthorize();
                        }
                    });
                }
            }).on("event", new Emitter.Listener() {
                        @Override
                        public void call(Object... args) {
                            logDebug("", "server received data !!!");
                        }
                    }
            ).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {

                @Override
                public void call(Object... args)  {
                    logDebug("", "EVENT_DISCONNECT !!!");

                    // Requests stop here until a register reply sets the flag again.
                    isAuthenticated = false;
                    // An intentional disconnect (logout reply, kick-out, duplicated account,
                    // server message) has set isLogout, so the UI is not told the connection was
                    // lost; the flag is consumed here.
                    if (!isLogout) {
                        logDebug("", "EVENT_DISCONNECT !!! !isLogout");
                        mBus.post(new SocketEvent("disconnect"));
                    } else {
                        logDebug("", "EVENT_DISCONNECT !!! isLogout");
                        isLogout = false;
                    }

                    // Still true only when the link dropped before the first connect handler ran.
                    // The socket is then torn down and the caller gets returnCode -1 under the
                    // register action.
                    if (QUPService.this.startByUser) {
                        try {
                            disconnect();
                            callBack.onSocketResponse(ACTION_REGISTER, new JSONObject().put("returnCode", -1));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }).on(Socket.EVENT_ERROR, new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    logDebug("", "EVENT_ERROR !!!");
                }

            }).on(Socket.EVENT_MESSAGE, new Emitter.Listener() {


                @Override
                public void call(Object... args) {
                    logDebug("", "EVENT_MESSAGE !!!");
                }

            }).on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {

                @Override

                public void call(Object... args) {
                    logDebug("", "EVENT_CONNECT_ERROR !!!");
                     // Only a user-started first attempt is failed back to the caller; an
                     // automatic start reports nothing here.
                     if (QUPService.this.startByUser) {
                         try {
                             disconnect();
                             callBack.onSocketResponse(ACTION_REGISTER, new JSONObject().put("returnCode", -1));
                         } catch (JSONException e) {
                             e.printStackTrace();
                         }
                     }
                }

            }).on(Socket.EVENT_CONNECT_TIMEOUT, new Emitter.Listener() {

                @Override

                public void call(Object... args) {
                    logDebug("", "EVENT_CONNECT_TIMEOUT !!!");
                }

            }).on(Socket.EVENT_RECONNECT_ERROR, new Emitter.Listener() {

                @Override

                public void call(Object... args) {
                    logDebug("", "EVENT_RECONNECT_ERROR !!!");
                    // Each failed reconnect attempt is posted as a disconnect, so the UI can show
                    // the link as down while attempts continue.
                    mBus.post(new SocketEvent("disconnect"));
                }

            }).on(Socket.EVENT_RECONNECT_FAILED, new Emitter.Listener() {

                @Override

                public void call(Object... args) {
                    logDebug("", "EVENT_RECONNECT_FAILED !!!");

                }

            }).on(Socket.EVENT_RECONNECT_ATTEMPT, new Emitter.Listener() {

                @Override

                public void call(Object... args) {
                    logDebug("", "EVENT_RECONNECT_ATTEMPT !!!");
                }

            }).on(Socket.EVENT_RECONNECTING, new Emitter.Listener() {

                @Override

                public void call(Object... args) {
                    logDebug("", "EVENT_RECONNECTING !!!");
                    // Tells the UI a reconnect is in progress.
                    mBus.post(new SocketEvent("reconnecting"));
                }

            }).on(ACTION_CANCEL_JOB, new Emitter.Listener() {

                @Override

                public void call(Object... args) {
                    // Pushed cancellation. As with most pushed trip events below, the packet's
                    // "id" is acknowledged before handling; if "id" or "info" is missing, the
                    // JSONException skips the handling and is only logged.
                    logDebug("ACTION_CANCEL_JOB", args[0]);
                    try {
                        JSONObject jsonObject = (JSONObject) args[0];
                        sendAckToServer(jsonObject.getString("id"));
                        JSONObject info = jsonObject.getJSONObject("info");
                        HandleServerAction.onCancelJob(info, QUPService.this, mNotificationManager);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }).on(ACTION_CANCEL_RESULT, new Emitter.Listener() {

                @Override

                public void call(Object... args) {
                    logDebug("ACTION_CANCEL_RESULT", args[0]);
                    // Reply to this passenger's own cancel request, sent through
                    // callSocketWithoutOn; onCancelResult also clears that request's timeout.
                    onCancelResult(args[0]);

                }

            }).on(ACTION_ARRIVE_JOB, new Emitter.Listener() {

                @Override

                public void call(Object... args) {
                    logDebug("ACTION_ARRIVE_JOB", args[0]);
                    try {
                        JSONObject jsonObject = (JSONObject) args[0];
                        sendAckToServer(jsonObject.getString("id"));
                        // Arrival hands the whole payload, not an "info" sub-object, to
                        // HandleServerAction.
                        HandleServerAction.onArrived(jsonObject, QUPService.this, mNotificationManager);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }).on(ACTION_ACCEPT_JOB, new Emitter.Listener() {

                @Override

                public void call(Object... args) {
                    logDebug("ACTION_ACCEPT_JOB", args[0]);
                    try {
                        JSONObject jsonObject = (JSONObject) args[0];
                        sendAckToServer(jsonObject.getString("id"));
                        JSONObject info = jsonObject.getJSONObject("info");
                        // Accepted job with an alert value of 0; ACTION_CONFIRM_PRE uses the same
                        // handler with a value taken from the payload.
                        HandleServerAction.onAcceptJob(info, 0, QUPService.this, mNotificationManager);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }).on(ACTION_PICK_UP_JOB, new Emitter.Listener() {

                @Override

                public void call(Object... args) {
                    logDebug("ACTION_PICK_UP_JOB", args[0]);
                    // Pickup and drop-off are handled here without sending an ack packet.
                    onPickUpJob(args[0]);

                }

            }).on(ACTION_DROP_OFF_JOB, new Emitter.Listener() {

                @Override

                public void call(Object... args) {
                    logDebug("ACTION_DROP_OFF_JOB", args[0]);
                    onDropOffJob(args[0]);

                }

            }).on(ACTION_NO_SHOW, new Emitter.Listener() {

                @Override

                public void call(Object... args) {
                    logDebug("ACTION_NO_SHOW", args[0]);
                    try {
                        JSONObject jsonObject = (JSONObject) args[0];
                        sendAckToServer(jsonObject.getString("id"));
                        HandleServerAction.onNoShowJob(jsonObject, QUPService.this, mNotificationManager);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }).on(ACTION_COMPLETE, new Emitter.Listener() {

                @Override

                public void call(Object... args) {
                    logDebug("ACTION_COMPLETE", args[0]);
                    try {
                        JSONObject jsonObject = (JSONObject) args[0];
                        sendAckToServer(jsonObject.getString("id"));
                        JSONObject info = jsonObject.getJSONObject("info");
                        HandleServerAction.onCompleteJob(info, QUPService.this, mNotificationManager, false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }).on(ACTION_SEND_MESSAGE, new Emitter.Listener() {

                @Override

                public void call(Object... args) {
                    logDebug("ACTION_SEND_MESSAGE", args[0]);

                    // Incoming chat; onMessageReceiver stores it and sends its own ack built from
                    // the booking.
                    onMessageReceiver(args[0]);

                }

            }).on(ACTION_NO_DRIVER, new Emitter.Listener() {

                @Override

                public void call(Object... args) {
                    logDebug("ACTION_NO_DRIVER", args[0]);
                    try {
                        JSONObject jsonObject = (JSONObject) args[0];
                        sendAckToServer(jsonObject.getString("id"));
                        HandleServerAction.onNoDriver(jsonObject, QUPService.this, mNotificationManager);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

            }).on(ACTION_UPDATE_DESTINATION, new Emitter.Listener() {

                @Override

                public void call(Object... args) {
                    logDebug("ACTION_UPDATE_DESTINATION", args[0]);
                    // The flag picks the notification text: true for the driver's edit, false for
                    // the dispatcher's edit under ACTION_UPDATE_DESTINATION_MD.
                    onUpdateDestination(args[0], true);

                }

            }).on(ACTION_UPDATE_DESTINATION_MD, new Emitter.Listener() {

                @Override

                public void call(Object... args) {
                    logDebug("ACTION_UPDATE_DESTINATION_MD", args[0]);
                    onUpdateDestination(args[0], false);
                }

            }).on(ACTION_INCIDENT, new Emitter.Listener() {

                @Override

                public void call(Object... args) {
                    logDebug("ACTION_INCIDENT", args[0]);
                    try {
                        JSONObject jsonObject = (JSONObject) args[0];
                        sendAckToServer(jsonObject.getString("id"));
                        JSONObject info = jsonObject.getJSONObject("info");
                        HandleServerAction.onIncident(info, QUPService.this, mNotificationManager);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }).on(ACTION_EDIT_BOOK_CC, new Emitter.Listener() {

                @Override

                public void call(Object... args) {
                    logDebug("ACTION_EDIT_BOOK_CC", args[0]);
                    onEditBookCC(args[0]);

                }

            }).on(ACTION_DUPLICATED_ACCOUNT, new Emitter.Listener() {

                @Override

                public void call(Object... args) {
                    logDebug("ACTION_DUPLICATED_ACCOUNT", "");
                    // isLogout is set first so the coming disconnect is not reported as a lost
                    // connection. The UI hears about the duplicated account, the stored user data
                    // is wiped, then the socket is closed.
                    isLogout = true;
                    mBus.post(new SocketEvent(ACTION_DUPLICATED_ACCOUNT));
                    clearAllUserInfo(QUPService.this);
                    disconnect();

                }

            }).on(ACTION_ACK, new Emitter.Listener() {

                @Override

                public void call(Object... args) {
                    logDebug("ACTION_ACK", args[0].toString());
                    // Server ack for a packet this service sent; only chat packets are handled by
                    // onAck.
                    onAck(args[0]);
                }

            }).on(ACTION_NEW_INBOX, new Emitter.Listener() {

                @Override

                public void call(Object... args) {
                    Log.e("ACTION_NEW_INBOX", args[0].toString());
                    // New inbox items are not acknowledged back to the server.
                    onNewInbox(args[0]);

                }

            }).on(ACTION_NEW_BOOK_CC, new Emitter.Listener() {

                @Override

                public void call(Object... args) {
                    Log.e("ACTION_NEW_BOOK_CC", args[0].toString());
                    onNewBookCC(args[0]);

                }

            }).on(ACTION_UPDATE_BOOK_RESERVATION, new Emitter.Listener() {

                @Override

                public void call(Object... args) {
                    Log.e("ACTION_UPDATE_BOOK", args[0].toString());
                    // Updated reservation: acked by id, then handed to HandleServerAction with the
                    // "info" object.
                    onUpdateReservation(args[0]);

                }

            }).on(ACTION_DRIVER_LOCATION_MOVE, new Emitter.Listener() {

                @Override

                public void call(Object... args) {
                    Log.e("ACTION_DRIVER_LOCATION", args[0].toString());
                    // Driver position updates are parsed straight into the bus event and posted
                    // without an ack or database write.
                    JSONObject jsonObject = (JSONObject) args[0];
                    UpdateLocationEvent updateLocationEvent = new Gson().fromJson(jsonObject.toString(), UpdateLocationEvent.class);
                    mBus.post(updateLocationEvent);
                }

            }).on(ACTION_CONFIRM_PRE, new Emitter.Listener() {

                @Override

                public void call(Object... args) {
                    Log.e("ACTION_CONFIRM_PRE", args[0].toString());
                    try {
                        JSONObject jsonObject = (JSONObject) args[0];
                        sendAckToServer(jsonObject.getString("id"));
                        // paxAppAlert is multiplied by 60 and truncated, so 1.5 gives 90 and 0.25
                        // gives 15. When the field is missing, the inner catch leaves 0 and the
                        // job is handled like a plain accept.
                        int whenToAlert = 0;
                        try {
                            double diff = jsonObject.getDouble("paxAppAlert");
                            whenToAlert = (int) (diff * 60);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JSONObject info = jsonObject.getJSONObject("info");
                        HandleServerAction.onAcceptJob(info, whenToAlert, QUPService.this, mNotificationManager);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }).on(ACTION_START_TRIPS, new Emitter.Listener() {

                @Override

                public void call(Object... args) {
                    Log.e("ACTION_START_TRIPS", args[0].toString());
                    try {
                        JSONObject jsonObject = (JSONObject) args[0];
                        sendAckToServer(jsonObject.getString("id"));
                        HandleServerAction.onStartTrips(jsonObject, QUPService.this, mNotificationManager);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }).on(ACTION_DO_ANY_THING, new Emitter.Listener() {

                @Override

                public void call(Object... args) {
                    Log.e("ACTION_DO_ANY_THING", args[0].toString());
                    JSONObject jsonObject = (JSONObject) args[0];
                    try {
                        // Only the "kickOut" action is handled; any other action is ignored. A
                        // payload without "action" throws and is only logged.
                        if (jsonObject.getString("action").equals("kickOut")) {
                            isLogout = true;
                            // The optional "code" travels with the bus event; it stays null when
                            // absent.
                            String msg = null;
                            if (jsonObject.has("code")) {
                                msg = jsonObject.getString("code");
                            }
                            mBus.post(new SocketEvent(ACTION_DO_ANY_THING, msg));
                            clearAllUserInfo(QUPService.this);
                            disconnect();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }).on(ACTION_FORCE_UPDATE, new Emitter.Listener() {

                @Override

                public void call(Object... args) {
                    Log.e(TAG, "ACTION_FORCE_UPDATE");
                    // onForceUpdate compares the required revision and then disconnects.
                    onForceUpdate(args[0]);
                }

            }).on(ACTION_GET_TOKEN, new Emitter.Listener() {

                @Override

                public void call(Object... args) {
                    try {
                        JSONObject object = (JSONObject) args[0];
                        // The map provider token is stored only when code is 1; any parse failure,
                        // including a missing field, is caught and logged.
                        if (object.getInt("code") == 1) {
                            DeviceDB.getInstance(QUPService.this).addMapToken(object.getString("tokenMapProvider"));
                        }
                        Log.e(TAG, "ACTION_GET_TOKEN" + args[0].toString());
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

            });
            // Starts connecting; the result arrives through the EVENT_CONNECT or
            // EVENT_CONNECT_ERROR listener above.
            socket.connect();
        } else {
            // Already connected: a caller that passed a login object and is on the splash screen
            // gets returnCode 1 with currentRev "3.2.0" at once, with no register exchange.
            if (jsonObject != null) {
                Log.e(TAG, "ACTION_REGISTER: inconnect");
                try
                {
                    if (PsgActivity.getInstance() instanceof SplashActivity) {
                        callBack.onSocketResponse(ACTION_REGISTER, new JSONObject().put("returnCode", 1).put("currentRev", "3.2.0"));
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

        }
    }


    /**
     * Disconnect new socket.
     */
    public void disconnect() {

        // Removes every listener, including the ones installed by connect(). This forces the next
        // connect() to build a fresh socket and handlers. The disconnect handler, which would clear
        // isLogout, is gone with them, so the flag is cleared here.
        socket.off();
        isLogout = false;
        socket.disconnect();

    }

    /**
     * Silent login used after automatic connects and reconnects. It rebuilds the authorization
     * object from the stored passenger, installs a one-shot register listener and emits the
     * register request. With no stored passenger it only posts "reconnect", so isAuthenticated
     * stays false and requests keep failing.
     */
    private void reAuthorize() {

        try {
            UserInfo userInfo = UserInfoDB.getInstance(QUPService.this).getPassengerInfo();
            if (userInfo != null) {
                final JSONObject jsonObject = ServiceUtils.getJSONAuthorise(userInfo, this);
                jsonObject.put("verifyCode", "1");
                // The device token is taken from the outgoing request because the reply's user
                // info is parsed fresh and needs it set again.
                final String deviceToken = jsonObject.getString("deviceToken");
                socket.on(ACTION_REGISTER, new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        socket.off(ACTION_REGISTER);
                        // Set before returnCode is checked, which lets getAllUserInfo and
                        // getListBooking below pass callSocket's check. For codes 10 and others,
                        // disconnect() follows and the next disconnect clears it again.
                        isAuthenticated = true;
                        Log.i(TAG, "EVENT_RECONNECT RECEIVE: " + args[0].toString());
                        try {
                            final JSONObject jsonObject = (JSONObject) args[0];
                            int returnCode = jsonObject.getInt("returnCode");
                            // Code 10 carries a server message: the UI shows it, the stored user
                            // is wiped, and the connection is closed without a lost-connection
                            // notice.
                            if (returnCode == 10) {
                                logDebug("ACTION_SERVER_MSG", "");
                                isLogout = true;
                                mBus.post(new SocketEvent(ACTION_SERVER_MSG, jsonObject.getString("msg")));
                                clearAllUserInfo(QUPService.this);
                                disconnect();
                            } else if (returnCode == 1) {
                                Gson gson = new Gson();
                                final RVSSetting rvSettingPsg = gson.fromJson(jsonObject.getJSONObject("rvsSetting").toString(), RVSSetting.class);
                                RVSSetting rvsSettingPsgDB = RVSSettingDB.getInstance(QUPService.this).getRVSSetting();

                                final UserInfo loginInfo =  gson.fromJson(jsonObject.getJSONObject("info").toString(), UserInfo.class);
                                loginInfo.setDeviceToken(deviceToken);

                                //Get all user info if rev setting change
                                if (rvsSettingPsgDB == null || rvSettingPsg.isChanged(rvsSettingPsgDB) || FleetInfoDB.getInstance(QUPService.this).getListPaymentMethod() == null) {
                                    getAllUserInfo( loginInfo, rvSettingPsg, new QUpListener() {
                                        @Override public void onSocketResponse(String action, Object object) {
                                            Log.i(TAG, "EVENT_RECONNECT RECEIVE: " + "getAllUserInfo");
                                        }

                                        @Override public void onRequestNetworkError() {
                                            Log.i(TAG, "EVENT_RECONNECT RECEIVE: " + "getAllUserInfo onRequestNetworkError");
                                        }
                                    }, jsonObject.getString("currentRev"));
                                }

                                mBus.post(new SocketEvent("reconnect"));

                                // Bookings are refreshed only when some are already stored;
                                // registration refreshes them unconditionally.
                                if (BookDB.getInstance(QUPService.this).isNotEmpty()) {
                                    getListBooking();
                                }

                            } else {
                                //force logout
                                mBus.post(new SocketEvent("reconnect", returnCode));

                                if (3 == returnCode) {
                                    clearAllUserInfo(QUPService.this);
                                }

                                disconnect();
                            }
                        } catch (Exception e) {
                            // A malformed reply still tells the UI the reconnect ended, without a
                            // code.
                            mBus.post(new SocketEvent("reconnect"));
                            e.printStackTrace();
                        }

                    }
                });
                Log.i(TAG, "EVENT_RECONNECT SEND: " + jsonObject.toString());
                // Request payload is the array [login object, action]; the ack only logs and casts
                // its first argument to JSONObject.
                socket.emit(ACTION_REGISTER, new Object[]{jsonObject, ACTION_REGISTER}, new Ack() {
                    @Override
                    public void call(Object... args) {
                        JSONObject jsonObject = (JSONObject) args[0];
                        Log.e(TAG, "EVENT_RECONNECT Ack :" + jsonObject);
                    }
                });
            } else
               mBus.post(new SocketEvent("reconnect"));

        } catch (Exception we) {
            we.printStackTrace();
        }
    }

    /**
     * Start time out
     *
     * @param callBack the call back of the caller
     * @param action the action that start time out
     */
    synchronized void setupLongTimeout(final QUpListener callBack, final String action) {

        Log.e(TAG, "TimerTimeout setupLongTimeout action :" + action);

        // A null callback means nobody would hear the timeout, so none is scheduled.
        if (callBack != null) {
            // A new request replaces the earlier timeout of the same action, so only the newest
            // request of an action can time out.
            cancelTimer(action);

            final Timer longTimer = new Timer();
            longTimers.put(action, longTimer);
            longTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.e(TAG, "TimerTimeout schedule action :" + action);
                    // A reply, or a newer request of the same action, has already taken this
                    // timeout off.
                    synchronized (QUPService.this) {
                        if (longTimers.get(action) != longTimer) {
                            return;
                        }
                        longTimers.remove(action);
                    }
                    // Removing the reply listener makes a late reply after the timeout go unheard.
                    // For the cancel timeout (key null) no listener is removed, so a late
                    // cancelResult is still processed.
                    if (socket != null && action != null) {
                        socket.off(action);
                    }

                    callBack.onRequestNetworkError();
                    // Ends the Timer's background thread; each timeout creates its own Timer.
                    longTimer.cancel();
                }
            }, 15000);
        }
    }

    /**
     * Handle when the user logout
     *
     * @param callBack the call back to notice current activity
     */
    public void logOut(final QUpListener callBack) {
        // Set before sending so that a disconnect following the logout is not shown as a lost
        // connection.
        isLogout = true;
        JSONObject jsonObject = new JSONObject();
        callSocket(jsonObject, ACTION_LOG_OUT, new QUpListener() {
            @Override public void onSocketResponse(String action, Object object) {
                // The caller is answered with a null payload before the stored data is wiped.
                callBack.onSocketResponse(action, null);
                clearAllUserInfo(QUPService.this);
            }

            @Override public void onRequestNetworkError() {
                // Logout failed, so the flag is reset and a later real disconnect is reported
                // again.
                isLogout = false;
                callBack.onRequestNetworkError();
            }
        });
    }

    /**
     * Cancel time out of an action
     */
    private synchronized void cancelTimer(String action) {

        Log.e(TAG, "TimerTimeout cancelTimer");

        // A null action key is allowed; the cancel request stores its timeout under null. Removing
        // the entry also makes an already-running timer task see the mismatch and return without
        // reporting.
        Timer longTimer = longTimers.remove(action);
        if (longTimer != null) {
            longTimer.cancel();
        }
    }
    /**
     * Connect socket and receiving data also
     * @param jsonObject request json
     * @param action the action
     * @param callBack the listener for callback
     */
    public void callSocket(final Object jsonObject, final String action, final QUpListener callBack)
    {

        // Not connected or not yet authenticated: the callback gets a network error at once and
        // nothing is sent.
        if (!socket.connected() || !isAuthenticated) {
            if (callBack != null) {
                callBack.onRequestNetworkError();
            }
            return;
        }

        socket.on(action, new Emitter.Listener() {

            @Override

            public void call(Object... args) {
                // One-shot: the reply listener removes itself and its timeout before handing the
                // first argument, or null when there is none, to the callback.
                socket.off(action);
                cancelTimer(action);

                if (callBack == null) return;
                if (args.length > 0) {
                    Log.i(TAG, "RECEIVE: action : " + action + " - " + args[0].toString());
                    callBack.onSocketResponse(action, args[0]);
                } else {
                    callBack.onSocketResponse(action, null);
                }
            }

        });

        Log.i(TAG, "SEND callSocket: action : " + action + " - " + jsonObject.toString());

        // The timeout is scheduled before the emit, so even a very fast reply finds it in
        // longTimers and cancels it instead of leaving a timer that would report an error after
        // success.
        setupLongTimeout(callBack, action);
        // Every request is sent as [payload, action]; the ack only logs and casts its first
        // argument to JSONObject.
        socket.emit(action, new Object[]{jsonObject, action}, new Ack() {
            @Override
            public void call(Object... args) {
                JSONObject jsonObject = (JSONObject) args[0];
                Log.e(TAG, "Ack :" + jsonObject);
            }
        });
    }

    /**
     * Send something to server without request network error
     */
    public void callSocketWithoutError(final Object jsonObject, final String action, final QUpListener callBack)
    {

        // Unlike callSocket, nothing is reported when the link is not ready; the request is simply
        // dropped.
        if (!socket.connected() || !isAuthenticated) {
            return;
        }

        // Same one-shot reply listener as callSocket but with no timeout, so the listener stays
        // until a reply with this name arrives.
        socket.on(action, new Emitter.Listener() {

            @Override

            public void call(Object... args) {
                socket.off(action);

                if (callBack == null) return;
                if (args.length > 0) {
                    Log.i(TAG, "RECEIVE: action : " + action + " - " + args[0].toString());
                    callBack.onSocketResponse(action, args[0]);
                } else {
                    callBack.onSocketResponse(action, null);
                }
            }

        });

        Log.i(TAG, "SEND callSocketWithoutError: action : " + action + " - " + jsonObject.toString());

        socket.emit(action, new Object[]{jsonObject, action}, new Ack() {
            @Override
            public void call(Object... args) {
                JSONObject jsonObject = (JSONObject) args[0];
                Log.e(TAG, "Ack :" + jsonObject);
            }
        });
    }


    /**
     * Send socket and just wait ack from server
     * @param objData object
     * @param action action of
     * @param callBack callBack listener
     */
    public void callSocketWithoutOn(final Object objData, final String action, final QUpListener callBack)
    {

        // Fire-and-forget send with no reply listener. The callback is used only for a network
        // error when not ready and, for a cancel, for the timeout.
        if (!socket.connected() || !isAuthenticated) {
            if (callBack != null) {
                callBack.onRequestNetworkError();
            }
            return;
        }

        Log.i(TAG, "SEND callSocketWithoutOn: action : " + action + " - " + objData.toString());


        // A cancel's outcome arrives later as a separate cancelResult event, so its timeout is
        // kept under the null key and cleared by onCancelResult.
        if (action.equals(ACTION_CANCEL_JOB)) {
            setupLongTimeout(callBack, null);
        }

        socket.emit(action, new Object[]{objData, action}, new Ack() {
            @Override
            public void call(Object... args) {
                JSONObject jsonObject = (JSONObject) args[0];
                Log.e(TAG, "Ack :" + jsonObject);
            }
        });
    }

    /**
     * Registers the login object with the server
     */
    public void registration(final Object jsonObject, final String action, final QUpListener callBack) {

        // Requires a connected socket but not isAuthenticated, since this is the call that sets
        // it.
        if (socket.connected()) {
            socket.on(action, new Emitter.Listener() {

                        @Override

                        public void call(Object... args) {
                            // One-shot listener for the register reply; there is no timeout for
                            // it.
                            socket.off(action);
                            JSONObject inObject = (JSONObject) args[0];
                            logDebug("RECEIVE", inObject);
                            String imagesUrl = null;
                        String tokenMap = null;

                 try {
                            // On returnCode 1 the session is marked authenticated, user info and
                            // revision settings are parsed, and image and map-token values are
                            // stored; either value is null when absent from the reply.
                            if (inObject.getInt("returnCode") == 1) {
                                final String currentRev = inObject.getString("currentRev");
                                isAuthenticated = true;
                                Gson gson = new Gson();
                                final UserInfo loginInfo = gson.fromJson(inObject.getJSONObject("info").toString(), UserInfo.class);
                                // The login object must be a JSONObject carrying "deviceToken";
                                // the reply's user info does not get it otherwise.
                                loginInfo.setDeviceToken(((JSONObject) jsonObject).getString("deviceToken"));

                                final RVSSetting rvSettingPsg = gson.fromJson(inObject.getJSONObject("rvsSetting").toString(), RVSSetting.class);

                                if (inObject.has("imagesUrl"))
                                    imagesUrl = inObject.getString("imagesUrl");
                                if (inObject.has("tokenMapProvider"))
                                    tokenMap = inObject.getString("tokenMapProvider");


                                DeviceDB.getInstance(QUPService.this).addImageUrl(imagesUrl, tokenMap);

                                RVSSetting rvsSettingPsgDB = RVSSettingDB.getInstance(QUPService.this).getRVSSetting();
                                // Booking refresh runs in parallel with the steps below; it passes
                                // callSocket's check because isAuthenticated was just set.
                                getListBooking();
                                //Get all user info if rev setting change
                                if (rvsSettingPsgDB == null || rvSettingPsg.isChanged(rvsSettingPsgDB)) {
                                    getAllUserInfo(loginInfo, rvSettingPsg, callBack, currentRev);
                                } else {
                                    RVSSettingDB.getInstance(QUPService.this).addRVSSetting(rvSettingPsg);
                                    callBack.onSocketResponse(action, new JSONObject().put("returnCode", 1).put("currentRev", currentRev));
                                }
                            } else {
                                // Any other return code is handed to the caller as the raw reply.
                                callBack.onSocketResponse(action, inObject);
                            }

                        } catch (JSONException e) {
                     e.printStackTrace();
                 }
                }
            });
            logDebug("registration SEND - action :" + action, jsonObject);
            socket.emit(action, new Object[]{jsonObject, action}, new Ack() {
                @Override
                public void call(Object... args) {
                    JSONObject jsonObject = (JSONObject) args[0];
                    logDebug("Ack", jsonObject);
                }
            });
        } else {
            // A disconnected socket fails registration at once with a network error.
            callBack.onRequestNetworkError();
        }
    }



    /**
     * Fetches the full passenger profile for loginInfo's user and fleet, then stores it together
     * with the revision setting and answers callBack with returnCode 1 and currentRev. A network
     * error or timeout is passed through unchanged.
     */
    private void getAllUserInfo(final UserInfo loginInfo, final RVSSetting rvSettingPsg, final QUpListener callBack, final String currentRev) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userId", loginInfo.getUserId());
        jsonObject.put("fleetId", loginInfo.getFleetId());
        callSocket(jsonObject, ACTION_GET_USER_INFO, new QUpListener() {
            @Override
            public void onSocketResponse(String action, Object object) {
                try {
                    socket.off(action);
                    Gson gson = new Gson();
                    final UserInfo psgInfo = gson.fromJson(object.toString(), UserInfo.class);
                    // Identity fields come from the login reply and the request's device token,
                    // not from the profile reply.
                    psgInfo.setUserId(loginInfo.getUserId());
                    psgInfo.setDeviceToken(loginInfo.getDeviceToken());
                    psgInfo.setFleetId(loginInfo.getFleetId());
                    RecentLocationDB.getInstance(QUPService.this).addHomeAndFrequentLocation(psgInfo.getHomeAddressModel(), psgInfo.getFrequentAddress());
                    // The revision setting is stored only after the profile is fetched, so an
                    // interrupted fetch leaves the old or missing setting and the next login
                    // fetches again.
                    RVSSettingDB.getInstance(QUPService.this).addRVSSetting(rvSettingPsg);
                    FleetInfoDB.getInstance(QUPService.this).addFleetInfo(psgInfo.getFleetInfo());
                    UserInfoDB.getInstance(QUPService.this).addPassengerInfo(psgInfo);
                    callBack.onSocketResponse(action, new JSONObject().put("returnCode", 1).put("currentRev", currentRev));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestNetworkError() {
                callBack.onRequestNetworkError();
            }
        });

    }

    /**
     * Reloads all stored bookings from the server, passing 20 and 0 to the list request. Both
     * network errors and parse failures are ignored.
     */
    private void getListBooking()
    {
        JSONObject jsonObject = ServiceUtils.getJSONGetListBook(20, 0);
        callSocket(jsonObject, ACTION_GET_LIST_ALL_BOOKING, new QUpListener() {
            @Override
            public void onSocketResponse(String action, Object object) {
                try {
                    List<Book> books;
                    // The stored bookings are cleared before parsing, then refilled from the
                    // "booking" and "reservation" arrays in turn.
                    BookDB.getInstance(QUPService.this).clear();
                    Gson gson = new GsonBuilder()
                            .registerTypeAdapter(Book.class, new Book.BookingTypeAdapter())
                            .create();

                    JSONObject bookingObject = (JSONObject) object;

                    JSONArray array = bookingObject.getJSONArray("booking");
                    if (array.length() > 0)
                    {
                        books = gson.fromJson(array.toString(),
                                new TypeToken<List<Book>>() {}.getType());

                        BookDB.getInstance(QUPService.this).addListBooking(books);
                        refreshBookDetail(books);

                    }

                    array = bookingObject.getJSONArray("reservation");
                    if (array.length() > 0)
                    {
                        books = gson.fromJson(array.toString(),
                                new TypeToken<List<Book>>() {}.getType());

                        BookDB.getInstance(QUPService.this).addListBooking(books);
                        refreshBookDetail(books);

                    }

                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestNetworkError() {

            }
        });
    }

    /**
     * If the booking detail screen is open, posts an update for the first refreshed booking whose
     * id matches the shown one. Any failure, such as a shown booking without an id, is caught and
     * logged.
     */
    private void refreshBookDetail(List<Book> books)
    {
        try
        {
            if (PsgActivity.getInstance() instanceof MyBookDetailActivity) {
                MyBookDetailActivity activity = (MyBookDetailActivity) PsgActivity.getInstance();
                Book currentBook = activity.getBook();
                for (Book book : books) {
                    if (book.getBookId().equals(currentBook.getBookId())) {
                        mBus.post(new UpdateBookEvent (book));
                        break;
                    }
                }
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Handles the server's minimum-revision notice. When NumberUtils.isOlderVersion holds for
     * minRevSupport against "3.2.0", the UI gets a reconnect event with code 7. The socket is
     * disconnected in either case unless parsing fails first.
     */
    private void onForceUpdate(Object data)
    {
        try
        {
            Log.d(TAG, "onForceUpdate: " + data.toString());
            JSONObject jsonObject = (JSONObject) data;
            if (NumberUtils.isOlderVersion(jsonObject.getString("minRevSupport"), "3.2.0"))
                mBus.post(new SocketEvent("reconnect", 7));
            disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static so it can be called with any Context. It wipes bookings, fares, revision settings,
     * user info, recent locations and receipts; DeviceDB and FleetInfoDB are not cleared here.
     */
    public static void clearAllUserInfo(Context context) {

        BookDB.getInstance(context).clear();
        FareLocationDB.getInstance(context).clear();
        FareNormalDB.getInstance(context).clear();
        FleetFareDB.getInstance(context).clear();
        RVSSettingDB.getInstance(context).clear();
        UserInfoDB.getInstance(context).clear();
        RecentLocationDB.getInstance(context).clear();
        ReceiptDB.getInstance(context).clear();
    }

    private void onPickUpJob(Object data)
    {
        // The payload is the booking id itself, converted with String.valueOf.
        String bookId = String.valueOf(data);
        Book book = BookDB.getInstance(this).getBooking(bookId);
        // Bookings not stored locally are ignored. Otherwise status 2 is written to both the
        // database and the in-memory copy so the notification shows the picked-up state.
        if (book != null)
        {
            BookDB.getInstance(this).updateStatus(bookId, 2);
            book.setStatus(2);
            String msg = getString(R.string.booking_status_description, getString(R.string.status_pickup));
            mNotificationManager.pushNotificationBook(book, msg);
        }


    }


    /**
     * Drop-off carries the booking id and final destination. Status 3 and the destination are
     * applied to the stored booking before notifying; unknown bookings are ignored.
     */
    private void onDropOffJob(Object data)
    {
        JSONObject jsonObject = (JSONObject) data;
        try
        {
            String bookId = jsonObject.getString("bookId");
            Book book = BookDB.getInstance(this).getBooking(bookId);
            if (book != null) {
                Gson gson = new Gson();
                BookingLocation destination = gson.fromJson(jsonObject.getJSONObject("destination").toString(), BookingLocation.class);
                book.setDestination(destination);
                book.setStatus(3);
                BookDB.getInstance(this).updateStatusDropOff(bookId, destination);
                String msg = getString(R.string.booking_status_description, getString(R.string.status_drop_off));
                mNotificationManager.pushNotificationBook(book, msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces the stored booking's destination and notifies with text chosen by isFromDriver.
     * Unknown bookings are ignored; a missing field is only logged.
     */
    private void onUpdateDestination(Object data, boolean isFromDriver)
    {
        JSONObject jsonObject = (JSONObject) data;
        try
        {
            String bookId = jsonObject.getString("bookId");
            Book book = BookDB.getInstance(this).getBooking(bookId);
            if (book != null) {
                Gson gson = new Gson();
                BookingLocation destination = gson.fromJson(jsonObject.getJSONObject("destination").toString(), BookingLocation.class);
                book.setDestination(destination);
                BookDB.getInstance(this).updateDestination(bookId, destination);
                String msg;
                if (isFromDriver) {
                    msg = getString(R.string.edit_booking_by_driver);
                } else {
                    msg = getString(R.string.edit_booking_by_dispatcher);
                }
                mNotificationManager.pushNotificationBook(book, msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendAckToServer(String packet)
    {
        // Emitted without a callback, so a failed or skipped ack is silent.
        callSocketWithoutOn(packet, ACTION_ACK, null);
    }

    private void onCancelResult(Object data) {
        // The cancel timeout is cleared for any result, including codes other than 1; those
        // produce no event, so the caller hears nothing further.
        cancelTimer(null);
        try {
            JSONObject jsonObject = (JSONObject) data;
            if (jsonObject.getInt("code") == 1) {
                // Successful cancel: the booking's reminder and stored record are removed before
                // the UI is told.
                String bookId = jsonObject.getString("bookId");
                HandleServerAction.deleteRemind(this, bookId);
                BookDB.getInstance(QUPService.this).deleteBooking(bookId);
                mBus.post(new CancelResponseEvent(jsonObject));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores an incoming chat message for a known booking, posts it, notifies, and acks it back to
     * the driver. Messages for unknown bookings are dropped without an ack.
     */
    private void onMessageReceiver(Object data)
    {
        JSONObject jsonObject = (JSONObject) data;
        try
        {
            String bookId = jsonObject.getString("bookId");
            Book book = BookDB.getInstance(this).getBooking(bookId);
            if (book != null) {
                String msgContent = jsonObject.getString("body");
                String msgID = jsonObject.getString("id");
                // The message is stamped with the device's current time, passed through two
                // DateUtils formatters.
                String msgDate = DateUtils.formatDatePickUpTime(new java.util.Date());
                msgDate = DateUtils.formatDate(msgDate);
                Message msg = new Message(msgID, false, msgContent, msgDate, 1);

                BookDB.getInstance(QUPService.this).addMessageReceiver(msg, bookId);
                mBus.post(msg);

                mNotificationManager.pushNotificationMessage(bookId, msgContent);

                // Chat ack built from the booking's driver, fleet and phone with the message id;
                // no body is sent.
                JSONObject msgObject = ServiceUtils.getJSONSendMessage(book.getDriverUserId(), book.getFleetId(), bookId, book.getDriverPhone(), null, msgID);
                callSocketWithoutOn(msgObject, ACTION_ACK, null);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onEditBookCC(Object data)
    {
        JSONObject jsonObject = (JSONObject) data;
        try
        {
            // Acked first; a missing "id" skips the edit entirely.
            sendAckToServer(jsonObject.getString("id"));
            JSONObject info = jsonObject.getJSONObject("info");
            HandleServerAction.onEditBookCC(info, this, mNotificationManager);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onUpdateReservation(Object data)
    {
        JSONObject jsonObject = (JSONObject) data;
        try
        {
            sendAckToServer(jsonObject.getString("id"));
            JSONObject info = jsonObject.getJSONObject("info");
            HandleServerAction.onUpdateBookReservation(info, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onNewInbox(Object data)
    {
        // The notification text fills the app name into the new-inbox string.
        final String message  = String.format(getString(R.string.new_inbox), getString(R.string.app_name));
        Gson gson = new Gson();
        final Inbox inbox = gson.fromJson(data.toString(), Inbox.class);
        // Inbox state is updated and the bus told before the notification is pushed.
        RVSSettingDB.getInstance(this).updateInboxNumber(true);
        mBus.post(new InboxEvent());
        mNotificationManager.pushNotificationNewInbox(inbox, message);

    }

    private void onNewBookCC(Object data)
    {
        JSONObject jsonObject = (JSONObject) data;
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Book.class, new Book.BookingTypeAdapter())
                .create();
        try
        {
            sendAckToServer(jsonObject.getString("id"));
            // A payload without "info", or one whose book has no id, is acked but not stored or
            // notified.
            if (jsonObject.has("info")) {
                Book book = gson.fromJson(jsonObject.getJSONObject("info").toString(),
                        new TypeToken<Book>() {}.getType());
                if (book != null && !TextUtils.isEmpty(book.getBookId())) {
                    BookDB.getInstance(this).addBook(book);

                    String message;
                    // Status 4 gets the reservation-success text; any other status gets the plain
                    // request-success text.
                    if (book.getStatus() == 4) {
                        message = getString(R.string.request_reservation_success);
                    } else {
                        message = getString(R.string.request_success);
                    }

                    mNotificationManager.pushNotificationBook(book, message);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes a server ack by the part of its packet id before the first "-". For example,
     * "chat-42" gives "chat". Only chat packets change anything.
     */
    private void onAck(Object data)
    {
        JSONObject jsonObject = (JSONObject) data;
        try {
            final String packet = jsonObject.getString("id");
            String action = packet.split("-")[0];

            switch (action)
            {
                case ACTION_SEND_MESSAGE:
                    int checkCode = checkExistedPacketForChat(packet);
                    // Only a packet still waiting (state 0) becomes delivered. A packet whose 8
                    // second wait already ran out stays failed, and an unknown id is ignored.
                    if (checkCode == 1) {
                        BookDB.getInstance(this).updateMessageStatus(packet, 1);
                        Message model = new Message(packet, true, null, null, 1);
                        mBus.post(model);
                    }
                    break;
                default:
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Debug logging hook; does nothing.
     *
     * @param filter the filter text
     * @param arg value to show
     */
    private void logDebug(String filter, Object arg) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy()
    {
        // Unregistering first keeps bus subscribers in this service from running while it shuts
        // down.
        mBus.unregister(this);
        // The connection and the pending timeouts end with the service.
        disconnect();
        // Same lock as setupLongTimeout and cancelTimer, so no timeout is added while the map is
        // drained.
        synchronized (this) {
            for (Timer longTimer : longTimers.values()) {
                longTimer.cancel();
            }
            longTimers.clear();
        }
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * For check if server receive the packet
     */

    public synchronized void saveWaitingAckForChat(String packetID)
    {

        // Marks the packet as waiting before the timer is scheduled, so an ack that arrives at
        // once still finds it.
        chatAckStates.put(packetID, 0);
        long startTime = System.currentTimeMillis();
        // startTime was taken just before, so the elapsed part is about zero and the delay comes
        // out near 8000 ms; the clamp keeps it from going negative.
        long delayTime = 8000L - (System.currentTimeMillis() - startTime);
        if (delayTime < 0) delayTime = 0;
        Log.e(TAG, packetID + "--luuSaveAck");
        // Each chat packet gets its own Timer and background thread.
        new Timer().schedule(new RequestTimerTaskForChat(packetID), delayTime);

    }

    /**
     * Task for request time out
     */

    public class RequestTimerTaskForChat extends TimerTask
    {

        private String id;

        public RequestTimerTaskForChat(String packetID) {
            this.id = packetID;
        }

        @Override
        public void run()
        {
            Log.e(TAG, id + "--check");
            // Only a packet still at state 0 is switched to -1. The database status 0 and the
            // posted message with status 0 then tell the chat screen delivery failed.
            if (checkPacketTimeoutForChat(id)) {
                BookDB.getInstance(QUPService.this).updateMessageStatus(id, 0);
                Message model = new Message(id, true, null, null, 0);
                mBus.post(model);
            }
        }
    }

    /**
     * Lets bound clients reach the running service instance in the same process.
     */
    public final class LocalBinder extends Binder
    {
        public QUPService getService() {
            return QUPService.this;
        }
    }

    /**
     * Marks a chat packet still waiting for its ack as acknowledged
     * @return 1 if the packet was waiting, otherwise 0
     */
    public synchronized int checkExistedPacketForChat(String packetID)
    {
        Log.e(TAG, "checkExistedPacket start" + packetID);
        if (chatAckStates != null && !chatAckStates.isEmpty()) {
            for (Map.Entry<String, Integer> entry : chatAckStates.entrySet()) {
                if (entry.getKey().equals(packetID)) {
                    if (entry.getValue() == 0) {
                        entry.setValue(1);
                        return 1;
                    }
                    return 0;
                }
            }
        } else {
            Log.e(TAG, "checkExistedPacket end");
            return 0;
        }
        Log.e(TAG, "checkExistedPacket end");
        return 0;
    }

    /**
     * check for timeout but not remove
     * @return true if the packet was still waiting and is now marked as timed out
     */
    public synchronized boolean checkPacketTimeoutForChat(String packetID)
    {
        Log.e(TAG, "checkPacketTimeout start" + packetID);
        if (chatAckStates != null && !chatAckStates.isEmpty()) {
            for (Map.Entry<String, Integer> entry : chatAckStates.entrySet()) {
                if (entry.getKey().equals(packetID) && entry.getValue() == 0) {
                    entry.setValue(-1);
                    return true;
                }
            }
        } else {
            Log.e(TAG, "checkPacketTimeout end");
            return false;
        }
        Log.e(TAG, "checkPacketTimeout end");
        return false;
    }

    /**
     * Dagger module for injecting this service
     */
    @dagger.Module(
            addsTo = ActivityModule.class,
            injects = {
                    QUPService.class
            }
    )
    public static class QUpServiceModule
    {

    }
}
