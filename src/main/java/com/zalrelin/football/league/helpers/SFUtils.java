package com.zalrelin.football.league.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zalrelin.football.league.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers shared by the activities, fragments and dialogs.
 */
public class SFUtils {

    private static final String TAG = "SFUtils";

    /**
     * Safe to call from background threads.
     */
    public static void log(String logText) {
        Log.d(TAG, logText + "");
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Clears the error shown on the field when it gets focus again.
     */
    public static void setFocusListenerOnEditText(final EditText editText) {
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    editText.setError(null);
            }
        });
    }

    /**
     * Re-formats a date string from one pattern to another. An input pattern ending in 'Z' is read
     * as UTC (server times), others in the device's time zone; the output is in the device's time
     * zone. E.g. "2018-03-10T12:30:00Z", "yyyy-MM-dd'T'HH:mm:ss'Z'", "dd MMM HH:mm" gives
     * "10 Mar 12:30" on a UTC device and "10 Mar 13:30" on a UTC+1 one.
     */
    public static String formatDate(String value, String fromPattern, String toPattern) throws ParseException {
        SimpleDateFormat fromFormat = new SimpleDateFormat(fromPattern, Locale.ENGLISH);
        if (fromPattern.endsWith("'Z'"))
            fromFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat toFormat = new SimpleDateFormat(toPattern, Locale.ENGLISH);
        return toFormat.format(fromFormat.parse(value));
    }

    /**
     * Groups thousands, e.g. 1234567 gives "1,234,567".
     */
    public static String formatValue(int value) {
        return String.format(Locale.ENGLISH, "%,d", value);
    }

    @SuppressWarnings("deprecation")
    public static Spanned encodeToHTML(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        return Html.fromHtml(html);
    }

    /**
     * Writes into the cache directory, where SFJsonParse reads the file back. Returns false when
     * writing fails.
     */
    public static boolean writeToFile(Context context, String data, String fileName) {
        try {
            FileOutputStream fos = new FileOutputStream(new File(context.getCacheDir(), fileName));
            fos.write(data.getBytes());
            fos.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isFileExists(Context context, String fileName) {
        return new File(context.getCacheDir(), fileName).exists();
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + "\n" + SFRestClient.SHARE_URL);
        context.startActivity(Intent.createChooser(intent, "Share via"));
    }

    public static void rateApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        context.startActivity(intent);
    }

    /**
     * No support address is set, so the mail app opens with an empty recipient.
     */
    public static void contactUs(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        context.startActivity(intent);
    }
}
