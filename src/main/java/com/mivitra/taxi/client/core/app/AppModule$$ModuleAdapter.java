package com.mivitra.taxi.client.core.app;

import android.app.NotificationManager;
import android.content.Context;

import com.mivitra.taxi.client.feature.notification.QUpNotificationManager;
import com.mivitra.taxi.library.network.QUpRestAdapter;
import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

public final class AppModule$$ModuleAdapter extends ModuleAdapter<AppModule> {
  private static final String[] INJECTS = {  };
  private static final Class<?>[] STATIC_INJECTIONS = new Class<?>[] {  };
  private static final Class<?>[] INCLUDES = new Class<?>[] {  };

  public AppModule$$ModuleAdapter() {
    // overrides=false, complete=true, library=true as on AppModule. No newModule(): AppModule
    // needs the application, so it is always passed in.
    super(AppModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  @Override public void getBindings(BindingsGroup map, AppModule module) {
    map.contributeProvidesBinding("@com.mivitra.taxi.library.anotation.ForApp()/android.content.Context", new ProvideApplicationContextProvidesAdapter(module));
    map.contributeProvidesBinding("android.app.NotificationManager", new ProvideNotificationManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.squareup.otto.Bus", new ProvideBusProvidesAdapter(module));
    map.contributeProvidesBinding("com.mivitra.taxi.library.network.QUpRestAdapter", new ProvideLocationRestAdapterProvidesAdapter(module));
    map.contributeProvidesBinding("com.squareup.picasso.Picasso", new ProvidePicassoProvidesAdapter(module));
    map.contributeProvidesBinding("com.mivitra.taxi.client.feature.notification.QUpNotificationManager", new ProvideQUpNotificationManagerProvidesAdapter(module));
  }

  public static final class ProvideApplicationContextProvidesAdapter extends ProvidesBinding<Context> implements Provider<Context> {
    private final AppModule module;

    public ProvideApplicationContextProvidesAdapter(AppModule module) {
      super("@com.mivitra.taxi.library.anotation.ForApp()/android.content.Context", true, "com.mivitra.taxi.client.core.app.AppModule", "provideApplicationContext");
      this.module = module;
      setLibrary(true);
    }

    @Override public Context get() {
      return module.provideApplicationContext();
    }
  }

  public static final class ProvideNotificationManagerProvidesAdapter extends ProvidesBinding<NotificationManager> implements Provider<NotificationManager> {
    private final AppModule module;

    public ProvideNotificationManagerProvidesAdapter(AppModule module) {
      super("android.app.NotificationManager", true, "com.mivitra.taxi.client.core.app.AppModule", "provideNotificationManager");
      this.module = module;
      setLibrary(true);
    }

    @Override public NotificationManager get() {
      return module.provideNotificationManager();
    }
  }

  public static final class ProvideBusProvidesAdapter extends ProvidesBinding<Bus> implements Provider<Bus> {
    private final AppModule module;

    public ProvideBusProvidesAdapter(AppModule module) {
      super("com.squareup.otto.Bus", true, "com.mivitra.taxi.client.core.app.AppModule", "provideBus");
      this.module = module;
      setLibrary(true);
    }

    @Override public Bus get() {
      return module.provideBus();
    }
  }

  public static final class ProvideLocationRestAdapterProvidesAdapter extends ProvidesBinding<QUpRestAdapter> implements Provider<QUpRestAdapter> {
    private final AppModule module;

    public ProvideLocationRestAdapterProvidesAdapter(AppModule module) {
      super("com.mivitra.taxi.library.network.QUpRestAdapter", true, "com.mivitra.taxi.client.core.app.AppModule", "provideLocationRestAdapter");
      this.module = module;
      setLibrary(true);
    }

    @Override public QUpRestAdapter get() {
      return module.provideLocationRestAdapter();
    }
  }

  public static final class ProvidePicassoProvidesAdapter extends ProvidesBinding<Picasso> implements Provider<Picasso> {
    private final AppModule module;

    public ProvidePicassoProvidesAdapter(AppModule module) {
      super("com.squareup.picasso.Picasso", true, "com.mivitra.taxi.client.core.app.AppModule", "providePicasso");
      this.module = module;
      setLibrary(true);
    }

    @Override public Picasso get() {
      return module.providePicasso();
    }
  }

  public static final class ProvideQUpNotificationManagerProvidesAdapter extends ProvidesBinding<QUpNotificationManager> implements Provider<QUpNotificationManager> {
    private final AppModule module;
    private Binding<Context> context;
    private Binding<NotificationManager> notificationManager;
    private Binding<Bus> mBus;

    public ProvideQUpNotificationManagerProvidesAdapter(AppModule module) {
      super("com.mivitra.taxi.client.feature.notification.QUpNotificationManager", true, "com.mivitra.taxi.client.core.app.AppModule", "provideQUpNotificationManager");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      context = (Binding<Context>) linker.requestBinding("@com.mivitra.taxi.library.anotation.ForApp()/android.content.Context", AppModule.class, getClass().getClassLoader());
      notificationManager = (Binding<NotificationManager>) linker.requestBinding("android.app.NotificationManager", AppModule.class, getClass().getClassLoader());
      mBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", AppModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(context);
      getBindings.add(notificationManager);
      getBindings.add(mBus);
    }

    @Override public QUpNotificationManager get() {
      return module.provideQUpNotificationManager(context.get(), notificationManager.get(), mBus.get());
    }
  }
}
