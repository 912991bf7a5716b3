/*
 * Fills SearchLocationActivity's injected fields from the Dagger object graph. attach looks up
 * three bindings: the action bar, the location client and the members binding of PsgActivity.
 * getDependencies reports all three as member-injection dependencies, and injectMembers copies the
 * two values into the activity before passing the same object to the PsgActivity binding. attach
 * must run before get or injectMembers, because both read the bindings it sets.
 */
package com.mivitra.taxi.client.feature.location;

import android.support.v7.app.ActionBar;

import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.network.LocationClient;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SearchLocationActivity$$InjectAdapter extends Binding<SearchLocationActivity> implements Provider<SearchLocationActivity>, MembersInjector<SearchLocationActivity> {
  private Binding<ActionBar> mActionBar;
  private Binding<LocationClient> mLocationClient;
  private Binding<PsgActivity> supertype;

  public SearchLocationActivity$$InjectAdapter() {
    // Registered under both the provider key and the members key; the false argument makes this
    // binding non-singleton, so each get builds a new activity.
    super("com.mivitra.taxi.client.feature.location.SearchLocationActivity", "members/com.mivitra.taxi.client.feature.location.SearchLocationActivity", false, SearchLocationActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    mActionBar = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", SearchLocationActivity.class, getClass().getClassLoader());
    mLocationClient = (Binding<LocationClient>) linker.requestBinding("com.mivitra.taxi.client.core.network.LocationClient", SearchLocationActivity.class, getClass().getClassLoader());
    // Requests only the members binding of PsgActivity, so the superclass's own injected fields
    // can be filled on the same object.
    supertype = (Binding<PsgActivity>) linker.requestBinding("members/com.mivitra.taxi.client.core.app.PsgActivity", SearchLocationActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mActionBar);
    injectMembersBindings.add(mLocationClient);
    injectMembersBindings.add(supertype);
  }

  @Override
  public SearchLocationActivity get() {
    SearchLocationActivity result = new SearchLocationActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SearchLocationActivity object) {
    object.mActionBar = mActionBar.get();
    object.mLocationClient = mLocationClient.get();
    // Superclass fields are injected after this class's two fields.
    supertype.injectMembers(object);
  }
}
