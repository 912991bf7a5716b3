// Stand-in for Google Play services' com.google.android.gms.common.api.Scope: an OAuth scope
// asked for by a GoogleApiClient.
package com.google.android.gms.common.api;

public class Scope {

    public Scope(String uri) {
    }
}
