/*
 * Registers FragmentModule with a Dagger 1 graph as a list of fragment and view classes to
 * member-inject. It contributes no bindings of its own, so those classes draw on bindings from
 * ActivityModule and AppModule, which it is layered on.
 */
package com.mivitra.taxi.client.core.app;

import dagger.internal.ModuleAdapter;

public final class FragmentModule$$ModuleAdapter extends ModuleAdapter<FragmentModule> {
  private static final String[] INJECTS = { "members/com.mivitra.taxi.client.feature.intro.IntroFragment", "members/com.mivitra.taxi.client.feature.mybook.MyBookFragment", "members/com.mivitra.taxi.client.feature.location.SearchLocationFragment", "members/com.mivitra.taxi.client.feature.trip.NewBookFragment", "members/com.mivitra.taxi.client.feature.about.AboutFragment", "members/com.mivitra.taxi.client.feature.refer.ReferFragment", "members/com.mivitra.taxi.client.feature.profile.ProfileFragment", "members/com.mivitra.taxi.client.feature.receipt.ReceiptFragment", "members/com.mivitra.taxi.client.feature.payment.CardFragment", "members/com.mivitra.taxi.client.feature.trip.request.VehicleHorizontalScrollView" };
  private static final Class<?>[] STATIC_INJECTIONS = new Class<?>[] {  };
  private static final Class<?>[] INCLUDES = new Class<?>[] {  };

  public FragmentModule$$ModuleAdapter() {
    super(FragmentModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  /**
   * FragmentModule has a no-argument constructor and no state, so the graph can create it here
   * without the caller supplying an instance, unlike ActivityModule.
   */
  @Override public FragmentModule newModule() {
    return new FragmentModule();
  }
}
