/*
 * Base fragment that gives subclasses the hosting activity as a context, a SessionManager built on
 * it, the shared ImageLoader and the player-shirt display options, plus JSON field accessors. The
 * image loader is set in the constructor, but context, sessionManager and displayImageOptions are
 * only filled in onCreate, so subclasses must not use them earlier. onDestroy cancels SFRestClient
 * work for the same context before the normal teardown runs.
 */
package com.zalrelin.football.league.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.zalrelin.football.league.helpers.ImageOptions;
import com.zalrelin.football.league.helpers.SFRestClient;
import com.zalrelin.football.league.helpers.SFUtilsJson;
import com.zalrelin.football.league.helpers.SessionManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentBase extends Fragment {

	/**
	 * Holds getActivity() from onCreate and is null until then; sessionManager and the onDestroy
	 * cancel both depend on it.
	 */
	public Context context;
	public SessionManager sessionManager;
	public ImageLoader imageLoader;
	public DisplayImageOptions displayImageOptions;

	public FragmentBase() {
		// Taken from the ImageLoader singleton at construction, so it is usable even before
		// onCreate.
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = getActivity();
		sessionManager = new SessionManager(context);

		// Every subclass gets the player-shirt options by default.
		ImageOptions imageOptions = ImageOptions.getInstance();
		displayImageOptions = imageOptions.displayImageOptionsPlayerShirt();
	}


	/**
	 * Each ensureNonNull accessor passes its arguments unchanged to the matching SFUtilsJson
	 * method, so how a missing or null key is handled is decided there.
	 */
	public JSONObject ensureNonNullJObj(JSONObject rootJsonObject, String key) throws JSONException {
		return SFUtilsJson.ensureNonNullJObj(rootJsonObject, key);
	}
	public JSONArray ensureNonNullJArray(JSONObject rootJsonObject, String key) throws JSONException {
		return SFUtilsJson.ensureNonNullJArray(rootJsonObject, key);
	}

	public String ensureNonNullString(JSONObject rootJsonObject, String key) throws JSONException {
		return SFUtilsJson.ensureNonNullString(rootJsonObject, key);
	}

	public long ensureNonNullLong(JSONObject rootJsonObject, String key) throws JSONException {
		return SFUtilsJson.ensureNonNullLong(rootJsonObject, key);
	}

	public int ensureNonNullInt(JSONObject rootJsonObject, String key) throws JSONException {
		return SFUtilsJson.ensureNonNullInt(rootJsonObject, key);
	}

	public boolean ensureNonNullBool(JSONObject rootJsonObject, String key) throws JSONException {
		return SFUtilsJson.ensureNonNullBool(rootJsonObject, key);
	}

	public float ensureNonNullFloat(JSONObject rootJsonObject, String key) throws JSONException {
		return SFUtilsJson.ensureNonNullFloat(rootJsonObject, key);
	}
	
	
	@Override
	public void onDestroy() {
		// Cancels with the context captured in onCreate, before super.onDestroy, while the
		// fragment still holds that reference.
		SFRestClient.cancel(context);
		super.onDestroy();
	}
	
}
