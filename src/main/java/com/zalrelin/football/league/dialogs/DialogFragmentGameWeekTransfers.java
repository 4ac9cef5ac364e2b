/*
 * Shows a full-screen overlay with a gameweek's transfer counts, squad value, money in the bank
 * and automatic substitutions. onCreateDialog reads the "jsonString" argument, binds six text
 * views and starts ParseJsonString. In the background, the task turns "automatic_subs" into two
 * aligned name columns and formats counts and money from the SessionManager "entryJson" value.
 * onPostExecute fills the views, shows a "No Substitution" state, or toasts the error. The task
 * reads and writes fragment fields, so they must be set in onCreateDialog before execute() is
 * called.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelin.football.league.R;
import com.zalrelin.football.league.helpers.SFJsonParse;
import com.zalrelin.football.league.helpers.SFUtils;
import com.zalrelin.football.league.helpers.SessionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses lint's possible-null warnings for the direct getArguments() and getWindow() calls.
 */
@SuppressWarnings("ConstantConditions")
public class DialogFragmentGameWeekTransfers extends DialogFragment {

    SessionManager sessionManager;
    Context context;

    private TextView dgt_tv_gw_transfer;
    private TextView dgt_tv_overall_transfer;
    private TextView dgt_tv_squad_value;
    private TextView dgt_tv_in_bank;
    private TextView dgt_tv_player_out;
    private TextView dgt_tv_player_in;

    /**
     * Display-ready strings produced in doInBackground and shown by onPostExecute.
     */
    private String gw_transfer;
    private String overall_transfer;
    private String squad_value;
    private String in_bank;
    /**
     * Start empty so that onPostExecute can treat an empty out column as no automatic
     * substitutions.
     */
    private String auto_sub_out = "";
    private String auto_sub_in = "";

    /**
     * An empty string means success; otherwise it holds the localised message that is toasted
     * instead of filling the views.
     */
    private String response_error;

    private String jsonString;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent because it becomes the dialog's content view; the window's
        // setLayout call sets its size.
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_gameweek_transfers, null);
        context = getActivity();
        sessionManager = new SessionManager(context);

        jsonString = getArguments().getString("jsonString");

        LinearLayout dgt_ll_layout = rootView.findViewById(R.id.dgt_ll_layout);
        dgt_tv_gw_transfer = rootView.findViewById(R.id.dgt_tv_gw_transfer);
        dgt_tv_overall_transfer = rootView.findViewById(R.id.dgt_tv_overall_transfer);
        dgt_tv_squad_value = rootView.findViewById(R.id.dgt_tv_squad_value);
        dgt_tv_in_bank = rootView.findViewById(R.id.dgt_tv_in_bank);
        dgt_tv_player_out = rootView.findViewById(R.id.dgt_tv_player_out);
        dgt_tv_player_in = rootView.findViewById(R.id.dgt_tv_player_in);

        // The root layout fills the window, so a tap outside any consuming child dismisses the
        // dialog.
        dgt_ll_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Runs after the views are bound; onPostExecute cannot run until this main-thread method
        // has returned.
        new ParseJsonString().execute();

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootView);

        // The translucent background and MATCH_PARENT size make the dialog a full-screen dimmed
        // overlay.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.transparent_black)));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
        return dialog;

    }

    private class ParseJsonString extends AsyncTask<String, Void, Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared before each run so that only this run's failure decides whether the views or
            // a toast are shown.
            response_error = "";
        }

        @Override
        protected Void doInBackground(String... arg) {

            try {
                JSONObject jsonObjectCurrentGameweek = new JSONObject(jsonString);
                // A missing "automatic_subs" key throws here, so the whole dialog falls back to
                // the error toast, including the transfer figures.
                JSONArray autoSubsArray = jsonObjectCurrentGameweek.getJSONArray("automatic_subs");

                // Pairs are joined with a blank line so the two columns stay aligned row by row.
                // For subs A→B and C→D, out becomes "A\n\nC" and in becomes "B\n\nD". The first
                // pair is assigned rather than appended, so there is no leading separator.
                for(int i = 0; i<autoSubsArray.length(); i++){
                    JSONObject jsonObject = autoSubsArray.getJSONObject(i);
                    // "element_out" and "element_in" hold player ids, which SFJsonParse resolves
                    // to the players' web names.
                    String player_out = SFJsonParse.getPlayerInfo(jsonObject.getString("element_out")).getWeb_name();
                    String player_in = SFJsonParse.getPlayerInfo(jsonObject.getString("element_in")).getWeb_name();
                    if(i != 0){
                        auto_sub_out = auto_sub_out + "\n\n" + player_out;
                        auto_sub_in = auto_sub_in + "\n\n" + player_in;
                    } else {
                        auto_sub_out = player_out;
                        auto_sub_in = player_in;
                    }

                }

                // Transfer counts and money come from the stored entry summary, not from the
                // gameweek argument.
                JSONObject jsonObjectDynamic = new JSONObject(sessionManager.getParticularField("entryJson"));
                overall_transfer = jsonObjectDynamic.getString("total_transfers");
                gw_transfer = jsonObjectDynamic.getString("event_transfers");
                // "value" and "bank" are stored in tenths. For example, "1003" becomes 100.3 and
                // shows as "£100.3", and "1000" shows as "£100.0" because String.valueOf(float)
                // keeps one decimal place.
                squad_value = "£" + String.valueOf(Float.parseFloat(jsonObjectDynamic.getString("value"))/10);
                in_bank = "£" + String.valueOf(Float.parseFloat(jsonObjectDynamic.getString("bank"))/10);

            } catch (JSONException e) {
                e.printStackTrace();
                // Stored only here; onPostExecute shows it as a toast on the main thread.
                response_error = context.getString(R.string.unable_to_read);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if(response_error.isEmpty()){
                dgt_tv_gw_transfer.setText(gw_transfer);
                dgt_tv_overall_transfer.setText(overall_transfer);
                dgt_tv_squad_value.setText(squad_value);
                dgt_tv_in_bank.setText(in_bank);
                // An empty out column means the array had no entries. In that case the out view
                // carries a single centred message and the in column is hidden, so the message is
                // not split across two columns.
                if(!auto_sub_out.isEmpty()){
                    dgt_tv_player_out.setText(auto_sub_out);
                    dgt_tv_player_in.setText(auto_sub_in);
                } else {
                    dgt_tv_player_out.setText("No Substitution");
                    dgt_tv_player_out.setTextColor(ContextCompat.getColor(context,R.color.primary_text));
                    dgt_tv_player_out.setGravity(Gravity.CENTER);
                    dgt_tv_player_in.setVisibility(View.GONE);
                }

            } else {
                SFUtils.showToast(context, response_error);
            }
        }
    }

}
