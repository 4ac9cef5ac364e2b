/*
 * Shows the game rules: the layout's ad slot is filled, a toolbar back arrow finishes the
 * activity, and the bundled rules.html asset is read into a string and rendered in a WebView with
 * single-column layout and no built-in zoom controls.
 */
package com.zalrelin.football.league;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.zalrelin.football.league.helpers.AdsGenerator;

import java.io.IOException;
import java.io.InputStream;

public class ActivityRulesWeb extends ActivityBase
{
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rules_web);

        LinearLayout fwad_ll_ad = findViewById(R.id.fwad_ll_ad);
        AdsGenerator.GenerateAd(this, fwad_ll_ad);

        //Setup the Toolbar
        toolbar = findViewById(R.id.arw_toolbar);
        toolbar.setTitle("Game Rules");
        toolbar.setNavigationIcon(R.drawable.ic_navigation_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {finish();
            }
        });

        WebView arw_wb_web = findViewById(R.id.arw_wb_web);
        arw_wb_web.setHorizontalScrollBarEnabled(false);
        arw_wb_web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        WebSettings webSettings = arw_wb_web.getSettings();
        webSettings.setBuiltInZoomControls(false);

        // Returning true consumes every long press, so the WebView does not run its own long-press
        // handling such as text selection.
        arw_wb_web.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // The HTML is passed as a string with no base URL, so the page comes straight from the
        // asset text; when the asset can't be read an empty page is shown.
        arw_wb_web.loadDataWithBaseURL(null, loadStringFromAsset("rules.html"), "text/html", "UTF-8", null);
    }

    /**
     * Reads the asset into a buffer sized by available() with one read call and decodes it as
     * UTF-8; on IOException it prints the trace and returns "".
     */
    public String loadStringFromAsset(String fileName) {
        String content = "";

        try {
            InputStream is = context.getAssets().open(fileName);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            content = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return content;
    }
}
