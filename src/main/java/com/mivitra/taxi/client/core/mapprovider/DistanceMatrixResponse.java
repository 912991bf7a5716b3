package com.mivitra.taxi.client.core.mapprovider;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Result of a distance matrix query (several origins, one destination) reduced to the element
 * with the shortest duration.
 */
public class DistanceMatrixResponse
{
    private String status;

    /**
     * "distance.value" and "duration.value" of the chosen element. duration stays -1 when no
     * element is OK.
     */
    private double distance = 0;
    private long duration = -1;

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

    /**
     * Gson deserializer that never throws on bad content. Any exception while reading is printed,
     * and the partly filled response is returned. A missing "status" is read as "", so callers
     * comparing it with "OK" see a failure.
     */
    public static class DistanceMatrixResponseTypeAdapter implements JsonDeserializer<DistanceMatrixResponse>
    {
        @Override
        public DistanceMatrixResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
        {
            DistanceMatrixResponse distanceMatrixResponse = new DistanceMatrixResponse();
            distanceMatrixResponse.setStatus("");
            try
            {
                JsonObject jsonObject = json.getAsJsonObject();

                if (jsonObject.has("status"))
                {
                    distanceMatrixResponse.setStatus(jsonObject.get("status").getAsString());
                }
                // One row per origin, each with a single element for the one destination. The
                // shortest OK duration wins, as in NewBookFragment.getDurationByMatrix.
                JsonArray arrRows = jsonObject.getAsJsonArray("rows");
                for(JsonElement row : arrRows)
                {
                    JsonObject elementObject = row.getAsJsonObject().getAsJsonArray("elements").get(0).getAsJsonObject();
                    if (!"OK".equals(elementObject.get("status").getAsString()))
                    {
                        continue;
                    }
                    long duration = elementObject.getAsJsonObject("duration").get("value").getAsLong();
                    if (distanceMatrixResponse.getDuration() == -1 || distanceMatrixResponse.getDuration() > duration)
                    {
                        distanceMatrixResponse.setDuration(duration);
                        distanceMatrixResponse.setDistance(elementObject.getAsJsonObject("distance").get("value").getAsDouble());
                    }
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }

            return distanceMatrixResponse;
        }
    }
}
