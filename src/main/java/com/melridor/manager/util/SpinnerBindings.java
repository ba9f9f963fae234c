/*
 * Two-way data binding adapters for an AppCompatSpinner. bindSelection selects the bound string
 * and reports every later selection, and getSelectedText reads the current item back.
 */
package com.melridor.manager.util;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.databinding.InverseBindingListener;

public class SpinnerBindings {
    public static void bindSelection(AppCompatSpinner pView, final String newSelectedValue, final InverseBindingListener newTextAttrChanged) {
        // Each call replaces the listener. Any selection, including the setSelection below, calls
        // onChange so the binding reads getSelectedText again.
        pView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                newTextAttrChanged.onChange();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if (newSelectedValue != null) {
            SpinnerAdapter adapter = pView.getAdapter();
            // The adapter must be an ArrayAdapter, or the cast throws; a value not found in it
            // gives position -1.
            int position = ((ArrayAdapter) adapter).getPosition(newSelectedValue);

            pView.setSelection(position, true);
        }
    }

    public static String getSelectedText(AppCompatSpinner pView) {
        return (String) pView.getSelectedItem();
    }
}
