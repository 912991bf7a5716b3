/*
 * Holds the app's custom permission name for C2D messages as a constant.
 */
package com.mivitra.taxi;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.mivitra.taxi.gcm.permission.C2D_MESSAGE";
  }
}
