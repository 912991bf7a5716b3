/*
 * Registers ActivityModule's five provider methods with a Dagger 1 object graph, keyed by type
 * strings, and lists the activities and fragments the module may member-inject. getBindings
 * creates one adapter per provider method, each holding the same module instance so every binding
 * reads the same activity. During linking, each adapter's attach asks the Linker for the Bus and
 * QUpRestAdapter bindings it needs, getDependencies reports them for graph checks, and get calls
 * the matching ActivityModule method with the resolved values.
 */
package com.mivitra.taxi.client.core.app;

import android.content.Context;
import android.support.v7.app.ActionBar;

import com.mivitra.taxi.client.core.mapprovider.QUpLocationApi;
import com.mivitra.taxi.client.core.network.FourSquareClient;
import com.mivitra.taxi.client.core.network.LocationClient;
import com.mivitra.taxi.library.network.QUpRestAdapter;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

/**
 * There is no newModule override: ActivityModule's only constructor needs a PsgActivity, so the
 * module instance has to come from outside the graph and reaches the adapters through getBindings.
 */
public final class ActivityModule$$ModuleAdapter extends ModuleAdapter<ActivityModule> {
  /**
   * Member-injection keys for each class in ActivityModule's injects list; the "members/" prefix
   * asks for injection into the fields of an existing object rather than construction of one.
   */
  private static final String[] INJECTS = { "members/com.mivitra.taxi.client.feature.signin.SignInActivity", "members/com.mivitra.taxi.client.feature.intro.IntroActivity", "members/com.mivitra.taxi.client.core.app.QUpMainActivity", "members/com.mivitra.taxi.client.feature.profile.ProfileEditActivity", "members/com.mivitra.taxi.client.feature.payment.CardEditActivity", "members/com.mivitra.taxi.client.feature.mybook.MyBookActivity", "members/com.mivitra.taxi.client.feature.mybook.MyBookDetailActivity", "members/com.mivitra.taxi.client.feature.receipt.ReceiptDetailActivity", "members/com.mivitra.taxi.client.feature.inbox.InboxFragment", "members/com.mivitra.taxi.client.feature.about.TermOfUseActivity", "members/com.mivitra.taxi.client.feature.about.AboutFragment", "members/com.mivitra.taxi.client.feature.location.SearchLocationActivity", "members/com.mivitra.taxi.client.feature.location.SearchLocationActivity", "members/com.mivitra.taxi.client.feature.launch.SplashActivity", "members/com.mivitra.taxi.client.feature.receipt.PaymentCompletedActivity", "members/com.mivitra.taxi.client.feature.mybook.MessagesActivity", "members/com.mivitra.taxi.client.feature.update.UpdateActivity", "members/com.mivitra.taxi.client.feature.signin.FleetCodeActivity" };
  private static final Class<?>[] STATIC_INJECTIONS = new Class<?>[] {  };
  private static final Class<?>[] INCLUDES = new Class<?>[] {  };

  public ActivityModule$$ModuleAdapter() {
    // Passes the injects list with no static injections and no included modules; the three flags
    // mark the module as not overriding other bindings, complete, and a library, matching library
    // = true on ActivityModule.
    super(ActivityModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  @Override public void getBindings(BindingsGroup map, ActivityModule module) {
    // The Context key carries the ForActivity qualifier prefix, so it stays apart from the
    // application Context that AppModule binds under ForApp.
    map.contributeProvidesBinding("@com.mivitra.taxi.library.anotation.ForActivity()/android.content.Context", new ProvideActivityContextProvidesAdapter(module));
    map.contributeProvidesBinding("android.support.v7.app.ActionBar", new ProvideActionBarProvidesAdapter(module));
    map.contributeProvidesBinding("com.mivitra.taxi.client.core.network.LocationClient", new ProvideLocationClientProvidesAdapter(module));
    map.contributeProvidesBinding("com.mivitra.taxi.client.core.mapprovider.QUpLocationApi", new ProvideQUpLocationClientProvidesAdapter(module));
    map.contributeProvidesBinding("com.mivitra.taxi.client.core.network.FourSquareClient", new ProvideFourSquareClientProvidesAdapter(module));
  }

  /**
   * Builds the FourSquareClient from the graph's Bus and QUpRestAdapter; the true passed to super
   * marks the binding singleton, so its result is reused rather than rebuilt on each request.
   */
  public static final class ProvideFourSquareClientProvidesAdapter extends ProvidesBinding<FourSquareClient> implements Provider<FourSquareClient> {
    private final ActivityModule module;
    private Binding<Bus> bus;
    private Binding<QUpRestAdapter> restAdapter;

    public ProvideFourSquareClientProvidesAdapter(ActivityModule module) {
      super("com.mivitra.taxi.client.core.network.FourSquareClient", true, "com.mivitra.taxi.client.core.app.ActivityModule", "provideFourSquareClient");
      this.module = module;
      setLibrary(true);
    }

    /**
     * attach has to run before get, because get dereferences the two fields set here; both keys
     * are bound in AppModule, which ActivityModule adds to.
     */
    @Override public void attach(Linker linker) {
      bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", ActivityModule.class, getClass().getClassLoader());
      restAdapter = (Binding<QUpRestAdapter>) linker.requestBinding("com.mivitra.taxi.library.network.QUpRestAdapter", ActivityModule.class, getClass().getClassLoader());
    }

    /**
     * Reports both dependencies so the graph can check that they are bound.
     */
    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(bus);
      getBindings.add(restAdapter);
    }

    /**
     * Unwraps each dependency binding and delegates to the module's provider method.
     */
    @Override public FourSquareClient get() {
      return module.provideFourSquareClient(bus.get(), restAdapter.get());
    }
  }

  /**
   * Needs only the QUpRestAdapter, since provideQUpLocationClient takes no Bus and reads the
   * server location itself.
   */
  public static final class ProvideQUpLocationClientProvidesAdapter extends ProvidesBinding<QUpLocationApi> implements Provider<QUpLocationApi> {
    private final ActivityModule module;
    private Binding<QUpRestAdapter> restAdapter;

    public ProvideQUpLocationClientProvidesAdapter(ActivityModule module) {
      super("com.mivitra.taxi.client.core.mapprovider.QUpLocationApi", true, "com.mivitra.taxi.client.core.app.ActivityModule", "provideQUpLocationClient");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      restAdapter = (Binding<QUpRestAdapter>) linker.requestBinding("com.mivitra.taxi.library.network.QUpRestAdapter", ActivityModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(restAdapter);
    }

    @Override public QUpLocationApi get() {
      return module.provideQUpLocationClient(restAdapter.get());
    }
  }

  /**
   * Same dependency pair and flow as the FourSquare adapter, delegating to provideLocationClient
   * instead.
   */
  public static final class ProvideLocationClientProvidesAdapter extends ProvidesBinding<LocationClient> implements Provider<LocationClient> {
    private final ActivityModule module;
    private Binding<Bus> bus;
    private Binding<QUpRestAdapter> restAdapter;

    public ProvideLocationClientProvidesAdapter(ActivityModule module) {
      super("com.mivitra.taxi.client.core.network.LocationClient", true, "com.mivitra.taxi.client.core.app.ActivityModule", "provideLocationClient");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", ActivityModule.class, getClass().getClassLoader());
      restAdapter = (Binding<QUpRestAdapter>) linker.requestBinding("com.mivitra.taxi.library.network.QUpRestAdapter", ActivityModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(bus);
      getBindings.add(restAdapter);
    }

    @Override public LocationClient get() {
      return module.provideLocationClient(bus.get(), restAdapter.get());
    }
  }

  /**
   * Overrides neither attach nor getDependencies, because provideActionBar takes no parameters.
   */
  public static final class ProvideActionBarProvidesAdapter extends ProvidesBinding<ActionBar> implements Provider<ActionBar> {
    private final ActivityModule module;

    public ProvideActionBarProvidesAdapter(ActivityModule module) {
      super("android.support.v7.app.ActionBar", true, "com.mivitra.taxi.client.core.app.ActivityModule", "provideActionBar");
      this.module = module;
      setLibrary(true);
    }

    @Override public ActionBar get() {
      return module.provideActionBar();
    }
  }

  /**
   * Also has no dependencies; the key given to super must equal the qualified key registered in
   * getBindings, or lookups of the ForActivity Context would miss it.
   */
  public static final class ProvideActivityContextProvidesAdapter extends ProvidesBinding<Context> implements Provider<Context> {
    private final ActivityModule module;

    public ProvideActivityContextProvidesAdapter(ActivityModule module) {
      super("@com.mivitra.taxi.library.anotation.ForActivity()/android.content.Context", true, "com.mivitra.taxi.client.core.app.ActivityModule", "provideActivityContext");
      this.module = module;
      setLibrary(true);
    }

    @Override public Context get() {
      return module.provideActivityContext();
    }
  }
}
