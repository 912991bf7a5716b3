/*
 * Each pager position is passed unchanged to IntroFragment.newInstance as the page index.
 */
package com.mivitra.taxi.client.feature.intro;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The seven intro pages, one IntroFragment each.
 */
public class IntroPagerAdapter extends FragmentPagerAdapter {

	public IntroPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return IntroFragment.newInstance(position);
	}

	@Override
	public int getCount() {
		// Must not exceed the seven entries of IntroFragment.IMAGES, which each position indexes.
		return 7;
	}
}
