/*
 * Describes NotificationServiceModule to Dagger's runtime graph: the module may inject
 * NotificationService's members and has no static injections or included modules. newModule gives
 * the graph a fresh module instance.
 */
package com.mivitra.taxi.client.feature.notification;

import dagger.internal.ModuleAdapter;

public final class NotificationService$NotificationServiceModule$$ModuleAdapter extends ModuleAdapter<NotificationService.NotificationServiceModule> {
  /**
   * Dagger keys members injection as "members/" plus the full class name.
   */
  private static final String[] INJECTS = { "members/com.mivitra.taxi.client.feature.notification.NotificationService" };
  private static final Class<?>[] STATIC_INJECTIONS = new Class<?>[] {  };
  private static final Class<?>[] INCLUDES = new Class<?>[] {  };

  public NotificationService$NotificationServiceModule$$ModuleAdapter() {
    // overrides=false, complete=true, library=false; the module has no @Provides methods.
    super(NotificationService.NotificationServiceModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  /**
   * The module has no constructor arguments, so a plain new is enough.
   */
  @Override public NotificationService.NotificationServiceModule newModule() {
    return new NotificationService.NotificationServiceModule();
  }
}
