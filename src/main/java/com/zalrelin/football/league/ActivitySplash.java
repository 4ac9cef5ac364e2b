/*
 * Picks the first real screen. With no stored login it opens the welcome screen; otherwise it
 * starts SFUserLoginData with the saved email and password. This activity implements
 * SFUserLoginDataIFace, and those callbacks decide the next step: dashboard or squad selection on
 * success, the welcome screen on most login errors, or a tap-to-retry message on a data error.
 */
package com.zalrelin.football.league;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelin.football.league.helpers.SFUserLoginData;
import com.zalrelin.football.league.helpers.SessionManager;

public class ActivitySplash extends AppCompatActivity implements SFUserLoginData.SFUserLoginDataIFace
{
    ProgressBar fw_pb_progress;
    TextView as_tv_message;

    SessionManager sessionManager;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The splash theme is set before super.onCreate and setContentView, so the layout is
        // inflated with it and not with the default theme.
        setTheme(R.style.AppTheme_Splash);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        context = this;
        sessionManager = new SessionManager(context);

        as_tv_message = findViewById(R.id.as_tv_message);
        fw_pb_progress = findViewById(R.id.fw_pb_progress);

        if(sessionManager.isLoggedIn())
        {
            new SFUserLoginData(context, sessionManager.getParticularField("userEmail"), sessionManager.getParticularField("userPassword"),false);
        }
        else
        {
            startActivity(new Intent(context,ActivityWelcome.class));
            finish();
        }
    }

    /**
     * Installed only after a data error; a tap shows the wait text and repeats the login with the
     * same stored credentials.
     */
    private void setOnClickListener()
    {
        as_tv_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                as_tv_message.setText(getString(R.string.please_wait));
                new SFUserLoginData(context, sessionManager.getParticularField("userEmail"), sessionManager.getParticularField("userPassword"),false);
            }
        });
    }

    @Override
    public void onErrorLogin(String error)
    {
        // The error "Verify" is the one case that keeps the user on the splash screen; any other
        // login error sends them to the welcome screen.
        if(!error.equals("Verify"))
        {
            startActivity(new Intent(context,ActivityWelcome.class));
            finish();
        }
    }

    @Override
    public void onFetchingDataError(String error)
    {
        Toast.makeText(context,error,Toast.LENGTH_SHORT).show();
        setOnClickListener();
    }

    @Override
    public void onSuccess(String success)
    {
        // An empty success string leads to the dashboard; any non-empty value opens squad
        // selection instead.
        if(success.isEmpty())
        {
            startActivity(new Intent(context,ActivityDashboardContainer.class));
            finish();
        }
        else
        {
            startActivity(new Intent(context,ActivitySelectSquad.class));
            finish();
        }
    }
}
