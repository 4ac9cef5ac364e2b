/*
 * Stores login session data as key/value pairs in a private SharedPreferences file.
 * SFUserLoginData writes a full session through createLoginSession, or single fields through
 * updateParticularField. Readers use the typed getters, getUserDetails, getUserCookies and
 * isLoggedIn. One Editor made in the constructor is shared by every write, and each write method
 * commits at once. Cookies are kept as one string of "name : value" entries joined by a fixed
 * separator string.
 */
package com.zalrelin.football.league.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SessionManager {
    private static final String PREF_NAME = "FLMCredentials";
    private static final String IS_LOGIN = "IsUserLoggedIn";

    private static final String PROPERTY_REG_ID = "registration_id";

    /**
     * Public key names, passed to the typed getters and updaters to read or change one stored
     * value.
     */
    public static final String USER_EMAIL = "userEmail";
    public static final String USER_PASSWORD = "userPassword";
    public static final String PLAYER_ID = "playerId";
    public static final String ENTRY_ID = "entryId";
    public static final String EVENT_ID = "eventId";
    public static final String USER_FIRST_NAME = "userFirstName";
    public static final String USER_LAST_NAME = "userlastName";
    public static final String USER_GENDER = "userGender";
    public static final String USER_DOB = "userDOB";
    public static final String USER_COOKIES = "userCookies";
    public static final String USER_CSRF_TOKEN = "userCSRFToken";
    public static final String ENTRY_JSON = "entryJson";
    public static final String TEAM_NAME = "teamName";
    public static final String JOINED_GAMEWEEK = "joinedGameWeek";
    public static final String CURRENT_GAMEWEEK = "currentGameWeek";
    public static final String NEXT_GAMEWEEK = "nextGameWeek";
    public static final String _RATE_DIALOG = "_rate_dialog";


    private SharedPreferences pref;
    /**
     * Created once and reused, so pending puts from any method are saved by the next commit.
     */
    private SharedPreferences.Editor editor;
    private int PRIVATE_MODE = Context.MODE_PRIVATE;
    // Constructor
    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * Writes every session field and sets the logged-in flag in one commit. Cookies are joined
     * with the separator that getUserCookies splits on.
     */
    void createLoginSession(String user_email,
                            String user_password,
                            String player_id,
                            String entryId,
                            String event_id,
                            String user_fname,
                            String user_lname,
                            String user_gender,
                            String user_dob,
                            String user_csrf_token,
                            String team_name,
                            String entry_json,
                            int joinedGameWeek,
                            int currentGameWeek,
                            int nextGameWeek,
                            ArrayList<String> user_cookies){
        editor.putBoolean(IS_LOGIN, true);
        editor.putString(USER_EMAIL, user_email);
        editor.putString(USER_PASSWORD, user_password);
        editor.putString(PLAYER_ID, player_id);
        editor.putString(ENTRY_ID, entryId);
        editor.putString(EVENT_ID, event_id);
        editor.putString(USER_FIRST_NAME, user_fname);
        editor.putString(USER_LAST_NAME, user_lname);
        editor.putString(USER_GENDER, user_gender);
        editor.putString(USER_DOB, user_dob);
        editor.putString(USER_CSRF_TOKEN, user_csrf_token);
        editor.putString(TEAM_NAME, team_name);
        editor.putString(ENTRY_JSON, entry_json);
        editor.putInt(JOINED_GAMEWEEK, joinedGameWeek);
        editor.putInt(CURRENT_GAMEWEEK, currentGameWeek);
        editor.putInt(NEXT_GAMEWEEK, nextGameWeek);

        String[] cookieArray = user_cookies.toArray(new String[user_cookies.size()]);

        editor.putString(USER_COOKIES, TextUtils.join("\u201a\u2017\u201a",cookieArray));
        // commit changes
        editor.commit();
    }

    /**
     * Covers only some keys: entry id and the gameweek numbers are not included. A key that was
     * never stored maps to null.
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();

        user.put(USER_EMAIL, pref.getString(USER_EMAIL, null));
        user.put(USER_PASSWORD, pref.getString(USER_PASSWORD, null));
        user.put(PLAYER_ID, pref.getString(PLAYER_ID, null));
        user.put(EVENT_ID, pref.getString(EVENT_ID, null));
        user.put(USER_FIRST_NAME, pref.getString(USER_FIRST_NAME, null));
        user.put(USER_LAST_NAME, pref.getString(USER_LAST_NAME, null));
        user.put(USER_GENDER, pref.getString(USER_GENDER, null));
        user.put(USER_DOB, pref.getString(USER_DOB, null));
        user.put(USER_CSRF_TOKEN, pref.getString(USER_CSRF_TOKEN, null));
        user.put(TEAM_NAME, pref.getString(TEAM_NAME, null));
        user.put(ENTRY_JSON, pref.getString(ENTRY_JSON, null));
        user.put(USER_COOKIES, pref.getString(USER_COOKIES, null));

        // return user
        return user;
    }

    /**
     * Missing keys read as "", 0 or false, so callers cannot tell an unset field from a stored
     * default.
     */
    public String getParticularField(String field) {
        return pref.getString(field, "");
    }
    public int getParticularIntField(String field) {
        return pref.getInt(field, 0);
    }
    public boolean getParticularBooleanField(String field) {
        return pref.getBoolean(field, false);
    }


    /**
     * commit writes synchronously, so the value is on disk before the method returns.
     */
    public void updateParticularField(String field, String value) {
        editor.putString(field, value);
        editor.commit();
    }
    public void updateParticularIntField(String field, int value) {
        editor.putInt(field, value);
        editor.commit();
    }
    public void updateParticularBooleanField(String field, boolean value) {
        editor.putBoolean(field, value);
        editor.commit();
    }

    /**
     * Clears the whole preferences file, including keys not written at login such as _RATE_DIALOG.
     */
    public void logoutUser() {
        editor.clear();
        editor.commit();
    }

    /**
     * Reverses the stored format. For example, "sessionid : abc" gives sessionid mapped to abc,
     * and an entry without " : " maps its name to "". An empty stored value gives an empty map.
     */
    public Map<String,String> getUserCookies() {

        ArrayList<String> cookieList = new ArrayList<>(Arrays.asList(TextUtils.split(pref.getString(SessionManager.USER_COOKIES, ""),"\u201a\u2017\u201a")));
        Map<String,String> cookies = new HashMap<>();

        for (int i = 0; i < cookieList.size(); i++) {
            // Only the first two parts are kept, so a value that itself contains " : " is cut at
            // that point.
            String[] nameAndValue = cookieList.get(i).split(" : ");
            cookies.put(nameAndValue[0],nameAndValue.length > 1 ? nameAndValue[1] : "");
        }
        return cookies;
    }

    // Check for login
    public boolean isLoggedIn() {
        // True only after createLoginSession or an explicit boolean update. The select-squad path
        // saves cookies without setting this flag.
        return pref.getBoolean(IS_LOGIN, false);
    }
}
