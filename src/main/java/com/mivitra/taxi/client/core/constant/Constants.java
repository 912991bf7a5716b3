/*
 * Holds app-wide fixed values: a build flag and the base addresses of two web APIs.
 */
package com.mivitra.taxi.client.core.constant;

public class Constants {
    public static final boolean TAXI_GROUP = isTaxiGroup();
    public static final String FOURSQUARE_URL = "https://api.foursquare.com/v2/";
    public static final String GOOGLE_URL = "https://maps.googleapis.com/maps/api/";

    /**
     * "Avionic" matches neither literal, so this returns false and TAXI_GROUP is false.
     */
    static boolean isTaxiGroup(){
        return "Avionic".equals("TaxiGroup") || "Avionic".equals("Yago");
    }
}
