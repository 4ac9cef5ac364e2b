/*
 * Shows a full-screen overlay summarising one gameweek: the entry's points and rank, the event's
 * average and highest score, and the entry's overall figures. onCreateDialog reads the
 * "jsonString" argument, binds the text views and starts ParseJsonString before building the
 * Dialog. The task parses that argument and the "entryJson" value from SessionManager into String
 * fields on a background thread. onPostExecute then copies those fields into the views, or shows a
 * toast. The task reads fragment fields directly, so jsonString, sessionManager and context must
 * be set before execute() is called.
 */
package com.zalrelin.football.league.dialogs;

import android.app.Dialog;
import android.content.Context;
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

import com.zalrelin.football.league.R;
import com.zalrelin.football.league.helpers.SFUtils;
import com.zalrelin.football.league.helpers.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses lint's possible-null warnings for the direct getArguments() and getWindow()
 * dereferences below.
 */
@SuppressWarnings("ConstantConditions")
public class DialogFragmentGameWeekPoints extends DialogFragment {

    SessionManager sessionManager;
    Context context;

    /**
     * Written by doInBackground and read by onPostExecute; they are only shown when parsing
     * finished without a JSONException.
     */
    private String gw_points;
    private String gw_rank;
    private String gw_avg_points;
    private String gw_highest_points;
    private String current_gw_points;
    private String overall_rank;
    private String overall_points;

    private TextView dgp_tv_points;
    private TextView dgp_tv_gw_rank;
    private TextView dgp_tv_avg;
    private TextView dgp_tv_highest;
    private TextView dgp_tv_overall_rank;
    private TextView dgp_tv_overall_points;
    private TextView dgp_tv_gw_points;

    /**
     * An empty string means success; a non-empty value is the localised message to toast instead
     * of filling the views.
     */
    private String response_error;

    /**
     * Raw gameweek JSON that must hold "event" and "entry_history" objects, or the whole parse
     * fails.
     */
    private String jsonString;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent because it becomes the dialog's content view; its size comes
        // from the window setLayout call below.
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_gameweek_points, null);
        context = getActivity();
        sessionManager = new SessionManager(context);

        // getArguments() is dereferenced directly, so the fragment must be created with a Bundle
        // holding "jsonString".
        jsonString = getArguments().getString("jsonString");

        LinearLayout dgp_ll_layout = rootView.findViewById(R.id.dgp_ll_layout);
        dgp_tv_points = rootView.findViewById(R.id.dgp_tv_points);
        dgp_tv_avg = rootView.findViewById(R.id.dgp_tv_avg);
        dgp_tv_highest = rootView.findViewById(R.id.dgp_tv_highest);
        dgp_tv_gw_rank = rootView.findViewById(R.id.dgp_tv_gw_rank);
        dgp_tv_gw_points = rootView.findViewById(R.id.dgp_tv_gw_points);
        dgp_tv_overall_points = rootView.findViewById(R.id.dgp_tv_overall_points);
        dgp_tv_overall_rank = rootView.findViewById(R.id.dgp_tv_overall_rank);

        // The root layout fills the whole window, so a tap anywhere that no child consumes closes
        // the dialog.
        dgp_ll_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The views are already bound here, and onPostExecute runs on the main thread only after
        // this method has returned, so it never sees unbound views.
        new ParseJsonString().execute();

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootView);

        // The translucent black background, together with MATCH_PARENT on both axes, makes the
        // dialog cover the screen as a dimmed overlay.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.transparent_black)));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
        return dialog;

    }

    /**
     * Declares String parameters, but execute() is called with none; all input comes from the
     * fragment's fields.
     */
    private class ParseJsonString extends AsyncTask<String, Void, Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset on the main thread before the background work starts, so only an error from
            // this run decides what onPostExecute shows.
            response_error = "";
        }

        @Override
        protected Void doInBackground(String... arg) {

            try {
                // The overall figures come from the stored entry summary, while the per-gameweek
                // figures come from the argument JSON parsed on the next line.
                JSONObject jsonObjectDynamic = new JSONObject(sessionManager.getParticularField("entryJson"));
                JSONObject jsonObjectCurrentGameweek = new JSONObject(jsonString);

                JSONObject eventJsonObject = jsonObjectCurrentGameweek.getJSONObject("event");
                JSONObject entryHistoryJsonObject = jsonObjectCurrentGameweek.getJSONObject("entry_history");
                gw_points = entryHistoryJsonObject.getString("points");
                gw_rank = entryHistoryJsonObject.getString("rank");
                gw_avg_points = eventJsonObject.getString("average_entry_score");
                gw_highest_points = eventJsonObject.getString("highest_score");

                overall_points = jsonObjectDynamic.getString("summary_overall_points");
                overall_rank = jsonObjectDynamic.getString("summary_overall_rank");
                current_gw_points = jsonObjectDynamic.getString("summary_event_points");

            } catch (JSONException e) {
                // A missing key shows the error instead of partly filled figures.
                e.printStackTrace();
                // The message is only stored here; it is shown on the main thread in
                // onPostExecute.
                response_error = context.getString(R.string.unable_to_read);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The views are filled only when every getString above succeeded.
            if(response_error.isEmpty()){
                dgp_tv_points.setText(gw_points);
                dgp_tv_gw_rank.setText(gw_rank);
                dgp_tv_avg.setText(gw_avg_points);
                dgp_tv_highest.setText(gw_highest_points);

                dgp_tv_overall_rank.setText(overall_rank);
                dgp_tv_overall_points.setText(overall_points);
                dgp_tv_gw_points.setText(current_gw_points);

            } else {
                SFUtils.showToast(context, response_error);
            }
        }
    }

}
