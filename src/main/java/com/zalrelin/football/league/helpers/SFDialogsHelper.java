/*
 * Builds and shows MaterialDialog windows from static methods and passes their button, input and
 * list events on to four small callback interfaces that callers implement. Each method makes a
 * fresh builder, shows the dialog at once and keeps no state between calls, so a Context that can
 * show windows must be passed every time. Only the input dialog turns off auto-dismiss, which
 * leaves the caller to close it on the positive path. The other dialogs keep the builder's default
 * dismissing.
 */
package com.zalrelin.football.league.helpers;

import android.content.Context;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

/**
 * Material dialogs used across the app; button clicks are passed on through the interfaces below.
 */
public class SFDialogsHelper {

    /**
     * Two-button contract used by showCallbackDialog: one press of one button runs one of these
     * methods.
     */
    public interface SFSimpleCallbackIFace {
        void onPositiveButtonClicked();

        void onNegativeButtonClicked();
    }

    /**
     * Contract for showSingleButtonDialog: only the OK press reaches it, so closing the dialog any
     * other way calls nothing.
     */
    public interface SFSingleButtonCallBackIFace {
        void onPositiveButtonClicked();
    }

    /**
     * Gets the dialog as well as the typed text because the input dialog stays open until the
     * implementation dismisses it, for example after checking the text.
     */
    public interface SFInputDialogCallbackIFace {
        void onPositiveButtonClicked(MaterialDialog dialog, String userMessage);

        void onNegativeButtonClicked();
    }

    /**
     * Gets both the item text and its index, so a caller can match against either its labels or
     * its own parallel list.
     */
    public interface SFListDialogCallbackIFace {
        void onItemSelected(String selectedText, int dialogItemPosition);
    }

    /**
     * Information only: one OK button, no callback.
     */
    public static void showErrorDialog(Context context, String title, String message) {
        new MaterialDialog.Builder(context)
                .title(title)
                .content(message)
                .positiveText("OK")
                .show();
    }

    /**
     * Both button labels come from the caller. The callback is only used when a button is pressed,
     * not when the dialog is built, so a null callback shows the dialog and fails only on the
     * first press.
     */
    public static void showCallbackDialog(Context context, String title, String message, String positiveText,
                                          String negativeText, final SFSimpleCallbackIFace callback) {
        new MaterialDialog.Builder(context)
                .title(title)
                .content(message)
                .positiveText(positiveText)
                .negativeText(negativeText)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The dialog and the button are not passed on, so the callback cannot tell
                        // which dialog raised it except through its own instance.
                        callback.onPositiveButtonClicked();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        callback.onNegativeButtonClicked();
                    }
                })
                .show();
    }

    /**
     * Unlike showErrorDialog, the OK press is reported, so a caller can continue only after the
     * message has been acknowledged.
     */
    public static void showSingleButtonDialog(Context context, String title, String message,
                                              final SFSingleButtonCallBackIFace callback) {
        new MaterialDialog.Builder(context)
                .title(title)
                .content(message)
                .positiveText("OK")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        callback.onPositiveButtonClicked();
                    }
                })
                .show();
    }

    /**
     * The dialog does not close by itself on the positive button: the callback gets the dialog
     * and dismisses it when the input is accepted. The negative button closes it.
     */
    public static void showInputDialog(Context context, String content, String hint, String positiveText,
                                       String negativeText, final SFInputDialogCallbackIFace callback) {
        new MaterialDialog.Builder(context)
                .content(content)
                .input(hint, "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        // Passes the text exactly as typed, with no trimming or empty check, so
                        // any validation belongs to the callback.
                        callback.onPositiveButtonClicked(dialog, input.toString());
                    }
                })
                .positiveText(positiveText)
                .negativeText(negativeText)
                .autoDismiss(false)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Closes the dialog first and then reports the cancellation, so the
                        // callback runs with the dialog already gone.
                        dialog.dismiss();
                        callback.onNegativeButtonClicked();
                    }
                })
                .show();
    }

    /**
     * The position passed on is the index of the tapped item in items.
     */
    public static void showListDialog(Context context, ArrayList<String> items, final SFListDialogCallbackIFace callback) {
        // Items appear in the list's order, and the index reported below refers to that same
        // order.
        new MaterialDialog.Builder(context)
                .items(items)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // text is the label of the tapped row, so it is equal to
                        // items.get(position).
                        callback.onItemSelected(text.toString(), position);
                    }
                })
                .show();
    }
}
