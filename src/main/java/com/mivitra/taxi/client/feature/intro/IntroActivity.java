/*
 * Shows a seven-page intro with a ViewPager, a row of tab indicators kept in step with it, and
 * next, back and skip buttons. Skipping, or pressing next on the last page, records that the intro
 * was seen and moves on to fleet code entry or sign-in. onCreate builds the tabs, then the pager
 * and its listener, then starts the auto-advance. mLastDate is shared by the buttons, the page
 * listener and mRunnable: every page change resets it, and mRunnable advances only when seven
 * seconds have passed since then.
 */
package com.mivitra.taxi.client.feature.intro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.feature.signin.FleetCodeActivity;
import com.mivitra.taxi.client.feature.signin.SignInActivity;

import java.util.Date;

public class IntroActivity extends PsgActivity {

	@InjectView(R.id.pagerIntro) ViewPager mViewPager;
	@InjectView(R.id.rlMain) RelativeLayout main;
	@InjectView(android.R.id.tabhost)
	TabHost mTabHost;
	private Date mLastDate;

	// Advances to the next page when the user has not changed pages for 7 seconds
	private final Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			int mPosition = mViewPager.getCurrentItem();
			// Example: a swipe three seconds into a seven second wait leaves only four seconds
			// since the change, so this tick does nothing and the next advance can come no sooner
			// than the following tick. Index 6 is the last page, so the timer never finishes the
			// intro on its own.
			if (mLastDate.getTime() + 7000 < new Date().getTime() && mPosition != 6) {
				onNextClick();
			}

			// Reschedules itself every 7 seconds whether or not it advanced. onPause removes it and
			// onResume posts it again.
			mViewPager.postDelayed(this, 7000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The tabs are built before the pager listener is added, so setCurrentTab always has all
		// seven tabs to select.
		initTabView();
		initViewPager();
		// setAutoSlide sets mLastDate before the first post, which matters because mRunnable reads
		// it without a null check.
		setAutoSlide();

		if ("Avionic".equals("Moovn") || "Avionic".equals("YVE")
		|| "Avionic".equals("MoovnsTanzania") || "Avionic".equals("Mom")) {
            main.setBackgroundResource(R.drawable.background_second);
        }
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.intro_activity;
	}

	private void initViewPager() {
		mViewPager.setAdapter(new IntroPagerAdapter(getSupportFragmentManager()));

		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mLastDate = new Date();
				setButtonsVisibility(position);
				mTabHost.setCurrentTab(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// The listener is not called for the page shown at start, so the first page's state, with
		// the back button hidden, is applied here.
		setButtonsVisibility(0);
	}

	private void setAutoSlide() {
		mLastDate = new Date();
		mViewPager.setCurrentItem(0);
		mViewPager.postDelayed(mRunnable, 7000);
	}

	private void initTabView() {
		mTabHost.setup();

		// Seven indicator tabs, matching index 6 as the last page in the button logic and the 7
		// that onNextClick treats as past the end.
		for (int i=0; i<7; i++) {
			View view = getLayoutInflater().inflate(R.layout.intro_indicator_view, null, false);
			mTabHost.addTab(mTabHost.newTabSpec("Tab" + i).setIndicator(view).setContent(new TabFactory(this)));
		}
	}

	/**
	 * The tabs serve only as page indicators, so each tab's content is an empty View.
	 */
	private final class TabFactory implements TabHost.TabContentFactory {
		private Context context;
		public TabFactory(Context context) {
			this.context = context;
		}

		@Override
		public View createTabContent(String tag) {
			return new View(context);
		}
	}

	@OnClick(R.id.btnNextIntro)
	public void onNextClick() {
		mLastDate = new Date();
		int mPosition = mViewPager.getCurrentItem();

		// Example: on page 5 the position becomes 6, the last page, so skip is hidden and next
		// reads finish. On page 6 it becomes 7, past the end, so onSkip leaves the intro.
		if (++mPosition != 7) {
			if (mPosition == 6) {
				findViewById(R.id.btnSkipIntro).setVisibility(View.GONE);
				((TextView) findViewById(R.id.btnNextIntro)).setText(getString(R.string.finish));
			}

			setButtonsVisibility(mPosition);

		} else {
			onSkip();
		}

		mViewPager.setCurrentItem(mPosition);
	}

	/**
	 * Hardware back is ignored, so the on-screen back button is the only way to return to an
	 * earlier page.
	 */
	@Override
	public void onBackPressed() {

	}

	/**
	 * Stores IS_SKIP so that the splash screen bypasses the intro next time. It then opens fleet
	 * code entry when no fleet id is stored, or sign-in otherwise, and finishes so back cannot
	 * return here.
	 */
	private void onSkip() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(
				IntroActivity.this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("IS_SKIP", true);
		editor.apply();
		String fleetId = DeviceDB.getInstance(this).getFleetId();
		if (TextUtils.isEmpty(fleetId)) {
			startActivity(FleetCodeActivity.class);
		} else {
			startActivity(SignInActivity.class);
		}
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mViewPager.removeCallbacks(mRunnable);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Removed first, so the post from onCreate is not doubled on the first resume.
		mViewPager.removeCallbacks(mRunnable);
		mViewPager.postDelayed(mRunnable, 7000);
	}

	@OnClick(R.id.btnBackIntro)
	public void onBackClick() {
		mLastDate = new Date();
		int mPosition = mViewPager.getCurrentItem();

		// Example: from page 3 this shows page 2 and restores all the buttons. The back button is
		// hidden on page 0, so this path does not go below 0.
		setButtonsVisibility(--mPosition);
		mViewPager.setCurrentItem(mPosition);
	}

	@OnClick(R.id.btnSkipIntro)
	public void onSkipClick() {
		onSkip();
	}

	/**
	 * Each case sets only its own buttons, so the default branch is what restores the others. For
	 * example, going from 6 to 5 shows skip again and resets the label to next.
	 */
	private void setButtonsVisibility(int position) {
		switch (position) {
			case 0:
				findViewById(R.id.btnBackIntro).setVisibility(View.GONE);
				break;

			case 6:
				findViewById(R.id.btnSkipIntro).setVisibility(View.GONE);
				((TextView) findViewById(R.id.btnNextIntro)).setText(getString(R.string.finish));
				break;

			default:
				findViewById(R.id.btnSkipIntro).setVisibility(View.VISIBLE);
				findViewById(R.id.btnBackIntro).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.btnNextIntro)).setText(getString(R.string.next));
				break;
		}
	}
}
