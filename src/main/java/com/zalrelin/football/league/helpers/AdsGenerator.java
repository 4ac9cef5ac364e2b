package com.zalrelin.football.league.helpers;

import android.app.Activity;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stands in for the ad network, which is not part of this build: instead of a real banner
 * (SFRestClient.AD_UNIT_ID) it adds a plain "Ad" text to the given layout.
 */
public class AdsGenerator {

    public static void GenerateAd(Activity activity, LinearLayout linearLayout) {
        TextView textView = new TextView(activity);
        textView.setText("Ad");
        textView.setGravity(Gravity.CENTER);
        linearLayout.addView(textView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
