/*
 * Sells the one-time "onetimepurchase" upgrade through the BillingProcessor library. onCreate
 * applies the theme and builds a feature text that includes the device's biometric status. It then
 * creates the processor, whose callbacks drive the rest. onBillingInitialized sets billingReady
 * and puts the price on the button. A purchase stores the product id in default shared
 * preferences, and its thank-you dialog closes the screen. Billing errors are shown through
 * getBillingErrorMessage. onActivityResult must offer results to the processor first, and
 * onDestroy releases it.
 */
package com.melridor.manager.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.biometric.BiometricManager;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;

import com.melridor.manager.App;
import com.melridor.manager.R;

import java.util.Iterator;

public class StoreActivity extends AppCompatActivity  {

    private SharedPreferences preferences;
    private TextView featuresTextView;
    private Button upgradeButton;
    /**
     * Stays false until onBillingInitialized runs, and onClick refuses purchases until then.
     */
    private boolean billingReady = false;
    private BillingProcessor billingProcessor;
    protected Toolbar toolbar;
    /**
     * True only when canAuthenticate reports success, meaning hardware is present and a biometric
     * is enrolled.
     */
    private boolean fingerprintSupported = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing library consumes results of its own purchase flow. Only results it does not
        // handle reach the superclass.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * While billing is not ready, any click shows an unavailable dialog. Once ready, only the
     * upgrade button starts the purchase flow.
     */
    public void onClick(View v) {
        if (!billingReady) {
            showMessage("In-app billing service is unavailable, please try after some times.", false);
            return;
        }
        if (v.getId() == R.id.id_button_activity_upgrade_now) {
            billingProcessor.purchase(this, "onetimepurchase");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(App.getInstance().getSelectedTheme());
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_store);
        this.featuresTextView = this.findViewById(R.id.id_textview_activity_upgrade_features);
        toolbar = findViewById(R.id.toolbar);
        this.upgradeButton = this.findViewById(R.id.id_button_activity_upgrade_now);

        final BiometricManager biometricManager = BiometricManager.from(this);
        // The one status code is reused below. Only no-hardware and hardware-unavailable print
        // "not available", so other failures, such as nothing enrolled, still read as hardware
        // available.
        int biometricStatus = biometricManager.canAuthenticate();
        if (biometricStatus == BiometricManager.BIOMETRIC_SUCCESS) {
            fingerprintSupported = true;
        }

        toolbar.setTitle("Upgrade to Pro");
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // This only warns. Setup continues, and purchases stay gated on billingReady.
        if (!BillingProcessor.isIabServiceAvailable(this))
            this.showMessage("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16", false);

        // Each feature line is preceded and followed by a newline, which leaves a blank line
        // between entries.
        String message = "\n" + getResources().getString(R.string.upgrade_feature_3);
        message += "\n";

        message += "\n" + getResources().getString(R.string.upgrade_feature_5);
        message += "\n";

        message += "\n" + getResources().getString(R.string.upgrade_feature_7);
        message += "\n";

        message += "\n" + getResources().getString(R.string.upgrade_feature_9);
        message += "\n";

        if (!fingerprintSupported)
            message += "\n " + getResources().getString(R.string.upgrade_feature_ballot) + " This device not support fingerprint ";
        else
            message += "\n " + getResources().getString(R.string.upgrade_feature_tick) + " This device support fingerprint feature.";
        message += "\n ";
        message += "\n \t\t 1 ) Fingerprint Hardware " + (biometricStatus != BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE && biometricStatus != BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE ? " available." : " not available.");
        message += "\n \t\t 2 ) Fingerprint  " + (fingerprintSupported ? " is registered." : " not registered.");
        this.featuresTextView.setText(message);

        this.billingProcessor = new BillingProcessor(this, "YOUR_LICENSE_KEY", "YOUR_MERCHANT_ID", new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
                // commit() writes synchronously, so the product id is stored before the dialog
                // appears. Passing true makes the dialog's Close button finish the activity.
                StoreActivity.this.preferences.edit().putString(StoreActivity.this.getString(R.string.settings_purchase_list), productId).commit();
                StoreActivity.this.showMessage(StoreActivity.this.getResources().getString(R.string.upgrade_thank_you) + "\n\nProduct Purchased: " + productId, true);
            }

            @Override
            public void onPurchaseHistoryRestored() {
                StoreActivity.this.showMessage("Purchase History Restored", false);

                // Owned products and subscriptions are only logged under the tag iabv3. Nothing
                // from the restored history is stored.
                Iterator iterator = StoreActivity.this.billingProcessor.listOwnedProducts().iterator();
                while (iterator.hasNext()) {
                    String listingId = (String) iterator.next();
                    Log.d("iabv3", "Owned Managed Product: " + listingId);
                }

                iterator = StoreActivity.this.billingProcessor.listOwnedSubscriptions().iterator();
                while (iterator.hasNext()) {
                    String listingId = (String) iterator.next();
                    Log.d("iabv3", "Owned Subscription: " + listingId);
                }
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
                StoreActivity.this.showMessage("Billing Error: \n\n" + StoreActivity.this.getBillingErrorMessage(errorCode), false);
            }

            @Override
            public void onBillingInitialized() {
                StoreActivity.this.billingReady = true;
                // If no listing comes back, the button keeps the text from its layout.
                SkuDetails listing = StoreActivity.this.billingProcessor.getPurchaseListingDetails("onetimepurchase");
                if (listing != null) {
                    StoreActivity.this.upgradeButton.setText("UPGRADE NOW @ " + listing.priceText);
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        // The null check covers destruction before onCreate reached the point where the processor
        // is assigned.
        if (this.billingProcessor != null) {
            this.billingProcessor.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The finish flag decides whether Close also ends the activity. Only the purchase callback
     * passes true.
     */
    private void showMessage(String message, final boolean finish) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                if (finish) {
                    finish();
                }

            }
        });
        builder.create().show();
    }

    /**
     * Maps library response codes 0 to 8 to fixed English text. Any other code yields an empty
     * string, so the error dialog then shows only its "Billing Error" heading.
     */
    public String getBillingErrorMessage(int errorCode) {
        String message;
        switch (errorCode) {
            case 0:
                message = "Success";
                break;
            case 1:
                message = "User pressed back or canceled a dialog";
                break;
            case 2:
                message = "Network connection is down";
                break;
            case 3:
                message = "Billing API version is not supported for the type requested";
                break;
            case 4:
                message = "Requested product is not available for purchase";
                break;
            case 5:
                message = "Invalid  arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for In-app Billing in Google Play, or does not have the necessary permissions in its manifest";
                break;
            case 6:
                message = "Fatal error during the API action";
                break;
            case 7:
                message = "Failure to purchase since item is already owned";
                break;
            case 8:
                message = "Failure to consume since item is not owned";
                break;
            default:
                message = "";
        }

        return message;
    }

}
