package com.mivitra.taxi.client.core.app;

import android.app.NotificationManager;
import android.content.Context;

import com.mivitra.taxi.client.feature.notification.QUpNotificationManager;
import com.mivitra.taxi.library.anotation.ForApp;
import com.mivitra.taxi.library.network.QUpRestAdapter;
import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * A module to wrap the Application state and expose it to the graph.
 */
@Module(library = true)
public class AppModule {

    /**
     * Root of the application-wide graph, which lives as long as this application object.
     */
    private final PsgApplication application;

    public AppModule(PsgApplication application) {
        this.application = application;
    }

    /**
     * Allow the application context to be injected but require that it be annotated with
     * {@link ForApp @Annotation} to explicitly differentiate it from an activity context.
     */
    @Provides
    @Singleton
    @ForApp
    Context provideApplicationContext() {
        return application;
    }

    @Provides
    @Singleton
    NotificationManager provideNotificationManager() {
        return (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Provides
    @Singleton
    Bus provideBus() {
        // One Bus for the whole app; the activity-scoped clients in ActivityModule receive this
        // same instance.
        return new BusProvider();
    }

    @Provides
    @Singleton
    QUpRestAdapter provideLocationRestAdapter() {
        return new QUpRestAdapter();
    }

    @Provides
    @Singleton
    Picasso providePicasso() {
        // Uses the application context directly, so Picasso is never tied to an activity.
        return Picasso.with(provideApplicationContext());
    }

    @Provides
    @Singleton
    QUpNotificationManager provideQUpNotificationManager(@ForApp Context context, NotificationManager notificationManager, Bus mBus) {
        return new QUpNotificationManager(context, notificationManager, mBus);
    }
}
