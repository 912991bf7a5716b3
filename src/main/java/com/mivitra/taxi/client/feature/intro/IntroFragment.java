/*
 * Shows one intro page. newInstance stores the page index in the arguments bundle, and
 * onViewCreated reads it back and uses the same index for IMAGES and for both string arrays. So
 * every index needs an entry in all three.
 */
package com.mivitra.taxi.client.feature.intro;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgFragment;

/**
 * One intro page: image, title and description of page "page" (0 to 6).
 */
public class IntroFragment extends PsgFragment {

	private static final String PAGE = "page";
	// One picture per page, in the order of the intro_title and intro_description arrays.
	private static final int[] IMAGES = {R.drawable.menu_newbook, R.drawable.menu_mybooking,
			R.drawable.menu_payment, R.drawable.menu_receipt, R.drawable.menu_profile,
			R.drawable.menu_inbox, R.drawable.menu_refer};

	@InjectView(R.id.imIntro) ImageView imIntro;
	@InjectView(R.id.titleIntro) TextView titleIntro;
	@InjectView(R.id.desIntro) TextView desIntro;

	static IntroFragment newInstance(int page) {
		IntroFragment fragment = new IntroFragment();
		Bundle bundle = new Bundle();
		// Kept in the arguments, which the framework restores when it recreates the fragment
		// through its empty constructor.
		bundle.putInt(PAGE, page);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.intro_fragment;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// An index past the arrays' end throws ArrayIndexOutOfBoundsException at the next lines.
		int page = getArguments().getInt(PAGE);
		Resources res = getResources();
		imIntro.setImageResource(IMAGES[page]);
		titleIntro.setText(res.getStringArray(R.array.intro_title)[page]);
		desIntro.setText(res.getStringArray(R.array.intro_description)[page]);
	}
}
