/*
 * Loads the fixtures of one game week from "fixtures/?event=N", sending the stored session
 * cookies, and flattens them into list rows. Each list starts with a game-week banner, adds a date
 * banner whenever the kickoff date changes, then one row per fixture, with per-stat lines for
 * started fixtures. The game week starts at the session's "nextGameWeek" and pull-to-refresh
 * resets it there, while the prev and next buttons step it within 1 to 38. Tapping a started
 * fixture expands it and collapses any other, so at most one row is expanded. A failed or empty
 * load shows an error with a retry that reloads the current week.
 */
package com.zalrelin.football.league.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrelin.football.league.R;
import com.zalrelin.football.league.adapters.AdapterFADFixtures;
import com.zalrelin.football.league.helpers.Logger;
import com.zalrelin.football.league.helpers.SFJsonParse;
import com.zalrelin.football.league.helpers.SFRestClient;
import com.zalrelin.football.league.helpers.SFUtils;
import com.zalrelin.football.league.models.ModelFADFixtureStats;
import com.zalrelin.football.league.models.ModelFADFixtures;
import com.zalrelin.football.league.models.ModelTeamInfo;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentADCFixture extends FragmentBase {

	ArrayList<ModelFADFixtures> modelFADFixturesArrayList = new ArrayList<>();
	ProgressBar progressBar;

	AdapterFADFixtures adapterFADFixtures;
	LinearLayoutManager manager;
	/**
	 * The week currently requested; every reload reads it through String.valueOf.
	 */
	int gameweek = 1;
	SwipeRefreshLayout fadf_srl_refresh;
	RecyclerView fadf_rv_list;
	TextView fce_tv_error, fce_tv_retry;
	/**
	 * An empty string after onSuccess means the list is ready to show; any other text is shown as
	 * the error.
	 */
	String response_error;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_ad_fixtures, container, false);

		progressBar = rootView.findViewById(R.id.fw_pb_progress);
		fce_tv_error = rootView.findViewById(R.id.fce_tv_error);
		fce_tv_retry = rootView.findViewById(R.id.fce_tv_retry);
		fce_tv_retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFixtureData(String.valueOf(gameweek));
			}
		});
		fadf_srl_refresh = rootView.findViewById(R.id.fadf_srl_refresh);
		fadf_rv_list = rootView.findViewById(R.id.fadf_rv_list);
		((SimpleItemAnimator) fadf_rv_list.getItemAnimator()).setSupportsChangeAnimations(false);
		manager = new LinearLayoutManager(context);
		fadf_rv_list.setLayoutManager(manager);
		adapterFADFixtures = new AdapterFADFixtures(context, modelFADFixturesArrayList, new AdapterFADFixtures.RecyclerViewClickListener() {
			@Override
			public void onItemClickListener(View v, final int position) {
				ModelFADFixtures modelFADFixtures = modelFADFixturesArrayList.get(position);
				// Only rows with a non-empty id whose match has started respond to taps.
				if (!modelFADFixtures.getId().isEmpty() && modelFADFixtures.isStarted()) {
					if (modelFADFixtures.isExpanded()) {
						modelFADFixtures.setExpanded(!modelFADFixtures.isExpanded());
						adapterFADFixtures.notifyItemChanged(position);
					} else {
						// Collapses every expanded row first, which keeps at most one expanded.
						for (int i = 0; i < modelFADFixturesArrayList.size(); i++) {
							if (modelFADFixturesArrayList.get(i).isExpanded()) {
								modelFADFixturesArrayList.get(i).setExpanded(false);
								adapterFADFixtures.notifyItemChanged(i);
							}
						}
						modelFADFixturesArrayList.get(position).setExpanded(true);
						adapterFADFixtures.notifyItemChanged(position);
						// Deferred to the next animation frame so the scroll runs after the
						// changed row is laid out; offset 0 puts the expanded row at the top.
						manager.postOnAnimation(new Runnable() {
							@Override
							public void run() {
								manager.scrollToPositionWithOffset(position, 0);
							}
						});
					}
				}
			}

			@Override
			public void onPrevClickListner() {
				// Stops at week 1; week 38 is the upper bound below.
				if (gameweek != 1) {
					gameweek--;
					getFixtureData(String.valueOf(gameweek));
				}
			}

			@Override
			public void onNextClickListner() {
				if (gameweek != 38) {
					gameweek++;
					getFixtureData(String.valueOf(gameweek));
				}
			}
		});

		fadf_srl_refresh.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(context, R.color.app_white));
		fadf_srl_refresh.setColorSchemeColors(ContextCompat.getColor(context, R.color.app_primary));
		fadf_srl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh jumps back to the session's week rather than reloading the week on
				// screen.
				gameweek = sessionManager.getParticularIntField("nextGameWeek");
				getFixtureData(String.valueOf(gameweek));
			}
		});
		gameweek = sessionManager.getParticularIntField("nextGameWeek");
		getFixtureData(String.valueOf(gameweek));

		return rootView;
	}

	void getFixtureData(final String gameWeek) {
		// Joins the cookie entries as key=value separated by ";". For example, entries a=1 and b=2
		// give "a=1;b=2" in the map's iteration order. An empty map sends "".
		String sessionCookies = "";
		int i = 0;
		for (Map.Entry<String, String> entry : sessionManager.getUserCookies().entrySet()) {
			SFUtils.log(entry.getKey());
			if (i == 0) {
				i++;
				sessionCookies = entry.getKey() + "=" + entry.getValue();
			} else {
				sessionCookies = sessionCookies + ";" + entry.getKey() + "=" + entry.getValue();
			}
		}

		RequestParams requestParams = new RequestParams();
		String url = "fixtures/?event=" + gameWeek;

		SFRestClient.get(url, sessionCookies, requestParams, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				progressBar.setVisibility(View.VISIBLE);
				response_error = "";
				// The swipe spinner is stopped at once, and progressBar alone shows that loading
				// is under way.
				fadf_srl_refresh.post(new Runnable() {
					@Override
					public void run() {
						fadf_srl_refresh.setRefreshing(false);
					}
				});
				modelFADFixturesArrayList.clear();
				adapterFADFixtures.notifyDataSetChanged();
				fce_tv_error.setVisibility(View.GONE);
				fce_tv_retry.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				super.onSuccess(statusCode, headers, response);
				Logger.log(response.toString());
				// Cleared again here, so a reply to an earlier request still running does not
				// leave its rows beside these.
				modelFADFixturesArrayList.clear();
				adapterFADFixtures.notifyDataSetChanged();
				try {
					if (response.length() > 0) {

						// Holds the last date that got a banner. Because it starts empty, a first
						// fixture whose kickoff fails to parse (date left "") gets no date banner.
						String prev_date = "";
						for (int i = 0; i < response.length(); i++) {

							JSONObject jsonObject = response.getJSONObject(i);

							ArrayList<ModelFADFixtureStats> modelFADFixtureStatsArrayList = new ArrayList<>();
							String start_date = "", start_time = "";
							try {
								start_date = SFUtils.formatDate(jsonObject.getString("kickoff_time"), "yyyy-MM-dd'T'HH:mm:ss'Z'", "EEEE dd MMMM");
							} catch (ParseException e) {
								e.printStackTrace();
							}
							try {
								start_time = SFUtils.formatDate(jsonObject.getString("kickoff_time"), "yyyy-MM-dd'T'HH:mm:ss'Z'", "HH:mm");
							} catch (ParseException e) {
								e.printStackTrace();
							}

	                        /*Add Gameweek Banner*/
							if (i == 0) {

								String date_time = "";
								try {
									date_time = SFUtils.formatDate(jsonObject.getString("deadline_time"), "yyyy-MM-dd'T'HH:mm:ss'Z'", "dd MMM HH:mm");
								} catch (ParseException e) {
									e.printStackTrace();
								}

								ModelFADFixtures modelFADFixtures = new ModelFADFixtures(date_time, gameWeek);
								modelFADFixturesArrayList.add(modelFADFixtures);
							}

	                        /*Add Date Banner*/
							if (!prev_date.equals(start_date)) {
								ModelFADFixtures modelFADFixtures = new ModelFADFixtures(start_date);
								prev_date = start_date;
								modelFADFixturesArrayList.add(modelFADFixtures);
							}

							String a_score, h_score;
							// On Android, org.json getString returns the text "null" for a JSON
							// null, so a score that has not been set is shown as "0".
							if (jsonObject.getString("team_a_score").equals("null")) {
								a_score = "0";
							} else {
								a_score = jsonObject.getString("team_a_score");
							}
							if (jsonObject.getString("team_h_score").equals("null")) {
								h_score = "0";
							} else {
								h_score = jsonObject.getString("team_h_score");
							}
							// team_a fills the "against" side and team_h the home side of every
							// row built below.
							ModelTeamInfo modelTeamInfoAgainst = SFJsonParse.getTeamInfo(jsonObject.getString("team_a"));
							ModelTeamInfo modelTeamInfoHome = SFJsonParse.getTeamInfo(jsonObject.getString("team_h"));


							if (jsonObject.getBoolean("started")) {
								JSONArray statsJsonArray = jsonObject.getJSONArray("stats");
								for (int j = 0; j < statsJsonArray.length(); j++) {
									JSONObject statObject = statsJsonArray.getJSONObject(j);
									// Each stat object maps a stat name to an object holding "h"
									// and "a" arrays. A key whose value lacks that shape throws
									// and is skipped by the catch below.
									Iterator<String> iter = statObject.keys();

									while (iter.hasNext()) {
										String key = iter.next();
										try {
											JSONObject value = statObject.getJSONObject(key);
											JSONArray homeArray = value.getJSONArray("h");
											JSONArray awayArray = value.getJSONArray("a");
											if (homeArray.length() > 0 || awayArray.length() > 0) {
												// For example, "goals_scored" becomes "goals scored"
												// and then "Goals scored", and "bps" becomes "Bps".
												String title = key.replace("_", " ");
												title = title.substring(0, 1).toUpperCase() + title.substring(1);

												if (title.equalsIgnoreCase("Bps")) {
													// The bonus stat lists only its first five entries.
													// If either side has fewer than five,
													// parseStatsArray throws and the catch drops this
													// stat.
													modelFADFixtureStatsArrayList.add(new ModelFADFixtureStats("Bonus Point System", parseStatsArray(homeArray, 5), parseStatsArray(awayArray, 5)));
												} else {
													modelFADFixtureStatsArrayList.add(new ModelFADFixtureStats(title, parseStatsArray(homeArray, homeArray.length()), parseStatsArray(awayArray, awayArray.length())));
												}
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
								// Started fixtures carry their stats list; the false means they
								// begin collapsed.
								ModelFADFixtures modelFADFixtures = new ModelFADFixtures(jsonObject.getString("id"), start_date, start_time,
										a_score, h_score,
										modelTeamInfoAgainst.getName(), modelTeamInfoHome.getName(),
										SFRestClient.getTeamBadge(modelTeamInfoAgainst.getCode()), SFRestClient.getTeamBadge(modelTeamInfoHome.getCode()),
										jsonObject.getBoolean("started"), jsonObject.getBoolean("finished"), false,
										modelFADFixtureStatsArrayList);
								modelFADFixturesArrayList.add(modelFADFixtures);
							} else {
								ModelFADFixtures modelFADFixtures = new ModelFADFixtures(jsonObject.getString("id"), start_date, start_time,
										a_score, h_score,
										modelTeamInfoAgainst.getName(), modelTeamInfoHome.getName(),
										SFRestClient.getTeamBadge(modelTeamInfoAgainst.getCode()), SFRestClient.getTeamBadge(modelTeamInfoHome.getCode()),
										jsonObject.getBoolean("started"), jsonObject.getBoolean("finished"), false);
								modelFADFixturesArrayList.add(modelFADFixtures);
							}
						}
					} else {
						// An empty array is reported as an error instead of an empty list.
						response_error = "No Matches for Game Week " + gameWeek;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Rows added before the failure stay in the list, but the error view is shown
					// and the adapter is not attached.
					response_error = getString(R.string.unable_to_read);
				}
				// The adapter is attached only after a clean parse.
				if (response_error != null && response_error.isEmpty()) {
					fadf_rv_list.setAdapter(adapterFADFixtures);
				} else {
					fce_tv_error.setText(response_error);
					fce_tv_error.setVisibility(View.VISIBLE);
					fce_tv_retry.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// Both failure overloads, with a text body or a JSON-array body, show a message
				// chosen by the status code plus the retry button.
				fce_tv_error.setText(SFRestClient.getGenericErrorMessage(statusCode));
				fce_tv_error.setVisibility(View.VISIBLE);
				fce_tv_retry.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				fce_tv_error.setText(SFRestClient.getGenericErrorMessage(statusCode));
				fce_tv_error.setVisibility(View.VISIBLE);
				fce_tv_retry.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after success and after failure alike, so the progress bar always clears.
				progressBar.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Builds one line per entry for the first loopUpto entries, giving the player's web name plus
	 * " (value)" unless the value is 1. For example, values 2 and 1 give "A (2)\nB". loopUpto must
	 * not exceed the array length, or getJSONObject throws.
	 */
	String parseStatsArray(JSONArray jsonArray, int loopUpto) throws JSONException {
		String statsText = "";
		for (int i = 0; i < loopUpto; i++) {
			JSONObject statEntry = jsonArray.getJSONObject(i);
			if (i != 0) {
				statsText += "\n";
			}
			statsText += SFJsonParse.getPlayerInfo(statEntry.getString("element")).getWeb_name();
			statsText += statEntry.getInt("value") == 1 ? "" : (" (" + statEntry.getInt("value") + ")");
		}
		return statsText;
	}
}
