/*
 * Turns plain values into the org.json objects sent with socket actions, with one static builder
 * per action or group of actions. Each builder fills a fresh JSONObject inside one try block. If a
 * put fails, for example on a NaN or infinite number, which org.json refuses, the error is printed
 * and the object comes back holding only the keys put before the failure. Coordinates go through
 * toJSONArray, which keeps the given order, and only the register payload reads fallbacks from
 * DeviceDB.
 */
package com.mivitra.taxi.client.core.util;

import android.content.Context;
import android.text.TextUtils;

import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.model.user.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Builds the payloads of the socket actions. A null value leaves its key out.
 */
public class ServiceUtils {

    /**
     * register: the stored passenger. deviceToken is always present, because the service reads it
     * back from the request; fleetId and deviceToken fall back to the device's own.
     */
    public static JSONObject getJSONAuthorise(UserInfo userInfo, Context context) {
        JSONObject object = new JSONObject();
        String fleetId = userInfo.getFleetId();
        // TextUtils.isEmpty treats null and "" alike, so either value on the stored user falls
        // back to DeviceDB's value.
        if (TextUtils.isEmpty(fleetId)) {
            fleetId = DeviceDB.getInstance(context).getFleetId();
        }
        String deviceToken = userInfo.getDeviceToken();
        if (TextUtils.isEmpty(deviceToken)) {
            deviceToken = DeviceDB.getInstance(context).getDeviceToken();
        }
        try {
            object.put("phone", userInfo.getPhone());
            object.put("userId", userInfo.getUserId());
            object.put("fleetId", fleetId);
            // Only null is replaced by "", because put with null would drop the key; an empty
            // token from DeviceDB is sent as it is.
            object.put("deviceToken", deviceToken != null ? deviceToken : "");
            // The platform is a fixed literal on every register.
            object.put("platform", "Android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /** getTokenMapProvider */
    public static JSONObject getTokenMap(String deviceToken) {
        JSONObject object = new JSONObject();
        try {
            // A null token gives an empty object.
            object.put("deviceToken", deviceToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /** getLB */
    public static JSONObject getJSONGetListBook(int limit, int skip) {
        JSONObject object = new JSONObject();
        try {
            // limit and skip are ints, so both keys are always present, even at 0.
            object.put("limit", limit);
            object.put("skip", skip);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /** gListBooking */
    public static JSONObject getJSONGetListBook(int limit, int skip, boolean isReservation) {
        // Builds on the two-argument form, so both list requests share the limit and skip keys and
        // this one only adds the flag.
        JSONObject object = getJSONGetListBook(limit, skip);
        try {
            object.put("isReservation", isReservation);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * chat, and the ack of a received chat (message null). The id is "chat-..." for a sent one.
     */
    public static JSONObject getJSONSendMessage(String driverUserId, String fleetId, String bookId, String driverPhone,
                                                String message, String msgId) {
        JSONObject object = new JSONObject();
        try {
            // The driver's id and phone go under the plain userId and phone keys; with message
            // null there is no body key, so an acknowledgement carries only the ids.
            object.put("userId", driverUserId);
            object.put("fleetId", fleetId);
            object.put("bookId", bookId);
            object.put("phone", driverPhone);
            object.put("body", message);
            object.put("id", msgId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /** subscribe, unSubscribe, getTrackingDrv */
    public static JSONObject getSubscribe(String driverUserId) {
        JSONObject object = new JSONObject();
        try {
            // The driver's id is sent under the generic userId key.
            object.put("userId", driverUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /** cancel */
    public static JSONObject getJSONCancelJob(String fleetId, String bookId) {
        JSONObject object = new JSONObject();
        try {
            // A null fleetId or bookId leaves that key out rather than sending an empty value.
            object.put("fleetId", fleetId);
            object.put("bookId", bookId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /** getFleetInfo */
    public static JSONObject getJSONGetIconOnMap(String fleetId, String vehicleTypeRequest) {
        JSONObject object = new JSONObject();
        try {
            object.put("fleetId", fleetId);
            // The key here is "vehicleType", while the ETA payload sends the same kind of value as
            // "vehicleTypeRequest".
            object.put("vehicleType", vehicleTypeRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /** checkPromotionCode; geo is [lng, lat], pickupTime "Now" or local "yyyy-MM-dd HH:mm" */
    public static JSONObject getJSONPromotionCode(String fleetId, String promoCode, String pickupTime, double[] geo, String city) {
        JSONObject object = new JSONObject();
        try {
            object.put("fleetId", fleetId);
            object.put("promoCode", promoCode);
            object.put("pickupTime", pickupTime);
            // A null geo leaves the geo key out. A NaN coordinate makes toJSONArray throw, which
            // loses both geo and city.
            object.put("geo", toJSONArray(geo));
            object.put("city", city);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * eta: distance in metres, duration in seconds, geos [lng, lat] (no destination: no geoTo),
     * bookType the booking mode's ordinal, bookFrom the app name.
     */
    public static JSONObject getJSONGetETA(String zipCodeTo, String zipCodeFrom, String vehicleTypeRequest, double distance,
                                           long duration, String fleetId, String userId, double[] geoFrom, double[] geoTo,
                                           String city, String pickupTime, int meetGreetType, int bookType, String bookFrom) {
        JSONObject object = new JSONObject();
        try {
            object.put("zipCodeTo", zipCodeTo);
            object.put("zipCodeFrom", zipCodeFrom);
            object.put("vehicleTypeRequest", vehicleTypeRequest);
            // distance is a double: NaN or infinity throws here, and every later key, from
            // duration to bookFrom, is left out.
            object.put("distance", distance);
            object.put("duration", duration);
            object.put("fleetId", fleetId);
            object.put("userId", userId);
            // geoFrom and geoTo are put in that order, so a bad value in geoFrom also loses geoTo
            // and every key after it.
            object.put("geoFrom", toJSONArray(geoFrom));
            object.put("geoTo", toJSONArray(geoTo));
            object.put("city", city);
            object.put("pickupTime", pickupTime);
            object.put("meetGreetType", meetGreetType);
            object.put("bookType", bookType);
            object.put("bookFrom", bookFrom);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /** createCreditToken, updateCreditToken (the caller adds localToken) */
    public static JSONObject getJSONEdtCard(String fleetId, String userId, String cardNumber, String expDate, String cardHolder,
                                            String postalCode, String cvv, String gateway) {
        JSONObject object = new JSONObject();
        try {
            object.put("fleetId", fleetId);
            object.put("userId", userId);
            object.put("cardNumber", cardNumber);
            // The expiry from the form is sent under "expiredDate", not "expDate".
            object.put("expiredDate", expDate);
            object.put("cardHolder", cardHolder);
            object.put("postalCode", postalCode);
            object.put("cvv", cvv);
            object.put("gateway", gateway);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /** deleteListCreditToken: cards is [{gateway, localToken}] */
    public static JSONObject getJSONDeleteCard(JSONArray cards) {
        JSONObject object = new JSONObject();
        try {
            // The array goes in as the caller built it, with no check of its entries.
            object.put("cards", cards);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /** getListInbox */
    public static JSONObject getJSONGetListInbox(int num, String fleetId, int start, String userId) {
        JSONObject object = new JSONObject();
        try {
            // num and start are ints, so both are sent even when 0.
            object.put("num", num);
            object.put("fleetId", fleetId);
            object.put("start", start);
            object.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /** readInbox */
    public static JSONObject getJSONReadInbox(String inboxId, String userId) {
        JSONObject object = new JSONObject();
        try {
            // The inbox entry's id goes under "_id", not under an inboxId key.
            object.put("_id", inboxId);
            object.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /** deleteListInbox */
    public static JSONObject getJSONDeleteInbox(ArrayList<String> ids) {
        JSONObject object = new JSONObject();
        try {
            // Built from the id list, so the order of the ids is kept.
            object.put("ids", new JSONArray(ids));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /** rating */
    public static JSONObject getJSONLike(String bookId, boolean like, String comment) {
        JSONObject object = new JSONObject();
        try {
            object.put("bookId", bookId);
            // like is a boolean and always present; a null comment drops only the comment key.
            object.put("like", like);
            object.put("comment", comment);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /** sendMailApp: invite a friend */
    public static JSONObject getJSONSendEmail(String name, String email) {
        JSONObject object = new JSONObject();
        try {
            object.put("name", name);
            object.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /** sendMailApp: a receipt */
    public static JSONObject getJSONSendReceipt(String email, String bookId) {
        JSONObject object = new JSONObject();
        try {
            object.put("email", email);
            object.put("bookId", bookId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /** editProfile; avatar is the Base64 image, null when unchanged */
    public static JSONObject getJSONUpdatePassengerInfo(String avatar, String email, String firstName, String lastName, int tips) {
        JSONObject object = new JSONObject();
        try {
            object.put("avatar", avatar);
            object.put("email", email);
            object.put("firstName", firstName);
            object.put("lastName", lastName);
            // tips is an int and is sent even when 0; only the string fields can drop out.
            object.put("tips", tips);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /** editProfileAddressPax: type 0 home, 1 frequent; sent as geo [lng, lat] */
    public static JSONObject getJSONUpdateHomeAddress(int type, String address, String zipCode, String businessName, String city,
                                                      boolean isRemove, double lat, double lng) {
        JSONObject object = new JSONObject();
        try {
            object.put("type", type);
            object.put("address", address);
            object.put("zipCode", zipCode);
            object.put("businessName", businessName);
            object.put("city", city);
            // type and isRemove are always sent, and the address fields still go along when
            // isRemove is true if they are given.
            object.put("isRemove", isRemove);
            // Longitude comes first: lat 10.5, lng 106.7 becomes [106.7, 10.5]. geo is the last
            // key, so a NaN here loses only geo.
            object.put("geo", toJSONArray(new double[]{lng, lat}));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    private static JSONArray toJSONArray(double[] values) throws JSONException {
        // Null stays null, so the put that receives it drops its key instead of writing an empty
        // array.
        if (values == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (double value : values) {
            // put(double) throws JSONException on NaN or infinity; this method passes it on to the
            // caller's catch.
            array.put(value);
        }
        return array;
    }
}
