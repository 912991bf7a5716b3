package com.mivitra.taxi.client.feature.mybook;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import butterknife.InjectView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgFragment;
import com.mivitra.taxi.client.feature.trip.event.UpdateBookEvent;
import com.squareup.otto.Subscribe;

/**
 * Despite its name a fragment: the My bookings screen, with page 0 bookings and page 1
 * reservations (MyBookFragment each). Argument "type" picks the page shown first.
 */
public class MyBookActivity extends PsgFragment {

	@InjectView(R.id.pager) ViewPager mViewPager;
	@InjectView(R.id.pagerTabStrip) TabLayout mPagerTabStrip;

	private MyBookFragment[] mPages = new MyBookFragment[2];

	@Override
	protected int getLayoutResource() {
		return R.layout.mybook_activity;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle(R.string.menu_my_book);
		int type = getArguments().getInt("type");

		mViewPager.setAdapter(new MyBookPagerAdapter(getChildFragmentManager(), type));
		mPagerTabStrip.setupWithViewPager(mViewPager);
		mViewPager.setCurrentItem(type);
		// Added after the first page is set: that page loads by itself (mSelectedPosition).
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (mPages[position] != null) {
					mPages[position].onPageChange(position);
				}
			}
		});
	}

	/**
	 * Hands every booking change to both pages; each page's adapter keeps only its own rows.
	 */
	@Subscribe
	public void onUpdateBook(UpdateBookEvent event) {
		for (MyBookFragment page : mPages) {
			if (page != null) {
				page.updateView(event.getBook());
			}
		}
	}

	private class MyBookPagerAdapter extends FragmentPagerAdapter {

		private int mSelectedPosition;

		MyBookPagerAdapter(FragmentManager fm, int selectedPosition) {
			super(fm);
			mSelectedPosition = selectedPosition;
		}

		@Override
		public Fragment getItem(int position) {
			MyBookFragment fragment = new MyBookFragment();
			Bundle bundle = new Bundle();
			bundle.putInt(MyBookFragment.class.getSimpleName(), position);
			bundle.putInt("mSelectedPosition", mSelectedPosition);
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Also covers pages the child fragment manager restored without getItem.
			Object obj = super.instantiateItem(container, position);
			mPages[position] = (MyBookFragment) obj;
			return obj;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(position == 1 ? R.string.tab_reservations : R.string.tab_bookings);
		}
	}
}
