/*
 * Wraps one shared asynchronous HTTP client for all server calls. get and post set headers and
 * timeouts on that client, then send to BASE_URL plus a relative path built from the constants and
 * helpers here. Results arrive through the caller's response handler. Other helpers build full
 * image URLs for player photos, shirts, badges and flags, and map an HTTP status code to a message
 * for the user.
 */
package com.zalrelin.football.league.helpers;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

import java.util.Map;

public class SFRestClient {

    // System property "league.server" (e.g. "http://127.0.0.1:18765") points the app at a stand-in
    // server: the game root becomes <property>/game/ and the accounts root <property>/users/.
    // Without it the real roots are used.
    private static final String SERVER_PROPERTY = System.getProperty("league.server");
    public static final String SERVER_URL = SERVER_PROPERTY == null ? "https://fantasy.premierleague.com/" : SERVER_PROPERTY + "/game/";
    public static final String ACCOUNTS_URL = SERVER_PROPERTY == null ? "https://users.premierleague.com/" : SERVER_PROPERTY + "/users/";
    /**
     * getAbsoluteUrl appends every relative path below to this root.
     */
    public static final String BASE_URL = SERVER_URL + "drf/";
    public static final String GET_STATIC_DATA = "bootstrap-static";
    public final static String GET_DYNAMIC_DATA = "bootstrap-dynamic";
    public final static String GET_USER_ENTRY = "entry/";
    public final static String GET_USER_TEAM = "my-team/";
    public final static String SUBMIT_SQUAD = "squad-selection/";
    public final static String GET_ELEMENT_SUMMARY = "element-summary/";
    public final static String UPDATE_TEAM_NAME = "entry-details/";
    public final static String GET_TRANSFER_TEAM = "transfers";
    public final static String ADD_REMOVE_WATCHLIST = "watchlist/element/";
    public final static String GET_DREAM_TEAM = "dream-team";
    /**
     * Ends with the query key, so the caller appends the event number, as in "fixtures/?event=7".
     */
    public final static String GET_FIXTURES = "fixtures/?event=";

    /**
     * Fixed; the league.server property does not change it.
     */
    public static final String SHARE_URL = "https://fantasy.premierleague.com/share/index/";
    /**
     * A single client serves every request, so its headers, redirect and timeout settings are
     * shared and values set by one call stay in place for the next.
     */
    private static AsyncHttpClient client = new AsyncHttpClient() {
        @Override
        protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
            // Each request keeps its own attributes (its connection among them) over the shared
            // context, so two requests at once, such as the team and transfers reloads after a
            // transfer, don't read each other's released connection.
            return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
        }
    };

    public static String AD_UNIT_ID = "YOUR_AD_UNIT_ID";

    /**
     * header and params must be non-null because both are read before sending; the response
     * handler is called later, when the request completes.
     */
    public static void post(String url, Map<String, String> header, final String request_type, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        Logger.log(getAbsoluteUrl(url) + "?" + params.toString());
        if (header.size() > 0) {
            // addHeader stores each pair on the shared client, so these headers also go out with
            // later requests, GETs included.
            for (Map.Entry<String, String> entry : header.entrySet()) {
                client.addHeader(entry.getKey(), entry.getValue());
            }
        }
        client.setEnableRedirects(true);
        // Up to 4 retries with 5000 ms between them, then a 20 s connect timeout and a 60 s
        // response timeout.
        client.setMaxRetriesAndTimeout(4, 5000);
        client.setConnectTimeout(20 * 1000);
        client.setTimeout(60 * 1000);
        // Every post carries this Referer, whatever its path.
        client.addHeader("Referer", "https://fantasy.premierleague.com/a/squad/transfers");
        // Matched case-insensitively, so "DELETE" or "delete" sends an HTTP DELETE with params,
        // and any other value sends a POST.
        if (request_type.equalsIgnoreCase("Delete")) {
            client.delete(getAbsoluteUrl(url), params, responseHandler);
        } else {
            client.post(getAbsoluteUrl(url), params, responseHandler);
        }
    }

    /**
     * header is a raw Cookie value; an empty string adds none, but a Cookie set by an earlier call
     * stays on the client.
     */
    public static void get(String url, String header, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        Logger.log(getAbsoluteUrl(url) + "?" + params.toString());
        if (!header.isEmpty()) {
            client.addHeader("Cookie", header);
        }
        client.setEnableRedirects(true);
        client.setMaxRetriesAndTimeout(4, 5000);
        client.setConnectTimeout(20 * 1000);
        client.setTimeout(60 * 1000);
        client.get(getAbsoluteUrl(url), params, responseHandler);
    }

    /**
     * Cancels the requests registered under this context, interrupting those already running.
     */
    public static void cancel(Context context) {
        client.cancelRequests(context, true);
    }

    /**
     * Cancels every pending request of the shared client, with interruption.
     */
    public static void cancel() {
        client.cancelAllRequests(true);
    }

    /**
     * Example: player_id "123" and week 5 give "entry/123/event/5/picks", relative to BASE_URL.
     */
    public static String getPickUrl(String player_id, int week) {
        return "entry/" + player_id + "/event/" + String.valueOf(week) + "/picks";
    }

    /**
     * Week 3 gives "event/3/live".
     */
    public static String getWeekLiveUrl(int week) {
        return "event/" + String.valueOf(week) + "/live";
    }

    /**
     * Plain concatenation onto a root that ends in a slash, so relative paths must not start with
     * another slash.
     */
    private static String getAbsoluteUrl(String relativeUrl) {
        return BASE_URL + relativeUrl;
    }

    /**
     * Returns a full URL rather than a relative path, with the code placed between the p prefix
     * and .png.
     */
    public static String getPlayerImage(String code) {
        return "https://platform-static-files.s3.amazonaws.com/premierleague/photos/players/110x140/p" + code + ".png";
    }

    /**
     * Secondary shirts add _1 before the size suffix, so team code 3 gives shirt_3-66.png for the
     * primary shirt or shirt_3_1-66.png for the other.
     */
    public static String getPlayerShirt(String team_code, boolean isPrimaryShirt) {
        return "https://ismdj.scdn5.secure.raxcdn.com/static/libsass/plfpl/dist/img/shirts/shirt_" + team_code + (isPrimaryShirt ? "" : "_1") + "-66.png";
    }

    /**
     * The badge file name is t followed by the team code.
     */
    public static String getTeamBadge(String team_code) {
        return "http://platform-static-files.s3.amazonaws.com/premierleague/badges/t" + team_code + ".png";
    }

    public static String getFlag(String country_code) {
        return "https://ismdj.scdn5.secure.raxcdn.com/static/img/flags/" + country_code + ".gif";
    }

    /**
     * Picks a message by range, then by exact code within the 4xx and 5xx ranges. Examples: 0
     * gives the connectivity message, 302 the technical issues one and 404 the not found one.
     * Codes 201 to 299, 402 and 502 match no branch or case and return an empty string.
     */
    public static String getGenericErrorMessage(int httpStatusCode) {
        String errorMessage = "";
        if (httpStatusCode < 200) {
            errorMessage = "No connectivity, please retry later.";
        } else if (httpStatusCode == 200) {
            errorMessage = "Oops! Something went wrong!";
        } else if (httpStatusCode >= 300 && httpStatusCode < 400) {
            errorMessage = "We're experiencing technical issues, please retry later.";
        } else if (httpStatusCode >= 400 && httpStatusCode < 500) {
            switch (httpStatusCode) {
                case 400:
                    errorMessage = "Bad request.";
                    break;
                case 401:
                    errorMessage = "Authentication failure.";
                    break;
                case 403:
                    errorMessage = "The resource is forbidden.";
                    break;
                case 404:
                    errorMessage = "The resource was not found.";
                    break;
                case 405:
                    errorMessage = "Method not allowed.";
                    break;
                case 409:
                    errorMessage = "Conflict at server code.";
                    break;
                case 412:
                    errorMessage = "Precondition Failed.";
                    break;
                case 413:
                    errorMessage = "Request Entity Too Large.";
                    break;
            }
        } else if (httpStatusCode >= 500) {
            switch (httpStatusCode) {
                case 500:
                    errorMessage = "Internal Server Error.";
                    break;
                case 501:
                    errorMessage = "Not Implemented.";
                    break;
                case 503:
                    errorMessage = "Service Temporarily Unavailable.";
                    break;
            }
        }
        return errorMessage;
    }
}
