/*
 * Shows one booking on a map screen and keeps it current while the driver moves. onCreate loads
 * the booking from BookDB by id. initView then fills the panels for its status and asks the socket
 * for fleet and driver info, while setupMap waits for the map before addMarker places the pickup
 * or destination marker. Driver positions arrive as UpdateLocationEvent on the bus; they move the
 * car marker and, after more than 30 metres of movement, request a route. The route reply draws
 * the polyline and labels the car with an arrival time scaled by ft. Socket replies return through
 * onSocketResponse, keyed by action name.
 */
package com.mivitra.taxi.client.feature.mybook;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.maps.DirectionsApi;
import com.google.maps.GeoApiContext;
import com.google.maps.model.DirectionsLeg;
import com.google.maps.model.DirectionsRoute;
import com.google.maps.model.DirectionsStep;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.app.event.FragmentEvent;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.control.RoundedImageView;
import com.mivitra.taxi.client.core.database.BookDB;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.database.FleetInfoDB;
import com.mivitra.taxi.client.core.map.SearchDetailResponse;
import com.mivitra.taxi.client.core.mapprovider.DirectionResponse;
import com.mivitra.taxi.client.core.mapprovider.QUpLocationApi;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.core.model.book.BookingLocation;
import com.mivitra.taxi.client.core.model.vehicle.VehicleMarker;
import com.mivitra.taxi.client.core.service.event.SocketEvent;
import com.mivitra.taxi.client.core.util.AnimationUtils;
import com.mivitra.taxi.client.core.util.DateUtils;
import com.mivitra.taxi.client.core.util.DirectionUtils;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.core.util.NumberUtils;
import com.mivitra.taxi.client.core.util.ServiceUtils;
import com.mivitra.taxi.client.feature.location.SearchLocationActivity;
import com.mivitra.taxi.client.feature.receipt.ReceiptDetailActivity;
import com.mivitra.taxi.client.feature.trip.NewBookFragment;
import com.mivitra.taxi.client.feature.trip.event.CancelResponseEvent;
import com.mivitra.taxi.client.feature.trip.event.FinishEvent;
import com.mivitra.taxi.client.feature.trip.event.ResetRequestEvent;
import com.mivitra.taxi.client.feature.trip.event.UpdateBookEvent;
import com.mivitra.taxi.client.feature.trip.event.UpdateLocationEvent;
import com.mivitra.taxi.client.feature.trip.event.UpdateReceiptEvent;
import com.mivitra.taxi.library.network.QUpRestAdapter;
import com.mivitra.taxi.library.util.Log;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

public class MyBookDetailActivity extends PsgActivity
{
	/**
	 * ButterKnife fills these fields when the layout is bound, and its reset nulls them again.
	 */
	@InjectView(R.id.containerButton) LinearLayout mContentButton;
	@InjectView(R.id.llScroll) LinearLayout mScrollView;
	@InjectView(R.id.containerDriver) LinearLayout mContentInfo;
	@InjectView(R.id.btnMessage) Button mBtnMessage;
	@InjectView(R.id.btnCall) Button mBtnCall;
	@InjectView(R.id.btnCancelBook) Button mBtnCancel;
	@InjectView(R.id.tvDestination) TextView tvDestination;
	@InjectView(R.id.tvEditToBook) ImageButton tvEditToBook;

	/**
	 * False until the map's loaded callback fires. Until then onUpdateLocation parks route
	 * requests in mStart/mEnd instead of sending them.
	 */
	private boolean isMapLoaded;
	/**
	 * Null until onMapReady. addMarker and animate depend on it, and animate does nothing while it
	 * is null.
	 */
	private GoogleMap mGoogleMap;
	private Book mBook;
	
	/**
	 * Static, so every instance of this screen shares it and it outlives recreation. -1 means no
	 * fleet info has arrived yet. The car's arrival label is written only once ft is 0 or more.
	 * The route duration is multiplied by it: a duration of 600 with ft 1.5 passes 900 to
	 * DateUtils.getMin.
	 */
	private static float ft = -1;
		
	/**
	 * Created on the first driver position in onUpdateLocation and removed at drop-off in
	 * addMarker.
	 */
	private Marker carMarker;
	/**
	 * One marker reused for either the pickup or the destination; addMarker moves it and swaps its
	 * icon as the status changes.
	 */
	private Marker pasDesMarker;
	
	/**
	 * Status captured when a route is requested. A route reply is drawn only if the booking still
	 * has this status.
	 */
	private int statusBook;
	/**
	 * Polylines drawn so far; removeAllRoute takes each of them off the map before a new route is
	 * added.
	 */
	private ArrayList<Polyline> polyRoutes;
	
	/**
	 * Created lazily in animateCarMarker around carMarker, the first time the car has to move.
	 */
	private VehicleMarker vehicleMarker;
	/**
	 * Destination picked in the search screen, kept until the server accepts updateDestinationPsg.
	 */
	private BookingLocation destinationLocation;
	/**
	 * Whether the camera should fit the route when the directions reply arrives.
	 */
	private boolean isMoveMap;
	
	@Inject Picasso mPicasso;
    private String url;
	/**
	 * Picasso holds targets weakly, so each pending car-icon target is kept here from
	 * onPrepareLoad until it loads or fails. This keeps the target from being collected in the
	 * middle of a load.
	 */
	private final Set<Target> mTargets = new HashSet<>();
	
	/**
	 * Endpoints of the last route request, reused when a non-OK reply retries through the other
	 * provider.
	 */
	private String routeStart, routeEnd;
	/**
	 * PAUSED and RESUME are the values of mState. 102 identifies the CALL_PHONE permission request.
	 */
	private final int PAUSED = 1, RESUME = 2, REQUEST_CALL_PHONE = 102;
	/**
	 * Previous driver position, used to add up the distance travelled. While null, the next update
	 * requests a route at once.
	 */
	private Location preLatLng = null;
	/**
	 * Text sent with editNoteBooking. It is applied to the booking only when the reply's code is
	 * 1.
	 */
	private String note;
	
	/**
	 * Route endpoints parked while the map is not loaded yet; onMapLoaded sends them.
	 */
	private String mStart, mEnd;
	
	/**
	 * Starts at -1, which is neither PAUSED nor RESUME. The first onResume therefore does not
	 * subscribe; addMarker does that once the map is ready.
	 */
	private int mState = -1;
	
	public Book getBook() 
	{
		return mBook;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		startServiceNotRunning();
		super.onCreate(savedInstanceState);
		String bookId;
		// A recreated screen takes the book id from the saved state. A fresh start takes it from
		// the intent instead.
		if (savedInstanceState != null)
		{
			Log.d(TAG, "savedInstanceState != null");
			bookId = savedInstanceState.getString("book");
			// mState is restored so that, if the screen was saved while paused, the next onResume
			// renews the driver subscription.
			mState = savedInstanceState.getInt("state");
		}
		else
		{
			bookId = getIntent().getStringExtra("book");
			// When the screen is opened from a notification, a ResetRequestEvent is posted for
			// this book id.
			if (getIntent().getBooleanExtra("is_from_notification", false))
			{
				mBus.post(new ResetRequestEvent(bookId));
			}
			NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			// The notification tag and id are the ones used for this booking, so the book id must
			// be numeric here or parseInt throws.
			manager.cancel("direct_tag", Integer.parseInt(bookId));
		}
		Log.d(TAG, "bookId : " + bookId);
		Book book = BookDB.getInstance(this).getBooking(bookId);
		// If the booking is not stored locally, the screen goes back to the bookings list and
		// closes.
		if (book == null)
		{
			goToMyBook();
			finish();
		}
		else
		{
			// setupMap only starts the map request. initView runs before the map is ready, so it
			// skips addMarker; onMapReady calls addMarker later.
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					setupMap();
				}
			});
			initView(book);
		}
	}
	
	/**
	 * Opens the main activity with a FragmentEvent that it reads from the "event" extra.
	 */
	private void goToMyBook()
	{
		FragmentEvent event = new FragmentEvent(3, false);
   		Intent intent = new Intent(this, QUpMainActivity.class);
   		intent.putExtra("event", event);
   		startActivity(intent);
	}
	
	@Override
	protected int getLayoutResource() 
	{
		return R.layout.my_book_detail_activity;
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) 
	{
		// mBook must be set by now. Only the book id and mState are saved; the book is reloaded
		// from BookDB on recreation.
		outState.putString("book", mBook.getBookId());
    	outState.putInt("state", mState);
        super.onSaveInstanceState(outState);
    }
	
	/**
	 * Reloads the booking named by the new intent and redraws the panels. The map is kept, and
	 * initView calls addMarker only if the map has already loaded.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Kept as the screen's intent, which later replies (driver info) read the booking id from.
		setIntent(intent);
		Log.d(TAG, "onNewIntent");
		String bookId = intent.getStringExtra("book");
		Book book = BookDB.getInstance(this).getBooking(bookId);
		initView(book);
	}
	
	@Override
    protected void onResume() 
	{
		super.onResume();
		if (mState == PAUSED)
		{
			// Only active trips resubscribe after a pause. getTrackingDrv asks for the driver's
			// current position so the car appears at once, and subscribe restarts live updates.
			switch (mBook.getStatus()) 
			{
				case Book.CONFIRM:
				case Book.IN_CAR:
				case Book.ARRIVED:
					if (!TextUtils.isEmpty(mBook.getDriverUserId()))
					{
						callSubscribe("getTrackingDrv", mBook.getDriverUserId());
						callSubscribe("subscribe", mBook.getDriverUserId());
					}
					break;
				default:
					break;
			}
		}
		// Set after the check, so only a resume that follows a pause re-sends the subscriptions.
		mState = RESUME;
	}
	
	@Override
    protected void onPause() 
	{
        super.onPause();
        mState = PAUSED;
        // Driver updates stop while paused. onUpdateLocation also ignores events unless mState is
        // RESUME.
        if (mBook != null && !TextUtils.isEmpty(mBook.getDriverUserId()))
            callSubscribe("unSubscribe", mBook.getDriverUserId());
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.action_scroll, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean result;
    	switch (item.getItemId()) 
    	{
	       case android.R.id.home:
	           homeClick();
	           result = true;
	           break;
	       case R.id.actionScroll:
	           onScrollClick();
	           result = true;
	           break;
	       default:
	           result = super.onOptionsItemSelected(item);
	           break;
    	}
    	return result;
    }
	
	/**
	 * With no calling activity, the main screen is started. When started for a result with the
	 * "from" extra set, the bookings list opens instead. The screen finishes in every case.
	 */
	private void homeClick()
	{
		if (getCallingActivity() == null)
			startActivity(QUpMainActivity.class);
		else if (getIntent() != null && getIntent().getBooleanExtra("from", false))
			goToMyBook();
		finish();
	}
	
	@Override
	public void onBackPressed()
	{
		homeClick();
	}
	
	/**
	 * When the phone is missing, a toast is shown. When the permission is missing, it is
	 * requested; onRequestPermissionsResult calls this method again after a grant.
	 */
	@OnClick(R.id.btnCall)
	void onCallClick()
	{
		try 
		{
			String phone = mBook.getDriverPhone();
			if (TextUtils.isEmpty(phone))
			{
				Messages.showToast(this, R.string.none_phone, false);
			}
			else
			{
				int permissionCheck = ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
				if (permissionCheck != PackageManager.PERMISSION_GRANTED)
				{
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
				}
				else
				{
					// ACTION_CALL places the call without the dialer's confirmation, which is why
					// CALL_PHONE is checked first.
					String url = "tel: "+ phone;
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
					startActivity(intent);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first result is checked, since a single permission was requested.
		if (requestCode == REQUEST_CALL_PHONE && permissions.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			onCallClick();
		}
	}
	
	/**
	 * Toggles the details panel: it slides up when hidden and slides down when shown.
	 */
	private void onScrollClick()
	{
		if (!mScrollView.isShown())
			AnimationUtils.slideUp(this, mScrollView, mScrollView);
		else
			AnimationUtils.slideDown(this, mScrollView, mScrollView);
	}
	
	/**
	 * Cancelling takes two steps. This call asks for the cancel fee with getCancelAmount. The
	 * reply reaches onGetCancelAmount, which asks the user to confirm and then calls
	 * callSocketCancel. The progress shown here is closed in onSocketResponse.
	 */
	@OnClick(R.id.btnCancelBook)
    void onCancelClick() 
	{
    	JSONObject jBody = new JSONObject();
    	try 
    	{
			jBody.put("bookId", mBook.getBookId());
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
    	Messages.showProgress(this);
    	RequestEvent event = new RequestEvent(jBody, "getCancelAmount", this);
		callSocket(event);
    }
	
	/**
	 * Sends the actual cancel request for this booking's fleet and id once the user has confirmed
	 * the fee.
	 */
	private void callSocketCancel()
	{
		Messages.showProgress(this);
		JSONObject jBody = ServiceUtils.getJSONCancelJob(mBook.getFleetId(), mBook.getBookId());
		RequestEvent event = new RequestEvent(jBody, "cancel", this);
		event.setMode(RequestEvent.WITHOUT_ON);
		callSocket(event);
	}
	
	/**
	 * Request code 1001. onActivityResult acts only on code 2, so this screen's result is not
	 * read.
	 */
	@OnClick(R.id.btnMessage)
	void onMessageClick()
	{
		Intent intent = new Intent(this, MessagesActivity.class);
        intent.putExtra("book", mBook.getBookId());
        startActivityForResult(intent, 1001);
	}
	
	/**
	 * The dialog's text field starts with the current note, with the cursor at its end.
	 */
	@OnClick(R.id.tvEditNote)
	void onEditNoteClick()
	{
		final EditText view = new EditText(this);
		view.setText(mBook.getNote());
		view.setSelection(view.length());
		Messages.showMessageConfirm(this, view, new Messages.Listener()
		{
			@Override
			public void onClick()
			{
				String edit = view.getText().toString();
				// An unchanged note is not sent, and neither is an empty one, so this dialog
				// cannot clear the note.
				if (!TextUtils.isEmpty(edit) && !edit.equals(mBook.getNote()))
				{
					callSocketEditNote(edit);
				}
			}
		});
	}
	
	private void callSocketEditNote(String note)
	{
		JSONObject jBody = new JSONObject();
		// Stored before sending, because onEditNoteResponse applies this value only when the
		// server accepts it.
		this.note = note;
		try 
		{
			jBody.put("note", note);
			jBody.put("bookId", mBook.getBookId());
	        RequestEvent event = new RequestEvent(jBody, "editNoteBooking", this);
			callSocket(event);
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Moves the car marker through VehicleMarker, which is built around carMarker the first time.
	 */
	private void animateCarMarker(LatLng toPosition)
	{
        if (vehicleMarker == null)
            vehicleMarker = new VehicleMarker(carMarker);
        vehicleMarker.animate(toPosition);
    }
	
	@Subscribe
	public void onCancelResponse(CancelResponseEvent cancelEvent)
	{
		Messages.closeMessage();
		JSONObject object = (JSONObject) cancelEvent.getObject();
		try 
		{
			// Replies for other bookings are ignored.
			if (mBook.getBookId().equals(object.getString("bookId")))
			{
				boolean isHaveCharge = object.getBoolean("charge");
				if (isHaveCharge)
				{
					// The total arrives as a string; it is parsed and then formatted for its
					// currency code by NumberUtils.
					double total = Double.parseDouble(object.getString("total"));
					String charged = NumberUtils.roundNumber(object.getString("currencyISO"), total);
					String message = getString(R.string.inform_cancel_charged, charged);
					// With a fee, the charged amount is shown first, and the main screen opens
					// only after the user dismisses the message.
					Messages.showMessage(MyBookDetailActivity.this, message, new Messages.Listener()
					{
						@Override
						public void onClick()
						{
							MyBookDetailActivity.this.goToHome();
						}
					});
				}
				else
				{
					MyBookDetailActivity.this.goToHome();
				}
			}
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * CLEAR_TOP brings an existing main activity to the front and drops the screens above it; this
	 * one also finishes.
	 */
	private void goToHome()
	{
		FragmentEvent event = new FragmentEvent(2);
   		Intent intent = new Intent(this, QUpMainActivity.class);
   		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
   		intent.putExtra("event", event);
   		startActivity(intent);
   		finish();
	}
	
	private double distance = 0;
	@Subscribe
    public void onUpdateLocation(UpdateLocationEvent event)
	{
		// Updates for other drivers, and any update while the screen is paused, are dropped.
		if(event.getUserId().equals(mBook.getDriverUserId()) && mState == RESUME)
		{
			if (carMarker != null)
			{
				// The camera follows the car only if its centre was within 0.002 degrees of the
				// car, about 220 m of latitude. If the user has panned further away, the camera
				// stays where it is.
				if (Math.abs(mGoogleMap.getCameraPosition().target.latitude - carMarker.getPosition().latitude) < 0.002
						&& Math.abs(mGoogleMap.getCameraPosition().target.longitude - carMarker.getPosition().longitude) < 0.002)
					mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(event.getLat(), event.getLon())));
				animateCarMarker(new LatLng(event.getLat(), event.getLon()));
			}
			else
			{
				// On the first position the car marker is created, centred on its anchor, and the
				// fleet icon is loaded into it. The camera then jumps to the car at zoom 15.
				BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_driver);
				MarkerOptions markerOptions = new MarkerOptions()
					.position(new LatLng(event.getLat(), event.getLon()))
					.icon(icon);
				carMarker = mGoogleMap.addMarker(markerOptions);
					carMarker.setAnchor(0.5f, 0.5f);
                    carMarker.setInfoWindowAnchor(0.5f, 0.5f);
                initIconCar(url);
				animate(carMarker.getPosition());
			}
			Location latLng = new Location("");
			latLng.setLatitude(event.getLat());
			latLng.setLongitude(event.getLon());
			if (preLatLng != null)
				distance += preLatLng.distanceTo(latLng);
			if (preLatLng == null || distance > 30 || event.isFocusDirection())
			{
				try
				{
					distance = 0;
					String mStart = null, mEnd = null;
					// While heading to the pickup, the route runs from the driver to the pickup;
					// once in the car, it runs to the destination. Other statuses leave both ends
					// null, and displayRoute then does nothing.
					if (mBook.getStatus() == Book.CONFIRM || mBook.getStatus() == Book.ARRIVED)
					{
						mStart = event.getLat() + "," + event.getLon();
						mEnd = mBook.getPickup().getLatLngString();
					}
					else if (mBook.getStatus() == Book.IN_CAR && mBook.getDestination() != null)
					{
						mStart = event.getLat() + "," + event.getLon();
						mEnd = mBook.getDestination().getLatLngString();
					}
					// Before the map has loaded, the request is parked in the fields that shadow
					// these locals; onMapLoaded sends it later.
					if (isMapLoaded)
					{
						displayRoute(mStart, mEnd, false);
					}
					else
					{
						this.mStart = mStart;
						this.mEnd = mEnd;
					}
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
			preLatLng = latLng;
		}
    }
	
	@Subscribe
	public void onUpdateBook(UpdateBookEvent event)
	{
		if (event.getBook().getBookId().equals(mBook.getBookId()))
		{
			// A booking update marked REMOVE is not redrawn.
			if (event.getBook().getUpdateStatus() != Book.REMOVE)
			{
				initView(event.getBook());
			}
		}
	}
	
	@Subscribe
	public void onFinishBookDetailActivity(FinishEvent event)
	{
		Log.e(TAG, "onFinishBookDetailActivity :" + event.getBookId());
		if (event.getBookId().equals(mBook.getBookId()))
		{
			finish();
		}
	}
	
	@Subscribe
	public void onReconnected(SocketEvent event)
	{
		switch (event.status) 
		{
			// After the socket reconnects, the driver subscription is sent again; getTrackingDrv
			// is not repeated.
			case "reconnect":
				if (!TextUtils.isEmpty(mBook.getDriverUserId()))
				{
					callSubscribe("subscribe", mBook.getDriverUserId());
				}
				break;
			default:
				break;
		}
	}
	
	@Subscribe
	public void onUpdateReceipt(final UpdateReceiptEvent event)
	{
		Log.e(TAG, "onUpdateReceipt :" + event.getReceipt().getBookId());
		// Receipts for other bookings are ignored. After the user dismisses the message, the
		// receipt screen opens and this screen finishes.
		if (event.getReceipt().getBookId().equals(mBook.getBookId()))
		{
			Messages.showMessage(this, event.getMessage(), new Messages.Listener() 
			{
				@Override
				public void onClick() 
				{
					Intent i = new Intent(PsgActivity.getInstance(), ReceiptDetailActivity.class).putExtra("receipt", event.getReceipt());
    				startActivity(i);
    				finish();
				}
			});
		}
	}
	
	/**
	 * mBook is set first because every handler reads it. The note-edit view is hidden here, and
	 * only initPending shows it again. Fleet info is requested for each redraw, and markers are
	 * placed only once the map has loaded.
	 */
	private void initView(Book book)
	{
		mBook = book;
		this.setTitle(WordUtils.capitalize(getString(book.getStatusString())));
		findViewById(R.id.tvEditNote).setVisibility(View.GONE);
		switch (book.getStatus()) 
		{
			case Book.CONFIRM:
			case Book.ARRIVED:
				initConfirm(book);
				break;
			case Book.CONFIRM_PRE:
				initConfirmPre(book);
				break;
			case Book.IN_CAR:
				initInCarAndDropOff(book);
				break;
			case Book.DROP_OFF:
				initInCarAndDropOff(book);
				// At drop-off the destination edit stays hidden; onGetFleetInfoResponse skips its
				// visibility toggle for DROP_OFF.
				tvEditToBook.setVisibility(View.GONE);
				break;
			default:
				initPending(book);
                break;
        }
		getFleetInfo(mBook.getFleetId(), mBook.getVehicleTypeRequest());
		if (isMapLoaded)
			addMarker();
	}
	
	private void setupMap()
	{
		// The null check stops a second redraw from starting another async map request.
		if (mGoogleMap == null)
		{
			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
			mapFragment.getMapAsync(new OnMapReadyCallback() 
			{
		        @Override
		        public void onMapReady(GoogleMap googleMap) 
		        {
					mGoogleMap = googleMap;
					mGoogleMap.setMyLocationEnabled(false);
					mGoogleMap.getUiSettings().setRotateGesturesEnabled(false);
					// Returning true consumes marker taps, so the map's default tap handling does
					// not run. An info window opens only for markers that have a title, such as
					// the car while it shows an arrival time.
					mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
		        	{
						@Override
						public boolean onMarkerClick(Marker marker)
						{
							if (!TextUtils.isEmpty(marker.getTitle()))
								marker.showInfoWindow();
							return true;
						}
		        	});
					// The flag stays false until onMapLoaded, so route requests made during
					// loading are parked rather than drawn.
					isMapLoaded = false;
					addMarker();
					mGoogleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback()
					{
						@Override
						public void onMapLoaded()
						{
							isMapLoaded = true;
							if (!TextUtils.isEmpty(mStart))
								displayRoute(mStart, mEnd, true);
						}
					});
		        }
		    });
		}
	}
	
	/**
	 * Sends a driver subscription action (getTrackingDrv, subscribe or unSubscribe) keyed by the
	 * driver's user id.
	 */
	private void callSubscribe(String action, String userId)
	{
		JSONObject jBody = ServiceUtils.getSubscribe(userId);
		RequestEvent event = new RequestEvent(jBody, action, this);
		event.setMode(RequestEvent.WITHOUT_ERROR);
		callSocket(event);
	}
	
	@OnClick(R.id.tvEditToBook)
	public void onEditDestinationClick() 
	{
    	// Request code 2; onActivityResult handles the chosen place.
    	Intent intent = new Intent(this, SearchLocationActivity.class);
        intent.putExtra("searchType", SearchLocationActivity.SearchType.to);
        startActivityForResult(intent, 2);	
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 2)
        {
        	// Only a "to" search is handled. The chosen place becomes a BookingLocation, and Gson
        	// serialises it into the request body together with bookId and fleetId. The booking
        	// and the map change only after the server accepts, in onUpdateDestinationResponse.
        	SearchLocationActivity.SearchType searchType = (SearchLocationActivity.SearchType)data.getSerializableExtra("searchType");
        	if (searchType == SearchLocationActivity.SearchType.to)
    		{
        		SearchDetailResponse result = (SearchDetailResponse) data.getSerializableExtra("searchResult");
    			destinationLocation = new BookingLocation();
    			destinationLocation.setAddress(result.getSearchDetail().getAddress());
    			destinationLocation.setBusinessName(result.getSearchDetail().getBusinessName());
    			destinationLocation.setZipCode(result.getSearchDetail().getZipCode());
    			// Copies the first two values of the search result's geo array.
    			destinationLocation.setGeo(new double[] { result.getSearchDetail().getGeo()[0], result.getSearchDetail().getGeo()[1] });
    			destinationLocation.setCity(result.getSearchDetail().getCity());
    			JSONObject jBody;
				try
				{
					jBody = new JSONObject(new Gson().toJson(destinationLocation));
					jBody.put("bookId", mBook.getBookId());
	        		jBody.put("fleetId", mBook.getFleetId());
	        		RequestEvent event = new RequestEvent(jBody, "updateDestinationPsg", this);
	        		callSocket(event);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
    			Log.d(TAG, "onActivityResult");
    		}
        }
    }
	
	@Override
	public void onSocketResponse(String action, final Object data) 
	{
		// Routes each socket reply by action name. Actions not listed are ignored, and handlers
		// that touch views post their work through runOnUiThread.
		switch (action)
		{
			case "getFleetInfo":
				onGetFleetInfoResponse(data);
				break;
			case "drvInfo":
				onDriverInfoResponse(data);
				break;
			case "updateDestinationPsg":
				onUpdateDestinationResponse(data);
				break;
			case "getCancelAmount":
				Messages.closeMessage();
				onGetCancelAmount((JSONObject)data);
				break;
			case "editNoteBooking":
				onEditNoteResponse((JSONObject)data);
				break;
			case "getTrackingDrv":
				onGetTrackResponse((JSONObject)data);
				break;
		}
	}
	
	private void onGetTrackResponse(JSONObject data)
	{
		try 
		{
			// Only code 1 carries a position; any other code is ignored.
			int code = data.getInt("code");
			if (code == 1)
			{
				// "cur" holds latitude, then longitude. The event is flagged for focus so a route
				// is requested at once. It is still dropped unless mState is RESUME.
				JSONArray cur = data.getJSONArray("cur");
				final UpdateLocationEvent event = new UpdateLocationEvent();
				event.setUserId(mBook.getDriverUserId());
				event.setLat(cur.getDouble(0));
				event.setLon(cur.getDouble(1));
				event.setFocusDirection(true);
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						onUpdateLocation(event);
					}
				});
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	
	private void onGetCancelAmount(JSONObject jRes)
	{
		// The plain confirm message stays when "charge" is absent or false, or when parsing fails.
		// The confirm dialog is shown in every case, and confirming sends the cancel.
		String message = getString(R.string.confirm_cancel_book);
		try 
		{
			if (jRes.has("charge"))
			{
				boolean isHaveCharge = jRes.getBoolean("charge");
				if (isHaveCharge)
				{
					// The fee arrives as a string under "value"; it is parsed and formatted with
					// the currency code.
					String policies = NumberUtils.roundNumber(jRes.getString("currencyISO"),
							Double.parseDouble(jRes.getString("value")));
					message = getString(R.string.confirm_cancel_book_charge, policies);
				}
			}
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
		Messages.showMessageConfirm(MyBookDetailActivity.this, message, new Messages.Listener()
		{
			@Override
			public void onClick()
			{
				callSocketCancel();
			}
		});
	}
	
	private void onEditNoteResponse(JSONObject jRes)
	{
		try 
		{
			int code = jRes.getInt("code");
			// On success the note is set on the booking, saved in BookDB, and the note view is
			// updated on the UI thread.
			if (code == 1)
			{
				mBook.setNote(note);
				BookDB.getInstance(this).updateNote(mBook.getBookId(), note);
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						((TextView)findViewById(R.id.tvNote)).setText(note);
					}
				});
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	
	private void onGetPhoneResponse(JSONArray masked)
	{
		try 
		{
			// The first masked number becomes the driver's phone, except for CONFIRM_PRE, which
			// uses the fleet's phone stored in FleetInfoDB.
			if (masked.length() > 0 && !TextUtils.isEmpty(masked.getString(0)))
			{
				if (mBook.getStatus() == Book.CONFIRM_PRE)
				{
					mBook.setDriverPhone(FleetInfoDB.getInstance(MyBookDetailActivity.this).getPhone());
				}
				else
				{
					mBook.setDriverPhone(masked.getString(0));
				}
			}
			else if (mBook.getStatus() == Book.CONFIRM || mBook.getStatus() == Book.ARRIVED
				|| mBook.getStatus() == Book.IN_CAR || mBook.getStatus() == Book.CONFIRM_PRE)
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						String text = String.format("%s/ %s", mBook.getDriverFirstName(), mBook.getDriverPhone());
            	 		((TextView)findViewById(R.id.tvDriverNameCA)).setText(text);
					}
				});
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	private void onDriverInfoResponse(Object data)
	{
		JSONObject jRes = (JSONObject)data;
		try
		{
			// Reloaded by the id in the screen's intent. Only keys present in the reply overwrite
			// fields, then the book is saved and replaces mBook.
			String bookId = getIntent().getStringExtra("book");
			final Book book = BookDB.getInstance(this).getBooking(bookId);

			// Only the keys present in the reply overwrite fields, so the stored values are kept
			// for any key that is missing.
			if(jRes.has("plateNumber"))
				book.setPlateNumber(jRes.getString("plateNumber"));

			if(jRes.has("liked"))
				book.setLiked(jRes.getString("liked"));

			if(jRes.has("firstName"))
				book.setDriverFirstName(jRes.getString("firstName"));

			if(jRes.has("lastName"))
				book.setDriverLastName(jRes.getString("lastName"));

			if(jRes.has("avatar"))
				book.setDriverAvatar(jRes.getString("avatar"));

			if(jRes.has("phone"))
				book.setDriverPhone(jRes.getString("phone"));

			if(jRes.has("vhcId"))
				book.setVhcId(jRes.getString("vhcId"));

			BookDB.getInstance(this).updateBook(book);

			mBook = book;
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// Runs on the UI thread because it writes to views and starts image loads.
					initDriverInfo(book);
				}
			});
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	
	private void onGetFleetInfoResponse(Object data)
	{
		try 
		{
			final JSONObject object = (JSONObject)data;
			// ft is set before anything else. If any key is missing, the JSONException skips every
			// step after it. For example, a missing maskedPhoneNumber also skips the
			// editDestination toggle.
			ft = (float)object.getDouble("ft");
			url = object.getString("iconOnMap");
			initIconCar(url);
			onGetPhoneResponse(object.getJSONArray("maskedPhoneNumber"));
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// Drop-off keeps the destination edit hidden regardless of
						// editDestination.
						if (mBook.getStatus() != Book.DROP_OFF)
						{
							boolean editDestination = object.getBoolean("editDestination");
							if(!editDestination){
								findViewById(R.id.tvEditToBook).setVisibility(View.GONE);
							}
							else{
								findViewById(R.id.tvEditToBook).setVisibility(View.VISIBLE);
							}
						}
					} catch (final JSONException e)
					{
						e.printStackTrace();
					}
				}
			});
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * The icon path is joined to the image base URL from DeviceDB. An empty path does nothing.
	 */
	private void initIconCar(String url)
	{
        if (!TextUtils.isEmpty(url)) 
        {
        	final String urlStr = DeviceDB.getInstance(this).getImageUrl() + url;
        	final Target target = new Target()
        	{
        	    @Override
        	    public void onBitmapLoaded (final Bitmap bitmap, Picasso.LoadedFrom from)
        	    {
            	    mTargets.remove(this);
            		// If the car marker does not exist yet, the bitmap is discarded;
            		// onUpdateLocation calls this method again once it creates the marker.
            		if (carMarker != null)
            		{
            			try
            			{
                        	BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
    						carMarker.setIcon(descriptor);
    						carMarker.showInfoWindow();
            			} catch(Exception e)
            			{
            			}
            		}
        	    }

        	    @Override
        	    public void onBitmapFailed(Drawable errorDrawable) 
        	    {
        	    	mTargets.remove(this);
        	    }

        	    @Override
        	    public void onPrepareLoad(Drawable placeHolderDrawable) 
        	    {
        	    	mTargets.add(this);
        	    }
        	};
            runOnUiThread(new Runnable() 
            {
                @Override
                public void run() 
                {
                	// Picasso's into must be called on the main thread, hence the post.
                	mPicasso.load(urlStr).noFade().into(target);
                }
            });
        }
    }
	
	private void onUpdateDestinationResponse(Object data)
	{
		JSONObject jRes = (JSONObject)data;
		try 
		{
			int code = jRes.getInt("code");
			switch (code)
			{
				// Only code 1 applies the new destination: it updates the text, the booking and
				// BookDB on the UI thread.
				case 1:
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							tvDestination.setText(destinationLocation.getAddress());
							mBook.setDestination(destinationLocation);
							BookDB.getInstance(MyBookDetailActivity.this).updateDestination(mBook.getBookId(), destinationLocation);
							// For status 2 the route is redrawn from the car marker's current
							// position to the new destination, and the camera fits it. Before the
							// car's first position there is no route, only the destination marker.
							if (mBook.getStatus() == Book.IN_CAR)
							{
								// Null when the car has no position yet; displayRoute then returns
								// without drawing.
								String mStart = carMarker == null ? null : carMarker.getPosition().latitude + "," + carMarker.getPosition().longitude;
								String mEnd = mBook.getDestination().getLatLngString();
								LatLng latLng = mBook.getDestination().getLatLng();
								if (pasDesMarker != null)
								{
									pasDesMarker.setPosition(latLng);
								}
								else
								{
									BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_des);
									MarkerOptions markerOptions = new MarkerOptions()
										.position(latLng)
										.icon(icon);
									pasDesMarker = mGoogleMap.addMarker(markerOptions);
								}
								displayRoute(mStart, mEnd, true);
							}
						}
					});
					break;
				default:
					break;
			}
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * A pending booking shows cancel and note editing, but no driver panel and no message or call
	 * buttons.
	 */
	private void initPending(Book book)
	{
		mContentButton.setVisibility(View.GONE);
		mBtnCancel.setVisibility(View.VISIBLE);
		findViewById(R.id.tvEditNote).setVisibility(View.VISIBLE);
		disableDriverInfo();
		initBookInfo(book);
	}

	/**
	 * Places the marker for the current status and manages the driver subscription. Active trips
	 * fetch and subscribe, and drop-off unsubscribes. The camera then jumps to the chosen point at
	 * zoom 15.
	 */
	private void addMarker()
	{
		try
		{
			LatLng latLng = null;
			switch (mBook.getStatus())
			{
				case Book.CONFIRM:
				case Book.ARRIVED:
					if (!TextUtils.isEmpty(mBook.getDriverUserId()))
					{
						callSubscribe("getTrackingDrv", mBook.getDriverUserId());
						callSubscribe("subscribe", mBook.getDriverUserId());
					}
					
					latLng = mBook.getPickup().getLatLng();
					if (pasDesMarker != null)
					{
						pasDesMarker.setPosition(latLng);
					}
					else
					{
						BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_psg);
						MarkerOptions markerOptions = new MarkerOptions()
								.position(latLng)
								.icon(icon);
						pasDesMarker = mGoogleMap.addMarker(markerOptions);
					}
					break;
				case Book.IN_CAR:
					if (!TextUtils.isEmpty(mBook.getDriverUserId()))
					{
						callSubscribe("getTrackingDrv", mBook.getDriverUserId());
						callSubscribe("subscribe", mBook.getDriverUserId());
					}
					// A destination counts only if it has an address.
					if (mBook.getDestination() != null && !TextUtils.isEmpty(mBook.getDestination().getAddress()))
					{
						latLng = mBook.getDestination().getLatLng();
						BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_des);
						if (pasDesMarker != null)
						{
							pasDesMarker.setPosition(latLng);
							pasDesMarker.setIcon(icon);
						} 
						else
						{
							MarkerOptions markerOptions = new MarkerOptions()
								.position(latLng)
								.icon(icon);
							pasDesMarker = mGoogleMap.addMarker(markerOptions);
						}
					}
					else
					{
						// In the car without a destination, there is nothing to route to: routes
						// and the marker are removed, and the car's arrival label is cleared.
						// latLng stays null, so the camera does not move.
						removeAllRoute();
						if(pasDesMarker != null)
						{
							pasDesMarker.remove();
							pasDesMarker = null;
						}
						if(carMarker != null)
						{
							carMarker.setTitle("");
						}
					}
					break;
				case Book.DROP_OFF:
					if (!TextUtils.isEmpty(mBook.getDriverUserId()))
					{
						callSubscribe("unSubscribe", mBook.getDriverUserId());
					}
					removeAllRoute();
					if (carMarker != null)
					{
						carMarker.remove();
						carMarker = null;
					}
					BitmapDescriptor icon;
					// At drop-off the marker shows the destination, or the pickup when there is no
					// destination address.
					if (mBook.getDestination() != null && !TextUtils.isEmpty(mBook.getDestination().getAddress()))
					{
						icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_des);
						latLng = mBook.getDestination().getLatLng();
					}
					else
					{
						icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_psg);
						latLng = mBook.getPickup().getLatLng();
					}
					
					if (pasDesMarker != null)
					{
						pasDesMarker.setPosition(latLng);
						pasDesMarker.setIcon(icon);
					}
					else
					{
						MarkerOptions markerOptions = new MarkerOptions()
								.position(latLng)
								.icon(icon);
						pasDesMarker = mGoogleMap.addMarker(markerOptions);
					}
					break;
				default:
					latLng = mBook.getPickup().getLatLng();
					if (pasDesMarker != null)
					{
						pasDesMarker.setPosition(latLng);
					}
					else
					{
						BitmapDescriptor iconPick = BitmapDescriptorFactory.fromResource(R.drawable.ic_psg);
						MarkerOptions markerOptions = new MarkerOptions()
								.position(latLng)
								.icon(iconPick);
						pasDesMarker = mGoogleMap.addMarker(markerOptions);
					}
					break;
			}
			// Null only in the in-car case without a destination.
			if (latLng != null)
			{
				animate(latLng);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private synchronized void getFleetInfo(String fleetId, String vehicleTypeRequest) 
	{
        JSONObject jBody = ServiceUtils.getJSONGetIconOnMap(fleetId, vehicleTypeRequest);
        RequestEvent event = new RequestEvent(jBody, "getFleetInfo", this);
        event.setMode(RequestEvent.WITHOUT_ERROR);
		callSocket(event);
    }
	
	/**
	 * Builds a REST client for directions. isServer true points it at the server address stored in
	 * DeviceDB; false points it at the Google Maps API base. Gson maps snake_case names and uses a
	 * custom adapter for DirectionResponse, with 15-second connect and read timeouts. A new client
	 * is built on each call.
	 */
	private QUpLocationApi provideQUpLocationClient(boolean isServer)
    {
    	GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        gsonBuilder.registerTypeAdapter(DirectionResponse.class, new DirectionResponse.DirectionResponseTypeAdapter());
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setReadTimeout(15, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(15, TimeUnit.SECONDS);
        return new QUpRestAdapter().setEndpoint(isServer?DeviceDB.getInstance(this).getServerLocation():"https://maps.googleapis.com/maps/api/")
        		.setConverter(new GsonConverter(gsonBuilder.create()))
                .setClient(new OkClient(okHttpClient))
                .build().create(QUpLocationApi.class);
    }
	
	/**
	 * Nothing happens when either end is null. The status and the camera flag are saved for the
	 * callback. The provider is chosen by the static NewBookFragment.isDirectionError; once the
	 * callback sets it, later requests go through the server.
	 */
	private void displayRoute(String mStart, String mEnd, boolean isMoveMap) 
	{
		if(mStart == null || mEnd == null) return;
		
		this.statusBook = mBook.getStatus();
		this.isMoveMap = isMoveMap;
		routeStart = mStart;
		routeEnd = mEnd;
		if(NewBookFragment.isDirectionError)
    		provideQUpLocationClient(NewBookFragment.isDirectionError).directions(DeviceDB.getInstance(this).getFleetId(),
					DeviceDB.getInstance(this).getTokenMap(),
					routeStart, routeEnd, null, "android_v3_Avionic",
					null, false, directionResponseCallback);
		else
    		provideQUpLocationClient(NewBookFragment.isDirectionError).directionsGG(routeStart, routeEnd, false, directionResponseCallback);
	}
	
	/**
	 * Takes every drawn route off the map.
	 */
	private void removeAllRoute() 
	{
		if(polyRoutes != null)
		{
			for (Polyline route : polyRoutes) 
			{
				route.remove();
			}
		}
	}
	
	/**
	 * A confirmed or arrived booking shows message, call and cancel buttons and the driver panel.
	 */
	private void initConfirm(Book book) 
	{
		mContentButton.setVisibility(View.VISIBLE);
		mBtnMessage.setVisibility(View.VISIBLE);
        mBtnCall.setVisibility(View.VISIBLE);
        mBtnCancel.setVisibility(View.VISIBLE);
		enableDriverInfo();
		enableCall();
		initBookInfo(book);
	}
	
	/**
	 * Without a ready SIM, the call button is dimmed to 35% and made unclickable.
	 */
	private void enableCall()
	{
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tm.getSimState() != TelephonyManager.SIM_STATE_READY) 
		{
			mBtnCall.setClickable(false);
			mBtnCall.setAlpha(0.35f);
		}
		else
		{
			mBtnCall.setClickable(true);
			mBtnCall.setAlpha(1.0f);
		}
	}
	
	/**
	 * Same as a confirmed booking, except that messaging is hidden.
	 */
	private void initConfirmPre(Book book)
	{
		mContentButton.setVisibility(View.VISIBLE);
        mBtnCall.setVisibility(View.VISIBLE);
        mBtnCancel.setVisibility(View.VISIBLE);
        mBtnMessage.setVisibility(View.GONE);
        enableCall();
		enableDriverInfo();
		initBookInfo(book);
	}

	/**
	 * Once the passenger is in the car, the action buttons and cancel are hidden; only the driver
	 * panel stays.
	 */
	private void initInCarAndDropOff(Book book) 
	{
		mContentButton.setVisibility(View.GONE);
		mBtnCancel.setVisibility(View.GONE);
		enableDriverInfo();
		initBookInfo(book);
	}
	
	private void initBookInfo(Book book)
	{
		((TextView)findViewById(R.id.tvPickupLocation)).setText(book.getPickup().getAddress());
		if (book.getDestination() != null && !TextUtils.isEmpty(book.getDestination().getAddress()))
		{
			((TextView)findViewById(R.id.tvDestination)).setText(book.getDestination().getAddress());
		}
		String date = DateUtils.formatDate(book.getPickUpTime(), book.getPickup().getTimezone());
		((TextView)findViewById(R.id.bookTime)).setText(date);
		
		((TextView)findViewById(R.id.tvNote)).setText(book.getNote());
		// Airline and flight number are joined with " - " when both are set, for example "X" and
		// "12" give "X - 12". When only one is set it is shown alone, and when neither is set the
		// flight row and its separator are hidden.
		if(!TextUtils.isEmpty(book.getAirline()))
		{
			if(!TextUtils.isEmpty(book.getFlightNumber()))
				((TextView)findViewById(R.id.tvFlight2)).setText(String.format("%s - %s", book.getAirline(), book.getFlightNumber()));
			else
				((TextView)findViewById(R.id.tvFlight2)).setText(book.getAirline());
		}
		else
		{
			if(!TextUtils.isEmpty(book.getFlightNumber()))
				((TextView)findViewById(R.id.tvFlight2)).setText(book.getFlightNumber());
			else
			{
				findViewById(R.id.tvFlight2).setVisibility(View.GONE);
				findViewById(R.id.viewF2).setVisibility(View.GONE);
			}
		}
		//Driver info;
		if (!TextUtils.isEmpty(book.getPlateNumber()))
			initDriverInfo(book);
		else
		{
			JSONObject jBody = new JSONObject();
			try 
			{
				jBody.put("userId", book.getDriverUserId());
				RequestEvent event = new RequestEvent(jBody, "drvInfo", this);
				callSocket(event);
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	private void initDriverInfo(Book book)
	{
		((TextView)findViewById(R.id.tvDriverNameCA)).setText(book.getDriverFirstName());
		((TextView)findViewById(R.id.tvNumLikeCA)).setText(book.getLiked());
		((TextView)findViewById(R.id.vehicleType)).setText(book.getPlateNumber());
  		((TextView)findViewById(R.id.vehicleModel)).setText(book.getVehicleMakeAndModel());
  		// The avatar's progress spinner is hidden whether the load succeeds or fails, and it is
  		// hidden at once when there is no avatar.
  		if(!TextUtils.isEmpty(book.getDriverAvatar()))
  		{
        com.squareup.picasso.Callback callback = new com.squareup.picasso.Callback() 
        {
            @Override
            public void onSuccess() 
            {
                findViewById(R.id.pbAvatarDriver).setVisibility(View.GONE);
            }

            @Override
            public void onError() 
            {
                findViewById(R.id.pbAvatarDriver).setVisibility(View.GONE);
            }
        };
        String uri = DeviceDB.getInstance(this).getImageUrl() + book.getDriverAvatar();
        mPicasso.load(uri).noFade()
                .into((RoundedImageView) findViewById(R.id.avatarDriver), callback);
  		}
  		else
  		{
  			findViewById(R.id.pbAvatarDriver).setVisibility(View.GONE);
  		}
  		// Without a vehicle image, the default picture is shown and its spinner is hidden.
  		if(!TextUtils.isEmpty(book.getVehicleAvatar()))
  		{
  			com.squareup.picasso.Callback callback = new com.squareup.picasso.Callback()
  	  		{
				@Override
				public void onSuccess() 
				{
					findViewById(R.id.progressVehicle).setVisibility(View.GONE);
				}

				@Override
				public void onError() 
				{
					findViewById(R.id.progressVehicle).setVisibility(View.GONE);
				}
  	  		};
  	        String uri = DeviceDB.getInstance(this).getImageUrl() + book.getVehicleAvatar();
  	        mPicasso.load(uri).noFade().into((RoundedImageView)findViewById(R.id.imVehicle), callback);
  		}
  		else
  		{
  			((RoundedImageView)findViewById(R.id.imVehicle)).setImageResource(R.drawable.image_default);
  			findViewById(R.id.progressVehicle).setVisibility(View.GONE);
  		}
	}
	
	/**
	 * Does nothing until the map is ready.
	 */
	private void animate(LatLng mLatLng) 
	{
        if (mGoogleMap != null) 
        {
        	mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 15f));
        } 
    }

	private void enableDriverInfo() 
	{
		mContentInfo.setVisibility(View.VISIBLE);
	}
	
	private void disableDriverInfo() 
	{
		mContentInfo.setVisibility(View.GONE);
	}
	
	/**
	 * Handles direction replies from either provider. An OK reply is drawn only if the booking's
	 * status has not changed since the request. It replaces the old route with a single polyline
	 * and, once ft is known, titles the car marker with duration times ft. A non-OK reply switches
	 * provider once before a toast is shown.
	 */
	private retrofit.Callback<DirectionResponse> directionResponseCallback = new retrofit.Callback<DirectionResponse>() 
	{
        @Override
        public void success(final DirectionResponse directionResponse, Response response) 
        {
        	try
        	{
        		if (directionResponse.getStatus().equals("OK")) 
                {
        			if (statusBook == mBook.getStatus())
        			{
        				long duration = directionResponse.getDuration();
        				double distance = directionResponse.getDistance();
                        Log.e("TAG", "directions22 " + distance + " - " + duration);
                    	removeAllRoute();
                    	List<LatLng> routePoints = new ArrayList<LatLng>();
                    	routePoints.addAll(DirectionUtils.decodePolyLineDirection(directionResponse.getOverviewPolyline()));
                    	if (ft >= 0)
                    	{
                    		if(mBook.getStatus() == Book.CONFIRM || mBook.getStatus() == Book.ARRIVED)
                		    {
            			        Log.d(TAG, "onPostExecute CONFIRM");
            			        carMarker.setTitle(DateUtils.getMin((long)(duration * ft), 0, MyBookDetailActivity.this));
                                carMarker.showInfoWindow();
                		    }
                		    else if(mBook.getStatus() == Book.IN_CAR)
                		    {
            		            Log.d(TAG, "onPostExecute IN_CAR");
                                carMarker.setTitle(DateUtils.getMin((long)(duration * ft), 0, MyBookDetailActivity.this));
                                carMarker.showInfoWindow();
                		    }
                    	}
                    	if (polyRoutes == null)
                    		polyRoutes = new ArrayList<Polyline>();
                    	else
                    		removeAllRoute();
                    	PolylineOptions rectOptions = new PolylineOptions().addAll(routePoints);
                        rectOptions.color(Color.parseColor("#ff3a34"));
                        rectOptions.width(5);
                        Polyline polyRoute = mGoogleMap.addPolyline(rectOptions);
                        polyRoutes.add(polyRoute);
                        if (isMoveMap)
                        {
                        	try
                        	{
                        		// A padded bounds update throws IllegalStateException before the
                        		// map is laid out. In that case the fit waits for the first camera
                        		// change and then removes the listener.
                        		mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(directionResponse.getBounds(), 100));
                        	}
                        	catch(IllegalStateException e)
                        	{
                        		mGoogleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() 
                        	    {
                        	    	@Override
                        	    	public void onCameraChange(CameraPosition cameraPosition) 
                        	    	{
                        	    		mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(directionResponse.getBounds(), 100));
                        	    		mGoogleMap.setOnCameraChangeListener(null);
                        	    			
                        	        }
                        	    });
                        	}
                        }
        			}
                }
        		else
                {
                	// The first non-OK reply sets the static flag and retries the same endpoints
                	// through the server. A non-OK reply while the flag is already set shows a
                	// toast with the status.
                	if(!NewBookFragment.isDirectionError){
                		NewBookFragment.isDirectionError = true;
                		provideQUpLocationClient(NewBookFragment.isDirectionError).directions(DeviceDB.getInstance(MyBookDetailActivity.this).getFleetId(),
                				DeviceDB.getInstance(MyBookDetailActivity.this).getTokenMap(),
            					routeStart, routeEnd, null, "android_v3_Avionic",
            					null, false, directionResponseCallback);
                	}
                	else
                	{
                		Messages.showToast(MyBookDetailActivity.this, getString(R.string.server_unavailable) + " Error Code: " + directionResponse.getStatus(), false);
                	}
                }
        	}
        	catch(Exception e)
        	{
        		e.printStackTrace();
        	}
        }

        @Override
        public void failure(RetrofitError error) 
        {
        	Log.e(TAG, "ssssssssssssssssssssssssssswwwww");
			try
			{
				// A 401 refreshes the map token through getMapToken and shows a toast. Errors
				// without an HTTP response throw here, and the catch shows the generic connection
				// toast.
				switch (error.getResponse().getStatus())
				{
				case 401:
					getMapToken();
					Messages.showToast(MyBookDetailActivity.this, getString(R.string.error_connection) + 
							error.getResponse().getStatus(), false);
					break;
				case 500:
					Messages.showToast(MyBookDetailActivity.this, getString(R.string.server_unavailable) + 
							error.getResponse().getStatus(), false);
					break;
				default:
					Messages.showToast(MyBookDetailActivity.this, getString(R.string.error_connection) + 
							error.getResponse().getStatus(), false);
					break;
				}
			} catch (Exception e)
			{
				Messages.showToast(MyBookDetailActivity.this, R.string.error_connection, false);
			}
        	
        }
    };
    
    /**
     * Fetches a route with the Directions library on a background thread and draws it the same way
     * as directionResponseCallback. The status is captured when the task is constructed and
     * checked again before drawing.
     */
    public class GetRouteBackground extends AsyncTask<Void, Void, DirectionsRoute[]> 
	{
    	private String start, end;
    	private boolean isMoveMap;
    	private int statusBook;
    	
		GetRouteBackground(String start, String end, boolean isMoveMap)
		{
			this.start = start;
			this.end = end;
			this.isMoveMap = isMoveMap;
			statusBook = mBook.getStatus();
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(final DirectionsRoute[] results) 
		{
        	try
        	{
        		// A failed request returns null, and a status change makes the route stale; either
        		// way nothing is drawn.
        		if (results == null || statusBook != mBook.getStatus())
        			return;
        		removeAllRoute();
            	long min = 0;
                List<LatLng> routePoints = new ArrayList<LatLng>();
				for (DirectionsLeg leg : results[0].legs)
                {
					// Leg durations are summed in seconds. For example, legs of 300 and 240 give
					// 540, and with ft 1.5 the label gets 810.
					min += leg.duration.inSeconds;
					for (DirectionsStep step : leg.steps)
					{
						try
						{
							routePoints.addAll(DirectionUtils.decodePolyLineDirection(step.polyline.getEncodedPath()));
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
                }
                
            	if (ft >= 0)
            	{
            		if(mBook.getStatus() == Book.CONFIRM || mBook.getStatus() == Book.ARRIVED)
        		    {
    			        Log.d(TAG, "onPostExecute CONFIRM");
    			        carMarker.setTitle(DateUtils.getMin((long)(min * ft), 0, MyBookDetailActivity.this));
                        carMarker.showInfoWindow();
        		    }
        		    else if(mBook.getStatus() == Book.IN_CAR)
        		    {
    		            Log.d(TAG, "onPostExecute IN_CAR");
                        carMarker.setTitle(DateUtils.getMin((long)(min * ft), 0, MyBookDetailActivity.this));
                        carMarker.showInfoWindow();
        		    }
            	}
            	if (polyRoutes == null)
            		polyRoutes = new ArrayList<Polyline>();
            	else
            		removeAllRoute();
            	PolylineOptions rectOptions = new PolylineOptions().addAll(routePoints);
                rectOptions.color(Color.parseColor("#ff3a34"));
                rectOptions.width(5);
                Polyline polyRoute = mGoogleMap.addPolyline(rectOptions);
                polyRoutes.add(polyRoute);
                if (isMoveMap)
                {
                	try
                	{
                		mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(
                				new LatLng(results[0].bounds.southwest.lat, results[0].bounds.southwest.lng), 
                		        new LatLng(results[0].bounds.northeast.lat, results[0].bounds.northeast.lng))
                		        , 100));
                	}
                	catch(IllegalStateException e)
                	{
                		mGoogleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() 
                	    {
                	    	@Override
                	    	public void onCameraChange(CameraPosition cameraPosition) 
                	    	{
                	    		mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(
                	    				new LatLng(results[0].bounds.southwest.lat, results[0].bounds.southwest.lng), 
        		                        new LatLng(results[0].bounds.northeast.lat, results[0].bounds.northeast.lng))
        		                        , 100));
                	    		mGoogleMap.setOnCameraChangeListener(null);
                	        }
                	    });
                	}
                }
        	}
        	catch(Exception e)
        	{
        		e.printStackTrace();
        	}
            
		}
		
		@Override
		protected DirectionsRoute[] doInBackground(Void... params) 
		{
			// Any exception is caught and null is returned, which onPostExecute ignores.
			DirectionsRoute[] routes = null;
			try 
			{
				// Credentials come from string resources, and every network timeout is 20 seconds.
				GeoApiContext geoApiContext = new GeoApiContext()
						.setEnterpriseCredentials(getString(R.string.clientId) + "Avionic",
								getString(R.string.cryptographicSecret))
						.setConnectTimeout(20, TimeUnit.SECONDS)
						.setReadTimeout(20, TimeUnit.SECONDS)
						.setWriteTimeout(20, TimeUnit.SECONDS)
						.setRetryTimeout(20, TimeUnit.SECONDS);
				routes = DirectionsApi.newRequest(geoApiContext)
						.origin(start).destination(end)
						.await();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			return routes;
		}
	}
}
