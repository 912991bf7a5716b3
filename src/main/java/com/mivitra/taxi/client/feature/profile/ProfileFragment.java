/*
 * Shows the passenger's profile, default tip and saved home and frequent addresses, and hands off
 * to other screens to edit them. initProfile fills the views from the local user, fleet and
 * recent-location stores and loads the avatar through Picasso. The edit menu item and the two
 * address rows start activities for a result. onActivityResult then either reloads everything
 * after an edit or updates a single address row from the returned extras. The view fields are
 * filled by ProfileFragment$$ViewInjector before onViewCreated calls initProfile.
 */
package com.mivitra.taxi.client.feature.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgFragment;
import com.mivitra.taxi.client.core.control.RoundedImageView;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.database.FleetInfoDB;
import com.mivitra.taxi.client.core.database.RecentLocationDB;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.model.book.BookingLocation;
import com.mivitra.taxi.client.core.model.user.UserInfo;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.feature.location.SearchLocationActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import javax.inject.Inject;

public class ProfileFragment extends PsgFragment {
    /**
     * Request code for the profile edit screen. It sits in the same switch as
     * SearchLocationActivity.SEARCH_LOCATION_FOR_SAVE, so the two values must differ or the switch
     * will not compile.
     */
    public static final int ACTION_EDIT = 1;

	/**
	 * The bound fields are package-private because the generated injector in this package assigns
	 * them directly.
	 */
	@InjectView(R.id.imAvatarProfile)
	RoundedImageView mAvatarProfile;

	@InjectView(R.id.tvPhoneProfile)
	EditText mEditTextPhone;

	@InjectView(R.id.tvEmailProfile)
	TextView mEditTextEmail;

	@InjectView(R.id.tvLastName)
	EditText mEditTextLastName;

	@InjectView(R.id.tvFirstName)
	EditText mEditTextFirstName;

    @InjectView(R.id.tvTipDefault)
    EditText mEditTextTip;

	@InjectView(R.id.tvFullName)
	TextView tvFullName;

	@InjectView(R.id.progressAvatar)
	View mProgressAvatar;

	@InjectView(R.id.imvEditHomeAddress)
	ImageView imvEditHomeAddress;

	@InjectView(R.id.tvHomeAddressProfile)
	TextView tvHomeAddressProfile;

	@InjectView(R.id.imvEditFrequentAddress)
	ImageView imvEditFrequentAddress;

	@InjectView(R.id.tvFrequentAddressProfile)
	TextView tvFrequentAddressProfile;

	/**
	 * Must be set before initProfile runs, because initProfile dereferences it whenever the stored
	 * avatar path is non-empty.
	 */
	@Inject
	Picasso mPicasso;
	
	@Override
	public void onViewCreated(View view,
			@Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

        // Without this call the fragment's onCreateOptionsMenu is never invoked, so the edit
        // action would not appear.
        setHasOptionsMenu(true);
		setTitle(R.string.menu_profile);
		initProfile();
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.profile_activity;
	}
	
	/**
	 * Called from onViewCreated and again after a successful edit, so it must overwrite every view
	 * it touches. If no passenger info is stored, the name, contact, tip and avatar views are left
	 * untouched, but the address rows are still filled.
	 */
	private void initProfile() {
		UserInfo info = UserInfoDB.getInstance(getActivity()).getPassengerInfo();
		if (info != null) {
			// A null name part prints as the text "null", since String.format renders null
			// arguments that way. For example, "Ana" and "Lee" produce "Ana Lee".
			tvFullName.setText(String.format("%s %s", info.getFirstName(), info.getLastName()));
			mEditTextPhone.setText(info.getPhone());
			mEditTextEmail.setText(info.getEmail());
			mEditTextLastName.setText(info.getLastName());
			mEditTextFirstName.setText(info.getFirstName());

            if (FleetInfoDB.getInstance(getActivity()).isTipActive()) {
                // The tip gets a literal percent sign appended: a stored tip of 10 is shown as
                // "10%". The edit screen later receives that same text, suffix included.
                mEditTextTip.setText(String.format("%s%%", String.valueOf(info.getTips())));
            } else {
                // Hides the row through the activity's view hierarchy rather than the fragment's
                // own view.
                getActivity().findViewById(R.id.llTipDefault).setVisibility(View.GONE);
            }

			// The spinner is shown before the load starts, and each path below hides it: success,
			// error, or no avatar at all.
			mProgressAvatar.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(info.getAvatar())) {
				Callback callback = new Callback() {
					@Override
					public void onSuccess() {
						mProgressAvatar.setVisibility(View.GONE);
					}

					@Override
					public void onError() {
						mProgressAvatar.setVisibility(View.GONE);
					}
				};
				// The base image URL and the stored avatar path are concatenated directly, so any
				// separator must already be part of one of them.
				String url = DeviceDB.getInstance(getActivity()).getImageUrl() + info.getAvatar();
				mPicasso.load(url)
						.noFade()
						.networkPolicy(NetworkPolicy.NO_CACHE)
						.into(mAvatarProfile, callback);

			} else {
				mProgressAvatar.setVisibility(View.GONE);
			}
		}
		BookingLocation homeLocation = RecentLocationDB.getInstance(getActivity()).getHome();

		if (homeLocation != null) {
			tvHomeAddressProfile.setText(homeLocation.getAddress());
			imvEditHomeAddress.setVisibility(View.VISIBLE);
		} else {
			imvEditHomeAddress.setVisibility(View.GONE);
		}

		BookingLocation frequentLocation = RecentLocationDB.getInstance(getActivity()).getFrequent();

		if (frequentLocation != null) {
			tvFrequentAddressProfile.setText(frequentLocation.getAddress());
			imvEditFrequentAddress.setVisibility(View.VISIBLE);
		} else {
			imvEditFrequentAddress.setVisibility(View.GONE);
		}
	}

	@SuppressWarnings("unused")
    @OnClick(R.id.llAddressHome)
    void onHomeAddressClick() {
		Intent i = new Intent(getActivity(), SearchLocationActivity.class);
		// Both address rows use the same request code, so the search type goes along as an extra;
		// onActivityResult reads "searchType" back from the result to tell which row to update.
		i.putExtra("searchType", SearchLocationActivity.SearchType.home);
		startActivityForResult(i, SearchLocationActivity.SEARCH_LOCATION_FOR_SAVE);
	}

	@SuppressWarnings("unused")
	@OnClick(R.id.llAddressFrequent)
	void onFrequentAddressClick() {
		Intent i = new Intent(getActivity(), SearchLocationActivity.class);
		i.putExtra("searchType", SearchLocationActivity.SearchType.frequent);
		startActivityForResult(i, SearchLocationActivity.SEARCH_LOCATION_FOR_SAVE);
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		inflater.inflate(R.menu.action_edit, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case R.id.actionEdit: {
                onEditClick();
                return true;
			}
			default:
				return false;
		}
	}

    /**
     * Sends the values as currently displayed, not as stored. The tip carries its "%" suffix, and
     * it is whatever text the tip view holds even if the tip row was hidden. The avatar path is
     * read fresh from UserInfoDB.
     */
    private void onEditClick() {
        Intent profileEdit = new Intent(getActivity(), ProfileEditActivity.class);
        Bundle bundledata = new Bundle();
        bundledata.putString("from", "ProfileActivity");
        bundledata.putString("email", mEditTextEmail.getText().toString());
        bundledata.putString("ln", mEditTextLastName.getText().toString());
        bundledata.putString("fn", mEditTextFirstName.getText().toString());
        bundledata.putString("tip", mEditTextTip.getText().toString());
        bundledata.putString("fullN", tvFullName.getText().toString());
		bundledata.putString("url", UserInfoDB.getInstance(getActivity()).getAvatar());
        profileEdit.putExtras(bundledata);
        startActivityForResult(profileEdit, ACTION_EDIT);
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Keeps the soft keyboard hidden when returning from either child screen.
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			switch (resultCode) {
				case Activity.RESULT_OK: {
					switch (requestCode) {
						case ACTION_EDIT: {
							Messages.showToast(getActivity(), getString(R.string.change_profile_ok), false);
							// Reloads from the local stores, so the edit screen is expected to
							// have saved the new values before returning RESULT_OK.
							initProfile();
							break;
						}
						case SearchLocationActivity.SEARCH_LOCATION_FOR_SAVE: {
							// Address picked in the search screen for home or frequent location
							SearchLocationActivity.SearchType searchType = (SearchLocationActivity.SearchType) data.getSerializableExtra("searchType");
							String searchAddress = data.getStringExtra("searchAddress");

							if (searchType == SearchLocationActivity.SearchType.home) {
								// A null address clears the row and hides its edit icon. Any
								// non-null value, even an empty string, is shown and keeps the
								// icon visible.
								if (searchAddress == null) {
									tvHomeAddressProfile.setText("");
									imvEditHomeAddress.setVisibility(View.GONE);
								}
								else {
									tvHomeAddressProfile.setText(searchAddress);
									imvEditHomeAddress.setVisibility(View.VISIBLE);
								}

							} else if (searchType == SearchLocationActivity.SearchType.frequent) {
								if (searchAddress == null) {
									tvFrequentAddressProfile.setText("");
									imvEditFrequentAddress.setVisibility(View.GONE);
								}
								else {
									tvFrequentAddressProfile.setText(searchAddress);
									imvEditFrequentAddress.setVisibility(View.VISIBLE);
								}
							}
							break;
						}
						default: {
							// do nothing
						}
					}
					break;
				}
				default: {
					// Any result other than RESULT_OK from the search screen, such as
					// RESULT_CANCELED, clears the matching address row. This happens only when
					// result data is present to name the search type.
					if (data != null && requestCode == SearchLocationActivity.SEARCH_LOCATION_FOR_SAVE) {
						SearchLocationActivity.SearchType searchType = (SearchLocationActivity.SearchType) data.getSerializableExtra("searchType");

						if (searchType == SearchLocationActivity.SearchType.home) {
							tvHomeAddressProfile.setText("");
							imvEditHomeAddress.setVisibility(View.GONE);

						} else if (searchType == SearchLocationActivity.SearchType.frequent) {
							tvFrequentAddressProfile.setText("");
							imvEditFrequentAddress.setVisibility(View.GONE);
						}
					}
				}
			}
		} catch (Exception e) {
			// Exceptions are only printed, so a failed update leaves the screen as it was instead
			// of crashing the activity.
			e.printStackTrace();
		}
	}
}
