/*
 * Supplies the detail screen's text and visibility values for one entry, decrypting each field
 * with the master password on every call when the entry is marked encrypted. Each visibility
 * getter decrypts its field again and hides the view when the result is empty. The presenter also
 * copies a tapped text view's contents to the clipboard and sets an alarm that sends a broadcast
 * to ClipboardCleaner after the configured delay.
 */
package com.melridor.manager.list;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.melridor.manager.App;
import com.melridor.manager.crypto.EntryCrypto;
import com.melridor.manager.model.Entries;
import com.melridor.manager.util.ClipboardCleaner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class EntryDetailPresenter {

    private Entries entry;
    private Context context;
    /**
     * Read once from the entry in the constructor; a later change to the entry's flag is not seen
     * here.
     */
    private boolean encrypted = false;

    public EntryDetailPresenter(Entries entry, Context context) {
        this.entry = entry;
        this.context = context;
        encrypted = entry.isEncrypted();
    }

    public String getAccount() {
        return encrypted ? EntryCrypto.decryptWithMasterPassword(entry.getDataAccount()) : entry.getDataAccount();
    }

    /**
     * A failed decryption returns the non-empty error text, so the field stays visible and shows
     * that text.
     */
    public int getAccountVisibility() {
        String text = encrypted ? EntryCrypto.decryptWithMasterPassword(entry.getDataAccount()) : entry.getDataAccount();
        return text.length() > 0 ? View.VISIBLE : View.GONE;
    }

    public String getDescription() {
        return encrypted ? EntryCrypto.decryptWithMasterPassword(entry.getDataDescription()) : entry.getDataDescription();
    }

    public int getDescriptionVisibility() {
        String text = encrypted ? EntryCrypto.decryptWithMasterPassword(entry.getDataDescription()) : entry.getDataDescription();
        return text.length() > 0 ? View.VISIBLE : View.GONE;
    }

    public String getLastUpdatedText() {
        Calendar timeCalender = Calendar.getInstance();
        timeCalender.setTimeInMillis(entry.getDataTime());
        // The pattern in formatUpdatedDate starts with a space, which separates the date from this
        // prefix.
        return "Last updated on" + formatUpdatedDate(timeCalender);
    }

    public String getPassword() {
        return encrypted ? EntryCrypto.decryptWithMasterPassword(entry.getDataPassword()) : entry.getDataPassword();
    }

    public int getPasswordVisibility() {
        String text = encrypted ? EntryCrypto.decryptWithMasterPassword(entry.getDataPassword()) : entry.getDataPassword();
        return text.length() > 0 ? View.VISIBLE : View.GONE;
    }

    /**
     * A missing second password is shown as an empty string rather than decrypted.
     */
    public String getPassword2() {
        if (entry.getDataPassword2() == null)
            return "";
        else
            return encrypted ? EntryCrypto.decryptWithMasterPassword(entry.getDataPassword2()) : entry.getDataPassword2();
    }

    public int getPassword2Visibility() {
        if (entry.getDataPassword2() == null)
            return View.GONE;
        else {
            String text = encrypted ? EntryCrypto.decryptWithMasterPassword(entry.getDataPassword2()) : entry.getDataPassword2();
            return text.length() > 0 ? View.VISIBLE : View.GONE;
        }
    }

    /**
     * The card holding both passwords is shown if either one decrypts to non-empty text; when both
     * are null it is hidden without any decryption.
     */
    public int getPasswordCardVisibility() {
        if (entry.getDataPassword() == null && entry.getDataPassword2() == null)
            return View.GONE;
        else {

            String text1 = "";
            if (entry.getDataPassword() != null) {
                text1 = encrypted ? EntryCrypto.decryptWithMasterPassword(entry.getDataPassword()) : entry.getDataPassword();
            }
            String text2 = "";
            if (entry.getDataPassword2() != null) {
                text2 = encrypted ? EntryCrypto.decryptWithMasterPassword(entry.getDataPassword2()) : entry.getDataPassword2();
            }
            return (text1.length() > 0 || text2.length() > 0) ? View.VISIBLE : View.GONE;
        }
    }

    public String getTitle() {
        return encrypted ? EntryCrypto.decryptWithMasterPassword(entry.getDataTitle()) : entry.getDataTitle();
    }

    public String getUsername() {
        return encrypted ? EntryCrypto.decryptWithMasterPassword(entry.getDataUsername()) : entry.getDataUsername();
    }

    public int getUsernameVisibility() {
        String text = encrypted ? EntryCrypto.decryptWithMasterPassword(entry.getDataUsername()) : entry.getDataUsername();
        return text.length() > 0 ? View.VISIBLE : View.GONE;
    }

    public String getWebsite() {
        return encrypted ? EntryCrypto.decryptWithMasterPassword(entry.getDataWebsite()) : entry.getDataWebsite();
    }

    public int getWebsiteVisibility() {
        String text = encrypted ? EntryCrypto.decryptWithMasterPassword(entry.getDataWebsite()) : entry.getDataWebsite();
        return text.length() > 0 ? View.VISIBLE : View.GONE;
    }

    public void scheduleClipboardClear() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A delay of zero or less disables the clear.
        int clearClipboadDelayMins = App.getInstance().getClipboardClearDelay();
        if (alarmManager != null && clearClipboadDelayMins > 0) {
            Intent alarmIntent = new Intent(context, ClipboardCleaner.class);
            // The same component and request code 0 are used each time, so a later copy replaces
            // the pending alarm instead of adding a second one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                    alarmIntent, PendingIntent.FLAG_IMMUTABLE);
            // ELAPSED_REALTIME counts from boot and does not wake the device; with a 5 minute
            // delay the alarm is set 300000 ms ahead.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() +
                            clearClipboadDelayMins * 60 * 1000, pendingIntent);
        }
    }

    private String formatUpdatedDate(Calendar date) {
        String day_suffix = ordinalSuffix(date.get(Calendar.DAY_OF_MONTH));
        // The suffix is quoted so that SimpleDateFormat prints it literally, and Locale.ENGLISH
        // keeps month names and AM/PM in English. Day 22 gives " 22nd", then the short month, the
        // year and a 12-hour time.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(" d'" + day_suffix + "' MMM yyyy  hh:mm a", Locale.ENGLISH);
        return simpleDateFormat.format(date.getTime());
    }

    private String ordinalSuffix(int n) {
        // 11..13 must always end with "th"
        if (n >= 11 && n <= 13) {
            return "th";
        }
        // Otherwise the last digit decides: 21 and 31 give "st", 22 gives "nd", 23 gives "rd", and
        // all other days give "th".
        switch (n % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }


    public void copyToClipboard(View view) {
        // The view is assumed to be a TextView, and context must be an Activity for the snackbar
        // to find its content view.
        TextView textView = (TextView) view;

        if (textView != null) {
            String textToCopy = textView.getText().toString();

            ClipboardManager clipboardService = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("Copied Text", textToCopy);
            clipboardService.setPrimaryClip(clipData);
            Snackbar.make(((Activity) context).findViewById(android.R.id.content), "Copied to Clipboard", Snackbar.LENGTH_SHORT).show();
            // Because scheduling follows every copy, the delay restarts from the latest copy.
            scheduleClipboardClear();
        }
    }
}
