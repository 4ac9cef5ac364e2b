/*
 * Shows a full-screen dialog where the user picks at most one of three chips, "attack", "3xc" or
 * "bboost", and posts each choice on the default EventBus as an EventDialogFragmentTeamPlay. The
 * arguments "chip" and "playedChips" must both be set before the dialog is shown. Chips in
 * playedChips get a disabled box. A "wildcard" chip disables all three boxes and shows a notice.
 * Otherwise the current chip is pre-checked before the listeners are attached, so opening the
 * dialog posts no event.
 */
package com.zalrelin.football.league.dialogs;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelin.football.league.R;
import com.zalrelin.football.league.model_events.EventDialogFragmentTeamPlay;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class DialogFragmentTeamPlay extends DialogFragment implements CompoundButton.OnCheckedChangeListener {
	public DialogFragmentTeamPlay() {
	}

	Context context;
	ArrayList<String> playedChips;
	String selected_chip = "";
	AppCompatCheckBox dtp_cb_attack, dtp_cb_3xc, dtp_cb_bboost;
	TextView dpp_tv_wildcard;

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_team_play, null);
		context = getActivity();
		// Must not be null, since it is compared to "wildcard" further down.
		selected_chip = getArguments().getString("chip");
		playedChips = getArguments().getStringArrayList("playedChips");

		dpp_tv_wildcard = rootView.findViewById(R.id.dpp_tv_wildcard);
		LinearLayout dtp_ll_layout = rootView.findViewById(R.id.dtp_ll_layout);

		dtp_cb_attack = rootView.findViewById(R.id.dtp_cb_attack);
		dtp_cb_3xc = rootView.findViewById(R.id.dtp_cb_3xc);
		dtp_cb_bboost = rootView.findViewById(R.id.dtp_cb_bboost);

		// Any played-chip name other than the three known ones leaves every box enabled.
		if (playedChips.size() > 0) {
			for (int i = 0; i < playedChips.size(); i++) {
				if (playedChips.get(i).equals("attack")) {
					dtp_cb_attack.setEnabled(false);
				} else if (playedChips.get(i).equals("3xc")) {
					dtp_cb_3xc.setEnabled(false);
				} else if (playedChips.get(i).equals("bboost")) {
					dtp_cb_bboost.setEnabled(false);
				}
			}
		}

		TextView dtp_tv_ok = rootView.findViewById(R.id.dtp_tv_ok);
		// The wildcard test ignores case, but setSelectedCheck matches case-sensitively. For
		// example, "Attack" hides the notice yet checks no box.
		if (!selected_chip.equalsIgnoreCase("wildcard")) {
			setSelectedCheck(selected_chip);
			dpp_tv_wildcard.setVisibility(View.GONE);
		} else {
			dtp_cb_attack.setEnabled(false);
			dtp_cb_3xc.setEnabled(false);
			dtp_cb_bboost.setEnabled(false);
			dpp_tv_wildcard.setVisibility(View.VISIBLE);
		}
		// Attached only after setSelectedCheck, so the pre-check fires no listener and posts
		// nothing.
		dtp_cb_attack.setOnCheckedChangeListener(this);
		dtp_cb_3xc.setOnCheckedChangeListener(this);
		dtp_cb_bboost.setOnCheckedChangeListener(this);
		dtp_tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		dtp_ll_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		// A plain Dialog with no title bar and a MATCH_PARENT window, so rootView fills the screen
		// over a transparent_black backdrop.
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(rootView);
		if (dialog.getWindow() != null) {
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.transparent_black)));
			dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		}

		return dialog;
	}

	/**
	 * Keeps the three boxes mutually exclusive and posts the chosen chip name, or "" once none is
	 * checked.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			switch (buttonView.getId()) {
				case R.id.dtp_cb_attack:
					// Unchecking the other boxes re-enters this method with isChecked false.
					// Because the box just checked stays checked, those calls post no empty event.
					dtp_cb_3xc.setChecked(false);
					dtp_cb_bboost.setChecked(false);
					EventBus.getDefault().post(new EventDialogFragmentTeamPlay("attack"));
					break;
				case R.id.dtp_cb_3xc:
					dtp_cb_attack.setChecked(false);
					dtp_cb_bboost.setChecked(false);
					EventBus.getDefault().post(new EventDialogFragmentTeamPlay("3xc"));
					break;
				case R.id.dtp_cb_bboost:
					dtp_cb_attack.setChecked(false);
					dtp_cb_3xc.setChecked(false);
					EventBus.getDefault().post(new EventDialogFragmentTeamPlay("bboost"));
					break;
			}
		} else {
			// Reached only when the last checked box is cleared, which posts "" to mean no chip.
			if (!dtp_cb_attack.isChecked() && !dtp_cb_3xc.isChecked() && !dtp_cb_bboost.isChecked()) {
				EventBus.getDefault().post(new EventDialogFragmentTeamPlay(""));
			}
		}
	}

	/**
	 * An empty or unknown chip name checks nothing.
	 */
	void setSelectedCheck(String chip) {
		switch (chip) {
			case "attack":
				dtp_cb_attack.setChecked(true);
				break;
			case "3xc":
				dtp_cb_3xc.setChecked(true);
				break;
			case "bboost":
				dtp_cb_bboost.setChecked(true);
				break;
		}
	}
}
