// Stand-in for the fleet's dispatch server: the socket.io server (Engine.IO v3) that the app's
// QUPService talks to, which also commands the drivers' devices. Passengers, bookings, cards, inbox
// messages and receipts live in memory; each action is answered with an event of the same name,
// computed from the request. The caller (a test, or main's console) plays the drivers and the
// operator by pushing the booking events.
package dispatch;

import com.corundumstudio.socketio.AckMode;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.corundumstudio.socketio.handler.ClientHead;
import com.corundumstudio.socketio.protocol.Packet;
import com.corundumstudio.socketio.protocol.PacketType;
import com.corundumstudio.socketio.transport.NamespaceClient;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DispatchServer {

	/** register replies for the sign-in steps (the app's other codes are in protocol.md §2.1). */
	public static final int CODE_SENT = 4;
	public static final int WRONG_CODE = 5;

	static final String CURRENT_REV = "3.2.0";
	static final String CURRENCY = "USD";
	static final double BASE_FARE = 3.0, PER_KM = 1.5, PER_HOUR = 30.0, AIRPORT_FEE = 5.0, MEET_DRIVER_FEE = 5.0,
			CANCEL_FEE = 5.0, NEAR_KM = 10.0;

	/** The fleet's vehicle types, by name ("ft": the ETA multiplier, "icmap": the map icon; none shipped). */
	static final Map<String, Map<String, Object>> VEHICLE_TYPES = Map.of("Sedan", vehicleType("Sedan", 1, "sedan"),
			"SUV", vehicleType("SUV", 2, "suv"));
	/** What each vehicle type's fare is multiplied by. */
	static final Map<String, Double> FARE_FACTORS = Map.of("Sedan", 1.0, "SUV", 1.5);

	interface Handler {
		Object answer(SocketIOClient client, Object request) throws Exception;
	}

	/** Sends the noops that end a client's pause before its upgrade (see start()). */
	private static final ScheduledExecutorService UPGRADES = Executors.newSingleThreadScheduledExecutor(task -> {
		Thread thread = new Thread(task, "dispatch-upgrades");
		thread.setDaemon(true);
		return thread;
	});

	private final int port;
	private SocketIOServer io;
	private final Random random = new Random();
	private final AtomicInteger seq = new AtomicInteger(1000);

	final Map<String, Map<String, Object>> passengers = new ConcurrentHashMap<>();   // by userId
	final Map<String, String> smsCodes = new ConcurrentHashMap<>();                   // phone -> code sent
	final Map<String, Integer> profileRevs = new ConcurrentHashMap<>();               // userId -> rvsSetting.userInfo
	final Map<String, List<Map<String, Object>>> cards = new ConcurrentHashMap<>();   // by userId
	final Map<String, List<Map<String, Object>>> inboxes = new ConcurrentHashMap<>(); // by userId
	final Map<String, List<Map<String, Object>>> receipts = new ConcurrentHashMap<>();// by userId
	final Map<String, Map<String, Object>> bookings = new ConcurrentHashMap<>();      // by bookId
	final Map<String, Map<String, Object>> drivers = new ConcurrentHashMap<>();       // by driver userId
	final Map<String, Map<String, Object>> promos = new ConcurrentHashMap<>();        // by promo code
	final Map<UUID, String> sessions = new ConcurrentHashMap<>();                     // client -> passenger userId
	final Map<String, Set<UUID>> subscribers = new ConcurrentHashMap<>();             // driver userId -> clients
	private volatile String serverMessage;
	private volatile Map<String, Object> nextRegister;

	public DispatchServer(int port) {
		this.port = port;
	}

	public static void main(String[] args) throws Exception {
		DispatchServer server = new DispatchServer(Integer.parseInt(args[0]));
		server.start();
		System.out.println("dispatch: listening on 127.0.0.1:" + args[0]
				+ "; stdin: <event> <bookId> | addDriver <id> <first> <last> <phone> <plate> <lat> <lng> [type] | kickOut <phone> <msg>"
				+ " | cancel <bookId> [CC|charge] | noShow <bookId> [charge] | confirmed <bookId> <driver> <alertHours>"
				+ " | updateBDestination|updateDestinationMD <bookId> <lat> <lng> <address> | editBooking|updateBooking <bookId> <yyyy-MM-dd HH:mm> <note>"
				+ " | nb <phone> <lat> <lng> <address> | duplicatedAccount <phone> | forceUpdate <minRev>");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null; ) {
			String[] a = line.trim().split(" ", 3), d = line.trim().split(" ", 5);
			try {
				switch (a[0]) {
				case "addDriver": { String[] v = line.trim().split(" "); server.addDriver(v[1], v[2], v[3], v[4], v[5], Double.parseDouble(v[6]), Double.parseDouble(v[7]), v.length > 8 ? v[8] : "Sedan"); break; }
				case "accept": server.accept(a[1], a[2]); break;
				case "arrive": server.arrive(a[1]); break;
				case "pickup": server.pickup(a[1]); break;
				case "drop": server.drop(a[1]); break;
				case "complete": server.complete(a[1]); break;
				case "chat": server.chat(a[1], a[2]); break;
				case "noDriver": server.noDriver(a[1]); break;
				case "cancel": server.cancel(a[1], a.length > 2 && a[2].equals("CC"), a.length > 2 && a[2].equals("charge")); break;
				case "confirmed": server.confirmed(d[1], d[2], Double.parseDouble(d[3])); break;
				case "startedTrip": server.startedTrip(a[1]); break;
				case "incident": server.incident(a[1]); break;
				case "noShow": server.noShow(a[1], a.length > 2 && a[2].equals("charge")); break;
				case "updateBDestination": server.updateBDestination(d[1], Double.parseDouble(d[2]), Double.parseDouble(d[3]), d[4]); break;
				case "updateDestinationMD": server.updateDestinationMD(d[1], Double.parseDouble(d[2]), Double.parseDouble(d[3]), d[4]); break;
				case "editBooking": server.editBooking(d[1], d[2] + " " + d[3], d[4]); break;
				case "updateBooking": server.updateBooking(d[1], d[2] + " " + d[3], d[4]); break;
				case "nb": server.nb(d[1], d[4], Double.parseDouble(d[2]), Double.parseDouble(d[3])); break;
				case "duplicatedAccount": server.duplicatedAccount(a[1]); break;
				case "forceUpdate": server.forceUpdate(a[1]); break;
				case "kickOut": server.kickOut(a[1], a.length > 2 ? a[2] : null); break;
				case "serverMessage": server.serverMessage(line.trim().substring(14)); break;
				default: System.out.println("dispatch: unknown command " + a[0]);
				}
			} catch (Exception e) {
				System.out.println("dispatch: " + e);
			}
		}
	}

	/** Starts listening; the memory is kept across stop() and start(). */
	public void start() {
		Configuration config = new Configuration();
		config.setHostname("127.0.0.1");
		config.setPort(port);
		// The app casts an ack's first argument to JSONObject, so no ack is ever sent.
		config.setAckMode(AckMode.MANUAL);
		config.getSocketConfig().setReuseAddress(true);
		io = new SocketIOServer(config);
		// A ping while the client is still on polling is its websocket probe. As an Engine.IO server
		// does, its open poll then gets a noop every 100 ms until it has moved over, which ends the
		// pause before its upgrade; netty-socketio sends one only, which a poll sent just after it
		// misses, and the client would hold its requests until the upgrade times out.
		io.addPingListener(client -> noopUntilUpgraded(client, System.currentTimeMillis() + config.getUpgradeTimeout()));
		io.addDisconnectListener(client -> {
			sessions.remove(client.getSessionId());
			for (Set<UUID> s : subscribers.values()) s.remove(client.getSessionId());
		});
		on("register", this::register);
		on("getUserInfo", (c, r) -> userInfo(user(c)));
		on("getLB", (c, r) -> map("booking", bookingsOf(user(c), false), "reservation", bookingsOf(user(c), true)));
		on("gListBooking", this::listBooking);
		on("move", this::move);
		on("subscribe", (c, r) -> subscribe(c, r, true));
		on("unSubscribe", (c, r) -> subscribe(c, r, false));
		on("getTrackingDrv", this::tracking);
		on("eta", (c, r) -> map("returnCode", 200, "response", eta(obj(r))));
		on("checkPromotionCode", this::promotion);
		on("rq", this::request);
		on("getListCard", (c, r) -> map("code", 1, "data", cardsOf(user(c)), "paymentClearanceHouses", paymentMethods()));
		on("setCardDefault", this::setCardDefault);
		on("getListForceRating", this::forceRating);
		on("getFleetInfo", (c, r) -> fleetInfo(str(obj(r), "vehicleType")));
		on("drvInfo", (c, r) -> driverInfo(driver(obj(r).get("userId"))));
		on("getCancelAmount", this::cancelAmount);
		on("cancel", this::passengerCancel);
		on("editNoteBooking", this::editNote);
		on("updateDestinationPsg", this::updateDestination);
		on("chat", this::passengerChat);
		on("getTokenMapProvider", (c, r) -> map("code", 1, "tokenMapProvider", UUID.randomUUID().toString()));
		on("isShowZipCode", (c, r) -> Boolean.TRUE);
		on("createCreditToken", this::saveCard);
		on("updateCreditToken", this::saveCard);
		on("deleteListCreditToken", this::deleteCards);
		on("editProfile", this::editProfile);
		on("editProfileAddressPax", this::editAddress);
		on("getListInbox", this::listInbox);
		on("readInbox", this::readInbox);
		on("deleteListInbox", this::deleteInbox);
		on("sendMailApp", (c, r) -> map("returnCode", String.valueOf(str(obj(r), "email")).matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? 200 : 400));
		on("rating", this::rating);
		on("logout", (c, r) -> { sessions.remove(c.getSessionId()); return map("code", 1); });
		on("listTicketsByUserAndStatus", this::listReceipts);
		io.start();
	}

	private void noopUntilUpgraded(SocketIOClient client, long end) {
		ClientHead head = ((NamespaceClient) client).getBaseClient();
		if (head.getCurrentTransport() == Transport.POLLING && client.isChannelOpen() && System.currentTimeMillis() < end) {
			head.send(new Packet(PacketType.NOOP), Transport.POLLING);
			UPGRADES.schedule(() -> noopUntilUpgraded(client, end), 100, TimeUnit.MILLISECONDS);
		}
	}

	public void stop() {
		io.stop();
		sessions.clear();
		subscribers.clear();
	}

	private void on(String action, Handler handler) {
		io.addEventListener(action, Object.class, (client, data, ackRequest) -> {
			Object reply = handler.answer(client, data);
			if (reply != null) client.sendEvent(action, reply);
		});
	}

	// ---- sign-in ----

	private Object register(SocketIOClient client, Object request) {
		Map<String, Object> r = obj(request);
		String phone = str(r, "phone"), code = str(r, "verifyCode");
		if (serverMessage != null) {
			String msg = serverMessage;
			serverMessage = null;
			return map("returnCode", 10, "msg", msg);
		}
		if (code == null || code.isEmpty()) {
			String sms = String.format("%04d", random.nextInt(10000));
			smsCodes.put(phone, sms);
			System.out.println("dispatch: SMS to " + phone + ": " + sms);
			return map("returnCode", CODE_SENT, "msg", "A verification code has been sent to " + phone + ".");
		}
		// "1" is what a device that has already signed in sends on re-login.
		if (!code.equals("1") && !code.equals(smsCodes.get(phone))) {
			return map("returnCode", WRONG_CODE, "msg", "The verification code is not correct.");
		}
		if (phone != null) smsCodes.remove(phone);
		Map<String, Object> p = str(r, "userId") != null ? passengers.get(str(r, "userId")) : null;
		for (Map<String, Object> q : passengers.values()) {
			if (p == null && phone != null && phone.equals(q.get("phone"))) p = q;
		}
		if (p == null) {
			String userId = str(r, "userId") != null ? str(r, "userId") : "psg" + seq.incrementAndGet();
			// "---" stands for a name not given yet (the profile editor shows it empty).
			p = map("userId", userId, "fleetId", str(r, "fleetId"), "phone", phone, "firstName", r.getOrDefault("firstName", "---"),
					"lastName", r.getOrDefault("lastName", "---"), "email", "", "avatar", "", "tips", 0, "editedProfile", false);
			passengers.put(userId, p);
			profileRevs.put(userId, 1);
		}
		p.put("deviceToken", str(r, "deviceToken"));
		sessions.put(client.getSessionId(), (String) p.get("userId"));
		String fleetId = (String) p.get("fleetId");
		Map<String, Object> rvs = map("userInfo", profileRevs.get(p.get("userId")), "operation", 1,
				"inbox", (int) inboxOf(p).stream().filter(m -> !(Boolean) m.get("read")).count(), "maskedPhoneNumber", 0,
				"fleetInfo", list(map("fleetId", fleetId, "fleetInfo", 1, "fareFlat", 1, "fareLocation", 1, "fareNormal", 1,
						"fleetFare", 1, "vehicleType", 1)));
		Map<String, Object> reply = map("returnCode", 1, "currentRev", CURRENT_REV, "info", new LinkedHashMap<>(p), "rvsSetting", rvs,
				"imagesUrl", "http://127.0.0.1:" + port + "/images", "tokenMapProvider", UUID.randomUUID().toString());
		if (nextRegister != null) reply.putAll(nextRegister);
		nextRegister = null;
		return reply;
	}

	private Map<String, Object> userInfo(Map<String, Object> p) {
		Map<String, Object> info = new LinkedHashMap<>(p);
		info.put("credits", cardsOf(p));
		info.put("fleetInfo", map("name", p.get("fleetId"), "phone", "+10000000000", "maximumBookAhead", 30,
				"additionalService", additionalService(), "currency", map("symbol", "$", "iso", CURRENCY), "googleAddress", 0,
				"homeHeading", "Where to?", "tipActive", true, "paymentClearanceHouses", paymentMethods()));
		return info;
	}

	private static List<Object> paymentMethods() {
		return list(map("type", "cash", "gateway", "", "isActive", true),
				map("type", "credit", "gateway", "Braintree", "isActive", true));
	}

	private static Map<String, Object> additionalService() {
		return map("isActive", true,
				"fromAirport", map("isActive", true, "flightInfo", true, "meetDriver", map("isActive", true, "onCurb", 0.0, "meetDrv", MEET_DRIVER_FEE)),
				"toAirportNew", map("isActive", true, "flightInfo", true),
				"hourly", map("isActive", true, "minimumHours", 1, "maximumHours", 12));
	}

	private Object editProfile(SocketIOClient client, Object request) {
		Map<String, Object> p = user(client), r = obj(request);
		for (String k : new String[] {"firstName", "lastName", "email", "tips"}) {
			if (r.containsKey(k)) p.put(k, r.get(k));
		}
		// The app sends "" for an unchanged avatar.
		if (r.get("avatar") != null && !"".equals(r.get("avatar"))) p.put("avatar", "/avatar/" + p.get("userId") + "-" + seq.incrementAndGet() + ".jpg");
		p.put("editedProfile", true);
		profileRevs.merge((String) p.get("userId"), 1, Integer::sum);
		return map("returnCode", 200, "response", map("firstName", p.get("firstName"), "lastName", p.get("lastName"),
				"email", p.get("email"), "avatar", p.get("avatar"), "tips", p.get("tips")));
	}

	private Object editAddress(SocketIOClient client, Object request) {
		Map<String, Object> p = user(client), r = obj(request);
		String key = num(r, "type") == 0 ? "homeAddress" : "frequentAddress";
		if (Boolean.TRUE.equals(r.get("isRemove"))) {
			p.remove(key);
		} else {
			p.put(key, map("address", r.get("address"), "geo", r.get("geo"), "zipCode", r.get("zipCode"),
					"businessName", r.get("businessName"), "city", r.get("city")));
		}
		profileRevs.merge((String) p.get("userId"), 1, Integer::sum);
		return map("code", 1);
	}

	// ---- map and fares ----

	private Object move(SocketIOClient client, Object request) {
		List<?> geo = (List<?>) obj(request).get("geo");
		Map<String, List<Object>> near = new LinkedHashMap<>();
		for (Map<String, Object> v : VEHICLE_TYPES.values()) near.put(diOf(v), new ArrayList<>());
		for (Map<String, Object> d : drivers.values()) {
			if (km(geo, (List<?>) d.get("cur")) <= NEAR_KM) {
				near.get(diOf(VEHICLE_TYPES.get(d.get("vehicleType"))))
						.add(map("userId", d.get("userId"), "cur", d.get("cur"), "prev", d.get("prev")));
			}
		}
		return map("code", 1, "result", map("vehicleType", new ArrayList<>(VEHICLE_TYPES.values()),
				"drivers", near, "info", list("", "km", "", "", false), "additionalService", additionalService()));
	}

	private Object subscribe(SocketIOClient client, Object request, boolean on) {
		Set<UUID> s = subscribers.computeIfAbsent(str(obj(request), "userId"), k -> ConcurrentHashMap.newKeySet());
		if (on) s.add(client.getSessionId()); else s.remove(client.getSessionId());
		return map("code", 1);
	}

	private Object tracking(SocketIOClient client, Object request) {
		Map<String, Object> d = driver(obj(request).get("userId"));
		if (d == null) return map("code", 0);
		List<?> cur = (List<?>) d.get("cur");
		return map("code", 1, "cur", list(cur.get(1), cur.get(0)));
	}

	/** BookETA for a vehicle type, pick-up and destination ([lng, lat]), or for hours when hourly (bookType 3). */
	private static Map<String, Object> eta(Map<String, Object> r) {
		double basic;
		if (num(r, "bookType") == 3) {
			basic = PER_HOUR * num(r, "duration") / 60;
		} else {
			List<?> to = (List<?>) r.get("geoTo");
			basic = BASE_FARE + (to == null ? 0 : PER_KM * km((List<?>) r.get("geoFrom"), to));
		}
		basic *= FARE_FACTORS.getOrDefault(str(r, "vehicleTypeRequest"), 1.0);
		double airport = num(r, "bookType") == 1 || num(r, "bookType") == 2 ? AIRPORT_FEE : 0;
		double meet = num(r, "meetGreetType") == 1 ? MEET_DRIVER_FEE : 0;
		return map("basicFare", round(basic), "bookingFee", 0.0, "etaFare", round(basic + airport + meet), "airportFee", airport,
				"rushHourFee", 0.0, "techFee", 0.0, "tax", 0.0, "meetDriverFee", meet, "tip", 0.0, "currencyISO", CURRENCY);
	}

	/** The settings of one of the fleet's vehicle types; drivers' phones are not masked. */
	private static Object fleetInfo(String vehicleType) {
		Map<String, Object> v = VEHICLE_TYPES.get(vehicleType);
		return v == null ? map("code", 0) : map("ft", v.get("ft"), "iconOnMap", v.get("icmap"), "maskedPhoneNumber", list(""),
				"editDestination", true);
	}

	private Object promotion(SocketIOClient client, Object request) {
		Map<String, Object> promo = promos.get(String.valueOf(obj(request).get("promoCode")));
		return promo == null ? map("code", 2) : map("code", 1, "data", promo);
	}

	// ---- bookings ----

	private Object request(SocketIOClient client, Object request) throws ParseException {
		Map<String, Object> p = user(client), r = obj(request), req = obj(r.get("request"));
		String bookId = String.valueOf(seq.incrementAndGet()), time = pickUpTime(req);
		boolean now = "Now".equals(req.get("pickUpTime"));
		Map<String, Object> book = map("bookId", bookId, "userId", p.get("userId"), "request", req,
				"time", map("pickUpTime", time), "status", now ? "pending" : "pre", "reservation", !now,
				"fleetId", req.get("fleetId"), "bookFrom", r.get("bookFrom"), "currencyISO", CURRENCY, "currencySymbol", "$",
				"psgInfo", map("phone", p.get("phone")), "crossZone", true, "sameZone", true, "credit", true);
		bookings.put(bookId, book);
		return map("code", true, "bookId", bookId, "pickUpTime", time, "pickup", req.get("pickup"));
	}

	private List<Object> bookingsOf(Map<String, Object> p, boolean reservations) {
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> b : bookings.values()) {
			if (b.get("userId").equals(p.get("userId")) && reservations == Arrays.asList("pre", "confirmed").contains(b.get("status"))) {
				list.add(b);
			}
		}
		return list;
	}

	private Object listBooking(SocketIOClient client, Object request) {
		Map<String, Object> r = obj(request);
		List<Object> all = bookingsOf(user(client), Boolean.TRUE.equals(r.get("isReservation")));
		return page(all, num(r, "skip"), num(r, "limit"));
	}

	private Object cancelAmount(SocketIOClient client, Object request) {
		Map<String, Object> b = bookings.get(str(obj(request), "bookId"));
		boolean charge = b != null && b.containsKey("driver");
		return charge ? map("charge", true, "value", CANCEL_FEE, "currencyISO", CURRENCY) : map("charge", false);
	}

	private Object passengerCancel(SocketIOClient client, Object request) {
		String bookId = str(obj(request), "bookId");
		Map<String, Object> b = bookings.remove(bookId);
		if (b == null) {
			client.sendEvent("cancelResult", map("code", 0, "bookId", bookId));
			return null;
		}
		boolean charge = b.containsKey("driver");
		double total = charge ? CANCEL_FEE : 0;
		receipt(b, "Canceled by passenger", total, 0);
		client.sendEvent("cancelResult", map("code", 1, "bookId", bookId, "charge", charge, "total", total, "currencyISO", CURRENCY));
		return null;
	}

	private Object editNote(SocketIOClient client, Object request) {
		Map<String, Object> r = obj(request), b = bookings.get(str(r, "bookId"));
		if (b == null) return map("code", 0);
		obj(b.get("request")).put("note", r.get("note"));
		return map("code", 1);
	}

	private Object updateDestination(SocketIOClient client, Object request) {
		Map<String, Object> r = obj(request), b = bookings.get(str(r, "bookId"));
		if (b == null) return map("code", 0);
		Map<String, Object> destination = new LinkedHashMap<>(r);
		destination.remove("bookId");
		destination.remove("fleetId");
		obj(b.get("request")).put("destination", destination);
		return map("code", 1);
	}

	private Object passengerChat(SocketIOClient client, Object request) {
		Map<String, Object> r = obj(request), b = bookings.get(str(r, "bookId"));
		if (b != null) {
			chatOf(b).add(map("from", "passenger", "body", r.get("body"), "id", r.get("id")));
			client.sendEvent("ack", map("id", r.get("id")));
		}
		return null;
	}

	// ---- cards ----

	private Object saveCard(SocketIOClient client, Object request) {
		Map<String, Object> p = user(client), r = obj(request);
		String number = String.valueOf(r.get("cardNumber")).replaceAll("\\D", "");
		if (!luhn(number)) return map("returnCode", 421);
		if (!inFuture(str(r, "expiredDate"))) return map("returnCode", 422);
		if (!String.valueOf(r.get("cvv")).matches("\\d{3,4}")) return map("returnCode", 432);
		List<Map<String, Object>> list = cardsOf(p);
		Map<String, Object> card = null;
		for (Map<String, Object> c : list) {
			if (c.get("localToken").equals(r.get("localToken"))) card = c;
		}
		if (card == null) {
			int n = seq.incrementAndGet();
			card = map("_id", "card" + n, "localToken", "tok" + n, "crossToken", "", "type", 0, "defaultCard", false,
					"localFleetId", r.get("fleetId"));
			list.add(card);
		}
		card.put("cardHolder", r.get("cardHolder"));
		card.put("cardMask", "XXXX-XXXX-XXXX-" + number.substring(number.length() - 4));
		card.put("expiredDate", r.get("expiredDate"));
		card.put("postalCode", r.get("postalCode"));
		card.put("gateway", r.get("gateway"));
		card.put("cardType", number.startsWith("4") ? "Visa" : number.matches("5[1-5].*|2[2-7].*") ? "MasterCard"
				: number.matches("3[47].*") ? "American Express" : number.matches("6011.*|65.*") ? "Discover"
				: number.matches("35.*") ? "JCB" : number.matches("3[068].*") ? "Diners Club" : "Unknown");
		profileRevs.merge((String) p.get("userId"), 1, Integer::sum);
		return map("returnCode", 200, "response", card);
	}

	private Object setCardDefault(SocketIOClient client, Object request) {
		String id = str(obj(request), "cardId");
		for (Map<String, Object> c : cardsOf(user(client))) c.put("defaultCard", c.get("_id").equals(id));
		return map("code", 1);
	}

	private Object deleteCards(SocketIOClient client, Object request) {
		List<Map<String, Object>> list = cardsOf(user(client));
		for (Object o : (List<?>) obj(request).get("cards")) list.removeIf(c -> c.get("localToken").equals(obj(o).get("localToken")));
		return map("returnCode", 200);
	}

	// ---- inbox and receipts ----

	private Object listInbox(SocketIOClient client, Object request) {
		Map<String, Object> r = obj(request);
		return map("returnCode", 200, "response", page(new ArrayList<>(inboxOf(user(client))), num(r, "start"), num(r, "num")));
	}

	private Object readInbox(SocketIOClient client, Object request) {
		for (Map<String, Object> m : inboxOf(user(client))) {
			if (m.get("_id").equals(obj(request).get("_id"))) m.put("read", true);
		}
		return map("returnCode", 200);
	}

	private Object deleteInbox(SocketIOClient client, Object request) {
		List<?> ids = (List<?>) obj(request).get("ids");
		inboxOf(user(client)).removeIf(m -> ids.contains(m.get("_id")));
		return map("returnCode", 200);
	}

	private Object listReceipts(SocketIOClient client, Object request) {
		Map<String, Object> r = obj(request);
		return map("returnCode", 200, "response", page(new ArrayList<>(receiptsOf(user(client).get("userId"))), num(r, "skip"), num(r, "limit")));
	}

	private Object forceRating(SocketIOClient client, Object request) {
		List<Object> rates = new ArrayList<>();
		for (Map<String, Object> t : receiptsOf(user(client).get("userId"))) {
			if (t.get("rating") == null && !String.valueOf(t.get("paidBy")).matches("Canceled.*|No show|Incident")) rates.add(t);
		}
		return rates.isEmpty() ? map("code", 0) : map("code", 1, "data", rates);
	}

	private Object rating(SocketIOClient client, Object request) {
		Map<String, Object> r = obj(request);
		for (Map<String, Object> t : receiptsOf(user(client).get("userId"))) {
			if (t.get("bookId").equals(str(r, "bookId"))) t.put("rating", map("like", r.get("like"), "comment", r.get("comment")));
		}
		return map("code", 1);
	}

	/** The passenger's rating of a trip ({like, comment}), or null while none was sent. */
	public Object ratingOf(String bookId) {
		for (List<Map<String, Object>> list : receipts.values()) {
			for (Map<String, Object> t : list) if (bookId.equals(t.get("bookId"))) return t.get("rating");
		}
		return null;
	}

	/** A passenger who signed up before and filled in the profile; returns the userId. */
	public String addPassenger(String phone, String fleetId, String firstName, String lastName, String email) {
		String userId = "psg" + seq.incrementAndGet();
		passengers.put(userId, map("userId", userId, "fleetId", fleetId, "phone", phone, "firstName", firstName,
				"lastName", lastName, "email", email, "avatar", "", "tips", 0, "editedProfile", true));
		profileRevs.put(userId, 1);
		return userId;
	}

	/** A pending booking (pick-up now, cash) the passenger with this phone made elsewhere; returns the bookId. */
	public String addBooking(String phone, String pickupAddress, double lat, double lng) {
		Map<String, Object> p = passengers.values().stream().filter(q -> phone.equals(q.get("phone"))).findFirst().get();
		String bookId = String.valueOf(seq.incrementAndGet());
		Map<String, Object> req = map("pickup", map("address", pickupAddress, "geo", list(lng, lat)), "pickUpTime", "Now",
				"paymentType", 1, "tip", 0, "type", 0, "vehicleTypeRequest", "Sedan", "fleetId", p.get("fleetId"), "note", "");
		bookings.put(bookId, map("bookId", bookId, "userId", p.get("userId"), "request", req, "time", map("pickUpTime", gmt(new Date())),
				"status", "pending", "fleetId", p.get("fleetId"), "bookFrom", "Web", "currencyISO", CURRENCY, "currencySymbol", "$",
				"psgInfo", map("phone", phone), "crossZone", true, "sameZone", true, "credit", true));
		return bookId;
	}

	// ---- pushes: the driver's, the operator's and the server's events ----

	/** A driver of the fleet with a sedan, on the map at lat, lng. */
	public void addDriver(String userId, String firstName, String lastName, String phone, String plateNumber, double lat, double lng) {
		addDriver(userId, firstName, lastName, phone, plateNumber, lat, lng, "Sedan");
	}

	/** A driver of the fleet with a car of one of VEHICLE_TYPES, on the map at lat, lng. */
	public void addDriver(String userId, String firstName, String lastName, String phone, String plateNumber, double lat, double lng,
			String vehicleType) {
		drivers.put(userId, map("userId", userId, "firstName", firstName, "lastName", lastName, "phone", phone,
				"plateNumber", plateNumber, "vehicleType", vehicleType, "cur", list(lng, lat), "prev", list(lng, lat)));
	}

	/** The driver moves: f3 to the clients that subscribed to them. */
	public void moveDriver(String userId, double lat, double lng) {
		Map<String, Object> d = drivers.get(userId);
		d.put("prev", d.get("cur"));
		d.put("cur", list(lng, lat));
		for (UUID id : subscribers.getOrDefault(userId, Collections.emptySet())) {
			SocketIOClient c = io.getClient(id);
			if (c != null) c.sendEvent("f3", map("userId", userId, "lat", lat, "lon", lng));
		}
	}

	public void accept(String bookId, String driverUserId) {
		toPassenger(bookings.get(bookId), "accept", map("id", pushId("accept"), "info", assign(bookId, driverUserId, "booked")));
	}

	/** A driver takes a reservation; the app reminds the passenger paxAppAlert hours before the pick-up. */
	public void confirmed(String bookId, String driverUserId, double paxAppAlert) {
		toPassenger(bookings.get(bookId), "confirmed", map("id", pushId("confirmed"), "paxAppAlert", paxAppAlert,
				"info", assign(bookId, driverUserId, "confirmed")));
	}

	/** The driver of a confirmed reservation sets off for the pick-up. */
	public void startedTrip(String bookId) {
		Map<String, Object> b = bookings.get(bookId);
		b.put("status", "booked");
		toPassenger(b, "startedTrip", map("id", pushId("startedTrip"), "bookId", bookId));
	}

	/** Gives the booking to the driver with this status; returns the push's info. */
	private Map<String, Object> assign(String bookId, String driverUserId, String status) {
		Map<String, Object> b = bookings.get(bookId);
		b.put("driver", driverUserId);
		b.put("status", status);
		b.put("drvInfo", driverInfo(drivers.get(driverUserId)));
		return map("bookId", bookId, "status", status, "drvInfo", b.get("drvInfo"), "currencySymbol", "$", "currencyISO", CURRENCY);
	}

	public void arrive(String bookId) {
		Map<String, Object> b = bookings.get(bookId);
		b.put("status", "arrived");
		toPassenger(b, "arrive", map("id", pushId("arrive"), "bookId", bookId));
	}

	public void pickup(String bookId) {
		Map<String, Object> b = bookings.get(bookId);
		b.put("status", "engaged");
		toPassenger(b, "pickup", bookId);
	}

	/** Drops off at the booking's destination, or where the driver is when none was given. */
	public void drop(String bookId) {
		Map<String, Object> b = bookings.get(bookId), req = obj(b.get("request"));
		if (req.get("destination") == null) {
			List<?> cur = (List<?>) drivers.get(b.get("driver")).get("cur");
			req.put("destination", map("address", cur.get(1) + ", " + cur.get(0), "geo", cur));
		}
		b.put("status", "droppedOff");
		toPassenger(b, "drop", map("bookId", bookId, "destination", req.get("destination")));
	}

	/** Charges the fare from pick-up to destination, keeps the receipt and sends the ticket. */
	public void complete(String bookId) {
		Map<String, Object> b = bookings.remove(bookId), req = obj(b.get("request"));
		Map<String, Object> route = map("geoFrom", obj(req.get("pickup")).get("geo"),
				"geoTo", req.get("destination") == null ? null : obj(req.get("destination")).get("geo"),
				"bookType", req.get("type"), "duration", num(req, "hourly") * 60, "vehicleTypeRequest", req.get("vehicleTypeRequest"));
		double fare = (Double) eta(route).get("etaFare");
		double tip = round(fare * num(req, "tip") / 100);
		int paymentType = num(req, "paymentType");
		String paidBy = paymentType == 2 ? "Credit" : paymentType == 4 ? "Corporate card" : paymentType == 5 ? "Direct billing"
				: paymentType == 6 ? "Fleet card" : "Cash";
		Map<String, Object> ticket = receipt(b, paidBy, fare + tip, tip);
		toPassenger(b, "complete", map("id", pushId("complete"), "info", map("paymentBy", paymentType == 1 ? 1 : 0, "ticket", ticket)));
	}

	/** The lines of a booking's chat so far: {from: passenger|driver, body, id}. */
	public List<Map<String, Object>> chatLines(String bookId) {
		return chatOf(bookings.get(bookId));
	}

	/** The driver writes to the passenger. */
	public void chat(String bookId, String body) {
		Map<String, Object> b = bookings.get(bookId);
		String id = pushId("chat");
		chatOf(b).add(map("from", "driver", "body", body, "id", id));
		toPassenger(b, "chat", map("bookId", bookId, "body", body, "id", id));
	}

	public void noDriver(String bookId) {
		Map<String, Object> b = bookings.get(bookId);
		if ("pre".equals(b.get("status"))) b.put("status", "pending");
		toPassenger(b, "noDriver", map("id", pushId("noDriver"), "bookId", bookId));
	}

	/** Cancel by the driver, or by the operator when byOperator ("CC"). */
	public void cancel(String bookId, boolean byOperator) {
		cancel(bookId, byOperator, false);
	}

	/** The same, the driver charging the passenger the cancel fee when charge. */
	public void cancel(String bookId, boolean byOperator, boolean charge) {
		Map<String, Object> b = bookings.remove(bookId);
		Map<String, Object> info = receipt(b, byOperator ? "Canceled by CC" : "Canceled by driver", charge ? CANCEL_FEE : 0, 0);
		Map<String, Object> payload = new LinkedHashMap<>(info);
		payload.put("canceller", byOperator ? "CC" : "driver");
		payload.put("charge", charge);
		toPassenger(b, "cancel", map("id", pushId("cancel"), "info", payload));
	}

	/** The passenger did not come out: the booking ends with a "No show" receipt, of the cancel fee when charge. */
	public void noShow(String bookId, boolean charge) {
		Map<String, Object> b = bookings.remove(bookId);
		Map<String, Object> ticket = receipt(b, "No show", charge ? CANCEL_FEE : 0, 0);
		toPassenger(b, "noShow", map("id", pushId("noShow"), "bookId", bookId, "ticketDetail", ticket, "charge", charge));
	}

	/** The trip ends without payment (an accident, a breakdown...). */
	public void incident(String bookId) {
		Map<String, Object> b = bookings.remove(bookId);
		receipt(b, "Incident", 0, 0);
		toPassenger(b, "incident", map("id", pushId("incident"), "info", map("bookId", bookId)));
	}

	/** The driver changes the destination. */
	public void updateBDestination(String bookId, double lat, double lng, String address) {
		newDestination(bookId, "updateBDestination", lat, lng, address);
	}

	/** The dispatcher changes the destination. */
	public void updateDestinationMD(String bookId, double lat, double lng, String address) {
		newDestination(bookId, "updateDestinationMD", lat, lng, address);
	}

	private void newDestination(String bookId, String event, double lat, double lng, String address) {
		Map<String, Object> b = bookings.get(bookId), destination = map("address", address, "geo", list(lng, lat));
		obj(b.get("request")).put("destination", destination);
		toPassenger(b, event, map("bookId", bookId, "destination", destination));
	}

	/**
	 * The operator changes the pick-up time ("Now" or local "yyyy-MM-dd HH:mm", as the app sends it) and the note, each
	 * unless null; the passenger is told.
	 */
	public void editBooking(String bookId, String pickUpTime, String note) throws ParseException {
		edit(bookId, "editBooking", pickUpTime, note);
	}

	/** The same change of a reservation, which the app takes without telling the passenger. */
	public void updateBooking(String bookId, String pickUpTime, String note) throws ParseException {
		edit(bookId, "updateBooking", pickUpTime, note);
	}

	private void edit(String bookId, String event, String pickUpTime, String note) throws ParseException {
		Map<String, Object> b = bookings.get(bookId), req = obj(b.get("request"));
		if (pickUpTime != null) {
			req.put("pickUpTime", pickUpTime);
			b.put("time", map("pickUpTime", pickUpTime(req)));
		}
		if (note != null) req.put("note", note);
		toPassenger(b, event, map("id", pushId(event), "info", map("bookId", bookId,
				"dt", map("request", map("note", req.get("note")), "time", b.get("time")))));
	}

	/** The operator books a car now for the passenger with this phone; returns the bookId. */
	public String nb(String phone, String pickupAddress, double lat, double lng) {
		String bookId = addBooking(phone, pickupAddress, lat, lng);
		toPassenger(bookings.get(bookId), "nb", map("id", pushId("nb"), "info", bookings.get(bookId)));
		return bookId;
	}

	/** The passenger with this phone signed in on another device: this one is signed out. */
	public void duplicatedAccount(String phone) {
		send(passenger(phone).get("userId"), "duplicatedAccount", map());
	}

	/** The fleet stops serving app versions older than minRevSupport ("x.y.z"). */
	public void forceUpdate(String minRevSupport) {
		io.getBroadcastOperations().sendEvent("forceUpdate", map("minRevSupport", minRevSupport));
	}

	/** Ends the passenger's session; the app shows msg on its sign-in screen. */
	public void kickOut(String phone, String msg) {
		for (Map<String, Object> p : passengers.values()) {
			if (phone.equals(p.get("phone"))) send(p.get("userId"), "doAnything", msg == null ? map("action", "kickOut")
					: map("action", "kickOut", "code", msg));
		}
	}

	/** The next register of any passenger is answered with this message (returnCode 10). */
	public void serverMessage(String msg) {
		serverMessage = msg;
	}

	/** The next signed-in register reply carries these fields instead: returnCode 6 (maintenance), 7 (app too old), a newer currentRev... */
	public void nextRegister(Object... fields) {
		nextRegister = map(fields);
	}

	/** A new inbox message (HTML) for the passenger with this phone. */
	public void inbox(String phone, String content) {
		for (Map<String, Object> p : passengers.values()) {
			if (phone.equals(p.get("phone"))) {
				Map<String, Object> m = map("_id", pushId("inbox"), "content", content, "read", false);
				inboxOf(p).add(0, m);
				send(p.get("userId"), "newInbox", m);
			}
		}
	}

	/** How many inbox messages the passenger with this phone still has. */
	public int inboxCount(String phone) {
		return passengers.values().stream().filter(p -> phone.equals(p.get("phone"))).mapToInt(p -> inboxOf(p).size()).sum();
	}

	/** What the passenger with this phone asked for in each booking they made (rq's "request"). */
	public List<Map<String, Object>> requestsOf(String phone) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> b : bookings.values()) {
			if (phone.equals(obj(b.get("psgInfo")).get("phone"))) list.add(obj(b.get("request")));
		}
		return list;
	}

	/** A promo code of the fleet: type "Amount" or "Percent". */
	public void addPromo(String code, String type, double value) {
		promos.put(code, map("type", type, "value", value, "currencyISO", CURRENCY));
	}

	/** The SMS code last sent to this phone, as the passenger would read it. */
	public String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	/** The passenger record of a phone (test hook), or null. */
	public Map<String, Object> passenger(String phone) {
		for (Map<String, Object> p : passengers.values()) {
			if (phone.equals(p.get("phone"))) return p;
		}
		return null;
	}

	/** The cards stored for a phone's passenger (test hook). */
	public List<Map<String, Object>> cards(String phone) {
		return cardsOf(passenger(phone));
	}

	private void toPassenger(Map<String, Object> booking, String event, Object payload) {
		send(booking.get("userId"), event, payload);
	}

	private void send(Object userId, String event, Object payload) {
		for (Map.Entry<UUID, String> s : sessions.entrySet()) {
			SocketIOClient c = io.getClient(s.getKey());
			if (c != null && s.getValue().equals(userId)) c.sendEvent(event, payload);
		}
	}

	private String pushId(String event) {
		return event + "-" + seq.incrementAndGet();
	}

	// ---- helpers ----

	/** The receipt of an ended booking, kept among the passenger's receipts. */
	private Map<String, Object> receipt(Map<String, Object> b, String paidBy, double total, double tip) {
		Map<String, Object> req = obj(b.get("request"));
		Map<String, Object> d = b.get("driver") == null ? null : drivers.get(b.get("driver"));
		Map<String, Object> p = passengers.get(b.get("userId"));
		Map<String, Object> destination = obj(req.get("destination"));
		Map<String, Object> ticket = map("bookId", b.get("bookId"), "pickup", obj(req.get("pickup")).get("address"),
				"destination", destination == null ? null : destination.get("address"), "bookFrom", b.get("bookFrom"),
				"completedTime", gmt(new Date()), "timeZoneDestination", "GMT", "currencyISO", CURRENCY, "paidBy", paidBy,
				"total", round(total), "fare", round(total - tip), "subTotal", round(total - tip), "tip", tip, "promoAmount", 0.0,
				"airportSurcharge", 0.0, "techFee", 0.0, "heavyTraffic", 0.0, "tax", 0.0, "platform", "Android",
				"plateNumber", d == null ? "" : d.get("plateNumber"),
				"driverName", d == null ? "" : d.get("firstName") + " " + d.get("lastName"),
				"customerName", p.get("firstName") + " " + p.get("lastName"));
		receiptsOf(b.get("userId")).add(ticket);
		return ticket;
	}

	private static Map<String, Object> driverInfo(Map<String, Object> d) {
		if (d == null) return map();
		return map("userId", d.get("userId"), "firstName", d.get("firstName"), "lastName", d.get("lastName"),
				"phone", d.get("phone"), "plateNumber", d.get("plateNumber"), "vehicleType", d.get("vehicleType"), "liked", "0",
				"avatar", "", "vehicleAvatar", "", "vehicleMakeName", "", "vehicleModelName", "", "vhcId", "vhc-" + d.get("userId"));
	}

	private Map<String, Object> driver(Object userId) {
		return userId == null ? null : drivers.get(userId);
	}

	private Map<String, Object> user(SocketIOClient client) {
		return passengers.get(sessions.get(client.getSessionId()));
	}

	private List<Map<String, Object>> cardsOf(Map<String, Object> p) {
		return cards.computeIfAbsent((String) p.get("userId"), k -> new CopyOnWriteArrayList<>());
	}

	private List<Map<String, Object>> inboxOf(Map<String, Object> p) {
		return inboxes.computeIfAbsent((String) p.get("userId"), k -> new CopyOnWriteArrayList<>());
	}

	private List<Map<String, Object>> receiptsOf(Object userId) {
		return receipts.computeIfAbsent((String) userId, k -> new CopyOnWriteArrayList<>());
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> chatOf(Map<String, Object> b) {
		return (List<Map<String, Object>>) b.computeIfAbsent("chat", k -> new CopyOnWriteArrayList<>());
	}

	private static List<Object> page(List<?> all, int skip, int limit) {
		return new ArrayList<>(all.subList(Math.min(skip, all.size()), Math.min(skip + limit, all.size())));
	}

	/** Straight-line distance in km between two [lng, lat] points. */
	static double km(List<?> a, List<?> b) {
		double lat1 = Math.toRadians(((Number) a.get(1)).doubleValue()), lat2 = Math.toRadians(((Number) b.get(1)).doubleValue());
		double dLat = lat2 - lat1, dLng = Math.toRadians(((Number) b.get(0)).doubleValue() - ((Number) a.get(0)).doubleValue());
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371.0 * Math.asin(Math.sqrt(h));
	}

	static boolean luhn(String number) {
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int digit = number.charAt(number.length() - 1 - i) - '0';
			if (i % 2 == 1) digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
			sum += digit;
		}
		return number.length() >= 12 && number.length() <= 19 && sum % 10 == 0;
	}

	/** True for an "MM/YY" or "MM/YYYY" expiry that has not passed. */
	static boolean inFuture(String expiry) {
		if (expiry == null || !expiry.matches("\\d{1,2}/\\d{2}(\\d{2})?")) return false;
		String[] parts = expiry.split("/");
		int month = Integer.parseInt(parts[0]), year = Integer.parseInt(parts[1]);
		if (year < 100) year += 2000;
		java.util.Calendar now = java.util.Calendar.getInstance();
		return month >= 1 && month <= 12 && year * 12 + month >= now.get(java.util.Calendar.YEAR) * 12 + now.get(java.util.Calendar.MONTH) + 1;
	}

	private static Map<String, Object> vehicleType(String name, int no, String di) {
		return map("ty", name, "no", no, "gr", name, "ic", "", "is", "", "icmap", "", "displayName", name, "hr", true, "isShowMap", true,
				"destRequired", false, "actualFare", false, "ft", 1.0, "bNb", true, "bLb", true, "min", 1, "max", 12, "di", list(di));
	}

	/** The id a vehicle type's drivers are listed under in move's "drivers". */
	private static String diOf(Map<String, Object> vehicleType) {
		return (String) ((List<?>) vehicleType.get("di")).get(0);
	}

	/** A request's pick-up time in the server's form (GMT): now, or its local "yyyy-MM-dd HH:mm" in the pick-up's zone, else the device's. */
	static String pickUpTime(Map<String, Object> req) throws ParseException {
		if ("Now".equals(req.get("pickUpTime"))) return gmt(new Date());
		SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String zone = str(obj(req.get("pickup")), "timezone");
		local.setTimeZone(zone == null ? TimeZone.getDefault() : TimeZone.getTimeZone(zone));
		return gmt(local.parse(str(req, "pickUpTime")));
	}

	static String gmt(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(date);
	}

	static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> obj(Object o) {
		return (Map<String, Object>) o;
	}

	static String str(Map<String, Object> m, String key) {
		Object v = m.get(key);
		return v == null ? null : String.valueOf(v);
	}

	static int num(Map<String, Object> m, String key) {
		Object v = m.get(key);
		return v == null ? 0 : v instanceof Number ? ((Number) v).intValue() : (int) Double.parseDouble(String.valueOf(v));
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static List<Object> list(Object... items) {
		return new ArrayList<>(Arrays.asList(items));
	}
}
