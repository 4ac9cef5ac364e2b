/*
 * Shows a full-screen, title-less dialog for editing the team name, prefilled from the session's
 * "teamName" field. On submit the trimmed text is checked: empty text or more than 20 characters
 * shows a toast and leaves the dialog open. Otherwise an EventGlobal carrying the name is posted
 * on the default EventBus and the dialog closes. The shown code stores nothing itself; whoever
 * subscribes to EventGlobal receives the new name.
 */
package com.zalrelin.football.league.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.zalrelin.football.league.R;
import com.zalrelin.football.league.helpers.SFUtils;
import com.zalrelin.football.league.helpers.SessionManager;
import com.zalrelin.football.league.model_events.EventGlobal;

import org.greenrobot.eventbus.EventBus;

public class DialogFragmentChangeTeamName extends DialogFragment {

    Context context;
    SessionManager sessionManager;
    EditText dctn_et_name;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_change_team_name, null);
        context = getActivity();

        sessionManager = new SessionManager(context);

        dctn_et_name = view.findViewById(R.id.dctn_et_name);
        dctn_et_name.setText(sessionManager.getParticularField("teamName"));
        view.findViewById(R.id.dctn_tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming happens before both checks, so "   " counts as empty and "  Rovers  "
                // is checked and posted as the 6-character "Rovers".
                String name = dctn_et_name.getText().toString().trim();
                if (name.isEmpty()) {
                    SFUtils.showToast(context, "Team name can't be empty");
                } else if (name.length() > 20) {
                    SFUtils.showToast(context, "Team name can be of maximum 20 characters");
                } else {
                    EventGlobal eventGlobal = new EventGlobal();
                    eventGlobal.setTeam_name(name);
                    EventBus.getDefault().post(eventGlobal);
                    dismiss();
                }
            }
        });
        // A tap on dctn_ll_layout closes the dialog without posting any event, leaving the stored
        // name unchanged.
        view.findViewById(R.id.dctn_ll_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        // getWindow can return null, hence the guard; the transparent_black background with
        // MATCH_PARENT size makes the inflated layout cover the whole screen.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.transparent_black)));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        return dialog;
    }
}
