/*
 * Base activity that sets up a context reference and a SessionManager on creation, forwards typed
 * JSON field reads to SFUtilsJson, and cancels REST requests tied to that context on destroy.
 * Subclasses must call super.onCreate before they use context or sessionManager, since both are
 * null until then. The shared ImageLoader singleton and the public displayImageOptions field are
 * available to subclasses.
 */
package com.zalrelin.football.league;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.zalrelin.football.league.helpers.SFRestClient;
import com.zalrelin.football.league.helpers.SFUtilsJson;
import com.zalrelin.football.league.helpers.SessionManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBase extends AppCompatActivity {

    Context context;
    SessionManager sessionManager;
    ImageLoader imageLoader = ImageLoader.getInstance();
    public DisplayImageOptions displayImageOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity itself serves as context, and that same reference is the key passed to
        // SFRestClient.cancel in onDestroy.
        context = this;
        sessionManager = new SessionManager(context);
    }

    /**
     * True only when the fragment is non-null, attached and visible, so callers can skip work on a
     * fragment that is detached or hidden.
     */
    public boolean ensureNonNulFragment(Fragment fragment){
        return fragment != null && fragment.isAdded() && fragment.isVisible();
    }

    /**
     * Each ensureNonNull helper delegates directly to the matching SFUtilsJson method and passes
     * its JSONException up unchanged.
     */
    public JSONObject ensureNonNullJObj(JSONObject rootJsonObject, String tag) throws JSONException {
       return SFUtilsJson.ensureNonNullJObj(rootJsonObject, tag);
    }


    public JSONArray ensureNonNullJArray(JSONObject rootJsonObject, String tag) throws JSONException {
        return SFUtilsJson.ensureNonNullJArray(rootJsonObject, tag);
    }


    public String ensureNonNullString(JSONObject rootJsonObject, String tag) throws JSONException {
        return SFUtilsJson.ensureNonNullString(rootJsonObject, tag);
    }

    public long ensureNonNullLong(JSONObject rootJsonObject, String tag) throws JSONException {
        return SFUtilsJson.ensureNonNullLong(rootJsonObject, tag);
    }
    public int ensureNonNullInt(JSONObject rootJsonObject, String tag) throws JSONException {
        return SFUtilsJson.ensureNonNullInt(rootJsonObject, tag);
    }
    public boolean ensureNonNullBool(JSONObject rootJsonObject, String tag) throws JSONException {
        return SFUtilsJson.ensureNonNullBool(rootJsonObject, tag);
    }

    public float ensureNonNullFloat(JSONObject rootJsonObject, String tag) throws JSONException {
        return SFUtilsJson.ensureNonNullFloat(rootJsonObject, tag);
    }

    @Override
    protected void onDestroy() {
        // Cancels REST requests made with this context before the superclass teardown runs.
        SFRestClient.cancel(context);
        super.onDestroy();
    }

}
