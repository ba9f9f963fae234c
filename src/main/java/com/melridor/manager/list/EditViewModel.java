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
    public ObservableString titleError;
    public ObservableString account;
    public ObservableString username;
    public ObservableString password;
    public ObservableString password2;
    public ObservableString website;
    public ObservableString description;
    public ObservableField<String> selectedType;

    private boolean encrypted = false;
    private Entries entry;

    public EditViewModel(Entries item) {
        this.title = new ObservableString();
        this.titleError = new ObservableString();
        this.account = new ObservableString();
        this.username = new ObservableString();
        this.password = new ObservableString();
        this.password2 = new ObservableString();
        this.website = new ObservableString();
        this.description = new ObservableString();
        this.selectedType = new ObservableField<>();

        // With a null item every field stays empty and entry stays null.
        if (item != null) {
            this.entry = item;
            this.encrypted = item.isEncrypted();


            // A null type leaves the selected type unset instead of decrypting null.
            if (item.getDataType() != null)
                getSelectedType().set(encrypted ? EntryCrypto.decryptWithMasterPassword(item.getDataType()) : item.getDataType());
            title.setValue(encrypted ? EntryCrypto.decryptWithMasterPassword(item.getDataTitle()) : item.getDataTitle());
            account.setValue(encrypted ? EntryCrypto.decryptWithMasterPassword(item.getDataAccount()) : item.getDataAccount());
            username.setValue(encrypted ? EntryCrypto.decryptWithMasterPassword(item.getDataUsername()) : item.getDataUsername());
            password.setValue(encrypted ? EntryCrypto.decryptWithMasterPassword(item.getDataPassword()) : item.getDataPassword());
            // dataPassword2 may be null; it is stored as "" so password2 never holds null. The
            // other fields are passed through without a null check.
            if (item.getDataPassword2() != null)
                password2.setValue(encrypted ? EntryCrypto.decryptWithMasterPassword(item.getDataPassword2()) : item.getDataPassword2());
            else
                password2.setValue("");
            website.setValue(encrypted ? EntryCrypto.decryptWithMasterPassword(item.getDataWebsite()) : item.getDataWebsite());
            description.setValue(encrypted ? EntryCrypto.decryptWithMasterPassword(item.getDataDescription()) : item.getDataDescription());
        }
    }


    public ObservableField<String> getSelectedType() {
        return selectedType;
    }


    /**
     * When title is empty, the "required" text is written into titleError; otherwise titleError is
     * set to null. Returns true only when title is non-empty.
     */
    public boolean validateTitle(Resources resources) {
        int titleError = title.isEmpty() ? R.string.required : 0;
        this.titleError.setValue(titleError != 0 ? resources.getString(titleError) : null);
        return titleError == 0;
    }



}
