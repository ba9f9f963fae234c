/*
 * Two-way binding glue between an EditText and an ObservableString. Typing pushes the text into
 * the observable, and each bind pushes the observable's value back into the view.
 */
package com.melridor.manager.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.melridor.manager.R;

public class EditTextBindings {
    public static String getStringValue(ObservableString value) {
        return value == null ? null : value.getValue();
    }

    public static void bindText(final EditText view, final ObservableString observable) {
        // The tag marks a view that already has a watcher, so repeated binds add no second
        // listener. The watcher stays tied to the observable passed on the first call.
        if (observable != null && view.getTag(R.id.dataBinding) == null) {
            // setup listener once
            view.setTag(R.id.dataBinding, true);
            view.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    observable.setValue(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) { }
            });
        }
        if (observable != null) {
            String newValue = observable.getValue();
            // Skipping equal text stops setText from firing the watcher again and moving the
            // cursor while the user types.
            if (!view.getText().toString().equals(newValue))
                view.setText(newValue);
        }
    }
}
