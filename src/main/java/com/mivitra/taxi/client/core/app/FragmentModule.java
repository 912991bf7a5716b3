package com.mivitra.taxi.client.core.app;

import com.mivitra.taxi.client.feature.about.AboutFragment;
import com.mivitra.taxi.client.feature.intro.IntroFragment;
import com.mivitra.taxi.client.feature.location.SearchLocationFragment;
import com.mivitra.taxi.client.feature.mybook.MyBookFragment;
import com.mivitra.taxi.client.feature.payment.CardFragment;
import com.mivitra.taxi.client.feature.profile.ProfileFragment;
import com.mivitra.taxi.client.feature.receipt.ReceiptFragment;
import com.mivitra.taxi.client.feature.refer.ReferFragment;
import com.mivitra.taxi.client.feature.trip.NewBookFragment;
import com.mivitra.taxi.client.feature.trip.request.VehicleHorizontalScrollView;

import dagger.Module;

/**
 * A module to wrap the Fragment state and expose it to the graph.
 */
@Module(
        injects = {
                IntroFragment.class,
                MyBookFragment.class,
                SearchLocationFragment.class,
                NewBookFragment.class,
                AboutFragment.class,
                ReferFragment.class,
                ProfileFragment.class,
                ReceiptFragment.class,
                CardFragment.class,
                VehicleHorizontalScrollView.class
        },
        addsTo = ActivityModule.class,
        library = true
)
public class FragmentModule {
}
