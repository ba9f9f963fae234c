/*
 * Drives a list screen through data-binding observables: three visibility ints choose among
 * loading, content and empty views, and a string holds loading or error text. loadEntries reads
 * entries through a shared ORMLite helper, hands them to the callback, then picks the content or
 * empty view from the result, while openEditor starts the edit screen.
 */
package com.melridor.manager.list;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.melridor.manager.R;
import com.melridor.manager.dbhelper.EntryOpenDatabaseHelper;
import com.melridor.manager.list.callback.EntryListCallback;
import com.melridor.manager.model.Entries;
import com.melridor.manager.view.EditActivity;

import java.util.List;

public class EntryListPresenter {
    private EntryListCallback listener;
    private Activity activity;

    // Observable fields
    public ObservableInt loadingVisibility;
    public ObservableInt contentVisibility;
    public ObservableInt emptyVisibility;
    public ObservableField<String> loadingMessage;

    /**
     * Starts with only the empty view visible, so nothing else shows until loadEntries runs; the
     * activity supplies the string resource, the database helper and the editor launch.
     */
    public EntryListPresenter(EntryListCallback listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
        loadingVisibility = new ObservableInt(View.GONE);
        contentVisibility = new ObservableInt(View.GONE);
        emptyVisibility = new ObservableInt(View.VISIBLE);
        loadingMessage = new ObservableField<>(activity.getString(R.string.default_loading_screen));
    }

    /**
     * Signature fits a data-binding click handler; the view argument is ignored and the editor
     * starts with no extras.
     */
    public void openEditor(View view) {
        activity.startActivity(new Intent(activity, EditActivity.class));
    }

    public void loadEntries() {
        // getHelper is paired with releaseHelper in finally, which runs on success and on failure,
        // so the helper's use count always drops back.
        final EntryOpenDatabaseHelper dbHelper = OpenHelperManager.getHelper(activity, EntryOpenDatabaseHelper.class);
        try {
            loadingVisibility.set(View.GONE);
            emptyVisibility.set(View.GONE);
            // Content is shown before the query runs; when listener is null no query runs and this
            // state stays.
            contentVisibility.set(View.VISIBLE);

            if (listener != null) {
                List<Entries> allEntries = dbHelper.listEntries();
                // The callback gets the list as returned, even null or empty, before the views are
                // switched.
                listener.onEntriesLoaded(allEntries);

                // Example: an empty list leaves empty VISIBLE and content GONE; a list of three
                // entries gives the reverse.
                if (allEntries == null || allEntries.size() <= 0) {
                    // Show empty view
                    emptyVisibility.set(View.VISIBLE);
                    contentVisibility.set(View.GONE);

                } else {
                    // Show entries
                    emptyVisibility.set(View.GONE);
                    contentVisibility.set(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            // Any exception, including one thrown by the callback, lands here; its message, which
            // may be null, is stored and the empty view is shown.
            loadingMessage.set(e.getMessage());
            // Error fetching the entries
            loadingVisibility.set(View.GONE);
            emptyVisibility.set(View.VISIBLE);
            contentVisibility.set(View.GONE);
            e.printStackTrace();
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }
}
