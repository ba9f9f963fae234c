package com.melridor.manager.list;

import android.content.res.Resources;

import androidx.databinding.ObservableField;

import com.melridor.manager.R;
import com.melridor.manager.crypto.EntryCrypto;
import com.melridor.manager.model.Entries;
import com.melridor.manager.util.ObservableString;

/**
 * Holds the editable fields of an entry. When the entry is encrypted, each stored value is
 * decrypted with the master password as it is loaded.
 */
public class EditViewModel {

    public ObservableString title;
    public ObservableString username;
    public ObservableString website;
    public ObservableString notes;
    public ObservableString category;
    public ObservableString extraInfo;
    public ObservableString email;
    public ObservableString password;
    public ObservableField<String> headerTitle;

    private boolean encrypted = false;
    private Entries entry;

    public EditViewModel(Entries item) {
        this.title = new ObservableString();
        this.username = new ObservableString();
        this.website = new ObservableString();
        this.notes = new ObservableString();
        this.category = new ObservableString();
        this.extraInfo = new ObservableString();
        this.email = new ObservableString();
        this.password = new ObservableString();

        // With a null item every field stays an empty ObservableString, entry stays null and
        // headerTitle is never created.
        if (item != null) {
            this.entry = item;
            this.encrypted = item.isEncrypted();

            // headerTitle exists only when an item was given, so getHeaderTitle returns null for a
            // new entry.
            headerTitle = new ObservableField<>();


            // A null type leaves the header value unset instead of decrypting null.
            if (item.getDataType() != null)
                getHeaderTitle().set(encrypted ? EntryCrypto.decryptWithMasterPassword(item.getDataType()) : item.getDataType());
            title.setValue(encrypted ? EntryCrypto.decryptWithMasterPassword(item.getDataTitle()) : item.getDataTitle());
            website.setValue(encrypted ? EntryCrypto.decryptWithMasterPassword(item.getDataAccount()) : item.getDataAccount());
            notes.setValue(encrypted ? EntryCrypto.decryptWithMasterPassword(item.getDataUsername()) : item.getDataUsername());
            category.setValue(encrypted ? EntryCrypto.decryptWithMasterPassword(item.getDataPassword()) : item.getDataPassword());
            // dataPassword2 may be null; it is stored as "" so extraInfo never holds null. The
            // other fields are passed through without a null check.
            if (item.getDataPassword2() != null)
                extraInfo.setValue(encrypted ? EntryCrypto.decryptWithMasterPassword(item.getDataPassword2()) : item.getDataPassword2());
            else
                extraInfo.setValue("");
            email.setValue(encrypted ? EntryCrypto.decryptWithMasterPassword(item.getDataWebsite()) : item.getDataWebsite());
            password.setValue(encrypted ? EntryCrypto.decryptWithMasterPassword(item.getDataDescription()) : item.getDataDescription());
        }
    }


    public ObservableField<String> getHeaderTitle() {
        return headerTitle;
    }


    /**
     * When title is empty, the "required" text is written into username; otherwise username is set
     * to null. Returns true only when title is non-empty.
     */
    public boolean validateTitle(Resources resources) {
        int titleError = title.isEmpty() ? R.string.required : 0;
        username.setValue(titleError != 0 ? resources.getString(titleError) : null);
        return titleError == 0;
    }



}
