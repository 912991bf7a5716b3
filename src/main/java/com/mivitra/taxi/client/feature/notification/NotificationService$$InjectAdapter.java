/*
 * Lets the Dagger object graph create and fill NotificationService. attach must run first: it asks
 * the linker for the QUpNotificationManager binding, which getDependencies then reports as a
 * member-injection dependency. get builds a new service and calls injectMembers, which sets
 * mNotificationManager from that binding. The false flag in the constructor marks the type as not
 * a singleton.
 */
package com.mivitra.taxi.client.feature.notification;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class NotificationService$$InjectAdapter extends Binding<NotificationService> implements Provider<NotificationService>, MembersInjector<NotificationService> {
  private Binding<QUpNotificationManager> mNotificationManager;

  public NotificationService$$InjectAdapter() {
    super("com.mivitra.taxi.client.feature.notification.NotificationService", "members/com.mivitra.taxi.client.feature.notification.NotificationService", false, NotificationService.class);
  }
  @Override
  public void attach(Linker linker) {
    mNotificationManager = (Binding<QUpNotificationManager>) linker.requestBinding("com.mivitra.taxi.client.feature.notification.QUpNotificationManager", NotificationService.class, getClass().getClassLoader());
  }
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mNotificationManager);
  }
  @Override
  public NotificationService get() {
    NotificationService result = new NotificationService();
    injectMembers(result);
    return result;
  }
  @Override
  public void injectMembers(NotificationService object) {
    // Each call takes a value from the binding attached in attach, so attach must have run before
    // this.
    object.mNotificationManager = mNotificationManager.get();
  }
}
