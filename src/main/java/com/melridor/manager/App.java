/*
 * Holds the process-wide application object and reads settings from the default shared
 * preferences. onCreate stores the instance and opens the preferences, so every static helper here
 * depends on onCreate having run first. The subscription check gates two other settings: without a
 * stored purchase the theme is forced to black and the clipboard delay to zero. Numeric settings
 * are stored as strings and parsed with a fallback.
 */
package com.melridor.manager;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melridor.manager.util.Theme;

import java.util.UUID;

/** The application: shared preferences, theme, subscription and settings helpers. */
public class App extends Application {

    public static final String passwordStoredPrefKey = "stored_secret";
    public static final String passwordPrefKey = "master_password";
    private static final String clientIdKey = "client_id";

    /**
     * A non-negative value overrides the stored theme choice in getSelectedTheme; -1 means none is
     * pending.
     */
    public static int pendingThemeIndex = -1;

    private static App instance;

    public SharedPreferences preferences;

    /**
     * Indexed by the stored theme number; index 7 is BLACK, which is both the default and the
     * fallback.
     */
    private static final Theme[] themes = {Theme.RED, Theme.ORANGE, Theme.LIME, Theme.GREEN,
            Theme.TEAL, Theme.BLUE, Theme.PURPLE, Theme.BLACK};

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    public static App getInstance() {
        return instance;
    }

    public static String getPasswordSetting() {
        return getInstance().preferences.getString(passwordPrefKey, "");
    }

    /**
     * Synchronized so two first-time callers cannot each create and store a different id; commit
     * writes synchronously before returning.
     */
    public static synchronized String getClientId() {
        SharedPreferences prefs = getInstance().preferences;
        String id = prefs.getString(clientIdKey, null);
        if (id == null || id.isEmpty()) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(clientIdKey, id).commit();
        }
        return id;
    }

    public int getSelectedTheme() {
        if (getSubscriptionType() == SubscriptionType.NO) {
            return Theme.BLACK.getStyleRes();
        }
        int index = pendingThemeIndex;
        if (index < 0) {
            // The preference is stored as a string, and an unparsable value gives 7. For example,
            // "3" selects GREEN.
            index = parseInt(preferences.getString(getString(R.string.pref_key_appearance_change_theme), "7"), 7);
        }
        // This covers both pending and stored values, so an index such as 8 or -5 maps to BLACK.
        if (index < 0 || index >= themes.length) {
            index = 7;
        }
        return themes[index].getStyleRes();
    }

    public SubscriptionType getSubscriptionType() {
        String purchase = preferences.getString(getString(R.string.settings_purchase_list), "");
        // Any non-empty stored purchase list counts as PRO, whatever it contains.
        return purchase != null && !purchase.isEmpty() ? SubscriptionType.PRO : SubscriptionType.NO;
    }

    public int getClipboardClearDelay() {
        if (getSubscriptionType() == SubscriptionType.NO) {
            return 0;
        }
        int minutes = parseInt(preferences.getString(getString(R.string.key_security_clipboard_clear), "0"), 0);
        // Negative values are clamped to 0. For example, "-5" returns 0, and " 10 " returns 10
        // after trimming.
        return minutes < 0 ? 0 : minutes;
    }

    private static int parseInt(String value, int fallback) {
        try {
            // trim throws on a null value, and the catch turns that into the fallback, as it does
            // for text that is not a number.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return fallback;
        }
    }
}
