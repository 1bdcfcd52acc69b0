/*
 * Stand-in for the club's server (every HttpUtilsLinks address), which can't be had here: a small
 * working replacement on 127.0.0.1 and a free port, on the JDK's HTTP server. It answers the
 * POST-JSON actions (key "a") the app sends from in-memory state seeded by stubs/data.json.
 * Payment (Stripe / iDEAL) is billing: it answers unpaid, always. Like the club's server it also
 * answers over TLS, with the self-signed certificate for 127.0.0.1 in stubs/stub.p12.
 */
package com.ixvorix.stvv.stub;

import com.ixvorix.stvv.utils.HttpUtilsLinks;
import com.ixvorix.stvv.wispr.logger.WISPrLogger;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class StubServer {
    /** The club's server, or a stub server started before (the fields keep what was set). */
    private static final String SERVER_BASE = "^(https://api\\.example/|http://127\\.0\\.0\\.1:\\d+/)";

    private static final char[] KEY_STORE_PASSWORD = "stubpass".toCharArray();

    private final HttpServer server;
    private final HttpsServer tlsServer;
    /** The state, as seeded from data.json and changed by the requests. */
    public final JSONObject state;
    /** Every request body received, in order. */
    public final List<JSONObject> requests = new ArrayList<>();
    private final Random random = new Random();
    private final long startedAt = System.currentTimeMillis();
    /** The id the next new customer gets. */
    private int nextCustomerId = 5000;

    private StubServer() throws Exception {
        state = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        tlsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(tls().context));
        tlsServer.createContext("/", this::handle);
        tlsServer.start();
    }

    /** The server's key and certificate, and a trust manager that trusts that certificate alone. */
    private static final class Tls {
        final SSLContext context;
        final X509TrustManager trust;

        Tls() throws Exception {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Paths.get("stubs/stub.p12"))) {
                keys.load(in, KEY_STORE_PASSWORD);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, KEY_STORE_PASSWORD);
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(keys);
            trust = (X509TrustManager) trustManagers.getTrustManagers()[0];
            context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        }
    }

    private static Tls tls;

    private static synchronized Tls tls() throws Exception {
        if (tls == null) {
            tls = new Tls();
        }
        return tls;
    }

    /**
     * Starts a server with fresh state and points every HttpUtilsLinks address of the club's
     * server at it.
     */
    public static StubServer start() throws Exception {
        useAndroidsUrlConnection();
        StubServer stub = new StubServer();
        for (Field field : HttpUtilsLinks.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.get(null) instanceof String) {
                field.set(null, ((String) field.get(null)).replaceFirst(SERVER_BASE, stub.base()));
            }
        }
        // The gateway answers only at its own path on this server, so the app's probe address is
        // repointed there; a real captive gateway intercepts whatever address the device asks for
        // until it is logged in.
        WISPrLogger.PROBE_URL = stub.base() + "hotspot/probe";
        return stub;
    }

    /**
     * Android's HttpURLConnection is OkHttp's; the host JVM's is not (it refuses, for one, a flush
     * after close, which Android ignores). The JVM takes one factory, once.
     */
    private static void useAndroidsUrlConnection() throws Exception {
        if (System.getProperty("stub.okhttp") == null) {
            // Its own trust manager: the host's default one (Robolectric installs Conscrypt) does
            // not know the stub's certificate.
            URL.setURLStreamHandlerFactory(new OkUrlFactory(new OkHttpClient.Builder()
                    .sslSocketFactory(tls().context.getSocketFactory(), tls().trust).build()));
            System.setProperty("stub.okhttp", "set");
        }
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The same server over TLS, as the club's image addresses are. */
    public String tlsBase() {
        return "https://127.0.0.1:" + tlsServer.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        tlsServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if ("GET".equals(exchange.getRequestMethod()) && exchange.getRequestURI().getPath().startsWith("/files/")) {
            serveFile(exchange, Paths.get("stubs", exchange.getRequestURI().getPath()));
            return;
        }
        if (exchange.getRequestURI().getPath().startsWith("/hotspot/")) {
            synchronized (this) {
                gateway(exchange);
            }
            return;
        }
        int status = 200;
        String answer;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject request = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            synchronized (this) {
                requests.add(request);
                JSONObject reply = answer(exchange.getRequestURI().getPath(), request.optString("a"), request);
                if (reply == null) {
                    status = 404;
                    answer = "{\"success\":false,\"error\":\"unknown action\"}";
                } else {
                    answer = reply.toString().replace("{base}", base()).replace("{tls}", tlsBase());
                }
            }
        } catch (JSONException e) {
            status = 400;
            answer = "{\"success\":false,\"error\":\"bad request\"}";
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, status, answer.getBytes(StandardCharsets.UTF_8));
    }

    private static void serveFile(HttpExchange exchange, java.nio.file.Path file) throws IOException {
        if (Files.isRegularFile(file)) {
            send(exchange, 200, Files.readAllBytes(file));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * @return the reply to the action at that path, or null when the server has no such action
     */
    private JSONObject answer(String path, String action, JSONObject r) throws JSONException {
        switch (path.replaceFirst("^/v2/", "") + ":" + action) {
            case "auth:crm_sro_login":
                return crmLogin(r);
            case "auth:crm_verify":
                return verify(r);
            case "customer:crm_get":
                return crmGet(r);
            case "customer:crm_create":
                return crmCreate(r);
            case "customer:create":
                return create(r);
            case "customer:associate_device":
                return associateDevice(r);
            case "sro:login":
            case "sro:associate":
                return sroLogin(r);
            case "radius:create":
                return radiusCreate(r);
            case "general:sources":
                return new JSONObject(state.getJSONObject("sources").toString()).put("success", true);
            case "general:background":
                return ok().put("change_timestamp", state.getJSONObject("background").getString("change_timestamp"))
                        .put("background_url", "{base}files/" + state.getJSONObject("background").getString("file"));
            case "app:extended_menu":
                return ok().put("menu", state.getJSONObject("menu"));
            case "version:check":
                return ok().put("version", state.getInt("app_version")).put("link", "{base}files/update.apk");
            case "customer:register_device":
                return registerDevice(r, "dev-" + (state.getJSONObject("devices").length() + 1));
            case "customer:update_device":
                return registerDevice(r, r.getString("device_id"));
            case "customer:updatelog":
                settings(r.getString("customer_id")).put("log", r.getString("log"));
                return ok();
            case "customer:notif":
                settings(r.getString("customer_id")).put("notif", r.getJSONArray("notif"));
                return ok();
            case "customer:updategcm":
                settings(r.getString("cid")).put("gcm", r.getString("gcm"));
                return ok();
            case "customer:update_profile":
                return updateProfile(r);
            case "schedule:schedule":
                return ok().put("data", schedule());
            case "tickets:ticket_sales_open":
                return ok().put("open", match(r.getString("match_id")).optBoolean("sales_open"));
            case "sro:get_webviews":
                return ok().put("ticketing_url", "{base}files/tickets.html?match=" + match(r.getString("match_id")).getString("match_id"));
            case "tickets:season_sales_open":
                return ok().put("open", state.getJSONObject("season_sales").getBoolean("open"))
                        .put("button_text", state.getJSONObject("season_sales").getString("button_text"));
            case "sro:get_season_webviews":
                return ok().put("season_url", "{base}files/tickets.html?season=" + r.getString("sro_id"));
            case "order:mobile_allow_purchase":
                return allowPurchase(r);
            case "tickets:ticket_order_details":
                return ticketOrder(order("order_guid", r.optString("order_guid")));
            case "tickets:ticket_paid_details":
                return ticketPaid(order("transaction_id", r.optString("transaction_id")));
            case "fanexperience:guess_the_attendance_check":
                return ok().put("data", guessCheck(r));
            case "fanexperience:guess_the_attendance_max":
                return ok().put("max_attendance", state.getInt("capacity"));
            case "fanexperience:guess_the_attendance":
                return guess(r);
            case "fanexperience:guess_the_attendance_history":
                return guessHistory(r.getString("customer_id"));
            case "motm:is_match_motm_open":
                return ok().put("result", match(r.getString("match_id")).optBoolean("motm_open"));
            case "motm:vote":
                return vote(r);
            case "motm:get_vote":
                return ok().put("motm_vote", voteOf(match(r.getString("match_id")), r.getString("customer_id")));
            case "motm:get_vote_and_motm":
                return ok().put("vote", voteOf(match(r.getString("match_id")), r.getString("customer_id")))
                        .put("motm", winner(match(r.getString("match_id"))));
            case "motm:get_vote_history":
                return ok().put("matches", voteHistory(r.getString("customer_id")));
            case "advertisement:event":
                String key = r.getString("ad_id") + ":" + r.getString("ad_event");
                state.getJSONObject("ad_events").put(key, state.getJSONObject("ad_events").optInt(key) + 1);
                return ok();
            case "feed:youtube":
                return ok().put("data", page(state.getJSONArray("videos"), r)).put("ads", state.getJSONArray("ads"));
            case "feed:videos":
                return ok().put("data", page(state.getJSONArray("tv_videos"), r));
            case "team:players":
                return ok().put("players", state.getJSONArray("players"));
            case "stripe:source_status":
                return ok().put("status", sourceStatus(r));
            case "tickets:ideal_payment":
            case "merchandise:ideal_payment":
            case "parking:ideal_payment":
                return pay(r, order("order_id", r.optString("order_id")));
            case "wallet:ideal_topup":
                return pay(r, topUp(r.optString("transaction_id")));
            case "stripe:capture_payment_intent":
                return fail("Payment not captured");
            case "order:cancel_order":
                return cancelOrder(order("order_id", r.optString("order_id")));
            case "stripe:get_ideal_banks":
                return ok().put("banks", state.getJSONArray("banks"));
            case "merchandise:order_details":
                return shopOrder(r.has("order_guid") ? "order_guid" : "order_id", r.optString(r.has("order_guid") ? "order_guid" : "order_id"));
            case "sro:balance":
                return state.getJSONObject("wallets").has(r.getString("card"))
                        ? ok().put("balance", state.getJSONObject("wallets").getDouble(r.getString("card"))) : fail("UnknownCard");
            case "wallet:wallet_webview":
                return ok().put("url", "{base}files/wallet.html?customer=" + r.getString("customer_id"));
            case "wallet:get_wallet_topup_order":
                JSONObject topUp = topUp(r.getString("topup_transaction_id"));
                return topUp == null ? fail("UnknownTopUp") : new JSONObject(topUp.toString()).put("success", true);
            case "coupon:get_coupon":
                JSONObject coupon = find(state.getJSONArray("coupons"), "code", r.getString("coupon"));
                return coupon == null ? fail("UnknownCoupon") : ok().put("data", coupon);
            case "wifi:valid_ssid":
                return ok().put("ssid", state.getJSONArray("ssids"));
            case "wifi:is_registered":
                return ok().put("is_registered", state.getJSONObject("wifi_devices").has(r.getString("device_id")));
            case "wifi:register":
                state.getJSONObject("wifi_devices").put(r.getString("device_id"), new JSONObject().put("ip", r.optString("ip"))
                        .put("macaddress", r.optString("macaddress")).put("ssid", r.optString("ssid")));
                return ok();
            case "customer:updatefive":
                settings(r.getString("cid")).put("five_ghz_ruser", r.getString("ruser"));
                return ok();
            case "notification:stats":
                state.getJSONArray("notification_stats").put(new JSONObject().put("notification_id", r.getString("notification_id"))
                        .put("device_id", r.optString("device_id")).put("stats", r.getJSONArray("stats")));
                return ok();
            default:
                return null;
        }
    }

    // ---- accounts ----

    public JSONObject account(String key, String value) throws JSONException {
        JSONArray accounts = state.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            if (value != null && value.equalsIgnoreCase(accounts.getJSONObject(i).optString(key, null))) {
                return accounts.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject newAccount(String email, String firstName, String lastName) throws JSONException {
        JSONObject account = new JSONObject().put("email", email).put("first_name", firstName)
                .put("last_name", lastName).put("customer_id", String.valueOf(nextCustomerId++));
        state.getJSONArray("accounts").put(account);
        return account;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("success", true);
    }

    private static JSONObject fail(String error) throws JSONException {
        return new JSONObject().put("success", false).put("error", error);
    }

    private JSONObject crmLogin(JSONObject r) throws JSONException {
        JSONObject account = account("email", r.optString("username"));
        if (account == null) {
            return fail("UserUnknown");
        }
        if (!account.optString("password").equals(r.optString("password"))) {
            return ok().put("authenticated", false).put("error", "WrongPassword");
        }
        if (!account.optBoolean("verified")) {
            return ok().put("authenticated", false).put("error", "ConfirmationRequired");
        }
        return ok().put("authenticated", true).put("customer_id", account.optString("customer_id", "false"));
    }

    private JSONObject verify(JSONObject r) throws JSONException {
        JSONObject account = account("email", r.optString("email"));
        if (account == null || !account.has("code") || !account.getString("code").equals(r.optString("code"))) {
            return fail("WrongCode");
        }
        account.remove("code");
        account.put("verified", true);
        return ok();
    }

    private JSONObject crmGet(JSONObject r) throws JSONException {
        JSONObject account = account("customer_id", r.optString("customer_id"));
        if (account == null) {
            return fail("UserUnknown");
        }
        JSONObject customer = new JSONObject().put("user_id", account.getString("customer_id"));
        for (String key : new String[]{"sro_crm_id", "first_name", "last_name", "email", "phone_prefix", "phone_raw",
                "city", "zip", "country"}) {
            customer.put(key, account.optString(key, null));
        }
        return ok().put("customer", customer);
    }

    private JSONObject crmCreate(JSONObject r) throws JSONException {
        String source = r.optString("source");
        JSONObject account = account("email", r.optString("email"));
        if ("APP".equals(source)) {
            if (account != null) {
                return fail("An account with this e-mail address already exists");
            }
            account = newAccount(r.getString("email"), r.optString("first_name"), r.optString("last_name"));
            // The customer the app had so far (the profile screen's) is linked to the new account.
            account.put("linked_customer", r.optString("customer_id")).put("password", r.optString("password")).put("verified", false)
                    .put("code", String.format("%06d", random.nextInt(1000000)));
            return ok().put("customer_id", account.getString("customer_id"));
        }
        if (account == null) {
            account = newAccount(r.getString("email"), r.optString("first_name"), r.optString("last_name"));
        }
        account.put("verified", true).put("source", source).put("social_id", "FB".equals(source) ? r.optString("fb_id") : r.optString("google_id"));
        return ok().put("customer_id", account.getString("customer_id")).put("stripe_customer_id", JSONObject.NULL);
    }

    private JSONObject create(JSONObject r) throws JSONException {
        JSONObject account = account("email", r.optString("email"));
        if (account == null) {
            account = newAccount(r.getString("email"), r.optString("name"), r.optString("lname"));
        }
        if (!account.has("customer_id")) {
            account.put("customer_id", String.valueOf(nextCustomerId++));
        }
        account.remove("crm_only");
        return new JSONObject().put("customer_id", account.getString("customer_id")).put("stripe_customer_id", account.opt("stripe_customer_id"));
    }

    private JSONObject associateDevice(JSONObject r) throws JSONException {
        JSONObject account = account("customer_id", r.optString("customer_id"));
        if (account == null) {
            return fail("UserUnknown");
        }
        account.put("device_id", r.optString("device_id"));
        return ok();
    }

    private JSONObject sroLogin(JSONObject r) throws JSONException {
        JSONObject account = account("email", r.optString("username"));
        if (account == null || !account.optString("password").equals(r.optString("password"))) {
            return fail("Login unsuccessful");
        }
        JSONObject contact = new JSONObject().put("contactID", account.optString("sro_crm_id"))
                .put("emailAddress", account.getString("email")).put("firstName", account.optString("first_name"))
                .put("lastName", account.optString("last_name")).put("cardNumber", account.optString("card"));
        JSONObject reply = ok().put("contact", contact);
        if ("associate".equals(r.optString("a"))) {
            account.put("associated_customer", r.optString("customer_id"));
        }
        if (account.has("customer_id") && !account.optBoolean("crm_only")) {
            reply.put("customer_id", account.getString("customer_id"));
        }
        return reply;
    }

    // ---- matches and tickets ----

    public JSONObject match(String matchId) throws JSONException {
        return require(state.getJSONArray("matches"), "match_id", matchId);
    }

    /** A match's kick-off, "days" from the server's start. */
    private long unixtime(JSONObject match) throws JSONException {
        return startedAt / 1000 + match.getLong("days") * 24 * 3600;
    }

    /** The matches, "days" from the server's start; played ones with their scores. */
    private JSONArray schedule() throws JSONException {
        JSONArray data = new JSONArray();
        JSONArray matches = state.getJSONArray("matches");
        for (int i = 0; i < matches.length(); i++) {
            JSONObject m = matches.getJSONObject(i);
            JSONObject item = new JSONObject().put("match_id", m.getString("match_id"))
                    .put("home_name", m.getString("home_name")).put("guest_name", m.getString("guest_name"))
                    .put("game_type", m.getString("game_type")).put("venue", m.getString("venue"))
                    .put("venue_city", m.getString("venue_city")).put("unixtime", String.valueOf(unixtime(m)))
                    .put("home_logo", "").put("guest_logo", "")
                    .put("finished", m.getString("score").isEmpty() ? "FUTURE" : "FINISHED")
                    .put("score", m.getString("score")).put("ticketing", m.optBoolean("ticketing") ? "Y" : "N");
            if (!m.getString("score").isEmpty()) {
                String[] ft = m.getString("score").split("-");
                String[] ht = m.getString("ht").split("-");
                item.put("ft_score_home", ft[0]).put("ft_score_away", ft[1]).put("ht_score_home", ht[0]).put("ht_score_away", ht[1]);
            }
            data.put(item);
        }
        return data;
    }

    private JSONObject order(String key, String value) throws JSONException {
        return find(state.getJSONArray("orders"), key, value);
    }

    private JSONObject allowPurchase(JSONObject r) throws JSONException {
        if ("-1".equals(r.optString("customer_id"))) {
            return ok().put("login_required", true).put("verified", false).put("message", "Log in to buy tickets");
        }
        JSONObject account = account("customer_id", r.optString("customer_id"));
        return ok().put("login_required", account == null).put("verified", account != null && account.optBoolean("verified"));
    }

    private JSONObject ticketOrder(JSONObject order) throws JSONException {
        if (order == null) {
            return fail("UnknownOrder");
        }
        return ok().put("order_guid", order.getString("order_guid")).put("match_id", order.getString("match_id"))
                .put("status", order.getString("status")).put("quantity", order.getInt("quantity"));
    }

    private JSONObject ticketPaid(JSONObject order) throws JSONException {
        if (order == null) {
            return ok().put("data", new JSONObject().put("order", "false"));
        }
        return ok().put("data", new JSONObject().put("order", new JSONObject().put("order_id", order.getString("order_id"))
                .put("status", order.getString("status")).put("amount", order.getDouble("amount"))));
    }

    /** The items from "from", at most "limit" of them. */
    private static JSONArray page(JSONArray items, JSONObject r) throws JSONException {
        JSONArray page = new JSONArray();
        int from = Integer.parseInt(r.getString("from"));
        for (int i = from; i < items.length() && i < from + Integer.parseInt(r.getString("limit")); i++) {
            page.put(items.get(i));
        }
        return page;
    }

    // ---- the stadium's hotspot gateway (a device; this stands in for it) ----

    /**
     * A WISPr 1.0 gateway: the probe is answered by the portal with its redirect XML until the
     * device logs in with a radius user that the server created; then the probe goes through.
     */
    private void gateway(HttpExchange exchange) throws IOException {
        try {
            JSONObject hotspot = state.getJSONObject("hotspot");
            String page;
            switch (exchange.getRequestURI().getPath()) {
                case "/hotspot/probe":
                    if (hotspot.getBoolean("online")) {
                        page = "SUCCESS";
                    } else if (hotspot.optBoolean("proxy")) {
                        page = wispr("Proxy", "<MessageType>110</MessageType><NextURL>" + base() + "hotspot/portal</NextURL>"
                                + "<ResponseCode>200</ResponseCode><Delay>0</Delay>");
                    } else if (hotspot.getBoolean("wispr")) {
                        exchange.getResponseHeaders().set("Location", base() + "hotspot/portal");
                        send(exchange, 302, portal().getBytes(StandardCharsets.UTF_8));
                        return;
                    } else {
                        page = "<html><body>Welcome to the stadium</body></html>";
                    }
                    break;
                case "/hotspot/portal":
                    page = portal();
                    break;
                case "/hotspot/login":
                    page = hotspotLogin(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                    break;
                case "/hotspot/result":
                    hotspot.put("online", hotspot.has("pending_user"));
                    page = wispr("AuthenticationPollReply", "<MessageType>140</MessageType><ResponseCode>"
                            + (hotspot.has("pending_user") ? "50</ResponseCode><LogoffURL>" + base() + "hotspot/logout</LogoffURL>" : "100</ResponseCode>"));
                    break;
                case "/hotspot/abort":
                    hotspot.remove("pending_user");
                    page = wispr("AbortLoginReply", "<MessageType>150</MessageType><ResponseCode>151</ResponseCode>");
                    break;
                case "/hotspot/logout":
                    hotspot.put("online", false);
                    page = wispr("LogoffReply", "<MessageType>130</MessageType><ResponseCode>150</ResponseCode>");
                    break;
                default:
                    send(exchange, 404, new byte[0]);
                    return;
            }
            send(exchange, 200, page.getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(exchange, 500, new byte[0]);
        }
    }

    private static String wispr(String element, String content) {
        return "<!--\n<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<WISPAccessGatewayParam xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
                + "<" + element + ">" + content + "</" + element + "></WISPAccessGatewayParam>\n-->";
    }

    private String portal() throws JSONException {
        return "<html><body>Stadium Wi-Fi\n" + wispr("Redirect", "<AccessProcedure>1.0</AccessProcedure>"
                + "<LocationName>" + state.getJSONObject("hotspot").getString("location") + "</LocationName>"
                + "<LoginURL>" + base() + "hotspot/login</LoginURL><AbortLoginURL>" + base() + "hotspot/abort</AbortLoginURL>"
                + "<MessageType>100</MessageType><ResponseCode>0</ResponseCode>") + "</body></html>";
    }

    private String hotspotLogin(String form) throws JSONException {
        java.util.Map<String, String> fields = new java.util.HashMap<>();
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(java.net.URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        // The name and password are checked against the accounts that radius:create gave a radius
        // user; a real gateway passes them to a RADIUS server instead.
        JSONObject account = account("ruser", fields.get("UserName"));
        if (account == null || !account.optString("radius_password").equals(fields.get("Password"))) {
            return wispr("AuthenticationReply", "<MessageType>120</MessageType><ResponseCode>100</ResponseCode>");
        }
        if (state.getJSONObject("hotspot").optBoolean("pending")) {
            state.getJSONObject("hotspot").put("pending_user", fields.get("UserName"));
            return wispr("AuthenticationReply", "<MessageType>120</MessageType><ResponseCode>201</ResponseCode>"
                    + "<LoginResultsURL>" + base() + "hotspot/result</LoginResultsURL><Delay>0</Delay>");
        }
        state.getJSONObject("hotspot").put("online", true);
        return wispr("AuthenticationReply", "<MessageType>120</MessageType><ResponseCode>50</ResponseCode>"
                + "<LogoffURL>" + base() + "hotspot/logout</LogoffURL>");
    }

    // ---- payments (billing: nothing is ever paid here) ----

    private static JSONObject find(JSONArray items, String key, String value) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).optString(key).equals(value)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    /** As find, for an item the request must name: an unknown one is a bad request. */
    private static JSONObject require(JSONArray items, String key, String value) throws JSONException {
        JSONObject item = find(items, key, value);
        if (item == null) {
            throw new JSONException("no " + key + " " + value);
        }
        return item;
    }

    private JSONObject topUp(String transactionId) throws JSONException {
        return find(state.getJSONArray("topups"), "topup_transaction_id", transactionId);
    }

    /** A source's status as the bank left it: pending or failed. An unknown one has failed. */
    private String sourceStatus(JSONObject r) throws JSONException {
        JSONObject source = state.getJSONObject("payment_sources").optJSONObject(r.getString("source"));
        if (source == null || !source.getString("client_secret").equals(r.optString("client_secret"))) {
            return "failed";
        }
        return source.getString("status");
    }

    /** Only a chargeable source pays; the stand-in's bank never makes one chargeable. */
    private JSONObject pay(JSONObject r, JSONObject order) throws JSONException {
        JSONObject source = state.getJSONObject("payment_sources").optJSONObject(r.optString("stripeSource"));
        if (order == null || source == null || !"chargeable".equals(source.getString("status"))) {
            return fail("Payment not received");
        }
        source.put("status", "consumed");
        order.put("status", "paid");
        return ok();
    }

    private JSONObject cancelOrder(JSONObject order) throws JSONException {
        if (order == null || "paid".equals(order.getString("status"))) {
            return fail("Order can not be cancelled");
        }
        order.put("status", "cancelled");
        return ok().put("cancelled", true);
    }

    private JSONObject shopOrder(String key, String value) throws JSONException {
        JSONObject order = find(state.getJSONArray("shop_orders"), key, value);
        return order == null ? fail("UnknownOrder") : new JSONObject(order.toString()).put("success", true);
    }

    // ---- fan games ----

    private static JSONObject votes(JSONObject match, String name) throws JSONException {
        if (!match.has(name)) {
            match.put(name, new JSONObject());
        }
        return match.getJSONObject(name);
    }

    private JSONObject guessCheck(JSONObject r) throws JSONException {
        String guess = votes(match(r.getString("match_id")), "guesses").optString(r.getString("customer_id"));
        return new JSONObject().put("attendance_guess", guess).put("allow_gta", guess.isEmpty());
    }

    private JSONObject guess(JSONObject r) throws JSONException {
        JSONObject guesses = votes(match(r.getString("match_id")), "guesses");
        if (guesses.has(r.getString("customer_id"))) {
            return fail("You already guessed the attendance of this match");
        }
        if (Integer.parseInt(r.getString("guess")) > state.getInt("capacity")) {
            return fail("The guess is above the capacity");
        }
        guesses.put(r.getString("customer_id"), r.getString("guess"));
        return ok();
    }

    /**
     * The live match (the one marked live; null when none is) and the history: that match first,
     * then the played ones, each with the customer's guess and, once played, the attendance and
     * the winner.
     */
    private JSONObject guessHistory(String customerId) throws JSONException {
        Object live = JSONObject.NULL;
        List<JSONObject> history = new ArrayList<>();
        JSONArray matches = state.getJSONArray("matches");
        for (int i = 0; i < matches.length(); i++) {
            JSONObject m = matches.getJSONObject(i);
            JSONObject status = new JSONObject();
            if (m.optBoolean("live")) {
                live = new JSONObject().put("match", new JSONObject().put("id", m.getString("match_id"))
                        .put("competition", m.getString("game_type")).put("home_team_short", m.getString("home_name"))
                        .put("away_team_short", m.getString("guest_name")));
            } else if (m.getString("score").isEmpty()) {
                continue;
            } else {
                attendanceWinner(m, status.put("attendance", m.optString("attendance")));
            }
            history.add(m.optBoolean("live") ? 0 : history.size(), new JSONObject().put("match", new JSONObject().put("id", m.getString("match_id"))
                    .put("home_team_short", m.getString("home_name")).put("guest_team_short", m.getString("guest_name"))
                    .put("game_type", m.getString("game_type")).put("unixtime", String.valueOf(unixtime(m)))
                    .put("venue", m.getString("venue")))
                    .put("attendance_guess", votes(m, "guesses").optString(customerId)).put("status", status));
        }
        return ok().put("live_match", live).put("history", new JSONArray(history));
    }

    /** The closest guess of a played match's attendance, with the name of who made it. */
    private void attendanceWinner(JSONObject match, JSONObject status) throws JSONException {
        if (match.optString("attendance").isEmpty()) {
            return;
        }
        int attendance = Integer.parseInt(match.getString("attendance"));
        JSONObject guesses = votes(match, "guesses");
        String best = null;
        for (java.util.Iterator<String> it = guesses.keys(); it.hasNext(); ) {
            String customer = it.next();
            if (best == null || Math.abs(guesses.getInt(customer) - attendance) < Math.abs(guesses.getInt(best) - attendance)) {
                best = customer;
            }
        }
        if (best != null) {
            JSONObject account = account("customer_id", best);
            status.put("winner_name", account == null ? best : account.optString("first_name") + " " + account.optString("last_name"))
                    .put("winner_guess", guesses.getString(best));
        }
    }

    private JSONObject player(String playerId) throws JSONException {
        return require(state.getJSONArray("players"), "player_id", playerId);
    }

    private JSONObject vote(JSONObject r) throws JSONException {
        JSONObject match = match(r.getString("match_id"));
        JSONObject votes = votes(match, "motm_votes");
        if (!match.optBoolean("motm_open") || votes.has(r.getString("customer_id"))) {
            return ok().put("result", "Vote refused");
        }
        player(r.getString("player_id"));
        votes.put(r.getString("customer_id"), r.getString("player_id"));
        return ok().put("result", "Vote Recorded");
    }

    /** The customer's vote in a match, or null. */
    private Object voteOf(JSONObject match, String customerId) throws JSONException {
        String playerId = votes(match, "motm_votes").optString(customerId, null);
        if (playerId == null) {
            return JSONObject.NULL;
        }
        return new JSONObject().put("player_id", playerId).put("player_name", player(playerId).getString("name"));
    }

    /** The player with the most votes, or null. */
    private Object winner(JSONObject match) throws JSONException {
        JSONObject votes = votes(match, "motm_votes");
        java.util.Map<String, Integer> counts = new java.util.HashMap<>();
        for (java.util.Iterator<String> it = votes.keys(); it.hasNext(); ) {
            counts.merge(votes.getString(it.next()), 1, Integer::sum);
        }
        String best = null;
        for (java.util.Map.Entry<String, Integer> e : counts.entrySet()) {
            if (best == null || e.getValue() > counts.get(best)) {
                best = e.getKey();
            }
        }
        if (best == null) {
            return JSONObject.NULL;
        }
        return new JSONObject().put("player_id", best).put("player_name", player(best).getString("name")).put("votes", counts.get(best));
    }

    /** Open matches first, then played ones with their man of the match. */
    private JSONObject voteHistory(String customerId) throws JSONException {
        JSONArray current = new JSONArray();
        JSONArray past = new JSONArray();
        JSONArray matches = state.getJSONArray("matches");
        for (int i = 0; i < matches.length(); i++) {
            JSONObject m = matches.getJSONObject(i);
            JSONObject inner = new JSONObject().put("id", m.getString("match_id")).put("home_team", m.getString("home_name"))
                    .put("away_team", m.getString("guest_name")).put("unixtime", unixtime(m));
            JSONObject item = new JSONObject().put("match", new JSONObject().put("match", inner))
                    .put("vote", voteOf(m, customerId));
            if (m.optBoolean("motm_open")) {
                current.put(item.put("allow_motm_vote", !votes(m, "motm_votes").has(customerId)));
            } else if (!m.getString("score").isEmpty()) {
                past.put(item.put("motm", winner(m)));
            }
        }
        return new JSONObject().put("current", current).put("past", past);
    }

    // ---- devices and settings ----

    private JSONObject registerDevice(JSONObject r, String deviceId) throws JSONException {
        JSONObject device = new JSONObject(r.toString());
        device.remove("a");
        state.getJSONObject("devices").put(deviceId, device);
        return ok().put("device_id", deviceId);
    }

    /** The settings the server keeps for a customer ("0" for none). */
    public JSONObject settings(String customerId) throws JSONException {
        if (!state.getJSONObject("settings").has(customerId)) {
            state.getJSONObject("settings").put(customerId, new JSONObject());
        }
        return state.getJSONObject("settings").getJSONObject(customerId);
    }

    private JSONObject updateProfile(JSONObject r) throws JSONException {
        JSONObject account = account("customer_id", r.optString("customer_id"));
        if (account == null) {
            return fail("UserUnknown");
        }
        for (String key : new String[]{"first_name", "last_name", "email", "phone_raw", "city", "zip", "country"}) {
            if (r.has(key)) {
                account.put(key, r.getString(key));
            }
        }
        return ok();
    }

    private JSONObject radiusCreate(JSONObject r) throws JSONException {
        JSONObject account = account("customer_id", r.optString("customer_id"));
        if (account == null) {
            return fail("UserUnknown");
        }
        String ruser = "r" + account.getString("customer_id");
        account.put("ruser", ruser).put("radius_password", r.optString("pass"));
        return ok().put("ruser", ruser);
    }
}
