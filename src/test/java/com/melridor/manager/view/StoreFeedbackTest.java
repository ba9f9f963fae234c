/*
 * Robolectric tests for the store and the two feedback paths. With billing unbindable and
 * biometrics refused, the store lists its features, shows an unavailable-billing dialog on open
 * and on upgrade, and the subscription stays SubscriptionType.NO. The feedback menu item starts a
 * mail chooser, or a SEND intent aimed at Gmail once such an activity is registered. The feedback
 * form marks its fields with errors until they are valid, then sends a mail built from its view
 * model. Activities come from Robolectric's buildActivity or from AppFlow helpers such as login(),
 * settings() and next(), and dialog text is read through dialogMessage().
 */
package com.melridor.manager.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.biometrics.BiometricManager;
import android.os.Build;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.TextView;

import com.melridor.manager.App;
import com.melridor.manager.R;
import com.melridor.manager.SubscriptionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StoreFeedbackTest extends AppFlow {
    /**
     * Used both to adjust shadows (bindings, package manager) and to read the expected strings.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Fails the test when the newest dialog is not showing, so a message left from a dismissed
     * dialog cannot pass.
     */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return message(dialog);
    }

    @Test
    public void storeSaysBillingIsUnavailable() {
        // No Play Store here: the billing service cannot be bound.
        shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        MainActivity list = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The store menu item must start StoreActivity, which next() returns for inspection.
        shadowOf(list).clickMenuItem(R.id.action_store);
        StoreActivity store = next(list, StoreActivity.class);

        assertEquals("Upgrade to Pro", store.toolbar.getTitle().toString());
        // The dialog appears as soon as the store opens; only its start is checked here, the full
        // text after the upgrade click.
        assertTrue(dialogMessage().startsWith("In-app billing service is unavailable"));
        String features = ((TextView) store.findViewById(R.id.id_textview_activity_upgrade_features)).getText().toString();
        for (int id : new int[]{R.string.upgrade_feature_3, R.string.upgrade_feature_5, R.string.upgrade_feature_7, R.string.upgrade_feature_9}) {
            assertTrue(features.contains(app.getString(id)));
        }
        // Expected because the biometric shadow was set to refuse authentication before the list
        // opened.
        assertTrue(features.contains("This device not support fingerprint"));

        store.findViewById(R.id.id_button_activity_upgrade_now).performClick();
        assertEquals("In-app billing service is unavailable, please try after some times.", dialogMessage());
        // A failed upgrade attempt must leave the subscription at NO.
        assertEquals(SubscriptionType.NO, App.getInstance().getSubscriptionType());

        // Settings -> upgrade opens the same store.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The upgrade entry in the settings fragment must start the same StoreActivity.
        click((SettingsActivity.SettingsFragment) settings.getFragmentManager().findFragmentById(R.id.container), R.string.key_upgrade);
        started(settings, StoreActivity.class);
    }

    @Test
    public void feedbackMenuMailsGmailOrAnyMailApp() {
        MainActivity list = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.action_feedback);
        // No mail app is registered yet, so the first click yields a chooser whose EXTRA_INTENT
        // holds the mailto intent.
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:feedback@app.example", mail.getDataString());
        assertEquals("Query from Password Manager", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body must carry the device model from Build.MODEL.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Device Model: " + Build.MODEL));

        ComponentName gmail = new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
        IntentFilter filter = IntentFilter.create(Intent.ACTION_SEND, "message/rfc822");
        // Implicit activity starts only match filters with CATEGORY_DEFAULT, so without it the
        // Gmail activity would not resolve.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(gmail);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(gmail, filter);
        shadowOf(list).clickMenuItem(R.id.action_feedback);
        Intent send = shadowOf(list).getNextStartedActivity();
        // Once Gmail resolves, the second click targets its package directly with the address in
        // EXTRA_EMAIL rather than a mailto URI.
        assertEquals("com.google.android.gm", send.getPackage());
        assertArrayEquals(new String[]{"feedback@app.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Query from Password Manager", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void feedbackFormChecksFieldsThenSends() {
        SettingsActivity.SettingsFragment f = settings(login());
        PreferenceScreen screen = f.getPreferenceScreen();
        // The titles end "...,Your Feedback,Version", so feedback is the entry second from last.
        Preference feedback = screen.getPreference(screen.getPreferenceCount() - 2);
        assertEquals("Your Feedback", feedback.getTitle().toString());
        feedback.performClick(screen);
        FeedbackActivity form = next(f.getActivity(), FeedbackActivity.class);
        // The rating starts at 3 before any tap.
        assertEquals(3, form.binding.smileRating.getRating());

        // Submitting the empty form must flag all three fields at once.
        form.binding.sendButton.performClick();
        assertEquals(app.getString(R.string.feedback_name_error), error(form.binding.nameInput));
        assertEquals(app.getString(R.string.feedback_email_error), error(form.binding.emailInput));
        assertEquals(app.getString(R.string.feedback_message_error), error(form.binding.messageInput));

        form.binding.nameInput.setText("Ann");
        form.binding.emailInput.setText("ann@");
        form.binding.messageInput.setText("Works well");
        // The send menu item runs the same checks as the button: only the malformed email is
        // flagged, and no dialog opens, so nothing is sent.
        shadowOf(form).clickMenuItem(R.id.id_menu_feedback_send);
        assertNull(error(form.binding.nameInput));
        assertEquals(app.getString(R.string.feedback_invalid_email_error), error(form.binding.emailInput));
        assertNull(error(form.binding.messageInput));
        assertNull(ShadowDialog.getLatestDialog());

        form.binding.emailInput.setText("ann@mail.example");
        form.findViewById(R.id.radioButton3).performClick();
        // Tapping the child at index 4 sets the rating to 4, and radioButton3 sets the type to
        // "Complaint".
        form.binding.smileRating.getChildAt(4).performClick();
        form.binding.sendButton.performClick();
        assertNull(error(form.binding.emailInput));
        assertEquals("Ann", form.viewModel.name.getValue());
        assertEquals("ann@mail.example", form.viewModel.email.getValue());
        assertEquals("Works well", form.viewModel.message.getValue());
        assertEquals("Complaint", form.viewModel.feedbackType.getValue());
        assertEquals(4, form.binding.smileRating.getRating());
        // The progress dialog has already been dismissed and the form is finishing, so the whole
        // send completes within the click.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Sending ...", shadowOf(progress).getMessage().toString());
        assertFalse(progress.isShowing());
        assertTrue(form.isFinishing());
        Intent mail = shadowOf(form).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:feedback@app.example", mail.getDataString());
        // The subject comes from the chosen type, "Complaint from Password Manager", where the
        // menu path sent "Query from Password Manager".
        assertEquals("Complaint from Password Manager", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The whole mail text is the assertion message, so a failure shows what was sent.
        for (String typed : new String[]{"Ann", "ann@mail.example", "Great", "Works well", "Device Model: " + Build.MODEL})
            assertTrue(text, text.contains(typed));
    }
}
