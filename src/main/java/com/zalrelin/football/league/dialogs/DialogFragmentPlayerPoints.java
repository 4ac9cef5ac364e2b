/*
 * Shows a full-screen overlay explaining one player's points, with a name-and-price header and one
 * block per fixture showing its score and stat rows. The arguments carry a serialized
 * ModelFADPointsExplain under "modelData" and a fixtures JSON array string under "fixture".
 * ParseJsonString parses the array in the background and records each fixture's "id" in
 * allFixturesList in the same order, so an id's index there is its index in fixturesJsonArray. It
 * also builds the player's header line. onPostExecute sets the header and then calls
 * inflateLayout, which depends on that parse having run. One text view opens
 * ActivityPlayerInfoContainer for the player, and a tap on the outer layout dismisses.
 */
package com.zalrelin.football.league.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelin.football.league.ActivityPlayerInfoContainer;
import com.zalrelin.football.league.R;
import com.zalrelin.football.league.helpers.SFJsonParse;
import com.zalrelin.football.league.helpers.SFUtils;
import com.zalrelin.football.league.helpers.SessionManager;
import com.zalrelin.football.league.models.ModelFADPointsExplain;
import com.zalrelin.football.league.models.ModelPlayerInfo;
import com.zalrelin.football.league.models.ModelTeamInfo;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses lint's possible-null warnings for the direct getArguments() dereferences.
 */
@SuppressWarnings("ConstantConditions")
public class DialogFragmentPlayerPoints extends DialogFragment {

    /**
     * Raw JSON array of fixture objects; each object needs "id", "team_a", "team_h", both score
     * keys, "started" and "finished".
     */
    private String fixtureJson;
    /**
     * Parsed from fixtureJson in doInBackground and read by inflateLayout on the main thread.
     */
    JSONArray fixturesJsonArray;
    /**
     * Holds the fixture ids in the same order as fixturesJsonArray, so indexOf(id) gives the
     * matching array position.
     */
    ArrayList<String> allFixturesList = new ArrayList<>();

    /**
     * Supplies the player id, the fixture ids to show, and, keyed by fixture id, the stat names,
     * values and points.
     */
    ModelFADPointsExplain modelFADPointsExplain;

    SessionManager sessionManager;

    Context context;

    /**
     * Container that receives one inflated block per fixture.
     */
    LinearLayout dpp_ll_points;

    private TextView dpp_tv_name;

    private String player_name;

    boolean isStarted = false;
    boolean isFinished = false;
    private String team_a, team_h, a_score, h_score;

    /**
     * Only onPreExecute assigns this, setting it to "", so onPostExecute always takes its first
     * branch.
     */
    private String response_error;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_player_points, null);
        context = getActivity();
        sessionManager = new SessionManager(context);

        // The model and the fixture JSON must both be in the arguments; getArguments() is not
        // null-checked.
        modelFADPointsExplain = (ModelFADPointsExplain) getArguments().getSerializable("modelData");
        fixtureJson = getArguments().getString("fixture");

        dpp_ll_points = rootView.findViewById(R.id.dpp_ll_points);
        LinearLayout dgt_ll_layout = rootView.findViewById(R.id.dgt_ll_layout);
        LinearLayout dpp_ll_dialog = rootView.findViewById(R.id.dpp_ll_dialog);

        dpp_tv_name = rootView.findViewById(R.id.dpp_tv_name);

        TextView dpp_tv_info = rootView.findViewById(R.id.dpp_tv_info);
        dgt_ll_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        dpp_tv_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the player's detail screen using the model's element id as "player_id",
                // then closes this dialog.
                startActivity(new Intent(context, ActivityPlayerInfoContainer.class)
                        .putExtra("player_id", modelFADPointsExplain.getElement()));
                dismiss();
            }
        });
        // Views and listeners are bound first; onPostExecute runs only after this main-thread
        // method has returned.
        new ParseJsonString().execute();

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootView);

        // The window is null-checked here before the same background and full-screen size are
        // applied.
        if(dialog.getWindow()!=null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.transparent_black)));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return dialog;
    }

    /**
     * For each fixture id, in the model's order, finds the fixture JSON, sets the team short names
     * and the score style, adds one stat row per name, and appends the block. It must run on the
     * main thread after ParseJsonString has filled fixturesJsonArray and allFixturesList.
     */
    void inflateLayout(){
        for(int i = 0; i< modelFADPointsExplain.getFixtureArrayList().size(); i++){
            // A fresh block is inflated per fixture but added only at the end of the try, so a
            // fixture whose JSON lookup throws leaves no partial block.
            View layoutView = LayoutInflater.from(context).inflate(R.layout.row_fadcp_dialog_points, null);
            TextView dpp_tv_teamh = layoutView.findViewById(R.id.dpp_tv_teamh);
            TextView dpp_tv_score = layoutView.findViewById(R.id.dpp_tv_score);
            TextView dpp_tv_teama = layoutView.findViewById(R.id.dpp_tv_teama);

            LinearLayout dpp_ll_stats = layoutView.findViewById(R.id.dpp_ll_stats);

            String fixtureId = modelFADPointsExplain.getFixtureArrayList().get(i);
            try {
                // indexOf returns -1 for an id that is not in the array. getJSONObject(-1) then
                // throws a JSONException, which is caught below, and that fixture is skipped.
                JSONObject jsonObjectFixture = fixturesJsonArray.getJSONObject(allFixturesList.indexOf(fixtureId));
                ModelTeamInfo awayTeamInfo = SFJsonParse.getTeamInfo(jsonObjectFixture.getString("team_a"));
                ModelTeamInfo homeTeamInfo = SFJsonParse.getTeamInfo(jsonObjectFixture.getString("team_h"));

                String team_h = homeTeamInfo.getShort_name();
                String team_a = awayTeamInfo.getShort_name();

                String a_score;
                // A JSON null score reads back as the string "null", so a fixture without a score
                // shows 0.
                if(jsonObjectFixture.getString("team_a_score").equals("null")){
                    a_score = "0";
                } else {
                    a_score = jsonObjectFixture.getString("team_a_score");
                }

                String h_score;
                if(jsonObjectFixture.getString("team_h_score").equals("null")){
                    h_score = "0";
                } else {
                    h_score = jsonObjectFixture.getString("team_h_score");
                }

                boolean isStarted = jsonObjectFixture.getBoolean("started");
                boolean isFinished = jsonObjectFixture.getBoolean("finished");

                dpp_tv_teamh.setText(team_h);
                dpp_tv_teama.setText(team_a);
                // Live fixtures (started, not finished) use the primary colour and finished ones
                // use purple; both show "home - away", for example "2 - 1". Fixtures not yet
                // started show "N/A" on grey.
                if(isStarted && !isFinished){
                    dpp_tv_score.setText(String.format(Locale.ENGLISH,"%s - %s",h_score,a_score));
                    dpp_tv_score.setBackgroundColor(ContextCompat.getColor(context, R.color.app_primary));
                    dpp_tv_score.setTextColor(ContextCompat.getColor(context, R.color.app_white));
                } else if(isStarted){
                    dpp_tv_score.setText(String.format(Locale.ENGLISH,"%s - %s",h_score,a_score));
                    dpp_tv_score.setBackgroundColor(ContextCompat.getColor(context, R.color.app_purple));
                    dpp_tv_score.setTextColor(ContextCompat.getColor(context, R.color.app_white));
                } else {
                    dpp_tv_score.setText("N/A");
                    dpp_tv_score.setBackgroundColor(ContextCompat.getColor(context, R.color.app_row_bg_grey));
                    dpp_tv_score.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
                }

                // The three lists are read in parallel: row j shows name j, value j and points j.
                // The size of nameList drives the loop, so the other two lists need at least as
                // many entries.
                ArrayList<String> nameList = modelFADPointsExplain.getNamesList().get(fixtureId);
                ArrayList<String> valueList = modelFADPointsExplain.getValueList().get(fixtureId);
                ArrayList<String> pointsList = modelFADPointsExplain.getPointList().get(fixtureId);

                for(int j = 0; j<nameList.size(); j++){
                    View statsView = LayoutInflater.from(context).inflate(R.layout.row_dialog_player_point, null);
                    TextView rdpp_tv_name = statsView.findViewById(R.id.rdpp_tv_name);
                    TextView rdpp_tv_value = statsView.findViewById(R.id.rdpp_tv_value);
                    TextView rdpp_tv_points = statsView.findViewById(R.id.rdpp_tv_points);

                    rdpp_tv_name.setText(nameList.get(j));
                    rdpp_tv_value.setText(valueList.get(j));
                    rdpp_tv_points.setText(pointsList.get(j));

                    dpp_ll_stats.addView(statsView);
                }

                // Blocks appear in the order of the model's fixture list, not the order of the
                // JSON array.
                dpp_ll_points.addView(layoutView);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    private class ParseJsonString extends AsyncTask<String, Void, Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            response_error = "";
        }

        @Override
        protected Void doInBackground(String... arg) {
            try {
                // Parsing happens here, off the main thread, and the parallel id list is built in
                // the following loop.
                fixturesJsonArray = new JSONArray(fixtureJson);

                for(int i = 0; i<fixturesJsonArray.length(); i++){
                    JSONObject jsonObject = fixturesJsonArray.getJSONObject(i);
                    // Ids are stored as strings so they match the String ids held in the model's
                    // fixture list.
                    allFixturesList.add(jsonObject.getString("id"));
                }

                // now_cost is in tenths; "55", for example, shows as 5.5 after the euro_symbol
                // string resource, following the first and second names.
                ModelPlayerInfo modelPlayerInfo = SFJsonParse.getPlayerInfo(modelFADPointsExplain.getElement());
                player_name = modelPlayerInfo.getFirst_name() + " " + modelPlayerInfo.getSecond_name() +
                        " " + getString(R.string.euro_symbol) + String.valueOf(Float.parseFloat(modelPlayerInfo.getNow_cost())/10);
            } catch (JSONException e) {
                // On a JSONException player_name stays null; the header is then set to null and
                // inflateLayout still runs.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The header is set before inflateLayout, which adds the fixture blocks below it.
            if(response_error.isEmpty()){
                dpp_tv_name.setText(player_name);
                inflateLayout();
            } else {
                SFUtils.showToast(context, response_error);
            }
        }
    }

}
