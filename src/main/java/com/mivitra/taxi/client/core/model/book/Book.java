/*
 * Holds the state of one taxi booking: pickup and destination, payment and card fields, status,
 * driver and vehicle details, fare estimate and flight info. The nested BookingTypeAdapter writes
 * a Book into the outgoing request JSON and builds a Book from server JSON, and the two shapes
 * differ. Outgoing, payment details go under "psgInfo" or "corporateInfo" and the trip under
 * "request". Incoming, sections are read in a fixed order through the setters, and later sections
 * can overwrite earlier ones. Status arrives as a word, is stored as an int code by
 * setStatus(String) and is shown through getStatusString; equality and hashing rest on bookId
 * alone.
 */
package com.mivitra.taxi.client.core.model.book;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.mivitra.taxi.R;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Class Booking
 */
public class Book implements Serializable {
    /**
     * Payment type codes held in paymentType; serialize branches only on PERSONAL, CORPORATE and
     * DIRECT_BILLING, so a booking paid by CASH or FLEET_CARD gets no payment block at all.
     */
    public static final int CASH = 1;
    public static final int PERSONAL = 2;
    public static final int CORPORATE = 4;
    public static final int DIRECT_BILLING = 5;
    public static final int FLEET_CARD = 6;
    public static final int REMOVE = -1;
    public static final int REMOVE_ADD = -2;

    /**
     * Stored by setPickUpTime whenever it is given a null or empty time, so pickUpTime is never
     * left empty once that setter has run.
     */
    public static final String BOOK_NOW = "Now";

    /**
     * Status codes held in status; setStatus(String) maps server words onto them and
     * getStatusString maps them onto string resources, where PRE has no resource of its own and
     * shows as pending.
     */
    public static final int PENDING = 0;
    public static final int CONFIRM = 1;
    public static final int IN_CAR = 2;
    public static final int DROP_OFF = 3;
    public static final int PRE = 4;
    public static final int CONFIRM_PRE = 5;
    public static final int ARRIVED = 6;

    public static final int STATUS_NOW = 0;
    public static final int STATUS_PRE = 1;

    private String bookId;

    private BookingLocation pickup;
    private BookingLocation destination;

    /**
     * Starts as ONE_WAY; serialize sends its ordinal as the request's "type", so reordering the
     * Mode constants changes the number that is sent.
     */
    private Mode mode = Mode.ONE_WAY;
    private int status;
    private String pickUpTime;

    private int paymentType;
    private String vehicleType;
    private String vehicleTypeRequest;
    private String note;
    /**
     * Sent as "clientCaseMatter" inside corporateInfo for CORPORATE and DIRECT_BILLING payment.
     */
    private String clientId; //case matter
    private String chargeCode;
    private int tip;
    private String promo;
    private String fleetId;
    /**
     * These two tokens, gateway and cardMask go out together in a creditInfo map for PERSONAL and
     * CORPORATE payment only.
     */
    private String localToken;          // the credit card id
    private String crossToken;          // the credit card id
    private String gateway;
    private String cardMask;

    private String currencySymbol;
    private String currencyISO;

    private String driverFirstName;
    private String driverLastName;
    private boolean crossZone;
    private boolean sameZone;
    private boolean timePickUp;

    // fields for driver info.
    private String driverAvatar;
    private String vhcId;
    private String vehicleMakeName;
    private String vehicleModelName;
    private String plateNumber;
    private String driverPhone;
    private String liked;
    private String policies;
    private String minimumBookAhead;
    private String maximumBookAhead;
    private double driverLat;
    private double driverLon;

    //Flight Info: Airline & FlightNumber.
    private String flightNumber;
    private String airline;

    private String driverUserId;

    // fields for estimate
    private String fare;
    private String distance;
    private double distanceValue;
    private String time;
    /**
     * When non-null, serialize adds an "estimate" block that holds distance, distanceValue, time
     * and estimateValue, with this object nested as "fare"; when null the whole block is left out,
     * even if distance or time are set.
     */
    private BookETA bookETA;
    private long estimateValue;
    private int hourly;

    private String bookFrom;

    private boolean isActive;
    private boolean isCredit;
    private boolean isDestRequired;
    /**
     * deserialize overwrites this only when "preAuthorized" is present and is not a JSON object;
     * otherwise the default stays.
     */
    private boolean preAuthorized = true; // default = true
    private double preAuthorizedAmount; // just have value if preAuthorized = false

    private String vehicleAvatar;

    /**
     * Starts at -1 and goes out as a string inside flightInfo, e.g. "-1", which is separate from
     * the request-level "type" taken from mode.
     */
    private int type = -1;
    private int updateStatus;

    /**
     * equals and hashCode dereference bookId, so a Book needs a non-null id before it is compared
     * or put in a hash-based collection.
     */
    public Book(String bookId) {
        this.bookId = bookId;
    }

    /**
     * Leaves bookId null; deserialize starts from this and sets the id from the required "bookId"
     * key.
     */
    public Book() {

    }

    public void setBookETA(BookETA bookETA) {
        this.bookETA = bookETA;
    }

    public Book.Mode getMode() {
        return mode;
    }

    public void setMode(Book.Mode mode) {
        this.mode = mode;
    }

    public String getFlightNumber() {
        return flightNumber;
    }

    public void setFlightNumber(String flightNumber) {
        this.flightNumber = flightNumber;
    }

    public String getAirline() {
        return airline;
    }

    public void setAirline(String airline) {
        this.airline = airline;
    }

    public int getUpdateStatus() {return updateStatus;}

    public void setUpdateStatus(int updateStatus) {this.updateStatus = updateStatus;}

    public String getVehicleTypeRequest() {
        return vehicleTypeRequest;
    }

    public void setVehicleTypeRequest(String vehicleTypeRequest) {
        this.vehicleTypeRequest = vehicleTypeRequest;
    }

    public String getCardMask() {
        return cardMask;
    }

    public void setCardMask(String cardMask) {
        this.cardMask = cardMask;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setChargeCode(String chargeCode) {
        this.chargeCode = chargeCode;
    }

    public int getTip() {
        return tip;
    }

    public void setTip(int tip) {
        this.tip = tip;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public String getPromo() {
        return promo;
    }

    public void setPromo(String promo) {
        this.promo = promo;
    }

    public String getLocalToken() {
        return localToken;
    }

    public void setLocalToken(String localToken) {
        this.localToken = localToken;
    }

    public String getCrossToken() {
        return crossToken;
    }

    public void setCrossToken(String crossToken) {
        this.crossToken = crossToken;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    /**
     * Falls back to "$" when the stored symbol is null or empty; serialize never sends the
     * currency fields, so they come only from deserialize or the setter.
     */
    public String getCurrencySymbol() {
        return TextUtils.isEmpty(currencySymbol) ? "$" : currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    /**
     * Falls back to "USD" when the stored code is null or empty, matching the "$" default of
     * getCurrencySymbol.
     */
    public String getCurrencyISO() {
        return TextUtils.isEmpty(currencyISO) ? "USD" : currencyISO;
    }

    public void setCurrencyISO(String currencyISO) {
        this.currencyISO = currencyISO;
    }

    public double getDriverLat() {
        return driverLat;
    }

    public void setDriverLat(double driverLat) {
        this.driverLat = driverLat;
    }

    public double getDriverLon() {
        return driverLon;
    }

    public void setDriverLon(double driverLon) {
        this.driverLon = driverLon;
    }

    public BookingLocation getPickup() {
        return pickup;
    }

    public void setPickup(BookingLocation pickup) {
        this.pickup = pickup;
    }

    public BookingLocation getDestination() {
        return destination;
    }

    public void setDestination(BookingLocation destination) {
        this.destination = destination;
    }

    public String getPickUpTime() {
        return pickUpTime;
    }

    /**
     * Null and empty both become BOOK_NOW; deserialize may call this twice, first with
     * time.pickUpTime and then with a top-level pickUpTime when "code" is present, and the second
     * value wins.
     */
    public void setPickUpTime(String pickUpTime) {
        if(TextUtils.isEmpty(pickUpTime)){
            this.pickUpTime =  BOOK_NOW;
        } else {
            this.pickUpTime = pickUpTime;
        }
    }

    public String getVhcId() {
        return vhcId;
    }

    public void setVhcId(String vhcId) {
        this.vhcId = vhcId;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    /**
     * Joins the requested type with the vehicle id and plate, e.g. "Sedan", "12", "AB1" gives
     * "Sedan/ 12 [AB1]"; with no vhcId but a plate it gives "Sedan/ AB1", and with neither just
     * "Sedan". The requested type is formatted even when null, which prints as "null".
     */
    public String getVehicleTypeAndPlate() {
        if (!TextUtils.isEmpty(vhcId)) {
            return !TextUtils.isEmpty(plateNumber) ?
                    String.format("%s/ %s [%s]", vehicleTypeRequest, vhcId, plateNumber) :
                    String.format("%s/ %s", vehicleTypeRequest, vhcId);

        } else if (!TextUtils.isEmpty(plateNumber)) {
            return String.format("%s/ %s", vehicleTypeRequest, plateNumber);
        } else {
            return vehicleTypeRequest;
        }
    }

    public String getFleetId() {
        return fleetId;
    }

    public void setFleetId(String fleetId) {
        this.fleetId = fleetId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getBookFrom() {
        return bookFrom;
    }

    public void setBookFrom(String bookFrom) {
        this.bookFrom = bookFrom;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Maps a server status word onto a code, e.g. "engaged" gives IN_CAR (2); any other word gives
     * PENDING, and "pre" is also passed in by deserialize for reservations. A null argument makes
     * the String switch throw NullPointerException.
     */
    public void setStatus(String status) {
        switch (status) {
            case "booked":
                setStatus(CONFIRM);
                break;
            case "arrived":
                setStatus(ARRIVED);
                break;
            case "engaged":
                setStatus(IN_CAR);
                break;
            case "droppedOff":
                setStatus(DROP_OFF);
                break;
            case "pre":
                setStatus(PRE);
                break;
            case "confirmed":
                setStatus(CONFIRM_PRE);
                break;
            default:
                setStatus(PENDING);
        }
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns a string resource id rather than text; PENDING, PRE and any unlisted code all fall
     * to status_pending.
     */
    public int getStatusString() {
        int flag;
        switch (getStatus()) {
            case Book.ARRIVED :
                flag = R.string.arrived_waiting;
                break;
            case Book.IN_CAR :
                flag = R.string.status_pickup;
                break;
            case Book.DROP_OFF :
                flag = R.string.status_drop_off;
                break;
            case Book.CONFIRM_PRE :
                flag = R.string.status_confirm_reservation;
                break;
            case Book.CONFIRM :
                flag = R.string.status_confirm;
                break;
            default:
                flag = R.string.status_pending;
        }
        return flag;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getDriverFirstName() {
        return driverFirstName;
    }

    public void setDriverFirstName(String driverFirstName) {
        this.driverFirstName = driverFirstName;
    }

    public String getDriverLastName() {
        return driverLastName;
    }

    public void setDriverLastName(String driverLastName) {
        this.driverLastName = driverLastName;
    }

    public boolean isCrossZone() {
        return crossZone;
    }

    public void setCrossZone(boolean crossZone) {
        this.crossZone = crossZone;
    }

    public boolean isSameZone() {
        return sameZone;
    }

    public void setSameZone(boolean sameZone) {
        this.sameZone = sameZone;
    }

    public boolean isTimePickUp() {
        return timePickUp;
    }

    public void setTimePickUp(boolean timePickUp) {
        this.timePickUp = timePickUp;
    }

    public boolean isPreAuthorized() {
        return preAuthorized;
    }

    public void setPreAuthorized(boolean preAuthorized) {
        this.preAuthorized = preAuthorized;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public String getDriverAvatar() {
        return driverAvatar;
    }

    public void setDriverAvatar(String driverAvatar) {
        this.driverAvatar = driverAvatar;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public String getLiked() {
        return liked;
    }

    public void setLiked(String liked) {
        this.liked = liked;
    }

    public String getPolicies() {
        return policies;
    }

    public void setPolicies(String policies) {
        this.policies = policies;
    }

    public String getDriverPhone() {
        return driverPhone;
    }

    public void setDriverPhone(String driverPhone) {
        this.driverPhone = driverPhone;
    }

    public String getDriverUserId() {
        return driverUserId;
    }

    public void setDriverUserId(String driverUserId) {
        this.driverUserId = driverUserId;
    }

    public void setEstimateValue(long estimateValue) {
        this.estimateValue = estimateValue;
    }

    public boolean isCredit() {
        return isCredit;
    }

    public void setIsCredit(boolean isCredit) {
        this.isCredit = isCredit;
    }

    public String getMinimumBookAhead() {
        return minimumBookAhead;
    }

    public void setMinimumBookAhead(String minimumBookAhead) {
        this.minimumBookAhead = minimumBookAhead;
    }

    public String getMaximumBookAhead() {
        return maximumBookAhead;
    }

    public void setMaximumBookAhead(String maximumBookAhead) {
        this.maximumBookAhead = maximumBookAhead;
    }

    public String getFare() {
        return fare;
    }

    public void setFare(String fare) {
        this.fare = fare;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getHourly() {
        return hourly;
    }

    public void setHourly(int hourly) {
        this.hourly = hourly;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getPreAuthorizedAmount() {
        return preAuthorizedAmount;
    }

    public void setPreAuthorizedAmount(double preAuthorizedAmount) {
        this.preAuthorizedAmount = preAuthorizedAmount;
    }

    /**
     * Two bookings are equal when their ids match, whatever their other fields hold; this
     * instance's bookId must be non-null, and hashCode follows the same id so the two stay
     * consistent.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Book && bookId.equals(((Book) o).getBookId());
    }

    @Override
    public int hashCode() {
        return bookId.hashCode();
    }

    public void setIsDestRequired(boolean isDestRequired) {
        this.isDestRequired = isDestRequired;
    }

    public boolean isDestRequired() {
        return isDestRequired;
    }

    public void setDistanceValue(double distanceValue) {
        this.distanceValue = distanceValue;
    }

    public String getVehicleAvatar() {
        return vehicleAvatar;
    }

    public void setVehicleAvatar(String vehicleAvatar) {
        this.vehicleAvatar = vehicleAvatar;
    }

    public String getVehicleMakeName() {
        return vehicleMakeName;
    }

    public void setVehicleMakeName(String vehicleMakeName) {
        this.vehicleMakeName = vehicleMakeName;
    }

    public String getVehicleModelName() {
        return vehicleModelName;
    }

    public void setVehicleModelName(String vehicleModelName) {
        this.vehicleModelName = vehicleModelName;
    }

    /**
     * Gives the make alone when the model name is null or empty, which may itself be null;
     * otherwise "make model" separated by one space, with a null make printing as "null".
     */
    public String getVehicleMakeAndModel() {
        if (TextUtils.isEmpty(vehicleModelName)) {
            return vehicleMakeName;
        } else {
            return String.format("%s %s", vehicleMakeName, vehicleModelName);
        }
    }

    /**
     * Sent by ordinal as the request "type": ONE_WAY 0, FROM_AIRPORT 1, TO_AIRPORT 2, HOURLY 3.
     */
    public enum Mode {
        ONE_WAY,
        FROM_AIRPORT,
        TO_AIRPORT,
        HOURLY
    }

    /**
     * Must be registered with Gson for Book to take effect; serialize writes no bookId, while
     * deserialize requires one, so its own output cannot be read back by deserialize.
     */
    public static class BookingTypeAdapter implements JsonSerializer<Book>,
            JsonDeserializer<Book> {

        @Override
        public JsonElement serialize(Book book, Type type, JsonSerializationContext context) {
            // Nested values (locations, maps, the ETA) go through this fresh Gson, so they use
            // default field mapping and none of the adapters registered on the outer Gson.
            Gson gson = new Gson();
            JsonObject jsonObj = new JsonObject();
            jsonObj.addProperty("platform", "Android");
            jsonObj.addProperty("bookFrom", book.bookFrom);

            JsonObject objChild = new JsonObject();
            // PERSONAL adds psgInfo with creditInfo; CORPORATE adds corporateInfo with creditInfo,
            // case matter and charge code; DIRECT_BILLING adds corporateInfo without creditInfo;
            // any other payment type adds neither.
            switch (book.paymentType) {
                case Book.PERSONAL:
                    HashMap<String, String> creditInfo = new HashMap<>();
                    creditInfo.put("localToken", book.localToken);
                    creditInfo.put("crossToken", book.crossToken);
                    creditInfo.put("gateway", book.gateway);
                    creditInfo.put("cardMask", book.cardMask);

                    objChild.add("creditInfo", gson.toJsonTree(creditInfo));
                    jsonObj.add("psgInfo", objChild);

                    break;
                case Book.DIRECT_BILLING:
                case Book.CORPORATE:
                    // DIRECT_BILLING falls through into this case to share the case matter and
                    // charge code, and the check keeps the card block for CORPORATE only.
                    if (book.paymentType == Book.CORPORATE) {
                        HashMap<String, String> creditInfoCorp = new HashMap<>();
                        creditInfoCorp.put("localToken", book.localToken);
                        creditInfoCorp.put("crossToken", book.crossToken);
                        creditInfoCorp.put("gateway", book.gateway);
                        creditInfoCorp.put("cardMask", book.cardMask);

                        objChild.add("creditInfo", gson.toJsonTree(creditInfoCorp));
                    }
                    objChild.addProperty("clientCaseMatter", book.clientId);
                    objChild.addProperty("chargeCode", book.chargeCode);
                    jsonObj.add("corporateInfo", objChild);
                    break;
            }

            JsonObject requestObj = new JsonObject();
            // Pickup is always written, even when null; destination is written only when set.
            requestObj.add("pickup", gson.toJsonTree(book.pickup));
            if (book.destination != null) {
                requestObj.add("destination", gson.toJsonTree(book.destination));
            }

            requestObj.addProperty("pickUpTime", book.pickUpTime);
            requestObj.addProperty("paymentType", book.paymentType);
            requestObj.addProperty("promo", book.promo);
            requestObj.addProperty("tip", book.tip);
            requestObj.addProperty("hourly", book.hourly);
            requestObj.addProperty("type", book.getMode().ordinal());
            JsonParser parser = new JsonParser();
            // vehicleType is parsed as JSON text and embedded as a tree, not as a quoted string,
            // so it must be non-null text that JsonParser accepts.
            requestObj.add("vehicleType", parser.parse(book.vehicleType));
            requestObj.addProperty("vehicleTypeRequest", book.vehicleTypeRequest);
            requestObj.addProperty("fleetId", book.fleetId);
            requestObj.addProperty("note", book.note);
            // Flight Info
            JsonObject moreInfo = new JsonObject();
            // Flight details go under moreInfo.flightInfo with every value as a string, including
            // the numeric type field.
            HashMap<String, String> flightInfoMap = new HashMap<>();
            flightInfoMap.put("airline", book.airline);
            flightInfoMap.put("flightNumber", book.flightNumber);
            flightInfoMap.put("type", String.valueOf(book.type));
            moreInfo.add("flightInfo", gson.toJsonTree(flightInfoMap));
            // add moreInfo of request to JsonObject
            requestObj.add("moreInfo", moreInfo);

            // Estimate
            if (book.bookETA != null) {
                // BookETA must serialize to a JSON object, or getAsJsonObject throws.
                JsonObject bookETA = gson.toJsonTree(book.bookETA).getAsJsonObject();
                JsonObject estimate = new JsonObject();
                estimate.addProperty("distance", book.distance);
                estimate.addProperty("distanceValue", book.distanceValue);
                estimate.addProperty("time", book.time);
                estimate.addProperty("estimateValue", book.estimateValue);
                estimate.add("fare", bookETA);
                requestObj.add("estimate", estimate);
            }

            jsonObj.add("request", requestObj);

            return jsonObj;
        }

        @Override
        public Book deserialize(JsonElement json, Type type,
                                JsonDeserializationContext context) throws JsonParseException {
            // Each block reads only keys that are present, apart from "bookId", whose absence
            // makes get return null and getAsString throw. The order matters: status is read
            // before drvCancel or drvConfirm, which may change it only while it is still PENDING,
            // and drvInfo's phone is read before them so they can replace it.
            Book book = new Book();
            JsonObject jsonObject = json.getAsJsonObject();
            // A "request" object must hold a "pickup" object; destination, note, requested vehicle
            // type and flight info are optional inside it.
            if (jsonObject.has("request")) {
                JsonObject request = jsonObject.getAsJsonObject("request");
                book.setPickup(new Gson().fromJson(request.get("pickup")
                        .getAsJsonObject().toString(), BookingLocation.class));
                if (request.has("vehicleTypeRequest")) {
                    book.setVehicleTypeRequest(request.get("vehicleTypeRequest").getAsString());
                }
                if (request.has("note")) {
                    book.setNote(request.get("note").getAsString());
                }
                if (request.has("destination")) {
                    book.setDestination(new Gson().fromJson(request.get("destination")
                            .getAsJsonObject().toString(), BookingLocation.class));
                }
                if (request.has("moreInfo")) {
                    JsonObject moreInfo = request.get("moreInfo").getAsJsonObject();
                    if (moreInfo.has("flightInfo")) {
                        JsonObject flightInfo = moreInfo.get("flightInfo").getAsJsonObject();
                        if (flightInfo.has("airline")) {
                            book.setAirline(flightInfo.get("airline").getAsString());
                        }
                        if (flightInfo.has("flightNumber")) {
                            book.setFlightNumber(flightInfo.get("flightNumber").getAsString());
                        }
                    }
                }
            }

            // A top-level pickup is used only when "code" is also present, and then it replaces
            // any pickup taken from "request".
            if (jsonObject.has("pickup")) {
                if (jsonObject.has("code")) {
                    book.setPickup(new Gson().fromJson(jsonObject.get("pickup").getAsJsonObject().toString(), BookingLocation.class));
                }
            }

            // The nested time.pickUpTime must exist once "time" is present, and setPickUpTime
            // turns an empty value into BOOK_NOW.
            if (jsonObject.has("time")) {
                String pickUpTime = jsonObject.get("time").getAsJsonObject().get("pickUpTime").getAsString();
                book.setPickUpTime(pickUpTime);
            }

            // With "code" present, a top-level pickUpTime is a time string that overrides the one
            // from "time". Without it the key is read as a flag: an object counts as true, and
            // anything else must be a boolean.
            if (jsonObject.has("pickUpTime")) {
                if (jsonObject.has("code")) {
                    book.setPickUpTime(jsonObject.get("pickUpTime").getAsString());
                } else {
                    if (jsonObject.get("pickUpTime").isJsonObject()) {
                        book.setTimePickUp(true);
                    } else {
                        book.setTimePickUp(jsonObject.get("pickUpTime").getAsBoolean());
                    }
                }
            }

            // A reservation with an unlisted status word becomes PRE, e.g. status "xyz" gives
            // PENDING (0) and then reservation true gives PRE (4). Recognised words such as
            // "booked" are never changed by "reservation".
            if (jsonObject.has("status")) {
                book.setStatus(jsonObject.get("status").getAsString());
                if (book.getStatus() == Book.PENDING && jsonObject.has("reservation")) {
                    if (jsonObject.get("reservation").getAsBoolean()) {
                        book.setStatus("pre");
                    }
                }
            }

            // A cancellation policy is kept only when policies.value is present and not JSON null;
            // otherwise policies stays null.
            if (jsonObject.has("cancelInfo")) {
                JsonObject cancelInfo = jsonObject.getAsJsonObject("cancelInfo");
                if (cancelInfo.has("policies")) {
                    JsonObject object = cancelInfo.getAsJsonObject("policies");
                    if (object.has("value")) {
                        if (!(object.get("value") instanceof JsonNull)) {
                            book.setPolicies(object.get("value").getAsString());
                        }
                    }
                }
            }

            // "bookId" is the one key read without a has() check, so the Book gets its identity
            // here.
            String bookId = jsonObject.get("bookId").getAsString();
            book.setBookId(bookId);
            if (jsonObject.has("bookFrom")) {
                String bookFrom = jsonObject.get("bookFrom").getAsString();
                book.setBookFrom(bookFrom);
            }

            if (jsonObject.has("currencySymbol")) {
                book.setCurrencySymbol(jsonObject.get("currencySymbol").getAsString());
            }
            if (jsonObject.has("currencyISO")) {
                book.setCurrencyISO(jsonObject.get("currencyISO").getAsString());
            }

            if (jsonObject.has("fleetId")) {
                String fleetId = jsonObject.get("fleetId").getAsString();
                book.setFleetId(fleetId);
            }

            // isActive is true only when psgInfo is a JSON object; a JSON null or a primitive
            // gives false, and a missing key leaves the default false.
            if (jsonObject.has("psgInfo")) {
                boolean isActive = jsonObject.get("psgInfo").isJsonObject();
                book.setActive(isActive);
            }

            // A drvInfo that is JSON null is skipped; each driver or vehicle field is copied only
            // when its key exists.
            if (jsonObject.has("drvInfo") && !jsonObject.get("drvInfo").isJsonNull()) {
                JsonObject drvInfo = jsonObject.getAsJsonObject("drvInfo");
                if (drvInfo.has("plateNumber")) {
                    book.setPlateNumber(drvInfo.get("plateNumber").getAsString());
                }

                if (drvInfo.has("liked")) {
                    book.setLiked(drvInfo.get("liked").getAsString());
                }

                if (drvInfo.has("firstName")) {
                    book.setDriverFirstName(drvInfo.get("firstName").getAsString());
                }

                if (drvInfo.has("lastName")) {
                    book.setDriverLastName(drvInfo.get("lastName").getAsString());
                }

                if (drvInfo.has("avatar")) {
                    book.setDriverAvatar(drvInfo.get("avatar").getAsString());
                }

                if (drvInfo.has("phone")) {
                    book.setDriverPhone(drvInfo.get("phone").getAsString());
                }

                if (drvInfo.has("userId")) {
                    book.setDriverUserId(drvInfo.get("userId").getAsString());
                }

                if (drvInfo.has("vhcId")) {
                    book.setVhcId(drvInfo.get("vhcId").getAsString());
                }

                if (drvInfo.has("vehicleAvatar")) {
                    book.setVehicleAvatar(drvInfo.get("vehicleAvatar").getAsString());
                }

                if(drvInfo.has("vehicleMakeName")){
                    book.setVehicleMakeName(drvInfo.get("vehicleMakeName").getAsString());
                }

                if(drvInfo.has("vehicleModelName")){
                    book.setVehicleModelName(drvInfo.get("vehicleModelName").getAsString());
                }
            }

            // drvCancel takes precedence: drvConfirm is read only when drvCancel is absent or JSON
            // null, and the two blocks apply the same rules. Their status is used only while the
            // booking is still PENDING. A phone that differs from the one taken from drvInfo
            // replaces it and clears the plate, so a plate is never paired with another driver's
            // phone.
            if (jsonObject.has("drvCancel") && !jsonObject.get("drvCancel").isJsonNull()) {
                JsonObject drvCancel = jsonObject.getAsJsonObject("drvCancel");
                if (drvCancel.has("status")) {
                    if (book.getStatus() == Book.PENDING) {
                        book.setStatus(drvCancel.get("status").getAsString());
                    }
                }
                if (drvCancel.has("phone")) {
                    String drvPhone = drvCancel.get("phone").getAsString();
                    if (!drvPhone.equals(book.getDriverPhone())) {
                        book.setDriverPhone(drvPhone);
                        book.setPlateNumber(null);
                    }
                }
                if (drvCancel.has("fleetId")) {
                    book.setFleetId(drvCancel.get("fleetId").getAsString());
                }
                if (drvCancel.has("userId")) {
                    book.setDriverUserId(drvCancel.get("userId").getAsString());
                }
            } else if (jsonObject.has("drvConfirm") && !jsonObject.get("drvConfirm").isJsonNull()) {
                JsonObject drvConfirm = jsonObject.getAsJsonObject("drvConfirm");
                if (drvConfirm.has("status")) {
                    if (book.getStatus() == Book.PENDING) {
                        book.setStatus(drvConfirm.get("status").getAsString());
                    }
                }
                if (drvConfirm.has("phone")) {
                    String drvPhone = drvConfirm.get("phone").getAsString();
                    if (!drvPhone.equals(book.getDriverPhone())) {
                        book.setDriverPhone(drvPhone);
                        book.setPlateNumber(null);
                    }
                }
                if (drvConfirm.has("fleetId")) {
                    book.setFleetId(drvConfirm.get("fleetId").getAsString());
                }
                if (drvConfirm.has("userId")) {
                    book.setDriverUserId(drvConfirm.get("userId").getAsString());
                }
            }
            if (jsonObject.has("promo")) {
                book.setPromo(jsonObject.get("promo").getAsString());
            }

            // Each flag is false when its key is missing; all three are applied at the end
            // together with the booking window values.
            boolean crossZone = jsonObject.has("crossZone") && jsonObject.get("crossZone").getAsBoolean();
            boolean sameZone = jsonObject.has("sameZone") && jsonObject.get("sameZone").getAsBoolean();
            boolean credit = jsonObject.has("credit") && jsonObject.get("credit").getAsBoolean();

            // The amount is read only when preAuthorized is explicitly false, so it stays 0 for a
            // pre-authorized booking.
            if (jsonObject.has("preAuthorized") && !jsonObject.get("preAuthorized").isJsonObject()) {
                boolean preAuthorized = jsonObject.get("preAuthorized").getAsBoolean();
                book.setPreAuthorized(preAuthorized);
                if (!preAuthorized && jsonObject.has("preAuthorizedAmount")) {
                    book.setPreAuthorizedAmount(jsonObject.get("preAuthorizedAmount").getAsDouble());
                }
            }

            // A missing booking window value is stored as the string "-1" rather than left null.
            String minimumBookAhead = jsonObject.has("minimumBookAhead") ? jsonObject.get("minimumBookAhead").getAsString() : "-1";
            String maximumBookAhead = jsonObject.has("maximumBookAhead") ? jsonObject.get("maximumBookAhead").getAsString() : "-1";

            book.setMinimumBookAhead(minimumBookAhead);
            book.setMaximumBookAhead(maximumBookAhead);
            book.setCrossZone(crossZone);
            book.setSameZone(sameZone);
            book.setIsCredit(credit);
            return book;
        }

    }
}
