/*
 * Stand-in for Twitter's API as twitter4j calls it: OAuth 1.0a request and access tokens
 * (oauth/request_token, oauth/access_token) and posting a status (1.1/statuses/update.json).
 * Plain HTTP on port 80 at the address the hosts file gives twitter.example; test and start runs
 * point twitter4j there with its own settings (-Dtwitter4j.oauth.requestTokenURL,
 * -Dtwitter4j.oauth.accessTokenURL, -Dtwitter4j.restBaseURL in pom.xml's surefire argLine).
 * Tokens are issued and checked against the consumer key the request carries; signatures are not
 * checked. The sign-in page stays Twitter's: authorize plays the person's "Authorize app" on it and
 * gives the redirect to the app's callback with the verifier. Posted texts are kept for reading back.
 */
package twitter;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import maps.MapsServer;

public class TwitterServer {

    /** The test account that signs in. */
    public static final long USER_ID = 4242;
    public static final String SCREEN_NAME = "ann_lee";
    static final DateTimeFormatter CREATED_AT =
            DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
    static final Pattern HEADER_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    /** A token with its secret, the consumer it went to and, for a request token, the verifier. */
    static class Token {
        String consumerKey, secret, callback, verifier;
    }

    private final Map<String, Token> requestTokens = new ConcurrentHashMap<>();
    private final Map<String, Token> accessTokens = new ConcurrentHashMap<>();
    private final List<String> posted = new ArrayList<>();
    private HttpServer server;

    public TwitterServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("twitter.example"), 80), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The person's "Authorize app" on the sign-in page of the request token: the address the page
     * then sends the browser to, the app's callback with the token and a new verifier.
     */
    public String authorize(String requestToken) {
        Token token = requestTokens.get(requestToken);
        token.verifier = UUID.randomUUID().toString();
        return token.callback + (token.callback.contains("?") ? "&" : "?") + "oauth_token=" + requestToken
                + "&oauth_verifier=" + token.verifier;
    }

    /** The texts posted so far, oldest first. */
    public synchronized List<String> posted() {
        return new ArrayList<>(posted);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = MapsServer.query(exchange.getRequestURI().getRawQuery());
        p.putAll(MapsServer.query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth != null) {
            Matcher m = HEADER_PARAM.matcher(auth);
            while (m.find()) {
                p.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
            }
        }
        String consumerKey = p.get("oauth_consumer_key");
        String reply = null;
        String type = "text/html; charset=utf-8";
        switch (exchange.getRequestURI().getPath()) {
            case "/oauth/request_token":
                if (consumerKey != null && p.get("oauth_callback") != null) {
                    Token token = new Token();
                    token.consumerKey = consumerKey;
                    token.callback = p.get("oauth_callback");
                    reply = issue(requestTokens, token) + "&oauth_callback_confirmed=true";
                }
                break;
            case "/oauth/access_token":
                Token request = requestTokens.get(String.valueOf(p.get("oauth_token")));
                if (request != null && request.consumerKey.equals(consumerKey)
                        && request.verifier != null && request.verifier.equals(p.get("oauth_verifier"))) {
                    requestTokens.remove(p.get("oauth_token"));
                    Token token = new Token();
                    token.consumerKey = consumerKey;
                    reply = issue(accessTokens, token) + "&user_id=" + USER_ID + "&screen_name=" + SCREEN_NAME;
                }
                break;
            case "/1.1/statuses/update.json":
                Token access = accessTokens.get(String.valueOf(p.get("oauth_token")));
                if (access != null && access.consumerKey.equals(consumerKey) && p.get("status") != null) {
                    reply = new Gson().toJson(status(p.get("status")));
                    type = "application/json; charset=utf-8";
                }
                break;
        }
        int code = 200;
        if (reply == null) {
            code = 401;
            reply = "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}";
            type = "application/json; charset=utf-8";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String issue(Map<String, Token> tokens, Token token) {
        String key = UUID.randomUUID().toString();
        token.secret = UUID.randomUUID().toString();
        tokens.put(key, token);
        return "oauth_token=" + key + "&oauth_token_secret=" + token.secret;
    }

    private synchronized Map<String, Object> status(String text) {
        posted.add(text);
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", USER_ID);
        user.put("id_str", String.valueOf(USER_ID));
        user.put("screen_name", SCREEN_NAME);
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("id", posted.size());
        status.put("id_str", String.valueOf(posted.size()));
        status.put("text", text);
        status.put("created_at", CREATED_AT.format(ZonedDateTime.now(ZoneOffset.UTC)));
        status.put("user", user);
        return status;
    }
}
