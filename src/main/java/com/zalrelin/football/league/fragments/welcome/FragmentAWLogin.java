/*
 * Login screen that checks the entered email and password and passes them to SFUserLoginData, and
 * also offers a password-reset dialog. A reset runs in the ForgotPassword AsyncTask in two steps.
 * First a GET to the server URL collects cookies and a CSRF token from the page's input fields.
 * Then a POST sends that token, the cookies and the email to the accounts reset endpoint. The
 * outer progressDialog and response_error fields are shared across the task's pre, background and
 * post steps, and an empty response_error means success.
 */
package com.zalrelin.football.league.fragments.welcome;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalrelin.football.league.R;
import com.zalrelin.football.league.fragments.FragmentBase;
import com.zalrelin.football.league.helpers.SFDialogsHelper;
import com.zalrelin.football.league.helpers.SFRestClient;
import com.zalrelin.football.league.helpers.SFUserLoginData;
import com.zalrelin.football.league.helpers.SFUtils;

import java.io.IOException;
import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FragmentAWLogin extends FragmentBase {

	/**
	 * Bound in onViewCreated, so checkDetails only works after the view exists.
	 */
	EditText al_et_email, al_et_password;

	ProgressDialog progressDialog;
	/**
	 * Cleared in onPreExecute and set only on failure, so an empty string tells onPostExecute the
	 * request went through.
	 */
	String response_error;


	public FragmentAWLogin() {
		// Required empty public constructor
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_aw_login, container, false);
	}

	@Override
	public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);

		al_et_email = v.findViewById(R.id.al_et_email);
		al_et_password = v.findViewById(R.id.al_et_password);

		SFUtils.setFocusListenerOnEditText(al_et_email);
		SFUtils.setFocusListenerOnEditText(al_et_password);

		v.findViewById(R.id.al_tv_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkDetails();
			}
		});

		v.findViewById(R.id.al_tv_forgot).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showForgotDialog();
			}
		});
	}

	void checkDetails() {
		String email = al_et_email.getText().toString().trim();
		String password = al_et_password.getText().toString().trim();
		if (!SFUtils.isValidEmail(email)) {
			al_et_email.requestFocus();
			al_et_email.setError("Invalid email address");
		} else if (password.length() < 8) {
			al_et_password.requestFocus();
			al_et_password.setError("At least 8 characters");
		} else {
			// Creating the object is what starts the login; no reference to it is kept here.
			new SFUserLoginData(context, email, password, true);
		}
	}


	void showForgotDialog() {
		SFDialogsHelper.showInputDialog(
				context,
				"Forgotten your password? Enter your email address below, and we'll email instructions for setting a new one.",
				"Email Address",
				"Reset",
				"Cancel",
				new SFDialogsHelper.SFInputDialogCallbackIFace() {
					@Override
					public void onPositiveButtonClicked(MaterialDialog dialog, String userMessage) {
						String email = userMessage.trim();
						// On an invalid address the dialog stays open, because dismiss is only
						// reached in the else branch.
						if (!SFUtils.isValidEmail(email)) {
							if (dialog.getInputEditText() != null) {
								dialog.getInputEditText().requestFocus();
								dialog.getInputEditText().setError("Invalid email address");
							} else {
								SFUtils.showToast(context, "Invalid email address");
							}
						} else {
							new ForgotPassword().execute(email);
							dialog.dismiss();
						}

					}

					@Override
					public void onNegativeButtonClicked() {

					}
				}
		);
	}

	private class ForgotPassword extends AsyncTask<String,Void,Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Clearing this first stops a failure from an earlier reset from carrying over into
			// this run.
			response_error = "";
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Please wait...");
			progressDialog.setIndeterminate(true);
			// Not cancelable, so the user can't dismiss the spinner while the two network calls
			// are still running.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		@Override
		protected Void doInBackground(String... params) {
			try {
				String urlGetCookies = SFRestClient.SERVER_URL;
				// Both requests use a 10000 ms timeout. This first request's cookies are sent back
				// with the POST.
				Connection.Response resGetCookies = Jsoup.connect(urlGetCookies)
						.timeout(10000)
						.method(Connection.Method.GET)
						.execute();
				Map<String, String> cookies = resGetCookies.cookies();
				for (Map.Entry<String, String> entry : cookies.entrySet())
				{
					// Only cookie names are logged; values may hold session tokens
					SFUtils.log(entry.getKey());
				}
				String body = resGetCookies.body();
				Document docGetCsrf = Jsoup.parse(body);
				Elements els = docGetCsrf.getElementsByTag("input");
				// Stays empty if no input is named csrfmiddlewaretoken; if several match, the last
				// one wins.
				String csrftoken = "";
				for(Element e : els)
				{
					// Jsoup returns an empty string for a missing attribute, so inputs without a
					// name simply don't match.
					if(e.attributes().get("name").equalsIgnoreCase("csrfmiddlewaretoken"))
					{
						csrftoken = e.attributes().get("value");
					}
				}

				String resetURL = SFRestClient.ACCOUNTS_URL + "accounts/password-reset/";
				// The POST response is not read. Jsoup throws an IOException subclass on a timeout
				// or, by default, on an HTTP error status, and only that path marks the reset as
				// failed.
				Jsoup.connect(resetURL)
						.timeout(10000)
						.cookies(resGetCookies.cookies())
						.data("csrfmiddlewaretoken",csrftoken)
						.data("email",params[0])
						.referrer("https://users.premierleague.com/accounts/password-reset/")
						.method(Connection.Method.POST)
						.execute();



			} catch (IOException e) {
				e.printStackTrace();
				// Any IOException from either request gives the same user-facing message.
				response_error = "Try after some time";
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// The spinner is closed before either the confirmation dialog or the error toast
			// appears.
			progressDialog.dismiss();
			if (response_error.isEmpty()) {
				SFDialogsHelper.showSingleButtonDialog(
						context,
						"Reset instructions sent",
						"We've emailed you instructions for setting your password, if an account exists with the email you entered. You should receive them shortly.\nIf you don't receive an email, please make sure you've entered the address you registered with, and check your spam folder.",
						new SFDialogsHelper.SFSingleButtonCallBackIFace() {
					// The confirmation's button callback adds no further action.
					@Override
					public void onPositiveButtonClicked() {
					}
				});
			} else {
				SFUtils.showToast(context,response_error);
			}
		}
	}
}
