/*
 * Exposes one stored entry to a list row through data binding: the title, a description preview, a
 * type icon and a short date, decrypted with the master password when the entry is encrypted.
 * Because the class is a BaseObservable, setEntry can swap the entry in a reused row and notify
 * all bound getters at once.
 */
package com.melridor.manager.list;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.databinding.BaseObservable;
import androidx.databinding.BindingAdapter;

import com.melridor.manager.R;
import com.melridor.manager.crypto.EntryCrypto;
import com.melridor.manager.model.Entries;
import com.melridor.manager.view.DetailActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class EntryItemAction extends BaseObservable {

    private Entries entry;
    private Context context;
    private boolean encrypted;

    public EntryItemAction(Entries entry, Context context) {
        this.entry = entry;
        this.context = context;
        this.encrypted = entry.isEncrypted();
    }

    /**
     * Lets layouts bind an int drawable id, such as the value of getIconResource, to app:src on an
     * ImageView.
     */
    @BindingAdapter("app:src")
    public static void setIconResource(ImageView imageView, int resource) {
        imageView.setImageResource(resource);
    }

    private String ordinalSuffix(int n) {
        // 11..13 must always end with "th"
        if (n >= 11 && n <= 13) {
            return "th";
        }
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

    public String getNotesPreview() {
        String tmpValue = encrypted ? EntryCrypto.decryptWithMasterPassword(entry.getDataDescription()) : entry.getDataDescription();
        // Each run of carriage returns and line feeds becomes two spaces, which keeps the preview
        // on one line: "a\r\n\nb" becomes "a  b".
        return tmpValue.replaceAll("[\r\n]+","  ");
    }

    public long getCreatedTimestamp() {
        return entry.getDataTime();
    }

    /** The entry's colour, which the row's letter icon is drawn in. */
    public long getIconColor() {
        return entry.getDataExtraColor();
    }

    public int getIconResource() {
        String type;
        // A missing type reads as "None", which matches no case below and so gets the label icon.
        if (entry.getDataType() == null)
            type = "None";
        else
            type = encrypted ? EntryCrypto.decryptWithMasterPassword(entry.getDataType()) : entry.getDataType();
        // Both sides are lower-cased, so matching ignores case. Debit Card and Credit Card share
        // one icon, and any other text, including the decryption error text, falls through to the
        // label icon.
        if(type.toLowerCase().equals("Bank Account".toLowerCase())){
            return R.drawable.ic_account_16;
        }
        else if(type.toLowerCase().equals("Debit Card".toLowerCase())){
            return R.drawable.ic_credit_card_black_16;
        }
        else if(type.toLowerCase().equals("Credit Card".toLowerCase())){
            return R.drawable.ic_credit_card_black_16;
        }
        else if(type.toLowerCase().equals("Email".toLowerCase())){
            return R.drawable.ic_email_24dp;
        }
        else if(type.toLowerCase().equals("Website".toLowerCase())){
            return R.drawable.ic_public_black_24;
        }
        else
            return R.drawable.ic_label_outline_18;
    }

    public String getFormattedDate() {
        Calendar timeCalender = Calendar.getInstance();
        timeCalender.setTimeInMillis(entry.getDataTime());
        return formatDate(timeCalender);
    }

    public String getTitle() {
        return encrypted ? EntryCrypto.decryptWithMasterPassword(entry.getDataTitle()) : entry.getDataTitle();
    }

    public void openDetail(View v) {
        // The intent is built from the view's context but started from the stored context.
        context.startActivity(DetailActivity.newIntent(v.getContext(), entry));
    }

    public void setEntry(Entries entry) {
        this.entry = entry;
        this.encrypted = entry.isEncrypted();
        notifyChange();
    }

    private String formatDate(Calendar date) {
        String day_suffix = ordinalSuffix(date.get(Calendar.DAY_OF_MONTH));
        // Shows day and month only, with no year or time: day 3 prints " 3rd" followed by the
        // short English month name.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(" d'" + day_suffix + "' MMM", Locale.ENGLISH);
        return simpleDateFormat.format(date.getTime());
    }
}
