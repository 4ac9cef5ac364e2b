/*
 * Runs a sign-up form: names, email, password, gender, a birth date and a country, where the last
 * two are picked in a bottom sheet that shows either a date picker or a country list. When the
 * view is created, the country list is fetched in the background into a master list, and it is
 * copied into the displayed list each time the country field is tapped. Tapping register validates
 * the fields in a fixed order and, if all pass, posts a JSON sign-up request on a background task.
 * On success the form is cleared and the host is asked to open the login screen. The back key
 * closes the sheet when it is open and otherwise goes to the host.
 */
package com.zalrelin.football.league.fragments.welcome;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalrelin.football.league.R;
import com.zalrelin.football.league.adapters.AdapterCountries;
import com.zalrelin.football.league.fragments.FragmentBase;
import com.zalrelin.football.league.helpers.SFDialogsHelper;
import com.zalrelin.football.league.helpers.SFRestClient;
import com.zalrelin.football.league.helpers.SFUtils;
import com.zalrelin.football.league.models.ModelCountries;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

public class FragmentAWRegister extends FragmentBase {

    /**
     * Host activity, cast in onAttach; it is called for back presses and after a finished sign-up.
     */
    FragmentAWRegisterIFace mCallback;
    View rootView;

    EditText fawr_et_first_name, fawr_et_last_name, fawr_et_email, fawr_et_password;
    TextView fawr_tv_dob, fawr_tv_country, fawr_tv_title, fawr_tv_ok;
    RadioButton fawr_cb_male, fawr_cb_female, fawr_cb_unspecified;
    DatePicker fawr_dp_dob;
    RecyclerView fawr_rv_countries;
    AdapterCountries adapterCountries;
    LinearLayoutManager linearLayoutManager;
    /**
     * Rows the adapter shows; they are rebuilt from the master list each time the country picker
     * opens, and they carry the selected flag.
     */
    ArrayList<ModelCountries> modelCountriesArrayList = new ArrayList<>();
    /**
     * Master country list filled by getCountriesList; it is only read when building the displayed
     * rows.
     */
    ArrayList<ModelCountries> modelCountriesOriginalArrayList = new ArrayList<>();

    BottomSheetBehavior bottomSheetBehavior;
    /**
     * Mirrors whether the sheet is expanded, as set by the sheet callback; the back key reads it
     * to choose between closing the sheet and leaving.
     */
    boolean bottomSheetVisible = false;
    /**
     * The value -1 means no country chosen; checkDetails refuses to submit while it holds.
     */
    int selectedCountryId = -1;
    /**
     * One of "M", "F" or "U"; it is sent as the gender and kept in step with the three gender
     * buttons.
     */
    String selectedGender = "M";

    public interface FragmentAWRegisterIFace {
        void openFLoginFragment();

        void handleBackPressFromFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Throws at attach time when the host does not implement the callback interface, so
            // later mCallback calls can rely on it.
            mCallback = (FragmentAWRegisterIFace) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement FragmentAWRegisterIFace");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because setKeyListener runs from onViewCreated and uses this field, not
        // the parameter.
        return rootView = inflater.inflate(R.layout.fragment_aw_register, container, false);
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // This runs before any view lookup; it only needs the root view, which onCreateView has
        // already stored.
        setKeyListener();

        fawr_et_first_name = rootView.findViewById(R.id.fawr_et_first_name);
        fawr_et_last_name = rootView.findViewById(R.id.fawr_et_last_name);
        fawr_et_email = rootView.findViewById(R.id.fawr_et_email);
        fawr_et_password = rootView.findViewById(R.id.fawr_et_password);

        SFUtils.setFocusListenerOnEditText(fawr_et_first_name);
        SFUtils.setFocusListenerOnEditText(fawr_et_last_name);
        SFUtils.setFocusListenerOnEditText(fawr_et_email);
        SFUtils.setFocusListenerOnEditText(fawr_et_password);

        rootView.findViewById(R.id.fawr_iv_toggle_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon's selected state records whether the password is shown as plain text.
                if (v.isSelected()) {
                    v.setSelected(false);
                    fawr_et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    v.setSelected(true);
                    fawr_et_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                // Changing the input type can move the cursor, so it is put back at the end of the
                // text.
                fawr_et_password.setSelection(fawr_et_password.getText().length());
            }
        });

        fawr_cb_male = rootView.findViewById(R.id.fawr_cb_male);
        // Male is the default, which matches the initial selectedGender of "M".
        fawr_cb_male.setChecked(true);

        fawr_cb_female = rootView.findViewById(R.id.fawr_cb_female);
        fawr_cb_unspecified = rootView.findViewById(R.id.fawr_cb_unspecified);

        fawr_tv_dob = rootView.findViewById(R.id.fawr_tv_dob);
        fawr_tv_country = rootView.findViewById(R.id.fawr_tv_country);
        fawr_tv_title = rootView.findViewById(R.id.fawr_tv_title);
        fawr_tv_ok = rootView.findViewById(R.id.fawr_tv_ok);

        // Each of the three handlers unchecks the other two by hand and records its code, so
        // exactly one gender stays checked.
        fawr_cb_male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fawr_cb_male.setChecked(true);
                fawr_cb_female.setChecked(false);
                fawr_cb_unspecified.setChecked(false);
                selectedGender = "M";
            }
        });

        fawr_cb_female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fawr_cb_male.setChecked(false);
                fawr_cb_female.setChecked(true);
                fawr_cb_unspecified.setChecked(false);
                selectedGender = "F";
            }
        });

        fawr_cb_unspecified.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fawr_cb_male.setChecked(false);
                fawr_cb_female.setChecked(false);
                fawr_cb_unspecified.setChecked(true);
                selectedGender = "U";
            }
        });

        fawr_dp_dob = rootView.findViewById(R.id.fawr_dp_dob);
        // Latest selectable birth date is 13 years before today
        Calendar calMin = Calendar.getInstance();
        calMin.setTime(new Date());
        calMin.add(Calendar.YEAR, -13);
        fawr_dp_dob.setMaxDate(calMin.getTime().getTime());

        fawr_rv_countries = rootView.findViewById(R.id.fawr_rv_countries);
        // Row size does not depend on content, and change animations are turned off so that
        // re-binding a row on selection does not flash.
        fawr_rv_countries.setHasFixedSize(true);
        ((SimpleItemAnimator) fawr_rv_countries.getItemAnimator()).setSupportsChangeAnimations(false);
        linearLayoutManager = new LinearLayoutManager(context);
        fawr_rv_countries.setLayoutManager(linearLayoutManager);
        adapterCountries = new AdapterCountries(context, modelCountriesArrayList, new AdapterCountries.RecyclerViewClickListener() {
            @Override
            public void onItemClickListener(int position) {
                // Clears every selected flag, marks the tapped row, stores its id and name, then
                // closes the sheet.
                for (ModelCountries countries : modelCountriesArrayList)
                    countries.setSelected(false);
                selectedCountryId = modelCountriesArrayList.get(position).getCountryId();
                fawr_tv_country.setText(modelCountriesArrayList.get(position).getCountryName());

                modelCountriesArrayList.get(position).setSelected(true);
                adapterCountries.notifyItemChanged(position);
                closeBottomSheet();
            }
        });
        fawr_rv_countries.setAdapter(adapterCountries);

        // Turns the sheet into the date picker: it shows the OK button and picker, hides the list
        // and expands the sheet.
        fawr_tv_dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fawr_tv_dob.setError(null);
                fawr_tv_ok.setVisibility(View.VISIBLE);
                fawr_tv_title.setText(getString(R.string.text_dob));
                fawr_dp_dob.setVisibility(View.VISIBLE);
                fawr_rv_countries.setVisibility(View.GONE);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        // Turns the sheet into the country list; OK is hidden because tapping a row commits the
        // choice, and inflateCountriesList expands the sheet.
        fawr_tv_country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fawr_tv_country.setError(null);
                fawr_tv_ok.setVisibility(View.INVISIBLE);
                fawr_tv_title.setText(getString(R.string.text_countries));
                fawr_dp_dob.setVisibility(View.GONE);
                fawr_rv_countries.setVisibility(View.VISIBLE);
                inflateCountriesList();
            }
        });

        // Copies the picker's date into the birth date field in display form, then closes the
        // sheet.
        fawr_tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int year = fawr_dp_dob.getYear();
                // DatePicker months are zero-based, so March comes back as 2 and becomes 3.
                int month = fawr_dp_dob.getMonth() + 1;
                int day = fawr_dp_dob.getDayOfMonth();

                // No zero padding here: 5 March 2001 gives "5-3-2001".
                String strDate = String.format(Locale.getDefault(), "%s-%s-%s", day, month, year);
                try {
                    // Turns the dd-MM-yyyy text into the display form that checkDetails later
                    // parses back; if parsing fails, the raw text is shown as it is.
                    strDate = SFUtils.formatDate(strDate, "dd-MM-yyyy", "dd MMM yyyy");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                fawr_tv_dob.setText(strDate);

                closeBottomSheet();
            }
        });

        rootView.findViewById(R.id.fawr_tv_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkDetails();
            }
        });

        View bottomSheet = rootView.findViewById(R.id.fawr_ll_bottom_sheet);
        // The sheet behavior is set up near the end, so closeBottomSheet checks it for null.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // Peek height 0 makes the collapsed state fully hidden, so collapsing is the same as
        // closing.
        bottomSheetBehavior.setPeekHeight(0);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Ignores state changes that arrive after the fragment is detached.
                if (isAdded()) {
                    bottomSheetVisible = newState == BottomSheetBehavior.STATE_EXPANDED;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
        // Starts the country fetch at once, so the list is usually ready by the time the country
        // field is tapped.
        getCountriesList();
    }

    /**
     * Handles the back key on the fragment's root view, because a fragment gets no back-press
     * callback of its own.
     */
    public void setKeyListener() {
        // The root must be focusable and focused to receive key events.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Acts on key release only, so one press triggers one action; only back is
                // consumed, and all other keys return false.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (bottomSheetVisible) {
                            closeBottomSheet();
                        } else {
                            mCallback.handleBackPressFromFragment();
                        }
                        handled = true;
                    }
                }
                return handled;
            }
        });
    }

    /**
     * Only collapses an expanded sheet; other states are left alone.
     */
    private void closeBottomSheet() {
        if (bottomSheetBehavior != null && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * Rebuilds the displayed rows as fresh copies of the master list, with the selected flag set
     * where the id equals selectedCountryId, then expands the sheet.
     */
    private void inflateCountriesList() {
        modelCountriesArrayList.clear();
        adapterCountries.notifyDataSetChanged();
        for (ModelCountries singleModelCountries : modelCountriesOriginalArrayList) {
            // New objects are made so that selection flags set on displayed rows never touch the
            // master list.
            modelCountriesArrayList.add(new ModelCountries(singleModelCountries.getCountryName(), singleModelCountries.getCountryId(), singleModelCountries.getCountryId() == selectedCountryId));
        }
        adapterCountries.notifyItemInserted(modelCountriesArrayList.size() - 1);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Failure text shared between OpenRegister's steps; empty means no failure. It is cleared in
     * onPreExecute and set on the background thread.
     */
    String response_error;

    /**
     * Validates the form and submits it; the first field that fails gets focus and an error, and
     * later fields are not checked on that tap.
     */
    void checkDetails() {
        String first_name = fawr_et_first_name.getText().toString().trim();
        String last_name = fawr_et_last_name.getText().toString().trim();
        String email = fawr_et_email.getText().toString().trim();
        String password = fawr_et_password.getText().toString().trim();
        String dob = fawr_tv_dob.getText().toString().trim();
        try {
            // This converts from the display form to the request form, e.g. "05 Mar 2001" becomes
            // "2001-03-05". Text that is no such date, such as the placeholder, counts as none.
            dob = SFUtils.formatDate(dob, "dd MMM yyyy", "yyyy-MM-dd");
        } catch (ParseException e) {
            e.printStackTrace();
            dob = "";
        }
        // The order of checks is first name, last name, email, password, birth date, then country.
        if (first_name.isEmpty()) {
            fawr_et_first_name.requestFocus();
            fawr_et_first_name.setError("Can't be empty");
        } else if (last_name.isEmpty()) {
            fawr_et_last_name.requestFocus();
            fawr_et_last_name.setError("Can't be empty");
        } else if (!SFUtils.isValidEmail(email)) {
            fawr_et_email.requestFocus();
            fawr_et_email.setError("Invalid email address");
        } else if (password.length() < 8) {
            fawr_et_password.requestFocus();
            fawr_et_password.setError("At least 8 characters");
        } else if (dob.isEmpty()) {
            fawr_tv_dob.requestFocus();
            fawr_tv_dob.setError("Select date of birth");
        } else if (selectedCountryId == -1) {
            fawr_tv_country.requestFocus();
            fawr_tv_country.setError("Select a country");
        } else {
            // Argument order is fixed: doInBackground reads index 0 as first name through index 6
            // as the birth date.
            new OpenRegister().execute(first_name, last_name, email, password, selectedGender, String.valueOf(selectedCountryId), dob);
        }
    }

    /**
     * Fetches static data off the main thread and appends each region's name and id to the master
     * list on the main thread.
     */
    private void getCountriesList() {
        new AsyncTask<Void, Void, JSONArray>() {
            @Override
            protected JSONArray doInBackground(Void... voids) {
                JSONArray countriesJsonArray = new JSONArray();
                try {
                    // A network failure or a 30 second timeout leaves the empty array, so the list
                    // stays empty and country selection, and with it sign-up, cannot be completed.
                    Connection.Response responseStaticData = Jsoup.connect(SFRestClient.ACCOUNTS_URL + "drf/bootstrap-static?format=json")
                            .timeout(30000)
                            .method(Connection.Method.GET)
                            .ignoreContentType(true)
                            .execute();
                    // The countries are read from the "regions" entry of the response object.
                    countriesJsonArray = ensureNonNullJArray(new JSONObject(responseStaticData.body()), "regions");
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
                return countriesJsonArray;
            }

            @Override
            protected void onPostExecute(JSONArray jsonArray) {
                super.onPostExecute(jsonArray);
                try {
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject countryJsonObject = jsonArray.getJSONObject(i);
                            // A region missing "name" or "id" throws and ends the loop; the
                            // entries added before it are kept.
                            ModelCountries singleModelCountries = new ModelCountries(countryJsonObject.getString("name"), countryJsonObject.getInt("id"), false);
                            modelCountriesOriginalArrayList.add(singleModelCountries);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * Posts the sign-up request; onPostExecute reads the status from doInBackground together with
     * response_error to decide the outcome.
     */
    private class OpenRegister extends AsyncTask<String, Void, String> {

        ProgressDialog progressDialog;
        /**
         * Keeps the address from the request so the confirmation message can name it.
         */
        String email = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable dialog blocks the form until the request finishes.
            progressDialog = new ProgressDialog(context);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(context.getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();

            // Resets the shared error here so an earlier failure does not affect this attempt.
            response_error = "";
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // strings holds the seven values from checkDetails, in order.
                email = strings[2];
                JSONObject requestJsonObject = new JSONObject();
                requestJsonObject.put("first_name", strings[0]);
                requestJsonObject.put("last_name", strings[1]);
                requestJsonObject.put("email", strings[2]);
                requestJsonObject.put("password", strings[3]);
                requestJsonObject.put("gender", strings[4]);
                requestJsonObject.put("region", strings[5]);
                requestJsonObject.put("date_of_birth", strings[6]);
                // Besides the form values, the body carries fixed consent, client and redirect
                // fields plus three empty preference arrays.
                requestJsonObject.put("terms_agreed", "1");
                requestJsonObject.put("client_id", "plfpl-web");
                requestJsonObject.put("redirect_uri", "https://fantasy.premierleague.com/a/login");
                requestJsonObject.put("club_communications", new JSONArray());
                requestJsonObject.put("followed_clubs", new JSONArray());
                requestJsonObject.put("pl_communications", new JSONArray());
                // HTTP errors are ignored so that error bodies, such as an address already in use,
                // are still parsed below.
                Connection.Response signUpDocumentResponse = Jsoup.connect(SFRestClient.ACCOUNTS_URL + "drf/accounts/signup/")
                        .header("Content-Type", "application/json")
                        .timeout(30000)
                        .requestBody(requestJsonObject.toString())
                        .referrer("https://users.premierleague.com/a/profile/register/emails")
                        .ignoreHttpErrors(true)
                        .ignoreContentType(true)
                        .userAgent("Mozilla")
                        .method(Connection.Method.POST)
                        .execute();

                SFUtils.log(":::::::::::::::::REGISTER RESPONSE COOKIES::::::::::::::::::");
                SFUtils.log(signUpDocumentResponse.body());
                // A body that is not a JSON object throws and is reported as a generic failure.
                JSONObject jsonObject = new JSONObject(signUpDocumentResponse.body());
                // A "detail" object means failure, and an "email" key inside it means the address
                // is taken. "account-status" means success. Any other JSON object returns "" with
                // no error set; an IO or JSON error is a failure.
                if (jsonObject.has("detail")) {
                    if (jsonObject.getJSONObject("detail").has("email"))
                        response_error = "Email address already registered.";
                    else response_error = "Unable to signup, retry later";
                } else if (jsonObject.has("account-status")) {
                    return jsonObject.getString("account-status");
                }
            } catch (JSONException | IOException e) {
                e.printStackTrace();
                response_error = "Unable to signup, retry later";
            }
            return "";
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            progressDialog.dismiss();
            if (response_error.isEmpty()) {
                if (!response.isEmpty()) {
                    SFDialogsHelper.showErrorDialog(context, "Confirm email", "Please check the inbox of " + email + " for a confirmation email allowing you to finish the process.");
                }
                resetAllViews();
                mCallback.openFLoginFragment();
            } else
                SFUtils.showToast(context, response_error);
        }
    }

    /**
     * Restores the defaults: empty text fields, male gender, no country, and the placeholder texts
     * for country and birth date.
     */
    void resetAllViews() {
        fawr_et_first_name.setText("");
        fawr_et_last_name.setText("");
        fawr_et_email.setText("");
        fawr_et_password.setText("");
        fawr_cb_male.setChecked(true);
        selectedGender = "M";
        // Resetting to -1 means the next attempt must pick a country again, even though the master
        // list is kept.
        selectedCountryId = -1;
        fawr_tv_country.setText(getString(R.string.app_country));
        fawr_tv_dob.setText(getString(R.string.app_dob));
    }
}
