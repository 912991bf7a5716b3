/*
 * Supplies per-activity objects to a Dagger 1 graph layered on AppModule: the activity as a
 * ForActivity Context, its support action bar, and three network clients. Each network provider
 * builds a Gson with underscore field naming and response-specific type adapters, configures the
 * QUpRestAdapter that AppModule provides as a singleton, and creates a Retrofit interface from it.
 * The Google Maps and Foursquare endpoints are fixed, while the QUpLocationApi endpoint is read
 * from DeviceDB when that binding is first built. All bindings are singletons, so each is built
 * once per graph that includes this module.
 */
package com.mivitra.taxi.client.core.app;

import android.content.Context;
import android.support.v7.app.ActionBar;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.map.FourSquareResponse;
import com.mivitra.taxi.client.core.map.PlaceDetailResponse;
import com.mivitra.taxi.client.core.mapprovider.DirectionResponse;
import com.mivitra.taxi.client.core.mapprovider.QUpLocationApi;
import com.mivitra.taxi.client.core.network.FourSquareApi;
import com.mivitra.taxi.client.core.network.FourSquareClient;
import com.mivitra.taxi.client.core.network.FourSquareClientImpl;
import com.mivitra.taxi.client.core.network.LocationApi;
import com.mivitra.taxi.client.core.network.LocationClient;
import com.mivitra.taxi.client.core.network.LocationClientImpl;
import com.mivitra.taxi.client.feature.about.AboutFragment;
import com.mivitra.taxi.client.feature.about.TermOfUseActivity;
import com.mivitra.taxi.client.feature.inbox.InboxFragment;
import com.mivitra.taxi.client.feature.intro.IntroActivity;
import com.mivitra.taxi.client.feature.launch.SplashActivity;
import com.mivitra.taxi.client.feature.location.SearchLocationActivity;
import com.mivitra.taxi.client.feature.mybook.MessagesActivity;
import com.mivitra.taxi.client.feature.mybook.MyBookActivity;
import com.mivitra.taxi.client.feature.mybook.MyBookDetailActivity;
import com.mivitra.taxi.client.feature.payment.CardEditActivity;
import com.mivitra.taxi.client.feature.profile.ProfileEditActivity;
import com.mivitra.taxi.client.feature.receipt.PaymentCompletedActivity;
import com.mivitra.taxi.client.feature.receipt.ReceiptDetailActivity;
import com.mivitra.taxi.client.feature.signin.FleetCodeActivity;
import com.mivitra.taxi.client.feature.signin.SignInActivity;
import com.mivitra.taxi.client.feature.update.UpdateActivity;
import com.mivitra.taxi.library.anotation.ForActivity;
import com.mivitra.taxi.library.network.QUpRestAdapter;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.otto.Bus;

import dagger.Module;
import dagger.Provides;

import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

/**
 * A module to wrap the Activity state and expose it to the graph.
 */
@Module(
        injects = {
                SignInActivity.class,
                IntroActivity.class,
                QUpMainActivity.class,
                ProfileEditActivity.class,
                CardEditActivity.class,
                MyBookActivity.class,
                MyBookDetailActivity.class,
                ReceiptDetailActivity.class,
                InboxFragment.class,
                TermOfUseActivity.class,
                AboutFragment.class,
                SearchLocationActivity.class,
                SearchLocationActivity.class,
                SplashActivity.class,
                PaymentCompletedActivity.class,
                MessagesActivity.class,
                UpdateActivity.class,
                FleetCodeActivity.class

        },
        addsTo = AppModule.class,
        library = true
)
public class ActivityModule {

    // The activity this graph serves; it is the injected Context, the source of the action bar and
    // the context handed to DeviceDB, and it is held for as long as the module is.
    private final PsgActivity activity;

    public ActivityModule(PsgActivity activity) {
        this.activity = activity;
    }

    // Returns the activity itself; code that needs the application-wide context injects the ForApp
    // one from AppModule instead.
    @Provides
    @Singleton
    @ForActivity
    Context provideActivityContext() {
        return activity;
    }

    // Read once when first requested; the cached value does not follow later changes to the
    // activity's support action bar.
    @Provides
    @Singleton
    ActionBar provideActionBar() {
        return activity.getSupportActionBar();
    }

    @Provides
    @Singleton
    LocationClient provideLocationClient(Bus bus, QUpRestAdapter qUpRestAdapter) {
        // LOWER_CASE_WITH_UNDERSCORES maps a Java field such as placeId to the JSON name place_id,
        // and the registered adapter handles PlaceDetailResponse in place of Gson's default
        // reflection.
        Gson gson;
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        gsonBuilder.registerTypeAdapter(PlaceDetailResponse.class, new PlaceDetailResponse.PlaceDetailResponseTypeAdapter());
        gson = gsonBuilder.create();

        // Each provider gets its own OkHttpClient; with 15-second connect and read timeouts, a
        // request gives up after 15 seconds without a connection or without data.
        OkHttpClient client = new OkHttpClient();
        client.setReadTimeout(15, TimeUnit.SECONDS);
        client.setConnectTimeout(15, TimeUnit.SECONDS);

        // The same singleton QUpRestAdapter from AppModule is handed to all three providers, and
        // each sets its own endpoint, converter and, in two of them, client before build.
        RestAdapter restAdapter = qUpRestAdapter
                .setEndpoint("https://maps.googleapis.com/maps/api/")
                .setConverter(new GsonConverter(gson))
                .setClient(new OkClient(client))
                .build();

        // Calls provideActivityContext directly rather than through the graph; it returns the same
        // activity either way.
        return new LocationClientImpl(provideActivityContext(), bus, restAdapter.create(LocationApi.class));
    }

    @Provides
    @Singleton
    QUpLocationApi provideQUpLocationClient(QUpRestAdapter qUpRestAdapter) {
        Gson gson;
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        gsonBuilder.registerTypeAdapter(PlaceDetailResponse.class, new PlaceDetailResponse.PlaceDetailResponseTypeAdapter());
        // Unlike the Maps client, this Gson also registers an adapter for DirectionResponse.
        gsonBuilder.registerTypeAdapter(DirectionResponse.class, new DirectionResponse.DirectionResponseTypeAdapter());
        gson = gsonBuilder.create();

        OkHttpClient client = new OkHttpClient();
        client.setReadTimeout(15, TimeUnit.SECONDS);
        client.setConnectTimeout(15, TimeUnit.SECONDS);

        // The endpoint comes from DeviceDB for this activity when the binding is first built; as a
        // singleton, the resulting API keeps that base URL even if the stored server location
        // changes later.
        RestAdapter restAdapter = qUpRestAdapter
                .setEndpoint(DeviceDB.getInstance(activity).getServerLocation())
                .setConverter(new GsonConverter(gson))
                .setClient(new OkClient(client))
                .build();

        // Returns the Retrofit proxy itself, with no client wrapper and no Bus, unlike the other
        // two network providers.
        return restAdapter.create(QUpLocationApi.class);
    }

    @Provides
    @Singleton
    FourSquareClient provideFourSquareClient(Bus bus, QUpRestAdapter qUpRestAdapter) {
        Gson gson;
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        gsonBuilder.registerTypeAdapter(FourSquareResponse.class, new FourSquareResponse.FourSquareResponseTypeAdapter());

        gson = gsonBuilder.create();

        // No OkClient or timeouts are set in this method, and its Gson has an adapter for
        // FourSquareResponse only.
        RestAdapter restAdapter = qUpRestAdapter
                .setEndpoint("https://api.foursquare.com/v2/")
                .setConverter(new GsonConverter(gson))
                .build();

        return new FourSquareClientImpl(bus, restAdapter.create(FourSquareApi.class));
    }
}
