/*
 * Shows a full-screen review of pending transfers before they are confirmed. onCreateDialog reads
 * the "responseJson" and "isWildcardAvailable" arguments, wires the buttons and starts
 * ParseJsonString. That task builds HTML strings for outgoing players, incoming players,
 * per-transfer costs, the total and a description in the background, then sets them on the text
 * views in onPostExecute. Both buttons post an EventDialogConfirmTransfer on the default EventBus
 * and dismiss. The buttons read the shared isWildcard field when tapped, so they carry the parsed
 * value only once doInBackground has set it.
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
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zalrelin.football.league.R;
import com.zalrelin.football.league.helpers.SFJsonParse;
import com.zalrelin.football.league.helpers.SFUtils;
import com.zalrelin.football.league.helpers.SessionManager;
import com.zalrelin.football.league.model_events.EventDialogConfirmTransfer;

import java.text.ParseException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogFragmentConfirmTransfer extends DialogFragment {

    Context context;
    Toolbar dct_toolbar;
    SessionManager sessionManager;
    private TextView dct_tv_player_in, dct_tv_player_out, dct_tv_desc, dct_tv_confirm, dct_tv_cost, dct_tv_total_cost, dct_tv_wildcard;
    /**
     * players_in, players_out and costs start empty and are filled by the task; total_cost, desc
     * and response_error are set only by the task.
     */
    private String players_in = "", players_out = "", costs = "", total_cost, desc, jsonString, response_error;
    int total;
    boolean isWildcard, isWildcardAvailable;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_confirm_transfer, null);

        context = getActivity();
        sessionManager = new SessionManager(context);
        jsonString = getArguments().getString("responseJson");
        // Defaults to true when the argument is absent, so the wildcard button stays visible
        // unless the caller passes false.
        isWildcardAvailable = getArguments().getBoolean("isWildcardAvailable", true);

        dct_toolbar = view.findViewById(R.id.dct_toolbar);
        dct_toolbar.setNavigationIcon(R.drawable.ic_navigation_back);
        dct_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dct_toolbar.setTitle("Confirm Transfer");

        dct_tv_desc = view.findViewById(R.id.dct_tv_desc);
        dct_tv_player_out = view.findViewById(R.id.dct_tv_player_out);
        dct_tv_player_in = view.findViewById(R.id.dct_tv_player_in);
        dct_tv_cost = view.findViewById(R.id.dct_tv_cost);
        dct_tv_total_cost = view.findViewById(R.id.dct_tv_total_cost);
        dct_tv_wildcard = view.findViewById(R.id.dct_tv_wildcard);
        dct_tv_confirm = view.findViewById(R.id.dct_tv_confirm);
        dct_tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm posts the parsed wildcard flag unchanged, with true as the second
                // argument.
                EventBus.getDefault().post(new EventDialogConfirmTransfer(isWildcard, true));
                dismiss();
            }
        });
        if (!isWildcardAvailable) {
            dct_tv_wildcard.setVisibility(View.GONE);
        }
        dct_tv_wildcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wildcard button posts the opposite of the parsed flag, with false as the
                // second argument, so the receiver can tell a toggle request from a confirmation.
                EventBus.getDefault().post(new EventDialogConfirmTransfer(!isWildcard, false));
                dismiss();
            }
        });

        // The task runs while the dialog is being built, so the text views start blank and are
        // filled in onPostExecute.
        new ParseJsonString().execute();

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.app_white)));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return dialog;
    }

    private class ParseJsonString extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Resets the error to empty; onPostExecute treats an empty error as success.
            response_error = "";
        }

        @Override
        protected Void doInBackground(String... strings) {

            try {
                JSONObject parentObject = new JSONObject(jsonString);
                JSONArray jsonArray = parentObject.getJSONArray("transfers");
                // Each transfer resolves both player ids to web names through SFJsonParse. For two
                // transfers with outgoing players A and B, players_out becomes "A<br><br>B".
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    String pOut = SFJsonParse.getPlayerInfo(object.getString("element_out")).getWeb_name();
                    String pIn = SFJsonParse.getPlayerInfo(object.getString("element_in")).getWeb_name();
                    String cost;
                    // Costs of zero or less use one font color and positive costs another. For
                    // example, cost 0 renders "0pts" in the first color and cost 4 renders "4pts"
                    // in the second.
                    if (object.getInt("cost") <= 0) {
                        cost = "<font color=\"#007539\">" + object.getString("cost") + "pts</font>";
                    } else {
                        cost = "<font color=\"#c0020d\">" + object.getString("cost") + "pts</font>";
                    }

                    // The first entry is assigned rather than appended, so no leading breaks
                    // appear.
                    if (i != 0) {
                        players_out = players_out + "<br><br>" + pOut;
                        players_in = players_in + "<br><br>" + pIn;
                        costs = costs + "<br><br>" + cost;
                    } else {
                        players_out = pOut;
                        players_in = pIn;
                        costs = cost;
                    }
                }

                total = parentObject.getInt("spent_points");
                // The total uses the same color rule as the per-transfer costs: above 0 takes the
                // second color, and 0 or less takes the first.
                total_cost = parentObject.getInt("spent_points") > 0 ? ("<font color=\"#c0020d\">" + parentObject.getString("spent_points") + "pts</font>") : ("<font color=\"#007539\">" + parentObject.getString("spent_points") + "pts</font>");
                isWildcard = parentObject.getBoolean("wildcard");
                // If the deadline cannot be parsed from the "yyyy-MM-dd'T'HH:mm:ss'Z'" pattern,
                // the ParseException is caught here. deadLineTime then stays empty and the
                // description is still built with empty brackets.
                String deadLineTime = "";
                try {
                    deadLineTime = SFUtils.formatDate(SFJsonParse.getEventInfo(String.valueOf(sessionManager.getParticularIntField("nextGameWeek"))).getDeadline_time(), "yyyy-MM-dd'T'HH:mm:ss'Z'", "dd MMM HH:mm");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                desc = "These transfers will be active for <b>Gameweek " + sessionManager.getParticularIntField("nextGameWeek") + " (" + deadLineTime + ")</b> and will deduct <b>" + total_cost + "</b> from your score!<br><br>";
                // The wildcard sentence is added only when a wildcard is available; its wording
                // depends on whether the response already proposes one.
                if (isWildcardAvailable) {
                    if (!isWildcard) {
                        desc = desc + "Play your wildcard to make unlimited free transfers this Gameweek.";
                    } else {
                        desc = desc + "<b>You are proposing to play your wildcard!</b><br>Cancel your wildcard if you would prefer to spend points on these transfers.";
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Any JSONException abandons the whole parse. onPostExecute then shows only this
                // toast and ignores partly built strings.
                response_error = context.getString(R.string.unable_to_read);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (response_error.isEmpty()) {
                dct_tv_player_in.setText(SFUtils.encodeToHTML(players_in));
                dct_tv_player_out.setText(SFUtils.encodeToHTML(players_out));
                dct_tv_cost.setText(SFUtils.encodeToHTML(costs));
                dct_tv_total_cost.setText(SFUtils.encodeToHTML(total_cost));
                dct_tv_desc.setText(SFUtils.encodeToHTML(desc));
                // "Cancel Wildcard" appears only when a wildcard is available and proposed. The
                // pink background marks an available, unproposed wildcard; every other case is
                // grey.
                dct_tv_wildcard.setText(isWildcardAvailable && isWildcard ? "Cancel Wildcard" : "Play Wildcard");
                dct_tv_wildcard.setBackground(isWildcardAvailable && !isWildcard ? ContextCompat.getDrawable(context, R.color.app_pink) : ContextCompat.getDrawable(context, R.color.app_row_bg_grey));
                // With a wildcard the label reads "Confirm (& Play Wildcard)". Otherwise it shows
                // the points: total 8 gives "(-8pts)", 0 gives "(0pts)", and -4 gives "(-4pts)"
                // because the int's own sign is kept.
                dct_tv_confirm.setText(SFUtils.encodeToHTML("Confirm " + (isWildcard ? "(& Play Wildcard)" : "(" + (total > 0 ? ("-" + total) : total) + "pts)")));
            } else {
                SFUtils.showToast(context, response_error);
            }
        }
    }
}
