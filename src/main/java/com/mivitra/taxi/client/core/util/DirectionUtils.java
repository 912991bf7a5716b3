package com.mivitra.taxi.client.core.util;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Route helpers.
 */
public class DirectionUtils {

    /**
     * Decodes a Google encoded polyline (as in a directions route) into its points.
     */
    public static List<LatLng> decodePolyLineDirection(String encoded) {
        List<LatLng> points = new ArrayList<LatLng>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < encoded.length()) {
            int[] result = decodeValue(encoded, index);
            lat += result[0];
            result = decodeValue(encoded, result[1]);
            lng += result[0];
            index = result[1];
            points.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return points;
    }

    /**
     * Reads one signed value starting at index; returns {value, next index}.
     */
    private static int[] decodeValue(String encoded, int index) {
        int shift = 0;
        int result = 0;
        int b;
        do {
            b = encoded.charAt(index++) - 63;
            result |= (b & 0x1f) << shift;
            shift += 5;
        } while (b >= 0x20);
        int value = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
        return new int[]{value, index};
    }
}
