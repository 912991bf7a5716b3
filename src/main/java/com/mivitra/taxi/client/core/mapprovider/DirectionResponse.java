/*
 * Holds the one route kept from a directions JSON reply: its status, total distance and duration,
 * viewport bounds and encoded overview polyline. The nested Gson deserializer sums each route's
 * legs and keeps the route with the smallest distance sum, using duration to break ties. It then
 * copies that route's bounds and polyline into the result. Parse failures are caught inside the
 * deserializer, so callers get an object back even when it is only partly filled.
 */
package com.mivitra.taxi.client.core.mapprovider;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class DirectionResponse
{
    private String status;

    /**
     * Sum of the distance values of the chosen route's legs; stays 0 when no route could be read.
     */
    private double distance = 0;
    private long duration = 0;

    /**
     * Stays null if parsing fails before the chosen route's bounds are reached.
     */
    private LatLngBounds bounds;
    /**
     * Encoded polyline string copied as-is from the chosen route; nothing in this class decodes
     * it.
     */
    private String overview_polyline;

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public double getDistance()
    {
        return distance;
    }

    public void setDistance(double distance)
    {
        this.distance = distance;
    }

    public long getDuration()
    {
        return duration;
    }

    public void setDuration(long duration)
    {
        this.duration = duration;
    }

    public String getOverviewPolyline()
    {
        return overview_polyline;
    }

    public void setOverviewPolyline(String overview_polyline)
    {
        this.overview_polyline = overview_polyline;
    }

    public LatLngBounds getBounds()
    {
        return bounds;
    }

    public void setBounds(LatLngBounds bounds)
    {
        this.bounds = bounds;
    }

    /**
     * Registering this with Gson for DirectionResponse makes Gson use this parsing instead of
     * mapping fields by name.
     */
    public static class DirectionResponseTypeAdapter implements JsonDeserializer<DirectionResponse>
    {
        @Override
        public DirectionResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
        {
            DirectionResponse directionResponse = new DirectionResponse();
            try
            {
                JsonObject jsonObject = json.getAsJsonObject();

                if (jsonObject.has("status"))
                {
                    directionResponse.setStatus(jsonObject.get("status").getAsString());
                }
                // A missing routes key yields null here, and iterating it throws. The catch below
                // absorbs that, leaving only status set.
                JsonArray arrRoutes = jsonObject.getAsJsonArray("routes");
                // A zero in shortestDistance means no route has been taken yet, so the first route
                // always wins the first comparison.
                double distance = 0, shortestDistance = 0;
                long duration = 0, shortestDuration = 0;
                int shortestElement = 0, i = 0;
                // Pick the route with the shortest total distance, ties broken by duration
                for(JsonElement route : arrRoutes)
                {
                    JsonObject routeObject = route.getAsJsonObject();
                    JsonArray arrLegs = routeObject.getAsJsonArray("legs");
                    for(JsonElement leg : arrLegs)
                    {
                        JsonObject legObject = leg.getAsJsonObject();
                        distance = distance + legObject.getAsJsonObject("distance").get("value").getAsDouble();
                        // Each leg's duration is truncated to a long as it is added, so fractional
                        // parts are dropped leg by leg.
                        duration = (long)(duration + legObject.getAsJsonObject("duration").get("value").getAsDouble());
                    }
                    // Example: for distances 5000, 4200 and 4200 with durations 600, 700 and 650,
                    // index 0 is taken first. Index 1 replaces it for being shorter. Index 2 then
                    // replaces that for having the same distance and a shorter duration.
                    if(shortestDistance == 0 || shortestDistance > distance || (shortestDistance == distance && shortestDuration > duration))
                    {
                        shortestDistance = distance;
                        shortestDuration = duration;
                        shortestElement = i;
                    }
                    // The sums are reset before the next route; without this, one route's legs
                    // would be added to the next route's total.
                    distance = 0; duration = 0;
                    i++;
                }
                directionResponse.setDistance(shortestDistance);
                directionResponse.setDuration(shortestDuration);

                // With an empty routes array shortestElement is still 0 and this get throws.
                // Distance and duration were already set to 0 above.
                JsonObject routeObject = arrRoutes.get(shortestElement).getAsJsonObject();
                JsonObject boundsObject = routeObject.getAsJsonObject("bounds");
                JsonObject northeastObject = boundsObject.getAsJsonObject("northeast");
                JsonObject southwestObject = boundsObject.getAsJsonObject("southwest");
                // LatLngBounds takes the southwest corner first and the northeast corner second.
                LatLngBounds bounds = new LatLngBounds(new LatLng(
                        southwestObject.get("lat").getAsDouble(),
                        southwestObject.get("lng").getAsDouble()),
                        new LatLng(
                                northeastObject.get("lat").getAsDouble(),
                                northeastObject.get("lng").getAsDouble()));
                directionResponse.setBounds(bounds);
                directionResponse.setOverviewPolyline(routeObject.getAsJsonObject("overview_polyline").get("points").getAsString());
            }
            catch(Exception ex)
            {
                // Any exception, such as a missing key or a wrong JSON type, is only printed, and
                // the partly filled object is still returned.
                ex.printStackTrace();
            }

            return directionResponse;
        }
    }
}
