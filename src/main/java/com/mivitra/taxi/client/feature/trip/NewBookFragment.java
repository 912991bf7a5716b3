/*
 * Runs a taxi booking screen. A map pin picks the pickup, a list shows vehicle types with nearby
 * drivers, and a confirmation step sends the booking over the socket. Device location and map
 * moves go through onLocating, which reverse-geocodes the point into book's pickup and restarts a
 * 30-second "move" poll. Each "move" answer replaces vehicleDriverNear and refreshes the mode
 * buttons and vehicle list. Picking a type draws driver markers and estimates a pickup ETA on the
 * pin. Route and address lookups use the Google Maps web API first, then switch through the static
 * isDirectionError and isGeocodeError flags to the server location endpoint. The single Book
 * instance collects every choice, and the request view must pass through showConfirmationView
 * before btnRequestCab sends "rq".
 */
package com.mivitra.taxi.client.feature.trip;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Address;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.InjectView;
import butterknife.OnClick;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.common.base.Predicate;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.google.maps.DirectionsApi;
import com.google.maps.DistanceMatrixApi;
import com.google.maps.DistanceMatrixApiRequest;
import com.google.maps.GeoApiContext;
import com.google.maps.GeocodingApi;
import com.google.maps.errors.OverQueryLimitException;
import com.google.maps.model.AddressComponent;
import com.google.maps.model.AddressComponentType;
import com.google.maps.model.DirectionsLeg;
import com.google.maps.model.DirectionsRoute;
import com.google.maps.model.DistanceMatrix;
import com.google.maps.model.DistanceMatrixElement;
import com.google.maps.model.DistanceMatrixElementStatus;
import com.google.maps.model.GeocodingResult;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.app.PsgFragment;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.BookDB;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.database.FleetInfoDB;
import com.mivitra.taxi.client.core.database.ReceiptDB;
import com.mivitra.taxi.client.core.database.RecentLocationDB;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.map.PlaceDetailResponse;
import com.mivitra.taxi.client.core.map.SearchDetailResponse;
import com.mivitra.taxi.client.core.mapprovider.DirectionResponse;
import com.mivitra.taxi.client.core.mapprovider.DistanceMatrixResponse;
import com.mivitra.taxi.client.core.mapprovider.QUpLocationApi;
import com.mivitra.taxi.client.core.model.Rate;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.core.model.book.BookETA;
import com.mivitra.taxi.client.core.model.book.BookingLocation;
import com.mivitra.taxi.client.core.model.fleet.FleetInfo;
import com.mivitra.taxi.client.core.model.user.CreditCard;
import com.mivitra.taxi.client.core.model.vehicle.VehicleDriverNear;
import com.mivitra.taxi.client.core.model.vehicle.VehicleMarker;
import com.mivitra.taxi.client.core.model.vehicle.VehicleNear;
import com.mivitra.taxi.client.core.network.event.AddressResponseEvent;
import com.mivitra.taxi.client.core.service.event.SocketEvent;
import com.mivitra.taxi.client.core.util.DateUtils;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.core.util.NumberUtils;
import com.mivitra.taxi.client.core.util.ServiceUtils;
import com.mivitra.taxi.client.feature.location.SearchLocationActivity;
import com.mivitra.taxi.client.feature.mybook.MyBookDetailActivity;
import com.mivitra.taxi.client.feature.payment.CardEditActivity;
import com.mivitra.taxi.client.feature.trip.event.RateEvent;
import com.mivitra.taxi.client.feature.trip.event.ResetRequestEvent;
import com.mivitra.taxi.client.feature.trip.event.ToolBarNavigationEvent;
import com.mivitra.taxi.client.feature.trip.event.UpdateLocationEvent;
import com.mivitra.taxi.client.feature.trip.request.AddNewCardDialog;
import com.mivitra.taxi.client.feature.trip.request.MeetGreetAdapter;
import com.mivitra.taxi.client.feature.trip.request.RequestView;
import com.mivitra.taxi.library.app.QUpSupportMapFragment;
import com.mivitra.taxi.library.app.RequirementsCallback;
import com.mivitra.taxi.library.app.SystemRequirements;
import com.mivitra.taxi.library.network.QUpRestAdapter;
import com.mivitra.taxi.library.util.IterableUtil;
import com.mivitra.taxi.library.util.Log;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

/**
 * Acts as its own RequestView, location-client, location, radio-group and permission listener, so
 * all those callbacks arrive on this one object and share its fields without any hand-off.
 */
public class NewBookFragment extends PsgFragment implements RequestView.Listener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, RadioGroup.OnCheckedChangeListener, RequirementsCallback.onRequestPermissionsResult {

    private final long UPDATE_INTERVAL = 5 * 1000;
    private final int SMALLEST_DISPLACEMENT = 5;  // meters
    private final long FASTEST_INTERVAL = 1000;

    /**
     * Asks for location updates no more than once a second, normally every five seconds, and only
     * after a move of at least five meters. onConnected and onResult pass this request when they
     * start updates.
     */
    private final LocationRequest mLocationRequest = LocationRequest.create()
            .setFastestInterval(FASTEST_INTERVAL)
            .setInterval(UPDATE_INTERVAL)
            .setSmallestDisplacement(SMALLEST_DISPLACEMENT)
            .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

    @Inject
    ActionBar mActionBar;

    @Inject
    Picasso mPicasso;

    /**
     * Values of mCurrentView. resetView acts only while it holds CONFIRM_VIEW;
     * showConfirmationView and showRequestView switch it.
     */
    private static final int REQUEST_VIEW = 0;
    private static final int CONFIRM_VIEW = 1;

    @InjectView(R.id.tvAddFromPickUp)
    TextView mTextViewPickUpLocation;

    @InjectView(R.id.tvAddToPickUp)
    TextView mTextViewDestination;

    @InjectView(R.id.tvPromoCode)
    TextView mTextViewPromo;

    @InjectView(R.id.llTime)
    RelativeLayout mContainTimePickup;

    @InjectView(R.id.llHour)
    RelativeLayout mContainHourly;

    @InjectView(R.id.spnHourly)
    Spinner mSpinnerHourly;

    @InjectView(R.id.containMeetGreet)
    LinearLayout containMeetGreet;

    @InjectView(R.id.edtFlight)
    EditText edtFlight;

    @InjectView(R.id.edtAirline)
    EditText edtAirline;

    @InjectView(R.id.tvTimePickup)
    TextView mTextViewTimePickup;

    @InjectView(R.id.spnMeetGreet)
    Spinner mSpinnerMeetGreet;

    @InjectView(R.id.pinView)
    TextView mPinView;

    @InjectView(R.id.tvETAFare)
    TextView mETAView;

    @InjectView(R.id.requestView)
    RequestView mRequestView;

    @InjectView(R.id.headerConfirm)
    LinearLayout mHeaderConfirm;

    @InjectView(R.id.progressETA)
    View mETAProgressView;

    @InjectView(R.id.llFlightInfo)
    LinearLayout mContainFlight;

    @InjectView(R.id.btnRequestCab)
    Button mButtonRequestCab;

    @InjectView(R.id.btnPreBook)
    Button btnPreBook;

    @InjectView(R.id.imClearDestination)
    ImageButton mIMClearDestination;

    @InjectView(R.id.edtNote)
    EditText edtNote;

    @InjectView(R.id.rgMode)
    RadioGroup mModeView;

    /**
     * The fragment's root view, set in onViewCreated. animate and the pin layout listener use its
     * on-screen top to turn screen coordinates into coordinates relative to this view and back.
     */
    private View mDrawerLayout;
    private QUpSupportMapFragment mapFragment;

    @InjectView(R.id.tvNoSupArea)
    TextView tvNoSupArea;

    private GoogleApiClient mGoogleApiClient;

    private GoogleMap mGoogleMap;

    /**
     * Set by onLocationClick so that the next location update in onLocationChanged moves the map
     * and looks up the pickup once; it is cleared after that single use.
     */
    private boolean mIsCurrentLocation;

    /**
     * Set by onActivityResult so that the onResume right after a search screen does not jump back
     * to the device location and replace the pickup that was just chosen.
     */
    private boolean mIsActivityForResults;
    /**
     * Set when the fare view is tapped. handleSocketResponseETA then shows the fare dialog and
     * clears it; a cancelled location search also clears it.
     */
    private boolean mIsETAFare;

    /**
     * The point last sent for reverse geocoding, kept so that the fallback request in
     * placeDetailResponseCallback can repeat the same lookup on the server endpoint.
     */
    private LatLng bookLocation;
    /**
     * Map point under the pin. requestVehicleNear sends it as [lng, lat], and the geocoding
     * callbacks prefer it over the geocoder's own point for the pickup geo.
     */
    private LatLng mLastLocation;

    /**
     * The one booking every step fills in: pickup, destination, mode, vehicle, payment, time, ETA
     * values. onCreateView replaces it with a new Book.
     */
    private Book book;

    private String title;

    /**
     * Markers of the drivers now drawn, one per userId. Each entry has an open socket subscription
     * that unSubscribe or removeUnusedDriverMarkers ends.
     */
    private final ArrayList<VehicleMarker> mDriverMarkers = new ArrayList<>();

    /**
     * The running driver poll. getNearByDriverLocation cancels it before scheduling a new one, so
     * these methods leave at most one poll scheduled on the single thread.
     */
    private ScheduledFuture<?> mPingFuture;
    private final ScheduledExecutorService mPingExecutor = Executors.newSingleThreadScheduledExecutor();

    /**
     * The last "move" answer with code 1. It stays null until the first such answer, and
     * isETABasicFare, onVehicleChanged and onCheckedChanged do nothing with it until then.
     */
    private VehicleDriverNear vehicleDriverNear;
    /**
     * Vehicle type picked in the list, set in loadImageCar and read by the ETA, fare and button
     * logic.
     */
    private String mSelectedVehicle;
    /**
     * Vehicle type the current pickup ETA was computed for. setDurationETA compares it with
     * mSelectedVehicle and leaves the pin unchanged for an estimate made for another type.
     */
    private String mETAVehicle;

    /**
     * Set by onStop, so that only the onStart after a stop restarts the poll; the first start
     * leaves it to onLocating.
     */
    private boolean mIsStopped;

    /**
     * Request code for the calendar permission prompt, matched again in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_WRITE_CALENDAR = 102;
    /**
     * Pickup time as formatted by DateUtils.formatDatePickUpTimeLocal. Null or empty means a
     * booking for now: the status becomes PENDING and promo and ETA requests send "Now".
     */
    private String mTimePickUp;
    /**
     * Factor of the vehicle type the pickup ETA was made for. setDurationETA multiplies the
     * duration by it; the starting value 1 leaves a duration unchanged.
     */
    private float ft = 1;

    /**
     * Screen point of the pin's tip relative to the root view, set by the pin layout listener.
     * While it is null, getDriverClosest parks its points in pathPoint instead of computing.
     */
    private Point point;

    /**
     * Promo code now applied, or null when there is none. It is sent with the booking and
     * re-checked whenever pickup or time changes.
     */
    private String mPromoCodeValid = null;

    /**
     * Cleared while a reverse geocode is running, so the time, pre-book, promo and book buttons
     * ignore taps until a geocoding callback sets it back.
     */
    private boolean mIsClickEnable = true;

    /**
     * Static, so once set it holds for every instance of this fragment in the process:
     * getDirection then goes straight to the server endpoint instead of the Google endpoint.
     */
    public static boolean isDirectionError;
    /**
     * Static like isDirectionError. Once set, getLocationAddress asks the server endpoint for
     * addresses instead of the Google endpoint.
     */
    static boolean isGeocodeError;
    /**
     * Trip distance in meters from the last direction answer. callSocketETA sends it, and
     * handleSocketResponseETA shows it in miles or kilometers and stores it in book.
     */
    private double distance = 0;
    private int mCurrentView = REQUEST_VIEW;

    /**
     * Fallback level for the pickup ETA, shared by all instances. 0 uses the distance matrix,
     * FREE_LIMIT one route from the nearest driver, and DIST_LIMIT the straight-line estimate.
     * getByMatrix and getByDistance only ever raise it.
     */
    private static final int GOOGLE_QUERY_FREE_LIMIT = 1;
    private static final int GOOGLE_QUERY_FULL_LIMIT = 2;
    private static final int GOOGLE_QUERY_DIST_LIMIT = 3;
    public static int googleQueryStatus = 0;

    /**
     * Trip duration in seconds from the last direction answer; directionResponseCallback scales it
     * by the selected type's ft before the fare request.
     */
    private long duration = 0;

    /**
     * Straight-line meters from the pin to the driver picked by the latest getClosestLatLng call;
     * getDurationByLocal turns it into seconds.
     */
    private float distanceShortest = 0;
    /**
     * Code for which the success toast was last shown, so re-checks of the same code after a
     * pickup or time change stay silent.
     */
    private String previousPromo = "";

    /**
     * Handles trip directions from either endpoint. On OK it stores distance and duration and asks
     * the server for the fare. ZERO_RESULTS only reports an error. Any other status, the first
     * time, sets isDirectionError and repeats the request on the server endpoint with this same
     * callback; after that, the status is shown.
     */
    Callback<DirectionResponse> directionResponseCallback = new Callback<DirectionResponse>() {
        @Override
        public void success(DirectionResponse directionResponse, Response response) {
            switch (directionResponse.getStatus()) {
                case "OK":
                    duration = directionResponse.getDuration();
                    distance = directionResponse.getDistance();
                    Log.e("TAG", "directions2 " + distance +" - "+ duration);
                    // The selected type's ft scales the route time. Example: a 600 s route with ft
                    // 1.5 is sent as 900 s.
                    VehicleNear vehicleNear = vehicleDriverNear.getVehicleNearByType(mSelectedVehicle);
                    if (vehicleNear != null) {
                        duration = (long) (duration * vehicleNear.getFt());
                    }
                    try {
                        callSocketETA(duration,distance);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case "ZERO_RESULTS":
                    Messages.closeMessage();
                    Messages.showToast(getActivity(), R.string.caculate_distance_error, false);
                    break;
                default:
                    if (!isDirectionError) {
                        isDirectionError = true;
                        boolean isShortestRoute = false;
                        try {
                            if (vehicleDriverNear != null) {
                                // The boolean at index 4 of the info array is taken as the
                                // shortest-route setting; a short or malformed array is caught and
                                // leaves it false.
                                isShortestRoute = vehicleDriverNear.getInfo().getAsJsonArray().get(4).getAsBoolean();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Geo arrays are [lng, lat], so index 1 comes first to build the "lat,lng"
                        // strings for origin and destination.
                        String origin = book.getPickup().getGeo()[1] + "," + book.getPickup().getGeo()[0];
                        String destination = book.getDestination().getGeo()[1] + "," + book.getDestination().getGeo()[0];
                        provideQUpLocationClient(isDirectionError).directions(
                                DeviceDB.getInstance(getActivity()).getFleetId(),
                                DeviceDB.getInstance(getActivity()).getTokenMap(),
                                origin, destination, null,
                                "android_v3_Avionic", null, isShortestRoute,
                                directionResponseCallback);
                    } else {
                        Messages.closeMessage();
                        Messages.showToast(getActivity(), getString(R.string.server_unavailable) + " Error Code: " + directionResponse.getStatus(), false);
                    }
                    break;
            }
        }

        @Override
        public void failure(RetrofitError error) {
            Messages.closeMessage();
            if (getActivity() != null) {
                try {
                    switch (error.getResponse().getStatus()) {
                        case 401:
                            ((PsgActivity) getActivity()).getMapToken();
                            Messages.showToast(getActivity(), getString(R.string.error_connection) + error.getResponse().getStatus(), false);
                            break;
                        case 500:
                            Messages.showToast(getActivity(), getString(R.string.server_unavailable) + error.getResponse().getStatus(), false);
                            break;
                        default:
                            Messages.showToast(getActivity(), getString(R.string.error_connection) + error.getResponse().getStatus(), false);
                            break;
                    }
                } catch (Exception e) {
                    Messages.showToast(getActivity(), R.string.error_connection, false);
                }
            }
        }
    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        mDrawerLayout = view;
        getListCard();
        getListForceRating();
    }

    private void getListForceRating() {
        RequestEvent event =
                new RequestEvent("getListForceRating", this);
        event.setMode(RequestEvent.WITHOUT_ERROR);
        callSocket(event);
    }

    private void getListCard() {
        RequestEvent event = new RequestEvent("getListCard", this);
        event.setMode(RequestEvent.WITHOUT_ERROR);
        callSocket(event);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        book = new Book();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setUpMap();
            }
        });
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
        mModeView.setOnCheckedChangeListener(this);
        return view;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.book_fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        title = FleetInfoDB.getInstance(getActivity()).getHomeHeading();
        initActionbar();
        mRequestView.setVisibility(View.GONE);
    }

    /**
     * Shows each mode button only when its service is active, and rebuilds the meet-and-greet
     * choices with the fleet's prices. An inactive or null service hides the whole mode group; the
     * group comes back only outside the confirmation view. A null sub-object throws, and both
     * callers catch it.
     */
    private void initAdditionalService(FleetInfo.AdditionalService additionalService) throws Exception {
        if (additionalService != null && additionalService.isActive()) {
            if (!additionalService.getFromAirport().isActive()) {
                mModeView.findViewById(R.id.rbFromAirport).setVisibility(View.GONE);
                mModeView.findViewById(R.id.viewFA).setVisibility(View.GONE);
            } else {
                mModeView.findViewById(R.id.rbFromAirport).setVisibility(View.VISIBLE);
                mModeView.findViewById(R.id.viewFA).setVisibility(View.VISIBLE);
                FleetInfo.MeetDriver meetDriver = additionalService.getFromAirport().getMeetDriver();
                if (meetDriver.isActive()) {
                    if (book.getMode() == Book.Mode.FROM_AIRPORT) {
                        containMeetGreet.setVisibility(View.VISIBLE);
                    }
                    String currencyISO = FleetInfoDB.getInstance(getActivity()).getCurrencyISO();
                    String onCurb = getString(R.string.no_charge);
                    // A zero or negative price shows the no-charge text; anything above zero is
                    // formatted in the fleet's currency.
                    if(meetDriver.getOnCurb()>0) {
                        onCurb = NumberUtils.roundNumber(currencyISO, meetDriver.getOnCurb());
                    }
                    String meetGreet = getString(R.string.no_charge);
                    if(meetDriver.getMeetDrv()>0){
                        meetGreet = NumberUtils.roundNumber(currencyISO, meetDriver.getMeetDrv());
                    }
                    // Item 0 is on-curb and item 1 meet-and-greet. callSocketRequestBook and
                    // callSocketETA send the selected position itself, so this order is part of
                    // both requests.
                    ArrayList<String> items = new ArrayList<>();
                    items.add(getString(R.string.on_curb, onCurb));
                    items.add(getString(R.string.meet_greet, meetGreet));
                    // The old selection is read before the adapter is swapped so that it can be
                    // restored when it still fits the new list.
                    int position = mSpinnerMeetGreet.getSelectedItemPosition();
                    ArrayAdapter<String> adapter = new MeetGreetAdapter(getActivity(), R.layout.item_spinner_cab, items);
                    adapter.setDropDownViewResource(R.layout.item_spinner_cab);
                    mSpinnerMeetGreet.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    if (position != -1 && position < items.size()) {
                        mSpinnerMeetGreet.setSelection(position);
                    }
                } else {
                    containMeetGreet.setVisibility(View.GONE);
                }
            }
            if (!additionalService.getToAirport().isActive()) {
                mModeView.findViewById(R.id.rbToAirport).setVisibility(View.GONE);
                mModeView.findViewById(R.id.viewTA).setVisibility(View.GONE);
            } else {
                mModeView.findViewById(R.id.rbToAirport).setVisibility(View.VISIBLE);
                mModeView.findViewById(R.id.viewTA).setVisibility(View.VISIBLE);
            }
            if (!additionalService.getHourly().isActive()) {
                mModeView.findViewById(R.id.rbHourly).setVisibility(View.GONE);
            } else {
                mModeView.findViewById(R.id.rbHourly).setVisibility(View.VISIBLE);
            }
            if (!mRequestView.isConfirmationView()) {
                mModeView.setVisibility(View.VISIBLE);
            }
        } else {
            mModeView.setVisibility(View.GONE);
        }
    }


    /**
     * Lists one label per whole hour from min to max inclusive. Example: min 2 and max 4 give
     * three labels for 2, 3 and 4 with the plural word, while a count of 1 uses the singular. If
     * max is below min the list is empty.
     */
    private void initHourlyAdapter(int max, int min) {
        ArrayList<String> items = new ArrayList<>();
        for (int i = 0; i <= max - min; i++) {
            if (min + i > 1) {
                items.add(String.format("%s %s", min + i, getString(R.string.hours)));
            } else {
                items.add(String.format("%s %s", min + i, getString(R.string.hour)));
            }
        }
        int position = mSpinnerHourly.getSelectedItemPosition();
        ArrayAdapter<String> adapter = new MeetGreetAdapter(getActivity(), R.layout.item_spinner_cab, items);
        adapter.setDropDownViewResource(R.layout.item_spinner_cab);
        mSpinnerHourly.setAdapter(adapter);
        // A new hour count re-asks for the fare only for basic-fare vehicles. callSocketETA reads
        // the number back out of the label and multiplies it by 60.
        mSpinnerHourly.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (isETABasicFare()) {
                        callSocketETA(0,0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
        adapter.notifyDataSetChanged();
        // Restores the earlier position only if the new list is long enough, so a shorter range
        // falls back to the adapter's default.
        if (position != -1 && position < items.size()) {
            mSpinnerHourly.setSelection(position);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mIsActivityForResults) {
            if (!mRequestView.isConfirmationView()) {
                onLocationClick();
            }
        }
        mIsActivityForResults = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mIsStopped) {
            mIsStopped = false;
            getNearByDriverLocation();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        unSubscribe();
        stopGetDriverNear();
        mIsStopped = true;
    }

    @Override
    public void onDestroyView() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
        mIsCurrentLocation = false;
        mPinView.removeOnLayoutChangeListener(layoutLocationChangeListener);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The poll's thread ends with this fragment.
        mPingExecutor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("booking", book);
        super.onSaveInstanceState(outState);
    }

    @OnClick(R.id.tvAddFromPickUp)
    void onSearchFromClick() {
        Intent intent = new Intent(getActivity(), SearchLocationActivity.class);
        intent.putExtra("searchType", SearchLocationActivity.SearchType.from);
        startActivityForResult(intent, 1);
    }

    @OnClick(R.id.tvAddToPickUp)
    void onSearchToClick() {
        Intent intent = new Intent(getActivity(), SearchLocationActivity.class);
        intent.putExtra("searchType", SearchLocationActivity.SearchType.to);
        startActivityForResult(intent, 1);
    }

    @OnClick(R.id.llTime)
    void onTimePickupClick() {
        if (mIsClickEnable) {
            AlertDialog.Builder dialogBuilder = Messages.getBuilder(getActivity());
            View customView = getActivity().getLayoutInflater().inflate(R.layout.dialog_date_picker, mHeaderConfirm, false);
            dialogBuilder.setView(customView);

            dialogBuilder.setCancelable(false);
            final DatePicker datePicker = (DatePicker) customView.findViewById(R.id.datePicker);
            final TimePicker timePicker = (TimePicker) customView.findViewById(R.id.timePicker);
            // A one-element array lets the anonymous Set listener reach and change the same
            // Calendar.
            final Calendar[] calendar = {Calendar.getInstance()};
            int year = calendar[0].get(Calendar.YEAR);
            int month = calendar[0].get(Calendar.MONTH);
            int day = calendar[0].get(Calendar.DAY_OF_MONTH);
            int currentHour = calendar[0].get(Calendar.HOUR_OF_DAY);
            int currentMinute = calendar[0].get(Calendar.MINUTE);
            // A stored time replaces the defaults, so reopening the dialog starts from the earlier
            // choice rather than from now.
            if (!TextUtils.isEmpty(mTimePickUp)) {
                Date chooseDateFromUI = DateUtils.parseDate(mTimePickUp);
                calendar[0].setTime(chooseDateFromUI);
                year = calendar[0].get(Calendar.YEAR);
                month = calendar[0].get(Calendar.MONTH);
                day = calendar[0].get(Calendar.DAY_OF_MONTH);
                currentHour = calendar[0].get(Calendar.HOUR_OF_DAY);
                currentMinute = calendar[0].get(Calendar.MINUTE);
            }
            dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialogBuilder.setPositiveButton(getString(R.string.set), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    calendar[0].set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                    if (!mRequestView.isConfirmationView()) {
                        showConfirmationView(true);
                    }
                    // Comparing the formatted strings means pressing Set without a change sends no
                    // new promo check.
                    if (!DateUtils.formatDatePickUpTimeLocal(calendar[0].getTime()).equals(mTimePickUp)) {
                        mTimePickUp = DateUtils.formatDatePickUpTimeLocal(calendar[0].getTime());
                        mTextViewTimePickup.setText(DateUtils.formatDateLocal(mTimePickUp));
                        callSocketPromo(mPromoCodeValid);
                    }
                }
            });
            AlertDialog dialog = dialogBuilder.create();
            timePicker.setCurrentHour(currentHour);
            timePicker.setCurrentMinute(currentMinute);
            datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar chooseDate = Calendar.getInstance();
                    chooseDate.set(year, monthOfYear, dayOfMonth);
                }
            });
            // Days become milliseconds in long arithmetic, since the cast comes first. Example: 30
            // days is 30 × 24 × 3600 × 1000 = 2,592,000,000 ms, above Integer.MAX_VALUE. A limit
            // of 0 leaves the picker open-ended.
            long maxBookAhead = ((long) FleetInfoDB.getInstance(getActivity()).getMaximumBookAhead()) * 24 * 3600 * 1000;
            if (maxBookAhead != 0) {
                long currentTime = new Date().getTime();
                datePicker.setMaxDate(maxBookAhead + currentTime);
            }
            dialog.show();
        }
    }

    @OnClick(R.id.btnPreBook)
    void onPreBookClick() {
        if (mIsClickEnable) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                onTimePickupClick();
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR}, REQUEST_WRITE_CALENDAR);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_WRITE_CALENDAR && permissions.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onTimePickupClick();
            }
        }
    }

    @OnClick(R.id.btnRequestCab)
    void onRequestCabClick() {
        if (mIsClickEnable) {
            if (mRequestView.isConfirmationView()) {
                if (book.getPickup() == null) {
                    Messages.showToast(getActivity(), R.string.input_pickup_location, false);
                } else {
                    if (book.getDestination() != null) {
                        // Both coordinates are compared with ==, so only an identical point counts
                        // as the same place.
                        if (book.getPickup().getGeo()[0] == book.getDestination().getGeo()[0] && book.getPickup().getGeo()[1] == book.getDestination().getGeo()[1]) {
                            Messages.showToast(getActivity(), R.string.error_pickup_location_same_destination, true);
                            return;
                        }
                    } else if (book.isDestRequired()) {
                        Messages.showToast(getActivity(), R.string.input_destination_location, true);
                        return;
                    }
                    FleetInfo.AdditionalService additionalService = FleetInfoDB.getInstance(getActivity()).getAdditionalService();
                    callSocketRequestBook(additionalService);
                    try {
                        // The booking is added to recent locations right after the send, before
                        // the server answers; a failure here is only logged.
                        RecentLocationDB.getInstance(getActivity()).addRecentLocation(book);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (BookDB.getInstance(getActivity()).hasOnDemandBook()) {
                    Messages.showMessageConfirm(getActivity(), R.string.confirm_book_now, new Messages.Listener() {
                        @Override
                        public void onClick() {
                            showConfirmationView(false);
                        }
                    });
                } else {
                    showConfirmationView(false);
                }
            }
        }
    }

    /**
     * Copies the form into book, serializes it with Book's own type adapter and sends it as "rq".
     * The progress dialog opened here is closed in handleSocketResponseRequest.
     */
    private void callSocketRequestBook(FleetInfo.AdditionalService additionalService) {
        switch (book.getMode()) {
            case FROM_AIRPORT:
                try {
                    if (additionalService.getFromAirport().getMeetDriver().isActive()) {
                        // The spinner position is sent as the type. That makes the item order
                        // built in initAdditionalService, on-curb first and meet-and-greet second,
                        // part of the request.
                        book.setType(mSpinnerMeetGreet.getSelectedItemPosition());
                    }
                } catch (Exception e) {
                    book.setType(0);
                }
                break;
            case HOURLY:
                // The hour count is taken from the label by deleting every non-digit, so a label
                // built from 3 gives 3.
                book.setHourly(Integer.parseInt(((String) mSpinnerHourly.getSelectedItem()).replaceAll("[^0-9]", "")));
                break;
        }
        book.setBookFrom(getString(R.string.app_name));
        book.setNote(edtNote.getText().toString());
        book.setPickUpTime(mTimePickUp);
        // 4 marks a booking with a chosen pickup time and 0 one for now. handleSocketResponseRequest
        // picks the success message by this value.
        book.setStatus(!TextUtils.isEmpty(mTimePickUp) ? Book.PRE : Book.PENDING);
        // The fleet id comes from UserInfoDB here, while the route requests read theirs from
        // DeviceDB.
        String fleetId = UserInfoDB.getInstance(getActivity()).getFleetId();
        book.setFleetId(fleetId);
        book.setPromo(mPromoCodeValid);
        book.setTip(UserInfoDB.getInstance(getActivity()).getTip());

        book.setAirline(edtAirline.getText().toString());
        book.setFlightNumber(edtFlight.getText().toString());
        // The same adapter is used to read the "rq" answer in handleSocketResponseRequest.
        Gson gson = new GsonBuilder().registerTypeAdapter(Book.class, new Book.BookingTypeAdapter()).create();
        try {
            Messages.showProgress(getActivity());
            callSocket(new RequestEvent(new JSONObject(gson.toJson(book)), "rq", this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.tvPaymentDetailTrip)
    void onCreditCardClick() {
        List<CreditCard> creditCards = UserInfoDB.getInstance(getActivity()).getCreditCards();
        if (creditCards != null && !creditCards.isEmpty()) {
            AddNewCardDialog cardDialog = new AddNewCardDialog(this);
            cardDialog.show();
        } else {
            if (FleetInfoDB.getInstance(getActivity()).isRequireCreditCardBooking()) {
                startActivity(new Intent(getActivity(), CardEditActivity.class));
            }
        }
    }

    /**
     * Asks the server to make cardId the default card, with errors silenced. An empty id sends
     * nothing.
     */
    public void callSocketSetDefaultCard(String cardId) {
        if (!TextUtils.isEmpty(cardId)) {
            JSONObject object = new JSONObject();
            try {
                object.put("cardId", cardId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestEvent event = new RequestEvent(object, "setCardDefault", this);
            event.setMode(RequestEvent.WITHOUT_ERROR);
            callSocket(event);

        }
    }

    @OnClick(R.id.tvETAFare)
    void onETAFareClick() {
        mIsETAFare = true;
        if (book.getMode() == Book.Mode.HOURLY) {
            try {
                callSocketETA(0,0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            if (book.getDestination() != null) {
                getDirection();
            } else {
                onSearchToClick();
            }
        }
    }

    @OnClick(R.id.tvPromoCode)
    void onPromoCodeClick() {
        if (mIsClickEnable) {
            View customView = getActivity().getLayoutInflater().inflate(R.layout.dialog_promo, null, false);
            final EditText edtPromotion = (EditText) customView.findViewById(R.id.edtPromo);
            ImageView imvClearCode = (ImageView) customView.findViewById(R.id.imvClearCode);
            imvClearCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edtPromotion.setText("");
                }
            });
            Messages.showMessageConfirm(getActivity(), customView, R.string.cancel, R.string.apply, new Messages.Listener() {
                @Override
                public void onClick() {
                    String promoCode = edtPromotion.getText().toString().trim();
                    callSocketPromo(promoCode);
                }
            });
        }
    }

    private void callSocketPromo(String promoCode) {
        // An empty code does nothing, so re-checks after a pickup or time change only run while a
        // code is active. The code is kept before the answer arrives and is cleared again by
        // showMessagesCode when rejected. Without a pickup there is nothing to check it against,
        // so the pickup is asked for, as the book button does.
        if (!TextUtils.isEmpty(promoCode)) {
            if (book.getPickup() == null) {
                Messages.showToast(getActivity(), R.string.input_pickup_location, false);
                return;
            }
            Messages.showProgress(getActivity());
            String fleetId = UserInfoDB.getInstance(getActivity()).getFleetId();
            mPromoCodeValid = promoCode;
            String time = mTimePickUp;
            if (TextUtils.isEmpty(mTimePickUp)) {
                time = "Now";
            }
            // The code is checked against the pickup's geo and city key and the pickup time, so a
            // change to either makes the earlier answer stale; that is why those paths call this
            // again.
            JSONObject object = ServiceUtils.getJSONPromotionCode(fleetId, mPromoCodeValid, time, book.getPickup().getGeo(), book.getPickup().getCity());
            callSocket(new RequestEvent(object, "checkPromotionCode", this));
        }
    }

    @OnClick(R.id.imClearDestination)
    void onClearDestinationClick() {
        mIMClearDestination.setVisibility(View.GONE);
        book.setDestination(null);
        book.setBookETA(null);
        mTextViewDestination.setText(null);
        if (isETABasicFare()) {
            mETAView.setText(getString(R.string.price_eta, "N/A"));
        } else {
            mETAView.setText(R.string.fare_eta);
        }
    }


    @Override
    public void onSocketResponse(String action, final Object data) {
        super.onSocketResponse(action, data);

        switch (action) {
            case "rq":
                handleSocketResponseRequest(data);
                break;
            case "move":
                handleSocketResponseVehicle(data);
                break;
            case "eta":
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleSocketResponseETA(data);
                    }
                });
                break;

            case "checkPromotionCode":
                try {
                    handleSocketResponseCheckPromo(data);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                break;

            case "getAdditionalService":
                handleSocketResponseAdditional((JSONObject) data);
                break;

            case "getListCard":
                onGetListCardResponse((JSONObject)data);
                break;
            case "getListForceRating":
                onGetListForceRating((JSONObject)data);
                break;
        }
    }

    /**
     * On code 1 the data array is parsed as Rate objects, stored through ReceiptDB and posted on
     * the bus as a RateEvent. Any parse error is only logged.
     */
    private void onGetListForceRating(JSONObject object) {
        try {
            Log.d(TAG, "onForceRating: " + object.toString());
            if (object.getInt("code") == 1) {
                JSONArray jsonArray = object.getJSONArray("data");
                List<Rate> rateList = new Gson()
                        .fromJson(jsonArray.toString(), new TypeToken<List<Rate>>() {
                        }.getType());

                ReceiptDB.getInstance(getContext()).addListReceipts(rateList);
                mBus.post(new RateEvent());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Here code is compared as the string "1". When addCreditCards returns a non-empty card id,
     * that card is made the default on the server.
     */
    private void onGetListCardResponse(JSONObject object) {
        try {
            if (object.getString("code").equals("1")) {
                List<CreditCard> creditCards = new Gson()
                        .fromJson(object.getString("data"), new TypeToken<List<CreditCard>>() {
                        }.getType());
                String cardId = UserInfoDB.getInstance(getActivity()).addCreditCards(creditCards);
                if (!TextUtils.isEmpty(cardId)) {
                    callSocketSetDefaultCard(cardId);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the service description, stores the raw JSON in FleetInfoDB and refreshes the mode
     * controls on the UI thread. An empty description changes nothing.
     */
    private void handleSocketResponseAdditional(JSONObject data) {
        try {
            if (data.getString("code").equals("1")) {
                String additionalService = data.getString("additionalService");
                if (!TextUtils.isEmpty(additionalService)) {
                    final FleetInfo.AdditionalService additional = new Gson().fromJson(additionalService, FleetInfo.AdditionalService.class);
                    FleetInfoDB.getInstance(getActivity()).updateAdditionalService(additionalService);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                initAdditionalService(additional);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.action_location, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                if (mRequestView.isConfirmationView()) {
                    showRequestView();
                }
                break;
            case R.id.action_location:
                onLocationClick();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }


    @Override
    public synchronized void onVehicleChanged(String vehicleId, boolean fromUser) {
        try {
            if (vehicleDriverNear != null) {
                VehicleNear vehicleNear;
                if (book.getMode() != Book.Mode.HOURLY) {
                    vehicleNear = vehicleDriverNear.getVehicleNearByType(vehicleId);
                } else {
                    vehicleNear = vehicleDriverNear.getVehicleNearByTypeHourly(vehicleId);
                }
                if (vehicleNear != null) {
                    loadImageCar(vehicleNear, fromUser);
                    return;
                }
            }
            mPinView.setText(null);
            mGoogleMap.clear();
            // Subscriptions are ended before the list is cleared, because unSubscribe walks
            // mDriverMarkers; clearing first would leave them open with no way to end them.
            unSubscribe();
            mDriverMarkers.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the pre-book and book-now buttons according to what the type allows. In the
     * confirmation view the buttons stay as showConfirmationView set them.
     */
    private void setButtonRequest(final VehicleNear vehicleNear) {
        if (!mRequestView.isConfirmationView()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (vehicleNear.canBookLater()) {
                        btnPreBook.setVisibility(View.VISIBLE);
                    } else {
                        btnPreBook.setVisibility(View.GONE);
                    }

                    if (vehicleNear.canBookNow()) {
                        mButtonRequestCab.setVisibility(View.VISIBLE);
                    } else {
                        mButtonRequestCab.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mIsActivityForResults = true;
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                final SearchLocationActivity.SearchType type = (SearchLocationActivity.SearchType) data.getSerializableExtra("searchType");
                if (type == SearchLocationActivity.SearchType.from) {
                    updatePickUpLocation(data);
                } else if (type == SearchLocationActivity.SearchType.to) {
                    updateDestination(data);
                    if (mIsETAFare || isETABasicFare()) {
                        getDirection();
                    }
                }
            }
        } else if (requestCode == 1) {
            mIsETAFare = false;
        }
    }



    @Override
    public void onConnected(Bundle bundle) {
        if (isLocationPermissionGranted()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        } else {
            if (getActivity() != null) {
                SystemRequirements.checkWithDefaultDialogs(getActivity(), this);
            }
        }
    }


    @Override
    public void onConnectionSuspended(int i) {
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onLocationChanged(Location location) {
        DeviceDB.getInstance(getActivity()).addLastKnownLocation(location);
        if (location != null && mIsCurrentLocation) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            onLocating(latLng);
            Log.d(TAG, "onLocationClick :" + location.getLatitude() + "," + location.getLongitude());
            mIsCurrentLocation = false;
            animate(latLng);
        }
    }

    @Subscribe
    public void onAddressResponseEvent(AddressResponseEvent event) {
        BookingLocation result = event.getModelData();
        if (result != null) {
            setPickUpData(result);
        } else {
            mTextViewPickUpLocation.setText(R.string.search_address);
        }
    }

    @Subscribe
    public void onAddressResponseEvent(Address address) {
        Log.e("RequestLocationSP", "onAddressResponseEvent");
        mTextViewPickUpLocation.setText(getStringAddress(address));

        BookingLocation pickupLocation = new BookingLocation();
        pickupLocation.setAddress(getStringAddress(address));
        pickupLocation.setZipCode(address.getPostalCode());
        pickupLocation.setGeo(new double[]{address.getLongitude(), address.getLatitude()});
        book.setPickup(pickupLocation);
    }

    @Subscribe
    public void settingCreditCard(CreditCard creditCard) {
        switch (creditCard.getAction()) {
            case CreditCard.ACTION_CANCEL:
                List<CreditCard> creditCards = UserInfoDB.getInstance(getActivity()).getCreditCards();
                if (!(creditCards == null || creditCards.isEmpty())) {
                    AddNewCardDialog cardDialog = new AddNewCardDialog(this);
                    cardDialog.show();
                }
                break;
            case CreditCard.ACTION_ADD:
                AddNewCardDialog cardDialog = new AddNewCardDialog(this);
                cardDialog.show();
                break;
            case CreditCard.ACTION_DEFAULT:
                setSelectedCard(creditCard);
                break;
        }
    }

    @Subscribe
    public void onReconnected(SocketEvent event) {
        switch (event.status) {
            case "reconnect":
                if (!mDriverMarkers.isEmpty()) {
                    for (VehicleMarker marker : mDriverMarkers) {
                        callSubscribe("subscribe", marker.getUserId());
                    }
                }
                break;
        }
    }

    @Subscribe
    public void onResetRequest(ResetRequestEvent event) {
        Log.e(TAG, "onUpdateBook :" + event.getBookId());
        if (event.getBookId().equals(book.getBookId())) {
            resetView();
        }
    }

    @Subscribe
    public void onToolBarNavigationEvent(ToolBarNavigationEvent event) {
        switch (event.getAction()) {
            case 1:
                if (mRequestView.isConfirmationView()) {
                    showRequestView();
                }
                break;
        }
    }

    /**
     * Code 1 shows the discount: an "Amount" type is formatted as money in the returned currency,
     * and any other type is shown as a percentage, so value 10 becomes "-10%". Other codes go to
     * showMessagesCode, which drops the code. The success toast appears only when the code differs
     * from previousPromo.
     */
    private void handleSocketResponseCheckPromo(Object data) throws OutOfMemoryError {
        try {
            Messages.closeMessage();
            JSONObject object = (JSONObject) data;
            int code = Integer.parseInt(object.getString("code"));
            if (code == 1) {
                JSONObject jsonObject = object.getJSONObject("data");
                String type = jsonObject.getString("type");
                String fare;
                if ("Amount".equals(type)) {
                    String currencyISO = "";
                    if (jsonObject.has("currencyISO")) {
                        currencyISO = jsonObject.getString("currencyISO");
                    }
                    fare = NumberUtils.roundNumber(currencyISO, jsonObject.getDouble("value"));
                } else {
                    fare = jsonObject.getString("value") + "%";
                }
                final String s = fare;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTextViewPromo.setText(String.format("-%s", s));
                        mTextViewPromo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_has_promo, 0, 0, 0);
                    }
                });
                if (!previousPromo.equals(mPromoCodeValid)) {
                    previousPromo = mPromoCodeValid;
                    Messages.showToast(getActivity(), R.string.success_promo, true);
                }
            } else {
                showMessagesCode(code);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps server codes to promo messages: -1 and 0 mean connection errors, 2 to 7 name the
     * reason, anything else counts as invalid. The promo field is reset on the UI thread, while
     * mPromoCodeValid is cleared at once on the calling thread so later requests stop sending it.
     */
    private void showMessagesCode(int code) {
        int message;
        switch (code) {
            case -1:
            case 0:
                message = R.string.error_connection;
                break;
            case 2:
                message = R.string.promo_invalid;
                break;
            case 3:
                message = R.string.promo_expired;
                break;
            case 4:
                message = R.string.promo_private;
                break;
            case 5:
                message = R.string.promo_limit_quantity;
                break;
            case 6:
                message = R.string.promo_limit_use;
                break;
            case 7:
                message = R.string.promo_limit_budget;
                break;
            default:
                message = R.string.promo_invalid;
        }
        final int finalMessage = message;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Messages.showToast(getActivity(), finalMessage, false);
                setPromo();
            }
        });
        mPromoCodeValid = null;
    }

    private void setPromo() {
        mTextViewPromo.setText(null);
        mTextViewPromo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_promo, 0, 0, 0);
    }

    /**
     * For the chosen type it sets the buttons and hour list, then records the type and its "di"
     * list in book for the poll and the booking. Without fromUser, the drivers of every listed
     * type are gathered from the cached answer and drawn. With no "di" list or no drivers, the map
     * is emptied.
     */
    private synchronized void loadImageCar(final VehicleNear vehicleNear, final boolean fromUser) {
        setButtonRequest(vehicleNear);
        initHourlyAdapter(vehicleNear.getMax(), vehicleNear.getMin());
        JsonArray vehicleRequest = vehicleNear.getDi();
        if (vehicleRequest != null && !vehicleRequest.isJsonNull()) {
            mSelectedVehicle = vehicleNear.getVehicleType();
            book.setVehicleTypeRequest(mSelectedVehicle);
            book.setVehicleType(vehicleRequest.toString());
            book.setIsDestRequired(vehicleNear.isDestRequired());
            // fromUser refetches drivers from the server and then falls through to clearing the map.
            // Markers are rebuilt from the next poll rather than from the cached answer.
            if (!fromUser) {
                JsonArray drivers = new JsonArray();
                for (JsonElement jsVehicle : vehicleRequest) {
                    // getDrivers is keyed by the strings in the "di" array, and a key with no
                    // entry is skipped.
                    JsonArray temp = ((JsonObject) vehicleDriverNear.getDrivers()).getAsJsonArray(jsVehicle.getAsString());
                    if (temp != null) {
                        drivers.addAll(temp);
                    }
                }
                if (drivers.size() > 0) {
                    addMarker(vehicleNear, drivers);
                    return;
                }
            } else {
                getNearByDriverLocation();
            }
        }
        unSubscribe();
        mGoogleMap.clear();
        mDriverMarkers.clear();
        mPinView.setText(null);
    }

    /**
     * Every driver's position goes into pathPoint for the ETA, but markers are drawn only when the
     * type has isShowMap. A new driver gets a marker rotated from prev to cur and a subscription,
     * and a known one is moved. With isShowMap false the id list stays empty, so every old marker
     * is removed.
     */
    private synchronized void addMarker(VehicleNear vehicleNear, JsonArray drivers) {
        ArrayList<String> userDriver = new ArrayList<>();
        JsonArray pathPoint = new JsonArray();
        String url = DeviceDB.getInstance(getActivity()).getImageUrl() + vehicleNear.getIcMap();
        for (JsonElement driver : drivers) {
            if (!driver.isJsonObject()) {
                continue;
            }
            JsonObject driverObject = (JsonObject) driver;
            JsonArray curLocation = driverObject.getAsJsonArray("cur");

            pathPoint.add(curLocation);
            if (vehicleNear.isShowMap()) {
                JsonArray prevLocation = driverObject.getAsJsonArray("prev");
                String userId = driverObject.get("userId").getAsString();
                userDriver.add(userId);
                VehicleMarker vehicleMarker = getVehicleMarker(userId);
                if (vehicleMarker == null) {
                    MarkerOptions options = new MarkerOptions();
                    BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_driver);
                    // Driver positions are [lng, lat], so index 1 is the latitude.
                    options.position(new LatLng(curLocation.get(1).getAsDouble(), curLocation.get(0).getAsDouble()));
                    options.icon(icon);
                    Marker marker = mGoogleMap.addMarker(options);
                    marker.setAnchor(0.5f, 0.5f);
                    vehicleMarker = new VehicleMarker(userId, marker);
                    mDriverMarkers.add(vehicleMarker);
                    vehicleMarker.rotation(prevLocation, curLocation);
                    callSubscribe("subscribe", userId);
                }
                // The icon URL joins DeviceDB's image base and the type's map icon. It is set on
                // every answer, after a new marker was first created with a local drawable.
                vehicleMarker.setUrl(url, mPicasso);
                vehicleMarker.animate(curLocation);
            }
        }
        removeUnusedDriverMarkers(userDriver);
        getDriverClosest(pathPoint, mSelectedVehicle, vehicleNear.getFt());
    }

    /**
     * Sends a subscribe or unSubscribe for one driver, with no response listener and errors
     * silenced.
     */
    private void callSubscribe(String action, String userId) {
        JSONObject object = ServiceUtils.getSubscribe(userId);
        RequestEvent event = new RequestEvent(object, action, null);
        event.setMode(RequestEvent.WITHOUT_ERROR);
        callSocket(event);
    }

    @Nullable
    private VehicleMarker getVehicleMarker(final String userId) {
        return IterableUtil.tryFind(mDriverMarkers, new Predicate<VehicleMarker>() {
            @Override
            public boolean apply(@Nullable VehicleMarker input) {
                return input != null && userId.equals(input.getUserId());
            }
        }).orNull();
    }

    /**
     * Only ends the subscriptions. The markers and the list stay, so callers clear them
     * afterwards.
     */
    private synchronized void unSubscribe() {
        if (!mDriverMarkers.isEmpty()) {
            for (VehicleMarker marker : mDriverMarkers) {
                callSubscribe("unSubscribe", marker.getUserId());
            }
        }
    }

    /**
     * Walks a copy because entries are removed from mDriverMarkers inside the loop; removing from
     * the list being walked would throw ConcurrentModificationException. Each dropped driver is
     * unsubscribed and its marker taken off the map.
     */
    private synchronized void removeUnusedDriverMarkers(ArrayList<String> localList) {
        if (!mDriverMarkers.isEmpty()) {
            final ArrayList<VehicleMarker> localVehicle = new ArrayList<>(mDriverMarkers);
            for (final VehicleMarker entry : localVehicle) {
                boolean isUsed = IterableUtil.any(localList, new Predicate<String>() {
                    @Override
                    public boolean apply(String id) {
                        return entry.getUserId().equals(id);
                    }
                });
                if (!isUsed) {
                    mDriverMarkers.remove(entry);
                    callSubscribe("unSubscribe", entry.getUserId());
                    try {
                        entry.getMarker().remove();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Subscribe
    public void onUpdateDriverLocation(UpdateLocationEvent event) {
        if (!mDriverMarkers.isEmpty()) {
            for (VehicleMarker entry : mDriverMarkers) {
                String userId = event.getUserId();
                if (entry.getUserId().equals(userId)) {
                    entry.animate(new LatLng(event.getLat(), event.getLon()));
                }
            }
        }
    }

    /**
     * Uses the Google endpoint until isDirectionError is set, then the server endpoint; both reply
     * to directionResponseCallback, which asks for the fare. Every caller checks that a
     * destination is set, since its geo is read without a check.
     */
    private void getDirection() {
        // Until the pickup's address is found there is no route to ask for.
        if (book.getPickup() == null) {
            return;
        }
        Messages.showProgress(getActivity());
        boolean isShortestRoute = false;
        try {
            if (vehicleDriverNear != null) {
                isShortestRoute = vehicleDriverNear.getInfo().getAsJsonArray().get(4).getAsBoolean();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String origin = book.getPickup().getGeo()[1] + "," + book.getPickup().getGeo()[0];
        String destination = book.getDestination().getGeo()[1] + "," + book.getDestination().getGeo()[0];
        if (isDirectionError) {
            provideQUpLocationClient(isDirectionError).directions(
                    DeviceDB.getInstance(getActivity()).getFleetId(),
                    DeviceDB.getInstance(getActivity()).getTokenMap(),
                    origin, destination, null,
                    "android_v3_Avionic", null, isShortestRoute,
                    directionResponseCallback);
        } else {
            provideQUpLocationClient(isDirectionError).directionsGG(origin, destination, isShortestRoute, directionResponseCallback);
        }
    }


    /**
     * Builds the pickup from a geocoding result. Postal code, locality, first-level area and
     * country are taken from the components, and the city key joins them with underscores, leaving
     * a slot empty when absent. Example: postal P, locality L, area R and no country give
     * "P_L_R_".
     */
    private void setPickUpGeoCodingData(GeocodingResult geocodingResult) {
        BookingLocation pickupLocation = new BookingLocation();
        String locality = null;
        String adminarealv1 = null;
        String country = null;
        for (AddressComponent addressComponent : geocodingResult.addressComponents) {
            for (AddressComponentType addressComponentType : addressComponent.types) {
                if (addressComponentType == AddressComponentType.POSTAL_CODE) {
                    pickupLocation.setZipCode(addressComponent.shortName);
                } else if (addressComponentType == AddressComponentType.LOCALITY) {
                    locality = addressComponent.longName;
                } else if (addressComponentType == AddressComponentType.ADMINISTRATIVE_AREA_LEVEL_1) {
                    adminarealv1 = addressComponent.longName;
                } else if (addressComponentType == AddressComponentType.COUNTRY) {
                    country = addressComponent.longName;
                }
            }
        }
        if (country != null) {
            // String.replace removes every occurrence of ", " plus the country name, not only a
            // trailing one.
            geocodingResult.formattedAddress = geocodingResult.formattedAddress.replace(", " + country, "");
        }

        pickupLocation.setAddress(geocodingResult.formattedAddress);

        mTextViewPickUpLocation.setText(geocodingResult.formattedAddress);
        pickupLocation.setCity((TextUtils.isEmpty(pickupLocation.getZipCode()) ? "" : pickupLocation.getZipCode()) + "_" +
                (TextUtils.isEmpty(locality) ? "" : locality) + "_" +
                (TextUtils.isEmpty(adminarealv1) ? "" : adminarealv1) + "_" +
                (TextUtils.isEmpty(country) ? "" : country));
        book.setBookETA(null);
        // prefer the last map location as the pickup geo
        if (mLastLocation != null) {
            pickupLocation.setGeo(new double[]{mLastLocation.longitude, mLastLocation.latitude});
        } else {
            pickupLocation.setGeo(new double[]{geocodingResult.geometry.location.lng, geocodingResult.geometry.location.lat});
        }
        book.setPickup(pickupLocation);
        // Each new pickup re-checks the active promo, and with a destination re-prices basic-fare
        // vehicles.
        callSocketPromo(mPromoCodeValid);
        if (isETABasicFare() && book.getDestination() != null) {
            getDirection();
        }

    }

    /**
     * Copies the fields into a new BookingLocation with its own geo array. The fare estimate and
     * promo are left to the callers.
     */
    private void setPickUpData(BookingLocation result) {
        Log.e("RequestLocationSP", "setPickUpData");
        mTextViewPickUpLocation.setText(result.getAddress());
        BookingLocation pickupLocation = new BookingLocation();
        pickupLocation.setAddress(result.getAddress());
        pickupLocation.setZipCode(result.getZipCode());
        pickupLocation.setGeo(new double[]{result.getGeo()[0], result.getGeo()[1]});
        pickupLocation.setCity(result.getCity());
        book.setPickup(pickupLocation);
    }

    /**
     * Joins at most the first three address lines. A line that is only a number, like "12" or
     * "-3.5", is followed by a space, other lines by ", ", and the trailing separator is cut.
     * Example: "12", "Main St", "Town" gives "12 Main St, Town".
     */
    private String getStringAddress(Address address) {
        String addressStr = "";
        for (int i = 0; i < 3 && i <= address.getMaxAddressLineIndex(); i++) {
            String component = address.getAddressLine(i);
            if (!TextUtils.isEmpty(component)) {
                if (component.matches("^[-+]?\\d+(\\.\\d+)?$")) {
                    addressStr += component + " ";
                } else {
                    addressStr += component + ", ";
                }
            }
        }
        if (!TextUtils.isEmpty(addressStr)) {
            addressStr = addressStr.substring(0, addressStr.length() - (addressStr.endsWith(", ") ? 2 : 1));
        }
        return addressStr;
    }

    /**
     * The map fragment's onRequest takes the map point under the pin's tip as the new pickup, and
     * onEnableClick switches the book button. getMapAsync delivers the map later; mGoogleMap is
     * null until then, and the pin listener and settingMap start only in onMapReady.
     */
    private void setUpMap() {
        mapFragment = (QUpSupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.setListener(new QUpSupportMapFragment.Listener() {
            @Override
            public void onRequest() {
                if (point != null) {
                    Projection projection = mGoogleMap.getProjection();
                    LatLng location = projection.fromScreenLocation(point);
                    mLastLocation = location;
                    onLocating(location);
                }
            }

            @Override
            public void onEnableClick(boolean isEnable) {
                mButtonRequestCab.setClickable(isEnable);
            }
        });
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mGoogleMap = googleMap;
                mPinView.addOnLayoutChangeListener(layoutLocationChangeListener);
                settingMap();
            }
        });
    }

    /**
     * Every new pickup point is reverse-geocoded and restarts the driver poll, whose first request
     * goes out after 100 ms.
     */
    private void onLocating(LatLng location) {
        if (location != null) {
            getLocationAddress(location);
            getNearByDriverLocation();
        }
    }

    /**
     * Builds a new client on each call: Gson with lower-case underscore field names and the three
     * response adapters, and a 15-second connect and read timeout. It points at DeviceDB's server
     * location when isServer is true, or otherwise at the Google Maps web API.
     */
    private QUpLocationApi provideQUpLocationClient(boolean isServer) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        gsonBuilder.registerTypeAdapter(PlaceDetailResponse.class, new PlaceDetailResponse.PlaceDetailResponseTypeAdapter());
        gsonBuilder.registerTypeAdapter(DirectionResponse.class, new DirectionResponse.DirectionResponseTypeAdapter());
        gsonBuilder.registerTypeAdapter(DistanceMatrixResponse.class, new DistanceMatrixResponse.DistanceMatrixResponseTypeAdapter());

        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setReadTimeout(15, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(15, TimeUnit.SECONDS);

        return new QUpRestAdapter()
                .setEndpoint(isServer ? DeviceDB.getInstance(getActivity()).getServerLocation() : "https://maps.googleapis.com/maps/api/")
                .setConverter(new GsonConverter(gsonBuilder.create()))
                .setClient(new OkClient(okHttpClient))
                .build()
                .create(QUpLocationApi.class);
    }

    /**
     * Disables clicks and shows the locating text until placeDetailResponseCallback answers. The
     * point is kept in bookLocation for the fallback request, and the language is always English.
     */
    private void getLocationAddress(LatLng location) {
        mIsClickEnable = false;
        mTextViewPickUpLocation.setText(R.string.locating);
        bookLocation = location;
        if (isGeocodeError) {
            Log.d(TAG, "locating1");
            provideQUpLocationClient(isGeocodeError).addressFromLocation(
                    DeviceDB.getInstance(getActivity()).getFleetId(),
                    DeviceDB.getInstance(getActivity()).getTokenMap(),
                    bookLocation.latitude + "," + bookLocation.longitude,
                    Locale.ENGLISH.getLanguage(),
                    "android_v3_Avionic",
                    placeDetailResponseCallback);
        } else {
            Log.d(TAG, "locating2");
            provideQUpLocationClient(isGeocodeError).addressFromLocationGG(
                    bookLocation.latitude + "," + bookLocation.longitude,
                    Locale.ENGLISH.getLanguage(),
                    placeDetailResponseCallback);
        }
    }

    /**
     * On OK with an address, it becomes the pickup, using the pin point as geo when known. The
     * promo is re-checked and basic-fare trips with a destination are re-priced. The first non-OK
     * status sets isGeocodeError and retries on the server; later ones other than ZERO_RESULTS are
     * shown. Clicks and map scrolling are enabled again at the end.
     */
    Callback<PlaceDetailResponse> placeDetailResponseCallback = new Callback<PlaceDetailResponse>() {
        @Override
        public void success(PlaceDetailResponse addressResponse, Response response) {
            if (addressResponse.getStatus().equals("OK")) {
                BookingLocation pickupLocation = addressResponse.getSearchDetail();
                if (pickupLocation != null) {
                    mTextViewPickUpLocation.setText(pickupLocation.getAddress());
                    book.setBookETA(null);
                    // prefer the last map location as the pickup geo
                    if (mLastLocation != null) {
                        pickupLocation.setGeo(new double[]{mLastLocation.longitude, mLastLocation.latitude});
                    }
                    book.setPickup(pickupLocation);
                    callSocketPromo(mPromoCodeValid);
                    if (isETABasicFare() && book.getDestination() != null) {
                        getDirection();
                    }
                } else {
                    Messages.showToast(getActivity(), R.string.no_connection, false);
                }
            } else {
                if (!isGeocodeError) {
                    isGeocodeError = true;
                    provideQUpLocationClient(isGeocodeError).addressFromLocation(
                            DeviceDB.getInstance(getActivity()).getFleetId(),
                            DeviceDB.getInstance(getActivity()).getTokenMap(),
                            bookLocation.latitude + "," + bookLocation.longitude,
                            Locale.ENGLISH.getLanguage(),
                            "android_v3_Avionic",
                            placeDetailResponseCallback);
                } else if (!addressResponse.getStatus().equals("ZERO_RESULTS")) {
                    Messages.showToast(getActivity(), getString(R.string.server_unavailable) + " Error Code: " + addressResponse.getStatus(), false);
                }
            }
            mIsClickEnable = true;
            if (mapFragment != null) {
                mapFragment.setScrollEnable(true);
            }
        }

        @Override
        public void failure(RetrofitError error) {
            if (getActivity() != null) {
                try {
                    switch (error.getResponse().getStatus()) {
                        case 502:
                            break;
                        case 401:
                            ((QUpMainActivity) getActivity()).getMapToken();
                            break;
                        default:
                            Messages.showToast(getActivity(), getString(R.string.server_unavailable) + error.getResponse().getStatus(), false);
                            break;
                    }
                } catch (Exception e) {
                    Messages.showToast(getActivity(), R.string.no_connection, false);
                }
            }
            mIsClickEnable = true;
            if (mapFragment != null) {
                mapFragment.setScrollEnable(true);
            }
        }
    };


    /**
     * Zoom gestures are turned off, and marker taps are consumed by returning true, so tapping a
     * driver neither opens an info window nor moves the camera. The map opens at zoom 15 on the
     * last stored location before onLocationClick asks for the current one.
     */
    private void settingMap() {
        mapFragment.setScrollEnable(true);
        mGoogleMap.setMyLocationEnabled(true);
        mGoogleMap.getUiSettings().setZoomGesturesEnabled(false);
        mGoogleMap.getMyLocation();
        mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return true;
            }
        });
        Location lastLocation = DeviceDB.getInstance(getActivity()).getLastKnownLocation();
        if (lastLocation != null) {
            mLastLocation = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLastLocation, 15));
        }
        onLocationClick();
    }

    /**
     * Uses the fleet's home heading when set, otherwise the default booking title; showRequestView
     * repeats the same choice.
     */
    private void initActionbar() {
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        if (TextUtils.isEmpty(title)) {
            mActionBar.setTitle(R.string.menu_book);
        } else {
            mActionBar.setTitle(title);
        }
    }

    /**
     * On code 1 the result replaces vehicleDriverNear, the additional services are saved, and the
     * mode controls and vehicle list are refreshed on the UI thread. Any other code means the area
     * is not served: the view returns to the request view, the list hides, the notice shows and
     * all markers are removed.
     */
    private void handleSocketResponseVehicle(Object data) {
        try {
            JSONObject object = (JSONObject) data;
            if (object.getInt("code") == 1) {
                vehicleDriverNear = new Gson().fromJson(object.getJSONObject("result").toString(), VehicleDriverNear.class);

                final List<VehicleNear> vehicleNearList;
                // The list is chosen by the mode at the time the answer arrives; onCheckedChanged
                // picks again from the same cached answer when the mode changes.
                if (book.getMode() == Book.Mode.HOURLY) {
                    vehicleNearList = vehicleDriverNear.getVehicleTypeHourly();
                } else {
                    vehicleNearList = vehicleDriverNear.getVehicleType();
                }
                FleetInfoDB.getInstance(getActivity()).updateAdditionalService(vehicleDriverNear.getAdditionalService());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            initAdditionalService(vehicleDriverNear.getAdditionalService());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        updateUIVehicle(vehicleNearList);

                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mRequestView.isConfirmationView()) {
                            showRequestView();
                        }
                        mPinView.setText(null);
                        mRequestView.setVisibility(View.GONE);
                        tvNoSupArea.setVisibility(View.VISIBLE);
                        unSubscribe();
                        mGoogleMap.clear();
                        mDriverMarkers.clear();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-empty list goes to RequestView and hides the not-served notice. An empty one clears
     * the pin ETA, subscriptions and markers, hides the list and shows the notice.
     */
    private synchronized void updateUIVehicle(List<VehicleNear> vehicleNearList) {
        try {
            if (vehicleNearList != null && !vehicleNearList.isEmpty()) {
                mRequestView.setListener(this);
                mRequestView.setVehicleNears(vehicleNearList);
                mRequestView.setVisibility(View.VISIBLE);
                tvNoSupArea.setVisibility(View.GONE);
            } else {
                mPinView.setText(null);
                unSubscribe();
                mGoogleMap.clear();
                mDriverMarkers.clear();
                mRequestView.setVisibility(View.GONE);
                tvNoSupArea.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Computes the pickup ETA from the pin to the nearby drivers. mETAVehicle and ft are
     * recorded before anything else. That way a deferred run and setDurationETA can tell which
     * vehicle the estimate was made for.
     */
    private void getDriverClosest(JsonArray pathPoint, String mSelectedVehicle, float ft) {
        try {
            mETAVehicle = mSelectedVehicle;
            this.ft = ft;
            // Before the pin's first layout, point is null. The points are parked in pathPoint,
            // and the layout listener runs this again once point exists.
            if (point != null) {
                Projection projection = mGoogleMap.getProjection();
                LatLng latLng = projection.fromScreenLocation(point);

                mPinView.setText(null);
                mETAProgressView.setVisibility(View.VISIBLE);

                JsonElement shortestElement = getClosestLatLng(pathPoint, latLng);
                JsonArray path2PointWS = new JsonArray();

                String origins = "";
                String destinations = latLng.latitude + "," + latLng.longitude;
                // With three or more drivers, the two nearest by straight line are sent as
                // origins; with one or two, all are sent. Removing the nearest changes the array
                // passed in.
                if (pathPoint.size() > 2) {
                    pathPoint.remove(shortestElement);
                    JsonElement secondElement = getClosestLatLng(pathPoint, latLng);
                    path2PointWS.add(shortestElement);
                    path2PointWS.add(secondElement);
                } else {
                    path2PointWS.addAll(pathPoint);
                }

                for (int i = 0; i < path2PointWS.size(); i++) {
                    JsonArray jsonElement = (JsonArray) path2PointWS.get(i);
                    // Each [lng, lat] point becomes "lat,lng|", so [2.0, 1.0] adds "1.0,2.0|"; the
                    // last bar stays in the string.
                    origins += jsonElement.get(1).getAsDouble() + "," + jsonElement.get(0).getAsDouble() + "|";
                }

                // 0 and FULL_LIMIT both fall to default and use the distance matrix. FREE_LIMIT
                // asks for one route from the nearest driver, and DIST_LIMIT uses the
                // straight-line estimate without any request.
                switch (googleQueryStatus) {
                    case GOOGLE_QUERY_FREE_LIMIT:
                        getByDistance(shortestElement,destinations);
                        break;
                    case GOOGLE_QUERY_DIST_LIMIT:
                        setDurationETA(getDurationByLocal());
                        break;
                    default:
                        getByMatrix(shortestElement,origins,destinations);
                        break;
                }
            } else {
                this.pathPoint = pathPoint;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the Google distance matrix from the chosen drivers to the pin. On OK its duration goes
     * to setDurationETA. Any other status sets FREE_LIMIT for all later runs and retries with a
     * single route from the nearest driver. A network failure only hides the spinner and shows
     * no-connection.
     */
    private void getByMatrix(final JsonElement shortestElement,String origins,final String destinations){
        Log.e(TAG, "distanceMatrixGG : getByMatrix");
        provideQUpLocationClient(false).distanceMatrixGG(
                origins, destinations,
                new Callback<DistanceMatrixResponse>() {
                    @Override
                    public void success(DistanceMatrixResponse distanceMatrixResponse, Response response) {
                        Log.e(TAG, "distanceMatrixGG : "+distanceMatrixResponse.getDistance());
                        if (distanceMatrixResponse.getStatus().equals("OK")) {
                            setDurationETA(distanceMatrixResponse.getDuration());
                        } else {
                            googleQueryStatus = GOOGLE_QUERY_FREE_LIMIT;
                            getByDistance(shortestElement, destinations);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.e(TAG, "distanceMatrixGG : getByMatrix failure");
                        mETAProgressView.setVisibility(View.GONE);
                        Messages.showToast(getActivity(), R.string.no_connection, false);
                    }
                });
    }

    /**
     * Asks for one route, without the shortest-route setting, from the nearest driver to the pin.
     * A non-OK status sets DIST_LIMIT, so this run and later ones use the straight-line estimate.
     */
    private void getByDistance(JsonElement shortestElement,String destinations){
        Log.e(TAG, "distanceMatrixGG : getByDistance");
        provideQUpLocationClient(false).directionsGG(
                shortestElement.getAsJsonArray().get(1).getAsDouble() + "," + shortestElement.getAsJsonArray().get(0).getAsDouble(),
                destinations, false, new Callback<DirectionResponse>() {
                    @Override
                    public void success(DirectionResponse directionResponse, Response response) {
                        if (directionResponse.getStatus().equals("OK")) {
                            setDurationETA(directionResponse.getDuration());
                        } else {
                            googleQueryStatus = GOOGLE_QUERY_DIST_LIMIT;
                            setDurationETA(getDurationByLocal());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.e(TAG, "distanceMatrixGG : getByDistance failure");
                        mETAProgressView.setVisibility(View.GONE);
                        Messages.showToast(getActivity(), R.string.no_connection, false);
                    }
                });
    }

    /**
     * Background ETA from the pin to nearby drivers using the Google Maps client library. It picks
     * matrix, directions or the local estimate by googleQueryStatus, raising the status on
     * OverQueryLimitException, and hands the seconds to setDurationETA on the UI thread. -1 means
     * no estimate.
     */
    public class RequestClosestDriver extends AsyncTask<Void, Void, Long> {
        private JsonArray pathPoint;
        private String[] latLngsStr;
        private LatLng latLng;
        private String mSelectedVehicle;
        private float ft;

        RequestClosestDriver(JsonArray pathPoint, LatLng latLng, String mSelectedVehicle, float ft) {
            this.pathPoint = pathPoint;
            latLngsStr = new String[1];
            // The pin as a one-element "lat,lng" array, used as the single destination in
            // getDurationByMatrix.
            latLngsStr[0] = latLng.latitude + "," + latLng.longitude;
            Log.e(TAG, "getDriverClosest " + latLngsStr[0]);
            this.latLng = latLng;
            this.mSelectedVehicle = mSelectedVehicle;
            this.ft = ft;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mPinView.setText(null);
            mETAProgressView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Long doInBackground(Void... voi) {
            // -1 marks "no estimate"; setDurationETA clears the pin text when it gets that value.
            long duration = -1;
            JsonElement shortestElement = getClosestLatLng(pathPoint, latLng);
            JsonArray path2PointWS = new JsonArray();
            if (pathPoint.size() > 2){
                pathPoint.remove(shortestElement);
                JsonElement secondElement = getClosestLatLng(pathPoint, latLng);
                path2PointWS.add(shortestElement);
                path2PointWS.add(secondElement);
            } else {
                path2PointWS.addAll(pathPoint);
            }
            try {
                // In every branch an exception ends in getDurationByLocal. A call that succeeds
                // but finds no usable route still returns -1.
                switch (googleQueryStatus) {
                    case GOOGLE_QUERY_FREE_LIMIT:
                        Log.e(TAG, "matrix GOOGLE_QUERY_FREE_LIMT");
                        try {
                            GeoApiContext geoApiContext = new GeoApiContext()
                                    .setEnterpriseCredentials(getString(R.string.clientId) + "Avionic", getString(R.string.cryptographicSecret));
                            duration = getDurationByMatrix(geoApiContext,path2PointWS);
                            Log.e(TAG, "matrix -1-"+duration);
                        } catch (OverQueryLimitException e) {
                            try {
                                Log.e(TAG, "matrix -2-");
                                duration = getDurationByDirection(shortestElement);
                                Log.e(TAG, "matrix -2-"+duration);
                            } catch (OverQueryLimitException e1) {
                                Log.e(TAG, "matrix -3-");
                                duration = getDurationByLocal();
                                Log.e(TAG, "matrix -3-"+duration);
                            } catch (Exception e1) {
                                Log.e(TAG, "matrix -4-");
                                duration = getDurationByLocal();
                                Log.e(TAG, "matrix -4-"+duration);
                                e1.printStackTrace();
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "matrix -5-");
                            duration = getDurationByLocal();
                            Log.e(TAG, "matrix -5-"+duration);
                            e.printStackTrace();
                        }
                        break;
                    case GOOGLE_QUERY_FULL_LIMIT:
                        Log.e(TAG, "matrix 2");
                        try {
                            Log.e(TAG, "matrix -6-");
                            duration = getDurationByDirection(shortestElement);
                            Log.e(TAG, "matrix -6-"+duration);
                        } catch (OverQueryLimitException e) {
                            Log.e(TAG, "matrix -7-");
                            duration = getDurationByLocal();
                            Log.e(TAG, "matrix -7-"+duration);
                        } catch (Exception e) {
                            Log.e(TAG, "matrix -8-");
                            duration = getDurationByLocal();
                            Log.e(TAG, "matrix -8-"+duration);
                            e.printStackTrace();
                        }
                        break;
                    case GOOGLE_QUERY_DIST_LIMIT:
                        Log.e(TAG, "matrix GOOGLE_QUERY_DIST_LIMT");
                        duration = getDurationByLocal();
                        Log.e(TAG, "matrix -9-"+duration);
                        break;
                    default:
                        Log.e(TAG, "matrix 2 GOOGLE_QUERY_FREE_LIMT");
                        GeoApiContext geoApiContext = new GeoApiContext()
                                .setApiKey(getString(R.string.aipKey_matrix));
                        duration = getDurationByMatrix(geoApiContext,path2PointWS);
                        Log.e(TAG, "matrix -10-"+duration);
                        break;
                }

            } catch (OverQueryLimitException e) {
                try {
                    googleQueryStatus = GOOGLE_QUERY_FREE_LIMIT;
                    Log.e(TAG, "matrix -11-");
                    GeoApiContext geoApiContext = new GeoApiContext()
                            .setEnterpriseCredentials(getString(R.string.clientId) + "Avionic", getString(R.string.cryptographicSecret));
                    duration = getDurationByMatrix(geoApiContext,path2PointWS);
                    Log.e(TAG, "matrix -11-"+duration);
                } catch (OverQueryLimitException e1) {
                    try {
                        googleQueryStatus = GOOGLE_QUERY_FULL_LIMIT;
                        Log.e(TAG, "matrix -12-");
                        duration = getDurationByDirection(shortestElement);
                        Log.e(TAG, "matrix -12-"+duration);
                    } catch (OverQueryLimitException e2) {
                        googleQueryStatus = GOOGLE_QUERY_DIST_LIMIT;
                        Log.e(TAG, "matrix -13-");
                        duration = getDurationByLocal();
                        Log.e(TAG, "matrix -13-"+duration);
                    } catch (Exception e2) {
                        Log.e(TAG, "matrix -14-");
                        duration = getDurationByLocal();
                        Log.e(TAG, "matrix -14-"+duration);
                        e2.printStackTrace();
                    }
                } catch (Exception e1) {
                    Log.e(TAG, "matrix -15-");
                    duration = getDurationByLocal();
                    Log.e(TAG, "matrix -15-"+duration);
                    e1.printStackTrace();
                }
            } catch (Exception e) {
                Log.e(TAG, "matrix -16-");
                duration = getDurationByLocal();
                Log.e(TAG, "matrix -16-"+duration);
                e.printStackTrace();
            }
            return duration;
        }

        /**
         * Requests routes from the nearest driver, stored [lng, lat], to the pin with 20-second
         * timeouts. -1 is returned when no route comes back.
         */
        private long getDurationByDirection(JsonElement shortestElement) throws Exception {
            long duration = -1;
            GeoApiContext geoApiContext = new GeoApiContext()
                    .setEnterpriseCredentials(getString(R.string.clientId) + "Avionic", getString(R.string.cryptographicSecret))
                    .setConnectTimeout(20, TimeUnit.SECONDS)
                    .setReadTimeout(20, TimeUnit.SECONDS)
                    .setWriteTimeout(20, TimeUnit.SECONDS)
                    .setRetryTimeout(20, TimeUnit.SECONDS);
            DirectionsRoute[] results = DirectionsApi.newRequest(geoApiContext)
                    .origin(new com.google.maps.model.LatLng(shortestElement.getAsJsonArray().get(1).getAsDouble(), shortestElement.getAsJsonArray().get(0).getAsDouble()))
                    .destination(new com.google.maps.model.LatLng(latLng.latitude, latLng.longitude))
                    .await();

            if (results != null && results.length > 0) {
                long minDuration = 0;
                // Multiple calculate routes available, find the best one
                for (DirectionsRoute route : results) {
                    // Sometimes routes calculated with multiple legs, so we need to sum all of them up
                    for (DirectionsLeg leg : route.legs) {
                        minDuration += leg.duration.inSeconds;
                        Log.e("TAG", "minDuration :" + minDuration);
                    }
                    if (duration == -1 || duration > minDuration) {
                        duration = minDuration;
                    }
                }
                Log.e("TAG", distance + " - " + duration);
            }
            return duration;
        }

        /**
         * Builds "lat,lng" origins from the [lng, lat] points and reads only element 0 of each
         * row, since there is one destination. The smallest OK duration wins, and -1 is returned
         * if none is OK. Example: rows of 540 s, NOT_FOUND and 300 s give 300.
         */
        private long getDurationByMatrix(GeoApiContext geoApiContext,JsonArray path2PointWS) throws Exception {
            geoApiContext.setConnectTimeout(20, TimeUnit.SECONDS)
                    .setReadTimeout(20, TimeUnit.SECONDS)
                    .setWriteTimeout(20, TimeUnit.SECONDS)
                    .setRetryTimeout(20, TimeUnit.SECONDS);
            DistanceMatrixApiRequest apiRequest = DistanceMatrixApi.newRequest(geoApiContext).destinations(latLngsStr);
            String[] originStr = new String[path2PointWS.size()];
            for (int i = 0; i < path2PointWS.size(); i++) {
                JsonArray jsonElement = (JsonArray) path2PointWS.get(i);
                originStr[i] = jsonElement.get(1).getAsDouble() + "," + jsonElement.get(0).getAsDouble();
            }
            DistanceMatrix matrix = apiRequest.origins(originStr).await();
            long duration = -1;
            for (int i = 0; i < matrix.rows.length; i++) {
                DistanceMatrixElement element = matrix.rows[i].elements[0];
                if (element.status == DistanceMatrixElementStatus.OK) {
                    if(duration > element.duration.inSeconds || duration == -1) {
                        duration = element.duration.inSeconds;
                    }
                }
            }
            return duration;
        }

        @Override
        protected void onPostExecute(Long duration) {
            super.onPostExecute(duration);
            setDurationETA(duration);
        }
    }

    /**
     * Updates the pin half a second later on the UI thread and always hides the spinner. -1 clears
     * the pin text. Otherwise the text is set only if the estimate's type still equals the
     * selected one, after multiplying by ft: 300 s with ft 1.2 becomes 360 s before
     * DateUtils.getOnlyMin formats it.
     */
    private void setDurationETA(final Long duration){
        try {
            mETAProgressView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mETAProgressView.setVisibility(View.GONE);

                    if (duration == -1) {
                        mPinView.setText(null);
                    } else {
                        if (mETAVehicle.equals(mSelectedVehicle)) {
                            if (NewBookFragment.this.getActivity() != null) {
                                mPinView.setText(DateUtils.getOnlyMin((long) (duration * ft), 60, NewBookFragment.this.getActivity()));
                            }
                        }
                    }
                }
            }, 500);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * cancel(true) also interrupts a request in progress, and the field is nulled so a second call
     * does nothing.
     */
    private void stopGetDriverNear() {
        if (mPingFuture != null) {
            mPingFuture.cancel(true);
            mPingFuture = null;
        }
    }

    /**
     * Restarts the poll: the first request after 100 ms, then every 30 seconds at a fixed rate on
     * the single poll thread.
     */
    private void getNearByDriverLocation() {
        stopGetDriverNear();
        mPingFuture = mPingExecutor.scheduleAtFixedRate(runnable, 100, 30000, TimeUnit.MILLISECONDS);
    }

    /**
     * Exceptions are caught here because an exception leaving a scheduleAtFixedRate task stops all
     * its later runs.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                requestVehicleNear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Sends the pin as [lng, lat] with the selected type under "ty" and, when set, its "di" list.
     * Nothing is sent before the map has a location. It runs on the poll thread, and the answer
     * comes back in onSocketResponse as "move".
     */
    private void requestVehicleNear() throws JSONException {
        if (mLastLocation != null) {
            JSONObject object = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(mLastLocation.longitude);
            jsonArray.put(mLastLocation.latitude);
            object.put("geo", jsonArray);
            object.put("ty", book.getVehicleTypeRequest());
            if(!TextUtils.isEmpty(book.getVehicleType())){
                object.put("di", new JSONArray(book.getVehicleType()));
            }
            RequestEvent event = new RequestEvent(object, "move", this);
            event.setMode(RequestEvent.WITHOUT_ERROR);
            callSocket(event);
        }
    }

    /**
     * Here "code" is a boolean. On false the reason is read from "info" by checking, in order,
     * card, zone, pickup time, pre-authorization, account state and finally a promo result code.
     * On true the server's id, time and pickup go into book, the booking is stored, and the
     * success message links to its details.
     */
    private void handleSocketResponseRequest(Object data) {
        Messages.closeMessage();
        JSONObject object = (JSONObject) data;
        if (object.has("code")) {
            try {
                Gson gson = new GsonBuilder().registerTypeAdapter(Book.class, new Book.BookingTypeAdapter()).create();
                if (!object.getBoolean("code")) {
                    Book mBookNew = gson.fromJson(object.getString("info"), Book.class);
                    if (!mBookNew.isCredit()) {
                        Messages.showMessage(getActivity(), R.string.error_credit_card_require, new Messages.Listener() {
                            @Override
                            public void onClick() {
                                onCreditCardClick();
                            }
                        });
                    } else if (!mBookNew.isCrossZone() && !mBookNew.isSameZone()) {
                        Messages.showToast(getActivity(), R.string.error_request_un_support, false);
                    } else if (!mBookNew.isTimePickUp()) {
                        // A minimum book-ahead other than "-1" means the time was too early, and
                        // "0" has its own message. Otherwise a maximum other than "-1" means too
                        // late: a multiple of 30 days shows in months, anything else in weeks.
                        // Example: 60 gives 2 months, 14 gives 2 weeks and 10 gives 1 week by
                        // integer division.
                        if (!mBookNew.getMinimumBookAhead().equals("-1")) {
                            if (!mBookNew.getMinimumBookAhead().equals("0")) {
                                Messages.showToast(getActivity(), getString(R.string.error_request_overtime, mBookNew.getMinimumBookAhead()), true);
                            } else {
                                Messages.showToast(getActivity(), getString(R.string.error_request_invalid_time), true);
                            }
                        } else if (!mBookNew.getMaximumBookAhead().equals("-1")) {
                            int max = Integer.parseInt(mBookNew.getMaximumBookAhead());
                            if (max % 30 == 0) {
                                int time = max / 30;
                                Messages.showToast(getActivity(), getString(R.string.error_request_over_month, time), true);
                            } else {
                                int time = max / 7;
                                Messages.showToast(getActivity(), getString(R.string.error_request_over_week, time), true);
                            }
                        }
                    } else if (!mBookNew.isPreAuthorized()) {
                        String preAuthorizedAmount = NumberUtils.roundNumber(mBookNew.getCurrencyISO(), mBookNew.getPreAuthorizedAmount());
                        Messages.showMessage(getActivity(), getString(R.string.error_request_pre_authorized, preAuthorizedAmount));
                    } else if (!mBookNew.isActive()) {
                        Messages.showMessage(getActivity(), R.string.error_account_inactive);
                    } else {
                        // In this case the promo field holds the promo result code;
                        // showMessagesCode also drops mPromoCodeValid.
                        showMessagesCode(Integer.parseInt(mBookNew.getPromo()));
                    }
                } else {
                    Book mBookNew = gson.fromJson(object.toString(), Book.class);
                    // The zone flags are set to true locally, then the server's id, time and
                    // pickup replace the local values before BookDB stores the booking.
                    book.setSameZone(true);
                    book.setCrossZone(true);
                    book.setBookId(mBookNew.getBookId());
                    book.setPickUpTime(mBookNew.getPickUpTime());
                    book.setPickup(mBookNew.getPickup());
                    BookDB.getInstance(getActivity()).addBook(book);
                    mPromoCodeValid = null;
                    if (book.getStatus() == Book.PRE) {
                        showMessageRequestSuccess(R.string.request_reservation_success);
                    } else {
                        showMessageRequestSuccess(R.string.request_success);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the fare from an "eta" answer. returnCode "200" means success: the response becomes
     * book's BookETA, and the distance, time and raw values are stored. Any other code drops the
     * BookETA. A tapped fare view gets a dialog; otherwise only basic-fare vehicles update the
     * fare text.
     */
    private void handleSocketResponseETA(Object data) {
        String currencyISO;
        String fare;
        String mi = "N/A";
        String min = "N/A";
        String etaFareFormatted = "N/A";
        JSONObject object = (JSONObject) data;
        String code = "0";
        try {
            Messages.closeMessage();
            code = object.getString("returnCode");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String UoM = "mi";
        String distanceStr = "N/A";
        String timeStr = "N/A";
        if(book.getMode() != Book.Mode.HOURLY) {
            try {
                // The fleet's distance unit is read from index 1 of the info array; any failure
                // keeps the "mi" default.
                UoM = vehicleDriverNear.getInfo().getAsJsonArray().get(1).getAsString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(UoM.equals("mi")) {
                // distance is in meters: 16093.44 m / 1609.344 is 10 miles, and the same distance
                // / 1000 is 16.09344 km, both passed to roundNumber with 2.
                distanceStr = String.format("%s mi",NumberUtils.roundNumber(distance / 1609.344,2));
            } else {
                distanceStr = String.format("%s km",NumberUtils.roundNumber(distance / 1000.0,2));
            }
            timeStr = DateUtils.getMin(duration,0,getActivity());
        }
        if (code.equals("200")) {
            try {
                currencyISO = object.getJSONObject("response").getString("currencyISO");
                fare = object.getJSONObject("response").getString("etaFare");
                etaFareFormatted = NumberUtils.roundNumber(currencyISO, Double.parseDouble(fare));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                BookETA bookETA = new Gson().fromJson(object.getString("response"), BookETA.class);
                book.setBookETA(bookETA);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(book.getMode() != Book.Mode.HOURLY) {
                book.setDistance(distanceStr);
                book.setTime(timeStr);
            } else {
                // In hourly mode UoM keeps its "mi" default because the unit is read only for
                // other modes, so the stored distance reads "0 mi".
                book.setDistance(String.format("%s %s",0,UoM));
                book.setTime(getString(R.string.format_min,0));
            }
            // The stored duration already includes the vehicle's ft factor. Hourly bookings
            // store zero, as they show.
            book.setEstimateValue(book.getMode() != Book.Mode.HOURLY ? duration : 0);
            book.setDistanceValue(book.getMode() != Book.Mode.HOURLY ? distance : 0);
        } else {
            book.setBookETA(null);
        }
        if (mIsETAFare) {
            mIsETAFare = false;
            View view = getActivity().getLayoutInflater().inflate(R.layout.eta_fare, null, false);
            TextView mMi = (TextView) view.findViewById(R.id.tvMi);
            TextView mFare = (TextView) view.findViewById(R.id.tvFare);
            TextView mMin = (TextView) view.findViewById(R.id.tvMin);
            if (isETABasicFare()) {
                TextView title = (TextView) view.findViewById(R.id.titleTrip);
                title.setText(R.string.trip_info);
                mETAView.setText(getString(R.string.price_eta, etaFareFormatted));
            }
            mFare.setText(etaFareFormatted);
            mi = distanceStr;
            min = timeStr;
            mMi.setText(mi);
            mMin.setText(min);
            Messages.showMessage(getActivity(), view);
        } else {
            if (isETABasicFare()) {
                mETAView.setText(getString(R.string.price_eta, etaFareFormatted));
            }
        }
    }

    /**
     * Closing the message opens the booking's details with "from" set to true. The activity starts
     * it with request code 102, so the result goes to the activity.
     */
    private void showMessageRequestSuccess(int message) {
        Messages.showMessage(getActivity(), message, new Messages.Listener() {
            @Override
            public void onClick() {
                Intent intent = new Intent(getActivity(), MyBookDetailActivity.class);
                intent.putExtra("book", book.getBookId());
                intent.putExtra("from", true);
                getActivity().startActivityForResult(intent, 102);
            }
        });
    }

    /**
     * Switches to the confirmation layout. isShowTime keeps the pickup-time row for a later
     * booking. Rows then follow the mode: flight and meet-and-greet for from-airport, hours for
     * hourly (which also asks the fare for basic-fare types), flight for to-airport. The default
     * card is applied and the button names the vehicle type.
     */
    private void showConfirmationView(boolean isShowTime) {
        if (isShowTime) {
            mContainTimePickup.setVisibility(View.VISIBLE);
        } else {
            mTimePickUp = null;//reset when book right now
            mContainTimePickup.setVisibility(View.GONE);
        }
        // Every optional row is hidden first, so only the rows of the current mode come back.
        mContainHourly.setVisibility(View.GONE);
        containMeetGreet.setVisibility(View.GONE);
        mContainFlight.setVisibility(View.GONE);
        switch (book.getMode()) {
            case FROM_AIRPORT:
                FleetInfo.AdditionalService additionalService = FleetInfoDB.getInstance(getActivity()).getAdditionalService();
                if (additionalService != null) {
                    if (additionalService.getFromAirport().isFlightInfo()) {
                        mContainFlight.setVisibility(View.VISIBLE);
                    }
                    if (additionalService.getFromAirport().getMeetDriver().isActive()) {
                        containMeetGreet.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case HOURLY:
                if (isETABasicFare()) {
                    try {
                        callSocketETA(0, 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                mContainHourly.setVisibility(View.VISIBLE);
                break;
            case TO_AIRPORT:
                FleetInfo.AdditionalService service = FleetInfoDB.getInstance(getActivity()).getAdditionalService();
                if (service != null && service.getToAirport().isFlightInfo()) {
                    mContainFlight.setVisibility(View.VISIBLE);
                }
                break;
        }
        mModeView.setVisibility(View.GONE);

        // mCurrentView is set before the bus post and card selection, so resetView already sees
        // the confirmation view.
        mCurrentView = CONFIRM_VIEW;
        mRequestView.showConfirmationView();
        mHeaderConfirm.setVisibility(View.VISIBLE);
        btnPreBook.setVisibility(View.GONE);
        mButtonRequestCab.setVisibility(View.VISIBLE);
        mActionBar.setTitle(R.string.confirmation);
        mBus.post(new ToolBarNavigationEvent(0));
        CreditCard creditCard = UserInfoDB.getInstance(getActivity()).getCreditCardDefault();
        setSelectedCard(creditCard);
        if (isETABasicFare()) {
            mETAView.setText(getString(R.string.price_eta, "N/A"));
        } else {
            mETAView.setText(R.string.fare_eta);
        }
        mButtonRequestCab.setText(getString(R.string.re_cab, book.getVehicleTypeRequest()));
    }

    /**
     * Returns to choosing a vehicle. Any promo is dropped, the mode group comes back when services
     * are active, and the keyboard is hidden. The buttons follow the selected type again, and the
     * destination is cleared through onClearDestinationClick.
     */
    private void showRequestView() {
        if (mPromoCodeValid != null) {
            mPromoCodeValid = null;
            setPromo();
        }
        FleetInfo.AdditionalService additionalService = FleetInfoDB.getInstance(getActivity()).getAdditionalService();
        if (additionalService != null && additionalService.isActive()) {
            mModeView.setVisibility(View.VISIBLE);
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mTextViewPickUpLocation.getWindowToken(), 0);

        mCurrentView = REQUEST_VIEW;
        mButtonRequestCab.setText(R.string.book_now);
        mRequestView.showRequestView();
        mHeaderConfirm.setVisibility(View.GONE);
        if (vehicleDriverNear != null) {
            VehicleNear vehicleNear = vehicleDriverNear.getVehicleNearByType(mSelectedVehicle);
            if (vehicleNear != null) {
                setButtonRequest(vehicleNear);
            }
        }
        if (TextUtils.isEmpty(title)) {
            mActionBar.setTitle(R.string.menu_book);
        } else {
            mActionBar.setTitle(title);
        }
        mBus.post(new ToolBarNavigationEvent(1));
        onClearDestinationClick();
    }

    /**
     * True when the selected type is not priced by actual fare. It is false before any "move"
     * answer or for an unknown type, and it always looks in the non-hourly list.
     */
    private boolean isETABasicFare() {
        if (vehicleDriverNear != null) {
            VehicleNear vehicleNear = vehicleDriverNear.getVehicleNearByType(mSelectedVehicle);
            if (vehicleNear != null) {
                return !vehicleNear.isActualFare();
            }
        }
        return false;
    }

    /**
     * Clears destination, note, time and promo and returns to the request view. Only the
     * confirmation view is reset; in the request view the call does nothing.
     */
    private void resetView() {
        Log.e(TAG, "resetView call");
        if (mCurrentView == CONFIRM_VIEW) {
            Log.e(TAG, "resetView execute");
            Messages.closeMessage();
            book.setDestination(null);
            mTextViewDestination.setText(null);
            edtNote.getText().clear();
            mIMClearDestination.setVisibility(View.GONE);
            mTextViewTimePickup.setText(R.string.now);
            setPromo();
            mTimePickUp = null;
            mPromoCodeValid = null;
            showRequestView();
        }
    }

    /**
     * Marks the next location update as wanted. With GPS on and the client connected, the last
     * known location is used right away and the flag cleared, so a null last location moves
     * nothing. When not connected it connects, and onLocationChanged handles the next update. With
     * GPS off a prompt asks for it.
     */
    private void onLocationClick() {
        mIsCurrentLocation = true;
        if (isProviderGPS()) {
            if (!mGoogleApiClient.isConnected()) {
                mGoogleApiClient.connect();
            } else {
                Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                if (location != null) {
                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    animate(latLng);
                    onLocating(latLng);
                }
                mIsCurrentLocation = false;
            }
        } else {
            Messages.showGPSRequire(getActivity());
        }
    }

    /**
     * Places the point under the pin's tip rather than the map centre. After zooming to 15, the
     * camera scrolls by the offset between the point and the tip. Example: the point at x 540 and
     * the tip at x 500 give a 40 px scroll, which brings the point to 500. For y, the root view's
     * top is added before subtracting the tip's screen y.
     */
    private void animate(LatLng location) {
        try {
            mLastLocation = location;
            mGoogleMap.moveCamera(CameraUpdateFactory.zoomTo(15f));
            Projection projection = mGoogleMap.getProjection();
            Point point = projection.toScreenLocation(location);
            int[] px = new int[2];
            int[] px2 = new int[2];
            mPinView.getLocationOnScreen(px);
            mDrawerLayout.getLocationOnScreen(px2);
            mGoogleMap.moveCamera(CameraUpdateFactory.scrollBy(point.x - (px[0] + mPinView.getWidth() / 2), point.y + px2[1] - (px[1] + mPinView.getHeight())));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the search result into a new destination and shows the clear button. The old fare
     * estimate is dropped, and the geo stays [lng, lat].
     */
    private void updateDestination(Intent data) {
        SearchDetailResponse result = (SearchDetailResponse) data.getSerializableExtra("searchResult");
        book.setBookETA(null);
        mTextViewDestination.setText(result.getSearchDetail().getAddress());
        mIMClearDestination.setVisibility(View.VISIBLE);
        BookingLocation destinationLocation = new BookingLocation();
        destinationLocation.setAddress(result.getSearchDetail().getAddress());
        destinationLocation.setZipCode(result.getSearchDetail().getZipCode());
        destinationLocation.setGeo(new double[]{result.getSearchDetail().getGeo()[0], result.getSearchDetail().getGeo()[1]});
        destinationLocation.setCity(result.getSearchDetail().getCity());
        book.setDestination(destinationLocation);
    }

    /**
     * A searched pickup is moved under the pin, restarts the poll, re-checks any promo and
     * re-prices basic-fare trips that have a destination. The geo is [lng, lat], so the LatLng
     * takes index 1 first.
     */
    private void updatePickUpLocation(Intent data) {
        SearchDetailResponse result = (SearchDetailResponse) data.getSerializableExtra("searchResult");
        book.setBookETA(null);
        setPickUpData(result.getSearchDetail());
        animate(new LatLng(result.getSearchDetail().getGeo()[1], result.getSearchDetail().getGeo()[0]));
        getNearByDriverLocation();
        callSocketPromo(mPromoCodeValid);
        if (isETABasicFare() && book.getDestination() != null) {
            getDirection();
        }
    }


    /**
     * Works only in the confirmation view. Personal and corporate cards set tokens, gateway and
     * mask, and corporate also client and charge code. Cash, direct billing and fleet card set the
     * payment type, and direct billing also client and charge code. A null card clears the card
     * fields but keeps the payment type.
     */
    public void setSelectedCard(CreditCard card) {
        if (mRequestView.isConfirmationView()) {
            if (card != null) {
                switch (card.getType()) {
                    case CreditCard.PERSONAL:
                        mRequestView.setSelectedCard(card.getCardMask());
                        book.setCrossToken(card.getCrossToken());
                        book.setLocalToken(card.getLocalToken());
                        book.setGateway(card.getGateway());
                        book.setCardMask(card.getCardMask());
                        book.setPaymentType(Book.PERSONAL);
                        break;
                    case CreditCard.CORPORATE:
                        mRequestView.setSelectedCard(card.getCardMask());
                        book.setClientId(card.getClientId());
                        book.setChargeCode(card.getChargeCode());
                        book.setCrossToken(card.getCrossToken());
                        book.setLocalToken(card.getLocalToken());
                        book.setGateway(card.getGateway());
                        book.setCardMask(card.getCardMask());
                        book.setPaymentType(Book.CORPORATE);
                        break;
                    case CreditCard.CASH:
                        book.setPaymentType(Book.CASH);
                        mRequestView.setSelectedCard(R.string.cash);
                        break;
                    case CreditCard.DIRECT_BILLING:
                        book.setPaymentType(Book.DIRECT_BILLING);
                        book.setClientId(card.getClientId());
                        book.setChargeCode(card.getChargeCode());
                        mRequestView.setSelectedCard(R.string.direct_billing);
                        break;
                    case CreditCard.FLEET_CARD:
                        book.setPaymentType(Book.FLEET_CARD);
                        mRequestView.setSelectedCard(R.string.fleet_card);
                        break;
                }
            } else {
                mRequestView.setSelectedCard(R.string.no_credit_card);
                book.setCrossToken(null);
                book.setLocalToken(null);
                book.setGateway(null);
                book.setCardMask(null);
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        try {
            switch (checkedId) {
                case R.id.rbOneWay:
                    book.setMode(Book.Mode.ONE_WAY);
                    break;
                case R.id.rbFromAirport:
                    book.setMode(Book.Mode.FROM_AIRPORT);
                    break;
                case R.id.rbToAirport:
                    book.setMode(Book.Mode.TO_AIRPORT);
                    break;
                case R.id.rbHourly:
                    book.setMode(Book.Mode.HOURLY);
                    break;
            }
            if (vehicleDriverNear != null) {
                List<VehicleNear> vehicleNearList;
                if (book.getMode() == Book.Mode.HOURLY) {
                    vehicleNearList = vehicleDriverNear.getVehicleTypeHourly();
                } else {
                    vehicleNearList = vehicleDriverNear.getVehicleType();
                }
                updateUIVehicle(vehicleNearList);
                if (vehicleNearList != null && !vehicleNearList.isEmpty()) {
                    tvNoSupArea.setVisibility(View.GONE);
                } else {
                    mPinView.setText(null);
                    tvNoSupArea.setVisibility(View.VISIBLE);
                    mGoogleMap.clear();
                    mDriverMarkers.clear();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the fare request "eta". Hourly mode ignores the arguments: distance becomes 0 and
     * duration the chosen hours times 60, so 3 gives 180. From-airport sends the meet-and-greet
     * position, or 0 if the service cannot be read; other modes send -1. The mode goes as its
     * ordinal, so reordering Book.Mode changes the request.
     */
    private void callSocketETA(long duration, double distance) throws JSONException {
        // Until the pickup's address is found there is no fare to ask for.
        if (book.getPickup() == null) {
            return;
        }
        String zipCodeTo = null;
        double[] destination = null;
        int meetGreetType = -1;
        if (book.getMode() == Book.Mode.HOURLY) {
            distance = 0;
            duration = Long.parseLong(((String) mSpinnerHourly.getSelectedItem()).replaceAll("[^0-9]", "")) * 60;
        } else if (book.getMode() == Book.Mode.FROM_AIRPORT) {
            try {
                FleetInfo.AdditionalService additionalService = FleetInfoDB.getInstance(getActivity()).getAdditionalService();
                if (additionalService.getFromAirport().getMeetDriver().isActive()) {
                    meetGreetType = mSpinnerMeetGreet.getSelectedItemPosition();
                }
            } catch (Exception e) {
                meetGreetType = 0;
            }
        }

        if (book.getDestination() != null) {
            zipCodeTo = book.getDestination().getZipCode();
            destination = book.getDestination().getGeo();
        }
        HashMap<String, String> userInfo = UserInfoDB.getInstance(getActivity()).getUserIdAndFleetId();
        JSONObject object = ServiceUtils.getJSONGetETA(zipCodeTo, book.getPickup().getZipCode(), book.getVehicleTypeRequest(),
                distance, duration, userInfo.get("fleetId"), userInfo.get("userId"),
                book.getPickup().getGeo(), destination, book.getPickup().getCity(),
                !TextUtils.isEmpty(mTimePickUp) ? mTimePickUp : "Now", meetGreetType,
                book.getMode().ordinal(), getString(R.string.app_name));
        callSocket(new RequestEvent(object, "eta", this));
    }

    @Override
    public void onResult(@NonNull String[] permissions, @NonNull int[] grantResult) {
        if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    /**
     * Background trip route through the Google Maps client library. It keeps the route with the
     * shortest total distance, breaking ties by shorter duration, then on the UI thread scales
     * duration by ft and asks for the fare.
     */
    public class GetDirectionBackground extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void regId) {
            try {
                VehicleNear vehicleNear = vehicleDriverNear.getVehicleNearByType(mSelectedVehicle);
                if (vehicleNear != null) {
                    duration = (long) (duration * vehicleNear.getFt());
                }
                callSocketETA(duration,distance);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (book.getPickup() != null && book.getDestination() != null) {
                GeoApiContext geoApiContext = new GeoApiContext()
                        .setEnterpriseCredentials(getString(R.string.clientId) + "Avionic", getString(R.string.cryptographicSecret))
                        .setConnectTimeout(20, TimeUnit.SECONDS)
                        .setReadTimeout(20, TimeUnit.SECONDS)
                        .setWriteTimeout(20, TimeUnit.SECONDS)
                        .setRetryTimeout(20, TimeUnit.SECONDS);
                try {
                    Messages.showProgress(getActivity());
                    boolean shortestRoute = false;
                    try {
                        if (vehicleDriverNear != null) {
                            shortestRoute = vehicleDriverNear.getInfo().getAsJsonArray().get(4).getAsBoolean();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    DirectionsRoute[] results = DirectionsApi.newRequest(geoApiContext)
                            .origin(new com.google.maps.model.LatLng(book.getPickup().getGeo()[1], book.getPickup().getGeo()[0]))
                            .destination(new com.google.maps.model.LatLng(book.getDestination().getGeo()[1], book.getDestination().getGeo()[0]))
                            .alternatives(shortestRoute)
                            .await();
                    distance = 0;
                    duration = 0;
                    if (results != null && results.length > 0) {
                        double minDistance = 0;
                        long minDuration = 0;
                        // Multiple calculate routes available, find the best one
                        for (DirectionsRoute route : results) {
                            // Sometimes routes calculated with multiple legs, so we need to sum all of them up
                            for (DirectionsLeg leg : route.legs) {
                                minDistance += leg.distance.inMeters;
                                minDuration += leg.duration.inSeconds;
                                Log.e("TAG", minDistance + " - " + minDuration);
                            }
                            // Example: routes of 5000 m/600 s, 4800 m/700 s and 4800 m/650 s. The
                            // second replaces the first on distance, and the third wins the tie on
                            // time, giving 4800 m and 650 s.
                            if (distance == 0 || distance > minDistance) {
                                distance = minDistance;
                                duration = minDuration;
                            } else if (distance == minDistance) {
                                if (duration > minDuration) {
                                    duration = minDuration;
                                }
                            }
                            minDistance = 0;
                            minDuration = 0;
                        }
                    }
                    Log.e("TAG", distance + " - " + duration);
                } catch (Exception e) {
                    Messages.showMessage(getActivity(), R.string.error_connection);
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * Background reverse geocode through the client library, always in English. The first result
     * becomes the pickup through setPickUpGeoCodingData. A null result means the call failed and
     * shows no-connection, while an empty array shows nothing. Clicks and scrolling are enabled
     * again either way.
     */
    public class RequestAddressFromLocation extends AsyncTask<Void, Void, GeocodingResult[]> {
        LatLng location;

        RequestAddressFromLocation(LatLng location) {
            this.location = location;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG, "locating");
            mIsClickEnable = false;
            mTextViewPickUpLocation.setText(R.string.locating);
        }

        @Override
        protected GeocodingResult[] doInBackground(Void... voi) {
            GeocodingResult[] results = null;
            try {
                GeoApiContext geoApiContext = new GeoApiContext()
                        .setEnterpriseCredentials(getString(R.string.clientId) + "Avionic", getString(R.string.cryptographicSecret))
                        .setConnectTimeout(20, TimeUnit.SECONDS)
                        .setReadTimeout(20, TimeUnit.SECONDS)
                        .setWriteTimeout(20, TimeUnit.SECONDS)
                        .setRetryTimeout(20, TimeUnit.SECONDS);
                results = GeocodingApi.newRequest(geoApiContext)
                        .latlng(new com.google.maps.model.LatLng(location.latitude, location.longitude))
                        .language(Locale.ENGLISH.getLanguage())
                        .await();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return results;
        }

        @Override
        protected void onPostExecute(GeocodingResult[] results) {
            super.onPostExecute(results);
            mIsClickEnable = true;
            if (results != null && results.length > 0) {
                setPickUpGeoCodingData(results[0]);
            } else if (results == null) {
                Messages.showToast(getActivity(), R.string.no_connection, false);
            }
            if (mapFragment != null) {
                mapFragment.setScrollEnable(true);
            }
        }
    }

    /**
     * Driver points parked by getDriverClosest while point is null; the pin layout listener uses
     * them once and clears the field.
     */
    JsonArray pathPoint;

    /**
     * Runs on each pin layout. The pin tip is its bottom centre relative to the root view: a pin
     * at screen x 480 and 40 wide gives x 500. The tip goes to the map fragment. When the pin's
     * top moved, the camera scrolls so mLastLocation stays under the tip.
     */
    private View.OnLayoutChangeListener layoutLocationChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            try {
                Projection projection = mGoogleMap.getProjection();
                if (mLastLocation == null) {
                    // With no location yet, the camera's current target stands as mLastLocation,
                    // so the first layout has a point to keep under the pin.
                    mLastLocation = mGoogleMap.getCameraPosition().target;
                }
                Point point2 = projection.toScreenLocation(mLastLocation);
                int[] px = new int[2];
                int[] px2 = new int[2];
                mPinView.getLocationOnScreen(px);
                mDrawerLayout.getLocationOnScreen(px2);
                point = new Point(px[0] + mPinView.getWidth() / 2, px[1] + mPinView.getHeight() - px2[1]);
                if (mapFragment != null) {
                    mapFragment.setFocus(point);
                }
                if (top != oldTop) {
                    mGoogleMap.moveCamera(CameraUpdateFactory.scrollBy(0, point2.y + px2[1] - (px[1] + mPinView.getHeight())));
                }

                if (pathPoint != null) {
                    getDriverClosest(pathPoint, mETAVehicle, ft);
                    pathPoint = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Returns the element of pathPoint nearest to latLng by great-circle distance and leaves that
     * distance in distanceShortest. Each element is a [lng, lat] array. On a tie the lower index is
     * kept, because only a strictly smaller distance replaces the current best. An empty array
     * makes the final get throw.
     */
    public JsonElement getClosestLatLng(JsonArray pathPoint, LatLng latLng) {
        float[] resultDistance = new float[1];
        distanceShortest = 0;
        int iShortest = 0;
        for (int i = 0; i < pathPoint.size(); i++) {
            JsonArray jsonElement = (JsonArray) pathPoint.get(i);
            // Location.distanceBetween writes the great-circle distance in meters into
            // resultDistance[0].
            Location.distanceBetween(jsonElement.get(1).getAsDouble(), jsonElement.get(0).getAsDouble(),
                    latLng.latitude, latLng.longitude, resultDistance);
            Log.e(TAG, "getClosetLatLng :" + i + " - start:" + jsonElement.get(1).getAsDouble() + "," + jsonElement.get(0).getAsDouble()
                    + "-" + latLng.latitude + "," + latLng.longitude + " = " + resultDistance[0]);
            float distanceTem = resultDistance[0];
            if (i == 0) {
                distanceShortest = distanceTem;
            } else {
                if (distanceShortest > distanceTem) {
                    distanceShortest = distanceTem;
                    iShortest = i;
                }
            }
        }
        Log.e(TAG, "getClosetLatLng :" + pathPoint.get(iShortest).getAsJsonArray().get(1).getAsDouble() + "," + pathPoint.get(iShortest).getAsJsonArray().get(0).getAsDouble());
        return pathPoint.get(iShortest);
    }

    // estimate from the straight-line distance at 10 km/h
    private long getDurationByLocal() {
        Log.e(TAG, "distanceMatrixGG : getDurationByLocal");
        // Turns the straight-line distance to the nearest driver, in meters, into seconds at 10
        // km/h. For example, 2500 m → 2.5 km → 0.25 h → 900 s. It reads distanceShortest, so the
        // result belongs to whichever getClosestLatLng call ran last. With three or more drivers,
        // that call is the second search over the remaining points.
        return (long) (distanceShortest / 1000 / 10 * 3600);
    }
}
