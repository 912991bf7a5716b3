/*
 * Shows candidate locations for a search screen and reports the one the user picks by posting it
 * on the event bus. On creation it reads the search type from the arguments and loads the saved
 * home and frequent addresses from RecentLocationDB. It then lists either recent history or the
 * single saved entry being edited. The host activity pushes results in through updateViewPlace and
 * updateViewFoursquare, which swap in a new adapter each time. onItemClick posts an item whose
 * class depends on the current adapter.
 */
package com.mivitra.taxi.client.feature.location;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgFragment;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.RecentLocationDB;
import com.mivitra.taxi.client.core.map.Autocomplete;
import com.mivitra.taxi.client.core.map.PlaceAutocomplete;
import com.mivitra.taxi.client.core.model.book.BookingLocation;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.core.util.ServiceUtils;
import com.mivitra.taxi.client.feature.location.SearchLocationActivity.SearchType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchLocationFragment extends PsgFragment {
	
	/**
	 * Modes for currentView: the normal search list, or editing the saved home or frequent
	 * address.
	 */
	static final int MAIN_VIEW = 0;
	static final int HOME_VIEW = 1;
	static final int FREQUENT_VIEW = 2;
	@InjectView(R.id.lvLocation) ListView mListViewLocation;
	@InjectView(R.id.llHomeAddress) LinearLayout llHomeAddress;
	@InjectView(R.id.tvHistory) TextView tvHistory;
	@InjectView(R.id.btn_remove_address) Button btnRemoveAddress;
	@InjectView(R.id.tvAddressFrequentSaved) TextView tvAddressFrequentSaved;
	@InjectView(R.id.tvAddressHomeSaved) TextView tvAddressHomeSaved;
	@InjectView(R.id.imvHomeSaved) ImageView imvHomeSaved;
	@InjectView(R.id.imvFrequentSaved) ImageView imvFrequentSaved;
	
	/**
	 * Search type taken from the fragment arguments. It decides whether history or a saved entry
	 * is listed and, together with isHomeClick, which slot removal targets.
	 */
	SearchType type;
	int currentView = MAIN_VIEW;
	BookingLocation homeSaved;
	BookingLocation frequentSaved;
	/**
	 * True after the home slot was opened for editing and false after the frequent slot;
	 * btnRemoveAddress falls back to it when type is not home.
	 */
	boolean isHomeClick;
	String keySearch;
	boolean isRemove;
	/**
	 * Recent locations, read from the database only while this is still null and reused
	 * afterwards.
	 */
	List<BookingLocation> historyList;
	
	@Override
	protected int getLayoutResource() {
		return R.layout.search_location_fragment;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		type = (SearchType)getArguments().getSerializable("searchType");
		if(type == SearchType.to || type == SearchType.from){
			setAdapterHistory();
		}
		// A missing saved address leaves its text as laid out and hides its edit icon, so only
		// stored slots offer editing from here.
		homeSaved = RecentLocationDB.getInstance(getActivity()).getHome();
		frequentSaved = RecentLocationDB.getInstance(getActivity()).getFrequent();
		if(homeSaved != null){
			tvAddressHomeSaved.setText(homeSaved.getAddress());
			imvHomeSaved.setVisibility(View.VISIBLE);
		}else {
			imvHomeSaved.setVisibility(View.GONE);
		}
		if(frequentSaved != null){
			tvAddressFrequentSaved.setText(frequentSaved.getAddress());
			imvFrequentSaved.setVisibility(View.VISIBLE);
		}else{
			imvFrequentSaved.setVisibility(View.GONE);
		}
		// This runs after homeSaved and frequentSaved are loaded, because the adapter methods list
		// those fields.
		if(type == SearchType.home){
			setAdapterHomeAddress();
		}else if(type == SearchType.frequent){
			setAdapterFrequentAddress();
		}
	}

	/**
	 * A null name empties the text, so a later tap on it enters editing instead of selecting (see
	 * onAddressHomeClick).
	 */
	void setTextAddressHomeSaved(String addressName){
		if(addressName == null){
			tvAddressHomeSaved.setText("");
			imvHomeSaved.setVisibility(View.GONE);
		}else {
			tvAddressHomeSaved.setText(addressName);
			imvHomeSaved.setVisibility(View.VISIBLE);
		}
	}
	
	void setTextAddressFrequentSaved(String addressName){
		if(addressName == null){
			tvAddressFrequentSaved.setText("");
			imvFrequentSaved.setVisibility(View.GONE);
		}else{
			tvAddressFrequentSaved.setText(addressName);
			imvFrequentSaved.setVisibility(View.VISIBLE);
		}
	}
	
	public void setAdapterHistory(){
		// Loaded once and cached, so later calls do not see database changes.
		if(historyList == null)
			historyList = RecentLocationDB.getInstance(getActivity()).getRecentLocation();
		if(historyList != null && !historyList.isEmpty()){
			updateViewFoursquare(historyList, null);
		}else {
			// With no history, an empty adapter is installed so that earlier results disappear
			// from the list.
			FoursquareAdapter mLocationAdapter = new FoursquareAdapter(getActivity());
			mListViewLocation.setAdapter(mLocationAdapter);
			mLocationAdapter.notifyDataSetChanged();
		}
	}
	
	private void setAdapterFrequentAddress(){
		if(frequentSaved != null){
			btnRemoveAddress.setVisibility(View.VISIBLE);
			List<BookingLocation> searchDetailList = new ArrayList<>();
			searchDetailList.add(frequentSaved);
			updateViewFoursquare(searchDetailList,null);
		}
		// The header and history label are hidden even when no saved entry exists, and in that
		// case the list keeps its current adapter.
		llHomeAddress.setVisibility(View.GONE);
		tvHistory.setVisibility(View.GONE);
	}
	
	private void setAdapterHomeAddress(){
		if(homeSaved != null){
			List<BookingLocation> searchDetailList = new ArrayList<>();
			searchDetailList.add(homeSaved);
			updateViewFoursquare(searchDetailList,null);
			btnRemoveAddress.setVisibility(View.VISIBLE);
		}
		llHomeAddress.setVisibility(View.GONE);
		tvHistory.setVisibility(View.GONE);
	}
	
	@OnClick(R.id.imvHomeSaved)
	void onEditHomeAddress(){
		// The mode is set before the entry is listed, so isHomeClick already points at home if
		// remove is tapped next.
		startEditingHome();
		setAdapterHomeAddress();
	}
	
	@OnClick(R.id.imvFrequentSaved)
	void onEditFrequentAddress(){
		startEditingFrequent();
		setAdapterFrequentAddress();
	}
	
	private void startEditingHome(){
		// The cast below requires the host activity to be SearchLocationActivity.
		currentView = HOME_VIEW;
		isHomeClick = true;
		((SearchLocationActivity) getActivity()).mSearchView.setQueryHint(getString(R.string.hint_add_address));
	}
	
	private void startEditingFrequent(){
		currentView = FREQUENT_VIEW;
		isHomeClick = false;
		((SearchLocationActivity) getActivity()).mSearchView.setQueryHint(getString(R.string.hint_add_address));
	}

	@OnClick(R.id.tvAddressHomeSaved)
	void onAddressHomeClick() {
		try {
			// Non-empty text means a home address is stored; it is re-read from the database
			// rather than taken from homeSaved, then posted as the chosen location. Empty text
			// clears the list and enters home editing. Any exception is printed and swallowed.
			if(!TextUtils.isEmpty(tvAddressHomeSaved.getText())) {
				BookingLocation searchDetail = RecentLocationDB.getInstance(getActivity()).getHome();
				mBus.post(searchDetail);
			}else{
				llHomeAddress.setVisibility(View.GONE);
				tvHistory.setVisibility(View.GONE);
				FoursquareAdapter mLocationAdapter = new FoursquareAdapter(getActivity());
				mListViewLocation.setAdapter(mLocationAdapter);
				mLocationAdapter.notifyDataSetChanged();
				startEditingHome();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@OnClick(R.id.tvAddressFrequentSaved)
	void onAddressFrequentClick() {
		try {
			// Mirrors onAddressHomeClick for the frequent slot.
			if(!TextUtils.isEmpty(tvAddressFrequentSaved.getText())) {
				BookingLocation searchDetail = RecentLocationDB.getInstance(getActivity()).getFrequent();
				mBus.post(searchDetail);
			}else{
				llHomeAddress.setVisibility(View.GONE);
				tvHistory.setVisibility(View.GONE);
				FoursquareAdapter mLocationAdapter = new FoursquareAdapter(getActivity());
				mListViewLocation.setAdapter(mLocationAdapter);
				mLocationAdapter.notifyDataSetChanged();
				startEditingFrequent();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@OnClick(R.id.btn_remove_address)
	void btnRemoveAddress(){
		Messages.showProgress(getActivity());
		JSONObject jsonObject = null;
		// Home is chosen when the screen was opened for home or the home slot was last edited;
		// otherwise the frequent slot is used. The first argument passes 0 for home or 1 for
		// frequent, and getGeo() must hold at least two values. detail is dereferenced directly,
		// so the chosen slot must exist in the database.
		if(type == SearchType.home || isHomeClick){
			BookingLocation detail = RecentLocationDB.getInstance(getActivity()).getHome();
			jsonObject = ServiceUtils.getJSONUpdateHomeAddress(0, detail.getAddress(), detail.getZipCode(), detail.getBusinessName(), detail.getCity(), true, detail.getGeo()[0], detail.getGeo()[1]);
		}else{
			BookingLocation detail = RecentLocationDB.getInstance(getActivity()).getFrequent();
			jsonObject = ServiceUtils.getJSONUpdateHomeAddress(1, detail.getAddress(), detail.getZipCode(), detail.getBusinessName(), detail.getCity(), true, detail.getGeo()[0], detail.getGeo()[1]);
		}
		// Marks the pending request as a removal before it is sent through callSocket.
		isRemove = true;
		callSocket(new RequestEvent(jsonObject, "editProfileAddressPax", (SearchLocationActivity)getActivity()));
	}
	
	@OnItemClick(R.id.lvLocation)
	public void onItemClick(int position) {
		// Google results post an Autocomplete, history or saved entries post a BookingLocation,
		// and place predictions post a PlaceAutocomplete; any other adapter posts nothing.
		Adapter adapter = mListViewLocation.getAdapter();
		if (adapter instanceof GoogleSearchAdapter){
			Autocomplete autocomplete = (Autocomplete) adapter.getItem(position);
			mBus.post(autocomplete);
		}else if(adapter instanceof FoursquareAdapter){
			BookingLocation searchDetail = (BookingLocation) adapter.getItem(position);
			mBus.post(searchDetail);
		}else if(adapter instanceof PlaceAdapter){
			PlaceAutocomplete place = (PlaceAutocomplete) adapter.getItem(position);
			mBus.post(place);
		}
	}
	
	public void updateViewPlace(List<PlaceAutocomplete> predictions,String keySearch) {
		this.keySearch = keySearch;
		// A fresh adapter replaces the old one on every update instead of being cleared and
		// refilled.
		PlaceAdapter placeAdapter = new PlaceAdapter(getActivity());
		placeAdapter.addAll(predictions);
		mListViewLocation.setAdapter(placeAdapter);
		placeAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Unlike the two-argument overload, this one leaves keySearch unchanged.
	 */
	public void updateViewFoursquare(List<BookingLocation> details) {
		FoursquareAdapter mLocationAdapter = new FoursquareAdapter(getActivity());
		mLocationAdapter.addAll(details);
		mListViewLocation.setAdapter(mLocationAdapter);
		mLocationAdapter.notifyDataSetChanged();
	}

	public void updateViewFoursquare(List<BookingLocation> venues,String keySearch) {
		// Callers inside this class pass null, which clears any stored search key whenever history
		// or a saved entry is shown.
		this.keySearch = keySearch;
		FoursquareAdapter mLocationAdapter = new FoursquareAdapter(getActivity());
		mLocationAdapter.addAll(venues);
		mListViewLocation.setAdapter(mLocationAdapter);
		mLocationAdapter.notifyDataSetChanged();
	}
}
