/*
 * Runs a WISPr login in one blocking call. It follows probe redirects until a page holds a gateway
 * block, follows proxy notifications, posts the form to the LoginURL, polls pending replies, and
 * maps each outcome onto a LoggerResult code. Helpers open connections without auto-redirect, read
 * and disconnect each response, and pull fields out with regular expressions. Apart from the
 * mutable static PROBE_URL, all state is local to the call.
 */
package com.ixvorix.stvv.wispr.logger;

import android.content.Context;
import android.util.Log;

import com.ixvorix.stvv.wispr.util.WISPrConstants;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's WISPr 1.0 smart client. It probes a known page; a hotspot gateway answers instead
 * with its WISPAccessGatewayParam XML (after redirects, and maybe proxy notifications). The
 * client posts the credentials to the login URL, polls while the login is pending, and returns
 * the response code with the log-off URL and the reply message.
 */
public class WISPrLogger {
    /** The page probed; it answers "SUCCESS" when the device is already online. */
    public static String PROBE_URL = "http://partners.provider.example/online.php";
    private static final String USER_AGENT = "FanApp; v.1.0.0; WISPr";
    /**
     * Bounds each of the three loops (redirects, proxy notices, pending polls) to five rounds.
     */
    private static final int MAX_HOPS = 5;
    /**
     * DOTALL lets the block span lines, and the lazy match stops at the first closing tag.
     */
    private static final Pattern GATEWAY_PARAM = Pattern.compile(
            "<WISPAccessGatewayParam.*?</WISPAccessGatewayParam>", Pattern.DOTALL);

    public LoggerResult login(String username, String password, Context context) {
        try {
            String xml = null;
            String url = PROBE_URL;
            // Stops at the first page holding a gateway block, when no Location header follows, or
            // after five hops.
            for (int hop = 0; hop < MAX_HOPS && xml == null && url != null; hop++) {
                HttpURLConnection connection = open(url);
                String body = read(connection);
                // Only a 200 whose trimmed body is SUCCESS means the device is already online.
                // Gateway pages and redirects fall through.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK && "SUCCESS".equalsIgnoreCase(body.trim())) {
                    return new LoggerResult(WISPrConstants.ALREADY_CONNECTED, null, null);
                }
                xml = gatewayParam(body);
                String location = connection.getHeaderField("Location");
                // Resolves a relative Location against the current URL, so a path such as /login
                // keeps the current page's host.
                url = location == null ? null : new URL(new URL(url), location).toString();
            }
            // Each round waits the proxy's Delay and replaces xml with NextURL's block, or null if
            // it has none. A missing NextURL makes new URL throw, which ends in the internal-error
            // result.
            for (int i = 0; i < MAX_HOPS && xml != null
                    && WISPrConstants.WISPR_MESSAGE_TYPE_PROXY.equals(tag(xml, "MessageType")); i++) {
                pause(xml);
                xml = gatewayParam(read(open(tag(xml, "NextURL"))));
            }
            // Only an initial message with a LoginURL lets the login go on. Anything else,
            // including no block at all, is reported as no WISPr gateway.
            if (xml == null || !WISPrConstants.WISPR_MESSAGE_TYPE_INITIAL.equals(tag(xml, "MessageType"))
                    || tag(xml, "LoginURL") == null) {
                return new LoggerResult(WISPrConstants.WISPR_NOT_PRESENT, null, null);
            }
            // Read before the replies replace the page, so it is still at hand if polling gives
            // up.
            String abortUrl = tag(xml, "AbortLoginURL");
            // Each value is form-encoded, so an & or = in a password cannot split the fields.
            String reply = gatewayParam(read(post(tag(xml, "LoginURL"), "UserName=" + encode(username)
                    + "&Password=" + encode(password) + "&button=Login&FNAME=0&OriginatingServer=" + encode(PROBE_URL))));
            for (int i = 0; i < MAX_HOPS && reply != null
                    && WISPrConstants.WISPR_RESPONSE_CODE_AUTH_PENDING.equals(tag(reply, "ResponseCode")); i++) {
                pause(reply);
                reply = gatewayParam(read(open(tag(reply, "LoginResultsURL"))));
            }
            if (reply == null) {
                return new LoggerResult(WISPrConstants.WISPR_RESPONSE_CODE_INTERNAL_ERROR, null, null);
            }
            // Still pending after five polls: the abort URL is called when one was given, and the
            // login is reported as aborted.
            if (WISPrConstants.WISPR_RESPONSE_CODE_AUTH_PENDING.equals(tag(reply, "ResponseCode"))) {
                if (abortUrl != null) {
                    read(open(abortUrl));
                }
                return new LoggerResult(WISPrConstants.WISPR_RESPONSE_CODE_LOGIN_ABORTED, null, null);
            }
            // Passes the gateway's code through as sent; the log-off URL and message are null when
            // their tags are absent.
            return new LoggerResult(tag(reply, "ResponseCode"), tag(reply, "LogoffURL"), tag(reply, "ReplyMessage"));
        } catch (IOException | RuntimeException e) {
            Log.e("SC_FOR", "WISPrLogger.login: " + e.getMessage());
            return new LoggerResult(WISPrConstants.WISPR_RESPONSE_CODE_INTERNAL_ERROR, null, null);
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are followed by hand in login, so a gateway block on a redirect page is not
        // lost.
        connection.setInstanceFollowRedirects(false);
        connection.setConnectTimeout(10 * 1000);
        connection.setReadTimeout(10 * 1000);
        connection.setRequestProperty("User-Agent", USER_AGENT);
        return connection;
    }

    private static HttpURLConnection post(String url, String form) throws IOException {
        HttpURLConnection connection = open(url);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return connection;
    }

    private static String read(HttpURLConnection connection) throws IOException {
        // Codes of 400 and above use the error stream, which may be null; a null stream reads as
        // an empty body.
        InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
        try {
            return in == null ? "" : new String(readAll(in), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** The WISPAccessGatewayParam element of a page (often inside an HTML comment), or null. */
    private static String gatewayParam(String body) {
        Matcher matcher = GATEWAY_PARAM.matcher(body);
        return matcher.find() ? matcher.group() : null;
    }

    /** The text of the element with that name, or null. */
    private static String tag(String xml, String name) {
        Matcher matcher = Pattern.compile("<" + name + ">\\s*(.*?)\\s*</" + name + ">", Pattern.DOTALL).matcher(xml);
        // Only &amp; is unescaped, so a?x=1&amp;y=2 comes back as a?x=1&y=2.
        return matcher.find() ? matcher.group(1).replace("&amp;", "&") : null;
    }

    /** Waits the Delay (seconds) that a proxy or pending reply asks for. */
    private static void pause(String xml) {
        String delay = tag(xml, "Delay");
        try {
            // A Delay of "3" sleeps 3000 ms. A missing Delay sleeps 0, and a non-numeric one is
            // logged and skipped.
            Thread.sleep(delay == null ? 0 : Long.parseLong(delay) * 1000);
        } catch (InterruptedException | NumberFormatException e) {
            Log.e("SC_FOR", "WISPrLogger.pause: " + e.getMessage());
        }
    }

    private static String encode(String value) throws java.io.UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8");
    }
}
