// Stand-in for Google Play services' com.google.android.gms.location.places.AutocompleteFilter
// (the app passes none).
package com.google.android.gms.location.places;

public class AutocompleteFilter {
}
