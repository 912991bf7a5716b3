// Stand-in for Google Play services' com.google.android.gms.location.places.PlacesOptions.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public class PlacesOptions implements Api.ApiOptions.NotRequiredOptions {
}
