/*
 * Dagger module adapter for QUPService.QUpServiceModule. It declares member injection for
 * QUPService, with no static injections or included modules, and newModule builds the module
 * instance.
 */
package com.mivitra.taxi.client.core.service;

import dagger.internal.ModuleAdapter;

public final class QUPService$QUpServiceModule$$ModuleAdapter extends ModuleAdapter<QUPService.QUpServiceModule> {
  /**
   * The "members/" prefix is Dagger's key for injecting the fields of an existing QUPService
   * object.
   */
  private static final String[] INJECTS = { "members/com.mivitra.taxi.client.core.service.QUPService" };
  private static final Class<?>[] STATIC_INJECTIONS = new Class<?>[] {  };
  private static final Class<?>[] INCLUDES = new Class<?>[] {  };

  public QUPService$QUpServiceModule$$ModuleAdapter() {
    // overrides=false, complete=true, library=false; the module has no @Provides methods.
    super(QUPService.QUpServiceModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  @Override public QUPService.QUpServiceModule newModule() {
    return new QUPService.QUpServiceModule();
  }
}
