/*
 * Lets the user search for a place and either returns it to the caller or saves it as the home or
 * frequent address. Typed text is debounced by a one-second timer and then sent to the Places
 * autocomplete API through GetPlaceBackground, whose results are shown in the current
 * SearchLocationFragment. A tapped suggestion goes to LocationClient for details, which come back
 * as an event in onPlaceDetail. Pickup and destination searches put the detail in the result
 * intent; other searches send it over the socket, and onEditProfileResponse updates
 * RecentLocationDB once the server answers. The SearchType extra from the caller decides titles,
 * hints and which path runs, and searchDetailGG carries the chosen location between these steps.
 */
package com.mivitra.taxi.client.feature.location;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.InjectView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.GeoApiContext;
import com.google.maps.GeocodingApi;
import com.google.maps.model.AddressComponent;
import com.google.maps.model.AddressComponentType;
import com.google.maps.model.GeocodingResult;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.database.FleetInfoDB;
import com.mivitra.taxi.client.core.database.RecentLocationDB;
import com.mivitra.taxi.client.core.map.PlaceAutocomplete;
import com.mivitra.taxi.client.core.map.PlaceDetailResponse;
import com.mivitra.taxi.client.core.map.SearchDetailResponse;
import com.mivitra.taxi.client.core.model.book.BookingLocation;
import com.mivitra.taxi.client.core.network.LocationClient;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.core.util.ServiceUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.json.JSONObject;

public class SearchLocationActivity extends PsgActivity implements
        SearchView.OnQueryTextListener, SearchView.OnCloseListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * SEARCH_TYPE comes in on the starting intent and is also written back in results for home and
     * frequent saves and removals; SEARCH_RESULT and SEARCH_ADDRESS are only written into results.
     */
    public static final String SEARCH_RESULT = "searchResult";
    public static final String SEARCH_TYPE = "searchType";
    public static final String SEARCH_ADDRESS = "searchAddress";

    public static final int SEARCH_LOCATION_FOR_BOOK = 1;
    public static final int SEARCH_LOCATION_FOR_DESTINATION = 2;
    public static final int SEARCH_LOCATION_FOR_SAVE = 3;

    /**
     * Assigned only in onCreateOptionsMenu; showMainView and the reset after a socket response use
     * it, so they depend on the menu having been created.
     */
    public SearchView mSearchView;

    /**
     * Filled by SearchLocationActivity$$InjectAdapter.injectMembers.
     */
    @Inject
    ActionBar mActionBar;

    @Inject
    LocationClient mLocationClient;

    /**
     * Bound by SearchLocationActivity$$ViewInjector; both views must exist in search_pager_view.
     */
    @InjectView(R.id.pager)
    ViewPager mViewPager;
    @InjectView(R.id.pagerTabStrip)
    TabLayout mPagerTabStrip;

    /**
     * Autocomplete runs from onQueryTextChange only while this is true; it is set from the
     * selected tab, and only position 0 counts as Google.
     */
    private boolean isSearchGoogle = true;
    /**
     * Last non-empty query, lowercased and trimmed; it is compared with the fragment's own
     * keySearch so that a search the fragment already shows is not repeated.
     */
    String keySearch;

    /**
     * SearchType
     */
    public enum SearchType {
        from, to, home, frequent
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initTab uses mActionBar and initAdapter uses the pager views, so both must already be
        // set when super.onCreate returns.
        initTab();
        initAdapter();
        // The client is only built here; onStart connects it and onStop disconnects it, and
        // getAutocomplete returns nothing while it is not connected.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.search_pager_view;
    }

    /**
     * initTab
     */
    private void initTab() {
        // A missing or unrecognised type leaves the action bar title as it was.
        SearchType type = (SearchType) getIntent().getSerializableExtra(
                SEARCH_TYPE);
        if (type == SearchType.from) {
            mActionBar.setTitle(R.string.pick_up_location);
        } else if (type == SearchType.to) {
            mActionBar.setTitle(R.string.destination);
        } else if (type == SearchType.home) {
            mActionBar.setTitle(R.string.home);
        } else if (type == SearchType.frequent) {
            mActionBar.setTitle(R.string.frequent);
        }
    }

    /**
     * initAdapter
     */
    private void initAdapter() {
        SearchLocationPagerAdapter pager = new SearchLocationPagerAdapter(
                getSupportFragmentManager());
        // Tabs are created from the adapter's page titles; because getCount returns 1, there is a
        // single Google tab.
        mPagerTabStrip.setTabsFromPagerAdapter(pager);
        mViewPager.setAdapter(pager);
        mPagerTabStrip.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Updates the search source before any rerun, so the rerun uses the newly selected
                // tab's source.
                isSearchGoogle = isGoogleSearch(tab.getPosition());
                // Reruns the last query unless the fragment still on screen already holds results
                // for that same key; the pager moves to the tab only on the line after.
                if (!(keySearch != null && getFragment(mViewPager.getCurrentItem()).keySearch != null
                        && getFragment(mViewPager.getCurrentItem()).keySearch.equals(keySearch))) {
                    onQueryTextChange(keySearch);
                }
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Keeps the tab strip in step when the user swipes pages, mirroring the tab listener
        // above.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(
                mPagerTabStrip));
        mViewPager.setCurrentItem(0);
    }

    /**
     * Only position 0 maps to Google; any other index, such as 1, returns false and turns
     * autocomplete off.
     */
    private boolean isGoogleSearch(int index) {
        boolean isGoogle;
        switch (index) {
            case 0:
                isGoogle = true;
                break;
            default:
                isGoogle = false;
                break;
        }
        return isGoogle;
    }


    /**
     * getFragment
     */
    private SearchLocationFragment getFragment(int index) {
        // Returns null until the pager has instantiated that page, because the adapter only knows
        // tags recorded in instantiateItem.
        SearchLocationPagerAdapter pagerAdapter = (SearchLocationPagerAdapter) mViewPager
                .getAdapter();
        return (SearchLocationFragment) pagerAdapter.getFragment(index);
    }

    /**
     * SearchLocationPagerAdapter
     */
    public class SearchLocationPagerAdapter extends FragmentPagerAdapter {

        private FragmentManager mFragmentManager;
        /**
         * Page position to fragment tag, filled in instantiateItem.
         */
        private Map<Integer, String> mFragmentTags;

        /**
         * constructor
         */
        public SearchLocationPagerAdapter(FragmentManager fm) {
            super(fm);
            mFragmentManager = fm;
            mFragmentTags = new HashMap<>();
        }

        public int getCount() {
            // Only the Google page is shown, even though getPageTitle also knows a title for
            // position 1.
            return 1;
        }

        public Fragment getItem(int position) {
            // Each new fragment receives the caller's SearchType in its arguments, and this
            // activity later reads it back through the fragment's type field.
            SearchLocationFragment fragment = new SearchLocationFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable(SEARCH_TYPE,
                    getIntent().getSerializableExtra(SEARCH_TYPE));
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass either finds an existing fragment by its tag or calls getItem; the
            // tag is recorded in both cases.
            Object obj = super.instantiateItem(container, position);
            if (obj instanceof Fragment) {
                // record the fragment tag here.
                Fragment f = (Fragment) obj;
                String tag = f.getTag();
                mFragmentTags.put(position, tag);
            }
            return obj;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Any position other than 1 falls back to the Google title.
            String title = getString(R.string.google);
            switch (position) {
                case 0:
                    title = getString(R.string.google);
                    break;
                case 1:
                    title = getString(R.string.foursquare);
                    break;
            }
            return title;
        }

        public Fragment getFragment(int position) {
            String tag = mFragmentTags.get(position);
            return TextUtils.isEmpty(tag) ? null : mFragmentManager
                    .findFragmentByTag(tag);
        }
    }

    private GoogleApiClient mGoogleApiClient;

    /**
     * Text of the tapped suggestion. It becomes the address when the fleet uses address format 1,
     * and it is the fallback name given to RequestAddressFromLocation.
     */
    CharSequence description;
    @Subscribe
    public void onItemClick(PlaceAutocomplete item) {
        // Starts the detail lookup; the answer arrives later as a PlaceDetailResponse event in
        // onPlaceDetail, which reads placeId and description set here.
        placeId = String.valueOf(item.placeId);
        description = item.description;
        // Clearing the flag allows one geocode retry for this place.
        isCallGeoCodeDetail = false;
        mLocationClient.detail(placeId);
    }

    String placeId;
    /**
     * Once set, a second sparse detail response is accepted as it is instead of causing another
     * geocode call.
     */
    boolean isCallGeoCodeDetail;
    /**
     * The location being returned or saved. onEditProfileResponse reads it after the server
     * confirms a save, so it must still hold the same location at that point.
     */
    BookingLocation searchDetailGG;

    @Subscribe
    public void onPlaceDetail(final PlaceDetailResponse place) {
        try {
            if (place.getSearchDetail() != null) {
                // A detail with one or no address components triggers a single geocodeDetail call
                // for the same placeId; that response comes back here with the flag set and is
                // used whatever its size.
                if (place.getNumOfAddressComponent() <= 1 && !isCallGeoCodeDetail) {
                    isCallGeoCodeDetail = true;
                    mLocationClient.geocodeDetail(placeId);
                } else {
                    searchDetailGG = place.getSearchDetail();
                    // With format 1 the suggestion text replaces the address, minus its last
                    // comma-separated part, so "12 Main St, Springfield, USA" becomes "12 Main St,
                    // Springfield". Text without a comma throws inside the try and is used whole.
                    if (FleetInfoDB.getInstance(this).getGoogleAddressFormat() == 1) {
                        try {
                            description = description.toString().substring(0, description.toString().lastIndexOf(","));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        searchDetailGG.setAddress(description.toString());
                    }
                    // Pickup and destination searches from the fragment's main view finish at once
                    // with the location in SEARCH_RESULT; everything else is a save to home or
                    // frequent.
                    if (getFragment(mViewPager.getCurrentItem()).currentView == SearchLocationFragment.MAIN_VIEW
                            && (getFragment(mViewPager.getCurrentItem()).type == SearchType.from || getFragment(mViewPager.getCurrentItem()).type == SearchType.to)) {
                        Intent intent = getIntent();
                        intent.putExtra(SEARCH_RESULT, new SearchDetailResponse(
                                searchDetailGG));
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // Saves as home when the activity was opened for home or the fragment's
                        // home row was picked; otherwise it saves as frequent.
                        if (getFragment(mViewPager.getCurrentItem()).type == SearchType.home
                                || getFragment(mViewPager.getCurrentItem()).isHomeClick) {
                            callSocketAddHome(searchDetailGG);
                        } else {
                            callSocketAddFrequent(searchDetailGG);
                        }
                    }
                }
            } else {
                // A response without a search detail is reported as a lost connection.
                Messages.showToast(this, R.string.no_connection, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onItemRecentLocationClick(BookingLocation searchDetail) {
        // A recent or saved location is returned at once without any lookup, and its address is
        // also put in SEARCH_ADDRESS.
        Intent intent = getIntent();
        intent.putExtra(SEARCH_RESULT, new SearchDetailResponse(searchDetail));
        intent.putExtra(SEARCH_ADDRESS, searchDetail.getAddress());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onRequestNetworkError() {
        super.onRequestNetworkError();
        // Clears the pending removal flag, so the next successful editProfileAddressPax response
        // is treated as a save.
        getFragment(mViewPager.getCurrentItem()).isRemove = false;
    }

    @Override
    public void onSocketResponse(String action, Object data) {
        // Only editProfileAddressPax is handled, but the progress message is closed for every
        // action.
        switch (action) {
            case "editProfileAddressPax":
                onEditProfileResponse((JSONObject) data);
                break;
        }
        Messages.closeMessage();
    }

    /**
     * onEditProfileResponse
     *
     * @param data
     */
    private void onEditProfileResponse(JSONObject data) {
        // Code 1 means the server accepted the change, and the fragment's isRemove flag tells
        // whether it was a removal or a save. Opened for home or frequent, the activity updates
        // RecentLocationDB and finishes with SEARCH_TYPE; otherwise the fragment returns to its
        // main view and shows the new or cleared address.
        try {
            final String returnCode = data.getString("code");
            // A non-numeric code throws and is caught at the end, so nothing is updated and the
            // query is not cleared.
            switch (Integer.parseInt(returnCode)) {
                case 1:

                    // The flag is cleared before acting, so the next response is read as a save.
                    if (getFragment(mViewPager.getCurrentItem()).isRemove) {
                        getFragment(mViewPager.getCurrentItem()).isRemove = false;
                        if (getFragment(mViewPager.getCurrentItem()).type == SearchType.home) {
                            RecentLocationDB.getInstance(this).deleteHome();
                            Intent intent = new Intent();
                            intent.putExtra(SEARCH_TYPE, getFragment(mViewPager.getCurrentItem()).type);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else if (getFragment(mViewPager.getCurrentItem()).type == SearchType.frequent) {
                            RecentLocationDB.getInstance(this).deleteFrequent();
                            Intent intent = new Intent();
                            intent.putExtra(SEARCH_TYPE, getFragment(mViewPager.getCurrentItem()).type);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            // runOnUiThread keeps the view changes on the main thread whichever
                            // thread delivered the socket response; the row picked in the fragment
                            // decides whether the home or the frequent label is cleared.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    showMainView();
                                    if (getFragment(mViewPager.getCurrentItem()).isHomeClick) {
                                        RecentLocationDB.getInstance(SearchLocationActivity.this).deleteHome();
                                        getFragment(mViewPager.getCurrentItem()).setTextAddressHomeSaved(null);
                                    } else {
                                        RecentLocationDB.getInstance(SearchLocationActivity.this).deleteFrequent();
                                        getFragment(mViewPager.getCurrentItem()).setTextAddressFrequentSaved(null);
                                    }
                                }
                            });

                        }
                    } else {
                        if (getFragment(mViewPager.getCurrentItem()).type == SearchType.home) {
                            // Stores searchDetailGG, the location sent by callSocketAddHome, and
                            // returns its address in SEARCH_ADDRESS.
                            RecentLocationDB.getInstance(this).addHome(searchDetailGG);
                            Intent intent = new Intent();
                            intent.putExtra(SEARCH_ADDRESS, searchDetailGG.getAddress());
                            intent.putExtra(SEARCH_TYPE, getFragment(mViewPager.getCurrentItem()).type);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else if (getFragment(mViewPager.getCurrentItem()).type == SearchType.frequent) {
                            RecentLocationDB.getInstance(this).addFrequent(searchDetailGG);
                            Intent intent = new Intent();
                            intent.putExtra(SEARCH_ADDRESS, searchDetailGG.getAddress());
                            intent.putExtra(SEARCH_TYPE, getFragment(mViewPager.getCurrentItem()).type);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {

                            // Same main-view reset as the removal branch, but it stores the
                            // location and shows its address on the chosen row.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    showMainView();
                                    if (getFragment(mViewPager.getCurrentItem()).isHomeClick) {
                                        RecentLocationDB.getInstance(SearchLocationActivity.this).addHome(searchDetailGG);
                                        getFragment(mViewPager.getCurrentItem()).setTextAddressHomeSaved(searchDetailGG.getAddress());
                                    } else {
                                        RecentLocationDB.getInstance(SearchLocationActivity.this).addFrequent(searchDetailGG);
                                        getFragment(mViewPager.getCurrentItem()).setTextAddressFrequentSaved(searchDetailGG.getAddress());
                                    }
                                }
                            });

                        }
                    }
                    break;

                default:
                    // Any code other than 1, whether for a removal or a save, shows the
                    // remove-failed message.
                    Messages.showToast(this, R.string.remove_failed, false);
                    break;

            }
            // Runs after either switch branch, so the query is cleared for every response whose
            // code could be parsed.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        mSearchView.setQuery("", false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onCreateOptionsMenu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // mSearchView is only assigned here; until this runs, showMainView and the
            // post-response reset cannot reach the search field.
            getMenuInflater().inflate(R.menu.action_search, menu);
            MenuItem searchItem = menu.findItem(R.id.actionSearch);
            mSearchView = (SearchView) MenuItemCompat
                    .getActionView(searchItem);
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            mSearchView.setSearchableInfo(searchManager
                    .getSearchableInfo(getComponentName()));
            // Opens the field expanded, so the user can type at once.
            mSearchView.setIconified(false);
            mSearchView.setOnQueryTextListener(this);
            SearchType currentType = (SearchType) getIntent()
                    .getSerializableExtra(SEARCH_TYPE);
            // Hints follow SEARCH_TYPE; a missing type keeps the SearchView's default hint.
            if (currentType == SearchType.to) {
                mSearchView.setQueryHint(getString(R.string.hint_destination_location));
            } else if (currentType == SearchType.from) {
                mSearchView.setQueryHint(getString(R.string.hint_pickup_location));
            } else if (currentType == SearchType.frequent
                    || currentType == SearchType.home) {
                mSearchView.setQueryHint(getString(R.string.hint_add_address));
            }
            mSearchView.setOnCloseListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {

            case android.R.id.home:
                // The up button works like back: from the home or frequent sub-view it returns to
                // the main view, otherwise it cancels and closes.
                if (getFragment(mViewPager.getCurrentItem()).currentView == SearchLocationFragment.FREQUENT_VIEW
                        || getFragment(mViewPager.getCurrentItem()).currentView == SearchLocationFragment.HOME_VIEW) {
                    showMainView();
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
                break;

            default:
                result = false;
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called; both outcomes are handled here.
        if (getFragment(mViewPager.getCurrentItem()).currentView == SearchLocationFragment.FREQUENT_VIEW
                || getFragment(mViewPager.getCurrentItem()).currentView == SearchLocationFragment.HOME_VIEW) {
            showMainView();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * showMainView
     */
    private void showMainView() {
        // Restores the fragment's main layout (home row and history visible, remove button
        // hidden), resets the hint to match SEARCH_TYPE, clears the query and reopens the field.
        // It is used after leaving a sub-view and after a save or removal started from one.
        getFragment(mViewPager.getCurrentItem()).llHomeAddress.setVisibility(View.VISIBLE);
        getFragment(mViewPager.getCurrentItem()).tvHistory.setVisibility(View.VISIBLE);
        getFragment(mViewPager.getCurrentItem()).setAdapterHistory();
        getFragment(mViewPager.getCurrentItem()).btnRemoveAddress.setVisibility(View.GONE);
        getFragment(mViewPager.getCurrentItem()).currentView = SearchLocationFragment.MAIN_VIEW;
        SearchType currentType = (SearchType) getIntent().getSerializableExtra(SEARCH_TYPE);
        if (currentType == SearchType.to) {
            mSearchView.setQueryHint(getString(R.string.hint_destination_location));
        } else if (currentType == SearchType.from) {
            mSearchView.setQueryHint(getString(R.string.hint_pickup_location));
        } else if (currentType == SearchType.frequent
                || currentType == SearchType.home) {
            mSearchView.setQueryHint(getString(R.string.hint_add_address));
        }
        // Clearing the text also fires onQueryTextChange with an empty string, whose timer task
        // ends without searching.
        mSearchView.setQuery("", false);
        mSearchView.setIconified(false);
    }

    @Override
    public boolean onClose() {

        // Returning false lets the SearchView run its default close behaviour.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        // Returning false leaves submit to the SearchView; searches start only from text changes.
        return false;
    }

    /**
     * Time of the latest keystroke, shared by every pending timer task; only a task that runs at
     * least a full second after it searches.
     */
    private Date _lastTypeTime;

    @Override
    public boolean onQueryTextChange(final String newText) {
        // Debounce example: typing at 0 ms and 400 ms schedules tasks for 1000 and 1400. The first
        // task sees 400 + 1000 > 1000 and does nothing, while the second sees 1400 <= 1400 and
        // searches.
        _lastTypeTime = new Date();
        // A new Timer, and so a new thread, is created per keystroke; the task cancels its own
        // timer when it runs.
        final Timer t = new Timer();
        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                // The timer runs this one task, so its thread ends with it.
                t.cancel();
                Date myRunTime = new Date();
                if (_lastTypeTime.getTime() + 1000 <= myRunTime.getTime()) {
                    // Posting to the pager moves the work to the main thread, where the fragment
                    // and its views may be touched.
                    mViewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            // Skips the search when the fragment already shows results for the
                            // same lowercased, trimmed text; empty text neither searches nor
                            // changes keySearch.
                            if (!(getFragment(mViewPager.getCurrentItem()).keySearch != null && getFragment(mViewPager.getCurrentItem()).keySearch
                                    .equals(newText.toLowerCase().trim()))) {
                                if (!TextUtils.isEmpty(newText)) {
                                    keySearch = newText.toLowerCase().trim();
                                    Location currentLocation = DeviceDB
                                            .getInstance(SearchLocationActivity.this)
                                            .getLastKnownLocation();
                                    // Without a last known location, the bounds are centred on
                                    // latitude 0, longitude 0.
                                    if (currentLocation == null) {
                                        currentLocation = new Location("");
                                        currentLocation.setLatitude(0);
                                        currentLocation.setLongitude(0);
                                    }

                                    if (isSearchGoogle) {
                                        // build geo-bounds
                                        final LatLngBounds.Builder bounds = new LatLngBounds.Builder();
                                        bounds.include(new LatLng(
                                                currentLocation.getLatitude(),
                                                currentLocation.getLongitude()));
                                        // From Honeycomb on, execute runs tasks one at a time, so
                                        // the thread pool is used to let searches overlap.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                            new GetPlaceBackground(newText, bounds.build())
                                                    .executeOnExecutor(
                                                            AsyncTask.THREAD_POOL_EXECUTOR);
                                        else
                                            new GetPlaceBackground(newText, bounds.build())
                                                    .execute();
                                    }
                                }
                            }
                        }
                    });
                }
            }
        };
        t.schedule(tt, 1000); // 1000 msecs ~= 1s

        return false;
    }

    /**
     * Runs getAutocomplete off the main thread and passes a non-empty result, together with the
     * current keySearch, to the fragment on screen; a null or empty result leaves the shown list
     * unchanged.
     */
    public class GetPlaceBackground
            extends
            AsyncTask<Void, Void, ArrayList<PlaceAutocomplete>> {
        CharSequence constraint;
        LatLngBounds mBounds;

        GetPlaceBackground(CharSequence constraint, LatLngBounds mBounds) {
            this.constraint = constraint;
            this.mBounds = mBounds;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ArrayList<PlaceAutocomplete> result) {
            if (result != null && !result.isEmpty()) {
                getFragment(mViewPager.getCurrentItem()).updateViewPlace(result, keySearch);
            }
        }

        @Override
        protected ArrayList<PlaceAutocomplete> doInBackground(
                Void... params) {
            // Query the autocomplete API for the (constraint) search string.
            return getAutocomplete(constraint, mBounds);
        }
    }

    /**
     * Blocks for up to 60 seconds on the Places call, so it must not run on the main thread. It
     * returns null when the client is not connected or the call fails; otherwise it returns one
     * PlaceAutocomplete per prediction, copied before the buffer is released.
     */
    private ArrayList<PlaceAutocomplete> getAutocomplete(CharSequence constraint, LatLngBounds mBounds) {
        ArrayList<PlaceAutocomplete> resultList = null;
        if (mGoogleApiClient.isConnected()) {
            Log.i(TAG, "Starting autocomplete query for: " + constraint);

            // Submit the query to the autocomplete API and wait for the buffer of
            // results.
            PendingResult<AutocompletePredictionBuffer> results = Places.GeoDataApi
                    .getAutocompletePredictions(mGoogleApiClient,
                            constraint.toString(), mBounds, null);
            AutocompletePredictionBuffer autocompletePredictions = results.await(60,
                    TimeUnit.SECONDS);

            // Confirm that the query completed successfully. If it didn't, tell
            // the user
            // and return.
            final com.google.android.gms.common.api.Status status = autocompletePredictions.getStatus();
            if (!status.isSuccess()) {
                Log.e(TAG, "Error getting autocomplete prediction API call: " + status.toString());
                autocompletePredictions.release();
                Messages.showToast(this, R.string.google_location_error, false);
            } else {
                Log.i(TAG, "Query completed. Received " + autocompletePredictions.getCount() + " predictions.");
                // Copy the results into our own data structure, because we can't hold onto the buffer.
                // AutocompletePrediction objects encapsulate the API response (place ID and description).
                Iterator<AutocompletePrediction> iterator = autocompletePredictions.iterator();
                // Sized to the prediction count, so the list never grows while copying.
                resultList = new ArrayList<>(autocompletePredictions.getCount());
                while (iterator.hasNext()) {
                    AutocompletePrediction prediction = iterator.next();
                    resultList.add(new PlaceAutocomplete(prediction.getPlaceId(), prediction.getDescription(), prediction.getPlaceTypes()));
                }
                // Release the buffer now that all data has been copied.
                autocompletePredictions.release();
            }
        } else {
            Log.e(TAG, "Google API client is not connected for autocomplete query.");
        }
        return resultList;
    }

    /**
     * The connection callbacks only log; getAutocomplete checks isConnected itself instead of
     * waiting for onConnected.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "mGoogleApiClient onConnected");
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.e(TAG, "mGoogleApiClient onConnectionSuspended : i = " + i);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(TAG, "mGoogleApiClient onConnectionFailed");
    }

    /**
     * Handles a Places detail buffer. On failure it releases the buffer and reports no connection;
     * otherwise it reverse-geocodes the first place's coordinates and uses description as the
     * fallback name.
     */
    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback = new ResultCallback<PlaceBuffer>() {

        @Override
        public void onResult(PlaceBuffer places) {
            try {
                Log.e(TAG, "Place query did not complete. Error: " + places.getStatus().toString());
                if (!places.getStatus().isSuccess()) {
                    // Request did not complete successfully
                    places.release();
                    Messages.showToast(SearchLocationActivity.this,
                            R.string.no_connection, false);
                    return;
                }
                // Get the Place object from the buffer.
                final Place place = places.get(0);
                Log.i(TAG, "Place details received: " + place.getName());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    new RequestAddressFromLocation(place.getLatLng(), description.toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                    new RequestAddressFromLocation(place.getLatLng(), description.toString()).execute();
                places.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Reverse-geocodes a coordinate with the Google Maps web services client and turns the first
     * result into searchDetailGG, which it then returns or saves by the same rules as
     * onPlaceDetail.
     */
    public class RequestAddressFromLocation extends
            AsyncTask<Void, Void, GeocodingResult[]> {
        LatLng location;
        String name;

        RequestAddressFromLocation(LatLng location, String name) {
            this.location = location;
            this.name = name;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG, "locating");
        }

        @Override
        protected GeocodingResult[] doInBackground(Void... arg0) {
            GeocodingResult[] results = null;
            try {
                // Each request builds its own context with 20-second connect, read, write and
                // retry timeouts; the credentials come from string resources.
                GeoApiContext context = new GeoApiContext()
                        .setEnterpriseCredentials(getString(R.string.clientId) + "Avionic", getString(R.string.cryptographicSecret))
                        .setConnectTimeout(20, TimeUnit.SECONDS)
                        .setReadTimeout(20, TimeUnit.SECONDS).setWriteTimeout(20, TimeUnit.SECONDS)
                        .setRetryTimeout(20, TimeUnit.SECONDS);

                results = GeocodingApi.newRequest(context)
                        .latlng(
                                new com.google.maps.model.LatLng(location.latitude,
                                        location.longitude)).await();
            } catch (Exception e) {
                // On any error results stays null; the catch in onPostExecute then ends the
                // attempt without returning or saving anything.
                e.printStackTrace();
            }
            return results;
        }

        @Override
        protected void onPostExecute(GeocodingResult[] results) {
            super.onPostExecute(results);
            try {
                searchDetailGG = new BookingLocation();
                Intent intent = getIntent();
                GeocodingResult r = results[0];
                String locality = null;
                String administrativeAreaLevel1 = null;
                String country = null;
                boolean isHaveZipcode = false;
                // Each component is checked for every one of its types. A postal code sets the zip
                // and selects the geocoder's address; locality, first-level area and country are
                // kept for the city key.
                for (AddressComponent ac : r.addressComponents) {
                    for (AddressComponentType type : ac.types) {
                        if (type == AddressComponentType.POSTAL_CODE) {
                            searchDetailGG.setZipCode(ac.shortName);
                            isHaveZipcode = true;
                        } else if (type == AddressComponentType.LOCALITY) {
                            locality = ac.longName;
                        } else if (type == AddressComponentType.ADMINISTRATIVE_AREA_LEVEL_1) {
                            administrativeAreaLevel1 = ac.longName;
                        } else if (type == AddressComponentType.COUNTRY) {
                            country = ac.longName;
                        }
                    }
                }
                // With a postal code the formatted address is used, otherwise the suggestion text;
                // either way ", <country>" is removed, so "Main St, Springfield, United States"
                // becomes "Main St, Springfield".
                if (isHaveZipcode) {
                    //Remove Country from address
                    if (country != null)
                        r.formattedAddress = r.formattedAddress.replace(", " + country, "");
                    searchDetailGG.setAddress(r.formattedAddress);
                } else {
                    if (country != null)
                        name = name.replace(", " + country, "");
                    searchDetailGG.setAddress(name);
                }
                // City is a four-part key zip_locality_area_country, with empty parts for missing
                // values; no zip, Springfield, Illinois and United States give
                // "_Springfield_Illinois_United States".
                searchDetailGG.setCity(((TextUtils.isEmpty(searchDetailGG.getZipCode())) ? ""
                        : searchDetailGG.getZipCode())
                        + "_"
                        + (TextUtils.isEmpty(locality) ? "" : locality)
                        + "_"
                        + (TextUtils.isEmpty(administrativeAreaLevel1) ? ""
                        : administrativeAreaLevel1)
                        + "_"
                        + (TextUtils.isEmpty(country) ? "" : country));
                // Geo is stored as {longitude, latitude}; the socket calls below pass index 1 and
                // then index 0.
                searchDetailGG.setGeo(new double[]{r.geometry.location.lng,
                        r.geometry.location.lat});
                if (getFragment(mViewPager.getCurrentItem()).currentView == SearchLocationFragment.MAIN_VIEW
                        && (getFragment(mViewPager.getCurrentItem()).type == SearchType.from || getFragment(mViewPager.getCurrentItem()).type == SearchType.to)) {
                    intent.putExtra(SEARCH_RESULT, new SearchDetailResponse(
                            searchDetailGG));
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    if (getFragment(mViewPager.getCurrentItem()).type == SearchType.home
                            || getFragment(mViewPager.getCurrentItem()).isHomeClick) {
                        callSocketAddHome(searchDetailGG);
                    } else {
                        callSocketAddFrequent(searchDetailGG);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connected only between onStart and onStop, which bounds when autocomplete can return
        // results.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        // Disconnects before the superclass stops.
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    /**
     * Shows progress and sends editProfileAddressPax with first argument 0; onSocketResponse
     * closes the progress, and onEditProfileResponse handles the answer and reads searchDetailGG.
     */
    private void callSocketAddHome(BookingLocation result) {
        Messages.showProgress(this);
        JSONObject params = ServiceUtils.getJSONUpdateHomeAddress(0,
                result.getAddress(), result.getZipCode(), result.getBusinessName(), result.getCity(),
                false, result.getGeo()[1], result.getGeo()[0]);
        RequestEvent event = new RequestEvent(params, "editProfileAddressPax", this);
        callSocket(event);
    }

    /**
     * Same request as callSocketAddHome, except that the first argument is 1.
     */
    private void callSocketAddFrequent(BookingLocation result) {
        Messages.showProgress(this);
        JSONObject params = ServiceUtils.getJSONUpdateHomeAddress(1,
                result.getAddress(), result.getZipCode(), result.getBusinessName(), result.getCity(),
                false, result.getGeo()[1], result.getGeo()[0]);
        RequestEvent event = new RequestEvent(params, "editProfileAddressPax", this);
        callSocket(event);
    }
}
