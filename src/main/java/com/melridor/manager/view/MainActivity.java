/*
 * Shows the user's stored entries in a sorted, searchable list and handles the app menu,
 * back-button exit and screen-off lock. The presenter loads entries on every resume and hands them
 * back through onEntriesLoaded, which keeps them in the entries field and pushes them into the
 * adapter. Title search and type filtering both run filterEntries over that field and replace the
 * adapter contents in one batch. A screen broadcast receiver registered in onCreate and
 * unregistered in onDestroy can send the user to the login screen, and a second back press within
 * three seconds logs out.
 */
package com.melridor.manager.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.melridor.manager.App;
import com.melridor.manager.R;
import com.melridor.manager.SubscriptionType;
import com.melridor.manager.adapter.EntryListAdapter;
import com.melridor.manager.adapter.SortedListAdapter;
import com.melridor.manager.crypto.EntryCrypto;
import com.melridor.manager.databinding.ListBinding;
import com.melridor.manager.list.EntryListPresenter;
import com.melridor.manager.list.callback.EntryListCallback;
import com.melridor.manager.model.Entries;
import com.melridor.manager.util.CommonUtils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MainActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, EntryListCallback {

    /**
     * Holds the last list passed to onEntriesLoaded, and both search and the type filter read it;
     * it is null until the first load arrives.
     */
    private List<Entries> entries;

    private EntryListAdapter adapter;

    private ListBinding binding;

    private EntryListPresenter presenter;

    /**
     * Passed to the presenter as its callback, so loaded entries come back to this activity.
     */
    private EntryListCallback listener = this;

    private SharedPreferences preferences;

    /**
     * Told about start and resume from onStart and onResume.
     */
    ActivityStateHelper lifecycleHelper;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so that layout inflation in this activity goes
        // through its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // The first press only arms exitPending and shows a hint. A second press within 3000 ms
        // opens LogoutActivity in a cleared task, kept out of recents, and finishes this activity.
        if(exitPending) {
            Intent intent = new Intent(this, LogoutActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(this, getString(R.string.toast_tap_again_to_exit), Toast.LENGTH_SHORT).show();
            exitPending = true;
            // Disarms the flag after three seconds, so two presses farther apart each show the
            // hint again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 3000L);
        }
    }

    /**
     * Used by the adapter to keep items ordered by getSRT.
     */
    private static final Comparator<Entries> entryComparator = new Comparator<Entries>() {
        @Override
        public int compare(Entries entry1, Entries entry2) {

            // Orders entries by their sort key
            return entry1.getSRT().compareTo(entry2.getSRT());

        }

    };

    private Boolean exitPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Must come before super.onCreate and setContentView so the chosen theme applies to the
        // inflated views.
        setTheme(App.getInstance().getSelectedTheme());
        super.onCreate(savedInstanceState);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);


        binding = DataBindingUtil.setContentView(this, R.layout.entries_activity);
        lifecycleHelper = new ActivityStateHelper(this);

        // The receiver is registered for both screen-on and screen-off. onReceive acts only on
        // screen-off.
        registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));

        presenter = new EntryListPresenter(listener, this);
        binding.setListModel(presenter);


        setSupportActionBar(binding.toolbar);

        // The adapter keeps its items sorted with entryComparator, so later batch edits need no
        // ordering of their own.
        adapter = new EntryListAdapter(this, entryComparator);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(this);

        // The store item stays visible only while the subscription type is NO.
        if (App.getInstance().getSubscriptionType() != SubscriptionType.NO) {
            menu.findItem(R.id.action_store).setVisible(false);
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(screenReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;

        }
        if (item.getItemId() == R.id.action_feedback) {
            // The greeting is assigned before the device details are appended. If getPackageInfo
            // throws, the append never happens and the mail body is only the greeting.
            String body = null;
            try {
                body = "Please share your feedback with us.\n\n\n\n\n\n\n\n";
                body += "-----------------------------\nPlease don't remove this information\n Device OS: Android \n Device OS version: " +
                        Build.VERSION.RELEASE + "\n App Version: " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName +
                        "\n Device Brand: " + Build.BRAND + "\n Device Model: " + Build.MODEL + "\n Device Manufacturer: " + Build.MANUFACTURER;
            } catch (PackageManager.NameNotFoundException e) {
            }

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@app.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, "Query from " + getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_TEXT, body);

            // Pins the send intent to one mail app's package. resolveActivity below then checks
            // whether that app is installed.
            intent.setPackage("com.google.android.gm");


            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                // Fallback when no activity can take the pinned intent, reusing the subject
                // already stored on it.
                CommonUtils.sendFeedbackEmail(getContext(), intent.getStringExtra(Intent.EXTRA_SUBJECT), body);
            }
        } else if (item.getItemId() == R.id.action_store) {
            startActivity(new Intent(this, StoreActivity.class));
            return true;

        } else if (id == R.id.action_filter) {
            View menuItemView = findViewById(R.id.action_filter);

            PopupMenu popup = new PopupMenu(this, menuItemView);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    // The popup items are labelled with the strings added below, so the clicked
                    // title is the type to match.
                    String entryType = item.toString();
                    if (entryType.equals(getString(R.string.menu_filter_show_all))) {
                        // An empty query is contained in every type, so "Show all" keeps every
                        // entry.
                        entryType = "";
                    }

                    List<Entries> filteredEntries = MainActivity.filterEntries(entries, entryType, false);

                    SortedListAdapter.BatchEditor<Entries> editor = adapter.beginBatch();
                    editor.add(filteredEntries);
                    editor.commit();
                    binding.recyclerView.scrollToPosition(0);

                    // Swaps between the empty view and the list, depending on whether the filter
                    // kept any entries.
                    if (filteredEntries != null && filteredEntries.size() > 0) {
                        presenter.emptyVisibility.set(View.GONE);
                        presenter.contentVisibility.set(View.VISIBLE);
                    } else {
                        presenter.emptyVisibility.set(View.VISIBLE);
                        presenter.contentVisibility.set(View.GONE);
                    }

                    return true;
                }
            });

            // Adds the "show all" item first, then one item per entry from the password_types
            // array.
            String[] passwordTypes = getResources().getStringArray(R.array.password_types);
            popup.getMenu().add(R.string.menu_filter_show_all);
            for (String type : passwordTypes) {
                popup.getMenu().add(type);
            }
            popup.show();
            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleHelper.resume();
        // Reloads on every resume, so changes made in other screens appear when the user returns.
        presenter.loadEntries();
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleHelper.start();
    }


    /**
     * Matches on the title when isTitle is true, otherwise on the type. Encrypted fields are
     * decrypted with the master password for every entry on every call. An empty query is
     * contained in every string, so "" returns all entries.
     */
    private static List<Entries> filterEntries(List<Entries> entries, String query, boolean isTitle) {
        // Matching ignores case because both sides are lowercased. For example, the query "Mail"
        // matches the title "Gmail account".
        String lowerCaseQuery = query.toLowerCase();
        final List<Entries> filteredEntries = new ArrayList<>();
        String lowerCaseValue;

        for (Entries item : entries) {
            // Picks the title or the type. The field is decrypted first when the entry is flagged
            // encrypted, so the plain text is compared.
            lowerCaseValue = (isTitle)
                    ? ((item.isEncrypted()) ? EntryCrypto.decryptWithMasterPassword(item.getDataTitle()) : item.getDataTitle()).toLowerCase()
                    : ((item.isEncrypted()) ? EntryCrypto.decryptWithMasterPassword(item.getDataType()) : item.getDataType()).toLowerCase();

            if (lowerCaseValue.contains(lowerCaseQuery)) {
                filteredEntries.add(item);
            }
        }

        return filteredEntries;
    }


    @Override
    public boolean onQueryTextSubmit(String query) {

        // Returning false leaves submit handling to the SearchView, since onQueryTextChange
        // already filters on every keystroke.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filters by title only, always starting from the full loaded list rather than the current
        // view, so deleting characters widens the result again.
        final List<Entries> filteredEntries = filterEntries(entries, newText, true);

        SortedListAdapter.BatchEditor<Entries> editor = adapter.beginBatch();
        editor.add(filteredEntries);
        editor.commit();
        // Jumps back to the top so the best matches are visible after the list changes.
        binding.recyclerView.scrollToPosition(0);
        return true;
    }

    @Override
    public void onEntriesLoaded(List<Entries> entries) {

        // Saved so later searches and filters have the full, unfiltered list to work from.
        this.entries = entries;

        SortedListAdapter.BatchEditor<Entries> editor = adapter.beginBatch();
        editor.add(this.entries);
        editor.commit();
    }


    BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a screen-off broadcast passes this check, so screen-on events are ignored.
            if (!intent.getAction().equals(Intent.ACTION_SCREEN_ON)
                    && intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                // Auto-exit is on unless the user turned off the key_security_auto_exit setting.
                // It then opens the login screen in a cleared task and finishes this activity.
                if (preferences.getBoolean(getString(R.string.key_security_auto_exit), true)) {
                    Intent i = new Intent(getContext(), LoginActivity_v2.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                            | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finish();
                }

            }
        }
    };

    /**
     * Gives the anonymous receiver and listener classes the activity as a Context, since inside
     * them this refers to the inner object.
     */
    public Context getContext() {
        return this;
    }

}
