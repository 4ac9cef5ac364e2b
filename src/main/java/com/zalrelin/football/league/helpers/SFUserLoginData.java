/*
 * Logs a user in by scraping the web login form, then loads their account data, and reports the
 * outcome to the hosting Context through SFUserLoginDataIFace. The constructor starts StartLogin
 * at once. That task GETs the login page for cookies and hidden form tokens, then POSTs the
 * credentials. If the session is valid, it fetches bootstrap-dynamic and stores it in a file and
 * in SessionManager. On success, getStaticData then fetches bootstrap-static before the callback
 * fires. The token fields and the first GET response are shared state: ResenConfirm reuses them
 * when an unconfirmed account asks for another confirmation email.
 */
package com.zalrelin.football.league.helpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zalrelin.football.league.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SFUserLoginData {

    private Context context;
    private ProgressDialog progressDialog;
    private Connection.Response response;
    private SessionManager sessionManager;

    /**
     * Outcome flags written by the background task and read in onPostExecute. An empty
     * response_error means success, and success carries the string later handed to onSuccess.
     */
    private String response_error, state = "", csrfmiddlewaretoken = "", app = "", redirect_uri = "", success = "";

    private SFUserLoginDataIFace mCallback;

    private boolean showProgress;

    /**
     * Login begins as soon as the object is built, so callers create it only when they want an
     * immediate attempt; the results arrive through the Context's callback methods.
     */
    public SFUserLoginData(Context context, String email, String password, boolean showProgress) {
        this.context = context;
        this.sessionManager = new SessionManager(context);
        // The Context must implement SFUserLoginDataIFace, otherwise this cast throws
        // ClassCastException before any request is made.
        this.mCallback = (SFUserLoginDataIFace) context;
        this.showProgress = showProgress;

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Getting Credentials...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        if (showProgress)
            progressDialog.show();

        new StartLogin().execute(email, password);
    }

    /**
     * Runs only after a successful login. It saves the static payload to static.json and then
     * fires the final success or error callback, so the caller hears about the login only after
     * this step ends.
     */
    private void getStaticData() {

        RequestParams params = new RequestParams();

        SFRestClient.get("bootstrap-static", "", params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                response_error = "";
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Logger.log(response.toString());

                // A payload without "total-players" is treated as invalid and is not written to
                // disk.
                if (!response.has("total-players")) {
                    response_error = "Error";

                } else {
                    String jsonData = response.toString();
                    if (!SFUtils.writeToFile(context, jsonData, "static.json"))
                        response_error = "Unable to write File";
                }

                // Success is reported when this fetch produced no error, or when a static.json is
                // already on disk. A failed write still counts as success if an earlier copy
                // exists.
                if (response_error.isEmpty() || SFUtils.isFileExists(context, "static.json")) {
                    mCallback.onSuccess(success);
                } else {
                    mCallback.onFetchingDataError(SFRestClient.getGenericErrorMessage(statusCode));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                mCallback.onFetchingDataError(SFRestClient.getGenericErrorMessage(statusCode));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                mCallback.onFetchingDataError(SFRestClient.getGenericErrorMessage(statusCode));
            }

            // onFinish runs after either success or failure, so the dialog shown by the
            // constructor is dismissed here on the successful-login path.
            @Override
            public void onFinish() {
                progressDialog.dismiss();
                super.onFinish();
            }
        });
    }

    /**
     * Does the network login off the main thread and leaves its outcome in response_error, success
     * and the token fields. onPostExecute reads those fields to pick the next step.
     */
    private class StartLogin extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared before each run so onPostExecute does not see flags left over from an
            // earlier attempt.
            response_error = "";
            success = "";
        }

        @Override
        protected Void doInBackground(String... params) {

            try {
                response = Jsoup.connect(SFRestClient.SERVER_URL).timeout(10 * 1000)
                        .method(Connection.Method.GET)
                        .execute();

                // Only cookie names are logged here, not their values.
                for (Map.Entry<String, String> e : response.cookies().entrySet()) {
                    SFUtils.log(e.getKey());
                }

                Document document = Jsoup.parse(response.body());

                // Pulls the hidden form values needed by the login POST. When several inputs share
                // a name, the last one wins. Missing tokens stay as the empty string and are still
                // posted.
                Elements inputElements = document.getElementsByTag("input");
                for (Element element : inputElements) {

                    if (element.attributes().get("name").equalsIgnoreCase("csrfmiddlewaretoken")) {
                        csrfmiddlewaretoken = element.attributes().get("value");
                    } else if (element.attributes().get("name").equalsIgnoreCase("app")) {
                        app = element.attributes().get("value");
                    } else if (element.attributes().get("name").equalsIgnoreCase("redirect_uri")) {
                        redirect_uri = element.attributes().get("value");
                    }
                }

                // The cookies from the first GET go with the POST so the form token matches the
                // session that issued it. The email and password come from params[0] and
                // params[1].
                Connection.Response response1 = Jsoup.connect(SFRestClient.ACCOUNTS_URL + "accounts/login/").timeout(10 * 1000)
                        .cookies(response.cookies())
                        .data("csrfmiddlewaretoken", csrfmiddlewaretoken)
                        .data("login", params[0])
                        .data("password", params[1])
                        .data("app", app)
                        .data("redirect_uri", redirect_uri)
                        .method(Connection.Method.POST)
                        .execute();

                // A rejected login is detected from the final URL's query: any query containing
                // "fail" stops the task with the credentials error.
                if (response1.url().getQuery() != null) {
                    if (response1.url().getQuery().equals("state=fail&reason=credentials")) {
                        response_error = "Invalid email or password";
                        return null;
                    } else if (response1.url().getQuery().contains("fail")) {
                        response_error = "Invalid email or password";
                        return null;
                    }
                }

                SFUtils.log(":::::::::::::::::LOGIN RESPONSE COOKIES::::::::::::::::::");

                ArrayList<String> userCookies = new ArrayList<>();
                String userCSRF = "";

                // Each cookie is kept as a "name : value" string, the format
                // SessionManager.getUserCookies splits back apart. The csrftoken cookie is also
                // kept separately as userCSRF.
                for (Map.Entry<String, String> e : response1.cookies().entrySet()) {
                    if (e.getKey().equalsIgnoreCase("csrftoken")) {
                        userCSRF = e.getValue();
                    }

                    SFUtils.log(e.getKey());
                    userCookies.add(e.getKey() + " : " + e.getValue());

                    // An empty session cookie means the account has not been confirmed yet
                    if (e.getKey().equals("sessionid")) {
                        if (e.getValue().isEmpty()) {
                            response_error = "Verify";
                        }
                    }
                }

                // For an unconfirmed account, the login response page is parsed again to collect
                // state and fresh form tokens; these are what the resend request needs. With no
                // state field there is nothing to resend, so a plain alert is shown instead.
                if (response_error.equals("Verify")) {

                    Document document1 = Jsoup.parse(response1.body());

                    Elements inputElements1 = document1.getElementsByTag("input");
                    for (Element element : inputElements1) {

                        if (element.attributes().get("name").equalsIgnoreCase("state")) {
                            state = element.attributes().get("value");
                        } else if (element.attributes().get("name").equalsIgnoreCase("csrfmiddlewaretoken")) {
                            csrfmiddlewaretoken = element.attributes().get("value");
                        } else if (element.attributes().get("name").equalsIgnoreCase("app")) {
                            app = element.attributes().get("value");
                        } else if (element.attributes().get("name").equalsIgnoreCase("redirect_uri")) {
                            redirect_uri = element.attributes().get("value");
                        }
                    }

                    if (state.isEmpty()) {
                        response_error = "Verify alert";
                    }
                } else if (response1.url().toString().contains("reconfirm")) {
                    response_error = "Reconfirm";
                } else {

                    // Fetched with the logged-in session cookies. HTTP errors are ignored so the
                    // body is always read, and a non-JSON body ends in the JSONException branch
                    // below.
                    Connection.Response response2 = Jsoup.connect(SFRestClient.BASE_URL + "bootstrap-dynamic")
                            .timeout(10 * 1000)
                            .followRedirects(true)
                            .ignoreContentType(true)
                            .ignoreHttpErrors(true)
                            .cookies(response1.cookies())
                            .method(Connection.Method.GET)
                            .execute();

                    try {
                        JSONObject jsonObject = new JSONObject(response2.body());
                        // A null or absent "player" means the session did not yield a user, which
                        // is reported as a login failure.
                        if (jsonObject.has("player") && !jsonObject.isNull("player")) {
                            if (!SFUtils.writeToFile(context, jsonObject.toString(), "dynamic.json"))
                                response_error = "Unable to get player data";

                            // With an entry present, a full login session is stored. The next
                            // gameweek is derived as current plus one: current_event 5 gives 6.
                            if (jsonObject.has("entry") && !jsonObject.isNull("entry")) {

                                JSONObject currentPlayer = jsonObject.getJSONObject("player");
                                sessionManager.createLoginSession(params[0],
                                        params[1],
                                        currentPlayer.getString("id"),
                                        jsonObject.getJSONObject("entry").getString("id"),
                                        jsonObject.getJSONObject("entry").getString("id"),
                                        currentPlayer.getString("first_name"),
                                        currentPlayer.getString("last_name"),
                                        currentPlayer.getString("gender"),
                                        currentPlayer.getString("date_of_birth"),
                                        userCSRF,
                                        jsonObject.getJSONObject("entry").getString("name"),
                                        jsonObject.getJSONObject("entry").toString(),
                                        jsonObject.getJSONObject("entry").getInt("started_event"),
                                        jsonObject.getJSONObject("entry").getInt("current_event"),
                                        jsonObject.getJSONObject("entry").getInt("current_event") + 1,
                                        userCookies);
                            } else {
                                // No entry yet, so "select_squad" is reported as the success
                                // value. Only the cookies, email and password are saved, and the
                                // logged-in flag is not set.
                                success = "select_squad";

                                // Joined with the same separator createLoginSession uses, so
                                // getUserCookies can read this value too.
                                sessionManager.updateParticularField(SessionManager.USER_COOKIES, TextUtils.join("\u201a\u2017\u201a",userCookies));
                                sessionManager.updateParticularField(SessionManager.USER_EMAIL, params[0]);
                                sessionManager.updateParticularField(SessionManager.USER_PASSWORD, params[1]);
                            }

                        } else {
                            response_error = "Unable to login";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        response_error = "Unable to get user data";
                    }

                }

            } catch (IOException e) {
                e.printStackTrace();
                response_error = "Unable to login";
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // On success the progress dialog stays up, because getStaticData dismisses it when its
            // own request finishes. Every error path dismisses it here before any dialog or
            // callback.
            if (response_error.isEmpty()) {
                getStaticData();
            } else {
                progressDialog.dismiss();
                if (response_error.equals("Verify")) {
                    showVerifyDialog(state, csrfmiddlewaretoken, app, redirect_uri);
                } else if (response_error.equals("Verify alert")) {
                    showDialog();
                } else if (response_error.equalsIgnoreCase("Reconfirm")) {
                    showTemporaryErrorDialog();
                } else {
                    mCallback.onErrorLogin(response_error);
                }
            }
        }
    }

    /**
     * Shown when the account is unconfirmed but the page offered no state value, so no resend can
     * be offered.
     */
    private void showDialog() {
        SFDialogsHelper.showErrorDialog(context, "Unconfirmed Account", "You're trying to login using an unconfirmed account, you need to confirm the email address for the account using the link in the email sent to you when you registered\nYou've been sent 2 confirmation emails in the last 24 hours, please check your spam folders in case the email has been moved from your Inbox. If you still cannot find the confirmation email then please wait until you can resend again or contact support for help.");
    }

    /**
     * The positive button opens the site in a browser through an ACTION_VIEW intent. Dismiss does
     * nothing.
     */
    private void showTemporaryErrorDialog() {
        SFDialogsHelper.showCallbackDialog(context, "Re-Confirm Account", "Temporary Problem, Please login from your browser on\n\n https://fantasy.premierleague.com\n\n to reconfirm your account & login back to app. We are sorry for inconvenience.", "Open Browser", "Dismiss", new SFDialogsHelper.SFSimpleCallbackIFace() {
            @Override
            public void onPositiveButtonClicked() {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://fantasy.premierleague.com"));
                context.startActivity(i);
            }

            @Override
            public void onNegativeButtonClicked() {

            }
        });
    }

    /**
     * The captured tokens are passed in a fixed order, state first then csrfmiddlewaretoken, app
     * and redirect_uri, which ResenConfirm reads back by position.
     */
    private void showVerifyDialog(final String state, final String csrfmiddlewaretoken, final String app, final String redirect_uri) {
        SFDialogsHelper.showCallbackDialog(context, "Unconfirmed Account", "You're trying to login using an unconfirmed account, you need to confirm the email address for the account using the link in the email sent to you when you registered\nIf you don't seem to have received an email, please check your spam / trash folders. If you still can't see it you can request another confirmation email by using the button below.", "Resend", "Cancel", new SFDialogsHelper.SFSimpleCallbackIFace() {
            @Override
            public void onPositiveButtonClicked() {
                new ResenConfirm().execute(state, csrfmiddlewaretoken, app, redirect_uri);
            }

            @Override
            public void onNegativeButtonClicked() {

            }
        });
    }

    /**
     * POSTs a request for another confirmation email and reports the result only as a toast; the
     * login callbacks are never called.
     */
    private class ResenConfirm extends AsyncTask<String, Void, String> {

        /**
         * Shadows the outer response_error, so a resend failure does not change the login outcome.
         */
        String response_error;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Replaces the shared progressDialog field. The login dialog was already dismissed in
            // StartLogin.onPostExecute before the verify dialog appeared.
            progressDialog = new ProgressDialog(context);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(context.getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            if (showProgress)
                progressDialog.show();
            response_error = "";
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Reuses the cookies from the first GET stored in the response field. This works
                // because ResenConfirm can start only after StartLogin has run. Note params[1] is
                // the CSRF token and params[0] is the state.
                Connection.Response response1 = Jsoup.connect(SFRestClient.ACCOUNTS_URL + "accounts/confirm-resend/")
                        .timeout(10000)
                        .followRedirects(true)
                        .ignoreContentType(true)
                        .ignoreHttpErrors(true)
                        .cookies(response.cookies())
                        .data("csrfmiddlewaretoken", params[1])
                        .data("state", params[0])
                        .data("app", params[2])
                        .data("redirect_uri", params[3])
                        .referrer("https://users.premierleague.com/accounts/login/")
                        .method(Connection.Method.POST)
                        .execute();


                SFUtils.log(response1.body());

            } catch (IOException | IllegalArgumentException e) {
                e.printStackTrace();
                response_error = context.getString(R.string.unable_to_read);
            }

            // The return value is unused; onPostExecute decides only from response_error.
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            if (!response_error.isEmpty())
                SFUtils.showToast(context, response_error);
            else
                SFUtils.showToast(context, "activation e-mail sent successfully");

            progressDialog.dismiss();
        }
    }

    /**
     * onSuccess receives either an empty string or "select_squad".
     */
    public interface SFUserLoginDataIFace {
        void onSuccess(String success);

        void onErrorLogin(String message);

        void onFetchingDataError(String message);
    }
}
