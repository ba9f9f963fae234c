/*
 * Observable String for data binding. setValue notifies only when the value really changes,
 * compared null-safely, and getValue reads a null value as the empty string.
 */
package com.melridor.manager.util;

import android.text.TextUtils;

import androidx.databinding.BaseObservable;

import java.util.Objects;

public class ObservableString extends BaseObservable {
    String value;

    public void setValue(String value) {
        if (!Objects.equals(this.value, value)) {
            this.value = value;
            notifyChange();
        }
    }

    public String getValue() {
        return value == null ? "" : value;
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(value);
    }
}
