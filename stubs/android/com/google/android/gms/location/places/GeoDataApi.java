// Stand-in for Google Play services' com.google.android.gms.location.places.GeoDataApi. The
// predictions come from Google's Places autocomplete web API (the path the app's own LocationApi
// uses), asked when the caller awaits the result.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

public class GeoDataApi {

    private static final String AUTOCOMPLETE_URL = "https://maps.googleapis.com/maps/api/place/autocomplete/json";

    // Status codes of Play services: a network failure, and any other failure.
    private static final int NETWORK_ERROR = 7;
    private static final int ERROR = 13;

    // Place.TYPE_* ids of the web API's type names; other names become TYPE_OTHER (0).
    private static final Map<String, Integer> TYPE_IDS = new HashMap<>();

    static {
        TYPE_IDS.put("establishment", 34);
        TYPE_IDS.put("country", 1005);
        TYPE_IDS.put("geocode", 1007);
        TYPE_IDS.put("locality", 1009);
        TYPE_IDS.put("political", 1012);
        TYPE_IDS.put("postal_code", 1015);
        TYPE_IDS.put("route", 1020);
        TYPE_IDS.put("street_address", 1021);
    }

    /**
     * The client and filter are ignored. The real call goes through the connected client and keeps
     * only the predictions of the filter's place types.
     */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client,
            final String query, final LatLngBounds bounds, AutocompleteFilter filter) {
        return (time, unit) -> autocomplete(query, bounds, (int) unit.toMillis(time));
    }

    private static AutocompletePredictionBuffer autocomplete(String query, LatLngBounds bounds, int timeoutMillis) {
        List<AutocompletePrediction> predictions = new ArrayList<>();
        try {
            String url = AUTOCOMPLETE_URL + "?input=" + URLEncoder.encode(query, "UTF-8")
                    + "&language=" + Locale.getDefault().getLanguage();
            // The results are biased towards the centre of the bounds.
            if (bounds != null) {
                url += "&location=" + (bounds.southwest.latitude + bounds.northeast.latitude) / 2 + ","
                        + (bounds.southwest.longitude + bounds.northeast.longitude) / 2;
            }
            JSONObject reply = get(url, timeoutMillis);
            String status = reply.getString("status");
            if (!"OK".equals(status) && !"ZERO_RESULTS".equals(status)) {
                return new AutocompletePredictionBuffer(new Status(ERROR, status), predictions);
            }
            JSONArray items = reply.optJSONArray("predictions");
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                List<Integer> types = new ArrayList<>();
                JSONArray names = item.optJSONArray("types");
                for (int j = 0; names != null && j < names.length(); j++) {
                    Integer id = TYPE_IDS.get(names.getString(j));
                    types.add(id != null ? id : 0);
                }
                predictions.add(new AutocompletePrediction(item.getString("place_id"),
                        item.getString("description"), types));
            }
            return new AutocompletePredictionBuffer(new Status(0, status), predictions);
        } catch (IOException e) {
            // A connect or read timeout also lands here, so it shows as NETWORK_ERROR. When its
            // time runs out, the real await gives a TIMEOUT status instead.
            return new AutocompletePredictionBuffer(new Status(NETWORK_ERROR, e.toString()), predictions);
        } catch (JSONException e) {
            return new AutocompletePredictionBuffer(new Status(ERROR, e.toString()), predictions);
        }
    }

    private static JSONObject get(String url, int timeoutMillis) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeoutMillis);
        connection.setReadTimeout(timeoutMillis);
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return new JSONObject(scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "");
        } finally {
            connection.disconnect();
        }
    }
}
